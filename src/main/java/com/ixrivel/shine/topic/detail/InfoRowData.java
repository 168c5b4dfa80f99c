/*
 * Keeps a row's IDetailInfo items in a public list and serves the row view's column lookups.
 * Indexes past the end return null instead of throwing.
 */
package com.ixrivel.shine.topic.detail;

import com.ixrivel.widget.RowItemView;

import java.util.ArrayList;

/**
 * 精华-感兴趣的话题行数据
 *
 */
public class InfoRowData implements RowItemView.IRowData<IDetailInfo> {
    
    public final ArrayList<IDetailInfo> data;
    
    public InfoRowData() {
        // The initial capacity of 3 is only a sizing hint. The list still grows past it.
        data = new ArrayList<IDetailInfo>(3);
    }

    @Override
    public IDetailInfo getColumnData(int i) {
        return i < data.size() ? data.get(i): null;
    }

    @Override
    public IDetailInfo remove(int i) {
        return i < data.size() ? data.remove(i): null;
    }

    @Override
    public boolean remove(IDetailInfo object) {
        return data.remove(object);
    }

}
