/*
 * Lists the journeys attached to one push message. The message id comes from the launching intent
 * on a fresh start or from saved state after recreation, and the matching notification is
 * cancelled either way. obtainData requests the list over HTTP and the callback parses the JSON
 * array into journeys. Results and errors go to handleMessage through a Handler created with the
 * activity, which runs on the main thread. handleMessage always hides the loading view, then
 * either shows a toast or appends the journeys to the list adapter.
 */
package com.ixrivel.tehui.push;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.ixrivel.tehui.journey.JourneyListAdapter;
import com.ixrivel.tehui.journey.SimpleJourney;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.push.PushMessageHandlerImpl;

import elmevan.push.PushMessageHandler;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.widget.TitleBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

	/**
	 * Message codes passed from the HTTP callback to handleMessage via msg.what.
	 */
	private final int HANDLER_TOAST = 0;
	private final int HANDLER_UPDATE = 1;

	private ListView listView;
	protected TitleBar barTitle;

	private final Handler handler = new Handler(this);

	private int id;

	private final JourneyListAdapter adapter = new JourneyListAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.message);
		initLoading();

		this.barTitle = (TitleBar) findViewById(R.id.title_bar);
		this.barTitle.getLeftImageView().setOnClickListener(this);

		this.listView = (ListView) findViewById(R.id.message);
		this.listView.setAdapter(adapter);
		this.listView.setDivider(new ColorDrawable(getResources().getColor(R.color.background_grey)));
		this.listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.padding_large));

		// Push intent data is processed only on a fresh start, so recreating the activity does not
		// handle the same push twice.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			this.id = intent.getIntExtra("id", 0);

			PushMessageHandlerImpl.handlePushIntentData(getApplicationContext(), intent);
		}

		else {
			this.id = savedInstanceState.getInt("id");
		}

		// The notification is cancelled by this class name and the message id, so it works the
		// same after a restore.
		PushMessageHandler.cancelNotification(this, getClass().getName(), String.valueOf(this.id));

		obtainData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Keeps the id so a recreated activity reloads the same message.
		outState.putInt("id", this.id);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Each array element becomes one SimpleJourney in order; a non-object element throws
	 * JSONException, which the caller turns into an error toast.
	 */
	private ArrayList<SimpleJourney> json2data(JSONArray jsonData) throws JSONException {

		final int count = jsonData.length();
		ArrayList<SimpleJourney> tmp = new ArrayList<SimpleJourney>(count);

		for (int i = 0; i < count; i++) {
			JSONObject json = jsonData.getJSONObject(i);
			tmp.add(new SimpleJourney(json));
		}

		return tmp;
	}

	private void obtainData() {

		// With no network only a toast is shown; loading is never displayed, so there is nothing
		// to dismiss.
		if (!App.PHONE.isNetworkAvailable()) {
			Toast.makeText(this, R.string.err_network, Toast.LENGTH_SHORT).show();
		} else {

			showLoading();
			this.req = HTTP.obtainPushList(id);
			NBSOkHttp2Instrumentation.newCall(App.http, req.request).enqueue(new JsonHttpResponse() {

				@Override
				protected void onComplete(Object data) {
					ELog.i(data.toString());
					try {

						ArrayList<SimpleJourney> tmp = json2data((JSONArray) data);

						// Parsing happens in the callback, but adapter updates are posted so they
						// run on the main thread.
						handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE, tmp));

						req = null;

					} catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getString(R.string.err_obtain_data)));
						req = null;
					}
				}

				@Override
				protected void onError(int code, String msg, Exception e) {
					ELog.e("Error:" + code + " Msg:" + msg + " Exception:"
							+ (e == null ? null : e.getMessage()));

					// Errors with code -99998 are logged but show no toast.
					if (code != -99998) {
						// A null msg reaches handleMessage as a non-String, so no toast appears.
						handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
					}

					req = null;
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {

		// Runs for both message kinds, so every response, success or failure, clears the loading
		// view.
		dismissLoading();

		switch (msg.what) {

		case HANDLER_TOAST: {
			if (msg.obj instanceof String) {
				Toast.makeText(this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case HANDLER_UPDATE: {

			ArrayList<SimpleJourney> tmp = (ArrayList<SimpleJourney>) msg.obj;
			synchronized (adapter) {
				// Appends rather than replaces; each obtainData call adds its results to what is
				// already listed.
				adapter.addAll(tmp);
				adapter.notifyDataSetChanged();
			}
		}
		break;
		}

		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		if (view == this.barTitle.getLeftImageView()) {
			onBackPressed();
		}
	}

}
