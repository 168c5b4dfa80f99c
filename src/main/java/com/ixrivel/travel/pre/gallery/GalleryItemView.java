/*
 * Shows one journey card in the pre-travel gallery: a cover image, day count, title, a
 * last-modified line and an offline tag. The constructor inflates the layout and caches two format
 * strings. setData fills every field and loads the image through Universal Image Loader with
 * lazily built options and the listener the owner set. updateOfflineState can run alone to refresh
 * just the tag, and setParentHeight sizes the image from the gallery height.
 */
package com.ixrivel.travel.pre.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixrivel.travel.R;
import com.ixrivel.travel.pre.PreTravelJourney;

import elmevan.util.ViewTools;

public class GalleryItemView extends LinearLayout {
    private ImageView img;
    private TextView txtDayNum, txtTitle, txtModifyTime, txtOfflineTag;
    private DisplayImageOptions option;
    private String stringHours;
    private String stringUpdateTime;
    private Context context;
    private ImageLoadingListener imageLoadingListener;

    public GalleryItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        inflate(context, R.layout.pre_travel_gallery_item, this);
        img = (ImageView) findViewById(R.id.img);
        txtDayNum = (TextView) findViewById(R.id.txt_day_num);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtModifyTime = (TextView) findViewById(R.id.txt_modify_time);
        txtOfflineTag = (TextView) findViewById(R.id.txt_offline_tag);
        stringHours = context.getResources().getString(R.string.pre_travel_hours_ago);
        stringUpdateTime = context.getResources().getString(R.string.pre_travel_gallery_last_modify);
    }

    public void setData(PreTravelJourney bean) {
        // The listener is read at call time, so setImageLoadingListener must run before setData
        // for the owner to see this load.
        ImageLoader.getInstance().displayImage(bean.pictureUrl, img, getOption(), imageLoadingListener);
        txtDayNum.setText(String.valueOf(bean.day));
        txtTitle.setText(bean.title);
        // The prefix and the formatted time are joined directly, so an updateTime of 0 leaves only
        // the prefix.
        txtModifyTime.setText(stringUpdateTime + formatTime(bean.updateTime));
        updateOfflineState(bean);
    }

    public void updateOfflineState(PreTravelJourney bean) {
        ViewTools.setViewVisibility(txtOfflineTag, bean.isOffline ? View.VISIBLE : View.GONE);
    }

    public void setImageLoadingListener(ImageLoadingListener imageLoadingListener) {
        this.imageLoadingListener = imageLoadingListener;
    }

    private String formatTime(long userTime) {
        String timeStr = "";
        // updateTime is treated as seconds and scaled to milliseconds before the comparison with
        // TimeUtil.now(). The difference is turned back into whole seconds and then into whole
        // hours.
        if (userTime != 0) {
            userTime *= 1000;
            long time = (TimeUtil.now().getTime() - userTime) / 1000;
            long hour = time / 60 / 60;
            if (hour < 24) {
                // Integer addition runs before string concatenation, so the hour is rounded up. An
                // age of 0 to 3599 seconds shows 1, and 5400 seconds gives hour 1 and shows 2.
                timeStr = hour + 1 + stringHours;
            } else {
                timeStr = TimeUtil.format(userTime);
            }
        }
        return timeStr;
    }

    private static final int IMG_CORNER_DP = 3;

    private DisplayImageOptions getOption() {
        // Options are built once per view and reused for every later setData.
        if (option != null) {
            return option;
        }
        int cornerRadius = (int) (context.getResources().getDisplayMetrics().density * IMG_CORNER_DP);
        option = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .delayBeforeLoading(0)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.default_square_small)
                .showImageOnFail(R.drawable.default_square_small)
                .showImageOnLoading(R.drawable.default_square_small)
                .build();
        return option;
    }

    public void setParentHeight(int parentHeightPx) {
        ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
        // The image gets the parent height minus 103 dp; a 1000 px parent at density 2 gives 1000
        // - 206 = 794 px. The params are changed in place, so requestLayout is what applies them.
        layoutParams.height = (int) (parentHeightPx
                - 103 * context.getResources().getDisplayMetrics().density);
        requestLayout();
    }
}
