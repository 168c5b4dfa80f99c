/*
 * Shows recommended lines and designers for a city or, when the city id is 0, a country. Data come
 * from three possible sources: a cached JSON response, keyed by the current user and both ids; a
 * network request on a cache miss; or Parcelable lists saved in the instance state on recreation.
 * json2data appends parsed entries to the two lists. updateView then adds one view per entry to
 * the designer and line containers. The request callback posts messages to handler, and
 * handleMessage turns them into a toast, a view update or a token-invalid handling. onClick routes
 * by view identity or type to closing, starting a journey, opening a line or opening a designer
 * profile.
 */
package com.ixrivel.travel.customization;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.App;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.data.Line;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.journey.JourneyDetailActivity;
import com.ixrivel.travel.user.UserProfileActivity;
import com.ixrivel.widget.ImageCardView;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.util.Tools;
import elmevan.widget.TitleBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Both lists are only appended to, by json2data and by state restore, and both are written out
	 * in onSaveInstanceState.
	 */
	private final ArrayList<Designer> designers = new ArrayList<Designer>();
	private final ArrayList<Line> lines = new ArrayList<Line>();

	private DisplayImageOptions coverOptions;
	private DisplayImageOptions avatarOptions;

	private TitleBar barTitle;
	private TextView txtTip;
	private Button btnMake;
	private TextView txtDesigner;
	private ViewGroup containerLines;
	private ViewGroup containerDesigners;

	private int cityId;
	private int countryId;
	/**
	 * isBind is only saved and restored in the code shown here.
	 */
	private boolean isBind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_make_recommend);

		coverOptions = App.IMAGE_LOADER_COVER_SQUARE_LARGE_OPTIONS;
		avatarOptions = App.createRoundImageOptions(getResources().getDimensionPixelSize(R.dimen.radius_small));

		initLoading();

		ImageView imgCover = (ImageView) findViewById(R.id.cover);
		ViewGroup.LayoutParams params = imgCover.getLayoutParams();
		// Makes the cover square, as wide as the screen.
		params.width = params.height = getResources().getDisplayMetrics().widthPixels;
		imgCover.setLayoutParams(params);

		barTitle = (TitleBar) findViewById(R.id.title_bar);
		barTitle.getLeftImageView().setOnClickListener(this);

		txtTip = (TextView) findViewById(R.id.tip2);
		txtDesigner = (TextView) findViewById(R.id.designer_title);

		btnMake = (Button) findViewById(R.id.make);
		btnMake.setOnClickListener(this);

		containerLines = (ViewGroup) findViewById(R.id.container);
		containerDesigners = (ViewGroup) findViewById(R.id.horizontal_scroll_container);
		// Designer items go into the first child of the scroll container, not into the container
		// itself.
		containerDesigners = (ViewGroup) containerDesigners.getChildAt(0);

		if (savedInstanceState == null) {
			Intent intent = getIntent();
			String title = intent.getStringExtra("title");
			// A city id of 0 means no city. obtainData and createLineItemView then use the country
			// id.
			cityId = intent.getIntExtra("id", 0);
			countryId = intent.getIntExtra("pid", 0);
			// The template's "$1" placeholder is escaped because replaceAll takes a regular
			// expression.
			barTitle.getTitleView().setText(getString(R.string.travel_make_recommend_title_template).replaceAll("\\$1", title));
			txtTip.setText(getString(R.string.travel_make_recommend_tip2_template).replaceAll("\\$1", title));
			txtDesigner.setText(title + getString(R.string.journey_designer));

			// The id is built from the same parts used when the response is stored in obtainData,
			// so a stored response is found again for the same user, city and country. The stored
			// time is not checked here.
			Cache cache = Cache.findById(Cache.getCacheId("makerecommend1", App.SELF, String.valueOf(cityId), String.valueOf(countryId)), App.DB);
			if (cache != null
					&& !TextUtils.isEmpty(cache.getContent())) {
				try {
					JSONObject jsonData = new JSONObject(cache.getContent());
					json2data(jsonData);
					updateView();
				} catch (Exception e) {
					ELog.e(e);
					e.printStackTrace();
				}
			} else {
				obtainData();
			}
		} else {
			cityId = savedInstanceState.getInt("id");
			countryId = savedInstanceState.getInt("pid");
			isBind = savedInstanceState.getBoolean("state");
			barTitle.getTitleView().setText(savedInstanceState.getString("title"));
			txtTip.setText(savedInstanceState.getString("param1"));

			// Restoring the lists from the Parcelable state avoids a new request unless both are
			// empty. Designer.CREATOR is needed for this.
			ArrayList<Designer> tmpDesigners = savedInstanceState.getParcelableArrayList("param2");
			ArrayList<Line> tmpLines = savedInstanceState.getParcelableArrayList("param3");
			designers.addAll(tmpDesigners);
			lines.addAll(tmpLines);
			// Both lists empty means the earlier load never produced data, so the request is
			// repeated.
			if (designers.isEmpty() && lines.isEmpty()) {
				obtainData();
			} else {
				updateView();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("title", barTitle.getTitleView().getText().toString());
		outState.putString("param1", txtTip.getText().toString());
		outState.putInt("id", cityId);
		outState.putInt("pid", countryId);
		outState.putBoolean("state", isBind);
		// Line must be Parcelable for this list to be saved and restored.
		outState.putParcelableArrayList("param2", designers);
		outState.putParcelableArrayList("param3", lines);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Appends without clearing. Lines are parsed before designers, so a missing "designer" array
	 * throws after the lines have already been added.
	 */
	protected void json2data(JSONObject json) throws JSONException {
		JSONArray array = json.getJSONArray("line");
		int length = array.length();
		for (int i = 0; i < length; i++) {
			lines.add(new Line(array.getJSONObject(i)));
		}

		array = json.getJSONArray("designer");
		length = array.length();
		for (int i = 0; i < length; i++) {
			designers.add(new Designer(array.getJSONObject(i)));
		}
	}

	/**
	 * Without a network only a toast is shown and no loading indicator is started.
	 */
	protected void obtainData() {
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		} else {
			showLoading();
			int id;
			int parentId;
			// For example, cityId 0 and countryId 5 request (5, 0), while cityId 12 and countryId
			// 5 request (12, 5).
			if (cityId == 0) {
				id = countryId;
				parentId = 0;
			} else {
				id = cityId;
				parentId = countryId;
			}
			req = HTTP.getTravelMakeRecommend(id, parentId);
			App.http.newCall(req.request).enqueue(new JsonHttpResponse(getApplicationContext()) {

                @Override
                protected void onComplete(Object data) {
                    ELog.i(data.toString());
                    JSONObject json = (JSONObject) data;

                    try {
                        json2data(json);
                        handler.sendMessage(handler.obtainMessage(1));

                        Cache cache = new Cache(Cache.getCacheId("makerecommend1", App.SELF, String.valueOf(cityId), String.valueOf(countryId)), data.toString(), System.currentTimeMillis());
                        Cache.insert(cache, App.DB);
                        req = null;
                    }catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                        req = null;
                    }
				}

				@Override
				protected void onError(int code, String msg, Exception e) {
					ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));

					// Any code other than -99998 is shown as a toast with msg; that code only
					// clears req.
					if (code != -99998) {
						handler.sendMessage(handler.obtainMessage(0, msg));
					}

					req = null;
				}
			});
		}
	}

	/**
	 * Adds a view for every entry without removing earlier ones, so its output depends on the
	 * containers being empty beforehand.
	 */
	protected void updateView() {
		int paddingSmall = getResources().getDimensionPixelSize(R.dimen.padding_small);
		int paddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);
		int textSize = getResources().getDimensionPixelSize(R.dimen.text_small);
		int textColor = getResources().getColor(R.color.white);
		int avatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_default);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarSize, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = getResources().getDimensionPixelSize(R.dimen.padding_super);

		for (int i = 0; i < designers.size(); i++) {
			Designer designer = designers.get(i);
			View item = createDesignerItemView(designer, paddingSmall, textSize, textColor, avatarSize);

			// The first designer has no left margin; every later one shares the same params, with
			// padding_super as its left margin.
			if (i == 0) {
				containerDesigners.addView(item, avatarSize, LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				containerDesigners.addView(item, params);
			}
		}

		// Line images are square, the screen width minus a large padding on each side: a 1080 px
		// width with a 30 px padding gives 1020 px.
		int imgSize = getResources().getDisplayMetrics().widthPixels - paddingLarge * 2;
		params = new LinearLayout.LayoutParams(imgSize, imgSize);
		params.bottomMargin = paddingLarge;
		params.rightMargin = paddingLarge;
		params.leftMargin = paddingLarge;

		for (int i = 0; i < lines.size(); i++) {
			Line line = lines.get(i);
			View item = createLineItemView(line, imgSize, i);
			containerLines.addView(item, params);
		}
	}

	protected View createDesignerItemView(Designer designer, int padding, int textSize, int textColor, int avatarSize) {
		ImageCardView item = new ImageCardView(this);
		// The tag carries the designer so that onClick can open its profile.
		item.setTag(designer);
		item.setOnClickListener(this);

		ImageView img = item.getImageView();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img.getLayoutParams();
		params.height = avatarSize;
		params.width = avatarSize;
		img.setLayoutParams(params);
		ImageLoader.getInstance().displayImage(designer.getAvatarUrl(), img, avatarOptions);

		TextView txt = item.getTextView();
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		txt.setTextColor(textColor);
		txt.setText(designer.getNickname());
		params = (LinearLayout.LayoutParams) txt.getLayoutParams();
		params.topMargin = padding;
		txt.setLayoutParams(params);

		return item;
	}

	protected View createLineItemView(Line line, int imgSize, int index) {
		JourneyLineItemView item = new JourneyLineItemView(this);
		item.setOnClickListener(this);
		item.setDisplayImageOptions(coverOptions, avatarOptions);
		item.setImageSize(imgSize, imgSize);
		// Passes the city id, or the country id when the city id is 0, matching the choice made
		// for the request.
		item.update(line, cityId == 0 ? countryId : cityId, index);
		return item;
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Message 0 carries an error text to show, 1 means the lists are filled, and 10 hands the
		// token-invalid case to LoginActivity. Returning true marks every message as handled.
		if (msg.what == 0) {
			dismissLoading();
			showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
		} else if (msg.what == 1) {
			dismissLoading();
			updateView();
		} else if (msg.what == 10) {
			LoginActivity.handleTokenInvalid(this);
		}

		return true;
	}

	private void openTravelMake() {
		Bundle args = new Bundle();
		args.putInt("id", cityId);
		// When the country id is 0, the city id is sent as the parent id too.
		args.putInt("pid", countryId == 0 ? cityId : countryId);
		Intent intent = new Intent(this, FragmentWrapperActivity.class);
		intent.putExtra("fragment", TravelMakeFirstStepFragment.class.getName());
		intent.putExtra("bundle", args);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v == barTitle.getLeftImageView()) {
			finish();
		} else if (v == btnMake) {
			// Make travel
			if (App.SELF == null) {
				showToast(R.string.please_login, Toast.LENGTH_SHORT);
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				openTravelMake();
			}
			App.backstage.addStatistics(App.backstage.statistics.preCustomJourneyDo(getApplicationContext(), cityId));
		} else if (v instanceof JourneyLineItemView) {
			// Line
			JourneyLineItemView item = (JourneyLineItemView) v;
			// data and index on the item are the line and position given to update() in
			// createLineItemView.
			JourneyDetailActivity.start(this, item.data.getId(), 0);
			App.backstage.addStatistics(App.backstage.statistics.preCustomJourneyItem(getApplicationContext(), cityId, item.data.getId(), item.index));
		} else if (v instanceof ImageCardView) {
			// Designer
			Designer designer = (Designer) v.getTag();
			// Only ImageCardViews created for designers carry a Designer tag, so a missing tag is
			// skipped.
			if (designer != null) {
				UserProfileActivity.start(this, designer.getId());
				App.backstage.addStatistics(App.backstage.statistics.preCustomJourneyHeaderDesigner(getApplicationContext(), cityId, designer.getId()));
			}
		}
	}

	/**
	 * Maps the server's member fields onto BaseUser's fields through parse. CREATOR and the Parcel
	 * constructor let the designer list be written to and read back from the saved instance state.
	 */
	private static class Designer extends BaseUser {

		public static final Parcelable.Creator<Designer> CREATOR = new Parcelable.Creator<Designer>() {
			@Override
			public Designer createFromParcel(Parcel in) {
				return new Designer(in);
			}

			@Override
			public Designer[] newArray(int size) {
				return new Designer[size];
			}
		};

		@Override
		protected void parse(JSONObject json) throws JSONException {
			// memberId is read through Tools.getInt, while the other fields use optString.
			id = Tools.getInt(json, "memberId");
			nickname = json.optString("nickName");
			avatarUrl = json.optString("memberPic");
			imId = json.optString("easeMobUserName");
		}

		private Designer(JSONObject json) throws JSONException {
			super(json);
		}

		private Designer(Parcel in) {
			super(in);
		}
	}

}
