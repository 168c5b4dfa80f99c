package elmevan.widget;

/**
 * The support library's PagerAdapter under the framework's name.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
