/*
 * Renders one row of the add-POI search results. setData shows a type icon, the POI name with
 * every occurrence of the search keyword in red, and an add button. The row's background and
 * button icon follow the bean's selected flag. It shares PoiView's selection-listener interface,
 * so one listener can serve both list rows and search rows.
 */
package com.ixrivel.travel.journey.edit.addpoi.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.PoiType;
import com.ixrivel.travel.journey.edit.addpoi.model.PoiAddBean;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;
import com.ixrivel.travel.util.StringUtil;

/**
 * 搜索列表的ListItem
 */
public class PoiTextView extends RelativeLayout implements View.OnClickListener {

    private PoiAddBean poi;

    private ImageView btnAdd;
    private TextView textPoiName;
    private Resources res;

    private int colorNormal;
    private int colorQueryWord;
    private int colorSelected;

    private PoiView.OnPoiSelectedListner onPoiSelectedListener;
    private ImageView imgPoiType;

    /**
     * Reused text buffer; setData clears its text and spans after handing it to the TextView, so
     * each bind starts empty.
     */
    private final SpannableStringBuilder textBuilder = new SpannableStringBuilder();

    /**
     * 构造器
     */
    public PoiTextView(Context context) {
        super(context);

        initViews(context, 0);
    }

    /**
     * 构造器
     */
    public PoiTextView(Context context, int layoutResId) {
        super(context);
        initViews(context, layoutResId);
    }

    /**
     * 构造器
     */
    public PoiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, 0);
    }

    public PoiAddBean getpoi() {
        return poi;
    }

    /**
     * 加载控件
     */
    private void initViews(Context context, int layoutResId) {
        inflate(context, layoutResId == 0 ? R.layout.journey_edit_add_poi_search_item : layoutResId, this);

        imgPoiType = (ImageView) findViewById(R.id.imge_poi_type);
        btnAdd = (ImageView) findViewById(R.id.btn_add);
        textPoiName = (TextView) findViewById(R.id.text_name);
        btnAdd.setOnClickListener(this);

        res = getResources();
        // Opaque white, used as the row background when the POI is not selected.
        colorNormal = 0xffffffff;
        colorSelected = res.getColor(R.color.grey_lv5);
        colorQueryWord = res.getColor(R.color.text_red);
    }

    /**
     * Preconditions: keyword must be non-null because its length is read, and the POI name must be
     * non-null because it is searched.
     */
    public void setData(PoiAddBean poi, String keyword) {

        this.poi = poi;

        // 兴趣点的Type
        imgPoiType.setImageResource(PoiType.create(StringUtil.parseInt(poi.getTypeId(), -1)).getIconResId());

        int start = 0;
        int length = keyword.length();
        String title = poi.getCnName();
        textBuilder.append(title);
        // 高亮标题中出现的所有关键字
        while (length > 0 && (start = title.indexOf(keyword, start)) != -1) {
            textBuilder.setSpan(new ForegroundColorSpan(colorQueryWord), start, start + length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            start += length;
        }

        textPoiName.setText(textBuilder);
        textBuilder.clearSpans();
        textBuilder.clear();

        setSelectMod();
    }

    private void setSelectMod() {
        boolean selected = poi.isSelected();
        btnAdd.setImageResource(selected ? R.drawable.icon_select5_selected : R.drawable.icon_select5);
        // Selected rows turn grey_lv5 and unselected rows return to white. The color is set on
        // every bind, so recycled rows do not keep an old color.
        setBackgroundColor(selected ? colorSelected : colorNormal);
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // The add button flips the bean's flag, refreshes the row, and reports the new state.
        if (view == btnAdd) {
            poi.setSelected(!poi.isSelected());
            setSelectMod();
            if (onPoiSelectedListener != null) {
                onPoiSelectedListener.onPoiSelected(poi, poi.isSelected());
            }
        } else {
            //增加poi列表跳转到poi详情
            if (onPoiSelectedListener != null) {
                onPoiSelectedListener.onPoiSelected(poi, poi.isSelected());
            }

            Context context = getContext();
            if (context == null) {
                // The trace is closed before this early return as well, so the enter/exit pair
                // stays balanced.
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
        	PoiDetailActivity.start(context, poi.getId(), 1);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void setOnPoiSelectedListner(PoiView.OnPoiSelectedListner onPoiSelectedListener) {
        this.onPoiSelectedListener = onPoiSelectedListener;
    }
}
