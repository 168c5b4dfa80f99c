/*
 * Shows the nearby results as a web page in a BaseWebView. The URL comes from the arguments or
 * saved state, and setFilterData replaces it and reloads. Each load is posted to the WebView and
 * sets cookies for its URL first. The client closes the activity for URLs containing
 * closeWindow=1, sends tel: links to the dialer and opens PlaceActivity for poiShow/?id= links.
 * Other links load in the same view, with cookies set only for the page's own host. A loading
 * indicator is shown when a page starts and dismissed when it finishes.
 */
package com.ixrivel.travel.nearby;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.ixrivel.travel.poi.PlaceActivity;

import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.widget.BaseWebView;

/**
 * 周边地图模式Fragment
 */
@SuppressLint("SetJavaScriptEnabled")
public class NearMapFragment extends BaseFragment
{
	
	private WebView web;
	private String url;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(savedInstanceState == null)
		{
			Bundle bundle = getArguments();
			url = bundle.getString("url");
		}else
		{
			url = savedInstanceState.getString("url");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The WebView kept in root is returned again on view recreation, so the loaded page is
		// kept.
		if(root != null)
		{
			return root;
		}
		
		web = new BaseWebView(host);
		web.setWebViewClient(getWebViewClient());
		root = web;
		
		initLoading();
		return root;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Posting queues the load on the WebView's message queue instead of running it inside view
		// creation.
		web.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Cookies are set before loadUrl so the first request to this URL carries them.
				BaseWebView.setCookies(host, url, null);
				web.loadUrl(url);
			}
		});
	}
	
	/**
	 * 设置筛选项数据
	 * @param url Url地址
	 */
	public void setFilterData(final String url)
	{
		// The new URL is stored so onSaveInstanceState and isPageHost use it from now on.
		this.url = url;
		web.post(new Runnable()
		{
			@Override
			public void run()
			{
				BaseWebView.setCookies(host, url, null);
				web.loadUrl(url);
			}
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putString("url", url);
		super.onSaveInstanceState(outState);
	}
	
	protected WebViewClient getWebViewClient()
	{
		return new NBSWebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				if(url.contains("closeWindow=1"))
				{
					getActivity().finish();
				}else if(url.startsWith("tel:"))
				{
					// Loading is stopped so the WebView does not try to open the tel: URL itself.
					// The dialer gets it instead.
					view.stopLoading();
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}else
				{
					showLoading();
					super.onPageStarted(view, url, favicon);
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				dismissLoading();
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onLoadResource(WebView view, String url)
			{
				super.onLoadResource(view, url);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				ELog.i(url);
				// The text after the template, up to the next '&' or '#', is parsed as an int id.
				// For example, ".../poiShow/?id=42" and ".../poiShow/?id=42&x=1" open place 42.
				String template = "poiShow/?id=";
				int index = url.indexOf(template);
				if(index != -1)
				{
					String id = url.substring(index + template.length()).split("[&#]")[0];
					PlaceActivity.start(getActivity(), Integer.parseInt(id));
					return true;
				}
				
				// Only links on the same host as the current page URL get cookies. Links to other
				// hosts are loaded without them.
				if(isPageHost(url))
				{
					BaseWebView.setCookies(host, url, null);
				}
				// Loading the URL here and returning true keeps every non-place link inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}
		};
	}
	
	private boolean isPageHost(String target)
	{
		// With no page URL or no target, the hosts count as different, so no cookies are set.
		if(url == null || target == null)
		{
			return false;
		}
		String pageHost = Uri.parse(url).getHost();
		// Hosts are compared ignoring case, so two hosts that differ only in letter case count as
		// the same page host.
		return pageHost != null && pageHost.equalsIgnoreCase(Uri.parse(target).getHost());
	}
}
