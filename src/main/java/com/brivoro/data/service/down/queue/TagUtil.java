package com.brivoro.data.service.down.queue;

import com.liulishuo.okdownload.DownloadTask;

/**
 * Keeps the object a download task is for (its Resources) on the task, under tag key 5, where
 * DownLoadService also reads it.
 */
class TagUtil {

    private static final int KEY_OBJECT = 5;

    private TagUtil() {
    }

    static void saveObject(DownloadTask task, Object object) {
        task.addTag(KEY_OBJECT, object);
    }

    static Object getObject(DownloadTask task) {
        return task.getTag(KEY_OBJECT);
    }

    /** Drops what the task carries once its files are gone. */
    static void clearProceedTask(DownloadTask task) {
        task.removeTag(KEY_OBJECT);
    }
}
