/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush): a push service whose servers cannot be
 * reached here. A registration result, as XGPushBaseReceiver hands it over.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    private final String account;
    private final long accessId;
    private final String deviceId;

    XGPushRegisterResult(String account, long accessId, String deviceId) {
        this.account = account;
        this.accessId = accessId;
        this.deviceId = deviceId;
    }

    public String getAccount() {
        return account;
    }

    public long getAccessId() {
        return accessId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
