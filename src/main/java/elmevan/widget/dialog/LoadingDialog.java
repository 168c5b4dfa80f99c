/*
 * A loading dialog: each constructor applies a theme and then calls initialize, which inflates the
 * loading layout, binds the animated GIF view and the tip text view, and hides the tip until
 * setTipViewShown(true) is called.
 */
package elmevan.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.gif.GifMovieView;

public class LoadingDialog extends Dialog {
	
	protected GifMovieView imgProgress;
	
	protected TextView txtTip;
	
	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		
		initialize();
	}
	
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		
		initialize();
	}
	
	public LoadingDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, R.style.Dialog);
		
		setCancelable(cancelable);
		setOnCancelListener(cancelListener);
		
		initialize();
	}
	
	protected void initialize() {
		setContentView(R.layout.loading);
		
		imgProgress = (GifMovieView)findViewById(R.id.progress);
		
		txtTip = (TextView)findViewById(R.id.tip);
		txtTip.setVisibility(View.GONE);
	}
	
	public void setTipViewShown(boolean flag) {
		txtTip.setVisibility(flag ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Setting text does not make the tip visible; call setTipViewShown(true) as well.
	 */
	public void setTipText(int resid) {
		txtTip.setText(resid);
	}
	
	public void setTipText(CharSequence text) {
		txtTip.setText(text);
	}
	
	@Override
	public void onBackPressed() {
		// Calls cancel() directly, so Back dismisses the dialog and notifies the cancel listener
		// even when setCancelable(false) was set.
		cancel();
		super.onBackPressed();
	}
}
