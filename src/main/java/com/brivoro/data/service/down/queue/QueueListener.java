/*
 * Per-task download listener that posts sticky EventBus events when a task starts and as its
 * percentage changes. When a task completes, it records the downloaded file's absolute path in the
 * database. It updates the row whose resId matches the tagged Resources, or inserts that Resources
 * when no row matches. Progress is reported for one task at a time, not for the whole queue.
 */
package com.brivoro.data.service.down.queue;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.brivoro.data.entitiy.Resources;
import com.brivoro.data.greendao.DaoManager;
import com.brivoro.data.greendao.ResourcesDao;
import com.brivoro.data.utils.events.UICallbackEvent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

class QueueListener extends DownloadListener1 {
    private static final String TAG = QueueListener.class.getSimpleName();
    QueueController mController;

    /**
     * The DAO is resolved at construction; requireNonNull throws if DaoManager has no instance or
     * no session, so the database must be ready before QueueController.initTasks creates this
     * listener.
     */
    private ResourcesDao resourcesDao = Objects.requireNonNull(Objects.requireNonNull(DaoManager.Companion.getInstance()).getDaoSession()).getResourcesDao();

    public QueueListener(QueueController manager) {
        this.mController = manager;
    }

    @Override
    public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
        EventBus.getDefault().postSticky(new UICallbackEvent(UICallbackEvent.ID_DOWN_START_TASK, null));
    }

    @Override
    public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

    }

    @Override
    public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {

    }

    @Override
    public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {

        // An unknown or zero total length would make BigDecimal.divide throw, so such updates are
        // dropped.
        if (totalLength <= 0) return;
        BigDecimal cOffset = new BigDecimal(currentOffset);
        BigDecimal total = new BigDecimal(totalLength);
        // The ratio is rounded to two places before scaling, so 1,234 of 10,000 bytes gives 0.1234
        // → 0.12 → 12 percent.
        BigDecimal result = cOffset.divide(total,2,RoundingMode.HALF_UP);
        EventBus.getDefault().postSticky(new UICallbackEvent(UICallbackEvent.ID_DOWN_PROGRESS, result.multiply(new BigDecimal(100)).intValue()));
    }

    @Override
    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause,
                        @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {

        // Only COMPLETED touches the database; errors, cancels and other causes end silently.
        switch (cause) {
            case COMPLETED:
                String name = task.getFile().getAbsolutePath();
                Resources resources = (Resources) TagUtil.getObject(task);
                // The lookup is by resId, not by the primary key, and it is null when no stored
                // row has this resId.
                Resources resource = resourcesDao.queryBuilder().where(ResourcesDao.Properties.ResId.eq(resources.getResId())).unique();
                if (resource != null) {
                    resource.setResLocalPath(name);
                    // An existing row keeps its other stored fields; only the path and name are
                    // refreshed.
                    resource.setResName(resources.getResName());
                    resourcesDao.update(resource);
                } else {
                    resources.setResLocalPath(name);
                    // Clearing the id makes the insert give the row a new key instead of reusing
                    // whatever id the object carried.
                    resources.setId(null);
                    resourcesDao.insert(resources);
                }
                break;
            default:
                break;
        }
    }
}
