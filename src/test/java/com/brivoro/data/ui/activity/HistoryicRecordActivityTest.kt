/*
 * Checks a child's exercise history opened in mode 2 with the child from the "我的" list. Seven
 * exercises are posted first. The test checks the title and the first page of 10 rows, then drags
 * upward at the bottom of the list and expects 12 rows.
 */
package com.brivoro.data.ui.activity

import android.content.Intent
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import backend.BackendServer
import com.brivoro.data.R
import com.brivoro.data.TestApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A child's exercise history, from the row's history button of "我的", a page at a time. */
@RunWith(RobolectricTestRunner::class)
class HistoryicRecordActivityTest {
    @After
    fun fresh() = BackendServer.stop()

    /**
     * Sends down at y=400, moves to 300 and then 0, and releases at 0, all at x=100 with one
     * timestamp. That is a 400 px upward drag.
     */
    private fun pullUp(v: View) {
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_MOVE to 0f, MotionEvent.ACTION_UP to 0f))
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
    }

    @Test
    fun listsTheExercisesAndLoadsTheNextPage() {
        TestApp.login()
        // Seven exercises of 60 000 ms each, dated 3 days ago, give the history more rows than one
        // page holds.
        repeat(7) { ChildScreens.exercised(11, 3, 60_000) }
        val intent = Intent(RuntimeEnvironment.getApplication(), HistoryicRecordActivity::class.java)
                .putExtra("intent_children", ChildScreens.listed(11)).putExtra("intent_activity_start_mode", 2)
        val a = Robolectric.buildActivity(HistoryicRecordActivity::class.java, intent).setup().get()
        TestApp.idle()
        assertEquals(a.getString(R.string.title_activity_historyic_record).format("王小明", "训练"), a.findViewById<android.widget.TextView>(R.id.tv_activity_title).text.toString())
        val list = a.findViewById<RecyclerView>(R.id.children_recyclerView)
        assertEquals(10, list.adapter!!.itemCount)
        // The list must be at its last row (index 9) before the pull, or the drag would only
        // scroll.
        list.scrollToPosition(9)
        TestApp.idle(1)
        pullUp(a.findViewById(R.id.smartrefreshlayout))
        TestApp.idle()
        // Growing from 10 to 12 means the second page added 2 rows.
        assertEquals(12, list.adapter!!.itemCount)
    }
}
