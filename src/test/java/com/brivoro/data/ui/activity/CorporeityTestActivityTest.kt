/*
 * Walks one long path through the screens. It starts at a TestResultActivity and taps "测试其它".
 * CorporeityTestActivity opens; its first dialog is dismissed and two "是" dialogs are answered.
 * Screens.download then runs the media fetch into resourcesDao. A row's card is tapped, which
 * yields the TestPrincipleActivity intent; the test opens it, checks its text, HTML and list, and
 * taps start. Each next screen is taken from the intent the previous one started.
 */
package com.brivoro.data.ui.activity

import android.Manifest
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.greendao.DaoManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The chain's first screens: "测试其它" → the project list (with its media) → the theory → the test. */
@RunWith(RobolectricTestRunner::class)
class CorporeityTestActivityTest {
    @Test
    fun testOtherListsTheProjectsFetchesTheirMediaAndLeadsThroughTheTheoryToTheTest() {
        TestApp.login()
        // Storage permissions are granted before anything starts the download.
        shadowOf(Screens.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Clearing resourcesDao means the ids checked after the download come from this run only.
        DaoManager.getInstance()!!.daoSession!!.resourcesDao.deleteAll()
        val result = Intent(Screens.app, TestResultActivity::class.java).putExtra("intent_activity_title", "坐位体前屈")
                .putExtra("intent_test_result_mode", 1).putExtra("intent_children_id", 11L)
                .putExtra("intent_test_result_id", "903").putExtra("intent_test_id", 3)
        Screens.open(TestResultActivity::class.java, result).findViewById<View>(R.id.tv_test_other).performClick()
        val list = Screens.open(CorporeityTestActivity::class.java)
        // The first shown dialog must be dismissed before the tabs and the later dialogs are
        // reached.
        Screens.find(ShadowDialog.getShownDialogs()[0].window!!.decorView, "我知道了")!!.performClick()
        assertEquals(2, list.findViewById<TabLayout>(R.id.tabLayout_child).tabCount)
        assertEquals(0, list.findViewById<TabLayout>(R.id.tabLayout_child).selectedTabPosition)

        // The projects' video and music are fetched by the service while the dialog counts.
        Screens.clickInDialog("是")  // the update question, then the mobile-data one
        Screens.clickInDialog("是")
        Screens.download()
        val ids = DaoManager.getInstance()!!.daoSession!!.resourcesDao.loadAll().map { it.resId }
        assertTrue(ids.toString(), ids.containsAll(listOf(401L, 402L, 201L, 202L)))

        val rows = list.findViewById<RecyclerView>(R.id.test_project_recyclerView)
        // Three project rows are expected.
        assertEquals(3, rows.adapter!!.itemCount)
        Screens.clickRow(rows, 0)  // lays the rows out; the card's tap opens the theory
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_test_project).performClick()
        val principle = Screens.next(TestPrincipleActivity::class.java)
        // The video URL in the intent is checked only by its ending.
        assertTrue(principle.getStringExtra("intent_video_url")!!.endsWith("media/teach1.mp4"))

        val p = Screens.open(TestPrincipleActivity::class.java, principle)
        assertEquals("50米跑反映速度素质。", p.findViewById<TextView>(R.id.tv_test_principle).text.toString())
        // The shadow's lastLoadData holds the string given to loadData, so the HTML's text is
        // checked without rendering it.
        assertTrue(shadowOf(p.findViewById<android.webkit.WebView>(R.id.test_principle_h5)).lastLoadData.data.contains("站立式起跑"))
        assertEquals(2, p.findViewById<RecyclerView>(R.id.recycler_test).adapter!!.itemCount)
        p.findViewById<View>(R.id.tv_start_test).performClick()
        // The extras come from the tapped first row: test id 1, not the 3 passed to
        // TestResultActivity, and child 11 carried through every screen.
        val test = Screens.next(BeingTestedActivity::class.java)
        assertEquals("50米跑", test.getStringExtra("intent_activity_title"))
        assertEquals(1, test.getIntExtra("intent_test_id", 0))
        assertEquals(11L, test.getLongExtra("intent_children_id", 0))
    }
}
