/*
 * Shows a column of full-width text buttons pinned to the bottom of the screen, each added one at
 * a time by addButton and stacked under the earlier ones. Sizes are given in dp and turned into
 * pixels with the screen density, which init reads once in the constructor. One click listener is
 * shared by every button: a listener set before adding is attached to each new button, and setting
 * one later attaches it to the buttons already there.
 */
package elmevan.widget.bottombtn;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

/**
 * 底部固定按钮组件
 */
public class BottomButtonView extends LinearLayout {

    /**
     * Pixel value of 10dp, used as the top margin of every button, including the first one.
     */
    private int buttonSpace;    //每个按钮之间的间隔
    private float density;
    private OnClickListener onClickListener;

    private final Context context;

    public BottomButtonView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    private void init(Context ctx) {
        setOrientation(LinearLayout.VERTICAL);
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        density = dm.density;
        // The padding is 15dp on the left and right, 35dp at the bottom and none at the top, so
        // the first button's gap comes only from its own margin.
        int padding_lr = getPx(15);
        int padding_bottom = getPx(35);
        buttonSpace = getPx(10);
        setPadding(padding_lr, 0, padding_lr, padding_bottom);
    }

    /**
     * strRes is the label's string resource; resId becomes the view id, so the shared listener can
     * tell buttons apart by getId().
     */
    public void addButton(int strRes, int resId) {
        TextView btn = new TextView(context);
        btn.setText(strRes);
        btn.setId(resId);
        btn.setGravity(Gravity.CENTER);
        btn.setTextColor(ContextCompat.getColor(context, R.color.text_black));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btn.setBackgroundResource(R.drawable.round_rect_white_bg);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getPx(50));
        llp.topMargin = buttonSpace;
        btn.setLayoutParams(llp);
        // If no listener is stored yet, the button starts without one and gets it later from
        // setOnButtonClickListener.
        if (onClickListener != null) {
            btn.setOnClickListener(onClickListener);
        }
        addView(btn);
    }

    /**
     * The cast truncates toward zero: at density 2.75, 15dp gives 41.25, which becomes 41px.
     * density must already be set by init, or every size comes out 0.
     */
    private int getPx(int dp) {
        return (int) (dp * density);
    }

    /**
     * A null argument clears the stored listener for buttons added later but leaves listeners
     * already set on existing children in place.
     */
    public void setOnButtonClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        //如果为已存在的按钮设置点击事件
        if (onClickListener != null) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setOnClickListener(onClickListener);
            }
        }
    }
}
