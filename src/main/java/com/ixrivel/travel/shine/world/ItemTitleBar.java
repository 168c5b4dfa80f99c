/*
 * A bar for one World entry, built in code, with the name on the left and a regard button on the
 * right. update stores the World and refreshes both views from its name and isRegarded. Pressing
 * the button calls World.regard, and when that request was sent it dispatches a ShineRegardEvent
 * app-wide that carries the flipped state.
 */
package com.ixrivel.travel.shine.world;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.style.StyleTools;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.event.ShineRegardEvent;

import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.widget.HSZButton;
import elmevan.widget.HSZTextView;

public class ItemTitleBar extends FrameLayout implements View.OnClickListener {

	/**
	 * Null until update is called; onClick does nothing while it is null.
	 */
	protected World data;

	protected TextView txtName;
	protected Button btnAction;

	public ItemTitleBar(Context context) {
		this(context, null);
	}

	public ItemTitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("RtlHardcoded")
	public ItemTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final int paddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);
		setPadding(paddingLarge, 0, paddingLarge, 0);

		txtName = new HSZTextView(context);
		txtName.setId(R.id.nick);
		txtName.setSingleLine();
		txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_medium));
		txtName.setTextColor(getResources().getColor(R.color.text_black));
		addView(txtName, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

		btnAction = new HSZButton(context);
		btnAction.setId(R.id.action);
		btnAction.setOnClickListener(this);
		StyleTools.applyRegardButtonStyle(btnAction);
		addView(btnAction, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
	}

	/**
	 * Replaces this bar as the button's listener, so the regard handling in onClick no longer runs
	 * for that button.
	 */
	public void setActionListener(View.OnClickListener l) {
		btnAction.setOnClickListener(l);
	}

	public void setActionButtonVisibility(int visibility) {
		btnAction.setVisibility(visibility);
	}

	public void update(World data) {
		this.data = data;
		update();
	}

	/**
	 * Requires data to be set first; the button style follows the current isRegarded value.
	 */
	private void update() {
		txtName.setText(data.name);
		StyleTools.updateRegardButton(btnAction, false, data.isRegarded);
	}

	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		Context context = getContext();
		BaseActivity host = null;
		if (context instanceof BaseActivity) {
			host = (BaseActivity) context;
		}

		if (data == null || host == null || host.isDestroy()) {
			return;
		}

		if (view == btnAction) {
			boolean action = !data.isRegarded;
			if (World.regard(data)) {
				ShineRegardEvent event = new ShineRegardEvent(9, data.id, data.type, action);
				BaseApplication.dispatchEvent(event);
			}
		}
	}
}
