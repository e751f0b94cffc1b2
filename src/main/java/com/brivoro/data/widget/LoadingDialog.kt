/*
 * Loading dialog that shows a circular spinner and optional status text chosen from four modes,
 * configured through chainable setters. The layout is set only in the one-argument constructor,
 * and the view-based setters rely on it. dismiss may postpone the real close by 800 ms, depending
 * on the count field. A show sequence number cancels a pending close if the dialog was shown again
 * in the meantime.
 */
package com.brivoro.data.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView

import com.brivoro.data.R
import com.brivoro.data.widget.loading.SpinKitView
import com.brivoro.data.widget.loading.SpriteFactory
import com.brivoro.data.widget.loading.Style

/**
 * 自定义动画dialog
 */
class LoadingDialog(context: Context?, themeResId: Int) : Dialog(context, themeResId) {

    companion object {
        /**
         * 加载中
         */
        const val MODE_LOADING = 1

        /**
         * 发送中
         */
        const val MODE_SENDING = 2

        /**
         * 处理中
         */
        const val MODE_DISPOSE = 3

        /**
         * 更新中
         */
        const val MODE_UPDATE = 4
    }
    /**
     * Set by setShowCount; dismiss delays the close while this is below 3.
     */
    private var count = 0
    /**
     * Incremented on every show; a delayed dismiss captures it and closes only if it is unchanged.
     */
    private var showSeq = 0
    private var mLoadText: String? = null
    /**
     * Last applied mode, reapplied whenever isShowMessage is toggled.
     */
    private var mLoadMode = 1
    private var isShowMessage = true

    constructor(context: Context?) : this(context, 0) {
        window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        setContentView(R.layout.layout_alert_loading)
        val spinKitViewSprite = SpriteFactory.create(Style.CIRCLE)
        val spinKitView = findViewById<SpinKitView>(R.id.spinKitView)
        spinKitView.indeterminateDrawable = spinKitViewSprite
        val message = findViewById<TextView>(R.id.tv_message)
        // The message stays hidden until setLoadMode makes it visible.
        message.visibility = View.GONE
    }

    fun isShowMessage(isShow: Boolean): LoadingDialog {
        isShowMessage = isShow
        // Reapplying the stored mode makes the toggle take effect immediately.
        setLoadMode(mLoadMode)
        return this
    }

    /**
     * 设置加载文字
     */
    fun setLoadMode(mode: Int): LoadingDialog {
        // The mode is not stored while messages are off. So isShowMessage(false), then
        // setLoadMode(MODE_SENDING), then isShowMessage(true) shows the loading text of mode 1,
        // not the sending text.
        if (!isShowMessage) {
            val message = findViewById<TextView>(R.id.tv_message)
            message.visibility = View.GONE
            return this
        }
        mLoadMode = mode
        val message = findViewById<TextView>(R.id.tv_message)
        message.visibility = View.VISIBLE
        // Any other mode value leaves the text as it was while still making it visible.
        when (mLoadMode) {
            MODE_LOADING -> findViewById<TextView>(R.id.tv_message).text = context.resources.getString(R.string.loading)
            MODE_SENDING -> findViewById<TextView>(R.id.tv_message).text = context.resources.getString(R.string.load_sending)
            MODE_DISPOSE -> findViewById<TextView>(R.id.tv_message).text = context.resources.getString(R.string.load_dispose)
            MODE_UPDATE -> findViewById<TextView>(R.id.tv_message).text = context.resources.getString(R.string.load_update)
        }
        return this
    }

    fun setCancel(cancelable: Boolean): LoadingDialog {
        super.setCancelable(cancelable)
        return this
    }

    fun setCancelOutside(cancelable: Boolean): LoadingDialog {
        super.setCanceledOnTouchOutside(cancelable)
        return this
    }

    fun setOnShow(onShowListener: DialogInterface.OnShowListener): LoadingDialog {
        this.setOnShowListener(onShowListener)
        return this
    }

    fun setDissmiss(onDismissListener: DialogInterface.OnDismissListener): LoadingDialog {
        this@LoadingDialog.setOnDismissListener(onDismissListener)
        return this
    }

    fun setShowCount(count: Int) {
        this.count = count
    }

    override fun show() {
        showSeq++
        super.show()
    }

    /**
     * Below the threshold, the close is posted to the spinner view 800 ms later. Example: show
     * sets showSeq to 1, dismiss captures 1, and show again at 500 ms raises it to 2. At 800 ms, 1
     * != 2, so the dialog stays open.
     */
    override fun dismiss() {
        try {
            if (this.count < 3) {
                val seq = showSeq
                findViewById<SpinKitView>(R.id.spinKitView).postDelayed({
                    if (seq != showSeq) return@postDelayed
                    try {
                        super@LoadingDialog.dismiss()
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                    }
                }, 800)
            } else {
                super@LoadingDialog.dismiss()
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    private fun dismissPostDelayed() {
        findViewById<SpinKitView>(R.id.spinKitView).postDelayed({
            super@LoadingDialog.dismiss()
        }, 800)
    }
}
