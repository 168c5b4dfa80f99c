/*
 * Shows a list of popular posts and keeps the rows in step with edits made elsewhere. obtainData
 * checks the network and picks the last loaded post id as a paging cursor, then enqueues the
 * request. Its callback parses the "list" array through json2data, wraps the posts with the page
 * numbers in a PostListDataWrapper and sends it to the handler as message 1. Failures go to the
 * handler as message 0 with text, or as an empty message -1. getView fills recycled SimplePostView
 * rows with shared image options and per-URL loading listeners. updateItemInfo patches the
 * adapter's posts in place while holding the adapter's lock.
 */
package com.ixrivel.shine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.shine.post.Comment;
import com.ixrivel.shine.post.Post;
import com.ixrivel.shine.post.SimplePostView;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.ELog;
import elmevan.util.DefaultImageLoadingListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 热门晒单界面
public class HotRegardTabView extends AbsTabView<Post> {
	/**
	 * Holds one listener per cover URL, created lazily in getImageLoadingListener and never
	 * removed, so every row showing the same URL shares one listener.
	 */
	private final HashMap<String, DefaultImageLoadingListener> imageLoadingListeners = new HashMap<String, DefaultImageLoadingListener>();

	/**
	 * Values for params[0] in updateItemInfo; each value decides which further params entries are
	 * read and how they are cast.
	 */
	public static final int UPDATE_COMMENT_CREATE = 0;
	public static final int UPDATE_COMMENT_DELETE = 1;
	public static final int UPDATE_POST = 2;
	public static final int UPDATE_AUTHOR_REGARD = 3;
	public static final int UPDATE_DELETE_POST = 4;

	/**
	 * Both are built in init; avatarOptions fills both avatar slots in getView.
	 */
	private DisplayImageOptions avatarOptions;
	private DisplayImageOptions coverOptions;

	public HotRegardTabView(Context context) {
		super(context);
		setFocusableInTouchMode(true);
		setDrawSelectorOnTop(false);
	}

	public HotRegardTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusableInTouchMode(true);
		setDrawSelectorOnTop(false);
	}

	public HotRegardTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusableInTouchMode(true);
		setDrawSelectorOnTop(false);
	}

	/**
	 * Avatars use one rounded placeholder for the empty, failed and loading states and are cached
	 * in memory and on disk. Covers are cached only on disk and fall back to a transparent
	 * drawable, with no loading image.
	 */
	@Override
	protected void init(Context context) {
		super.init(context);
		final Resources res = getResources();
		final int radiusRounded = res
				.getDimensionPixelSize(R.dimen.radius_small);
		final RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(
				BitmapFactory.decodeResource(res, R.drawable.default_square_small),
				radiusRounded, 0);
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
		coverOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.delayBeforeLoading(0)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.default_transparent)
				.showImageOnFail(R.drawable.default_transparent)
				.build();
	}

	/**
	 * 更新攻略贴相关作者的关注状态
	 * 
	 * @param authorId
	 * @param isRegard
	 */
	public void updateRegardData(int authorId, boolean isRegard) {
		// Marks every post by this author and refreshes even when none matched, unlike the
		// UPDATE_AUTHOR_REGARD branch, which refreshes only on a match.
		for (int i = 0; i < adapter.getCount(); i++) {
			final Post data = adapter.get(i);
			if (data.getAuthorId() == authorId) {
				data.setRegardedAuthor(isRegard);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 解析数据
	 * 
	 * @param json
	 * @return
	 */
	@Override
	protected List<Post> json2data(JSONArray json) throws JSONException {
		// The screen width goes to each Post, presumably so covers can be sized to the full width.
		final int targetWidth = getResources().getDisplayMetrics().widthPixels;
		final LinkedList<Post> tmp = new LinkedList<>();
		final int length = json.length();
		for (int i = 0; i < length; i++) {
			final Post item = new Post(json.getJSONObject(i), targetWidth);
			tmp.add(item);
		}
		return tmp;
	}

	@Override
	public boolean obtainData(final int page, final boolean isClear) {
		final Context context = getContext();
		// When offline, sends message 0 with the error text and returns false without starting a
		// request.
		if (!App.PHONE.isNetworkAvailable()) {
			handler.sendMessage(handler.obtainMessage(0, getResources().getString(R.string.err_network)));
			return false;
		} else {
			isForceUpdate = false;
			int lastId = 0;
			// Page 1 is a fresh load, so lastId stays 0. The loading dialog is skipped while the
			// parent SwipeListView already shows its refresh state. The parent must be a
			// SwipeListView or the cast throws.
			if (page == 1) {
				final SwipeListView<?> host = (SwipeListView<?>) getParent();
				if (!host.isRefreshing()) {
					dialogLoading.show();
				}
			} else {
				// Later pages send the id of the last loaded post as lastId; if it is 512, lastId
				// is 512. When nextPage is -1 or the list is empty, lastId stays 0.
				synchronized (adapter) {
					if (adapter.nextPage != -1 && !adapter.isEmpty()) {
						lastId = adapter.get(adapter.getCount() - 1).getId();
					}
				}
			}
			JsonHttpResponse response = new JsonHttpResponse(context) {
				@Override
				protected void onComplete(Object data) {
					ELog.i(data.toString());
					try {
						final JSONObject jsonData = (JSONObject) data;
						final JSONArray jsonShine = jsonData.getJSONArray("list");
						final List<Post> items = json2data(jsonShine);
						// nextPage arrives as a string; a non-numeric value throws, and the catch
						// below turns that into the generic error message.
						int nextPage = Integer.parseInt(jsonData.getString("nextPage"));
						// The wrapper carries the requested page, the server's nextPage and
						// isClear, so the handler can tell whether to replace or append items.
						Post.PostListDataWrapper wrapper = new Post.PostListDataWrapper(page, nextPage, 0, isClear, items);
						handler.sendMessage(handler.obtainMessage(1, wrapper));
						// req is cleared on every outcome, including errors, so it refers only to
						// a request still in flight.
						req = null;
					} catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(0, getResources().getString(R.string.err_obtain_data)));
						req = null;
					}
				}

				@Override
				protected void onError(int code, String msg, Exception e) {
					ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
					// Code 10 sends an empty message -1, code -99998 sends nothing, and any other
					// code passes the server message to the handler as message 0.
					if (code == 10) {
						handler.sendEmptyMessage(-1);
					} else if (code != -99998) {
						handler.sendMessage(handler.obtainMessage(0, msg));
					}
					req = null;
				}
			};
			// The token is null when App.SELF is null.
			req = HTTP.obtainShineHots(App.SELF == null ? null : App.SELF.getToken(), lastId, coverSize);
			// The call runs asynchronously; returning true only means a request was started.
			App.http.newCall(req.request).enqueue(response);
			return true;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Post itemData = adapter.get(position);
		SimplePostView item;
		// New rows get their background, image options and progress view once. Recycled rows keep
		// these and only receive a new listener and new data.
		if (convertView == null) {
			item = new SimplePostView(getContext());
			item.setCoverBackgroundResource(R.color.background_grey);
			item.setDisplayImageOptions(coverOptions, avatarOptions, avatarOptions);
			final int progressSize = getResources().getDimensionPixelSize(R.dimen.circle_progress_size_medium);
			item.createProgressView(progressSize, progressSize);
		} else {
			item = (SimplePostView) convertView;
		}
		final String url = itemData.getFirstCover();
		// The listener is keyed by the first cover URL, so progress follows the image rather than
		// the row position.
		final DefaultImageLoadingListener listener = getImageLoadingListener(url);
		item.setImageLoadingListener(listener);
		// The last argument is true only for the final row.
		item.update(itemData, getType(), position == adapter.getCount() - 1);
		return item;
	}

	@Override
	public void updateItemInfo(final Object... params) {
		// A null or empty params does nothing. params[0] must be an Integer, and a wrong type in
		// any later slot throws ClassCastException.
		if (params == null || params.length == 0) {
			return;
		}
		final int updateType = (Integer) params[0];
		// params[1] is the Comment and params[2] the post id. The comment is put at index 0 of the
		// first post with that id.
		if (updateType == UPDATE_COMMENT_CREATE) {
			synchronized (adapter) {
				final Comment data = (Comment) params[1];
				final int postId = (Integer) params[2];
				final List<Post> items = adapter.getAll();
				for (Post i : items) {
					if (i.getId() == postId) {
						ELog.w("Update item:" + postId);
						i.getComments().add(0, data);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		} else if (updateType == UPDATE_COMMENT_DELETE) {
			// params[1] is the comment id. The inner loop only records the match and the removal
			// happens after it, which avoids modifying the list while iterating. Only the first
			// post holding that comment changes.
			synchronized (adapter) {
				final int id = (Integer) params[1];
				Comment delete = null;
				for (Post i : adapter.getAll()) {
					final List<Comment> cmts = i.getComments();
					for (Comment cmt : cmts) {
						if (cmt.getId() == id) {
							delete = cmt;
							break;
						}
					}
					if (delete != null) {
						cmts.remove(delete);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		} else if (updateType == UPDATE_POST) {
			// params[1] is a Post; its fields are copied into the listed post with the same id. If
			// it is the same object, only the refresh is needed.
			final Post from = (Post) params[1];
			synchronized (adapter) {
				final List<Post> items = adapter.getAll();
				for (Post i : items) {
					if (i.getId() == from.getId()) {
						if (i != from) {
							i.copyFrom(from);
						}
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		} else if (updateType == UPDATE_DELETE_POST) {
			// params[1] is the post id; the first matching post is removed from the list returned
			// by getAll.
			final int postId = (Integer) params[1];
			synchronized (adapter) {
				final List<Post> items = adapter.getAll();
				Post select = null;
				for (Post i : items) {
					if (i.getId() == postId) {
						select = i;
						break;
					}
				}
				if (select != null) {
					items.remove(select);
					adapter.notifyDataSetChanged();
				}
			}
		} else if (updateType == UPDATE_AUTHOR_REGARD) {
			// params[1] is the author id and params[2] a Boolean. Every matching post is updated,
			// but notify runs only if one matched.
			final int authorId = (Integer) params[1];
			final boolean isRegard = (Boolean) params[2];
			synchronized (adapter) {
				final List<Post> dataSource = adapter.getAll();
				boolean isUpdate = false;
				for (int i = 0; i < dataSource.size(); i++) {
					final Post item = dataSource.get(i);
					if (item.getAuthorId() == authorId) {
						item.setRegardedAuthor(isRegard);
						isUpdate = true;
					}
				}
				if (isUpdate) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 获得对应图片的加载监听器
	 * 
	 * @param url
	 * @return
	 */
	private DefaultImageLoadingListener getImageLoadingListener(String url) {
		DefaultImageLoadingListener listener = imageLoadingListeners.get(url);
		if (listener == null) {
			listener = new DefaultImageLoadingListener() {
				// Expects the loading view's parent to be a TextImageView; a null view yields
				// null, so no UI update happens.
				private TextImageView getTextImageView(View view) {
					return view == null ? null : (TextImageView) view.getParent();
				}
				
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
					super.onProgressUpdate(imageUri, view, current, total);
					TextImageView viewTextImage = getTextImageView(view);
					if (viewTextImage != null) {
						// When total is 0 and current is positive, the size is unknown, so
						// progress is only logged and not drawn.
						if (total == 0 && current > total) {
							ELog.v("Url:" + imageUri + " Progress:" + current + "/" + total);
						} else {
							viewTextImage.updateProgressView(current, total);
						}
					}
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					TextImageView viewTextImage = getTextImageView(view);
					if (viewTextImage != null) {
						// Resets the listener stored for this URI, then hides the progress view
						// and shows the image.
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

	@Override
	public ListDataWrapper<Post> getDataWrapper() {
		// Snapshots the adapter's page, nextPage and items with isClear false.
		return new Post.PostListDataWrapper(adapter.page, adapter.nextPage, 0, false, adapter.getAll());
	}
}
