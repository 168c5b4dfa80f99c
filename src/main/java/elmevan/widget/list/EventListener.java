/*
 * Callbacks for taps on a list's header and on its footer.
 */
package elmevan.widget.list;

public interface EventListener {

    void onHeaderClick();
    void onFooterClick();
}
