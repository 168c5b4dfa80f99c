/*
 * Maps navigation requests from JavaScript to native screens. routeToNative takes a URL: an
 * app-scheme URL is opened with an ACTION_VIEW intent, and an http or https URL opens the in-app
 * browser. route compares a page name against the names of the Page constants, plus one literal,
 * in a single if-else chain, and reads that page's arguments from the ReadableMap; names it does
 * not match go to userCenterRoute, and names matched nowhere do nothing. Every navigation starts
 * from the current Activity, and route does nothing when no Activity is attached. showToast and
 * shareBtnTapped pass their input on to the toast helper and to the host activity's handler.
 */
package com.ixrivel.travel.rn.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.shine.topic.Info;
import com.ixrivel.travel.App;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.account.center.MoreSettingFragment;
import com.ixrivel.travel.account.center.MyPostAndTopicActivity;
import com.ixrivel.travel.account.center.SignInMessage;
import com.ixrivel.travel.account.center.TravelListActivity;
import com.ixrivel.travel.account.center.TravelToolsActivity;
import com.ixrivel.travel.account.center.favorite.MyFavoriteActivity;
import com.ixrivel.travel.account.center.journey.MyJourneyActivity;
import com.ixrivel.travel.account.center.message.MessageActivity;
import com.ixrivel.travel.account.register.RegisterFirstActivity;
import com.ixrivel.travel.account.setting.UserSettingActivity;
import com.ixrivel.travel.index.search.FullSearchActivity;
import com.ixrivel.travel.journey.JourneyDetailActivity;
import com.ixrivel.travel.kefu.Kefu;
import com.ixrivel.travel.kefu.KefuController;
import com.ixrivel.travel.plantrip.PlanActivity;
import com.ixrivel.travel.rn.BaseReactActivity;
import com.ixrivel.travel.rn.OrderActivity;
import com.ixrivel.travel.shine.list.ShineCollectionActivity;
import com.ixrivel.travel.shine.wanfa.draft.DraftActivity;
import com.ixrivel.travel.user.UserProfileActivity;
import com.ixrivel.travel.util.CacheUtil;
import com.ixrivel.travel.util.ToastUtil;
import com.ixrivel.travel.webbrowser.WebBrowserActivity;

import elmevan.system.ELog;

import org.json.JSONException;
import org.json.JSONObject;

//rn统一路由管理模块
public class NavigatorModule extends ReactContextBaseJavaModule {

    /**
     * JavaScript looks up the module by this exact string.
     */
    private final static String MODULE_NAME = "NavigatorModule";

    public NavigatorModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void showToast(String text, int duration) {
        // The duration goes to ToastUtil unchanged.
        ToastUtil.show(text, duration);
    }

    @ReactMethod
    public void routeToNative(String url) {
        // The URL is logged before the empty check, so null and empty values are logged too.
        ELog.i(url);
        if (!TextUtils.isEmpty(url)) {
            Activity activity = getCurrentActivity();
            try {
                // The prefix checks are case-sensitive, and a URL with any other scheme matches
                // neither branch and is ignored.
                if (url.startsWith("youputrip:")) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    String userLevelExplain = activity.getString(R.string.user_identity_experience_point_url);
                    // Only an exact match with the string resource gives the browser a title;
                    // every other web URL opens with an empty title.
                    if (userLevelExplain.equals(url)) {
                        String title = activity.getString(R.string.user_identity_experience_point);
                        WebBrowserActivity.start(activity, title, url, null, "");
                    } else {
                        WebBrowserActivity.start(activity, "", url, null, "");
                    }
                }
            } catch (Exception e) {
                // A failure to start the activity, such as no handler for the intent, is reported
                // by message to the analytics error log and then swallowed.
                MobclickAgent.reportError(App.getApp(), e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @ReactMethod
    public void route(String targetPage, ReadableMap params) {
        // Exceptions from missing keys, wrong value types or number parsing are caught below and
        // only printed, so a malformed request does nothing.
        try {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                // The names are compared with equals, so the match is exact and case-sensitive.
                if (Page.close.name().equals(targetPage)) {
                    activity.finish();
                } else if (Page.call.name().equals(targetPage)) {
                    Uri data = Uri.parse("tel:" + params.getString("call"));
                    Intent intent = new Intent(Intent.ACTION_CALL, data);
                    // The call starts only if CALL_PHONE is already granted; otherwise nothing
                    // happens and no permission is requested.
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                        activity.startActivity(intent);
                } else if (Page.login.name().equals(targetPage)) {
                    LoginActivity.start(activity);
                } else if (Page.regist.name().equals(targetPage)) {
                    RegisterFirstActivity.start(activity, true);
                } else if (Page.journey.name().equals(targetPage)) {
                    // A hidSpot of 0 passes true, and any other number passes false.
                    JourneyDetailActivity.start(
                            activity, params.getString("id"), params.getInt("hidSpot") == 0
                    );
                } else if (Page.plan.name().equals(targetPage)) {
                    // countryId arrives as a string and is parsed here, so "86" becomes 86, and
                    // non-numeric text ends in the outer catch.
                    PlanActivity.start(activity, false, Integer.parseInt(params.getString("countryId")));
                } else if (Page.mail.name().equals(targetPage)) {
                    MainActivity.start(activity, 2, null, false);
                } else if (Page.playerTrip.name().equals(targetPage)) {
                    String productId = params.getString("id");
                    // The type is fixed at -1 here, while pDetail reads the type from params.
                    OrderActivity.startProductDetail(activity, productId, -1);
                } else if (Page.askDesigner.name().equals(targetPage)) {
                    Kefu kefu = new Kefu(params);
                    String title = params.getString("title");
                    String productId = params.getString("productId");
                    // The title and productId are joined into a single text, so "Rome" and "7"
                    // give "RomeproductId = 7".
                    KefuController.startChatActivity(activity, kefu, title + "productId = " + productId, null, null, null);
                } else if (Page.search.name().equals(targetPage)) {
                    String skipWhere = "4";
                    // The fixed value "4" is turned into the int 4 for the search screen.
                    FullSearchActivity.start(activity, Integer.valueOf(skipWhere));
                } else if (Page.tehuiOrder.name().equals(targetPage)) {
                    OrderActivity.startTehuiOrder(activity, null);
                } else if (Page.pList.name().equals(targetPage)) {
                    // tripType must be a number, and the second argument is always the string "0".
                    OrderActivity.startTehuiList(activity, params.getInt("tripType"), "0");
                } else if (Page.pDetail.name().equals(targetPage)) {
                    OrderActivity.startProductDetail(activity, params.getString("id"), params.getInt("type"));
                } else if (Page.focusList.name().equals(targetPage)) {
                    int fansType = params.getInt("fansType");
                    String id;
                    // For fansType 2 there is no numeric fallback, so userId must be a string
                    // there.
                    if (2 == fansType)
                        id = params.getString("userId");
                    else {
                        // userId may arrive as a string or as a number
                        try {
                            id = params.getString("userId");
                        } catch (Exception e) {
                            id = String.valueOf(params.getInt("userId"));
                        }
                    }
                    OrderActivity.startRegardsList(activity, fansType, id);
                } else if ("userDetail".equals(targetPage)) {
                    String id = params.getString(ShineModule.KEY_DATA_ID);
                    String type = params.getString(ShineModule.KEY_TYPE);
                    // An empty id or an unknown type opens nothing.
                    if (!TextUtils.isEmpty(id)) {
                        if (ShineModule.PARAMS_COUNTRY.equals(type)) {
                            ShineCollectionActivity.start(activity, Integer.valueOf(id), ShineModule.PARAMS_COUNTRY, null);
                        } else if (ShineModule.PARAMS_CITY.equals(type)) {
                            ShineCollectionActivity.start(activity, Integer.valueOf(id), ShineModule.PARAMS_CITY, null);
                        } else if (ShineModule.PARAMS_POI.equals(type)) {
                            // For poi the type passed on is Info.InfoType.POI.type() rather than
                            // the incoming string.
                            ShineCollectionActivity.start(activity, Integer.valueOf(id), Info.InfoType.POI.type(), null);
                        } else if (ShineModule.PARAMS_MEMBER.equals(type)) {
                            UserProfileActivity.start(activity, Integer.valueOf(id));
                        }
                    }
                } else if (Page.lucky.name().equals(targetPage)) {
                    // The sign-in message comes from the cache, not from params, and nothing
                    // happens when that cache is empty.
                    String cacheStr = CacheUtil.getCacheData(CacheUtil.CacheType.CACHE_ID_USER_CENTER_SIGNIN_MESSAGE, true);
                    if (!TextUtils.isEmpty(cacheStr)) {
                        JSONObject object;
                        try {
                            object = NBSJSONObjectInstrumentation.init(cacheStr);
                            SignInMessage signInMessage = new SignInMessage(object);
                            // The browser opens only when the parsed message has a URL; JSON that
                            // fails to parse is logged and opens nothing.
                            if (!TextUtils.isEmpty(signInMessage.url)) {
                                WebBrowserActivity.start(activity, signInMessage.loginTip, signInMessage.url, signInMessage.shareData, "indexactivity");
                            }
                        } catch (JSONException e) {
                            ELog.e(e);
                            e.printStackTrace();
                        }
                    }
                } else if (Page.checkDetail.name().equals(targetPage)) {
                    // Like plan, this parses countryId from a string.
                    TravelListActivity.start(activity, Integer.valueOf(params.getString("countryId")));
                } else {
                    // Every name not matched above gets a second chance in userCenterRoute.
                    userCenterRoute(activity, targetPage, params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the account-center pages for an Activity that route has already checked is non-null.
     * A name that matches none of them is ignored without an error.
     */
    private void userCenterRoute(Activity activity, String targetPage, ReadableMap params) {
        if (Page.setting.name().equals(targetPage)) {
            Intent intent = new Intent(activity, FragmentWrapperActivity.class);
            // The wrapper activity is told which fragment to show by the fully qualified class
            // name stored in the "fragment" extra.
            intent.putExtra("fragment", MoreSettingFragment.class.getName());
            activity.startActivity(intent);
        } else if (Page.personInfor.name().equals(targetPage)) {
            Intent intent = new Intent(activity, UserSettingActivity.class);
            activity.startActivity(intent);
        } else if (Page.messageList.name().equals(targetPage)) {
            MessageActivity.start(activity);
        } else if (Page.consultResult.name().equals(targetPage)) {
            Intent intent = new Intent(activity, MyJourneyActivity.class);
            activity.startActivity(intent);
        } else if (Page.myOrders.name().equals(targetPage)) {
            OrderActivity.startOrderList(activity);
        } else if (Page.myFavo.name().equals(targetPage)) {
            MyFavoriteActivity.start(activity, 0);
        } else if (Page.tailor.name().equals(targetPage)) {
            OrderActivity.startPrivateOrder(activity, "general", null, null);
        } else if (Page.myShine.name().equals(targetPage)) {
            Intent intent = new Intent(activity, MyPostAndTopicActivity.class);
            activity.startActivity(intent);
        } else if (Page.draft.name().equals(targetPage)) {
            DraftActivity.start(activity);
        } else if (Page.travelTool.name().equals(targetPage)) {
            Intent intent = new Intent(activity, TravelToolsActivity.class);
            activity.startActivity(intent);
        } else if (Page.myCoupon.name().equals(targetPage)) {
            OrderActivity.startCouponList(activity);
        } else if (Page.myOrder.name().equals(targetPage)) {
            // myOrder and myOrders are separate pages: myOrders opens the order list, and myOrder
            // opens the tehui order list.
            OrderActivity.startTehuiOrderList(activity);
        } else if (Page.checklist.name().equals(targetPage)) {
            OrderActivity.startMyTravelList(activity);
        } else if (Page.purposeList.name().equals(targetPage)) {
            OrderActivity.startPurposeList(activity);
        }
    }

    @ReactMethod
    public void shareBtnTapped(final ReadableMap params) {
        Activity activity = getCurrentActivity();
        // Only hosts that are BaseReactActivity get the share request; any other Activity, or none
        // at all, drops it.
        if (null != activity && activity instanceof BaseReactActivity){
            BaseReactActivity baseReactActivity = (BaseReactActivity) activity;
            // The params are sent as a message with what 2 to the host's handler, so they are
            // handled on that handler's thread after this method returns.
            baseReactActivity.handler.sendMessage(baseReactActivity.handler.obtainMessage(2, params));
        }
    }

    /**
     * route matches on name(), so each constant's spelling is the exact string JavaScript must
     * send, and renaming a constant changes the accepted page name.
     */
    enum Page {
        login,
        regist,
        journey,
        plan,
        mail,
        playerTrip,
        askDesigner,
        search,
        tehuiOrder,
        close,
        call,
        pList,
        pDetail,
        focusList,
        lucky,
        setting,
        personInfor,
        messageList,
        consultResult,
        myOrders,
        myFavo,
        tailor,
        myShine,
        draft,
        travelTool,
        myCoupon,
        myOrder,
        checklist,
        checkDetail,
        purposeList
    }
}
