/*
 * Shows one topic and its posts under two tabs, hot and new, and keeps both tab lists in step with
 * app-wide notifications. onCreate resolves the topic id from an extra, a VIEW uri or saved state
 * and calls obtainInfo. Its reply, handled as a message, stores the Topic and only then calls
 * obtainData for page 1 of the current tab. Network callbacks never touch views; they post
 * Messages that handleMessage applies, copying each page into wrapperHot or wrapperNew and, for
 * the visible tab, into the shared adapter. The receiver applies regard changes, post edits,
 * deletions and publish results to both wrappers and the adapter, and opens the share panel or the
 * delete dialog.
 */
package com.ixrivel.shine.detail;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.shine.TextImageView;
import com.ixrivel.shine.post.Post;
import com.ixrivel.shine.post.PostItemView;
import com.ixrivel.shine.post.publish.PublishData;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.push.PushMessageHandlerImpl;
import com.ixrivel.travel.shine.publish.album.AlbumActivity;
import com.ixrivel.travel.shine.topic.list.ScrollController;
import com.ixrivel.travel.shine.topic.select.TopicItem;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.widget.SharePanelView;
import com.ixrivel.widget.controller.AlphaTitleBarController;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.DefaultImageLoadingListener;
import elmevan.util.Tools;
import elmevan.util.ViewTools;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.ConfirmDialog;
import elmevan.widget.layer.BottomLayerView;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;
import elmevan.widget.list.HSZSwipeListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicDetailActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener
{
	/**
	 * Tab codes kept in currentTab and carried as msg.arg1; obtainData turns them into the boolean
	 * "new" flag of the request, so 0 asks for hot posts and 1 for new ones.
	 */
	private int TAB_HOT = 0;
	private int TAB_NEW = 1;
	
	/**
	 * Message code for the topic-info reply, kept apart from 0 (error), 1 (post page) and 10
	 * (invalid token) in handleMessage.
	 */
	private final int HANDLER_OBTAIN_INFO = 2;
	
	/**
	 * id is the topic id. coverWidth is the screen width and coverHeight is three quarters of it;
	 * both feed the info request and the title-bar fade boundary.
	 */
	private int id, currentTab, coverWidth, coverHeight;
	/** True while the screen is paused. */
	private boolean isPause;
	/**
	 * Topic from the info reply; null until HANDLER_OBTAIN_INFO arrives, and while null the
	 * adapter reports no rows.
	 */
	private Topic data;
	
	private TitleBar barTitle;
	private BottomLayerView layerShare;
	private SharePanelView viewSharePanel;
	private TopicDetailHeaderView viewHeader;
	private HSZFooterView viewFooter;
	
	private View btnDelete, btnCamera;
	
	private SwipeRefreshLayout.OnRefreshListener refreshListener;
	private HSZSwipeListView<?> swipe;
	private HSZSimpleListView<?> list;
	
	/**
	 * Set when a publish finishes, so the next page-1 result for the visible tab scrolls to the
	 * top; cleared after one use.
	 */
	private boolean isToTop;
	
	private DisplayImageOptions avatarOptions, coverOptions;
	
	private ShareController controllerShare;
	private ConfirmDialog dialogConfirm;
	private ScrollController controllerScroll;
	private AlphaTitleBarController controllerTitleBar;
	
	/**
	 * Pending info request; both callbacks set it back to null when they finish.
	 */
	private RequestWrapper reqInfo;
	
	/**
	 * Holds only the rows of currentTab, while each wrapper keeps its own tab's pages so a tab
	 * switch can refill the adapter without a request.
	 */
	private final AdapterImpl adapter = new AdapterImpl();
	/**
	 * Starts at page 1, nextPage -1, total 0, isClear false, the same argument order json2data
	 * uses; its empty data makes switchTab fetch page 1.
	 */
	private final ListDataWrapper<Post> wrapperHot = new ListDataWrapper<>(Post.class.getName(), 1, -1, 0, false);
	private final ListDataWrapper<Post> wrapperNew = new ListDataWrapper<>(Post.class.getName(), 1, -1, 0, false);
	
	/**
	 * Listens for the single notify action and dispatches on the action_type extra; registered at
	 * the end of onCreate and removed in onDestroy.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver()
	{
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("elmevan.system.BaseApplication.Notifcation".equals(action))
			{
				String type = intent.getStringExtra("action_type");
				if ("com.ixrivel.travel.User.Regard".equals(type))
				{
					int userId = intent.getIntExtra("id", -1);
					boolean isRegard = intent.getBooleanExtra("state", false);
					// Applies to the topic creator and to every post whose author has this user
					// id.
					updateRegard(userId, isRegard);
				}
				else if ("com.ixrivel.shine.post.Post.Favour".equals(type))
				{
					// result is read without a null check, so the sender must always include it.
					Post.FavourResult result = intent.getParcelableExtra("result");
					Post post = result.post;
					updateData(post);
				}
				else if ("com.ixrivel.shine.post.Post.Update".equals(type))
				{
					Post post = intent.getParcelableExtra("data");
					updateData(post);
				}
				else if ("com.ixrivel.shine.post.publish.Publish.Progress".equals(type))
				{
					PublishData data = intent.getParcelableExtra("data");
					int state = intent.getIntExtra("state", -1);
					// state 5: publishing finished
					if (data != null && state == 5)
					{
						// A finished publish forces the new tab, then reloads its page 1 with
						// clearing; isToTop makes that reply scroll to the top.
						if (currentTab != TAB_NEW)
						{
							currentTab = TAB_NEW;
							viewHeader.switchTab(false);
						}
						isToTop = true;
						obtainData(id, TAB_NEW, 1, true);
					}
				}
				else if ("com.ixrivel.shine.post.ActionView.Share".equals(type))
				{
					// Share requests are ignored while paused; if the panel is already showing, a
					// request closes it instead of refilling it.
					if (!isPause)
					{
						if (layerShare.isShown())
						{
							hideLayer(layerShare);
						}
						else
						{
							Post data = intent.getParcelableExtra("data");
							sharePost(data);
						}
					}
				}
				else if ("com.ixrivel.shine.post.Post.DeleteConfirm".equals(type))
				{
					Post data = intent.getParcelableExtra("data");
					if (data != null)
					{
						showDeletePostDialog(data);
					}
				}
				else if ("com.ixrivel.shine.post.Post.DeleteConfirmHide".equals(type))
				{
					if (dialogConfirm != null)
					{
						dialogConfirm.dismiss();
					}
				}
				else if ("com.ixrivel.shine.post.Post.Delete".equals(type))
				{
					// This local id shadows the topic id field and holds a post id; 0 or less,
					// including the default for a missing extra, does nothing.
					int id = intent.getIntExtra("data", 0);
					if (id > 0)
					{
						deletePost(id);
					}
				}
				else if ("com.ixrivel.travel.account.LoginActivity.Success".equals(type))
				{
					// Reloads page 1 of the current tab with clearing, so the request goes out
					// again with the newly signed-in token.
					obtainData(id, currentTab, 1, true);
				}
			}
		}
	};
	
	/**
	 * One loading listener per image url, created lazily by getImageLoadingListener and never
	 * removed, so rows with the same cover share one listener.
	 */
	private final HashMap<String, DefaultImageLoadingListener> imageLoadingListeners = new HashMap<>();
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shine_topic_detail);
		
		Resources res = getResources();
		// For a 1080 px wide screen the cover becomes 1080 by 810 px.
		coverWidth = res.getDisplayMetrics().widthPixels;
		coverHeight = coverWidth * 3 / 4;
		
		// A rounded placeholder built once from default_square_small is used for empty, failed and
		// in-progress avatars so the slot keeps its rounded shape.
		int size = res.getDimensionPixelSize(R.dimen.radius_small);
		RoundedBitmapDisplayer.RoundedDrawable draw1 = new RoundedBitmapDisplayer.RoundedDrawable(
				BitmapFactory.decodeResource(res, R.drawable.default_square_small), size, 0);
		avatarOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).delayBeforeLoading(0)
											.displayer(new RoundedBitmapDisplayer(size))
											.showImageForEmptyUri(draw1).showImageOnFail(draw1).showImageOnLoading(draw1)
											.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
											.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Covers are cached on disk only, not in memory; empty or failed ones show a transparent
		// drawable.
		coverOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(0)
											.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
											.bitmapConfig(Bitmap.Config.RGB_565)
											.showImageForEmptyUri(R.drawable.default_transparent)
											.showImageOnFail(R.drawable.default_transparent).build();
		
		barTitle = (TitleBar)findViewById(R.id.title_bar);
		barTitle.getLeftImageView().setOnClickListener(this);
		barTitle.getRightImageView().setOnClickListener(this);
		// onTouch returns true for the title bar, so its touches are consumed and don't fall
		// through to the list beneath.
		barTitle.setOnTouchListener(this);
		
		TextView txtTitle = barTitle.getTitleView();
		// Long topic names are cut at 10 ems with a trailing ellipsis.
		txtTitle.setMaxEms(10);
		txtTitle.setEllipsize(TextUtils.TruncateAt.END);
		
		list = (HSZSimpleListView<?>)findViewById(R.id.list);
		
		swipe = (HSZSwipeListView<?>)findViewById(R.id.swipe);
		swipe.setColorSchemeColors(res.getColor(R.color.background));
		
		refreshListener = new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Pull-to-refresh reloads page 1 of the current tab and replaces its rows.
				obtainData(id, currentTab, 1, true);
			}
		};
		swipe.setOnRefreshListener(refreshListener);
		
		viewHeader = new TopicDetailHeaderView(this);
		viewHeader.initialize(res.getDisplayMetrics().widthPixels /2, res.getColor(R.color.text_black), res.getColor(R.color.background));
		// Width -1 is MATCH_PARENT; height 1 px keeps the header nearly invisible until the topic
		// reply sets WRAP_CONTENT.
		viewHeader.setLayoutParams(new AbsListView.LayoutParams(-1, 1));
		viewHeader.getHotTabView().setOnClickListener(this);
		viewHeader.getNewTabView().setOnClickListener(this);
		
		list = (HSZSimpleListView<?>)findViewById(R.id.list);
		
		viewFooter = new HSZFooterView(this);
		viewFooter.setAdapter(adapter);
		// The end marker stays hidden until the first page arrives with topic data, when
		// handleMessage turns it on.
		viewFooter.setHideTheEnd(true);
		viewFooter.setState(0);
		
		list.addHeaderView(viewHeader);
		list.addFooterView(viewFooter);
		list.setAdapter(adapter);
		
		// initScrollAlpha must run before initBottomIcon, since ScrollController takes
		// controllerTitleBar; initShare creates controllerShare, whose registerReceiver is called
		// at the end of onCreate.
		initLoading();
		initShare();
		initScrollAlpha();
		initBottomIcon();
		
		if (savedInstanceState == null)
		{
			Intent intent = getIntent();
			String action = intent.getAction();
			// A plain start, as start() builds it, carries the id in the "id" extra, defaulting to
			// 0; the intent is also handed to the push handler.
			if (action == null)
			{
				id = intent.getIntExtra("id", 0);
				PushMessageHandlerImpl.handlePushIntentData(getApplicationContext(), intent);
			}
			else if (Intent.ACTION_VIEW.equals(action))
			{
				// The id comes from the uri query, e.g. a uri ending in ?id=42 gives 42.
				Uri uri = intent.getData();
				if (uri == null)
				{
					return;
				}
				// A missing or non-decimal "id" query parameter loads nothing, as a missing uri does.
				try
				{
					id = Integer.valueOf(uri.getQueryParameter("id"));
				}
				catch (NumberFormatException e)
				{
					return;
				}
			}
			else
			{
				return;
			}
			
			// A fresh start always opens on the hot tab.
			currentTab = TAB_HOT;
		}
		else
		{
			// Restores the id, the tab and both tabs' cached pages; the adapter stays empty until
			// the info reply triggers obtainData.
			id = savedInstanceState.getInt("id");
			currentTab = savedInstanceState.getInt("type");
			
			ListDataWrapper<Post> wrapperHot = savedInstanceState.getParcelable("param1");
			this.wrapperHot.copyFrom(wrapperHot);
			
			ListDataWrapper<Post> wrapperNew = savedInstanceState.getParcelable("param2");
			this.wrapperNew.copyFrom(wrapperNew);
		}
		// A fresh start and a restore both load the topic by id.
		showLoading();
		obtainInfo(id);
		// Registered only once an id is known; the early returns above skip this and the request.
		App.broadcast.registerReceiver(receiver, new IntentFilter("elmevan.system.BaseApplication.Notifcation"));
		controllerShare.registerReceiver();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The keys must match those read back in onCreate.
		outState.putInt("id", id);
		outState.putInt("type", currentTab);
		outState.putParcelable("param1", wrapperHot);
		outState.putParcelable("param2", wrapperNew);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed()
	{
		// Back closes the loading layer first, then the share layer, and only then leaves the
		// screen.
		if (layerLoading.isShown())
		{
			layerLoading.hide();
		}
		else if (layerShare.isShown())
		{
			layerShare.hide();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Read by the share branch of the receiver.
		isPause = false;
	}

	@Override
	protected void onPause()
	{
		isPause = true;
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		App.broadcast.unregisterReceiver(receiver);
		controllerShare.unregisterReceiver();
		super.onDestroy();
	}
	
	/**
	 * Marks the topic creator when ids match, then sets the author flag on every matching post in
	 * both wrappers and the adapter. Only the adapter pass triggers a redraw, and only when a row
	 * changed.
	 */
	private void updateRegard(int userId, boolean isRegard)
	{
		if (data != null && data.creatorId == userId)
		{
			data.setRegarded(isRegard);
			viewHeader.updateRegard(data);
		}
		
		synchronized (wrapperHot.data)
		{
			for (int i = 0, count = wrapperHot.data.size(); i < count; i++)
			{
				Post itemData = wrapperHot.data.get(i);
				if (itemData.getAuthorId() == userId)
				{
					itemData.setRegardedAuthor(isRegard);
				}
			}
		}
		
		synchronized (wrapperNew.data)
		{
			for (int i = 0, count = wrapperNew.data.size(); i < count; i++)
			{
				Post itemData = wrapperNew.data.get(i);
				if (itemData.getAuthorId() == userId)
				{
					itemData.setRegardedAuthor(isRegard);
				}
			}
		}
		
		synchronized(adapter)
		{
			boolean isUpdate = false;
			for (int i=0, count = adapter.getCount(); i<count; i++)
			{
				Post itemData = adapter.get(i);
				if (itemData.getAuthorId() == userId)
				{
					itemData.setRegardedAuthor(isRegard);
					isUpdate = true;
				}
			}
			
			if (isUpdate)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * In each wrapper the first post with the same id copies the incoming fields; the identity
	 * check skips the very object passed in so it is not copied onto itself. The first matching
	 * adapter row is copied the same way and redrawn.
	 */
	private void updateData(Post post)
	{
		synchronized (wrapperHot.data)
		{
			for (int i = 0, count = wrapperHot.data.size(); i < count; i++)
			{
				Post itemData = wrapperHot.data.get(i);
				if (itemData == post)
				{
					continue;
				}
				if (itemData.getId() == post.getId())
				{
					itemData.copyFrom(post);
					break;
				}
			}
		}
		synchronized (wrapperNew.data)
		{
			for (int i = 0, count = wrapperNew.data.size(); i < count; i++)
			{
				Post itemData = wrapperNew.data.get(i);
				if (itemData == post)
				{
					continue;
				}
				if (itemData.getId() == post.getId())
				{
					itemData.copyFrom(post);
					break;
				}
			}
		}
		
		synchronized(adapter)
		{
			for (int i=0, count = adapter.getCount(); i<count; i++)
			{
				Post itemData = adapter.get(i);
				if (itemData.getId() == post.getId())
				{
					if (itemData != post)
					{
						itemData.copyFrom(post);
					}
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
	
	/**
	 * Returns the cached listener for url or creates and stores one. The callbacks cast the image
	 * view's parent to TextImageView, so item views must nest their image that way.
	 */
	private DefaultImageLoadingListener getImageLoadingListener(String url)
	{
		DefaultImageLoadingListener listener = imageLoadingListeners.get(url);
		
		if (listener == null)
		{
			listener = new DefaultImageLoadingListener()
			{
				private TextImageView getTextImageView(View view)
				{
					return view == null ? null : (TextImageView)view.getParent();
				}
				
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total)
				{
					super.onProgressUpdate(imageUri, view, current, total);
					TextImageView viewTextImage = getTextImageView(view);
					if (viewTextImage != null)
					{
						// With total 0 any progress has current above 0, e.g. 512/0; such a case
						// is only logged so updateProgressView never gets a zero total.
						if (total == 0 && current > total)
						{
							ELog.v("Url:" + imageUri + " Progress:" + current + "/" + total);
						}
						else
						{
							viewTextImage.updateProgressView(current, total);
						}
					}
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					TextImageView viewTextImage = getTextImageView(view);
					if (viewTextImage != null)
					{
						// The listener is fetched again by uri and reset before the image is shown
						// and the progress hidden.
						DefaultImageLoadingListener listener = imageLoadingListeners.get(imageUri);
						listener.reset();
						viewTextImage.setImageVisibility(View.VISIBLE);
						viewTextImage.setProgressVisibility(View.GONE);
						viewTextImage.updateTagVisibility();
						viewTextImage.updateImage(imageUri);
						
						ELog.w("Url:" + imageUri);
					}
				}
				
			};
			imageLoadingListeners.put(url, listener);
		}
		
		return listener;
	}
	
	/**
	 * Reads totalCount, nextPage and the list array; a missing list gives an empty page. Each post
	 * is built with the header cover width, and the wrapper keeps the request's page and isClear.
	 * A list element that isn't an object throws, which onComplete turns into message 0.
	 */
	private ListDataWrapper<Post> json2data(final JSONObject json, final int page, final boolean isClear) throws Exception
	{
		int total = Tools.getInt(json, "totalCount");
		int nextPage = Tools.getInt(json, "nextPage");
		JSONArray array = json.optJSONArray("list");
		int count = array == null ? 0 : array.length();
		ArrayList<Post> dataSource = new ArrayList<>(count);
		for (int i=0; i<count; i++)
		{
			dataSource.add(new Post(array.getJSONObject(i), viewHeader.getCoverWidth()));
		}
		return new ListDataWrapper<>(Post.class.getName(), page, nextPage, total, isClear, dataSource);
	}
	
	/**
	 * With no network a toast is shown, the refresh indicator and the footer are reset and no
	 * request is made. Results and errors reach handleMessage as what 1 or 0, and 10 for an
	 * invalid token.
	 */
	public void obtainData(final int id, 
							final int tab, final int page, final boolean isClear)
	{
		if (!App.PHONE.isNetworkAvailable())
		{
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			swipe.setRefreshing(false);
			adapter.loaded();
			viewFooter.setState(0);
		}
		else
		{
			// Callbacks only post messages. The tab travels in arg1, so a reply for a tab the user
			// has since left still lands in that tab's wrapper.
			JsonHttpResponse response = new JsonHttpResponse(this)
			{

				@Override
				protected void onComplete(Object dataObject)
				{
					ELog.i(dataObject.toString());
					try
					{
						JSONObject jsonData = (JSONObject) dataObject;
						ListDataWrapper<Post> wrapper = json2data(jsonData, page, isClear);
						if (wrapper == null)
						{
							handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
						}
						else
						{
							handler.sendMessage(handler.obtainMessage(1, tab, 0, wrapper));
						}
						req = null;
					}
					catch (Exception e)
					{
						ELog.e(e);
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
						req = null;
					}
				}

				@Override
				protected void onError(int code, String msg, Exception e)
				{
					ELog.e("Error:"+code+" Msg:"+msg+" Exception:"+(e == null ? null : e.getMessage()));
					
					if (code == 10)
					{
						handler.sendEmptyMessage(10);
					}
					else if (code != -99998)
					{
						handler.sendMessage(handler.obtainMessage(0, msg));
					}
					req = null;
				}

			};
			int[] coverSize = new int[]{viewHeader.getCoverWidth(), 0};
			// The token is null when no user is signed in.
			req = HTTP.obtainShineTopics(App.SELF == null ? null : App.SELF.getToken(),
										id, page, tab == TAB_NEW, coverSize);
			App.http.newCall(req.request).enqueue(response);
		}
	}
	
	/**
	 * On success the handler stores the topic and then loads the first page of the current tab.
	 * Parse failures and errors other than 10 send what 0.
	 */
	private void obtainInfo(final int id)
	{
		// The info request asks for the full 4:3 cover size computed in onCreate.
		int[] coverSize = new int[]{coverWidth, coverHeight};
		reqInfo = HTTP.obtainShineTopicDetailInfo(App.SELF == null ? null : App.SELF.getToken(), 
				id, coverSize);
		App.http.newCall(reqInfo.request).enqueue(new JsonHttpResponse(getApplicationContext())
		{

			@Override
			protected void onComplete(Object dataObject)
			{
				ELog.i(dataObject.toString());
				try
				{
					JSONObject jsonData = (JSONObject)dataObject;
					Topic data = new Topic(jsonData);
					handler.sendMessage(handler.obtainMessage(HANDLER_OBTAIN_INFO, data));
					reqInfo = null;
				}
				catch (Exception e)
				{
					ELog.e(e);
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
					reqInfo = null;
				}
			}

			@Override
			protected void onError(int code, String msg, Exception e)
			{
				ELog.e("Error:"+code+" Msg:"+msg+" Exception:"+(e == null ? null : e.getMessage()));
				// Unlike obtainData, every error other than 10 here sends message 0, including
				// -99998.
				if (code == 10)
				{
					handler.sendEmptyMessage(10);
				}
				else
				{
					handler.sendMessage(handler.obtainMessage(0, msg));
				}
				reqInfo = null;
			}

		});
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// Ends loading, the refresh indicator and the footer load; a toast appears only when the
		// message carries text.
		if (msg.what == 0)
		{
			dismissLoading();
			swipe.setRefreshing(false);
			adapter.loaded();
			viewFooter.setState(0);
			if (msg.obj != null)
			{
				showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
			}
		}
		else if (msg.what == 1)
		{
			dismissLoading();
			// The page is always stored in its tab's wrapper, but reaches the adapter only if that
			// tab is still current.
			int tab = msg.arg1;
			@SuppressWarnings("unchecked")
			ListDataWrapper<Post> wrapper = (ListDataWrapper<Post>)msg.obj;
			if (tab == TAB_HOT)
			{
				wrapperHot.copyFrom(wrapper);
			}
			else
			{
				wrapperNew.copyFrom(wrapper);
			}
			if (tab == currentTab)
			{
				synchronized (adapter)
				{
					adapter.page = wrapper.page;
					adapter.nextPage = wrapper.nextPage;
					adapter.total = wrapper.total;
					
					// isClear true replaces the rows (refresh, publish, login, first load on a
					// switch); false appends, as footer loads and the first load after the info
					// reply do.
					if (wrapper.isClear)
					{
						adapter.clear();
					}
					adapter.addAll(wrapper.data);
					adapter.notifyDataSetChanged();
					adapter.loaded();
					// The empty image and end marker are set only once topic data exists.
					if (data != null)
					{
						if (adapter.isEmpty())
						{
							View emptyView = HSZAbstractListViewAdapter.createImageDefaultEmptyView(this, R.drawable.result_default);
							viewFooter.setEmptyView(emptyView);
							viewFooter.setHideIfEmpty(false);
						}
						viewFooter.setHideTheEnd(false);
						viewFooter.setState(0);
					}
				}
				// Only a page-1 reply scrolls or stops the refresh indicator; position 1 is the
				// first post, since the header occupies position 0.
				if (wrapper.page == 1)
				{
					if (isToTop)
					{
						list.smoothScrollToPosition(1);
						isToTop = false;
					}
					if (swipe.isRefreshing())
					{
						swipe.setRefreshing(false);
					}
				}
			}
		}
		else if (msg.what == HANDLER_OBTAIN_INFO)
		{
			// The camera button and scroll controller follow isAddable; the header grows from 1 px
			// to wrap content; then page 1 of the current tab loads with isClear false.
			data = (Topic)msg.obj;
			controllerScroll.setAddable(data.isAddable);
			ViewTools.setViewVisibility(btnCamera, data.isAddable ? View.VISIBLE : View.GONE);
			barTitle.getTitleView().setText(data.name);
			
			viewHeader.update(data);
			viewHeader.switchTab(currentTab == TAB_HOT);
			ViewGroup.LayoutParams params = viewHeader.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			viewHeader.setLayoutParams(params);
			
			obtainData(id, currentTab, 1, false);
		}
		else if (msg.what == 10)
		{
			// An invalid token is passed to LoginActivity and this screen closes.
			LoginActivity.handleTokenInvalid(this);
			finish();
		}
		return true;
	}
	
	/**
	 * Adds a delete button to the share panel, which sharePost shows only for the signed-in user's
	 * own posts. The layer covers the content and starts hidden.
	 */
	private void initShare()
	{
		btnDelete = SharePanelView.createExtView(this, R.drawable.icon_share_delete, R.string.delete);
		btnDelete.setOnClickListener(shareClickListener);
		
		controllerShare = new ShareController(this);
		
		viewSharePanel = new SharePanelView(this);
		viewSharePanel.setController(controllerShare);
		viewSharePanel.addExtView(btnDelete, -1, true);
		
		layerShare = new BottomLayerView(this);
		layerShare.setBackgroundResource(R.color.transparent_black_50p);
		layerShare.setPlayAnimation(true);
		layerShare.setVisibility(View.GONE);
		layerShare.setTargetView(viewSharePanel);
		addContentView(layerShare, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		viewSharePanel.setLayerView(layerShare);
	}
	
	/**
	 * Hides delete, fills $1 in the title template with the topic name, falls back to the slogan
	 * when there is no description, and prefers the disk-cached cover file path over the url.
	 */
	private void shareTopic()
	{
		ViewTools.setViewVisibility(btnDelete, View.GONE);
		
		
		String coverUrl = data.coverUrl;
		File imgFile = ImageLoader.getInstance().getDiskCache().get(coverUrl);
    	
		String tmp = getResources().getString(R.string.share_template_topic_detail_title);
    	String title = tmp.replace("$1", data.name);
    	String content;
    	if (TextUtils.isEmpty(data.description))
    	{
    		content = getString(R.string.share_template_slogo);
    	}
    	else
    	{
    		content = data.description;
    	}
    	// The Weibo title wraps the already filled title in a second template.
    	String titleSina = getResources().getString(R.string.share_template_share_sina).replace("$1", title);
    	String share_url = data.shareUrl;
    	coverUrl = (imgFile != null && imgFile.exists()) ? imgFile.getAbsolutePath() : coverUrl;
    	
    	controllerShare.setFrom("topic_detail", String.valueOf(data.id), "shinetopic");
    	controllerShare.addWeiboData(titleSina, content, share_url, coverUrl);
    	controllerShare.addQQSessionData(title, content, share_url, coverUrl, 0);
    	controllerShare.addQZoneData(title, content, share_url, coverUrl, 0);
    	controllerShare.addWeixinSessionData(title, content, share_url, coverUrl, 0);
    	controllerShare.addWeixinCircleData(content, content, share_url, coverUrl, 0);
    	
    	showLayer(layerShare);
	}
	
	/**
	 * A null post is ignored. Delete shows only when the signed-in user wrote the post, and the
	 * post is then stored as the panel's tag for shareClickListener.
	 */
	private void sharePost(Post data)
	{
		if (data != null)
		{
			boolean hasDelete = App.SELF == null ? false : App.SELF.getId() == data.getAuthorId();
			
			if (hasDelete)
			{
				viewSharePanel.setTag(data);
				ViewTools.setViewVisibility(btnDelete, View.VISIBLE);
			}
			else
			{
				ViewTools.setViewVisibility(btnDelete, View.GONE);
			}
			
			String content = data.getContent();
			if (TextUtils.isEmpty(content))
			{
				content = getString(R.string.share_template_slogo);
			}
			Resources res = getResources();
			String coverUrl = data.getFirstCover();
			File imgFile = ImageLoader.getInstance().getDiskCache().get(coverUrl);
	    	String share_url = data.getShareUrl();
	    	
	    	coverUrl = (imgFile != null && imgFile.exists()) ? imgFile.getAbsolutePath() : data.getFirstCover();
	    	
	    	String titleFirst = res.getString(R.string.share_template_first).replace("$1", data.getAuthor());
	    	String titleSecond = res.getString(R.string.share_template_second).replace("$1", data.getAuthor());
	    	
	    	controllerShare.setFrom("topic_detail_item", String.valueOf(data.getId()), "shinetopiclist");
	    	controllerShare.addWeiboData(titleFirst, content, share_url, coverUrl);
	    	controllerShare.addQZoneData(titleFirst, content, share_url, coverUrl, 0);
	    	controllerShare.addQQSessionData(titleSecond, content, share_url, coverUrl, 0);
	    	controllerShare.addWeixinSessionData(titleSecond, content, share_url, coverUrl, 0);
	    	// The circle title is the post's own content, or the second title when the content is
	    	// empty.
	    	controllerShare.addWeixinCircleData(TextUtils.isEmpty(data.getContent()) ? titleSecond : data.getContent(), 
	    			content, share_url, coverUrl, 0);
	    	
	    	showLayer(layerShare);
		}
	}
	
	/**
	 * Takes the post from the panel's tag, closes the share layer and asks for confirmation.
	 */
	private final View.OnClickListener shareClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			Post data = (Post)viewSharePanel.getTag();
			if (view == btnDelete && data != null)
			{
				hideLayer(layerShare);
				showDeletePostDialog(data);
			}
		}
	};
	
	private void initConfirmDialog(Context context)
	{
		dialogConfirm = new ConfirmDialog(context);
		dialogConfirm.getTitle().setVisibility(View.VISIBLE);
		dialogConfirm.getTitle().setText(R.string.prompt);
		dialogConfirm.setCancelable(true);
	}
	
	/**
	 * The dialog is created once and reused; the post rides along as dialog data for
	 * deletePostDialogClickListener.
	 */
	private void showDeletePostDialog(Post post)
	{
		if (dialogConfirm == null)
		{
			initConfirmDialog(this);
		}
		
		dialogConfirm.getContent().setText(R.string.delete_post_confirm);
		dialogConfirm.getOk().setOnClickListener(deletePostDialogClickListener);
		dialogConfirm.getCancel().setOnClickListener(deletePostDialogClickListener);
		dialogConfirm.setData(post);
		dialogConfirm.show();
	}
	
	private final View.OnClickListener deletePostDialogClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Ok sends the delete with the current token; both buttons dismiss and broadcast
			// DeleteConfirmHide so other listeners close their dialogs, this receiver included.
			if (v == dialogConfirm.getOk())
			{
				Post post = (Post)dialogConfirm.getData();
				Post.delete(TopicDetailActivity.this, post.getId(), App.SELF.getToken());
			}
			dialogConfirm.dismiss();
			
			Intent notify = App.createNotifyIntent("com.ixrivel.shine.post.Post.DeleteConfirmHide");
			App.broadcast.sendBroadcast(notify);
		}
		
	};
	
	/**
	 * Runs on the Post.Delete notification; removes the first post with this id from each wrapper
	 * and from the adapter, and does nothing when no user is signed in. Breaking right after a
	 * removal keeps the loop indexes valid.
	 */
	private void deletePost(int id)
	{
		if (App.SELF != null)
		{
			synchronized (wrapperHot.data)
			{
				for (int i = 0, count = wrapperHot.data.size(); i < count; i++)
				{
					Post itemData = wrapperHot.data.get(i);
					if (itemData.getId() == id)
					{
						wrapperHot.data.remove(i);
						break;
					}
				}
			}
			synchronized (wrapperNew.data)
			{
				for (int i = 0, count = wrapperNew.data.size(); i < count; i++)
				{
					Post itemData = wrapperNew.data.get(i);
					if (itemData.getId() == id)
					{
						wrapperNew.data.remove(i);
						break;
					}
				}
			}
			
			synchronized(adapter)
			{
				for (int i=0, count = adapter.getCount(); i<count; i++)
				{
					Post itemData = adapter.get(i);
					if (itemData.getId() == id)
					{
						adapter.remove(i);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}
	
	private void initScrollAlpha()
	{
		Resources res = getResources();
		// The title bar fades over the cover less the bar height, e.g. 810 - 144 = 666 px when
		// title_height is 144 px.
		int boundary = coverHeight - res.getDimensionPixelSize(R.dimen.title_height);
		int[] leftIconResId = new int[] {R.drawable.icon_back_white, R.drawable.icon_back_grey};
		int[] rightIconResId = new int[] {R.drawable.icon_share2, R.drawable.icon_share1};
		controllerTitleBar = new AlphaTitleBarController(res, barTitle, boundary, barTitle.getTitleView(), 
				barTitle.getLeftImageView(), leftIconResId, 
				barTitle.getRightImageView(), rightIconResId);
	}
	
	private void initBottomIcon()
	{
		btnCamera = findViewById(R.id.camera);
		btnCamera.setOnClickListener(onCameraClickListener);
		// The scroll controller drives the camera button and title bar from the list's scroll
		// events.
		controllerScroll = new ScrollController(btnCamera, controllerTitleBar,
				getResources().getDimensionPixelSize(R.dimen.padding_large));
		list.setOnScrollListener(controllerScroll);
	}
	
	@Override
	public void onClick(View v)
	{
		if (v == barTitle.getLeftImageView())
		{
			finish();
		}
		else if (v == barTitle.getRightImageView())
		{
			// Sharing the topic needs the topic data and a non-empty cover url; each share also
			// records a statistics entry.
			if (data != null)
			{
				if (!TextUtils.isEmpty(data.coverUrl))
				{
					shareTopic();
					App.backstage.addStatistics(statistics());
				}
			}
		}
		else if (v == viewHeader.getHotTabView())
		{
			switchTab(TAB_HOT);
		}
		else if (v == viewHeader.getNewTabView())
		{
			switchTab(TAB_NEW);
		}
	}
	
	/**
	 * Choosing the current tab does nothing. An empty cache fetches page 1; otherwise the adapter
	 * is refilled from the cache, with its paging state, without a request.
	 */
	private void switchTab(int tab)
	{
		if (currentTab != tab)
		{
			currentTab = tab;
			viewHeader.switchTab(tab == TAB_HOT);
			
			ListDataWrapper<Post> wrapper;
			if (tab == TAB_HOT)
			{
				wrapper = wrapperHot;
			}
			else
			{
				wrapper = wrapperNew;
			}
			
			if (wrapper.data.isEmpty())
			{
				obtainData(id, currentTab, 1, true);
			}
			else
			{
				synchronized (adapter)
				{
					adapter.page = wrapper.page;
					adapter.nextPage = wrapper.nextPage;
					adapter.total = wrapper.total;
					adapter.clear();
					adapter.addAll(wrapper.data);
					adapter.notifyDataSetChanged();
					viewFooter.update();
				}
			}
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return v == barTitle;
	}
	
	/**
	 * Builds the statistics entry for the share action on topic_detail.
	 */
	public StatisticsBuilder statistics()
	{
		return App.backstage.statistics.statistics(this, "topic_detail", "share", 
				"", "", -1);
	}
	
	/**
	 * A null context is ignored; the intent has no action, so onCreate reads the id extra.
	 */
	public static void start(Context context, int id)
	{
		if (context != null)
		{
			Intent intent = new Intent(context, TopicDetailActivity.class);
			intent.putExtra("id", id);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Rows of the current tab; page, nextPage and total are set by handleMessage and switchTab and
	 * drive footer loading.
	 */
	private class AdapterImpl extends HSZAbstractListViewAdapter<Post>
	{
		@Override
		public synchronized int getCount()
		{
			// Zero until the topic arrives, so getView, which reads data.isPrivate, only runs once
			// data is set.
			return TopicDetailActivity.this.data == null ? 0 : super.getCount();
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent)
		{
			Post itemData = get(position);
			PostItemView item;
			// The last row is flagged as the load-more row for the item view.
			final boolean isLoadMore = position == getCount() - 1;
			if (convertView == null)
			{
				item = new PostItemView(TopicDetailActivity.this);
				item.setDisplayImageOptions(coverOptions, avatarOptions);
			}
			else
			{
				item = (PostItemView)convertView;
			}
			String url = itemData.getFirstCover();
			DefaultImageLoadingListener listener = getImageLoadingListener(url);
			item.setImageLoadingListener(listener);
			item.setPrivate(TopicDetailActivity.this.data.isPrivate);
			item.setCoverSize(itemData);
			item.update(itemData, "topic_detail", isLoadMore);
			return item;
		}

		@Override
		public void onFooterLoad()
		{
			// nextPage -1 means no further page, the value wrappers start with; otherwise the
			// footer shows state 2 and page + 1 is requested and appended.
			if (nextPage != -1)
			{
				super.onFooterLoad();
				viewFooter.setState(2);
				obtainData(TopicDetailActivity.this.id, currentTab, page + 1, false);
			}
		}
		
	}
	
	private final View.OnClickListener onCameraClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Opens the album with this topic preselected; the button is visible only when the
			// loaded topic is addable.
			TopicItem topic = new TopicItem(data.id, data.name, false);
			AlbumActivity.start(TopicDetailActivity.this, 1, topic, true);
		}
	};
	
	private final String STATISTIC_VIEW_TYPE = "topic_detail";
	private final String STATISTIC_VIEW_TYPE_ITEM = "topic_detail_item";
}
