/*
 * Builds launch intents for one activity that hosts React Native screens. Each helper makes a
 * Bundle whose component key holds an enum constant's name, adds that screen's props, and puts the
 * bundle into the intent as extras. onCreate hands all the extras to the React root view as launch
 * options. getProductDetailBundle, getProductDetailIntent and getCouponListIntent return the
 * bundle or intent without starting it; every other public helper starts the activity at once.
 */
package com.ixrivel.travel.rn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Host of the React Native order screens: product detail, deal lists and orders, private orders,
 * coupons, follow lists, travel checklists and purposes. Every screen runs in the "OrderMain"
 * module; the "component" key of the launch options picks the screen, the other keys are its
 * props.
 */
public class OrderActivity extends BaseReactActivity {

    /**
     * startReactApplication runs the JS application registered under this exact name.
     */
    public static final String MODULE_NAME = "OrderMain";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All extras, the component key included, reach the root component as its initial props.
        reactRootView.startReactApplication(reactInstanceManager, MODULE_NAME, getIntent().getExtras());
    }

    /**
     * id is sent as a string and type as an int, and the JS side reads them under those keys.
     */
    public static Bundle getProductDetailBundle(String id, int type) {
        Bundle bundle = getBundle(Component.productDetail);
        bundle.putString("id", id);
        bundle.putInt("type", type);
        return bundle;
    }

    public static Intent getProductDetailIntent(Context context, String id, int type) {
        return getIntent(context, getProductDetailBundle(id, type));
    }

    public static void startProductDetail(Context context, String id, int type) {
        context.startActivity(getProductDetailIntent(context, id, type));
    }

    public static void startTehuiList(Context context, int tripType, String id) {
        Bundle bundle = getBundle(Component.tehuiList);
        bundle.putInt("tripType", tripType);
        bundle.putString("id", id);
        start(context, bundle);
    }

    public static void startTehuiOrder(Context context, String id) {
        Bundle bundle = getBundle(Component.tehuiOrder);
        bundle.putString("id", id);
        start(context, bundle);
    }

    public static void startTehuiOrderList(Context context) {
        start(context, getBundle(Component.tehuiOrderList));
    }

    /**
     * fansType and userId are passed through unchanged as props.
     */
    public static void startRegardsList(Context context, int fansType, String userId) {
        Bundle bundle = getBundle(Component.regardsList);
        bundle.putInt("fansType", fansType);
        bundle.putString("userId", userId);
        start(context, bundle);
    }

    /**
     * The three "from" values are forwarded as string props and may be null.
     */
    public static void startPrivateOrder(Context context, String fromType, String fromId, String fromTitle) {
        Bundle bundle = getBundle(Component.privateOrder);
        bundle.putString("fromType", fromType);
        bundle.putString("fromId", fromId);
        bundle.putString("fromTitle", fromTitle);
        start(context, bundle);
    }

    public static void startOrderList(Context context) {
        start(context, getBundle(Component.orderList));
    }

    public static Intent getCouponListIntent(Context context) {
        return getIntent(context, getBundle(Component.couponList));
    }

    public static void startCouponList(Context context) {
        context.startActivity(getCouponListIntent(context));
    }

    public static void startMyTravelList(Context context) {
        start(context, getBundle(Component.myTravelList));
    }

    public static void startPurposeList(Context context) {
        start(context, getBundle(Component.purposeList));
    }

    /**
     * Uses name(), so renaming an enum constant changes the value the JS side receives.
     */
    private static Bundle getBundle(Component component) {
        Bundle bundle = new Bundle();
        // The key constant comes from BaseReactFragment, so this activity and that fragment use
        // the same key.
        bundle.putString(BaseReactFragment.KEY_COMPONENT, component.name());
        return bundle;
    }

    private static Intent getIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    private static void start(Context context, Bundle bundle) {
        context.startActivity(getIntent(context, bundle));
    }

    /**
     * The constant names themselves are the strings sent as the component value.
     */
    enum Component {
        productDetail,
        tehuiList,
        tehuiOrder,
        tehuiOrderList,
        regardsList,
        privateOrder,
        orderList,
        couponList,
        myTravelList,
        purposeList,
    }
}
