/*
 * Adapts the Sina Weibo SDK to the platform adapter: SSO login, a profile lookup on the Weibo
 * users/show endpoint, and sharing one multi-part message. Login runs through sso and
 * sinaListener, which fill uid, accessToken and expires for the profile task to send. Sharing
 * needs shareInit first, because share and handlerIntent use the share API it creates. The share
 * result comes back through handlerIntent into onResponse, and every outcome reaches the inherited
 * listener.
 */
package elmevan.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.ixrivel.travel.App;
import com.ixrivel.travel.http.HTTP;

import elmevan.system.ELog;
import elmevan.util.ImageTools;

import org.json.JSONObject;

public abstract class Weibo extends PlatformAdapter implements IWeiboHandler.Response
{
    public static final String RESPONSE_ACTION = "elmevan.platform.Weibo.Response";

    /**
     * Longest side in pixels a link thumbnail may have before it is scaled down.
     */
    private final int IMAGE_SIZE = 720;

    /**
     * Passed as the scope to every AuthInfo built in this class.
     */
    private final String SCOPE = "";

    private IWeiboShareAPI mWeiboShareAPI;

    /**
     * Each sinaListener callback sets this to null, and onActivityResult builds a new handler when
     * it finds none.
     */
    private SsoHandler sso;

    private Activity activity;

    /**
     * Set only by shareInit and returned unchanged by isInstall.
     */
    private boolean isWeiboAppInstalled = false;

    private final WeiboAuthListener sinaListener = new WeiboAuthListener()
    {
        @Override
        public void onWeiboException(WeiboException e)
        {
            e.printStackTrace();
            ELog.e("Exception:" + e.getMessage());
            // The exception itself is passed on as the failure reason.
            listener.onFailed(e);

            // SSO 授权失败了
            sso = null;
        }

        @Override
        public void onComplete(Bundle values)
        {
            Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
            // A token without a valid session starts authorize again with the same listener
            // instead of reporting failure.
            if (token.isSessionValid())
            {
                uid = token.getUid();
                accessToken = token.getToken();
                // The value from getExpiresTime is multiplied by 1000 and added to the current
                // time, e.g. 3600 becomes now + 3,600,000.
                expires = System.currentTimeMillis() + token.getExpiresTime() * 1000;

                listener.onComplete();
            }
            else
            {
                ELog.i("Retry authorize");
                sso.authorize(sinaListener);
            }
            // Cleared even on the retry path, so onActivityResult for the retry builds a fresh
            // handler.
            sso = null;
        }

        @Override
        public void onCancel()
        {
            listener.onCancel();
            sso = null;
        }
    };

    public Weibo(PlatformListener listener)
    {
        super(listener);
    }

    public abstract String getRedirectUrl();

    @Override
    public void authorize(Activity activity)
    {
        // Stored even when null; onActivityResult and share reuse it later.
        this.activity = activity;

        if (activity != null)
        {
            action = 0;
            // A new handler for each attempt; the SDK reports back through sinaListener.
            sso = new SsoHandler(activity, new AuthInfo(activity, getAppKey(), getRedirectUrl(), SCOPE));
            sso.authorize(sinaListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        ELog.i("");
        // When sso was cleared by a callback or never set, a handler is rebuilt from the stored
        // activity so authorizeCallBack still has a target.
        if (sso == null)
        {
            sso = new SsoHandler(activity, new AuthInfo(activity, getAppKey(), getRedirectUrl(), SCOPE));
        }
        sso.authorizeCallBack(requestCode, resultCode, data);
    }

    @Override
    public void handlerIntent(Intent intent)
    {
        // Nothing happens until shareInit has created the share API; responses are then delivered
        // to onResponse on this object.
        if (mWeiboShareAPI != null)
        {
            mWeiboShareAPI.handleWeiboResponse(intent, this);
        }
    }

    @Override
    public Runnable getUserProfileTask()
    {
        // action changes when the task is created, not when it later runs.
        action = 1;

        return new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    StringBuilder builder = new StringBuilder("https://api.weibo.com/2/users/show.json?");
                    // uid and accessToken come from sinaListener; the app key goes in the source
                    // parameter.
                    HTTP.addParma(builder, "uid", uid);
                    HTTP.addParma(builder, "access_token", accessToken);
                    HTTP.addParma(builder, "source", getAppKey());

                    Response response = NBSOkHttp2Instrumentation.newCall(App.http, NBSOkHttp2Instrumentation.build(new Request.Builder().url(builder.toString()).get())).execute();
                    if (!response.isSuccessful())
                    {
                        // Closing the body releases the connection before the HTTP failure is
                        // reported.
                        response.body().close();
                        listener.onFailed(errConnection);
                    }
                    else
                    {
                        String str = response.body().string();
                        ELog.i(str);
                        JSONObject json = NBSJSONObjectInstrumentation.init(str);
                        // optInt gives 0 when error_code is absent, so a normal profile body
                        // counts as success.
                        if (json.optInt("error_code") == 0)
                        {
                            jsonInfo = str;

                            nickname = json.getString("screen_name");
                            avatarUrl = json.optString("avatar_large");
                            // Falls back to profile_image_url when avatar_large is missing or
                            // empty.
                            if (TextUtils.isEmpty(avatarUrl))
                            {
                                avatarUrl = json.optString("profile_image_url");
                            }
                            // gender becomes 1 only for "f"; every other value gives 0.
                            gender = "f".equals(json.getString("gender")) ? 1 : 0;
                            listener.onComplete();
                        }
                        else
                        {
                            listener.onFailed(errVerification);
                        }
                    }
                }
                catch (Exception e)
                {
                    ELog.e(e);
                    e.printStackTrace();
                    // Network, JSON and other errors, such as a missing screen_name, all report
                    // failure here.
                    listener.onFailed(e);
                }
            }
        };
    }

    @Override
    public void shareInit(Activity activity)
    {
        this.action = 2;
        this.activity = activity;

        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, getAppKey());
        // registerApp runs only when the Weibo app is present, and the result is cached for
        // isInstall.
        if (mWeiboShareAPI.isWeiboAppInstalled())
        {
            mWeiboShareAPI.registerApp();
            isWeiboAppInstalled = true;
        }
        else
        {
            isWeiboAppInstalled = false;
        }
    }

    @Override
    public boolean isInstall()
    {
        return isWeiboAppInstalled;
    }

    @Override
    public void share(Context context, ShareData data, int maxSize) throws Exception
    {
        action = 2;

        // Content is capped at 40 characters and null becomes an empty string, written back into
        // data; the title is not trimmed here.
        data.content = TextUtils.isEmpty(data.content) ? "" : data.content.length() > 40 ? data.content.substring(0, 40) : data.content;

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        // One GUID identifies the webpage, text and image parts of this message.
        String identity = Utility.generateGUID();
        // The webpage card is attached only when a link is present.
        if (!TextUtils.isEmpty(data.url))
        {
            WebpageObject mediaObject = new WebpageObject();
            mediaObject.identify = identity;
            mediaObject.title = data.title;
            // The title stands in when content is empty.
            mediaObject.description = TextUtils.isEmpty(data.content) ? data.title : data.content;

            Bitmap bmp = TextUtils.isEmpty(data.imagePath) ? null : NBSBitmapFactoryInstrumentation.decodeFile(data.imagePath);
            if (bmp != null)
            {
                // Scaling happens only when either side exceeds 720 pixels, using the factor from
                // ImageTools.rate; smaller images go through as decoded.
                if (bmp.getWidth() > IMAGE_SIZE || bmp.getHeight() > IMAGE_SIZE)
                {
                    float rate = ImageTools.rate(bmp.getWidth(), bmp.getHeight(), IMAGE_SIZE);
                    bmp = ImageTools.scale(bmp, rate);
                }
                // 缩略图最大 32KB
                mediaObject.thumbData = ImageTools.toBytes(bmp, 100, 32768L);
            }

            mediaObject.actionUrl = data.url;
            mediaObject.defaultText = data.content;

            weiboMessage.mediaObject = mediaObject;
        }

        // After the trim above, this is true only when the caller supplied content.
        if (!TextUtils.isEmpty(data.content))
        {
            TextObject textObject = new TextObject();
            textObject.identify = identity;
            textObject.title = data.title;
            textObject.text = data.content;

            weiboMessage.textObject = textObject;

            textObject.actionUrl = data.url;
        }

        // The image part is attached whenever a path is set, using the path as given.
        if (!TextUtils.isEmpty(data.imagePath))
        {
            ImageObject imageObject = new ImageObject();
            imageObject.identify = identity;
            imageObject.title = data.title;
            imageObject.imagePath = data.imagePath;

            weiboMessage.imageObject = imageObject;

            imageObject.actionUrl = data.url;
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the transaction id, which onResponse logs
        // back.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // Sent through the activity stored by shareInit; the result arrives later via
        // handlerIntent and onResponse.
        mWeiboShareAPI.sendRequest(activity, request);
    }

    @Override
    public void onResponse(BaseResponse baseResp)
    {
        ELog.w("Msg:" + baseResp.errMsg + "/" + baseResp.transaction);
        // 0 reports success, 1 cancel and 2 failure with the SDK message; any other code is only
        // logged.
        switch (baseResp.errCode)
        {
            case 0:
            {
                listener.onComplete();
            }
            break;
            case 1:
            {
                listener.onCancel();
            }
            break;
            case 2:
            {
                listener.onFailed(baseResp.errMsg);
            }
            break;
        }
    }
}
