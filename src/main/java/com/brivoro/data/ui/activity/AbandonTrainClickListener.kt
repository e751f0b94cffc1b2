/*
 * Shows a confirmation alert when its view is clicked and closes the training activity only if the
 * user confirms; cancelling leaves the activity running with its current record.
 */
package com.brivoro.data.ui.activity

import android.view.View
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener

class AbandonTrainClickListener(private val activity: StartTrainActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        AlertView.Builder(activity)
            .setStyle(AlertView.Style.Alert)
            .setTitle("放弃本次训练")
            .setCancelText("取消")
            .setMessage("如果放弃会丢失当前记录，确定放弃么？")
            .setDestructive("确定放弃")
            .setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(o: AlertView?, position: Int) {
                    if (position != AlertView.CANCELPOSITION) {
                        when (position) {
                            // Only position 0 finishes the activity; any other non-cancel position
                            // is ignored.
                            0 -> activity.finish()
                        }
                    }
                }
            })
            .build()
            .show()
    }
}
