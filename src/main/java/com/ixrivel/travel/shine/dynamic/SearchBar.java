/*
 * Holds a single button styled like a search field, with a hint and a grey search icon on the
 * left. Tapping it opens the search screen and then submits a statistics event. The button is
 * built in code, with its height, margins and text size taken from dimension resources, so no
 * layout file is involved.
 */
package com.ixrivel.travel.shine.dynamic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.search.ShineSearchActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZButton;

public class SearchBar extends FrameLayout {
    private Button btnSearch;
    
    public SearchBar(Context context) 
    {
        super(context);
        init(context);
    }
    
    public SearchBar(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        init(context);
    }
    
    public SearchBar(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) 
    {
        Resources res = context.getResources();
        int padding = res.getDimensionPixelSize(R.dimen.padding_default);
        // Full width at a fixed height, with large side margins, a small top margin and a very
        // small bottom margin.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.shine_search_height));
        layoutParams.leftMargin = layoutParams.rightMargin = res.getDimensionPixelSize(R.dimen.padding_large);
        layoutParams.topMargin = res.getDimensionPixelSize(R.dimen.padding_small);
        layoutParams.bottomMargin = res.getDimensionPixelSize(R.dimen.padding_micro_micro);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        
        // A button rather than a text field, so no typing happens here; the hint only makes it
        // look like an input.
        btnSearch = new HSZButton(context);
        btnSearch.setBackgroundResource(R.drawable.round_rect_grey_lv2_border_white_bg);
        btnSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        btnSearch.setPadding(padding, 0, padding, 0);
        btnSearch.setHint(R.string.shine_search_hint);
        // The size is given in pixels because the dimension is already converted to px, so it is
        // not scaled a second time.
        btnSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
        btnSearch.setTextColor(res.getColor(R.color.text_black));
        btnSearch.setHintTextColor(res.getColor(R.color.text_grey_dark));
        // Only the left drawable is set; zero for the other sides means no drawable there.
        btnSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_grey, 0, 0, 0);
        btnSearch.setCompoundDrawablePadding(res.getDimensionPixelSize(R.dimen.padding_micro));
        btnSearch.setOnClickListener(onClickListener);
        addView(btnSearch, layoutParams);
    }
    
    private final OnClickListener onClickListener = new SyncOnClickListener() {
        
        @Override
        public void handleEvent(View v) {
            Context context = getContext();
            Intent intent = new Intent(context, ShineSearchActivity.class);
            context.startActivity(intent);
            // Records the tap under "shine_world" and "search_destination" with empty extras and
            // -1, and hands it to StatisticsBackstageExecutor after the activity is started.
            StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context.getApplicationContext(),
                    "shine_world", "search_destination", "", "", -1);
            StatisticsBackstageExecutor.submitBackstageTask(builder);
        }
    };
}
