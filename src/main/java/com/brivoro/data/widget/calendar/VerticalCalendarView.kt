/*
 * A vertical RecyclerView whose adapter binds one MonthView per entry of months, read by index 0
 * and 1 of the entry. setCalendarParams replaces the months, the listener and the day-state
 * function, then rebinds every row. setSelectedDate stores a copy of the chosen day and rebinds
 * only the old and new selected rows. Rows read these fields when they are bound, so a change
 * reaches a row only on its next bind.
 */
package com.brivoro.data.widget.calendar

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.ViewGroup
import java.util.Calendar

/**
 * The months given (each `[year, month 1..12]`, oldest first) as a vertical list of [MonthView]s,
 * opened at the given month; days whose state is 1 are marked, a tapped day goes to the listener,
 * and [setSelectedDate] rings the chosen day.
 */
class VerticalCalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    private var months: Array<Array<Int>> = emptyArray()
    private var listener: MonthView.OnDayClickListener? = null
    private var dayState: (Calendar) -> Int = { 0 }
    private var selectedDay: Calendar? = null
    /**
     * -1 means no month is selected yet, and any value outside months.indices is never notified.
     */
    private var selectedMonth = -1
    private val monthAdapter = MonthAdapter()

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = monthAdapter
    }

    fun setCalendarParams(months: Array<Array<Int>>, listener: MonthView.OnDayClickListener, dayState: (Calendar) -> Int, selectedMonthIndex: Int) {
        this.months = months
        this.listener = listener
        this.dayState = dayState
        monthAdapter.notifyDataSetChanged()
        // An index outside the new months, such as -1 or months.size, leaves the scroll position
        // as it was.
        if (selectedMonthIndex in months.indices) {
            scrollToPosition(selectedMonthIndex)
        }
    }

    /** Rings [day], which is in the month at [monthPosition]. */
    fun setSelectedDate(day: Calendar, monthPosition: Int) {
        // The old position is kept so that its row is rebound too. With three months, selecting at
        // 2 after 0 rebinds rows 0 and 2.
        val previous = selectedMonth
        // The day is cloned, so later changes to the caller's Calendar do not alter the stored
        // day.
        selectedDay = day.clone() as Calendar
        selectedMonth = monthPosition
        if (previous in months.indices) monthAdapter.notifyItemChanged(previous)
        // Reselecting the same position notifies that row twice.
        if (monthPosition in months.indices) monthAdapter.notifyItemChanged(monthPosition)
    }

    private class MonthHolder(val monthView: MonthView) : RecyclerView.ViewHolder(monthView)

    private inner class MonthAdapter : RecyclerView.Adapter<MonthHolder>() {
        override fun getItemCount() = months.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthHolder {
            val view = MonthView(parent.context)
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return MonthHolder(view)
        }

        override fun onBindViewHolder(holder: MonthHolder, position: Int) {
            val month = months[position]
            // Every row gets the same selectedDay, and MonthView is given the day to ring.
            holder.monthView.setMonth(month[0], month[1], dayState, selectedDay, listener)
        }
    }
}
