package elmevan.widget.list;

/**
 * Plain list adapter over a synchronised list; subclasses only build the row views.
 */
public abstract class HSZListViewAdapter<T> extends SynchronAdapter<T> {
}
