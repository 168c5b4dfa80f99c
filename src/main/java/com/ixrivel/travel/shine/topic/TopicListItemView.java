/*
 * Renders one topic entry in a list as a fixed-size row: a title with a badge, an optional
 * description, the creator's avatar, up to four square thumbnails and highlighted view and favour
 * counts. init inflates the layout once, sizes the thumbnail strip from the screen width and
 * creates the image slots. update then fills these views from a TopicTabItem, and skips the
 * rebinding when it is passed the same item object again. One click listener serves both the
 * avatar, which opens the creator's profile, and the whole row, which opens the item's screen and
 * submits a statistics event carrying the stored list position.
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
import com.ixrivel.shine.topic.detail.InfoDetailActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.topic.list.ShineTopicsActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.user.UserProfileActivity;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

class TopicListItemView extends FrameLayout {

    /**
     * Number of thumbnail slots that init creates, the most pictures update will show, and the
     * divisor that gives each slot's width.
     */
    public static final int PICTURES = 4;

    /**
     * One builder serves both count labels; update clears its text and spans after each use so the
     * next label starts empty.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private TopicTabItem data;
    private TextView txtTitle;
    private TextView txtDescrible;
    private LinearLayout containerPictures;
    /**
     * Width in pixels of the thumbnail strip, computed once in init from the screen width.
     */
    private int containerWidht;
    private int paddingLarge;
    private int imgItemSize;
    private ImageView btnAction;
    private ForegroundColorSpan spanCount;
    private String templateViews;
    private String templateFavours;
    private TextView txtViewsCount;
    private TextView txtFavoursCount;
    private DisplayImageOptions coverOptions;
    private DisplayImageOptions avatarOptions;
    private ImageView imgAvatar;

    /**
     * List position from the latest update, sent with the click statistics event.
     */
    private int index;

    private final OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            // A tap on the avatar opens the profile only when a creator with a positive id is
            // attached; a tap anywhere else on the row takes the content branch below.
            if (v == imgAvatar) {
                if (data != null && data.creator != null && data.creator.getId() > 0) {
                    UserProfileActivity.start(getContext(), data.creator.getId());
                }
            } else {
                if (data != null && data.id > 0) {
                    // Type "topic" opens the topic list screen; every other type, including an
                    // empty one, opens the info detail screen and passes it the type.
                    if ("topic".equals(data.type))
                        ShineTopicsActivity.start(getContext(), data.id);
                    else
                        InfoDetailActivity.start(getContext(), data.id, data.type);

                    // The statistics record for this tap is submitted in the background after the
                    // screen has been started, using the index stored by the last update.
                    StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(
                            getContext().getApplicationContext(), "shine_square", "topic",
                            "id", data.id, index);
                    StatisticsBackstageExecutor.submitBackstageTask(builder);
                }
            }
        }

    };

    public TopicListItemView(Context context) {
        super(context);
        init(context);
    }

    public TopicListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopicListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Must run before update, since it looks up every child view that update writes to and builds
     * the avatar image options.
     */
    private void init(final Context context) {
        Resources res = getResources();
        templateViews = context.getString(R.string.shine_qingyouji_views_template);
        templateFavours = context.getString(R.string.shine_qingyouji_favours_template);
        spanCount = new ForegroundColorSpan(res.getColor(R.color.text_black_lv1));

        paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        int paddingSmall = paddingLarge / 2;

        int paddingAction = res.getDimensionPixelSize(R.dimen.shine_square_action_width);
        // Strip width is the screen width minus the action button width, six large paddings and
        // three small (half) paddings; for example, a 1080 px screen with a 120 px action and a 20
        // px large padding gives 1080 - 120 - 120 - 30 = 810, and each slot is 810 / 4 = 202 px,
        // since integer division drops the remainder.
        containerWidht = res.getDisplayMetrics().widthPixels - paddingAction - paddingLarge * 6 - paddingSmall * 3;
        imgItemSize = containerWidht / TopicListItemView.PICTURES;

        coverOptions = App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS;

        // 头像
        int radiusRounded = res.getDimensionPixelSize(R.dimen.avatar_size_micro) / 2;
        // The same rounded placeholder is used for an empty URI, a failed load and loading, so an
        // avatar without an image still shows the default bitmap rounded to half the micro avatar
        // size.
        RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(
                NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small), radiusRounded, 0);
        avatarOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(radiusRounded)).showImageForEmptyUri(drawableRounded)
                .showImageOnFail(drawableRounded).showImageOnLoading(drawableRounded)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

        // container
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated layout to this view lets the findViewById calls below find its
        // children.
        inflater.inflate(R.layout.shine_tab_topic_item, this, true);

        txtTitle = (TextView) findViewById(R.id.item_title);
        txtDescrible = (TextView) findViewById(R.id.content);

        imgAvatar = (ImageView) findViewById(R.id.avatar);
        imgAvatar.setOnClickListener(onClickListener);

        btnAction = (ImageView) findViewById(R.id.action);
        RelativeLayout.LayoutParams paramsAction = (RelativeLayout.LayoutParams) btnAction.getLayoutParams();
        // The action button's height matches the thumbnail size so that it lines up with the
        // strip.
        paramsAction.height = imgItemSize;
        btnAction.setLayoutParams(paramsAction);

        containerPictures = (LinearLayout) findViewById(R.id.container);
        // One LayoutParams object is shared by all slots; each slot gets the same square size and
        // a right margin of one large padding.
        LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(imgItemSize, imgItemSize);
        paramsImage.rightMargin = paddingLarge;
        for (int i = 0; i < PICTURES; i++) {
            ImageView imgView = new ImageView(context);
            // Slots start INVISIBLE rather than GONE, so they keep their space before any picture
            // is shown.
            imgView.setVisibility(View.INVISIBLE);
            containerPictures.addView(imgView, paramsImage);
        }

        setContainerParams();

        txtViewsCount = (TextView) findViewById(R.id.views_count);
        txtFavoursCount = (TextView) findViewById(R.id.favours_count);

        setOnClickListener(onClickListener);
    }

    /**
     * Applies the strip size computed in init and makes the strip visible.
     */
    public void setContainerParams() {
        RelativeLayout.LayoutParams paramsPicture = (RelativeLayout.LayoutParams) containerPictures.getLayoutParams();
        paramsPicture.width = containerWidht;
        paramsPicture.height = imgItemSize;
        containerPictures.setLayoutParams(paramsPicture);
        containerPictures.setVisibility(View.VISIBLE);
    }

    public void update(int index, TopicTabItem data) {
        // Because this is a reference check, passing the same object again only updates index and
        // data and leaves the views as they are; a null item leaves the old content on screen but
        // clears data, so clicks on the row then do nothing.
        if (data != null && this.data != data) {
            txtTitle.setText(data.name);

            // With no description, the description view is removed and the strip gets a top margin
            // of one large padding; otherwise the margin is set back to 0, since a reused row may
            // still carry the margin from an earlier item.
            if (TextUtils.isEmpty(data.description)) {
                txtDescrible.setVisibility(View.GONE);

                RelativeLayout.LayoutParams paramsPicture = (RelativeLayout.LayoutParams) containerPictures.getLayoutParams();
                paramsPicture.topMargin = paddingLarge;
                containerPictures.setLayoutParams(paramsPicture);
            } else {
                RelativeLayout.LayoutParams paramsPicture = (RelativeLayout.LayoutParams) containerPictures.getLayoutParams();
                paramsPicture.topMargin = 0;
                containerPictures.setLayoutParams(paramsPicture);

                txtDescrible.setVisibility(View.VISIBLE);
                txtDescrible.setText(data.description);
            }

            // The official badge takes precedence over the quality badge; the last branch clears
            // any badge left from a previous item.
            if (data.isOfficial)
                txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_official, 0, 0, 0);
            else if (data.isQuality)
                txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_essence, 0, 0, 0);
            else
                txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            if (data.creator != null && !TextUtils.isEmpty(data.creator.getAvatarUrl())) {
                ImageLoader.getInstance().displayImage(data.creator.getAvatarUrl(), imgAvatar, avatarOptions);
                ViewTools.setViewVisibility(imgAvatar, View.VISIBLE);
            } else {
                // Clearing the bitmap stops a reused row from showing the previous creator's
                // avatar.
                imgAvatar.setImageBitmap(null);
                ViewTools.setViewVisibility(imgAvatar, View.INVISIBLE);
            }

            // count is the smaller of the picture total and PICTURES; for example, 6 pictures show
            // 4, while 2 pictures fill slots 0 and 1 and hide slots 2 and 3.
            int count;
            if (data.getPicturesTotal() <= TopicListItemView.PICTURES)
                count = data.getPicturesTotal();
            else
                count = TopicListItemView.PICTURES;
            for (int i = 0; i < TopicListItemView.PICTURES; i++) {
                ImageView imgView = (ImageView) containerPictures.getChildAt(i);
                if (i < count) {
                    ImageLoader.getInstance().displayImage(data.getPicture(i).url, imgView,
                            coverOptions);
                    ViewTools.setViewVisibility(imgView, View.VISIBLE);
                } else
                    ViewTools.setViewVisibility(imgView, View.INVISIBLE);
            }

            // "$1" in the template is replaced by the count, and the span colours the first
            // strCount.length() characters, so the count is highlighted only when the template
            // starts with "$1"; for example, 1234 views colours the first 4 characters.
            String strCount = String.valueOf(data.viewsTotal);
            builder.append(templateViews.replace("$1", strCount));
            builder.setSpan(spanCount, 0, strCount.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            txtViewsCount.setText(builder);
            // Resets the builder so the favours label is built from an empty buffer.
            builder.clearSpans();
            builder.clear();

            strCount = String.valueOf(data.favoursTotal);
            builder.append(templateFavours.replace("$1", strCount));
            builder.setSpan(spanCount, 0, strCount.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            txtFavoursCount.setText(builder);
            builder.clearSpans();
            builder.clear();
        }
        // The index is stored even when the content was not rebound, so click statistics report
        // the latest position.
        this.index = index;
        this.data = data;
    }

}
