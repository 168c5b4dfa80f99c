/*
 * Shows a loading progress bar and an optional tip line, inflated from a layout resource into a
 * centered, padded, transparent vertical panel. The tip starts hidden, and callers show it and set
 * its text through the setters.
 */
package com.ixrivel.travel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrivel.travel.R;

public class LoadingPanelView extends LinearLayout {
	
	protected ProgressBar viewLoading;
	protected TextView txtTip;
	
	public String url;
	
	public LoadingPanelView(Context context) {
		super(context);
		init(context);
	}
	
	public LoadingPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public LoadingPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	protected void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true for attachToRoot adds the inflated children directly to this panel. The
		// layout must contain a ProgressBar with id progress and a TextView with id tip for the
		// lookups below.
		inflater.inflate(R.layout.loading, this, true);
		
		int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_large);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.TRANSPARENT);
		setPadding(padding, padding, padding, padding);
		setGravity(Gravity.CENTER);
		viewLoading = (ProgressBar) findViewById(R.id.progress);
		txtTip = (TextView) findViewById(R.id.tip);
		
		//默认不显示
		txtTip.setVisibility(GONE);
	}
	
	/**
	 * GONE rather than INVISIBLE, so a hidden tip takes no space and the progress bar stays
	 * centered.
	 */
	public void setTipViewShown(boolean isShown) {
		txtTip.setVisibility(isShown ? VISIBLE : GONE);
	}
	
	public void setTipText(int resid) {
		txtTip.setText(resid);
	}
	
	public void setTipText(CharSequence text) {
		txtTip.setText(text);
	}
}
