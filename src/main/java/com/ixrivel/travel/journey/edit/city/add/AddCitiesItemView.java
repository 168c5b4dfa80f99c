/*
 * Builds one row of the add-cities list: cover image, name, optional tag, a coloured rate line and
 * a line of point names after an icon. initialize must be called with the shared options, template
 * and icon before update. update then binds an item and hides any part whose data is empty. One
 * SpannableStringBuilder is reused for both styled lines and emptied after each use.
 */
package com.ixrivel.travel.journey.edit.city.add;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.R;

import elmevan.util.Tools;

public class AddCitiesItemView extends RelativeLayout {

    private AddCity data;

    private DisplayImageOptions options;

    /**
     * Reused for the rate and POI text to avoid making a new builder for each row; update leaves
     * it empty after each use.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private String rateTemplate;

    private ImageSpan spanIcon;

    private ImageView imgCover;
    private ImageView imgSelectedState;
    private TextView txtTitle;
    private TextView txtTag;
    private TextView txtTip;
    private TextView txtPoi;

    private final ForegroundColorSpan spanRate;

    public AddCitiesItemView(final Context context) {
        this(context, null);
    }

    public AddCitiesItemView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddCitiesItemView(final Context context, final AttributeSet attrs,
                             final int defStyle) {
        super(context, attrs, defStyle);

        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.travel_journey_edit_add_cities_item, this, true);

        final Resources res = getResources();
        final int paddingDefault = res
                .getDimensionPixelSize(R.dimen.padding_default);
        setPadding(paddingDefault, paddingDefault, paddingDefault,
                paddingDefault);

        this.spanRate = new ForegroundColorSpan(
                res.getColor(R.color.background));

        this.imgCover = (ImageView) findViewById(R.id.cover);

        this.imgSelectedState = (ImageView) findViewById(R.id.selected_must);

        this.txtTitle = (TextView) findViewById(R.id.title);

        this.txtTag = (TextView) findViewById(R.id.tag);

        this.txtTip = (TextView) findViewById(R.id.tip);

        this.txtPoi = (TextView) findViewById(R.id.poi);
    }

    public void initialize(final DisplayImageOptions options,
                           final String rateTemplate, final ImageSpan spanIcon) {
        this.options = options;
        this.rateTemplate = rateTemplate;
        this.spanIcon = spanIcon;
    }

    public void updateSelectedState(final boolean isSelected) {
        if (isSelected) {
            this.imgSelectedState.setImageResource(R.drawable.icon_select3_selected);
        } else {
            this.imgSelectedState.setImageResource(R.drawable.icon_select3);
        }
    }

    public void update(final AddCity data) {
        if (this.data == null || this.data != data) {
            ImageLoader.getInstance()
                    .displayImage(Tools.isHttp(data.coverUrl) ? data.coverUrl : "file://" + data.coverUrl,
                            this.imgCover,
                            this.options);
        }

        this.txtTitle.setText(data.chineseName);

        if (TextUtils.isEmpty(data.tag)) {
            // Visibility is checked before it is set, so repeated binds skip calls that would
            // change nothing.
            if (this.txtTag.getVisibility() != View.GONE) {
                this.txtTag.setText(null);
                this.txtTag.setVisibility(View.GONE);
            }
        } else {
            this.txtTag.setText(data.tag);
            if (this.txtTag.getVisibility() != View.VISIBLE) {
                this.txtTag.setVisibility(View.VISIBLE);
            }
        }

        if (data.rate == 0) {
            if (this.txtTip.getVisibility() != View.GONE) {
                this.txtTip.setText(null);
                this.txtTip.setVisibility(View.GONE);
            }
        } else {
            this.builder.append(String.valueOf(data.rate)).append(
                    this.rateTemplate);
            // The span runs from 0 to length minus template length plus one, covering the number
            // and the template's first character. For a rate of 85 the span ends at 2 + 1 = 3.
            this.builder.setSpan(this.spanRate, 0,
                    this.builder.length() - this.rateTemplate.length() + 1,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            this.txtTip.setText(this.builder);
            // Spans and text are cleared so the POI section below starts from an empty builder at
            // offset 0.
            this.builder.clearSpans();
            this.builder.clear();

            if (this.txtTip.getVisibility() != View.VISIBLE) {
                this.txtTip.setVisibility(View.VISIBLE);
            }
        }

        if (data.pois == null || data.pois.length == 0) {
            this.txtPoi.setText(null);

            if (this.txtPoi.getVisibility() != View.GONE) {
                this.txtPoi.setVisibility(View.GONE);
            }
        } else {
            // The 'I' is only a placeholder that the icon span draws over. Names follow a space
            // and are joined with '、'; the last separator is then deleted. For example, POIs A and
            // B give the icon followed by " A、B".
            this.builder.append('I');
            this.builder.setSpan(this.spanIcon, 0, 1,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            this.builder.append(' ');

            for (int i = 0; i < data.pois.length; i++) {
                this.builder.append(data.pois[i].name).append('、');
            }

            this.builder.delete(this.builder.length() - 1,
                    this.builder.length());
            this.txtPoi.setText(this.builder);
            this.builder.clearSpans();
            this.builder.clear();

            if (this.txtPoi.getVisibility() != View.VISIBLE) {
                this.txtPoi.setVisibility(View.VISIBLE);
            }
        }

        // Stored so that the next update can tell whether the row now shows a different item.
        this.data = data;
    }

}
