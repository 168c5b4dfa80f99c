/*
 * Builds a white, padded vertical panel in code, with no layout file: a centred warning line, then
 * one row holding the cancel and OK buttons. It attaches no click handling of its own, so both
 * buttons do nothing until the host sets listeners through the two getters.
 */
package com.ixrivel.travel.destination.download;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZButton;
import elmevan.widget.HSZTextView;

/**
 * Asks before an offline package is downloaded over mobile data: the warning, an OK button that
 * goes on with the download and a cancel button. The host sets the listeners of both buttons.
 */
public class NoWifiConfirmPanelView extends LinearLayout {

	private Button btnOk;

	private Button btnCancel;

	public NoWifiConfirmPanelView(Context context) {
		super(context);
		Resources res = getResources();
		// The same large padding is used on all four sides and again as the gap above the button
		// row.
		int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.white);
		setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);

		TextView txtTip = new HSZTextView(context);
		// The dimension is already in pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
		// a second time.
		txtTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_medium));
		txtTip.setTextColor(res.getColor(R.color.text_black));
		txtTip.setGravity(Gravity.CENTER);
		txtTip.setText(R.string.download_no_wifi_tip);
		addView(txtTip, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = paddingLarge;
		addView(row, params);

		// Cancel is added to the row before OK, so it sits on the left.
		btnCancel = new HSZButton(context);
		btnCancel.setText(R.string.download_no_wifi_cancel);
		// Width 0 with weight 1 on both buttons splits the row into two equal halves, whatever
		// their text lengths.
		row.addView(btnCancel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		btnOk = new HSZButton(context);
		btnOk.setText(R.string.download_no_wifi_ok);
		row.addView(btnOk, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * Returns the button created once in the constructor, so it is the same object on every call
	 * and never null.
	 */
	public Button getOkButton() {
		return btnOk;
	}

	public Button getCancelButton() {
		return btnCancel;
	}

}
