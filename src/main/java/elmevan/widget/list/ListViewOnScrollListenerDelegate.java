/*
 * Tracks a list's vertical scroll position by wrapping another scroll listener delegate and, on
 * each scroll state change, reading offset, extent and range through reflection on AbsListView's
 * compute methods. A touch drag records the start offset, while idle and fling refresh offset,
 * extent, range and the distance moved since that start. The getters and isTop/isBottom only read
 * these cached values, so they reflect the last state change rather than each onScroll call.
 */
package elmevan.widget.list;

import android.widget.AbsListView;

import elmevan.delegate.listener.OnScrollListenerDelegate;

import java.lang.reflect.Method;

public class ListViewOnScrollListenerDelegate extends OnScrollListenerDelegate {
	// 最后滚动距离
	protected int distance;
	// 实际滚动位置
	protected int offset;
	// 实际内容渲染范围
	protected int extent;
	// 最大滚动范围
	protected int range;
	// 起始位置
	protected int start;
	// 当前滚动状态
	protected int scrollState;

	public ListViewOnScrollListenerDelegate(final OnScrollListenerDelegate delegate) {
		super(delegate);
	}

	@Override
	public void onScrollStateChanged(AbsListView alv, int scrollState) {
		super.onScrollStateChanged(alv, scrollState);
		// The wrapped delegate is notified first, then the cached values are refreshed.
		onStateChanged(alv, scrollState);
	}

	@Override
	public void onScroll(int dy) {
		super.onScroll(dy);
	}

	protected void onStateChanged(AbsListView alv, int scrollState) {
		this.scrollState = scrollState;
		switch(scrollState) {
			// 已停止
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
				offset = computeVerticalScrollOffset(alv);
				extent = computeVerticalScrollExtent(alv);
				range = computeVerticalScrollRange(alv);
				// Negative when scrolling up, e.g. start 300 and offset 120 give -180.
				distance = offset - start;
				break;
			}
			// 控件触摸拖动
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
				start = computeVerticalScrollOffset(alv);
				break;
			}
			// 正在滚动
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
				offset = computeVerticalScrollOffset(alv);
				extent = computeVerticalScrollExtent(alv);
				range = computeVerticalScrollRange(alv);
				distance = offset - start;
				break;
			}
		}
	}

	/**
	 * 滚动偏移量
	 */
	public int getOffset() {
		return offset;
	}
	

	/**
	 * 在实际滚动范围内被渲染的内容的范围
	 */
	public int getExtent() {
		return extent;
	}

	/**
	 * 滚动范围
	 */
	public int getRange() {
		return range;
	}
	
	/**
	 * 最后滚动距离
	 */
	public int getDistance() {
		return distance;
	}
	
	/**
	 * 是否在顶部
	 */
	public boolean isTop() {
		return offset == 0;
	}
	
	/**
	 * 是否在底部
	 */
	public boolean isBottom() {
		// Exact equality, so being at the bottom depends on the three cached values matching
		// precisely.
		return offset + extent == range;
	}
	
	/**
	 * Looks the method up only among those declared by AbsListView itself, not inherited ones. Any
	 * failure prints the stack trace and yields 0, which makes isTop report true.
	 */
	private int invoke(AbsListView alv, String fuName) {
		int rv = 0;
		try {
			Method m = AbsListView.class.getDeclaredMethod(fuName);
			m.setAccessible(true);
			rv = (Integer)m.invoke(alv);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return rv;
	}

	protected int computeVerticalScrollOffset(AbsListView alv) {
		return invoke(alv, "computeVerticalScrollOffset");
	}

	protected int computeVerticalScrollExtent(AbsListView alv) {
		return invoke(alv, "computeVerticalScrollExtent");
	}

	protected int computeVerticalScrollRange(AbsListView alv) {
		return invoke(alv, "computeVerticalScrollRange");
	}
}
