/*
 * Adds a tap-to-clear icon to the right end of an HSZEditText. init, run from the base
 * constructors, loads the icon and watches edits; text and focus changes both decide whether it
 * shows, and a release over it clears the text.
 */
package elmevan.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixrivel.travel.R;

/**
 * HSZEditText with a clear icon at its right end, shown while it has focus and text. Tapping the
 * icon empties the text.
 */
public class ClearEditText extends HSZEditText {

    /**
     * Null until init runs; its bounds, set once there, give the width of the tap area.
     */
    private Drawable drawableClear;

    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        drawableClear = getResources().getDrawable(R.drawable.icon_delete_black);
        drawableClear.setBounds(0, 0, drawableClear.getIntrinsicWidth(), drawableClear.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the starting state, since the watcher only reacts to later edits.
        updateClearIcon();
    }

    private void updateClearIcon() {
        boolean shown = hasFocus() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot changes; the other three drawables are kept.
        setCompoundDrawables(drawables[0], drawables[1], shown ? drawableClear : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Focus can change before init has loaded the icon, so the update waits until then.
        if (drawableClear != null) {
            updateClearIcon();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A hit needs the icon in the right slot and a release within its width left of the right
        // padding: width 400, padding 20 and icon 48 take x from 332 up.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - drawableClear.getBounds().width()) {
            // Clearing fires onTextChanged, which hides the icon; returning true keeps the base
            // class from handling this release.
            setText(null);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
