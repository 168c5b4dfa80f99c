/*
 * Opens a web page with share data and taps the title bar's right image to show the share panel,
 * which find locates by walking the decor view tree. The test then reads the controller's message
 * for each platform and taps each platform's view, checking the latest toast after each tap. The
 * WeChat and Weibo toasts are there right after the click, while for QQ and QZone the looper is
 * stepped first so their answer arrives.
 */
package com.ixrivel.travel.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.webbrowser.WebBrowserActivity;

import elmevan.platform.QQ;
import elmevan.platform.ShareData;
import elmevan.platform.Weixin;
import elmevan.widget.HSZTitleBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The share panel of a page builds the message of each platform; on a phone without the
 * WeChat, Weibo and QQ apps sharing there says they are missing or that it failed.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePanelViewTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void panelBuildsEachMessageAndTheAppsAreMissing() {
        ShareData share = new ShareData();
        share.title = "东京樱花季";
        share.content = "三月底到四月初最好";
        share.url = "http://m.travelapp.example/topic/1";
        AppRunner runner = new AppRunner();
        Activity page = runner.open(new Intent(AppRunner.app(), WebBrowserActivity.class)
                .putExtra("title", "专题").putExtra("url", share.url).putExtra("share", share));
        ((HSZTitleBar) page.findViewById(R.id.title_bar)).getRightImageView().performClick();
        // The panel is taken from the tree at once, then waited on until it is shown.
        SharePanelView panel = find(page.getWindow().getDecorView());
        assertTrue(runner.waitFor(() -> panel.isShown(), 2000));

        ShareController controller = panel.getController();
        // The Weibo text is the content with a suffix added, whereas the QQ content equals
        // share.content unchanged.
        assertEquals("三月底到四月初最好 分享自旅行晒图", controller.getWeiboData().content);
        assertEquals(share.url, controller.getWeixinSessionData().url);
        assertEquals(share.title, controller.getWeixinCircleData().title);
        assertEquals(share.content, controller.getQQSessionData().content);
        assertEquals(share.url, controller.getShareUrl());

        panel.getWeixinSessionView().performClick();
        assertEquals("未安装微信客户端", AccountSteps.lastToast());
        assertEquals(Weixin.SHARE_TYPE_FRIEND, controller.getWeixinSessionData().type);
        panel.getWeiboView().performClick();
        assertEquals("未安装微博客户端", AccountSteps.lastToast());
        // QQ answers that it failed (no QQ app), and the user is told so
        panel.getQQSessionView().performClick();
        // Stepping lets the QQ failure answer arrive before lastToast is read.
        AppRunner.step();
        assertEquals(QQ.SHARE_TYPE_QQ, controller.getQQSessionData().type);
        assertEquals("分享失败", AccountSteps.lastToast());
        // Resetting clears the recorded toasts, so the same text read after the QZone click has to
        // come from that click.
        ShadowToast.reset();
        panel.getQZoneView().performClick();
        AppRunner.step();
        assertEquals("分享失败", AccountSteps.lastToast());
    }

    /**
     * Depth-first over children in index order; returns the first panel found, or null when the
     * subtree has none.
     */
    private static SharePanelView find(View view) {
        if (view instanceof SharePanelView) {
            return (SharePanelView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SharePanelView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
