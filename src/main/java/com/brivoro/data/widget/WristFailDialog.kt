/*
 * Shows a centered, full-width dialog for a failed wrist device connection, with retry and help
 * buttons that share one click listener.
 */
package com.brivoro.data.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.brivoro.data.R

class WristFailDialog : Dialog {

    constructor(context: Context) : this(context, 0)

    /**
     * themeResId is ignored; the dialog always uses R.style.common_dialog.
     */
    constructor(context: Context, themeResId: Int) : super(context, R.style.common_dialog) {
        setContentView(R.layout.dialog_wristconnectfail)
        window.setGravity(Gravity.CENTER)
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

    }

    /*
    * 为两个按钮添加点击事件
    * */
    fun setOnclickListener( listener: View.OnClickListener) {
        // Both buttons get the same listener, which must tell them apart by view id; a button
        // missing from the layout is skipped.
        if (findViewById<TextView>(R.id.tv_retry) != null) {
            findViewById<TextView>(R.id.tv_retry).setOnClickListener(listener)

        }
        if (findViewById<TextView>(R.id.tv_help) != null) {
            findViewById<TextView>(R.id.tv_help).setOnClickListener (listener)

        }
    }
}
