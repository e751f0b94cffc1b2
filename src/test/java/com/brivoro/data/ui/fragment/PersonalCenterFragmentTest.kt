/*
 * Exercises the children list of the "我的" tab. mineTab() logs in, builds HomeActivity, moves the
 * content pager to page 3 and returns the only PersonalCenterFragment. The tests click a child's
 * row, its two history links and the menu's add entry. After each click they read the class of the
 * activity started.
 */
package com.brivoro.data.ui.fragment

import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.ui.activity.ChildScreens
import com.brivoro.data.ui.activity.ChildrenInfoActivity
import com.brivoro.data.ui.activity.HistoryicRecordActivity
import com.brivoro.data.ui.activity.HomeActivity
import com.brivoro.data.ui.activity.HomeworkActivity
import com.brivoro.data.ui.activity.SearchChildActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

/** The "我的" tab: the children list and where its rows and menu lead. */
@RunWith(RobolectricTestRunner::class)
class PersonalCenterFragmentTest {
    private fun mineTab(): PersonalCenterFragment {
        TestApp.login()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<ViewPager>(R.id.content_viewpager).currentItem = 3
        TestApp.idle()
        // single() fails the test unless exactly one PersonalCenterFragment is attached.
        return home.supportFragmentManager.fragments.filterIsInstance<PersonalCenterFragment>().single()
    }

    /**
     * Pops the next started activity from Robolectric's queue and returns its class name. Each
     * call takes one intent, so each check must follow its own click.
     */
    private fun next(): String = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className

    @Test
    fun listsTheChildrenWithAgeBmiScoreAndPlansAndOpensTheirScreens() {
        val list = mineTab().requireView().findViewById<ViewGroup>(R.id.children_recyclerView)
        val first = ChildScreens.texts(list.getChildAt(0))
        // The row's collected text is the failure message, shown if any of the three parts is
        // missing.
        assertTrue(first, first.contains("王小明") && first.contains("16.74") && first.contains("66分"))
        assertTrue(ChildScreens.texts(list.getChildAt(1)).contains("王小红"))
        list.getChildAt(0).performClick()
        // The row opens the child's info screen. Its two links open the test history and the
        // exercise homework.
        assertEquals(ChildrenInfoActivity::class.java.name, next())
        list.getChildAt(0).findViewById<View>(R.id.tv_children_history_test).performClick()
        assertEquals(HistoryicRecordActivity::class.java.name, next())
        list.getChildAt(0).findViewById<View>(R.id.tv_children_history_exercise).performClick()
        assertEquals(HomeworkActivity::class.java.name, next())
    }

    @Test
    fun menuAddOpensTheChildSearch() {
        // The menu item is passed straight to onOptionsItemSelected without a real options menu.
        // The popup window it shows holds the add entry.
        mineTab().onOptionsItemSelected(RoboMenuItem(R.id.action_mymenu))
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.tv_add).performClick()
        assertEquals(SearchChildActivity::class.java.name, next())
    }
}
