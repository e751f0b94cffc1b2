/*
 * Starts BeingTestedActivity for child 11 and exercises three kinds of entry: number wheels in
 * Test1Fragment, a stopwatch in Test2Fragment and a countdown in Test3Fragment. Timers are moved
 * onto a TestScheduler through RxJavaPlugins. run advances that scheduler in 25 ms steps and
 * drains the main looper after each, so ticks reach the views in order. submitted checks that
 * exactly one result was stored and that TestResultActivity was started in mode 1. after resets
 * the plugins and unregisters the screen, so no later test inherits this clock or reaches this
 * screen.
 */
package com.brivoro.data.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import backend.BackendServer
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.entitiy.Resources
import com.brivoro.data.greendao.DaoManager
import com.brivoro.data.ui.fragment.Test1Fragment
import com.brivoro.data.ui.fragment.Test2Fragment
import com.brivoro.data.ui.fragment.Test3Fragment
import com.brivoro.data.widget.NumberPickerView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.TimeUnit

/** The fitness test with manual entry (Test1Fragment), stopwatch (Test2) and countdown (Test3), its refusals, and the result in mode 1. */
@RunWith(RobolectricTestRunner::class)
class BeingTestedActivityTest {
    /**
     * JUnit makes a new instance for each test method, so each test starts this clock at zero.
     */
    private val clock = TestScheduler()
    /**
     * Set in test so that after can unregister the screen from EventBus.
     */
    private lateinit var screen: BeingTestedActivity

    /** The real clock again, and the screen stops hearing the events of later tests (the download's 19). */
    @After
    fun after() {
        RxJavaPlugins.reset()
        EventBus.getDefault().unregister(screen)
    }

    /** As TestPrincipleActivity starts a test (3: sit-and-reach, two tabs, -20 to 40 cm) for child 11. */
    private fun test(id: Int = 3, title: String = "坐位体前屈"): BeingTestedActivity {
        // Logging in first points ApiClient at the backend and stores the parent whose child the
        // results are submitted for.
        TestApp.login()
        val intent = Intent(Screens.app, BeingTestedActivity::class.java).putExtra("intent_activity_title", title)
                .putExtra("intent_test_id", id).putExtra("intent_children_id", 11L)
        screen = Robolectric.buildActivity(BeingTestedActivity::class.java, intent).setup().get()
        return screen.also { TestApp.idle() }
    }

    /** Turns the wheels of tab i to the digits d (hundreds, tens, units, tenths). */
    private fun enter(t: BeingTestedActivity, i: Int, vararg d: Int) {
        // The pager is moved to tab i before its wheels are turned. The i-th Test1Fragment is
        // taken as tab i, so the fragment order must follow the pages.
        t.findViewById<android.support.v4.view.ViewPager>(R.id.test_viewpager).currentItem = i
        val tab = t.supportFragmentManager.fragments.filterIsInstance<Test1Fragment>()[i].view!!
        listOf(R.id.epv1, R.id.epv2, R.id.epv3, R.id.epv4).forEachIndexed { k, id -> tab.findViewById<NumberPickerView>(id).moveTo(d[k]) }
        TestApp.idle(1)
    }

    private fun submit(t: BeingTestedActivity) {
        t.findViewById<View>(R.id.tv_submit).performClick()
        // On the test clock, work the submit schedules for now only runs when triggerActions is
        // called. Without onTestClock this does nothing, and idle alone lets the upload's answer
        // land.
        clock.triggerActions()
        TestApp.idle()
    }

    /** Timers and requests from here on run on a test clock. */
    private fun onTestClock() {
        // Installed after test has built the screen, so the login and the screen's first loading
        // ran on the real schedulers. Only work started from here on waits for this clock.
        RxJavaPlugins.setIoSchedulerHandler { clock }
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    /** Runs the clock ms on, the screen taking each tick as it comes. */
    private fun run(ms: Long) = repeat((ms / 25).toInt()) {
        clock.advanceTimeBy(25, TimeUnit.MILLISECONDS)
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** Submits, checks the result screen is started in mode 1, and gives the stored result. */
    private fun submitted(t: BeingTestedActivity, testId: Int): com.fasterxml.jackson.databind.JsonNode {
        // Counting before and after shows that this submit added exactly one result, whatever
        // earlier tests left stored.
        val before = BackendServer.get().state().path("testResults").size()
        submit(t)
        assertEquals(1, Screens.next(TestResultActivity::class.java).getIntExtra("intent_test_result_mode", 0))
        val stored = BackendServer.get().state().path("testResults")
        assertEquals(before + 1, stored.size())
        assertEquals(testId, stored.last().path("testId").asInt())
        return stored.last()
    }

    @Test
    fun theStopwatchTimeRecordedIsScored() {
        val t = test(1, "50米跑")
        onTestClock()
        val tab = t.supportFragmentManager.fragments.filterIsInstance<Test2Fragment>()[0].view!!
        tab.findViewById<View>(R.id.tv_start).performClick()
        // 9200 ms between the start tap and the stop tap shows as 009.20 and is stored as 9.2.
        run(9200)
        tab.findViewById<View>(R.id.tv_start).performClick()
        assertEquals("009.20", tab.findViewById<TextView>(R.id.tv_second).text.toString())
        assertEquals("9.2", submitted(t, 1).path("resultValue").asText())
    }

    @Test
    fun theCountdownRunsWithItsMusicAndTheCountIsScoredOnlyOnceItEnds() {
        val music = File.createTempFile("music2", ".mp3").apply { deleteOnExit() }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.path), ShadowMediaPlayer.MediaInfo(60000, 0))
        // The countdown looks up its music by id 202 in the Resources table, and the MediaInfo
        // registered for that path lets ShadowMediaPlayer play it for 60000 ms. deleteAll first
        // keeps a row left by an earlier test from being found instead.
        DaoManager.getInstance()!!.daoSession!!.resourcesDao.run { deleteAll(); insert(Resources(202, "media/music2.mp3", music.path)) }
        val t = test(2, "1分钟跳绳")
        onTestClock()
        val f = t.supportFragmentManager.fragments.filterIsInstance<Test3Fragment>()[0]
        val tab = f.view!!
        tab.findViewById<View>(R.id.tv_start).performClick()
        assertTrue(f.mediaPlayer!!.isPlaying)
        run(30000)
        // Wheel digits 1, 2 and 0 enter a count of 120.
        listOf(R.id.epv1, R.id.epv2, R.id.epv3).forEachIndexed { k, id -> tab.findViewById<NumberPickerView>(id).moveTo(listOf(1, 2, 0)[k]) }
        submit(t)
        // Submitting at 30 s, with the countdown still running, is refused, so the screen stays
        // open.
        assertFalse(t.isFinishing)
        run(30000)
        // Another 30 s ends the 60 s countdown, the start button shows its start label again, and
        // the next submit is accepted.
        assertEquals("开始", tab.findViewById<TextView>(R.id.tv_start).text.toString())
        assertEquals("120", submitted(t, 2).path("resultValue").asText())
    }

    @Test
    fun bothTabsEnteredAreScoredAndTheResultShowsTheScore() {
        val t = test()
        // Digits 0, 1, 2, 5 read as 012.5, a reach of 12.5 cm, and the second tab gets 14.0.
        enter(t, 0, 0, 1, 2, 5)
        enter(t, 1, 0, 1, 4, 0)
        val before = BackendServer.get().state().path("testResults").size()
        submit(t)
        val intent = Screens.next(TestResultActivity::class.java)
        assertEquals(1, intent.getIntExtra("intent_test_result_mode", 0))
        val stored = BackendServer.get().state().path("testResults")
        assertEquals(before + 1, stored.size())
        // With 12.5 and 14.0 entered, the stored value is 14.0, the larger of the two.
        assertEquals("14.0", stored.last().path("resultValue").asText())
        assertTrue(t.isFinishing)

        val r = Screens.open(TestResultActivity::class.java, intent)
        // The score shown is the one the backend computed and stored, compared as text.
        assertEquals(stored.last().path("score").asText(), r.findViewById<TextView>(R.id.tv_score).text.toString())
        assertEquals("王小明的测试结果", r.findViewById<TextView>(R.id.tv_name).text.toString())
        assertTrue(r.findViewById<TextView>(R.id.tv_result_small).text.toString().startsWith("击败了"))
    }

    @Test
    fun submittingWithATabUntestedIsRefused() {
        val t = test()
        // Only tab 0 is entered, so the submit is refused with a toast and the screen stays open.
        enter(t, 0, 0, 1, 2, 5)
        submit(t)
        assertEquals("您还有未测试项目", ShadowToast.getTextOfLatestToast())
        assertFalse(t.isFinishing)
    }

    @Test
    fun aValueOutOfRangeIsRefused() {
        val t = test()
        // Digits 1, 0, 0, 0 make 100.0, above the 40 cm maximum, and the toast comes as soon as
        // the wheels change.
        enter(t, 0, 1, 0, 0, 0)
        assertEquals("超过最大值40", ShadowToast.getTextOfLatestToast())
        enter(t, 1, 0, 1, 4, 0)
        // Tab 0 still holds the refused 100.0, so a submit with both tabs entered is refused as
        // out of range.
        submit(t)
        assertEquals("该项数据范围有误", ShadowToast.getTextOfLatestToast())
        assertFalse(t.isFinishing)
    }
}
