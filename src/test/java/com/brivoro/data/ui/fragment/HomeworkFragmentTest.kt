/*
 * Drives the homework tab, reached by building HomeActivity and moving its content pager to page
 * 1. homeworkTab() stops the backend and logs in. It also empties the local resources table and
 * grants storage permissions before the activity is built, so all three tests start from the same
 * children, plans and empty media store. The tests then use the child tabs, the plan list, its
 * add-plan footer and the missing-media dialog. They check the started intents, the adapter data,
 * a preference and the backend state left behind.
 */
package com.brivoro.data.ui.fragment

import android.Manifest
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import backend.BackendServer
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.data.ChildrenInfo
import com.brivoro.data.entitiy.Resources
import com.brivoro.data.service.down.DownLoadService
import com.brivoro.data.ui.activity.HomeActivity
import com.brivoro.data.ui.activity.HomeTrainActivity
import com.brivoro.data.ui.activity.PlanDetailsActivity
import com.brivoro.data.ui.activity.PlanPickerActivity
import com.brivoro.data.ui.activity.Screens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The homework tab: a child's plans and today's homework, a combo plan's one-tap start, the add-plan footer and the media alert. */
@RunWith(RobolectricTestRunner::class)
class HomeworkFragmentTest {
    /**
     * Set in homeworkTab(). The media test reaches the child tabs through it after setup.
     */
    private lateinit var home: HomeActivity

    @After
    fun fresh() = BackendServer.stop()

    private fun homeworkTab(): View {
        BackendServer.stop() // a fresh seed: child 11 has chosen combo 1 and added no plan
        TestApp.login()
        // No media downloaded yet (the DAO outlives a test).
        com.brivoro.data.greendao.DaoManager.getInstance()!!.daoSession!!.resourcesDao.deleteAll()
        // Granted before the activity is built, so the tab starts with both storage permissions
        // already held.
        shadowOf(Screens.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        TestApp.idle()
        // Page 1 of the content pager is the homework tab, and the idle after it lets the
        // fragment's loading run.
        home.findViewById<ViewPager>(R.id.content_viewpager).currentItem = 1
        TestApp.idle()
        // view!! fails the test if the fragment has created no view.
        return home.supportFragmentManager.fragments.first { it is HomeworkFragment }.view!!
    }

    @Test
    fun showsTheChildsComboPlansAndTodaysTargetAndOpensAPlan() {
        val tab = homeworkTab()
        val tabs = tab.findViewById<TabLayout>(R.id.tabLayout_child)
        // Two tabs means one per child, and the first tab's custom view carries the first child's
        // name.
        assertEquals(2, tabs.tabCount)
        assertEquals("王小明", tabs.getTabAt(0)!!.customView!!.findViewById<TextView>(R.id.tv_content_item).text.toString())
        assertEquals("三年级家庭作业：高抬腿3组、平板支撑2组", tab.findViewById<TextView>(R.id.tv_homework).text.toString())
        assertEquals("目标：2次", tab.findViewById<TextView>(R.id.tv_homework_total).text.toString())
        val list = tab.findViewById<RecyclerView>(R.id.paln_list_recyclerView)
        // Both listed plans come from the chosen combo, since the seed gives the child no added
        // plan.
        assertEquals(2, (list.adapter as com.brivoro.data.ui.adapter.PlanAdapter).data.size)

        // The second row opens PlanDetailsActivity with the plan, combo, group and child ids. The
        // preference sp_homework then holds "homework".
        Screens.clickRow(list, 1)
        val intent = Screens.next(PlanDetailsActivity::class.java)
        assertEquals(3L, intent.getLongExtra("intent_plan_id", 0))
        assertEquals(1L, intent.getLongExtra("intent_combo_id", 0))
        assertEquals(2L, intent.getLongExtra("intent_group_id", 0))
        assertEquals(11L, intent.getLongExtra("intent_children_id", 0))
        assertEquals("homework", PreferencesManager.getString("sp_homework"))
        // A plan of the child's combo starts its session at one tap, without being added to the child.
        val details = Screens.open(PlanDetailsActivity::class.java, intent)
        assertEquals("开始训练", details.findViewById<TextView>(R.id.tv_action_home).text.toString())
        details.findViewById<View>(R.id.tv_action_home).performClick()
        Screens.next(HomeTrainActivity::class.java)
        // The backend's childPlans list staying empty is what shows that starting the session did
        // not add the plan.
        assertEquals(0, BackendServer.get().state().path("childPlans").size())

        tabs.getTabAt(1)!!.select()
        TestApp.idle()
        // On the second child's tab, the autonomous-training view is shown in place of the plan
        // list.
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.autonomous_train).visibility)
        assertEquals(View.GONE, list.visibility)

        // Coming back to the tab reloads the children without adding their tabs again.
        val pages = home.findViewById<ViewPager>(R.id.content_viewpager)
        pages.currentItem = 0; TestApp.idle()
        pages.currentItem = 1; TestApp.idle()
        // Still two tabs after leaving and coming back, so none were added twice, and the second
        // child's tab stays selected.
        assertEquals(2, tabs.tabCount)
        assertEquals(1, tabs.selectedTabPosition)
    }

    @Test
    fun plansAddedFromTheFooterFollowTheCombosPlans() {
        val list = homeworkTab().findViewById<RecyclerView>(R.id.paln_list_recyclerView)
        Screens.clickRow(list, 0)
        Screens.next(PlanDetailsActivity::class.java)
        for (row in listOf(1, 3)) {
            // Screens.find returns the footer's text view, and the click goes to its parent, the
            // footer row.
            Screens.find(list, "+ 添加计划")!!.let { (it.parent as View).performClick() }
            val picker = Screens.open(PlanPickerActivity::class.java)
            assertEquals(11L, picker.intent.getParcelableExtra<ChildrenInfo>("intent_children")!!.childrenId)
            // Picks row 1 on the first round and row 3 on the second, then taps the add-plan
            // action on its details screen.
            Screens.clickRow(picker.findViewById(R.id.plan_recyclerView), row)
            Screens.open(PlanDetailsActivity::class.java).findViewById<View>(R.id.tv_action_plan).performClick()
            TestApp.idle()
        }
        // The combo's two plans come first, and the two added plans follow in the order they were
        // added.
        assertEquals(listOf("原地高抬腿", "平板支撑", "开合跳", "肋木压腿"), (list.adapter as com.brivoro.data.ui.adapter.PlanAdapter).data.map { it.planName })
    }

    @Test
    fun missingMediaAlertOnceThenDownloadsThePlansMedia() {
        // Set before homeworkTab() builds the activity, so the tab opens with the preference
        // already in place.
        PreferencesManager.putBoolean("guide_page", true)
        homeworkTab()
        val alert = ShadowDialog.getLatestDialog()
        assertTrue(Screens.find(alert.window!!.decorView, "训练计划数据需要更新") != null)
        // "是" accepts the alert, and "继续下载" then confirms the download prompt that follows.
        Screens.clickInDialog("是")
        Screens.clickInDialog("继续下载")
        val service = shadowOf(Screens.app).nextStartedService
        assertEquals(DownLoadService::class.java.name, service.component!!.className)
        // The service receives Resources under intent_resources. They are compared as a set of
        // resIds, so their order and any repeats do not matter.
        val media = service.getParcelableArrayListExtra<Resources>("intent_resources")!!.map { it.resId }.toSet()
        assertEquals(setOf(301L, 303L, 101L, 103L, 201L), media)
        // A dialog is still showing after the download service has been started.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        val tabs = home.findViewById<TabLayout>(R.id.tabLayout_child)
        tabs.getTabAt(1)!!.select(); TestApp.idle()
        tabs.getTabAt(0)!!.select(); TestApp.idle()
        // Switching to the second child and back must not bring the alert up again. This counts
        // every shown dialog carrying the alert text that is still showing.
        assertEquals(0, ShadowDialog.getShownDialogs().count { Screens.find(it.window!!.decorView, "训练计划数据需要更新") != null && it.isShowing })
    }
}
