/*
 * Shows the full dish list on its own page: onCreate asks HotelRoomPictureListActivity.obtainData
 * for the POI's DISHES group, and handleMessage turns each posted item into a DishesItemView. The
 * handler is the only link between the two; the request answers with a message, and the views are
 * built when that message is handled.
 */
package com.ixrivel.travel.poi.detail.dishes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixrivel.travel.R;
import com.ixrivel.travel.poi.detail.PoiParamType;
import com.ixrivel.travel.poi.detail.hotel.HotelRoomPictureListActivity;

import elmevan.system.BaseActivity;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.TitleBar;

import java.util.ArrayList;

/**
 * Every dish of a restaurant's menu: the menu group ("menu") of the POI's detail, whose page
 * shows only its first dishes.
 */
public class DishesListActivity extends BaseActivity {

    private int poiId;
    private LinearLayout container;

    /**
     * The title is shown exactly as the caller gives it; this page does not derive it from the
     * loaded data.
     */
    public static void start(Context context, int poiId, String title) {
        Intent intent = new Intent(context, DishesListActivity.class);
        intent.putExtra("id", poiId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_detail_list);
        poiId = getIntent().getIntExtra("id", 0);
        TitleBar barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getTitleView().setText(getIntent().getStringExtra("title"));
        barTitle.getLeftImageView().setOnClickListener(new SyncOnClickListener() {
            @Override
            public void handleEvent(View v) {
                finish();
            }
        });
        container = (LinearLayout) findViewById(R.id.container);
        initLoading();
        // When the network is down, obtainData only shows a toast and posts nothing, so the list
        // stays empty.
        HotelRoomPictureListActivity.obtainData(this, poiId, PoiParamType.DISHES, handler);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A message can still arrive while the page is closing; it is consumed without touching
        // the views.
        if (isFinishing()) {
            return true;
        }
        dismissLoading();
        if (msg.what == HANDLER_TOAST) {
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == HANDLER_UPDATE) {
            // Each item is cast to DishesData, which holds only because the group was requested
            // with PoiParamType.DISHES; an empty list clears the page and adds nothing.
            @SuppressWarnings("unchecked")
            ArrayList<Parcelable> dishes = (ArrayList<Parcelable>) msg.obj;
            container.removeAllViews();
            for (Parcelable data : dishes) {
                DishesItemView item = new DishesItemView(this);
                item.update((DishesData) data);
                container.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        return true;
    }
}
