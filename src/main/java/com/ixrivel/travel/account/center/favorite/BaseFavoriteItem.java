/*
 * Parcelable base for favorite rows that carries only favoriteId. Subclasses write it first
 * through super.writeToParcel and read it first through this Parcel constructor, so their own
 * fields must follow in the same order.
 */
package com.ixrivel.travel.account.center.favorite;

import android.os.Parcel;
import android.os.Parcelable;

class BaseFavoriteItem implements Parcelable {

    protected int favoriteId;

    public static final Parcelable.Creator<BaseFavoriteItem> CREATOR = new Parcelable.Creator<BaseFavoriteItem>() {

        @Override
        public BaseFavoriteItem createFromParcel(Parcel source) {
            return new BaseFavoriteItem(source);
        }

        @Override
        public BaseFavoriteItem[] newArray(int size) {
            return new BaseFavoriteItem[size];
        }
    };

    protected BaseFavoriteItem(int favoriteId) {
        this.favoriteId = favoriteId;
    }

    protected BaseFavoriteItem(Parcel source) {
        favoriteId = source.readInt();
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(favoriteId);
    }
}
