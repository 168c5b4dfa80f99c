package com.ixrivel.travel.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixrivel.travel.Analyze;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.platform.PlatformAdapter;
import elmevan.platform.PlatformListener;
import elmevan.platform.QQ;
import elmevan.platform.ShareData;
import elmevan.platform.Weibo;
import elmevan.platform.Weixin;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;

/**
 * Keeps one share message per channel (WeChat session and circle, QQ session, Qzone, Weibo) and
 * sends the one a channel id names through its platform adapter. The channel ids are those of
 * ShareData.CHANNEL_ID_*. Adapters are created and initialised on first use and then reused.
 */
public class ShareController implements PlatformListener {

    protected final BaseActivity host;

    protected PlatformAdapter weixin, weibo, qq;

    protected ShareData weixinSessionData, weixinCircleData, qqSessionData, qzoneData, weiboData;

    /**
     * from and fromId go into the statistics of each share click; fromName is the view type of the
     * statistics sent once a share has succeeded.
     */
    protected String from, fromId, fromName;

    public ShareController(BaseActivity host) {
        this.host = host;
    }

    public void setFrom(String from, String fromId, String fromName) {
        this.from = from;
        this.fromId = fromId;
        this.fromName = fromName;
    }

    public void addWeixinSessionData(String title, String content, String url, String image, int mode) {
        weixinSessionData = createShareData(title, content, url, image, mode);
    }

    public void addWeixinCircleData(String title, String content, String url, String image, int mode) {
        weixinCircleData = createShareData(title, content, url, image, mode);
    }

    public void addQQSessionData(String title, String content, String url, String image, int mode) {
        qqSessionData = createShareData(title, content, url, image, mode);
    }

    public void addQZoneData(String title, String content, String url, String image, int mode) {
        qzoneData = createShareData(title, content, url, image, mode);
    }

    public void addWeiboData(String title, String content, String url, String image) {
        weiboData = createShareData(title, content, url, image, 0);
    }

    public ShareData getWeixinSessionData() {
        return weixinSessionData;
    }

    public ShareData getWeixinCircleData() {
        return weixinCircleData;
    }

    public ShareData getQQSessionData() {
        return qqSessionData;
    }

    public ShareData getWeiboData() {
        return weiboData;
    }

    /**
     * The link the copy button puts on the clipboard: the first one set among the WeChat session,
     * WeChat circle, QQ session, Qzone and Weibo messages.
     */
    public String getShareUrl() {
        ShareData[] all = {weixinSessionData, weixinCircleData, qqSessionData, qzoneData, weiboData};
        for (ShareData data : all) {
            if (data != null && !TextUtils.isEmpty(data.url)) {
                return data.url;
            }
        }
        return null;
    }

    /**
     * The image may be a local file or a web address: a local file goes to imagePath (WeChat
     * thumbnail, Weibo image, QQ local image), a web address to imageUrl; both go to imagePaths
     * for Qzone.
     */
    private ShareData createShareData(String title, String content, String url, String image, int mode) {
        ShareData data = new ShareData();
        data.timestamp = System.currentTimeMillis();
        data.title = title;
        data.content = content;
        data.url = url;
        data.mode = mode;
        if (!TextUtils.isEmpty(image)) {
            if (image.startsWith("http://") || image.startsWith("https://")) {
                data.imageUrl = image;
            } else {
                data.imagePath = image;
            }
            data.imagePaths.add(image);
        }
        return data;
    }

    /**
     * Sends the message of the channel. A channel whose message was never added, or an unknown
     * channel, sends nothing. WeChat and Weibo need their apps: without them a toast says so.
     */
    public void share(String channel, int shareImageMaxSize) {
        if (host == null || host.isFinishing()) {
            return;
        }

        ShareData data;
        PlatformAdapter adapter;
        String statisticsChannel;
        // The tip shown when the platform's app is missing; 0 shares without asking.
        int tipNotInstalled = 0;
        if (ShareData.CHANNEL_ID_WEIBO.equals(channel)) {
            data = weiboData;
            statisticsChannel = "weibo";
            tipNotInstalled = R.string.err_none_installed_weibo;
            if (weibo == null) {
                weibo = PlatformAdapter.create(this, PlatformAdapter.Type.WEIBO);
                weibo.shareInit(host);
            }
            adapter = weibo;
        } else if (ShareData.CHANNEL_ID_QQ_SESSION.equals(channel)) {
            data = qqSessionData;
            statisticsChannel = "qq_contacts";
            if (data != null) {
                data.type = QQ.SHARE_TYPE_QQ;
            }
            if (qq == null) {
                qq = PlatformAdapter.create(this, PlatformAdapter.Type.QQ);
                qq.shareInit(host);
            }
            adapter = qq;
        } else if (ShareData.CHANNEL_ID_QQ_ZONE.equals(channel)) {
            data = qzoneData;
            statisticsChannel = "qq_zone";
            if (data != null) {
                data.type = QQ.SHARE_TYPE_QZONE;
            }
            if (qq == null) {
                qq = PlatformAdapter.create(this, PlatformAdapter.Type.QQ);
                qq.shareInit(host);
            }
            adapter = qq;
        } else if (ShareData.CHANNEL_ID_WEIXIN_SESSION.equals(channel)) {
            data = weixinSessionData;
            statisticsChannel = "wx_contacts";
            tipNotInstalled = R.string.err_none_installed_weixin;
            if (data != null) {
                data.type = Weixin.SHARE_TYPE_FRIEND;
            }
            if (weixin == null) {
                weixin = PlatformAdapter.create(this, PlatformAdapter.Type.WEIXIN);
                weixin.shareInit(host);
            }
            adapter = weixin;
        } else if (ShareData.CHANNEL_ID_WEIXIN_FRIEND.equals(channel)) {
            data = weixinCircleData;
            statisticsChannel = "wx_circle";
            tipNotInstalled = R.string.err_none_installed_weixin;
            if (data != null) {
                data.type = Weixin.SHARE_TYPE_CIRCLE;
            }
            if (weixin == null) {
                weixin = PlatformAdapter.create(this, PlatformAdapter.Type.WEIXIN);
                weixin.shareInit(host);
            }
            adapter = weixin;
        } else {
            return;
        }

        // The click is counted before the checks, as the share panel counts it.
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(host.getApplicationContext(), "share",
                "channel_" + statisticsChannel, from, fromId, StatisticsBuilder.INDEX_EMPTY);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
        Analyze.share(host, channel);

        if (data == null) {
            return;
        }
        if (tipNotInstalled != 0 && !adapter.isInstall()) {
            host.showToast(tipNotInstalled, Toast.LENGTH_SHORT);
            return;
        }
        try {
            adapter.share(host, data, shareImageMaxSize);
        } catch (Exception e) {
            ELog.e(e);
            e.printStackTrace();
        }
    }

    /**
     * QQ returns its share result through the host's onActivityResult.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (qq != null) {
            qq.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Weibo returns its share result through the host's onNewIntent.
     */
    public void onNewIntent(Intent intent) {
        if (weibo != null) {
            weibo.handlerIntent(intent);
        }
    }

    /**
     * Records a successful share under the view type given; nothing is sent without one.
     */
    public static void sendShareSuccessStatistics(String fromName) {
        if (TextUtils.isEmpty(fromName)) {
            return;
        }
        StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(App.getApp(), fromName,
                "share_success", "", "", StatisticsBuilder.INDEX_EMPTY);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    @Override
    public void onComplete() {
        sendShareSuccessStatistics(fromName);
    }

    @Override
    public void onCancel() {
        host.showToast(R.string.share_cancel, Toast.LENGTH_SHORT);
    }

    @Override
    public void onFailed(Object obj) {
        host.showToast(R.string.share_failed, Toast.LENGTH_SHORT);
    }

    /**
     * WeChat results come back from WXEntryActivity, Weibo results under the Weibo action; code 1
     * is a success.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int respCode = intent.getIntExtra("code", 0);
            if ((Weixin.RESPONSE_ACTION.equals(action) || Weibo.RESPONSE_ACTION.equals(action))
                    && respCode == PlatformAdapter.RESP_COMPLETE) {
                sendShareSuccessStatistics(fromName);
            }
        }
    };

    /**
     * Pair each call with unregisterReceiver.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Weixin.RESPONSE_ACTION);
        filter.addAction(Weibo.RESPONSE_ACTION);
        App.broadcast.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver() {
        App.broadcast.unregisterReceiver(receiver);
    }
}
