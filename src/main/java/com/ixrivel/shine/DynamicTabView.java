/*
 * Lists Post items fetched with HTTP.obtainShineHots. Later pages are requested by the id of the
 * last loaded post, not by page number. The callback parses the response's "list" through
 * json2data and its "nextPage" as an int. It wraps both with the requested page and posts them to
 * the handler, so AbsTabView.handleMessage applies them on the handler's thread. getView reuses
 * SimplePostView rows and gives each row the image listener cached for its cover URL.
 * updateItemInfo edits loaded posts in place according to an action code.
 */
package com.ixrivel.shine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.shine.post.Post;
import com.ixrivel.shine.post.SimplePostView;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;

import elmevan.system.ELog;
import elmevan.util.DefaultImageLoadingListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicTabView extends AbsTabView<Post> {
	
	/**
	 * Action codes passed as params[0] to updateItemInfo.
	 */
	public static final int UPDATE_POST = 2;
	public static final int UPDATE_AUTHOR_REGARD = 3;
	public static final int UPDATE_DELETE_POST = 4;
	
	private int paddingListHorizontal;
	
	private DisplayImageOptions avatarOptions;
	
	private DisplayImageOptions coverOptions;

	/**
	 * Holds one listener per cover URL, shared by every row that shows that URL.
	 */
	private final Map<String, DefaultImageLoadingListener> imageLoadingListeners = Collections.synchronizedMap(new HashMap<String, DefaultImageLoadingListener>());
	
	public DynamicTabView(Context context) {
		super(context);
		// super(context) has already called the overridden init by the time these lines run.
		setFocusableInTouchMode(true);
		setDrawSelectorOnTop(false);
	}

	public DynamicTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusableInTouchMode(true);
		setDrawSelectorOnTop(false);
	}

	public DynamicTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusableInTouchMode(true);
		setDrawSelectorOnTop(false);
	}
	
	/**
	 * Runs from the superclass constructor. super.init comes last, so the header is added before
	 * setAdapter is called there.
	 */
	protected void init(Context context){
		Resources res = getResources();
		int padding = res.getDimensionPixelSize(R.dimen.padding_large);
		paddingListHorizontal = padding;
		setPadding(paddingListHorizontal, 0, paddingListHorizontal, 0);
		
		View headerEmpty = new View(context);
		headerEmpty.setBackgroundColor(Color.TRANSPARENT);
		// A zero-height transparent header.
		headerEmpty.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, 0));
		addHeaderView(headerEmpty);
		
		setDivider(new ColorDrawable(Color.TRANSPARENT));
		// The transparent divider, padding_large tall, spaces the posts vertically.
		setDividerHeight(padding);
		
		final int radiusSmall = res.getDimensionPixelSize(R.dimen.radius_small);
		// The same rounded placeholder is shown for loading, empty and failed avatars.
		RoundedBitmapDisplayer.RoundedDrawable imgRounded = new RoundedBitmapDisplayer.RoundedDrawable(BitmapFactory.decodeResource(res, R.drawable.default_square_small), radiusSmall, 0);
		// Avatars are cached in memory and on disk and decoded as RGB_565, which takes 2 bytes per
		// pixel and has no alpha.
		avatarOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.delayBeforeLoading(0)
		.displayer(new RoundedBitmapDisplayer(radiusSmall))
		.showImageForEmptyUri(imgRounded)
		.showImageOnFail(imgRounded)
		.showImageOnLoading(imgRounded)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// Covers are cached only on disk and use ARGB_8888. They show a transparent image for an
		// empty or failed URL and nothing while loading.
		coverOptions = new DisplayImageOptions.Builder()
		.cacheOnDisk(true)
		.delayBeforeLoading(0)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.showImageForEmptyUri(R.drawable.default_transparent)
		.showImageOnFail(R.drawable.default_transparent)
		.build();
		
		super.init(context);
	}
	
	/**
	 * Marks every loaded post by this author, then refreshes the list once.
	 */
	public void updateRegardData(int authorId, boolean isRegard){
		Post data;
		for (int i = 0; i < adapter.getCount(); ++i){
			data = adapter.get(i);
			if (data.getAuthorId() == authorId){
				data.setRegardedAuthor(isRegard);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	protected List<Post> json2data(JSONArray array) throws JSONException {
		// The screen width is passed to every Post constructor.
		final int screenWidth = getResources().getDisplayMetrics().widthPixels;
		LinkedList<Post> tmp = new LinkedList<Post>();
		for (int i = 0, length = array.length(); i < length; ++i){
			Post item = new Post(array.getJSONObject(i), screenWidth);
			tmp.add(item);
		}
		return tmp;
	}
	
	public boolean obtainData(final int page, final boolean isClear) {
		boolean result = false;
		// When offline, this posts a toast and returns false without sending anything.
		// handleMessage then ends any footer loading.
		if (!App.PHONE.isNetworkAvailable()){
			handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getResources().getString(R.string.err_network)));
		} else {
			isForceUpdate = false;
			// The cursor is 0 for page 1. For later pages it is the id of the last loaded post, so
			// loaded ids 30, 25 and 21 give 21. It stays 0 when the list is empty or nextPage is
			// -1. The page number itself is only echoed back in the wrapper.
			int lastId = 0;
			if (page == 1){
				// The loading layer is skipped during a swipe refresh, which already shows its own
				// indicator.
				SwipeListView<Parcelable> host = (SwipeListView<Parcelable>)getParent();
				if (!host.isRefreshing()){
					showLoading();
				}
			} else {
				synchronized(adapter){
					if (adapter.nextPage != -1 && !adapter.isEmpty()){
						lastId = adapter.get(adapter.getCount() - 1).getId();
					}
				}
			}
			req = HTTP.obtainShineHots(App.SELF == null ? null : App.SELF.getToken(), lastId, coverSize);
			// sent lets each callback clear req only while req still points at this request, so a
			// newer request started in between is kept.
			final RequestWrapper sent = req;
			JsonHttpResponse callback = new JsonHttpResponse(){
				protected void onComplete(Object data){
					ELog.i(data.toString());
					try {
						JSONObject json = (JSONObject)data;
						List<Post> list = json2data(json.getJSONArray("list"));
						// nextPage arrives as a string. A parse failure is caught below and
						// becomes the data-error toast.
						int nextPage = Integer.parseInt(json.getString("nextPage"));
						
						Post.PostListDataWrapper wrapper = new Post.PostListDataWrapper(page, nextPage, 0, isClear, list);
						handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE, wrapper));
						if (req == sent) req = null;
					} catch (Exception e) {
						ELog.e(e); e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getResources().getString(R.string.err_obtain_data)));
						if (req == sent) req = null;
					}
				}
				protected void onError(int code, String msg, Exception e) {
					ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
					// Code 10 triggers token-invalid handling, code -99998 produces no toast, and
					// any other code shows the server's message.
					if (code == 10){
						handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
					} else if (code != -99998) {
						handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
					}
					if (req == sent) req = null;
				}
			};
			// The call runs asynchronously. Results reach the view only through handler messages.
			App.http.newCall(req.request).enqueue(callback);
			result = true;
		}
		return result;
	}

	/**
	 * A new row is configured once and then reused through convertView.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Post itemData = adapter.get(position);
		SimplePostView item;
		if (convertView == null){
			Resources res = getResources();
			int sizePadding = res.getDimensionPixelSize(R.dimen.circle_progress_size_medium);
			
			item = new SimplePostView(getContext());
			item.setCoverBackgroundResource(R.color.background_grey);
			// The cover width is the screen width minus both side paddings minus 2. For example, a
			// width of 1080 with a padding of 30 gives 1080 - 60 - 2 = 1018.
			item.setCoverImageSize(res.getDisplayMetrics().widthPixels - (paddingListHorizontal << 1) - 2, ViewGroup.LayoutParams.WRAP_CONTENT);
			item.setDisplayImageOptions(coverOptions, avatarOptions);
			item.createProgressView(sizePadding, sizePadding);
		} else {
			item = (SimplePostView)convertView;
		}
		String url = itemData.getFirstCover();
		DefaultImageLoadingListener listener = getImageLoadingListener(url);
		item.setImageLoadingListener(listener);
		item.setCoverSize(itemData);
		// The last argument is true only for the final row.
		item.update(itemData, "shine_home", position == adapter.getCount() - 1);
		return item;
	}
	
	/**
	 * params[0] is the action code, followed by that action's arguments. Arguments of the wrong
	 * type throw ClassCastException. Null or empty params are ignored.
	 */
	public void updateItemInfo(Object... params){
		if (params == null || params.length == 0){
			return;
		}
		
		final int action = (Integer)params[0];
		if (action == UPDATE_POST){
			final Post data = (Post)params[1];
			synchronized(adapter){
				List<Post> dataSource = adapter.getAll();
				for (Post i: dataSource){
					if (i.getId() == data.getId()){
						// Copies the data only when the matching post is a different object, and
						// refreshes once the first id match is found.
						if (i != data){
							i.copyFrom(data);
						}
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		} else if (action == UPDATE_DELETE_POST){
			final int postId = (Integer)params[1];
			synchronized(adapter){
				Post select = null;
				List<Post> list = adapter.getAll();
				for (Post i: list){
					if (i.getId() == postId){
						select = i;
						break;
					}
				}
				if (select != null){
					// Removes the first post whose id matches from the list getAll returns.
					list.remove(select);
					adapter.notifyDataSetChanged();
				}
			}
		} else if (action == UPDATE_AUTHOR_REGARD){
			final int authorId = (Integer)params[1];
			final boolean isRegard = (Boolean)params[2];
			synchronized(adapter){
				List<Post> dataSource = adapter.getAll();
				boolean isUpdate = false;
				Post item;
				// Updates every post by the author, but refreshes only if at least one matched.
				for (int i = 0; i < dataSource.size(); ++i){
					item = dataSource.get(i);
					if (item.getAuthorId() == authorId){
						item.setRegardedAuthor(isRegard);
						isUpdate = true;
					}
				}
				if (isUpdate){
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Returns the listener cached for this URL, or creates one and caches it.
	 */
	private DefaultImageLoadingListener getImageLoadingListener(String url){
		DefaultImageLoadingListener listener = imageLoadingListeners.get(url);
		if (listener == null){
			listener = new DefaultImageLoadingListener(){
				private TextImageView getTextImageView(View view){
					// The image view's parent is cast to TextImageView.
					return view != null ? ((TextImageView)view.getParent()) : null;
				}
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
					super.onProgressUpdate(imageUri, view, current, total);
					TextImageView viewTextImage = getTextImageView(view);
					if (viewTextImage != null){
						// With total 0 and current greater than 0, the length is unknown, so
						// progress is only logged and the view is not updated.
						if (total == 0 && current > total){
							ELog.v("Url:" + imageUri + " Progress:" + current + "/" + total);
						} else {
							viewTextImage.updateProgressView(current, total);
						}
					}
				}
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					TextImageView viewTextImage = getTextImageView(view);
					if (viewTextImage != null){
						// Resets the shared listener for this URI, then shows the image and hides
						// the progress view.
						DefaultImageLoadingListener listener = imageLoadingListeners.get(imageUri);
						listener.reset();
						
						viewTextImage.setImageVisibility(View.VISIBLE);
						viewTextImage.setProgressVisibility(View.GONE);
						viewTextImage.updateTagVisibility();
						viewTextImage.updateImage(imageUri);
					}
				}
			};
			imageLoadingListeners.put(url, listener);
		}
		return listener;
	}

	/**
	 * Snapshots the current page, nextPage and items with isClear false, in the form
	 * onRetainInstanceState accepts.
	 */
	public ListDataWrapper<Post> getDataWrapper() {
		return new Post.PostListDataWrapper(adapter.page, adapter.nextPage, 0, false, adapter.getAll());
	}
}
