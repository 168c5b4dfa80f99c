/*
 * One month of the user's posts, with the pictures grouped by place.
 */
package com.ixrivel.travel.account.center.shine;

import java.util.List;

public class ShineListBean {

    public static class PlaceBean {
        public String placeName;
        public List<ShinePicBean> list;
    }

    public String month;
    public List<PlaceBean> list;

}
