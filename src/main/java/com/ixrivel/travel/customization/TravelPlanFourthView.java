/*
 * Builds a scrolling option picker in code at construction: a hint line, a two-column grid of
 * option tiles and a centered next-step button. update supplies an Option whose source data lists
 * the tiles and holds the selected indices, and the grid is built from it once. A tile click
 * passes its index to the source data, then repaints every tile from the data's selected list, so
 * the look follows whatever selection rule the data keeps. Only the next-step button notifies the
 * listener set through setClickResponse, about 100 ms after the click.
 */
package com.ixrivel.travel.customization;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.make.Option;
import com.ixrivel.travel.data.make.OptionItem;

import elmevan.system.HSZEventListener;
import elmevan.widget.HSZTextView;

import java.util.List;

public class TravelPlanFourthView extends ScrollView implements ITravelPlanItemView,View.OnClickListener {
    /**
     * Number of grid columns; cellWidth and the row and column stepping in createTags are derived
     * from it.
     */
    private int columnMax = 2;
    private int groupWidth;
    private int cellWidth;
    private int cellHeight;
    private int tabTextSize;
    private int paddingLarge;
    private HSZEventListener listener;
    /**
     * Created along with the view, so posted callbacks run on the looper of the thread that
     * constructed it.
     */
    private Handler handler = new Handler();
    private Option option;
    private LinearLayout containerItem;
    private TextView btnNext;

    public TravelPlanFourthView(Context context) {
        super(context);
        init(context);
    }

    public TravelPlanFourthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TravelPlanFourthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        groupWidth = getResources().getDisplayMetrics().widthPixels;
        paddingLarge = getResources()
                .getDimensionPixelSize(R.dimen.padding_large);
        // Splits the screen width into columnMax cells with paddingLarge before, between and after
        // them; e.g. width 1080 and padding 30 give (1080 - 30*3) / 2 = 495 px per cell.
        cellWidth = (groupWidth - paddingLarge * (columnMax + 1)) / columnMax;
        cellHeight = getResources().getDimensionPixelSize(
                R.dimen.travel_plan_favour_item_height);
        tabTextSize = getResources()
                .getDimensionPixelSize(R.dimen.text_pretty);
        setBackgroundColor(getResources().getColor(R.color.white));
        // A single vertical child holds everything, since a ScrollView hosts one direct child.
        LinearLayout root = new LinearLayout(context);
        addView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.setOrientation(LinearLayout.VERTICAL);

        TextView tip = new HSZTextView(context);
        tip.setText(getResources().getString(R.string.travel_plan_four_tip));
        tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelSize(R.dimen.text_small));
        tip.setTextColor(getResources().getColor(R.color.text_grey_dark));
        tip.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
        root.addView(tip);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.leftMargin = paddingLarge;
        params.rightMargin = paddingLarge;
        // Holds the tile grid; createTags fills it, and update uses its child count to build the
        // grid only once.
        containerItem = new LinearLayout(context);
        containerItem.setOrientation(LinearLayout.VERTICAL);
        root.addView(containerItem, params);
        
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                cellWidth,
                cellHeight);
        params1.topMargin=paddingLarge*2;
        params1.bottomMargin=paddingLarge;
        // Centers the button horizontally: with the numbers above, (1080 - 495) / 2 = 292 px from
        // the left.
        params1.leftMargin=(groupWidth-cellWidth)/2;
        params1.rightMargin=paddingLarge;
        btnNext = new HSZTextView(context);
        btnNext.setGravity(Gravity.CENTER);
        btnNext.setText(getResources().getString(R.string.next_step));
        btnNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        btnNext.setTextColor(getResources().getColor(R.color.text_black));
        btnNext.setBackgroundResource(R.drawable.round_rect_grey_lv6_bg_grey_border);
        btnNext.setOnClickListener(this);
        root.addView(btnNext, params1);
    }

    /**
     * Handles both the next-step button and every tile, since both register this view as their
     * click listener.
     */
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // Checked first because the button is itself a TextView with no integer tag, so it must
        // not reach the tile branch.
        if (v == btnNext) {
            if (listener != null) {
                // Calls the listener about 100 ms later through the handler, after this click
                // handling has returned; nothing happens when no listener is set.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        listener.onEvent();
                    }
                }, 100);
            }
            return;
        } else if (v instanceof TextView) {
            // Tile index set by createTags; it equals the tile's position among its siblings,
            // which the repaint loop relies on.
            int select = (Integer) v.getTag();
            option.getSourceData().setSelected(select);
            // Reread after setSelected so the repaint shows the data's own result, whether it
            // added, removed or replaced selections.
            List<Integer> selects = option.getSourceData().getselectedList();
            ViewGroup parant = (ViewGroup) v.getParent();
            // Repaints all siblings, not just the clicked one, so tiles the data deselected lose
            // their highlight; child i is matched against selected index i.
            for (int i = 0; i < parant.getChildCount(); i++) {
                TextView item = (TextView) parant.getChildAt(i);
                if (item == null) {
                    break;
                }
                if (selects.contains(i)) {
                    item.setBackgroundResource(R.drawable.round_rect_grey_lv6_bg_red_border);
                    item.setTextColor(getResources().getColor(
                            R.color.background));
                } else {
                    item.setBackgroundResource(R.drawable.round_rect_grey_lv6_bg_grey_border);
                    item.setTextColor(getResources().getColor(
                            R.color.text_black));
                }
            }
        }
    }

    public void update(Object... objs) {
        // Acts only on a single Option argument; other arguments are ignored.
        if (objs == null || (objs != null && objs.length == 1)) {
            if (objs[0] instanceof Option) {
                Option option = (Option) objs[0];
                if (option != null) {
                    this.option = option;
                    // Builds the tiles for the first Option only; later calls replace the stored
                    // option used by clicks but leave the drawn tiles as they are.
                    if (containerItem.getChildCount() <= 0) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        createTags(option, containerItem, params);
                    }
                }
            }
        }
    }

    /**
     * Places one fixed-size tile per list entry inside a FrameLayout using absolute margins. It
     * then sizes that frame to the rows used and adds it to group with margins copied from
     * groupContentParams.
     */
    private void createTags(final Option data, final LinearLayout group,
            final LinearLayout.LayoutParams groupContentParams) {
        // Clears group so that repeated calls never stack a second grid.
        group.removeAllViews();
        FrameLayout containerTabs = new FrameLayout(getContext());

        OptionItem item;
        FrameLayout.LayoutParams params;
        TextView txt;
        int row = 0;
        int column = 0;
        // Lay the options out in a grid of columnMax columns by absolute margins
        for (int i = 0; i < data.getSourceData().getListData().size(); i++) {
            item = (OptionItem) data.getSourceData().getListData().get(i);
            params = new FrameLayout.LayoutParams(cellWidth, cellHeight);
            txt = new HSZTextView(getContext());
            txt.setGravity(Gravity.CENTER);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            txt.setText(item.getText());
            if (data.getSourceData().getselectedList().contains(i)) {
                txt.setBackgroundResource(R.drawable.round_rect_grey_lv6_bg_red_border);
                txt.setTextColor(getResources().getColor(R.color.background));
            } else {
                txt.setBackgroundResource(R.drawable.round_rect_grey_lv6_bg_grey_border);
                txt.setTextColor(getResources().getColor(R.color.text_black));
            }
            txt.setOnClickListener(this);
            txt.setTag(i);
            // Tiles fill in reading order: with two columns, index 0 sits at (0,0), index 1 at
            // left (30+495)=525, and index 2 wraps to column 0, row 1, top cellHeight+30.
            if (column < columnMax) {
                params.leftMargin = (paddingLarge + cellWidth) * column;
                params.topMargin = (paddingLarge + cellHeight) * row;
            } else {
                column = 0;
                row += 1;
                params.leftMargin = (paddingLarge + cellWidth) * column;
                params.topMargin = (paddingLarge + cellHeight) * row;
            }
            column++;
            containerTabs.addView(txt, params);
        }
        // Frame height covers row+1 rows with padding only between them; e.g. five tiles end on
        // row 2, giving 3*cellHeight + 2*paddingLarge. An empty list leaves row at 0 and still
        // reserves one cellHeight.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                groupWidth, (cellHeight + paddingLarge) * (row + 1)
                        - paddingLarge);
        params2.leftMargin=groupContentParams.leftMargin;
        params2.rightMargin=groupContentParams.rightMargin;
        params2.topMargin = groupContentParams.topMargin;
        params2.bottomMargin = groupContentParams.bottomMargin;
        group.addView(containerTabs, params2);
    }

    public void setClickResponse(HSZEventListener listener) {
        this.listener = listener;
    }
}
