/*
 * Shows one city as a tile with a cover image, the name, a tag view shown only for ports, a line
 * built from a visit-count template and a line built from a recommended-duration template. Each
 * constructor inflates the tile layout into this view and reads both templates once in init, so
 * update only has to substitute numbers. setImageSize lets a parent force the cover into a square
 * of a computed size before any data arrives.
 */
package com.ixrivel.travel.plantrip.city;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.util.ViewTools;

public class PlanCityItemView extends RelativeLayout {
    private ImageView imgCover;
    private View viewTag;
    private TextView txtRecommend;
    private TextView txtDescrible;
    private TextView txtName;
    /**
     * Label templates read from resources in init; update replaces the "$1" placeholder in them
     * with a number.
     */
    private String templateLabel1;
    private String templateLabel2;

    public PlanCityItemView(Context context) {
        super(context);
        init(context);
    }

    public PlanCityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlanCityItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressWarnings("deprecation")
	private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.plan_trip_phase_city_item, this, true);
        Resources res = getResources();
        this.templateLabel1 = res.getString(R.string.plan_select_city_been_label_template);
        this.templateLabel2 = res.getString(R.string.plan_select_city_duration_label_template);
        this.imgCover = (ImageView) this.findViewById(R.id.cover);
        this.viewTag = this.findViewById(R.id.tag);
        // The tag starts hidden and only update shows it, when the city is a port.
        ViewTools.setViewVisibility(this.viewTag, View.GONE);
        this.txtRecommend = (TextView) this.findViewById(R.id.recommend);
        this.txtName = (TextView) this.findViewById(R.id.name);
        this.txtDescrible = (TextView) this.findViewById(R.id.content);
    }

    /**
     * Makes the cover a size-by-size square; the cast needs the cover's layout params to be
     * RelativeLayout ones, so its parent must be a RelativeLayout.
     */
    public void setImageSize(int size) {
        LayoutParams layoutParams = (LayoutParams) this.imgCover.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        this.imgCover.setLayoutParams(layoutParams);
    }

    public void update(PlanCity data) {
        // A null city leaves whatever the tile showed before unchanged.
        if (null != data) {
            ImageLoader.getInstance().displayImage(data.pictureUrl, this.imgCover, App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
            this.txtName.setText(data.chineseName);
            ViewTools.setViewVisibility(this.viewTag, data.isPort ? View.VISIBLE : View.GONE);

            if (data.beenTotals > 0) {
                // For example, a beenTotals of 12 puts "12" in place of "$1".
                this.txtDescrible.setText(this.templateLabel1.replace("$1", String.valueOf(data.beenTotals)));
                ViewTools.setViewVisibility(this.txtDescrible, View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the line's space, so tiles with and without a
                // count keep the same layout.
                ViewTools.setViewVisibility(this.txtDescrible, View.INVISIBLE);
            }

            // playTime needs at least two entries, read as a low and a high duration; both zero
            // means no recommendation, and the line is removed from layout.
            if (data.playTime[0] == 0 && data.playTime[1] == 0) {
                this.txtRecommend.setText(null);
                ViewTools.setViewVisibility(this.txtRecommend, View.GONE);
            } else {
                // Equal bounds print once, so [3, 3] gives "3" while [2, 4] gives "2-4" inside the
                // template.
                if (data.playTime[0] == data.playTime[1]) {
                    this.txtRecommend.setText(this.templateLabel2.replace("$1", String.valueOf(data.playTime[0])));
                } else {
                    this.txtRecommend.setText(this.templateLabel2.replace("$1", data.playTime[0] + "-" + data.playTime[1]));
                }

                ViewTools.setViewVisibility(this.txtRecommend, View.VISIBLE);
            }
        }
    }
}
