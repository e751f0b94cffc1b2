package com.brivoro.data.ui.activity

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.ui.adapter.ItemSelfConfigAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** One's own combo: items picked per group, each with its group count, the total minutes, stored for the child. */
@RunWith(RobolectricTestRunner::class)
class SelfConfigActivityTest {
    /** Opened as AutonomousTrainActivity opens it, for child 12. */
    private fun open(): SelfConfigActivity {
        BackendServer.stop() // a fresh seed: child 12 has chosen nothing yet
        TestApp.login()
        val intent = Intent(Screens.app, SelfConfigActivity::class.java).putExtra("intent_children_id", 12L)
        return Screens.open(SelfConfigActivity::class.java, intent)
    }

    /** The items list of the group at position, laid out. */
    private fun group(a: SelfConfigActivity, position: Int): RecyclerView {
        val groups = a.findViewById<RecyclerView>(R.id.recycler_view)
        Screens.clickRow(groups, position) // lays the groups out; a group row's click does nothing
        return groups.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.item_recycler_view)
    }

    /** Picks the item at position in a group and types its group count. */
    private fun take(items: RecyclerView, position: Int, groups: String) {
        Screens.clickRow(items, position)
        items.measure(View.MeasureSpec.makeMeasureSpec(items.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        items.layout(0, 0, items.width, items.measuredHeight) // binds the rows again after the pick
        items.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<EditText>(R.id.et_group).setText(groups)
        TestApp.idle(1)
    }

    @Test
    fun picksItemsWithGroupCountsShowsTheTotalAndStoresTheCombo() {
        val a = open()
        take(group(a, 0), 0, "3")
        take(group(a, 1), 0, "2")
        assertEquals("合计锻炼总时长 4.0 分钟", a.findViewById<TextView>(R.id.tv_total).text.toString())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_submit).visibility)
        a.findViewById<View>(R.id.tv_submit).performClick()
        TestApp.idle()

        val state = TestApp.backend().state()
        val own = state.path("combos").first { it.path("childrenId").asLong() == 12L }
        assertEquals(listOf(1L to 3, 3L to 2), own.path("items").map { it.path("planId").asLong() to it.path("planGroupNum").asInt() })
        val child = state.path("children").first { it.path("childrenId").asLong() == 12L }
        assertEquals(own.path("comboId").asLong(), child.path("choice").path("comboId").asLong())
        assertTrue(a.isFinishing)
    }

    @Test
    fun aFourthItemInOneGroupIsRefused() {
        val a = open()
        val items = group(a, 0)
        for (i in 0..3) Screens.clickRow(items, i)
        assertEquals("同类型不应超过3个", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(1, 1, 1, 0), (items.adapter as ItemSelfConfigAdapter).data.map { it.select })
    }
}
