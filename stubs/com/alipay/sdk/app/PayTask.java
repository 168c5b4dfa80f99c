/*
 * Stand-in for the Alipay SDK (com.alipay.sdk), which is not served and pays through the vendor's
 * service. It is a billing stand-in and answers unpaid: every payment comes back as cancelled by
 * the user (resultStatus 6001), in the result string format the app's PayResult reads.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
