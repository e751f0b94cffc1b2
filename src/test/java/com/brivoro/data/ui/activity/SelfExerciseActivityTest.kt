/*
 * Opens SelfExerciseActivity for child 12 and picks an item, a place through LocActivity's search,
 * an hourly slot and a type through wheel dialogs. It then checks the choice the server stored,
 * the server's refusal when no place is given, and the GPS-off and permission-denied paths. open
 * resets the server, logs in, sets the GPS provider and the location permission on Robolectric
 * shadows, and stores BeijingFix as the location before starting the screen. pick taps a field,
 * turns the first WheelView of its dialog and confirms. choice reads child 12's stored "choice"
 * node.
 */
package com.brivoro.data.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import backend.BackendServer
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.context.UserManager
import com.contrarywind.view.WheelView
import com.tencent.map.geolocation.TencentLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A self-chosen exercise: item, place (through the map search), hourly slot and type, stored for the child. */
@RunWith(RobolectricTestRunner::class)
class SelfExerciseActivityTest {
    /** Opened as AutonomousTrainActivity opens it, for child 12; GPS on and location allowed unless said. */
    private fun open(gps: Boolean = true, allowed: Boolean = true): SelfExerciseActivity {
        BackendServer.stop() // a fresh seed: child 12 has chosen nothing yet
        TestApp.login()
        // The provider flag decides whether tapping the place asks to open the location settings.
        shadowOf(Screens.app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, gps)
        if (allowed) shadowOf(Screens.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The fix is stored before the screen opens, so its city "北京市" reaches LocActivity's city
        // extra.
        UserManager.setLocation(BeijingFix)
        val intent = Intent(Screens.app, SelfExerciseActivity::class.java).putExtra("intent_children_id", 12L)
        return Screens.open(SelfExerciseActivity::class.java, intent)
    }

    /** Opens a picker with the view's click, turns its wheel to position and confirms. */
    private fun pick(a: Activity, view: Int, position: Int) {
        a.findViewById<View>(view).performClick()
        // generateSequence walks the dialog's views one level at a time, and ifEmpty ends the walk
        // when a level has no children. first throws if no WheelView exists.
        val wheel = generateSequence(listOf(ShadowDialog.getLatestDialog().window!!.decorView)) { views ->
            views.flatMap { v -> if (v is android.view.ViewGroup) (0 until v.childCount).map(v::getChildAt) else emptyList() }.ifEmpty { null }
        }.flatten().first { it is WheelView } as WheelView
        wheel.setCurrentItem(position)
        Screens.clickInDialog("确定")
    }

    /**
     * path gives a missing node when nothing was stored, which the refusal test relies on.
     */
    private fun choice() = TestApp.backend().state().path("children").first { it.path("childrenId").asLong() == 12L }.path("choice")

    @Test
    fun registersItemPlaceFromTheMapSlotAndTypeAndCloses() {
        val a = open()
        // Item position 1 is stored as "跑步".
        pick(a, R.id.tv_content, 1)
        a.findViewById<View>(R.id.tv_address).performClick()
        val search = Screens.next(LocActivity::class.java)
        assertEquals("北京市", search.getStringExtra("city"))
        val loc = Screens.open(LocActivity::class.java, search)
        loc.findViewById<EditText>(R.id.input_edittext).setText("鸟巢")
        TestApp.idle(2)
        Screens.clickRow(loc.findViewById<RecyclerView>(R.id.inputlist), 0)
        // Separately built activities do not pass results to each other, so LocActivity's result
        // is delivered to the exercise screen by hand.
        shadowOf(a).receiveResult(search, shadowOf(loc).resultCode, shadowOf(loc).resultIntent)
        // Slot position 8 becomes "08:00" to "09:00", and type position 1 becomes "亲子锻炼".
        pick(a, R.id.tv_time, 8)
        pick(a, R.id.tv_type, 1)
        a.findViewById<View>(R.id.tv_submit).performClick()
        TestApp.idle()

        val c = choice()
        assertEquals("self", c.path("type").asText())
        assertEquals("跑步", c.path("itemName").asText())
        assertEquals("国家体育场(鸟巢)", c.path("addrDetail").asText())
        // The stored latitude comes from the searched place, not from the fix's 39.9.
        assertEquals("39.992907", c.path("latitude").asText())
        assertEquals("08:00-09:00", c.path("startTime").asText() + "-" + c.path("endTime").asText())
        assertEquals("亲子锻炼", c.path("exerciseTypeName").asText())
        assertTrue(a.isFinishing)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutAPlaceTheServerRefusesAndTheScreenStays() {
        val a = open()
        // No place is picked, so the submit goes out without one.
        pick(a, R.id.tv_content, 0)
        pick(a, R.id.tv_time, 8)
        pick(a, R.id.tv_type, 0)
        a.findViewById<View>(R.id.tv_submit).performClick()
        TestApp.idle()
        assertEquals("请选择锻炼地点", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        // The server stored nothing, so child 12 still has no choice node.
        assertTrue(choice().isMissingNode)
    }

    @Test
    fun gpsOffAsksToOpenTheLocationSettings() {
        val a = open(gps = false)
        a.findViewById<View>(R.id.tv_address).performClick()
        assertTrue(Screens.find(ShadowDialog.getLatestDialog().window!!.decorView, "请开启GPS定位权限") != null)
        Screens.clickInDialog("确认")
        // The settings screen is started for a result, and its return makes the screen check GPS
        // again.
        val settings = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.action)
        // GPS is turned on before the result arrives, so the return leads on to the place search.
        shadowOf(Screens.app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null) // the settings screen reports no result
        Screens.next(LocActivity::class.java)
    }

    @Test
    fun locationNotAllowedAsksForItAndOpensNoPlaceSearch() {
        val a = open(allowed = false)
        a.findViewById<View>(R.id.tv_address).performClick()
        TestApp.idle(1)
        // The first started activity is the permission request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(Screens.app).nextStartedActivity.action)
        // Nothing follows the request, so no place search opened.
        assertNull(shadowOf(Screens.app).nextStartedActivity)
    }
}

/** A fix in 北京 as HomeActivity keeps it from the location service (Robolectric's Geocoder names no city). */
internal object BeijingFix : TencentLocation {
    override fun getAddress() = "北京市东城区"
    override fun getProvince() = "北京市"
    /**
     * getCity is the value sent as LocActivity's city extra.
     */
    override fun getCity() = "北京市"
    override fun getCityCode() = "101010100"
    override fun getDistrict() = "东城区"
    /**
     * The 39.9 differs from the stored latitude, which shows the stored place comes from the
     * search and not from this fix.
     */
    override fun getLatitude() = 39.9
    override fun getLongitude() = 116.4
}
