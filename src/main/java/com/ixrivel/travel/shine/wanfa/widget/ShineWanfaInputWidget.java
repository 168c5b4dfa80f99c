/*
 * An input box whose leading icon and hint show while the field is unfocused and empty, and
 * disappear while it has focus. Callers reach the text through getInput. setHint stores the hint
 * that is restored whenever focus is lost.
 */
package com.ixrivel.travel.shine.wanfa.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ixrivel.travel.R;

import elmevan.util.ViewTools;

public class ShineWanfaInputWidget extends RelativeLayout {

	private int paddingHint;
	private View icon;
	private EditText input;
	private String hint;
	/**
	 * Registered on the input, but every callback is empty.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private OnFocusChangeListener focusChangedListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// On focus loss the icon returns only if no text was entered. The hint is blanked
			// while the field is focused and restored from the stored value afterwards.
			showIcon(!hasFocus && TextUtils.isEmpty(input.getText().toString()) );
			input.setHint(hasFocus ? "" : hint);
		}
	};

	public ShineWanfaInputWidget(Context context) {
		this(context, null);
	}

	public ShineWanfaInputWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShineWanfaInputWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.shine_wanfa_input_widget, this);
		paddingHint = context.getResources().getDimensionPixelOffset(R.dimen.shine_wanfa_input_widget_padding);
		icon =  findViewById(R.id.icon);
		input = (EditText) findViewById(R.id.input);
		input.addTextChangedListener(textWatcher);
		input.setOnFocusChangeListener(focusChangedListener);
	}

	public void setHint(String hint) {
		this.hint = hint;
		input.setHint(hint);
		// Shows the icon even if the field already holds text.
		showIcon(true);
	}

	public EditText getInput() {
		return input;
	}

	private void showIcon(boolean shown) {
		ViewTools.setViewVisibility(icon, shown ? View.VISIBLE : View.GONE);

		// The left padding leaves room for the icon only while it is visible. The top and bottom
		// padding stay at 2 pixels.
		input.setPadding(shown ? paddingHint : 0, 2, 0, 2);
	}
}
