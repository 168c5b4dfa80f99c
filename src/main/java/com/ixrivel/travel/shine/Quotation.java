/*
 * Holds a text with one of four fixed color styles and sends it through a Parcel, where the style
 * travels as its integer id.
 */
package com.ixrivel.travel.shine;

import android.os.Parcel;
import android.os.Parcelable;

public class Quotation implements Parcelable {
    public String text;
    public Style style;

    /**
     * Linear search over the constants by id; an id with no match yields null. For example, 2
     * gives WHITE_TEXT_TRANSPARENT_BACKGROUND and 7 gives null.
     */
    public static Style getStyleById(int id) {
        Style result = null;
        for (Style i: Style.values()) {
            if (i.getId() == id) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Colors are ARGB ints, and the transparent variants use alpha 0. The ids 0 to 3 are what
     * parcels store, so they must stay unique and stable.
     */
    public enum Style {
        WHITE_TEXT_BLACK_BACKGROUND {
            @Override
            public int getTextColor() {
                return 0xffffffff;
            }

            @Override
            public int getBackgroundColor() {
                return 0xff000000;
            }

            @Override
            public int getId() {
                return 0;
            }
        },
        BLACK_TEXT_WHITE_BACKGROUND {
            @Override
            public int getTextColor() {
                return 0xff333333;
            }

            @Override
            public int getBackgroundColor() {
                return 0xffffffff;
            }

            @Override
            public int getId() {
                return 1;
            }
        },
        WHITE_TEXT_TRANSPARENT_BACKGROUND {
            @Override
            public int getTextColor() {
                return 0xffffffff;
            }

            @Override
            public int getBackgroundColor() {
                return 0x00000000;
            }

            @Override
            public int getId() {
                return 2;
            }
        },
        BLACK_TEXT_TRANSPARENT_BACKGROUND {
            @Override
            public int getTextColor() {
                return 0xff333333;
            }

            @Override
            public int getBackgroundColor() {
                return 0x00000000;
            }

            @Override
            public int getId() {
                return 3;
            }
        }
        ;

        public abstract int getTextColor();
        public abstract int getBackgroundColor();
        public abstract int getId();
    }

    /**
     * An unknown style id leaves style null rather than failing.
     */
    public Quotation(String text, int style) {
        this.text = text;
        this.style = getStyleById(style);
    }

    /**
     * Reads in the same order writeToParcel writes: text first, then the style id.
     */
    protected Quotation(Parcel in) {
        text = in.readString();
        int id = in.readInt();
        style = getStyleById(id);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        // A null style is written as -1, which no constant uses, so reading it back gives null
        // again.
        dest.writeInt(style == null ? -1 : style.getId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Quotation> CREATOR = new Creator<Quotation>() {
        @Override
        public Quotation createFromParcel(Parcel in) {
            return new Quotation(in);
        }

        @Override
        public Quotation[] newArray(int size) {
            return new Quotation[size];
        }
    };
}
