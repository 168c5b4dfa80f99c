/*
 * Collects a trip-customization request: destination country and cities, a departure and return
 * date range, and a multi-select grid of travel types. On a fresh start it fetches countries and
 * travel types over HTTP, and the callback posts message 1 so handleMessage rebuilds the date
 * labels and the tag grid. Other screens return picks through onNewIntent (country and cities) and
 * onActivityResult (dates), and every piece of selection state round-trips through
 * onSaveInstanceState. The confirm button writes the request to the local Cache, submits a
 * statistics event with the chosen ids, and finishes.
 */
package com.ixrivel.travel.first.guide;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.customization.Customization;
import com.ixrivel.travel.data.Country;
import com.ixrivel.travel.data.make.OptionItem;
import com.ixrivel.travel.data.make.OptionMultiChoose;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.HSZTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuideCollectActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Opens this screen with a chosen country, its title and its cities, then finishes the caller;
	 * onNewIntent reads the same three extra keys.
	 */
	public static void callBack(Activity context, int countryId, String title, ArrayList<SelectCity> id_citys) {
		Intent intent = new Intent(context, GuideCollectActivity.class);
		intent.putExtra("country_id", countryId);
		intent.putExtra("title", title);
		intent.putParcelableArrayListExtra("city_id", id_citys);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		context.finish();
	}

	private final String STATISTIC_VIEW = "guide";
	private final int REQUEST_CODE_TIME = 1;
	private View containerStep1;
	private View containerStep2;
	private LinearLayout containerTravelFavor;
	private TextView txtStep1;
	private String unLimited;
	private TextView txtStartTime;
	private TextView txtEndTime;
	private Button btnConfirm;
	private int padding;
	private int columnMax = 3;
	private int countryId;
	private String countryName;
	private final ArrayList<SelectCity> selectedCities = new ArrayList<SelectCity>();
	private final ArrayList<Country> countries = new ArrayList<Country>();
	/**
	 * Holds both the travel-type options and the selected indices; createTags and the tag branch
	 * of onClick both read it.
	 */
	private OptionMultiChoose travelFavor = new OptionMultiChoose();
	private AbsoluteSizeSpan spanSmall;
	/**
	 * Reused by updateStartTime and updateEndTime, which each empty it after use so the next call
	 * starts from a blank buffer.
	 */
	private final SpannableStringBuilder builder = new SpannableStringBuilder();
	/**
	 * Dates are epoch milliseconds; 0 means not chosen yet and shows the choose-time text instead
	 * of a date.
	 */
	private long startTime = 0L;
	private long endTime = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_collection);
		initView();
		// With saved state, the server fetch is skipped and the lists, options and dates are
		// rebuilt from the keys written in onSaveInstanceState.
		if (savedInstanceState == null) {
			obtainData();
		} else {
			countryId = savedInstanceState.getInt("country_id");
			countryName = savedInstanceState.getString("title");
			int i;
			ArrayList<Parcelable> tmp = savedInstanceState.getParcelableArrayList("param1");
			if (tmp != null) {
				selectedCities.clear();
				for (i = 0; i < tmp.size(); i++) {
					selectedCities.add((SelectCity) tmp.get(i));
				}
			}
			tmp = savedInstanceState.getParcelableArrayList("param2");
			if (tmp != null) {
				countries.clear();
				for (i = 0; i < tmp.size(); i++) {
					countries.add((Country) tmp.get(i));
				}
			}
			travelFavor = (OptionMultiChoose) savedInstanceState.getParcelable("param3");
			startTime = savedInstanceState.getLong("param4");
			endTime = savedInstanceState.getLong("param5");
			// The title is shown only when a real country id and a non-empty name were saved.
			if (countryId > 0 && !TextUtils.isEmpty(countryName)) {
				txtStep1.setText(countryName);
			}
			updateStartTime();
			updateEndTime();
			// The restored travelFavor can be null if it was never saved, so the grid is rebuilt
			// only when it exists.
			if (travelFavor != null) {
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lParams.leftMargin = padding;
				lParams.rightMargin = padding;
				createTags(travelFavor, containerTravelFavor, lParams);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("country_id", countryId);
		outState.putString("title", countryName);
		outState.putParcelableArrayList("param1", selectedCities);
		outState.putParcelableArrayList("param2", countries);
		outState.putParcelable("param3", travelFavor);
		outState.putLong("param4", startTime);
		outState.putLong("param5", endTime);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// An id of 0 means no specific country, so the name and cities are dropped and the label
		// shows the unlimited text.
		countryId = intent.getIntExtra("country_id", 0);
		if (countryId == 0) {
			countryName = null;
			selectedCities.clear();
			txtStep1.setText(unLimited);
		} else {
			countryName = intent.getStringExtra("title");
			ArrayList<SelectCity> tmp = intent.getParcelableArrayListExtra("city_id");
			// A missing city list keeps the current cities rather than clearing them.
			if (tmp != null) {
				selectedCities.clear();
				selectedCities.addAll(tmp);
			}
			txtStep1.setText(countryName);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The loading layer is dismissed for every message, whether it reports success or failure.
		dismissLoading();
		switch (msg.what) {
		case 0:
			// Message 0 carries the error text in obj; message 1 means json2data has filled
			// countries and travelFavor.
			showToast((String) msg.obj, Toast.LENGTH_SHORT);
			break;
		case 1:
			if (travelFavor != null) {
				updateStartTime();
				updateEndTime();
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lParams.leftMargin = padding;
				lParams.rightMargin = padding;
				createTags(travelFavor, containerTravelFavor, lParams);
			}
			break;
		}
		return true;
	}

	private void initView() {
		initLoading();
		unLimited = getResources().getString(R.string.unlimited);
		containerStep1 = findViewById(R.id.container_step1);
		containerStep1.setOnClickListener(this);
		containerStep2 = findViewById(R.id.container_step2);
		containerStep2.setOnClickListener(this);
		containerTravelFavor = (LinearLayout) findViewById(R.id.container_travel_favor);
		txtStep1 = (TextView) findViewById(R.id.txt_step1);
		txtStep1.setOnClickListener(this);
		txtStartTime = (TextView) findViewById(R.id.start);
		txtStartTime.setOnClickListener(this);
		txtEndTime = (TextView) findViewById(R.id.end);
		txtEndTime.setOnClickListener(this);
		Resources res = getResources();
		padding = res.getDimensionPixelSize(R.dimen.padding_large);
		// Each date label takes half the screen width minus the large padding, and the end label
		// is offset by one item width so the two sit side by side in their frame.
		int itemWidth = res.getDisplayMetrics().widthPixels / 2 - padding;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
		txtStartTime.setLayoutParams(params);
		FrameLayout.LayoutParams endParams = new FrameLayout.LayoutParams(itemWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
		endParams.leftMargin = itemWidth;
		txtEndTime.setLayoutParams(endParams);
		btnConfirm = (Button) findViewById(R.id.confirm);
		btnConfirm.setOnClickListener(this);
		// This span shrinks the text and applies the 75% transparent white colour; the update
		// methods apply it to the first two characters of each date label.
		spanSmall = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)) {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.transparent_white_75p));
			}
		};
	}

	private void createTags(OptionMultiChoose data, LinearLayout group, LinearLayout.LayoutParams groupContentParams) {
		Resources res = getResources();
		int gap = res.getDimensionPixelSize(R.dimen.padding_small);
		int groupWidth = res.getDisplayMetrics().widthPixels - padding * 2;
		int tabTextSize = res.getDimensionPixelSize(R.dimen.text_pretty);
		int cellHeight = res.getDimensionPixelSize(R.dimen.guide_collection_favor_item_height);
		// Leaves a gap on both outer edges and between columns: with columnMax 3 that is four
		// gaps, and the rest is split into three equal cells.
		int cellWidth = (groupWidth - (columnMax + 1) * gap) / columnMax;
		// Clears any previous grid so a rebuild after restore or reload does not stack a second
		// copy.
		group.removeAllViews();
		FrameLayout containerTabs = new FrameLayout(this);
		int rows = 0;
		int i = 0;
		int columns = 0;
		// tags are laid out in a grid of columnMax columns
		for (i = 0; i < data.getListData().size(); i++) {
			DefaultItemData item = (DefaultItemData) data.getListData().get(i);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cellWidth, cellHeight);
			TextView txt = new HSZTextView(this);
			txt.setGravity(Gravity.CENTER);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			txt.setText(item.getText());
			// Cells whose index is in the selected list start in the highlighted style; the same
			// two styles are toggled later in onClick.
			if (data.getselectedList().contains(i)) {
				txt.setBackgroundResource(R.drawable.round_rect_transparent_border_red_bg);
				txt.setTextColor(getResources().getColor(R.color.background));
			} else {
				txt.setBackgroundResource(R.drawable.round_rect_transparent_border_white_bg);
				txt.setTextColor(getResources().getColor(R.color.white));
			}
			txt.setOnClickListener(this);
			// The tag stores the option index, which onClick reads back to toggle the selection.
			txt.setTag(i);
			// Cells fill a row left to right, and the columnMax-th cell starts a new row: with 3
			// columns and 5 items, indices 0 to 2 sit in row 0, index 3 resets to column 0 in row
			// 1, and index 4 goes to column 1 of row 1.
			if (columns < columnMax) {
				params.leftMargin = (gap + cellWidth) * columns;
				params.topMargin = (gap + cellHeight) * rows;
				columns++;
			} else {
				columns = 0;
				rows++;
				params.leftMargin = (gap + cellWidth) * columns;
				params.topMargin = (gap + cellHeight) * rows;
				columns++;
			}
			containerTabs.addView(txt, params);
		}
		// The height covers rows+1 rows with gaps only between them: two rows give
		// 2*(cellHeight+gap)-gap. With no items it still reserves one row.
		LinearLayout.LayoutParams tabsParams = new LinearLayout.LayoutParams(groupWidth, (cellHeight + gap) * (rows + 1) - gap);
		tabsParams.leftMargin = gap;
		tabsParams.rightMargin = groupContentParams.rightMargin;
		tabsParams.topMargin = groupContentParams.topMargin;
		tabsParams.bottomMargin = groupContentParams.bottomMargin;
		group.addView(containerTabs, tabsParams);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_TIME:
				long tmpStartTime = data.getLongExtra("param1", 0L);
				long tmpEndTime = data.getLongExtra("param2", 0L);
				// The picker result is taken only when both dates are positive; otherwise the
				// previous range stays.
				if (tmpStartTime > 0L && tmpEndTime > 0L) {
					startTime = tmpStartTime;
					endTime = tmpEndTime;
					updateStartTime();
					updateEndTime();
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The click is reported to the instrumentation tracer before the app handles it.
		NBSEventTrace.onClickEvent(view);
		if (view == btnConfirm) {
			Customization data = new Customization();
			// A user id of 0 is used when nobody is signed in.
			data.setUserId(App.SELF == null ? 0 : App.SELF.getId());
			data.setCountryId(countryId);
			data.setCountry(countryName);
			data.setDepartDate(startTime);
			data.setBackDate(endTime);
			StringBuilder cityIds = new StringBuilder();
			for (int i = 0; i < selectedCities.size(); i++) {
				SelectCity item = selectedCities.get(i);
				data.addCity(item.id, item.chineseName);
				cityIds.append(item.id).append(",");
			}
			// City ids are joined with commas and the trailing comma dropped, so cities 12 and 34
			// give "12,34"; with no cities the value sent is "0".
			if (TextUtils.isEmpty(cityIds) || cityIds.length() <= 0) {
				cityIds.append("0");
			} else {
				cityIds.deleteCharAt(cityIds.length() - 1);
			}
			StringBuilder travelTypesId = new StringBuilder();
			// Travel types are added only when options exist, something is selected and there are
			// no more selected indices than options.
			if (travelFavor != null && !travelFavor.getListData().isEmpty() && !travelFavor.getselectedList().isEmpty() && travelFavor.getselectedList().size() <= travelFavor.getListData().size()) {
				for (int k : travelFavor.getselectedList()) {
					OptionItem item = travelFavor.getListData().get(k);
					// The item's data id is parsed as an integer here, so a non-numeric id throws
					// before the cache write.
					data.addTravelType(Integer.valueOf(item.getDataId()), item.getText());
					travelTypesId.append(item.getDataId()).append(",");
				}
			}
			// Same joining rule as the city ids: trailing comma removed, or "0" when nothing was
			// picked.
			if (TextUtils.isEmpty(travelTypesId) || travelTypesId.length() <= 0) {
				travelTypesId.append("0");
			} else {
				travelTypesId.deleteCharAt(travelTypesId.length() - 1);
			}
			try {
				// The request is stored as JSON under a per-user customization cache id,
				// timestamped with the current time.
				Cache cache = new Cache(Cache.getCacheId("customization", App.SELF), data.toJSONObject().toString(), System.currentTimeMillis());
				Cache.insert(cache, App.DB);
				JSONObject json = new JSONObject();
				json.put("countryId", String.valueOf(countryId));
				json.put("cityId", cityIds);
				// Dates are sent in seconds, converted from the millisecond fields.
				json.put("startTime", startTime / 1000L);
				json.put("endTime", endTime / 1000L);
				json.put("travelType", travelTypesId);
				StatisticsBuilder builder = StatisticsBuilder.getIntstance()
						.statistics(getApplicationContext(), STATISTIC_VIEW, "customization", "customizationDict", json.toString(), -1);
				StatisticsBackstageExecutor.submitBackstageTask(builder);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		} else if (view == containerStep1 || view == txtStep1) {
			DestinationSelectActivity.start(this, countries);
		} else if (view == containerStep2 || view == txtStartTime || view == txtEndTime) {
			String title = getResources().getString(R.string.guide_collection_time_title);
			SelectCalenderActivity.start(this, title, startTime, endTime, REQUEST_CODE_TIME);
		} else if (view instanceof TextView) {
			int position = (Integer) view.getTag();
			travelFavor.setSelected(position);
			List<Integer> selected = travelFavor.getselectedList();
			ViewGroup parant = (ViewGroup) view.getParent();
			// Every sibling is restyled from the selected list, relying on child order matching
			// the tag indices assigned in createTags.
			for (int i = 0; i < parant.getChildCount(); i++) {
				TextView item = (TextView) parant.getChildAt(i);
				if (item == null) {
					return;
				}
				if (selected.contains(i)) {
					item.setBackgroundResource(R.drawable.round_rect_transparent_border_red_bg);
					item.setTextColor(getResources().getColor(R.color.background));
				} else {
					item.setBackgroundResource(R.drawable.round_rect_transparent_border_white_bg);
					item.setTextColor(getResources().getColor(R.color.white));
				}
			}
		}
	}

	public final SimpleDateFormat MM_DD_FORMAT = new SimpleDateFormat("MM月dd日",
			Locale.CHINA);

	/**
	 * Puts the start date, or the choose-time text when startTime is 0, into the tip string's "$1"
	 * placeholder, then styles the first two characters with spanSmall.
	 */
	private void updateStartTime() {
		String tmp = getResources().getString(R.string.guide_collection_starttime_tip);
		if (startTime == 0L) {
			tmp = tmp.replace("$1", getResources().getString(R.string.choose_time));
		} else {
			tmp = tmp.replace("$1", MM_DD_FORMAT.format(startTime));
		}
		builder.append(tmp);
		builder.setSpan(spanSmall, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		txtStartTime.setText(builder);
		builder.clear();
		builder.clearSpans();
	}

	/**
	 * Mirrors updateStartTime for the end date and label, and shares its builder.
	 */
	private void updateEndTime() {
		String tmp = getResources().getString(R.string.guide_collection_endtime_tip);
		if (endTime == 0L) {
			tmp = tmp.replace("$1", getResources().getString(R.string.choose_time));
		} else {
			tmp = tmp.replace("$1", MM_DD_FORMAT.format(endTime));
		}
		builder.append(tmp);
		builder.setSpan(spanSmall, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		txtEndTime.setText(builder);
		builder.clear();
		builder.clearSpans();
	}

	private void obtainData() {
		// Without a network the loading layer is never shown, the error toast appears, and no
		// request is made.
		if (App.PHONE.isNetworkAvailable() == false) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			return;
		}
		showLoading();
		req = HTTP.getGuideData();
		NBSOkHttp2Instrumentation.newCall(App.http,req.request)
				.enqueue(new JsonHttpResponse() {
					@Override
					protected void onComplete(Object dataObject) {
						ELog.i(dataObject.toString());
						try {
							JSONObject jsonData = (JSONObject) dataObject;
							json2data(jsonData);
							// Message 1 makes handleMessage hide the loading layer and redraw the
							// dates and tag grid from the parsed data.
							handler.sendEmptyMessage(1);
							req = null;
						} catch (Exception e) {
							ELog.e(e);
							e.printStackTrace();
							// An error is shown only while the loading layer is still visible.
							if (layerLoading.isShown()) {
								handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
							}
							req = null;
						}
					}

					@Override
					protected void onError(int errorCode, String msg, final Exception exception) {
						ELog.e("Error:" + errorCode + " Msg:" + msg + " Exception:" + (exception == null ? null : exception.getMessage()));
						// Error code -99998 never produces a toast; other errors do if the loading
						// layer is still showing.
						if (errorCode != -99998 && layerLoading.isShown()) {
							handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
						}
						req = null;
					}
				});
	}

	private void json2data(JSONObject json) throws Exception {
		JSONArray array = json.optJSONArray("countries");
		int length, i;
		// A missing or empty array leaves the existing countries untouched rather than clearing
		// them.
		if (array != null && array.length() > 0) {
			length = array.length();
			countries.clear();
			for (i = 0; i < length; i++) {
				countries.add(new Country(array.getJSONObject(i)));
			}
		}
		array = json.optJSONArray("travelType");
		if (array != null && array.length() > 0) {
			length = array.length();
			ArrayList<OptionItem> tmp = new ArrayList<OptionItem>();
			for (i = 0; i < length; i++) {
				tmp.add(new OptionItem(array.getJSONObject(i)));
			}
			// The option list is replaced only when the travelType array has entries.
			travelFavor.setListData(tmp);
		}
	}
}
