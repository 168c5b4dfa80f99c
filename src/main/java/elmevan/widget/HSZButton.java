/*
 * Button that sets the app's default typeface through an init hook called by every constructor.
 */
package elmevan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.ixrivel.travel.App;

/**
 * The app's Button, drawn with the app's default typeface.
 */
public class HSZButton extends Button {

    public HSZButton(Context context) {
        super(context);
        init(context);
    }

    public HSZButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HSZButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs after the base constructor, replacing any typeface set before; an override runs before
     * subclass fields are initialised.
     */
    protected void init(Context context) {
        setTypeface(App.DEFAULT_TYPEFACE);
    }
}
