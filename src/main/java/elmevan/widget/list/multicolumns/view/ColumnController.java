/*
 * Lets a row view fill or empty one column cell and reach its view.
 */
package elmevan.widget.list.multicolumns.view;

import android.view.View;

import elmevan.widget.list.multicolumns.Column;

public interface ColumnController {
	public void update(int row, Column column, Object... params);
	public void clear();

	public View getView();
}
