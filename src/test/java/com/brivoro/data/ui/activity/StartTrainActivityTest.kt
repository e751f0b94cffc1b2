/*
 * Checks a single plan's training session end to end on an activity built with the intent extras
 * that PlanDetailsActionClickListener would pass. train() logs in, grants storage, clears the
 * cached resources and starts the activity. groups() then swaps RxJava's io and computation
 * schedulers for one TestScheduler and steps through each group's countdown and timing. The submit
 * goes through Screens, which reads back what the backend stored. Because groups() changes
 * RxJava's global hooks, the @After reset must run after every test so that later tests get real
 * schedulers again.
 */
package com.brivoro.data.ui.activity

import android.Manifest
import android.content.Intent
import android.view.View
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.greendao.DaoManager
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
import java.util.concurrent.TimeUnit

/** A single plan's training session (no combo): download, the groups, the submit; giving up. */
@RunWith(RobolectricTestRunner::class)
class StartTrainActivityTest {
    /**
     * One virtual clock shared by groups() and the submit helpers, so time only moves when the
     * test advances it.
     */
    private val clock = TestScheduler()

    /**
     * RxJavaPlugins hooks are process-wide, so without this reset later tests in the same JVM
     * would still run on the frozen TestScheduler.
     */
    @After
    fun realClock() = RxJavaPlugins.reset()

    @Test
    fun downloadsTrainsBothGroupsAndSubmits() {
        val t = train()
        Screens.clickInDialog("继续下载")
        Screens.download()
        // A non-null GIF file shows that the download dialog's continue button led to a finished
        // download.
        assertTrue(t.gifFromFile != null)

        groups(t, 2)
        // Two groups were run, and frequency counts them, matching the intent's "intent_group_id"
        // of 2.
        assertEquals(2, t.frequency)
        val stored = Screens.submitDirectly(t, clock)
        // The stored times value is the one the backend keeps for this session; planId 2 is the
        // "intent_plan_id" extra from train().
        assertEquals(90000L, stored.path("times").asLong())
        assertEquals(2L, stored.path("planId").asLong())
    }

    /** Runs n groups on a test clock: the tap, the 3-2-1-GO countdown and the group's time. */
    private fun groups(t: StartTrainActivity, n: Int) {
        // Installed before the first click, so the countdown and group timers subscribe on the
        // test clock rather than on real threads.
        RxJavaPlugins.setIoSchedulerHandler { clock }
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        repeat(n) {
            t.findViewById<View>(R.id.iv_train).performClick()
            // Two 50-second steps, each followed by one idle pass, give 100 virtual seconds per
            // group, covering the countdown and the group's time.
            repeat(2) { clock.advanceTimeBy(50, TimeUnit.SECONDS); TestApp.idle(1) }
        }
    }

    @Test
    fun submitBeforeTheGroupsAreDoneIsRefused() {
        val u = train()
        // Only one of the plan's two groups is run, so the submit must be turned down.
        groups(u, 1)
        Screens.assertSubmitRefused(u, clock)
    }

    @Test
    fun givingUpClosesTheSession() {
        val t = train()
        // Giving up asks for confirmation first; the activity only finishes after the dialog's
        // confirm button.
        t.findViewById<View>(R.id.tv_give_up_train).performClick()
        Screens.clickInDialog("确定放弃")
        assertTrue(t.isFinishing)
    }

    companion object {
        /** As PlanDetailsActionClickListener starts child 11's plan 2 of 2 groups, with no combo. */
        fun train(): StartTrainActivity {
            // Login comes first so the activity's requests carry a session.
            TestApp.login()
            // Granted before setup(), so the permission is already in place when the activity is
            // created.
            shadowOf(Screens.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // Emptying the resources table means no resource is cached, so every session starts
            // from the download step.
            DaoManager.getInstance()!!.daoSession!!.resourcesDao.deleteAll()
            val intent = Intent(Screens.app, StartTrainActivity::class.java).putExtra("intent_children_id", 11L)
                    .putExtra("intent_plan_id", 2).putExtra("intent_combo_id", 0L).putExtra("intent_group_id", 2L)
                    .putExtra("intent_plan_total_time", 2).putExtra("HOME_TRAIN_TITLE", "开合跳").putExtra("HOME_TRAIN_GROUP", "20次")
            // setup() drives the activity through create, start and resume; the idle then lets its
            // first queued work finish before the caller touches the views.
            return Robolectric.buildActivity(StartTrainActivity::class.java, intent).setup().get().also { TestApp.idle() }
        }
    }
}
