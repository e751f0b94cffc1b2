/*
 * Fills BindingInfoActivity's child form, picks a school through SchoolSearchActivity and saves.
 * It then checks either the child BackendServer stored or the refusal shown. open logs a parent in
 * and loads the school data before building the form. The school pick is done by hand: the search
 * screen is built from the intent the form started for a result, and its result is handed back.
 * fresh stops BackendServer after each test, so a child added here is not part of the next test's
 * data.
 */
package com.brivoro.data.ui.activity

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.context.SchoolDataManager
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
import org.robolectric.shadows.ShadowToast

/** The add-a-child form, from the search's "add child" footer, with its school picked in SchoolSearchActivity. */
@RunWith(RobolectricTestRunner::class)
class BindingInfoActivityTest {
    @After
    fun fresh() = BackendServer.stop()

    /**
     * Collects the texts in the latest dialog's view tree, so a message can be looked for with
     * contains.
     */
    private fun dialogText() = ChildScreens.texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /** Opened as SearchChildActivity's footer opens it, with no extras. */
    private fun open(): BindingInfoActivity {
        TestApp.login()
        SchoolDataManager(RuntimeEnvironment.getApplication()).initToData()
        return Robolectric.buildActivity(BindingInfoActivity::class.java).setup().get()
    }

    private fun fill(a: BindingInfoActivity, name: String, code: String, height: String, weight: String) {
        a.findViewById<EditText>(R.id.et_real_name).setText(name)
        a.findViewById<EditText>(R.id.et_student_number).setText(code)
        a.findViewById<EditText>(R.id.et_height).setText(height)
        a.findViewById<EditText>(R.id.et_weight).setText(weight)
    }

    private fun save(a: BindingInfoActivity) {
        a.findViewById<View>(R.id.tv_save).performClick()
        TestApp.idle()
    }

    @Test
    fun addsAChildAtASchoolPickedFromTheSearch() {
        val a = open()
        fill(a, "王小亮", "G510104201706100099", "130.5", "30.2")
        a.findViewById<View>(R.id.tv_schoolName).performClick()
        // The pick is started for a result, so it is read from the form's own shadow rather than
        // from the application's started intents.
        val pick = shadowOf(a).nextStartedActivityForResult
        val search = Robolectric.buildActivity(SchoolSearchActivity::class.java, pick.intent).setup().get()
        TestApp.idle()
        // Row 0 of the search results is tapped as a user would. It must be the school whose name
        // and id 1 are checked below.
        search.findViewById<ViewGroup>(R.id.children_recyclerView).getChildAt(0).performClick()
        // Robolectric does not return an activity result by itself, so the search screen's result
        // code and intent are delivered to the form here.
        shadowOf(a).receiveResult(pick.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        assertEquals("成都市实验小学", a.findViewById<TextView>(R.id.tv_schoolName).text.toString())
        save(a)
        val child = BackendServer.get().state().path("children").first { it.path("registerCode").asText() == "G510104201706100099" }
        // Height and weight are stored in tenths: 130.5 becomes 1305 and 30.2 becomes 302.
        assertEquals(listOf(1305, 302, 1), listOf("height", "weight", "schoolId").map { child.path(it).asInt() })
        // The new child's first parent is the logged-in parent, id 501 in the backend's data.
        assertEquals(501, child.path("parents").path(0).path("patriarchId").asInt())
        assertTrue(dialogText().contains("添加成功，是否继续添加其他孩子信息？"))
    }

    @Test
    fun refusesAHeightOver250AWeightOver200AndAChildAlreadyBound() {
        val a = open()
        fill(a, "王小亮", "G510104201706100099", "251", "30")
        // A height of 251 is over the 250 limit and is refused with a dialog.
        save(a)
        assertTrue(dialogText().contains("身高不能超出50CM-250CM"))
        fill(a, "王小亮", "G510104201706100099", "130", "201")
        // A weight of 201 is over the 200 limit and is refused the same way.
        save(a)
        assertTrue(dialogText().contains("体重不能超出10kg--200kg"))
        // These values pass both range checks, but the registration code belongs to a child the
        // backend already has bound, so the refusal comes back as a toast.
        fill(a, "王小明", "G510104201503020011", "130", "30")
        save(a)
        assertEquals("该孩子已绑定", ShadowToast.getTextOfLatestToast())
        // The count is unchanged at three, so none of the three saves added a child.
        assertEquals(3, BackendServer.get().state().path("children").size())
    }
}
