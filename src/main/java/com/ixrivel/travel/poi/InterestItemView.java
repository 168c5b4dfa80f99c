/*
 * Shows one point of interest as a clickable card with a cover image, an optional label, a
 * two-part title, optional rank and favour counts, and one line of boxed tags. The constructor
 * inflates the layout and hides the optional parts. update fills them from a Poi and skips a Poi
 * instance it already shows. One SpannableStringBuilder serves both the title and the tag line,
 * and it is emptied after each use. A click opens the detail screen for the stored Poi, so
 * setActivity and update must both run first.
 */
package com.ixrivel.travel.poi;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Poi;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;

import elmevan.drawable.DrawableSpan;
import elmevan.util.Tools;

public class InterestItemView extends RelativeLayout implements View.OnClickListener{

    /**
     * Both entries come from one dimension, so the cover is square; a 120px dimension yields {120,
     * 120}.
     */
    public static int[] getCoverSize(Context context) {
        final int size = context.getResources().getDimensionPixelSize(R.dimen.picture_size_banner_wide);

        return new int[]{size, size};
    }

    private ImageView imgCover;
    private TextView txtLabel;
    private TextView txtTitle;
    private TextView txtRank;
    private TextView txtFavour;
    private TextView txtContent;
    /**
     * Shared by the title and tag steps in update; text and spans are cleared after each setText
     * so the next step starts empty.
     */
    final SpannableStringBuilder builder = new SpannableStringBuilder();

    private Poi data;
    private int cityId = -1;
    /**
     * Used on click to start the detail activity and set its transition; null until setActivity
     * runs.
     */
    private Activity host;

    public InterestItemView(Context context) {
        this(context, null);
    }

    public InterestItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterestItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOnClickListener(this);
        final LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attaching to this view makes the layout's children reachable through findViewById below.
        inflater.inflate(R.layout.travel_interest_item, this,
                true);

        setBackgroundResource(R.drawable.rect_white_bg_grey_border);
        setPadding(1, 1, 1, 1);

        imgCover = (ImageView) findViewById(R.id.cover);

        txtLabel = (TextView) findViewById(R.id.tag);
        // Label, rank and favour start hidden, and update shows each only when its value is
        // present.
        txtLabel.setVisibility(GONE);

        txtTitle = (TextView) findViewById(R.id.title);

        txtRank = (TextView) findViewById(R.id.rank);
        txtRank.setVisibility(GONE);

        txtFavour = (TextView) findViewById(R.id.favour);
        txtFavour.setVisibility(GONE);

        txtContent = (TextView) findViewById(R.id.content);
        txtContent.setSingleLine(true);
    }

    public void setActivity(Activity host) {
        this.host = host;
    }

    public void update(Poi data, int cityId) {
        this.cityId = cityId;
        update(data);
    }

    public void update(Poi data) {
        // This is a reference comparison, so an equal but distinct Poi is drawn again. this.data
        // is assigned only at the end, so the first call always renders, and data must be
        // non-null.
        if (this.data != data) {
            String coverUrl = data.coverUrl;
            ImageLoader.getInstance().displayImage(Tools.isHttp(coverUrl) ? coverUrl : "file://" + coverUrl,
                    imgCover, App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);

            if (TextUtils.isEmpty(data.label)) {
                txtLabel.setVisibility(GONE);
            }
            else {
                txtLabel.setText(data.label);
                if(txtLabel.getVisibility() != VISIBLE)
                    txtLabel.setVisibility(VISIBLE);
            }

            builder.append(data.chineseName).append(" ").append(data.englishName);
            ForegroundColorSpan englishSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_grey_dark)) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_small));
                }
            };
            // The span starts right after the Chinese name, so it covers the space and the English
            // name. A 2-char Chinese name with a 6-char English name gives text of length 9 and a
            // span over [2, 9), drawn grey at the small text size.
            builder.setSpan(englishSpan, data.chineseName.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            txtTitle.setText(builder);
            builder.clear();
            builder.clearSpans();

            String temp;
            if(data.rank > 0) {
                if(txtRank.getVisibility() != VISIBLE)
                    txtRank.setVisibility(VISIBLE);
                temp = getResources().getString(R.string.poi_rank);
                // The string resource holds a $1 placeholder; a rank of 3 puts 3 in its place.
                temp = temp.replace("$1", String.valueOf(data.rank));
                txtRank.setText(temp);
            }
            else {
                txtRank.setVisibility(GONE);
            }

            if(data.positive > 0) {
                if(txtFavour.getVisibility() != VISIBLE)
                    txtFavour.setVisibility(VISIBLE);
                temp = getResources().getString(R.string.poi_favour);
                temp = temp.replace("$1", String.valueOf(data.positive));
                txtFavour.setText(temp);
            }
            else {
                // Unlike the rank, a missing favour count keeps its space (INVISIBLE) instead of
                // collapsing (GONE).
                txtFavour.setVisibility(INVISIBLE);
            }

            if(data.tags != null && data.tags.length > 0) {
                final int count = data.tags.length;
                // Each tag is followed by two spaces, and the spans below cover only the tag text,
                // so the gaps separate the boxes.
                final String gap = "  ";

                for(int i = 0; i < count; i++) {
                    builder.append(data.tags[i]);
                    builder.append(gap);
                }

                final int paddingTopBottom = getResources().
                       getDimensionPixelSize(R.dimen.poi_tag_padding_vertical);
                final int paddingLeftRight = getResources().
                        getDimensionPixelSize(R.dimen.padding_small);
                int start = 0;
                for(int i = 0; i < count; i++) {
                    final DrawableSpan drawableSpan=new DrawableSpan(paddingLeftRight,
                            paddingTopBottom, paddingLeftRight, paddingTopBottom) {
                        @Override
                        public Drawable getDrawable() {
                            return InterestItemView.this.getResources().getDrawable(R.drawable.round_rect_micro_radius_border_grey_lv6_bg);
                        }
                    };
                    final int length = data.tags[i].length();

                    builder.setSpan(drawableSpan, start, start + length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    // start follows the same layout as the appends: tags ab and cde give the text
                    // "ab  cde  ", spans [0, 2) and [4, 7), and start advances by length plus 2.
                    start += (length + gap.length());
                }

                if(txtContent.getVisibility() != VISIBLE)
                    txtContent.setVisibility(VISIBLE);
                txtContent.setText(builder);
                builder.clear();
                builder.clearSpans();
            }
            else {
                txtContent.setVisibility(GONE);
            }

            // Stored last, so the reference check above and onClick both see the Poi now on
            // screen.
            this.data = data;
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // host and data are both dereferenced here, so setActivity and update must have run; the
        // zoom animation then replaces the transition of the activity just started.
        PoiDetailActivity.start(host, data.id, 1);
        host.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_none);
        NBSEventTraceEngine.onClickEventExit();
    }

}
