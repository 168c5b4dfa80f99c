/*
 * Lays out a set number of column cells side by side in one FrameLayout and fills them from a Row.
 * Column count, cell size and gap are read only when createItemViews builds the cells, so they
 * must be set first. Subclasses supply each cell through createItemView. update then pairs each
 * child that is a ColumnController with the column of the same index.
 */
package elmevan.widget.list.multicolumns.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import elmevan.widget.list.multicolumns.Column;
import elmevan.widget.list.multicolumns.Row;

public abstract class HSZMutliColumnsRowView extends FrameLayout {
	protected int columnWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	protected int columnHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	protected int gap;
	protected int columns;
	
	public HSZMutliColumnsRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public HSZMutliColumnsRowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public HSZMutliColumnsRowView(Context context) {
		this(context, null);
	}
	
	public void setColumnSize(int width, int height) {
		columnWidth = width;
		columnHeight = height;
	}
	
	public void setGap(int gap) {
		this.gap = gap;
	}
	
	public void setColumns(int columns) {
		this.columns = columns;
	}
	
	public void createItemViews(Object... params) {
		for(int i = 0; i < columns; i++) {
			FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(columnWidth, 
					columnHeight);
			// Each cell is shifted right by whole cell widths plus gaps: a width of 100 and a gap
			// of 10 put cell 2 at 220.
			l.leftMargin = (columnWidth + gap) * i;
			ColumnController b = createItemView(i, params);			
			// update only reaches this cell if the added view itself implements ColumnController.
			addView(b.getView(), l);
		}
	}
	
	protected abstract ColumnController createItemView(int index, Object... params);

	public void update(Row<? extends Column> row) {
		for(int i = 0, j = 0; i < columns && j < getChildCount(); i++, j++) {
			View v = getChildAt(j);
			if(v instanceof ColumnController) {
				Column column = row.get(i);
				ColumnController controller = (ColumnController)v;				
				if(column == null) {
					controller.clear();
					if(v.getVisibility() != View.INVISIBLE) {
						v.setVisibility(View.INVISIBLE);
					}				
				} else {					
					controller.update(i, column);
					if(v.getVisibility() != View.VISIBLE) {
						v.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// Children that are not cells do not use up a column index, so children [cell,
				// other, cell] take columns 0 and 1.
				i--;
			}
		}
	}
}
