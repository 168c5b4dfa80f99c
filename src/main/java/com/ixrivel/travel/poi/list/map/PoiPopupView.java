/*
 * Shows one POI in a card on the map: cover image, title, a line that combines the favour count
 * and rank, a suggestion, and a favorite marker. setData stores the POI and the request type, and
 * the shared click listener reads both, so setData must run before any click. A tap on the
 * navigation button passes the POI's coordinates and name to the navigation listener. A tap
 * anywhere else notifies the jump-out listener, opens the detail screen and records a statistics
 * event.
 */
package com.ixrivel.travel.poi.list.map;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.edit.addpoi.model.PoiAddBean;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;
import com.ixrivel.travel.poi.list.PoiListStatistics;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

public class PoiPopupView extends RelativeLayout {

    private OnPoiJumpOutListner onPoiJumpOutListner;
    private OnNavigationOpenListener onnavigationOpenListener;

    private ImageView imgCover;
    private TextView txtTitle, txtDescrible, txtSuggestion;

    private View imgFavorite;
    private ImageView btnNavigation;
    private View root;

    /**
     * Reused by every setData call to assemble the description line and cleared once its text has
     * been set, so each call starts with an empty builder.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    private PoiAddBean poi;
    private String requestFromType;

    public PoiPopupView(Context context) {
        super(context);
        init(context);
    }

    public PoiPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PoiPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public PoiAddBean getpoi() {
        return poi;
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When attachToRoot is true, inflate returns the parent, so root is this view and its
        // click listener covers the whole card.
        root = inflater.inflate(R.layout.poi_list_map_popup, this, true);

        btnNavigation = (ImageView) findViewById(R.id.navigation);
        btnNavigation.setOnClickListener(onClickListener);

        imgCover = (ImageView) findViewById(R.id.cover);
        txtTitle = (TextView) findViewById(R.id.title);
        txtDescrible = (TextView) findViewById(R.id.content);
        txtSuggestion = (TextView) findViewById(R.id.description);
        imgFavorite = findViewById(R.id.favorite);

        // Kept hidden until setData knows whether the POI is a favorite.
        ViewTools.setViewVisibility(imgFavorite, View.GONE);

        root.setOnClickListener(onClickListener);
    }

    public void setData(PoiAddBean poi, String requestFromType) {
        // A null poi leaves the shown contents and the stored poi unchanged.
        if (poi != null) {
            Resources res = getResources();
            int colorNormal = res.getColor(R.color.text_grey_dark);
            int colorSelected = res.getColor(R.color.main);

            this.poi = poi;
            this.requestFromType = requestFromType;

            // The view's tag holds the picture path loaded last, so the cover is requested again
            // only when the path changes.
            if (!poi.getPicPath().equals(getTag())) {
                ImageLoader.getInstance().displayImage(poi.getPicPath(), imgCover, App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
            }
            setTag(poi.getPicPath());

            txtTitle.setText(poi.getCnName());

            if (poi.positive > 0) {
                String tmp = res.getString(R.string.poi_list_favour);
                String positiveStr = String.valueOf(poi.positive);
                // The "$1" placeholder in the string resource becomes the count, for example 12.
                // The two spaces that follow separate it from the rank.
                tmp = tmp.replace("$1", positiveStr);
                builder.append(tmp);
                builder.append("  ");
            }

            if (!TextUtils.isEmpty(poi.getRank())) {
                builder.append(poi.getRank());
            }

            // INVISIBLE keeps the line's space in the layout, so POIs with and without these
            // details have the same card height.
            if (builder.length() == 0) {
                ViewTools.setViewVisibility(txtDescrible, View.INVISIBLE);
            } else {
                ViewTools.setViewVisibility(txtDescrible, View.VISIBLE);
                txtDescrible.setText(builder);
                builder.clear();
                builder.clearSpans();
            }

            ViewTools.setViewVisibility(txtSuggestion, View.VISIBLE);
            txtSuggestion.setText(poi.suggestion);

            ViewTools.setViewVisibility(imgFavorite, poi.is_isFavor() ? View.VISIBLE : View.GONE);
        }
    }

    private final OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            // The listener is shared by the navigation button and the root, and it tells them
            // apart by view identity.
            if (v == btnNavigation) {
                if (onnavigationOpenListener != null)
                    onnavigationOpenListener.onNavigation(poi.getLat(), poi.getLng(), poi.getCnName());
            } else {
                Context c = getContext();
                // Without a context nothing happens, including the jump-out callback and the
                // statistics event.
                if (c != null) {
                    if (onPoiJumpOutListner != null)
                        onPoiJumpOutListner.onPoiJumpOut(poi);
                    PoiDetailActivity.start(c, poi.getId(), 1);
                    // Sends the event with the application context and the POI id as a string,
                    // along with the request type that setData stored.
                    PoiListStatistics.onMapItemDetailClick(c.getApplicationContext(), requestFromType, String.valueOf(poi.getId()));
                }
            }
        }
    };

    public void setOnPoiJumpOutListner(OnPoiJumpOutListner listner) {
        this.onPoiJumpOutListner = listner;
    }

    public void setOnnavigationOpenListener(OnNavigationOpenListener listener) {
        this.onnavigationOpenListener = listener;
    }

    public interface OnPoiJumpOutListner {
        void onPoiJumpOut(PoiAddBean poi);
    }

    public interface OnNavigationOpenListener {
        void onNavigation(String lat, String lng, String name);
    }
}
