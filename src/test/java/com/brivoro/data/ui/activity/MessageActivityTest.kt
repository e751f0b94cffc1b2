/*
 * Drives HomeActivity against the in-process BackendServer to check the unread badge, the pop-up
 * notice and the message centre. Before each test, openHome stops the server, logs in, builds
 * HomeActivity and drains pending work. readStatus reads a message's read flag straight from
 * server state, so a test can see that a tap reached the backend. Screens.next and Screens.open
 * carry intents from one activity to the next. Screens.clickRow lays a list out before tapping a
 * row.
 */
package com.brivoro.data.ui.activity

import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import backend.BackendServer
import com.brivoro.data.Constants
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.data.Message
import com.brivoro.data.ui.activity.Screens.clickRow
import com.brivoro.data.ui.activity.Screens.next
import com.brivoro.data.ui.activity.Screens.open
import com.brivoro.data.ui.fragment.HomeFragment
import com.brivoro.data.ui.fragment.MessageContentFragment
import com.brivoro.data.widget.MessageDialog
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The unread badge and pop-up notices on HomeActivity, and the message centre a page per child. */
@RunWith(RobolectricTestRunner::class)
class MessageActivityTest {
    private lateinit var home: HomeActivity

    @Before
    fun openHome() {
        // Stopping first drops what an earlier test changed, such as a message already marked
        // read. Without it, the badge counts would depend on test order.
        BackendServer.stop()
        TestApp.login()
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        TestApp.idle()
    }

    /**
     * first throws if no stored message has this pushId, so a wrong id fails the test instead of
     * reading as unread.
     */
    private fun readStatus(pushId: Int) = BackendServer.get().state()["messages"].first { it["pushId"].asInt() == pushId }["readStatus"].asInt()

    @Test
    fun badgeCountsUnreadOfTheChosenChildAndClosingThePopUpMarksItRead() {
        val gallery = home.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().view!!.findViewById<RecyclerView>(R.id.recycler)
        // Position 1 of the gallery is the second child, and the badge is recounted for that
        // child. Reminder 801 still counts, which gives 1 rather than 2.
        gallery.smoothScrollToPosition(1)
        TestApp.idle()
        assertEquals(1, home.qBadgeView!!.badgeNumber)  // reminder 801; child 12 has no messages
        // single() also asserts that exactly one MessageDialog is showing.
        val popUp = ShadowDialog.getShownDialogs().filterIsInstance<MessageDialog>().single()
        assertEquals("学期锻炼提醒", popUp.findViewById<TextView>(R.id.tv_message_title).text)
        popUp.findViewById<View>(R.id.ib_close).performClick()
        TestApp.idle()
        // Closing the pop-up sets readStatus 1 on the server, and the badge drops from 1 to 0.
        assertEquals(1, readStatus(801))
        assertEquals(0, home.qBadgeView!!.badgeNumber)
    }

    @Test
    fun messageIconOpensAPagePerChildWhoseMessageOpensInTheBrowserAndIsMarkedRead() {
        assertEquals(2, home.qBadgeView!!.badgeNumber)  // the first child's without a swipe: reminder 801 + child 11's message 802
        home.findViewById<View>(R.id.iv_message).performClick()
        // next checks that the started activity is MessageActivity and returns its intent. The
        // extra names child 11, the child shown without a swipe.
        val intent = next(MessageActivity::class.java)
        assertEquals(11L, intent.getLongExtra("intent_children_id", 0L))
        val centre = open(MessageActivity::class.java, intent)
        val tabs = centre.findViewById<TabLayout>(R.id.tabLayout_child)
        // One tab per child, for children 11 and 12.
        assertEquals(2, tabs.tabCount)
        tabs.getTabAt(0)!!.select()
        TestApp.idle()
        // Choosing a tab leaves the home badge at 2.
        assertEquals(2, home.qBadgeView!!.badgeNumber)  // reminder 801 + child 11's message 802
        val page = centre.supportFragmentManager.fragments.filterIsInstance<MessageContentFragment>().first()
        val list = page.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(2, list.adapter!!.itemCount)  // child 11's messages 802 and 803
        clickRow(list, 0)
        val tap = next(BrowserActivity::class.java)
        assertEquals(802L, tap.getParcelableExtra<Message>(Constants.INTENT_WEB_MESSAGE)!!.pushId)
        // Opening the browser marks 802 read. The badge goes from 2 to 1 because reminder 801 is
        // still unread.
        open(BrowserActivity::class.java, tap)
        assertEquals(1, readStatus(802))
        assertEquals(1, home.qBadgeView!!.badgeNumber)
    }
}
