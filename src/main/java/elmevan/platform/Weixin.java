/*
 * Wraps the WeChat SDK for three flows that share one IWXAPI handle: sign-in, profile lookup and
 * sharing. authorize or shareInit must run first, since both create and register the handle that
 * handlerIntent, isSupportFriends and share use. For sign-in, authorize sends an auth request,
 * onResp stores the returned code and calls listener.onComplete, and the Runnable from
 * getUserProfileTask trades that code for a token and then fetches the user's profile. share
 * builds a media message with a small thumbnail and sends it to a chat or to the timeline.
 */
package elmevan.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;

import elmevan.system.ELog;
import elmevan.util.ImageTools;

import org.json.JSONObject;

public abstract class Weixin extends PlatformAdapter implements IWXAPIEventHandler {
    /**
     * Share targets. share only tests for SHARE_TYPE_FRIEND; every other value, these three
     * included, goes to the timeline scene.
     */
    public static final int SHARE_TYPE_NORMAL = 0x0100;
    public static final int SHARE_TYPE_FRIEND = 0x0001;
    public static final int SHARE_TYPE_CIRCLE = 0x0010;
    public static final int SHARE_TYPE_WEB =    0x1000;

    public final static String RESPONSE_ACTION = "elmevan.platform.weixin.Response";
    public final static String STATE_AUTH = "auth";

    /**
     * Set by authorize and by shareInit, and null until one of them runs.
     */
    protected IWXAPI weixin;
    /**
     * Auth code saved by onResp and sent by the profile task to the access_token endpoint, so the
     * task must run after a successful auth response.
     */
    protected String code;

    /**
     * Byte cap handed to ImageTools.toBytes for thumbnails: 32 * 1024 = 32768 bytes.
     */
    private final long IMAGE_MAX_BYTES = 32 * 1024L;
    private boolean isAppInstalled = false;

    public abstract String getAppSecret();

    public Weixin(PlatformListener listener) {
        super(listener);
    }

    @Override
    public void authorize(Activity activity) {
        // A null activity does nothing, and no listener callback follows.
        if (activity != null) {
            // The inherited action field is set to 0 for authorize, 1 for the profile task and 2
            // for sharing.
            action = 0;

            weixin = WXAPIFactory.createWXAPI(activity, getAppKey());
            weixin.registerApp(getAppKey());

            // When WeChat is absent the method returns without calling the listener, so callers
            // read isInstall to learn why nothing happened.
            if (!weixin.isWXAppInstalled()) {
                isAppInstalled = false;
                return;
            } else {
                isAppInstalled = true;
            }

            final SendAuth.Req req = new SendAuth.Req();

            // The current time in milliseconds serves as the request's transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.scope = "snsapi_userinfo";
            req.state = STATE_AUTH;
            weixin.sendReq(req);
        }
    }

    public boolean isSupportFriends() {
        // True when the SDK's reported support level is at or above this fixed threshold. It reads
        // the handle, so it needs authorize or shareInit first.
        return weixin.getWXAppSupportAPI() >= 0x21020001;
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only an OK SendAuth response stores a code and completes. An OK response of any other
        // type, such as a share result, calls no listener. Cancel goes to onCancel, and every
        // other error code, denied auth included, goes to onFailed with the response.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (baseResp instanceof SendAuth.Resp) {
                final SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                this.code = resp.code;
                listener.onComplete();
            }
        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.onCancel();
        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
            listener.onFailed(baseResp);
        } else {
            listener.onFailed(baseResp);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        ELog.i("");
    }

    @Override
    public void handlerIntent(Intent intent) {
        // Hands the intent to the SDK, which calls back onReq or onResp on this object.
        weixin.handleIntent(intent, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public Runnable getUserProfileTask() {
        // action is set when the task is created, not when it runs.
        action = 1;
        return new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder url = new StringBuilder();

                    url.append("https://api.weixin.qq.com/sns/oauth2/access_token?");
                    HTTP.addParma(url, "appid", getAppKey());
                    HTTP.addParma(url, "secret", getAppSecret());
                    HTTP.addParma(url, "code", code);
                    HTTP.addParma(url, "grant_type", "authorization_code");

                    Request.Builder req = new Request.Builder().url(url.toString()).get();
                    // execute is a blocking OkHttp call, so the Runnable has to run off the main
                    // thread.
                    Response resp = NBSOkHttp2Instrumentation.newCall(App.http, NBSOkHttp2Instrumentation.build(req)).execute();

                    // A non-2xx status closes the body and reports errConnection. JSON errors,
                    // such as a missing openid or access_token read with getString, throw and
                    // reach the catch below.
                    if (!resp.isSuccessful()) {
                        resp.body().close();
                        listener.onFailed(errConnection);
                    } else {
                        final String jsonString = resp.body().string();

                        final JSONObject json = NBSJSONObjectInstrumentation.init(jsonString);
                        uid = json.getString("openid");
                        accessToken = json.getString("access_token");
                        // expires_in is in seconds. A value of 7200 gives now + 7,200,000 ms.
                        expires = System.currentTimeMillis() + json.getLong("expires_in") * 1000;
                        jsonInfo = jsonString;

                        url.delete(0, url.length());
                        url.append("https://api.weixin.qq.com/sns/userinfo?");
                        HTTP.addParma(url, "access_token", accessToken);
                        HTTP.addParma(url, "openid", uid);

                        req = new Request.Builder().url(url.toString()).get();
                        resp = NBSOkHttp2Instrumentation.newCall(App.http, NBSOkHttp2Instrumentation.build(req)).execute();

                        if (!resp.isSuccessful()) {
                            resp.body().close();
                            listener.onFailed(errConnection);
                        } else {
                            final String userInfoJsonString = resp.body().string();
                            ELog.i(userInfoJsonString);

                            final JSONObject userInfoJson = NBSJSONObjectInstrumentation.init(userInfoJsonString);
                            // uid first holds openid and is replaced here by unionid. optString
                            // yields an empty string when unionid is absent.
                            uid = userInfoJson.optString("unionid");
                            nickname = userInfoJson.optString("nickname");
                            avatarUrl = userInfoJson.optString("headimgurl");
                            // WeChat reports sex 1 for male
                            gender = (userInfoJson.optInt("sex") == 1 ? 0 : 1);
                            // A sex of 1 maps to gender 0, and any other value, 2 or a missing
                            // field alike, maps to 1.
                            listener.onComplete();
                        }
                    }
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                    listener.onFailed(e);
                }
            }
        };
    }

    @Override
    public void shareInit(Activity activity) {
        action = 2;

        weixin = WXAPIFactory.createWXAPI(activity, getAppKey());
        weixin.registerApp(getAppKey());

        // Records whether WeChat is installed for isInstall. Unlike authorize, the handle stays
        // set either way.
        if (weixin.isWXAppInstalled()) {
            isAppInstalled = true;
        } else {
            isAppInstalled = false;
        }
    }

    @Override
    public boolean isInstall() {
        return isAppInstalled;
    }

    /**
     * Returns null for an empty path or when decoding, scaling or clipping yields no bitmap. A
     * squareSize of -1 becomes 150. Each intermediate bitmap is recycled as soon as the next one
     * exists.
     */
    private byte[] createImageBytesByPath(String imagePath, int squareSize, boolean clip2square) {
        byte[] bytes = null;
        if (!TextUtils.isEmpty(imagePath)) {
            final Bitmap img = ImageTools.decodeSourceFile(imagePath);
            if (img != null) {
                final float rate = ImageTools.rate(img.getWidth(), img.getHeight(), squareSize == -1 ? 150f : squareSize);
                final Bitmap scaleImg = ImageTools.scale(img, rate);

                img.recycle();

                if (scaleImg != null) {
                    if (clip2square) {
                        final Bitmap clipImg = ImageTools.clip2square(scaleImg, true);
                        scaleImg.recycle();

                        if (clipImg != null) {
                            bytes = ImageTools.toBytes(clipImg, 100, IMAGE_MAX_BYTES);
                            clipImg.recycle();
                        }
                    } else {
                        bytes = ImageTools.toBytes(scaleImg, 100, IMAGE_MAX_BYTES);
                        scaleImg.recycle();
                    }
                }
            }
        }
        return bytes;
    }

    @Override
    public void share(Context context, ShareData data, int maxSize) throws Exception {
        action = 2;

        // Thumbnails are clipped to a square unless mode is 1. When no thumbnail can be made, the
        // app logo drawable is encoded under the same byte cap.
        byte[] thumbData = createImageBytesByPath(data.imagePath, 150, data.mode != 1);
        if (thumbData == null) {
            Bitmap iconBitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.logo);
            if (iconBitmap != null) {
                thumbData = ImageTools.toBytes(iconBitmap, 100, IMAGE_MAX_BYTES);
                iconBitmap.recycle();
            }
        }

        // Title is cut to its first 30 characters and content to its first 40, and null or empty
        // becomes "". A 45-character title keeps characters 0 to 29.
        data.title = TextUtils.isEmpty(data.title) ? "" : data.title.length() > 30 ? data.title.substring(0, 30) : data.title;
        data.content = TextUtils.isEmpty(data.content) ? "" : data.content.length() > 40 ? data.content.substring(0, 40) : data.content;

        WXMediaMessage.IMediaObject obj;
        // Mode 1 sends the image file when there is a path and otherwise a text object holding the
        // truncated title. Every other mode sends a webpage object for data.url.
        if (data.mode == 1) {
            if (!TextUtils.isEmpty(data.imagePath)) {
                obj = new WXImageObject();
                ((WXImageObject)obj).imagePath = data.imagePath;
            } else {
                obj = new WXTextObject(data.title);
            }
        } else {
            obj = new WXWebpageObject(data.url);
        }

        final WXMediaMessage msg = new WXMediaMessage();
        msg.title = data.title;
        msg.description = data.content;
        msg.messageExt = "extMessage";
        msg.mediaObject = obj;

        msg.thumbData = thumbData;

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "webpage" followed by the caller's timestamp, for every mode.
        req.transaction = "webpage" + String.valueOf(data.timestamp);
        req.message = msg;

        if(data.type == SHARE_TYPE_FRIEND) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        // Uses the handle from shareInit or authorize.
        weixin.sendReq(req);
    }
}
