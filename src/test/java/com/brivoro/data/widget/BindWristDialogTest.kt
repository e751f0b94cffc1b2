/*
 * Exercises wristband binding from the first child's row on the "我的" tab. Before each test the
 * backend is stopped and the user logged in. HomeActivity is built and moved to page 3, and the
 * row's not-bound label is clicked to open the dialog. bind() types a code, confirms and idles.
 * The checks read child 11 from the backend state and the row's views.
 */
package com.brivoro.data.widget

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.ui.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Binding a wristband to a child from the "我的" tab through BindWristDialog. */
@RunWith(RobolectricTestRunner::class)
class BindWristDialogTest {
    /**
     * The first child's row, kept so each test can check how it changes after binding.
     */
    private lateinit var row: View

    @Before
    fun openBindDialog() {
        BackendServer.stop() // a fresh seed: no band bound, no band days
        TestApp.login()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<ViewPager>(R.id.content_viewpager).currentItem = 3
        TestApp.idle()
        // findViewHolderForAdapterPosition gives null when position 0 is not laid out, and !! then
        // fails the setup.
        row = home.findViewById<RecyclerView>(R.id.children_recyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        row.findViewById<View>(R.id.tv_children_notbind).performClick()
    }

    private fun bind(code: String) {
        // Both lookups go through the latest dialog, which has to still be the bind dialog.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_inputwristmac).setText(code)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_bind_wristband_ok).performClick()
        TestApp.idle()
    }

    /**
     * first() throws if the backend state has no child 11.
     */
    private fun child11() = BackendServer.get().state()["children"].first { it["childrenId"].asInt() == 11 }

    @Test
    fun bandNumberBindsTheBandAndTheRowShowsIt() {
        bind(" hb1801a001 ")
        // The input has spaces and lower case. The stored id is trimmed and in upper case, and the
        // band's MAC is filled in.
        assertEquals("HB1801A001", child11()["wristbandDeviceId"].asText())
        assertEquals("C4:7C:8D:6A:A0:01", child11()["mac"].asText())
        // sp_bluetooth then holds child id 11, and the dialog has closed.
        assertEquals(11L, PreferencesManager.getLong("sp_bluetooth", -1))
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
        assertEquals(View.GONE, row.findViewById<View>(R.id.tv_children_notbind).visibility)
        assertEquals("HB1801A001", row.findViewById<TextView>(R.id.tv_strapname).text.toString())
    }

    @Test
    fun unknownBandNumberIsRefused() {
        bind("HB0000")
        assertEquals("手环编号无效", ShadowToast.getTextOfLatestToast())
        // The refused code leaves the child's wristbandDeviceId empty and keeps the dialog open.
        assertEquals("", child11()["wristbandDeviceId"].asText())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
