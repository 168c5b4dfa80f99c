/*
 * Shows a white tip bar at the top, a list of city cards loaded from the server below it, and a
 * bottom bar holding a finish button. update stores the country id, the days Option, the city
 * Option and a restore flag, then obtainData requests city options for that country and day range.
 * The response callback parses the JSON and hands either the city list or a toast text to the
 * Handler, which refills the adapter and redraws. The city Option is shared by parsing, card taps
 * and card drawing, and those steps lock on it; list refills and taps also lock on the adapter.
 */
package com.ixrivel.travel.customization;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Poi;
import com.ixrivel.travel.data.make.Option;
import com.ixrivel.travel.data.make.OptionItem;
import com.ixrivel.travel.data.make.OptionMultiChoose;
import com.ixrivel.travel.destination.City;
import com.ixrivel.travel.destination.ItemView;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;

import elmevan.drawable.VerticalCenterImageSpan;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.HSZEventListener;
import elmevan.widget.HSZTextView;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelPlanFifthView extends RelativeLayout implements ITravelPlanItemView, View.OnClickListener, Handler.Callback
{
	
	private int countryId;
	/**
	 * When true, the next parse keeps the selections already stored in option and marks those
	 * items selected; it is reset to false after that one parse.
	 */
	private boolean isRestore;
	/**
	 * Day-count Option from an earlier step; only the first entry of its selected list is read, as
	 * the maximum day sent with the request.
	 */
	private Option daysOption;
	/**
	 * City Option whose item list is replaced by each parse and whose selection is changed by card
	 * taps; it is read and written under its own lock.
	 */
	private Option option;
	private HSZEventListener listener;
	private TextView btnFinish;
	private DisplayImageOptions options;
	private int largeCoverHeight;
	private String rateTemplate;
	private ImageSpan spanIcon;
	private HSZSimpleListView<Poi> list;
	private AdapterImpl adapter = new AdapterImpl();
	protected HSZFooterView viewFooter;
	protected final int HANDLER_TOKEN_INVALID = -1;
	protected final int HANDLER_TOAST = 0;
	protected final int HANDLER_UPDATE = 1;
	/**
	 * Built on the thread that constructs the view, so network callbacks post results here and
	 * views are only changed in handleMessage.
	 */
	private Handler handler = new Handler(this);
	/**
	 * Pending request, kept so onDetachedFromWindow can cancel it; set to null when a response is
	 * parsed or an error arrives.
	 */
	protected RequestWrapper req;
	
	public TravelPlanFifthView(Context context)
	{
		super(context);
		init(context);
	}
	
	public TravelPlanFifthView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public TravelPlanFifthView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context)
	{
		Resources res = getResources();
		setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		setBackgroundColor(res.getColor(R.color.white));
		this.options = App.IMAGE_LOADER_COVER_TRANSPARENT_OPTIONS;
		this.largeCoverHeight = res.getDimensionPixelSize(R.dimen.cities_item_cover_height);
		this.rateTemplate = res.getString(R.string.cities_item_tip_template);
		this.spanIcon = new VerticalCenterImageSpan(context.getApplicationContext(), R.drawable.icon_location_no_space);
		int buttomHeight = res.getDimensionPixelSize(R.dimen.travel_plan_city_height);
		int padding = res.getDimensionPixelSize(R.dimen.padding_large);
		HSZTextView tip = new HSZTextView(context);
		tip.setText(getResources().getString(R.string.travel_plan_five_tip));
		// This id is the anchor for the list's BELOW rule further down.
		tip.setId(R.id.index);
		tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.text_small));
		tip.setTextColor(getResources().getColor(R.color.text_grey_dark));
		tip.setBackgroundColor(res.getColor(R.color.white));
		tip.setPadding(padding, padding, padding, padding);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_TOP);
		addView(tip, params);
		viewFooter = new HSZFooterView(context);
		ImageView emptyView = HSZAbstractListViewAdapter.createImageDefaultEmptyView(context, R.drawable.result_default);
		viewFooter.setEmptyView(emptyView);
		viewFooter.setAdapter(adapter);
		list = new HSZSimpleListView<Poi>(context);
		// A transparent divider with the padding as its height leaves a gap between cards.
		list.setDivider(new ColorDrawable(0));
		list.setDividerHeight(padding);
		list.setFooterDividersEnabled(false);
		list.addFooterView(viewFooter);
		list.setAdapter(adapter);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params1.addRule(RelativeLayout.BELOW, R.id.index);
		// The bottom margin equals the bottom bar's height so the last card is not hidden behind
		// the bar.
		params1.bottomMargin = buttomHeight;
		params1.leftMargin = padding;
		params1.rightMargin = padding;
		params1.topMargin = padding;
		addView(list, params1);
		FrameLayout buttomContainer = new FrameLayout(context);
		buttomContainer.setBackgroundColor(res.getColor(R.color.background_grey));
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params2.height = buttomHeight;
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(buttomContainer, params2);
		View viewLine = new View(context);
		viewLine.setBackgroundColor(res.getColor(R.color.divider));
		FrameLayout.LayoutParams buttompParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		buttompParams.gravity = Gravity.TOP;
		buttomContainer.addView(viewLine, buttompParams);
		btnFinish = new HSZTextView(context);
		btnFinish.setBackgroundResource(R.drawable.round_border_defalut_bg_status);
		btnFinish.setText(res.getString(R.string.complete));
		btnFinish.setTextColor(res.getColor(R.color.white));
		btnFinish.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_medium));
		btnFinish.setOnClickListener(this);
		btnFinish.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams buttompParams1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		buttompParams1.gravity = Gravity.CENTER;
		buttompParams1.leftMargin = padding;
		buttompParams1.rightMargin = padding;
		buttompParams1.topMargin = padding / 2;
		buttompParams1.bottomMargin = padding / 2;
		buttomContainer.addView(btnFinish, buttompParams1);
	}
	
	@Override
	public void onClick(View v)
	{
		NBSEventTrace.onClickEvent(v);
		if (v == btnFinish)
		{
			// Finishing always reports true to the listener, which must already have been set
			// through setClickResponse.
			listener.onEvent(true);
		}
		else if (v instanceof ItemView)
		{
			synchronized (adapter)
			{
				synchronized (option)
				{
					if (option != null)
					{
						// The tag set in getView is the card's adapter position, which is also
						// used as an index into option's items, so both lists must keep the same
						// order.
						int position = (Integer) v.getTag();
						option.getSourceData().setSelected(position);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	@Override
	public void update(Object... params)
	{
		// Expects exactly four parameters: country id as Integer, days Option, city Option and the
		// restore flag as Boolean; any other count is ignored.
		if (params != null && params.length == 4)
		{
			if (params[0] instanceof Integer || params[1] instanceof Option || params[2] instanceof Option)
			{
				this.countryId = (Integer) params[0];
				this.daysOption = (Option) params[1];
				this.option = (Option) params[2];
				this.isRestore = (Boolean) params[3];
				obtainData();
			}
		}
	}
	
	@Override
	public void setClickResponse(HSZEventListener listener)
	{
		this.listener = listener;
	}
	
	
	
	@Override
	public boolean handleMessage(Message msg)
	{
		Context context = getContext();
		if (context instanceof BaseActivity)
		{
			context = (BaseActivity) context;
		}
		else
		{
			context = null;
		}
		// Messages are dropped unless the view sits in a BaseActivity that has not been destroyed.
		if (context != null && !((BaseActivity) context).isDestroy())
		{
			if (msg.what == HANDLER_TOAST)
			{
				((BaseActivity) context).dismissLoading();
				BaseActivity.showToast((BaseActivity) context, msg.obj.toString(), Toast.LENGTH_SHORT);
			}
			else if (msg.what == HANDLER_UPDATE)
			{
				((BaseActivity) context).dismissLoading();
				List<CityOptionItem> data = (List<CityOptionItem>) msg.obj;
				synchronized (adapter)
				{
					// Each update replaces the list contents instead of appending, resetting the
					// adapter's paging fields and the footer state before redrawing.
					adapter.clear();
					adapter.page = 1;
					adapter.nextPage = -1;
					adapter.addAll(data);
					adapter.notifyDataSetChanged();
					adapter.loaded();
					viewFooter.setState(0);
					// The list is made visible only when the response gave at least one city; it
					// is never hidden here.
					if (!adapter.isEmpty())
					{
						list.setVisibility(View.VISIBLE);
					}
				}
				
			}
		}
		return true;
	}
	
	private void obtainData()
	{
		Context context = getContext();
		if (context instanceof BaseActivity)
		{
			context = (BaseActivity) context;
		}
		else
		{
			context = null;
		}
		if (context != null && !((BaseActivity) context).isDestroy())
		{
			// Without a network only a toast is shown; no request is sent and the current list
			// stays as it is.
			if (!App.PHONE.isNetworkAvailable())
			{
				BaseActivity.showToast((BaseActivity) context, getContext().getString(R.string.err_network), Toast.LENGTH_SHORT);
			}
			else
			{
				// The loading indicator is shown only while the view is visible; it is dismissed
				// in handleMessage or on detach.
				if (isShown())
				{
					((BaseActivity) context).showLoading();
				}
				int minDay = 1;
				int maxDay = 1;
				// For example, a days option whose selected list starts with 5 gives a request for
				// days 1 to 5; without a days option both bounds are 1.
				if (daysOption != null)
				{
					maxDay = daysOption.getSourceData().getselectedList().get(0);
				}
				req = HTTP.getTravelMakeCityOptions(countryId, minDay,maxDay);
				// The callbacks never touch views themselves; they post their results to handler.
				App.http.newCall(req.request).enqueue(new JsonHttpResponse()
				{
					
					@Override
					protected void onComplete(Object dataObject)
					{
						
						try
						{
							String jsonString = dataObject.toString();
							ELog.i(jsonString);
							// Any parse failure falls into the catch below and is shown as a
							// generic error toast.
							List<CityOptionItem> data = json2Data((JSONObject) dataObject);
							handler.sendMessage(handler.obtainMessage(
									HANDLER_UPDATE, data));
							req = null;
						}
						catch (Exception e)
						{
							ELog.e(e);
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,
									TravelPlanFifthView.this.getContext().getString(R.string.err_obtain_data)));
						}
					}
					
					@Override
					protected void onError(int code, String msg, Exception e)
					{
						ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
						// An error with code -99998 is logged and cleared without a toast; every
						// other code shows the server's message.
						if (code != -99998)
						{
							handler.sendMessage(handler.obtainMessage(
									HANDLER_TOAST, msg));
						}
						req = null;
					}
					
				});
			}
		}
	}
	
	private List<CityOptionItem> json2Data(JSONObject json) throws JSONException
	{
		// Cards come from the "option" array, each object becoming a CityOptionItem in the same
		// order.
		JSONArray array = json.optJSONArray("option");
		int count = array.length();
		List<CityOptionItem> dataSource = new ArrayList<CityOptionItem>(count);
		for (int i = 0; i < count; ++i)
		{
			dataSource.add(new CityOptionItem(array.getJSONObject(i), null));
		}
		synchronized (option)
		{
			if (option != null)
			{
				// The "toCity" data of the same response is parsed into a fresh Option and its
				// items copied into option's existing list, so the shared option object stays the
				// one callers hold.
				Option opt = new Option(json, "toCity");
				List<OptionItem> data = ((OptionMultiChoose) opt.getSourceData()).getListData();
				option.getSourceData().getListData().clear();
				((OptionMultiChoose) option.getSourceData()).getListData().addAll(data);
				// Restoring keeps the stored selected positions and marks the items at them
				// selected, e.g. a selected list of [0, 2] marks items 0 and 2.
				if (isRestore)
				{
					for (int i = 0; i < option.getSourceData().getselectedList().size(); i++)
					{
						int position = option.getSourceData().getselectedList().get(i);
						((DefaultItemData) (option.getSourceData().getOnePositionData(position))).setSelected(true);
					}
					isRestore = false;
				}
				else
				{
					// Otherwise all selections are cleared, so a new country or day range starts
					// with no city chosen.
					option.getSourceData().getselectedList().clear();
				}
			}
		}
		return dataSource;
	}
	/**
	 * City variant whose chineseName is taken from the "cnName" key; the Parcel constructor and
	 * CREATOR let it be rebuilt from a Parcel.
	 */
	private static class CityOptionItem extends City
	{
		
		public static final Parcelable.Creator<CityOptionItem> CREATOR = new Parcelable.Creator<CityOptionItem>()
		{
			
			@Override
			public CityOptionItem createFromParcel(Parcel in)
			{
				return new CityOptionItem(in);
			}
			
			@Override
			public CityOptionItem[] newArray(int size)
			{
				return new CityOptionItem[size];
			}
			
		};
		
		public CityOptionItem(Parcel in)
		{
			super(in);
		}
		
		public CityOptionItem(JSONObject json, String offlineDirPath)
				throws JSONException
		{
			super(json, offlineDirPath);
			chineseName = json.optString("cnName");
		}
		
	}
	/**
	 * Builds one ItemView per city, reusing convertView when given, and tags each view with its
	 * position so onClick can find the matching option item.
	 */
	private class AdapterImpl extends HSZAbstractListViewAdapter<CityOptionItem>
	{
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ItemView item;
			if (convertView == null)
			{
				item = new ItemView(getContext());
				item.initialize(options, rateTemplate, spanIcon);
				item.setBackgroundResource(R.color.white);
				// The click listener is set only when a view is created; reused views keep it.
				item.setOnClickListener(TravelPlanFifthView.this);
			}
			else
			{
				item = (ItemView) convertView;
			}
			CityOptionItem itemData = get(position);
			item.update(itemData);
			item.setTag(Integer.valueOf(position));
			synchronized (option)
			{
				// A card gets the red-bordered background when option's item at the same position
				// is selected; it gets the grey-bordered one when unselected, when option is
				// empty, or when option has no item there.
				if (option != null && !option.getSourceData().isEmpty()
						&& option.getSourceData().getOnePositionData(position) != null)
				{
					if (((DefaultItemData) (option.getSourceData().getOnePositionData(position))).isSelected())
					{
						item.setBackgroundResource(R.drawable.rect_grey_with_border_red_bg);
					}
					else
					{
						item.setBackgroundResource(R.drawable.rect_white_with_border_grey_bg);
					}
				}
				else
				{
					item.setBackgroundResource(R.drawable.rect_white_with_border_grey_bg);
				}
			}
			return item;
		}
		
	}
	/**
	 * On detach, hides the loading indicator and cancels any pending request by its tag, so no
	 * late result is posted; a failing cancel is only printed and req is always cleared.
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		ELog.e("onDetachedFromWindow()");
		//		如果仍在请求状态  直接取消访问
		Context context = getContext();
		if (context instanceof BaseActivity)
		{
			context = (BaseActivity) context;
		}
		else
		{
			context = null;
		}
		if (context != null && !((BaseActivity) context).isDestroy())
		{
			((BaseActivity) context).dismissLoading();
			if (req != null && req.request != null)
			{
				try
				{
					App.http.cancel(req.request.tag());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					req = null;
				}
			}
			super.onDetachedFromWindow();
		}
		
	
		
	}
}
