/*
 * Checks the per-child pages of the home tab. pages() builds HomeActivity, lets pending work run
 * with TestApp.idle() and collects the HomeChildrenFragment pages nested in the single
 * HomeFragment. Each test logs in, or only starts the backend for the logged-out case. It then
 * reads the page's text views by id, presses the score icon, drags the day list for older days and
 * follows the intents the icons start. BackendServer is stopped after every test.
 */
package com.brivoro.data.ui.fragment

import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import backend.BackendServer
import com.fasterxml.jackson.databind.node.ObjectNode
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.data.FivePointVO
import com.brivoro.data.data.UserCenterChildrenInfo
import com.brivoro.data.ui.activity.ChildScreens
import com.brivoro.data.ui.activity.HomeActivity
import com.brivoro.data.ui.activity.LoginActivity
import com.brivoro.data.ui.activity.ViewReportActivity
import com.brivoro.data.ui.adapter.ChildrenGalleryAdapter
import com.brivoro.data.widget.radarview.RadarView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The home tab's page per child and its school report card. */
@RunWith(RobolectricTestRunner::class)
class HomeChildrenTest {
    /**
     * Stops the backend after each test so the state one test changed does not carry into the
     * next.
     */
    @After
    fun fresh() = BackendServer.stop()

    /**
     * A getter, so each use asks Robolectric for the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The activity goes through its whole start-up lifecycle, and the idle lets pending work run
     * before the fragments are read. single() fails the test unless exactly one HomeFragment is
     * present.
     */
    private fun pages(): List<HomeChildrenFragment> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        TestApp.idle()
        return home.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
                .childFragmentManager.fragments.filterIsInstance<HomeChildrenFragment>()
    }

    /**
     * requireView throws when the fragment has no view, which fails the test.
     */
    private fun text(f: Fragment, id: Int) = f.requireView().findViewById<TextView>(id).text.toString()

    /**
     * Sends one hand-made drag at y=100 from x=10 to x=700: a down, two moves and an up, all with
     * the same time stamp.
     */
    private fun pullFromLeft(v: View) {
        val t = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 700f, MotionEvent.ACTION_UP to 700f))
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 100f, 0))
    }

    @Test
    fun showsTheChildsStatisticsRadarAndHistogramAndPagesToOlderDays() {
        TestApp.login()
        ChildScreens.exercised(11, 20, 120_000)
        // Finds child 11's page by the parcel under intent_children, so the order of the pages
        // does not matter.
        val page = pages().first { it.arguments!!.getParcelable<UserCenterChildrenInfo>("intent_children")!!.childrenId == 11L }
        assertEquals("0分钟", text(page, R.id.tv_exercise_today))
        assertEquals("13.3分钟", text(page, R.id.tv_exercise_total))
        assertEquals("累计锻炼：5天，已连续2天啦！", text(page, R.id.tv_exercise_total_day))
        assertTrue(text(page, R.id.tv_test_stat).startsWith("综合测试得分66分"))
        assertTrue(text(page, R.id.tv_body_shape_value).startsWith("BMI 16.74"))
        assertEquals(listOf("7", "6", "0", "0", "7"), page.requireView().findViewById<RadarView>(R.id.radarView).dataList.map { (it as FivePointVO).pointValue })

        val score = page.requireView().findViewById<View>(R.id.iv_my_score)
        // Only the DOWN is sent before the checks, because the popup holding the graph is expected
        // while the press is held. The UP follows after them.
        score.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing && popup.contentView.findViewById<View>(R.id.jcoolGraph) != null)
        score.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))

        val days = page.requireView().findViewById<RecyclerView>(R.id.exercise_recyclerView)
        assertEquals(15, days.adapter!!.itemCount)
        // The list is put at its first item before the drag, so the pull starts from the list's
        // start.
        days.scrollToPosition(0)
        TestApp.idle(1)
        pullFromLeft(page.requireView().findViewById(R.id.HorizontalRefreshLayout))
        TestApp.idle()
        assertEquals(21, days.adapter!!.itemCount)
        page.userVisibleHint = false // another child's page, then back: the newest days again
        page.userVisibleHint = true
        TestApp.idle()
        assertEquals(15, days.adapter!!.itemCount)
    }

    @Test
    fun aReloadCutOffByAPauseLetsTheNextResumeReload() {
        TestApp.login()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        TestApp.idle()
        val gallery = home.get().findViewById<RecyclerView>(R.id.recycler)
        synchronized(BackendServer.get()) { home.pause().resume().pause() } // the resume's reload is cut off unanswered
        TestApp.idle()
        // Reflection reads the server's private db field. Renaming child 12 there lets the check
        // tell a fresh fetch apart from the data already shown.
        val db = BackendServer::class.java.getDeclaredField("db").apply { isAccessible = true }.get(BackendServer.get()) as ObjectNode
        (db.withArray("children").first { it.path("childrenId").asInt() == 12 } as ObjectNode).put("realName", "王小丽")
        home.resume()
        TestApp.idle()
        // Only a reload on this last resume can bring the new name into the gallery's adapter.
        assertTrue((gallery.adapter as ChildrenGalleryAdapter).data.any { it.realName == "王小丽" })
    }

    @Test
    fun reportIconOpensTheSchoolReportOfTheTerm() {
        TestApp.login()
        val page = pages().first()
        page.requireView().findViewById<View>(R.id.iv_view_report_details).performClick()
        val intent = shadowOf(app).nextStartedActivity
        // The report screen gets the first page's child, id 11, and the term string "20241" under
        // intent_year_semester.
        assertEquals(ViewReportActivity::class.java.name, intent.component!!.className)
        assertEquals(11L, intent.getParcelableExtra<UserCenterChildrenInfo>("intent_children")!!.childrenId)
        assertEquals("20241", intent.getStringExtra("intent_year_semester"))
    }

    @Test
    fun loggedOutShowsAZeroedPageAndALoginPrompt() {
        TestApp.backend()
        val page = pages().single()
        assertEquals("0分钟", text(page, R.id.tv_exercise_total))
        assertTrue(text(page, R.id.tv_test_stat).startsWith("综合测试得分0分"))
        // When logged out, the report icon is hidden, and tv_unlogin2 is the prompt that leads to
        // LoginActivity.
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.iv_view_report_details).visibility)
        page.requireView().findViewById<View>(R.id.tv_unlogin2).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
