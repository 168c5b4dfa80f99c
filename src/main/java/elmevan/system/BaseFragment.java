/*
 * Base Android fragment that tracks its BaseActivity host, finds the status bar height, and
 * manages a centered loading overlay, one pending HTTP request, analytics page tracking, toasts
 * and permission callbacks. onAttach stores the host, then onCreate reads the status bar height
 * and posts a runnable to the decor view that fills in a fallback height and calls onInitialized.
 * Subclasses must assign root to a ViewGroup before calling initLoading. Hiding the overlay
 * cancels req through disconnect, and onDestroy hides the overlay and cancels req.
 */
package elmevan.system;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.umeng.analytics.MobclickAgent;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.travel.widget.LoadingPanelView;

import elmevan.system.easypermission.EasyPermissions;
import elmevan.widget.HSZToast;
import elmevan.widget.dialog.LoadingDialog;
import elmevan.widget.layer.BaseLayerView;
import elmevan.widget.layer.CenterLayerView;

import java.lang.reflect.Field;
import java.util.List;

public class BaseFragment extends Fragment implements CommonParams, Handler.Callback, DialogInterface.OnCancelListener, EasyPermissions.PermissionCallbacks {

	/**
	 * Pixel height of the status bar, which stays 0 until the reflection lookup or the posted
	 * fallback fills it in.
	 */
	protected int heightStatusBar;

	/**
	 * Set in onAttach and cleared in onDetach, so methods that use it check for null.
	 */
	protected BaseActivity host;

	protected View root;

	/**
	 * Lets showToast skip toasts once onDestroy has run.
	 */
	protected boolean isDestroyed;

	/**
	 * The request that can be cancelled by its tag through disconnect, onCancel or onDestroy.
	 */
	protected RequestWrapper req;

	protected LoadingDialog dialogLoading;

	protected int heightLoading;
	protected int widthLoading;
	protected LoadingPanelView viewLoadingPanel;
	protected CenterLayerView layerLoading;

	/**
	 * Message codes for subclasses; the base handleMessage ignores the message content.
	 */
	protected final int HANDLER_TOKEN_INVALID = -1;
	protected final int HANDLER_TOAST = 0;
	protected final int HANDLER_UPDATE = 1;

	/**
	 * Created with the no-argument Handler constructor, so it uses the looper of the constructing
	 * thread and sends messages to handleMessage.
	 */
	protected final Handler handler = new Handler(this);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that is not a BaseActivity throws ClassCastException here.
		host = (BaseActivity) activity;
	}

	@Override
	public void onDetach() {
		host = null;
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initialize reads host, which onAttach has already set by this point in the lifecycle.
		initialize();
		isDestroyed = false;
	}

	private void initialize() {
		// Read the status bar height from the internal dimen resource; fall back to the visible frame top
		try {
			// If any reflection step throws, heightStatusBar stays 0 and the posted runnable below
			// uses the fallback.
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			Field field = clazz.getField("status_bar_height");
			int id = field.getInt(object);
			heightStatusBar = getResources().getDimensionPixelSize(id);
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(host, e);
		}
		final View decor = host.getWindow().getDecorView();
		// The runnable runs later on the UI thread, and onInitialized is called whether or not the
		// reflection step worked.
		decor.post(new Runnable() {
			@Override
			public void run() {
				if (heightStatusBar == 0) {
					final Rect frame = new Rect();
					decor.getWindowVisibleDisplayFrame(frame);
					// The top of the visible window frame is where the status bar ends.
					heightStatusBar = frame.top;
				}
				onInitialized();
			}
		});
	}

	protected void onInitialized() {
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning true marks every message as handled.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name is the simple class name, so each subclass is tracked as its own page.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onDestroy() {
		isDestroyed = true;
		dismissLoadingDialog();

		if (req != null && req.request != null) {
			// req is set to null after cancelling, so a later disconnect finds nothing to cancel.
			App.http.cancel(req.request.tag());
			req = null;
		}

		super.onDestroy();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (req != null && req.request != null) {
			try {
				App.http.cancel(req.request.tag());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// req is cleared in the finally block, so it is dropped even if cancel throws.
				req = null;
			}
		}
	}

	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Passes this fragment as the receiver for the permission callbacks.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
	}

	protected void initLoading() {
		final Resources res = getResources();
		// The panel width is the screen width minus the padding on each side; for example, 1080 px
		// minus 2 × 48 px gives 984 px.
		widthLoading = res.getDisplayMetrics().widthPixels - res.getDimensionPixelSize(R.dimen.center_layer_target_horizontal_padding) * 2;
		heightLoading = ViewGroup.LayoutParams.WRAP_CONTENT;
		viewLoadingPanel = new LoadingPanelView(host);
		layerLoading = new CenterLayerView(host);
		layerLoading.setOnHideListener(onBaseLoadingHideListener);
		layerLoading.setBackgroundResource(R.color.transparent_black_30p);
		layerLoading.setPlayAnimation(false);
		layerLoading.setVisibility(View.GONE);
		layerLoading.setTargetView(viewLoadingPanel, widthLoading, heightLoading);
		((ViewGroup) root).addView(layerLoading, new ViewGroup.LayoutParams(-1, -1));
	}

	public BaseActivity getBaseActivity() {
		return host;
	}

	public void showLoading() {
		showLayer(layerLoading);
	}

	/**
	 * The loading panel keeps url, as BaseActivity's does.
	 */
	public void showLoading(String url) {
		// The url is stored only if initLoading has already created the panel.
		if (viewLoadingPanel != null)
			viewLoadingPanel.url = url;
		showLayer(layerLoading);
	}

	public void dismissLoading() {
		hideLayer(layerLoading);
	}

	/**
	 * This shows the overlay layer; it does not use the dialogLoading field.
	 */
	public void showLoadingDialog() {
		showLayer(layerLoading);
	}
	public void dismissLoadingDialog() {
		hideLayer(layerLoading);
	}

	public boolean isShownLoading() {
		return layerLoading != null && layerLoading.isShown();
	}

	protected final BaseLayerView.OnHideListener onBaseLoadingHideListener = new BaseLayerView.OnHideListener() {

		@Override
		public void onPreHide() {
		}

		@Override
		public void onHide() {
			// Closing the overlay cancels req unless setOnLoadingHideListener has replaced this
			// listener.
			disconnect();
		}
	};

	public void setOnLoadingHideListener(BaseLayerView.OnHideListener listener) {
		if (layerLoading != null) {
			layerLoading.setOnHideListener(listener);
		}
	}

	public void showLayer(BaseLayerView layer) {
		// A layer that is still animating is left as it is, so repeated calls during an animation
		// do nothing.
		if (layer != null && !layer.isShown() && !layer.isPlaying()) {
			layer.show();
		}
	}

	public void hideLayer(BaseLayerView layer) {
		if (layer != null && layer.isShown() && !layer.isPlaying()) {
			layer.hide();
		}
	}

	public boolean isLayerShow(BaseLayerView layer) {
		// A layer that is still animating counts as shown.
		return layer != null && (layer.isShown() || layer.isPlaying());
	}

	public void disconnect() {
		disconnect(req);
	}

	/**
	 * Unlike onCancel, this leaves the req field set after cancelling.
	 */
	public void disconnect(RequestWrapper req) {
		if (req != null && req.request != null) {
			try {
				ELog.i("");
				App.http.cancel(req.request.tag());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void showToast(CharSequence text, int duration) {
		if (host != null && !isDestroyed) {
			HSZToast.makeText(host, text, duration).show();
		}
	}

	public void showToast(int resId, int duration) {
		if (host != null && !isDestroyed) {
			HSZToast.makeText(host, resId, duration).show();
		}
	}

	protected void hideSoftKeyboard(IBinder windowToken) {
		if (host != null) {
			InputMethodManager imm = (InputMethodManager) host.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// Flag 0 hides the keyboard with no extra conditions.
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}
}
