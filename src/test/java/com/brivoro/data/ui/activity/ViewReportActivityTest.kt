/*
 * Checks the school fitness report screen for one term, opened with a child record from
 * ChildScreens.listed and the term key "20241". The first test reads every text on the screen,
 * counts the report rows, and then drives the share board. It checks the text of the intent that
 * was sent and the success toast. The second test opens child 12, who has no report, and expects
 * the empty-data texts.
 */
package com.brivoro.data.ui.activity

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import cn.jiguang.share.android.api.JShareInterface
import com.brivoro.data.R
import com.brivoro.data.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The school fitness report of a term, from the home card's report icon, and its share. */
@RunWith(RobolectricTestRunner::class)
class ViewReportActivityTest {
    /**
     * A getter, so each use reads the application that Robolectric currently provides.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Opened as the home card's report icon opens it. */
    private fun open(childId: Long): ViewReportActivity {
        TestApp.login()
        val intent = Intent(app, ViewReportActivity::class.java)
                .putExtra("intent_children", ChildScreens.listed(childId)).putExtra("intent_year_semester", "20241")
        return Robolectric.buildActivity(ViewReportActivity::class.java, intent).setup().get().also { TestApp.idle() }
    }

    @Test
    fun showsTheTermsReportAndSharesIt() {
        // The share SDK is set up before the screen opens, so the share button has a ready SDK.
        JShareInterface.init(app)
        val a = open(11)
        val shown = ChildScreens.texts(a.window.decorView)
        // The whole text list is the failure message, so a missing entry shows what was actually
        // on screen.
        assertTrue(shown, listOf("成都市实验小学", "2024-10-15", "本次体测总评", "1分钟跳绳：优秀").all { shown.contains(it) })
        assertEquals(4, a.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount)
        a.findViewById<View>(R.id.iv_share).performClick()
        TestApp.idle()
        val board = shadowOf(app).latestPopupWindow.contentView as ViewGroup
        (board.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        TestApp.idle(1)
        // The share intent is nested under EXTRA_INTENT, as it is in a chooser intent.
        val sent = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("childrenId=11"))
        // The shared link names the child but must not carry the login token.
        assertFalse(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("token"))
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aChildWithoutAReportShowsNoData() {
        val shown = ChildScreens.texts(open(12).window.decorView)
        assertTrue(shown, shown.contains("暂未查到相关数据") && shown.contains("未知"))
    }
}
