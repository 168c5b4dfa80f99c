/*
 * Mutable record for one picture on the post form: original and compressed paths, coordinates,
 * whether the picture had a location, owning ids and a state code. It implements IShineImage with
 * plain field accessors and is Parcelable with a fixed field order.
 */
package com.ixrivel.travel.shine.publish;

import android.os.Parcel;
import android.os.Parcelable;

public class ShineCreateImageItem implements Parcelable, IShineImage {

    public static final int STATE_ADD = 0;

    public static final int STATE_CANCELED = 7;

    public static final int STATE_FAILED = 6;

    public static final int STATE_FINISH = 5;

    public static final int STATE_START = 4;

    public static final int STATE_UPLOADING = 2;

    public static final int STATE_WAIT = 3;

    /**
     * Holds one of the STATE_ codes; it starts at 0, which equals STATE_ADD.
     */
    public int state;

    public String sourceFile;

    /**
     * Path of the compressed copy, reached through setCompressFile and getCompressFile.
     */
    public String file;

    public String postId;

    public int shineId;

    public double lat = 0d;

    public double lng = 0d;

    /**
     * Set through setHasImageLoc; lat and lng stay 0 until set.
     */
    public boolean hasPicLoc = false;

    public ShineCreateImageItem() {

    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private ShineCreateImageItem(Parcel in) {
        shineId = in.readInt();
        postId = in.readString();
        sourceFile = in.readString();
        file = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        hasPicLoc = in.readInt() == 1 ? true : false;
        state = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(shineId);
        dest.writeString(postId);
        dest.writeString(sourceFile);
        dest.writeString(file);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeInt(hasPicLoc ? 1 : 0);
        dest.writeInt(state);
    }

    public static final Parcelable.Creator<ShineCreateImageItem> CREATOR = new Parcelable.Creator<ShineCreateImageItem>() {

        @Override
        public ShineCreateImageItem createFromParcel(Parcel in) {
            return new ShineCreateImageItem(in);
        }

        @Override
        public ShineCreateImageItem[] newArray(int size) {
            return new ShineCreateImageItem[size];
        }
    };

    @Override
    public void setSourceFile(String sourceFile) {
        this.sourceFile = sourceFile;
    }

    @Override
    public String getSourceFile() {
        return this.sourceFile;
    }

    @Override
    public void setCompressFile(String targetFile) {
        this.file = targetFile;
    }

    @Override
    public String getCompressFile() {
        return this.file;
    }

    @Override
    public void setLat(double lat) {
        this.lat = lat;
    }

    @Override
    public double getLat() {
        return lat;
    }

    @Override
    public void setLng(double lng) {
        this.lng = lng;
    }

    @Override
    public double getLng() {
        return lng;
    }

    @Override
    public void setHasImageLoc(boolean hasLoc) {
        this.hasPicLoc = hasLoc;
    }

    @Override
    public boolean hasImageLoc() {
        return this.hasPicLoc;
    }
}
