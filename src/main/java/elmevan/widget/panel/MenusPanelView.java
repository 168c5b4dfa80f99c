/*
 * Shows a vertical menu of strings in a ListView held by this LinearLayout. The strings live in
 * dataSource, and the inner adapter turns each one into a text row. Each row's background depends
 * on whether it is the only, first, last or a middle item. The add, remove and clear methods do
 * not refresh the list, so callers call notifyDataSetChanged afterwards. Text size, color, padding
 * and height are applied only when a row view is first created.
 */
package elmevan.widget.panel;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

import java.util.ArrayList;
import java.util.Collection;

public class MenusPanelView extends LinearLayout {
	private int paddingHorizontal;
	private int itemTextSize;
	private int itemTextColor;
	private int itemHeight = LayoutParams.WRAP_CONTENT;
	
	/**
	 * Default row backgrounds, replaceable through the setters and picked per position in getView.
	 */
	private int singleItemBackgroundResId = R.drawable.menu_panel_single_menu_item_status;
	private int topItemBackgroundResId = R.drawable.menu_panel_top_menu_item_status;
	private int bottomItemBackgroundResId = R.drawable.menu_panel_bottom_menu_item_status;
	private int normalItemBackgroundResId = R.drawable.menu_panel_normal_menu_item_status;
	
	/**
	 * Backing list for the rows; getAll returns this same instance, so changes made through it
	 * change the menu.
	 */
	private final ArrayList<String> dataSource = new ArrayList<String>();
	private final AdapterImpl adapter = new AdapterImpl();
	private ListView list;
	
	public MenusPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public MenusPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public MenusPanelView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Runs from every constructor: loads the default text size in pixels and the text color, then
	 * builds the list and adds it at full width with wrapped height.
	 */
	protected void init(Context context) {
		Resources res = context.getResources();
		itemTextSize = res.getDimensionPixelSize(R.dimen.text_medium);
		itemTextColor = res.getColor(R.color.text_black);
		
		list = new ListView(context);
		list.setDivider(res.getDrawable(R.color.divider));
		list.setDividerHeight(res.getDimensionPixelSize(R.dimen.divider));
		// A transparent selector means the list draws no highlight of its own over rows.
		list.setSelector(android.R.color.transparent);
		list.setAdapter(adapter);
		addView(list, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);		
	}
	
	public void setListViewSize(int width, int height) {
		// The cast holds because init added the list to this LinearLayout; setting the params
		// again makes the new size take effect.
		LinearLayout.LayoutParams l = (LinearLayout.LayoutParams)list.getLayoutParams();
		l.width = width;
		l.height = height;
		list.setLayoutParams(l);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		list.setOnItemClickListener(listener);
	}
	
	public void notifyDataSetChanged() {
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	public void notifyDataSetInvalidated() {
		if(adapter != null) {
			adapter.notifyDataSetInvalidated();
		}
	}
	
	/**
	 * Like the other style setters, this affects only row views created after the call, since
	 * recycled views keep their first styling.
	 */
	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}
	
	public void setItemTextSize(int itemTextSize) {
		this.itemTextSize = itemTextSize;
	}
	
	public void setItemTextColor(int itemTextColor) {
		this.itemTextColor = itemTextColor;
	}
	
	public void setPaddingHorizontal(int paddingHorizontal) {
		this.paddingHorizontal = paddingHorizontal;
	}
	
	public void setSingleItemBackgroundResId(int singleItemBackgroundResId) {
		this.singleItemBackgroundResId = singleItemBackgroundResId;
	}

	public void setTopItemBackgroundResId(int topItemBackgroundResId) {
		this.topItemBackgroundResId = topItemBackgroundResId;
	}

	public void setBottomItemBackgroundResId(int bottomItemBackgroundResId) {
		this.bottomItemBackgroundResId = bottomItemBackgroundResId;
	}

	public void setNormalItemBackgroundResId(int normalItemBackgroundResId) {
		this.normalItemBackgroundResId = normalItemBackgroundResId;
	}

	public synchronized boolean contains(String object) {
		return dataSource.contains(object);
	}

	public synchronized void clear() {
		dataSource.clear();
	}

	public synchronized void add(String object) {
		dataSource.add(object);
	}

	public synchronized void add(int location, String object) {
		dataSource.add(location, object);
	}

	public synchronized void addAll(Collection<? extends String> collection) {
		dataSource.addAll(collection);
	}

	public synchronized void addAll(int location, Collection<? extends String> collection) {
		dataSource.addAll(location, collection);
	}

	public synchronized boolean remove(String object) {
		return dataSource.remove(object);
	}
	
	public synchronized boolean isEmpty() {
		return dataSource.isEmpty();
	}

	public synchronized String get(int location) {
		return dataSource.get(location);
	}
	
	public synchronized ArrayList<String> getAll() {
		return dataSource;
	}

	public synchronized int indexOf(Object obj) {
		return dataSource.indexOf(obj);
	}
	
	private class AdapterImpl extends BaseAdapter {
		@Override
		public synchronized int getCount() {
			return dataSource.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the string; get(position) gives the text.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public synchronized View getView(int position, View convertView, ViewGroup parent) {
			HSZTextView v = null;			
			// Styling happens only for new views; a recycled view is reused as it is, and only its
			// text and background change.
			if(convertView == null) {
				v = new HSZTextView(getContext());
				v.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
				v.setTextColor(itemTextColor);
				v.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
			} else {
				// The cast relies on the list handing back only views this adapter created.
				v = (HSZTextView)convertView;
			}
			v.setText(dataSource.get(position));
			// With one item, position 0 is also the last and gets the single background; with
			// three items the rows get top, normal and bottom.
			int last = dataSource.size() - 1;
			if(position == 0 && position == last) {
				v.setBackgroundResource(singleItemBackgroundResId);
			} else if(position == 0) {
				v.setBackgroundResource(topItemBackgroundResId);
			} else if(position == last) {
				v.setBackgroundResource(bottomItemBackgroundResId);
			} else {
				v.setBackgroundResource(normalItemBackgroundResId);
			}
			return v;
		}	
	}
}
