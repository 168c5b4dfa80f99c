/*
 * Handles horizontal swipe-to-reveal for a host ViewGroup, plus its tap and long press. The host
 * must call initView first, then forward its touch events to handleTouchEvent and its
 * computeScroll to computeScroll, since smoothScrollTo only starts the Scroller and relies on
 * redraws to move the host. A touch moves through State: BEGIN on down, then SLIDING once
 * horizontal travel passes the touch slop, or CANCEL_SLIDING once vertical travel does. While
 * sliding, the host's scroll offset follows the finger between 0 and the holder width; on release
 * it settles fully open or closed and reports to the listener.
 */
package com.ixrivel.travel.widget.slide;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class SlideViewUtil implements Handler.Callback {
	private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private static final int LONG_PRESS = 1;
	/**
	 * Squared slop, so the tap-region test compares squared distances without a square root.
	 */
	private int TOUCHSLOP_SQUARE;
	
	/** Scroller used to create scroll effect */
	private Scroller mScroller;
	/** currently slide view */
	private ViewGroup host;
	private OnSlideListener mOnSlideListener;
	
	/**
	 * Stays true while the finger stays within the slop of the down point; a release reports a tap
	 * only while it holds.
	 */
	private boolean mAlwaysInTapRegion;
	private boolean mInLongPress = false;
	
	private int scrollX;
	private int startX;
	private int startY;
	private int TOUCHSLOP;
	private long startTime;
	
	/**
	 * Width of the revealed area and the largest scroll offset; while it stays 0, the row cannot
	 * open.
	 */
	private int mHolderWidth;
	
	private Handler mHandler = new Handler(this);
	private Context mContext;
	
	/**
	 * Starts at CANCEL_SLIDING so moves that arrive before any down are ignored.
	 */
	private State state = State.CANCEL_SLIDING;
	
	public void initView(ViewGroup host) {
		this.host = host;
		mContext = host.getContext();
		
		TOUCHSLOP = ViewConfiguration.get(mContext).getScaledTouchSlop();
        TOUCHSLOP_SQUARE = TOUCHSLOP * TOUCHSLOP;
        
		mScroller = new Scroller(mContext);
		mHolderWidth = 0;
	}

	public void setOnSlideListener(OnSlideListener listener) {
		this.mOnSlideListener = listener;
	}
	
	public void shrink() {
		if (host.getScrollX() != 0) {
			smoothScrollTo(0, 0);
		}
	}

	/**
	 * @param holderWidth the mHolderWidth to set
	 */
	public void setHolderWidth(int holderWidth) {
		this.mHolderWidth = holderWidth;
	}
	
	public boolean handleTouchEvent(MotionEvent ev) {
		final int x = (int) ev.getX();
        final int y = (int) ev.getY();
		switch(ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInLongPress = false;
			state = State.BEGIN;
			mAlwaysInTapRegion = true;
			mHandler.removeMessages(LONG_PRESS);
			// The long press fires at the down time plus both timeouts, unless a later event
			// removes the message first.
			mHandler.sendEmptyMessageAtTime(LONG_PRESS, ev.getDownTime() + TAP_TIMEOUT + LONGPRESS_TIMEOUT);
			
			startX = x;
			startY = y;
			// Records the current offset so a drag on an open row continues from where it is.
			scrollX = host.getScrollX();
			startTime = System.currentTimeMillis();
			
			if(!mScroller.isFinished()){
				mScroller.abortAnimation();
			}
			
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(host, OnSlideListener.SLIDE_STATUS_START_SCROLL);
			}
			break;
		// There is no break here: after the tap check, a release also runs the settle code below.
		case MotionEvent.ACTION_UP:
			mHandler.removeMessages(LONG_PRESS);
			if (mAlwaysInTapRegion) {
				if (System.currentTimeMillis() - startTime < TAP_TIMEOUT) {
					host.performClick();
				}
			}
		case MotionEvent.ACTION_CANCEL:
			mHandler.removeMessages(LONG_PRESS);
			if (state == State.SLIDING) {
				int dst = 0;
				// Opens if the finger ended more than 10% of the holder width left of the down
				// point. With width 200, a 30 px leftward drag (above 20) opens the row and a 15
				// px one closes it.
				if (startX - x > mHolderWidth * 0.1) {
					dst = mHolderWidth;
				}
				smoothScrollTo(dst, 0);
				if (mOnSlideListener != null) {
					mOnSlideListener.onSlide(host, dst == 0 ? OnSlideListener.SLIDE_STATUS_OFF : 
							OnSlideListener.SLIDE_STATUS_ON);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mInLongPress) {
				return true;
			}
			final int deltaX = x - startX;
			final int deltaY = y - startY;
			if (state == State.CANCEL_SLIDING) {
				return true;
			}
			// Vertical travel is checked first, so if both axes pass the slop in one event, the
			// touch is given up.
			if (state == State.BEGIN) {
				int off = Math.abs(deltaY);
				if (off > TOUCHSLOP) {
					state = State.CANCEL_SLIDING;
					mAlwaysInTapRegion = false;
					mHandler.removeMessages(LONG_PRESS);
					return true;
				}
				if (Math.abs(deltaX) > TOUCHSLOP) {
					state = State.SLIDING;
					// Stops the parent from taking the gesture; this move only switches state, and
					// scrolling starts with the next move.
					host.getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				}
			}
			
			if (mAlwaysInTapRegion) {
                final int delta = deltaX * deltaX + deltaY * deltaY;
                if (delta > TOUCHSLOP_SQUARE) {
                    mAlwaysInTapRegion = false;
                    mHandler.removeMessages(LONG_PRESS);
                }
            }
			
			if (state != State.BEGIN && state != State.CANCEL_SLIDING) {
				// The offset is measured from the down position: starting at 0, a finger 50 px
				// left of the start gives deltaX -50 and offset 50, clamped to 0..mHolderWidth.
				int dst = scrollX - deltaX;
				if (deltaX != 0) {
					if (dst < 0) {
						dst = 0;
					} else if (dst > mHolderWidth) {
						dst = mHolderWidth;
					}
					host.scrollTo(dst, 0);
				}
			}
			break;
		}
		return true;
	}
	
	private void smoothScrollTo(int destX, int destY) {
		final int scrollX = host.getScrollX();
        int deltaX = destX - scrollX;
        // Duration is 3 ms per pixel, so settling over 150 px takes 450 ms.
        mScroller.startScroll(scrollX, 0, deltaX, 0, Math.abs(deltaX) * 3);
        host.invalidate();
	}
	
	public void computeScroll() {
        // scroll the host view
        if (mScroller.computeScrollOffset()) {
            host.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            
            // Keep on drawing until the animation has finished.
            host.postInvalidate();
        }
    }
	
	enum State {
		BEGIN,
		SLIDING,
		CANCEL_SLIDING
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case LONG_PRESS:
			// If the host is not long-clickable, nothing happens and later moves keep working.
			if (host.isLongClickable()) {
				mInLongPress = true;
				host.performLongClick();
			}
			break;
		default:
			break;
		}
		return true;
	}
}
