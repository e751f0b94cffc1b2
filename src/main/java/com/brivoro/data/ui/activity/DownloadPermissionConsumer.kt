/*
 * Receives the storage-permission result requested by AddPlanSuccessConsumer. Only when it is
 * granted does it send the pending list to DownLoadService under "intent_resources" and show the
 * download dialog, matching DownloadItemClickListener.
 */
package com.brivoro.data.ui.activity

import android.content.Intent

import com.brivoro.data.entitiy.Resources
import com.brivoro.data.service.down.DownLoadService

import io.reactivex.functions.Consumer

internal class DownloadPermissionConsumer<T>(private val outer: AddPlanSuccessConsumer<*>, private val downList:ArrayList<Resources>) : Consumer<Boolean> {
    override fun accept(b: Boolean) {
        if (b) {
            val intent = Intent(outer.outer, DownLoadService::class.java)
            intent.putParcelableArrayListExtra("intent_resources", downList)
            outer.outer.startService(intent)
            outer.outer.mDownloadResourcesDialog.show()
        }
    }
}
