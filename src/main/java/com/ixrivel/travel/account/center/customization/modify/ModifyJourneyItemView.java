/*
 * Shows one row of the modify-journeys list: a cover image, a title, a days/POI summary line, and
 * the modification date. Every constructor inflates the row layout into this view through init.
 * update rebinds the views only when it is handed a different journey object, so a recycled row
 * shown again with the same item is not reloaded.
 */
package com.ixrivel.travel.account.center.customization.modify;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

public class ModifyJourneyItemView extends RelativeLayout {

    private ImageView imgCover;
    private TextView txtTitle, txtTip, txtTime;
    private DisplayImageOptions options;
    private ModifyJourney data;
    /**
     * One builder is reused across calls and emptied after each use, so every row starts its
     * summary from nothing.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public ModifyJourneyItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ModifyJourneyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ModifyJourneyItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(final Context context) {
        options = App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS;
        LayoutInflater.from(context).inflate(R.layout.modify_journey_item, this, true);
        setBackgroundColor(context.getResources().getColor(R.color.white));
        imgCover = (ImageView) findViewById(R.id.cover);
        txtTitle = (TextView) findViewById(R.id.title);
        txtTip = (TextView) findViewById(R.id.tip);
        txtTime = (TextView) findViewById(R.id.time);
    }

    void update(final ModifyJourney data) {
        // This is an identity check, so rebinding the same instance skips the image reload and
        // text updates.
        if (null == this.data || this.data != data) {
            ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, options);
            txtTitle.setText(data.title);
            // For example, days 3 and pois 5 give "3" + tian + " | 5" + poi. A count of 0 is left
            // out, and when both are 0 the tip line is hidden.
            if (data.days > 0) {
                builder.append(String.valueOf(data.days)).append(getResources().getText(R.string.tian));
            }
            if (data.pois > 0) {
                if (builder.length() > 0) {
                    builder.append(" | ");
                }
                builder.append(String.valueOf(data.pois)).append(getResources().getText(R.string.poi));
            }
            if (builder.length() > 0) {
                txtTip.setText(builder);
                txtTip.setVisibility(VISIBLE);
                // Cleared only when something was appended, so the builder is always empty before
                // the next update.
                builder.clear();
            } else {
                txtTip.setText(null);
                txtTip.setVisibility(GONE);
            }
            // The date is formatted with the app-wide App.YYYY_MM_DD_FORMAT.
            txtTime.setText("修改时间：" + App.YYYY_MM_DD_FORMAT.format(data.modifyAt));
            this.data = data;
        }
    }

}
