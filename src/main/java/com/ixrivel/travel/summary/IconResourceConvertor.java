/*
 * Maps a numeric summary type to the drawable shown as its icon.
 */
package com.ixrivel.travel.summary;

import com.ixrivel.travel.R;

class IconResourceConvertor {
    /**
     * Each code from 0 to 13 has its own drawable, so a new type needs a new case here.
     */
    public static int getResId(int type) {
        switch (type) {
            case 0:
                return R.drawable.icon_city2;
            case 1:
                return R.drawable.icon_visa;
            case 2:
                return R.drawable.icon_holiday;
            case 3:
                return R.drawable.icon_language;
            case 4:
                return R.drawable.icon_currency;
            case 5:
                return R.drawable.icon_traffic;
            case 6:
                return R.drawable.icon_list;
            case 7:
                return R.drawable.icon_gift;
            case 8:
                return R.drawable.icon_suggestion;
            case 9:
                return R.drawable.icon_movie;
            case 10:
                return R.drawable.icon_place;
            case 11:
                return R.drawable.icon_repast;
            case 12:
                return R.drawable.icon_shopping;
            case 13:
                return R.drawable.icon_entertainment;
        }
        // Any other code, including negative ones, yields 0, which is not a valid Android resource
        // id.
        return 0;
    }
}
