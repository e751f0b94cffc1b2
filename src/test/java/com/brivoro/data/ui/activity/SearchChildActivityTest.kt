/*
 * Drives SearchChildActivity: search by name and ID number, tap a result, and link to the child
 * with an SMS code sent to the relative already linked. It also covers the no-match footer that
 * leads to the add form, and refusals of bad input. Each test logs in with its own phone through
 * open. @After stops the server, so the link made in one test does not persist. dialogText gathers
 * the texts of the latest dialog with ChildScreens.texts.
 */
package com.brivoro.data.ui.activity

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import backend.BackendServer
import com.brivoro.data.R
import com.brivoro.data.TestApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** "添加" of the "我的" menu: find a child and link to it by a relative's SMS code, or go on to the add form. */
@RunWith(RobolectricTestRunner::class)
class SearchChildActivityTest {
    /**
     * Stopping after each test discards the links and codes the test created.
     */
    @After
    fun fresh() = BackendServer.stop()

    private fun dialogText() = ChildScreens.texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /** Opened as the menu's "添加" opens it, with no extras. */
    private fun open(phone: String): SearchChildActivity {
        TestApp.login(phone)
        return Robolectric.buildActivity(SearchChildActivity::class.java).setup().get()
    }

    /** Types the name, lets a valid ID number fill birthday and gender, and searches by those. */
    private fun search(a: SearchChildActivity, name: String, idCard: String = "") {
        a.findViewById<EditText>(R.id.et_children_name).setText(name)
        // The ID field is emptied right after, so only what the typed ID filled in stays for the
        // search.
        a.findViewById<EditText>(R.id.et_search_idcard).setText(idCard)
        a.findViewById<EditText>(R.id.et_search_idcard).setText("")
        a.findViewById<View>(R.id.iv_search).performClick()
        TestApp.idle()
    }

    private fun results(a: SearchChildActivity) = a.findViewById<ViewGroup>(R.id.child_recyclerView)

    @Test
    fun findsAChildAndLinksByTheRelativesSmsCode() {
        val a = open("13900139000")
        search(a, "王小明", "510104201503020014")
        assertTrue(ChildScreens.texts(results(a)).contains("王小明"))
        // Period.between counts whole years from today, so the expected age stays right over time.
        // On the day before the birthday it still gives the younger age.
        val age = java.time.Period.between(java.time.LocalDate.of(2015, 3, 2), java.time.LocalDate.now()).years
        assertTrue(ChildScreens.texts(results(a)).contains("|${age}岁 "))
        results(a).getChildAt(0).performClick()
        TestApp.idle()
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog shows the linked relative's phone masked.
        assertTrue(dialogText().contains("138****8000"))
        dialog.findViewById<View>(R.id.tv_sendValiCode).performClick()
        TestApp.idle()
        // lastCode reads the code the server issued to the relative's phone, as if it had been
        // received by SMS.
        dialog.findViewById<EditText>(R.id.et_valiCode).setText(BackendServer.get().lastCode("13800138000"))
        dialog.findViewById<View>(R.id.btn_bind).performClick()
        TestApp.idle()
        val parents = BackendServer.get().state().path("children").first { it.path("childrenId").asInt() == 11 }.path("parents")
        // parents.toString() serves as the failure message. After linking, patriarchId 502 must be
        // among child 11's parents.
        assertTrue(parents.toString(), parents.any { it.path("patriarchId").asInt() == 502 })
    }

    @Test
    fun withNoMatchTheFooterOpensTheAddForm() {
        val a = open("13900139000")
        search(a, "张三")
        // The add footer appears inside the results list when nothing matches.
        results(a).findViewById<View>(R.id.tv_clik_add).performClick()
        assertEquals(BindingInfoActivity::class.java.name,
                shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun refusesNoNameABadIdNumberAndAChildAlreadyMine() {
        // This login uses the same phone whose code does the linking in the first test.
        val a = open("13800138000")
        search(a, "")
        assertTrue(dialogText().contains(a.getString(R.string.alert_null_realname)))
        a.findViewById<EditText>(R.id.et_children_name).setText("王小明")
        // An ID number that fails the screen's validation is refused without any wait.
        a.findViewById<EditText>(R.id.et_search_idcard).setText("510104201503020015")
        a.findViewById<View>(R.id.iv_search).performClick()
        assertTrue(dialogText().contains(a.getString(R.string.alert_idcard)))
        search(a, "王小明", "510104201503020014")
        results(a).getChildAt(0).performClick()
        TestApp.idle()
        // Tapping a child already linked to this login raises alert_bind_child instead of the code
        // dialog.
        assertTrue(dialogText().contains(a.getString(R.string.alert_bind_child)))
    }
}
