/*
 * Shows one banner image in a frame whose height is two thirds of the screen width, and turns a
 * tap on it into navigation. update stores a TehuiMallGalleryData item and loads its coverUrl into
 * a LoadingImageView. The click listener then reads that stored item: it opens "youputrip:" links
 * with a view intent, and sends any other URL to WebBrowserActivity along with share data taken
 * from the item. Each handled tap also submits a statistics event.
 */
package com.ixrivel.tehui.mall;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.travel.R;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.webbrowser.WebBrowserActivity;

import elmevan.platform.ShareData;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.picture.LoadingImageView;

public class GalleryView extends FrameLayout {

    private LoadingImageView img;
    private int progressSize;

    private TehuiMallGalleryData itemData;

    public GalleryView(Context context) {
        super(context);
        init(context);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        Resources res = context.getResources();

        // Multiplication happens before the integer division, so a 1080-pixel-wide screen gives
        // 1080*2/3 = 720 pixels of height.
        int imgHeight = res.getDisplayMetrics().widthPixels * 2/3;
        Drawable drawableDefaultPic = getResources().getDrawable(R.color.grey_lv6);

        progressSize = res.getDimensionPixelSize(R.dimen.circle_progress_size_medium);

        img = new LoadingImageView(context);
        img.createProgressView(progressSize,progressSize);
        img.imageLoadingListener = LoadingImageView.createDefaultImageLoadingListener();
        // RGB_565 uses two bytes per pixel and has no alpha. The grey colour drawable shows while
        // loading, and EXACTLY scales the image to the view size.
        img.options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .delayBeforeLoading(100)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(drawableDefaultPic)
                .build();
        // Adding the view here gives img its layout params, which updateImageSize later edits in
        // place.
        addView(img, LayoutParams.MATCH_PARENT, imgHeight);

        // clickListener is a field initializer, which runs right after the super constructor
        // returns, so it is already assigned when init reaches this call.
        setOnClickListener(clickListener);
    }

    /**
     * Overrides the width and height set in init, including the MATCH_PARENT width.
     */
    public void updateImageSize(int width, int height){
        ViewGroup.LayoutParams params=img.getLayoutParams();
        params.width=width;
        params.height=height;
        img.setLayoutParams(params);
    }

    public void update(TehuiMallGalleryData data) {
        // A null item is ignored, so the previous item and image stay in place and keep handling
        // clicks.
        if (data != null) {
            itemData = data;
            img.updateImage(data.coverUrl);
        }
    }

    private final OnClickListener clickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            Context context = getContext();
            // A tap does nothing until update has supplied an item with a non-empty url.
            if (context != null && itemData != null && !TextUtils.isEmpty(itemData.url)) {
                String url=itemData.url;

                // App scheme links open directly, everything else goes to the in-app browser
                if (url.startsWith("youputrip:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        MobclickAgent.reportError(context.getApplicationContext(), e.getMessage());
                        e.printStackTrace();
                    }
                }else {
                    ShareData share=new ShareData();
                    share.url=url;
                    share.imageUrl=itemData.coverUrl;
                    share.title=itemData.shareTitle;
                    share.content=itemData.shareContent;

                    WebBrowserActivity.start(context, itemData.shareTitle, url, share, "indexactivity");
                }

                // Runs after either branch and tags the event with the item's id and index.
                StatisticsBuilder builder=StatisticsBuilder.getIntstance().statistics(context, "mall_home","lunbo","id",itemData.id,itemData.index);
                StatisticsBackstageExecutor.submitBackstageTask(builder);

            }
        }
    };
    
}
