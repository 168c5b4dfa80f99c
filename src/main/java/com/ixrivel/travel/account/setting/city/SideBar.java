package com.ixrivel.travel.account.setting.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixrivel.travel.R;

/**
 * Letter index beside the city list. Touching or sliding over a letter reports it to the listener
 * and shows it in the tip view; the tip is hidden again when the finger lifts.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String title);
	}

	private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;
	private TextView txtTip;
	private int choose = -1;

	public SideBar(Context context) {
		this(context, null, 0);
	}

	public SideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_small));
		paint.setColor(getResources().getColor(R.color.text_black));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView txtTip) {
		this.txtTip = txtTip;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, height * i + height, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The letter under the finger is the touch height as a share of the view height, e.g. y
		// 0.5 of the height gives the 14th letter, N.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (txtTip != null) {
				txtTip.setVisibility(View.GONE);
			}
		} else if (index != choose && index >= 0 && index < LETTERS.length) {
			choose = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[index]);
			}
			if (txtTip != null) {
				txtTip.setText(LETTERS[index]);
				txtTip.setVisibility(View.VISIBLE);
			}
		}
		return true;
	}
}
