/*
 * Draws one goods search row: a picture loaded through Universal Image Loader, the title with each
 * occurrence of the search keyword colored, a price line, and a tag shown for favorites. init
 * inflates the row layout and prepares the colors, text sizes, spans and image options once per
 * view, and update then fills the row from an item. One SpannableStringBuilder is reused for both
 * texts and is emptied after each setText.
 */
package com.ixrivel.travel.index.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixrivel.travel.R;

import elmevan.util.ViewTools;

class GoodsItemView extends RelativeLayout {

    ImageView imgPicture;
    ImageView imgTag;
    TextView txtTitle;
    TextView txtTip;
    GoodsItem data;

    /**
     * colorHighlight colors both the keyword matches in the title and the current price.
     */
    private int colorHighlight;
    private DisplayImageOptions optionsPicture;

    /**
     * Shared buffer for building styled text. It must be empty, with no spans, at the start of
     * each text that update builds.
     */
    private final SpannableStringBuilder textBuilder = new SpannableStringBuilder();
    private final StrikethroughSpan spanStrikethrough = new StrikethroughSpan();
    private ForegroundColorSpan spanCurrentCostColor;
    private AbsoluteSizeSpan spanCurrentCostSize;
    private AbsoluteSizeSpan spanCurrencySymbolSize;

    private String textOriginalCost;

    GoodsItemView(Context context) {
        super(context);
        init(context);
    }

    GoodsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    GoodsItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor runs this, so the view has its child views and styling whether it is made
     * in code or from XML.
     */
    private void init(Context context) {
        Resources resources = context.getResources();
        colorHighlight = resources.getColor(R.color.text_highlight2);
        textOriginalCost = resources.getString(R.string.original_cost);
        spanCurrencySymbolSize = new AbsoluteSizeSpan(
                resources.getDimensionPixelSize(R.dimen.text_medium));
        spanCurrentCostSize = new AbsoluteSizeSpan(
                resources.getDimensionPixelSize(R.dimen.text_large));
        spanCurrentCostColor = new ForegroundColorSpan(colorHighlight);
        Drawable drawableDefault = resources
                .getDrawable(R.color.backgounrd_picture);

        // Pictures are cached on disk and decoded as RGB_565. An empty or failed URL shows
        // default_square_small, while loading shows the picture background color.
        optionsPicture = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .delayBeforeLoading(0).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.default_square_small)
                .showImageOnFail(R.drawable.default_square_small)
                .showImageOnLoading(drawableDefault).build();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.full_search_goods_item, this, true);
        setBackgroundColor(resources.getColor(R.color.white));

        imgPicture = (ImageView) findViewById(R.id.picture);
        imgTag = (ImageView) findViewById(R.id.tag);
        txtTitle = (TextView) findViewById(R.id.item_title);
        txtTip = (TextView) findViewById(R.id.item_tip);
    }

    /**
     * position is not used. Text and picture are rebuilt only when newData is not the item shown
     * last, so rebinding the same item skips the image load and the span work.
     */
    void update(int position, GoodsItem newData, String keyword) {
        if (data == null || data != newData) {
            ImageLoader.getInstance().displayImage(newData.pictureUrl, imgPicture,
                    optionsPicture);

            int i = 0;
            int length = keyword.length();
            String text = newData.title;
            textBuilder.append(text);
            // Matching is case-sensitive and does not overlap: title abcabc with keyword bc gets
            // spans at 1 to 3 and at 4 to 6. An empty keyword gives no spans. Each match needs its
            // own span object, because one span object marks only one range in a Spannable.
            while (length > 0 && (i = text.indexOf(keyword, i)) != -1) {
                textBuilder.setSpan(new ForegroundColorSpan(colorHighlight),
                        i, i + length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                i += length;
            }

            txtTitle.setText(textBuilder);
            // Spans and text are removed so the price text below starts from an empty buffer.
            textBuilder.clearSpans();
            textBuilder.clear();

            String strOriginalCost = String.valueOf(newData.originalCost);
            String strCurrentCost = String.valueOf(newData.currentCost);
            String textCurrencySymbol = String.valueOf('\u00A5');

            // The struck-out original price appears only when it is positive and above the current
            // price, such as 299 against 199. Otherwise the line holds just the current price.
            if (newData.originalCost > 0 && newData.originalCost > newData.currentCost) {
                textBuilder.append(textOriginalCost).append(textCurrencySymbol)
                        .append(strOriginalCost);
            }
            textBuilder.setSpan(spanStrikethrough, 0, textBuilder.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // Three spaces separate the two prices, and the currency sign alone gets the medium
            // size span.
            textBuilder.append("   ").append(textCurrencySymbol);
            textBuilder.setSpan(spanCurrencySymbolSize,
                    textBuilder.length() - textCurrencySymbol.length(),
                    textBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            textBuilder.append(strCurrentCost);
            textBuilder.setSpan(spanCurrentCostSize,
                    textBuilder.length() - strCurrentCost.length(),
                    textBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The color span starts at the currency sign, so with current price 199 it covers
            // ¥199, while the large size covers only 199.
            textBuilder.setSpan(
                    spanCurrentCostColor,
                    textBuilder.length() - strCurrentCost.length()
                            - textCurrencySymbol.length(),
                    textBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            txtTip.setText(textBuilder);
            textBuilder.clearSpans();
            textBuilder.clear();
            // Remembering the item lets the next call skip rebuilding it.
            data = newData;
        }

        // The favorite tag is set on every call, outside the check above, so an isFavorite change
        // on an item already shown appears on the next update.
        ViewTools.setViewVisibility(imgTag, newData.isFavorite ? View.VISIBLE
                : View.GONE);
    }
}
