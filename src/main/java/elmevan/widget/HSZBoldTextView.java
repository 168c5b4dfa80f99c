/*
 * Text view whose init puts the app's bold typeface in place of the default one.
 */
package elmevan.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ixrivel.travel.App;

/**
 * HSZTextView drawn with the app's bold typeface.
 */
public class HSZBoldTextView extends HSZTextView {

    public HSZBoldTextView(Context context) {
        super(context);
    }

    public HSZBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HSZBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context) {
        // Runs from each HSZTextView constructor and does not call super, so only the bold
        // typeface is set.
        setTypeface(App.BOLD_TYPEFACE);
    }
}
