/*
 * ViewPager subclass that only forwards the two standard constructors and adds no behaviour of its
 * own.
 */
package elmevan.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class HSZViewPager extends ViewPager {

    public HSZViewPager(Context context) {
        super(context);
    }

    public HSZViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
