/*
 * Switches the fragment's result card between its panels depending on whether user info and a
 * statistic are present. Without user info it shows the no-children panel. With user info it shows
 * the result panel and wires the report icon, then shows either a no-data message (level 0) or a
 * formatted sentence whose grade label is coloured purple and enlarged 1.5 times. It reads
 * fragment.view with !!, so it must run only while the fragment's view exists.
 */
package com.brivoro.data.ui.fragment

import android.content.Intent
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.brivoro.data.R
import com.brivoro.data.ui.activity.ViewReportActivity
import com.brivoro.data.utils.extension.setValue
import com.brivoro.data.utils.extension.setValueBySpan

/**
 * 设置Nsphs结果界面的展示
 */
internal class NsphsViewUpdate(private val fragment: HomeChildrenFragment) : () -> Unit {
    override fun invoke() {
        // The unlogin panel is hidden in both branches, so this update never shows it.
        if (fragment.mUserInfo == null) {
            fragment.view!!.findViewById<LinearLayout>(R.id.rv_unlogin).visibility = View.GONE
            fragment.view!!.findViewById<RelativeLayout>(R.id.rv_npshs_result).visibility = View.GONE
            fragment.view!!.findViewById<LinearLayout>(R.id.rv_null_children).visibility = View.VISIBLE
            fragment.view!!.findViewById<TextView>(R.id.tv_npshs_null_children2).setOnClickListener {

            }
        } else {
            fragment.view!!.findViewById<LinearLayout>(R.id.rv_unlogin).visibility = View.GONE
            fragment.view!!.findViewById<LinearLayout>(R.id.rv_null_children).visibility = View.GONE
            fragment.view!!.findViewById<RelativeLayout>(R.id.rv_npshs_result).visibility = View.VISIBLE
            // The intent reads mUserInfo and the statistic when the icon is clicked, not when the
            // listener is set.
            fragment.view!!.findViewById<ImageView>(R.id.iv_view_report_details).setOnClickListener {
                val intent = Intent(fragment.context, ViewReportActivity::class.java)
                intent.putExtra("intent_children", fragment.mUserInfo)
                intent.putExtra("intent_year_semester", fragment.mTestExerciseStatistic?.yearSemester)
                fragment.startActivity(intent)
            }
            // A null statistic gives null here, not 0, so it falls to the else branch with an
            // empty label.
            if (fragment.mTestExerciseStatistic?.level == 0) {
                fragment.view!!.findViewById<ImageView>(R.id.iv_view_report_details).visibility = View.GONE
                fragment.view!!.findViewById<TextView>(R.id.tv_npshs_result).setValue("暂无成绩数据。")
            } else {
                fragment.view!!.findViewById<ImageView>(R.id.iv_view_report_details).visibility = View.VISIBLE
                val s = fragment.resources.getString(R.string.home_npshs_result)
                val resultStr = {
                    when (fragment.mTestExerciseStatistic?.level) {
                        1 -> "优秀"
                        2 -> "良好"
                        3 -> "及格"
                        4 -> "不及格"
                        else -> ""
                    }
                }
                val text = String.format(s, fragment.mUserInfo?.realName, resultStr.invoke())
                // The span covers the label.length characters just before the last character, so
                // it lands on the label only when the template ends with the label plus one
                // character; for example, text of length 12 with a two-character label spans
                // indices 9 to 11, and an empty label gives the empty range 11 to 11.
                fragment.view!!.findViewById<TextView>(R.id.tv_npshs_result).setValueBySpan(
                    text,
                    text.length - (resultStr.invoke().length + 1),
                    text.length - 1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE,
                    ForegroundColorSpan(fragment.resources.getColor(R.color.purple)),
                    RelativeSizeSpan(1.5f)
                )
            }
        }
    }
}
