/*
 * Shows a web page in a panel that is dismissed through the layer it belongs to. init inflates the
 * layout, sets the web view to a single-column overview layout and installs a custom
 * WebViewClient, then wires the close image to hide(). update(url) queues a load on the web view.
 * Navigation is intercepted: tel: links open the dialer, youputrip: links go to the system as a
 * view intent, and any other URL gets cookies set and is loaded in place. A page whose URL
 * contains "closeWindow=1" hides the panel instead, and hide only has an effect after setLayerView
 * has supplied a layer.
 */
package com.ixrivel.travel.destination.detail;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.travel.R;

import elmevan.util.SyncOnClickListener;
import elmevan.widget.BaseWebView;
import elmevan.widget.layer.BaseLayerView;

public class CityCurrentMessagePanelView extends FrameLayout {
	
	/**
	 * Layer that owns this panel; it stays null until setLayerView is called, and while it is null
	 * hide() does nothing.
	 */
	protected BaseLayerView viewLayer;
	private BaseWebView webView;
	private ImageView btnColse;

	public CityCurrentMessagePanelView(final Context context) {
		super(context);
		init(context);
	}

	public CityCurrentMessagePanelView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CityCurrentMessagePanelView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Every constructor ends here, so each inflation path gets the same setup; the inflated layout
	 * must contain views with ids web and close, since both are cast and used without a null
	 * check.
	 */
	private void init(final Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.destination_detail_city_current_message, this, true);
		
		webView = (BaseWebView)findViewById(R.id.web);
		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		// getWebViewClient is protected, so a subclass can replace the navigation handling
		// installed here.
		webView.setWebViewClient(getWebViewClient());
		
		btnColse = (ImageView) findViewById(R.id.close);
		btnColse.setOnClickListener(clickListener);
	}
	
	private final OnClickListener clickListener = new SyncOnClickListener() {
		
		@Override
		public void handleEvent(View v) {
			hide();
		}
	};
	
	protected WebViewClient getWebViewClient() {
		return new NBSWebViewClient() {

			@Override
			public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
				Context context = getContext();
				if (context != null) {
					// The marker is matched anywhere in the URL, so a query such as
					// "?closeWindow=1" hides the panel, and the start is then not passed on to the
					// superclass.
					if (url.contains("closeWindow=1")) {
						hide();
					} else {
						super.onPageStarted(view, url, favicon);
					}
				} else {
					super.onPageStarted(view, url, favicon);
				}
			}
			
			@Override
			public void onPageFinished(final WebView view, final String url) {
				Context context = getContext();
				if (context != null) {
					super.onPageFinished(view, url);
				} else {
					super.onPageFinished(view, url);
				}
			}
			
			@Override
			public void onLoadResource(WebView view, String url) {
				Context context = getContext();
				if (context != null) {
					super.onLoadResource(view, url);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				Context context = getContext();
				if (context == null) {
					return false;
				}
				
				if (url.startsWith("tel:")) {
					// The current load is stopped before the number goes to the dialer, and
					// ACTION_DIAL only prefills the number without placing a call; if no dialer
					// exists, the failure is reported to the analytics agent and logged.
					view.stopLoading();
					Uri number = Uri.parse(url);
					Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
					try {
						context.startActivity(callIntent);
					} catch (ActivityNotFoundException e) {
						MobclickAgent.reportError(context.getApplicationContext(), e.getMessage());
						e.printStackTrace();
					}
				} else if (url.startsWith("youputrip:")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						context.startActivity(intent);
					} catch (Exception e) {
						MobclickAgent.reportError(context.getApplicationContext(), e.getMessage());
						e.printStackTrace();
					}
				} else {
					// Cookies are set for the target URL before it is loaded, so the request
					// carries them; the load only happens when the view is a BaseWebView.
					BaseWebView.setCookies(context, url, null);
					if (view instanceof BaseWebView) {
						((BaseWebView)view).loadUrl(url);
					}
				}
				return true;
			}
		};
	}
	
	public void update(final String url) {
		// Posting defers the load to the view's UI-thread queue, so update can be called from any
		// thread.
		webView.post(new Runnable() {
			
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}
	
	public void setLayerView(final BaseLayerView layerView) {
		this.viewLayer = layerView;
	}
	
	/**
	 * Reached from the close button and from the closeWindow marker.
	 */
	protected void hide() {
		if (viewLayer != null) {
			viewLayer.hide();
		}
	}
}
