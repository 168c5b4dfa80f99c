/*
 * Lists the room types of a hotel and also holds obtainData, the shared fetch that
 * DishesListActivity and HotelRoomPicturePreviewsActivity call as well. obtainData requests the
 * whole POI detail, picks one group by its key and posts the result to the caller's handler; each
 * caller's handleMessage then casts and renders the items. A message is the only way results come
 * back, so every caller must handle HANDLER_UPDATE and HANDLER_TOAST in handleMessage.
 */
package com.ixrivel.travel.poi.detail.hotel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.travel.poi.detail.PoiGroupData;
import com.ixrivel.travel.poi.detail.PoiParamType;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.TitleBar;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Every room type of a hotel with its picture: the room group ("hotelpic") of the POI's detail.
 * A room opens the previews of its pictures.
 */
public class HotelRoomPictureListActivity extends BaseActivity {

    private int poiId;
    private LinearLayout container;

    public static void start(Context context, int poiId) {
        Intent intent = new Intent(context, HotelRoomPictureListActivity.class);
        intent.putExtra("id", poiId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_detail_list);
        poiId = getIntent().getIntExtra("id", 0);
        TitleBar barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(new SyncOnClickListener() {
            @Override
            public void handleEvent(View v) {
                finish();
            }
        });
        container = (LinearLayout) findViewById(R.id.container);
        initLoading();
        // Rooms are requested with PoiParamType.HOTEL_ROOM, which is why handleMessage casts each
        // item to HotelRoomPicture.
        obtainData(this, poiId, PoiParamType.HOTEL_ROOM, handler);
    }

    /**
     * Asks for the POI's detail and posts the items of one of its groups (HANDLER_UPDATE; none when
     * the detail lacks the group) or an error text (HANDLER_TOAST) to the handler.
     */
    public static void obtainData(final BaseActivity host, int poiId, final PoiParamType type, final android.os.Handler handler) {
        // Without a network no request is sent and nothing reaches the handler; the toast is the
        // only feedback the user gets.
        if (!App.PHONE.isNetworkAvailable()) {
            host.showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        host.showLoading();
        // A signed-out user (App.SELF null) sends a null token.
        String token = App.SELF == null ? null : App.SELF.getToken();
        RequestWrapper req = HTTP.getPoiDetail(token, String.valueOf(poiId), null, null);
        App.http.newCall(req.request).enqueue(new JsonHttpResponse() {
            @Override
            protected void onComplete(Object dataObject) {
                try {
                    // type.key() names the group inside the detail's data object; a missing group
                    // yields an empty list rather than an error, so the page simply shows nothing.
                    JSONObject group = ((JSONObject) dataObject).optJSONObject(type.key());
                    ArrayList<Parcelable> items = group == null ? new ArrayList<Parcelable>() : new PoiGroupData(group, type).data;
                    handler.sendMessage(handler.obtainMessage(host.HANDLER_UPDATE, items));
                } catch (Exception e) {
                    ELog.e(e);
                    handler.sendMessage(handler.obtainMessage(host.HANDLER_TOAST, host.getString(R.string.err_obtain_data)));
                }
            }

            @Override
            protected void onError(int code, String msg, Exception e) {
                ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                // Errors with code -99998 are only logged and the handler gets no message for
                // them; every other error posts the server's msg as a toast.
                if (code != -99998) {
                    handler.sendMessage(handler.obtainMessage(host.HANDLER_TOAST, msg));
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Late answers for a page that is closing are consumed without being used.
        if (isFinishing()) {
            return true;
        }
        dismissLoading();
        if (msg.what == HANDLER_TOAST) {
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == HANDLER_UPDATE) {
            @SuppressWarnings("unchecked")
            ArrayList<Parcelable> rooms = (ArrayList<Parcelable>) msg.obj;
            container.removeAllViews();
            for (Parcelable data : rooms) {
                HotelRoomPictureItemView item = new HotelRoomPictureItemView(this);
                // Each item also receives poiId, which HotelRoomPicturePreviewsActivity.start
                // takes together with the room type.
                item.update((HotelRoomPicture) data, poiId);
                container.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        return true;
    }
}
