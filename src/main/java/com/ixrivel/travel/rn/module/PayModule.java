/*
 * Starts a payment from JavaScript and reports the result back as an event. pay gets a service for
 * the payment type and current activity from PayFactory, registers this module as its callback,
 * and passes the order info on. When the service calls payDone, the result code's enum name is
 * sent to JavaScript as a "payDone" device event, so the outcome arrives as an event rather than
 * as a return value.
 */
package com.ixrivel.travel.rn.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ixrivel.travel.pay.BasePayService;
import com.ixrivel.travel.pay.PayFactory;

public class PayModule extends ReactContextBaseJavaModule implements BasePayService.PayCallback {

    private final static String MODULE_NAME = "PayModule";

    public PayModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void pay(int payType, String info) {
        BasePayService service = PayFactory.getPayService(getCurrentActivity(), payType);
        // The callback is registered before pay runs, so a result delivered during pay still
        // reaches this module.
        service.setCallback(this);
        service.pay(info);
    }

    @Override
    public void payDone(BasePayService.PayResultCode resultCode) {
        // Listeners receive the enum constant's name as a string.
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("payDone", resultCode.name());
    }
}
