/*
 * A grey footer holding one centred button inset by horizontal margins. Its label is a fixed
 * destination string by default and can be replaced by a template filled with a destination name.
 * Clicks are forwarded to the listener passed to setOnDestinationClickListener.
 */
package com.ixrivel.travel.index;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixrivel.travel.R;

import elmevan.widget.HSZButton;

public class IndexFooterView extends FrameLayout{
	private Button btnDestination;
	
	public IndexFooterView(Context context) {
		super(context);
		init(context);
	}

	public IndexFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public IndexFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	private void init(Context context){
		Resources res = context.getResources();
		int paddingVertical = res.getDimensionPixelSize(R.dimen.padding_default);
		int paddingHorizontal = res.getDimensionPixelSize(R.dimen.padding_super);
		setBackgroundResource(R.color.background_grey);
		
		// Full width minus the horizontal margins, with centre gravity inside the frame.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER);
		params.rightMargin = paddingHorizontal;
		params.leftMargin = paddingHorizontal;
		
		btnDestination = new HSZButton(context);
		btnDestination.setPadding(0, paddingVertical, 0, paddingVertical);
		btnDestination.setText(R.string.index_destination);
		// The size is given in pixels because getDimensionPixelSize has already converted the
		// dimension, and passing it as sp would scale it a second time.
		btnDestination.setTextSize(TypedValue.COMPLEX_UNIT_PX,res.getDimensionPixelSize(R.dimen.text_pretty));
		btnDestination.setTextColor(res.getColor(R.color.text_black));
		btnDestination.setBackgroundResource(R.drawable.round_rect_grey_lv2_border_transparent_bg);
		addView(btnDestination, params);
	}
	
	public void setDestinationText(String destinationName){
		// A null or empty name restores the default label.
		if(TextUtils.isEmpty(destinationName)){
			btnDestination.setText(R.string.index_destination);
		}
		else{
			Context context = getContext();
			// Without a context, the button keeps its current label.
			if(context!=null){
				// String.replace substitutes every "$1" in the template, so a template "… $1 …"
				// with the name "Paris" shows "… Paris …".
				String tmp = context.getResources().getString(R.string.index_destination_template).replace("$1", destinationName);
				btnDestination.setText(tmp);
			}
		}
	}
	
	public void setOnDestinationClickListener(OnClickListener l){
		btnDestination.setOnClickListener(l);
	}
}
