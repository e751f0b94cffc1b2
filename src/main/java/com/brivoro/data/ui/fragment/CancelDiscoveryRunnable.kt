/*
 * Stops any running Bluetooth discovery when run; the receiver schedules it 500 ms after
 * requesting a bond.
 */
package com.brivoro.data.ui.fragment

import android.bluetooth.BluetoothAdapter

/**
 * HealthDataFragment 的Lambda
 */
object CancelDiscoveryRunnable: Runnable {
    override fun run() {
        if (BluetoothAdapter.getDefaultAdapter().isDiscovering) {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery()
        }
    }

}
