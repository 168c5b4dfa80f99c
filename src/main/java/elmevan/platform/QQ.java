/*
 * Adapts the Tencent QQ SDK to the platform adapter: it logs a user in, fetches the profile from
 * the QQ graph endpoint, and shares to a QQ chat or to Qzone. authorize and shareInit each create
 * the Tencent instance that onActivityResult and share depend on, so one of them must run first.
 * share also uses the activity last stored by either of them. Login results pass through
 * qqListener and share results through ShareListenerImpl, and both report to the inherited
 * listener. The login callback fills uid, accessToken and expires, which the profile task sends as
 * query parameters, so that task belongs after a successful login.
 */
package elmevan.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ixrivel.travel.App;
import com.ixrivel.travel.http.HTTP;

import elmevan.system.ELog;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class QQ extends PlatformAdapter
{
    public static final String KEY_METHOD = "method";

    /**
     * Values for ShareData.type; share checks only for SHARE_TYPE_QZONE and sends every other
     * value down the QQ chat branch.
     */
    public static final int SHARE_TYPE_QQ = 0;

    public static final int SHARE_TYPE_QZONE = 1;

    /**
     * Package checked by shareInit through isApkInstalled to decide what isInstall reports.
     */
    public final String QQPackageName = "com.tencent.mobileqq";

    /**
     * 分享接口返回处理
     */
    protected IUiListener shareListener;

    /**
     * Replaced by a new instance on each authorize or shareInit call; while it is null,
     * onActivityResult does nothing.
     */
    private Tencent tencent;

    private Activity activity;

    /**
     * Set only by shareInit and returned as-is by isInstall, so it stays false until shareInit has
     * run.
     */
    private boolean isAppInstalled = false;

    /**
     * QQ登录回调接口
     */
    private final IUiListener qqListener = new IUiListener()
    {
        @Override
        public void onError(UiError e)
        {
            ELog.e(e.errorMessage + ":" + e.errorDetail);
            // The SDK error object itself is passed on as the failure reason.
            listener.onFailed(e);
        }

        @Override
        public void onCancel()
        {
            ELog.i("");
            listener.onCancel();
        }

        @Override
        public void onComplete(Object response)
        {
            try
            {
                String str = response.toString();
                ELog.i("Response:" + str);
                JSONObject json = (JSONObject) response;
                // The SDK signals success with ret; any non-zero value, e.g. 1, is reported as
                // errVerification and leaves the stored token fields unchanged.
                int ret = json.getInt("ret");
                if (ret == 0)
                {
                    jsonInfo = str;

                    // When the response carries openid, the token values are read from it;
                    // otherwise they come from the Tencent instance's own session.
                    if (json.has("openid"))
                    {
                        uid = json.getString("openid");
                        accessToken = json.getString("access_token");
                        expires = json.getLong("expires_in");
                        // expires_in is taken as seconds and turned into an absolute deadline in
                        // milliseconds, e.g. 7776000 becomes now + 7,776,000,000.
                        expires = System.currentTimeMillis() + expires * 1000;
                        listener.onComplete();
                    }
                    else
                    {
                        uid = tencent.getOpenId();
                        accessToken = tencent.getAccessToken();
                        expires = tencent.getExpiresIn();
                        expires = System.currentTimeMillis() + expires * 1000;
                        listener.onComplete();
                    }
                }
                else
                {
                    listener.onFailed(errVerification);
                }
            }
            catch (JSONException e)
            {
                ELog.e("Exception:" + e.getMessage());
                // A missing ret, access_token or expires_in key lands here; on the openid path uid
                // may already be overwritten when a later key is missing.
                listener.onFailed(e);
                e.printStackTrace();
            }
        }
    };

    public QQ(PlatformListener listener)
    {
        super(listener);
    }

    @Override
    public void authorize(Activity activity)
    {
        // Stored even when null; a later share call uses whichever activity was passed last.
        this.activity = activity;

        if (activity != null)
        {
            // Marks the current operation: 0 here, 1 in getUserProfileTask and 2 on the share
            // path.
            action = 0;

            tencent = Tencent.createInstance(getAppKey(), activity.getApplicationContext());
            // The "all" scope is requested; the result arrives at qqListener, either directly or
            // via onActivityResult.
            tencent.login(activity, "all", qqListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (tencent != null)
        {
            // The SDK dispatches the result to qqListener, so every result routed through here is
            // handled as a login response, not by shareListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    @Override
    public Runnable getUserProfileTask()
    {
        // action changes when the task is created, not when it later runs.
        action = 1;

        // execute blocks on network I/O, so the task must run off the main thread; listener is
        // called from whichever thread runs it.
        return new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final StringBuilder builder = new StringBuilder("https://graph.qq.com/user/get_user_info?");
                    // uid and accessToken are the values captured by qqListener during login.
                    HTTP.addParma(builder, "openid", uid);
                    HTTP.addParma(builder, "access_token", accessToken);
                    HTTP.addParma(builder, "oauth_consumer_key", getAppKey());

                    Response response = NBSOkHttp2Instrumentation.newCall(App.http, NBSOkHttp2Instrumentation.build(new Request.Builder().url(builder.toString()))).execute();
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
                        int ret = json.getInt("ret");
                        if (ret == 0)
                        {
                            nickname = json.getString("nickname");
                            // optString yields an empty string for a missing key, so the smaller
                            // figureurl_qq_1 is used whenever figureurl_qq_2 is absent or empty.
                            avatarUrl = json.optString("figureurl_qq_2");
                            if (TextUtils.isEmpty(avatarUrl))
                            {
                                avatarUrl = json.optString("figureurl_qq_1");
                            }
                            // gender becomes 1 only for the exact string 女; any other value,
                            // including an unknown one, gives 0.
                            gender = "女".equals(json.getString("gender")) ? 1 : 0;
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
                    // I/O, JSON and other errors all end here, so a missing required key such as
                    // nickname reports failure instead of escaping the worker thread.
                    listener.onFailed(e);
                }
            }
        };
    }

    @Override
    public void shareInit(Activity activity)
    {
        // activity must be non-null, because getApplicationContext is called on it below.
        this.activity = activity;
        // A new share listener per call; share hands it to the SDK.
        shareListener = new ShareListenerImpl();

        action = 2;
        tencent = Tencent.createInstance(getAppKey(), activity.getApplicationContext());

        // Install state is read once here and cached until shareInit runs again.
        if (isApkInstalled(activity, QQPackageName))
        {
            isAppInstalled = true;
        }
        else
        {
            isAppInstalled = false;
        }
    }

    @Override
    public boolean isInstall()
    {
        return isAppInstalled;
    }

    /**
     * 判断应用程序是否已安装
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 是否安装
     */
    public static final boolean isApkInstalled(Context context, String packageName)
    {
        boolean installed = false;
        try
        {
            // GET_UNINSTALLED_PACKAGES also matches apps removed but with their data kept; an
            // unknown package throws NameNotFoundException, which gives false.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info != null)
            {
                installed = true;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            installed = false;
        }

        return installed;
    }

    @Override
    public void share(Context context, ShareData data, int maxSize) throws Exception
    {
        action = 2;

        Bundle params = new Bundle();

        // Title is capped at 30 characters and content at 40, and null or empty becomes an empty
        // string, e.g. a 45-character title keeps its first 30; the trimmed values are written
        // back into the caller's ShareData.
        data.title = TextUtils.isEmpty(data.title) ? "" : data.title.length() > 30 ? data.title.substring(0, 30) : data.title;
        data.content = TextUtils.isEmpty(data.content) ? "" : data.content.length() > 40 ? data.content.substring(0, 40) : data.content;

        // Both SDK share calls are looked up by name through reflection; a missing method throws
        // NoSuchMethodException out of share.
        Method m;

        if (data.type == SHARE_TYPE_QZONE)
        {
            // For Qzone, mode 0 maps to req_type 1 and every other mode to 0.
            if (data.mode == 0)
            {
                params.putInt("req_type", 1);
            }
            else
            {
                params.putInt("req_type", 0);
            }
            params.putString("title", data.title);
            params.putString("targetUrl", data.url);
            params.putString("summary", data.content);
            // Qzone takes the whole list of image paths, added only when the list has entries.
            if (!data.imagePaths.isEmpty())
            {
                params.putStringArrayList("imageUrl", data.imagePaths);
            }

            m = tencent.getClass().getMethod("shareToQzone", Activity.class, Bundle.class, IUiListener.class);
        }
        else
        {
            // For a QQ chat, mode 1 gives req_type 5 without a targetUrl; any other mode gives
            // req_type 1 and sends data.url as targetUrl.
            if (data.mode == 1)
            {
                params.putInt("req_type", 5);
            }
            else
            {
                params.putInt("req_type", 1);
                params.putString("targetUrl", data.url);
            }
            params.putString("title", data.title);
            if (!TextUtils.isEmpty(data.content))
            {
                params.putString("summary", data.content);
            }
            // A local image is sent only when its file exists; imageUrl is added independently, so
            // both keys can be present.
            if (!TextUtils.isEmpty(data.imagePath) && new File(data.imagePath).exists())
            {
                params.putString("imageLocalUrl", data.imagePath);
            }
            if (!TextUtils.isEmpty(data.imageUrl))
            {
                params.putString("imageUrl", data.imageUrl);
            }

            m = tencent.getClass().getMethod("shareToQQ", Activity.class, Bundle.class, IUiListener.class);
        }

        // Runs on the activity stored by authorize or shareInit; an exception thrown inside the
        // SDK call reaches the caller wrapped in InvocationTargetException.
        m.invoke(tencent, activity, params, shareListener);
    }

    /**
     * QQ分享回调接口
     */
    private class ShareListenerImpl implements IUiListener
    {
        @Override
        public void onCancel()
        {
            ELog.i("");
            listener.onCancel();
        }

        @Override
        public void onComplete(Object response)
        {
            // Every completion counts as success; unlike the login listener, the response content
            // is not checked.
            listener.onComplete();
        }

        @Override
        public void onError(UiError e)
        {
            ELog.e(e.errorMessage + ":" + e.errorDetail);
            listener.onFailed(e);
        }
    }
}
