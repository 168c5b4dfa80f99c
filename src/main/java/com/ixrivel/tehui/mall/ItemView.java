/*
 * Fills an inflated list-item layout with one SimpleTehuiJourney: its cover image, country and
 * optional label tags, title and a styled price line. init looks up the child views, sizes the
 * cover and prepares reusable spans. update binds a journey and builds the price text in a shared
 * SpannableStringBuilder, which it empties again afterwards. getCoverSize computes the same cover
 * dimensions without needing a view instance.
 */
package com.ixrivel.tehui.mall;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.R;

import elmevan.util.ViewTools;

public class ItemView extends RelativeLayout {

    private TextView txtCountry;
    private TextView txtLabel;
    private TextView txtTitle;
    private TextView txtPrice;
    private ImageView imgCover;

    private SimpleTehuiJourney data;

    /**
     * Reused by every update and emptied at its end, so each price line starts from empty text.
     */
    private final SpannableStringBuilder builder =new SpannableStringBuilder();
    /**
     * The start and end of the price need separate span objects, because attaching the same span
     * object a second time only moves it to the new range.
     */
    private AbsoluteSizeSpan spanCurrentPriceStart;
    private AbsoluteSizeSpan spanCurrentPriceEnd;
    private AbsoluteSizeSpan spanOrginalPrice;
    private StrikethroughSpan spanExpire;

    public ItemView(Context context) {
        super(context);
        init(context);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tehui_mall_item, this, true);

        imgCover = (ImageView) findViewById(R.id.cover);
        txtCountry = (TextView) findViewById(R.id.tab1);
        // Both tags stay hidden until update has data to show.
        txtCountry.setVisibility(INVISIBLE);
        txtLabel = (TextView) findViewById(R.id.tag2);
        txtLabel.setVisibility(INVISIBLE);
        txtTitle = (TextView) findViewById(R.id.title);
        txtPrice = (TextView) findViewById(R.id.price);

        Resources res = getResources();

        int padding = res.getDimensionPixelSize(R.dimen.padding_large);
        // Same formula as getCoverSize: with a 1080-pixel screen and 30-pixel padding the cover is
        // (1080 - 60)/2 = 510 pixels high.
        int coverHeight = (res.getDisplayMetrics().widthPixels - padding * 2)/2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,coverHeight);
        imgCover.setLayoutParams(params);

        // Each size span also overrides updateDrawState to set a colour, so one span gives both
        // the larger text size and the main or grey colour.
        spanCurrentPriceStart = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.text_pretty)) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(res.getColor(R.color.main));
            }
        };
        spanCurrentPriceEnd = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.text_pretty)) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(res.getColor(R.color.main));
            }
        };
        spanOrginalPrice = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.text_pretty)) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(res.getColor(R.color.text_grey_lv1));
            }
        };
        spanExpire=new StrikethroughSpan();
    }

    /**
     * Returns {width, height} for the cover, or null when there is no context. The height is half
     * of the screen width minus the large padding on both sides.
     */
    public static int[] getCoverSize(Context context){
        if (context == null) {
            return null;
        }
        Resources res = context.getResources();
        int width=res.getDisplayMetrics().widthPixels - res.getDimensionPixelSize(R.dimen.padding_large) * 2;
        int height=width/2;
        return new int[]{width,height};
    }

    public void update(SimpleTehuiJourney data, DisplayImageOptions coverOption) {
        // Compares references, so passing the same journey object again skips all rebinding,
        // including the image load.
        if (this.data != data) {
            this.data = data;

            ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, coverOption);

            txtCountry.setText(data.countryName);
            ViewTools.setViewVisibility(txtCountry, VISIBLE);
            // An empty or missing label hides the label tag and gives the country tag a plain
            // white rounded background.
            if (TextUtils.isEmpty(data.labelName)) {
                ViewTools.setViewVisibility(txtLabel, GONE);
                txtCountry.setBackgroundResource(R.drawable.round_rect_white_bg);
            } else {
                txtCountry.setBackgroundResource(R.drawable.tehui_mall_country_tag_bg);
                txtLabel.setText(data.labelName);
                ViewTools.setViewVisibility(txtLabel, VISIBLE);
            }

            txtTitle.setText(data.title);

            String tmp=getResources().getString(R.string.tehui_mall_price_tmplate);
            String currentPrice=String.valueOf(data.price);
            // The price number replaces the "$1" placeholder in the template string.
            tmp=tmp.replace("$1", currentPrice);
            builder.append(tmp);
            // Only the first and last characters of the filled template get the large
            // main-coloured style.
            builder.setSpan(spanCurrentPriceStart, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(spanCurrentPriceEnd,tmp.length()-1,tmp.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // The original price is shown only when it is positive and higher than the current
            // price.
            if(data.originalPrice>0&&data.originalPrice>data.price){
                String originalPrice=String.valueOf(data.originalPrice);
                builder.append(" ￥").append(originalPrice);
                // The range starts one character before the number, so it covers the "￥" sign but
                // not the leading space. With 2999, " ￥2999" is appended, and the last five
                // characters are styled and struck through.
                builder.setSpan(spanOrginalPrice, builder.length() - originalPrice.length() - 1, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(spanExpire,builder.length() - originalPrice.length() - 1, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            txtPrice.setText(builder);
            // Emptying both the text and the spans leaves the builder ready for the next item.
            builder.clear();
            builder.clearSpans();
        }
    }

}
