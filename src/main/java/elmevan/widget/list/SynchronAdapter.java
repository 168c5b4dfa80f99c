/*
 * A BaseAdapter backed by one list, where every read and write locks the adapter. Each mutation
 * sets a dirty flag, and notifyDataSetChanged clears it once observers are told. Subclasses supply
 * getView, and positions double as item ids.
 */
package elmevan.widget.list;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;

public abstract class SynchronAdapter<T> extends BaseAdapter {
	/**
	 * True after any mutation until the next notifyDataSetChanged.
	 */
	private boolean dataSetChanged;
	protected final ArrayList<T> dataSource = new ArrayList<>();

	public synchronized boolean isDataSetChanged() {
		return dataSetChanged;
	}

	public synchronized boolean contains(T object) {
		return dataSource.contains(object);
	}

	public synchronized void clear() {
		dataSetChanged = true;
		dataSource.clear();
	}

	public synchronized void add(T object) {
		dataSetChanged = true;
		dataSource.add(object);
	}

	public synchronized void add(int location, T object) {
		dataSetChanged = true;
		dataSource.add(location, object);
	}

	public synchronized void addAll(Collection<? extends T> collection) {
		dataSetChanged = true;
		dataSource.addAll(collection);
	}

	public synchronized void addAll(int location, Collection<? extends T> collection) {
		dataSetChanged = true;
		dataSource.addAll(location, collection);
	}

	public synchronized boolean remove(T object) {
		dataSetChanged = true;
		return dataSource.remove(object);
	}

	public synchronized void remove(int index) {
		dataSetChanged = true;
		dataSource.remove(index);
	}

	@Override
	public synchronized boolean isEmpty() {
		return dataSource.isEmpty();
	}

	public synchronized T get(int location) {
		// Out of range returns null, whereas getItem passes the index straight to the list and
		// throws.
		if(location < 0 || location >= getCount()) {
			return null;
		}
		return dataSource.get(location);
	}

	public synchronized ArrayList<T> getAll() {
		// Returns the live list, so changes made through it skip both the lock and the dirty flag.
		return dataSource;
	}

	public synchronized int indexOf(Object obj) {
		return dataSource.indexOf(obj);
	}

	@Override
	public synchronized void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Cleared only after observers have been notified.
		dataSetChanged = false;
	}

	/**
	 * Builds the snapshot under the lock, so later changes to the adapter leave it unchanged.
	 */
	public synchronized ArrayList<T> copyDataSource() {
		final int size = dataSource.size();
		final ArrayList<T> tmp = new ArrayList<>(size);
		for(int i = 0; i < size; i++) {
			tmp.add(dataSource.get(i));
		}
		return tmp;
	}

	@Override
	public synchronized int getCount() {
		return dataSource.size();
	}

	@Override
	public synchronized T getItem(int position) {
		return dataSource.get(position);
	}

	@Override
	public synchronized long getItemId(int position) {
		return (long)position;
	}
}
