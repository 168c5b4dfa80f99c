/*
 * Provides a list footer whose content follows one of four states: nothing shown, an end marker, a
 * small progress spinner, or an optional empty view. The constructor adds a tip label, the spinner
 * and the end marker, all hidden, and setEmptyView can add one more child. setState records the
 * state and calls update, which sets each child's visibility and decides whether the footer itself
 * shows. The hide flags are read only by update, so they take effect on the next setState or
 * update call. isNextPageByTotal is only stored and returned here.
 */
package com.ixrivel.travel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

public class YPSimpleFooterView extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PULL_OVER = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_EMPTY = 3;

    /**
     * The constructor does not call update, so until setState or update runs, the footer keeps its
     * own default visibility with all its children hidden.
     */
    protected int state = STATE_NORMAL;

    protected TextView txtTip;
    protected ProgressBar progress;
    protected View viewEmpty;
    protected View viewTheEnd;

    /**
     * 是否隐藏空页面
     */
    protected boolean isHideIfEmpty;
    /**
     * 是否隐藏底部
     */
    protected boolean isHideTheEnd;

    /**
     * 下一页是否根据total判断
     */
    protected boolean isNextPageByTotal;

    public YPSimpleFooterView(Context context) {
        this(context, null);
    }

    public YPSimpleFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YPSimpleFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setOrientation(VERTICAL);
        int paddingVertical = getResources().getDimensionPixelSize(R.dimen.padding_default);

        // 默认：加载更多
        txtTip = new HSZTextView(context);
        txtTip.setPadding(0, paddingVertical, 0, paddingVertical);
        txtTip.setGravity(Gravity.CENTER);
        txtTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
        txtTip.setTextColor(getResources().getColor(R.color.text_black));
        txtTip.setText(R.string.list_footer_tip);
        txtTip.setVisibility(View.GONE);
        addView(txtTip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // 正在加载中
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setPadding(0, paddingVertical, 0, paddingVertical);
        progress.setVisibility(View.GONE);
        addView(progress, params);

        // The End
        viewTheEnd = inflater.inflate(R.layout.the_end, null);
        viewTheEnd.setPadding(0, paddingVertical, 0, paddingVertical);
        viewTheEnd.setVisibility(View.GONE);
        addView(viewTheEnd, params);

    }

    /**
     * Replaces any previous empty view by adding the new one hidden as the last child; passing
     * null only removes the old one. Whether it shows is decided at the next update.
     */
    public void setEmptyView(View view) {
        if (null != viewEmpty) {
            removeView(viewEmpty);
        }
        if (null != view) {
            view.setVisibility(View.GONE);
            addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        viewEmpty = view;
    }

    public View getEmptyView() {
        return viewEmpty;
    }

    public void update() {
        switch (state) {
            // The end marker shows unless isHideTheEnd hides the whole footer. The tip label is
            // hidden here and in every other state, so update never makes it visible.
            case STATE_PULL_OVER:
                txtTip.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                if (null != viewEmpty) {
                    viewEmpty.setVisibility(GONE);
                }
                if (isHideTheEnd) {
                    setVisibility(View.GONE);
                } else {
                    viewTheEnd.setVisibility(View.VISIBLE);
                    setVisibility(View.VISIBLE);
                }
                break;
            // Only the spinner is visible while loading.
            case STATE_LOADING:
                txtTip.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                viewTheEnd.setVisibility(View.GONE);
                if (null != viewEmpty) {
                    viewEmpty.setVisibility(GONE);
                }
                setVisibility(View.VISIBLE);
                break;
            // Without an empty view this behaves like STATE_PULL_OVER. With one, isHideIfEmpty
            // hides the whole footer; otherwise the empty view takes the end marker's place.
            case STATE_EMPTY:
                txtTip.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                if (null == viewEmpty) {
                    if (null == viewTheEnd || isHideTheEnd) {
                        setVisibility(View.GONE);
                    } else {
                        viewTheEnd.setVisibility(View.VISIBLE);
                        setVisibility(View.VISIBLE);
                    }
                } else {
                    if (isHideIfEmpty) {
                        viewEmpty.setVisibility(GONE);
                        setVisibility(View.GONE);
                    } else {
                        viewEmpty.setVisibility(View.VISIBLE);
                        if (null != viewTheEnd) {
                            viewTheEnd.setVisibility(GONE);
                        }
                        setVisibility(View.VISIBLE);
                    }
                }
                break;
            // STATE_NORMAL and any unknown value hide the footer without touching its children, so
            // the children keep whatever visibility the previous state left.
            case STATE_NORMAL:
            default:
                setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Calls update even when the state is unchanged, which is how changed hide flags or a new
     * empty view get applied.
     */
    public void setState(int state) {
        this.state = state;
        update();
    }

    public int getState() {
        return state;
    }

    public TextView getTip() {
        return txtTip;
    }

    public ProgressBar getProgress() {
        return progress;
    }

    public boolean isHideIfEmpty() {
        return isHideIfEmpty;
    }

    /**
     * Takes effect on the next update and matters only in STATE_EMPTY when an empty view is set.
     */
    public void setHideIfEmpty(boolean isHideIfEmpty) {
        this.isHideIfEmpty = isHideIfEmpty;
    }

    public boolean isHideTheEnd() {
        return isHideTheEnd;
    }

    /**
     * Takes effect on the next update, in STATE_PULL_OVER and in STATE_EMPTY without an empty
     * view.
     */
    public void setHideTheEnd(boolean isHideTheEnd) {
        this.isHideTheEnd = isHideTheEnd;
    }

    public boolean isNextPageByTotal() {
        return isNextPageByTotal;
    }

    public void setNextPageByTotal(boolean isNextPageByTotal) {
        this.isNextPageByTotal = isNextPageByTotal;
    }

}
