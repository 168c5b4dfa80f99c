/*
 * Shows the pictures of one room type by fetching the hotel's whole room group again through
 * HotelRoomPictureListActivity.obtainData and keeping only the entries whose roomType equals the
 * one passed in. The type is kept in a field for handleMessage, while the POI id is read from the
 * intent once, just for the request.
 */
package com.ixrivel.travel.poi.detail.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.poi.detail.PoiParamType;

import elmevan.system.BaseActivity;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.TitleBar;

import java.util.ArrayList;

/**
 * The pictures of one room type of a hotel, one under another, under the room type's name.
 */
public class HotelRoomPicturePreviewsActivity extends BaseActivity {

    private int roomType;
    private LinearLayout container;

    /**
     * name becomes the title; roomType selects the pictures, so it must match the roomType values
     * that the room group carries.
     */
    public static void start(Activity activity, String name, int poiId, int roomType) {
        Intent intent = new Intent(activity, HotelRoomPicturePreviewsActivity.class);
        intent.putExtra("title", name);
        intent.putExtra("id", poiId);
        intent.putExtra("type", roomType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_detail_list);
        roomType = getIntent().getIntExtra("type", 0);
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
        HotelRoomPictureListActivity.obtainData(this, getIntent().getIntExtra("id", 0), PoiParamType.HOTEL_ROOM, handler);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Nothing is drawn once the page is finishing.
        if (isFinishing()) {
            return true;
        }
        dismissLoading();
        if (msg.what == HANDLER_TOAST) {
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == HANDLER_UPDATE) {
            @SuppressWarnings("unchecked")
            ArrayList<Parcelable> rooms = (ArrayList<Parcelable>) msg.obj;
            // The screen width sets each picture's height at two thirds of it: on a 1080 px wide
            // screen every picture is 720 px tall and cropped to fill by CENTER_CROP.
            int width = getResources().getDisplayMetrics().widthPixels;
            container.removeAllViews();
            for (Parcelable item : rooms) {
                HotelRoomPicture data = (HotelRoomPicture) item;
                // Rooms of other types are skipped; if none matches, the page stays empty and no
                // message is shown.
                if (data.roomType != roomType) {
                    continue;
                }
                ImageView img = new ImageView(this);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each room's coverUrl is loaded asynchronously by the image loader with the app's
                // default cover options.
                ImageLoader.getInstance().displayImage(data.coverUrl, img, App.IMAGE_LOADER_COVER_DEFAULT_OPTIONS);
                container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, width * 2 / 3);
            }
        }
        return true;
    }
}
