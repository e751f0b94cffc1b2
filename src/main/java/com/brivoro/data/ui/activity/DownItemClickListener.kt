/*
 * Handles the answer to a download prompt. The first non-cancel choice starts the download service
 * for the given resources once storage write permission is granted. Cancel finishes the activity.
 */
package com.brivoro.data.ui.activity

import com.brivoro.data.entitiy.Resources
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.service.down.DownLoadService
import android.Manifest
import android.content.Intent
import java.util.ArrayList

class DownItemClickListener(private val activity: StartTrainActivity, private val downList: ArrayList<Resources>) : OnItemClickListener {

    override fun onItemClick(o: AlertView, position: Int) {
        if (position != AlertView.CANCELPOSITION) {
            when (position) {
                // On refusal the callback does nothing, so neither the service nor the download
                // dialog starts and the activity stays open.
                0 -> activity.rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { b ->
                    if (b) {
                        val intent = Intent(activity, DownLoadService::class.java)
                        intent.putParcelableArrayListExtra("intent_resources", downList)
                        activity.startService(intent)
                        // The activity's download dialog is shown only after the service has been
                        // started with the resource list.
                        activity.mDownloadResourcesDialog.show()
                    }
                }
            }
        } else {
            activity.finish()
        }
    }
}
