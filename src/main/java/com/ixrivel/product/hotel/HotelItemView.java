/*
 * Draws one hotel row: the Chinese and English names, the stay segment label, and a star rating
 * made of image spans. The template text and both star bitmaps are loaded once in init. update()
 * rebuilds the star text on every call, and the panel's adapter supplies the previous row's live
 * value so the label can be hidden.
 */
package com.ixrivel.product.hotel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.ixrivel.travel.R;

public class HotelItemView extends RelativeLayout {
    private TextView txtTitle;
    private TextView txtTitleEnglish;

    private final int HOTEL_MAX_STAR_LEVEL = 5;
    private TextView txtHotelStars;
    private String tmplateHotel;
    private Bitmap starLight;
    private Bitmap starDark;

    private TextView txtLiveDays;

    public HotelItemView(Context context) {
        super(context);
        init(context);
    }

    public HotelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HotelItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.product_detail_hotel_item_view, this, true);

        txtTitle = (TextView) findViewById(R.id.title);
        txtTitleEnglish = (TextView) findViewById(R.id.content);
        txtHotelStars = (TextView) findViewById(R.id.hotel);
        txtLiveDays = (TextView) findViewById(R.id.days);

        Resources res = getResources();
        tmplateHotel = res.getString(R.string.product_detail_hotel_stars);
        starLight = NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.icon_star_light_small);
        starDark = NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.icon_star_dark_small);

        // The stay label is a quarter of the screen width minus padding_large. For example, 1080
        // px wide with a 30 px padding gives 240 px.
        int width = res.getDisplayMetrics().widthPixels;
        int padding_large = res.getDimensionPixelOffset(R.dimen.padding_large);
        int txtLiveDaysWid = width / 4 - padding_large;
        txtLiveDays.setWidth(txtLiveDaysWid);
    }

    /**
     * A null hotel leaves the row as it was. beforeLiveId is the previous row's live value, and
     * the label shows only when it differs from this hotel's value.
     */
    public void update(Hotel data, int beforeLiveId) {
        if (data != null) {
            if (beforeLiveId != data.live) {
                txtLiveDays.setText(data.liveName);
            } else {
                // 与上一项同一入住段时不重复显示
                txtLiveDays.setText(null);
            }
            txtTitle.setText(data.chineseName);
            txtTitleEnglish.setText(data.englishName);

            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            spannableString.append(tmplateHotel);
            // Five star slots are drawn normally and seven when the rating is above five. For
            // example, star 6 gives 6 lit and 1 dark, and star 8 gives 7 lit.
            int starNum = HOTEL_MAX_STAR_LEVEL;
            if (data.star > HOTEL_MAX_STAR_LEVEL) {
                starNum = 7;
            }
            int currentLevel = data.star;

            for (int i = 0; i < starNum; i++) {
                // Each slot adds a space and one placeholder character, and the span below covers
                // only that last character, so the space separates the star images.
                spannableString.append(" ").append('s');
                ImageSpan span;
                // Slots below the rating are lit. Star 3 gives 3 lit and 2 dark, and a rating of 0
                // or less gives all dark.
                if (i < currentLevel) {

                    span = new ImageSpan(getContext(), starLight, ImageSpan.ALIGN_BASELINE);
                } else {
                    span = new ImageSpan(getContext(), starDark, ImageSpan.ALIGN_BASELINE);
                }
                spannableString.setSpan(span, spannableString.length() - 1, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            txtHotelStars.setText(spannableString);
            spannableString.clearSpans();
            spannableString.clear();
        }
    }
}
