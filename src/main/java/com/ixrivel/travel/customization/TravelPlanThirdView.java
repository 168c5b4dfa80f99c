/*
 * Shows the options of an Option as a vertical list in which each entry is a FrameLayout tile
 * wrapping a centered TextView with a left icon. update stores the Option and builds the list
 * once, while the holder is empty. A tile click passes its index to the source data and then
 * repaints every tile's border, text color and icon from the data's selected list. Icons are
 * chosen by each entry's data id through getChooseResId and getDefaultResId, and the listener set
 * through setClickResponse is notified about 100 ms later.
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
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.make.Option;
import com.ixrivel.travel.data.make.OptionItem;

import elmevan.system.HSZEventListener;
import elmevan.widget.HSZTextView;

import java.util.List;

public class TravelPlanThirdView extends FrameLayout implements ITravelPlanItemView,View.OnClickListener{
    private HSZEventListener listener;
    private Handler handler = new Handler();
    private Option option;
    private LinearLayout containerItem;
    private int padding;
    private int paddingLarge;

    public TravelPlanThirdView(Context context) {
        super(context);
        init(context);
    }

    public TravelPlanThirdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TravelPlanThirdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        paddingLarge = getResources()
                .getDimensionPixelSize(R.dimen.padding_large);
        padding = getResources().getDimensionPixelSize(
                R.dimen.travel_plan_second_padding);
        LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Before attachment, getRootView returns this view itself, so this sizes the view to fill
        // its parent and makes it white.
        getRootView().setLayoutParams(params);
        getRootView().setBackgroundColor(
                getResources().getColor(R.color.white));

        containerItem = new LinearLayout(context);
        containerItem.setOrientation(LinearLayout.VERTICAL);
        LayoutParams params1 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER;
        params1.leftMargin = padding;
        params1.rightMargin = padding;
        addView(containerItem, params1);
    }

    /**
     * Clicks come from the wrapper frames, which carry the listener and the index tag; createTags
     * gives the inner TextView no listener.
     */
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        if (v instanceof FrameLayout) {
            // Index tag set by createTags; it equals the frame's position in containerItem and in
            // the list data.
            int select = (Integer) v.getTag();
            option.getSourceData().setSelected(select);
            List<Integer> selects = option.getSourceData().getselectedList();
            ViewGroup parant = (ViewGroup) v.getParent();
            TextView item;
            FrameLayout root;
            // Walks the frames in step with the list data: frame i shows entry i, so that entry's
            // data id picks the icon. This requires both to have the same length.
            for (int i = 0; i < parant.getChildCount(); i++) {
                OptionItem itemData = (OptionItem) option.getSourceData()
                        .getListData().get(i);
                root = (FrameLayout) parant.getChildAt(i);
                if (root == null) {
                    break;
                }
                // The text view is the frame's only child, added at index 0 by createTags.
                item = (TextView) root.getChildAt(0);
                if (item == null) {
                    break;
                }
                if (selects.contains(i)) {
                    // The border goes on the frame, while the text color and icon go on the inner
                    // TextView, matching how createTags styled them.
                    root.setBackgroundResource(R.drawable.round_rect_grey_lv6_bg_red_border);
                    item.setTextColor(getResources().getColor(
                            R.color.background));
                    item.setCompoundDrawablesWithIntrinsicBounds(
                            getChooseResId(itemData.getDataId()), 0, 0, 0);
                } else {
                    root.setBackgroundResource(R.drawable.round_rect_grey_lv6_bg_grey_border);
                    item.setTextColor(getResources().getColor(
                            R.color.text_black));
                    item.setCompoundDrawablesWithIntrinsicBounds(
                            getDefaultResId(itemData.getDataId()), 0, 0, 0);
                }
            }
            if (listener == null) {
                return;
            } 
            // Posts the listener call about 100 ms later on the handler's looper, after the
            // repaint; it is skipped when no listener was set.
            handler.postDelayed(new Runnable() {
                public void run() {
                    listener.onEvent();
                }
            }, 100);
        }
    }

    public void update(Object... objs) {
        // Acts only on a single Option argument; other arguments are ignored.
        if (objs == null || (objs != null && objs.length == 1)) {
            if (objs[0] instanceof Option) {
                Option option = (Option) objs[0];
                if (option != null) {
                    this.option = option;
                    // Builds tiles only for the first Option; later ones replace the stored option
                    // used by clicks without redrawing.
                    if (containerItem.getChildCount() <= 0) {
                        createTags(option, containerItem);
                    }
                }
            }
        }

    }

    public void setClickResponse(HSZEventListener listener) {
        this.listener = listener;
    }

    /**
     * Builds one wrapper per list entry: a FrameLayout carrying the border, click listener and
     * index tag. Centered in it is a wrap-content TextView showing the entry text, with a left
     * icon chosen by the entry's data id and selected state.
     */
    private void createTags(final Option data, final LinearLayout group) {
        int tabTextSize = getResources().getDimensionPixelSize(
                R.dimen.text_large);
        int paddingMico = getResources().getDimensionPixelSize(
        		R.dimen.padding_micro);

        // Shared by all frames: full width with paddingLarge above and below, so the tiles stack
        // with gaps between them.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = paddingLarge;
        params.bottomMargin = paddingLarge;

        OptionItem item;
        TextView txt;
        FrameLayout root;
        // Wrap-content and centered, so the text and icon sit in the middle of the full-width
        // frame instead of stretching across it.
        LayoutParams paramsItem = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsItem.gravity=Gravity.CENTER;
        for (int i = 0; i < data.getSourceData().getListData().size(); i++) {
            item = (OptionItem) data.getSourceData().getListData().get(i);
            root = new FrameLayout(getContext());
            txt = new HSZTextView(getContext());
            txt.setGravity(Gravity.CENTER);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            txt.setText(item.getText());
            txt.setPadding(paddingLarge, paddingLarge, paddingLarge,
                    paddingLarge);
            // paddingMico sets the gap between the icon and the text.
            txt.setCompoundDrawablePadding(paddingMico);
            if (data.getSourceData().getselectedList().contains(i)) {
                root.setBackgroundResource(R.drawable.round_rect_grey_lv6_bg_red_border);
                txt.setTextColor(getResources().getColor(R.color.background));
                txt.setCompoundDrawablesWithIntrinsicBounds(
                        getChooseResId(item.getDataId()), 0, 0, 0);
            } else {
                root.setBackgroundResource(R.drawable.round_rect_grey_lv6_bg_grey_border);
                txt.setTextColor(getResources().getColor(R.color.text_black));
                txt.setCompoundDrawablesWithIntrinsicBounds(
                        getDefaultResId(item.getDataId()), 0, 0, 0);
            }
            
            root.setOnClickListener(this);
            root.setTag(i);
            root.addView(txt, paramsItem);
            group.addView(root, params);
        }
    }

    /**
     * Maps a data id to its unselected icon; any id outside the five listed gives 0, which
     * setCompoundDrawablesWithIntrinsicBounds treats as no icon.
     */
    public int getDefaultResId(String id) {
        if ("118".equals(id)) {
            return R.drawable.travel_plan_together_alone;
        } else if ("119".equals(id)) {
            return R.drawable.travel_plan_together_baby;
        } else if ("120".equals(id)) {
            return R.drawable.travel_plan_together_two;
        } else if ("121".equals(id)) {
            return R.drawable.travel_plan_together_friend;
        } else if ("122".equals(id)) {
            return R.drawable.travel_plan_together_old;
        }
        return 0;
    }

    /**
     * Selected counterpart of getDefaultResId over the same five ids; any other id gives 0, so no
     * icon is shown.
     */
    public int getChooseResId(String id) {
        if ("118".equals(id)) {
            return R.drawable.travel_plan_together_alone_choose;
        } else if ("119".equals(id)) {
            return R.drawable.travel_plan_together_baby_choose;
        } else if ("120".equals(id)) {
            return R.drawable.travel_plan_together_two_choose;
        } else if ("121".equals(id)) {
            return R.drawable.travel_plan_together_friend_choose;
        } else if ("122".equals(id)) {
            return R.drawable.travel_plan_together_old_choose;
        }
        return 0;
    }
}
