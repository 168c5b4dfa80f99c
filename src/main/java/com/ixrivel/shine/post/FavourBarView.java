/*
 * Draws a horizontal row of small avatars for the users who favoured a post, with a grey count
 * badge at the right edge when there are more than fit. build must run first with the available
 * width: it creates as many fixed-size avatar cells as fit, then the badge, so the cells are
 * children 0 to max-1. update binds a Favour list to those cells and decides whether the last cell
 * gives way to the badge. Tapping an avatar opens that user's profile.
 */
package com.ixrivel.shine.post;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.R;
import com.ixrivel.travel.user.UserProfileActivity;

import elmevan.widget.HSZTextView;

import java.util.List;

public class FavourBarView extends FrameLayout implements View.OnClickListener {

    protected TextView txtMore;
    /**
     * Number of avatar cells created by build.
     */
    protected int max;
    protected int cellSize;
    protected int gap;
    protected DisplayImageOptions options;

    public FavourBarView(Context context) {
        this(context, null);
    }

    public FavourBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavourBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void build(int width) {
        cellSize = getResources().getDimensionPixelSize(R.dimen.avatar_size_micro);
        gap = getResources().getDimensionPixelSize(R.dimen.padding_micro);

        // Each cell takes its own size plus one gap. With cellSize 40, gap 5 and width 200, each
        // slot is 45 and cells are added while (max + 1) * 45 <= 200, which gives max = 4 at left
        // offsets 0, 45, 90 and 135.
        int _cellSize = cellSize + gap;
        for (max = 0; ; ++max) {
            if (max * _cellSize + _cellSize > width)
                break;

            LayoutParams params = new LayoutParams(cellSize, cellSize, Gravity.LEFT);
            params.leftMargin = max * _cellSize;
            ImageView img = new ImageView(getContext());
            img.setOnClickListener(this);
            img.setVisibility(View.GONE);
            addView(img, params);
        }

        txtMore = new HSZTextView(getContext());
        txtMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_micro));
        txtMore.setTextColor(getResources().getColor(R.color.text_grey_dark));
        txtMore.setGravity(Gravity.CENTER);
        txtMore.setBackgroundResource(R.drawable.round_rect_grey_lv5_bg);
        txtMore.setVisibility(View.GONE);
        // The badge sits at the right end of the row and can overlap the last cell; update hides
        // that cell whenever the badge is shown.
        addView(txtMore, new LayoutParams(cellSize, cellSize, Gravity.RIGHT));
    }

    public void setDisplayImageOptions(DisplayImageOptions options) {
        this.options = options;
    }

    public void update(List<Favour> list, int total) {
        int size = list == null ? 0 : list.size();
        for (int i = 0; i < max; ++i) {
            ImageView img = (ImageView) getChildAt(i);
            // The last cell is used only when the list fills every cell and total says nothing
            // more exists. With max 4 and size 4, a total of 4 shows all four avatars, while a
            // total of 10 shows three avatars and the badge.
            if (i < size && (i < max - 1 || i == max - 1 && size == max && total <= max)) {
                Favour data = list.get(i);
                img.setTag(data);
                ImageLoader.getInstance().displayImage(data.avatarUrl, img, options);
                img.setVisibility(View.VISIBLE);
            } else {
                img.setTag(null);
                img.setImageBitmap(null);
                img.setVisibility(View.GONE);
            }
        }

        // The badge stays hidden only when both the list size and total fit within max; otherwise
        // it shows total, capped as "99+" above 99.
        if (size <= max) {
            if (total <= max) {
                txtMore.setVisibility(View.GONE);
            } else {
                txtMore.setText(total <= 99 ? String.valueOf(total) : "99+");
                txtMore.setVisibility(View.VISIBLE);
            }
        } else {
            txtMore.setText(total <= 99 ? String.valueOf(total) : "99+");
            txtMore.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        if (v instanceof ImageView) {
            Favour favour = (Favour) v.getTag();
            if (favour != null) {
                UserProfileActivity.start(getContext(), favour.id);
            }
        }
    }

}
