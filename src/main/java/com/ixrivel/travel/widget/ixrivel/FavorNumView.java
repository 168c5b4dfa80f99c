/*
 * A text view showing one of two left-hand icons depending on whether the item is favoured;
 * setIsFavor and setIcons change the state or the icon pair and redraw through update.
 */
package com.ixrivel.travel.widget.ixrivel;

import android.content.Context;
import android.util.AttributeSet;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

/**
 * 赞TextView
 * <p/>
 * 说明: 图标可以设定
 */
public class FavorNumView extends HSZTextView {

    /**
     * Index 0 is the not-favoured icon and index 1 the favoured one, as update picks them.
     */
    private int[] icons = {R.drawable.icon_favour_small1, R.drawable.icon_favoured_small1};

    /**
     * 是否赞过
     */
    private boolean isFavor = true;

    /**
     * 赞数
     */
    private int num = 1;

    /**
     * Guards initView so the starting state is applied once; because isFavor starts true, the
     * setIsFavor(false) call there sees a change and draws the not-favoured icon.
     */
    private boolean init = false;

    public FavorNumView(Context context) {
        super(context);
        initView(context);
    }

    public FavorNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FavorNumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        if (!init) {
            init = true;
            setIsFavor(false);
        }
    }

    public void setIcons(int[] icons) {
        // Arrays shorter than two are ignored and the current pair is kept; entries past index 1
        // are never used.
        if (icons == null || icons.length < 2) {
            return;
        }
        this.icons = icons;
        update();
    }

    public void setIsFavor(boolean isFavor) {
        if (this.isFavor == isFavor) {
            return;
        }
        this.isFavor = isFavor;
        update();
    }

    /**
     * 更新ui
     */
    protected void update() {
        setCompoundDrawablesWithIntrinsicBounds(icons[this.isFavor ? 1 : 0], 0, 0, 0);
    }
}
