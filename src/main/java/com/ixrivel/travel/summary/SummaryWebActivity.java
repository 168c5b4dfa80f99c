/*
 * Shows a web page with a popup menu for sharing, favoriting and going home. The favorite state is
 * fetched on create, or after a successful login, and toggled from the menu. Each HTTP callback
 * hands its result to the handler as a message: 1 for a favorite result, 2 when share info is
 * ready, 0 for an error toast, 10 for an invalid token. handleMessage then changes the menu. The
 * Share entry is added only once share info with a cover image has arrived, and isFavorite is kept
 * across recreation through the saved bundle.
 */
package com.ixrivel.travel.summary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.widget.PopupMenuView;
import com.ixrivel.travel.widget.PopupMenuView.MenuItem;

import elmevan.http.RequestParams;
import elmevan.system.ELog;

import java.util.ArrayList;

import org.json.JSONObject;

@NBSInstrumented
public class SummaryWebActivity extends ImpressWebActivity implements OnItemClickListener,TraceFieldInterface {

	/**
	 * Request code for the login screen opened on an invalid token; onActivityResult checks it
	 * before fetching the favorite state again.
	 */
	private final int REQUEST_LOGIN = 1;
	/**
	 * Must stay equal to the msg.what value that handleMessage treats as "share info ready".
	 */
	private final int HANDLER_SHARE_INFO = 2;

	private PopupMenuView popupMenu;
	private MenuItem menuShare;
	private MenuItem menuFavorite;
	private MenuItem menuHome;

	/**
	 * Written only by favorite()'s success callback or by a restore, and read to pick add or
	 * remove and to draw the menu entry.
	 */
	protected boolean isFavorite;

	/**
	 * These values choose both which request favorite() builds and how its response changes
	 * isFavorite.
	 */
	private final int FAVORITE_ACTION_STATE = 0;
	private final int FAVORITE_ACTION_ADD = 1;
	private final int FAVORITE_ACTION_REMOVE = 2;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The key "state" must match the one read in onInitializeByRestore.
		outState.putBoolean("state", isFavorite);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.summary_web;
	}

	@Override
	protected void onInitializeByCreate() {
		super.onInitializeByCreate();

		initPopupMenu();

		// favorite() needs the signed-in user's token, so the state is only fetched when someone
		// is logged in and the network is up.
		if (App.SELF != null && App.PHONE.isNetworkAvailable()) {
			favorite(FAVORITE_ACTION_STATE, "yp_impress");
		}
	}

	@Override
	protected void onInitializeByRestore(Bundle savedInstanceState) {
		// On restore the flag comes from the bundle rather than from a new server query.
		isFavorite = savedInstanceState.getBoolean("state");

		initPopupMenu();
		// Must run after initPopupMenu, because it writes into menuFavorite.
		updatePopupMenuFavorite();
	}

	@Override
	public void onClick(View v) {

			NBSEventTraceEngine.onClickEventEnter(v, this);
		if (v == btnAction) {
			// Every early return also calls the trace exit hook, so enter and exit stay paired.
			if (popupMenu == null) {

			NBSEventTraceEngine.onClickEventExit();
				return;
			}

			popupMenu.show();
		} else {
			super.onClick(v);
		}

			NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// For add or remove the message carries a success toast, and for a state query it carries
		// null, so only toggles show a toast. The menu entry is redrawn in every case.
		if (msg.what == 1) {
			if (msg.obj != null && msg.obj instanceof String) {
				showToast((String) msg.obj, Toast.LENGTH_SHORT);
			}

			updatePopupMenuFavorite();
		} else if (msg.what == 2) {
			// Share goes in at index 0 so it tops the menu; initPopupMenu adds only Favorite and
			// Home.
			popupMenu.getMenuItems().add(0, menuShare);
			popupMenu.notifyDataSetChanged();
		} else if (msg.what == 0) {
			if (msg.obj != null && msg.obj instanceof String) {
				showToast((String) msg.obj, Toast.LENGTH_SHORT);
			}
		} else if (msg.what == 10) {
			// token is no longer valid
			LoginActivity.handleTokenInvalid(this, REQUEST_LOGIN);
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the login screen started with REQUEST_LOGIN fetches the
		// state again; anything else goes to the parent.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_LOGIN) {
			if (App.SELF != null) {
				favorite(FAVORITE_ACTION_STATE, "yp_impress");
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void obtainShareInfo() {
		RequestParams params = HTTP.getSummaryShareInfo(id, false);
		if (params != null) {
			final Request req = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
			// The loading indicator is keyed by the request's tag.
			showLoading(req.tag().toString());
			NBSOkHttp2Instrumentation.newCall(App.http, req).enqueue(new JsonHttpResponse() {

				@Override
				protected void onComplete(Object jsonData) {
					ELog.i(jsonData.toString());
					try {
						JSONObject json = (JSONObject) jsonData;
						String title = json.optString("title");
						String content = json.optString("content");

						String imageUrl = json.optString("coverUrl");

						// With no cover URL, shareData is left as it was and the Share entry is
						// never added.
						if (TextUtils.isEmpty(imageUrl)) {
							ELog.e("Image url is empty Id:" + id);
						} else {
							shareData.title = title;
							shareData.imageUrl = imageUrl;
							// An empty content falls back to the title; for example, title "A"
							// with content "" shares "A" as the content.
							shareData.content = !TextUtils.isEmpty(content) ? content : title;
							shareData.url = url;
							// shareData is filled inside the callback, and the menu change is left
							// to the handler.
							handler.sendEmptyMessage(HANDLER_SHARE_INFO);
						}
					} catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();
					}
				}

				@Override
				protected void onError(int errorCode, String errorMsg, Exception exception) {
					ELog.e("Error:" + errorCode + " Msg:" + errorMsg + " Exception:"
							+ (exception == null ? null : exception.getMessage()));
				}
			});
		}
	}

	private void initPopupMenu() {
		popupMenu = (PopupMenuView) findViewById(R.id.popup_menu);
		popupMenu.setOnItemClickListener(this);

		// menuShare is created here but stays out of the list until message 2 arrives.
		menuShare = new MenuItem(R.drawable.icon_share1, getString(R.string.share));
		menuFavorite = new MenuItem(R.drawable.icon_favorite2, getString(R.string.favorite));
		menuHome = new MenuItem(R.drawable.icon_home_grey, getString(R.string.to_home));

		ArrayList<MenuItem> menuItems = popupMenu.getMenuItems();
		menuItems.add(menuFavorite);
		menuItems.add(menuHome);
		popupMenu.notifyDataSetChanged();
	}

	private void updatePopupMenuFavorite() {
		if (isFavorite) {
			menuFavorite.setIconResId(R.drawable.icon_favorite2_selected);
			menuFavorite.setName(getString(R.string.favorited));
		} else {
			menuFavorite.setIconResId(R.drawable.icon_favorite2);
			menuFavorite.setName(getString(R.string.favorite));
		}
		// The list is invalidated so the popup redraws with the new icon and label.
		popupMenu.notifyDataSetInvalidated();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			NBSEventTraceEngine.onItemClickEnter(view, position, this);
		// The item list is [Favorite, Home] before share info arrives and [Share, Favorite, Home]
		// after, so items are matched by identity, not by position.
		MenuItem item = popupMenu.getMenuItems().get(position);
		if (item == menuShare) {
			popupMenu.hide();
			share();
		} else if (item == menuFavorite) {
			popupMenu.hide();

			// Login is checked before the network, and each check returns with a toast instead of
			// sending a request.
			if (App.SELF == null) {
				showToast(R.string.please_login, Toast.LENGTH_SHORT);

			NBSEventTraceEngine.onItemClickExit();
				return;
			} else if (!App.PHONE.isNetworkAvailable()) {
				showToast(R.string.err_network, Toast.LENGTH_SHORT);

			NBSEventTraceEngine.onItemClickExit();
				return;
			}

			if (isFavorite) {
				favorite(FAVORITE_ACTION_REMOVE, "yp_impress");
			} else {
				favorite(FAVORITE_ACTION_ADD, "yp_impress");
			}
		} else if (item == menuHome) {
			popupMenu.hide();

			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP brings back an existing MainActivity and closes the activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
			NBSEventTraceEngine.onItemClickExit();
	}

	private void favorite(int action, String type) {
		JsonHttpResponse response = new JsonHttpResponse() {

			@Override
			protected void onComplete(Object jsonData) {
				ELog.i("Data:" + jsonData.toString());

				String toast = null;
				try {
					// For add and remove, a successful reply alone sets the flag and the body is
					// not read. For a state query, the flag is true only when "isFavorite" is the
					// string "1". If the key is missing, the exception leaves the flag as it was.
					if (action == FAVORITE_ACTION_ADD) {
						isFavorite = true;
						toast = getString(R.string.add_favorite_success);
					} else if (action == FAVORITE_ACTION_REMOVE) {
						isFavorite = false;
						toast = getString(R.string.remove_favorite_success);
					} else {
						JSONObject json = (JSONObject) jsonData;
						isFavorite = "1".equals(json.getString("isFavorite"));
					}
				} catch (Exception e) {
					ELog.e(e);
					e.printStackTrace();
				}

				// Sent even after an exception, so the menu is redrawn with whatever the flag now
				// holds.
				handler.sendMessage(handler.obtainMessage(1, toast));
			}

			@Override
			protected void onError(int errorCode, String errorMsg, Exception exception) {
				ELog.e("Error:" + errorCode + " Msg:" + errorMsg + " Exception:"
						+ (exception == null ? null : exception.getMessage()));

				// Code 10 starts the login flow, -99998 is logged only, and every other code shows
				// the server's message as a toast.
				if (errorCode == 10) {
					handler.sendEmptyMessage(10);
				} else if (errorCode != -99998) {
					handler.sendMessage(handler.obtainMessage(0, errorMsg));
				}
			}

		};

		RequestParams params;
		// Each branch reads App.SELF's token, so callers must check that a user is logged in
		// first.
		if (action == FAVORITE_ACTION_ADD) {
			params = HTTP.addFavorite(String.valueOf(id), type, App.SELF.getToken());
		} else if (action == FAVORITE_ACTION_REMOVE) {
			params = HTTP.removeFavorite(String.valueOf(id), type, App.SELF.getToken());
		} else {
			params = HTTP.isFavorite(String.valueOf(id), type, App.SELF.getToken());
		}

		// If no params are built, nothing is sent and no callback runs, so the menu stays
		// unchanged.
		if (params != null) {
			final Request req = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
			NBSOkHttp2Instrumentation.newCall(App.http, req).enqueue(response);
		}
	}

	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		// Each lifecycle override reports the activity's simple class name to the tracing or state
		// monitor before calling through to the parent.
		NBSEventTraceEngine.onPostCreateEvent(getClass().getSimpleName());
		super.onPostCreate(savedInstanceState);
	} 

	
	@Override
	public void onPostResume() {
		NBSEventTraceEngine.onPostResumeEvent(getClass().getSimpleName());
		super.onPostResume();
	} 

	
	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getSimpleName());
		super.onStart();
	} 

	
	@Override
	public void onStop() { 
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getSimpleName());
		super.onStop();
	}
	
}
