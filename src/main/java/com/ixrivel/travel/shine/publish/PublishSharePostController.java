/*
 * Shares a just-published post to up to three targets, each chosen by a flag on PublishData. The
 * isShareWeixin target is sent at once. The isShareWeibo and isShareQq targets are posted to a
 * Handler to run one second later. buildShareData fills each request from the first image, the
 * title template and the post text.
 */
package com.ixrivel.travel.shine.publish;

import android.os.Handler;
import android.text.TextUtils;

import com.ixrivel.travel.App;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.shine.publish.imagefilter.ImageItem;

import elmevan.platform.ShareData;

public class PublishSharePostController {

    protected final ShareController shareController;
    protected final String slogan;
    protected final String templateShare;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this controller. The
     * delayed shares run on that thread.
     */
    protected Handler handler = new Handler();

    public PublishSharePostController(final ShareController shareController, final String templateShare, final String slogan) {
        this.shareController = shareController;
        this.templateShare = templateShare;
        this.slogan = slogan;
    }

    /**
     * A null publishData does nothing. The later two flags are read when each Runnable runs, not
     * when addShareData is called.
     */
    public void addShareData(final PublishData publishData) {
        if (publishData != null) {
            if (publishData.isShareWeixin) {
                elmevan.platform.ShareData data = buildShareData(publishData, 4112);
                shareController.setFrom(null, null, "addshinepic");
                shareController.addWeixinCircleData(data.title, data.content, data.url, data.imagePath, data.mode);
                shareController.share("wx_friend", -1);
            }
            // Both Runnables use the same 1000 ms delay, so they fire together. The Weibo one runs
            // first because it was posted first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (publishData.isShareWeibo) {
                        elmevan.platform.ShareData data = buildShareData(publishData, 0);
                        shareController.setFrom(null, null, "addshinepic");
                        shareController.addWeiboData(data.title, data.content, data.url, data.imagePath);
                        shareController.share("weibo", -1);
                    }
                }
            } , 1000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (publishData.isShareQq) {
                        elmevan.platform.ShareData data = buildShareData(publishData, 1);
                        shareController.setFrom(null, null, "addshinepic");
                        shareController.addQZoneData(data.title, data.content, data.url, data.imagePath, 0);
                        shareController.share("qq_zone", -1);
                    }
                }
            } , 1000);
        }
    }

    /**
     * Needs at least one image, because it reads images.get(0). Every "$1" in the template becomes
     * the current nickname, so "$1 shared a photo" with nickname "Ann" gives "Ann shared a photo".
     * TextUtils.isEmpty treats null and "" alike, so either one falls back to the slogan.
     */
    private elmevan.platform.ShareData buildShareData(PublishData publishData, int type) {
        ImageItem itemData = publishData.images.get(0);
        elmevan.platform.ShareData data = new elmevan.platform.ShareData();
        data.timestamp = System.currentTimeMillis();
        data.imageUrl = itemData.url;
        data.imagePath = itemData.filteredPath;
        // The path list holds the same single filtered path as imagePath.
        data.imagePaths.add(itemData.filteredPath);
        data.title = templateShare.replace("$1", App.SELF.nickname);
        data.content = TextUtils.isEmpty(publishData.content) ? slogan:publishData.content;
        data.url = publishData.shareUrl;
        data.type = type;
        data.mode = 0;
        return data;
    }

}
