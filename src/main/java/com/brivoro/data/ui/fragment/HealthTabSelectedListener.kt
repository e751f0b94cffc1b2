/*
 * Drives the health screen when the user switches between children's tabs. Selecting a tab
 * restyles its label, records the child id and index, closes any current wristband link and
 * restarts discovery. It then shows the no-health-data panel, the unbound-bracelet panel or the
 * bound state. For a bound child while the screen is visible, it schedules a connection half a
 * second later through TabSelectedEnableRunnable. Both handlers expect every tab to have a custom
 * view containing tv_children_name, and selection always resets the sport/sleep toggle to sport.
 */
package com.brivoro.data.ui.fragment

import android.bluetooth.BluetoothAdapter
import android.graphics.Color
import android.os.Handler
import android.support.design.widget.TabLayout
import android.support.v4.widget.NestedScrollView
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.brivoro.data.R
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.data.ChildrenInfo
import com.brivoro.data.utils.events.UICallbackEvent
import com.vise.baseble.ViseBle

import org.greenrobot.eventbus.EventBus

class HealthTabSelectedListener(val healthFragment: HealthDataFragment)
    : TabLayout.OnTabSelectedListener {

    override fun onTabReselected(tab: TabLayout.Tab) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        // customView is asserted non-null, so a tab without a custom view throws here.
        val view = tab.customView!!
        view.findViewById<TextView>(R.id.tv_children_name).isSelected = false
        view.findViewById<TextView>(R.id.tv_children_name).setTextColor(Color.parseColor("#0C0C0C"))
        view.findViewById<TextView>(R.id.tv_children_name).background = healthFragment.requireActivity().resources?.getDrawable(R.drawable.drawable_gray_stroke_20)
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        val view = tab.customView!!
        view.findViewById<TextView>(R.id.tv_children_name).isSelected = true
        view.findViewById<TextView>(R.id.tv_children_name).setTextColor(Color.parseColor("#FFFFFF"))
        view.findViewById<TextView>(R.id.tv_children_name).background = healthFragment.requireActivity().resources?.getDrawable(R.drawable.drawable_green_solid_corners_20)
        // tab.position indexes mChildrenList directly, so the list must match the tabs in order
        // and size.
        healthFragment.mChildId = healthFragment.mChildrenList[tab.position].childrenId
        healthFragment.mCurrentChildrenItem = tab.position
        // Closes the fragment's gat connection, if any, and the ViseBle connection, and stores -1,
        // so the previous child's wristband is no longer treated as linked.
        healthFragment.gat?.disconnect()
        ViseBle.getInstance().disconnect()
        PreferencesManager.putLong("sp_bluetooth", -1)
        // The link and bond flags are cleared, so later FOUND and connect broadcasts start over
        // for the new child.
        healthFragment.bluetoothLink = false
        healthFragment.bondBonded = false
        // Restarts discovery so BluetoothStateReceiver can find the new child's wristband.
        if (BluetoothAdapter.getDefaultAdapter().isDiscovering) {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery()
        }
        BluetoothAdapter.getDefaultAdapter().startDiscovery()
        // Only wristbandType "2" shows health data; any other value, including null, shows
        // ll_health_null.
        if (healthFragment.mChildrenList[tab.position].wristbandType == "2") {
            healthFragment.requireView().findViewById<LinearLayout>(R.id.ll_health_null).visibility = View.GONE

            // A bracelet counts as bound only when both mac and wristbandDeviceId are non-empty;
            // for example, a mac with an empty device id takes the unbound branch.
            if (!TextUtils.isEmpty(healthFragment.mChildrenList[tab.position].mac) && !TextUtils.isEmpty(healthFragment.mChildrenList[tab.position].wristbandDeviceId)) {
                healthFragment.braceletBind = true
                healthFragment.requireView().findViewById<LinearLayout>(R.id.ll_bracelet_null).visibility = View.GONE
                healthFragment.requireView().findViewById<RelativeLayout>(R.id.rl_bracelet_link).visibility = View.GONE
                healthFragment.requireView().findViewById<TextView>(R.id.tv_data_time).visibility = View.VISIBLE
                // NAME and ADDR become the values the receiver matches discovered devices against.
                healthFragment.NAME = healthFragment.mChildrenList[tab.position].wristbandDeviceId
                healthFragment.ADDR = healthFragment.mChildrenList[tab.position].mac
                // The delayed connect is scheduled only while isHealthVisible is true; otherwise
                // this selection starts no connection attempt.
                if (healthFragment.isHealthVisible) {
                    Handler().postDelayed(TabSelectedEnableRunnable(this), 500)
                }

            } else {
                healthFragment.braceletBind = false
                healthFragment.requireView().findViewById<RelativeLayout>(R.id.rl_bracelet_link).visibility = View.GONE
                healthFragment.requireView().findViewById<LinearLayout>(R.id.ll_bracelet_null).visibility = View.VISIBLE
                healthFragment.requireView().findViewById<TextView>(R.id.tv_data_time).visibility = View.INVISIBLE

            }
        } else {
            healthFragment.requireView().findViewById<LinearLayout>(R.id.ll_health_null).visibility = View.VISIBLE
        }
        EventBus.getDefault().post(UICallbackEvent(14, healthFragment.mChildId))
        // Whichever branch ran, the sport view is shown and highlighted over sleep, and the scroll
        // view returns to the top.
        healthFragment.requireView().findViewById<LinearLayout>(R.id.ll_sport).visibility = View.VISIBLE
        healthFragment.requireView().findViewById<LinearLayout>(R.id.ll_sleep).visibility = View.GONE
        healthFragment.requireView().findViewById<TextView>(R.id.tv_sport).textSize = 20f
        healthFragment.requireView().findViewById<TextView>(R.id.tv_sleep).textSize = 15f
        healthFragment.requireView().findViewById<TextView>(R.id.tv_sport).setTextColor(Color.parseColor("#0C0C0C"))
        healthFragment.requireView().findViewById<TextView>(R.id.tv_sleep).setTextColor(Color.parseColor("#8F8F8F"))
        healthFragment.requireView().findViewById<TextView>(R.id.tv_sport).setBackgroundResource(R.drawable.drawable_health_text)
        healthFragment.requireView().findViewById<TextView>(R.id.tv_sleep).setBackgroundResource(R.color.bg_color)

        healthFragment.requireView().findViewById<NestedScrollView>(R.id.scroll).scrollTo(0, 0)
    }



}
