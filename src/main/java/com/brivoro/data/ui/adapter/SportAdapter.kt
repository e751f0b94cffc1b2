/*
 * Binds one WristbandDay per row of a daily sport list, putting date, steps, distance and calories
 * each into its own text view. Any count that is zero or missing shows a dash instead of a number.
 */
package com.brivoro.data.ui.adapter

import android.annotation.SuppressLint
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.data.WristbandDay
import java.text.DecimalFormat
import java.text.SimpleDateFormat

class SportAdapter(data: MutableList<WristbandDay>)
    : BaseQuickAdapter<WristbandDay, BaseViewHolder>(R.layout.item_sport, data) {
    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun convert(helper: BaseViewHolder?, item: WristbandDay?) {
        // monitorDate must be yyyy-MM-dd text; it is re-rendered as month then day without zero
        // padding, and parse throws on null or unparsable text.
        helper?.setText(R.id.tv_today, SimpleDateFormat("M月d日").format(SimpleDateFormat("yyyy-MM-dd").parse(item?.monitorDate)))
        if (item?.step ?: 0 > 0) {
            helper?.setText(R.id.tv_left_value, item?.step.toString())
        } else {
            helper?.setText(R.id.tv_left_value, "-")
        }
        if (item?.kilometre ?: 0 > 0) {
            helper?.setText(R.id.tv_middle_value, item?.kilometre.toString())
        } else {
            helper?.setText(R.id.tv_middle_value, "-")
        }
        if (item?.calorie ?: 0 > 0) {
            // Calorie is divided by 1000 and always shown with two decimals, so 2500 reads 2.50
            // and 800 reads 0.80.
            helper?.setText(R.id.tv_right_value, DecimalFormat("0.00").format(item?.calorie?.toFloat()?.div(1000)))
        } else {
            helper?.setText(R.id.tv_right_value, "-")
        }
    }
}
