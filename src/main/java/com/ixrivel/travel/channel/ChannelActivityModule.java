/*
 * Shows a channel promotion as a full-screen overlay on its host Activity. obtain requests the
 * channel activity list and uses only the first entry. That entry needs both a url and an icon,
 * and the icon is loaded as a bitmap before the overlay is inflated. The overlay is posted to the
 * UI thread, sized to the screen width and added to the window's decor view. Tapping the picture
 * opens the url in the web browser. Any tap removes the overlay and recycles the bitmap, and
 * onDestroyView does the same cleanup.
 */
package com.ixrivel.travel.channel;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.Config;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.webbrowser.WebBrowserActivity;

import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.system.HSZEventListener;
import elmevan.system.Module;
import elmevan.util.SyncOnClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelActivityModule
		extends Module<Activity> {
	
	private View btnClose;
	private ImageView imgPicture;
	private ViewGroup rootContainer;
	
	/** 标题 **/
	private String title;
	/** 跳转Url **/
	private String url;
	/** 图片URL **/
	private String pictureUrl;
	/** 图片 **/
	private Bitmap bitmapPicture;
	
	private HSZEventListener onShownListener;
	
	public void setOnShownListener(HSZEventListener onShownListener) {
		this.onShownListener = onShownListener;
	}
	
	@Override
	public void onDestroyView() {
		// The view is removed before the bitmap is recycled, so the ImageView is no longer drawn
		// with a recycled bitmap.
		removeViewFromHost();
		recycle();
		super.onDestroyView();
	}
	
	public void obtain() {
		
		if (host == null || host.isFinishing()) {
			return;
		}
		
		// The screen width in pixels and a zero are passed as the size pair for the request.
		final RequestParams params = HTTP.obtainChannelActivities(new int[]{host.getResources().getDisplayMetrics().widthPixels, 0});
		if(params != null){
			Request request = params.toRequestBuilder().build();
			Call call = App.http.newCall(request);
			call.enqueue(new JsonHttpResponse() {
				
				@Override
				protected void onComplete(Object data) {
					ELog.i(data.toString());
					try {
						JSONObject result = (JSONObject) data;
						JSONArray array = result.optJSONArray("list");
						
						// If list is absent, optJSONArray yields null and the resulting exception
						// is caught and logged, so no overlay appears.
						if (array.length() > 0) {
							
							JSONObject obj = array.getJSONObject(0);
							// getString throws when title is missing, which also ends in the
							// catch.
							title = obj.getString("title");
							url = obj.optString("url");
							pictureUrl = obj.optString("icon");
							if(TextUtils.isEmpty(url) || TextUtils.isEmpty(pictureUrl)){
								return;
							}
							
							// loadImageSync blocks until the bitmap is loaded and leaves it null
							// when loading fails.
							loadImage(pictureUrl);
							
							loadView();
							if (host == null || host.isFinishing()) {
								return;
							}
							// Without a bitmap nothing is shown, since showPopupWindow divides by
							// its width.
							if(bitmapPicture == null){
								return;
							}
							Config.setChannel(App.getChannel());
							// Posted to the UI thread because it changes view layout and adds
							// views to the window.
							host.runOnUiThread(showPopupWindow);
						}
					} catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();
					}
				}
				
				@Override
				protected void onError(int error, String msg, Exception e) {
					ELog.e("Error:" + error + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
				}
			});
		}
	}
	
	private void loadImage(final String imageUrl) {
		bitmapPicture = ImageLoader.getInstance()
				.loadImageSync(imageUrl);
	}
	
	private void loadView() {
		rootContainer = (ViewGroup) View.inflate(host, R.layout.ad_popup_window, null);
		rootContainer.setOnClickListener(onClickListener);
		
		imgPicture = (ImageView) rootContainer.findViewById(R.id.ad_picture);
		imgPicture.setOnClickListener(onClickListener);
		
		btnClose = rootContainer.findViewById(R.id.ad_close);
		btnClose.setOnClickListener(onClickListener);
	}
	
	private ViewGroup getHostRootView() {
		ViewGroup rootView = null;
		
		if (host != null && !host.isFinishing()) {
			View view = host.getWindow().getDecorView();
			if (view != null && (view instanceof ViewGroup)) {
				rootView = (ViewGroup) view;
			}
		}
		
		return rootView;
	}
	
	private void addViewToHost() {
		if (rootContainer != null) {
			ViewGroup rootView = getHostRootView();
			if (rootView != null) {
				// -1 is MATCH_PARENT, so the overlay covers the whole decor view.
				rootView.addView(rootContainer, -1, -1);
			}
		}
	}
	
	private void removeViewFromHost() {
		if (rootContainer != null) {
			ViewGroup rootView = getHostRootView();
			if (rootView != null) {
				rootView.removeView(rootContainer);
			}
		}
	}

	private void recycle() {
		if (bitmapPicture != null
				&& !bitmapPicture.isRecycled()) {
			// Nulling the field after recycling lets a later call, such as a click followed by
			// onDestroyView, skip safely.
			bitmapPicture.recycle();
			bitmapPicture = null;
		}
	}
	
	private final Runnable showPopupWindow = new Runnable() {
		
		@Override
		public void run() {
			if (host != null) {
				Resources res = host.getResources();
				// 重新设置图片宽高。
				ViewGroup.LayoutParams layoutParams = imgPicture.getLayoutParams();
				// The width keeps padding_super on both sides, and the height keeps the bitmap's
				// aspect ratio. For example, 1080px screen width with 30px padding gives 1020. A
				// 600x300 bitmap then gives a height of 1020*300/600 = 510.
				layoutParams.width = res.getDisplayMetrics().widthPixels 
						- res.getDimensionPixelSize(R.dimen.padding_super) * 2;
				layoutParams.height = 
						layoutParams.width 
						* bitmapPicture.getHeight()
						/ bitmapPicture.getWidth();
				imgPicture.requestLayout();
				
				imgPicture.setImageBitmap(bitmapPicture);
				
				addViewToHost();
			}
		}
	};
	
	private final View.OnClickListener onClickListener = new SyncOnClickListener() {
		
		@Override
		public void handleEvent(View v) {
			if (v == imgPicture) {
				WebBrowserActivity.start(v.getContext(), title, url, null, null);
			}
			
			// Taps on the picture, the close button or the background all dismiss the overlay.
			removeViewFromHost();
			recycle();
		}
	};
}
