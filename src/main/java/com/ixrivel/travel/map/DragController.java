/*
 * Lets a finger drag the host view downward and snap it back on release. Each gesture starts on
 * ACTION_DOWN, which records the view's bounds and resets the tracked offset. ACTION_MOVE then
 * shifts the view or fires the hide callback. Any other action restores the recorded bounds when
 * the drag stayed within the hide boundary, then clears the state.
 */
package com.ixrivel.travel.map;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import elmevan.system.HSZEventListener;

class DragController implements View.OnTouchListener {

	/**
	 * -1 turns the hide callback off; a value of 0 or more is the downward offset in pixels beyond
	 * which moving fires the callback.
	 */
	private int onHideBoundary = -1;
	private HSZEventListener onHideListener;
	
	public DragController(View host,int onHide,HSZEventListener onHideListener){
		this.host = host;
		onHideBoundary = onHide;
		this.onHideListener = onHideListener;
	}

	private View host;
	private float lastY;
	private int offsetTotal;
	private int srcTop,srcBottom;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		NBSEventTrace.onTouchEvent(v, event);
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:{
			int offset = (int) (y - lastY);
			int offsetT = offsetTotal + offset;
			// Once past the boundary, the callback runs and the view is not moved or recorded for
			// this event.
			if(onHideBoundary >= 0 && onHideBoundary < offsetT && onHideListener != null){
				onHideListener.onEvent();
			}else{
				if (offsetT > 0) {
					host.layout(host.getLeft(), host.getTop() + offset,host.getRight(), host.getBottom() + offset);
					offsetTotal = offsetT;
				}else {
					if (host.getTop() != srcTop) {
						host.layout(host.getLeft(), srcTop, host.getRight(), srcBottom);
					}
					offsetTotal = 0;
				}
			}
			
			break;
		}
		case MotionEvent.ACTION_DOWN:{
			lastY = y;
			offsetTotal = 0;
			// Saved bounds are what moves and release restore; they are zeroed again after
			// release.
			srcTop = host.getTop();
			srcBottom = host.getBottom();
			break;
		}
		default:{
			int offset = (int) (y - lastY);
			int offsetT = offsetTotal + offset;
			// At or inside the boundary, release snaps the view back; beyond it, the layout is
			// left as the drag left it.
			if(onHideBoundary >= 0 && onHideBoundary >= offsetT){
				host.layout(host.getLeft(), srcTop, host.getRight(), srcBottom);
			}
			lastY = 0;
			offsetTotal = 0;
			srcTop = srcBottom = 0;
			break;
		}
		}

		// Consuming every event keeps later MOVE and UP events coming to this listener.
		return true;
	}

}
