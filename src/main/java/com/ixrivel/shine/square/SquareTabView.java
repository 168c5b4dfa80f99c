/*
 * Lists squares in a swipeable tab: init works out the cover and avatar pixel sizes, obtainData
 * requests a page from the server with those sizes, and the response is turned into Square objects
 * by json2data. Results and errors reach the tab through handler messages: 1 carries a page
 * wrapper, 0 carries an error text, and -1 is sent empty. The req field holds the request in
 * flight and is shared with the response callbacks, which clear it only while it still points at
 * their own request. getView binds each Square to a reused SquareItemView built with the options
 * set in init.
 */
package com.ixrivel.shine.square;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.shine.AbsTabView;
import com.ixrivel.shine.SwipeListView;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;

import elmevan.system.ELog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广场列表
 *
 */
public class SquareTabView extends AbsTabView<Square> {

	public static final int TYPE_WORLD=0;
	public static final int TYPE_SQUARE=1;

	private DisplayImageOptions coverOptions;
	private DisplayImageOptions avatarOptions;
	private int[] autherSize;

	public SquareTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareTabView(Context context) {
		super(context);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		coverOptions = App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS;
		Resources res = getResources();
		final int radiusRounded = res.getDimensionPixelSize(R.dimen.avatar_size_micro) / 2;
		final RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small),
				radiusRounded, 0);
		avatarOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(0).displayer(new RoundedBitmapDisplayer(radiusRounded))
				.showImageForEmptyUri(drawableRounded).showImageOnFail(drawableRounded).showImageOnLoading(drawableRounded)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();

		int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
		// width left for a row of four covers
		int containerWidht = res.getDisplayMetrics().widthPixels - res.getDimensionPixelSize(R.dimen.shine_square_action_width) - paddingLarge * 4
				- paddingLarge / 2 * 3;
		// Covers are square. With 766 px left, each side is 191, since the remainder of the
		// division by four is dropped.
		final int imgItemSize = containerWidht / 4;
		coverSize = new int[] { imgItemSize, imgItemSize };
		int autherImgSize = res.getDimensionPixelSize(R.dimen.avatar_size_micro);
		autherSize = new int[] { autherImgSize, autherImgSize };
	}

	@Override
	protected List<Square> json2data(JSONArray jsonArray) throws JSONException {
		LinkedList<Square> tmp = new LinkedList<Square>();
		for (int i = 0, length = jsonArray.length(); i < length; i++) {
			Square item = new Square(jsonArray.getJSONObject(i));
			tmp.add(item);
		}
		return tmp;
	}

	@Override
	public boolean obtainData(final int page, final boolean isClear) {
		boolean success = false;
		if (!App.PHONE.isNetworkAvailable()) {
			handler.sendMessage(handler.obtainMessage(0, getResources().getString(R.string.err_network)));
		} else {
			isForceUpdate = false;
			// The loading view is shown only for the first page, and only when the parent list is
			// not already refreshing. The cast expects the parent to be a SwipeListView.
			if (page == 1) {
				@SuppressWarnings("unchecked")
				final SwipeListView<Parcelable> host = (SwipeListView<Parcelable>) (getParent());
				if (!host.isRefreshing()) {
					showLoading();
				}
			}

			// With no signed-in user the token is null. The cover and author sizes from init go
			// with the request.
			req = HTTP.obtainShineSquares(App.SELF == null ? null : App.SELF.getToken(), page, coverSize, autherSize);
			// sent is kept so each callback can tell whether req still holds this request; a newer
			// request stored in req meanwhile is left alone.
			final RequestWrapper sent = req;
			final JsonHttpResponse response = new JsonHttpResponse() {

				@Override
				protected void onComplete(Object data) {
					ELog.i(data.toString());
					try {
						JSONObject jsonData = (JSONObject) data;
						List<Square> items = json2data(jsonData.getJSONArray("res"));
						int nextPage = Integer.parseInt(jsonData.getString("nextPage"));
						Square.InfoListDataWrapper wrapper = new Square.InfoListDataWrapper(page, nextPage, 0, isClear, items);
						handler.sendMessage(handler.obtainMessage(1, wrapper));
						if (req == sent) req = null;
					} catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(0, getResources().getString(R.string.err_obtain_data)));
						if (req == sent) req = null;
					}
				}

				@Override
				protected void onError(int code, String msg, Exception e) {
					ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
					// Code 10 sends empty message -1, code -99998 posts nothing, and every other
					// code posts the server message. req is cleared on every path unless a newer
					// request replaced it.
					if (code == 10) {
						handler.sendEmptyMessage(-1);
					} else if (code != -99998) {
						handler.sendMessage(handler.obtainMessage(0, msg));
					}
					if (req == sent) req = null;
				}
			};

			// Queued asynchronously on the shared client; the callbacks above run later, when the
			// call finishes.
			App.http.newCall(req.request).enqueue(response);
			success = true;
		}
		return success;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Square itemData = adapter.get(position);
		SquareItemView item;
		if (convertView == null) {
			item = new SquareItemView(getContext());
			item.initialize(avatarOptions, coverOptions);
		} else {
			item = (SquareItemView) convertView;
		}
		item.update(itemData, position);
		return item;
	}

	@Override
	public ListDataWrapper<Square> getDataWrapper() {
		return new Square.InfoListDataWrapper(adapter.page, adapter.nextPage, 0, false, adapter.getAll());
	}
}
