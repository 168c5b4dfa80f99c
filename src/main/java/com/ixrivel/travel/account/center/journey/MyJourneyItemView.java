/*
 * Renders one journey row: a cover image, a title, an optional departure date, a summary line
 * built from the country, city and POI counts, and a download indicator whose look follows the
 * task's numeric state. The constructor loads the string templates, date pattern and colours once
 * and inflates the row layout. update is then called on every bind and records the index, item and
 * task it was given; the next call compares against that item to skip rebuilding the cover and
 * summary when the same object comes back. One circular progress drawable stays behind the
 * download button and is recoloured and refilled in place.
 */
package com.ixrivel.travel.account.center.journey;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.download.DownloadTask;
import com.ixrivel.travel.download.JourneyDownloadTask;

import elmevan.drawable.CircleProgressDrawable;
import elmevan.system.BaseApplication;
import elmevan.util.ViewTools;

import java.text.SimpleDateFormat;

class MyJourneyItemView extends RelativeLayout {

    ImageView imgCover;

    TextView txtTitle;

    TextView txtDepartDate;

    TextView txtInfo;

    ImageView btnDownload;

    TextView txtPrecent;

    TextView txtState;

    private CircleProgressDrawable drawableProgress;

    /**
     * Two ring background tints: index 0 is used for state 0, index 1 for states 1, 2 and 4.
     */
    private int[] colorDownloadProgressBackground = new int[2];

    private int colorDownloadProgress;

    /**
     * The three count templates hold a "$1" placeholder that update replaces with the number.
     */
    private String countryTmplate;

    private String citiesTemplate;

    private String poisTemplate;

    private SimpleDateFormat dateFormat;

    /**
     * Reused for every summary line; it is emptied after each non-empty use, so no text carries
     * over into the next item.
     */
    private final StringBuilder stringBuilder = new StringBuilder();

    /**
     * Last bound item, compared by reference in update to decide whether the cover and summary
     * must be rebuilt.
     */
    MyJourneyItem data;

    JourneyDownloadTask downloadTask;

    int index;

    MyJourneyItemView(Context context) {
        this(context, null);
    }

    MyJourneyItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    MyJourneyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources res = context.getResources();

        countryTmplate = res.getString(R.string.country_count_template);
        citiesTemplate = res.getString(R.string.cities_count_template);
        poisTemplate = res.getString(R.string.days_count_template);

        dateFormat = new SimpleDateFormat(res.getString(R.string.my_journey_depart_date_template),
                BaseApplication.LOCALE);

        colorDownloadProgress = ResourcesCompat.getColor(res, R.color.main, null);
        colorDownloadProgressBackground[0] = ResourcesCompat.getColor(res, R.color.grey_lv0, null);
        colorDownloadProgressBackground[1] = ResourcesCompat.getColor(res, R.color.grey_lv2, null);
        // The ring starts full (progress 100) in the first background tint, which matches what
        // state 0 later sets.
        drawableProgress = new CircleProgressDrawable(res.getDimensionPixelSize(
                R.dimen.my_journey_download_progeress_stroke_width), colorDownloadProgress,
                colorDownloadProgressBackground[0]);
        drawableProgress.setProgress(100);

        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.my_journey_item, this, true);
        imgCover = (ImageView) findViewById(R.id.cover);
        txtTitle = (TextView) findViewById(R.id.item_title);
        txtDepartDate = (TextView) findViewById(R.id.date);
        txtInfo = (TextView) findViewById(R.id.item_info);
        btnDownload = (ImageView) findViewById(R.id.download);
        btnDownload.setImageResource(R.drawable.icon_download_dark);
        // View.setBackground only exists from API 16, so older devices go through the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnDownload.setBackground(drawableProgress);
        } else {
            btnDownload.setBackgroundDrawable(drawableProgress);
        }
        txtPrecent = (TextView) findViewById(R.id.precent);
        txtPrecent.setText("99%");
        txtState = (TextView) findViewById(R.id.state);

        setBackgroundColor(ResourcesCompat.getColor(res, R.color.white, null));
    }

    /**
     * Cover and summary are rebuilt only when the item reference differs from the last one, and
     * the image request is skipped when the cover URL equals the previous item's. Title, date and
     * download state are refreshed on every call. The fields are assigned last so that the
     * comparisons still see the previous values.
     */
    void update(final int index, final MyJourneyItem data, final JourneyDownloadTask downloadTask) {
        if (this.data == null || this.data != data) {
            if (this.data == null || !data.coverUrl.equals(this.data.coverUrl)) {
                ImageLoader.getInstance().displayImage(data.coverUrl, imgCover,
                        App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
            }
            // A separator is written only after a part that was actually written. For example
            // countryCount 2, cities 0 and pois 5 produce the country text, then " | ", then the
            // POI text.
            if (data.countryCount > 0) {
                stringBuilder.append(countryTmplate.replace("$1",
                        String.valueOf(data.countryCount)));
            }
            if (data.cities > 0) {
                if (data.countryCount > 0) {
                    stringBuilder.append(" | ");
                }
                stringBuilder.append(citiesTemplate.replace("$1",
                        String.valueOf(data.cities)));
            }
            if (data.pois > 0) {
                if (data.countryCount > 0 || data.cities > 0) {
                    stringBuilder.append(" | ");
                }
                stringBuilder.append(poisTemplate.replace("$1",
                        String.valueOf(data.pois)));
            }
            // The builder stays empty when every count is zero or negative, and the summary view
            // is then hidden.
            if (stringBuilder.length() > 0) {
                txtInfo.setText(stringBuilder);
                ViewTools.setViewVisibility(txtInfo, View.VISIBLE);
                stringBuilder.delete(0, stringBuilder.length());
            } else {
                txtInfo.setText(null);
                ViewTools.setViewVisibility(txtInfo, View.GONE);
            }
        }
        if (data != null) {
            txtTitle.setText(data.title);
            // A null departure date hides the date view instead of showing blank text.
            if (data.departDate == null) {
                txtDepartDate.setText(null);
                ViewTools.setViewVisibility(txtDepartDate, View.GONE);
            } else {
                txtDepartDate.setText(dateFormat.format(data.departDate));
                ViewTools.setViewVisibility(txtDepartDate, View.VISIBLE);
            }
        }

        // The download indicator is refreshed on every bind, even when the item is unchanged,
        // because task progress moves on its own.
        updateDownload(downloadTask);

        this.index = index;
        this.data = data;
        this.downloadTask = downloadTask;
    }

    /**
     * Maps the task's state to which of the button, the percentage and the state text are shown. A
     * null task hides all three. States other than 0 to 4 match no case and leave the views as
     * they were.
     */
    private void updateDownload(DownloadTask downloadTask) {
        if (downloadTask == null) {
            ViewTools.setViewVisibility(btnDownload, View.GONE);
            ViewTools.setViewVisibility(txtPrecent, View.GONE);
            ViewTools.setViewVisibility(txtState, View.GONE);
        } else {
            switch (downloadTask.state) {
                case 0:
                    drawableProgress.setProgressBackgroundColor(colorDownloadProgressBackground[0]);
                    drawableProgress.setProgress(100);
                    btnDownload.setImageResource(R.drawable.icon_download_wait_dark);
                    ViewTools.setViewVisibility(btnDownload, View.VISIBLE);
                    ViewTools.setViewVisibility(txtPrecent, View.GONE);
                    ViewTools.setViewVisibility(txtState, View.GONE);
                    break;
                // State 1 fills the ring to the computed percentage and removes the icon. The
                // label reads back the drawable's own value, so a progress of 42 shows "42%".
                case 1:
                    drawableProgress.setProgressBackgroundColor(colorDownloadProgressBackground[1]);
                    drawableProgress.setProgress(downloadTask.computeProgressPrecent());
                    btnDownload.setImageBitmap(null);
                    ViewTools.setViewVisibility(btnDownload, View.VISIBLE);
                    txtPrecent.setText(drawableProgress.getProgress() + "%");
                    ViewTools.setViewVisibility(txtPrecent, View.VISIBLE);
                    ViewTools.setViewVisibility(txtState, View.GONE);
                    break;
                // States 2 and 4 look the same: the ring shows progress with the pause icon and no
                // percentage text.
                case 2:
                case 4:
                    drawableProgress.setProgressBackgroundColor(colorDownloadProgressBackground[1]);
                    drawableProgress.setProgress(downloadTask.computeProgressPrecent());
                    btnDownload.setImageResource(R.drawable.icon_download_pause);
                    ViewTools.setViewVisibility(btnDownload, View.VISIBLE);
                    ViewTools.setViewVisibility(txtPrecent, View.GONE);
                    ViewTools.setViewVisibility(txtState, View.GONE);
                    break;
                // State 3 shows only the state text; the button and percentage are hidden.
                case 3:
                    ViewTools.setViewVisibility(btnDownload, View.GONE);
                    ViewTools.setViewVisibility(txtPrecent, View.GONE);
                    ViewTools.setViewVisibility(txtState, View.VISIBLE);
                    break;
            }
        }
    }

}
