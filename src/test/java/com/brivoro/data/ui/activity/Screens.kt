package com.brivoro.data.ui.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brivoro.data.TestApp
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What the plan and training screen tests share: finding views by text, rows, dialogs and the next screen. */
object Screens {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The first view under root whose text is text (a TextView), or null. */
    fun find(root: View, text: String): TextView? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Runs the DownLoadService the screen started, fetching each file from the stand-in, until the progress dialog closes. */
    fun download() {
        val dialog = ShadowDialog.getLatestDialog()
        val service = shadowOf(app).nextStartedService
        assertEquals(com.brivoro.data.service.down.DownLoadService::class.java.name, service.component!!.className)
        // The host installs the providers of the manifest; okdownload takes its context from its own.
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider::class.java)
        // ... and its storage has room (okdownload checks before writing).
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000)
        Robolectric.buildService(com.brivoro.data.service.down.DownLoadService::class.java, service).create().startCommand(0, 1)
        repeat(30) { if (dialog.isShowing) TestApp.idle(1) }
        org.junit.Assert.assertFalse(dialog.isShowing)
    }

    /** A submit with groups still to do offers no "直接提交", only the notice; nothing is stored and the session stays. */
    fun assertSubmitRefused(t: Activity, clock: io.reactivex.schedulers.TestScheduler) {
        val before = backend.BackendServer.get().state().path("exerciseResults").size()
        t.findViewById<View>(com.brivoro.data.R.id.tv_finish_train).performClick()
        org.junit.Assert.assertNull(find(ShadowDialog.getLatestDialog().window!!.decorView, "直接提交"))
        clickInDialog(t.getString(com.brivoro.data.R.string.ok))
        clock.triggerActions(); TestApp.idle(1)
        assertEquals(before, backend.BackendServer.get().state().path("exerciseResults").size())
        org.junit.Assert.assertFalse(t.isFinishing)
    }

    /** "直接提交" after every group stores one result and opens the result screen in mode 2 on it; the session closes. */
    fun submitDirectly(t: Activity, clock: io.reactivex.schedulers.TestScheduler): com.fasterxml.jackson.databind.JsonNode {
        val before = backend.BackendServer.get().state().path("exerciseResults").size()
        t.findViewById<View>(com.brivoro.data.R.id.tv_finish_train).performClick()
        clickInDialog("直接提交")
        clock.triggerActions(); TestApp.idle(2)
        val result = next(com.brivoro.data.ui.activity.TestResultActivity::class.java)
        assertEquals(2, result.getIntExtra("intent_test_result_mode", 0))
        val stored = backend.BackendServer.get().state().path("exerciseResults")
        assertEquals(before + 1, stored.size())
        assertEquals(result.getStringExtra("intent_exercise_result_id"), stored.last().path("exerciseResultId").asText())
        org.junit.Assert.assertTrue(t.isFinishing)
        return stored.last()
    }

    /** Clicks the button with this text in the latest dialog. */
    fun clickInDialog(text: String) {
        find(ShadowDialog.getLatestDialog().window!!.decorView, text)!!.performClick()
        TestApp.idle(2)
    }

    /** Lays the list out and clicks its row at position. */
    fun clickRow(list: RecyclerView, position: Int, long: Boolean = false) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        if (long) row.performLongClick() else row.performClick()
        TestApp.idle(2)
    }

    /** The activity the app started last, checked by class. */
    fun next(cls: Class<*>): Intent {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return intent
    }

    /** Starts the screen the last intent names, as the caller built it. */
    fun <T : Activity> open(cls: Class<T>, intent: Intent = next(cls)): T =
            Robolectric.buildActivity(cls, intent).setup().get().also { TestApp.idle() }
}
