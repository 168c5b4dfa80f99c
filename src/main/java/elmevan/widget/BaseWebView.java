package elmevan.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.http.ServerRedirectInterceptor;

import java.util.List;

/**
 * The app's WebView: scripts and DOM storage on, and the app's agent appended to the user agent so
 * pages know they run inside the app.
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
        init(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        String userAgent = App.getUserAgent();
        if (!TextUtils.isEmpty(userAgent)) {
            settings.setUserAgentString(settings.getUserAgentString() + " " + userAgent);
        }
    }

    /** Pages go where the app's requests go: see ServerRedirectInterceptor. */
    @Override
    public void loadUrl(String url) {
        super.loadUrl(ServerRedirectInterceptor.redirect(url));
    }

    /**
     * Sets the cookies the page at url reads: loginToken while a user is logged in, then each
     * "name=value" of extraCookies (may be null).
     */
    public static void setCookies(Context context, String url, List<String> extraCookies) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String token = App.getLoginToken();
        if (!TextUtils.isEmpty(token)) {
            cookieManager.setCookie(url, "loginToken=" + token);
        }
        if (extraCookies != null) {
            for (String cookie : extraCookies) {
                cookieManager.setCookie(url, cookie);
            }
        }
        cookieManager.flush();
    }
}
