/*
 * Runs a five-step travel-plan wizard: a ViewPager holds one page per option (day line, times,
 * together, travel type, to city), and a row of numbered circles and text labels above it animates
 * to mark the current step. On a fresh start obtainData fetches the option set over HTTP and
 * parses it into Option objects. handleMessage stores them in dataSource by key and builds the
 * five pages, which read their state through getCurrentData. Each page reports through
 * clickResponseListener to advance; the last page gathers every option, may update the cached
 * customization, and requests results, whose reply opens CustomizationResultsActivity.
 * currentFragment is shared by the label animations, the pager callbacks and the listener, and is
 * saved and restored with the option map.
 */
package com.ixrivel.travel.customization;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.Utils;
import com.ixrivel.travel.customization.result.CustomizationResult;
import com.ixrivel.travel.customization.result.CustomizationResultsActivity;
import com.ixrivel.travel.data.make.Option;
import com.ixrivel.travel.data.make.OptionItem;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.widget.SmallTriangleView;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.HSZEventListener;
import elmevan.system.db.Cache;
import elmevan.util.Tools;
import elmevan.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelPlanActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Event name passed to the statistics builder when the final step submits, alongside
	 * STATISTIC_VIEW.
	 */
	private final String STATISTIC_FINISH ="lineOrder";
	public static final int FROM_HOME =1;
	public static final int FROM_DESTINATION =2;
	public static final String STATISTIC_VIEW = "custom_journey";
	private final static int HANDLER_UPDATE_RESULT = 10;

	private final static int LABEL_NUM = 5;
	private final static int FRAGMENT_FIRST = 0;
	private final static int FRAGMENT_SECOND = 1;
	private final static int FRAGMENT_THIRD = 2;
	private final static int FRAGMENT_FOURTH = 3;
	private final static int FRAGMENT_FIFTH = 4;
	private TitleBar barTitle;
	private FrameLayout containerNumLabels;
	private FrameLayout containerLabels;
	/**
	 * The three arrays below are indexed by step (0 to 4), one column per step.
	 */
	private final TextView[] txtNumLabels = new TextView[LABEL_NUM];
	private final TextView[] txtLabels = new TextView[LABEL_NUM];
	/**
	 * Declared as View but filled with SmallTriangleView instances in init; each sits at the
	 * bottom of its column and is shown only for the current step.
	 */
	private final View[] viewIndicators = new SmallTriangleView[LABEL_NUM];

	private ViewPager viewPager;
	private AdapterImpl adapter;
	private int currentFragment = FRAGMENT_FIRST;
	/**
	 * Options keyed by their own key ("dayLine", "times", "together", "travelType", "toCity"); it
	 * is read and written under its own lock.
	 */
	protected Map<String, Option> dataSource=new HashMap<String, Option>();
	/**
	 * Set only when state is rebuilt from a saved Bundle; it is passed to the fifth page as the
	 * last element of its update data.
	 */
	protected boolean isRestore=false;
	protected String destinationName;
	protected int cityId;
	protected int countryId;
	/**
	 * Compared against FROM_HOME before submitting; FROM_HOME makes the final step also write the
	 * cached customization.
	 */
	protected int from;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_plan_activity);

		// Animations must exist before init and the restore path below, because both start the
		// per-step scale animations.
		initAnimation();
		init();

		// A saved Bundle restores everything locally with no network call; otherwise the intent
		// extras are read and the options are fetched.
		if (savedInstanceState != null){
			destinationName = savedInstanceState.getString("title");
			countryId = savedInstanceState.getInt("country_id");
			cityId = savedInstanceState.getInt("city_id");
			currentFragment = savedInstanceState.getInt("fragment");
			from = savedInstanceState.getInt("pid");

			// "id" and "data" are parallel lists written in the same order by onSaveInstanceState,
			// so index i pairs a key with its Option.
			ArrayList<String> tmp = savedInstanceState.getStringArrayList("id");
			ArrayList<Option> list = savedInstanceState.getParcelableArrayList("data");
			synchronized (dataSource) {
				dataSource.clear();
				for(int i=0;i<list.size();i++){
					dataSource.put(tmp.get(i), list.get(i));
				}
				updateNavigationTitle();
			}
			isRestore=true;
			// Unlike the network path, the page list is cleared first, and every label is animated
			// in or out explicitly so only the restored step appears selected.
			synchronized (adapter) {
				adapter.data.clear();
				ITravelPlanItemView view1 = new TravelPlanFirstView(this);
				view1.setClickResponse(clickResponseListener);
				adapter.data.add(view1);
				ITravelPlanItemView view2 = new TravelPlanSecondView(this);
				view2.setClickResponse(clickResponseListener);
				adapter.data.add(view2);
				//第三个 人数
				ITravelPlanItemView view3 = new TravelPlanThirdView(this);
				view3.setClickResponse(clickResponseListener);
				adapter.data.add(view3);
				//第四个 项目
				ITravelPlanItemView view4 = new TravelPlanFourthView(this);
				view4.setClickResponse(clickResponseListener);
				adapter.data.add(view4);
				//第五个 去哪
				ITravelPlanItemView view5 = new TravelPlanFifthView(this);
				view5.setClickResponse(clickResponseListener);
				adapter.data.add(view5);
				adapter.notifyDataSetChanged();
				viewPager.setCurrentItem(currentFragment,true);
				for(int i=0;i<adapter.data.size();i++){
					if(i==currentFragment){
						startLabelAnimationIn(i);
					}else{
						startLabelAnimationOut(i);
					}
				}
			}
		}else{
			Intent intent = getIntent();
			destinationName = intent.getStringExtra("title");
			// Both ids default to 0 here, so isFromHome is true only when the caller passes -1 for
			// both.
			countryId = intent.getIntExtra("country_id",0);
			cityId = intent.getIntExtra("city_id",0);
			// A missing "pid" extra is treated as FROM_DESTINATION (2).
			from = intent.getIntExtra("pid",2);
			obtainData();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("title", destinationName);
		outState.putInt("country_id", countryId);
		outState.putInt("city_id", cityId);
		outState.putInt("fragment", currentFragment);
		outState.putInt("pid", from);

		// The map is flattened into two lists in a single pass over entrySet, so keys and values
		// keep the same indices for the restore loop in onCreate.
		ArrayList<String> tmp = new ArrayList<String>();
		ArrayList<Option> list = new ArrayList<Option>();
		for(Entry<String, Option> entry: dataSource.entrySet()){
			tmp.add(entry.getKey());
			list.add(entry.getValue());
		}
		outState.putStringArrayList("id", tmp);
		outState.putParcelableArrayList("data", list);

		super.onSaveInstanceState(outState);
	}

	private void init() {

		initLoading();

		barTitle = (TitleBar) findViewById(R.id.title_bar);
		barTitle.getLeftImageView().setOnClickListener(this);


		Resources res = getResources();
		int padding = res.getDimensionPixelSize(R.dimen.padding_large);
		int imageLabelSize = res.getDimensionPixelSize(R.dimen.travel_plan_radius);
		// Splits the width inside the side paddings into five equal columns; itemPadding centres a
		// circle in its column. Example: width 1080, padding 30, circle 60 gives itemWidth (1080 -
		// 60) / 5 = 204 and itemPadding 102 - 30 = 72, so circle 2 has leftMargin 408 + 30 + 72 =
		// 510 and is centred at 540.
		int itemWidth = (res.getDisplayMetrics().widthPixels - padding * 2) / 5;
		int itemPadding = itemWidth / 2 - imageLabelSize / 2;

		int textSizeNumber = res.getDimensionPixelSize(R.dimen.text_small);
		int textColorNumber = res.getColor(R.color.white);

		int textSize = res.getDimensionPixelSize(R.dimen.text_pretty);
		int textColor = res.getColor(R.color.text_black);

		containerNumLabels = (FrameLayout) findViewById(R.id.container_image_label);
		Animation scaleOutsNoDelay = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_out_no_delay);
		// Each column gets three children stacked in the same FrameLayout: a grey background
		// circle, the numbered TextView drawn over it, and the triangle indicator.
		for (int i = 0; i < LABEL_NUM; i++) {
			View view = new View(this);
			view.setBackgroundResource(R.drawable.travel_plan_circle_grey_label_bg);
			LayoutParams params = new LayoutParams(imageLabelSize,
					imageLabelSize);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.topMargin = padding * 2;
			params.bottomMargin = padding * 2;
			params.leftMargin = itemWidth * i + padding + itemPadding;
			containerNumLabels.addView(view, params);

			txtNumLabels[i] = new TextView(this);
			txtNumLabels[i].setBackgroundResource(R.drawable.travel_plan_circle_grey_label);
			txtNumLabels[i].setTextColor(textColorNumber);
			txtNumLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNumber);
			txtNumLabels[i].setText(String.valueOf(i + 1));
			txtNumLabels[i].setGravity(Gravity.CENTER);
			txtNumLabels[i].setOnClickListener(this);
			// The tag holds the step index that onClick reads to jump to that step.
			txtNumLabels[i].setTag(i);

			// One shared animation puts every label into its scaled-out state at start; the
			// selected step is later scaled in with its own animation.
			txtNumLabels[i].startAnimation(scaleOutsNoDelay);//初始动画
			params = new LayoutParams(imageLabelSize, imageLabelSize);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.topMargin = padding * 2;
			params.bottomMargin = padding * 2;
			params.leftMargin = itemWidth * i + padding + itemPadding;
			containerNumLabels.addView(txtNumLabels[i], params);

			viewIndicators[i] = new SmallTriangleView(this);
			viewIndicators[i].setVisibility(View.GONE);
			params = new LayoutParams(itemWidth,
					LayoutParams.WRAP_CONTENT);

			params.gravity = Gravity.BOTTOM;
			params.leftMargin = itemWidth * i + padding;
			containerNumLabels.addView(viewIndicators[i], params);
		}

		// Text labels carry no click listener and no tag; only the numbered circles switch steps.
		containerLabels = (FrameLayout) findViewById(R.id.container_text_label);
		for (int i = 0; i < LABEL_NUM; i++) {
			txtLabels[i] = new TextView(this);
			txtLabels[i].setTextColor(textColor);
			txtLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			txtLabels[i].setGravity(Gravity.CENTER_HORIZONTAL);
			txtLabels[i].setSingleLine();

			txtLabels[i].startAnimation(scaleOutsNoDelay);//初始动画
			LayoutParams params = new LayoutParams(itemWidth,
					LayoutParams.WRAP_CONTENT);
			params.topMargin = padding;
			params.bottomMargin = padding;
			params.leftMargin = itemWidth * i + padding;
			containerLabels.addView(txtLabels[i], params);
		}
		adapter = new AdapterImpl();
		viewPager = (ViewPager) findViewById(R.id.pager);
		// A limit of 5 with five pages keeps every page attached, so pages are not destroyed and
		// re-instantiated while swiping.
		viewPager.setOffscreenPageLimit(5);
		viewPager.setAdapter(adapter);
		// The adapter also listens for page changes so swiping keeps currentFragment and the
		// labels in step with the pager.
		viewPager.addOnPageChangeListener(adapter);
	}

	public void updateNavigationTitle(){
		synchronized (dataSource) {
			// Once the map has any entry, all five keys are read. Each of them except dayLine
			// must then be present.
			if((dataSource==null)||dataSource.isEmpty())return;
			// dayLine is absent when isFromHome is true, because json2data then skips it.
			String tmp= dataSource.get("dayLine")==null?null:dataSource.get("dayLine").getTitle();
			txtLabels[0].setText(tmp);
			tmp= dataSource.get("times").getTitle();
			txtLabels[1].setText(tmp);
			tmp= dataSource.get("together").getTitle();
			txtLabels[2].setText(tmp);
			tmp= dataSource.get("travelType").getTitle();
			txtLabels[3].setText(tmp);
			tmp= dataSource.get("toCity").getTitle();
			txtLabels[4].setText(tmp);
		}
	}



	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		// The back image finishes with RESULT_CANCELED; any other TextView reaching this listener
		// is one of the numbered circles.
		if (view == barTitle.getLeftImageView()) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (view instanceof TextView) {
			int position = (Integer) view.getTag();
			// currentFragment is updated before setCurrentItem, so the onPageSelected that may
			// follow targets the same step and its out animation is replaced by the in animation.
			if (currentFragment != position) {
				startLabelAnimationOut(currentFragment);
				currentFragment = position;
				startLabelAnimationIn(currentFragment);
				viewPager.setCurrentItem(currentFragment,true);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message ends a loading state, whether it carries an error, the options or results.
		dismissLoading();
		switch (msg.what) {
		case 0:// 错误提示
			showToast((String) msg.obj, Toast.LENGTH_SHORT);
			break;
		case 1://获取数据
		{
			// Message 1 carries the Option list built by json2data; entries with the same key
			// replace older ones.
			List<Option> list=(List<Option>)msg.obj;
			synchronized (dataSource) {
				for(int i=0;i<list.size();i++){
					Option item=list.get(i);
					dataSource.put(item.getKey(), item);
				}
				updateNavigationTitle();
			}
			// The five pages are appended in step order, matching the positions used by
			// getCurrentData and the listener; only the current step is scaled in, the rest stay
			// scaled out from init.
			synchronized (adapter) {
				ITravelPlanItemView view1 = new TravelPlanFirstView(this);
				view1.setClickResponse(clickResponseListener);
				adapter.data.add(view1);
				ITravelPlanItemView view2 = new TravelPlanSecondView(this);
				view2.setClickResponse(clickResponseListener);
				adapter.data.add(view2);
				//第三个 人数
				ITravelPlanItemView view3 = new TravelPlanThirdView(this);
				view3.setClickResponse(clickResponseListener);
				adapter.data.add(view3);
				//第四个 项目
				ITravelPlanItemView view4 = new TravelPlanFourthView(this);
				view4.setClickResponse(clickResponseListener);
				adapter.data.add(view4);
				//第五个 去哪
				ITravelPlanItemView view5 = new TravelPlanFifthView(this);
				view5.setClickResponse(clickResponseListener);
				adapter.data.add(view5);
				adapter.notifyDataSetChanged();
				for(int i=0;i<adapter.data.size();i++){
					if(i==currentFragment){
						startLabelAnimationIn(i);
					}
				}
			}

		}
		break;
		case HANDLER_UPDATE_RESULT:
		    // Results are opened only while the activity is alive; arg1 and arg2 carry the min and
		    // max taken from the response's bubbleTips.
		    if(!isDestroyed){
				int min = msg.arg1;
				int max = msg.arg2;
				@SuppressWarnings("unchecked")
				ArrayList<CustomizationResult> data = (ArrayList<CustomizationResult>) msg.obj;
				CustomizationResultsActivity.start(this, getString(R.string.travel_plan_title1), min, max, data);
		    }
			break;
		}
		return true;
	}

	/**
	 * Builds the argument array a page receives in update: steps 0 to 3 get their single Option,
	 * step 4 gets country id, the dayLine and toCity options and isRestore. Any other position
	 * returns null.
	 */
	private Object[] getCurrentData(int position){
		Object[] obj=null;
		synchronized (dataSource) {
			if(position==0){
				obj=new Object[]{dataSource.get("dayLine")};
			}else if(position==1){
				obj=new Object[]{dataSource.get("times")};
			}else if(position==2){
				obj=new Object[]{dataSource.get("together")};
			}else if(position==3){
				obj=new Object[]{dataSource.get("travelType")};
			}else if(position==4){
				obj=new Object[]{countryId,dataSource.get("dayLine"),dataSource.get("toCity"),isRestore};
			}
		}
		return obj;
	}



	/**
	 * True only when both ids are -1; json2data then leaves out the dayLine option.
	 */
	private boolean isFromHome(){
		return (cityId==-1)&&(countryId==-1);
	}

	/**
	 * Reads the "option" object; getJSONObject throws for any missing key, which the caller turns
	 * into an error message. Keys are attached to each Option because dataSource is keyed by them.
	 */
	protected ArrayList<Option> json2data(JSONObject json) throws JSONException {
		ArrayList<Option> data = new ArrayList<Option>();
		JSONObject jsonOption=json.getJSONObject("option");
		if(!isFromHome()){
			Option dayLineOption=new Option(jsonOption.getJSONObject("dayLine"),"dayLine");
			data.add(dayLineOption);
		}
		Option timesOption=new Option(jsonOption.getJSONObject("times"),"times");
		data.add(timesOption);
		Option togetherOption=new Option(jsonOption.getJSONObject("together"),"together");
		data.add(togetherOption);
		Option travelTypeOption=new Option(jsonOption.getJSONObject("travelType"),"travelType");
		data.add(travelTypeOption);
		Option toCityOption=new Option(jsonOption.getJSONObject("toCity"),"toCity");
		data.add(toCityOption);
		return data;
	}

	/**
	 * Without a network only a toast is shown and no pages are built.
	 */
	protected void obtainData() {
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		} else {

			showLoading();
			req = HTTP.getTravelMakeOptions(countryId);

			App.http.newCall(req.request).enqueue(new JsonHttpResponse() {

				@Override
				protected void onError(int code, String msg, Exception e) {
					ELog.e("Error:" + code + " Msg:" + msg + " Exception:"
							+ (e == null ? null : e.getMessage()));

					// An error with code -99998 posts no message, so no toast is shown for it.
					if (code != -99998) {
						handler.sendMessage(handler.obtainMessage(0, msg));
					}

					req = null;
				}

				@Override
				protected void onComplete(Object results) {
					ELog.i(results.toString());
					JSONObject json = (JSONObject) results;
					try {
						// The parsed list goes to the handler as message 1 rather than being
						// applied here; any parse failure posts a generic error string instead.
						List<Option> list = json2data(json);
						handler.sendMessage(handler.obtainMessage(1, list));
						req = null;
					} catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(
								0, getString(R.string.err_obtain_data)));
						req = null;
					}
				}
			});
		}
	}


	/**
	 * Turns the "lines" array into CustomizationResult objects in array order; a null array makes
	 * length() throw, which the caller catches.
	 */
	protected ArrayList<CustomizationResult> json2data(JSONArray json)
			throws JSONException {

		int length = json.length();
		ArrayList<CustomizationResult> tmp = new ArrayList<CustomizationResult>(
				length);
		for (int i = 0; i < length; i++) {
			tmp.add(new CustomizationResult(json.getJSONObject(i)));
		}
		return tmp;
	}

	/**
	 * Merges the final selections into the cached Customization and stores it back. Only dayLine,
	 * travelType and toCity are copied; times and together are not.
	 */
	protected void updateCustomData(final ArrayList<Option> data){
		synchronized (data) {
			try {

				Customization customization = null;
				// A missing or empty cache entry falls back to a new Customization.
				Cache cache = Cache.findById(
						Cache.getCacheId("customization", App.SELF),
						App.DB);
				if (cache != null && (!TextUtils.isEmpty(cache.getContent()))) {
					JSONObject object = new JSONObject(cache.getContent());
					customization = new Customization(object);
				}
				if (customization == null) {
					customization = new Customization();
				}

				customization.setCountryId(countryId);
				customization.setCountry(destinationName);

				for(Option option : data){
					if(option.getKey().equals("dayLine")){
						// The day line is used only when something is selected and its list has
						// exactly two entries; otherwise the cached days stay.
						if(option.getSourceData().getselectedList().isEmpty())continue;
						if(option.getSourceData().getListData().size()!=2)continue;
						// For dayLine the first selected entry is the day count itself, not an
						// index into the list.
						DefaultItemData itemMin= (DefaultItemData) option.getSourceData().getListData().get(0);
						int selectedDays;
						if(option.getSourceData().getselectedList().isEmpty()){
							selectedDays=Integer.valueOf(itemMin.getDataId());
						}else{
							selectedDays=Integer.valueOf(String.valueOf(option.getSourceData().getselectedList().get(0)));
						}
						// Choosing a day count clears both dates to 0.
						customization.setDepartDate(0);
						customization.setBackDate(0);
						customization.setDays(selectedDays);
						continue;
					}
					if(option.getKey().equals("travelType")){
						// No selection, or a first selected item with id "0", keeps the cached
						// travel types; otherwise they are replaced by every selected item whose
						// id is not "-1".
						if(option.getSourceData().getselectedList().isEmpty()||"0".equals(((DefaultItemData)option.getSourceData().getListData().get(option.getSourceData().getselectedList().get(0))).getDataId()))continue;
						customization.removeAllTravelType();
						// For travelType and toCity the selected list holds indices into the list
						// data.
						for(int index:option.getSourceData().getselectedList()){
							OptionItem item=(OptionItem) option.getSourceData().getListData().get(index);
							if("-1".equals(item.getDataId()))continue;
							customization.addTravelType(Integer.valueOf(item.getDataId()), item.getText());
						}
						continue;
					}
					if(option.getKey().equals("toCity")){
						if(option.getSourceData().getselectedList().isEmpty()||"0".equals(((DefaultItemData)option.getSourceData().getListData().get(option.getSourceData().getselectedList().get(0))).getDataId()))continue;
						customization.removeAllCities();
						for(int index:option.getSourceData().getselectedList()){
							OptionItem item=(OptionItem) option.getSourceData().getListData().get(index);
							if("-1".equals(item.getDataId()))continue;
							customization.addCity(Integer.valueOf(item.getDataId()), item.getText());
						}
					}
				}
				// The JSON is built twice, once for the log and once for the stored entry.
				ELog.e("customization = "+customization.toJSONObject().toString());
				// The entry is written under the same cache id it was read from, stamped with the
				// current time; a JSONException earlier skips both the write and the broadcast.
				cache = new Cache(
						Cache.getCacheId("customization",App.SELF),
						customization.toJSONObject().toString(),System.currentTimeMillis()
				);
				Cache.insert(cache, App.DB);

				// 发送广播
				App.broadcast.sendBroadcast(App.createNotifyIntent("com.ixrivel.travel.customization.Customization"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the query for the result list, logs the selections to statistics, then sends the
	 * request; its reply is handed to the handler as HANDLER_UPDATE_RESULT.
	 */
	protected void obtainReslutData(final int countryId,final ArrayList<Option> data) {
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		} else {
			JSONObject json;
			showLoading();
			// A TreeMap keeps the request parameters in key order; json mirrors the selections
			// only for the statistics event.
			TreeMap<String,String> params=new TreeMap<String,String>();
			try {
				json=new JSONObject();
				json.put("countryId",String.valueOf(countryId));
				StringBuilder buf=new StringBuilder();
				params.put("id", String.valueOf(countryId));

				// fromCity is sent only for a positive city id from the user's chosen city.
				int fromCityId =  Integer.valueOf(Utils.getUserChooseCityData(TravelPlanActivity.this, App.getLocation()).getDataId()) ;
				if(fromCityId>0){
					params.put("fromCity", String.valueOf(fromCityId));
				}

				synchronized (data) {
					for(Option option : data){
						if(option.getKey().equals("dayLine")){
							if(option.getSourceData().getselectedList().isEmpty())continue;
							// The dayLine list must hold exactly two items: the first's text names
							// the minimum parameter and the second's text the maximum one.
							if(option.getSourceData().getListData().size()!=2)continue;
							DefaultItemData itemMin=(DefaultItemData) option.getSourceData().getListData().get(0);
							DefaultItemData itemMax=(DefaultItemData) option.getSourceData().getListData().get(1);
							// Example: a first item with id "3" and a selected entry 7 send min
							// "3" and max "7", and "days" is "7" in the statistics JSON.
							params.put(itemMin.getText(), itemMin.getDataId());
							if(option.getSourceData().getselectedList().isEmpty()){
								params.put(itemMax.getText(), itemMin.getDataId());
								json.put("days", itemMin.getDataId());
							}else{
								params.put(itemMax.getText(), String.valueOf(option.getSourceData().getselectedList().get(0)));
								json.put("days", String.valueOf(option.getSourceData().getselectedList().get(0)));
							}
							continue;
						}
						// Unselected options, or those whose first selection has id "0", are sent
						// as "0".
						if(option.getSourceData().getselectedList().isEmpty()||"0".equals(((DefaultItemData)option.getSourceData().getListData().get(option.getSourceData().getselectedList().get(0))).getDataId())){
							params.put(option.getKey(), "0");
							json.put(option.getKey(), "0");
							continue;
						}
						// The shared buffer is emptied per option, then selected ids are joined
						// with commas. Example: ids "12" and "15" give "12,15" once the trailing
						// comma is removed.
						buf.delete(0, buf.length());
						List<Integer> selected=option.getSourceData().getselectedList();
						for(int index:selected){
							OptionItem item=(OptionItem) option.getSourceData().getListData().get(index);
							if("-1".equals(item.getDataId())){
								params.put(option.getKey(), item.getText().replaceAll(" ", ""));
								break;
							}
							buf.append(item.getDataId()).append(',');
						}
						if(buf.length()>0){
							buf.deleteCharAt(buf.length()-1);
							params.put(option.getKey(), buf.toString());
							json.put(option.getKey(), buf.toString());
						}else{
							params.put(option.getKey(), "0");
							json.put(option.getKey(), "0");
						}
					}
				}
				// The selections are submitted as a background statistics task under the view and
				// finish event names.
				StatisticsBuilder statisticsBuilder = StatisticsBuilder.getIntstance()
						.statistics(getApplicationContext(),
								STATISTIC_VIEW,
								STATISTIC_FINISH,
								"lineDict",
								json.toString(),-1);
				StatisticsBackstageExecutor.submitBackstageTask(statisticsBuilder);

			} catch (Exception e1) {
				// A failure while building parameters is only printed; the request below still
				// goes out with whatever was collected.
				e1.printStackTrace();
			}
			req = HTTP.getTravelMakeList(params);


			App.http.newCall(req.request).enqueue(new JsonHttpResponse() {

				@Override
				protected void onError(int code, String msg, Exception e) {
					ELog.e("Error:" + code + " Msg:" + msg + " Exception:"
							+ (e == null ? null : e.getMessage()));

					if (code != -99998) {
						handler.sendMessage(handler.obtainMessage(0, msg));
					}

					req = null;
				}

				@Override
				protected void onComplete(Object results) {
					ELog.i(results.toString());
					try {
						JSONObject obj = (JSONObject) results;
						// bubbleTips supplies the min and max passed to the results screen, and
						// lines supplies the result entries.
						JSONObject tipObj = obj.optJSONObject("bubbleTips");
						int min = Tools.getInt(tipObj,"min");
						int max = Tools.getInt(tipObj,"max");
						JSONArray json = obj.optJSONArray("lines");
						ArrayList<CustomizationResult> tmp = json2data(json);
						// min and max travel in arg1 and arg2 and the list in obj, matching what
						// handleMessage reads.
						handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_RESULT, min, max, tmp));
						req = null;
					} catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
						req = null;
					}
				}
			});
		}
	}


	/**
	 * Serves the five prebuilt page views and keeps the step labels in line with the page shown.
	 */
	private class AdapterImpl extends PagerAdapter implements
			ViewPager.OnPageChangeListener {
		/**
		 * Pages are created once and reused; the list is filled only from handleMessage and
		 * onCreate.
		 */
		private final ArrayList<ITravelPlanItemView> data = new ArrayList<ITravelPlanItemView>();
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {

			// instantiateItem returns the page view itself, so identity is the match.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Each time a page is attached it is refreshed from the current option data before it
			// is added to the pager.
			ITravelPlanItemView view = data.get(position);
			view.update(getCurrentData(position));
			container.addView((View) view);
			return view;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Covers swipes: the old step is scaled out and the new one in, with currentFragment
		 * updated between.
		 */
		@Override
		public void onPageSelected(int position) {
			startLabelAnimationOut(currentFragment);
			currentFragment = position;
			startLabelAnimationIn(position);

		}
	}

	/**
	 * Number and text label of a column share one Animation instance so they scale together.
	 */
	private void startLabelAnimationIn(int position) {
		txtNumLabels[position].startAnimation(scaleIns[position]);
		txtLabels[position].startAnimation(scaleIns[position]);
		viewIndicators[position].setVisibility(View.VISIBLE);
	}

	private void startLabelAnimationOut(int position) {
		txtNumLabels[position].startAnimation(scaleOuts[position]);
		txtLabels[position].startAnimation(scaleOuts[position]);
		viewIndicators[position].setVisibility(View.GONE);
	}

	/**
	 * One in and one out animation per step, loaded once in initAnimation.
	 */
	private Animation[] scaleIns = new Animation[LABEL_NUM];
	private Animation[] scaleOuts = new Animation[LABEL_NUM];

	private void initAnimation() {
		for (int i = 0; i < LABEL_NUM; i++) {
			scaleIns[i] = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.scale_in);
			scaleOuts[i] = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.scale_out);
		}

	}


	/**
	 * Called by the pages through setClickResponse to move forward, and from the last page to
	 * submit.
	 */
	private final HSZEventListener clickResponseListener=new HSZEventListener() {

		@Override
		public void onEvent(Object... values) {
			// On the first step an optional single Boolean true means the day line changed, so the
			// fifth page is refreshed from the current data before advancing.
			if(currentFragment==FRAGMENT_FIRST){
				boolean isUpdateCityData=false;
				if((values!=null)&&(values.length==1)&&(values[0] instanceof Boolean)){
					isUpdateCityData=(Boolean)values[0];
				}
				if(isUpdateCityData){
					synchronized (adapter) {
						adapter.data.get(FRAGMENT_FIFTH).update(getCurrentData(FRAGMENT_FIFTH));
					}
				}
				startLabelAnimationOut(currentFragment);
				currentFragment = currentFragment + 1;
				startLabelAnimationIn(currentFragment);
				viewPager.setCurrentItem(currentFragment,true);
			}else if(currentFragment<FRAGMENT_FIFTH){
				startLabelAnimationOut(currentFragment);
				currentFragment = currentFragment + 1;
				startLabelAnimationIn(currentFragment);
				viewPager.setCurrentItem(currentFragment,true);
			}else if(currentFragment==FRAGMENT_FIFTH){
				// Submission needs exactly one Boolean argument that is true; anything else is
				// ignored.
				if((values==null)||(values.length!=1))return;
				if(!(values[0] instanceof Boolean))return;
				boolean isFinish=(Boolean)values[0];
				if(!isFinish)return;
				// Options are collected in the map's iteration order; both calls below use the
				// same list.
				ArrayList<Option> tempList=new ArrayList<Option>();
				for(Entry<String, Option> entry : dataSource.entrySet()){
					tempList.add(entry.getValue());
				}
				if(from==FROM_HOME)updateCustomData(tempList);
				obtainReslutData(countryId, tempList);
			}
		}
	};

	/**
	 * Launches the wizard with the extras onCreate reads; a null context does nothing.
	 */
	public static void start(Context context, int countryId, int cityId, String destinationName, int from) {
		if (context != null) {
			Intent intent = new Intent(context, TravelPlanActivity.class);
			intent.putExtra("title", destinationName);
			intent.putExtra("country_id", countryId);
			intent.putExtra("city_id", cityId);
			intent.putExtra("pid", from);
			context.startActivity(intent);
		}
	}
}
