// Stand-in for the ViseBle (BaseBle 2.0.x) BLE library, which no registry serves. A device library:
// this plain stand-in keeps the settings the app configures; the app finds and links its wristband
// through the framework's BluetoothAdapter, so no connection is ever opened through ViseBle and
// disconnect() has nothing to close.
package com.vise.baseble;

import android.content.Context;

public class ViseBle {
    private static final ViseBle INSTANCE = new ViseBle();
    private static final BleConfig CONFIG = new BleConfig();

    private Context context;

    public static ViseBle getInstance() {
        return INSTANCE;
    }

    public static BleConfig config() {
        return CONFIG;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void disconnect() {
    }

    /** Scan, connect and operate settings; each setter returns the config for chaining. */
    public static class BleConfig {
        private int scanTimeout, connectTimeout, operateTimeout, connectRetryCount, connectRetryInterval,
                operateRetryCount, operateRetryInterval, maxConnectCount;

        public BleConfig setScanTimeout(int ms) { scanTimeout = ms; return this; }

        public BleConfig setConnectTimeout(int ms) { connectTimeout = ms; return this; }

        public BleConfig setOperateTimeout(int ms) { operateTimeout = ms; return this; }

        public BleConfig setConnectRetryCount(int count) { connectRetryCount = count; return this; }

        public BleConfig setConnectRetryInterval(int ms) { connectRetryInterval = ms; return this; }

        public BleConfig setOperateRetryCount(int count) { operateRetryCount = count; return this; }

        public BleConfig setOperateRetryInterval(int ms) { operateRetryInterval = ms; return this; }

        public BleConfig setMaxConnectCount(int count) { maxConnectCount = count; return this; }
    }
}
