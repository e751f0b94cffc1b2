/*
 * A centered dialog that shows the dialog_bindstrap layout at full screen width and content
 * height. It sends clicks on its input field, its help text and its cancel and confirm views to
 * one caller-supplied listener.
 */
package com.brivoro.data.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import com.brivoro.data.R

class BindWristDialog : Dialog {
    constructor(context: Context) : this(context, 0)
    // themeResId is ignored; the dialog always uses the common_dialog style
    constructor(context: Context, themeResId: Int) : super(context, R.style.common_dialog){
        setContentView(R.layout.dialog_bindstrap)
        window.setGravity(Gravity.CENTER)
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }


    /**
     * All four views share the same listener, so it must tell them apart by view id. Any view that
     * findViewById does not find is skipped by the safe call.
     */
    fun setOnclickListener(listener: View.OnClickListener){
        findViewById<EditText>(R.id.et_inputwristmac)?.setOnClickListener(listener)
        findViewById<TextView>(R.id.tv_howtosearchmac)?.setOnClickListener(listener)
        findViewById<TextView>(R.id.tv_cancel_bindstrap)?.setOnClickListener(listener)
        findViewById<TextView>(R.id.tv_confirm_bindstrap)?.setOnClickListener(listener)
    }
}
