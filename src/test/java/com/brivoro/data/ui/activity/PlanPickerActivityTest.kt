/*
 * Opens PlanPickerActivity for child 12 and checks that its level, tool and orientation lists
 * narrow the catalogue together. It also checks that a plan row opens its details, and that adding
 * a plan there stores it, closes the picker and turns the action into starting training. picker
 * logs in, passes a ChildrenInfo parcel and drains work. names reads plan names from the adapter's
 * data.
 */
package com.brivoro.data.ui.activity

import android.Manifest
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import backend.BackendServer
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.data.ChildrenInfo
import com.brivoro.data.ui.adapter.PlanAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The plan catalogue: three filters, paging by the stand-in, and adding a plan to the child from its details. */
@RunWith(RobolectricTestRunner::class)
class PlanPickerActivityTest {
    private fun picker(): PlanPickerActivity {
        TestApp.login()
        val intent = Intent(Screens.app, PlanPickerActivity::class.java)
                .putExtra("intent_children", ChildrenInfo(childrenId = 12, realName = "王小红"))
        return Robolectric.buildActivity(PlanPickerActivity::class.java, intent).setup().get().also { TestApp.idle() }
    }

    private fun names(p: PlanPickerActivity) = p.mPlanAdapter!!.data.map { it.planName }

    @Test
    fun filtersNarrowThePlansAndAPlanOpensItsDetails() {
        val p = picker()
        // With no filter chosen, every plan in server state is listed.
        assertEquals(BackendServer.get().state().path("plans").size(), names(p).size)
        // Level row 2 leaves two plans, adding tool row 2 leaves one, and orientation row 1 leaves
        // none. The lists combine rather than replace each other.
        Screens.clickRow(p.findViewById(R.id.plan_level_recyclerView), 2)
        assertEquals(listOf("平板支撑", "肋木压腿"), names(p))
        Screens.clickRow(p.findViewById(R.id.plan_tool_recyclerView), 2)
        assertEquals(listOf("肋木压腿"), names(p))
        Screens.clickRow(p.findViewById(R.id.plan_orientation_recyclerView), 1)
        assertEquals(emptyList<String>(), names(p))
        // With orientation still on row 1, level row 1 plus tool row 0 gives two plans.
        Screens.clickRow(p.findViewById(R.id.plan_level_recyclerView), 1)
        Screens.clickRow(p.findViewById(R.id.plan_tool_recyclerView), 0)
        assertEquals(listOf("原地高抬腿", "开合跳"), names(p))

        // Row 1 of that narrowed list is plan 2, and the child id passes through unchanged.
        Screens.clickRow(p.findViewById(R.id.plan_recyclerView), 1)
        val intent = Screens.next(PlanDetailsActivity::class.java)
        assertEquals(2L, intent.getLongExtra("intent_plan_id", 0))
        assertEquals(12L, intent.getLongExtra("intent_children_id", 0))
    }

    @Test
    fun addingAPlanFromItsDetailsStoresItAndClosesTheCatalogue() {
        val p = picker()
        // Storage permission is granted up front, since the add flow goes on to offer a download.
        shadowOf(Screens.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Row 3 of the unfiltered list is plan 4, the id checked in the stored child plan and in
        // the training intent.
        Screens.clickRow(p.findViewById(R.id.plan_recyclerView), 3)
        val details = Screens.open(PlanDetailsActivity::class.java)
        val action = details.findViewById<android.widget.TextView>(R.id.tv_action_plan)
        assertEquals("加入计划", action.text.toString())
        action.performClick()
        TestApp.idle()
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast())
        assertTrue(BackendServer.get().state().path("childPlans").any { it.path("childrenId").asLong() == 12L && it.path("planId").asLong() == 4L })
        // Adding closes the catalogue behind the details screen.
        assertTrue(p.isFinishing)
        // havePlan "1" marks the plan as the child's, and the action text switches to "开始第…".
        assertEquals("1", details.mPlanDetails!!.havePlan)
        assertTrue(action.text.toString().startsWith("开始第"))

        // After the download prompt is confirmed, the same action starts StartTrainActivity with
        // plan 4 as an Int and child 12.
        Screens.clickInDialog("继续下载")
        details.findViewById<View>(R.id.tv_action_plan).performClick()
        val train = Screens.next(StartTrainActivity::class.java)
        assertEquals(4, train.getIntExtra("intent_plan_id", 0))
        assertEquals(12L, train.getLongExtra("intent_children_id", 0))
    }
}
