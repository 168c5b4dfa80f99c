/*
 * Builds a list row in code. The row holds a title bar, a horizontally scrolling strip of up to
 * five square picture cells, a single-line description with a trailing arrow, a one-pixel line and
 * a thicker separator band. init creates every child once. update then fills them from a World.
 * The pictures and description are rebound only when a different World object arrives, while the
 * title and the last band's visibility are refreshed on every call. Clicking the row opens the
 * detail screen for the World stored by the latest update.
 */
package com.ixrivel.travel.shine.world;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.shine.topic.detail.InfoDetailActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

/**
 * 微世界列表Item
 * 
 */
class WorldListItemView extends LinearLayout {

    /** 每行显示的图片数量 */
    public static final int PICTURES = 5;

    /**
     * Taken from the app-wide small square cover options in init and handed to every cell;
     * setDisplayImageOptions can replace them later.
     */
    DisplayImageOptions coverOptions;

    LinearLayout containerItems;
    HorizontalScrollView viewScroll;
    ItemTitleBar viewTitle;
    TextView txtDescription;

    /**
     * Bottom margin given to the picture strip when the World has no description; it equals the
     * large padding.
     */
    int bottomPaddingContainer;

    /**
     * The World bound by the last update. The click handler reads it, and update compares against
     * it by reference to skip rebinding.
     */
    World data;
    int index;

    public WorldListItemView(Context context) {
        super(context, null);
        init(context);
    }

    public WorldListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WorldListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressWarnings("deprecation")
    protected void init(Context context) {
        Resources res = context.getResources();
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(res.getColor(R.color.white));
        // The listener is set on the row itself, which is why it checks that the clicked view is
        // this row.
        setOnClickListener(onClickListener);
        int picSize = res.getDimensionPixelSize(R.dimen.shine_topic_pic_size);
        int textSizeLocation = res.getDimensionPixelSize(R.dimen.text_pretty);
        int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
        int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
        int colorLine = res.getColor(R.color.grey_lv2);

        coverOptions = App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS;
        bottomPaddingContainer = paddingLarge;

        // 标题
        viewTitle = new ItemTitleBar(context);
        addView(viewTitle, ViewGroup.LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.shine_topic_banner_height));

        // 图片
        viewScroll = new HorizontalScrollView(context);
        viewScroll.setHorizontalScrollBarEnabled(false);
        addView(viewScroll, ViewGroup.LayoutParams.MATCH_PARENT, picSize);

        containerItems = new LinearLayout(context);
        containerItems.setOrientation(LinearLayout.HORIZONTAL);
        containerItems.setDividerDrawable(res.getDrawable(R.drawable.divider_vertical_small));
        // Dividers are drawn only between cells, never before the first or after the last.
        containerItems.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        viewScroll.addView(containerItems, ViewGroup.LayoutParams.MATCH_PARENT, picSize);

        // One LayoutParams instance is shared by every cell after the first, giving each a small
        // left margin; the first cell sits flush.
        LayoutParams params = new LayoutParams(picSize, picSize);
        params.leftMargin = paddingSmall;
        // All PICTURES cells are created up front, so update only rebinds and hides them. Child
        // indices 0 to 4 of containerItems must stay the picture cells, since
        // setDisplayImageOptions and update cast them by index.
        for (int i = 0; i < PICTURES; i++) {
            PictureCellView item = new PictureCellView(context);
            item.setDisplayImageOptions(coverOptions);
            item.setWidth(picSize);
            item.setImageSize(picSize, picSize);
            TextView txt = item.getTextView();
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLocation);
            txt.setTextColor(Color.WHITE);
            
            if (i == 0) {
                containerItems.addView(item, picSize, picSize);
            }
            else {
                containerItems.addView(item,params);
            }
           
        }

        // 说明
        params = new LayoutParams(LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.shine_topic_banner_height));
        // The description row is given the same height as the title banner.
        txtDescription = new HSZTextView(context);
        txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
        txtDescription.setTextColor(res.getColor(R.color.text_grey_dark));
        txtDescription.setGravity(Gravity.CENTER_VERTICAL);
        txtDescription.setSingleLine();
        txtDescription.setEllipsize(TruncateAt.END);
        txtDescription.setPadding(paddingLarge, 0, paddingLarge, 0);
        txtDescription.setCompoundDrawablePadding(paddingLarge);
        txtDescription.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_right1, 0);
        addView(txtDescription, params);

        // 短线
        View line = new View(context);
        line.setBackgroundColor(colorLine);
        addView(line, ViewGroup.LayoutParams.MATCH_PARENT, 1);

        // 长线
        line = new View(context);
        line.setBackgroundColor(res.getColor(R.color.grey_lv5));
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, paddingSuper));
    }

    private final OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            if (v == WorldListItemView.this) {
                InfoDetailActivity.start(getContext(), data.id,data.type);
            }
        }
    };

    /**
     * Casts children 0 to PICTURES - 1 back to picture cells, so it relies on init having added
     * exactly that many.
     */
    public void setDisplayImageOptions(DisplayImageOptions options) {
        for (int i = 0; i < PICTURES; i++) {
            PictureCellView item = (PictureCellView) containerItems.getChildAt(i);
            item.setDisplayImageOptions(options);
        }
    }

    /**
     * A null World leaves the shown content untouched but still stores null, so the next non-null
     * update always rebinds. Passing the same World twice refreshes only the title and the band on
     * the second call.
     */
    public void update(int index, World data, boolean isLast) {
        if (null != data) {
            viewTitle.update(data);
            // Reference comparison: an equal but distinct World object still triggers a full
            // rebind.
            if (this.data != data) {
                if (TextUtils.isEmpty(data.description)) {
                    txtDescription.setText(null);
                    // 设置容器的bottomMargin
                    LayoutParams params = (LayoutParams) viewScroll.getLayoutParams();
                    // With an empty description the strip gets the large bottom margin; otherwise
                    // the margin is reset to 0, so a recycled row never keeps the old spacing.
                    params.bottomMargin = bottomPaddingContainer;
                    viewScroll.setLayoutParams(params);
                }
                else {
                    txtDescription.setText(data.description);
                    // 设置容器的bottomMargin为0
                    LayoutParams params = (LayoutParams) viewScroll.getLayoutParams();
                    params.bottomMargin = 0;
                    viewScroll.setLayoutParams(params);
                }
                // Example: a total of 3 binds cells 0 to 2 to pictures 0 to 2 and shows them,
                // while cells 3 and 4 get null data and are hidden. A total above 5 still shows
                // only the first five.
                int count = data.getPicturesTotal();
                for (int i = 0; i < PICTURES; i++) {
                    PictureCellView cellView = (PictureCellView) containerItems.getChildAt(i);
                    if (i < count) {
                        WorldPicture itemData = data.getPicture(i);
                        cellView.update(i, itemData);
                        ViewTools.setViewVisibility(cellView, View.VISIBLE);
                    } else {
                        cellView.update(i, null);
                        ViewTools.setViewVisibility(cellView, View.GONE);
                    }
                }
            }
        }
        // 设置最后分割长线的可见性
        View lastView = getChildAt(getChildCount() - 1);
        // The last row in the list hides the thick separator band.
        ViewTools.setViewVisibility(lastView, isLast ? View.GONE : View.VISIBLE);
        // 记录当前的序号和数据
        this.index = index;
        this.data = data;
    }

}
