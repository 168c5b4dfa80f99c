/*
 * A reusable list row that shows a small image, a title of up to two lines and an action button on
 * the right, leaving subclasses to bind data of type T and run the button's work. The constructor
 * builds the child views and a Handler on this view. update(T) stores new data and calls the
 * abstract update() to redraw. A button click reaches doAction(), which checks the host activity,
 * the network and App.SELF before disabling the button. Messages posted to handler come back
 * through handleMessage, which re-enables the button and then shows a toast, calls update(Message)
 * or calls LoginActivity.handleTokenInvalid().
 */
package com.ixrivel.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.style.StyleTools;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;

import elmevan.http.HttpRequest;
import elmevan.system.BaseActivity;
import elmevan.widget.HSZButton;
import elmevan.widget.HSZTextView;

public abstract class AbsItemView<T> extends RelativeLayout implements View.OnClickListener, Handler.Callback, DialogInterface.OnCancelListener {
	
	/**
	 * These message codes are matched against msg.what in handleMessage; -1 keeps the
	 * token-invalid code apart from 0 and 1.
	 */
	protected final int HANDLER_TOKEN_INVALID = -1;
	protected final int HANDLER_TOAST = 0;
	protected final int HANDLER_UPDATE = 1;
	
	/**
	 * It is built with this as its callback, so every message sent to it lands in handleMessage.
	 */
	protected final Handler handler;

	protected ImageView img;
	protected TextView txtText;
	protected Button btnAction;
	
	/**
	 * This is compared by reference in update(T), not with equals.
	 */
	protected T data;
	/**
	 * In this class it is only closed and cleared, by onCancel; nothing here assigns it.
	 */
	protected HttpRequest req;
	protected DisplayImageOptions options;
	
	public AbsItemView(Context context) {
		this(context, null, 0);
	}

	public AbsItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AbsItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		handler = new Handler(this);
		// createView is called from the constructor, so an override runs before any subclass field
		// initializers have run.
		createView(context);
	}
	
	protected void createView(Context context) {
		Resources res = getResources();
		int paddingDefault = res.getDimensionPixelSize(R.dimen.padding_default);
		int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
		int imageSize = res.getDimensionPixelSize(R.dimen.avatar_size_micro);
		
		setPadding(paddingLarge, paddingDefault, paddingLarge, paddingDefault);
		{
			LayoutParams params = new LayoutParams(imageSize, imageSize);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			img = new ImageView(context);
			img.setId(R.id.image);
			addView(img, params);
		}
		{
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.rightMargin = paddingDefault;
			params.leftMargin = paddingDefault;
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			// LEFT_OF names R.id.action before the button exists; RelativeLayout resolves sibling
			// ids at layout time, so this order works.
			params.addRule(RelativeLayout.LEFT_OF, R.id.action);
			params.addRule(RelativeLayout.RIGHT_OF, R.id.image);
			params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
			txtText = new HSZTextView(context);
			txtText.setId(R.id.title);
			txtText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
			txtText.setTextColor(res.getColor(R.color.text_black));
			txtText.setMaxLines(2);
			txtText.setGravity(Gravity.CENTER_VERTICAL);
			txtText.setEllipsize(TextUtils.TruncateAt.END);
			addView(txtText, params);
		}
		{
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			btnAction = new HSZButton(context);
			btnAction.setId(R.id.action);
			btnAction.setOnClickListener(this);
			// The button uses this as its click listener, so its clicks go through onClick to
			// doAction.
			StyleTools.applyRegardButtonStyle(btnAction);
			addView(btnAction, params);
		}
	}
	
	/**
	 * When shown, the title is anchored to the left of the button with a padding_default margin.
	 * When hidden, LEFT_OF is cleared by passing 0 and the title is anchored to the parent's right
	 * edge with a padding_super margin, so it takes the freed space.
	 */
	public void setActionButtonVisibility(boolean isShow) {
		if (isShow) {
			LayoutParams params = (LayoutParams) txtText.getLayoutParams();
			params.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_default);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params.addRule(RelativeLayout.LEFT_OF, R.id.action);
			// setLayoutParams is called again so the changed rules cause a new layout pass.
			txtText.setLayoutParams(params);
			btnAction.setVisibility(VISIBLE);
		} else {
			LayoutParams params = (LayoutParams) txtText.getLayoutParams();
			params.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_super);
			params.addRule(RelativeLayout.LEFT_OF, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			txtText.setLayoutParams(params);
			btnAction.setVisibility(GONE);
		}
	}
	
	public void setDisplayImageOptions(DisplayImageOptions options) {
		this.options = options;
	}

	/**
	 * Each call returns a new grey foreground span, meant for a secondary part of a title.
	 */
	public static CharacterStyle createDefaultSecondTextSpan(Context context) {
		return new ForegroundColorSpan(context.getResources().getColor(R.color.text_grey_dark));
	}
	
	/**
	 * This runs for HANDLER_UPDATE messages and does nothing by default.
	 */
	protected void update(Message msg) {
		
	}
	
	/**
	 * Redraws only when the reference changes. Passing the same object twice calls update() once.
	 * A null argument after non-null data stores null and redraws. While data is null, every call
	 * redraws, even with null.
	 */
	public void update(T data) {
		if (this.data == null || this.data != data) {
			this.data = data;
			update();
		}
	}

	/**
	 * 
	 * @return if start action successful, return true, otherwise return false
	 */
	protected boolean doAction() {
		boolean started = false;
		Context context = getContext();
		BaseActivity activity = context instanceof BaseActivity ? (BaseActivity) context : null;
		// Without data, or when the context is not a live BaseActivity, it returns false silently.
		if (data != null && activity != null && !activity.isDestroy()) {
			if (!App.PHONE.isNetworkAvailable()) {
				BaseActivity.showToast(context, R.string.err_network, Toast.LENGTH_SHORT);
			} else {
				if (App.SELF == null) {
					BaseActivity.showToast(context, R.string.please_login, Toast.LENGTH_SHORT);
					activity.startActivity(new Intent(context, LoginActivity.class));
				} else {
					// Only handleMessage re-enables the button. After doAction returns true, some
					// message must reach handler, or the button stays disabled.
					btnAction.setEnabled(false);
					started = true;
				}
			}
		}
		return started;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		Context context = getContext();
		BaseActivity activity = context instanceof BaseActivity ? (BaseActivity) context : null;
		// Messages that arrive after the data is cleared or the activity is destroyed are dropped,
		// and the button is left as it is. True is still returned, so the message counts as
		// handled.
		if (data != null && activity != null && !activity.isDestroy()) {
			btnAction.setEnabled(true);
			if (msg.what == HANDLER_TOAST) {
				// For HANDLER_TOAST, msg.obj must be non-null, because its toString() becomes the
				// toast text.
				BaseActivity.showToast(context, msg.obj.toString(), Toast.LENGTH_SHORT);
			} else if (msg.what == HANDLER_UPDATE) {
				update(msg);
			} else if (msg.what == HANDLER_TOKEN_INVALID) {
				LoginActivity.handleTokenInvalid();
			}
		}
		return true;
	}
	
	protected abstract void update();

	@Override
	public void onCancel(DialogInterface dialog) {
		// The null check makes a second cancel do nothing, and finally clears req even if close()
		// throws.
		if (req != null) {
			try {
				req.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				req = null;
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The trace enter and exit calls bracket the click; exit runs once on this single return
		// path.
		NBSEventTraceEngine.onClickEventEnter(view, this);
		if (view == btnAction) {
			doAction();
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	public T getData() {
		return data;
	}
}
