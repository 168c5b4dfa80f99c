/*
 * Shows one country's page: a title bar, cover image, description and five buttons for summary,
 * cities, recommended trips, travel products and a top list. The country id and title come from
 * the launching intent and survive recreation through the saved state. The country JSON is read
 * from the local cache when present. Otherwise it is fetched over HTTP, its text and cover are
 * posted to the page through handler messages, and the response is then stored in the cache.
 */
package com.ixrivel.travel.country;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.city.CityActivity;
import com.ixrivel.travel.data.Country;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.customization.RecommendActivity;
import com.ixrivel.travel.product.TravelProductActivity;
import com.ixrivel.travel.summary.SummaryFragment;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.LoadingDialog;

import org.json.JSONObject;

public class CountryActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The country id, taken from the intent extra "id" (0 if missing) or from saved state.
	 */
	protected int id;
	/**
	 * The title shown in the bar. It replaces the loaded country's Chinese name.
	 */
	protected String title;

	protected TitleBar barTitle;
	protected ImageView imgCover;
	protected TextView txtDescription;

	protected View btnSummary;
	protected View btnCity;
	protected View btnTravelMake;
	protected View btnTehui;
	protected View btnTopx;

	protected Country country;

	/**
	 * Message codes for handleMessage. Code 0 is used for errors and differs from both of these.
	 */
	private final int HANDLER_UPDATE_INFO = 1;
	private final int HANDLER_UPDATE_IMAGE = 2;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_first);
		if (savedInstanceState == null) {
			final Intent intent = getIntent();
			id = intent.getIntExtra("id", 0);
			title = intent.getStringExtra("title");
		} else {
			id = savedInstanceState.getInt("id");
			title = savedInstanceState.getString("title");
		}

		// Views must be bound before the cache branch below calls updateInfo.
		init();
		// The cache key is built from the country id. A missing or empty entry sends the activity
		// to the network.
		final Cache cache = Cache.findById(Cache.getCacheId("country", null, String.valueOf(id)), App.DB);
		if (cache == null || TextUtils.isEmpty(cache.getContent())) {
			obtainData();
		} else {
			try {
				final JSONObject json = new JSONObject(cache.getContent());
				country = new Country(json);
				updateInfo();
				// The cached path shows the text and cover directly, without the loading dialog. A
				// parse failure here is only logged and leaves country null.
				ImageLoader.getInstance().displayImage(country.getCoverUrl(), imgCover);
			} catch (Exception e) {
				ELog.e(e);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		outState.putInt("id", id);
		outState.putString("title", title);
		super.onSaveInstanceState(outState);
	}

	private void init() {
		dialogLoading = new LoadingDialog(this, true, this);
		barTitle = (TitleBar) findViewById(R.id.title_bar);
		barTitle.getTitleView().setTextColor(getResources().getColor(R.color.white));
		barTitle.getLeftImageView().setOnClickListener(this);
		imgCover = (ImageView) findViewById(R.id.cover);
		txtDescription = (TextView) findViewById(R.id.description);
		btnSummary = findViewById(R.id.summary);
		btnSummary.setOnClickListener(this);
		btnCity = findViewById(R.id.city);
		btnCity.setOnClickListener(this);
		btnTravelMake = findViewById(R.id.travel);
		btnTravelMake.setOnClickListener(this);
		btnTehui = findViewById(R.id.tehui);
		btnTehui.setOnClickListener(this);
		btnTopx = findViewById(R.id.topx);
		btnTopx.setOnClickListener(this);
	}

	private void obtainData() {
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		} else {
			dialogLoading.show();
			// The screen width is passed as both dimensions of the requested size.
			final int size = getResources().getDisplayMetrics().widthPixels;
			req = HTTP.getCountry(String.valueOf(id), new int[]{size, size});
			App.http.newCall(req.request).enqueue(new JsonHttpResponse(getApplicationContext()) {
				@Override
				protected void onComplete(final Object data) {
					final JSONObject json = (JSONObject) data;
					ELog.i(data.toString());
					Country c = null;
					try {
						c = new Country(json);
						// The info message is sent before the synchronous cover load, so the text
						// appears and the dialog closes without waiting for the image.
						handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_INFO, c));

						final Bitmap bitmap = ImageLoader.getInstance().loadImageSync(c.getCoverUrl());
						Message message = handler.obtainMessage(HANDLER_UPDATE_IMAGE, bitmap);
						handler.sendMessage(message);

						// The raw response is cached only after both messages are sent. It is
						// stored with the current time under the same key onCreate reads.
						final Cache cache = new Cache(Cache.getCacheId("country", null, String.valueOf(id)), data.toString(), System.currentTimeMillis());
						Cache.insert(cache, App.DB);
					} catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();
						// Only a failed parse is an error: once the info is posted, a failed
						// cover load or cache write leaves the page as it is.
						if (c == null) {
							handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
						}
					}
				}

				@Override
				protected void onError(final int code, final String msg, final Exception e) {
					ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
					// -99998 marks a cancelled request, which needs no error message
					if (code != -99998) {
						handler.sendMessage(handler.obtainMessage(0, msg));
					}
					req = null;
				}
			});
		}
	}

	private void updateCoverImage(final Bitmap cover) {
		imgCover.setImageBitmap(cover);
	}

	private void updateInfo() {
		// The title from the intent overwrites the parsed Chinese name, so the bar and the extras
		// sent by the buttons use the caller's title.
		country.setChineseName(title);
		barTitle.getTitleView().setText(country.getChineseName());
		txtDescription.setText(country.getDescription());
	}

	@Override
	public boolean handleMessage(final Message msg) {
		// Code 0 carries an error text, 1 a parsed Country and 2 a cover bitmap.
		switch (msg.what) {
			case 0:
				dismissLoadingDialog();
				showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
				break;
			case HANDLER_UPDATE_INFO:
				dismissLoadingDialog();
				country = (Country) msg.obj;
				updateInfo();
				break;
			case HANDLER_UPDATE_IMAGE:
				updateCoverImage((Bitmap) msg.obj);
				break;
		}
		return false;
	}

	@Override
	public void onClick(final View v) {
		if (v == btnCity) {
			// Every branch except back checks country, so taps before the data arrives do nothing.
			if (country != null) {
				CityActivity.start(this, country.getId(), country.getChineseName(), 0);
			}
		} else if (v == btnSummary) {
			if (country != null) {
				final Bundle bundle = new Bundle();
				bundle.putInt("id", country.getId());
				final Intent intent = new Intent(this, FragmentWrapperActivity.class);
				intent.putExtra("fragment", SummaryFragment.class.getName());
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		} else if (v == btnTravelMake) {
			if (country != null) {
				final Intent intent = new Intent(this, RecommendActivity.class);
				intent.putExtra("pid", country.getId());
				intent.putExtra("title", country.getChineseName());
				startActivity(intent);
			}
		} else if (v == btnTehui) {
			if (country != null) {
				// -1 takes the city-id position that CityItemView fills with a real city id.
				TravelProductActivity.start(this, country.getId(), -1, country.getChineseName());
			}
		} else if (v == btnTopx) {
			if (country != null) {
				Intent intent = new Intent(this, TopxActivity.class);
				// The whole Country is passed as an extra, which requires it to be Parcelable or
				// Serializable.
				intent.putExtra("data", country);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_none);
			}
		} else if (v == barTitle.getLeftImageView()) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
