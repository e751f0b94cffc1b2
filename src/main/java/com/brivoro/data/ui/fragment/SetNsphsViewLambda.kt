/*
 * Fills the home fragment's result area, depending on whether user info is loaded. With a user, it
 * hides the logged-out and no-children panels and shows the result block. That block holds either
 * a placeholder message or a formatted sentence whose trailing result text is coloured and
 * enlarged. Without a user, it shows the logged-out panel and wires its login click handler.
 */
package com.brivoro.data.ui.fragment

import android.annotation.SuppressLint
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.brivoro.data.R
import com.brivoro.data.utils.extension.setValue
import com.brivoro.data.utils.extension.setValueBySpan

internal class SetNsphsViewLambda(
    val fragment: HomeChildrenFragment
) : Function0<Unit> {
  override fun invoke() {
    if (fragment.mUserInfo != null) {
      fragment.requireView()
        .findViewById<LinearLayout>(R.id.rv_unlogin).visibility = View.GONE
      fragment.requireView()
        .findViewById<LinearLayout>(R.id.rv_null_children).visibility =
        View.GONE
      fragment.requireView()
        .findViewById<RelativeLayout>(R.id.rv_npshs_result).visibility =
        View.VISIBLE
      fragment.requireView()
        .findViewById<ImageView>(R.id.iv_view_report_details)
        .setOnClickListener(
            ViewReportClickListener(this@SetNsphsViewLambda)
        )
      // Only a non-null statistic with level 0 takes the placeholder path; a null statistic falls
      // to the formatted branch.
      if (fragment.mTestExerciseStatistic != null && fragment.mTestExerciseStatistic?.level == 0) {
        fragment.requireView()
          .findViewById<ImageView>(R.id.iv_view_report_details).visibility =
          View.GONE
        fragment.requireView()
          .findViewById<TextView>(R.id.tv_npshs_result).setValue("暂无成绩数据。")
      } else {
        fragment.requireView()
          .findViewById<ImageView>(R.id.iv_view_report_details).visibility =
          View.VISIBLE
        @SuppressLint("StringFormatInvalid") var text: String =
            String.format(
            fragment.resources.getString(R.string.home_npshs_result),
            fragment.mUserInfo?.realName, NsphsResultString(this)()
            )
        // The span ends one character before the text's end and starts one character before the
        // result's length. For a result of length 3 in 20-character text, that is 16 to 19.
        // NsphsResultString is built again here, so it must give the same string as in the format
        // call, or the highlight shifts.
        fragment.requireView()
          .findViewById<TextView>(R.id.tv_npshs_result).setValueBySpan(text,
              text.length - (NsphsResultString(
              this
                )().length +1), text.length -1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE,
              ForegroundColorSpan(
                  fragment.resources.getColor(R.color.purple)),
              RelativeSizeSpan(1.5f))
      }
    }else{
      // This logged-out branch hides the result block, so no report or result views are updated.
      fragment.requireView()
        .findViewById<LinearLayout>(R.id.rv_unlogin).visibility = View.VISIBLE
      fragment.requireView().findViewById<RelativeLayout>(
        R.id.rv_npshs_result).visibility = View.GONE
      fragment.requireView()
        .findViewById<LinearLayout>(R.id.rv_null_children).visibility =
        View.GONE
      fragment.requireView()
        .findViewById<TextView>(R.id.tv_unlogin2).setOnClickListener(
            LoginClickListener(this))
    }
  }
}
