/*
 * Shows one day tab in the side list. The constructor inflates the tab layout and gives it a fixed
 * width and height from dimension resources. It also caches the dot image, the tag text and the
 * tag template. update then picks the highlighted or normal dot and fills the template with the
 * day's one-based number.
 */
package com.ixrivel.travel.journey.edit.poi;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.edit.EditDay;

/**
 * 侧边栏的某个Item
 *
 */
class TabViewHolder extends RecyclerView.ViewHolder {

    private ImageView imgPoint;
    private TextView txtTag;
    private String templateTag;

    TabViewHolder(Context context) {
        super(View.inflate(context, R.layout.edit_poi_tab_item, null));
        final Resources res = context.getResources();
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(res.getDimensionPixelSize(R.dimen.edit_journey_poi_tab_width),
                res.getDimensionPixelSize(R.dimen.edit_journey_poi_tab_height));
        // View.inflate with a null parent keeps no layout params from the XML root, so the fixed
        // tab size has to be set here.
        itemView.setLayoutParams(params);
        
        imgPoint = (ImageView) itemView.findViewById(R.id.point);
        txtTag = (TextView) itemView.findViewById(R.id.tag);
        templateTag = context.getString(R.string.edit_poi_tab_tag_template);
    }

    /**
     * 更新Item
     *
     * @param data 指定编辑日期
     * @param isSelected 是否是高亮
     */
    void update(EditDay data, boolean isSelected) {
        if (isSelected) {
            imgPoint.setImageResource(R.drawable.icon_circle_point_highlight);
        } else {
            imgPoint.setImageResource(R.drawable.icon_circle_point_normal);
        }
        // The "$1" placeholder gets index + 1, so the day with index 0 is shown as 1 and index 2
        // as 3.
        txtTag.setText(templateTag.replace("$1", String.valueOf(data.index + 1)));
    }
}
