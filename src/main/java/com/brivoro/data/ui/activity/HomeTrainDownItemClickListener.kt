/*
 * Handles the choice made in a dialog that offers to download training resources. Cancelling
 * closes the training screen. Accepting asks for storage write permission and, once it is granted,
 * hands the resource list to a download service and shows the activity's download progress dialog.
 */
package com.brivoro.data.ui.activity

import android.Manifest
import android.content.Intent
import com.brivoro.data.entitiy.Resources
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.service.down.DownLoadService
import io.reactivex.functions.Consumer

class HomeTrainDownItemClickListener(private val activity: HomeTrainActivity, private val downList: ArrayList<Resources>) : OnItemClickListener {

    override fun onItemClick(view: AlertView, i: Int) {
        when (i) {
            AlertView.CANCELPOSITION -> activity.finish()

            // The block runs after the permission prompt; if permission is refused, the method
            // does nothing more and no download starts.
            0 -> activity.rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(object : Consumer<Boolean> {
                override fun accept(granted: Boolean) {
                    if (granted!!) {
                        val downLoadServiceIntent = Intent(activity, DownLoadService::class.java)
                        // The list travels under the "intent_resources" key, so the service
                        // receives the same resources that were offered.
                        downLoadServiceIntent.putParcelableArrayListExtra("intent_resources", downList)
                        activity.startService(downLoadServiceIntent)
                        activity.mDownloadResourcesDialog.show()
                    }
                }
            })
        }
    }
}
