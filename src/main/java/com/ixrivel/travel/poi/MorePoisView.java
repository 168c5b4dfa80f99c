/*
 * Builds a pop-up panel that lays out POI tabs in a grid of three per row. It outlines the tab
 * whose type matches the selected one and reports clicks to an ItemClickResponse. update rebuilds
 * the grid from a list. A click restyles the clicked tab's siblings and passes the tab's list
 * position and item to the response. show and hide only flip the showing and playing flags and
 * return the root view to the caller.
 */
package com.ixrivel.travel.poi;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.travel.FloatViewController;
import com.ixrivel.travel.FloatViewHostController;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.PoiTab;

import elmevan.widget.HSZTextView;

import java.util.List;

/**
 * 更多POI弹出层
 */
public class MorePoisView extends LinearLayout implements FloatViewController, View.OnClickListener{

    //根布局
    private LinearLayout root;
    //宿主
    protected FloatViewHostController host;
    //数据
    private List<PoiTab> data;
    //点击事件
    private ItemClickResponse<PoiTab> response;
    //是否正在播放动画
    protected boolean playing;
    //是否显示
    protected boolean showing;

    //Tags之间间距
    private int padding = getResources().getDimensionPixelSize(R.dimen.padding_default);

    public MorePoisView(Context context) {
        this(context, null, 0);
    }

    public MorePoisView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MorePoisView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        /**
         * 修改根布局属性
         */
        LinearLayout.LayoutParams getParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        // The view has no parent yet, so getRootView returns this layout itself, and the calls
        // below configure this view.
        root = (LinearLayout) getRootView();
        root.setOrientation(VERTICAL);
        root.setBackgroundColor(getResources().getColor(R.color.white));
        root.setLayoutParams(getParams);
    }

    /**
     * 更新, 创建Tag
     * @param data 数据
     * @param selectedType 选中项
     */
    public void update(List<PoiTab> data, int selectedType) {
        // Each call replaces the tabs container in root with a new one.
        root.removeAllViews();
        // Kept so onClick can map a tab's tag back to its item.
        this.data = data;
        LinearLayout.LayoutParams everyLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are not applied to anything directly; createTags copies all four onto the
        // tabs container.
        everyLayoutParams.leftMargin = padding;
        everyLayoutParams.rightMargin = padding;
        everyLayoutParams.topMargin = padding;
        everyLayoutParams.bottomMargin = padding;

        createTags(data, selectedType, root, everyLayoutParams);
    }

    /**
     * 设置监听事件
     */
    public void setItemClickResponse(ItemClickResponse<PoiTab> response) {
        // onClick calls this response with no null check, so it must be set before any tab can be
        // clicked.
        this.response = response;
    }

    /**
     * 创建Tag
     */
    private void createTags(List<PoiTab> data, int selectedType, LinearLayout group, LinearLayout.LayoutParams groupContentParams) {
        int line_max = 3; //单行3个
        int group_width = getResources().getDisplayMetrics().widthPixels; //Group 宽度
        Resources res = getResources();
        // Three columns share the screen width minus four paddings: 1080px wide with 30px padding
        // gives (1080 - 120) / 3 = 320px per item.
        int item_width = (group_width - padding * 4) / line_max; //每个item 宽度
        int item_height = res.getDimensionPixelSize(R.dimen.country_lines_bottom_margin); //每个item 高度
        int item_textSize = getResources().getDimensionPixelSize(R.dimen.text_pretty); //Tab的 text大小

        // current_line_num is the row of the next item, and cycle_num is its column.
        int current_line_num = 0; //当前行数
        int cycle_num = 0; //item位置计数器
        FrameLayout containerTabs = new FrameLayout(getContext()); //tabs容器
        /**
         * 构建单个Item
         */
        for(int i = 0; i < data.size(); i++) {
            PoiTab tab = data.get(i); //构建item内容
            FrameLayout.LayoutParams everyLayoutParams = new FrameLayout.LayoutParams(
                    item_width, item_height); //构建item属性
            TextView tabTextView = new HSZTextView(getContext()); //构建item 控件
            tabTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL); //文字位于中央
            tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, item_textSize);
            tabTextView.setText(tab.chineseName);

            // -1 means no tab is highlighted, even when a tab's own type is -1.
            if(selectedType != -1 && selectedType == tab.type) // 选中Tab
            {
                tabTextView.setBackgroundResource(R.drawable.round_rect_white_bg_red_border);
                tabTextView.setTextColor(res.getColor(R.color.main));
            }
            else {
                tabTextView.setBackgroundResource(R.drawable.round_rect_white_bg_grey_border);
                tabTextView.setTextColor(res.getColor(R.color.text_black));
            }

            tabTextView.setOnClickListener(this);
            // The list position in the tag lets onClick find both the data item and the matching
            // child.
            tabTextView.setTag(i);

            //一行 三个
            if(cycle_num < line_max) {
                // Inside the FrameLayout an item's position comes only from these margins, which
                // step by item size plus one padding.
                everyLayoutParams.leftMargin = (item_width + padding) * cycle_num;
                everyLayoutParams.topMargin = (item_height + padding) * current_line_num;
                cycle_num ++;
            } else { //凑成一行之后, 归零重新计数
                // After three items the column resets and the row advances. Items 0 to 2 fill row
                // 0 and item 3 starts row 1; with the numbers above, left margins run 0, 350, 700.
                cycle_num = 0;
                current_line_num ++;
                everyLayoutParams.leftMargin = (item_width + padding) * cycle_num;
                everyLayoutParams.topMargin = (item_height + padding) * current_line_num;
                cycle_num ++;
            }
            containerTabs.addView(tabTextView, everyLayoutParams);
        }

        //Tabs 容器属性 加入group 中
        LinearLayout.LayoutParams tabsGroupLayoutParams = new LinearLayout.LayoutParams(
                group_width,
                (item_height + padding) * (current_line_num + 1) - padding);
        // The height just computed covers every row, with padding only between rows. Two rows of
        // 100px with 30px padding give 130 * 2 - 30 = 230px, and an empty list still reserves one
        // row's height.
        tabsGroupLayoutParams.leftMargin = groupContentParams.leftMargin;
        tabsGroupLayoutParams.rightMargin = groupContentParams.rightMargin;
        tabsGroupLayoutParams.topMargin = groupContentParams.topMargin;
        tabsGroupLayoutParams.bottomMargin = groupContentParams.bottomMargin;
        group.addView(containerTabs, tabsGroupLayoutParams);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int index = (Integer) v.getTag();

        FrameLayout selectedLayout;
        // The parent's children were added in list order, so the child at position index is the
        // clicked tab, and every other child is reset to the unselected style.
        if(v.getParent() instanceof FrameLayout) {
            selectedLayout = (FrameLayout)v.getParent();

            for(int i = 0; i < selectedLayout.getChildCount(); i++) {
                TextView tab_item = (TextView) selectedLayout.getChildAt(i);
                if(i == index) {
                    tab_item.setBackgroundResource(R.drawable.round_rect_white_bg_red_border);
                    tab_item.setTextColor(getResources().getColor(R.color.main));
                } else {
                    tab_item.setBackgroundResource(R.drawable.round_rect_white_bg_grey_border);
                    tab_item.setTextColor(getResources().getColor(R.color.text_black));
                }
            }
        }
        // Runs even when the parent is not a FrameLayout, passing the list position and its item.
        response.onEvent(index, data.get(index));
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public View getRoot() {
        return root;
    }

    @Override
    public View show() {
        showing = true;
        // Both show and hide set playing, and only setPlaying clears it.
        playing = true;
        return root;
    }

    @Override
    public View hide() {
        showing = false;
        playing = true;
        return root;
    }


    public FloatViewHostController getHost() {
        return host;
    }

    public void setHost(FloatViewHostController host) {
        this.host = host;
    }
}
