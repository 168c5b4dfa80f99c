/*
 * Shows a note row whose touch events and scroll computation are passed to a SlideViewUtil. That
 * helper is given this view and a holder width taken from the delete-button width dimension.
 * setData hides the whole row when the note is empty and shows it otherwise.
 */
package com.ixrivel.travel.journey.edit.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.widget.slide.OnSlideListener;
import com.ixrivel.travel.widget.slide.SlideViewUtil;

import elmevan.util.ViewTools;

public class ItemNote extends LinearLayout {

	private TextView textNote;
	private View btnDel;

	private SlideViewUtil svu = new SlideViewUtil();

	public ItemNote(Context context) {
		// Delegates so that inflation and slide setup live in one constructor.
		this(context, null);
	}

	public ItemNote(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.journey_edit_note_widget, this);

		textNote = (TextView) findViewById(R.id.text_note);
		btnDel = findViewById(R.id.btn_del);

		svu.initView(this);
		svu.setHolderWidth(context.getResources().getDimensionPixelOffset(R.dimen.journey_edit_poi_delete_btn_width));
	}

	public void setOnBtnDelClickListener(OnClickListener l) {
		btnDel.setOnClickListener(l);
	}

	public void setData(String note) {
		// TextUtils.isEmpty treats null and "" alike, so either one hides the row; the previous
		// text stays set but unseen.
		if (TextUtils.isEmpty(note)) {
			ViewTools.setViewVisibility(this, GONE);
		}else {
			textNote.setText(note);
			ViewTools.setViewVisibility(this, VISIBLE);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The result of svu is returned as is, so LinearLayout's own touch handling never runs for
		// this view.
		return svu.handleTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		// The framework calls computeScroll during drawing; forwarding it lets svu update the
		// scroll on each pass.
		svu.computeScroll();
	}

	public void shrink() {
		svu.shrink();
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		svu.setOnSlideListener(onSlideListener);
	}
}
