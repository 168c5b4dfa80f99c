/*
 * A list adapter whose items are Row objects. Each row is drawn by a row view built reflectively
 * from the given class and sized with the column count, cell size and gap. getView reuses a
 * recycled row view when one is given and hands it the row for that position. State saving packs
 * the layout values plus the inherited page, nextPage and total into an int array and stores the
 * flat data list as parcelables. Restoring reads them back in the same order.
 */
package elmevan.widget.list.multicolumns;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.multicolumns.view.HSZMutliColumnsRowView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class HSZMultiColumnsListAdapter<T extends Column> extends HSZAbstractListViewAdapter<Row<T>> {
	protected int columns = 3;
	protected int columnWidth;// Single Column Width
	protected int columnHeight;// Single Column Height
	protected int gap;// Single Column Gap
	protected Class<? extends HSZMutliColumnsRowView> clsRowView;
	public final ArrayList<T> data = new ArrayList<>();
	
	public HSZMultiColumnsListAdapter(final Class<? extends HSZMutliColumnsRowView> clsRowView,
			final int columns, final int columnWidth, final int columnHeight, final int gap) {
		super();
		this.clsRowView = clsRowView;
		this.columns = columns;
		this.columnWidth = columnWidth;
		this.columnHeight = columnHeight;
		this.gap = gap;
	}

	/**
	 * The row view class needs a public constructor taking only a Context. On any failure the
	 * stack trace is printed and null is returned.
	 */
	protected HSZMutliColumnsRowView createRowView(Context context) {
		HSZMutliColumnsRowView view = null;
		try {
			Constructor<? extends HSZMutliColumnsRowView> constructor = clsRowView.getConstructor(new Class[] { Context.class });
			view = constructor.newInstance(context);
			// Sizes are applied only at creation, so recycled views keep the values they were
			// built with.
			view.setColumnSize(columnWidth, columnHeight);
			view.setColumns(columns);
			view.setGap(gap);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	protected void updateItemView(HSZMutliColumnsRowView itemView, Row<T> itemData, int position) {
		itemView.update(itemData);
	}
	
	@Override
	public synchronized View getView(int position, View convertView, ViewGroup parent) {
		HSZMutliColumnsRowView item;
		if(convertView == null) {
			item = createRowView(parent.getContext());
		} else {
			// Assumes any recycled view is a row view of the kind this adapter creates.
			item = (HSZMutliColumnsRowView) convertView;
		}
		updateItemView(item, get(position), (int) getItemId(position));
		return item;
	}
	
	@Override
	protected int[] saveIntArray() {
		// The order is fixed, and restoreIntArray reads the same slots 0 to 6.
		return new int[] {
			columns,
			columnWidth,
			columnHeight,
			gap,
			page,
			nextPage,
			total,
		};
	}
	
	@Override
	protected void restoreIntArray(int[] value) {
		columns = value[0];
		columnWidth = value[1];
		columnHeight = value[2];
		gap = value[3];
		page = value[4];
		nextPage = value[5];
		total = value[6];
	}
	
	// Replace onSaveInstanceState of Activity or Fragment
	@Override
	public void saveInstanceState(final Bundle outState, final Object...args) {
		final int[] value = saveIntArray();
		outState.putIntArray(getSaveStateKey(), value);
		// The flat item list is saved here, not the grouped rows.
		outState.putParcelableArrayList(getSavedDataSourceKey(), data);
	}
	
	// Replace onRestoreSavedInstanceState of Activity or Fragment
	@Override
	@SuppressWarnings("unchecked")
	public void restoreInstanceState(final Bundle bundle, final Object...args) {
		final int[] value = bundle.getIntArray(getSaveStateKey());
		restoreIntArray(value);
		ArrayList<T> arrayList = bundle.getParcelableArrayList(getSavedDataSourceKey());// T extends Column extends Parcelable;
		// Appends to whatever data already holds. Rows are not rebuilt at this point.
		data.addAll(arrayList);
	}
}
