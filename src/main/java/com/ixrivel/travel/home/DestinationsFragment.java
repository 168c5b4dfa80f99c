/*
 * Shows travel destinations as a list of full-width cover cards, filled from a cached JSON copy in
 * the database and from the network. On first view the fragment reads the cache entry keyed
 * "index". With no entry it shows the loading dialog and fetches. If the entry is older than four
 * hours it fetches while showing the cached list, and otherwise it uses the cache alone. The
 * network callback parses the reply into Country objects, passes them to handleMessage through the
 * handler as message 1, and stores the raw JSON back in the cache; failures arrive as message 0
 * carrying toast text. AdapterImpl builds and recycles a DestinationView for each row, and tapping
 * one opens CountryActivity.
 */
package com.ixrivel.travel.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.country.CountryActivity;
import com.ixrivel.travel.data.Country;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.LoadingDialog;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DestinationsFragment extends BaseFragment
{
	/**
	 * Cache freshness window: 60 * 60 * 1000 * 4 = 14,400,000 ms, which is four hours.
	 */
	private final long				CACHE_TIME	= 60 * 60 * 1000 * 4;

	private final AdapterImpl		adapter		= new AdapterImpl();
	private HSZSimpleListView<Country>	list;
	private DisplayImageOptions		coverOptions;
	private TitleBar				barTitle;

	/**
	 * Card sizes are computed once in onCreate and shared by every DestinationView and by the
	 * destinations request.
	 */
	private int						padding;
	private int						imageWidth;
	private int						imageHeight;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// root is still set when the fragment is re-created with its view kept, so sizes and image
		// options are built only the first time.
		if (root == null)
		{
			padding = getResources().getDimensionPixelSize(R.dimen.padding_default);
			// Cards span the screen minus padding on both sides, at a 2:1 ratio; a 1080 px screen
			// with 30 px padding gives 1020 x 510.
			imageWidth =
					getResources().getDisplayMetrics().widthPixels - padding * 2;
			imageHeight = imageWidth / 2;
			coverOptions =
					new DisplayImageOptions.Builder()
							.cloneFrom(App.IMAGE_LOADER_NO_DELAY_DISK_CACHE_OPTIONS)
							.showImageForEmptyUri(R.drawable.default_horizontal)
							.showImageOnFail(R.drawable.default_horizontal)
							.showImageOnLoading(R.drawable.default_horizontal).build();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Returning the kept root keeps the existing list and its adapter contents instead of
		// inflating a new, empty list.
		if (root != null)
			return root;

		root = inflater.inflate(R.layout.destinations, null);
		dialogLoading = new LoadingDialog(host, true, this);
		barTitle = (TitleBar) root.findViewById(R.id.title_bar);
		barTitle.getTitleView().setText(getResources().getString(R.string.destination));
		// A blank footer adds home_tag_height of empty space below the last card.
		View footer = new View(host);
		footer.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
						R.dimen.home_tag_height)));

		list = (HSZSimpleListView<Country>) root.findViewById(R.id.list);
		list.addFooterView(footer);
		list.setAdapter(adapter);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		if (savedInstanceState == null)
		{
			// Data is loaded only once; a non-empty adapter means the kept view already shows it.
			if (adapter.isEmpty())
			{
				Cache cache = Cache.findById(Cache.getCacheId("index", null), App.DB);
				long time = cache == null ? 0 : cache.getTimestamp();
				// A timestamp of 0 means there is no cache row, so nothing can be shown and the
				// loading dialog covers the wait.
				if (time == 0)
				{
					dialogLoading.show();
					obtainData();
				}
				else if (System.currentTimeMillis() - time > CACHE_TIME)
				{
					// Stale cache: the request starts first and the old list is shown meanwhile.
					// Because message 1 clears the adapter, the fresh data replaces the cached
					// rows rather than being appended to them.
					obtainData();
					loadCache(cache.getContent());
				}
				else
					loadCache(cache.getContent());
			}
		}
		else
		{
			// Restores the list that onSaveInstanceState wrote under the same "data" key.
			List<Country> tmp = savedInstanceState.getParcelableArrayList("data");
			adapter.addAll(tmp);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putParcelableArrayList("data", adapter.getAll());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Appends the countries parsed from cached JSON text; if parsing fails, the error is logged
	 * and the adapter is left unchanged.
	 */
	private void loadCache(String cache)
	{
		try
		{
			List<Country> tmp = json2data(new JSONArray(cache));
			adapter.addAll(tmp);
			adapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			ELog.e(e);
			e.printStackTrace();
		}
	}

	/**
	 * Builds one Country per array element, in order. An empty array gives an empty list, and a
	 * non-object element throws, which each caller catches.
	 */
	private List<Country> json2data(final JSONArray json) throws Exception
	{
		final int length = json.length();
		final List<Country> tmp = new ArrayList<Country>(length);
		for (int i = 0; i < length; i++)
			tmp.add(new Country(json.getJSONObject(i)));
		return tmp;
	}

	private void obtainData()
	{
		// When offline, any loading dialog is closed and a toast is shown; no request is made and
		// nothing is cached.
		if (!App.PHONE.isNetworkAvailable())
		{
			dialogLoading.dismiss();
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		}
		else
		{
			// The card width and height are sent with the request.
			req = HTTP.getDestinations(new int[] { imageWidth, imageHeight });
			App.http
					.newCall(req.request)
					.enqueue(
							new JsonHttpResponse(host.getApplicationContext())
							{

								@Override
								protected void onComplete(Object dataObject)
								{
									try
									{
										final JSONArray jsonData = (JSONArray) dataObject;
										final List<Country> tmp =
												json2data(jsonData);
										// The list is passed to the handler rather than to the
										// adapter directly, so the adapter is changed only in
										// handleMessage.
										handler.sendMessage(handler.obtainMessage(1,
												tmp));
										// ----------------------一定注意顺序，先缓存，再变量置
										// 空
										final Cache cache =
												new Cache(Cache.getCacheId("index", null),
														dataObject.toString(), System
																.currentTimeMillis());
										Cache.insert(cache, App.DB);
										req = null;
									}
									catch (Exception e)
									{
										ELog.e(e);
										e.printStackTrace();
										// An error toast is raised only while the dialog is
										// showing, which means a first load without cache. A
										// failed background refresh stays silent and the cached
										// list remains.
										if (host != null && dialogLoading.isShowing())
											handler.sendMessage(handler
													.obtainMessage(0, getString(
															R.string.err_obtain_data)));
										req = null;
									}
								}

								@Override
								protected void onError(int code, String msg,
										Exception e)
								{
									ELog.e("Error:"
											+ code
											+ " Msg:"
											+ msg
											+ " Exception:"
											+ (e == null ? null : e.getMessage()));
									// Code -99998 is logged but never produces a toast.
									if (code != -99998 && host != null
											&& dialogLoading.isShowing())
										handler.sendMessage(handler
												.obtainMessage(0, getString(R.string.err_obtain_data)));
									req = null;
								}
							});
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// Either message ends the load, so the dialog is dismissed whichever one arrives.
		dialogLoading.dismiss();
		switch (msg.what)
		{
			case 0:
				showToast((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			case 1:
				@SuppressWarnings("unchecked")
				final List<Country> tmp = (List<Country>) msg.obj;
				synchronized (adapter)
				{
					// Clearing first makes message 1 replace the whole list, including any rows
					// that loadCache added.
					adapter.clear();
					adapter.addAll(tmp);
					adapter.notifyDataSetChanged();
				}
				break;
		}
		return true;
	}

	/**
	 * A single 14 dp size span, applied to the English line of every card title.
	 */
	private final AbsoluteSizeSpan	englishStyle	= new AbsoluteSizeSpan(14, true);
	private class DestinationView extends FrameLayout implements View.OnClickListener
	{
		ImageView						imgCover;
		TextView						txtTitle;

		Country							data;
		int								index;
		final SpannableStringBuilder	builder			= new SpannableStringBuilder();

		public DestinationView(Context context)
		{
			super(context);
			imgCover = new ImageView(context);
			imgCover.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(imgCover, imageWidth, imageHeight);
			txtTitle = new HSZTextView(context);
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimensionPixelSize(R.dimen.text_super));
			txtTitle.setTextColor(Color.WHITE);
			txtTitle.setGravity(Gravity.CENTER);
			addView(txtTitle, new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER));
			setOnClickListener(this);
		}

		void update(final Country data, final int index)
		{
			// The cover is requested only when the card is new or its URL has changed, so a
			// recycled card showing the same country keeps its image.
			if (this.data == null || !this.data.getCoverUrl().equals(data.getCoverUrl()))
				ImageLoader.getInstance().displayImage(data.getCoverUrl(), imgCover,
						coverOptions);
			builder.append(data.getChineseName()).append("\n")
					.append(data.getEnglishName());
			// The span runs from the end of the Chinese name to the end of the text, covering the
			// newline and the English name. For a Chinese name of length 2 and "Japan", the text
			// has length 8 and the span covers 2 to 8.
			builder.setSpan(englishStyle, data.getChineseName().length(),
					builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			txtTitle.setText(builder);
			// Each update reuses the builder, so it is emptied after being handed to the title.
			builder.clear();
			builder.clearSpans();
			this.data = data;
			this.index = index;
		}

		@Override
		public void onClick(View v)
		{
			final Intent intent = new Intent(host, CountryActivity.class);
			// Passes the country id and Chinese name, then records the tap with the id and its
			// list position.
			intent.putExtra("id", Integer.valueOf(data.getId()));
			intent.putExtra("title", data.getChineseName());
			startActivity(intent);
			App.BACKSTAGE.addStatistics(App.BACKSTAGE.statistics
					.destinationItem(host, data.getId(), index));
		}

	}

	private class AdapterImpl extends HSZAbstractListViewAdapter<Country>
	{

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			final DestinationView item;
			// A recycled view is cast back to DestinationView and refilled by update.
			if (convertView == null)
				item = new DestinationView(parent.getContext());
			else
				item = (DestinationView) convertView;
			item.update(get(position), position);
			return item;
		}

	}
}
