/*
 * Renders one City as a list row with a cover image, a name, an optional tag, a rate line, a
 * description and a line of hot points of interest. One of the initialize methods must run before
 * update, because update relies on the image options, the rate template and the icon span. update
 * reuses a single SpannableStringBuilder, emptying it after each use. Child views have their
 * visibility changed only when it differs from the wanted state. The cover image is reloaded only
 * when a different City instance is bound.
 */
package com.ixrivel.travel.destination;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.R;

import elmevan.util.Tools;

public class ItemView extends RelativeLayout {

    private ImageView imgCover;
    private TextView txtTitle;
    private TextView txtTag;
    private TextView txtTip;
    private TextView txtDescription;
    private TextView txtPoi;

    /**
     * A shared scratch buffer that must be empty before each use; update clears its spans and text
     * right after each setText.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Colours the rate number in the R.color.main colour.
     */
    private final ForegroundColorSpan spanRate;
    private ImageSpan spanIcon;
    private String rateTemplate;

    private DisplayImageOptions options;

    private City data;

    public ItemView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the row layout into this view, then applies the default padding on all four
        // sides.
        inflater.inflate(R.layout.cities_item, this, true);
        final Resources res = getResources();
        final int padding = res.getDimensionPixelSize(R.dimen.padding_default);
        setPadding(padding, padding, padding, padding);
        spanRate = new ForegroundColorSpan(res.getColor(R.color.main));
        imgCover = (ImageView) findViewById(R.id.cover);
        txtTitle = (TextView) findViewById(R.id.title);
        txtTag = (TextView) findViewById(R.id.tag);
        txtTip = (TextView) findViewById(R.id.tip);
        txtDescription = (TextView) findViewById(R.id.description);
        txtPoi = (TextView) findViewById(R.id.poi);
    }

    public ItemView(final Context context) {
        this(context, null, 0);
    }

    public ItemView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * As initialize(options, rateTemplate, spanIcon), with the cover coverHeight high.
     */
    public void initialize(final DisplayImageOptions options, final int coverHeight, final String rateTemplate, final ImageSpan spanIcon) {
        // Changes the height on the cover's existing layout params, then falls through to the
        // three-argument initialize.
        imgCover.getLayoutParams().height = coverHeight;
        initialize(options, rateTemplate, spanIcon);
    }

    public void initialize(final DisplayImageOptions options, final String rateTemplate, final ImageSpan spanIcon) {
        this.options = options;
        this.rateTemplate = rateTemplate;
        this.spanIcon = spanIcon;
    }

    public void update(final City data) {
        if (this.data == null || this.data != data) {
            ImageLoader.getInstance().displayImage(Tools.isHttp(data.coverUrl) ? data.coverUrl : "file://" +
                    data.coverUrl, imgCover, options);
        }
        txtTitle.setText(data.chineseName);

        if (TextUtils.isEmpty(data.tag)) {
            if (txtTag.getVisibility() != GONE) {
                txtTag.setText(null);
                txtTag.setVisibility(GONE);
            }
        } else {
            txtTag.setText(data.tag);
            if (txtTag.getVisibility() != VISIBLE) {
                txtTag.setVisibility(VISIBLE);
            }
        }

        // With a rate of 0 the tip is hidden and the POI line may wrap to two lines; otherwise the
        // POI line is kept to a single line.
        if (data.rate == 0) {
            if (txtTip.getVisibility() != GONE) {
                txtTip.setText(null);
                txtTip.setVisibility(GONE);
            }
            txtPoi.setSingleLine(false);
            txtPoi.setMaxLines(2);
        } else {
            builder.append(String.valueOf(data.rate)).append(rateTemplate);
            // The span ends one character past the number so that it also covers the first
            // template character. For a rate of 95 and a template "% liked" of length 7, the
            // builder holds "95% liked" of length 9, the end is 9 - 7 + 1 = 3, and "95%" is
            // coloured.
            builder.setSpan(spanRate, 0, builder.length() - rateTemplate.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            txtTip.setText(builder);
            // Resets the shared builder so the POI line below starts empty.
            builder.clearSpans();
            builder.clear();

            if (txtTip.getVisibility() != VISIBLE) {
                txtTip.setVisibility(VISIBLE);
            }
            txtPoi.setSingleLine();
        }

        if (TextUtils.isEmpty(data.description)) {
            txtDescription.setText(null);
            if (txtDescription.getVisibility() != GONE) {
                txtDescription.setVisibility(GONE);
            }
        } else {
            txtDescription.setText(data.description);
            if (txtDescription.getVisibility() != VISIBLE) {
                txtDescription.setVisibility(VISIBLE);
            }
        }

        if (data.pois == null || data.pois.length == 0) {
            txtPoi.setText(null);
            if (txtPoi.getVisibility() != GONE) {
                txtPoi.setVisibility(GONE);
            }
        } else {
            // The 'I' is a placeholder that spanIcon covers at index 0, followed by a space before
            // the names.
            builder.append('I');
            builder.setSpan(spanIcon, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(' ');
            for (int i = 0; i < data.pois.length; ++i) {
                // Every name is followed by the ideographic comma, and the trailing one is deleted
                // below, so the POIs A and B render as icon, space, then "A、B".
                builder.append(data.pois[i].name).append('\u3001');
            }
            builder.delete(builder.length() - 1, builder.length());
            txtPoi.setText(builder);
            builder.clearSpans();
            builder.clear();

            if (txtPoi.getVisibility() != VISIBLE) {
                txtPoi.setVisibility(VISIBLE);
            }
        }

        // Remembered so that the next update can tell whether the cover needs reloading.
        this.data = data;
    }
}
