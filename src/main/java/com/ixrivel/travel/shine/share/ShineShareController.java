/*
 * Builds a share image for a Shine post and passes it to the base share flow. share() checks the
 * host, the storage permission and that the cover is already in the image loader's disk cache. It
 * then lays out a ShineShareView, starts its cover and avatar loads, and waits on a pool thread
 * for a two-count latch that the image listeners count down. The worker draws the view into a
 * bitmap, saves it to one fixed temp file, attaches that path to the channel's ShareData and posts
 * the result to the handler. handleMessage then dismisses loading and either toasts an error or
 * calls the base share. The qq_zone channel, and any call while no Shine is set, skip the image
 * and go straight to the base share.
 */
package com.ixrivel.travel.shine.share;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.shine.Shine;

import elmevan.platform.ShareData;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.DefaultImageLoadingListener;
import elmevan.util.ImageTools;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class ShineShareController extends ShareController implements Handler.Callback {
    /**
     * Message codes for handleMessage: a FAIL message carries toast text in obj, and a SUCCESS
     * message carries the channel in obj and the caller's image size limit in arg1.
     */
    private final int HANDLER_CREATE_IMAGE_FAIL = 1;
    private final int HANDLER_CREATE_IMAGE_SUCCESS = 2;
    /**
     * 400 × 1024 = 409600 bytes, passed to ImageTools.save as the size bound for the saved image.
     */
    private final int MAX_IMAGE_BYTES = 400 * 1024;

    /**
     * One fixed path for every share; the worker deletes it before each save, so each channel's
     * ShareData points at the same newest file.
     */
    private final String SHARE_FILE_TEMP_PATH = App.BASE_PATH + "/shine.tmp";

    /**
     * Built without a Looper, so it binds to the looper of the thread that constructs this
     * controller, and worker results reach handleMessage there.
     */
    private final Handler handler = new Handler(this);

    private Shine shine;

    /**
     * Latch of the newest share; countDown() reads this field, so a callback counts down whichever
     * latch is current when it fires.
     */
    private CountDownLatch latch;
    /**
     * Each terminal callback counts down once, so the cover load gives one of the latch's two
     * counts whether it succeeds, fails or is cancelled.
     */
    private final DefaultImageLoadingListener coverImageLoadinglistener = new DefaultImageLoadingListener() {
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            ELog.e("cover onLoadingFailed");
            countDown();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ELog.e("cover onLoadingComplete");
            countDown();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            ELog.e("cover onLoadingFailed");
            countDown();
        }
    };
    /**
     * Same pattern for the avatar load, which gives the latch its second count.
     */
    private final DefaultImageLoadingListener avatarImageLoadinglistener = new DefaultImageLoadingListener() {
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            ELog.e("avatar onLoadingFailed");
            countDown();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ELog.e("avatar onLoadingComplete");
            countDown();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            ELog.e("avatar onLoadingCancelled");
            countDown();
        }
    };

    public ShineShareController(BaseActivity host) {
        super(host);
    }

    @Override
    public void share(final String channel, final int shareImageMaxSize) {
        if (host == null || host.isFinishing()) {
            return;
        }

        // The failure goes through the handler, like every other result, so handleMessage shows
        // the toast and dismisses loading.
        if (!App.hasRequestPermission(host, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            handler.sendMessage(handler.obtainMessage(HANDLER_CREATE_IMAGE_FAIL, host.getString(R.string.err_none_permission_create_share_file)));
            return;
        }

        if ("qq_zone".equals(channel) || shine == null) {
            super.share(channel, shareImageMaxSize);
            return;
        }

        // The cover must already be on disk; otherwise the user gets a tip toast and no render
        // starts.
        final File coverFile = ImageLoader.getInstance().getDiskCache().get(shine.cover.url);
        if (coverFile == null || !coverFile.exists()) {
            handler.sendMessage(handler.obtainMessage(HANDLER_CREATE_IMAGE_FAIL, host.getString(R.string.shine_share_create_image_tip)));
            return;
        }

        // Created before update() starts the loads, so their callbacks count down this latch and
        // not an older one. A worker still waiting on an older latch is then released, and stops.
        final CountDownLatch older = latch;
        final CountDownLatch current = latch = new CountDownLatch(2);
        if (older != null) {
            while (older.getCount() > 0) {
                older.countDown();
            }
        }
        final ShineShareView view = new ShineShareView(host);
        host.showLoading();
        view.update(shine, coverImageLoadinglistener, avatarImageLoadinglistener);

        // These are the params ShineShareView sets on itself in init; here the render width is
        // fixed to the screen width.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = host.getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(params);

        App.THREAD.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        // An interrupt only logs and falls through to the staleness check below.
                        current.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // A newer share released this latch early; only the newest share goes on.
                    if (current != latch) {
                        return;
                    }

                    // An exact screen width and an UNSPECIFIED height let the detached view
                    // measure to the full height of its content before layout.
                    view.measure(View.MeasureSpec.makeMeasureSpec(host.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int width = view.getMeasuredWidth();
                    int height = view.getMeasuredHeight();
                    view.layout(0, 0, width, height);
                    ELog.e("width = " + width + ", height = " + height);
                    Bitmap bitmap = null;
                    // A zero width or height leaves bitmap null and is reported as a failure;
                    // ARGB_8888 takes 4 bytes a pixel, e.g. 1080 × 3000 needs 12,960,000 bytes.
                    if (width > 0 && height > 0) {
                        try {
                            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            view.draw(canvas);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (bitmap == null) {
                        handler.sendMessage(handler.obtainMessage(HANDLER_CREATE_IMAGE_FAIL, host.getString(R.string.err_create_share_image)));
                    } else {
                        File file = new File(SHARE_FILE_TEMP_PATH);
                        if (file.exists()) {
                            file.delete();
                        }

                        //保存图片到sdcard
                        ImageTools.save(bitmap, SHARE_FILE_TEMP_PATH, MAX_IMAGE_BYTES);

                        //把图片绑定到data上
                        if ("weibo".equals(channel)) {
                            // Only these four channels get the image path; any other channel still
                            // gets a SUCCESS message and reaches the base share without it.
                            ShareData tmpShareData = getWeiboData();
                            tmpShareData.imagePath = SHARE_FILE_TEMP_PATH;
                        } else if ("wx_friend".equals(channel)) {
                            ShareData tmpShareData = getWeixinCircleData();
                            tmpShareData.imagePath = SHARE_FILE_TEMP_PATH;
                        } else if ("wx_session".equals(channel)) {
                            ShareData tmpShareData = getWeixinSessionData();
                            tmpShareData.imagePath = SHARE_FILE_TEMP_PATH;
                        } else if ("qq_session".equals(channel)) {
                            ShareData tmpShareData = getQQSessionData();
                            tmpShareData.imagePath = SHARE_FILE_TEMP_PATH;
                        }

                        // arg1 and obj carry the arguments that handleMessage passes to the base
                        // share on the handler's thread.
                        handler.sendMessage(handler.obtainMessage(HANDLER_CREATE_IMAGE_SUCCESS, shareImageMaxSize, 0, channel));
                    }

                } catch (IOException e) {
                    // An IOException anywhere in the try block is reported with the same message
                    // as a failed render.
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(HANDLER_CREATE_IMAGE_FAIL, host.getString(R.string.err_create_share_image)));
                }
            }
        });
    }

    /**
     * Sets the post that share() renders; while it is null, share() uses only the base share.
     */
    public void setShineData(Shine shine) {
        this.shine = shine;
    }

    public void removeShineData() {
        shine = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive while the activity is finishing are dropped, so neither loading nor
        // toasts are touched.
        if (host == null || host.isFinishing()) {
            return false;
        }

        host.dismissLoading();

        if (msg.what == HANDLER_CREATE_IMAGE_FAIL) {
            if (msg.obj != null) {
                host.showToast((String) msg.obj, Toast.LENGTH_SHORT);
            }
        } else if (msg.what == HANDLER_CREATE_IMAGE_SUCCESS) {
            int shareImageMaxSize = msg.arg1;
            String channel = (String) msg.obj;

            super.share(channel, shareImageMaxSize);
        }

        // Returning false lets Handler run its own handleMessage as well, which does nothing for a
        // plain Handler.
        return false;
    }

    private void countDown() {
        // Null until the first share(); image callbacks that arrive earlier are ignored.
        if (latch != null) {
            latch.countDown();
        }
    }
}
