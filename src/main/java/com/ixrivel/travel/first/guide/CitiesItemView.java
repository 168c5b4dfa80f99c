/*
 * Renders one city row in the selection list, showing a cover image, a Chinese name, an optional
 * tag and a text block built from the city's description and hot-spot names. The constructor
 * inflates the row layout into this view and looks up its child views. Callers then call
 * initialize once with image options, and then call update and updateSelectedState each time the
 * row is bound. update skips a null city, so the row keeps whatever it showed before.
 */
package com.ixrivel.travel.first.guide;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.R;

import elmevan.util.Tools;

/**
 * 城市选择-item 条目
 */
public class CitiesItemView extends RelativeLayout {

    /**
     * One builder is reused for every update to avoid allocating per bind. It is emptied right
     * after its text is handed to the TextView, so each update starts with an empty builder.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    // =============================================================
    // UI
    // =============================================================
    private ImageView imgCover;    //城市封面
    private ImageView imgSelectedState; //选中状态
    private TextView txtTitle;      //城市标题
    private TextView txtTag;        //标签
    private TextView txtPoi;        //城市简介

    // 数据
    private SelectCity data;
    /**
     * Set only through initialize and passed to every cover load. The list adapter calls
     * initialize right after creating the row, before the first update.
     */
    private DisplayImageOptions options; //图片缓存策略

    public CitiesItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Context ctx = getContext();

        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached directly to this RelativeLayout, so the findViewById calls below
        // resolve against the inflated children.
        inflater.inflate(R.layout.guide_collection_select_cities_item, this, true);

        // 右边距
        int paddingDefault  = getResources().getDimensionPixelSize(R.dimen.padding_default);
        // Only right padding is applied; left, top and bottom stay zero.
        setPadding(0,0, paddingDefault, 0);

        // 封面
        imgCover = (ImageView) findViewById(R.id.cover);

        // 选中状态
        imgSelectedState = (ImageView) findViewById(R.id.selected_must);

        // 标题
        txtTitle = (TextView) findViewById(R.id.title);

        // 标签
        txtTag = (TextView) findViewById(R.id.tag);

        // 内容
        txtPoi = (TextView) findViewById(R.id.poi);
    }

    public CitiesItemView(Context context) {
        this(context, null, 0);
    }

    public CitiesItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化
     */
    public void initialize(DisplayImageOptions options) {
        this.options = options;
    }

    /**
     * 更新选中状态
     */
    public void updateSelectedState(boolean isSelected) {
        if (isSelected) {
            imgSelectedState.setImageResource(R.drawable.icon_select4_selected);
        } else {
            imgSelectedState.setImageResource(R.drawable.icon_select4_white);
        }
    }

    /**
     * 刷新数据
     */
    public void update(SelectCity data) {
        if (data != null) {
            // 封面
            if (this.data == null || this.data != data) {
                ImageLoader.getInstance().displayImage(
                        Tools.isHttp(data.coverUrl) ? data.coverUrl : "file://" + data.coverUrl,
                        imgCover, options);

            }
            //标题
            txtTitle.setText(data.chineseName);

            //tag
            if (TextUtils.isEmpty(data.tag)) {
                // Visibility is set only when it actually changes, so repeated binds of tagless
                // cities do no extra work.
                if (txtTag.getVisibility() != GONE) {
                    txtTag.setText(null);
                    txtTag.setVisibility(GONE);
                }
            } else {
                // 非空
                txtTag.setText(data.tag);
                if (txtTag.getVisibility() != VISIBLE) {
                    txtTag.setVisibility(VISIBLE);
                }
            }

            // 简介和热点
            if (TextUtils.isEmpty(data.description)
                    && (data.pois == null || data.pois.length == 0)) {
                txtPoi.setText(null);
                if (txtPoi.getVisibility() != GONE) {
                    txtPoi.setVisibility(GONE);
                }
            } else {
                // Worked example: description "D" with hot spots A and B builds "D\n热门景点：A、B".
                // With no description the text starts directly at "热门景点：".
                if (data.pois != null && data.pois.length > 0) {
                    if (!TextUtils.isEmpty(data.description)) {
                        builder.append(data.description).append("\n");
                    }
                    builder.append("热门景点：");
                    for (int i = 0; i < data.pois.length; i++) {
                        builder.append(data.pois[i].name).append('、');
                    }
                    // Drops the separator appended after the last hot-spot name. This is reached
                    // only when there is at least one hot spot, so the builder is never empty
                    // here.
                    builder.delete(builder.length() - 1, builder.length());

                    txtPoi.setText(builder);
                    // Both the spans and the text are cleared because the builder is shared with
                    // later updates.
                    builder.clearSpans();
                    builder.clear();
                } else {
                    txtPoi.setText(data.description);
                }
                if (txtPoi.getVisibility() != VISIBLE) {
                    txtPoi.setVisibility(VISIBLE);
                }
            }
            // Remembered only so the next update can tell whether the cover must be reloaded.
            this.data = data;
        }
    }
}
