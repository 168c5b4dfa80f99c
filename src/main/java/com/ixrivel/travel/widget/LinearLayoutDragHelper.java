/*
 * Lets the user reorder the children of a LinearLayout by long-pressing one and dragging it. Each
 * child, and an optional scroll view, gets the same drag listener. A long press starts a platform
 * drag that carries a DragState with the dragged view, its current index and the helper's id. Drag
 * events from helpers with another id are ignored. When the pointer passes the midpoint of another
 * child, the two children change places, with any children in between moved one step at a time.
 * The moved child slides from its old Y to its new top. During a vertical drag the listener also
 * scrolls the ScrollView once the pointer nears its visible edges.
 */
package com.ixrivel.travel.widget;

import android.animation.ObjectAnimator;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import elmevan.util.ViewTools;

public class LinearLayoutDragHelper {
	
	/**
	 * Local state for one drag. index follows the dragged view's current position as swaps happen.
	 */
	public static class DragState {
		
		public View view;
		public int index;
		public int id;
		/**
		 * Scroll view captured at long-press time. checkScroll only scrolls when it still matches
		 * the helper's scrollView.
		 */
		View scrollView;
		/**
		 * Every participating view receives ACTION_DRAG_ENDED, and this flag limits onDragEnd to
		 * one call per drag.
		 */
		boolean endReported;
		
		private DragState(View view, int id, View scrollView) {
			super();
			this.view = view;
			// The view must already sit in a ViewGroup, or this cast fails.
			this.index = ((ViewGroup)view.getParent()).indexOfChild(view);
			this.id = id;
			this.scrollView = scrollView;
		}
	}
	
	public static interface OnDragStateListener {
		void onDragEnd(View v, DragEvent event);
		void onDragDrop(View v, DragEvent event);
	}
	
	private LinearLayout layout = null;
	private boolean isVertical = true;
	private View scrollView;
	private OnDragStateListener dragEndListener = null;
	
	private int id;
	
	public LinearLayoutDragHelper(int id) {
		this.id = id;
	}
	
	public void startDrag(LinearLayout layout) {
		this.layout = layout;
		this.isVertical = layout.getOrientation() == LinearLayout.VERTICAL;
		
		// Only the children present now get listeners, so children added later need another
		// startDrag call.
		int c = layout.getChildCount();
		for (int i = 0; i < c; i++) {
			View v = layout.getChildAt(i);
			v.setOnDragListener(onDragListener);
			v.setOnLongClickListener(onLongClickListener);
		}
		// setScrollView must be called before startDrag for the scroll view to receive drag
		// events.
		if (scrollView != null) {
			scrollView.setOnDragListener(onDragListener);
		}
	}
	
	/***
	 * 能自动滚动的处理
	 * 上级仅接受ScrollView
	 * ScrollView可以上下滚动
	 * HorizontalScrollView目前只能left-right中间的不能滑动swap
	 * @param view
	 * @return 是否设置成功
	 */
	public boolean setScrollView(View view) {
		if (view instanceof ScrollView || view instanceof HorizontalScrollView) {
			this.scrollView = view;
			return true;
		}
		return false;
	}
	
	public void setOnDragEndListener(OnDragStateListener l) {
		this.dragEndListener = l;
	}
	
	private View.OnDragListener onDragListener = new View.OnDragListener() {
		
		private long lastTime;
		
		@Override
		public boolean onDrag(final View v, DragEvent event) {
			if (!(event.getLocalState() instanceof DragState)) {
				return false;
			}
			final DragState dragState = (DragState) event.getLocalState();
			if (dragState.id != id) {
				return false;//其他类型
			}
			// A drop is reported even when it lands on the scroll view, because this check comes
			// before the parent test.
			if (event.getAction() == DragEvent.ACTION_DROP) {
				if (dragEndListener != null) {
					dragEndListener.onDragDrop(v, event);
				}
			}
			ViewGroup viewGroup = (ViewGroup) v.getParent();
			// Views outside the layout, such as the scroll view, return true so they keep getting
			// events for this drag, but they skip reordering.
			if (viewGroup != layout) {
				return true;
			}
			final View dragingView = dragState.view;
			switch (event.getAction()) {
			case DragEvent.ACTION_DRAG_STARTED:
				// Every child receives STARTED, and only the dragged view's own call hides it. The
				// hiding is posted so it happens after this event's dispatch.
				dragingView.post(new Runnable() {
					
					@Override
					public void run() {
						if (v == dragingView) {
							v.setVisibility(View.INVISIBLE);
						}
					}
				});
				break;
			case DragEvent.ACTION_DRAG_ENTERED:
				break;
			case DragEvent.ACTION_DRAG_LOCATION:
				checkScroll(v, event);
				if (v == dragingView) {
					//移动在自己的区域
				} else {
					int index = viewGroup.indexOfChild(v);
					// The test uses Y and height for both orientations. Example: the dragged view
					// is at index 1 and the pointer is in the lower half of index 3, so swapViews
					// first moves index 2 and then index 3, and the dragged view ends at 3.
					if (index > dragState.index && event.getY() > v.getHeight() / 2 
							|| index < dragState.index && event.getY() < v.getHeight() / 2) {
						swapViews(viewGroup, v, index, dragState);
					} else {
						swapViewsBetweenIfNeeded(viewGroup, index, dragState);
					}
				}
				break;
			case DragEvent.ACTION_DRAG_EXITED:
				break;
			case DragEvent.ACTION_DROP:
				break;
			case DragEvent.ACTION_DRAG_ENDED:
				dragingView.post(new Runnable() {
					
					@Override
					public void run() {
						if (v == dragingView) {
							v.setVisibility(View.VISIBLE);
						}
						ViewTools.setViewVisibility(dragingView, View.VISIBLE);
					}
				});
				if (dragEndListener != null && !dragState.endReported) {
					dragState.endReported = true;
					dragEndListener.onDragEnd(dragingView, event);
				}
				break;
			default:
				break;
			}
			return true;
		}
		
		private void checkScroll(View v, DragEvent event) {
			if (scrollView == null || ((DragState)event.getLocalState()).scrollView != scrollView) {
				return;
			}
			// Scrolls at most once every 100 ms, so a steady drag near an edge steps the view
			// instead of jumping.
			if (System.currentTimeMillis() - lastTime < 100) {
				return;
			}
			if (isVertical) {
				ScrollView sv = (ScrollView) scrollView;
				int y = v.getTop();
				View parent = (View) v.getParent();
				// Adds each ancestor's top until reaching scrollView, so scrollView must be an
				// ancestor of v.
				while (parent != scrollView) {
					y += parent.getTop();
					parent = (View) parent.getParent();
				}
				y = (int) (y + event.getY() - sv.getScrollY());
				// With a child height of 100, a pointer within 150 px of the visible top scrolls
				// up by 100, but never above 0. A pointer within 150 px of the bottom scrolls down
				// by 100.
				if (y < v.getHeight() * 1.5) {
					//上移
					y = sv.getScrollY();
					y -= v.getHeight();
					if (y < 0) {
						y = 0;
					}
					sv.smoothScrollTo(0, y);
					lastTime = System.currentTimeMillis();
				} else if (scrollView.getHeight() - y < v.getHeight() * 1.5) {
					//下移
					y = sv.getScrollY();
					y += v.getHeight();
					sv.smoothScrollTo(0, y);
					lastTime = System.currentTimeMillis();
				}
			}
		}
	};
	
	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			View.DragShadowBuilder shadow = new YPDragShadowBuilder(v);
			// The clip data is null, so only views using this listener and local state react to
			// the drag.
			v.startDrag(null, shadow, new DragState(v, id, scrollView), 0);
			return true;
		}
	};

	private static void swapViewGroupChildren(ViewGroup viewGroup, View firstView, View secondView) {
		int firstIndex = viewGroup.indexOfChild(firstView);
		int secondIndex = viewGroup.indexOfChild(secondView);
		if (firstIndex == secondIndex) {
			return;
		}
		if (firstIndex < 0 || secondIndex < 0) {
			return;
		}
		
		// Example: children [a,F,b,c,S] with F at 1 and S at 4. S moves to 2, giving [a,F,S,b,c].
		// Then F is removed and reinserted at 4, giving [a,S,b,c,F].
		if (firstIndex >= 0 && secondIndex >= 0) {
			if (firstIndex < secondIndex) {
				if (secondIndex != firstIndex + 1) {
					viewGroup.removeViewAt(secondIndex);
					viewGroup.addView(secondView, firstIndex + 1);
				}
				viewGroup.removeViewAt(firstIndex);
				viewGroup.addView(firstView, secondIndex);
			} else {
				if (firstIndex != secondIndex + 1) {
					viewGroup.removeViewAt(firstIndex);
					viewGroup.addView(firstView, secondIndex + 1);
				}
				viewGroup.removeViewAt(secondIndex);
				viewGroup.addView(secondView, firstIndex);
			}
		}
	}

	private void swapViewsBetweenIfNeeded(ViewGroup viewGroup, int index, DragState dragState) {
		// When the pointer skips over children, this first swaps the neighbour one step closer. It
		// recurses through swapViews until every child in between has moved.
		if (index - dragState.index > 1) {
			//向下了,上移动一个
			index --;
			swapViews(viewGroup, viewGroup.getChildAt(index), index, dragState);
		} else if (dragState.index - index > 1) {
			//向上了,下移动一个
			index ++;
			swapViews(viewGroup, viewGroup.getChildAt(index), index, dragState);
		}
	}

	private void swapViews(ViewGroup viewGroup, final View v, int index, final DragState dragState) {
		swapViewsBetweenIfNeeded(viewGroup, index, dragState);
		if (v != null) {
			// The Y is captured before reordering so the animation can start from where the child
			// was drawn.
			final float viewY = v.getY();
			swapViewGroupChildren(viewGroup, v, dragState.view);
			dragState.index = index;
			// The child's new top is only known after the next layout, so the slide starts on the
			// next pre-draw.
			postOnPreDraw(v, new Runnable() {
				
				@Override
				public void run() {
					ObjectAnimator.ofFloat(v, View.Y, viewY, v.getTop()).setDuration(getDuration(v)).start();
				}
			});
		}
	}
	
	private int getDuration(View v) {
		// The platform's short animation duration, read from system resources.
		return v.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	/**
	 * Runs r once, just before the next draw of v's tree, and then removes itself. Returning true
	 * lets that frame draw.
	 */
	public void postOnPreDraw(final View v, final Runnable r) {
		final ViewTreeObserver observer = v.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
	
			@Override
			public boolean onPreDraw() {
				if (observer.isAlive()) {
					observer.removeOnPreDrawListener(this);
				}
				r.run();
				return true;
			}
		});
	}
}
