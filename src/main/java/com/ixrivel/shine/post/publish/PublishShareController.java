/*
 * Shares a just-published post to the platforms the user picked and then handles its image files.
 * addShareData shares to weixin at once, and to weibo and qq_zone after one second. After five
 * seconds it either deletes each temporary image or moves it into the app's image folder and
 * registers it with the media store. Platform adapters are created on first use and reused. A
 * successful share is counted through the PlatformListener callback or through a local broadcast
 * receiver, which the owner registers and later unregisters.
 */
package com.ixrivel.shine.post.publish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.platform.ShareController;

import elmevan.platform.PlatformAdapter;
import elmevan.platform.PlatformListener;
import elmevan.platform.ShareData;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.FileTools;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PublishShareController implements PlatformListener {

    protected final BaseActivity host;

    protected PlatformAdapter weixin, weibo, qq;

    /**
     * Bound to the looper of the thread that constructs the controller, and all the delayed tasks
     * run there.
     */
    protected Handler handler = new Handler();

    private final String EXTENSION_SAVE = ".jpg";

    public PublishShareController(BaseActivity host) {
        this.host = host;
    }

    @Override
    public void onComplete() {
        // Counts a share reported through the listener, using the same event name the receiver
        // uses.
        ShareController.sendShareSuccessStatistics("addshinepic");
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFailed(Object obj) {

    }

    /**
     * Each runnable reads its share flag when it runs, not when it is posted. The weibo and qq
     * tasks have the same 1000 ms delay and are queued in that order. Image handling follows 5000
     * ms after the call.
     */
    public void addShareData(final PublishData publishData) {
        if (host == null)
            return;
        if (publishData == null)
            return;
        if (publishData.isShareWeixin)
            share("wx_friend", buildShareData(publishData, 4112), -1);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (publishData.isShareWeibo)
                    share("weibo", buildShareData(publishData,
                            0), -1);
            }
        }, 1000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (publishData.isShareQq)
                    share("qq_zone", buildShareData(publishData,
                            1), -1);
            }
        }, 1000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                deletePublishImages(publishData.images);
            }
        }, 5000);
    }

    /**
     * Images with filterIndex 0 only have their temporary file deleted. Other images are renamed
     * from, for example, "abc.filter" to "abc.jpg" under App.IMAGE_PATH and then inserted into the
     * media store. If creating the target or renaming fails, that image is skipped and never
     * registered.
     */
    private void deletePublishImages(List<ImageItem> images) {
        if (images == null || images.size() == 0)
            return;
        for (ImageItem i : images) {

            File fileTemp = new File(i.filteredPath);
            if (i.filterIndex == 0) {
                if (fileTemp.exists())
                    fileTemp.delete();
                continue;
            }

            String filename = fileTemp.getName().replace(".filter",
                    EXTENSION_SAVE);
            File fileSave = new File(App.IMAGE_PATH, filename);
            try {
                FileTools.createFile(fileSave, true);
                if (!fileTemp.renameTo(fileSave))
                    continue;
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DATA,
                    fileSave.getAbsolutePath());
            contentValues.put(MediaStore.Images.Media.DESCRIPTION, "photo");
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            App.getAliveActivity(host).getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            contentValues);
        }
    }

    /**
     * Always uses the first image's uploaded URL and local path, so images must not be empty and
     * App.SELF must be non-null. The "$1" in the title template is replaced by the user's
     * nickname, and empty post text falls back to the slogan string. The type set here is kept
     * only for weibo, because share() overwrites it for qq and weixin.
     */
    private ShareData buildShareData(PublishData data ,int type) {
        ImageItem itemData = data.images.get(0);
        ShareData shareData = new ShareData();
        shareData.timestamp = System.currentTimeMillis();
        shareData.imageUrl = itemData.url;
        shareData.imagePath = itemData.sourcePath;
        shareData.imagePaths.add(itemData.sourcePath);
        String title = host.getResources().getString(
                R.string.share_template_second);
        title = title.replace("$1", App.SELF.getNickname());
        shareData.title = title;
        shareData.content = TextUtils.isEmpty(data.content) ? host
                .getString(R.string.share_template_slogo) : data.content;
        shareData.url = data.shareUrl;
        shareData.type = type;
        shareData.mode = 0;
        return shareData;
    }

    /**
     * Each channel's adapter is created and shareInit'ed once, then cached in its field. weibo and
     * weixin show a not-installed toast and stop, but qq has no install check. An unknown channel
     * does nothing, and any exception is logged and swallowed.
     */
    private void share(String channel, ShareData data,
                       @SuppressWarnings("SameParameterValue") int shareImageMaxSize) {
        if (data == null || host == null || host.isDestroy())
            return;
        try {
            if ("weibo".equals(channel)) {
                if (weibo == null) {
                    weibo = PlatformAdapter.create(this,
                            PlatformAdapter.Type.WEIBO);
                    weibo.shareInit(host);
                }

                if (!weibo.isInstall()) {
                    host.showToast(R.string.err_none_installed_weibo,
                            Toast.LENGTH_SHORT);
                    return;
                }
                weibo.share(host, data, shareImageMaxSize);
            } else if ("qq_zone".equals(channel)) {
                if (qq == null) {
                    qq = PlatformAdapter.create(this, PlatformAdapter.Type.QQ);
                    qq.shareInit(host);
                }
                data.type = 1;
                qq.share(host, data, shareImageMaxSize);
            } else if ("wx_friend".equals(channel)) {
                if (weixin == null) {
                    weixin = PlatformAdapter.create(this,
                            PlatformAdapter.Type.WEIXIN);
                    weixin.shareInit(host);
                }
                if (!weixin.isInstall()) {
                    host.showToast(R.string.err_none_installed_weixin,
                            Toast.LENGTH_SHORT);
                    return;
                }
                // Replaces the type from addShareData, so a weixin share built with 4112 goes out
                // as 16.
                data.type = 16;
                weixin.share(host, data, shareImageMaxSize);
            }
        } catch (Exception e) {
            ELog.e(e);
            e.printStackTrace();
        }
    }

    /**
     * Counts a share only when the result code is exactly 1; any other code is ignored. Both
     * actions are handled the same way.
     */
    private final BroadcastReceiver receiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionType = intent.getAction();
            int respCode = intent.getIntExtra("code", 0);
            if ("elmevan.platform.weixin.Response".equals(actionType)
                    && respCode > 0) {
                if (respCode == 1) {
                    ShareController
                            .sendShareSuccessStatistics("addshinepic");
                }
            } else if ("elmevan.platform.Weibo.Response"
                    .equals(actionType) && respCode > 0) {
                if (respCode == 1) {
                    ShareController
                            .sendShareSuccessStatistics("addshinepic");
                }
            }
        }
    };

    /**
     * App.broadcast keeps this receiver until unregisterReceiver is called on the same instance.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("elmevan.platform.weixin.Response");
        filter.addAction("elmevan.platform.Weibo.Response");
        App.broadcast.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver() {
        App.broadcast.unregisterReceiver(receiver);
    }

}
