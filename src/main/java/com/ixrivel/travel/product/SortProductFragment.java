/*
 * Shows the product categories of one country and city as a four-column grid of image cards, with
 * an empty-state image when no categories arrive. On first creation it reads the place from the
 * fragment arguments and requests the category list over HTTP. The callback parses the response
 * and posts the result through the handler, and handleMessage turns that message into an adapter
 * refill. The place, destination id and loaded list survive a state save, so a restored fragment
 * refills the grid without a new request. Tapping a card opens the product list for that category
 * and queues a classify statistic.
 */
package com.ixrivel.travel.product;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.filter.DefaultImageItemData;
import com.ixrivel.tehui.list.TehuiListActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.widget.ImageCardView;

import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.widget.list.HSZAbstractListViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新旅行-分类Fragment
 */
public class SortProductFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Column count for the grid, also used to split the screen width into item widths.
	 */
	private final int ROW_NUM = 4;

	/**
	 * Cover size sent with the product request; width and height are both the gallery image
	 * dimension.
	 */
	private int[] coverSize;
	private AdapterImpl adapter;
	private GridView gridView;
	private ImageView imgEmpty;

	private int padding;
	private int paddingSmall;
	private int cityId;
	private int countryId;
	private String destinationId;
	private String placeName;
	private int itemSize;
	private int avatarSize;

    public SortProductFragment() {
    	adapter = new AdapterImpl();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// The layout is built once and kept in root, so a later call returns the same view tree
		// instead of building a new one.
		if (root != null) {
			view = root;
		} else {
			FrameLayout layout = new FrameLayout(getActivity());
			root = view = layout;

			padding = getResources().getDimensionPixelSize(R.dimen.padding_default);
			paddingSmall = getResources().getDimensionPixelSize(R.dimen.padding_small);

			// The screen width, minus the padding left of, between and right of the four columns
			// (five gaps), is split evenly. With 1080 px and 20 px padding, (1080 - 100) / 4 = 245
			// px, and a 10 px small padding leaves a 225 px image. Integer division drops any
			// remainder.
			itemSize = (getResources().getDisplayMetrics().widthPixels - padding * (ROW_NUM + 1)) / ROW_NUM;
			avatarSize = itemSize - paddingSmall * 2;

			int width = getResources().getDimensionPixelSize(R.dimen.travel_product_gallery_item_image_height);
			final int height = width;
			coverSize = new int[] {width, height};

			// The empty-state image starts hidden and is centred horizontally over the grid;
			// update shows it for a null or empty list.
			imgEmpty = HSZAbstractListViewAdapter.createImageDefaultEmptyView(getActivity(), R.drawable.result_default);
			imgEmpty.setVisibility(View.GONE);

			gridView = new GridView(host);
			gridView.setPadding(padding, padding, padding, padding);
			gridView.setNumColumns(ROW_NUM);
			gridView.setHorizontalSpacing(padding);
			gridView.setVerticalSpacing(padding);
		    gridView.setSelector(new ColorDrawable(0));
		    gridView.setAdapter(adapter);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			layout.addView(gridView, params);

			params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			layout.addView(imgEmpty, params);

			initLoading();
		}

		return view;
	}

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
    	// Only a fresh start hits the network; a restore rebuilds the grid from the saved list.
    	// The argument keys (data, index, title) differ from the saved-state keys (id, index,
    	// title, tid).
    	if (savedInstanceState == null) {
			Bundle bundle = getArguments();
			if (bundle != null) {
				countryId = bundle.getInt("data");
				cityId = bundle.getInt("index");
				placeName = bundle.getString("title");
			}

    		obtainData();
    	} else {
    		countryId = savedInstanceState.getInt("id");
    		cityId = savedInstanceState.getInt("index");
    		placeName = savedInstanceState.getString("title");
    		destinationId = savedInstanceState.getString("tid");
    		@SuppressWarnings("unchecked")
			List<DefaultImageItemData> tmp = savedInstanceState.getParcelableArrayList("data");
    		update(tmp);
    	}
    }

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		bundle.putInt("id", countryId);
		bundle.putInt("index", cityId);
		bundle.putString("title", placeName);
		bundle.putString("tid", destinationId);
		// DefaultImageItemData must be Parcelable for this list to be stored; onViewCreated reads
		// it back under the same key.
		bundle.putParcelableArrayList("data", adapter.data);
	}

	@Override
	public boolean handleMessage(Message handlerMsg) {
		// The loading indicator is dismissed for every message. A what of 0 carries an error text
		// shown as a short toast, and a what of 1 carries the parsed category list.
		dismissLoading();
		switch (handlerMsg.what) {
		case 0:
			showToast(handlerMsg.obj.toString(), Toast.LENGTH_SHORT);
			break;
		case 1:
			@SuppressWarnings("unchecked")
			ArrayList<DefaultImageItemData> tmp = (ArrayList<DefaultImageItemData>)handlerMsg.obj;
			update(tmp);
			break;
		default:
			break;
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		 NBSEventTrace.onClickEvent(v);
		if (v instanceof ImageCardView) {
			DefaultImageItemData data = (DefaultImageItemData)v.getTag();
			if (data != null) {
				// Locks the adapter as update does, so click handling does not interleave with a
				// refill of the adapter list.
				synchronized (adapter) {
					TehuiListActivity.start(host, data.getId(), destinationId);

					// The two arrays are parallel, so the key at each position names the id at the
					// same position: country_id, city_id and type_id. The position argument is -1.
					JSONArray statisticsType = new JSONArray();
					statisticsType.put("country_id");
					statisticsType.put("city_id");
					statisticsType.put("type_id");
					JSONArray statisticsId = new JSONArray();
					statisticsId.put(countryId);
					statisticsId.put(cityId);
					statisticsId.put(data.getId());
					StatisticsBuilder stat = StatisticsBuilder.getIntstance().statistics(host.getApplicationContext(), "product", "classify", statisticsType, statisticsId, -1);
					StatisticsBackstageExecutor.submitBackstageTask(stat);
				}
			}
		}
	}

	private void update(List<DefaultImageItemData> list) {
		// A null or empty list shows the empty image and leaves the adapter contents as they were.
		if (list == null || list.isEmpty()) {
			imgEmpty.setVisibility(View.VISIBLE);
		} else {
			synchronized (adapter) {
				// The adapter's final list is refilled in place, then notifyDataSetChanged redraws
				// the grid.
				adapter.data.clear();
				adapter.data.addAll(list);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void obtainData() {
		// Without a network connection only a toast is shown and no request is made.
		if (App.PHONE.isNetworkAvailable() == false) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		} else {
			req = HTTP.obtainTravelProducts(countryId, cityId, coverSize);
			OkHttpClient http = App.http;
			Request request = req.request;
			// The call goes through the instrumentation wrapper when the client is an OkHttpClient
			// and is created directly otherwise. Either way enqueue runs it asynchronously.
			Call call = http instanceof OkHttpClient ? NBSOkHttp2Instrumentation.newCall(http, request) : http.newCall(request);
			call.enqueue(new JsonHttpResponse() {

				@Override
				protected void onComplete(Object data) {
					ELog.i(data.toString());

					try {
						JSONObject obj = (JSONObject)data;
						// Any parse failure, including a missing type array or a non-object
						// response, becomes a what 0 message carrying the generic fetch-error
						// text.
						ArrayList<DefaultImageItemData> tmp = json2data(obj);
						handler.sendMessage(handler.obtainMessage(1, tmp));
					} catch (Exception e) {
						handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
					}

					// req is cleared after both success and error, once the response has been
					// handled.
					req = null;
				}

				@Override
				protected void onError(int errCode, String errMsg, Exception exception) {
					ELog.e("Error:" + errCode + " Msg:" + errMsg + " Exception:" + (exception == null ? null : exception.getMessage()));
					// -99998: request was cancelled, no message shown
					if (errCode != -99998) {
						handler.sendMessage(handler.obtainMessage(0, errMsg));
					}

					req = null;
				}
			});
		}
	}


	private ArrayList<DefaultImageItemData> json2data(JSONObject obj) throws Exception {
		ArrayList<DefaultImageItemData> tmp = new ArrayList<>();
		// As a side effect, the response's tid becomes the destination id that is passed to the
		// product list on click and kept across state saves.
		destinationId = obj.optString("tid");
		JSONArray objs = obj.optJSONArray("type");
		// One item per element of the type array, in response order.
		for (int i = 0; i < objs.length(); ++i) {
			tmp.add(new DefaultImageItemData(objs.getJSONObject(i)));
		}
		return tmp;
	}

	private class AdapterImpl extends BaseAdapter {

		public final ArrayList<DefaultImageItemData> data;

		AdapterImpl() {
			data = new ArrayList<>();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public DefaultImageItemData getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so an id does not stay with its item across a refill.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DefaultImageItemData data = getItem(position);
			ImageCardView item;
			// New cards are styled, sized and given the click listener once. Recycled cards only
			// get their image, name and tag rebound below.
			if (convertView == null) {
				convertView = item = new ImageCardView(host);
				item.setBackgroundResource(R.drawable.round_rect_white_bg);

				ImageView img = item.getImageView();
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// The casts assume ImageCardView lays out its image and text inside a
				// LinearLayout.
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)img.getLayoutParams();
				p.width = avatarSize;
				p.height = avatarSize;
				p.gravity = Gravity.CENTER_HORIZONTAL;
				p.leftMargin = paddingSmall;
				p.rightMargin = paddingSmall;
				p.topMargin = paddingSmall;
				img.setLayoutParams(p);

				TextView txt = item.getTextView();
				p = (LinearLayout.LayoutParams)txt.getLayoutParams();
				p.leftMargin = paddingSmall;
				p.rightMargin = paddingSmall;
				p.bottomMargin = padding;
				txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_small));
				txt.setLayoutParams(p);

				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
				// The card width matches the column width computed in onCreateView. The image is
				// square at that width minus the small side margins.
				params.width = itemSize;
				item.setLayoutParams(params);

				item.setOnClickListener(SortProductFragment.this);
			} else {
				item = (ImageCardView) convertView;
			}

			ImageLoader.getInstance().displayImage(data.getPicurl(), item.getImageView());
			item.getTextView().setText(data.getName());
			// The tag is the item onClick reads back; rebinding it on every call keeps a recycled
			// card pointing at its current item.
			item.setTag(data);

			return item;
		}
	}
}
