/*
 * Shows a name on the left and a follow button on the right, and toggles whether the user follows
 * the given Info item. update(Info) stores the item and styles the button in one of three states:
 * the user's own item, already followed, or not followed. A tap on the button reaches onClick,
 * which sends a logged-out user to login and otherwise calls regard(). regard() flips isRegard,
 * redraws the button and enqueues the request held in req. The response callbacks and onCancel
 * share req: the callbacks clear it, and onCancel cancels the pending call by its tag.
 */
package com.ixrivel.shine.topic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.HttpRetryBackstageExecutor;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;

import elmevan.system.BaseActivity;
import elmevan.widget.HSZButton;
import elmevan.widget.HSZTextView;

public class InfoTitleView extends FrameLayout implements OnClickListener, OnCancelListener {

	protected TextView txtName;
	protected Button btnAction;

	/**
	 * The item on display. It is null until update(Info) is called, and onClick ignores taps while
	 * it is null.
	 */
	protected Info data;
	/**
	 * The pending follow request. regard() sets it, and it goes back to null when the call
	 * completes, fails or is cancelled.
	 */
	protected RequestWrapper req;

	public InfoTitleView(Context context) {
		this(context, null);
	}

	public InfoTitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("RtlHardcoded")
	public InfoTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final int paddingSuper = getResources().getDimensionPixelSize(R.dimen.padding_super);
		final int paddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);
		final int paddingSmall = getResources().getDimensionPixelSize(R.dimen.padding_small);

		// Padding is horizontal only, so both children stay vertically centred over the full
		// height of the row.
		setPadding(paddingLarge, 0, paddingLarge, 0);

		txtName = new HSZTextView(context);
		txtName.setId(R.id.nick);
		txtName.setSingleLine();
		txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_medium));
		txtName.setTextColor(getResources().getColor(R.color.text_black));
		addView(txtName, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));

		btnAction = new HSZButton(context);
		btnAction.setId(R.id.action);
		btnAction.setPadding(paddingSuper, paddingSmall, paddingSuper, paddingSmall);
		btnAction.setBackgroundResource(R.drawable.round_default_bg);
		btnAction.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_small));
		btnAction.setTextColor(Color.WHITE);
		// This text matches the not-followed state until update(Info) restyles the button.
		btnAction.setText(R.string.regard_add);
		btnAction.setOnClickListener(this);
		addView(btnAction, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
	}

	/**
	 * This replaces this view as the button's click listener, so onClick and regard() no longer
	 * run for button taps.
	 */
	public void setActionListener(OnClickListener listener) {
		btnAction.setOnClickListener(listener);
	}

	public void setActionButtonVisibility(int visibility) {
		btnAction.setVisibility(visibility);
	}

	public void update(Info data) {
		this.data = data;
		update();
	}

	/**
	 * Reads data without a null check, so data must be set first. The own-account check comes
	 * first, so the user's own item shows the disabled state even when isRegard is true.
	 */
	private void update() {
		txtName.setText(data.name);
		if (App.SELF != null && App.SELF.getId() == data.id) {
			// The button is disabled here, so taps on the user's own item never reach onClick.
			btnAction.setEnabled(false);
			btnAction.setText(R.string.my_self);
			btnAction.setTextColor(getResources().getColor(R.color.text_grey_dark));
			btnAction.setBackgroundResource(R.drawable.round_rect_small_with_border_grey_bg);
		} else if (data.isRegard) {
			btnAction.setEnabled(true);
			btnAction.setSelected(true);
			btnAction.setText(R.string.regard_had);
			btnAction.setTextColor(getResources().getColor(R.color.text_grey_dark));
			btnAction.setBackgroundResource(R.drawable.round_rect_small_with_border_grey_bg);
		} else {
			btnAction.setEnabled(true);
			btnAction.setSelected(false);
			btnAction.setText(R.string.regard_add);
			btnAction.setTextColor(getResources().getColor(R.color.white));
			btnAction.setBackgroundResource(R.drawable.round_rect_default_bg_state);
		}
	}

	private void regard() {
		final Context context = getContext();
		// A tap only acts when the view is hosted in a BaseActivity that is not destroyed, because
		// the toasts and the login screen go through that activity.
		final BaseActivity activity = (context instanceof BaseActivity) ? (BaseActivity) context : null;
		if (data != null && activity != null && !activity.isDestroy()) {
			if (App.PHONE.isNetworkAvailable()) {
				// the official account cannot be unfollowed
				if (data.isRegard && "member".equals(data.type) && data.id == 140347) {
					BaseActivity.showToast(activity, R.string.disallow_cancel_regard_official_account, Toast.LENGTH_SHORT);
					return;
				}

				// The flag is flipped and redrawn before the request is sent; the error path does
				// not flip it back.
				data.isRegard = !data.isRegard;
				update();
				// App.SELF is non-null here because onClick only calls regard() after checking it.
				req = HTTP.obtainShineRegard(data.id, data.type, App.SELF.getToken());
				OkHttpClient http = App.http;
				Request request = req.request;
				(!(http instanceof OkHttpClient) ? http.newCall(request)
						: NBSOkHttp2Instrumentation.newCall(http, request))
						.enqueue(new JsonHttpResponse() {

					@Override
					protected void onComplete(Object dataObject) {
						// The server has answered, so the stored request is dropped.
						req = null;
					}

					@Override
					protected void onError(int code, String msg, Exception e) {
						// For any error code other than these two, the stored request goes to the
						// background retry executor, so the toggle is sent again later instead of
						// being lost.
						if (code != 10 && code != -99998) {
							if (req != null) {
								HttpRetryBackstageExecutor.submitBackstageTask(req);
							}
						}
						// Cleared after the hand-off, so a later onCancel does not try to cancel
						// this request by its tag.
						req = null;
					}
				});
			} else {
				BaseActivity.showToast(activity, R.string.err_network, Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancels through the shared client by the request's tag. Any exception is printed, and
		// req is cleared in every case, so a second cancel does nothing.
		if (req != null && req.request != null) {
			try {
				App.http.cancel(req.request.tag());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				req = null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The click is recorded for tracing before any early return.
		NBSEventTrace.onClickEvent(v);
		
		final Context context = getContext();
		final BaseActivity activity = (context instanceof BaseActivity) ? (BaseActivity) context : null;
		if (data == null || activity == null || activity.isDestroy()) {
			return;
		}

		// Taps on any view other than the action button are ignored.
		if (v == btnAction) {
			// A logged-out user gets a toast and the login screen, and no request is sent.
			if (App.SELF == null) {
				BaseActivity.showToast(activity, R.string.please_login, Toast.LENGTH_SHORT);
				LoginActivity.start(context);
			} else {
				regard();
			}
		}
	}
}
