package com.brivoro.data.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import backend.BackendServer
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.ui.fragment.Test1Fragment
import com.brivoro.data.widget.NumberPickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** J30 the fitness test with manual entry (Test1Fragment), its refusals, and the result in mode 1. */
@RunWith(RobolectricTestRunner::class)
class BeingTestedActivityTest {
    /** As TestPrincipleActivity starts the sit-and-reach test (two tabs, -20 to 40 cm) for child 11. */
    private fun test(): BeingTestedActivity {
        TestApp.login()
        val intent = Intent(Screens.app, BeingTestedActivity::class.java).putExtra("intent_activity_title", "坐位体前屈")
                .putExtra("intent_test_id", 3).putExtra("intent_children_id", 11L)
        return Robolectric.buildActivity(BeingTestedActivity::class.java, intent).setup().get().also { TestApp.idle() }
    }

    /** Turns the wheels of tab i to the digits d (hundreds, tens, units, tenths). */
    private fun enter(t: BeingTestedActivity, i: Int, vararg d: Int) {
        t.findViewById<android.support.v4.view.ViewPager>(R.id.test_viewpager).currentItem = i
        val tab = t.supportFragmentManager.fragments.filterIsInstance<Test1Fragment>()[i].view!!
        listOf(R.id.epv1, R.id.epv2, R.id.epv3, R.id.epv4).forEachIndexed { k, id -> tab.findViewById<NumberPickerView>(id).moveTo(d[k]) }
        TestApp.idle(1)
    }

    private fun submit(t: BeingTestedActivity) {
        t.findViewById<View>(R.id.tv_submit).performClick()
        TestApp.idle()
    }

    @Test
    fun bothTabsEnteredAreScoredAndTheResultShowsTheScore() {
        val t = test()
        enter(t, 0, 0, 1, 2, 5)
        enter(t, 1, 0, 1, 4, 0)
        val before = BackendServer.get().state().path("testResults").size()
        submit(t)
        val intent = Screens.next(TestResultActivity::class.java)
        assertEquals(1, intent.getIntExtra("intent_test_result_mode", 0))
        val stored = BackendServer.get().state().path("testResults")
        assertEquals(before + 1, stored.size())
        assertEquals("14.0", stored.last().path("resultValue").asText())
        assertTrue(t.isFinishing)

        val r = Screens.open(TestResultActivity::class.java, intent)
        assertEquals(stored.last().path("score").asText(), r.findViewById<TextView>(R.id.tv_score).text.toString())
        assertEquals("王小明的测试结果", r.findViewById<TextView>(R.id.tv_name).text.toString())
        assertTrue(r.findViewById<TextView>(R.id.tv_result_small).text.toString().startsWith("击败了"))
    }

    @Test
    fun submittingWithATabUntestedIsRefused() {
        val t = test()
        enter(t, 0, 0, 1, 2, 5)
        submit(t)
        assertEquals("您还有未测试项目", ShadowToast.getTextOfLatestToast())
        assertFalse(t.isFinishing)
    }

    @Test
    fun aValueOutOfRangeIsRefused() {
        val t = test()
        enter(t, 0, 1, 0, 0, 0)
        assertEquals("超过最大值40", ShadowToast.getTextOfLatestToast())
        enter(t, 1, 0, 1, 4, 0)
        submit(t)
        assertEquals("该项数据范围有误", ShadowToast.getTextOfLatestToast())
        assertFalse(t.isFinishing)
    }
}
