/*
 * Shows the signed-in user's own posts as a three-column grid on top of AbsPostActivity. It also
 * removes a post from the grid when an app-wide broadcast reports that post deleted. obtainData
 * fetches one page over HTTP without blocking and passes either the parsed page or an error to the
 * inherited handler as message codes. The receiver is registered in onCreate and unregistered in
 * onDestroy, so deletions are only applied while the activity exists.
 */
package com.ixrivel.travel.account.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ixrivel.shine.post.AbsPostActivity;
import com.ixrivel.shine.post.Post;
import com.ixrivel.shine.post.SimplePost;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.ELog;
import elmevan.widget.list.multicolumns.MultiColumnsWrapper;
import elmevan.widget.list.multicolumns.Row;

import java.util.List;

import org.json.JSONObject;

public class MyPostActivity extends AbsPostActivity {

	/**
	 * Acts only on the shared notification action whose action_type marks a post deletion and
	 * whose "data" extra holds a non-null Post; the post is then removed by id.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("elmevan.system.BaseApplication.Notifcation".equals(action)) {
				String type = intent.getStringExtra("action_type");
				if ("com.ixrivel.shine.post.Post.Delete".equals(type)) {
					Post data = (Post) intent.getParcelableExtra("data");
					if (data != null) {
						deletePostById(data.getId());
					}
				}
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The inherited action button is not used on this screen.
		btnAction.setVisibility(View.GONE);
		txtTitle.setText(R.string.my_shine);

		// Registered on App.broadcast rather than the activity context, so onDestroy must
		// unregister it from the same object.
		App.broadcast.registerReceiver(receiver, new IntentFilter("elmevan.system.BaseApplication.Notifcation"));
	}

	protected void onDestroy() {
		App.broadcast.unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Finds the first post in the flat adapter.data list with a matching id and removes it. It
	 * then rebuilds the three-column rows from what remains, swaps them into the adapter and
	 * lowers total by one. An unknown or already removed id changes nothing, so a repeated
	 * broadcast is harmless.
	 */
	private void deletePostById(int id) {
		synchronized (adapter) {
			SimplePost delete = null;
			for (SimplePost i : adapter.data) {
				if (i.getId() == id) {
					delete = i;
					break;
				}
			}
			if (delete != null) {
				adapter.data.remove(delete);
				// Every later post shifts one slot, so rows are regrouped rather than patched: 7
				// posts in rows 3,3,1 become 6 posts in rows 3,3.
				List<Row<SimplePost>> rows = MultiColumnsWrapper.buildRows(3,
						adapter.data);
				adapter.clear();
				adapter.addAll(rows);
				adapter.total--;
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Returns true only when the superclass allows a load, a user is signed in and the request was
	 * enqueued. With no signed-in user it shows a toast, opens LoginActivity and returns false.
	 */
	protected boolean obtainData(final int page) {
		boolean result = false;
		if (super.obtainData(page)) {
			if (App.SELF == null) {
				showToast(R.string.please_login, Toast.LENGTH_SHORT);
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				// req holds the in-flight request, and every callback path below sets it back to
				// null.
				req = HTTP.obtainMyPosts(App.SELF.getToken(), page, coverSize);
				App.http.newCall(req.request).enqueue(new JsonHttpResponse(getApplicationContext()) {

					@Override
					protected void onComplete(Object dataObject) {
						ELog.i(dataObject.toString());
						try {
							MultiColumnsWrapper<SimplePost> data = json2data((JSONObject) dataObject, page);
							// Message 1 carries the parsed page; message 0 carries error text,
							// here used when parsing throws.
							handler.sendMessage(handler.obtainMessage(1, data));
							req = null;
						} catch (Exception e) {
							ELog.e(e);
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
							req = null;
						}
					}

					@Override
					protected void onError(int code, String msg, Exception exception) {
						ELog.e("Error:" + code + " Msg:" + msg + " Exception:"
								+ (exception == null ? null : exception.getMessage()));
						// Code 10 gets its own empty message 10, code -99998 posts nothing, and
						// any other code posts message 0 with the server's text.
						if (code == 10) {
							handler.sendEmptyMessage(10);
						}else if(code!=-99998){
							handler.sendMessage(handler.obtainMessage(0, msg));
						}
						req = null;
					}
				});
				result = true;
			}
		}
		return result;
	}
}
