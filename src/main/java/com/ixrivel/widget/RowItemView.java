/*
 * Lays out a horizontal row of column views that a subclass creates, then binds each column from
 * row data. setColumnSize, setGap and setColumns must be called before createItemViews, which
 * reads them once when building the children. update then walks the children, giving column data
 * to those that implement IRowItemView and hiding columns that have no data.
 */
package com.ixrivel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class RowItemView<T> extends LinearLayout{
    protected int gap, columns;
    /**
     * WRAP_CONTENT is negative, so unless setColumnSize gives a width of 0 or more,
     * createItemViews takes the weighted branch.
     */
    protected int columnWidth = LayoutParams.WRAP_CONTENT;
    protected int columnHeight = LayoutParams.WRAP_CONTENT;

    public RowItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
    }

    public RowItemView(Context context) {
        this(context, null,0);
    }

    public RowItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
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

    /**
     * A width of 0 or more fixes each column to width by height; a negative width wraps instead
     * and gives every column weight 1 so they share the row equally. Each child, the first
     * included, gets gap as its left margin, and params go to every createItemView call. Calling
     * it again appends another set of columns.
     */
    public void createItemViews(Object ... params) {
        LayoutParams layoutParams;
        if (columnWidth >= 0) {
            layoutParams = new LayoutParams(columnWidth, columnHeight);
        } else {
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        }
        layoutParams.leftMargin = gap;
        for (int i = 0; i < columns; i++) {
            View imageView = createItemView(i, params);
            addView(imageView, layoutParams);
        }
    }


    protected abstract View createItemView(int position, Object... params);


    /**
     * getColumnData returns null for a column with nothing to show, which update treats as empty.
     */
    public interface IRowData<T> {
        T getColumnData(int index);
        boolean remove(T data);
        T remove(int index);
    }

    public interface IRowItemView<T> {
        void update(int position, T photo);
        void clear();
    }

    public void update(IRowData<T> rowData) {
        // j counts columns and k counts children; a child that is not an IRowItemView undoes the j
        // step, so only item views use up column indexes.
        for (int j = 0, k = 0; j < columns && k < getChildCount(); ++j, ++k) {
            View subView = getChildAt(k);
            if (subView instanceof IRowItemView) {
                T t = rowData.getColumnData(j);
                IRowItemView<T> v = (IRowItemView<T>) subView;
                if (t == null) {
                    // INVISIBLE keeps the empty column's space so the other columns stay in place.
                    subView.setVisibility(View.INVISIBLE);
                    v.clear();
                } else {
                    subView.setVisibility(View.VISIBLE);
                    v.update(j, t);
                }
            } else {
                // For children divider, item, item with two columns, the divider sets j back to
                // -1, so the items receive columns 0 and 1.
                --j;
            }
        }
    }
}
