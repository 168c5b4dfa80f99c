/*
 * Builds one discovery-list row with a picture beside a title, an author nick, an optional
 * clickable location and either a view count or a price. The constructor inflates the layout,
 * caches colours, padding and the spans for a struck-through original price, and attaches one
 * click listener to both the row and the location text. update binds a ListBaseItem by its type
 * string and hands price text to updatePriceState, which reuses one shared builder. The listener
 * reads the last bound item to pick a screen and a statistics event, so a click before any item is
 * bound does nothing.
 */
package com.ixrivel.travel.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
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

public class ArticleLeftPictureStyleModule {
    public final View root;
    ImageView imgPicture;
    TextView txtTitle;
    TextView txtNick;
    TextView txtViewCountOrPrice;
    TextView txtLocation;
    /**
     * Item last bound by update and read by the click listener; it stays null until update
     * receives a non-null item.
     */
    private ListBaseItem data;
    /**
     * One builder reused for every price string; updatePriceState empties its text and spans after
     * each shown price, because each call only appends.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    private int colorTxtRed;
    private int colorTxtGrey;

    private int paddingLarge;

    private String textOriginalCost;
    private AbsoluteSizeSpan spanOriginalPrice;
    private final StrikethroughSpan spanStrikethrough = new StrikethroughSpan();

    public ArticleLeftPictureStyleModule(Context context) {
        root = View.inflate(context, R.layout.discovery_style_article_left_picture, null);
        Resources res = context.getResources();
        colorTxtRed = res.getColor(R.color.main);
        colorTxtGrey = res.getColor(R.color.text_grey_dark);
        paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        textOriginalCost = res.getString(R.string.original_cost);
        int txtOriginalSize = res.getDimensionPixelSize(R.dimen.text_small);
        final int colorOriginal = res.getColor(R.color.text_grey_dark);
        // Sets the small text size and overrides the paint colour to dark grey, so the original
        // price stays grey even though the whole TextView is later coloured red.
        spanOriginalPrice = new AbsoluteSizeSpan(txtOriginalSize) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(colorOriginal);
            }
        };
        imgPicture = (ImageView)root.findViewById(R.id.picture);
        txtTitle = (TextView)root.findViewById(R.id.title);
        txtNick = (TextView)root.findViewById(R.id.nick);
        txtViewCountOrPrice = (TextView)root.findViewById(R.id.view_count);
        txtLocation = (TextView)root.findViewById(R.id.location);
        txtLocation.setOnClickListener(onClickListener);
        root.setOnClickListener(onClickListener);
    }

    public void update(ListBaseItem data) {
        // Binds only a non-null item that is a different instance from the one already shown;
        // passing null or the same object again leaves every view as it is.
        if (null != data
                && (this.data == null
                || this.data != data)) {
            this.data = data;
            ImageLoader.getInstance().displayImage(data.pic, imgPicture);
            txtTitle.setText(data.title);
            if ("product".equals(data.type)) {
                // Product rows drop the nick's right padding and keep it INVISIBLE so it still
                // takes space, remove the location entirely, and show prices instead of a view
                // count.
                txtNick.setPadding(0, 0, 0, 0);
                ViewTools.setViewVisibility(txtNick, View.INVISIBLE);
                ViewTools.setViewVisibility(txtLocation, View.GONE);
                ProductListItem itemData = (ProductListItem)data;
                updatePriceState(itemData.marketPrice, itemData.price, null);
            } else {
                String nickStr;
                if (null != data.creator) {
                    nickStr = data.creator.getNickname();
                } else {
                    nickStr = data.authorName;
                }
                // An empty or null name hides the nick with no padding; a present name gets
                // paddingLarge on its right to separate it from the next view.
                if (TextUtils.isEmpty(nickStr)) {
                    txtNick.setPadding(0, 0, 0, 0);
                    ViewTools.setViewVisibility(txtNick, View.INVISIBLE);
                } else {
                    txtNick.setPadding(0, 0, paddingLarge, 0);
                    ViewTools.setViewVisibility(txtNick, View.VISIBLE);
                    txtNick.setText(nickStr);
                }
                if (TextUtils.isEmpty(data.location)) {
                    ViewTools.setViewVisibility(txtLocation, View.GONE);
                } else {
                    ViewTools.setViewVisibility(txtLocation, View.VISIBLE);
                    txtLocation.setText(data.location);
                    // Red marks a location that can be clicked through, using the same check the
                    // click listener makes before starting a destination screen.
                    if (!TextUtils.isEmpty(data.destJumpId) && !"0".equals(data.destJumpType)) {
                        txtLocation.setTextColor(root.getResources().getColor(R.color.text_red));
                    } else {
                        txtLocation.setTextColor(root.getResources().getColor(R.color.text_grey_dark));
                    }
                }
                // Non-line items show the view count with its icon only when views is above zero;
                // line items show a price with a fixed suffix.
                if (!"line".equals(data.type)) {
                    if (data.views > 0) {
                        ViewTools.setViewVisibility(txtViewCountOrPrice, View.VISIBLE);
                        txtViewCountOrPrice.setText(String.valueOf(data.views));
                        txtViewCountOrPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_discovery_item_view, 0, 0, 0);
                        // Icon and grey colour are set on each bind because an earlier item may
                        // have left this view red and without an icon.
                        txtViewCountOrPrice.setTextColor(colorTxtGrey);
                    } else {
                        ViewTools.setViewVisibility(txtViewCountOrPrice, View.GONE);
                        txtViewCountOrPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } else if ("line".equals(data.type)) {
                    LineListItem itemData = (LineListItem)data;
                    // A market price of 0 skips the struck-through part, so a line item shows only
                    // the symbol, its price and the suffix.
                    updatePriceState(0, itemData.price, "\u8d77");
                } else {
                    ViewTools.setViewVisibility(txtViewCountOrPrice, View.GONE);
                    txtViewCountOrPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Shows a price, or hides the view when price is zero or less. For marketPrice 300 and price
     * 200 the text is the label, symbol and 300 struck through in small grey, three spaces, then
     * symbol and 200 in red; for marketPrice 0 or 150 it is only symbol and 200.
     */
    private void updatePriceState(int marketPrice, int price, String suffixStr) {
        if (price <= 0) {
            ViewTools.setViewVisibility(txtViewCountOrPrice, View.GONE);
        } else {
            ViewTools.setViewVisibility(txtViewCountOrPrice, View.VISIBLE);
            String originalCost = String.valueOf(marketPrice);
            String currentCost = String.valueOf(price);
            String symbol = String.valueOf('\u00A5');
            if (marketPrice > 0 && marketPrice > price) {
                builder.append(textOriginalCost).append(symbol).append(originalCost);
                // Both spans run from 0 to the current end before the spaces and current price are
                // appended; with SPAN_INCLUSIVE_EXCLUSIVE, text added at the end falls outside
                // them.
                builder.setSpan(spanStrikethrough, 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(spanOriginalPrice, 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append("   ");
            }
            builder.append(symbol).append(currentCost);
            if (!TextUtils.isEmpty(suffixStr)) {
                builder.append(suffixStr);
            }
            txtViewCountOrPrice.setText(builder);
            txtViewCountOrPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            txtViewCountOrPrice.setTextColor(colorTxtRed);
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
                    // Navigation needs a context, a non-empty destJumpId and a destJumpType other
                    // than "0"; the id is parsed as an integer.
                    if (null != context && !TextUtils.isEmpty(data.destJumpId)
                            && !"0".equals(data.destJumpType)) {
                        if ("poi".equals(data.destJumpType)) {
                            // poi opens the point detail with the id; for
                            // DestinationActivity.start, city passes 0 then the id, and country
                            // passes the id then 0.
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
                                // A topic without a url returns here, so neither a screen nor a
                                // statistics event follows.
                                return;
                            }
                            WebBrowserTopicActivity.start(context, null, itemData.url, data.id, null);
                        } else if ("product".equals(data.type)) {
                            OrderActivity.startProductDetail(context, data.id, -1);
                        } else if ("line".equals(data.type)) {
                            // Requires the row's context to be an Activity, since it is cast for
                            // line items.
                            JourneyDetailActivity.start((Activity)context, data.id);
                        } else if ("shTopic".equals(data.type)) {
                            QingyoujiListActivity.start(context, Integer.valueOf(data.id));
                        }
                        // Logged after every item click that reaches here, including types with no
                        // branch above.
                        DiscoverStatistics.discoveryListItem(data.tabIndex, data.type, data.id, data.position);
                    }
                }
            }
        }
    };
}
