/*
 * Builds a clickable rounded panel holding one centred white label with a leading icon. Tapping
 * the panel starts a private order through OrderActivity.startPrivateOrder, using the type, id and
 * title last passed to update. Each of the three constructors runs the same init, and until update
 * is called the three values sent on click are null.
 */
package com.ixrivel.travel.plantrip.personal;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.rn.OrderActivity;

import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZTextView;

public class PersonalPanelView extends FrameLayout {

    private String fromType;
    private String fromId;
    private String fromTitle;

    private TextView txt;

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(final View v) {
            // The fields are read at click time, so a later call to update changes what the next
            // tap sends.
            OrderActivity.startPrivateOrder(getContext(), fromType, fromId, fromTitle);
        }
    };

    public PersonalPanelView(final Context context) {
        super(context);
        init(context);
    }

    public PersonalPanelView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PersonalPanelView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        Resources res = getResources();

        setBackgroundResource(R.drawable.round_rect_default_bg);

        // getDimensionPixelSize already returns pixels, which is why the text size is set with
        // COMPLEX_UNIT_PX below rather than being scaled again.
        int txtSize = res.getDimensionPixelSize(R.dimen.text_large);
        int colorTxt = res.getColor(R.color.white);
        int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        txt = new HSZTextView(context);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        txt.setTextColor(colorTxt);
        txt.setText(R.string.travel_plan_person_entrance);
        txt.setCompoundDrawablePadding(paddingLarge);
        txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_want_go, 0, 0, 0);

        // The label is wrap_content and centred, so this vertical padding of padding_large sets
        // how tall the panel is around the text.
        txt.setPadding(0, paddingLarge, 0, paddingLarge);
        txt.setGravity(Gravity.CENTER);

        addView(txt, params);

        setOnClickListener(onClickListener);
    }

    public void update(String fromType, String fromId, String fromTitle) {
        this.fromType = fromType;
        this.fromId = fromId;
        this.fromTitle = fromTitle;
    }
}
