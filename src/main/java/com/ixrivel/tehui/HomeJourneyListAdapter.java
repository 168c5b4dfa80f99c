/*
 * Binds SimpleJourney items to HomeJourneyItemView rows. Each row gets the view and type codes
 * stored by init and, when one is set, a shared long-press listener. init should run before the
 * list first draws, or rows receive null codes.
 */
package com.ixrivel.tehui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixrivel.tehui.journey.SimpleJourney;
import com.ixrivel.travel.App;

import elmevan.widget.list.HSZAbstractListViewAdapter;

public class HomeJourneyListAdapter extends HSZAbstractListViewAdapter<SimpleJourney> {

    private String viewType;
    private String type;
    
    private View.OnLongClickListener longClickListener = null;

    /**
     * 设置查看类型
     * 
     * @param viewType
     *            查看类型
     * @param type
     *            类型
     * 
     */
    public void init(String viewType, String type) {
        this.viewType = viewType;
        this.type = type;
    }
    @SuppressLint("ViewHolder") 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent == null ? null: parent.getContext();
        if(context != null) {
            // A non-null convertView is cast straight to HomeJourneyItemView. This relies on the
            // list only recycling rows that this adapter created.
            HomeJourneyItemView itemView = convertView == null ? 
                    new HomeJourneyItemView(context)
                    : (HomeJourneyItemView)convertView;
            SimpleJourney theme = get(position);
            itemView.update(theme, viewType, type, position, 
                    App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
            // 长按时通过tag传递当前数据
            if(longClickListener != null) {
                // The bound journey goes into the card's tag so the shared listener can tell which
                // item was pressed. A listener set later reaches a row only when that row is bound
                // again.
                itemView.viewProductItem.setTag(theme);
                itemView.setLongClickListener(longClickListener);
            }
            return itemView;
        }
        // Without a parent there is no Context to build a row from, so null is returned.
        return null;
    }

    public void setItemLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }
}
