/*
 * Shows a list of Festival entries, each drawn as an Item row with an optional section title, a
 * divider line and a tappable content line. update copies a source's entries into the adapter's
 * own list and refreshes. getView then binds each row with its position, text, the outside click
 * listener and its selected color. update and notifyDataSetChanged both synchronize on the
 * adapter.
 */
package com.ixrivel.tehui.home.filter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivel.filter.IBaseSource;
import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

import java.util.ArrayList;

/**
 * 筛选界面 Festival界面
 */
public class FilterFestivalView extends ListView {

    /**
     * Handed to each row's content text on every bind, so a listener set later takes effect once
     * rows are bound again.
     */
    protected View.OnClickListener clickListener;

    private AdapterImpl adapter;

    /**
     * Item rows read these too. init sets them before any row can be built.
     */
    private int colorBlack;
    private int colorMain;
    
    public FilterFestivalView(Context context) {
        super(context);
        // The adapter is created before init, which attaches it to this list.
        this.adapter = new AdapterImpl();
        init(context);
    }

    public FilterFestivalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.adapter = new AdapterImpl();
        init(context);
    }

    public FilterFestivalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.adapter = new AdapterImpl();
        init(context);
    }

    private void init(Context context) {
        Resources res = getResources();
        colorBlack = res.getColor(R.color.text_black);
        colorMain = res.getColor(R.color.main);
        
        this.setBackgroundColor(res.getColor(R.color.grey_lv5));
        this.setSelector(new ColorDrawable(0));// 取消item点击高亮
        // The divider uses the same color as the background, so rows are parted by a 1px gap that
        // blends in.
        this.setDivider(new ColorDrawable(res.getColor(R.color.grey_lv5)));
        this.setDividerHeight(1);
        this.setAdapter(adapter);
    }

    /**
     * Existing params get the new width and height; otherwise new params are built with them. Both
     * paths apply the params so the view is laid out again.
     */
    public void setLayoutParams(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
    }

    /**
     * 设置 Festival 的 item 点击事件
     */
    public void setItemOnclickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void notifyDataSetChanged() {
        // Uses the same monitor as update, so this refresh cannot run in the middle of update's
        // clear and refill when both use that lock.
        synchronized (adapter) {  
            adapter.notifyDataSetChanged();
        }
    }
    
    public void update(IBaseSource<Festival> data) {
        // A null or empty source is ignored, so the entries shown before stay in place.
        if (data == null || data.isEmpty()) {
            return ;
        }
        
        synchronized (adapter) {  
            // Entries are copied into the adapter's own list. Later changes to the source list
            // show only after the next update.
            adapter.data.clear();
            adapter.data.addAll(data.getListData());
            adapter.notifyDataSetChanged();
        }
    }
    
    private class AdapterImpl extends BaseAdapter {

        private final ArrayList<Festival> data;

        public AdapterImpl() {
            data = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Festival getItem(int position) {
            return data.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item;
            if (convertView == null) {
                item = new Item(parent.getContext());
            } else {
                item = (Item) convertView;
            }
            // Position, listener and selected color are applied on every bind, because a
            // convertView row was last bound to another position.
            item.update(position, getItem(position));
            item.setTxtContentOnClickListener(clickListener);
            
            //如果选中的话相关颜色应该改变
            if (getItem(position).isSelected()) {
                item.setSelected(true);
            }else{
                item.setSelected(false);
            }
            
            return item;
        }

    }

    /**
     * One list row: a title and a divider line that only certain positions show, then the content
     * text that takes clicks and shows the selection color.
     */
    public class Item extends LinearLayout {
        
        private TextView txtTitle;
        private View line;
        private TextView txtContent;
        
        public Item(Context context) {
            this(context, null, 0);
        }

        public Item(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public Item(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

            removeAllViews();
            
            setOrientation(LinearLayout.VERTICAL);
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));

            txtTitle = new HSZTextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.height = getResources().getDimensionPixelSize(R.dimen.title_height);
            txtTitle.setLayoutParams(params);
            txtTitle.setGravity(Gravity.CENTER_VERTICAL);
            int padding = getResources().getDimensionPixelSize(R.dimen.padding_small);
            txtTitle.setPadding(padding, 0, padding, 0);
            txtTitle.setBackgroundResource(R.color.white);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_medium));
            txtTitle.setTextColor(getResources().getColor(R.color.text_grey_dark));
            addView(txtTitle);

            line = new View(context);
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            line.setLayoutParams(lineParams);
            line.setBackgroundColor(getResources().getColor(R.color.divider));
            addView(line);

            txtContent = new HSZTextView (context);
            LinearLayout.LayoutParams paramsContent = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            paramsContent.height = getResources().getDimensionPixelSize(R.dimen.list_header_height_default);
            txtContent.setLayoutParams(paramsContent);
            txtContent.setGravity(Gravity.CENTER_VERTICAL);
            int paddingContent = getResources().getDimensionPixelSize(R.dimen.padding_super);
            txtContent.setPadding(paddingContent, 0, paddingContent, 0);
            txtContent.setBackgroundResource(R.drawable.white_and_grey_bg);
            txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
            // colorBlack belongs to the enclosing view and is set in init before any row is built.
            txtContent.setTextColor(colorBlack);
            addView(txtContent);
        }
        
        public void setTxtContentOnClickListener(View.OnClickListener listener) {
            txtContent.setOnClickListener(listener);
        }
        
        public void update(int position, Festival data) {
            // The tag carries the position, so the click listener can tell which entry was tapped.
            txtContent.setTag(position);
            // The title and line show only at positions 1 and FESTIVAL_LENGTH + 1. At position 1,
            // an entry of type 2 shows the festival title and any other type shows the date title;
            // position 0 has no title.
            if (position == 1 || position == Festival.FESTIVAL_LENGTH + 1) {
                txtTitle.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                if (data.getType() == 2) {
                    txtTitle.setText(R.string.home_importent_festival_title);
                } else {
                    txtTitle.setText(R.string.home_importent_date);
                }
            } else {
                txtTitle.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
            txtContent.setText(data.getText());
        }
        
        @Override
        public void setSelected(boolean isSelected) {
            txtContent.setTextColor(isSelected ? colorMain :colorBlack);
        }
    }
}
