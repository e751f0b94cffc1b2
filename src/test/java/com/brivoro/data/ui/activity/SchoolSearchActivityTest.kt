/*
 * Opens SchoolSearchActivity the way the add form does, with the first school type, and checks
 * keyword search within that type and what it returns to the caller. The list's child views are
 * counted as result rows. A pick returns RESULT_OK with a School parcel. "其他" returns
 * RESULT_CANCELED so the caller can let the user type a name.
 */
package com.brivoro.data.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.context.SchoolDataManager
import com.brivoro.data.data.School
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Search and pick a school for the add form: a keyword within the type, a pick, or "其他" for typing it. */
@RunWith(RobolectricTestRunner::class)
class SchoolSearchActivityTest {
    /** Opened as BindingInfoActivity opens it, with its school type (primary school by default). */
    private fun open(): SchoolSearchActivity {
        TestApp.login()
        val app = RuntimeEnvironment.getApplication()
        // initToData runs on this manager before getSchoolType reads from it.
        val schools = SchoolDataManager(app).apply { initToData() }
        val intent = Intent(app, SchoolSearchActivity::class.java).putExtra("intent_school_type", schools.getSchoolType(0))
        return Robolectric.buildActivity(SchoolSearchActivity::class.java, intent).setup().get().also { TestApp.idle() }
    }

    @Test
    fun findsByKeywordWithinTheTypeAndReturnsThePick() {
        val a = open()
        val list = a.findViewById<ViewGroup>(R.id.children_recyclerView)
        // childCount counts the laid-out rows, which are two schools of this type before any
        // keyword.
        assertEquals(2, list.childCount)
        a.findViewById<EditText>(R.id.et_searchSchool).setText("绵阳")
        a.findViewById<View>(R.id.iv_search).performClick()
        TestApp.idle()
        // The keyword narrows the two rows to one.
        assertEquals(1, list.childCount)
        list.getChildAt(0).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // The picked school comes back under intent_school in the result intent.
        assertEquals("绵阳市东辰小学", shadowOf(a).resultIntent.getParcelableExtra<School>("intent_school")!!.schoolName)
    }

    @Test
    fun otherReturnsNoSchoolForTyping() {
        val a = open()
        a.findViewById<View>(R.id.tv_other).performClick()
        // "其他" returns no school, and the screen finishes.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).resultCode)
        assertEquals(true, a.isFinishing)
    }
}
