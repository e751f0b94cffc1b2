/*
 * Handles the network alert raised by AddPlanSuccessConsumer. Choosing the first item requests
 * write-storage permission and, if it is granted, starts DownLoadService with the pending list
 * under "intent_resources" and shows the download dialog; any other item does nothing.
 */
package com.brivoro.data.ui.activity

import android.Manifest
import android.content.Intent

import com.brivoro.data.entitiy.Resources
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.service.down.DownLoadService

internal class DownloadItemClickListener(private val outer: AddPlanSuccessConsumer<*>, private val downList:ArrayList<Resources>) : OnItemClickListener {
    override fun onItemClick(view: AlertView, position: Int) {
        if (position == 0) {
            outer.outer.rxPermissions
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe {
                        // If permission is denied, nothing is sent and no dialog appears.
                        if (it) {
                            val intent = Intent(outer.outer, DownLoadService::class.java)
                            intent.putParcelableArrayListExtra("intent_resources", downList)
                            outer.outer.startService(intent)
                            outer.outer.mDownloadResourcesDialog.show()
                        }
                    }
        }
    }
}
