/*
 * Inflates one map list row for a journey POI: a numbered circle, a cover image, the name and an
 * optional route line. setData fills every child from the bean's JourneyPoi. It also keeps the
 * bean so code in this package can read it later.
 */
package com.ixrivel.travel.journey.detail.dmap;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.detail.model.JourneyPoi;

public class JourneyDetailMapPoiView extends RelativeLayout {

    @SuppressWarnings("FieldCanBeLocal")
    private CircleNumberTextView textNumber;

    private ImageView imgPoi;

    private TextView textPoiName;

    private TextView textRoute;

    /**
     * Package-private, holding the bean from the latest setData call; null before the first call.
     */
    PoiBean poiBean;

    public JourneyDetailMapPoiView(final Context context) {
        super(context);

        inflate(context, R.layout.journey_detail_map_poi_widget, this);

        textNumber = (CircleNumberTextView) findViewById(R.id.text_number);
        imgPoi = (ImageView) findViewById(R.id.img_poi);
        textPoiName = (TextView) findViewById(R.id.text_poi_name);
        textRoute = (TextView) findViewById(R.id.text_route);
    }

    public void setData(final PoiBean poi, final int no) {
        this.poiBean = poi;

        JourneyPoi journeyPoi = poi.getJourneyPoi();

        // OR-ing in 0xFF000000 forces full alpha, so a stored color such as 0x3366CC becomes
        // opaque 0xFF3366CC. CircleNumberTextView uses it for both the ring and the digit.
        textNumber.setTextColor(journeyPoi.color | 0xFF000000);
        textNumber.setText(no + "");
        ImageLoader.getInstance().displayImage(
                journeyPoi.coverUrl, imgPoi,
                App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
        textPoiName.setText(journeyPoi.chineseName);

        // A null or empty route removes the line with GONE so the row collapses. The else branch
        // sets VISIBLE again because an earlier call on the same row may have hidden it.
        if (TextUtils.isEmpty(journeyPoi.route)) {
            textRoute.setVisibility(GONE);
        } else {
            textRoute.setText(journeyPoi.route);
            textRoute.setVisibility(VISIBLE);
        }
    }
}
