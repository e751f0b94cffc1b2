/*
 * Checks the exercise-place picker. open clears CityPickData.cityList and starts LocActivity with
 * a "city" extra. search types a keyword, idles one round and returns inputlist. Picking a row
 * sets RESULT_OK with the address, latitude and longitude. On reopening with the same city, the
 * pick is listed before any search; another city's list stays empty. The city label is changed
 * through CityPickActivity, and cancelling there is refused.
 */
package com.brivoro.data.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.data.CityPickData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The exercise place: a search within the city, the pick returned, kept in the city's history; the city changed. */
@RunWith(RobolectricTestRunner::class)
class LocActivityTest {
    /** Opened as SelfExerciseActivity opens it, with the located city; no city picked before. */
    private fun open(city: String = "北京市"): LocActivity {
        // cityList is shared, so it is cleared to make each open start with no picked city.
        CityPickData.cityList.clear()
        val intent = Intent(Screens.app, LocActivity::class.java).putExtra("city", city)
        return Screens.open(LocActivity::class.java, intent)
    }

    private fun search(a: LocActivity, keyword: String): RecyclerView {
        a.findViewById<EditText>(R.id.input_edittext).setText(keyword)
        // One idle round lets the search results reach the list.
        TestApp.idle(1)
        return a.findViewById(R.id.inputlist)
    }

    @Test
    fun findsPlacesInTheCityReturnsThePickAndKeepsItInTheCityHistory() {
        val a = open()
        val list = search(a, "体育")
        assertEquals(3, list.adapter!!.itemCount) // 先农坛体育场, 国家体育场(鸟巢), 工人体育场: none of 上海's
        // Row 2 is the third result.
        Screens.clickRow(list, 2)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val result = shadowOf(a).resultIntent
        assertEquals("工人体育场", result.getStringExtra("intent_address"))
        assertEquals("39.929985", result.getStringExtra("intent_latitude"))
        assertEquals("116.447009", result.getStringExtra("intent_longitude"))

        // Reopening with the same city shows the earlier pick as row 0 of inputlist, before
        // anything is typed.
        val again = open()
        val history = again.findViewById<RecyclerView>(R.id.inputlist)
        Screens.clickRow(history, 0)
        assertEquals("工人体育场", shadowOf(again).resultIntent.getStringExtra("intent_address"))
        // The history is kept per city: "上海市" shows none of Beijing's picks.
        assertEquals(0, open("上海市").findViewById<RecyclerView>(R.id.inputlist).adapter!!.itemCount)
    }

    @Test
    fun aCityPickedInTheCityPickerLimitsTheSearch() {
        val a = open()
        a.findViewById<View>(R.id.tv_cityname_loc).performClick()
        val picker = Screens.open(CityPickActivity::class.java)
        Screens.clickInDialog("上海")
        assertEquals("上海", a.findViewById<TextView>(R.id.tv_cityname_loc).text.toString())
        assertEquals(true, picker.isFinishing)
        // After "上海" is picked, a search for "上海" finds 4 places.
        assertEquals(4, search(a, "上海").adapter!!.itemCount)
    }

    @Test
    fun anEmptyCityIsRefused() {
        val a = open()
        a.findViewById<View>(R.id.tv_cityname_loc).performClick()
        Screens.open(CityPickActivity::class.java)
        // Cancelling in the picker gives the empty-city toast and leaves the label at "北京市".
        Screens.clickInDialog("取消")
        assertEquals("你选择城市为空，请重新选择", ShadowToast.getTextOfLatestToast())
        assertEquals("北京市", a.findViewById<TextView>(R.id.tv_cityname_loc).text.toString())
    }
}
