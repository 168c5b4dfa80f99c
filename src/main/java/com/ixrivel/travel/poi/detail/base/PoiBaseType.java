/*
 * Lists the kinds of info row, each with a string key used in JSON and parcels and a drawable used
 * as the row icon. get(String) maps a key to its constant and get(int) maps an ordinal to its
 * constant. Both return null when nothing matches. Keys do not always match constant names; for
 * example, CONSUME uses "ticket" and PAY uses "paytype".
 */
package com.ixrivel.travel.poi.detail.base;

import com.ixrivel.travel.R;

public enum PoiBaseType {

    TRAFFIC {

        @Override
        public String key() {
            return "traffic";
        }

        @Override
        public int iconResId() {
            return R.drawable.icon_poi_detail_base_traffic;
        }
    },
    CONSUME {

        @Override
        public String key() {
            return "ticket";
        }

        @Override
        public int iconResId() {
            return R.drawable.icon_poi_detail_base_consume;
        }
    },
    OPEN_TIME {

        @Override
        public String key() {
            return "openTime";
        }

        @Override
        public int iconResId() {
            return R.drawable.icon_poi_detail_base_open_time;
        }
    },
    WEBSITE {

        @Override
        public String key() {
            return "website";
        }

        @Override
        public int iconResId() {
            return R.drawable.icon_poi_detail_base_website;
        }
    },
    PAY {

        @Override
        public String key() {
            return "paytype";
        }

        @Override
        public int iconResId() {
            return R.drawable.icon_poi_detail_base_pay;
        }
    },
    EMMAIL {

        @Override
        public String key() {
            return "email";
        }

        @Override
        public int iconResId() {
            return R.drawable.icon_poi_detail_base_email;
        }
    };

    /**
     * Returns the value matched against an item's "type" field, and written to parcels for that
     * item.
     */
    public abstract String key();

    public abstract int iconResId();

    /**
     * Compares keys in declaration order with case-sensitive equals. A null argument matches
     * nothing. For example, "openTime" gives OPEN_TIME, while "opentime" gives null.
     */
    public static PoiBaseType get(String type) {
        return TRAFFIC.key().equals(type) ? TRAFFIC : CONSUME.key().equals(type) ? CONSUME : OPEN_TIME.key().equals(type) ? OPEN_TIME : WEBSITE.key().equals(type) ? WEBSITE
                : PAY.key().equals(type) ? PAY : EMMAIL.key().equals(type) ? EMMAIL : null;
    }

    /**
     * Maps by declaration position, from 0 for TRAFFIC to 5 for EMMAIL, so reordering the
     * constants changes the result. For example, 3 gives WEBSITE and 6 gives null.
     */
    public static PoiBaseType get(int code) {
        return TRAFFIC.ordinal() == code ? TRAFFIC : CONSUME.ordinal() == code ? CONSUME : OPEN_TIME.ordinal() == code ? OPEN_TIME : WEBSITE.ordinal() == code ? WEBSITE
                : PAY.ordinal() == code ? PAY : EMMAIL.ordinal() == code ? EMMAIL : null;
    }

}
