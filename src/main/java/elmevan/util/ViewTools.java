package elmevan.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Locale;

/**
 * View helpers.
 */
public class ViewTools {

    /**
     * Sets the visibility only when it differs from the current one, so an unchanged view is not
     * relaid out. A null view is ignored.
     */
    public static void setViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Keeps the listener on the view's tree observer while the view is attached to a window: it is
     * added on attach and removed on detach, so a detached view is not kept by the window's tree.
     */
    public static void addOnGlobalLayoutListenerWhileAttached(View view, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
            }
        });
    }

    /**
     * The builder must already hold text. Every occurrence of keyword in text, ignoring case, gets
     * a span in the given color; an empty keyword adds none. For example, text "Paris" and
     * keyword "ar" colors characters 1 to 3. Returns the builder.
     */
    public static CharSequence highlight(SpannableStringBuilder builder, String text, String keyword, int color) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return builder;
        }
        String source = text.toLowerCase(Locale.getDefault());
        String key = keyword.toLowerCase(Locale.getDefault());
        int length = key.length();
        int start = 0;
        // Lowercasing can change the length, so each span is checked against the builder's text.
        while ((start = source.indexOf(key, start)) != -1) {
            int end = start + length;
            if (end > builder.length()) {
                break;
            }
            builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            start = end;
        }
        return builder;
    }
}
