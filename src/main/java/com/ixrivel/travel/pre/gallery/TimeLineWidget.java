/*
 * Lays out a horizontal timeline of adapter views that follows a gallery's scroll offset. A thin
 * line runs across the top, and only three frames exist. scrollTo finds the item nearest the
 * centre, places it and its two neighbours by left margin, and reuses the frames by index modulo
 * three. update hides all frames and forces the next scrollTo to redo the layout; setAdapter must
 * be called before any scroll.
 */
package com.ixrivel.travel.pre.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ixrivel.travel.R;

import java.util.ArrayList;
import java.util.List;

public class TimeLineWidget extends FrameLayout {
	private Context context;
	private int GALLERY_WIDTH;

	private int VIEW_DIST;
	private int VIEW_WIDTH;

	public TimeLineWidget(Context context) {
		this(context, null);
	}

	public TimeLineWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimeLineWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	private static final int INDEX_CIRLCE = 3;
	private List<MyView> viewList = new ArrayList<>(INDEX_CIRLCE);

	private void initViews() {
		View v = new View(context);
		v.setBackgroundColor(0x33FFFFFF);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lp.topMargin = context.getResources().getDimensionPixelOffset(
				R.dimen.pre_travel_gallery_time_line_top_padding);
		addView(v, lp);

		for (int i = 0; i < 3; i++) {
			MyView view = new MyView();
			viewList.add(view);

			LayoutParams lp1 = new LayoutParams(0,
					LayoutParams.MATCH_PARENT);
			view.lp = lp1;
			view.layout.setLayoutParams(lp1);
			addView(view.layout);
		}

		// Item spacing comes from the screen width: on a 1080 px screen it is 1080 * 524 / 640 =
		// 884 px, with integer division dropping the fraction.
		initViewDist();
	}

	private void update() {
		for (MyView view : viewList) {
			view.layout.setVisibility(View.GONE);
			view.position = -1;
		}
		mScrollX = -1;
	}

	class MyView {
		private FrameLayout layout;
		private int position = -1;
		private LayoutParams lp;
		private View innerView;
		private int center;

		public MyView() {
			this.layout = new FrameLayout(context);
		}

		/**
		 * Only the first view is kept and later calls are ignored, so the adapter has to return
		 * the convertView it is given.
		 */
		public void setInnerView(View view) {
			if (innerView != null) {
				return;
			}
			innerView = view;
			LayoutParams lp = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
			layout.addView(view, lp);
		}
	}

	private void initViewDist() {
		GALLERY_WIDTH = context.getResources().getDisplayMetrics().widthPixels;
        VIEW_DIST = getPx(524);
        VIEW_WIDTH = VIEW_DIST;

		for (MyView view : viewList) {
			view.lp.width = VIEW_WIDTH;
		}
	}

	// Scales a length given for a 640px-wide screen to the actual screen width
	private int getPx(int px) {
		return GALLERY_WIDTH * px / 640;
	}

	/**
	 * The starting value differs from any offset the first scroll is likely to pass, so the first
	 * call lays out.
	 */
	private int mScrollX = -999;
	public void scrollTo(int scrollX) {
		if (mScrollX == scrollX) {
			return;
		}
		mScrollX = scrollX;
		
		// The width may be 0 at construction, so the spacing is recomputed here; nothing is laid
		// out while it stays 0.
		if (VIEW_DIST == 0) {
			initViewDist();
			if (VIEW_DIST == 0) {
				return;
			}
		}
		
		// Subtracting one and adding it back when dis is not negative makes the division round
		// down for negative dis as well. With spacing 884 and scrollX 1000, dis is 1442 and
		// centerIndex is 1.
		int dis = scrollX + VIEW_DIST / 2;
		int centerIndex = dis / VIEW_DIST - 1;
		if (dis >= 0) {
			centerIndex++;
		}
		// This finds the centre of the central item from the left edge. For scrollX 1000,
		// mod(-1000, 884) is 768, which is over half the spacing and so becomes -116. Adding half
		// of a 1080 px width gives 424, and the neighbours sit 884 px to either side.
		int marginRight = mod(-scrollX, VIEW_DIST);
		if (marginRight > VIEW_DIST / 2) {
			marginRight -= VIEW_DIST;
		}
		marginRight += GALLERY_WIDTH / 2;

		// Only the centered item and its two neighbours are laid out, reusing the three views in turn
		for (int i = centerIndex - 1; i <= centerIndex + 1; i++) {
			// Consecutive indices map to different frames, so three frames cover the centre item
			// and both neighbours.
			MyView myView = viewList.get(mod(i, INDEX_CIRLCE));
			if (i < 0 || i > adapter.getCount() - 1) {
				myView.layout.setVisibility(View.GONE);
				continue;
			}

			myView.layout.setVisibility(View.VISIBLE);
			int position = 0;
			if (adapter.getCount() > 0) {
				position = mod(i, adapter.getCount());
			}
			// The adapter is asked for a view only when a frame changes position, so a plain
			// scroll just moves margins.
			if (myView.position != position) {
				View view = adapter.getView(position, myView.innerView);
				myView.setInnerView(view);
				myView.position = position;
			}
			myView.center = marginRight + (i - centerIndex) * VIEW_DIST;
			myView.lp.leftMargin = myView.center - VIEW_WIDTH / 2;
		}

		requestLayout();
	}

	// Modulo that is never negative
	private int mod(int x, int y) {
		int result = x % y;
		return result < 0 ? result + y : result;
	}

	private TimeLineAdapter adapter;

	public abstract static class TimeLineAdapter {
		TimeLineWidget widget;

		public abstract int getCount();

		public abstract Object getItem(int position);

		public abstract android.view.View getView(int position,
				android.view.View convertView);

		public void notifyDataSetChanged() {
			if (widget != null) {
				widget.update();
			}
		}
	}

	public void setAdapter(TimeLineAdapter adapter) {
		this.adapter = adapter;
		this.adapter.widget = this;
	}
}
