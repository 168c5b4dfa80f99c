/*
 * EditText that sets the app's default typeface through an init hook called by every constructor.
 */
package elmevan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ixrivel.travel.App;

/**
 * The app's EditText, drawn with the app's default typeface.
 */
public class HSZEditText extends EditText {

    public HSZEditText(Context context) {
        super(context);
        init(context);
    }

    public HSZEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HSZEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Overrides such as ClearEditText's call super to keep the typeface; this runs after the base
     * constructor, before subclass field initialisers.
     */
    protected void init(Context context) {
        setTypeface(App.DEFAULT_TYPEFACE);
    }
}
