package com.brivoro.data.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager

import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener

/**
 * Network checks before downloading or streaming over mobile data.
 */
object NetworkState {

    /**
     * ConnectivityManager.TYPE_* of the active network, -1 when offline.
     */
    fun getNetorkConnectionType(context: Context): Int {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        return if (info != null && info.isConnected) info.type else -1
    }

    /**
     * On mobile data, asks before downloading and returns true: the listener then gets position 0
     * (download) or -1 (cancel). Otherwise returns false at once.
     */
    fun showNetWorkStatusAlert(activity: Activity, cancelable: Boolean, listener: OnItemClickListener): Boolean =
        showMobileAlert(activity, cancelable, listener, "当前为移动网络，下载资源将消耗流量，是否继续下载？", "继续下载")

    /**
     * The same for playing a video online: position 0 plays.
     */
    fun showNetWorkStatusPlayAlert(activity: Activity, cancelable: Boolean, listener: OnItemClickListener): Boolean =
        showMobileAlert(activity, cancelable, listener, "当前为移动网络，播放视频将消耗流量，是否继续播放？", "继续播放")

    private fun showMobileAlert(activity: Activity, cancelable: Boolean, listener: OnItemClickListener,
                                message: String, goOn: String): Boolean {
        if (getNetorkConnectionType(activity) != ConnectivityManager.TYPE_MOBILE) {
            return false
        }
        AlertView.Builder(activity).setStyle(AlertView.Style.Alert).setTitle("提示").setMessage(message)
            .setCancelText("取消").setDestructive(goOn)
            .setOnItemClickListener(listener)
            .setCancelable(cancelable)
            .build()
            .setCancelableOutside(cancelable)
            .show()
        return true
    }
}
