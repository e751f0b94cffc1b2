/*
 * Checks the city picker. The test instance registers on the default EventBus as a String
 * subscriber and collects every city name that is posted. Each open builds CityPickActivity and
 * then moves the main looper 3 s, so the located city appears in the dialog. A pick is then made
 * by tapping the "当前定位：" entry. One test uses a Beijing fix and reopens the picker to find the
 * pick listed. The other test has no fix and expects "北京".
 */
package com.brivoro.data.ui.activity

import android.content.Intent
import android.os.Looper
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.CityPickData
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/** The city picker: the located city after 3 s, the pick posted by name and kept among the hot cities. */
@RunWith(RobolectricTestRunner::class)
class CityPickActivityTest {
    /**
     * Filled by onCity in the order the events arrive. It is empty at the start of each test
     * because JUnit makes a new instance for each test.
     */
    private val posted = mutableListOf<String>()

    @Subscribe
    fun onCity(city: String) {
        posted.add(city)
    }

    @Before
    fun listen() {
        // cityList belongs to a shared object, so a pick from an earlier test would otherwise show
        // on reopening.
        CityPickData.cityList.clear()
        EventBus.getDefault().register(this)
    }

    @After
    fun stop() = EventBus.getDefault().unregister(this)

    /** Opened as LocActivity opens it, and left locating for 3 s. */
    private fun open(): CityPickActivity {
        val a = Robolectric.buildActivity(CityPickActivity::class.java, Intent(Screens.app, CityPickActivity::class.java)).setup().get()
        // Three seconds on the looper clock is enough for the located city to appear in the
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        return a
    }

    @Test
    fun theLocatedCityIsPickedPostedAndThenShownAmongTheHotCities() {
        UserManager.setLocation(BeijingFix)
        val a = open()
        Screens.clickInDialog("当前定位：北京市")
        assertEquals(listOf("北京市"), posted)
        assertTrue(a.isFinishing)
        // The second open must show "北京市" because the first pick was kept in cityList.
        open()
        assertNotNull(Screens.find(ShadowDialog.getLatestDialog().window!!.decorView, "北京市"))
    }

    @Test
    fun withNoFixTheLocatedCityIsBeijing() {
        UserManager.setLocation(null)
        open()
        Screens.clickInDialog("当前定位：北京")
        assertEquals(listOf("北京"), posted)
    }
}
