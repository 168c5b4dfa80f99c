/*
 * Runs the plan-trip step where the user picks preference tags for the selected cities. The view
 * is built once and then reused. On view creation it either requests tag groups from the server or
 * reloads the host activity's cached groups. Network results come back through handler messages
 * that refill both the adapter and the host cache. Because the adapter and the cache share the
 * same PlanPreference objects, taps that flip isSelected show up in both, and the next-step button
 * reads the cache to report the chosen ids before moving on.
 */
package com.ixrivel.travel.plantrip.preference;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.plantrip.PhaseFragment;
import com.ixrivel.travel.plantrip.PlanActivity;
import com.ixrivel.travel.plantrip.PlanStatistics;
import com.ixrivel.travel.plantrip.city.PlanCity;

import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;
import elmevan.widget.list.HSZSimpleExpandableListView;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;

public class PreferencePhaseFragment extends PhaseFragment {

	private HSZSimpleExpandableListView listView;

	private AdapterImpl adapter = new AdapterImpl();

	private TextView btnNextStep;

	private int pictureSize;

	private int colorTxtWhite;

	private int colorTxtGrey;

	private int colorMain;

	private int colorGrey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// When root already exists from an earlier call, inflation, listener wiring and color
		// lookup are skipped; the code after this block runs on every call.
		if (root == null) {
			root = inflater.inflate(R.layout.plan_trip_phase_preference, container, false);
			initLoading();

			Resources res = getResources();

			pictureSize = getPictureSize(res);

			adapter.setChildOnClickListener(onClickListener);

			colorMain = res.getColor(R.color.main);
			colorGrey = res.getColor(R.color.grey_lv3);
			colorTxtGrey = res.getColor(R.color.text_grey_dark);
			colorTxtWhite = res.getColor(R.color.white);

			listView = (HSZSimpleExpandableListView) root.findViewById(R.id.listview);
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);// 去除边缘色
			listView.setAdapter(adapter);
			listView.setOnGroupClickListener(adapter);

			btnNextStep = (HSZTextView) root.findViewById(R.id.next);
			btnNextStep.setOnClickListener(onClickListener);
		}

		updateHostTitleBarAndBottomState();

		// With no cities selected, the button finishes the plan directly; otherwise it leads to
		// the next phase, the same choice the click handler makes.
		if (getPlanActivity().selectedCities.isEmpty()) {
			btnNextStep.setText(R.string.plan_build_action);
		} else {
			btnNextStep.setText(R.string.next_step);
		}

		return root;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

		PlanActivity host = getPlanActivity();
		if (host == null || host.isFinishing()) {
			return;
		}

		// The host flag is cleared only after a successful parse, so a failed request leads to
		// another fetch the next time this view is created.
		if (host.isReloadPreferenceOptions) {
			obtainData();
		} else {
			synchronized (adapter) {
				adapter.data.clear();
				// addAll copies references, so toggling a tag here also changes the host's cached
				// object.
				adapter.data.addAll(host.cacheprefs);
				adapter.notifyDataSetChanged();
			}

			// Every group is expanded because the adapter consumes group clicks, so the user
			// cannot open them.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				listView.expandGroup(i);
			}
		}
		updataBottomState();
	}

	private void updateHostTitleBarAndBottomState() {
		PlanActivity host = getPlanActivity();
		if (host == null || host.isFinishing()) {
			return;
		}

		host.txtTitle.setText(R.string.plan_select_preference);
		ViewTools.setViewVisibility(host.btnSearch, View.GONE);
		ViewTools.setViewVisibility(host.btnMap, View.GONE);

		host.updateIndicator(4);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void updataBottomState() {
		PlanActivity host = getPlanActivity();
		if (host == null || host.isFinishing()) {
			return;
		}

		// Enabled state and colors follow host.hasPreferenceData, and this runs again after every
		// tag toggle.
		boolean canGoNext = host.hasPreferenceData();

		if (canGoNext) {
			btnNextStep.setEnabled(true);
			btnNextStep.setBackgroundColor(colorMain);
			btnNextStep.setTextColor(colorTxtWhite);
		} else {
			btnNextStep.setEnabled(false);
			btnNextStep.setBackgroundColor(colorGrey);
			btnNextStep.setTextColor(colorTxtGrey);
		}
	}

	private void obtainData() {
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		} else {
			final PlanActivity host = getPlanActivity();
			if (host == null) {
				return;
			}

			int i = 0;
			int[] ids = new int[host.selectedCities.size()];
			for (PlanCity city : host.selectedCities) {
				ids[i++] = city.cityId;
			}

			// Pictures are requested as a square matching the on-screen cover size.
			RequestParams params = HTTP.obtainPreferences(ids, new int[] { pictureSize, pictureSize });
			if (params == null) {
				return;
			}

			Request request = params.toRequestBuilder().build();
			// The loading indicator is keyed by the request tag and is dismissed in handleMessage.
			showLoading(request.tag().toString());
			App.http.newCall(request).enqueue(new JsonHttpResponse() {

				@Override
				protected void onComplete(Object dataObject) {
					String dataString = dataObject.toString();
					ELog.i(dataString);

					try {
						// A response that is not a JSON array fails this cast and, like a parse
						// error, is reported with the generic load-failure message.
						JSONArray arr = (JSONArray) dataObject;

						ArrayList<PlanPreferenceGroup> data = new ArrayList<PlanPreferenceGroup>();
						for (int i = 0; i < arr.length(); i++) {
							data.add(new PlanPreferenceGroup(arr.optJSONObject(i)));
						}
						host.isReloadPreferenceOptions = false;

						// Results go through the handler instead of touching the adapter here:
						// what 1 carries the parsed groups, and what 0 carries an error string.
						handler.sendMessage(handler.obtainMessage(1, data));
					} catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
					}
				}

				@Override
				protected void onError(int error, String msg, Exception exception) {
					ELog.e("Error:" + error + " Msg:" + msg + " Exception:" + (exception == null ? null : exception.getMessage()));
					// No message is sent for the -99998 code or once the fragment is detached.
					if (error != -99998 && !isDetached() && host != null) {
						handler.sendMessage(handler.obtainMessage(0, host.getString(R.string.err_obtain_data)));
					}
				}
			});
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		dismissLoading();

		if (msg.what == 1) {
			ArrayList<PlanPreferenceGroup> dataSource = (ArrayList<PlanPreferenceGroup>) msg.obj;
			synchronized (adapter) {
				adapter.data.clear();
				adapter.data.addAll(dataSource);
				adapter.notifyDataSetChanged();

				for (int i = 0; i < adapter.getGroupCount(); i++) {
					listView.expandGroup(i);
				}

				PlanActivity host = getPlanActivity();
				if (host != null && !host.isFinishing()) {
					// The cache is replaced with the same group objects the adapter shows, so
					// later selections and the next-step statistics see one shared state.
					host.cacheprefs.clear();
					host.cacheprefs.addAll(dataSource);
				}
			}
		} else if (msg.what == 0 && msg.obj != null) {
			showToast((String) msg.obj, Toast.LENGTH_SHORT);
		}

		return true;
	}

	private final View.OnClickListener onClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			if (v == btnNextStep) {
				final PlanActivity host = getPlanActivity();
				if (host == null || host.isFinishing()) {
					return;
				}

				if (host.selectedCities.isEmpty()) {
					host.submit(null, 0);
				} else {
					host.setPhase(5);
				}

				// 统计用户所选的偏好
				LinkedList<Integer> intList = new LinkedList<Integer>();
				// Collects the ids of selected tags across all cached groups in group order, then
				// copies them into an int array for the statistics call.
				for (int i = 0; i < host.cacheprefs.size(); i++) {
					PlanPreferenceGroup data = host.cacheprefs.get(i);
					for (int j = 0; j < data.preferences.size(); j++) {
						PlanPreference itemData = data.preferences.get(j);
						if (itemData.isSelected == true) {
							intList.add(itemData.id);
						}
					}
				}
				int[] intArr = new int[intList.size()];
				for (int i = 0; i < intList.size(); i++) {
					intArr[i] = intList.get(i);
				}
				PlanStatistics.planPreferenceNextStey(host.getApplicationContext(), viewType, intArr);
			}
			// 点击了偏好选项
			else if (v instanceof PlanPreferenceItemView) {
				synchronized (adapter) {
					// The tag was set by PlanPreferenceRowView.update; flipping it and notifying
					// the adapter redraws the cell with the other image.
					PlanPreference itemData = (PlanPreference) v.getTag();
					itemData.isSelected = !itemData.isSelected;
					adapter.notifyDataSetChanged();

					updataBottomState();
				}
			}
		}
	};

	/**
	 * Uses the same dimension as the cover size in PlanPreferenceRowView, so server images match
	 * the size at which they are shown.
	 */
	public static int getPictureSize(Resources res) {
		return PlanPreferenceRowView.getItemSize(res);
	}
}
