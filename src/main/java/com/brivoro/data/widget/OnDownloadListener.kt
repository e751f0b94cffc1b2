package com.brivoro.data.widget

import android.app.Dialog

import com.brivoro.data.entitiy.Resources

import java.util.ArrayList

/**
 * 下载用户回调监听接口
 */
interface OnDownloadListener {

    /**
     * 下载完成
     */
    fun onFinish()

    /**
     * 下载失败的资源
     *
     * @param dialog dialog
     */
    fun onFailTask(failTask: ArrayList<Resources>, dialog: Dialog)
}
