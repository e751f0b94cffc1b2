/*
 * Draws one histogram bar per WristbandDay, labelled with its sleep in hours and its day of month.
 * A month label and line appear on the first day of each month. The bar background marks today,
 * days with no data and other days. The bar height grows with sleepTimeAll, and days with no sleep
 * get a short fixed stub.
 */
package com.brivoro.data.ui.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.data.WristbandDay
import com.brivoro.data.utils.extension.dp2px
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

open class SleepHistogramAdapter(data: MutableList<WristbandDay>?) :
        BaseQuickAdapter<WristbandDay, BaseViewHolder>(R.layout.item_sport_histogram, data) {

    override fun convert(helper: BaseViewHolder?, item: WristbandDay?) {
        val time = item?.sleepTimeAll ?: 0
        // Minutes are shown as hours with one decimal, so 90 gives "1.5".
        helper?.setText(R.id.tv_value, DecimalFormat("0.0").format(time / 60f))
        helper?.setText(R.id.tv_day, SimpleDateFormat("dd").format(SimpleDateFormat("yyyy-MM-dd")
                .parse(item?.monitorDate)))
        val day = SimpleDateFormat("d").format(SimpleDateFormat("yyyy-MM-dd")
                .parse(item?.monitorDate))
        // The "d" pattern has no leading zero, so only the first of the month yields "1".
        if (day == "1") {
            helper?.setVisible(R.id.month_line, true)
            helper?.setVisible(R.id.tv_month, true)
            helper?.setText(R.id.tv_month, SimpleDateFormat("MM月").format(SimpleDateFormat("yyyy-MM-dd")
                    .parse(item?.monitorDate)))
        } else {
            helper?.setVisible(R.id.month_line, false)
            helper?.setVisible(R.id.tv_month, false)
            // Non-first days hide and clear the month views so a recycled row does not show a
            // stale month.
            helper?.setText(R.id.tv_month, "")
        }
        val rectView = helper?.getView<View>(R.id.chartView)
        // Current time is cut to local midnight. The result is compared
        // with the parsed monitorDate to mark today's bar.
        if (SimpleDateFormat("yyyy-MM-dd").parse(SimpleDateFormat("yyyy-MM-dd").format(Date())).time == (SimpleDateFormat("yyyy-MM-dd")
                        .parse(item?.monitorDate).time)) {//今天
            rectView?.setBackgroundResource(R.drawable.drawable_chart_today)
        } else {
            // The today check runs first, so today's bar keeps its own background even when time
            // is 0.
            if (time == 0) {//无数据
                rectView?.setBackgroundResource(R.drawable.drawable_chart_null)
            } else {//其余
                rectView?.setBackgroundResource(R.drawable.drawable_chart)
            }
        }
        val layoutParams = rectView?.layoutParams
        if (time > 0) {
            // Each hour adds dp2px(13) of height, so 120 minutes gives twice that value. A value
            // of 0 or below uses the fixed 9dp stub.
            layoutParams?.height = (dp2px(mContext, 13F) * (time / 60f)).toInt()
        } else {
            layoutParams?.height = dp2px(mContext, 9F)
        }
        // Reassigning layoutParams makes the view lay out again with the new height.
        rectView?.layoutParams = layoutParams
    }

}
