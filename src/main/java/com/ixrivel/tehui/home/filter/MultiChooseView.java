/*
 * Shows a list of checkable rows filled from an IBaseSource, with a submit button from the
 * inflated layout. update copies the source's list into the adapter and keeps the source. Tapping
 * a row passes its position to the source's setSelected and then redraws, so each row's check icon
 * is reread from its item's isSelected. The caller handles submission through the button's
 * listener.
 */
package com.ixrivel.tehui.home.filter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.filter.IBaseSource;
import com.ixrivel.filter.IItemDataProvider;
import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

import java.util.ArrayList;

public class MultiChooseView<T extends IItemDataProvider> extends RelativeLayout
{

	private ListView listview;
	/**
	 * Created with the field, before the constructor body runs, so it already exists for
	 * setAdapter and update.
	 */
	private MultiChooseView<T>.AdapterImpl adapter = new AdapterImpl();
	/**
	 * Null until update receives a non-empty source; the list has no rows before that, so a row
	 * click never finds it null.
	 */
	private IBaseSource<T> data;
	private Button btnSubmit;

	private final View.OnClickListener innerClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			NBSEventTraceEngine.onClickEventEnter(v, this);
			try
			{
				// Rows are TextViews carrying their position as an Integer tag, which is set again
				// at each bind.
				if (v instanceof TextView)
				{
					// Locks the adapter just as update does, so a selection change and a list swap
					// do not interleave.
					synchronized (adapter)
					{
						int  position = (Integer) v.getTag();
						data.setSelected(position);
						adapter.notifyDataSetChanged();
					}
				}
			}
			finally
			{
				NBSEventTraceEngine.onClickEventExit();
			}
		}
	};

	public MultiChooseView(Context context)
	{
		this(context, null);
	}

	public MultiChooseView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MultiChooseView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.custom_travel_favor, this, true);

		listview = (ListView) findViewById(R.id.list);

		Resources res = getResources();
		listview.setBackgroundColor(res.getColor(R.color.grey_lv5));

		// A transparent selector leaves press feedback to each row's own background; the dividers
		// are 1 pixel high and use the list's background colour.
		listview.setSelector(new ColorDrawable(0));
		listview.setDivider(new ColorDrawable(res.getColor(R.color.grey_lv5)));
		listview.setDividerHeight(1);
		listview.setAdapter(adapter);
		
		btnSubmit = (Button) findViewById(R.id.submit);
	}
	
	public void update(IBaseSource<T> data)
	{
		// A null or empty source is ignored, which leaves the current rows and the kept source
		// unchanged.
		if (data != null && !data.isEmpty())
		{
			this.data = data;
			synchronized (adapter)
			{
				adapter.data.clear();
				adapter.data.addAll(data.getListData());
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Sets the submit button's listener; row taps are always handled by innerClickListener.
	 */
	public void setItemOnclickListener(View.OnClickListener clickListener)
	{
		this.btnSubmit.setOnClickListener(clickListener);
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
			// A row is built and styled only when there is nothing to recycle, and recycled rows
			// keep that styling.
			if (convertView == null)
			{
				item = new HSZTextView(parent.getContext());
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(//
						LayoutParams.MATCH_PARENT, //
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

			// Text, tag, listener and icon are reset on every bind, because a recycled row may
			// have shown another position.
			item.setText(getItem(position).getText());
			item.setTag(Integer.valueOf(position));
			item.setOnClickListener(innerClickListener);
			// The check icon sits on the right side and shows as selected or unselected according
			// to the item.
			item.setCompoundDrawablesWithIntrinsicBounds(0, 0, getItem(position).isSelected() ? //
					R.drawable.icon_check_selected : R.drawable.icon_check_select, 0);

			return item;
		}
	}

	public Button getBtnSubmit()
	{
		return btnSubmit;
	}
}
