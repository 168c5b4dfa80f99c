/*
 * Builds one video card view from a layout and binds a VideoListItem to it. The constructor
 * inflates the layout, sizes the picture to the screen width at a fixed aspect ratio, and attaches
 * a click listener. update fills in the title, duration, counts and picture, and remembers the
 * item. The click listener reads that remembered item, so taps before the first update do nothing,
 * and a tap on an item with a URL opens it in WebBrowserActivity.
 */
package com.ixrivel.travel.discovery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixrivel.travel.R;
import com.ixrivel.travel.discovery.data.VideoListItem;
import com.ixrivel.travel.webbrowser.WebBrowserActivity;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.picture.LoadingImageView;

public class VideoStyleModule {

    /**
     * Inflated card view; callers add it to their own layout.
     */
    public final View root;

    /**
     * Last item bound by update. The click listener reads it, and update uses it to skip rebinding
     * the same instance.
     */
    private VideoListItem data;

    LoadingImageView imgPicture;

    ImageView imgPlay;

    TextView txtTitle;

    TextView txtDuration;

    TextView txtCommentCount;

    TextView txtViewCount;

    public VideoStyleModule(Context context) {

        Resources res = context.getResources();
        int screenWidth = res.getDisplayMetrics().widthPixels;

        // Keeps a 640:340 ratio. Multiplying before dividing keeps integer precision, e.g. a 1080
        // px wide screen gives 1080*340/640 = 573.
        int bannerHeight = screenWidth * 340 / 640;

        int progressSize = res.getDimensionPixelSize(R.dimen.circle_progress_size_medium);
        root = View.inflate(context, R.layout.discovery_style_video, null);
        imgPlay = (ImageView) root.findViewById(R.id.play);
        imgPicture = (LoadingImageView) root.findViewById(R.id.picture);
        imgPicture.imageLoadingListener = LoadingImageView.createDefaultImageLoadingListener();
        imgPicture.createProgressView(progressSize, progressSize);
        // Caches on disk, waits 100 ms before loading, scales exactly and decodes as RGB_565 (two
        // bytes per pixel, no alpha), showing a grey placeholder while loading.
        imgPicture.options = new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(100).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(res.getDrawable(R.color.grey_lv6)).build();
        ViewGroup.LayoutParams paramsBanner = imgPicture.getLayoutParams();
        paramsBanner.width = screenWidth;
        paramsBanner.height = bannerHeight;
        imgPicture.setLayoutParams(paramsBanner);


        txtTitle = (TextView) root.findViewById(R.id.title);
        txtDuration = (TextView) root.findViewById(R.id.duration);
        txtCommentCount = (TextView) root.findViewById(R.id.comment_count);
        txtViewCount = (TextView) root.findViewById(R.id.view_count);

        root.setOnClickListener(onClickListener);
    }

    public void update(VideoListItem data) {
        // Null input is ignored, and rebinding the very same instance is skipped; a different
        // object with equal fields still rebinds.
        if (data == null || this.data != null && this.data == data) {
            return;
        }
        this.data = data;
        imgPicture.update(data.pic);
        txtTitle.setText(data.title);
        txtDuration.setText("时长" + data.videoLenght);
        // A count of zero or below hides its view rather than showing 0.
        if (data.comments > 0) {
            ViewTools.setViewVisibility(txtCommentCount, View.VISIBLE);
            txtCommentCount.setText(String.valueOf(data.comments));
        } else {
            ViewTools.setViewVisibility(txtCommentCount, View.GONE);
        }

        if (data.views > 0) {
            ViewTools.setViewVisibility(txtViewCount, View.VISIBLE);
            txtViewCount.setText(String.valueOf(data.views));
        } else {
            ViewTools.setViewVisibility(txtViewCount, View.GONE);
        }

    }

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            if (data == null) {
                return;
            }
            Context context = root.getContext();
            // No page is opened when the view has no context or the item has no URL.
            if (context == null || TextUtils.isEmpty(data.url)) {
                return;
            }
            WebBrowserActivity.start(context, data.title, data.url, null, "indexactivity");
        }
    };
}
