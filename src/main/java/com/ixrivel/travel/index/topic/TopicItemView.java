/*
 * Shows one topic card: it computes a cover size from the screen width, inflates the card layout,
 * and binds an IndexTopicItem through update. Clicking the card opens the topic URL in the in-app
 * browser with share details and submits a recommendation statistic. init runs from every
 * constructor, so the views and image options exist before any update, and the click listener
 * reads whatever item update last stored in data.
 */
package com.ixrivel.travel.index.topic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.WebBrowserActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.platform.ShareData;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

public class TopicItemView extends RelativeLayout {

    protected TextView txtCount;
    protected TextView txtTitle;
    protected TextView txtNick;
    protected TextView txtFlag;
    protected ImageView imgCover;
    protected ImageView imgAvatar;

    /**
     * Last item passed to update; the click listener reads it, and while it is null clicks do
     * nothing.
     */
    protected IndexTopicItem data;
    protected DisplayImageOptions optionsCover;
    protected DisplayImageOptions optionsAvatar;

    protected String authorTemplate;

    /**
     * Full screen width, not the cover width, while height is the cover height; both are returned
     * as the item size.
     */
    protected int width;
    protected int height;

    private final OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            if (data != null) {
                Context context = getContext();
                if (context != null) {
                    // The share payload reuses the cover, title and description, so sharing from
                    // the browser shows the same content as the card.
                    ShareData share = new ShareData();
                    share.url = data.url;
                    share.imageUrl = data.coverUrl;
                    share.title = data.chineseName;
                    share.content = data.description;
                    WebBrowserActivity.start(context, data.chineseName, data.url, false, share, "topic", null);
                    // The statistic records the topic id and the position given to IndexTopicItem
                    // under the "topic" category.
                    StatisticsBuilder builder = StatisticsBuilder.getIntstance()
                            .homeRecommendation(context.getApplicationContext(), "topic", String.valueOf(data.id),
                                    data.index);
                    StatisticsBackstageExecutor.submitBackstageTask(builder);
                }
            }
        }
    };

    public TopicItemView(Context context) {
        super(context);
        init(context);
    }

    public TopicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopicItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        Resources res = context.getResources();
        final int screen = res.getDisplayMetrics().widthPixels;
        int size = res.getDimensionPixelSize(R.dimen.padding_large);
        // The cover spans the screen minus large padding on each side at a 2:1 ratio; for example
        // a 1080px screen with 30px padding gives 1020 by 510.
        int imageWidth = (screen - size * 2);
        int height = imageWidth / 2;

        int imageSizeMicro = res.getDimensionPixelSize(R.dimen.avatar_size_micro);

        width = screen;
        this.height = height;

        optionsCover = App.IMAGE_LOADER_COVER_HORIZONTAL_OPTIONS;

        // The default avatar image is wrapped in a rounded drawable with radius half the micro
        // avatar size, so it matches the shape of loaded avatars while loading, on failure or for
        // an empty URL.
        Bitmap bmpTemp = NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small);
        RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(bmpTemp,
                imageSizeMicro / 2, 0);

        // A radius of half the avatar size turns a square avatar into a circle; RGB_565 uses half
        // the memory per pixel of ARGB_8888 and has no alpha.
        optionsAvatar = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(imageSizeMicro / 2))
                .showImageForEmptyUri(drawableRounded)
                .showImageOnFail(drawableRounded)
                .showImageOnLoading(drawableRounded)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        authorTemplate = res.getString(R.string.index_topic_author_template);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated children to this view, so the findViewById calls below find them.
        inflater.inflate(R.layout.index_topic_item, this, true);

        imgCover = (ImageView) findViewById(R.id.cover);
        // The cast assumes the cover's parent is a RelativeLayout; the computed size replaces
        // whatever size the layout declares.
        LayoutParams params = (LayoutParams) imgCover.getLayoutParams();
        params.width = imageWidth;
        params.height = height;
        imgCover.setLayoutParams(params);
        txtFlag = (TextView) findViewById(R.id.flag);
        txtTitle = (TextView) findViewById(R.id.item_title);
        imgAvatar = (ImageView) findViewById(R.id.avatar);
        txtNick = (TextView) findViewById(R.id.nick);
        txtCount = (TextView) findViewById(R.id.count);
        setOnClickListener(onClickListener);
    }

    public void update(IndexTopicItem data) {
        // Rebinds only when a different instance arrives, so passing the same object again does
        // not reload images. A null argument leaves the views as they were.
        if (data != null && this.data != data) {
            ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, optionsCover);

            // The avatar is hidden when there is no author or its avatar URL is empty.
            if (data.author != null && !TextUtils.isEmpty(data.author.getAvatarUrl())) {
                ViewTools.setViewVisibility(imgAvatar, View.VISIBLE);
                ImageLoader.getInstance().displayImage(data.author.getAvatarUrl(), imgAvatar, optionsAvatar);
            } else {
                ViewTools.setViewVisibility(imgAvatar, View.GONE);
            }

            // The tag text is cleared as well as hidden, so no earlier item's tag is kept in the
            // view.
            if (TextUtils.isEmpty(data.tag)) {
                txtFlag.setText(null);
                ViewTools.setViewVisibility(txtFlag, View.GONE);
            } else {
                txtFlag.setText(data.tag);
                ViewTools.setViewVisibility(txtFlag, View.VISIBLE);
            }

            txtTitle.setText(data.chineseName);
            if (data.author != null && !TextUtils.isEmpty(data.author.getNickname())) {
                txtNick.setText(data.author.getNickname());
                ViewTools.setViewVisibility(txtNick, View.VISIBLE);
            } else {
                txtNick.setText(null);
                ViewTools.setViewVisibility(txtNick, View.GONE);
            }
            // Zero views hides the counter instead of showing 0.
            if (data.views == 0) {
                txtCount.setText(null);
                ViewTools.setViewVisibility(txtCount, View.GONE);
            } else {
                txtCount.setText(String.valueOf(data.views));
                ViewTools.setViewVisibility(txtCount, View.VISIBLE);
            }
        }
        // Assigned even when null or unchanged, so a null update leaves clicks with no target.
        this.data = data;
    }

    public int getItemWidth() {
        return width;
    }

    public int getItemHeight() {
        return height;
    }
}
