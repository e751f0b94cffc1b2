// Stand-in for the wristband vendor SDK's send callback (a vendor jar that no registry serves).
package com.huichenghe.bleControl.Ble;

public interface DataSendCallback {
    void sendSuccess(byte[] receveData);

    void sendFinished();

    void sendFailed();
}
