/*
 * Logs a member in and opens each of four browser activities on a server address. For each one it
 * checks that the shadow web view was asked to load that address and that the cookie store holds
 * the login token for it. It then follows links from a destination screen and a topics list to the
 * pages they open and checks the page text. Last, it checks a full-screen page and back on the
 * share panel. One server, started for the class, serves every address, and loaded is the step the
 * link tests share.
 */
package com.ixrivel.travel.webbrowser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.destination.topics.TopicsActivity;
import com.ixrivel.travel.server.BackendServer;

import elmevan.platform.ShareData;
import elmevan.widget.TitleBar;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each in-app browser opens its page with the member's token among the cookies; the server's pages show its data. */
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
        // App.SELF is cleared so the login starts from a logged-out app.
        App.SELF = null;
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        Class<?>[] browsers = {com.ixrivel.travel.WebBrowserActivity.class, WebBrowserActivity.class,
                WebBrowserTopicActivity.class, WebBrowserOrderActivity.class};
        for (Class<?> browser : browsers) {
            // Each browser gets its own address, named after the class, so each cookie check reads
            // only its own page; the last one, WebBrowserOrderActivity.png, is read again after
            // the loop.
            String url = server.getUrl() + "/pic/" + browser.getSimpleName() + ".png";
            Intent intent = new Intent(AppRunner.app(), browser).putExtra("title", "网页").putExtra("url", url)
                    .putStringArrayListExtra("bundle", new ArrayList<String>(Arrays.asList("orderFrom=app")));
            Activity screen = runner.open(intent);
            WebView web = (WebView) screen.findViewById(R.id.browser);
            // The shadow records the last address passed to loadUrl, so waiting until it equals
            // url shows that the page was asked for.
            assertTrue(browser.getName(), runner.waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl()), 5000));
            String cookies = CookieManager.getInstance().getCookie(url);
            assertTrue(browser.getName() + ": " + cookies, cookies.contains("loginToken=" + App.getLoginToken()));
        }
        // The order page also carries the cookies it was given.
        assertTrue(CookieManager.getInstance().getCookie(server.getUrl() + "/pic/WebBrowserOrderActivity.png")
                .contains("orderFrom=app"));
    }

    /** The pages the server hands out are its data: a country's visa page, a city's topic article. */
    @Test
    public void pagesShowTheSeedsData() throws Exception {
        AppRunner runner = new AppRunner();
        Activity japan = runner.open(new Intent(AppRunner.app(), com.ixrivel.travel.destination.detail.DestinationActivity.class)
                .putExtra("country_id", 1).putExtra("city_id", 0));
        assertTrue(runner.waitFor(() -> AppRunner.shows(japan, "需办理签证"), 10000));
        // right_container on the destination screen opens a web page, and loaded follows it.
        japan.findViewById(R.id.right_container).performClick();
        assertTrue(AppRunner.pageText(loaded(runner)).contains("日本签证 中国公民前往日本需办理签证"));

        Activity topics = runner.open(new Intent(AppRunner.app(), TopicsActivity.class)
                .putExtra("country_id", 1).putExtra("city_id", 101).putExtra("title", "东京"));
        assertTrue(runner.waitFor(() -> AppRunner.shows(topics, "东京必去的十个地方"), 10000));
        View item = AccountSteps.withText(topics, "东京必去的十个地方");
        // The view holding the text may not carry the click listener itself, so the loop climbs
        // parents and stops at the first one that has a listener, the row.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        assertTrue(AppRunner.pageText(loaded(runner)).contains("东京必去的十个地方 攻略 · 小编 第一次去东京，这些地方不能错过。"));
    }

    /** A page opened full screen loads it without the title bar. */
    @Test
    public void aFullScreenPageOpens() {
        AppRunner runner = new AppRunner();
        String url = server.getUrl() + "/pic/full.png";
        Activity screen = runner.open(new Intent(AppRunner.app(), com.ixrivel.travel.WebBrowserActivity.class)
                .putExtra("url", url).putExtra("fullscreen", true));
        WebView web = (WebView) screen.findViewById(R.id.browser);
        assertTrue(runner.waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl()), 5000));
        // Full screen hides the title bar as GONE, not just INVISIBLE.
        assertTrue(screen.findViewById(R.id.title_bar).getVisibility() == View.GONE);
    }

    /** A page shared without a text opens the share panel; back closes the panel, not the page. */
    @Test
    public void backClosesTheSharePanelOfAPageSharedWithoutText() {
        AppRunner runner = new AppRunner();
        ShareData share = new ShareData();
        share.url = server.getUrl() + "/pic/share.png";
        Activity screen = runner.open(new Intent(AppRunner.app(), com.ixrivel.travel.WebBrowserActivity.class)
                .putExtra("title", "网页").putExtra("url", share.url).putExtra("share", share));
        ((TitleBar) screen.findViewById(R.id.title_bar)).getRightImageView().performClick();
        // Settling lets the panel open before back is pressed; the page must still be running
        // afterwards, since back closed only the panel.
        runner.settle(300, 2000);
        screen.onBackPressed();
        runner.settle(300, 2000);
        assertTrue(!screen.isFinishing());
    }

    /** The web view of the page opened, once it was given its address. */
    private static WebView loaded(AppRunner runner) {
        // follow waits up to 5000 ms for the activity the last click started; a non-null last
        // address in the shadow means loadUrl has run on it.
        WebView web = (WebView) runner.follow(5000).findViewById(R.id.browser);
        assertTrue(runner.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
        return web;
    }
}
