/*
 * Shows one child spot as a title row, a text body, a picture and a picture caption, inflated from
 * a layout resource into this LinearLayout. All three constructors run init, which inflates the
 * layout and caches the title container and the four content views. update then binds a SpotInfo,
 * hiding any part whose field is empty and showing and filling it otherwise. Every if/else sets
 * visibility both ways, so a part hidden or shown by an earlier bind is reset on the next one.
 */
package com.ixrivel.travel.journey.detail.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.detail.SpotInfo;

import elmevan.util.Tools;
import elmevan.util.ViewTools;

public class ChildSpotItemView extends LinearLayout {

    private View containerTitle;
    private TextView txtTitle;

    private TextView txtContent;

    private ImageView imgPic;
    private TextView txtPicAuthor;

    public ChildSpotItemView(Context context) {
        super(context);
        init(context);
    }

    public ChildSpotItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChildSpotItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this view and
     * findViewById on this finds them; the lookups must come after the inflate.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.journey_detail_child_spot_item, this, true);
        containerTitle = findViewById(R.id.container_title);
        txtTitle = (TextView) findViewById(R.id.title);
        txtContent = (TextView) findViewById(R.id.content);
        imgPic = (ImageView) findViewById(R.id.pic);
        txtPicAuthor = (TextView) findViewById(R.id.author);
    }

    public void update(SpotInfo spot) {
        // A null spot returns without touching the views, so they keep whatever the previous bind
        // showed.
        if (spot != null) {

            if (TextUtils.isEmpty(spot.title)) {
                ViewTools.setViewVisibility(containerTitle, View.GONE);
            } else {
                ViewTools.setViewVisibility(containerTitle, View.VISIBLE);
                txtTitle.setText(spot.title);
            }

            if (TextUtils.isEmpty(spot.content)) {
                ViewTools.setViewVisibility(txtContent, View.GONE);
            } else {
                ViewTools.setViewVisibility(txtContent, View.VISIBLE);
                txtContent.setText(spot.content);
            }

            if (TextUtils.isEmpty(spot.picUrl)) {
                ViewTools.setViewVisibility(imgPic, View.GONE);
            } else {
                ViewTools.setViewVisibility(imgPic, View.VISIBLE);
                ImageLoader.getInstance().displayImage(Tools.isHttp(spot.picUrl) ? spot.picUrl : "file://" + spot.picUrl
                        , imgPic, App.IMAGE_LOADER_COVER_HORIZONTAL_OPTIONS);
            }

            if (TextUtils.isEmpty(spot.picDesc)) {
                ViewTools.setViewVisibility(txtPicAuthor, View.GONE);
            } else {
                ViewTools.setViewVisibility(txtPicAuthor, View.VISIBLE);
                txtPicAuthor.setText(spot.picDesc);
            }
        }
    }
}
