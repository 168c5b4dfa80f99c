/*
 * Creates toasts whose view is a centred white text label with 18 dp padding and a toast
 * background drawable. The result is a plain Toast with that view and the given duration, so
 * callers still call show() on it.
 */
package elmevan.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.travel.R;

public class HSZToast extends Toast {
    public HSZToast(Context context) {
        super(context);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        // 18 dp converted to pixels and truncated, e.g. density 2.0 gives 36 px.
        final int padding = (int) (context.getResources().getDisplayMetrics().density * 18);
        TextView txt = new HSZTextView(context);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_pretty));
        txt.setTextColor(0xFFFFFFFF);
        txt.setGravity(Gravity.CENTER);
        txt.setPadding(padding, padding, padding, padding);
        txt.setBackgroundResource(R.drawable.background_toast);
        txt.setText(text);

        Toast result = new Toast(context);
        result.setView(txt);
        result.setDuration(duration);

        return result;
    }

    public static Toast makeText(Context context, int resId, int duration) throws Resources.NotFoundException {
        // getText keeps any styling in the string resource; an unknown id throws
        // Resources.NotFoundException.
        return makeText(context, context.getResources().getText(resId), duration);
    }
}
