/*
 * Shows a single post with its info header, a paged list of comments, a footer, a send bar for
 * writing replies and a bottom share panel. obtainData fetches the post and parses it into a Post
 * in the HTTP callback, then hands it to handleMessage, which fills the adapter and reveals the
 * views; later comment pages come from obtainComments when the footer's "more" text is tapped. A
 * local broadcast receiver keeps the screen in step with favour, update, delete and share
 * notifications. Comment deletion goes through broadcasts: a long press sends DeleteConfirm, the
 * receiver opens the dialog, and a later success notification carrying the id removes the comment.
 * The id, the loaded post and the next page index are saved and restored across recreation.
 */
package com.ixrivel.shine.post;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.shine.SendBarView;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.widget.SharePanelView;

import elmevan.push.PushMessageHandler;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.ImageTools;
import elmevan.util.TimeUtils;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.ConfirmDialog;
import elmevan.widget.layer.BottomLayerView;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZSimpleListView;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * When the login screen returns OK for this code, onActivityResult queries the favourite state
	 * rather than toggling it.
	 */
	public final int REQUEST_LOGIN = 1;
	private final int HANDLER_UPDATE_COMMENT = 2;
	private final int HANDLER_UPDATE_FAVORITE = 3;

	/**
	 * Action codes for favorite(): 1 adds, 2 removes, and any other value, including 0, falls
	 * through to the state query branch.
	 */
	private final int FAVORITE_ACTION_STATE = 0;
	private final int FAVORITE_ACTION_ADD = 1;
	private final int FAVORITE_ACTION_REMOVE = 2;

	private TitleBar barTitle;
	private SendBarView barSend;

	private HSZSimpleListView<?> list;
	private PostInfoView viewInfo;
	private PostFooterView viewFooter;

	private ImageView btnBack, btnFavorite;

	private DisplayImageOptions avatarOptions;

	/**
	 * The adapter also serves as the lock for comment changes; every block that rewrites its
	 * contents or data.comments synchronizes on it.
	 */
	private final ListAdapterImpl adapter = new ListAdapterImpl();

	/**
	 * The id comes from the intent, the URI or saved state, and favourite requests and statistics
	 * use it; data stays null until the first load finishes and again after onNewIntent.
	 */
	private int id;
	private Post data;

	private String replyTemplate;

	/**
	 * Start of the current day, computed once in onCreate and passed to every comment row; it is
	 * not refreshed while the screen stays open.
	 */
	private long todayTimestamp;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every notification is ignored until a post is loaded, so the branches below can
			// dereference data.
			if (data == null) return;
			String action = intent.getAction();
			if ("elmevan.system.BaseApplication.Notifcation".equals(action)) {
				String type = intent.getStringExtra("action_type");
				if ("com.ixrivel.shine.post.Post.Favour".equals(type)) {
					Post.FavourResult result = intent.getParcelableExtra("result");
					Post post = result.post;
					// The same instance has already been changed by the sender, so a redraw is
					// enough; a different instance of the same post has its favour fields copied
					// in under the post's lock first.
					if (post == data) {
						viewInfo.update(data);
					} else if (post.id == data.id) {
						synchronized (data) {
							data.isFavoured = post.isFavoured;
							data.totalFavours = post.totalFavours;
							data.favours.clear();
							data.favours.addAll(post.favours);
							viewInfo.update(data);
						}
					}
				} else if ("com.ixrivel.shine.post.Post.Update".equals(type)) {
					Post post = intent.getParcelableExtra("data");
					// copyFrom is skipped when the broadcast carries this very object, but the
					// adapter is rebuilt from data.comments in both cases.
					if (data.id == post.id) {
						if (data != post)
							data.copyFrom(post);
						synchronized(adapter) {
							adapter.clear();
							adapter.addAll(data.comments);
							adapter.notifyDataSetChanged();
						}
					}
				} else if ("com.ixrivel.shine.post.Comment.DeleteConfirm".equals(type)) {
					if (context != null) {
						int id = intent.getIntExtra("id", 0);
						showDeleteCommentDialog(id);
					}
				} else if ("com.ixrivel.shine.post.Comment.DeleteConfirmHide".equals(type)) {
					if (dialogConfirm != null && dialogConfirm.isShowing())
						dialogConfirm.dismiss();
				} else if ("com.ixrivel.shine.post.Comment.success".equals(type)) {
					// A missing "data" extra gives 0 and is ignored; after the local removal the
					// updated post is rebroadcast as Post.Update, which this receiver also gets,
					// so the adapter is rebuilt a second time.
					int id = intent.getIntExtra("data", 0);
					if (id > 0) {
						deleteComment(id);

						Intent intent2 = App.createNotifyIntent("com.ixrivel.shine.post.Post.Update");
						intent2.putExtra("data", data);
						App.broadcast.sendBroadcast(intent2);
					}
				}else if("com.ixrivel.shine.post.ActionView.Share".equals(type)){
					// This local shadows the field; the share notification toggles the panel,
					// hiding it when shown and otherwise filling it with this post.
					Post data = intent.getParcelableExtra("data");
					if(layerShare.isShown()){
						hideLayerPanel();
					}else{
						share(data);
					}
				}else if("com.ixrivel.shine.post.Post.Delete".equals(type)){
					int id = intent.getIntExtra("data", 0);
					// Only a deletion of the post on screen closes it; other posts' deletions are
					// ignored.
					if(id > 0 && id == PostDetailActivity.this.data.id)
						finish();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		todayTimestamp = TimeUtils.getTodayTimestamp(System.currentTimeMillis());

		replyTemplate = getString(R.string.reply_comment_template);

		// ADJUST_RESIZE shrinks the window when the keyboard opens, so the send bar at the bottom
		// stays visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		Resources res = getResources();
		int radiusRounded = res.getDimensionPixelSize(R.dimen.radius_small);
		// One rounded placeholder, with the same radius as the displayer, serves the loading,
		// empty and failed states of avatars.
		RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(ImageTools.decodeResource(res, R.drawable.default_square_small), radiusRounded, 0);
		// RGB_565 uses two bytes per pixel instead of four, which suits small opaque avatars that
		// are kept in memory.
		avatarOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.delayBeforeLoading(0)
				.displayer(new RoundedBitmapDisplayer(radiusRounded))
				.showImageForEmptyUri(drawableRounded)
				.showImageOnFail(drawableRounded)
				.showImageOnLoading(drawableRounded)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// Covers are kept on disk but not in memory; share() later looks up the first cover in
		// this disk cache to get a local file path.
		DisplayImageOptions coverOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.delayBeforeLoading(0)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageForEmptyUri(R.drawable.default_transparent)
				.showImageOnFail(R.drawable.default_transparent)
				.build();

		setContentView(R.layout.shine_detail);

		initLoading();

		barTitle = (TitleBar) findViewById(R.id.title_bar);
		btnBack = barTitle.getLeftImageView();
		btnBack.setOnClickListener(this);
		btnFavorite = barTitle.getRightImageView();
		btnFavorite.setOnClickListener(this);

		list = (HSZSimpleListView<?>) findViewById(R.id.list);
		list.setDividerHeight(0);
		// Automatic footer loading is off, so further comment pages load only through the footer's
		// "more" text.
		list.setAutoLoadFooter(false);

		viewInfo = new PostInfoView(this);
		viewInfo.setDisplayImageOptions(coverOptions, avatarOptions);
		viewInfo.getCommentButton().setVisibility(View.GONE);

		viewFooter = new PostFooterView(this);

		viewFooter.getMoreTextView().setOnClickListener(this);
		viewFooter.setAdapter(adapter);

		// Header and footer are attached before the adapter is set, then the same adapter also
		// goes to the footer view.
		list.addHeaderView(viewInfo);
		list.setFooterDividersEnabled(false);
		list.addFooterView(viewFooter);
		list.setAdapter(adapter);

		barSend = (SendBarView) findViewById(R.id.send_bar);
		barSend.setReplyTemplate(replyTemplate);
		barSend.setLoadingLayer(layerLoading);

		// Everything that needs a loaded post stays hidden until handleMessage or the restore path
		// below shows it.
		setViewsVisibility(View.GONE);

		initShare();

		// Both receivers are registered here and unregistered in onDestroy, so their lifetimes
		// match the activity.
		App.broadcast.registerReceiver(receiver, new IntentFilter("elmevan.system.BaseApplication.Notifcation"));
		controllerShare.registerReceiver();

		// A fresh start reads the intent; a restore rebuilds the screen from the saved Post
		// without network, or fetches again when only the id was saved.
		if (savedInstanceState == null) {
			init(getIntent());
		} else {
			id = savedInstanceState.getInt("id");
			if (savedInstanceState.containsKey("data")) {
				// The "index" key holds adapter.nextPage, as written in onSaveInstanceState.
				int nextPage = savedInstanceState.getInt("index");
				data = savedInstanceState.getParcelable("data");

				updateFavoriteState();

				barSend.setId(data.id);

				synchronized (adapter) {
					adapter.nextPage = nextPage;
					adapter.clear();
					adapter.addAll(data.comments);
					adapter.notifyDataSetChanged();
					adapter.loaded();

					viewInfo.update(data);
					viewFooter.updateRelevant(data);
					viewFooter.update(0);

					list.setSelection(0);
				}

				setViewsVisibility(View.VISIBLE);
			} else {
				obtainData(id);
			}
		}

		// The push notification is cancelled by class name and post id, which is 0 when the intent
		// gave none or the load is still pending.
		PushMessageHandler.cancelNotification(this, getClass().getName(), String.valueOf(id));
	}

	private void init(Intent intent) {
		id = intent.getIntExtra("id", 0);
		// Fallback for ACTION_VIEW links: the id comes from the URI query parameter "id". A missing
		// or non-numeric parameter leaves the id at 0.
		if (id == 0) {
			String action = intent.getAction();
			Uri uri = intent.getData();
			if (Intent.ACTION_VIEW.equals(action) && uri != null) {
				try {
					id = Integer.parseInt(uri.getQueryParameter("id"));
				} catch (NumberFormatException e) {
					ELog.e(e);
				}
			}
		}

		obtainData(id);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Clearing data first makes the receiver and pending comment callbacks ignore events for
		// the old post while the new one loads.
		id = 0;
		data = null;
		setViewsVisibility(View.GONE);
		viewInfo.update(null);
		synchronized (adapter) {
			adapter.clear();
			adapter.notifyDataSetChanged();
			viewFooter.update(0);
		}

		init(intent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("id", id);
		if (data != null) {
			outState.putParcelable("data", data);
			// The page index is saved only with the post, because restoring it without the
			// comments would make no sense.
			outState.putInt("index", adapter.nextPage);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_LOGIN) {
			// After login from the favourite button, action 0 asks the server for the current
			// state instead of toggling blindly.
			favorite(0, "sh_pic");
		} else if (resultCode == Activity.RESULT_OK && requestCode == 10) {
			// Redraws the send bar for the loaded post with no comment as the reply target.
			barSend.update(PostDetailActivity.this.data, null);
		}
	}

	/**
	 * List, send bar and favourite button are always shown or hidden together.
	 */
	private void setViewsVisibility(int visibility) {
		list.setVisibility(visibility);
		barSend.setVisibility(visibility);
		btnFavorite.setVisibility(visibility);
	}

	@Override
	public void onDestroy() {
		barSend.dismissLoading();
		App.broadcast.unregisterReceiver(receiver);
		controllerShare.unregisterReceiver();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first closes the share panel unless it is animating, then lets the send bar close
		// its own view, and only then leaves.
		if(layerShare.getVisibility() == layerShare.VISIBLE && !layerShare.isPlaying()){
			hideLayerPanel();
			return ;
		}
		if (barSend.hideViewFromWindow()) return;
		super.onBackPressed();
	}

	public void obtainData(int id) {
		// Without network only a toast appears; the loading indicator is never shown, so there is
		// nothing to dismiss.
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		} else {
			showLoading();

			int size = getResources().getDisplayMetrics().widthPixels;
			// The cover is requested at the full screen width, with 0 as the second entry.
			int[] coverSize = new int[] { size, 0 };
			req = HTTP.obtainShineDetail(App.SELF == null ? null : App.SELF.getToken(), id, coverSize);
			App.http.newCall(req.request).enqueue(new JsonHttpResponse() {

				@Override
				protected void onComplete(Object dataObject) {
					ELog.i(dataObject.toString());
					try {
						int targetWidth = getResources().getDisplayMetrics().widthPixels;

						JSONObject jsonData = (JSONObject) dataObject;

						// A missing or non-numeric "nextPage" throws and lands in the catch below,
						// which shows an error toast and closes the screen.
						int nextPage = Integer.parseInt(jsonData.getString("nextPage"));

						Post post = new Post(jsonData, targetWidth);

						// Message 1 carries the parsed post as obj and the next page index as
						// arg1.
						handler.sendMessage(handler.obtainMessage(1, nextPage, 0, post));

						req = null;
					} catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();

						handler.sendMessage(handler.obtainMessage(0,
								getResources().getString(R.string.err_obtain_data)));
						req = null;
						finish();
					}
				}

				@Override
				protected void onError(int code, String msg, Exception e) {
					ELog.e(new StringBuilder("Error:").append(code).append(" Msg:").append(msg)
							.append(" Exception:").append(e == null ? null : e.getMessage()).toString());
					// Code 10 goes to token handling, code -99998 shows nothing and any other code
					// shows the server message; the screen closes in every case.
					if (code == 10) {
						handler.sendEmptyMessage(10);
					} else if (code != -99998) {
						handler.sendMessage(handler.obtainMessage(0, msg));
					}
					req = null;
					finish();
				}
			});
		}
	}

	/**
	 * Requests the page after the last comment shown; for comments with ids 41, 37 and 30 the
	 * cursor is 30, and an empty list sends 0. It reads data.comments, so a post must already be
	 * loaded.
	 */
	public void obtainComments() {
		if (!App.PHONE.isNetworkAvailable()) {
			viewFooter.update(0);
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		} else {
			int lastCmtId = 0;
			if (!data.comments.isEmpty())
				lastCmtId = data.comments.get(data.comments.size() - 1).id;

			req = HTTP.obtainShineComments(App.SELF == null ? null : App.SELF.getToken(), data.id, lastCmtId);
			App.http.newCall(req.request).enqueue(new JsonHttpResponse() {

				@Override
				protected void onComplete(Object dataObject) {
					// A response that arrives after onNewIntent cleared the post is dropped.
					if (data == null) return;
					ELog.i(dataObject.toString());
					try {
						JSONObject jsonData = (JSONObject) dataObject;
						int nextPage = Integer.parseInt(jsonData.getString("nextPage"));

						JSONArray jsonArray = jsonData.getJSONArray("res");
						final int length = jsonArray.length();
						// Comments are parsed here and only handed to the adapter through the
						// handler message.
						final List<Comment> tmp = new LinkedList<Comment>();
						for (int i = 0; i < length; i++) {
							tmp.add(new Comment(jsonArray.getJSONObject(i)));
						}

						handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_COMMENT, nextPage, 0, tmp));

						req = null;
					} catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();

						handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
						req = null;
					}
				}

				@Override
				protected void onError(int code, String msg, Exception e) {
					ELog.e(new StringBuilder("Error:").append(code).append(" Msg:").append(msg)
							.append(" Exception:").append(e == null ? null : e.getMessage()).toString());
					// Unlike obtainData, a failed page load keeps the screen open.
					if (data == null) return;
					if (code == 10) {
						handler.sendEmptyMessage(10);
					} else if (code != -99998) {
						handler.sendMessage(handler.obtainMessage(0, msg));
					}

					req = null;
				}
			});
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message codes: 0 shows an error toast, 1 delivers a full post (arg1 = nextPage),
		// HANDLER_UPDATE_COMMENT appends a page, HANDLER_UPDATE_FAVORITE redraws the icon and shows
		// any toast it carries, 10 handles token invalidation.
		if (msg.what == 0) {
			dismissLoading();
			showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
			// The footer returns to state 0 so a failed page load does not leave it showing
			// progress.
			viewFooter.update(0);
		} else if (msg.what == 1) {
			dismissLoading();
			data = (Post) msg.obj;

			// A null post closes the screen instead of showing an empty one.
			if (data == null) {
				finish();
			} else {
				updateFavoriteState();

				barSend.setId(data.id);
				barSend.update(data, null);
				synchronized (adapter) {
					adapter.nextPage = msg.arg1;
					adapter.clear();
					adapter.addAll(data.comments);
					adapter.notifyDataSetChanged();
					adapter.loaded();

					viewInfo.update(data);
					viewFooter.updateRelevant(data);
					viewFooter.update(0);

					list.setSelection(0);
				}

				setViewsVisibility(View.VISIBLE);
			}
		} else if (msg.what == HANDLER_UPDATE_COMMENT) {
			@SuppressWarnings("unchecked")
			final List<Comment> tmp = (List<Comment>) msg.obj;
			// New comments go into both data.comments and the adapter, so saved state and later
			// cursors include them. A nextPage of -1 hides the "more" text; any other value keeps
			// it visible.
			synchronized (adapter) {
				adapter.nextPage = msg.arg1;
				data.comments.addAll(tmp);
				adapter.addAll(tmp);
				adapter.notifyDataSetChanged();
				adapter.loaded();
				viewFooter.update(0);
				viewFooter.getMoreTextView().setVisibility(adapter.nextPage == -1 ? View.GONE : View.VISIBLE);
			}
		} else if (msg.what == HANDLER_UPDATE_FAVORITE) {
			updateFavoriteState();
			if (msg.obj != null)
				showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
		} else if (msg.what == 10) {
			LoginActivity.handleTokenInvalid();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == barTitle.getLeftImageView()) {
			finish();
		} else if (v == barTitle.getRightImageView()) {
			// Without a logged-in user the favourite button opens login; the result comes back to
			// onActivityResult.
			if (App.SELF == null) {
				showToast(R.string.please_login, Toast.LENGTH_SHORT);
				startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
			} else if (!App.PHONE.isNetworkAvailable()) {
				showToast(R.string.err_network, Toast.LENGTH_SHORT);
			} else {
				// The button toggles from the current state, and a statistic is recorded on every
				// tap, whatever the server answers.
				if(data.isFavorited()){
					favorite(FAVORITE_ACTION_REMOVE , "sh_pic");
				}else{
					favorite(FAVORITE_ACTION_ADD , "sh_pic");
				}
				
				App.backstage.addStatistics(statistics(id));
			}
		} else if (v == viewFooter.getMoreTextView()) {
			adapter.onFooterLoad();
		}
	}

	/**
	 * Sends the add, remove or query request for the post. On success add and remove set the flag
	 * directly with a toast, while the query reads "isFavorite" and treats only "1" as favourited.
	 * The query sends a null toast, so handleMessage only redraws the icon. A parse failure is
	 * caught, so the icon update message is always sent.
	 */
	private void favorite(final int action , String type) {
		if(App.SELF == null){
			BaseActivity.showToast(this, R.string.please_login, Toast.LENGTH_SHORT);
			startActivityForResult(new Intent(this,LoginActivity.class), REQUEST_LOGIN);
		}else{
			RequestWrapper req;
			JsonHttpResponse response = new JsonHttpResponse() {

				@Override
				protected void onComplete(Object jsonData) {
					ELog.i(new StringBuilder("Data:").append(jsonData.toString()).toString());

					String toast = null;
					try {
						if(action == FAVORITE_ACTION_ADD){
							data.setFavorited(true);
							toast = getString(R.string.add_favorite_success);
						}else if(action == FAVORITE_ACTION_REMOVE){
							data.setFavorited(false);
							toast = getString(R.string.remove_favorite_success);
						}else{
							JSONObject json = (JSONObject)jsonData;
							data.setFavorited("1".equals(json.getString("isFavorite")));
						}
					} catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();
					}
					handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_FAVORITE , toast));
				}

				@Override
				protected void onError(int code, String msg, Exception e) {
					ELog.e(new StringBuilder("Error:").append(code).append(" Msg:").append(msg)
							.append(" Exception:").append(e == null ? null : e.getMessage()).toString());
					if (code == 10) {
						handler.sendEmptyMessage(10);
					} else if (code != -99998) {
						handler.sendMessage(handler.obtainMessage(0, msg));
					}
				}
			};
			// Requests use the activity's id field, not data.id.
			if(action == FAVORITE_ACTION_ADD){
				req = HTTP.addFavorite(String.valueOf(id), type, App.SELF.getToken());
			}else if(action == FAVORITE_ACTION_REMOVE){
				req = HTTP.removeFavorite(String.valueOf(id), type, App.SELF.getToken());
			}else{
				req = HTTP.isFavorite(String.valueOf(id), type, App.SELF.getToken());
			}
			App.http.newCall(req.request).enqueue(response);
		}
	}

	private void updateFavoriteState() {
		// Null-safe, so it can be called before a post is loaded and shows the unselected icon
		// then.
		barTitle.getRightImageView().setImageResource(data != null && data.isFavorited
				? R.drawable.icon_favorite2_selected
						: R.drawable.icon_favorite2);
	}

	private class ListAdapterImpl extends HSZAbstractListViewAdapter<Comment> implements OnClickListener,
	OnLongClickListener {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentItemView item;
			// New rows get their listeners and options once; recycled rows only get the timestamp
			// and the comment refreshed.
			if (convertView == null) {
				item = new CommentItemView(parent.getContext());
				item.setDisplayImageOptions(avatarOptions);
				item.setReplyTemplate(replyTemplate);
				item.setOnClickListener(this);
				item.setOnLongClickListener(this);
			} else {
				item = (CommentItemView) convertView;
			}
			item.setTodayTimestamp(todayTimestamp);
			item.update(get(position));
			return item;
		}

		@Override
		public void onFooterLoad() {
			// nextPage -1 means no more pages; otherwise the footer shows state 2 during the
			// request, and handleMessage sets it back to 0.
			if (nextPage != -1) {
				super.onFooterLoad();
				viewFooter.update(2);
				obtainComments();
			}
		}

		@Override
		public boolean onLongClick(View v) {
			boolean canRemove = false;
			final CommentItemView item = (CommentItemView) v;
			// Only the author of a comment can delete it. The dialog is opened through a broadcast
			// to the receiver, and returning true consumes the long press so no click follows.
			if (App.SELF != null && item.data != null
					&& App.SELF.getId() == item.data.authorId) {

				Intent intent = App.createNotifyIntent("com.ixrivel.shine.post.Comment.DeleteConfirm");
				intent.putExtra("id", item.data.id);
				App.broadcast.sendBroadcast(intent);
				canRemove = true;
			}
			return canRemove;
		}

		@Override
		public void onClick(View v) {
			Comment data;
			// Rows carry their comment in the data field and other views carry it as a tag; either
			// way the send bar switches to replying to that comment.
			if (v instanceof CommentItemView) {
				CommentItemView item = (CommentItemView) v;
				data = item.data;
			} else {
				data = (Comment) v.getTag();
			}
			barSend.update(PostDetailActivity.this.data, data);
		}
	}

	/**
	 * One dialog serves both post and comment deletion; each show call rebinds its text, listeners
	 * and id.
	 */
	private ConfirmDialog dialogConfirm;

	private void initConfirmDialog(Context context) {
		dialogConfirm = new ConfirmDialog(context);
		dialogConfirm.getTitle().setVisibility(View.VISIBLE);
		dialogConfirm.getTitle().setText(R.string.prompt);
		dialogConfirm.setCancelable(true);
	}

	private final View.OnClickListener deletePostDialogClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == dialogConfirm.getOk()) {
				// Both buttons dismiss the dialog; only OK deletes, using the loaded post's id.
				Post.delete(PostDetailActivity.this, data.getId(), App.SELF.getToken());
			}
			dialogConfirm.dismiss();
			Intent intent = App.createNotifyIntent("com.ixrivel.shine.post.Post.DeleteConfirmHide");
			App.broadcast.sendBroadcast(intent);
		}
	};

	private void showDeletePostDialog(int id) {
		if (dialogConfirm == null)
			initConfirmDialog(this);
		dialogConfirm.getContent().setText(R.string.delete_post_confirm);
		dialogConfirm.getOk().setOnClickListener(deletePostDialogClickListener);
		dialogConfirm.getCancel().setOnClickListener(deletePostDialogClickListener);
		dialogConfirm.setData(id);
		dialogConfirm.show();
	}

	private final View.OnClickListener deleteCommentDialogClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == dialogConfirm.getOk()) {
				// The dialog data holds the comment id stored by showDeleteCommentDialog.
				int id = ((Integer) dialogConfirm.getData()).intValue();
				Comment.delete(PostDetailActivity.this, id, App.SELF.getToken());
			}
			dialogConfirm.dismiss();
			Intent intent = App.createNotifyIntent("com.ixrivel.shine.post.Comment.DeleteConfirmHide");
			App.broadcast.sendBroadcast(intent);
		}
	};

	private void showDeleteCommentDialog(int id) {
		if (dialogConfirm == null)
			initConfirmDialog(this);
		dialogConfirm.getContent().setText(R.string.delete_comment_confirm);
		dialogConfirm.getOk().setOnClickListener(deleteCommentDialogClickListener);
		dialogConfirm.getCancel().setOnClickListener(
				deleteCommentDialogClickListener);
		dialogConfirm.setData(id);
		dialogConfirm.show();
	}

	/**
	 * Removes only the first comment with a matching id; an unknown id leaves the list and adapter
	 * untouched.
	 */
	private void deleteComment(int id) {
		synchronized (adapter) {
			Comment delete = null;
			for (Comment i : data.comments) {
				if (i.id == id) {
					delete = i;
					break;
				}
			}
			if (delete != null) {
				data.comments.remove(delete);
				adapter.clear();
				adapter.addAll(data.comments);
				adapter.notifyDataSetChanged();
			}
		}
	}

	protected BottomLayerView layerShare;
	private ShareController controllerShare;
	private SharePanelView viewSharePanel;
	private View btnDelete;



	/**
	 * The share panel gets an extra delete entry, which share() shows only to the post's author.
	 */
	private void initShare(){
		layerShare = (BottomLayerView) findViewById(R.id.share);
		controllerShare = new ShareController(this);
		viewSharePanel = new SharePanelView(this);
		viewSharePanel.setController(controllerShare);
		viewSharePanel.setLayerView(layerShare);
		btnDelete = SharePanelView.createExtView(this, R.drawable.icon_share_delete, R.string.delete);
		btnDelete.setOnClickListener(shareClickListener);
		viewSharePanel.addExtView(btnDelete, -1, true);
		layerShare.setTargetView(viewSharePanel);
	}

	private final OnClickListener shareClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v == btnDelete){
				Post data = (Post)viewSharePanel.getTag();
				if(data != null){
					hideLayerPanel();
					showDeletePostDialog(data.id);
				}
			}
		}

	};

	/**
	 * Show and hide calls are skipped while the layer animates, so a tap during the animation does
	 * nothing.
	 */
	private void showLayerPanel(){
		if(!layerShare.isPlaying()){
			layerShare.show();
		}
	}
	private void hideLayerPanel(){
		if(!layerShare.isPlaying()){
			layerShare.hide();
		}
	}

	private void share(Post data) {
		// The tag is set only for the author, and the delete click reads it to find the post to
		// remove.
		boolean hasDelete = App.SELF != null && 
				App.SELF.getId() == data.getAuthorId();
		String content = data.getContent();
		// Posts without text use the app slogan as the share body.
		if(TextUtils.isEmpty(content))
			content = getString(R.string.slogan);
		if(hasDelete){
			viewSharePanel.setTag(data);
			btnDelete.setVisibility(View.VISIBLE);
		}
		else{
			btnDelete.setVisibility(View.GONE);
		}
		String jointStr1 = getResources().getString(R.string.share_template_first),
				jointStr2 = getResources().getString(R.string.share_template_second);
		// A cover already in the disk cache is shared as a local file; otherwise its URL is passed
		// instead.
		File imgFile = ImageLoader.getInstance().getDiskCache().get(data.getFirstCover());
		
		// The templates replace "$1" with the author name; for example "By $1" with author Ann
		// gives "By Ann". The first template titles Weibo and QZone, the second titles QQ and
		// WeChat.
		String title = jointStr1.replace("$1", data.getAuthor());
		String url = data.shareUrl;
		String imagePath;
		if (imgFile.exists()){
			imagePath=imgFile.getAbsolutePath();
		}else{
			imagePath = data.getFirstCover();
		}

		controllerShare.setFrom("shine_detail", String.valueOf(data.id), "shineinfo");
		controllerShare.addWeiboData(title, content, url, imagePath);
		controllerShare.addQZoneData(title,content,url, imagePath, 0);
		title = jointStr2.replace("$1", data.getAuthor());
		controllerShare.addQQSessionData(title, content, url, imagePath, 0);
		controllerShare.addWeixinSessionData(title, content, url, imagePath, 0);
		// The WeChat moments entry uses the post text as its title when there is any, and the
		// second template title otherwise.
		controllerShare.addWeixinCircleData(TextUtils.isEmpty(data.getContent()) ? title : data.getContent(),
				content, url, imagePath, 0);
		showLayerPanel();
	}
	
	public StatisticsBuilder statistics(Object id) {
		// Records a favourite event for the shine detail screen with the given id.
		return App.backstage.statistics.statistics(this,
				"shine_detail", "favorite", "id", id, -1);
	}

	public static void start(Context context, int id) {
		// A null context is ignored, so callers need no check of their own.
		if (context != null) {
			Intent intent = new Intent(context, PostDetailActivity.class);
			intent.putExtra("id", id);
			context.startActivity(intent);
		}
	}
}
