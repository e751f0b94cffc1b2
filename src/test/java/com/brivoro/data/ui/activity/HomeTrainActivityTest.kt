/*
 * Runs a combo training session for child 11's plan 1. train starts the activity with cleared
 * resources. download answers the mobile-data question and waits for Screens.download, then checks
 * isDownLoadResources. onTestClock routes RxJava's io and computation schedulers to one
 * TestScheduler. It is called only after the download, so timers then move only with
 * advanceTimeBy. The tests cover a full run with submit, a failed file that is retried, an early
 * submit that is refused, and giving up.
 */
package com.brivoro.data.ui.activity

import android.Manifest
import android.content.Intent
import android.view.View
import backend.BackendServer
import com.fasterxml.jackson.databind.node.ObjectNode
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.greendao.DaoManager
import com.brivoro.data.service.down.DownLoadService
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/** A combo training session with its media download; the refusals of the submit. */
@RunWith(RobolectricTestRunner::class)
class HomeTrainActivityTest {
    /**
     * Shared by onTestClock, group and the submit helpers. It moves only when advanceTimeBy is
     * called.
     */
    private val clock = TestScheduler()

    @After
    fun realClock() { RxJavaPlugins.reset(); BackendServer.stop() }

    /** As PlanDetailsActionClickListener starts plan 1 of child 11's combo 1. */
    private fun train(): HomeTrainActivity {
        TestApp.login()
        shadowOf(Screens.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        DaoManager.getInstance()!!.daoSession!!.resourcesDao.deleteAll()
        val intent = Intent(Screens.app, HomeTrainActivity::class.java).putExtra("intent_children_id", 11L)
                .putExtra("intent_plan_id", 1).putExtra("intent_combo_id", 1L).putExtra("intent_group_id", 3L)
                .putExtra("intent_plan_total_time", 5).putExtra("HOME_TRAIN_TITLE", "原地高抬腿").putExtra("HOME_TRAIN_GROUP", "30次")
        return Robolectric.buildActivity(HomeTrainActivity::class.java, intent).setup().get().also { TestApp.idle() }
    }

    /** The mobile-data question, then the service fetches each file from the stand-in while the dialog counts. */
    private fun download(t: HomeTrainActivity, ok: Boolean = true) {
        Screens.clickInDialog("继续下载")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        Screens.download()
        assertEquals(ok, t.isDownLoadResources)
    }

    private fun onTestClock() {
        // Work scheduled after these calls runs only as clock is advanced. Work already scheduled
        // keeps its earlier scheduler.
        RxJavaPlugins.setIoSchedulerHandler { clock }
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    /** One group: the tap, the 3-2-1-GO countdown and the group's time, on a test clock. */
    private fun group(t: HomeTrainActivity) {
        t.findViewById<View>(R.id.iv_train).performClick()
        // Each group gets 2 × 65 = 130 s of test time, with one idle after each step so
        // main-thread work posted by the timers runs.
        repeat(2) { clock.advanceTimeBy(65, TimeUnit.SECONDS); TestApp.idle(1) }
    }

    @Test
    fun downloadsTheMediaTrainsEveryGroupAndSubmits() {
        val t = train()
        download(t)
        val dao = DaoManager.getInstance()!!.daoSession!!.resourcesDao
        // The assertion message lists the id=url pairs, so a failure shows what was saved.
        assertTrue(dao.loadAll().map { "${it.resId}=${it.resUrl}" }.toString(), dao.loadAll().map { it.resId }.containsAll(listOf(301L, 101L, 201L)))
        // Every saved resource must have a non-empty local file, not just a database row.
        assertTrue(dao.loadAll().map { it.resLocalPath + ":" + java.io.File(it.resLocalPath!!).length() }.toString(), dao.loadAll().all { java.io.File(it.resLocalPath!!).length() > 0 })

        onTestClock()
        repeat(3) { group(t) }
        assertEquals("3/3", t.findViewById<android.widget.TextView>(R.id.tv_recycler_view).text.toString())
        // The submitted body's "times" must be 180 000 ms after the three groups.
        assertEquals(180000L, Screens.submitDirectly(t, clock).path("times").asLong())
    }

    /** A file the stand-in no longer serves fails twice (event 21); the alert asks to fetch it again. */
    @Test
    fun aFailedFileAsksToRetryAndDownloadsItAgain() {
        val t = train()
        // BackendServer's private db field is read by reflection so the served media list can be
        // changed in place.
        val db = BackendServer::class.java.getDeclaredField("db").apply { isAccessible = true }.get(BackendServer.get()) as ObjectNode
        db.withArray("media").removeAll { it.asText() == "plan1.gif" }
        // With plan1.gif gone from the media list, the download ends with isDownLoadResources
        // false.
        download(t, ok = false)
        assertTrue(Screens.find(ShadowDialog.getLatestDialog().window!!.decorView, t.getString(R.string.alert_down_fail)) != null)
        Screens.clickInDialog("是")
        Screens.clickInDialog("继续下载")
        // The retry starts DownLoadService again, and only resource 101 is in its list: the one
        // that failed.
        val again = shadowOf(Screens.app).nextStartedService
        assertEquals(DownLoadService::class.java.name, again.component!!.className)
        val failed = again.getParcelableArrayListExtra<com.brivoro.data.entitiy.Resources>("intent_resources")!!
        assertEquals(listOf(101L), failed.map { it.resId })
    }

    @Test
    fun submitBeforeTheGroupsAreDoneIsRefused() {
        val t = train()
        download(t)
        onTestClock()
        group(t)
        Screens.assertSubmitRefused(t, clock)
    }

    @Test
    fun givingUpClosesTheSession() {
        val t = train()
        // The session is given up before any download, which shows giving up needs no media.
        t.findViewById<View>(R.id.tv_give_up_train).performClick()
        Screens.clickInDialog("确定放弃")
        assertTrue(t.isFinishing)
    }
}
