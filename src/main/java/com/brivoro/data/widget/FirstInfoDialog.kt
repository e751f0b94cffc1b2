/*
 * Shows a first-run notice dialog whose text has two tappable ranges that open in-app web pages,
 * and two actions that are reported back through OnClickDialogListener. All setup happens in the
 * secondary constructor. It inflates the layout, then colors the two fixed character ranges of the
 * first_info string and attaches a click span to each. It also wires the decline view and the
 * confirm button to the listener. Each span class builds an Intent for BrowserActivity that
 * carries a URL and a title.
 */
package com.brivoro.data.widget

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.brivoro.data.AppBuildConfig
import com.brivoro.data.R
import com.brivoro.data.ui.activity.BrowserActivity

import org.jetbrains.anko.sdk25.coroutines.onClick

class FirstInfoDialog(context: Context?, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * Delegates with theme 0, so Dialog uses its default theme, and then does all view setup here.
     */
    constructor(context: Context?, lisntenr: OnClickDialogListener) : this(context, 0) {
        // A transparent window background means only the inflated layout's own drawing is visible.
        window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_first_info, null)
        setContentView(contentView)
        val firstString = context?.resources?.getString(R.string.first_info)
        val spannableStringBuilder = SpannableStringBuilder(firstString)
        // The ranges [51,57) and [58,64) are hard-coded offsets of six characters each, with index
        // 57 left plain between them. They must stay in step with the first_info text, and setSpan
        // throws if that string is shorter than 64 characters.
        spannableStringBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#4DD0C8")), 51, 57, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#4DD0C8")), 58, 64, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod, taps on the ClickableSpans would never reach their onClick.
        findViewById<TextView>(R.id.text_remind_content)?.movementMethod = LinkMovementMethod.getInstance()
        val clickSpan1 = context?.let { Agreement(it) }
        val clickSpan2 = context?.let { SafetyInstruction(it) }
        // Each click span uses the same range as the color span above it, so the colored words are
        // the ones that respond to taps.
        spannableStringBuilder.setSpan(clickSpan1, 51, 57, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(clickSpan2, 58, 64, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A transparent highlight hides the default background flash when a span is tapped.
        findViewById<TextView>(R.id.text_remind_content)?.setHighlightColor(contentView.resources.getColor(R.color.transparent))
        findViewById<TextView>(R.id.text_remind_content)?.text = spannableStringBuilder
        val textAppeal = findViewById<TextView>(R.id.text_appeal_content)
        // The decline path dismisses first and then calls clickOut; the confirm path below reports
        // first and then dismisses.
        textAppeal.onClick {
            dismiss()
            lisntenr?.clickOut()
        }
        val button = findViewById<Button>(R.id.btn_confirm)
        button.onClick {
            lisntenr?.clickComfim()
            dismiss()
        }
        // Only outside touches are blocked; setCancelable is not called, so the dialog stays
        // cancelable by other means.
        setCanceledOnTouchOutside(false)
    }

    interface OnClickDialogListener {
        /**
         * 不同意
         * */
        fun clickOut()

        /**
         * 同意
         * */
        fun clickComfim()
    }

    private class Agreement constructor(var context: Context) : ClickableSpan() {
        /**
         * Not calling super keeps ClickableSpan from applying the link color and underline, so the
         * ForegroundColorSpan color is the one shown.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }

        override fun onClick(view: View) {
            // The URL is AppBuildConfig.BASE_H5 plus the page path, passed with a title under the
            // keys intent_web_url and intent_activity_title.
            val intent = Intent(this.context, BrowserActivity::class.java).apply {
                putExtra("intent_web_url", AppBuildConfig.BASE_H5 + "regist.html")
                putExtra("intent_activity_title", "用户协议")
            }
            context?.startActivity(intent)
        }
    }

    /**
     * Works like Agreement but opens a page whose query selects the privacy type.
     */
    private class SafetyInstruction(var context: Context) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }

        override fun onClick(view: View) {
            val intent = Intent(this.context, BrowserActivity::class.java).apply {
                putExtra("intent_web_url", AppBuildConfig.BASE_H5 + "commonAgreement.html?type=XIAOMA_PRIVACY")
                putExtra("intent_activity_title", "隐私政策")
            }
            context?.startActivity(intent)
        }
    }
}
