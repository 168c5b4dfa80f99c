/*
 * Shows the user centre through a React Native screen, feeding the JavaScript side with
 * "userInfo", "userExper" and "logOut" events. onViewCreated registers a broadcast receiver and an
 * app event handler, and onDestroyView removes both, so their callbacks only run while the view
 * exists. On resume, when a user is logged in, it sends the cached profile, refreshes experience
 * data and caches the newest sign-in message. The experience response updates App.SELF, re-caches
 * it and broadcasts an update. It then posts to the inherited handler, and handleMessage forwards
 * the stored JSON and unread count to JavaScript.
 */
package com.ixrivel.travel.rn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.ixrivel.im.EMController;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountEvent;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.account.LoginLogoutEvent;
import com.ixrivel.travel.data.User;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.util.CacheUtil;
import com.ixrivel.user.UserProfile;

import elmevan.event.HSZEventManager;
import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCenterReactFragment extends ReactMainFragment implements HSZEventManager.HSZEventHandler {
    private final int HANDLER_UPDATE_USER_EXPERIENCE = 0X03;
    private final int HANDDLER_UPDATE_USER_INFO = 0X04;
    /**
     * Raw JSON of the latest experience response. handleMessage sends it only when it is
     * non-empty.
     */
    private String userExperienceStr;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        App.broadcast.registerReceiver(receiver, new IntentFilter("elmevan.system.BaseApplication.Notifcation"));
        BaseApplication.addEventHandler(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (App.SELF != null) {
            sendUserInfoEvent();
            updateUserExperienceMessage();
            getSignInActivitiesMessage();
        }
    }

    @Override
    public void onDestroyView() {
        App.broadcast.unregisterReceiver(receiver);
        BaseApplication.removeEventHandler(this);
        super.onDestroyView();
    }

    /**
     * Only the first entry of "list" is cached. An empty or missing list leaves the earlier cached
     * message in place.
     */
    public void getSignInActivitiesMessage() {
        if (host == null) {
            return;
        }
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        RequestParams params = HTTP.getSignInActivitiesData();
        if (params == null) {
            return;
        }
        App.http.newCall(params.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {
            @Override
            protected void onComplete(Object result) {
                ELog.i(result.toString());
                try {
                    // A non-object result throws ClassCastException here, which the catch below
                    // only logs.
                    JSONObject jsonData = (JSONObject) result;
                    JSONArray messageArray = jsonData.optJSONArray("list");
                    if (messageArray != null && messageArray.length() > 0) {
                        JSONObject jsonObject = messageArray.optJSONObject(0);
                        if (jsonObject != null) {
                            CacheUtil.insert(CacheUtil.CacheType.CACHE_ID_USER_CENTER_SIGNIN_MESSAGE, jsonObject.toString());
                        }
                        if (messageArray.length() >= 2) {
                            JSONObject jsonObject1 = messageArray.optJSONObject(1);
                        }
                    }
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                }
            }

            @Override
            protected void onError(int code, String msg, Exception ee) {
                ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (ee == null ? null : ee.getMessage()));
            }
        });
    }

    public void updateUserExperienceMessage() {
        // The network check comes before the host check, so the offline toast is attempted even
        // when there is no host.
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        if (host == null) {
            return;
        }
        // A logged-out user gets a toast and is sent to LoginActivity instead of a request.
        if (App.SELF == null) {
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            LoginActivity.start(host);
            return;
        }
        String token = App.SELF.getToken();
        RequestParams params = HTTP.obtainUserExperienceMessage(token);
        if (params == null) {
            return;
        }
        App.http.newCall(params.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {
            @Override
            protected void onComplete(Object result) {
                ELog.i(result.toString());
                try {
                    JSONObject jsonData = (JSONObject) result;
                    // The string is stored before the fields are parsed. If parsing fails later,
                    // the string is kept but no handler message is sent, so JavaScript is not
                    // told.
                    UserCenterReactFragment.this.userExperienceStr = result.toString();

                    int role = UserProfile.json2role(jsonData.optString("role"));
                    int rank = Tools.getInt(jsonData, "rank");
                    int rankSurplus = Tools.getInt(jsonData, "needExperVal");
                    String nextRankTip = jsonData.optString("nextRankTip");
                    int upRate = Tools.getInt(jsonData, "upRate");

                    int unReadNum = Tools.getInt(jsonData, "unReadNum");
                    int Favoureds = Tools.getInt(jsonData, "chanCount");
                    int regards = Tools.getInt(jsonData, "followCount");
                    int fans = Tools.getInt(jsonData, "followedCount");
                    int shineTopics = Tools.getInt(jsonData, "shTopicCount");

                    App.SELF.role = role;
                    App.SELF.rank = rank;
                    App.SELF.rankSurplus = rankSurplus;
                    App.SELF.rankTip = nextRankTip;
                    App.SELF.upRate = upRate;

                    App.SELF.unReadNum = unReadNum;
                    App.SELF.favoureds = Favoureds;
                    App.SELF.regards = regards;
                    App.SELF.fans = fans;
                    App.SELF.shineTopics = shineTopics;
                    // The updated user is cached before the broadcast and the handler message, so
                    // listeners that read CACHE_ID_SELF see the new values.
                    CacheUtil.insert(CacheUtil.CacheType.CACHE_ID_SELF, User.getUserJson(App.SELF));
                    App.broadcast.sendBroadcast(App.createNotifyIntent("elmevan.push.UPDATE"));

                    UserCenterReactFragment.this.handler.sendEmptyMessage(HANDLER_UPDATE_USER_EXPERIENCE);

                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                }
            }

            @Override
            protected void onError(int code, String msg, Exception ee) {
                ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (ee == null ? null : ee.getMessage()));
                // code 10: the token is no longer valid
                if (code == 10) {
                    // Message -1 makes handleMessage show the invalid-token toast and send
                    // "logOut" to JavaScript.
                    UserCenterReactFragment.this.handler.sendEmptyMessage(-1);
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == HANDLER_UPDATE_USER_EXPERIENCE) {
            if (!TextUtils.isEmpty(userExperienceStr)) {
                int unReadMessageNum = 0;
                if(App.SELF != null) {
                    // The badge count stays 0 when no user is logged in at the time the message is
                    // handled.
                    unReadMessageNum = EMController.getUnreadMessagesCount();
                }
                WritableMap params = Arguments.createMap();
                params.putString("data", userExperienceStr);
                params.putInt("badgeCount", unReadMessageNum);
                sendEvent("userExper",params);
            }
        } else if (msg.what == HANDDLER_UPDATE_USER_INFO) {
            sendUserInfoEvent();
        } else if (msg.what == -1) {
            BaseActivity.showToast(host, R.string.err_token_invalid, Toast.LENGTH_SHORT);
            sendEvent("logOut",null);
        }
        return true;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is read before the login check, but nothing happens for a logged-out user.
            String type = intent.getStringExtra("action_type");
            if (App.SELF == null) {
                return;
            }
            if ("update_unread_count".equals(type) ||
                    "elmevan.push.NOTIFICATION".equals(type) ||
                    "elmevan.push.CANCEL_NOTIFICATION".equals(type)) {
                updateUserExperienceMessage();
            } else if ("elmevan.push.SPECIAL_NOTIFICATION".equals(type)) {
                int pushType = intent.getIntExtra("type", 0);
                // Among special notifications, only push type 12 refreshes the experience data.
                if (pushType == 12) {
                    updateUserExperienceMessage();
                }
            }
        }
    };

    @Override
    public boolean handle(HSZEventManager.HSZEvent e) {
        // Returns false in every branch, so events are never marked as consumed here.
        if (isDetached() || host == null) {
            return false;
        }
        if (e instanceof AccountEvent) {
            AccountEvent eventAccount = (AccountEvent) e;
            int type = eventAccount.type;
            if (type == 6) {
                int action = eventAccount.eventAction;
                int from = eventAccount.from;
                // Traced example: type 6, action 3, from 1 shows the unbind-mobile tip; the same
                // event with from 4 shows the unbind-email tip; any other from shows nothing.
                boolean isShowToast = (from == 3) || (from == 1);
                if ((action == 6 || action == 3) && isShowToast) {
                    String toastTip = getString(R.string.account_register_success_unbind_mobile_tip);
                    if (!TextUtils.isEmpty(toastTip)) {
                        showToast(toastTip, Toast.LENGTH_LONG);
                    }
                } else if ((action == 6 || action == 3) && (from == 4)) {
                    String toastTip = getString(R.string.account_register_success_unbind_email_tip);
                    if (!TextUtils.isEmpty(toastTip)) {
                        showToast(toastTip, Toast.LENGTH_LONG);
                    }
                }
            }
        } else if (e instanceof LoginLogoutEvent) {
            LoginLogoutEvent eventLoginLogout = (LoginLogoutEvent) e;
            if (eventLoginLogout.isLogin) {
                sendUserInfoEvent();
            } else {
                sendEvent("logOut",null);
            }
        }
        return false;
    }

    /**
     * "data" is left out when the cache is empty, but the event is still sent with an empty map.
     */
    private void sendUserInfoEvent(){
        String cacheStr = CacheUtil.getCacheData(CacheUtil.CacheType.CACHE_ID_SELF);
        WritableMap params = Arguments.createMap();
        if(!TextUtils.isEmpty(cacheStr)) {
            params.putString("data", cacheStr);
        }
        sendEvent("userInfo", params);
    }
}
