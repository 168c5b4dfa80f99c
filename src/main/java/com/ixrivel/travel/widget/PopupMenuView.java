/*
 * Shows a list of icon-and-text entries that slides in from the right and slides out when touched
 * outside the list. Callers fill the list returned by getMenuItems and then call
 * notifyDataSetChanged, since the adapter reads that same list on every call. Clicks on entries go
 * to the listener given to setOnItemClickListener. show and hide are ignored while an animation
 * runs, which the play flag tracks.
 */
package com.ixrivel.travel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

import java.util.ArrayList;

public class PopupMenuView extends FrameLayout implements Animation.AnimationListener {

	protected final AdapterImpl adapter;

	/**
	 * Live list backing the adapter; changes appear only after notifyDataSetChanged or
	 * notifyDataSetInvalidated.
	 */
	protected final ArrayList<MenuItem> items;

	protected ListView container;

	protected Animation animIn;
	protected Animation animOut;
	/**
	 * True between the start and end of either animation, and meanwhile it blocks show, hide and
	 * closing by touch.
	 */
	protected boolean play;

	public PopupMenuView(Context context) {
		this(context, null, 0);
	}

	public PopupMenuView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PopupMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		adapter = new AdapterImpl();
		items = new ArrayList<MenuItem>();

		animIn = AnimationUtils.loadAnimation(context, R.anim.right_in);
		animIn.setAnimationListener(this);
		animOut = AnimationUtils.loadAnimation(context, R.anim.right_out);
		animOut.setAnimationListener(this);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.popup_menu, this, true);

		container = (ListView) findViewById(R.id.menu);
		container.setAdapter(adapter);
	}

	public ArrayList<MenuItem> getMenuItems() {
		return items;
	}

	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	public void notifyDataSetInvalidated() {
		adapter.notifyDataSetInvalidated();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		container.setOnItemClickListener(listener);
	}

	public void show() {
		if (!play) {
			// Visibility is set before the slide-in so the animation can be seen; going to GONE
			// waits for onAnimationEnd.
			setVisibility(View.VISIBLE);
			container.startAnimation(animIn);
		}
	}

	public void hide() {
		if (!play) {
			container.startAnimation(animOut);
		}
	}

	public boolean isPlay() {
		return play;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Every touch that reaches the frame itself is consumed, and when no animation is running
		// it starts the slide-out.
		if (!play) {
			hide();
		}
		return true;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		play = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the slide-out hides the view; either animation clears play when it ends.
		if (animation == animOut) {
			setVisibility(View.GONE);
		}
		play = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	protected class AdapterImpl extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the id, so an entry's id changes when entries before it are
			// inserted or removed.
			return i;
		}

		@Override
		public View getView(int i, View reusingView, ViewGroup group) {
			MenuItem mi = items.get(i);

			TextView item;
			// A row is built and styled only when the list offers none to recycle; a recycled row
			// keeps that styling and only gets new content.
			if (reusingView == null) {
				int height = getResources().getDimensionPixelSize(R.dimen.popup_menu_item_height);
				int leftPadding = getResources().getDimensionPixelSize(R.dimen.padding_large);

				AbsListView.LayoutParams param = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height);
				item = new HSZTextView(group.getContext());
				item.setBackgroundResource(R.drawable.popup_menu_item_bg);
				item.setGravity(Gravity.CENTER_VERTICAL);
				item.setPadding(leftPadding, 0, 0, 0);
				item.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.padding_default));
				item.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimensionPixelSize(R.dimen.text_pretty));
				item.setTextColor(Color.BLACK);
				item.setLayoutParams(param);
			} else {
				item = (TextView) reusingView;
			}
			// Icon and text are set on every call because a recycled row still shows its previous
			// entry; an icon id of 0 leaves the row without an icon.
			item.setCompoundDrawablesWithIntrinsicBounds(mi.iconResId, 0, 0, 0);
			item.setText(mi.name);

			return item;
		}
	}

	public static class MenuItem {

		/**
		 * Drawable resource id drawn left of the name, where 0 means no icon.
		 */
		protected int iconResId;

		protected CharSequence name;

		public MenuItem(int iconResId, CharSequence name) {
			this.iconResId = iconResId;
			this.name = name;
		}

		public int getIconResId() {
			return iconResId;
		}

		public void setIconResId(int iconResId) {
			this.iconResId = iconResId;
		}

		public CharSequence getName() {
			return name;
		}

		public void setName(CharSequence name) {
			this.name = name;
		}
	}
}
