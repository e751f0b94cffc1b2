/*
 * Shows a confirmation alert when the discard control is tapped. It ends the training screen only
 * if the user confirms, and the cancel choice leaves the activity as it is.
 */
package com.brivoro.data.ui.activity

import android.view.View
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener

class HomeTrainDiscardClickListener(private val activity: HomeTrainActivity) : View.OnClickListener {


    override fun onClick(v: View) {
        AlertView.Builder(activity)
            .setStyle(AlertView.Style.Alert)
            .setTitle("放弃本次训练")
            .setCancelText("取消")
            .setMessage("如果放弃会丢失当前记录，确定放弃么？")
            .setDestructive("确定放弃")
            .setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(view: AlertView, i: Int) {
                    when (i) {
                        AlertView.CANCELPOSITION -> {
                        }
                        // Position 0 is the only destructive button set here, so only that choice
                        // finishes the activity and drops the current record.
                        0 -> activity.finish()
                    }
                }
            })
            .build()
            .show()
    }
}
