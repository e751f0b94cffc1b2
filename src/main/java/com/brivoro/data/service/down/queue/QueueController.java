/*
 * Builds an okdownload DownloadContext that saves each resource with a valid URL into a
 * "resources" folder under the external storage base directory. Each task is tagged with its
 * Resources object through TagUtil, and a sticky prepare event carries the task count. initTasks
 * or the list-based start must run first, because start(boolean) and stop use the context they
 * assign. A QueueListener created in initTasks handles per-task callbacks, while the supplied
 * DownloadContextListener gets the context-level ones. deleteFiles empties and removes the folder
 * and clears the tag of every task built last.
 */
package com.brivoro.data.service.down.queue;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadContextListener;
import com.liulishuo.okdownload.DownloadTask;
import com.brivoro.data.AppBuildConfig;
import com.brivoro.data.entitiy.Resources;
import com.brivoro.data.utils.ValidatorUtil;
import com.brivoro.data.utils.events.UICallbackEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class QueueController {

    /**
     * Starts empty so deleteFiles can loop before any build; after a build it is the fixed-size
     * list from Arrays.asList over the context's tasks.
     */
    private List<DownloadTask> taskList = new ArrayList<>();
    private QueueListener queueListener;
    private File queueDir;

    /**
     * Replaced on every rebuild, so stop and start(boolean) always act on the most recently built
     * context.
     */
    private DownloadContext context;

    public void initTasks(Context context , List<Resources> list , DownloadContextListener contextListener) {
        queueListener = new QueueListener(this);

        DownloadContext.QueueSet set = new DownloadContext.QueueSet();
        queueDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + AppBuildConfig.Companion.getBASE_DIRRECTORY(), "resources");
        set.setParentPathFile(queueDir);
        // Progress callbacks for a task are spaced at least 200 ms apart.
        set.setMinIntervalMillisCallbackProcess(200);
        DownloadContext.Builder builder = set.commit();
        for (Resources resources : list){
            String url = resources.getResUrl();
            // Entries failing the URL check get no task, so 5 resources with one bad URL give 4
            // tasks and the prepare event reports 4.
            if(ValidatorUtil.Companion.isUrl(url)){
                DownloadTask task = builder.bind(url);
                // QueueListener reads this tag back when the task completes, to know which
                // Resources row to write.
                TagUtil.saveObject(task, resources);
            }
        }
        builder.setListener(contextListener);
        this.context = builder.build();
        this.taskList = Arrays.asList(this.context.getTasks());
        EventBus.getDefault().postSticky(new UICallbackEvent(UICallbackEvent.ID_DOWN_PREPARE, this.taskList.size()));
    }

    public void deleteFiles(){
        if (queueDir != null) {
            // delete files
            String[] fileNames = queueDir.list();
            if (fileNames != null) {
                for (String filename : fileNames) {
                    File file = new File(queueDir, filename);
                    if (!file.delete())
                        Log.w(QueueController.class.getSimpleName(), "delete " + filename + " failed!");
                }
            }
            if (!queueDir.delete())
                Log.w(QueueController.class.getSimpleName(), "delete " + queueDir + " failed!");
        }
        for (DownloadTask task : taskList) {
            TagUtil.clearProceedTask(task);
        }
    }

    public void start(boolean isSerial) {
        this.context.start(queueListener, isSerial);
    }

    public void start(List<DownloadTask> list , DownloadContextListener contextListener, boolean isSerial) {
        // The running context is stopped before its replacement is built, so the old and new task
        // sets do not run side by side.
        this.context.stop();
        DownloadContext.QueueSet set = new DownloadContext.QueueSet();
        queueDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + AppBuildConfig.Companion.getBASE_DIRRECTORY(), "resources");
        set.setParentPathFile(queueDir);
        set.setMinIntervalMillisCallbackProcess(200);
        DownloadContext.Builder builder = set.commit();
        for (DownloadTask task : list){
            String url = task.getUrl();
            if(ValidatorUtil.Companion.isUrl(url)){
                DownloadTask mTask = builder.bind(url);
                // The tag moves from the old task to the new one, so completion handling still
                // finds the Resources object.
                TagUtil.saveObject(mTask, TagUtil.getObject(task));
            }
        }
        builder.setListener(contextListener);
        this.context = builder.build();
        this.taskList = Arrays.asList(this.context.getTasks());
        EventBus.getDefault().postSticky(new UICallbackEvent(UICallbackEvent.ID_DOWN_PREPARE, this.taskList.size()));
        this.context.start(queueListener, isSerial);
    }

    public void stop() {
        // stop is only called on a context that reports it has started.
        if (this.context.isStarted()) {
            this.context.stop();
        }
    }
}
