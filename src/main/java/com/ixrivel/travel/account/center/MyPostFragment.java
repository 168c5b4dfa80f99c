/*
 * Shows the signed-in user's posts in a three-column grid that loads from the server one page at a
 * time. obtainData sends an authenticated request, and its callback parses the reply and posts it
 * to handleMessage through handler. There, message 1 updates the adapter, 0 reports an error and
 * -1 handles an invalid token. The adapter keeps the paging state, and its footer asks for the
 * next page. A shine delete event that matches a listed post reloads page 1, and each total is
 * pushed to the hosting MyPostAndTopicActivity.
 */
package com.ixrivel.travel.account.center;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.okhttp.Request;
import com.ixrivel.shine.multicolumns.PostRowView;
import com.ixrivel.shine.post.SimplePost;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.shine.event.ShineDeleteEvent;
import com.ixrivel.travel.shine.event.ShineEvent;

import elmevan.event.HSZEventManager;
import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.util.Tools;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;
import elmevan.widget.list.multicolumns.HSZMultiColumnsListAdapter;
import elmevan.widget.list.multicolumns.MultiColumnsWrapper;
import elmevan.widget.list.multicolumns.view.HSZMutliColumnsRowView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPostFragment extends BaseFragment implements HSZEventManager.HSZEventHandler {

	protected View btnBack;
	protected TextView txtTitle;
	protected TextView btnAction;
	protected HSZSimpleListView<SimplePost> lst;
	protected HSZFooterView viewFooter;
	protected int[] coverSize;
	/**
	 * Used both for the cell width and for how many posts the adapter puts in each row.
	 */
	protected final int COLUMNS = 3;
	protected final ListAdapterImpl adapter = new ListAdapterImpl();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.addEventHandler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// root is kept between calls, so the list and footer are built only on the first call and
		// reused afterwards.
		if (root == null) {
			FrameLayout view = new FrameLayout(host);
			root = view;
			initLoading();

			Resources res = getResources();
			int width = res.getDisplayMetrics().widthPixels;
			int padding = res.getDimensionPixelSize(R.dimen.padding_large);
			// Splits the screen width into square cells, with one padding gap at each edge and
			// between cells. For example, width 1080 and padding 30 give (1080 - 120) / 3 = 320
			// px. coverSize is also sent with the request.
			int w = (width - padding * (COLUMNS + 1)) / COLUMNS;
			coverSize = new int[] { w, w };
			adapter.initialize(w, padding);

			viewFooter = new HSZFooterView(host);
			viewFooter.setAdapter(adapter);

			lst = new HSZSimpleListView<SimplePost>(host);
			lst.setDivider(new ColorDrawable(0));
			lst.setSelector(new ColorDrawable(0));
			lst.setDividerHeight(padding);
			lst.setHeaderDividersEnabled(true);
			// The empty header, with header dividers enabled, puts one padding-high gap above the
			// first row.
			lst.addHeaderView(new View(host));
			lst.setFooterDividersEnabled(false);
			lst.addFooterView(viewFooter);
			lst.setAdapter((ListAdapter) adapter);
			view.addView(lst, -1, -1);
		}

		if (savedInstanceState != null) {
			restoreInstanceState(savedInstanceState);
		}

		viewFooter.update();

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Loads page 1 only on a fresh start with an empty adapter, so a reused or restored view
		// does not fetch again.
		if (savedInstanceState == null && adapter.isEmpty()) {
			obtainData(1);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		adapter.saveInstanceState(outState);
	}

	/**
	 * Lets a caller save the adapter state outside the fragment's own onSaveInstanceState.
	 */
	public void saveInstanceState(Bundle outState) {
		adapter.saveInstanceState(outState);
	}

	public void restoreInstanceState(Bundle savedInstanceState) {
		adapter.restoreInstanceState(savedInstanceState);
		adapter.notifyDataSetChanged();
		// After a restore, the restored total is also reported to the parent activity.
		updateParentActivityTotal();
	}

	@Override
	public void onDestroy() {
		BaseApplication.removeEventHandler(this);
		super.onDestroy();
	}

	protected void obtainData(final int page) {
		if (host == null) {
			return;
		}
		// With no network, the adapter is marked loaded and the footer is reset, so the list does
		// not stay in a loading state.
		if (!App.PHONE.isNetworkAvailable()) {
			adapter.loaded();
			viewFooter.setState(0);
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			return;
		}
		// With no signed-in user, no request is made and the login screen opens instead.
		if (App.SELF == null) {
			showToast(R.string.please_login, Toast.LENGTH_SHORT);
			startActivity(new Intent(host, LoginActivity.class));
			return;
		}

		RequestParams params = HTTP.obtainMyPosts(App.SELF.getToken(), page, coverSize);
		// A null params returns without showing any loading indicator.
		if (params == null) {
			return;
		}

		Request req = params.toRequestBuilder().build();
		// Only page 1 shows the full loading overlay, tagged with the request tag. Later pages use
		// the footer state that onFooterLoad sets.
		if (page == 1) {
			showLoading(req.tag().toString());
		}

		App.http.newCall(req).enqueue(new JsonHttpResponse() {

			@Override
			protected void onError(int code, String msg, Exception e) {
				ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
				if (code == 10) {
					// token invalid
					handler.sendEmptyMessage(-1);
				} else if (code != -99998) {
					// Any other code except -99998 goes to message 0 with the server's text.
					handler.sendMessage(handler.obtainMessage(0, msg));
				}
			}

			@Override
			protected void onComplete(Object dataObject) {
				ELog.i(dataObject.toString());
				try {
					JSONObject jsonData = (JSONObject) dataObject;
					int nextPage = Tools.getInt(jsonData, "nextPage");
					int totalCount = Tools.getInt(jsonData, "totalCount");
					JSONArray array = jsonData.optJSONArray("list");
					// Page 1 replaces the raw data list and later pages append to it. The wrapper
					// carries only this page's posts, so handleMessage adds just the new rows.
					if (page == 1) {
						adapter.data.clear();
					}
					int length = array == null ? 0 : array.length();
					List<SimplePost> data = new ArrayList<SimplePost>(length);
					for (int i = 0; i < length; i++) {
						SimplePost post = new SimplePost(array.getJSONObject(i));
						data.add(post);
					}
					adapter.data.addAll(data);
					// isClear is true only for page 1, which tells handleMessage to drop the
					// existing rows first.
					MultiColumnsWrapper<SimplePost> wrapper = new MultiColumnsWrapper<SimplePost>(COLUMNS, 0, page,
							nextPage, totalCount, page == 1, data);
					handler.sendMessage(handler.obtainMessage(1, wrapper));
				} catch (Exception e) {
					ELog.e(e);
					e.printStackTrace();
					// Any parse failure is reported as the generic obtain-data error.
					handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
				}
			}
		});

	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			dismissLoading();
			adapter.loaded();
			viewFooter.setState(0);
			showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
		} else if (msg.what == 1) {
			dismissLoading();
			// Results that arrive after the fragment has lost its host or been detached are
			// discarded.
			if (host == null || isDetached()) {
				return true;
			}
			@SuppressWarnings("unchecked")
			MultiColumnsWrapper<SimplePost> wrapper = (MultiColumnsWrapper<SimplePost>) msg.obj;
			// Locks on the adapter, which the delete-event handler also locks while it scans the
			// data.
			synchronized (adapter) {
				adapter.page = wrapper.page;
				adapter.nextPage = wrapper.nextPage;
				adapter.total = wrapper.total;
				if (wrapper.isClear) {
					adapter.clear();
				}
				adapter.addAll(wrapper.data);
				adapter.notifyDataSetChanged();
				adapter.loaded();

				// The empty view is created once, only when there are no posts and no empty view
				// has been set yet.
				if (!isDetached() && !host.isFinishing() && adapter.isEmpty() && viewFooter.getEmptyView() == null) {
					TextView txtEmpty = HSZAbstractListViewAdapter.createDefaultEmptyView(host, R.string.empty_shine);
					txtEmpty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.result_default, 0, 0);
					viewFooter.setEmptyView(txtEmpty);
				}
				viewFooter.setState(0);

				updateParentActivityTotal();
			}

		} else if (msg.what == -1) {
			// The token-invalid case is handed to LoginActivity, and then the host activity is
			// closed.
			dismissLoading();
			LoginActivity.handleTokenInvalid();
			if (host != null) {
				host.finish();
			}
		}
		return true;
	}

	@Override
	public boolean handle(HSZEventManager.HSZEvent event) {
		boolean isInterrept = false;
		// The do/while(false) lets each check break out early to the single return.
		do {
			if (!(event instanceof ShineEvent)) {
				break;
			}
			// Error events go to App.handleErrorEvent and are reported as consumed. All other
			// events return false.
			if (event.type == -1) {
				App.handleErrorEvent(event);
				isInterrept = true;
				break;
			}
			// 8: shine deleted
			if (event.type == 8 && event instanceof ShineDeleteEvent) {
				ShineDeleteEvent eventDelete = (ShineDeleteEvent) event;
				synchronized (adapter) {
					final int size = adapter.data.size();
					// The first post whose id matches triggers one reload of page 1, and then the
					// scan stops.
					for (int i = 0; i < size; i++) {
						SimplePost itemData = adapter.data.get(i);
						if (itemData.getId() == eventDelete.id) {
							obtainData(1);
							break;
						}
					}
				}
			}
		} while (false);
		return isInterrept;
	}

	private void updateParentActivityTotal() {
		// The host must be a MyPostAndTopicActivity, or this cast throws ClassCastException.
		MyPostAndTopicActivity activity = host == null ? null : (MyPostAndTopicActivity) host;
		if (activity != null) {
			// The total is keyed by this fragment's class name.
			activity.updateTotal(this.getClass().getName(), adapter.total);
		}
	}

	protected class ListAdapterImpl extends HSZMultiColumnsListAdapter<SimplePost> {

		public ListAdapterImpl() {
			super(PostRowView.class, COLUMNS, 0, 0, 0);
		}

		private DisplayImageOptions options = App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS;

		/**
		 * Setting the height to the width makes every cell square.
		 */
		private void initialize(int columnWidth, int gap) {
			super.columnWidth = columnWidth;
			super.columnHeight = columnWidth;
			super.gap = gap;
		}

		@Override
		protected HSZMutliColumnsRowView createRowView(Context context) {
			HSZMutliColumnsRowView view = super.createRowView(context);
			// One gap of left padding separates the row's first cell from the edge.
			view.setPadding(gap, 0, 0, 0);
			view.createItemViews(options);
			return view;
		}

		@Override
		public void onFooterLoad() {
			// A nextPage of -1 means there are no more pages, so the footer does nothing.
			if (nextPage == -1) {
				return;
			}
			super.onFooterLoad();
			viewFooter.setState(2);
			obtainData(page + 1);
		}

		@Override
		public void restoreInstanceState(Bundle inputState, Object... params) {
			super.restoreInstanceState(inputState, params);
			// After the superclass restores state, the rows are rebuilt by grouping data into
			// columns.
			addAll(MultiColumnsWrapper.buildRows(columns, data));
		}

	}

	int getTotal() {
		return adapter.total;
	}

	void setHost(BaseActivity host) {
		this.host = host;
	}

}
