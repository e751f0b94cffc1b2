/*
 * Reacts to broadcasts for the health screen's wristband link, sending each one to a branch chosen
 * by its action string. When the adapter state changes, it restarts discovery; when the switch
 * goes off, it also clears the stored connection marker and posts a UI event. A discovered device
 * that matches the fragment's NAME or ADDR is bonded or connected. A connect-and-notify success
 * stores the child id, hides the link prompt, installs BluetoothStateSendCallback, syncs the
 * wristband clock and reloads several data sets. Any action not matched below shows a failure
 * toast and dialog.
 */
package com.brivoro.data.ui.fragment

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import com.huichenghe.bleControl.Ble.BleDataforSyn
import com.brivoro.data.R
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.utils.events.UICallbackEvent

import java.util.Date

import org.greenrobot.eventbus.EventBus

/**
 * HealthDataFragment 的BroadcastReceiver
 */
class BluetoothStateReceiver(val healthFragment: HealthDataFragment) : BroadcastReceiver() {

    /**
     * The fragment's fields are read and written directly, and requireView throws when the
     * fragment has no view, so the connected branch needs the fragment's view to exist.
     */
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "android.bluetooth.adapter.action.STATE_CHANGED" -> {
                // Any scan in progress is cancelled and a new one started, so each adapter state
                // change begins a fresh scan before the new state is even read.
                if (BluetoothAdapter.getDefaultAdapter().isDiscovering) {
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                }
                BluetoothAdapter.getDefaultAdapter().startDiscovery();
                // An intent without the extra counts as STATE_OFF and takes the clearing branch
                // below.
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)               //拿到键值为EXTRA_STATE的value，若没取到，则提供默认值为STATE_OFF的value
                when (state) {
                    BluetoothAdapter.STATE_ON -> {
                        // Runs the same scan restart again once the adapter reports it is on.
                        if (BluetoothAdapter.getDefaultAdapter().isDiscovering) {
                            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                        }
                        BluetoothAdapter.getDefaultAdapter().startDiscovery();
                    }
                //可以链接设备
                    BluetoothAdapter.STATE_OFF -> {
                        //蓝牙开关关闭的情况
                        PreferencesManager.putLong("sp_bluetooth", -1);
                        // Posted together with the -1 stored just above; the connected branch
                        // posts the same event code after storing a real child id.
                        EventBus.getDefault().post(
                                UICallbackEvent(
                                    39
                                    ,null
                                )
                        )
                    }
                    BluetoothAdapter.STATE_TURNING_OFF -> {
                        //正在关闭中
                    }
                    BluetoothAdapter.STATE_TURNING_ON -> {
                        //正在打开中
                    }
                    else -> {

                    }
                }
            }
            "android.bluetooth.device.action.FOUND" -> {
                healthFragment.loadingDialog?.dismiss()
                // The cast throws if the extra is missing or is not a BluetoothDevice.
                val device = intent.getParcelableExtra<Parcelable>(BluetoothDevice.EXTRA_DEVICE) as BluetoothDevice                      //拿到键值为EXTRA_DEVICE的value转型成BluetoothDevice
                // A device matches when its non-null name equals NAME or its address equals ADDR;
                // either one is enough, so a device with a null name can still match by address.
                if ((device.name != null && healthFragment.NAME.equals(device.name)) || healthFragment.ADDR.equals(device.address)) {
                    // Scanning stops as soon as the target is seen, so no further devices are
                    // reported while bonding or connecting.
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery()
                    if (device.bondState != BluetoothDevice.BOND_BONDED) {
                    // createBond is looked up and called by name; any failure is only printed,
                    // which leaves bondBonded unchanged and the scan stopped.
                    try {
                        //通过反射调用createBond方法
                        device.javaClass.getMethod("createBond").invoke(device)
                        // bondBonded is set once the bond request returns, without waiting for
                        // pairing to finish.
                        healthFragment.bondBonded = true
                        // CancelDiscoveryRunnable cancels discovery again 500 ms later, which
                        // stops any scan restarted in the meantime, for example by a state-change
                        // broadcast.
                        Handler().postDelayed(CancelDiscoveryRunnable, 500)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    healthFragment.bondBonded = true
                    // An already bonded device is connected at once using the fragment's NAME and
                    // ADDR, not the discovered device's own values.
                    healthFragment.connectService(healthFragment.NAME, healthFragment.ADDR)
                } }
            }
            "device_connecte_and_notify_ok" -> {
                Log.i("手环","手环连接成功")
                // This is the counterpart of the -1 stored on adapter off and on tab change: here
                // the preference gets the connected child's id.
                PreferencesManager.putLong("sp_bluetooth", healthFragment.mChildId)
                EventBus.getDefault().post(
                        UICallbackEvent(
                                39
                                ,null
                        )
                )
                // Hides the bracelet link prompt; this throws if the fragment's view is gone.
                val mRL = healthFragment.requireView().findViewById<RelativeLayout>(R.id.rl_bracelet_link)
                mRL.visibility = View.GONE
                healthFragment.bluetoothLink = true
                val mSynServer = BleDataforSyn.getSynInstance()
                // The callback is set before syncCurrentTime, so its sendFinished, which calls
                // setTimeArgs, fires for this sync.
                mSynServer.setDataSendCallback(BluetoothStateSendCallback(this))
                mSynServer.syncCurrentTime()
                healthFragment.getChildNightSleepData()
                healthFragment.getSteps()
                healthFragment.getHeartBeats()
                // Each load falls back to the current time for a null startDay or endDay.
                healthFragment.getChildrenWristbandDayTotal(
                        healthFragment.mChildId
                        ,healthFragment.startDay ?: Date()
                        ,healthFragment.endDay ?: Date()
                )
                // Paging counters go back to page 1 before each list request, so a fresh
                // connection reloads from the start.
                healthFragment.pageIndex = 1
                healthFragment.getChildrenWristbandDayList(
                        healthFragment.mChildId
                        ,healthFragment.startDay ?: Date()
                        ,healthFragment.endDay ?: Date()
                )
                healthFragment.histogramPageIndex = 1
                healthFragment.getHistogramList(healthFragment.mChildId
                        ,healthFragment.startDay ?: Date()
                        ,healthFragment.endDay ?: Date()
                )
            }
            "device_connecting_auto" -> {}
            else -> {
                // Any action not named above, other than the ignored auto-connecting one, shows a
                // short failure toast and the fragment's failure dialog.
                val toast = Toast.makeText(healthFragment.activity, "手环连接失败", Toast.LENGTH_SHORT)
                toast.show()
                healthFragment.showDialogWristFail()
            }
        }

    }
}
