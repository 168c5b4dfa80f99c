/*
 * Holds one loaded batch of items grouped into rows, together with its tag, paging numbers and
 * clear flag. The shorter constructor sets total to 0.
 */
package elmevan.widget.list.multicolumns;

import java.util.ArrayList;
import java.util.List;

public class MultiColumnsWrapper<T extends Column> {
	public final ArrayList<Row<T>> data = new ArrayList<>(3);
	public int tag;
	public int page;
	public int nextPage;
	public int total;
	public boolean isClear;

	public MultiColumnsWrapper(int columns, int tag, int page, int nextPage, int total, boolean isClear, final List<T> dataSource) {
		super();
		this.tag = tag;
		this.page = page;
		this.nextPage = nextPage;
		this.total = total;
		this.isClear = isClear;
		this.data.addAll(buildRows(columns, dataSource));
	}

	public MultiColumnsWrapper(int columns, int tag, int page, int nextPage, boolean isClear,
			final List<T> dataSource) {
		this(columns, tag, page, nextPage, 0, isClear, dataSource);
	}

	public static <T extends Column> List<Row<T>> buildRows(int columns, final List<T> dataSource) {
		final ArrayList<Row<T>> rows = new ArrayList<>(columns);
		Row<T> row = null;
		final int size = dataSource.size();
		// With 3 columns, 7 items give rows of 3, 3 and 1. An empty source gives no rows, and a
		// columns value of 0 throws ArithmeticException as soon as there is an item.
		for(int i = 0; i < size; i++) {
			// Start a new row every "columns" items
			if(i % columns == 0) {
				row = new Row<T>(columns);
				rows.add(row);
			}
			row.data.add(dataSource.get(i));
		}
		return rows;
	}
}
