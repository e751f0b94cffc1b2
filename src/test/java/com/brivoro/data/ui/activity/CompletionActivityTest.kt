/*
 * Opens the homework record for child 11 and checks three things: the ViewPager has two pages, the
 * calendar marks the right days of the current month, and the totals text is shown.
 */
package com.brivoro.data.ui.activity

import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.ViewGroup
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.widget.calendar.MonthView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

/** The homework record, from the completion link of the homework tab: days done, and the targets. */
@RunWith(RobolectricTestRunner::class)
class CompletionActivityTest {
    @Test
    fun marksTheDaysDoneAndShowsTheTargets() {
        TestApp.login()
        val intent = Intent(RuntimeEnvironment.getApplication(), CompletionActivity::class.java).putExtra("intent_children_id", 11L)
        val a = Robolectric.buildActivity(CompletionActivity::class.java, intent).setup().get()
        TestApp.idle()
        assertEquals(2, a.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
        val now = Calendar.getInstance()
        // MonthView's month is 1-based and Calendar.MONTH is 0-based, hence the +1 in the match.
        // single() fails unless exactly one shown month is the current one.
        val month = a.findViewById<ViewGroup>(R.id.calendar_view).let { c -> (0 until c.childCount).map { c.getChildAt(it) as MonthView } }
                .single { it.year == now.get(Calendar.YEAR) && it.month == now.get(Calendar.MONTH) + 1 }
        // This builds the expected marked days. It takes the days 1, 2, 4 and 9 days back and
        // keeps only those in this month. For example, on the 5th they are the 4th, 3rd and 1st;
        // nine days back falls in the previous month and is dropped.
        val done = listOf(1, 2, 4, 9).map { (now.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -it) } }
                .filter { it.get(Calendar.MONTH) == now.get(Calendar.MONTH) }.map { it.get(Calendar.DAY_OF_MONTH) }
        // Counting down from today lists the days in the same descending order as the expected
        // list, so the two can be compared directly.
        assertEquals(done, (now.get(Calendar.DAY_OF_MONTH) downTo 1).filter { month.isMarked(it) })
        val targets = ChildScreens.texts(a.window.decorView)
        assertTrue(targets, targets.contains("总次数：10次") && targets.contains("总时长：300.0分钟"))
    }
}
