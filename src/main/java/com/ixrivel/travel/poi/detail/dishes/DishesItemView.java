/*
 * Shows one dish as a row: a cover image, a title, a material line and a price, inflated from a
 * layout resource. The constructors all run init, which inflates the children, sizes the cover to
 * a fixed 4:3 box and caches the price template. update then fills the row from a DishesData. Each
 * field that is empty is hidden with GONE, and each field that has a value is shown. The material
 * and price lines put the data value in place of "$1" in a string resource template.
 */
package com.ixrivel.travel.poi.detail.dishes;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.util.ViewTools;

public class DishesItemView extends RelativeLayout {

    private ImageView imgCover;

    private TextView txtTitle;

    private TextView txtDescrible;

    private TextView txtPrice;

    private String priceTmplate;

    public DishesItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public DishesItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DishesItemView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflates with attachToRoot true, so the children become part of this view and findViewById
     * below can find them; update depends on these lookups having run.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.poi_detail_dishes_item, this, true);

        Resources res = getResources();
        // Each cover takes half of the screen width after padding_super is removed. For example,
        // with a 1080 px screen and a 30 px padding, the width is (1080 - 30) / 2 = 525 and the
        // height is 525 * 3 / 4 = 393, using integer division.
        int coverWidth = (res.getDisplayMetrics().widthPixels
                - res.getDimensionPixelSize(R.dimen.padding_super)) / 2;
        int coverHeiht = coverWidth * 3 / 4;
        // The price template is loaded once here, while the material template is looked up again
        // on every update.
        priceTmplate = res.getString(R.string.poi_detail_dishes_price_tmplate);
        
        imgCover = (ImageView) findViewById(R.id.cover);
        ViewGroup.LayoutParams params = imgCover.getLayoutParams();
        params.width = coverWidth;
        params.height = coverHeiht;
        imgCover.setLayoutParams(params);
        
        txtTitle = (TextView) findViewById(R.id.title);
        txtDescrible = (TextView) findViewById(R.id.description);
        txtPrice = (TextView) findViewById(R.id.price);

    }

    /**
     * A null argument changes nothing, so the row keeps whatever it showed before.
     */
    public void update(DishesData data) {
        if (data != null) {
            // An empty URL hides the image view and starts no load for it.
            if (TextUtils.isEmpty(data.coverUrl)) {
                ViewTools.setViewVisibility(imgCover, View.GONE);
            } else {
                ViewTools.setViewVisibility(imgCover, View.VISIBLE);
                ImageLoader.getInstance().displayImage(data.coverUrl,
                        imgCover, App.IMAGE_LOADER_COVER_HORIZONTAL_OPTIONS);
            }

            // With no local name, the title is just the name. Otherwise the local name goes on the
            // first line and the name goes on a second, smaller grey line.
            if (TextUtils.isEmpty(data.localName)) {
                txtTitle.setText(data.name);
            } else {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(data.localName);
                // start is the index where "\n" will be appended, so the span covers the line
                // break and the name but leaves the local name unstyled.
                final int start = builder.length();
                builder.append("\n").append(data.name);

                Resources res = getResources();
                final int txtSize = res.getDimensionPixelSize(R.dimen.text_pretty);
                final int color = res.getColor(R.color.text_grey_dark);

                // Overriding updateDrawState lets this one span set both the smaller size and the
                // grey colour.
                AbsoluteSizeSpan span = new AbsoluteSizeSpan(txtSize) {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);

                        ds.setColor(color);
                    }
                };

                builder.setSpan(span, start, builder.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                txtTitle.setText(builder);

                builder.clear();
                builder.clearSpans();
            }

            if (!TextUtils.isEmpty(data.material)) {
                ViewTools.setViewVisibility(txtDescrible, View.VISIBLE);

                String tmplate = getResources()
                        .getString(R.string.poi_detail_dishes_material_tmplate);
                // replace swaps every "$1" in the template for the material text.
                txtDescrible.setText(tmplate.replace("$1", data.material));
            } else {
                ViewTools.setViewVisibility(txtDescrible, View.GONE);
                // Clearing the text means a hidden description holds no earlier value.
                txtDescrible.setText(null);
            }
            
            if (TextUtils.isEmpty(data.price)) {
                ViewTools.setViewVisibility(txtPrice, View.GONE);
            } else {
                ViewTools.setViewVisibility(txtPrice, View.VISIBLE);

                // Uses the template cached in init. An empty price only hides the view and leaves
                // its old text in place.
                txtPrice.setText(priceTmplate.replace("$1", data.price));
            }
        }
    }

}
