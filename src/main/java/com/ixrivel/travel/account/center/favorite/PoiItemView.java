/*
 * Shows one favorited point row: picture, type icon beside the name, an optional ranking line and
 * a country/city line. update() binds an item and its position. A tap opens that point's detail
 * screen. A long press dispatches an app event carrying the favorite id with tab 1, where the
 * journey row sends tab 0.
 */
package com.ixrivel.travel.account.center.favorite;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;

import elmevan.event.HSZEventManager;
import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

class PoiItemView extends RelativeLayout {

    ImageView imgPicture, imgTag;
    TextView txtTitle, txtTip, txtCity;
    private int poiIconPadding;

    PoiItem data;
    int index;

    /**
     * All three constructors call init() after super(), so the layout is inflated and the
     * listeners are wired the same way whichever constructor is used.
     */
    PoiItemView(Context context) {
        super(context);
        init(context);
    }

    PoiItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    PoiItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Gap between the type icon and the title, read once per view.
        poiIconPadding = context.getResources().getDimensionPixelSize(R.dimen.padding_small);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_favorite_poi_item, this, true);
        imgPicture = (ImageView) findViewById(R.id.picture);
        imgTag = (ImageView) findViewById(R.id.tag);
        txtTitle = (TextView) findViewById(R.id.item_title);
        txtTip = (TextView) findViewById(R.id.item_tip);
        txtCity = (TextView) findViewById(R.id.item_sub_title);

        setOnClickListener(onItemClickListener);
        setOnLongClickListener(onLongListener);
    }

    void update(int index, PoiItem data) {
        // Same reuse rule as the journey row: an identical instance skips rebinding, and the
        // picture is reloaded only when its URL changes. The index is stored in every case.
        if (null == this.data || this.data != data) {
            if (null == this.data || !data.pictureUrl.equals(this.data.pictureUrl)) {
                ImageLoader.getInstance().displayImage(data.pictureUrl, imgPicture, App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
            }
            txtTitle.setCompoundDrawablePadding(poiIconPadding);
            // The type icon is placed left of the title at its intrinsic size.
            txtTitle.setCompoundDrawablesWithIntrinsicBounds(data.poiType.getIconResId(), 0, 0, 0);
            txtTitle.setText(data.poiName);
            // A null or empty ranking clears the tip and hides it.
            if (TextUtils.isEmpty(data.ranking)) {
                txtTip.setText(null);
                ViewTools.setViewVisibility(txtTip, View.GONE);
            } else {
                txtTip.setText(data.ranking);
                ViewTools.setViewVisibility(txtTip, View.VISIBLE);
            }
            // Example: country "France" and city "Paris" give "France/Paris"; an empty city shows
            // "France" alone.
            if (TextUtils.isEmpty(data.cityName)) {
                txtCity.setText(data.countryName);
            } else {
                txtCity.setText(data.countryName + "/" + data.cityName);
            }
        }
        this.index = index;
        this.data = data;
    }

    private final OnLongClickListener onLongListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putInt("id", data.favoriteId);
            bundle.putInt("tab", 1);
            bundle.putString("action_type",
                    MyFavoriteActivity.class.getSimpleName());

            HSZEventManager.HSZEvent event = new HSZEventManager.HSZEvent(
                    1 << 1, bundle);
            BaseApplication.dispatchEvent(event);
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    };

    private final OnClickListener onItemClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            if (null != data) {
                // Passes poiId, the point's own id, not the favorite's id.
                PoiDetailActivity.start(v.getContext(), data.poiId, 1);
            }
        }
    };

}
