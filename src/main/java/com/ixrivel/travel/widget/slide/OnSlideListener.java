/*
 * Receives slide status from SlideViewUtil: touch started, row settled closed (OFF), or row
 * settled open (ON).
 */
package com.ixrivel.travel.widget.slide;

import android.view.View;

public interface OnSlideListener {
	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;
	public void onSlide(View view, int status);
}
