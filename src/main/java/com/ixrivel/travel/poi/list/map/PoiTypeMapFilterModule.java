/*
 * Builds a row of POI type filter chips for the map fragment and keeps their selection state in
 * the filter objects held by the host activity. createPoiTypeFilterView adds one Item per filter,
 * tagged with its index. A click changes the selection flags on those shared objects, repaints
 * each chip with updatePoiTypeState, and then asks the host to search again. onCreate loads the
 * colors that Item.update uses, so it must run before any chips are built.
 */
package com.ixrivel.travel.poi.list.map;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixrivel.travel.R;
import com.ixrivel.travel.poi.list.PoiTypeFilter;

import elmevan.system.Module;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZTextView;

public class PoiTypeMapFilterModule extends Module<PoiListMapFragment> {

    private int colorWhite, colorTxtBlackGrey, colorDivider;
    private int colorFilterBg;
    public int lastSelectedFilterIndex;

    @Override
    public void onCreate(PoiListMapFragment h) {
        super.onCreate(h);

        Resources res = h.getResources();
        colorTxtBlackGrey = res.getColor(R.color.text_black_grey);
        colorFilterBg = res.getColor(R.color.transparent_white_75p);
        colorWhite = res.getColor(R.color.white);
        colorDivider = res.getColor(R.color.divider);
    }

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            if (v instanceof Item) {
                // The tag is the filter's index, set in createPoiTypeFilterView, which keeps chip
                // position and list position aligned.
                int index = (Integer) v.getTag();
                PoiTypeFilter poiType = host.activity.filters.get(index);
                if (poiType != null) {
                    // A filter whose type is 0 is exclusive: it becomes selected, every filter
                    // with a non-zero type is deselected and its loaded POIs are dropped. Clicking
                    // it again leaves it selected.
                    if (poiType.poiType == 0) {
                        poiType.isSelected = true;
                        lastSelectedFilterIndex = index;
                        for (int i = 0; i < host.activity.filters.size(); i++) {
                            PoiTypeFilter p = host.activity.filters.get(i);
                            if (p.poiType != 0) {
                                p.isSelected = false;
                                p.pois.clear();
                            }
                        }
                    } else {
                        // Other types toggle, and deselecting one clears its loaded POIs.
                        poiType.isSelected = !poiType.isSelected;
                        if (!poiType.isSelected) {
                            poiType.pois.clear();
                        } else {
                            lastSelectedFilterIndex = index;
                        }

                        // When the activity reports no selected type, the first filter is selected
                        // as a fallback; otherwise the first filter is cleared so it does not stay
                        // selected next to a specific type.
                        if (host.activity.getSelectedPoiType() == null) {
                            PoiTypeFilter pf = host.activity.filters.get(0);
                            pf.isSelected = true;
                            lastSelectedFilterIndex = 0;
                        } else {
                            PoiTypeFilter pf = host.activity.filters.get(0);
                            pf.isSelected = false;
                        }
                    }
                    // The chips are repainted before the host runs the new query, so the row shows
                    // the new selection right away.
                    updatePoiTypeState();
                    host.changeSearchQuery(1);
                }
            }
        }
    };

    public void createPoiTypeFilterView() {
        // Does nothing until the host and its activity exist and at least one filter is present.
        if (host != null && host.activity != null && host.activity.filters.size() != 0) {
            Resources res = host.getResources();
            int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
            int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
            int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
            int sizeTxt = res.getDimensionPixelSize(R.dimen.text_pretty);

            // Clearing the old chips first makes rebuilding repeatable, with chip i always
            // matching filter i.
            host.containerPoiType.removeAllViews();

            int size = host.activity.filters.size();
            for (int i = 0; i < size; i++) {
                PoiTypeFilter poiType = host.activity.filters.get(i);
                
                Item txt = new Item(host.activity);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTxt);
                txt.setTextColor(colorTxtBlackGrey);
                txt.setGravity(Gravity.CENTER);
                // The extra paddingLarge on the left makes room for the indicator dot that the
                // background draws at the chip's left end.
                txt.setPadding(paddingSuper + paddingLarge, paddingSmall, paddingSuper, paddingSmall);
                if (poiType.isSelected) {
                    lastSelectedFilterIndex = i;
                }
                txt.update(poiType);
                txt.setTag(i);
                txt.setOnClickListener(onClickListener);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                params.leftMargin = paddingLarge;
                // Each chip gets a left margin, and only the last one also gets a right margin.
                // Gaps between chips are therefore paddingLarge, and both ends of the row are
                // padded by the same amount.
                if (i < size - 1)
                    params.rightMargin = 0;
                else
                    params.rightMargin = paddingLarge;
                host.containerPoiType.addView(txt, params);
            }
        }
    }

    private void updatePoiTypeState() {
        // Walks the chips by position and reads the filter at the same index, which assumes the
        // filters list has not changed since the chips were built.
        int size = host.containerPoiType.getChildCount();
        for (int i = 0; i < size; i++) {
            PoiTypeFilter poiType = host.activity.filters.get(i);
            Item itemView = (Item) host.containerPoiType.getChildAt(i);
            itemView.update(poiType);
        }
    }

    /**
     * An inner class so that update can read the module's loaded colors. Each chip owns its own
     * indicator drawable.
     */
    public class Item extends HSZTextView {

        private PoiMapIndicatorDrawable drawable;

        public Item(Context context) {
            super(context);
            init(context);
        }

        public Item(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public Item(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context);
        }

        @Override
        public void init(Context context) {
            drawable = new PoiMapIndicatorDrawable();
            drawable.init(context);
            setBackgroundDrawable(drawable);
        }

        public void update(PoiTypeFilter poiType) {
            if (poiType != null) {
                setText(poiType.getText());
                // A selected chip is filled and outlined in the type color, with a translucent
                // white dot and white text. An unselected chip has a translucent white fill, a dot
                // in the type color and a divider-colored outline.
                if (poiType.isSelected) {
                    drawable.setColor(poiType.color, colorFilterBg, poiType.color);
                    setTextColor(colorWhite);
                } else {
                    drawable.setColor(colorFilterBg, poiType.color, colorDivider);
                    setTextColor(colorTxtBlackGrey);
                }
            }
        }
    }
}
