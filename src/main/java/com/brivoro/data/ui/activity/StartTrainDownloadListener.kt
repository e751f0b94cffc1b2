/*
 * Reacts to the outcome of a resource download. Success sets the activity's isDownLoadResources
 * flag. Failure clears the flag and shows a retry alert that cannot be closed by tapping outside.
 * Retrying hands only the failed resources back to the activity's down method, while cancelling
 * finishes the activity.
 */
package com.brivoro.data.ui.activity

import android.app.Dialog
import com.brivoro.data.R
import com.brivoro.data.entitiy.Resources
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.widget.OnDownloadListener
import java.util.ArrayList

class StartTrainDownloadListener(private val activity: StartTrainActivity) : OnDownloadListener {
    override fun onFinish() {
        activity.isDownLoadResources = true
    }

    override fun onFailTask(failTask: ArrayList<Resources>, dialog: Dialog) {
        activity.isDownLoadResources = false
        // Outside taps are disabled below, so the user must either retry or leave the activity.
        AlertView.Builder(activity)
                .setStyle(AlertView.Style.Alert)
                .setTitle(activity.resources.getString(R.string.alert_title))
                .setMessage(activity.resources.getString(R.string.alert_down_fail))
                .setCancelText("否")
                .setDestructive("是")
                .setOnItemClickListener(object : OnItemClickListener {
                    override fun onItemClick(o: AlertView?, position: Int) {
                        if (position != AlertView.CANCELPOSITION) {
                            when (position) {
                                // Retries just the failed tasks, not the original full list.
                                0 -> activity.down(failTask)
                            }
                        } else {
                            activity.finish()
                        }
                    }
                })
                .build()
                .setCancelableOutside(false)
                .show()
    }
}
