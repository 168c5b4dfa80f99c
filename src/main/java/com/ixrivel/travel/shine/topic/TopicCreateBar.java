/*
 * Builds a white bar in code, with a label at the left and a bordered button at the right, both
 * vertically centred and drawn in the main color. Tapping the button opens CreateTopicActivity
 * with the argument 2, through a SyncOnClickListener. All three constructors call init after
 * super, so the bar looks the same whichever constructor is used.
 */
package com.ixrivel.travel.shine.topic;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.topic.create.CreateTopicActivity;

import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZButton;
import elmevan.widget.HSZTextView;

public class TopicCreateBar extends FrameLayout {
	
	private Button btnCreate;
	private TextView txtLabel;
	
	public TopicCreateBar(Context context) {
		
		super(context);
		
		init(context);
	}
	
	public TopicCreateBar(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		init(context);
	}
	
	public TopicCreateBar(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
		
		init(context);
	}

	private void init(Context context) {
		
		Resources res = context.getResources();
		
		int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
		int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
		
		int color = res.getColor(R.color.main);
		
		setBackgroundResource(R.color.white);
		
		// The same params variable is reused for the button further down. Each addView gets the
		// object that params holds at the time of that call.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
		params.leftMargin = paddingLarge;
		
		txtLabel = new HSZTextView(context);
		txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_medium));
		txtLabel.setTextColor(color);
		txtLabel.setText(R.string.shine_qingyouji_create);
		addView(txtLabel, params);
		
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// The button's right margin is twice the label's left margin, so the gap at the right is
		// double the one at the left.
		params.rightMargin = paddingLarge * 2;
		
		btnCreate = new HSZButton(context);
		btnCreate.setBackgroundResource(R.drawable.round_rect_main_border_white_bg);
		btnCreate.setPadding(paddingLarge, paddingSmall, paddingLarge, paddingSmall);
		btnCreate.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_small));
		btnCreate.setTextColor(color);
		btnCreate.setText(R.string.create);
		// onClickListener is a field initializer. It runs after super() returns and before init is
		// called, so it is already non-null here.
		btnCreate.setOnClickListener(onClickListener);
		addView(btnCreate, params);
	}
	
	private final View.OnClickListener onClickListener = new SyncOnClickListener() {
		
		@Override
		public void handleEvent(View v) {
			
			// getContext() is the context the bar was built with, and CreateTopicActivity.start
			// uses it to launch the screen.
			CreateTopicActivity.start(getContext(), 2);
		}
	};
}
