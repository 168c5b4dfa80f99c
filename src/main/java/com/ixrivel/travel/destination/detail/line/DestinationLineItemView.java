/*
 * Builds one row of a destination's route list in code: a square cover on the left with a title of
 * up to two lines beside it, and below the title a round author avatar, the role and name, and a
 * view count at the right. update stores a DestinationLineData and the country and city context in
 * fields. The click listener later reads those fields to open the journey detail screen and send a
 * statistics event. Every constructor runs init, which creates the child views that update writes
 * into.
 */
package com.ixrivel.travel.destination.detail.line;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.JourneyDetailActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZBoldTextView;
import elmevan.widget.HSZTextView;

public class DestinationLineItemView extends RelativeLayout {

    private ImageView imgCover;
    private ImageView imgAvatar;
    private TextView txtScanNum;
    private TextView txtTitle;
    private TextView txtName;

    /**
     * The cover options are shared app-wide, while the avatar options are built per view in init.
     */
    private DisplayImageOptions coverOptions;
    private DisplayImageOptions avatarOptions;

    /**
     * This is the country and city context from the last update, passed unchanged to the click
     * statistics.
     */
    private boolean isCountry;
    private int countryId;
    private int cityId;

    /**
     * This stays null until the first non-null update, and clicks are ignored while it is null.
     */
    private DestinationLineData data;

    public DestinationLineItemView(Context context) {
        super(context);
        init(context);
    }

    public DestinationLineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DestinationLineItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Child views are placed by RelativeLayout rules that point at sibling ids, so each view's
     * setId is what lets the other views' rules find it.
     */
    private void init(Context context) {
        Resources res = getResources();

        int padding_micro = res.getDimensionPixelSize(R.dimen.padding_small);
        int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);

        int imgCoverSize = res.getDimensionPixelSize(R.dimen.avatar_large);
        int imgAvatarSize = res.getDimensionPixelSize(R.dimen.avatar_size_small_micro);

        int txtSizeSmall = res.getDimensionPixelSize(R.dimen.text_medium);
        int txtSizeMicro = res.getDimensionPixelSize(R.dimen.text_pretty);

        int txtColorBlack = res.getColor(R.color.text_black_grey);
        int txtColorGrey = res.getColor(R.color.text_grey_dark);

        coverOptions = App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS;

        // The placeholder is rounded with a radius of half the avatar size, the same radius the
        // displayer uses. A 40px avatar gets radius 20, so the loading, empty and failed states
        // are circles that match the loaded image.
        RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small), imgAvatarSize / 2, 0);

        // Images are cached on disk and loaded with no delay. EXACTLY_STRETCHED scales the bitmap
        // to the view size, and RGB_565 stores 2 bytes per pixel with no alpha.
        avatarOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(imgAvatarSize / 2))
                .showImageForEmptyUri(drawableRounded)
                .showImageOnFail(drawableRounded)
                .showImageOnLoading(drawableRounded)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        setPadding(paddingLarge, paddingLarge, paddingSuper, paddingLarge);

        LayoutParams params = new LayoutParams(imgCoverSize, imgCoverSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imgCover = new ImageView(context);
        imgCover.setId(R.id.cover);
        imgCover.setScaleType(ScaleType.CENTER_CROP);
        addView(imgCover, params);

        // The title starts at the cover's top plus a large margin, and long titles are cut to two
        // lines with a trailing ellipsis.
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.cover);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.cover);
        params.setMargins(paddingSuper, paddingLarge, paddingSuper, 0);
        txtTitle = new HSZBoldTextView(context);
        txtTitle.setId(R.id.title);
        txtTitle.setMaxLines(2);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeSmall);
        txtTitle.setTextColor(txtColorBlack);
        txtTitle.setEllipsize(TextUtils.TruncateAt.END);
        txtTitle.setLineSpacing(0, 1.2f);
        addView(txtTitle, params);

        // The avatar sits right of the cover with its bottom aligned to the cover's bottom, so the
        // title and the author row share the cover's height.
        params = new LayoutParams(imgAvatarSize, imgAvatarSize);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.cover);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.cover);
        params.setMargins(paddingSuper, 0, padding_micro, 0);
        imgAvatar = new ImageView(context);
        imgAvatar.setId(R.id.avatar);
        imgAvatar.setScaleType(ScaleType.CENTER_CROP);
        addView(imgAvatar, params);

        // The view count is pinned to the right edge with the avatar's height and top, so its
        // vertically centred text lines up with the avatar's middle.
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, imgAvatarSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.avatar);
        txtScanNum = new HSZTextView(context);
        txtScanNum.setId(R.id.number);
        txtScanNum.setSingleLine();
        txtScanNum.setGravity(Gravity.CENTER_VERTICAL);
        txtScanNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeMicro);
        txtScanNum.setTextColor(txtColorGrey);
        txtScanNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_views, 0, 0, 0);
        txtScanNum.setCompoundDrawablePadding(padding_micro);
        addView(txtScanNum, params);

        // The name takes the space between the avatar and the count, and it stays on a single
        // line.
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, imgAvatarSize);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.avatar);
        params.addRule(RelativeLayout.LEFT_OF, R.id.number);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.avatar);
        txtName = new HSZTextView(context);
        txtName.setId(R.id.name);
        txtName.setGravity(Gravity.CENTER_VERTICAL);
        txtName.setSingleLine();
        txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeMicro);
        txtName.setTextColor(txtColorBlack);
        addView(txtName, params);

        setOnClickListener(clickListener);
    }

    private final OnClickListener clickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            Context context = getContext();
            // Starting journey detail needs an Activity, so a tap does nothing from a non-Activity
            // context or before any update. The statistics task is submitted only after the screen
            // is started.
            if (context != null && context instanceof Activity && data != null) {
                JourneyDetailActivity.start((Activity) context, data.id);
                StatisticsBuilder statisticsBuilder = StatisticsBuilder.getIntstance().destinationLine(context.getApplicationContext(), isCountry, countryId, cityId, data.id);
                StatisticsBackstageExecutor.submitBackstageTask(statisticsBuilder);
            }
        }
    };

    /**
     * Null data leaves the previous binding and the views unchanged. The context arguments are
     * stored with the data, so a click reports the same country and city the row was bound with.
     */
    public void update(DestinationLineData data, boolean isCountry, int countryId, int cityId) {
        if (data != null) {
            this.data = data;
            this.isCountry = isCountry;
            this.countryId = countryId;
            this.cityId = cityId;
            ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, coverOptions);
            ImageLoader.getInstance().displayImage(data.memberAvatar, imgAvatar, avatarOptions);
            txtTitle.setText(data.title);
            // When a role exists, the author line is the role, a space and then the name, so role
            // R and name N give "R N". With an empty role the line is just N.
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(data.memberRole)) {
                builder.append(data.memberRole).append(' ');
            }
            builder.append(data.memberName);
            txtName.setText(builder);
            // A count of zero or below hides the count view entirely.
            if (data.scanNum > 0) {
                ViewTools.setViewVisibility(txtScanNum, VISIBLE);
                txtScanNum.setText(String.valueOf(data.scanNum));
            } else {
                ViewTools.setViewVisibility(txtScanNum, GONE);
            }
        }
    }
}
