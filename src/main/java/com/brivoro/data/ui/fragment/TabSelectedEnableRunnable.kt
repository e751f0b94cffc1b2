/*
 * Runs after a tab selection to turn Bluetooth on and connect to the chosen child's wristband.
 */
package com.brivoro.data.ui.fragment

import android.bluetooth.BluetoothAdapter
import android.widget.Toast

/**
 * HealthDataFragment 的Runnable
 */
class TabSelectedEnableRunnable(val listener: HealthTabSelectedListener) : Runnable {
    override fun run() {
        // When enable() returns true, connectService follows at once with the NAME and ADDR set
        // during tab selection; when it returns false, a short toast is shown instead.
        if (BluetoothAdapter.getDefaultAdapter().enable()) {
            listener.healthFragment.connectService(listener.healthFragment.NAME, listener.healthFragment.ADDR)
        } else {
            val toast = Toast.makeText(listener.healthFragment.activity, "蓝牙未打开", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

}
