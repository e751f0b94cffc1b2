/*
 * Binds each ExerciseStatistic to a fixed-width bar cell: dataDay is parsed into a shared
 * Calendar, dayTime is shown in minutes, and the bar's drawable and height come from the date and
 * percent. The bar is a fraction of the row height plus a small floor. On the first day of a month
 * the cell also shows a month label. Call setItemWith before binding, or every cell is given a
 * width of 0.
 */
package com.brivoro.data.ui.adapter

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.data.R
import com.brivoro.data.data.ExerciseStatistic
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * desc   : 儿童运动记录
 */
open class ChildrenExerciseStatisticAdapter(list: MutableList<ExerciseStatistic>?) :
        BaseQuickAdapter<ExerciseStatistic, BaseViewHolder>(R.layout.item_exercise_statictis, list) {
    /**
     * Cell width in pixels. It starts at 0 and is applied to each item view on every bind.
     */
    private var mItemWidth = 0

    /**
     * One Calendar is reused for every bind. Each convert overwrites its time, so no date carries
     * over from one item to the next.
     */
    private val mCalendar: Calendar by lazy { Calendar.getInstance() }

    /**
     * dataDay must match yyyy-MM-dd, or parse throws ParseException.
     */
    private val mSimpleDate: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd") }


    override fun convert(helper: BaseViewHolder?, item: ExerciseStatistic?) {
        // The width is set again on every bind, so recycled views pick up the current mItemWidth.
        val params = helper?.itemView?.layoutParams
        params?.width = mItemWidth
        helper?.itemView?.layoutParams = params
        val rootView = helper?.getView<RelativeLayout>(R.id.item_rootview)!!
        val valueTv = helper?.getView<TextView>(R.id.tv_value)
        if (item != null) {
            mCalendar.time = mSimpleDate.parse(item.dataDay)
            // dayTime is in milliseconds: it is rounded once to 1 decimal of a minute. For
            // example, 95000 ms gives 1.583, shown as "1.6".
            val timeMinutes = BigDecimal(item.dayTime).divide(BigDecimal(1000 * 60), 1, RoundingMode.HALF_UP)
            val timeMinutesStr = timeMinutes.toPlainString()
            helper?.setText(R.id.tv_value, timeMinutesStr)

            val chartView = helper?.getView<View>(R.id.chartView)
            val today = Calendar.getInstance()
            // Only year and day of year are compared, so the time of day does not matter when
            // marking today's bar.
            if (today.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)
                    && today.get(Calendar.DAY_OF_YEAR) == mCalendar.get(Calendar.DAY_OF_YEAR)) {
                chartView?.setBackgroundResource(R.drawable.drawable_chart_today)
            } else {
                // Only the exact string "0" selects the empty-bar drawable, and only for days
                // other than today.
                if ("0" == item.percent) {
                    chartView?.setBackgroundResource(R.drawable.drawable_chart_null)
                } else {
                    chartView?.setBackgroundResource(R.drawable.drawable_chart)
                }
            }
            // Space left for the bar is the root height minus a 5dp gap and the value label's
            // height. This needs both views to have fixed pixel heights in their layout params.
            val totalHeight = rootView.layoutParams.height - dp2px(5) - valueTv!!.layoutParams.height
            val layoutParams = chartView?.layoutParams
            // The multiply runs before the integer division by 100. For example, 250 px with 50
            // gives 125 px. The dp2px(8) keeps a 0 bar visible.
            // percent must be an integer string.
            layoutParams?.height = totalHeight * (item.percent.toInt()) / 100 + dp2px(8)
            chartView?.layoutParams = layoutParams
            // Calendar.MONTH is zero-based, so 1 is added and the result is padded to two digits.
            // For example, March gives "03".
            if (mCalendar.get(Calendar.DAY_OF_MONTH) == 1) {
                helper?.setVisible(R.id.month_line, true)
                helper?.setVisible(R.id.tv_month, true)
                helper?.setText(R.id.tv_month, if (mCalendar.get(Calendar.MONTH) + 1 < 10) "0" + (mCalendar.get(Calendar.MONTH) + 1) else (mCalendar.get(Calendar.MONTH) + 1).toString())
            } else {
                helper?.setVisible(R.id.month_line, false)
                helper?.setVisible(R.id.tv_month, false)
            }
            // The day is padded to two digits. For example, 7 gives "07".
            helper?.setText(R.id.tv_dayOfMonth, if (mCalendar.get(Calendar.DAY_OF_MONTH) < 10) "0" + mCalendar.get(Calendar.DAY_OF_MONTH) else mCalendar.get(Calendar.DAY_OF_MONTH).toString())
        }
    }

    /**
     * Only cells bound after this call get the new width.
     */
    fun setItemWith(width: Int) {
        mItemWidth = width
    }


    /**
     * Converts using the display density and truncates the result. For example, 5dp at density
     * 2.75 is 13.75, which becomes 13 px.
     */
    private fun dp2px(dp: Int): Int {
        val displayMetrics = mContext.resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), displayMetrics).toInt()
    }
}
