/*
 * Lets a signed-in user name a custom point of interest, pick its country and city through a local
 * search screen, and submit it to the server. The working location, the typed name and the
 * continent id survive recreation through the saved-state bundle. Country and city picks come back
 * through onActivityResult, which updates location and the two buttons. submit posts the fields
 * over HTTP, and the response callback reports through handler messages (0 error, 1 success, 10
 * invalid token). handleMessage returns the updated location as this activity's RESULT_OK result.
 */
package com.ixrivel.travel.poi.custom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.res.PlaceDataRes;
import com.ixrivel.travel.search.LocalSearchActivity;
import com.ixrivel.travel.shine.search.DestinationSearchResult;

import elmevan.drawable.BorderDrawable;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.Tools;

import org.json.JSONObject;

public class AddPoiActivity extends BaseActivity implements OnClickListener {

	/**
	 * Used by both the country and city searches; onActivityResult tells them apart by the level
	 * of the returned place, not by this code.
	 */
	private final int REQUEST_CODE_SEARCH = 1;

	private View btnBack, btnOk, btnDelete;
	private EditText edtName;
	private Button btnCountry, btnCity;

	/**
	 * Not null after onCreate: a new empty one is made when the intent carries no "location"
	 * extra, otherwise it comes from clone() of the extra.
	 */
	private DestinationSearchResult location;
	private String name;
	/**
	 * Set only from a chosen country's parent id or from saved state; on a fresh launch it stays 0
	 * until a country or city is picked.
	 */
	private int continentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_poi);
		initLoading();
		btnBack = findViewById(R.id.back);
		btnBack.setOnClickListener(this);
		btnOk = findViewById(R.id.ok);
		btnOk.setOnClickListener(this);
		// The same drawable instance becomes the background of the name field and both picker
		// buttons.
		final BorderDrawable drawableBg = new BorderDrawable();
		drawableBg.setDraw(true, false, false, false);
		drawableBg.setWidth(1);
		drawableBg.setBackgroundColor(0);
		drawableBg.setColor(getResources().getColor(R.color.divider));
		btnDelete = findViewById(R.id.delete);
		btnDelete.setOnClickListener(this);
		edtName = (EditText) findViewById(R.id.input1);
		edtName.setBackgroundDrawable(drawableBg);
		btnCountry = (Button) findViewById(R.id.input2);
		btnCountry.setBackgroundDrawable(drawableBg);
		btnCountry.setOnClickListener(this);
		btnCity = (Button) findViewById(R.id.input3);
		btnCity.setBackgroundDrawable(drawableBg);
		btnCity.setOnClickListener(this);
		// A null bundle means a first launch, so values come from the intent; otherwise the values
		// written by onSaveInstanceState are restored.
		if (savedInstanceState == null) {
			final Intent intent = getIntent();
			DestinationSearchResult location = intent.getParcelableExtra("location");
			this.location = location == null ? new DestinationSearchResult() : location.clone();
			name = intent.getStringExtra("param1");
		} else {
			location = savedInstanceState.getParcelable("location");
			name = savedInstanceState.getString("param1");
			continentId = savedInstanceState.getInt("param2");
		}
		update();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("location", location);
		// Saves the field's current text rather than name, so unsubmitted edits are restored and
		// then written back into edtName by update().
		outState.putString("param1", edtName.getText().toString());
		outState.putInt("param2", continentId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SEARCH && resultCode == RESULT_OK) {
			PlaceDataRes place = data.getParcelableExtra("result");
			final int level = place.getLevel();
			// Level 2 answers the country search (type 2) and level 3 the city search (type 3)
			// started in onClick.
			if (level == 2) {
				//查找到国家
				continentId = place.getParentId();
				// 只有自定义城市（无id但有名称）在更换国家后保留
				boolean isCustomCity = location.cityId == 0 && !TextUtils.isEmpty(location.city);
				// Any change of place resets id to 0; a real id is set again only from poiId in a
				// successful response.
				location.id = 0;
				location.countryId = place.getId();
				location.country = place.getName();
				if (!isCustomCity) {
					location.cityId = 0;
					location.city = null;
					btnCity.setText(null);
				}
				btnCountry.setText(location.country);
			} else if (level == 3) {
				//查找到城市
				if (place.getId() > 0) {
					PlaceDataRes country = place.getId() == 0 ? null : PlaceDataRes.find(place.getParentId(), App.DB);
					// If the parent country is not in the local database, country and continent
					// are cleared instead of being left from an earlier pick.
					if (country == null) {
						location.countryId = 0;
						location.country = null;
						continentId = 0;
						btnCountry.setText(null);
					} else {
						location.countryId = country.getId();
						location.country = country.getName();
						continentId = country.getParentId();
						btnCountry.setText(location.country);
					}
				}
				location.cityId = place.getId();
				location.city = place.getName();
				location.id = 0;
				btnCity.setText(location.city);
			}
		}
	}

	private void update() {
		edtName.setText(name);
		String country = location.country;
		String city = location.city;
		btnCountry.setText(TextUtils.isEmpty(country) ? null : country);
		btnCity.setText(TextUtils.isEmpty(city) ? null : city);
	}

	private void submit() {
		// Without a logged-in user nothing is sent; the login screen opens instead.
		if (App.SELF == null) {
			showToast(R.string.please_login, Toast.LENGTH_SHORT);
			LoginActivity.start(this);
		} else {
			name = edtName.getText().toString();
			// Inputs stay disabled and loading stays shown until handleMessage runs; the back and
			// OK buttons are not disabled.
			updateViewEnabled(false);
			showLoading();
			// req holds the pending call; each callback path below sets it back to null.
			req = HTTP.addCustomPoi(App.SELF.getToken(), name, continentId, location.countryId, location.cityId, location.city, location.latitude, location.longitude);
			App.http.newCall(req.request).enqueue(new JsonHttpResponse() {

				@Override
				protected void onComplete(Object data) {
					ELog.i(data.toString());
					try {
						JSONObject json = (JSONObject) data;
						int id = Tools.getInt(json, "poiId");
						int cityType = Tools.getInt(json, "cityType");
						int cityId = Tools.getInt(json, "cityId");
						location.id = id;
						location.type = "poi";
						location.chineseName = name;
						location.englishName = name;
						// Zero values from the response do not overwrite the cityType and cityId
						// already in location.
						if (cityType > 0) {
							location.cityType = cityType;
						}
						if (cityId > 0) {
							location.cityId = cityId;
						}
						location.buildText();
						handler.sendEmptyMessage(1);
						req = null;
					} catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
						req = null;
					}
				}

				@Override
				protected void onError(int errno, String errmsg, Exception exception) {
					ELog.e("Error:" + errno + " Msg:" + errmsg + " Exception:" + (exception == null ? null : exception.getMessage()));
					// 10 is the invalid-token case handled in handleMessage; -99998 posts no
					// message, so handleMessage does not run for it.
					if (errno == 10) {
						handler.sendEmptyMessage(10);
					} else if (errno != -99998) {
						handler.sendMessage(handler.obtainMessage(0, errmsg));
					}
					req = null;
				}
			});
		}
	}

	private void updateViewEnabled(boolean enabled) {
		btnDelete.setEnabled(enabled);
		edtName.setEnabled(enabled);
		btnCountry.setEnabled(enabled);
		btnCity.setEnabled(enabled);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Loading is dismissed for every message, whatever its code.
		dismissLoading();
		switch (msg.what) {
		case 0//出错
				:
			updateViewEnabled(true);
			showToast((String) msg.obj, Toast.LENGTH_SHORT);
			break;
		case 1//成功
				:
			Intent data = new Intent();
			data.putExtra("result", location);
			setResult(RESULT_OK, data);
			finish();
			break;
		case 10//token过期或者无效
				:
			LoginActivity.handleTokenInvalid();
			break;
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		// Each click is first passed to the NetworkBench event tracer and then dispatched by view
		// identity.
		NBSEventTrace.onClickEvent(view);

		if (view == btnBack) {
			onBackPressed();
		} else if (view == btnOk) {
			submit();
		} else if (view == btnDelete) {
			edtName.setText(null);
		} else if (view == btnCountry) {
			Intent intent = new Intent(this, LocalSearchActivity.class);
			intent.putExtra("type", 2);
			startActivityForResult(intent, REQUEST_CODE_SEARCH);
		} else if (view == btnCity) {
			Intent intent = new Intent(this, LocalSearchActivity.class);
			intent.putExtra("type", 3);
			startActivityForResult(intent, REQUEST_CODE_SEARCH);
		}
	}

}
