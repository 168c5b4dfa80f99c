/*
 * Row view for the search result list, showing a title with the typed keyword highlighted, an
 * optional subtitle, a type icon and a delete button. initialize must run before update, since
 * update writes into the builder and span passed there; the same builder can serve many rows
 * because each use ends by clearing it. The delete button's tag carries the row's SearchResult,
 * letting one shared click listener tell which entry was tapped.
 */
package com.ixrivel.travel.search;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.util.ViewTools;

public class ResultItemView extends RelativeLayout {

    private TextView txtTitle;
    private TextView txtSubTitle;
    private ImageButton btnDelete;
    private ImageView imgIcon;

    SearchResult data;
    private SpannableStringBuilder builder;
    private ForegroundColorSpan spanHighlight;

    public ResultItemView(Context context) {
        this(context, null);
    }

    public ResultItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here; the layout is inflated straight into this view before
     * its children are looked up.
     */
    public ResultItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.search_result_item, this, true);

        Resources res = getResources();
        final int paddingHorizontal = res.getDimensionPixelSize(R.dimen.padding_large);
        final int paddingVertical = res.getDimensionPixelSize(R.dimen.padding_default);
        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        imgIcon = (ImageView) findViewById(R.id.icon);
        txtTitle = (TextView) findViewById(R.id.title);
        txtSubTitle = (TextView) findViewById(R.id.sub_title);
        btnDelete = (ImageButton) findViewById(R.id.delete);
    }

    void initialize(SpannableStringBuilder builder, ForegroundColorSpan spanHighlight, OnClickListener onClickListener) {
        this.builder = builder;
        this.spanHighlight = spanHighlight;
        btnDelete.setOnClickListener(onClickListener);
    }

    /**
     * Suggestions hide the subtitle and delete button and use the search icon; other results show
     * the description when present and the delete button only for keyword entries.
     */
    void update(SearchResult data, String keywords) {
        if (data.isSuggestion) {
            // The visibility check skips clearing a subtitle that is already hidden.
            if (txtSubTitle.getVisibility() != View.GONE) {
                txtSubTitle.setText(null);
                txtSubTitle.setVisibility(View.GONE);
            }
            btnDelete.setTag(null);
            ViewTools.setViewVisibility(btnDelete, View.GONE);
            String title = data.getTitle();
            if (TextUtils.isEmpty(keywords)) {
                txtTitle.setText(title);
            } else {
                // Matching is case-insensitive and only the first occurrence is marked; for title
                // Paris and keywords ar, start is 1 and end 3. With no match start is -1 and the
                // span is skipped.
                int start = title.toLowerCase(App.LOCALE).indexOf(keywords.toLowerCase(App.LOCALE));
                int end = start + keywords.length();
                builder.append(title);
                // end is checked against the builder because lowercasing under App.LOCALE can
                // change a string's length.
                if (start >= 0 && end <= builder.length() && end > start) {
                    builder.setSpan(spanHighlight, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                txtTitle.setText(builder);
                builder.clearSpans();
                builder.clear();
            }
            imgIcon.setImageResource(R.drawable.icon_search_grey);
        } else {
            if (TextUtils.isEmpty(data.description)) {
                txtSubTitle.setText(null);
                ViewTools.setViewVisibility(txtSubTitle, View.GONE);
            } else {
                txtSubTitle.setText(data.description);
                ViewTools.setViewVisibility(txtSubTitle, View.VISIBLE);
            }
            if (TextUtils.isEmpty(data.keyword)) {
                btnDelete.setTag(null);
                ViewTools.setViewVisibility(btnDelete, View.GONE);
            } else {
                // Only rows built from a keyword get the tag, so the delete listener sees null for
                // everything else.
                btnDelete.setTag(data);
                ViewTools.setViewVisibility(btnDelete, View.VISIBLE);
            }
            String title = data.getTitle();
            if (TextUtils.isEmpty(keywords)) {
                txtTitle.setText(title);
            } else {
                int start = title.toLowerCase(App.LOCALE).indexOf(keywords.toLowerCase(App.LOCALE));
                int end = start + keywords.length();
                builder.append(title);
                if (start >= 0 && end <= builder.length() && end > start) {
                    builder.setSpan(spanHighlight, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                txtTitle.setText(builder);
                builder.clearSpans();
                builder.clear();
            }

            // Any type other than poi, including city, country or null, gets the city icon.
            if ("poi".equals(data.type)) {
                imgIcon.setImageResource(R.drawable.icon_circle_poi);
            } else {
                imgIcon.setImageResource(R.drawable.icon_circle_city);
            }
        }
        this.data = data;
    }

}
