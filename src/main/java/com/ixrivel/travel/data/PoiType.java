/*
 * Lists the POI categories and maps each one to a numeric type code, a plain icon, a coloured icon
 * and a label string. create turns a code back into a constant: negative codes give ALL, and codes
 * with no exact match fall back to OTHER. getText resolves the label string through a Context.
 */
package com.ixrivel.travel.data;

import android.content.Context;

import com.ixrivel.travel.R;

public enum PoiType {

    /**
     * ALL returns 0 for both icons, and Android never uses 0 as a valid resource id, so callers
     * must check for it before loading an icon. Its code of -1 is never matched by create's loop,
     * because create returns ALL for any negative code before the loop runs.
     */
    ALL {
        @Override
        public int getType() {
            return -1;
        }
        
        @Override
        public int getIconResId() {
            return 0;
        }
        
        @Override
        public int getColorIconResId() {
            return 0;
        }
        
        @Override
        public int getTextResId() {
            return R.string.all;
        }
    },
    /**
     * The codes are sparse (10, 41, 51, 68, 79, 80, 94, 95, 126), and create matches them exactly,
     * so a nearby value such as 11 maps to OTHER.
     */
    SCENIC{
        @Override
        public int getType() {
            return 10;
        }
        
        @Override
        public int getIconResId() {
            return R.drawable.icon_poi_scenic;
        }
        
        @Override
        public int getColorIconResId() {
            return R.drawable.icon_poi_color_scenic;
        }
        
        @Override
        public int getTextResId() {
            return R.string.scenic;
        }
    },
    SHOPPING{
        @Override
        public int getType() {
            return 41;
        }
        
        @Override
        public int getIconResId() {
            return R.drawable.icon_poi_shopping;
        }
        
        @Override
        public int getColorIconResId() {
            return R.drawable.icon_poi_color_shopping;
        }
        
        @Override
        public int getTextResId() {
            return R.string.shopping;
        }
    },
    ENTERTAINMENT{
        @Override
        public int getType() {
            return 51;
        }
        
        @Override
        public int getIconResId() {
            return R.drawable.icon_poi_entertainment;
        }
        
        @Override
        public int getColorIconResId() {
            return R.drawable.icon_poi_color_entertainment;
        }
        
        @Override
        public int getTextResId() {
            return R.string.entertainment;
        }
    },
    REPAST{
        @Override
        public int getType() {
            return 68;
        }
        
        @Override
        public int getIconResId() {
            return R.drawable.icon_poi_repast;
        }
        
        @Override
        public int getColorIconResId() {
            return R.drawable.icon_poi_color_repast;
        }
        
        @Override
        public int getTextResId() {
            return R.string.repast;
        }
    },
    HOTEL{
        @Override
        public int getType() {
            return 79;
        }
        
        @Override
        public int getIconResId() {
            return R.drawable.icon_poi_hotel;
        }
        
        @Override
        public int getColorIconResId() {
            return R.drawable.icon_poi_color_hotel;
        }
        
        @Override
        public int getTextResId() {
            return R.string.poi_type_hotel;
        }
    },
    TRAFFIC{
        @Override
        public int getType() {
            return 80;
        }
        
        @Override
        public int getIconResId() {
            return R.drawable.icon_poi_traffic;
        }
        
        @Override
        public int getColorIconResId() {
            return R.drawable.icon_poi_color_traffic;
        }
        
        @Override
        public int getTextResId() {
            return R.string.traffic;
        }
    },
    ACTIVITY{
        @Override
        public int getType() {
            return 94;
        }
        
        @Override
        public int getIconResId() {
            return R.drawable.icon_poi_activity;
        }
        
        @Override
        public int getColorIconResId() {
            return R.drawable.icon_poi_color_activity;
        }
        
        @Override
        public int getTextResId() {
            return R.string.activity;
        }
    },
    INFO{
        @Override
        public int getType() {
            return 95;
        }
        
        @Override
        public int getIconResId() {
            return R.drawable.icon_poi_info;
        }
        
        @Override
        public int getColorIconResId() {
            return R.drawable.icon_poi_color_info;
        }
        
        @Override
        public int getTextResId() {
            return R.string.poi_type_info;
        }
    },
    OTHER{
        @Override
        public int getType() {
            return 126;
        }
        
        @Override
        public int getIconResId() {
            return R.drawable.icon_poi_other;
        }
        
        @Override
        public int getColorIconResId() {
            return R.drawable.icon_poi_color_other;
        }
        
        @Override
        public int getTextResId() {
            return R.string.other;
        }
    };

    /**
     * The numeric category code; create depends on each constant returning a different value.
     */
    public abstract int getType();

    public abstract int getIconResId();
    
    /**
     * The coloured variant of the icon that getIconResId returns.
     */
    public abstract int getColorIconResId();

    public abstract int getTextResId();

    /**
     * Uses Context.getText rather than getString, so any styling in the string resource survives
     * in the returned CharSequence.
     */
    public CharSequence getText(Context context) {
        return context.getText(getTextResId());
    }

    /**
     * Worked cases: create(-5) returns ALL, create(68) returns REPAST, create(11) matches no code
     * and returns OTHER, and create(126) matches OTHER directly.
     */
    public static PoiType create(int poiType) {
        if (poiType < 0) {
            return ALL;
        } else {
            // Default result when the loop below finds no constant with this exact code.
            PoiType output = OTHER;
            // values() returns a fresh copy of the constant array on each call, and the scan stops
            // at the first matching code.
            for (PoiType type : PoiType.values()) {
                if (type.getType() == poiType) {
                    output = type;
                    break;
                }
            }
            return output;
        }
    }
}
