/*
 * Renders each WristbandDay as one column of a step chart. The column shows the step count and the
 * day of month. A month label and divider appear only on the first day of a month. The bar view's
 * background marks today, empty days and other days, and its height grows with the step count. The
 * class is open so other adapters can extend it.
 */
package com.brivoro.data.ui.adapter

import android.annotation.SuppressLint
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.data.WristbandDay
import com.brivoro.data.utils.extension.dp2px
import java.text.SimpleDateFormat
import java.util.Date

 open class SportHistogramAdapter(data: MutableList<WristbandDay>)
    : BaseQuickAdapter<WristbandDay, BaseViewHolder>(R.layout.item_sport_histogram, data) {

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun convert(helper: BaseViewHolder?, item: WristbandDay?) {
        // Missing steps print as 0 here rather than the dash SportAdapter uses.
        helper?.setText(R.id.tv_value, (item?.step ?: 0).toString())


        helper?.setText(R.id.tv_day, SimpleDateFormat("dd").format(SimpleDateFormat("yyyy-MM-dd").parse(item?.monitorDate)))

        // tv_day uses the padded day such as 05, while s uses the unpadded form so that only the
        // first day of a month equals "1".
        val s = SimpleDateFormat("d").format(SimpleDateFormat("yyyy-MM-dd").parse(item?.monitorDate))

        if (s == "1") {
            helper?.setVisible(R.id.month_line, true)
            helper?.setVisible(R.id.tv_month, true)
            helper?.setText(R.id.tv_month, SimpleDateFormat("MM月").format(SimpleDateFormat("yyyy-MM-dd").parse(item?.monitorDate)))
        } else {
            helper?.setVisible(R.id.month_line, false)
            helper?.setVisible(R.id.tv_month, false)
            helper?.setText(R.id.tv_month, "")
        }

        val chartView = helper?.getView<View>(R.id.chartView)


        // Formats and re-parses today's date so it matches monitorDate parsed in the local
        // timezone.
        val currentDate = SimpleDateFormat("yyyy-MM-dd").let { it.parse(it.format(Date())).time }       //今天0：00 时间戳
        // Today's bar always takes the today drawable, even with zero steps; other days use the
        // empty drawable only when steps are 0 or missing.
        if (currentDate == SimpleDateFormat("yyyy-MM-dd").parse(item?.monitorDate).time) {
            chartView?.setBackgroundResource(R.drawable.drawable_chart_today)
        } else {
            if (item?.step ?: 0 == 0) {
                chartView?.setBackgroundResource(R.drawable.drawable_chart_null)
            } else {
                chartView?.setBackgroundResource(R.drawable.drawable_chart)
            }
        }
        val layoutParams = chartView?.layoutParams
        if (item?.step ?: 0 > 0) {
            // Height is the pixel value of 13 dp per 1000 steps, so 5000 steps gives five times
            // that value; days without steps keep a fixed 9 dp stub.
            layoutParams?.height = ((mContext.dp2px(13F) * ((item?.step ?: 0) / 1000f)).toInt())
        } else {
            layoutParams?.height = mContext.dp2px(9f)
        }
        // Assigning layoutParams back makes the view request a new layout, so the changed height
        // is applied.
        chartView?.layoutParams = layoutParams
    }
}
