/*
 * Builds a text-only discovery-list row: a title, a count area with the author nick and an
 * optional clickable location, and a price for product and line items. Binding rules, price
 * formatting and click routing match the left-picture row, but the price has its own TextView and
 * no view count is shown. The constructor also prepares a round placeholder drawable and image
 * options for small circular avatars. update stores the bound item, which the click listener later
 * reads to choose a screen and a statistics event.
 */
package com.ixrivel.travel.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.detail.DestinationActivity;
import com.ixrivel.travel.discovery.data.LineListItem;
import com.ixrivel.travel.discovery.data.ListBaseItem;
import com.ixrivel.travel.discovery.data.ProductListItem;
import com.ixrivel.travel.discovery.data.TopicListItem;
import com.ixrivel.travel.journey.JourneyDetailActivity;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;
import com.ixrivel.travel.rn.OrderActivity;
import com.ixrivel.travel.shine.topic.list.QingyoujiListActivity;
import com.ixrivel.travel.webbrowser.WebBrowserTopicActivity;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

public class ArticleNoPictureStyleModule {
    public final View root;
    /**
     * Placeholder bitmap rounded with a radius of half the micro avatar size, shown while an
     * avatar loads, when its uri is empty and when loading fails.
     */
    RoundedBitmapDisplayer.RoundedDrawable drawableRounded;
    protected DisplayImageOptions circlePicOptions;
    TextView txtTitle;
    View containerCount;
    TextView txtNick;
    TextView txtLocation;
    TextView txtPrice;
    /**
     * Last item bound by update; null until a non-null item arrives, and the click listener
     * ignores clicks while it is null.
     */
    private ListBaseItem data;
    /**
     * Shared price builder, emptied of spans and text at the end of each shown price.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    private String textOriginalCost;
    private AbsoluteSizeSpan spanOriginalPrice;
    private final StrikethroughSpan spanStrikethrough = new StrikethroughSpan();

    public ArticleNoPictureStyleModule(Context context) {
        root = View.inflate(context, R.layout.discovery_style_article_no_picture, null);
        Resources res = context.getResources();
        textOriginalCost = res.getString(R.string.original_cost);
        int txtOriginalSize = res.getDimensionPixelSize(R.dimen.text_small);
        final int colorOriginal = res.getColor(R.color.text_grey_dark);
        // The overridden colour keeps the original price dark grey regardless of the price view's
        // own text colour.
        spanOriginalPrice = new AbsoluteSizeSpan(txtOriginalSize) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(colorOriginal);
            }
        };
        int circlePicSize = res.getDimensionPixelSize(R.dimen.avatar_size_micro);
        // For an avatar size of 40 pixels the radius is 20, so a 40-pixel square image is drawn as
        // a circle.
        int radiusAvatar = circlePicSize / 2;
        drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_author), radiusAvatar, 0);
        // Caches on disk, loads with no delay, rounds with the same radius, uses the rounded
        // placeholder for every missing case, scales exactly and decodes as RGB_565, which drops
        // alpha to use two bytes per pixel.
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
        txtTitle = (TextView)root.findViewById(R.id.title);
        containerCount = root.findViewById(R.id.container_count);
        txtNick = (TextView)root.findViewById(R.id.nick);
        txtLocation = (TextView)root.findViewById(R.id.location);
        txtLocation.setOnClickListener(onClickListener);
        txtPrice = (TextView)root.findViewById(R.id.price);
        root.setOnClickListener(onClickListener);
    }

    public void update(ListBaseItem data) {
        // Rebinding happens only for a non-null item that is not the instance already shown.
        if (null != data
                && (this.data == null
                || this.data != data)) {
            this.data = data;
            txtTitle.setText(data.title);
            if ("product".equals(data.type)) {
                // Products collapse the count area and nick with GONE and show the product price,
                // struck-through original included when it is higher.
                ViewTools.setViewVisibility(containerCount, View.GONE);
                ViewTools.setViewVisibility(txtNick, View.GONE);
                ProductListItem itemData = (ProductListItem)data;
                updatePriceState(itemData.marketPrice, itemData.price, null);
            } else {
                ViewTools.setViewVisibility(containerCount, View.VISIBLE);
                // Other items always show the nick, taken from the creator's nickname when a
                // creator exists and from authorName otherwise, even when that name is empty.
                ViewTools.setViewVisibility(txtNick, View.VISIBLE);
                if (null != data.creator) {
                    txtNick.setText(data.creator.getNickname());
                } else {
                    txtNick.setText(data.authorName);
                }
                if (TextUtils.isEmpty(data.location)) {
                    ViewTools.setViewVisibility(txtLocation, View.GONE);
                } else {
                    ViewTools.setViewVisibility(txtLocation, View.VISIBLE);
                    txtLocation.setText(data.location);
                    // Red means the location leads somewhere, matching the listener's check of
                    // destJumpId and destJumpType.
                    if (!TextUtils.isEmpty(data.destJumpId) && !"0".equals(data.destJumpType)) {
                        txtLocation.setTextColor(root.getResources().getColor(R.color.text_red));
                    } else {
                        txtLocation.setTextColor(root.getResources().getColor(R.color.text_grey_dark));
                    }
                }
                // Only line items show a price here; every other non-product type hides the price
                // view.
                if ("line".equals(data.type)) {
                    LineListItem itemData = (LineListItem)data;
                    updatePriceState(0, itemData.price, "\u8d77");
                } else {
                    ViewTools.setViewVisibility(txtPrice, View.GONE);
                }
            }
        }
    }

    /**
     * Writes into txtPrice, or hides it when price is zero or less; text colour is left as set
     * elsewhere. For marketPrice 300 and price 200: label, symbol and 300 struck through in small
     * grey, three spaces, then symbol and 200.
     */
    private void updatePriceState(int marketPrice, int price, String suffixStr) {
        if (price <= 0) {
            ViewTools.setViewVisibility(txtPrice, View.GONE);
        } else {
            ViewTools.setViewVisibility(txtPrice, View.VISIBLE);
            String originalCost = String.valueOf(marketPrice);
            String currentCost = String.valueOf(price);
            String symbol = String.valueOf('\u00A5');
            if (marketPrice > 0 && marketPrice > price) {
                builder.append(textOriginalCost).append(symbol).append(originalCost);
                // Spans cover only the original-price part, because they end at the builder's
                // length before the spaces and current price are appended.
                builder.setSpan(spanStrikethrough, 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(spanOriginalPrice, 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append("   ");
            }
            builder.append(symbol).append(currentCost);
            if (!TextUtils.isEmpty(suffixStr)) {
                builder.append(suffixStr);
            }
            txtPrice.setText(builder);
            // Spans are cleared before the text so the reused builder starts the next call empty.
            builder.clearSpans();
            builder.clear();
        }
    }

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            if (null != data) {
                if (v == txtLocation) {
                    Context context = root.getContext();
                    // A destination opens only with a context, a non-empty destJumpId and a
                    // destJumpType other than "0".
                    if (null != context && !TextUtils.isEmpty(data.destJumpId)
                            && !"0".equals(data.destJumpType)) {
                        if ("poi".equals(data.destJumpType)) {
                            // Argument order differs by kind: poi passes the id and 1, city passes
                            // 0 then the id, country passes the id then 0.
                            PoiDetailActivity.start(context, Integer.valueOf(data.destJumpId), 1);
                        } else if ("city".equals(data.destJumpType)) {
                            DestinationActivity.start(root.getContext(), 0,
                                    Integer.valueOf(data.destJumpId));
                        } else if ("country".equals(data.destJumpType)) {
                            DestinationActivity.start(context, Integer.valueOf(data.destJumpId), 0);
                        }
                        DiscoverStatistics.discoveryListItemLocation(data.tabIndex, data.destJumpType, Integer.valueOf(data.destJumpId));
                    }
                } else {
                    Context context = root.getContext();
                    if (null != context) {
                        if ("topic".equals(data.type)) {
                            TopicListItem itemData = (TopicListItem)data;
                            if (TextUtils.isEmpty(itemData.url)) {
                                // Topics without a url stop here and log nothing.
                                return;
                            }
                            WebBrowserTopicActivity.start(context, null, itemData.url, data.id, null);
                        } else if ("product".equals(data.type)) {
                            OrderActivity.startProductDetail(context, data.id, -1);
                        } else if ("line".equals(data.type)) {
                            JourneyDetailActivity.start((Activity)context, data.id);
                        } else if ("shTopic".equals(data.type)) {
                            QingyoujiListActivity.start(context, Integer.valueOf(data.id));
                        }
                        // Statistics use the item's tab index, type, id and position.
                        DiscoverStatistics.discoveryListItem(data.tabIndex, data.type, data.id, data.position);
                    }
                }
            }
        }
    };
}
