/*
 * Calls the native modules that JavaScript reaches through the React bridge, using the React
 * context of a home screen opened first. A route call is checked through the extras of the
 * activity that follows it. A payment is checked through the JavaScript calls the context records.
 * openedWithNoCalls clears those calls first, so the first recorded call is the payment's own
 * payDone event, and its last element names the outcome.
 */
package com.ixrivel.travel.rn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.pay.shoufuyyou.ShoufuyouPayActivity;
import com.ixrivel.travel.rn.module.NavigatorModule;
import com.ixrivel.travel.rn.module.PayModule;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The React bridge modules, called as JavaScript calls them. */
@RunWith(RobolectricTestRunner.class)
public class ReactBridgeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void routeToProductDetailOpensTheOrderHostWithThatProduct() {
        AppRunner runner = new AppRunner();
        runner.open(new Intent(AppRunner.app(), MainActivity.class));
        // Read only after the home screen opens, so the module call below goes to the context that
        // screen started.
        ReactContext react = App.getApp().reactInstanceManager.getCurrentReactContext();
        WritableMap params = Arguments.createMap();
        params.putString("id", "5002");
        params.putInt("type", 2);
        // Route pDetail with id 5002 and type 2; the opened activity should carry component
        // productDetail and the same id and type as extras.
        react.getNativeModule(NavigatorModule.class).route("pDetail", params);

        // Waits up to 5 seconds for the activity the route started; on failure the message shows
        // runner.path.
        Activity order = runner.follow(5000);
        assertTrue(runner.path.toString(), order instanceof OrderActivity);
        Bundle props = order.getIntent().getExtras();
        assertEquals("productDetail", props.getString(BaseReactFragment.KEY_COMPONENT));
        assertEquals("5002", props.getString("id"));
        assertEquals(2, props.getInt("type"));
    }

    /** The React context the home screen starts, its JavaScript calls so far cleared. */
    private static ReactContext openedWithNoCalls(AppRunner runner) {
        runner.open(new Intent(AppRunner.app(), MainActivity.class));
        ReactContext react = App.getApp().reactInstanceManager.getCurrentReactContext();
        // Drops whatever the home screen already sent to JavaScript, so get(0) in the payment
        // tests is the payment's first call.
        react.getJSCalls().clear();
        return react;
    }

    @Test
    public void alipayPaymentEndsUnpaid() {
        AppRunner runner = new AppRunner();
        ReactContext react = openedWithNoCalls(runner);
        // Type 1 with an alipay URL. The answer comes later, which is why the test waits before
        // reading the first call, expected as emit, payDone, PAY_CANCEL.
        react.getNativeModule(PayModule.class).pay(1, "https://pay.example/alipay?partner=2088&out_trade_no=T1");

        // Alipay's stand-in answers "cancelled by the user" (6001); JavaScript gets payDone.
        assertTrue(runner.waitFor(() -> !react.getJSCalls().isEmpty(), 5000));
        assertArrayEquals(new Object[]{"emit", "payDone", "PAY_CANCEL"}, react.getJSCalls().get(0));
    }

    @Test
    public void weixinPaymentOnAPhoneWithoutWeChatEnds() {
        AppRunner runner = new AppRunner();
        ReactContext react = openedWithNoCalls(runner);
        // Type 8 with a weixin URL carrying partnerid, prepayid, noncestr, timestamp and sign. No
        // wait follows, so the single OTHER_EXCEPTION event must already be recorded when pay
        // returns.
        react.getNativeModule(PayModule.class).pay(8, "https://pay.example/weixin?partnerid=1900&prepayid=wx1&noncestr=n1&timestamp=1&sign=s1");

        // WeChat takes no request, so JavaScript hears at once that the payment did not start.
        assertEquals(1, react.getJSCalls().size());
        assertArrayEquals(new Object[]{"emit", "payDone", "OTHER_EXCEPTION"}, react.getJSCalls().get(0));
    }

    @Test
    public void shoufuyouPaymentLeftOnItsPageEndsUnpaid() {
        AppRunner runner = new AppRunner();
        ReactContext react = openedWithNoCalls(runner);
        // Type 7 opens ShoufuyouPayActivity instead of answering at once.
        react.getNativeModule(PayModule.class).pay(7, "https://pay.example/shoufuyou?order=T2");

        // The instalment page opens; the user goes back without paying, and JavaScript gets payDone.
        Activity page = runner.follow(5000);
        assertTrue(page instanceof ShoufuyouPayActivity);
        // Nothing is emitted while the page stays open; the event comes only when the page is
        // left.
        assertTrue(react.getJSCalls().isEmpty());
        page.onBackPressed();
        // Called after the back press and before the calls are counted, by which point exactly one
        // PAY_CANCEL emit is expected.
        runner.dropFinished();
        assertEquals(1, react.getJSCalls().size());
        assertArrayEquals(new Object[]{"emit", "payDone", "PAY_CANCEL"}, react.getJSCalls().get(0));
    }
}
