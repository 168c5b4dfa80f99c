package elmevan.widget.list.multicolumns;

import java.util.ArrayList;

public class Row<T extends Column> {
	public final ArrayList<T> data = new ArrayList<>(3);
	
	public Row(int columns) {
	}
	
	/**
	 * Get Column By Index
	 */
	public T get(final int index) {
		// Only indices at or past the end yield null; a negative index still throws.
		return index < data.size() ? data.get(index) : null;
	}
	
	/**
	 * Remove Column By Index
	 */
	public T remove(final int index) {
		return index < data.size() ? data.remove(index) : null;
	}
	
	/**
	 * Remove Column By Column Instance
	 */
	public boolean remove(final T column) {
		return data.remove(column);
	}
}
