/*
 * Holds one emoticon as the string sent for it plus its bitmap, and implements Parcelable so it
 * can be carried in a Parcel. writeToParcel and the BiaoQing(Parcel) constructor must handle the
 * fields in the same order.
 */
package com.ixrivel.im.biaoqing;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class BiaoQing implements Parcelable {

    /**
     * Send string that marks the delete key rather than an emoticon; BiaoqingView puts an item
     * carrying it at the end of each page.
     */
    public static final String DELETE_STR_TAG="delete_str_tag";

    private String sendMsg;//对应的字符串
    private Bitmap img;//对应的bitmap

    public BiaoQing() {



    }

    public Bitmap getBitmap() {
        return img;
    }

    public void setBitmap(Bitmap bitmap) {
        this.img = bitmap;
    }


    public String getSendMsg() {
        return sendMsg;
    }

    public void setSendMsg(String sendMsg){
        this.sendMsg =sendMsg;
    }
    //序列化需要实现的方法
    @Override
        public int describeContents() {
        return 0;
    }
    //将对象写入Parcel
    @Override
        public void writeToParcel(Parcel dest, int flags) {
        // Write order, string then bitmap, must match the reads in BiaoQing(Parcel), or the fields
        // come back swapped or corrupt.
        dest.writeString(this.sendMsg);
        dest.writeParcelable(img,flags);

    }
    //另外，还得声明一个类变量CREATOR
    public static final Parcelable.Creator<BiaoQing> CREATOR = new Parcelable.Creator<BiaoQing>() {
        //从Parcel中创建原始对象
        @Override
            public BiaoQing createFromParcel(Parcel source) {
            return new BiaoQing(source);
        }

        //创建指定长度的原始对象数组
        @Override
            public BiaoQing[] newArray(int size) {
            return new BiaoQing[size];
        }
    };

    public BiaoQing(Parcel in) {
        sendMsg = in.readString();
        img =in.readParcelable(Bitmap.class.getClassLoader());

    }
}
