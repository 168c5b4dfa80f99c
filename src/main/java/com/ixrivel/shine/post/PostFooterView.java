/*
 * Builds a vertical footer for a post detail list: a list footer whose tip text acts as a
 * more-comments row, and below it a bordered text row with a right arrow that starts hidden. Every
 * child is created in code in the three-argument constructor, and the other constructors delegate
 * to it. Callers bind the footer to a list adapter with setAdapter, push load states through
 * update, and reach the tip text through getMoreTextView.
 */
package com.ixrivel.shine.post;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.drawable.BorderDrawable;
import elmevan.widget.HSZTextView;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;

public class PostFooterView extends LinearLayout {
    
    private HSZFooterView viewFooter;
    private TextView txtRelevant;

    /**
     * Both children get the same large-padding side margins so their edges line up, and the bottom
     * padding leaves space under the last row.
     */
    public PostFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_large);
        int grey_dark = getResources().getColor(R.color.grey_lv2);
        int text_grey_dark = getResources().getColor(R.color.text_grey_dark);
        int textOfSize = getResources().getDimensionPixelSize(R.dimen.text_pretty);
        setBackgroundResource(R.color.grey_lv5);
        setOrientation(LinearLayout.VERTICAL);
        setPadding(0, 0, 0, padding);
        LinearLayout.LayoutParams paramsFooter = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsFooter.rightMargin = padding;
        paramsFooter.leftMargin = padding;
        viewFooter = new HSZFooterView(context);
        viewFooter.setHideIfEmpty(true);
        viewFooter.setHideTheEnd(true);
        viewFooter.setGravity(Gravity.CENTER_VERTICAL);
        // The tip is the footer's text row; it is left-aligned with a left inset equal to the side
        // margins.
        TextView text = viewFooter.getTip();
        text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        text.setText(R.string.shine_more_comment);
        text.setPadding(padding, 0, 0, 0);
        addView(viewFooter, paramsFooter);
        BorderDrawable border = new BorderDrawable();
        border.setDraw(true, false, true, true);
        border.setBackgroundColor(0xFFFFFFFF);
        border.setColor(grey_dark);
        // The border drawable fills white and strokes in the grey_lv2 colour; the flags passed to
        // setDraw choose which edges are stroked.
        text = viewFooter.getTip();
        text.setBackgroundDrawable(border);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textOfSize);
        text.setTextColor(text_grey_dark);
        // This assumes the footer has already given the tip layout params, because only their
        // height is replaced here.
        ViewGroup.LayoutParams params = text.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.shine_post_detail_comment_more_height);
        text.setLayoutParams(params);
        LinearLayout.LayoutParams paramsRelevant = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.shine_topic_banner_height));
        paramsRelevant.rightMargin = padding;
        paramsRelevant.leftMargin = padding;
        paramsRelevant.topMargin = padding;
        // Added as GONE, so it takes no space and its top margin has no effect until it is made
        // visible.
        txtRelevant = new HSZTextView(context);
        txtRelevant.setBackgroundResource(R.drawable.rect_white_bg_grey_border);
        txtRelevant.setPadding(padding, 0, padding, 0);
        txtRelevant.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_right, 0);
        txtRelevant.setGravity(Gravity.CENTER_VERTICAL);
        txtRelevant.setTextSize(TypedValue.COMPLEX_UNIT_PX, textOfSize);
        txtRelevant.setTextColor(text_grey_dark);
        txtRelevant.setVisibility(View.GONE);
        addView(txtRelevant, paramsRelevant);
        txtRelevant.setText("与当前标签相关的");
    }

    public PostFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostFooterView(Context context) {
        this(context, null, 0);
    }

    public void updateRelevant(Post data) {
        
    }
    
    public void setAdapter(HSZAbstractListViewAdapter<?> adapter) {
        viewFooter.setAdapter(adapter);
    }
    
    /**
     * The state value is passed straight through, and HSZFooterView decides what each value means.
     */
    public void update(int state) {
        viewFooter.setState(state);
    }
    
    /**
     * Returns the same tip view styled in the constructor, so callers can attach a click handler
     * to the more-comments row.
     */
    public TextView getMoreTextView() {
        return viewFooter.getTip();
    }
}
