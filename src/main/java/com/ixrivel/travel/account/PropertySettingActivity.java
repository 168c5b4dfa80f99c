/*
 * Edits one profile property of the signed-in user, chosen by the int "type" read from the
 * launching Intent or, after recreation, from saved state. Nickname and description are typed into
 * a text field. Gender, city and travel preference are picked from a list whose items come from a
 * parcelable IBaseSource passed as "data". Save sends only that property through
 * HTTP.updateUserInfo, and the response callbacks post message codes that handleMessage reports
 * after hiding the loading indicator. On success the returned user is applied to App.SELF and
 * cached, and the screen closes.
 */
package com.ixrivel.travel.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.filter.IBaseSource;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.User;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.HSZButton;
import elmevan.widget.HSZEditText;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;

import java.util.ArrayList;

import org.json.JSONObject;

public class PropertySettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Values of the "type" extra; each one selects both the layout built in onCreate and the
	 * argument slot that save fills.
	 */
	public static final int TYPE_NICKNAME = 0;
	public static final int TYPE_DESCRIPTION = 1;
	public static final int TYPE_GENDER = 2;
	public static final int TYPE_CITY = 3;
	public static final int TYPE_TRAVEL_PREFERENCE = 4;

	private int type;

	private ListView list;

	private ImageView btnBack;
	private EditText edtInput;
	private Button btnSubmit;

	/**
	 * Holds the option items and their selection state for the three list types. It is what
	 * onSaveInstanceState stores, so selections made before recreation come back. It stays null
	 * for the two text types.
	 */
	private IBaseSource<? extends DefaultItemData> sourceData;
	/**
	 * Created only for list types; its data list is filled from sourceData.getListData() in
	 * onCreate.
	 */
	private AdapterImpl adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int paddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);
		int paddingSuper = getResources().getDimensionPixelSize(R.dimen.padding_super);
		int paddingDefault = getResources().getDimensionPixelSize(R.dimen.padding_default);

		RelativeLayout container = new RelativeLayout(this);
		container.setBackgroundColor(getResources().getColor(R.color.background_grey));
		setContentView(container);

		initLoading();

		RelativeLayout.LayoutParams params;

		TitleBar titleBar = new TitleBar(this);
		titleBar.setBackgroundResource(R.color.title_bar_background);
		titleBar.setId(R.id.title_bar);
		titleBar.getTitleView().setTextColor(getResources().getColor(R.color.text_black));
		container.addView(titleBar, LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.title_height));

		btnBack = titleBar.getLeftImageView();
		btnBack.setOnClickListener(this);
		btnBack.setImageResource(R.drawable.icon_back_grey);
		params = (RelativeLayout.LayoutParams) btnBack.getLayoutParams();
		// Forces the back icon to a square of title_icon_size.
		params.width = params.height = getResources().getDimensionPixelSize(R.dimen.title_icon_size);
		btnBack.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.banner_btn_height));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.rightMargin = params.leftMargin = paddingLarge;
		params.bottomMargin = paddingLarge;
		params.topMargin = paddingSuper;
		// The id set here is what the ABOVE rule in createOptionList refers to, so the button is
		// added before the list.
		btnSubmit = new HSZButton(this);
		btnSubmit.setId(R.id.submit);
		btnSubmit.setBackgroundResource(R.drawable.round_default_bg);
		btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_medium));
		btnSubmit.setTextColor(Color.WHITE);
		btnSubmit.setGravity(Gravity.CENTER);
		btnSubmit.setText(R.string.save);
		btnSubmit.setOnClickListener(this);
		container.addView(btnSubmit, params);

		String inputInitialText = null;

		if (savedInstanceState == null) {
			Intent intent = getIntent();
			// A missing extra falls back to the nickname editor.
			type = intent.getIntExtra("type", TYPE_NICKNAME);
			if (type == TYPE_NICKNAME || type == TYPE_DESCRIPTION) {
				// Nickname and description need a "value" extra, because
				// inputInitialText.toString() below is called on it unconditionally.
				inputInitialText = intent.getStringExtra("value");
			} else if (type == TYPE_GENDER || type == TYPE_CITY || type == TYPE_TRAVEL_PREFERENCE) {
				sourceData = intent.getParcelableExtra("data");
				adapter = new AdapterImpl();
				synchronized (adapter) {
					adapter.data.addAll(sourceData.getListData());
					adapter.notifyDataSetChanged();
				}
			}
		} else {
			// Recreation reads the same keys that onSaveInstanceState wrote, so the edited text or
			// selection replaces the Intent's original values.
			type = savedInstanceState.getInt("type");
			if (type == TYPE_NICKNAME || type == TYPE_DESCRIPTION) {
				inputInitialText = savedInstanceState.getString("value");
			} else if (type == TYPE_GENDER || type == TYPE_CITY || type == TYPE_TRAVEL_PREFERENCE) {
				sourceData = savedInstanceState.getParcelable("data");
				adapter = new AdapterImpl();
				synchronized (adapter) {
					adapter.data.addAll(sourceData.getListData());
					adapter.notifyDataSetChanged();
				}
			}
		}

		// The nickname editor also gets a 1px divider under the title bar and no fixed line count,
		// while the description editor is set to 5 lines.
		if (type == TYPE_NICKNAME) {
			titleBar.getTitleView().setText(R.string.name);

			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
			params.addRule(RelativeLayout.BELOW, R.id.title_bar);
			View divider = new View(this);
			divider.setBackgroundResource(R.color.divider);
			container.addView(divider, params);

			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.topMargin = paddingSuper;
			params.addRule(RelativeLayout.BELOW, R.id.title_bar);
			edtInput = new HSZEditText(this);
			edtInput.setGravity(Gravity.TOP);
			edtInput.setBackgroundColor(Color.WHITE);
			edtInput.setPadding(paddingSuper, paddingDefault, paddingSuper, paddingDefault);
			edtInput.setText(inputInitialText.toString());
			// Puts the cursor after the prefilled text, e.g. after the 4th character of a
			// 4-character name.
			edtInput.setSelection(inputInitialText.toString().length());
			container.addView(edtInput, params);
		} else if (type == TYPE_DESCRIPTION) {
			titleBar.getTitleView().setText(R.string.user_description);

			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.topMargin = paddingSuper;
			params.addRule(RelativeLayout.BELOW, R.id.title_bar);
			edtInput = new HSZEditText(this);
			edtInput.setGravity(Gravity.TOP);
			edtInput.setBackgroundColor(Color.WHITE);
			edtInput.setPadding(paddingSuper, paddingDefault, paddingSuper, paddingDefault);
			edtInput.setLines(5);
			edtInput.setText(inputInitialText.toString());
			edtInput.setSelection(inputInitialText.toString().length());
			container.addView(edtInput, params);
		} else if (type == TYPE_GENDER) {
			titleBar.getTitleView().setText(R.string.gender);
			createOptionList(container, paddingSuper);
		} else if (type == TYPE_CITY) {
			titleBar.getTitleView().setText(R.string.current_city);
			createOptionList(container, paddingSuper);
		} else if (type == TYPE_TRAVEL_PREFERENCE) {
			titleBar.getTitleView().setText(R.string.travel_preference);
			createOptionList(container, paddingSuper);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("type", type);
		// Every other type, including the three list types, saves sourceData, whose selections
		// onItemClick has updated.
		if (type == TYPE_NICKNAME || type == TYPE_DESCRIPTION) {
			outState.putString("value", edtInput.getText().toString());
		} else {
			outState.putParcelable("data", sourceData);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Lays the list between the title bar and the submit button; the 1px top margin keeps the
	 * divider above it visible.
	 */
	private void createOptionList(RelativeLayout container, int topMargin) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		params.addRule(RelativeLayout.BELOW, R.id.title_bar);
		View divider = new View(this);
		divider.setBackgroundResource(R.color.divider);
		container.addView(divider, params);

		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = 1;
		params.addRule(RelativeLayout.BELOW, R.id.title_bar);
		params.addRule(RelativeLayout.ABOVE, R.id.submit);
		list = new ListView(this);
		list.setId(R.id.list);
		// A transparent selector means taps give no highlight; selection shows only through the
		// icons that getView sets.
		list.setSelector(getResources().getDrawable(android.R.color.transparent));
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setDivider(getResources().getDrawable(R.color.divider));
		list.setDividerHeight(1);
		list.setOnItemClickListener(this);
		list.setAdapter(adapter);
		container.addView(list, params);
	}

	/**
	 * Joins the ids of selected items with commas. A comma goes before each id and the first one
	 * is then removed, so selected ids 3 and 7 give ",3,7" and then "3,7". With nothing selected
	 * the result is the empty string.
	 */
	private String buildOptionsIds() {
		StringBuilder ids = new StringBuilder();
		for (DefaultItemData i : adapter.data)
			if (i.isSelected())
				ids.append(',').append(i.getDataId());

		if (ids.length() > 0)
			ids.deleteCharAt(0);

		return ids.toString();
	}

	private void save() {
		// Network and login are checked before any request; without a user the login screen opens
		// and nothing is sent.
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			return;
		} else if (App.SELF == null) {
			showToast(R.string.please_login, Toast.LENGTH_SHORT);
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}

		JsonHttpResponse response = new JsonHttpResponse(getApplicationContext()) {

			@Override
			protected void onComplete(Object data) {
				JSONObject json = (JSONObject) data;

				ELog.i(data.toString());

				try {
					User user = new User(json);
					// App.SELF is updated through copyFrom rather than replaced, after the
					// response has been parsed into a User.
					App.SELF.copyFrom(user);
					finish();
					// Message 1 makes handleMessage show save_success.
					handler.sendEmptyMessage(1);

					// The raw response is stored under the key "self", stamped with the current
					// time in milliseconds.
					Cache cache = new Cache("self", data.toString(), System.currentTimeMillis());
					Cache.insert(cache, App.DB);
				} catch (Exception e) {
					ELog.e(e);
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(0,
							getString(R.string.err_obtain_data)));
				}
			}

			@Override
			protected void onError(int errorCode, String errorMessage, Exception cause) {
				ELog.e("Error:" + errorCode + " Msg:" + errorMessage + " Exception:"
						+ (cause == null ? (String) null : cause.getMessage()));

				// 10: token expired, -99998: request was cancelled
				if (errorCode == 10)
					handler.sendEmptyMessage(10);
				else if (errorCode != -99998)
					handler.sendMessage(handler.obtainMessage(0, errorMessage));

				req = null;
			}

		};

		String token = App.SELF == null ? null : App.SELF.getToken();
		String value = null;

		// Each list type puts its comma-separated ids in its own argument of updateUserInfo and
		// leaves the others null; for example, a city choice of ids 5 and 9 sends "5,9" as the
		// fifth argument.
		if (type == TYPE_CITY) {
			value = buildOptionsIds();
			req = HTTP.updateUserInfo(token, null, null, null, value, null, null);
			App.http.newCall(req.request).enqueue(response);
		} else if (type == TYPE_GENDER) {
			value = buildOptionsIds();
			req = HTTP.updateUserInfo(token, null, null, null, null, value, null);
			App.http.newCall(req.request).enqueue(response);
		} else if (type == TYPE_TRAVEL_PREFERENCE) {
			value = buildOptionsIds();
			req = HTTP.updateUserInfo(token, null, null, null, null, null, value);
			App.http.newCall(req.request).enqueue(response);
		} else if (type == TYPE_NICKNAME) {
			value = edtInput.getText().toString();

			// Only an empty string is rejected; a nickname made of spaces is sent as it is.
			if (TextUtils.isEmpty(value)) {
				showToast(R.string.err_nick_empty, Toast.LENGTH_SHORT);
				return;
			}

			req = HTTP.updateUserInfo(token, value, null, null, null, null, null);

			App.http.newCall(req.request).enqueue(response);
		} else if (type == TYPE_DESCRIPTION) {
			value = edtInput.getText().toString();

			if (TextUtils.isEmpty(value)) {
				showToast(R.string.err_input_empty, Toast.LENGTH_SHORT);
				return;
			}

			req = HTTP.updateUserInfo(token, null, value, null, null, null, null);

			App.http.newCall(req.request).enqueue(response);
		}

		// The early returns above skip this line, so validation failures show a toast without the
		// loading indicator.
		showLoading();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message code ends the loading that save started, whether it reports success or
		// failure.
		dismissLoading();

		// Code 0 carries text to show in a toast, code 1 means saved, and code 10 means the token
		// was rejected, which hands off to LoginActivity.handleTokenInvalid.
		if (msg.what == 0)
			showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
		else if (msg.what == 1)
			showToast(R.string.save_success, Toast.LENGTH_SHORT);
		else if (msg.what == 10)
			LoginActivity.handleTokenInvalid(this);

		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		} else if (v == btnSubmit) {
			save();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Selection is changed on sourceData, not through the adapter; invalidating redraws every
		// row, so getView reads each item's isSelected again.
		sourceData.setSelected(position, new Object[] {});
		adapter.notifyDataSetInvalidated();
	}

	/**
	 * Each row is a single text view, and its item id is simply its position.
	 */
	private class AdapterImpl extends BaseAdapter {

		final ArrayList<DefaultItemData> data = new ArrayList<DefaultItemData>();

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView item;

			// Rows are built once with a fixed height and style and then reused; on reuse only the
			// text, tag and icon are reset.
			if (convertView == null) {
				int padding = getResources().getDimensionPixelSize(R.dimen.padding_large);

				item = new HSZTextView(parent.getContext());
				item.setBackgroundColor(Color.WHITE);
				item.setGravity(Gravity.CENTER_VERTICAL);
				item.setTextColor(Color.BLACK);
				item.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimensionPixelSize(R.dimen.text_pretty));
				item.setPadding(padding, 0, padding, 0);
				item.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelSize(R.dimen.travel_make_select_item_height)));
			} else {
				item = (TextView) convertView;
			}

			DefaultItemData itemData = data.get(position);

			item.setText(itemData.getText());
			item.setTag(position);
			
			// Travel preference shows a tick box on every row, checked or not. The other list
			// types show a mark only on selected rows, and passing 0 clears any old icon from a
			// reused row.
			if (type == TYPE_TRAVEL_PREFERENCE) {
				item.setCompoundDrawablesWithIntrinsicBounds(0, 0, itemData.isSelected() ? R.drawable.icon_check_selected
						: R.drawable.icon_check_select, 0);
			} else {
				item.setCompoundDrawablesWithIntrinsicBounds(0, 0, itemData.isSelected() ? R.drawable.icon_checked1 : 0, 0);
			}

			return item;
		}

	}

}
