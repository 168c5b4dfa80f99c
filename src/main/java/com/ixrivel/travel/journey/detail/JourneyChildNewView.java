/*
 * Shows one entry of a journey's detail list in one of two forms, and update() chooses the form
 * for each entry. An entry whose id equals -9999 is drawn as a spot block. That block is an
 * optional title row (a thin colored bar plus text) above a SpotInfoItemView. Its margins depend
 * on the end type of this spot and the start type of the next one. Any other entry is handed to an
 * embedded JourneyChildPoiView with the same arguments. The children are built once in init and
 * later only switched between VISIBLE and GONE, so each update path sets every child's visibility.
 */
package com.ixrivel.travel.journey.detail;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

public class JourneyChildNewView extends LinearLayout {

    private JourneyPoi poi;

    private JourneyChildPoiView poiView;
    private LinearLayout containerTitle;
    private TextView txtSpotViewTitle;
    private SpotInfoItemView spotInfoItemView;
    private int paddingLarge;
    /**
     * Cached so that update can set the spot block's top and bottom margins without reading
     * resources again.
     */
    private int paddingDoubleLarge;

    public JourneyChildNewView(Context context) {
        super(context);
        init(context);
    }

    public JourneyChildNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JourneyChildNewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds the three children in a fixed vertical order: POI row, title row, spot block. All
     * three start GONE, and update decides which ones show. Every constructor calls this after the
     * superclass constructor.
     */
    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        poiView = new JourneyChildPoiView(context);
        ViewTools.setViewVisibility(poiView, GONE);
        addView(poiView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        Resources res = getResources();
        int txtSize = res.getDimensionPixelSize(R.dimen.text_medium);
        int colorTxtBlack = res.getColor(R.color.text_black);
        int colorMain = res.getColor(R.color.main);

        paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
        paddingDoubleLarge = res.getDimensionPixelSize(R.dimen.padding_double_large);

        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // The top margin is 2.5 times the large padding, using integer division. For a padding of
        // 15 px it is 15*5/2 = 37 px, and the bottom margin is twice the padding, 30 px.
        params.setMargins(paddingDoubleLarge, paddingLarge * 5 / 2, paddingDoubleLarge, paddingLarge * 2);

        containerTitle = new LinearLayout(context);
        containerTitle.setOrientation(HORIZONTAL);
        ViewTools.setViewVisibility(containerTitle, GONE);
        addView(containerTitle, params);

        // A bar 4 px wide and as tall as the super padding, drawn in the main color and given a
        // large-padding gap before the title text.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(4, paddingSuper);
        params1.rightMargin = paddingLarge;
        View indicator = new View(context);
        indicator.setBackgroundColor(colorMain);
        containerTitle.addView(indicator, params1);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        txtSpotViewTitle = new HSZTextView(context);
        txtSpotViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        txtSpotViewTitle.setTextColor(colorTxtBlack);
        containerTitle.addView(txtSpotViewTitle, params2);

        spotInfoItemView = new SpotInfoItemView(context);
        ViewTools.setViewVisibility(spotInfoItemView, GONE);
        addView(spotInfoItemView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Switches this row between POI form and spot form for the given entry. In spot form, nextPoi
     * and isLast only affect spacing; in POI form they are passed through to the POI row. A null
     * entry leaves the view unchanged.
     */
    public void update(final JourneyPoi poi, final JourneyPoi nextPoi, final boolean isLast,
                              final String offlinePath, final boolean isOfflineMode) {
        if (poi == null || this.poi == poi) {
            return;
        }

        // Entries with this id carry a SpotInfo instead of a place, so the POI row is hidden.
        if (poi.id == -9999) {
            ViewTools.setViewVisibility(poiView, GONE);
            SpotInfo spotInfo = poi.spotInfo;
            if (spotInfo != null) {
                  String title = spotInfo.title;
                  boolean isNeedTopPadding = false;
                  boolean isNeedBottomPadding = false;
                  // A bottom margin is added when this spot ends with type 2 or 3 and the next
                  // spot does not start with type 1. It is also added when there is no next spot
                  // info, this entry is last, and it ends with type 2. For example, end type 3
                  // followed by start type 2 gives a double-large bottom margin.
                  if (nextPoi != null && nextPoi.spotInfo != null){
                      if(spotInfo.getEndType() == 2 && nextPoi.spotInfo.getStartType() != 1){
                          isNeedBottomPadding = true;
                      }else if(spotInfo.getEndType() == 3 && nextPoi.spotInfo.getStartType() != 1){
                          isNeedBottomPadding = true;
                      }else if(spotInfo.getEndType() == 4){
                          isNeedTopPadding = false;
                          isNeedBottomPadding = false;
                      }
                  }else if(isLast && spotInfo.getEndType() == 2) {
                      isNeedBottomPadding = true;
                  }
                // Without a title, the title row is hidden and the spot block takes both margins
                // itself. With a title, the title row sits above with its own margins, and the
                // block's top margin is set to 0.
                if(TextUtils.isEmpty(title)){
                    ViewTools.setViewVisibility(containerTitle,GONE);
                    // These params were created by the addView call in init, so the LinearLayout
                    // cast holds.
                    LayoutParams params = (LayoutParams) spotInfoItemView.getLayoutParams();
                    params.topMargin = isNeedTopPadding ? paddingDoubleLarge : 0;
                    params.bottomMargin = isNeedBottomPadding ? paddingDoubleLarge : 0;
                    spotInfoItemView.setLayoutParams(params);
                }else{
                    ViewTools.setViewVisibility(containerTitle,VISIBLE);
                    txtSpotViewTitle.setText(poi.spotInfo.title);
                    LayoutParams params = (LayoutParams) spotInfoItemView.getLayoutParams();
                    params.topMargin = 0;
                    params.bottomMargin =  isNeedBottomPadding ? paddingDoubleLarge : 0;
                    spotInfoItemView.setLayoutParams(params);
                }
                ViewTools.setViewVisibility(spotInfoItemView,VISIBLE);
                spotInfoItemView.update(poi.spotInfo);
            } else {
                ViewTools.setViewVisibility(containerTitle, GONE);
                ViewTools.setViewVisibility(spotInfoItemView,GONE);
            }
        }else{
            ViewTools.setViewVisibility(poiView, VISIBLE);
            ViewTools.setViewVisibility(containerTitle, GONE);
            ViewTools.setViewVisibility(spotInfoItemView,GONE);
            // The POI row keeps its own state and change check, so every argument is forwarded as
            // received.
            poiView.update(poi,nextPoi,isLast,offlinePath,isOfflineMode);
        }

    }
}
