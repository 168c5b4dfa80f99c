/*
 * A single-choice list that is itself the ListView: its rows are text cells filled from an
 * IBaseSource, and the selected item's text is drawn in the main colour while the rest are black.
 * It holds no selection logic of its own. Every row gets the caller's click listener and carries
 * its position as a tag; the caller changes the items and then calls notifyDataSetChanged to
 * redraw.
 */
package com.ixrivel.tehui.home.filter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivel.filter.IBaseSource;
import com.ixrivel.filter.IItemDataProvider;
import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

import java.util.ArrayList;

public class SingleChooseView<T extends IItemDataProvider> extends ListView
{

	protected SingleChooseView<T>.AdapterImpl adapter = new AdapterImpl();
	/**
	 * Read at bind time, so rows already on screen keep the old listener until they are rebound.
	 */
	protected View.OnClickListener clickListener;

	/**
	 * Cached in the constructor so that getView does not look up colours for each row.
	 */
	private int colorBlack;
	private int colorMain;

	public SingleChooseView(Context context)
	{
		this(context, null);
	}

	public SingleChooseView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SingleChooseView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		Resources res = getResources();
		colorBlack = res.getColor(R.color.text_black);
		colorMain = res.getColor(R.color.main);
		setBackgroundColor(res.getColor(R.color.grey_lv5));

		setSelector(new ColorDrawable(0));
		setDivider(new ColorDrawable(res.getColor(R.color.grey_lv5)));
		setDividerHeight(1);
		setAdapter(adapter);
	}

	public void update(IBaseSource<T> data)
	{
		// A null or empty source is ignored and the current rows stay.
		if (data != null && !data.isEmpty())
		{
			synchronized (adapter)
			{
				adapter.data.clear();
				adapter.data.addAll(data.getListData());
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void setItemOnclickListener(View.OnClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

	/**
	 * 提交更新
	 */
	public void notifyDataSetChanged()
	{
		// Locks the same adapter as update, so a redraw does not run in the middle of a list swap.
		synchronized (adapter)
		{
			adapter.notifyDataSetChanged();
		}
	}

	private class AdapterImpl extends BaseAdapter
	{

		/**
		 * A copy of the source's list, refilled on each update; getItemId simply returns the
		 * position.
		 */
		private final ArrayList<T> data = new ArrayList<T>();

		@Override
		public int getCount()
		{
			return data.size();
		}

		@Override
		public T getItem(int position)
		{
			return data.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView item = null;
			// A row is built and styled only when there is none to recycle.
			if (convertView == null)
			{
				item = new HSZTextView(parent.getContext());
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, 
						LayoutParams.WRAP_CONTENT); 
				params.height = getResources().getDimensionPixelSize(R.dimen.list_header_height_default);
				item.setLayoutParams(params);

				int padding = getResources().getDimensionPixelSize(R.dimen.padding_medium);
				item.setPadding(padding, 0, padding, 0);
				item.setGravity(Gravity.CENTER_VERTICAL);

				item.setBackgroundResource(R.drawable.white_and_grey_bg);

				item.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
				item.setTextColor(getResources().getColor(R.color.text_black));
			}
			else
			{
				item = (TextView) convertView;
			}

			item.setText(getItem(position).getText());
			// The position tag lets the shared click listener tell which row was tapped.
			item.setTag(Integer.valueOf(position));
			item.setOnClickListener(clickListener);
			// The colour is set on every bind, because a recycled row may have been the selected
			// one.
			item.setTextColor((getItem(position).isSelected())? colorMain:colorBlack);

			return item;
		}
	}
}
