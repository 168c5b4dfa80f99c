/*
 * Builds one discovery-list card with a screen-wide banner picture, a title, an author row, a
 * location link and a price line, and opens a detail screen when the card or its location is
 * tapped. The constructor inflates the layout, sizes the banner, prepares the image-loading
 * options and the price spans, and attaches one shared click listener. update binds a ListBaseItem
 * into the views and stores it in the data field, which the listener reads, so taps before the
 * first update do nothing. The nested DiscoverIntroPanel builds three overlay steps, each an arrow
 * with a text bubble, and reSizeSecondView can later move the second step's arrow and bubble to a
 * chosen tag column.
 */
package com.ixrivel.travel.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.detail.DestinationActivity;
import com.ixrivel.travel.discovery.data.LineListItem;
import com.ixrivel.travel.discovery.data.ListBaseItem;
import com.ixrivel.travel.discovery.data.ProductListItem;
import com.ixrivel.travel.discovery.data.TopicListItem;
import com.ixrivel.travel.discovery.tag.TagModule;
import com.ixrivel.travel.journey.JourneyDetailActivity;
import com.ixrivel.travel.journey.edit.widget.intro.IntroPanel;
import com.ixrivel.travel.plantrip.city.TriangleView;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;
import com.ixrivel.travel.rn.OrderActivity;
import com.ixrivel.travel.shine.topic.list.QingyoujiListActivity;
import com.ixrivel.travel.webbrowser.WebBrowserTopicActivity;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;
import elmevan.widget.picture.LoadingImageView;

/**
 * Holds the inflated card and the views it fills, and reuses one text builder and one pair of
 * spans for every price it renders.
 */
public class ArticleBannerPictureStyleModule {

    /**
     * Inflated with no parent, so the caller must add this view to its own container.
     */
    public final View root;

    private TextView txtTitle;
    private LoadingImageView imgPicture;

    private ImageView imgAvatar;
    private TextView txtNick;
    private TextView txtCommentCount;
    private TextView txtViewCount;
    private TextView txtPrice;
    private TextView txtLocation;

    /**
     * Circular default avatar, used as the loading, empty and failure placeholder, as the avatar
     * background, and as the fallback image when an item has no creator.
     */
    private RoundedBitmapDisplayer.RoundedDrawable drawableRounded;
    protected DisplayImageOptions circlePicOptions;

    /**
     * Shared by every call to updatePriceState, which must leave it empty with no spans so the
     * next call starts fresh.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private String textOriginalCost;
    /**
     * Spans the "original cost" prefix only; it is built in the constructor because it needs the
     * resolved size and color.
     */
    private AbsoluteSizeSpan spanOriginalPrice;
    private final StrikethroughSpan spanStrikethrough = new StrikethroughSpan();

    @SuppressWarnings("deprecation")
    public ArticleBannerPictureStyleModule(Context context) {
        Resources res = context.getResources();

        // Example: a 1080 px wide screen gives 1080 * 340 / 640 = 573 px of banner height, since
        // integer division drops the .75.
        final int screenWidth = res.getDisplayMetrics().widthPixels;
        // banner keeps a 640:340 aspect ratio
        final int bannerHeight = screenWidth * 340 / 640;
        final int progressSize = res.getDimensionPixelSize(R.dimen.circle_progress_size_medium);

        root = View.inflate(context, R.layout.discovery_style_article_banner_picture, null);

        textOriginalCost = res.getString(R.string.original_cost);
        final int txtOriginalSize = res.getDimensionPixelSize(R.dimen.text_small);
        final int colorOriginal = res.getColor(R.color.text_grey_dark);
        // Overriding updateDrawState lets this one span set both the smaller text size and the
        // dark grey color, so only two spans are needed on the prefix.
        spanOriginalPrice = new AbsoluteSizeSpan(txtOriginalSize) {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);

                ds.setColor(colorOriginal);
            }
        };

        final int circlePicSize = res.getDimensionPixelSize(R.dimen.avatar_size_micro);
        // A radius of half the avatar size makes RoundedBitmapDisplayer draw a full circle.
        final int radiusAvatar = circlePicSize / 2;

        drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_author), radiusAvatar, 0);

        // Delay 0 loads avatars at once, and the same rounded placeholder covers the empty, failed
        // and loading states, so the avatar slot never shows a square image.
        circlePicOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(radiusAvatar))
                .showImageForEmptyUri(drawableRounded)
                .showImageOnFail(drawableRounded)
                .showImageOnLoading(drawableRounded)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imgPicture = (LoadingImageView) root.findViewById(R.id.picture);
        imgPicture.imageLoadingListener = LoadingImageView.createDefaultImageLoadingListener();
        imgPicture.createProgressView(progressSize, progressSize);
        // Banner images wait 100 ms before loading and show a plain grey fill until the bitmap
        // arrives.
        imgPicture.options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .delayBeforeLoading(100)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(res.getDrawable(R.color.grey_lv6))
                .build();

        // The XML size is overwritten in code so that the banner keeps the same ratio on every
        // screen width.
        ViewGroup.LayoutParams paramsBanner = imgPicture.getLayoutParams();

        paramsBanner.width = screenWidth;
        paramsBanner.height = bannerHeight;

        imgPicture.setLayoutParams(paramsBanner);

        txtTitle = (TextView) root.findViewById(R.id.title);

        imgAvatar = (ImageView) root.findViewById(R.id.avatar);

        // The background keeps a circle in place behind the avatar while the image is loading.
        imgAvatar.setBackgroundDrawable(drawableRounded);

        txtNick = (TextView) root.findViewById(R.id.nick);
        txtCommentCount = (TextView) root.findViewById(R.id.comment_count);
        txtViewCount = (TextView) root.findViewById(R.id.view_count);

        txtPrice = (TextView) root.findViewById(R.id.price);

        txtLocation = (TextView) root.findViewById(R.id.location);

        // The location text and the whole card share one listener; handleEvent tells them apart by
        // comparing the tapped view with txtLocation.
        txtLocation.setOnClickListener(onClickListener);

        root.setOnClickListener(onClickListener);
    }

    /**
     * Set only by update; the click listener reads this item and does nothing while it is still
     * null.
     */
    private ListBaseItem data;

    /**
     * SyncOnClickListener calls handleEvent, which checks the tapped view and the current item's
     * type to choose the screen to open.
     */
    private final View.OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            if (null == data) return;

            if (v == txtLocation) {
                Context context = root.getContext();
                // The same test as in update, where it turns the location red, so only red
                // locations navigate; Integer.valueOf below throws NumberFormatException for a
                // non-numeric id.
                if (context != null && !TextUtils.isEmpty(data.destJumpId) && !"0".equals(data.destJumpType)) {
                    if ("poi".equals(data.destJumpType)) {
                        PoiDetailActivity.start(context, Integer.valueOf(data.destJumpId), 1);
                    } else if ("city".equals(data.destJumpType)) {
                        // City and country ids go into different argument slots of
                        // DestinationActivity.start: the second slot for a city, the first for a
                        // country.
                        DestinationActivity.start(root.getContext(), 0, Integer.valueOf(data.destJumpId));
                    } else if ("country".equals(data.destJumpType)) {
                        DestinationActivity.start(context, Integer.valueOf(data.destJumpId), 0);
                    }

                    // Logged for any jump type that passes the check above, including one that
                    // matches none of the three branches and opens nothing.
                    DiscoverStatistics.discoveryListItemLocation(data.tabIndex, data.destJumpType, Integer.valueOf(data.destJumpId));
                }
            } else {
                Context context = root.getContext();
                if (context != null) {
                    if ("topic".equals(data.type)) {
                        // The cast assumes every item whose type is "topic" is a TopicListItem; an
                        // empty url returns before any statistics are logged.
                        TopicListItem itemData = (TopicListItem) data;
                        if (TextUtils.isEmpty(itemData.url)) return;
                        WebBrowserTopicActivity.start(context, null, itemData.url, data.id, null);
                    } else if ("product".equals(data.type)) {
                        OrderActivity.startProductDetail(context, data.id, -1);
                    } else if ("line".equals(data.type)) {
                        // Casts the context to Activity, which throws ClassCastException if root
                        // was inflated from a context that is not an Activity.
                        JourneyDetailActivity.start((Activity) context, data.id);
                    } else if ("shTopic".equals(data.type)) {
                        QingyoujiListActivity.start(context, Integer.valueOf(data.id));
                    }

                    // Recorded for every type reaching here, including types that open no screen.
                    DiscoverStatistics.discoveryListItem(data.tabIndex, data.type, data.id, data.position);
                }
            }
        }
    };

    /**
     * Compares by reference: passing the same instance again returns early, so changes made to
     * that object in place are not shown until a different instance is bound.
     */
    public void update(ListBaseItem data) {
        if (data == null || (this.data != null && this.data == data)) return;

        this.data = data;

        // Every view is reset on each bind because a reused card may still show the previous
        // item's visibility, text and image.
        imgPicture.update(data.pic);
        txtTitle.setText(data.title);

        // Product cards show only picture, title and price, so the author, location and counts are
        // hidden.
        if ("product".equals(data.type)) {
            ViewTools.setViewVisibility(txtNick, View.GONE);

            ViewTools.setViewVisibility(imgAvatar, View.GONE);
            ViewTools.setViewVisibility(txtLocation, View.GONE);

            ViewTools.setViewVisibility(txtViewCount, View.GONE);
            ViewTools.setViewVisibility(txtCommentCount, View.GONE);

            ProductListItem itemData = (ProductListItem)data;

            // Products pass their market price, so a higher market price is drawn struck through
            // before the current price.
            updatePriceState(itemData.marketPrice, itemData.price, null);
        } else {
            ViewTools.setViewVisibility(txtNick, View.VISIBLE);
            ViewTools.setViewVisibility(imgAvatar, View.VISIBLE);

            // A creator object takes priority; without one, the plain authorName is shown and the
            // avatar is reset to the default circle so a recycled view drops the old face.
            if (data.creator != null) {
                txtNick.setText(data.creator.getNickname());
                ImageLoader.getInstance().displayImage(data.creator.getAvatarUrl(), imgAvatar, circlePicOptions);
            } else {
                txtNick.setText(data.authorName);
                imgAvatar.setImageDrawable(drawableRounded);
            }
            if (TextUtils.isEmpty(data.location)) {
                ViewTools.setViewVisibility(txtLocation, View.GONE);
            } else {
                ViewTools.setViewVisibility(txtLocation, View.VISIBLE);
                txtLocation.setText(data.location);
                // Red marks a location that handleEvent will open; any other location is drawn
                // dark grey and its taps do nothing.
                if (!TextUtils.isEmpty(data.destJumpId) && !"0".equals(data.destJumpType)) {
                    txtLocation.setTextColor(root.getResources().getColor(R.color.text_red));
                } else {
                    txtLocation.setTextColor(root.getResources().getColor(R.color.text_grey_dark));
                }
            }

            // Line items show a price in place of the counts; marketPrice 0 means no
            // struck-through price is ever drawn for them.
            if ("line".equals(data.type)) {
                ViewTools.setViewVisibility(txtCommentCount, View.GONE);
                ViewTools.setViewVisibility(txtViewCount, View.GONE);

                LineListItem itemData = (LineListItem)data;

                // The suffix string is appended right after the current price.
                updatePriceState(0, itemData.price, "起");
            } else {
                // Every type other than product and line hides the price and shows each count only
                // when it is above zero.
                ViewTools.setViewVisibility(txtPrice, View.GONE);

                if (data.comments > 0) {
                    ViewTools.setViewVisibility(txtCommentCount, View.VISIBLE);
                    txtCommentCount.setText(String.valueOf(data.comments));
                } else
                    ViewTools.setViewVisibility(txtCommentCount, View.GONE);

                if (data.views > 0) {
                    ViewTools.setViewVisibility(txtViewCount, View.VISIBLE);
                    txtViewCount.setText(String.valueOf(data.views));
                } else
                    ViewTools.setViewVisibility(txtViewCount, View.GONE);
            }
        }
    }

    /**
     * Builds "<original-cost label><symbol><market>   <symbol><price><suffix>". Example:
     * marketPrice 300, price 200, no suffix gives the label, the symbol and 300, three spaces,
     * then the symbol and 200, with strikethrough and small grey text on the first part only. With
     * marketPrice 0 or 150, only the symbol and 200 appear.
     */
    private void updatePriceState(int marketPrice, int price, String suffixStr) {
        // A zero or negative price hides the whole price line, even when a market price is set.
        if (price <= 0)
            ViewTools.setViewVisibility(txtPrice, View.GONE);
        else {
            ViewTools.setViewVisibility(txtPrice, View.VISIBLE);

            String originalCost = String.valueOf(marketPrice);
            String currentCost = String.valueOf(price);
            // A single character made from code 165 is used as the currency prefix for both
            // prices.
            String symbol = String.valueOf((char) 165);

            if (marketPrice > 0 && marketPrice > price) {
                builder.append(textOriginalCost).append(symbol).append(originalCost);

                // Both spans are set before the spaces are added, and SPAN_INCLUSIVE_EXCLUSIVE
                // keeps later text appended at the end outside them, so the current price stays at
                // full size and color.
                builder.setSpan(spanStrikethrough, 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(spanOriginalPrice, 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                builder.append("   ");
            }

            builder.append(symbol).append(currentCost);

            if (!TextUtils.isEmpty(suffixStr)) {
                builder.append(suffixStr);
            }
            txtPrice.setText(builder);
            // Removing the spans and the text after setText returns the builder to empty, as the
            // next call expects; the same span objects are attached again on the next call.
            builder.clearSpans();
            builder.clear();
        }
    }

    /**
     * Intro overlay for the discovery screen: three transparent steps, each holding a small
     * TriangleView arrow and a rounded translucent text bubble placed next to the part of the
     * screen it describes.
     */
    public static class DiscoverIntroPanel extends IntroPanel {
        /**
         * Returned by getVersion; its use is left to IntroPanel.
         */
        private final int VERSION = 1;

        @Override
        public int getVersion() {
            return VERSION;
        }

        public DiscoverIntroPanel(Context context) {
            super(context);
        }

        /**
         * Kept in fields only for the second step so that reSizeSecondView can move them; the
         * first and third steps use local variables with these names.
         */
        private TriangleView triangleView;

        private TextView txt;
        /**
         * tagItemWidth and padding are set in addSecondStep and reused by reSizeSecondView, so
         * resizing only takes effect after initViews has run.
         */
        private int tagItemWidth;
        private int padding;

        /**
         * The steps are added in this order: a top-right bubble, a bubble under a tab column, then
         * a bubble above the bottom bar.
         */
        @Override
        protected void initViews() {
            addFirstStep();
            addSecondStep();
            addThirdStep();
        }

        /**
         * Anchors to the bottom left, just above the bottom bar, and treats the bar as five equal
         * items across the screen width.
         */
        private void addThirdStep() {
            Resources res = context.getResources();
            final int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
            final int bottomHeight = res.getDimensionPixelSize(R.dimen.home_tag_height);
            final int bottomItemWidth = res.getDisplayMetrics().widthPixels / 5;
            final int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
            final int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
            final int txtSize = res.getDimensionPixelSize(R.dimen.account_text_small);
            final int colorTxt = res.getColor(R.color.white);
            String introStr = res.getString(R.string.index_discover_intro_destination);

            RelativeLayout step = super.createView();
            step.setBackgroundColor(res.getColor(R.color.transparent));

            // The arrow is paddingLarge wide and paddingSmall high.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(paddingLarge, paddingSmall);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Example: a 1080 px screen gives 216 px items, so the arrow's left margin is 108 +
            // 216 - paddingSmall / 2, measured against the second bottom item.
            params.setMargins(bottomItemWidth / 2 + bottomItemWidth - paddingSmall / 2, paddingSuper, paddingSuper, bottomHeight);
            TriangleView triangleView = new TriangleView(context);
            triangleView.setTriangleDirection(false);
            triangleView.setColorBackground(ContextCompat.getColor(context, R.color.transparent_black_50p));
            step.addView(triangleView, params);

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The bubble starts at the second bottom item and sits paddingSmall higher than the
            // arrow, which is exactly the arrow's height, so it rests on top of the arrow.
            params1.setMargins(bottomItemWidth, paddingSuper, paddingLarge, bottomHeight + paddingSmall);
            TextView txt = new HSZTextView(context);
            txt.setBackgroundResource(R.drawable.round_rect_alpha50_black_bg);
            txt.setGravity(Gravity.LEFT | Gravity.START);
            txt.setText(introStr);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            txt.setTextColor(colorTxt);
            txt.setLineSpacing(0, 1.2f);
            txt.setPadding(paddingSmall, paddingSmall * 2, paddingSmall, paddingSmall);

            step.addView(txt, params1);

            addStep(step);
        }

        /**
         * Anchors to the top left, below the title bar and the tab bar, pointing at the third tag
         * column (index 2) until reSizeSecondView moves it.
         */
        private void addSecondStep() {
            Resources res = context.getResources();
            final int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
            final int titleHeight = res.getDimensionPixelSize(R.dimen.title_height);
            final int tagHeight = res.getDimensionPixelSize(R.dimen.tabs_bar_height);

            // Stored in a field so that reSizeSecondView can compute the margins of other columns
            // with the same width.
            tagItemWidth = TagModule.getTagItemWidth(res);

            padding = res.getDimensionPixelSize(R.dimen.padding_small);
            final int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
            final int txtSize = res.getDimensionPixelSize(R.dimen.account_text_small);
            final int colorTxt = res.getColor(R.color.white);
            String introStr = res.getString(R.string.index_discover_intro_shine_regard);

            RelativeLayout step = super.createView();
            step.setBackgroundColor(res.getColor(R.color.transparent));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(paddingLarge, padding);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The top margin lifts the arrow by its own height, padding, so it ends where the
            // bubble begins at titleHeight + tagHeight.
            params.setMargins(tagItemWidth * 2 + tagItemWidth / 2 - padding / 2, titleHeight + tagHeight - padding, paddingSuper, paddingSuper);
            triangleView = new TriangleView(context);
            triangleView.setTriangleDirection(true);
            triangleView.setColorBackground(ContextCompat.getColor(context, R.color.transparent_black_50p));
            step.addView(triangleView, params);

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params1.setMargins(tagItemWidth * 2, titleHeight + tagHeight, paddingLarge, paddingSuper);
            txt = new HSZTextView(context);
            txt.setBackgroundResource(R.drawable.round_rect_alpha50_black_bg);
            txt.setGravity(Gravity.LEFT | Gravity.START);
            txt.setText(introStr);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            txt.setTextColor(colorTxt);
            txt.setLineSpacing(0, 1.2f);
            txt.setPadding(padding, padding * 2, padding, padding);

            step.addView(txt, params1);

            addStep(step);
        }

        /**
         * Uses the same margin formulas as addSecondStep with column 2 replaced by index. Example:
         * tagItemWidth 200, padding 16 and index 3 give the arrow 600 + 100 - 8 = 692 and the
         * bubble 600. A negative index, or a call before addSecondStep, changes nothing.
         */
        public void reSizeSecondView(int index) {
            if (index < 0) return;

            if (triangleView != null && txt != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) triangleView.getLayoutParams();
                params.leftMargin = tagItemWidth * index + tagItemWidth / 2 - padding / 2;
                triangleView.setLayoutParams(params);

                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) txt.getLayoutParams();
                params1.leftMargin = tagItemWidth * index;
                txt.setLayoutParams(params1);
            }
        }

        /**
         * Anchors to the top right, just below the title bar.
         */
        private void addFirstStep() {
            Resources res = context.getResources();
            final int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
            final int titleHeight = res.getDimensionPixelSize(R.dimen.title_height);
            final int padding = res.getDimensionPixelSize(R.dimen.padding_small);
            final int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
            final int txtSize = res.getDimensionPixelSize(R.dimen.account_text_small);
            final int colorTxt = res.getColor(R.color.white);
            String introStr = res.getString(R.string.index_discover_intro_camera);

            RelativeLayout step = super.createView();
            step.setBackgroundColor(res.getColor(R.color.transparent));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(paddingLarge, padding);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The arrow's right margin is larger by paddingLarge than the bubble's, so it sits
            // inside the bubble's right edge, and its top margin titleHeight - padding places it
            // just above the bubble.
            params.setMargins(paddingSuper, titleHeight - padding, paddingSuper + paddingLarge, paddingSuper);
            TriangleView triangleView = new TriangleView(context);
            triangleView.setTriangleDirection(true);
            triangleView.setColorBackground(ContextCompat.getColor(context, R.color.transparent_black_50p));
            step.addView(triangleView, params);

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params1.setMargins(paddingSuper, titleHeight, paddingLarge, paddingSuper);
            TextView txt = new HSZTextView(context);
            txt.setBackgroundResource(R.drawable.round_rect_alpha50_black_bg);
            txt.setGravity(Gravity.LEFT | Gravity.START);
            txt.setText(introStr);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            txt.setTextColor(colorTxt);
            txt.setLineSpacing(0, 1.2f);
            txt.setPadding(padding, padding * 2, padding, padding);

            step.addView(txt, params1);

            addStep(step);
        }
    }
}
