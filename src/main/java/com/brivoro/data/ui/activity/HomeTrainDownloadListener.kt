/*
 * Reacts to the outcome of the resource download. Completion records success on the activity's
 * isDownLoadResources flag. Failure clears that flag and shows a retry dialog, where yes passes
 * only the failed items back to the activity's down method and no closes the training screen.
 */
package com.brivoro.data.ui.activity

import android.app.Dialog
import com.brivoro.data.R
import com.brivoro.data.entitiy.Resources
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.widget.OnDownloadListener

class HomeTrainDownloadListener(private val activity: HomeTrainActivity) : OnDownloadListener {

    override fun onFinish() {
        activity.isDownLoadResources = true
    }

    override fun onFailTask(failTask: ArrayList<Resources>, dialog: Dialog) {
        activity.isDownLoadResources = false
        val builder = AlertView.Builder(this.activity)
            .setStyle(AlertView.Style.Alert)
            .setTitle(activity.resources.getString(R.string.alert_title))
            .setMessage(activity.resources.getString(R.string.alert_down_fail))
            .setCancelText("否")
            .setDestructive("是")
            .setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(view: AlertView, i: Int) {
                    when (i) {
                        AlertView.CANCELPOSITION -> activity.finish()
                        0 -> activity.down(failTask)

                    }
                }
            })
            .build()
        // Touches outside the dialog are ignored, so the user must pick retry or exit before going
        // on.
        builder.setCancelableOutside(false)
        builder.show()
    }
}
