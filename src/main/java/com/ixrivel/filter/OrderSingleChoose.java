/*
 * A parcelable single-choice list of OrderData, so an order choice can travel through an Intent or
 * Bundle and be rebuilt through CREATOR.
 */
package com.ixrivel.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.tehui.home.filter.OrderData;

public class OrderSingleChoose extends BaseSingleChoose<OrderData> {


    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<OrderSingleChoose> CREATOR = new Parcelable.Creator<OrderSingleChoose>() {


        @Override
        public OrderSingleChoose[] newArray(int size) {
            return new OrderSingleChoose[size];
        }

        @Override
        public OrderSingleChoose createFromParcel(Parcel source) {
            return new OrderSingleChoose(source);
        }
    };

    public OrderSingleChoose() {
    }

    /**
     * After the base fields, reads a count and then that many OrderData items, replacing whatever
     * source held.
     */
    public OrderSingleChoose(Parcel in) {
        super(in);
        int len = in.readInt();
        source.clear();
        for (int i = 0; i < len; i++) {
            source.add((OrderData) in.readParcelable(OrderData.class
                    .getClassLoader()));
        }
    }

}
