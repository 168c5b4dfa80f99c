/*
 * Shows one item as a card with a title and optional badge, a description, a round creator avatar,
 * up to four square thumbnails, and view and favour counts. init inflates the layout once and
 * sizes the thumbnail row from the screen width. update binds a BaseQingyoujiItem and stores it
 * with its position. The shared click listener reads that stored item, opening the creator profile
 * for avatar taps and a list or collection screen for taps elsewhere. One SpannableStringBuilder
 * is reused for both count labels.
 */
package com.ixrivel.travel.shine.topic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.list.ShineCollectionActivity;
import com.ixrivel.travel.shine.topic.list.QingyoujiListActivity;
import com.ixrivel.travel.user.UserProfileActivity;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

public class BaseQingyoujiItemView extends FrameLayout {

    /**
     * Number of thumbnail slots created in init and filled by update, and also the divisor for
     * each slot's width.
     */
    public static final int PICTURES = 4;

    /**
     * Reused across update calls and emptied after each label is set.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    private TextView txtTitle;
    private TextView txtDescrible;
    private ImageView imgAvatar;
    private ImageView btnAction;
    private LinearLayout containerPictures;
    private TextView txtViewsCount;
    private TextView txtFavoursCount;

    private ForegroundColorSpan spanCount;
    private String templateViews;
    private String templateFavours;
    private DisplayImageOptions coverOptions;
    private DisplayImageOptions avatarOptions;

    private int imgItemSize;
    private int paddingLarge;
    private int containerWidht;
    private int index;
    private BaseQingyoujiItem data;

    public BaseQingyoujiItemView(Context context) {
        super(context);
        init(context);
    }

    public BaseQingyoujiItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseQingyoujiItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs from every constructor after the superclass constructor, so instance field
     * initializers, including onClickListener, are already set when it attaches listeners.
     */
    private void init(Context context) {
        Resources res = getResources();
        templateViews = context.getString(R.string.shine_qingyouji_views_template);
        templateFavours = context.getString(R.string.shine_qingyouji_favours_template);
        spanCount = new ForegroundColorSpan(res.getColor(R.color.text_black_grey));
        paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        // Example for the row width below: a 1080 px screen, a 100 px action width and
        // paddingLarge 20 (paddingSmall 10) give 1080 - 100 - 120 - 30 = 830 px. Each slot is then
        // 830 / 4 = 207 px after integer division.
        int paddingSmall = paddingLarge / 2;
        // 容器宽度
        containerWidht = res.getDisplayMetrics().widthPixels
                - res.getDimensionPixelSize(R.dimen.shine_square_action_width) - paddingLarge * 6 - paddingSmall * 3;
        // 图片大小
        imgItemSize = containerWidht / PICTURES;
        // 图片加载
        coverOptions = App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS;
        // 头像圆角
        int radiusRounded = res.getDimensionPixelSize(R.dimen.avatar_size_micro) / 2;
        // Using half the avatar size as the corner radius makes a square avatar render as a
        // circle. The same rounded default drawable is shown while loading, on failure and for an
        // empty URI.
        RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(
                NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small), radiusRounded, 0);
        avatarOptions = new DisplayImageOptions.Builder()//
                .cacheOnDisk(true)//
                .delayBeforeLoading(0)//
                .displayer(new RoundedBitmapDisplayer(radiusRounded))//
                .showImageForEmptyUri(drawableRounded)//
                .showImageOnFail(drawableRounded)//
                .showImageOnLoading(drawableRounded)//
                .imageScaleType(ImageScaleType.EXACTLY)//
                .bitmapConfig(Bitmap.Config.RGB_565)//
                .build();
        // 布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.base_qingyouji_item, this, true);
        txtTitle = (TextView) findViewById(R.id.item_title);
        txtDescrible = (TextView) findViewById(R.id.content);
        imgAvatar = (ImageView) findViewById(R.id.avatar);
        imgAvatar.setOnClickListener(onClickListener);
        btnAction = (ImageView) findViewById(R.id.action);
        containerPictures = (LinearLayout) findViewById(R.id.container_picture);
        // One LayoutParams object is shared by all four slots, giving each a square of imgItemSize
        // with a right margin of paddingLarge.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(imgItemSize, imgItemSize);
        itemParams.rightMargin = paddingLarge;
        for (int i = 0; i < PICTURES; i++) {
            ImageView imgView = new ImageView(context);
            // INVISIBLE, unlike GONE, keeps each slot's space in the row before update fills it.
            imgView.setVisibility(INVISIBLE);
            containerPictures.addView(imgView, itemParams);
        }
        setContainerParams();
        txtViewsCount = (TextView) findViewById(R.id.views_count);
        txtFavoursCount = (TextView) findViewById(R.id.favour_count);
        // The same listener serves the avatar and the whole card; handleEvent tells them apart by
        // the clicked view.
        setOnClickListener(onClickListener);
    }

    /**
     * The top margin is changed in place, so requestLayout is needed for the new margin to take
     * effect.
     */
    public void setShowTopGap(boolean isShow) {
        View container = findViewById(R.id.container);
        MarginLayoutParams params = (MarginLayoutParams) container.getLayoutParams();
        params.topMargin = isShow ? paddingLarge : 0;
        container.requestLayout();
    }

    /**
     * Gives the picture row the computed width and the height of one slot; init calls it after
     * adding the slots.
     */
    public void setContainerParams() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerPictures.getLayoutParams();
        params.width = containerWidht;
        params.height = imgItemSize;
        containerPictures.setLayoutParams(params);
        containerPictures.setVisibility(VISIBLE);
    }

    public void update(int index, BaseQingyoujiItem data) {
        // A null item or the same instance skips rebinding, but index and data are still stored
        // below, so passing null leaves the click handler with nothing to open.
        if (null != data && this.data != data) {
            // 标题
            txtTitle.setText(data.name);
            // Without a description, the picture row gets paddingLarge as its top margin to keep a
            // gap below the title; with one, the margin is 0.
            if (TextUtils.isEmpty(data.description)) {
                txtDescrible.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerPictures.getLayoutParams();
                params.topMargin = paddingLarge;
                containerPictures.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerPictures.getLayoutParams();
                params.topMargin = 0;
                containerPictures.setLayoutParams(params);
                txtDescrible.setVisibility(View.VISIBLE);
                txtDescrible.setText(data.description);
            }
            // The official badge wins over the quality badge when both flags are set.
            if (data.isOfficial) {
                txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_official, 0, 0, 0);
            } else if (data.isQuality) {
                txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_essence, 0, 0, 0);
            } else {
                txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // 头像
            if (null != data.creator && !TextUtils.isEmpty(data.creator.getAvatarUrl())) {
                ImageLoader.getInstance().displayImage(//
                        data.creator.getAvatarUrl(), //
                        imgAvatar, //
                        avatarOptions//
                );
                ViewTools.setViewVisibility(imgAvatar, VISIBLE);
            } else {
                imgAvatar.setImageBitmap(null);
                ViewTools.setViewVisibility(imgAvatar, INVISIBLE);
            }
            updateArrowView(data.pictures.isEmpty());
            // 图片
            int count = data.getPicturesTotal() <= PICTURES ? data.getPicturesTotal() : PICTURES;
            for (int i = 0; i < PICTURES; i++) {
                ImageView imgView = (ImageView) containerPictures.getChildAt(i);
                if (i < count) {
                    ImageLoader.getInstance().displayImage(//
                            data.getPicture(i).url, //
                            imgView, //
                            coverOptions//
                    );
                    ViewTools.setViewVisibility(imgView, VISIBLE);
                } else {
                    ViewTools.setViewVisibility(imgView, INVISIBLE);
                }
            }
            // 浏览数
            String count2 = String.valueOf(data.viewsTotal);
            builder.append(templateViews.replace("$1", count2));
            builder.setSpan(spanCount, 0, count2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            txtViewsCount.setText(builder);
            // Spans and text are cleared so the favours label starts from an empty builder.
            builder.clearSpans();
            builder.clear();
            // 喜欢数
            count2 = String.valueOf(data.favoursTotal);
            builder.append(templateFavours.replace("$1", count2));
            builder.setSpan(spanCount, 0, count2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            txtFavoursCount.setText(builder);
            builder.clearSpans();
            builder.clear();
        }
        this.index = index;
        this.data = data;
    }

    /**
     * The current height shows which layout the action button already has, so the params change
     * and relayout happen only when switching between the two modes.
     */
    protected void updateArrowView(boolean isEmpty) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnAction.getLayoutParams();
        // With no pictures, the button is centered vertically and wraps its content.
        if (isEmpty) {
            if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                params.addRule(RelativeLayout.ALIGN_TOP, -1);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                btnAction.requestLayout();
            }
        } else {
            // With pictures, the button's top aligns with the picture row and its height matches
            // one slot; passing 0 for CENTER_VERTICAL removes that rule.
            if (params.height != imgItemSize) {
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.container_picture);
                params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                params.height = imgItemSize;
                btnAction.requestLayout();
            }
        }
    }

    private final OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            if (v == imgAvatar) {
                // The profile opens only for a creator with a positive id.
                if (null != data && null != data.creator && data.creator.getId() > 0) {
                    // 头像
                    UserProfileActivity.start(getContext(), data.creator.getId());
                }
            } else {
                // 整体
                if (null != data && data.id > 0) {
                    // Items of type topic open the topic list; any other type opens the collection
                    // screen with its id, type and name.
                    if ("topic".equals(data.type)) {
                        QingyoujiListActivity.start(getContext(), data.id);
                    } else {
                        ShineCollectionActivity.start(getContext(), data.id, data.type, data.name);
                    }
                }
            }
        }
    };
}
