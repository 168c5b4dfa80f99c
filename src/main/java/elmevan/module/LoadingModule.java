/*
 * Shows a full-screen dimmed loading layer over a Window and can cancel the HTTP request tied to
 * it. init adds a hidden CenterLayerView wrapping a LoadingPanelView to the window. show and
 * dismiss toggle the layer, while cancel, including a back press, sets isCancel so that onHide
 * cancels the request stored in panel.url through App.http. panel and layer exist only after
 * onCreate has run init.
 */
package elmevan.module;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.widget.LoadingPanelView;

import elmevan.system.ELog;
import elmevan.widget.layer.BaseLayerView;
import elmevan.widget.layer.CenterLayerView;

public class LoadingModule extends elmevan.system.Module<Window> implements BaseLayerView.OnHideListener {
	/**
	 * Set only by cancel and cleared by show and dismiss; onHide reads it to decide whether to
	 * cancel the request.
	 */
	protected boolean isCancel;
	protected int width, height;
	protected LoadingPanelView panel;
	protected CenterLayerView layer;

	public LoadingModule() {
		super();
	}
	
	@Override
	public void onCreate(Window host) {
		super.onCreate(host);
		
		init();
	}
	
	protected void init() {
		Context context = host.getContext();
		Resources res = context.getResources();

		// Panel width is the screen width minus the padding on both sides, e.g. 1080 px with 48 px
		// padding gives 984 px.
		width = res.getDisplayMetrics().widthPixels - res.getDimensionPixelSize(R.dimen.center_layer_target_horizontal_padding) * 2;
		height = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		panel = new LoadingPanelView(context);
		layer = new CenterLayerView(context);
		layer.setOnHideListener(this);
		layer.setBackgroundResource(R.color.transparent_black_50p);
		layer.setPlayAnimation(false);
		layer.setVisibility(View.GONE);
		layer.setTargetView(panel, width, height);
		
		host.addContentView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void show() {
		isCancel = false;
		BaseLayerView.showLayer(layer);
	}
	
	public void show(String url) {
		isCancel = false;
		if (panel != null)
			panel.url = url;
		BaseLayerView.showLayer(layer);
	}

	public void dismiss() {
		isCancel = false;
		BaseLayerView.hideLayer(layer);
	}
	
	public void cancel() {
		isCancel = true;
		BaseLayerView.hideLayer(layer);
	}

	public boolean isShowing() {
		return layer != null && layer.isShown();
	}
	
	public boolean isPlaying() {
		return layer != null && layer.isPlaying();
	}

	public void setOnLoadingHideListener(BaseLayerView.OnHideListener listener) {
		if (layer != null)
			layer.setOnHideListener(listener);
	}
	
	@Override
	public void onPreHide() {
	}
	
	@Override
	public void onHide() {
		if (isCancel)
			disconnect();
		// The url is cleared on every hide, so a later disconnect finds nothing to cancel.
		panel.url = null;
	}
	
	public boolean onBackPressed() {
		boolean result = false;
		if (isShowing()) {
			// While isPlaying is true, the press is consumed but the layer is not cancelled.
			if (!isPlaying())
				cancel();
			
			result = true;
		}
		
		return result;
	}
	
	public void disconnect() {
		if (panel != null && !TextUtils.isEmpty(panel.url))
			disconnect(panel.url);
	}
	
	public void disconnect(String url) {
		if (!TextUtils.isEmpty(url)) {
			try {
				ELog.i(url);
				App.http.cancel(url);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
	}
}
