package elmevan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixrivel.travel.App;

/**
 * The app's TextView: it draws with the app's default typeface.
 */
public class HSZTextView extends TextView {

    /**
     * Every constructor calls init, which subclasses override. The override runs during
     * construction, before subclass fields are initialised.
     */
    public HSZTextView(Context context) {
        super(context);
        init(context);
    }

    public HSZTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HSZTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        setTypeface(App.DEFAULT_TYPEFACE);
    }
}
