/*
 * Shows the point-of-interest types as a single-choice list built on SingleSelectActivity. On a
 * fresh start it reads a cached JSON array stored under the id configpoitype, turns each object
 * into a PoiTypeDataRes and adds them to the inherited adapter; on recreation it reads them back
 * from the Bundle key list. A missing or empty cache entry, or any error while parsing it, leaves
 * the screen at once. createItemView supplies the row buttons, whose clicks go to the activity
 * itself with the row position in the tag.
 */
package com.ixrivel.travel.poi.custom;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.res.PoiTypeDataRes;

import elmevan.module.SingleSelectActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 地点分类选择窗口
 */
public class SelectTypeActivity extends SingleSelectActivity<PoiTypeDataRes> {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txtTitle.setText(R.string.add_poi_label_type);
        if (savedInstanceState == null) {
            Cache cache = Cache.findById("configpoitype", App.DB);
            if (cache != null && !TextUtils.isEmpty(cache.getContent())) {
                try {
                    JSONArray json = new JSONArray(cache.getContent());
                    final int length = json.length();
                    // Parsing into a separate list first means the adapter is only filled when
                    // every entry parsed; a bad entry drops into the catch with nothing added.
                    ArrayList<PoiTypeDataRes> dataSource = new ArrayList<PoiTypeDataRes>(length);
                    for (int i=0; i<length; ++i) dataSource.add(new PoiTypeDataRes(json.getJSONObject(i)));
                    adapter.addAll(dataSource);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                    onBackPressed();
                }
            } else {
                onBackPressed();
            }
        } else {
            // On recreation the list comes from the Bundle instead of re-reading the cache.
            ArrayList<PoiTypeDataRes> saved = savedInstanceState.getParcelableArrayList("list");
            adapter.addAll(saved);
            adapter.notifyDataSetChanged();
        }
    }
    
    protected View createItemView(int position, View convertView, ViewGroup parent) {
        Button item;
        // New buttons get their fixed look, left padding and click listener once; recycled ones
        // only get a new tag and text below.
        if (convertView == null) {
            item = new Button(parent.getContext());
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
            item.setTextColor(getResources().getColor(R.color.text_black));
            item.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            item.setOnClickListener(this);
            item.setBackgroundResource(R.drawable.rect_white_bg_status);
            item.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_large), 0, 0, 0);
            item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.banner_btn_height)));
        } else {
            item = (Button) convertView;
        }
        
        PoiTypeDataRes itemData = adapter.get(position);
        // The tag carries the position so the click handler set above can tell which type was
        // chosen.
        item.setTag(Integer.valueOf(position));
        item.setText(itemData.getName());
        
        return item;
    }
    
}
