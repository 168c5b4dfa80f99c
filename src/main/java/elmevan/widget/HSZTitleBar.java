/*
 * Builds its title bar content in code: a centred single-line title plus square image slots pinned
 * to the left and right edges, all sized from styled attributes. The title's side margins equal
 * the slot widths, so the text ellipsizes instead of running under either slot. Callers reach the
 * children through the getters to set images or text. They can also place extra views at the right
 * edge with addRightView, for example a button from createRightButtonView.
 */
package elmevan.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

/**
 * Title bar with a single-line title centred between two square icon slots at the left and right
 * edges. It is a TitleBar too, so one layout serves screens of either kind (change_password).
 */
public class HSZTitleBar extends TitleBar {
    protected TextView txtTitle;
    protected ImageView imgLeft, imgRight;

    public HSZTitleBar(Context context) {
        this(context, null);
    }

    public HSZTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HSZTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HSZTitleBar);
        String strTitle = a.getString(5);

        // Shared default for both slot sizes when the layout gives none.
        final int defultIconSize = getResources().getDimensionPixelSize(R.dimen.title_icon_size);

        Drawable left = a.getDrawable(0);
        int widthLeft = a.getDimensionPixelSize(1, defultIconSize);

        Drawable right = a.getDrawable(2);
        int widthRight = a.getDimensionPixelSize(3, defultIconSize);

        int colorTitleText = a.getColor(4, 0xFFFFFFFF);
        a.recycle();


        // This replaces any padding set in XML with the small padding on both sides and none on
        // top or bottom.
        int paddingHorizontal = context.getResources().getDimensionPixelSize(R.dimen.padding_small);
        setPadding(paddingHorizontal, 0, paddingHorizontal, 0);

        LayoutParams lpTitle = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTitle.addRule(CENTER_IN_PARENT);
        // With wrap_content and these margins the title's width is capped: 360 px inside the
        // padding with 48 px slots leaves at most 264 px before the end ellipsis applies.
        lpTitle.leftMargin = widthLeft;
        lpTitle.rightMargin = widthRight;
        txtTitle = new HSZBoldTextView(context);
        // The value is already in pixels, so the size is given in raw px to avoid scaling it a
        // second time.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_title));
        txtTitle.setTextColor(colorTitleText);
        txtTitle.setSingleLine();
        txtTitle.setEllipsize(TruncateAt.END);
        addView(txtTitle, lpTitle);
        // A missing or empty title attribute leaves the text unset for callers to fill through
        // getTitleView.
        if (!TextUtils.isEmpty(strTitle)) {
            txtTitle.setText(strTitle);
        }


        // The slot is square, side equal to the configured width; CENTER_INSIDE shrinks larger
        // drawables to fit and leaves smaller ones at their own size.
        LayoutParams lpLeft = new LayoutParams(widthLeft, widthLeft);
        lpLeft.addRule(ALIGN_PARENT_LEFT);
        lpLeft.addRule(CENTER_VERTICAL);
        imgLeft = new ImageView(context);
        imgLeft.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The view is added even with no drawable, so getLeftImageView always returns an attached
        // slot.
        addView(imgLeft, lpLeft);
        if (left != null) {
            imgLeft.setImageDrawable(left);
        }

        LayoutParams lpRight = new LayoutParams(widthRight, widthRight);
        lpRight.addRule(ALIGN_PARENT_RIGHT);
        lpRight.addRule(CENTER_VERTICAL);
        imgRight = new ImageView(context);
        imgRight.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(imgRight, lpRight);
        if (right != null) {
            imgRight.setImageDrawable(right);
        }
    }

    public TextView getTitleView() {
        return txtTitle;
    }

    public ImageView getLeftImageView() {
        return imgLeft;
    }

    public ImageView getRightImageView() {
        return imgRight;
    }

    /**
     * Builds a borderless text button but does not attach it; pass the result to addRightView. Its
     * padding is wide on the left and only half the medium padding on the right, so the text sits
     * near the edge.
     */
    public static Button createRightButtonView(Context context, int nameResId) {
        Resources resource = context.getResources();
        final int paddingSuper = resource.getDimensionPixelSize(R.dimen.padding_super);
        final int paddingMedium = resource.getDimensionPixelSize(R.dimen.padding_medium);

        final Button btnRight = new Button(context);
        btnRight.setBackgroundColor(Color.TRANSPARENT);
        btnRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, resource.getDimensionPixelSize(R.dimen.text_medium));
        btnRight.setTextColor(resource.getColor(R.color.text_black));
        btnRight.setPadding(paddingSuper, paddingMedium, paddingMedium / 2, paddingMedium);
        btnRight.setText(nameResId);

        return btnRight;
    }

    /**
     * The view goes at the right edge like imgRight; added later, it is drawn above that slot
     * where the two overlap.
     */
    public void addRightView(View view) {
        final LayoutParams lpRight = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpRight.addRule(ALIGN_PARENT_RIGHT);
        lpRight.addRule(CENTER_VERTICAL);
        addView(view, lpRight);
    }
}
