/*
 * Shows one destination as a square cover image, an optional "new" badge over its top right corner
 * and a one-line name under it. update binds a DestItem by loading its cover through the shared
 * ImageLoader with whatever options were last set, so setImageOption should come before update. A
 * tap runs the optional callback, opens DestinationActivity for city or country entries, and
 * passes the tab index, id and position to DiscoverStatistics.
 */
package com.ixrivel.travel.discovery.dest;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.detail.DestinationActivity;
import com.ixrivel.travel.discovery.DiscoverStatistics;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZBoldTextView;

public class DestItemView extends RelativeLayout {
    private DestItem data;

    /**
     * Plain class with an empty default, so callers override only onDestClick.
     */
    public static class OnClickCallBack{
        public void onDestClick(DestItem data){}
    }

    private DisplayImageOptions option;
    private ImageView imgTag;
    private ImageView img;
    private TextView txt;
    private OnClickCallBack callBack;
    public DestItemView(Context context) {
        super(context);
        init(context);
    }

    public DestItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DestItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        Resources res = getResources();
        int txtSize = res.getDimensionPixelSize(R.dimen.text_pretty);
        int txtColor = res.getColor(R.color.text_black);
        img = new ImageView(context);
        // The cover id anchors the badge and the name label through the RelativeLayout rules
        // below.
        img.setId(R.id.cover);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(img, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams params  = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_RIGHT,R.id.cover);
        imgTag = new ImageView(context);
        imgTag.setImageResource(R.drawable.icon_new);
        ViewTools.setViewVisibility(imgTag, View.GONE);
        addView(imgTag, params);
        RelativeLayout.LayoutParams params1  = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Bounding the label by the cover's left and right edges keeps it as wide as the image, so
        // long names are cut with an ellipsis at that width.
        params1.addRule(RelativeLayout.BELOW,R.id.cover);
        params1.addRule(RelativeLayout.ALIGN_LEFT,R.id.cover);
        params1.addRule(RelativeLayout.ALIGN_RIGHT,R.id.cover);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params1.topMargin = res.getDimensionPixelSize(R.dimen.padding_large);
        txt = new HSZBoldTextView(context);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        txt.setTextColor(txtColor);
        txt.setSingleLine();
        txt.setEllipsize(TextUtils.TruncateAt.END);
        txt.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(txt, params1);
        setOnClickListener(onClickListener);
    }

    /**
     * Works only after init has added the image, since it casts the existing layout params to
     * RelativeLayout.LayoutParams.
     */
    public void setImageSize(int width,int height)
    {
        RelativeLayout.LayoutParams  params = (LayoutParams) img.getLayoutParams();
        params.width =width;
        params.height=height;
        img.setLayoutParams(params);
    }
    public void setImageOption(DisplayImageOptions option)
    {
        this.option=option;
    }

    /**
     * A null item leaves the previous data and visuals unchanged; the badge visibility is set on
     * every bind so a reused view does not keep an old badge.
     */
    public void update(DestItem data) {
       if (data!=null){
           this.data=data;
           ImageLoader.getInstance().displayImage(data.coverUrl, img, option);
           txt.setText(data.name);
           if (data.isNew)
           ViewTools.setViewVisibility(imgTag, View.VISIBLE);
           else ViewTools.setViewVisibility(imgTag, View.GONE);
       }
    }

    private final OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            final Context context = getContext();
            if (context!=null&&data!=null){
                if (callBack!=null)
                {
                    callBack.onDestClick(data);
                }
                // Cities pass their id as the third argument with 0 as the second, countries the
                // reverse; other types open nothing but still run the callback and the statistics
                // call.
                if ("city".equals(data.type)) {
                    DestinationActivity.start(context, 0, data.id);
                } else if ("country".equals(data.type)) {
                    DestinationActivity.start(context, data.id, 0);
                }
                // position is -1 when the group was built without positions.
                DiscoverStatistics.discoveryDestItem(data.tabIndex, data.id, data.position);

            }
        }
    };

    public void setOnClickCallBack(OnClickCallBack callBack)
    {
        this.callBack=callBack;
    }

}
