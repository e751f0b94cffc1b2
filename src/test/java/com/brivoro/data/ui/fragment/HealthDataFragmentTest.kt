/*
 * Checks the health tab's wristband flow. Setup restarts the backend, binds band HB1801A001 to
 * child 11 through the API and prepares a Bluetooth device with that name, plus a GATT service
 * with one notifying characteristic. bandLinks() makes the scan find the device and reports a GATT
 * connection with the given status. send() pushes raw packets through the app's own GATT callback.
 * The backend turns the uploaded packets into day records, which the tab then shows in its totals,
 * rows and bars. A failed status must instead show the failure toast and the retry dialog.
 */
package com.brivoro.data.ui.fragment

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import backend.BackendServer
import com.brivoro.data.R
import com.brivoro.data.TestApp
import com.brivoro.data.api.ApiClient
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.ui.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.UUID

/** The health tab links the child's band, uploads its packets and shows the days the backend computes. */
@RunWith(RobolectricTestRunner::class)
class HealthDataFragmentTest {
    /**
     * The MAC address of the fake remote device; the scan identifies it by the name set below.
     */
    private val mac = "C4:7C:8D:6A:A0:01"
    private lateinit var home: HomeActivity
    private lateinit var device: BluetoothDevice
    /**
     * One characteristic with the notify property; send() writes each packet into its value.
     */
    private val notify = BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)

    /** Child 11 wears band HB1801A001; the health tab is opened and selects the first child. */
    @Before
    fun openHealthTab() {
        BackendServer.stop() // a fresh seed: no band bound, no band days
        TestApp.login()
        // blockingFirst waits for the binding to finish, so the band is bound before the tab
        // loads.
        ApiClient.getInstance().userService.bindingWristband("11", "HB1801A001").blockingFirst()
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
        shadowOf(device).setName("HB1801A001")
        // The standard client characteristic configuration descriptor, which enabling
        // notifications writes to.
        notify.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE))
        // Adding the characteristic to a service makes notify.service return that service, which
        // bandLinks registers as discoverable.
        BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY).addCharacteristic(notify)
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Page index 2 of the home pager is the health tab.
        home.findViewById<ViewPager>(R.id.content_viewpager).currentItem = 2
        TestApp.idle()
    }

    /** The band in range: found by the scan, then linked; the band's GATT offers one notifying characteristic. */
    private fun bandLinks(status: Int = BluetoothGatt.GATT_SUCCESS): BluetoothGatt {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        // setPackage makes the broadcast explicit to the app, so its scan receiver gets the found
        // device.
        home.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device).setPackage(home.packageName))
        TestApp.idle(1)
        // The most recent GATT the app opened on the device after it was found.
        val gatt = shadowOf(device).bluetoothGatts.last()
        shadowOf(gatt).addDiscoverableService(notify.service)
        shadowOf(gatt).allowCharacteristicNotification(notify)
        shadowOf(device).simulateGattConnectionChange(status,
                if (status == BluetoothGatt.GATT_SUCCESS) BluetoothProfile.STATE_CONNECTED else BluetoothProfile.STATE_DISCONNECTED)
        TestApp.idle()
        return gatt
    }

    /**
     * Calls onCharacteristicChanged on the app's callback directly, as the stack would when a
     * notification arrives.
     */
    private fun send(gatt: BluetoothGatt, packet: ByteArray) {
        notify.value = packet
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, notify)
    }

    /** Day, month, year-2000 of today, then the rest of a packet of the given size. */
    private fun packet(size: Int): ByteArray {
        val now = Calendar.getInstance()
        return ByteArray(size).also {
            // MONTH is zero-based, hence the +1; the year is stored minus 2000 so that it fits in
            // one byte.
            it[0] = now.get(Calendar.DAY_OF_MONTH).toByte(); it[1] = (now.get(Calendar.MONTH) + 1).toByte(); it[2] = (now.get(Calendar.YEAR) - 2000).toByte()
        }
    }

    private fun text(parent: View, id: Int) = parent.findViewById<TextView>(id).text.toString()

    @Test
    fun linkedBandUploadsItsDayAndTheTabShowsTheBackendsDays() {
        val gatt = bandLinks()
        // A successful link stores the linked child's id in preferences.
        assertEquals(11L, PreferencesManager.getLong("sp_bluetooth", -1))
        // Steps 5000 (little-endian at 4); heart 60 and 80 in hours 8 and 9; 12 slots of light then 6 of deep sleep from 22:00.
        send(gatt, packet(32).also { it[4] = 0x88.toByte(); it[5] = 0x13 })
        // Hour h is at index 3 + h, right after the three date bytes.
        send(gatt, packet(27).also { it[3 + 8] = 60; it[3 + 9] = 80 })
        send(gatt, packet(40).also { p -> for (i in 4 + 33 until 4 + 36) p[i] = 0x55; for (i in 4 + 36 - 3 until 4 + 36) p[i] = 0xAA.toByte() })
        TestApp.idle()
        val day = BackendServer.get().state()["wristDays"].first { it["childrenId"].asInt() == 11 }
        assertEquals(5000, day["step"].asInt())
        // 70 is the mean of the two readings, 60 and 80.
        assertEquals(70, day["hAverage"].asInt())
        assertEquals(120, day["sleepTimeAll"].asInt())

        // The next link (the child's tab chosen again) loads the totals, the day rows and the bars.
        val tabs = home.findViewById<TabLayout>(R.id.tabLayout_child)
        tabs.getTabAt(1)!!.select()
        // Switching to another child and back makes the tab link and load again for child 11.
        tabs.getTabAt(0)!!.select()
        TestApp.idle()
        bandLinks()
        val root = home.findViewById<View>(R.id.fl_health)
        assertTrue(text(root, R.id.tv_sport_total).contains("5000"))
        val sport = home.findViewById<RecyclerView>(R.id.rv_sport).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("5000", text(sport, R.id.tv_left_value))
        assertEquals("3", text(sport, R.id.tv_middle_value))
        assertEquals("200.00", text(sport, R.id.tv_right_value))
        home.findViewById<View>(R.id.tv_sleep).performClick()
        TestApp.idle(1)
        val sleep = home.findViewById<RecyclerView>(R.id.rv_sleep).findViewHolderForAdapterPosition(0)!!.itemView
        // The 120 minutes that the backend stores show as 2h0m.
        assertEquals("2h0m", text(sleep, R.id.tv_sleep_time))
        assertEquals("22:00", text(sleep, R.id.tv_falling))
        val bar = home.findViewById<RecyclerView>(R.id.rv_sport_histogram).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("5000", text(bar, R.id.tv_value))
    }

    @Test
    fun failedLinkShowsTheToastAndTheFailDialog() {
        // 133 is not GATT_SUCCESS, so bandLinks reports a disconnect instead of a connection.
        bandLinks(133)
        assertEquals("手环连接失败", ShadowToast.getTextOfLatestToast())
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing && dialog.findViewById<View>(R.id.tv_retry) != null)
    }
}
