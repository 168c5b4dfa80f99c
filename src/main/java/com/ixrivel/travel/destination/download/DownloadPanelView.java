/*
 * Builds a vertical panel from the destination_download_panel layout that explains an offline
 * download and offers download and cancel buttons. Each constructor runs init, which inflates the
 * layout into this view and caches the three child views. update then fills the cached views from
 * an Offline task, and the getters hand them to callers for wiring.
 */
package com.ixrivel.travel.destination.download;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

public class DownloadPanelView extends LinearLayout {

	private TextView txtExplain;

	private Button btnDownload;

	private Button btnCancel;

	public DownloadPanelView(Context context) {
		super(context);
		init(context);
	}

	public DownloadPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DownloadPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Every constructor calls this. Inflating with attachToRoot true makes the layout's children
	 * part of this view, which is why findViewById on this view finds them straight after.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.destination_download_panel, this, true);

		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.grey_lv4);

		txtExplain = (TextView) findViewById(R.id.explain);
		btnDownload = (Button) findViewById(R.id.download);
		btnCancel = (Button) findViewById(R.id.cancel);
	}

	/**
	 * Picks the country or city explanation and puts the task's name in place of "$1". It then
	 * sizes task.total with integer division: 512000 gives 0 MB, so the KB template shows 500,
	 * while 3500000 gives 3 MB, truncated rather than rounded.
	 */
	public void update(Offline task, boolean isCountry) {
		Resources res = getResources();
		String txt;
		if (isCountry) {
			txt = res.getString(R.string.destination_download_explain_country);
		} else {
			txt = res.getString(R.string.destination_download_explain_city);
		}
		txtExplain.setText(txt.replace("$1", task.chineseName));

		// below 1 MB the size is shown in KB
		if (task.total / 1024 / 1024 < 1) {
			txt = res.getString(R.string.destination_download_button_template_kb).replace("$1", String.valueOf(task.total / 1024));
		} else {
			txt = res.getString(R.string.destination_download_button_template).replace("$1", String.valueOf(task.total / 1024 / 1024));
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(txt);
		// The size span runs from the third character to the end, so the first two characters keep
		// the button's own text size. The template text must be at least two characters long for
		// setSpan to accept the range.
		ssb.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_medium)), 2, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		btnDownload.setText(ssb);
	}

	public TextView getExplainView() {
		return txtExplain;
	}

	public Button getDownloadButton() {
		return btnDownload;
	}

	public Button getCancelButton() {
		return btnCancel;
	}

}
