/*
 * Builds one account form row from code: a fixed-width label on the left, a clearable single-line
 * input to its right and a 1-pixel divider along the bottom. The label text and input hint come
 * from the AccountEditView styled attributes. Callers reach the input through getInputView to read
 * or configure it.
 */
package com.ixrivel.travel.account.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.ClearEditText;
import elmevan.widget.HSZTextView;

public class AccountEditView extends FrameLayout {
	private TextView txtName;
	private ClearEditText edtInput;

	public AccountEditView(Context context) {
		this(context, null, 0);
	}

	public AccountEditView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AccountEditView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Indexes 0 and 1 follow the attribute order in the styleable array; an unset attribute
		// gives null, which leaves the label or hint blank.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AccountEditView);
		String leftTitle = typedArray.getString(0);
		String rightHint = typedArray.getString(1);
		typedArray.recycle();

		Resources res = getResources();
		// These sizes are already in pixels, which is why text sizes below are set with
		// COMPLEX_UNIT_PX.
		int width = res.getDimensionPixelSize(R.dimen.account_message_title_width);
		int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
		int textSize = res.getDimensionPixelSize(R.dimen.account_text_medium);
		int textColor = res.getColor(R.color.text_black);
		int textHintColor = res.getColor(R.color.text_grey_dark);

		txtName = new HSZTextView(context);
		txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		txtName.setTextColor(textColor);
		txtName.setSingleLine();
		txtName.setText(leftTitle);
		// Top padding shrinks and bottom padding grows by the same amount, so the total height
		// stays the same while the text moves up; with paddingSuper 20 this gives top 12, bottom
		// 28, total 40.
		txtName.setPadding(0, paddingSuper - 8, 0, paddingSuper + 8);//8是edittext的padding
		txtName.setGravity(Gravity.CENTER_VERTICAL);
		txtName.setBackgroundColor(0x00000000);
		// Disabling the label keeps it from taking touches meant for the row.
		txtName.setEnabled(false);

		FrameLayout.LayoutParams txtNameParams = new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		txtNameParams.gravity = Gravity.CENTER_VERTICAL;
		addView(txtName, txtNameParams);

		edtInput = new ClearEditText(context);
		edtInput.setBackgroundColor(0x00000000);
		edtInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		edtInput.setTextColor(textColor);
		edtInput.setHintTextColor(textHintColor);
		edtInput.setSingleLine();
		// Defaults to plain text; callers needing another type change it through getInputView.
		edtInput.setInputType(InputType.TYPE_CLASS_TEXT);
		edtInput.setHint(rightHint);
		edtInput.setGravity(Gravity.CENTER_VERTICAL);

		FrameLayout.LayoutParams txtAccountParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The left margin equals the label width, so the input starts where the label ends instead
		// of overlapping it inside the FrameLayout.
		txtAccountParams.setMargins(width, 0, 0, 0);
		txtAccountParams.gravity = Gravity.CENTER_VERTICAL;
		addView(edtInput, txtAccountParams);

		View divider = new View(context);
		divider.setBackgroundColor(res.getColor(R.color.divider));
		// The divider is added last, so it draws over the other children along the bottom edge.
		FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		dividerParams.gravity = Gravity.BOTTOM;
		addView(divider, dividerParams);
	}

	public EditText getInputView() {
		return edtInput;
	}
}
