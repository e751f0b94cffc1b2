/*
 * Checks the training result screen in mode 2 against the backend's own records. The test puts the
 * homework flag in preferences, picks child 11's last exercise result for plan 1 as the result to
 * show, and builds the activity with those ids and combo 1. It then counts every result of that
 * child and plan in the backend's state. The summary line, the name and the history list are each
 * checked against that count. Finally the review link must start PlanReviewActivity with the same
 * plan and child.
 */
package com.brivoro.data.ui.activity

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import backend.BackendServer
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.context.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The training result (mode 2), as HomeTrainActivity opens it after a submit of homework. */
@RunWith(RobolectricTestRunner::class)
class TestResultActivityTest {
    @Test
    fun showsTheSessionCountDefeatAndHistoryThenOffersAReview() {
        TestApp.login()
        // Set before the activity is built, so it is already in preferences when the activity
        // starts.
        PreferencesManager.putString("sp_homework", "homework")
        // last{} picks the most recent matching record in the backend's list; its id selects which
        // result the screen shows.
        val last = BackendServer.get().state().path("exerciseResults").last { it.path("childrenId").asLong() == 11L && it.path("planId").asLong() == 1L }
        val intent = Intent(Screens.app, TestResultActivity::class.java).putExtra("intent_test_result_mode", 2)
                .putExtra("intent_children_id", 11L).putExtra("intent_plan_id", 1L)
                .putExtra("intent_exercise_result_id", last.path("exerciseResultId").asText()).putExtra("111_comboid", 1L)
        val r = Robolectric.buildActivity(TestResultActivity::class.java, intent).setup().get().also { TestApp.idle() }

        // Counted after setup so the expected number matches the state the screen loaded from; the
        // history list must have one row for each of these records.
        val count = BackendServer.get().state().path("exerciseResults").count { it.path("childrenId").asLong() == 11L && it.path("planId").asLong() == 1L }
        val text = r.findViewById<TextView>(R.id.tv_exercise).text.toString()
        // The message is passed as the first argument so that a failure prints the real text; only
        // the start and end are fixed, because the defeat percentage in between is computed by the
        // backend.
        assertTrue(text, text.startsWith("本次训练完成${count}次，击败了") && text.endsWith("%的小伙伴"))
        assertEquals("王小明的训练结果", r.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals(count, r.findViewById<RecyclerView>(R.id.rv_test_result).adapter!!.itemCount)

        val other = r.findViewById<TextView>(R.id.tv_test_other)
        assertEquals("写写心得", other.text.toString())
        other.performClick()
        // Screens.next returns the intent of the activity the result screen started next.
        val review = Screens.next(PlanReviewActivity::class.java)
        assertEquals(1L, review.getLongExtra("intent_plan_id", 0))
        assertEquals(11L, review.getLongExtra("intent_children_id", 0))
    }
}
