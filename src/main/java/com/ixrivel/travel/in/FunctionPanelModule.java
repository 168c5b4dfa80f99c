/*
 * Shows the top panel of the in-travel screen for the host fragment's current day: a cover
 * picture, greeting, local time, weather, a rotating line of tips, up to four place-menu and four
 * product-menu entries, and four tool shortcuts. onCreateView inflates the panel and wires the
 * views, update fills them from host.getCurrentDayData(), and onDestroyView drops every view
 * reference. Two listeners handle clicks, and both read the day data again when they fire. The tip
 * marquee keeps its state in indexTip and isMarqueeRunning. The last tip shown by the marquee is
 * the one that a tap on the tip line opens.
 */
package com.ixrivel.travel.in;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.center.favorite.MyFavoriteActivity;
import com.ixrivel.travel.data.Weather;
import com.ixrivel.travel.poi.list.PoiListMainActivity;
import com.ixrivel.travel.rn.OrderActivity;
import com.ixrivel.travel.shine.list.ShineCollectionActivity;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.summary.exchangerate.ExchangeRateNewActivity;
import com.ixrivel.travel.summary.translate.TranslationActivity;
import com.ixrivel.travel.util.StatisticsUtil;
import com.ixrivel.travel.webbrowser.WebBrowserActivity;

import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.system.Module;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class FunctionPanelModule extends Module<InTravelFragment> {

	public static final String TYPE = "activity";
	/**
	 * Delay between tips in the marquee, equal to 4000 ms.
	 */
	private final int MARQUEE_INTERVAL = (int) TimeUnit.SECONDS.toMillis(4);

	ViewGroup panel;
	ImageView imgCover;
	TextView txtGeeting;
	TextView txtTime;
	TextView txtWeather;
	TextSwitcher switcherMessages;
	TypeItemView[] menuPoi;
	LinearLayout containerProducts;
	TypeItemView[] menuProduct;
	TextView menuTranslate;
	TextView menuExchangeRate;
	TextView menuDestination;
	TextView menuFavorite;
	/**
	 * Counts how many times the marquee has advanced since the last update or clear; indexTip
	 * modulo the tip count is the tip now on screen.
	 */
	int indexTip;
	/**
	 * Set by startMarquee so that a second call does not queue a second chain of delayed posts;
	 * clearing it stops the chain at its next tick.
	 */
	boolean isMarqueeRunning;
	/**
	 * Format pattern for the local time, loaded once in onCreate so that update can build a
	 * SimpleDateFormat from it.
	 */
	String templateTime;

	@Override
	public void onCreate(InTravelFragment host) {
		super.onCreate(host);
		templateTime = host.getResources().getString(R.string.in_travel_weather_time_template);
	}

	/**
	 * Must run after onCreate, because it reads host.pictureSize and host resources; update and
	 * the listeners rely on the fields it assigns.
	 */
	ViewGroup onCreateView(LayoutInflater inflater) {
		panel = (ViewGroup) inflater.inflate(R.layout.in_travel_function_panel, null, false);

		LinearLayout.LayoutParams lp;
		// Sizes the panel's first child to host.pictureSize, width first and height second, so the
		// cover area keeps the picture's proportions.
		View child = panel.getChildAt(0);
		lp = (LinearLayout.LayoutParams) child.getLayoutParams();
		lp.width = host.pictureSize[0];
		lp.height = host.pictureSize[1];
		child.setLayoutParams(lp);

		imgCover = (ImageView) panel.findViewById(R.id.cover);

		txtGeeting = (TextView) panel.findViewById(R.id.greeting);
		txtTime = (TextView) panel.findViewById(R.id.time);
		txtWeather = (TextView) panel.findViewById(R.id.weather);
		txtWeather.setOnClickListener(onClickListener);

		switcherMessages = (TextSwitcher) panel.findViewById(R.id.messages);
		// The TextSwitcher calls this factory for the views it swaps between; if the host is gone
		// or detached, the factory returns null instead of a styled text.
		switcherMessages.setFactory(new ViewSwitcher.ViewFactory () {

			@Override
			public View makeView() {
				TextView txt = null;
				if (host != null && !host.isDetached()) {
					Resources res = host.getResources();
					int padding = res.getDimensionPixelSize(R.dimen.padding_large);

					txt = new HSZTextView(host.getActivity());
					txt.setPadding(0, padding, 0, 0);
					txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
					txt.setTextColor(res.getColor(R.color.white));
					txt.setGravity(Gravity.RIGHT);
					// Any tip view opens the tip that indexTip points at, not a tip tied to that
					// view.
					txt.setOnClickListener(onTipClickListener);
				}
				return(txt);
			}

		});

		TypeItemView txtTmp;
		LinearLayout container = (LinearLayout) panel.findViewById(R.id.poi_menu);
		// The layout must hold at least four TypeItemView children in this container. Each one is
		// tagged with its index so that the click handler can look up the matching entry, and it
		// stays hidden until update has data for it.
		menuPoi = new TypeItemView[4];
		for (int i = 0; i < menuPoi.length; ++i) {
			txtTmp = menuPoi[i] = (TypeItemView) container.getChildAt(i);
			txtTmp.setTag(i);
			txtTmp.setOnClickListener(onClickListener);
			ViewTools.setViewVisibility(txtTmp, View.INVISIBLE);
		}

		containerProducts = (LinearLayout) panel.findViewById(R.id.product_menu);
		// Product menu starts hidden as a whole and is shown only when update finds product
		// entries.
		ViewTools.setViewVisibility(containerProducts, View.GONE);
		menuProduct = new TypeItemView[4];
		for (int i = 0; i < menuProduct.length; ++i) {
			txtTmp = menuProduct[i] = (TypeItemView) containerProducts.getChildAt(i);
			txtTmp.setTag(i);
			txtTmp.setOnClickListener(onClickListener);
			ViewTools.setViewVisibility(txtTmp, View.INVISIBLE);
		}

		Resources res = host.getResources();
		int screenWidth = res.getDisplayMetrics().widthPixels;
		int menuBaseMarginLeft = res.getDimensionPixelSize(R.dimen.in_travel_menu_margin_left);
		// Moves the right-hand tool shortcuts to start half a screen over. For example, a 1080 px
		// wide screen with a 30 px base margin gives 540 + 30 = 570 px.
		int rightColumnMarginLeft = screenWidth / 2 + menuBaseMarginLeft;

		menuTranslate = (TextView) panel.findViewById(R.id.translate);
		menuTranslate.setOnClickListener(onClickListener);

		menuDestination = (TextView) panel.findViewById(R.id.destination);
		menuDestination.setOnClickListener(onClickListener);

		menuExchangeRate = (TextView) panel.findViewById(R.id.exchange_rate);
		menuExchangeRate.setOnClickListener(onClickListener);
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) menuExchangeRate.getLayoutParams();
		lp1.leftMargin = rightColumnMarginLeft;
		menuExchangeRate.setLayoutParams(lp1);

		menuFavorite = (TextView) panel.findViewById(R.id.favorite);
		menuFavorite.setOnClickListener(onClickListener);
		lp1 = (RelativeLayout.LayoutParams) menuFavorite.getLayoutParams();
		lp1.leftMargin = rightColumnMarginLeft;
		menuFavorite.setLayoutParams(lp1);

		return(panel);
	}

	@Override
	public void onDestroyView() {
		// Resets the marquee flag so that a pending tick finds isMarqueeRunning false and stops
		// before it touches the views cleared below.
		clear();
		imgCover = null;
		txtGeeting = null;
		txtTime = null;
		txtWeather = null;
		switcherMessages = null;
		menuPoi = null;
		menuProduct = null;
		menuTranslate = null;
		menuExchangeRate = null;
		menuDestination = null;
		menuFavorite = null;
		panel = null;
	}

	/**
	 * Does nothing when the host is detached or has no data for the current day; otherwise it
	 * refreshes every part of the panel.
	 */
	void update(Class<?> drawableClass) {
		if (host != null && !host.isDetached()) {
			InTravel data = host.getCurrentDayData();
			if (data != null) {
				ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, App.IMAGE_LOADER_COVER_HORIZONTAL_OPTIONS);

				txtGeeting.setText(data.greeting);
				// Time is always formatted in the Asia/Shanghai zone, whatever the device zone is;
				// data.timestamp is in milliseconds.
				TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
				SimpleDateFormat sdf = new SimpleDateFormat(templateTime, BaseApplication.LOCALE);
				sdf.getCalendar().setTimeZone(tz);
				txtTime.setText(sdf.format(new Date(data.timestamp)));

				if (data.currentWeather == null) {
					ViewTools.setViewVisibility(txtWeather, View.GONE);
				} else {
					updateWeather(drawableClass, data.currentWeather);
					ViewTools.setViewVisibility(txtWeather, View.VISIBLE);
				}

				// Restarts the rotation from the first tip. If the marquee is already running,
				// startMarquee leaves the existing chain in place and that chain continues from
				// index 0.
				indexTip = 0;
				int size = data.tips.size();
				if (size > 0) {
					switcherMessages.setCurrentText(data.tips.get(indexTip).title);
					startMarquee();
				}

				size = data.menus.size();
				PoiMenuItem itemData;
				TypeItemView txt;
				// Entries beyond the data's size are made INVISIBLE rather than GONE, so the four
				// slots keep their width and position. Data beyond four entries is ignored.
				for (int i = 0; i < menuPoi.length; ++i) {
					if (i < size) {
						itemData = data.menus.get(i);
						txt = menuPoi[i];
						txt.update(itemData.iconUrl, itemData.name);
						ViewTools.setViewVisibility(txt, View.VISIBLE);
					} else {
						ViewTools.setViewVisibility(menuPoi[i], View.INVISIBLE);
					}
				}

				size = data.productMenus.size();
				// With no product entries, the whole row is collapsed; otherwise the same slot
				// rule as the place menu applies.
				if (size == 0) {
					ViewTools.setViewVisibility(containerProducts, View.GONE);
				} else {
					ViewTools.setViewVisibility(containerProducts, View.VISIBLE);
					ProductMenuItem itemData1;
					for (int i = 0; i < menuProduct.length; ++i) {
						if (i < size) {
							itemData1 = data.productMenus.get(i);
							txt = menuProduct[i];
							txt.update(itemData1.iconUrl, itemData1.name);
							ViewTools.setViewVisibility(txt, View.VISIBLE);
						} else {
							ViewTools.setViewVisibility(menuProduct[i], View.INVISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * Leaves the text on screen as it is; it only rewinds the tip index and stops the marquee.
	 */
	void clear() {
		indexTip = 0;
		isMarqueeRunning = false;
	}

	/**
	 * Tells views apart by identity. The first place slot opens the list with the "traveling"
	 * source, and the other three place slots open it with "interestList", using the tag index.
	 * Product slots open the offer list, and the remaining views are tool shortcuts and the
	 * weather text. Each branch also sends a statistics event.
	 */
	private final View.OnClickListener onClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			if (host != null && !host.isDetached()) {
				InTravel data = host.getCurrentDayData();
				if (data != null) {
					final Context context = host.getActivity();
					if (v == menuPoi[0]) {
						PoiMenuItem itemData = data.menus.get(0);
						PoiListMainActivity.start(host.getActivity(), "traveling", data.cityId, itemData.id, itemData.isNeedGeo, null, 0);
						StatisticsUtil.statistics(StatisticsBuilder.InTravel.poi_menu_item, "id", String.valueOf(data.menus.get(0).id));
					} else if (v != menuPoi[1] && v != menuPoi[2] && v != menuPoi[3]) {
						if (v != menuProduct[0] && v != menuProduct[1] && v != menuProduct[2] && v != menuProduct[3]) {
							if (v == menuTranslate) {
								TranslationActivity.start(host.getActivity(), host.language);
								StatisticsUtil.statistics(StatisticsBuilder.InTravel.tool_menu_translate);
							} else if (v == menuExchangeRate) {
								ExchangeRateNewActivity.start(host.getActivity());
								StatisticsUtil.statistics(StatisticsBuilder.InTravel.tool_menu_exchange);
							} else if (v == menuDestination) {
								ShineCollectionActivity.start(context, data.cityId, "city", data.chineseName);
								StatisticsUtil.statistics(StatisticsBuilder.InTravel.tool_menu_shine);
							} else if (v == menuFavorite) {
								MyFavoriteActivity.start(context, data.cityId);
								StatisticsUtil.statistics(StatisticsBuilder.InTravel.tool_menu_favorite);
							} else if (v == txtWeather) {
								host.moduleWeatherPanel.show();
								StatisticsUtil.statistics(StatisticsBuilder.InTravel.weather_icon);
							}
						} else {
							int index = (Integer) v.getTag();
							// The size check skips a click on a slot whose index has no entry in
							// the current day's data.
							if (index < data.productMenus.size()) {
								ProductMenuItem item = data.productMenus.get(index);
								OrderActivity.startTehuiList(host.getContext(), item.id, item.jumpTehuiId);
								StatisticsUtil.statistics(StatisticsBuilder.InTravel.product_menu_item, "id", String.valueOf(item.id));
							}
						}
					} else {
						int index = (Integer) v.getTag();
						if (index < data.menus.size()) {
							PoiMenuItem itemData = data.menus.get(index);
							PoiListMainActivity.start(host.getActivity(), "interestList", data.cityId, itemData.id, itemData.isNeedGeo, null, 0);
							StatisticsUtil.statistics(StatisticsBuilder.InTravel.poi_menu_item, "id", String.valueOf(itemData.id));
						}
					}
				}
			}
		}

	};

	private void startMarquee() {
		if (!isMarqueeRunning) {
			isMarqueeRunning = true;
			showNextMessage();
		}
	}

	/**
	 * Each run schedules the next one, so one chain shows a new tip every MARQUEE_INTERVAL. The
	 * chain ends when the flag is cleared, when the host is no longer added, or when the day has
	 * no tips. Because of the pre-increment, indexTip 4 with 3 tips shows tip 1.
	 */
	private void showNextMessage() {
		switcherMessages.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isMarqueeRunning && host != null && host.isAdded()) {
					InTravel data = host.getCurrentDayData();
					if (data != null && data.tips.size() > 0) {
						Tip tip = data.tips.get(++indexTip % data.tips.size());
						switcherMessages.setText(tip.title);
						showNextMessage();
					}
				}
			}

		}, MARQUEE_INTERVAL);
	}

	/**
	 * Shows the condition text on the first line and the temperature on the second. Any exception
	 * is logged and the previous text is kept.
	 */
	private void updateWeather(Class<?> drawableClass, Weather weather) {
		try {
			txtWeather.setText(weather.dayTxt + "\n" + weather.temperature);
		} catch (Exception e) {
			ELog.e(e);
			e.printStackTrace();
		}
	}

	/**
	 * Acts on the tip now on screen. Type "activity" opens tip.data in the web browser, and type
	 * "poi" reads tip.data as a place-type id. The statistics event is sent for any type,
	 * including types that open nothing.
	 */
	private final View.OnClickListener onTipClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View view) {
			if (host != null && !host.isDetached()) {
				InTravel data = host.getCurrentDayData();
				if (data != null && !data.tips.isEmpty()) {
					int index = indexTip % data.tips.size();
					Tip tip = data.tips.get(index);
					if (TYPE.equals(tip.type)) {
						WebBrowserActivity.start(host.getActivity(), tip.title, tip.data, null, null);
					} else if ("poi".equals(tip.type)) {
						PoiListMainActivity.start(host.getActivity(), "interestList", data.cityId, Integer.parseInt(tip.data), false, null, 0);
					}
					StatisticsUtil.statistics(StatisticsBuilder.InTravel.marqueee);
				}
			}
		}

	};

}
