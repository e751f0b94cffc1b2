/*
 * Checks that a teacher-recommended combo chosen on this screen becomes the child's homework, by
 * reading the choice back from the backend's state. open() restarts the backend for a fresh seed
 * in which child 11 has combo 1 chosen, then opens the screen. chosenCombo() reads child 11's
 * current choice straight from the backend. One test changes the choice to the second combo; the
 * other submits without a pick and checks that the choice is unchanged.
 */
package com.brivoro.data.ui.activity

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import backend.BackendServer
import com.brivoro.data.R
import com.brivoro.data.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** A teacher's combo: one of the combos of the child's school and grade becomes the child's homework. */
@RunWith(RobolectricTestRunner::class)
class TeacherRecommendActivityTest {
    /** Opened as AutonomousTrainActivity opens it, for child 11 (grade 3: combos 1, chosen, and 2). */
    private fun open(): TeacherRecommendActivity {
        BackendServer.stop() // a fresh seed: child 11 has chosen combo 1
        TestApp.login()
        val intent = Intent(Screens.app, TeacherRecommendActivity::class.java).putExtra("intent_children_id", 11L)
        return Screens.open(TeacherRecommendActivity::class.java, intent)
    }

    /**
     * Looks up child 11 in the backend's children and returns the comboId of its choice; first()
     * throws if the seed has no such child.
     */
    private fun chosenCombo() = TestApp.backend().state().path("children")
            .first { it.path("childrenId").asLong() == 11L }.path("choice").path("comboId").asLong()

    @Test
    fun picksTheSecondComboAndCloses() {
        val a = open()
        val combos = a.findViewById<RecyclerView>(R.id.recycler_view)
        // The seed lists two combos for child 11's school and grade.
        assertEquals(2, combos.adapter!!.itemCount)
        // Row index 1 is the second combo, whose id is 2.
        Screens.clickRow(combos, 1)
        a.findViewById<View>(R.id.tv_submit).performClick()
        // The submit's request and reply are handled during idle, so the assertions below see the
        // result.
        TestApp.idle()
        assertEquals(2L, chosenCombo())
        assertTrue(a.isFinishing)
        assertEquals("选择成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun submittingWithNoComboPickedIsRefusedAndTheScreenStays() {
        val a = open()
        a.findViewById<View>(R.id.tv_submit).performClick()
        TestApp.idle()
        assertEquals("该组合不可选", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        // The backend still holds the seeded combo 1, so a refused submit left nothing behind.
        assertEquals(1L, chosenCombo())
    }
}
