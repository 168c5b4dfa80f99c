/*
 * List adapter whose position 0 always shows a fixed intro item built from a string resource; the
 * translation items follow from position 1, so every data index is the position minus one. Each
 * row is a TranslationListItemView that gets the shared controller both as its tap listener and
 * when bound.
 */
package com.ixrivel.travel.summary.translate.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixrivel.travel.R;
import com.ixrivel.travel.summary.translate.TranslationItemBean;
import com.ixrivel.travel.summary.translate.logic.TranslationController;

import java.util.ArrayList;
import java.util.List;

public class TranslationAdapter extends BaseAdapter {

    private final Context context;
    private final TranslationController controller;
    private List<TranslationItemBean> list = new ArrayList<>();
    private final TranslationItemBean header;

    public TranslationAdapter(Context context, TranslationController controller) {
        this.context = context;
        this.controller = controller;
        header = new TranslationItemBean();
        header.text = context.getString(R.string.translation_intro);
    }

    @Override
    public int getCount() {
        // setData never stores null, so the null branch only guards against direct field changes;
        // an empty list still yields one row, the header.
        return list == null ? 1 : list.size() + 1;
    }

    @Override
    public TranslationItemBean getItem(int i) {
        // Position 3, for example, maps to list.get(2).
        return i == 0 ? header : list.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public void addItem(TranslationItemBean bean) {
        list.add(bean);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        TranslationListItemView view;
        if (convertView == null) {
            view = new TranslationListItemView(context);
            convertView = view;
            // The listener is set only when a row is created, which holds because every row shares
            // the one controller.
            view.setListener(controller);
        } else {
            view = (TranslationListItemView)convertView;
        }
        view.setData(getItem(i), controller);
        return convertView;
    }

    /**
     * Returns the live list, so changes made through it skip notifyDataSetChanged.
     */
    public List<TranslationItemBean> getData() {
        return list;
    }

    public void setData(List<TranslationItemBean> list) {
        // Keeps the caller's list by reference rather than copying it.
        this.list = list == null ? new ArrayList<TranslationItemBean>() : list;
        notifyDataSetChanged();
    }
}
