/*
 * Lists a profile tab's topic items, one BaseQingyoujiItemView per row, and reuses the row views
 * the list passes back. Paging state and items are saved together in a single parcelable wrapper
 * under a fixed key, and restored from it. When the footer appears and a next page exists, the
 * host activity is asked to load it for this tab.
 */
package com.ixrivel.travel.user;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.shine.topic.BaseQingyoujiItem;
import com.ixrivel.travel.shine.topic.BaseQingyoujiItemView;

import elmevan.widget.list.HSZAbstractListViewAdapter;

public class TopicAdapter extends HSZAbstractListViewAdapter<BaseQingyoujiItem> {

    /**
     * This key does not depend on the extras, unlike the keys in PostAdapter.
     */
    private final String KEY_SAVE = "topic_state";

    private UserProfileActivity host;

    private Tab tab;

    public TopicAdapter(UserProfileActivity host, Tab tab) {
        super();
        this.host = host;
        this.tab = tab;
    }

    @Override
    public void saveInstanceState(Bundle outState, Object... extras) {
        // The wrapper stores the item class name, page, nextPage, total, a false flag and the
        // current items.
        ListDataWrapper<BaseQingyoujiItem> wrapper = new ListDataWrapper<>(BaseQingyoujiItem.class.getName(), page, nextPage, total, false, dataSource);
        outState.putParcelable(KEY_SAVE, wrapper);
    }

    @Override
    public void restoreInstanceState(Bundle inputState, Object... extras) {
        // Paging fields are restored before the items are added back.
        ListDataWrapper<BaseQingyoujiItem> wrapper = inputState.getParcelable(KEY_SAVE);
        this.page = wrapper.page;
        this.nextPage = wrapper.nextPage;
        this.total = wrapper.total;
        addAll(wrapper.data);
    }

    @Override
    public synchronized View getView(int position, View view, ViewGroup parent) {
        BaseQingyoujiItemView itemView = null;

        // A new row view is made only when there is none to recycle, and its top gap is turned
        // off.
        if (view == null) {
            itemView = new BaseQingyoujiItemView(parent.getContext());
            itemView.setShowTopGap(false);
        } else {
            itemView = (BaseQingyoujiItemView) view;
        }

        BaseQingyoujiItem item = get(position);
        itemView.update(position, item);

        return itemView;
    }

    @Override
    public void onFooterLoad()  {
        // A nextPage of -1 stops paging; otherwise the host fetches page + 1 for this tab.
        if (nextPage != -1) {
            super.onFooterLoad();
            host.obtainNextPage(tab, page + 1);
        }
    }
}
