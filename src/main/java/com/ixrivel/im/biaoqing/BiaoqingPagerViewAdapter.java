/*
 * Pages a ViewPager over the ready-made views held in data. A page's view is added to the
 * container when the pager asks for it and removed when the page is dropped.
 */
package com.ixrivel.im.biaoqing;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 表情页：每页是 data 中的一个 View。
 */
public class BiaoqingPagerViewAdapter extends PagerAdapter {

    public final ArrayList<View> data = new ArrayList<View>();

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so a page matches only its own
        // view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View item = data.get(position);
        container.addView(item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * data 整体重建后旧页都不再有效
     */
    @Override
    public int getItemPosition(Object object) {
        return data.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
    }
}
