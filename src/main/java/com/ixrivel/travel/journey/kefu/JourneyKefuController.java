/*
 * Links a journey page to customer-service chat in two steps. obtainKefuDataByLineId requests the
 * agent for a line asynchronously and caches the agent's IM id, nickname and avatar as a user
 * record. It announces the result by dispatching a JourneyEvent whose bundle holds the Kefu under
 * "data", or null when the reply has no IM id. The caller then passes that Kefu to
 * startCharActivity. That method needs both an app user and a logged-in IM session; it sends the
 * journey card to the agent and opens the chat screen.
 */
package com.ixrivel.travel.journey.kefu;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.im.ChatActivity;
import com.ixrivel.im.EMController;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.journey.event.JourneyEvent;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.system.db.Cache;

import org.json.JSONObject;

/**
 * 联系客服的入口控制.获取客服数据和跳转聊天页面的控制
 *
 */
public class JourneyKefuController {
    private BaseActivity activity;
    /**
     * Source type passed to the request builder; marks the lookup as one by line.
     */
    private final String FROM_TYPE_JOURNEY = "line";

    /**
     * @param activity 宿主
     */
    public JourneyKefuController(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * A null or empty id is ignored silently: no request is made and no event is dispatched.
     */
    public void obtainKefuDataByLineId(String lineId) {
        if (!TextUtils.isEmpty(lineId)) {
            obtainData(lineId, FROM_TYPE_JOURNEY);
        }
    }


    /**
     * @param kefu                    {@link Kefu}
     * @param journeyTitle            行程标题 {@link ChatActivity#setTextAndPictureExt}
     * @param journeyDescrible        行程描述 {@link ChatActivity#setTextAndPictureExt}
     * @param journeyCoverUrl         行程封面连接 {@link ChatActivity#setTextAndPictureExt}
     * @param journeyUrl              行程连接 {@link ChatActivity#setTextAndPictureExt}
     */
    public void startCharActivity(Kefu kefu, String journeyTitle, String journeyDescrible, String journeyCoverUrl, String journeyUrl) {
        // Both guard branches end the flow. With no app user the login screen opens. With a user
        // but no IM session an IM login is started. In either case nothing is sent and chat is not
        // opened, so the caller must trigger this again afterwards.
        if (App.SELF == null) {
            activity.showToast(R.string.please_login, Toast.LENGTH_SHORT);
            LoginActivity.start(activity);
        } else if (!App.EASEMOB.isLogin()) {
            BaseActivity.showToast(activity, R.string.im_logining, Toast.LENGTH_SHORT);
            EMController.login(App.SELF.easemobId, App.SELF.easemobPwd, activity);
        } else {
            try {
                //发送预定行程信息
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                // The body text is a readable fallback; the journey details travel in the ext that
                // setTextAndPictureExt sets below.
                message.addBody(new TextMessageBody("已发送行程:" + journeyTitle));
                message.setReceipt(kefu.imServiceId);
                ChatActivity.setUserInfoAttribute(message); //设置用户属性(头像昵称粉丝等级等)
                ChatActivity.setTextAndPictureExt(message, journeyTitle, journeyDescrible, journeyCoverUrl, journeyUrl);//设置消息Ext
                // Routing to a skill group is added only when the reply carried a non-empty group.
                if (!TextUtils.isEmpty(kefu.imSkillGroupId)) {
                    ChatActivity.pointToSkillGroup(message, kefu.imSkillGroupId); //指定技能组
                }

                EMChatManager.getInstance().sendMessage(message);
                //删除Conversation本地消息
                EMConversation conversation=EMChatManager.getInstance().getConversation(kefu.imServiceId);
                // The sent card is deleted from the local conversation with this agent right after
                // sending, so it is not kept in local history.
                conversation.removeMessage(message.getMsgId());
            } catch (EaseMobException e) {
                // Only EaseMobException is caught here; the chat screen still opens after it.
                e.printStackTrace();
            }
            //跳转ChatActivity(发送失败仍跳转)
            activity.startActivity(ChatActivity.createOpenIntent(
                    activity, kefu.imServiceId, kefu.nickName, kefu.avatarUrl));
        }
    }

    private void obtainData(String sourceId, String typeUrl) {
        // When offline, only a toast is shown: no request is made and no event is dispatched.
        if (!App.PHONE.isNetworkAvailable()) {
            activity.showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            RequestParams params = HTTP.getKefuData(typeUrl, sourceId);
            // A null params object also means no request and no event.
            if (params != null) {
                OkHttpClient http = App.http;
                Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
                NBSOkHttp2Instrumentation.newCall(http, request).enqueue(new JsonHttpResponse() {
                    @Override
                    protected void onComplete(Object obj) {
                        ELog.i(obj.toString());
                        try {
                            Kefu kefu = null;
                            JSONObject j = (JSONObject) obj;
                            // optString returns an empty string, not null, for a missing key, so
                            // this check covers both an absent id and a blank one.
                            String imServiceId = j.optString("imService");
                            if (!TextUtils.isEmpty(imServiceId)) {
                                // When the id is empty, kefu stays null, yet the event below is
                                // still dispatched. Listeners must therefore handle a null "data"
                                // parcelable.
                                kefu = new Kefu((JSONObject) obj);
                                //缓存到数据库 ChatActivity设置用户属性
                                BaseUser user = new BaseUser();
                                // The record uses the fixed id -100. Its cache key is built from
                                // the agent's IM id, so repeated lookups of the same agent share
                                // one key.
                                user.id = -100;
                                user.imId = kefu.imServiceId;
                                user.nickname = kefu.nickName;
                                user.avatarUrl = kefu.avatarUrl;
                                Cache cache = new Cache(Cache.getCacheId("simple_userinfo", null, user.getImId()), BaseUser.toJsonString(user), System.currentTimeMillis());
                                Cache.insert(cache, App.DB);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("data", kefu);
                            // The numeric codes 5 and 4 are what identify this result to event
                            // listeners.
                            JourneyEvent event = new JourneyEvent(5, 4, bundle);
                            BaseApplication.dispatchEvent(event);
                        } catch (Exception e) {
                            ELog.e(e);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onError(int errorCode, String errorMessage, Exception e) {
                        // Errors are only logged. No event follows, so listeners receive nothing
                        // for a failed request.
                        ELog.e("Error:" + errorCode + " Msg:" + errorMessage + " Exception:" + (e == null ? null : e.getMessage()));
                    }
                });
            }
        }
    }


}
