/*
 * Stacks one topic item view per topic vertically, each marked as today's recommendation; the view
 * stays hidden until setData receives a non-empty list.
 */
package com.ixrivel.travel.shine.dynamic;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.wanfa.bean.TopicBean;
import com.ixrivel.travel.shine.wanfa.widget.ShineWanfaListItemView;

import java.util.List;

public class RecommendWanfaView extends LinearLayout {

    private Context context;

    public RecommendWanfaView(Context context) {
        super(context);
        init(context);
    }

    public RecommendWanfaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecommendWanfaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        // The divider colour shows through the bottom margin under each item.
        setBackgroundColor(ContextCompat.getColor(context, R.color.divider_list));
        setVisibility(GONE);
    }


    /**
     * Replaces all children with one item per topic, passing an index counted from 0 and this
     * class name as the origin type. A null or empty list leaves the current items and visibility
     * unchanged.
     */
    public void setData(List<TopicBean> list){
        if (list == null || list.size() == 0){
            return;
        }
        removeAllViews();
        int count = 0;
        for (TopicBean bean : list) {
            ShineWanfaListItemView itemView = new ShineWanfaListItemView(context);
            itemView.setData(count, bean);
            itemView.setFromType(RecommendWanfaView.class.getName());
            count ++;
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The small gap below each item reveals the background as a divider.
            lp.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.padding_small);
            itemView.setRecommend(R.string.shine_wanfa_list_today_recommend);
            addView(itemView, lp);
        }
        setVisibility(VISIBLE);
    }

}
