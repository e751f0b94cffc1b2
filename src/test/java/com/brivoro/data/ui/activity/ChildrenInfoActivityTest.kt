/*
 * Opens the details of child 12 for a logged-in parent. The first test reads the shown values,
 * edits the height, checks the recomputed BMI, submits, and checks the stored height. The second
 * test checks that the range dialogs refuse out-of-range values and that nothing is saved. The
 * main looper is paused, so idle drives it: each round moves the clock by 50 ms, then sleeps for
 * real so background replies can post back. BackendServer is stopped after every test.
 */
package com.brivoro.data.ui.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import backend.BackendServer
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.context.SchoolDataManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A child's details from a row of "我的": shown, height and weight edited with the BMI recomputed, saved. */
@RunWith(RobolectricTestRunner::class)
class ChildrenInfoActivityTest {
    @After
    fun fresh() = BackendServer.stop()

    /** Opened as PersonalCenterFragment opens it for a row. */
    private fun open(): ChildrenInfoActivity {
        TestApp.login()
        SchoolDataManager(RuntimeEnvironment.getApplication()).initToData()
        // With the Choreographer paused, frame callbacks wait for idle's clock steps instead of
        // running at once.
        ShadowChoreographer.setPaused(true)
        val intent = Intent(RuntimeEnvironment.getApplication(), ChildrenInfoActivity::class.java)
                .putExtra("intent_activity_title", "王小红").putExtra("intent_children_id", 12L)
        // The idle after setup lets the fetched details reach the views before any test reads
        // them.
        return Robolectric.buildActivity(ChildrenInfoActivity::class.java, intent).setup().get().also { idle() }
    }

    /** Frames only as the clock moves, and short idles. */
    private fun idle(rounds: Int = 5) = repeat(rounds) {
        // The default 5 rounds give 250 ms of looper time and about 500 ms of real time. idle(20)
        // gives 1000 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
        Thread.sleep(100)
    }

    /** Taps the field's "修改" and types. */
    private fun type(a: ChildrenInfoActivity, id: Int, text: String) {
        // Only the height field maps to tv_edit_height. Any other id taps the weight's button.
        a.findViewById<View>(if (id == R.id.et_children_height) R.id.tv_edit_height else R.id.tv_edit_weight).performClick()
        val field = a.findViewById<EditText>(id)
        shadowOf(a).setCurrentFocus(field) // Robolectric's activity does not follow the window's focus
        field.setText(text)
    }

    /**
     * The backend keeps height at ten times the shown centimetres: 120.0 on screen is stored as
     * 1200, and 125 typed is stored as 1250.
     */
    private fun height12() = BackendServer.get().state().path("children").first { it.path("childrenId").asInt() == 12 }.path("height").asInt()

    @Test
    fun showsTheChildAndSavesANewHeightWithTheBmiRecomputed() {
        val a = open()
        val shown = ChildScreens.texts(a.findViewById(R.id.root_view))
        assertTrue(shown, listOf("王小红", "G510104201706100022", "120.0", "22.0", "成都市实验小学", "一年级", "一班", "138****8000").all { shown.contains(it) })
        type(a, R.id.et_children_height, "125")
        // The BMI is read only after this pause, this resume and one idle round.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(a); callActivityOnResume(a) } // left briefly
        idle(1)
        // Worked number: weight 22.0 and height 125 cm give 22 / 1.25² = 22 / 1.5625 = 14.08.
        assertEquals("14.08", a.findViewById<TextView>(R.id.tv_bmi_value).text.toString())
        a.findViewById<View>(R.id.btn_submit).performClick()
        // Twenty rounds move the looper 1000 ms, which is past the dialog's 800 ms.
        idle(20) // the loading dialog stays 800 ms
        assertEquals("更新成功！", ShadowToast.getTextOfLatestToast())
        assertEquals(1250, height12())
        assertTrue(a.isFinishing)
    }

    @Test
    fun refusesAHeightOver250AndAWeightOver200() {
        val a = open()
        type(a, R.id.et_children_height, "260")
        a.findViewById<View>(R.id.btn_submit).performClick()
        assertTrue(ChildScreens.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("身高不能超出50CM-250CM"))
        // The height is set back to a valid 125, so the next submit can fail only on the 201
        // weight.
        type(a, R.id.et_children_height, "125")
        type(a, R.id.et_children_weight, "201")
        a.findViewById<View>(R.id.btn_submit).performClick()
        assertTrue(ChildScreens.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("体重不能超出10kg--200kg"))
        idle(1)
        // Still 1200: neither refused submit reached the backend.
        assertEquals(1200, height12())
    }
}
