/*
 * Opens a child's homework history with the child taken from the "我的" list. It checks the two page
 * titles, the totals text and the four day rows.
 */
package com.brivoro.data.ui.activity

import android.content.Intent
import android.support.v4.view.ViewPager
import com.brivoro.data.R
import com.brivoro.data.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A child's homework history, from the row's homework button of "我的": the term and the holiday. */
@RunWith(RobolectricTestRunner::class)
class HomeworkActivityTest {
    @Test
    fun showsTheTermsTargetsDoneAndItsDaysWithTheHolidayPage() {
        TestApp.login()
        val intent = Intent(RuntimeEnvironment.getApplication(), HomeworkActivity::class.java).putExtra("intent_children", ChildScreens.listed(11))
        val a = Robolectric.buildActivity(HomeworkActivity::class.java, intent).setup().get()
        TestApp.idle()
        val pages = a.findViewById<ViewPager>(R.id.viewpager).adapter!!
        // Two pages: the term's title and then "寒假".
        assertEquals(listOf("2024-2025学年第一学期", "寒假"), (0 until pages.count).map { pages.getPageTitle(it).toString() })
        val shown = ChildScreens.texts(a.window.decorView)
        // The assertion message carries all shown text, so a failure shows what the screen held.
        assertTrue(shown, listOf("总次数：20次", "已完成：4次", "已完成：11.3分钟").all { shown.contains(it) })
        val days = a.findViewById<android.support.v7.widget.RecyclerView>(R.id.recycler_view).adapter!!
        // Four day rows are expected.
        assertEquals(4, days.itemCount)
    }
}
