package com.ixrivel.travel.webbrowser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.server.BackendServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 84 and 85: each in-app browser opens its page with the member's token among the cookies. */
@RunWith(RobolectricTestRunner.class)
public class WebBrowsersTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @Test
    public void eachBrowserLoadsThePageWithTheAppsCookies() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        Class<?>[] browsers = {com.ixrivel.travel.WebBrowserActivity.class, WebBrowserActivity.class,
                WebBrowserTopicActivity.class, WebBrowserOrderActivity.class};
        for (Class<?> browser : browsers) {
            String url = server.getUrl() + "/pic/" + browser.getSimpleName() + ".png";
            Intent intent = new Intent(AppRunner.app(), browser).putExtra("title", "网页").putExtra("url", url)
                    .putStringArrayListExtra("bundle", new ArrayList<String>(Arrays.asList("orderFrom=app")));
            Activity screen = runner.open(intent);
            WebView web = (WebView) screen.findViewById(R.id.browser);
            assertTrue(browser.getName(), runner.waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl()), 5000));
            String cookies = CookieManager.getInstance().getCookie(url);
            assertTrue(browser.getName() + ": " + cookies, cookies.contains("loginToken=" + App.getLoginToken()));
        }
        // The order page also carries the cookies it was given.
        assertTrue(CookieManager.getInstance().getCookie(server.getUrl() + "/pic/WebBrowserOrderActivity.png")
                .contains("orderFrom=app"));
    }
}
