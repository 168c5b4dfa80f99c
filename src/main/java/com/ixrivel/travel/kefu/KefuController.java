/*
 * Drives a "contact customer service" button on a journey-line or product page. obtainKefuDataById
 * asks the server for the service contact, caches it as a user record and posts to a handler,
 * which shows the button if a contact was found and hides it otherwise. Once an id is set, a click
 * runs the optional callback, then either sends the user to log in or sends a text card (title,
 * description, cover, URL) to the service account and opens the chat screen. Contact and card
 * fields survive activity recreation through onSaveInstanceState and onRestoreInstanceState.
 * setKefuView should come before the response arrives, because the handler updates that view.
 */
package com.ixrivel.travel.kefu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.ixrivel.im.ChatActivity;
import com.ixrivel.im.EMController;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

import java.util.TreeMap;

import org.json.JSONObject;

public class KefuController implements Handler.Callback {

    /**
     * Sent as the request's "type" value; it also decides whether the id goes out as "lineId" or
     * "productId".
     */
    public static final String FROM_TYPE_JOURNEY = "line";
    public static final String FROM_TYPE_PRODUCT = "product";

    public KefuController(BaseActivity activity, String fromType) {
        // Fields are read at click time, so later setData calls or restored values are what gets
        // sent. Clicks are ignored until obtainKefuDataById or a restore sets an id.
        onClickListener = new SyncOnClickListener() {
            public void handleEvent(View view) {
                if (!TextUtils.isEmpty(id)) {
                    if(clickCallBack != null) {
                        clickCallBack.onClickCallBack();
                    }

                    KefuController.this.startCharActivity(kefu, title, describle, coverUrl, webUrl);
                }
            }
        };

        this.activity = activity;
        this.fromType = fromType;
    }

    private final int HANDLER_UPDATE = 1;
    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState.
     */
    private final String KEY_DATA = "kefu_data";
    private final String KEY_ID = "kefu_id";
    private final String KEY_TITLE = "kefu_title";
    private final String KEY_DESCRIBLE = "kefu_describle";
    private final String KEY_COVER_URL = "kefu_cover_url";
    private final String KEY_WEB_URL = "kefu_web_url";

    private BaseActivity activity;
    private View viewKefu;
    private Kefu kefu;
    private String id;
    private String fromType;
    private String title;
    private String describle;
    private String coverUrl;
    private String webUrl;
    /**
     * Handler(Callback) binds to the looper of the thread that builds the controller, so the
     * network callback's view update runs on that thread.
     */
    private final Handler handler = new Handler(this);
    private final View.OnClickListener onClickListener;
    private ClickCallBack clickCallBack;

    /**
     * Also attaches the click listener; visibility stays as it is until data arrives or
     * resetViewstate runs.
     */
    public void setKefuView(View viewKefu) {
        this.viewKefu = viewKefu;
        viewKefu.setOnClickListener(onClickListener);
    }

    /**
     * @param id
     * @param args 如果请求是商品的客服,需要传一个参数,为商品类型(productType)
     */
    public void obtainKefuDataById(String id, Object... args) {
        // A null or empty id is ignored: no request is made and the previous id is kept.
        if (!TextUtils.isEmpty(id)) {
            this.id = id;
            int productType = 0;

            if (FROM_TYPE_PRODUCT.equals(fromType)) {
                // Only product pages read args, and args[0] must be an Integer. Example: fromType
                // "product" with obtainKefuDataById("42", 3) gives productType 3.
                if ((args != null) && args.length > 0)
                    productType = ((Integer) args[0]).intValue();
            }

            obtainData(id, fromType, productType);
        }
    }

    /**
     * Card content sent with the first chat message; it is read at click time.
     */
    public void setData(String title, String describle, String coverUrl, String webUrl) {
        this.title = title;
        this.describle = describle;
        this.coverUrl = coverUrl;
        this.webUrl = webUrl;
    }

    public void onSaveInstanceState(Bundle outState) {
        // Saves only once a contact has loaded; otherwise nothing is stored, and a later restore
        // gives nulls, which hides the button.
        if (kefu != null) {
            outState.putString(KEY_ID, this.id);
            outState.putString(KEY_TITLE, this.title);
            outState.putString(KEY_DESCRIBLE, this.describle);
            outState.putString(KEY_COVER_URL, this.coverUrl);
            outState.putString(KEY_WEB_URL, this.webUrl);
            outState.putParcelable(KEY_DATA, kefu);
        }
    }

    /**
     * getString and getParcelable return null for absent keys, so restoring from an empty Bundle
     * clears all fields.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        this.id = savedInstanceState.getString(KEY_ID);
        this.title = savedInstanceState.getString(KEY_TITLE);
        this.describle = savedInstanceState.getString(KEY_DESCRIBLE);
        this.coverUrl = savedInstanceState.getString(KEY_COVER_URL);
        this.webUrl = savedInstanceState.getString(KEY_WEB_URL);
        this.kefu = ((Kefu) savedInstanceState.getParcelable(KEY_DATA));

        if (viewKefu != null) {
            if (kefu == null) {
                ViewTools.setViewVisibility(viewKefu, View.GONE);
            } else {
                ViewTools.setViewVisibility(viewKefu, View.VISIBLE);
            }
        }
    }

    /**
     * Re-applies visibility from the current contact, for example after setKefuView on a new view.
     */
    public void resetViewstate() {
        if (viewKefu != null) {
            if (kefu == null) {
                ViewTools.setViewVisibility(viewKefu, View.GONE);
            } else {
                ViewTools.setViewVisibility(viewKefu, View.VISIBLE);
            }
        }
    }


    private void startCharActivity(Kefu kefu, String title, String describle, String coverUrl, String webUrl) {
        // A null App.SELF is treated as not logged in: the user gets a toast and the login screen
        // instead of the chat.
        if (App.SELF == null) {
            this.activity.showToast(R.string.please_login, Toast.LENGTH_SHORT);
            LoginActivity.start(this.activity);
        } else {
            startChatActivity(this.activity, kefu, title, describle, coverUrl, webUrl);
        }
    }

    private void obtainData(String id, String fromType, int productType) {
        // Without a network, the user only gets a toast; no request is made and the view is left
        // unchanged.
        if (!App.PHONE.isNetworkAvailable()) {
            this.activity.showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            TreeMap<String, String> maps = new TreeMap<>();
            maps.put("type", fromType);

            // Example: journey id "7" gives {lineId=7, type=line}; product id "9" with type 2
            // gives {productId=9, productType=2, type=product}. A productType of 0 or less is left
            // out.
            if (FROM_TYPE_JOURNEY.equals(fromType)) {
                maps.put("lineId", id);
            } else {
                maps.put("productId", id);

                if (productType > 0) {
                    maps.put("productType", String.valueOf(productType));
                }
            }

            RequestParams params = HTTP.getKefuData(maps);

            // If HTTP.getKefuData returns null, no request is sent.
            if (params != null) {
                App.http.newCall(params.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {
                    protected void onComplete(Object data) {
                        ELog.i(data.toString());
                        try {
                            JSONObject jsonObject = (JSONObject) data;
                            String imServiceId = jsonObject.optString("imService");

                            // Only a response with a non-empty imService sets a contact; otherwise
                            // kefu keeps its earlier value, which is null on the first load.
                            if (!TextUtils.isEmpty(imServiceId)) {
                                kefu = new Kefu(jsonObject);
                                BaseUser baseUser = new BaseUser();
                                // Stores the service's name and avatar as a user record under the
                                // fixed id -100, cached by IM id under "simple_userinfo" with the
                                // current time.
                                baseUser.id = -100;
                                baseUser.imId = kefu.imServiceId;
                                baseUser.nickname = kefu.nickName;
                                baseUser.avatarUrl = kefu.avatarUrl;

                                Cache cache = new Cache(Cache.getCacheId("simple_userinfo", null, baseUser.getImId()),
                                        BaseUser.toJsonString(baseUser), System.currentTimeMillis());

                                Cache.insert(cache, App.DB);
                            }
                            // Sent whether or not a contact was found; an exception above skips
                            // it, so visibility stays unchanged.
                            KefuController.this.handler.sendEmptyMessage(HANDLER_UPDATE);
                        } catch (Exception e) {
                            ELog.e(e);
                            e.printStackTrace();

                        }
                    }

                    // Errors are only logged; the button keeps its current state.
                    protected void onError(int code, String msg, Exception e) {
                        ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                    }
                });
            }
        }
    }

    public boolean handleMessage(Message msg) {
        if (msg.what == HANDLER_UPDATE) {
            if (this.kefu == null) {
                ViewTools.setViewVisibility(viewKefu, View.GONE);
            } else {
                ViewTools.setViewVisibility(viewKefu, View.VISIBLE);
            }
        }

        // Returns true for every message, so all messages count as handled.
        return true;
    }


    /**
     * Runs on every accepted click before the login check, so it fires even when the user is sent
     * to log in.
     */
    public interface ClickCallBack {
        void onClickCallBack();
    }

    public void setClickCallBack(ClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    public static void startChatActivity(Activity activity, Kefu kefu, String title, String describle, String coverUrl, String webUrl) {
        // If the IM service is not logged in, this starts the IM login and returns without opening
        // the chat, so the user must tap again.
        if (!App.EASEMOB.isLogin()) {
            BaseActivity.showToast(activity, R.string.im_logining, Toast.LENGTH_SHORT);
            EMController.login(App.SELF.easemobId, App.SELF.easemobPwd, activity);
        } else {
            try {
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                // The title becomes the text body; the card fields go into message extensions.
                TextMessageBody body = new TextMessageBody(title);
                message.addBody(body);
                message.setReceipt(kefu.imServiceId);

                ChatActivity.setUserInfoAttribute(message);
                ChatActivity.setTextAndPictureExt(message, title, describle, coverUrl, webUrl);

                if (!TextUtils.isEmpty(kefu.imSkillGroupId)) {
                    ChatActivity.pointToSkillGroup(message, kefu.imSkillGroupId);
                }

                EMChatManager.getInstance().sendMessage(message);
                EMConversation emConversation = EMChatManager.getInstance().getConversation(kefu.imServiceId);
                // The sent card is removed from the local conversation, so it does not appear in
                // the local history.
                emConversation.removeMessage(message.getMsgId());
            } catch (EaseMobException e) {
                ELog.e(e);
                e.printStackTrace();
            }
            // Runs even when sending threw EaseMobException, so the chat still opens.
            activity.startActivity(ChatActivity.createOpenIntent(activity, kefu.imServiceId, kefu.nickName, kefu.avatarUrl));
        }
    }
}
