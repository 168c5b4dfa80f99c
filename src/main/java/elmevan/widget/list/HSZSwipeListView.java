/*
 * Pull-to-refresh container that hosts a single HSZSimpleListView, set through setReference.
 */
package elmevan.widget.list;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class HSZSwipeListView<T> extends SwipeRefreshLayout {

    protected HSZSimpleListView<T> reference;

    public HSZSwipeListView(Context context) {
        super(context);
    }

    public HSZSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * null is ignored. The old list is removed before the new one is added, so two lists set this
     * way are never hosted together.
     */
    public void setReference(HSZSimpleListView<T> reference) {
        if (reference != null) {
            if (this.reference != null) {
                removeView(this.reference);
            }
            this.reference = reference;
            addView(reference, -1, -2);
        }
    }

    /**
     * Needs setReference first, since reference starts out null.
     */
    public void toTop() {
        reference.setSelection(0);
    }
}
