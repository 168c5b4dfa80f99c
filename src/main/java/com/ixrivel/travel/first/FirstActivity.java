/*
 * Shows a cover picture screen with author, tag, location and a favorite count, and lets the user
 * favorite it, share it, save the marked image, open its location or continue to the main screen.
 * Cover JSON comes from a local cache entry younger than one hour or from a network request, and
 * is parsed into the shared cover field. Worker threads download images and report back through
 * handler messages, which handleMessage applies to the views on the main thread. The flags
 * isWaitShare and isImageProcessing link a share tap to the background job that fetches the share
 * image. Saved instance state carries the cover, the entry type and these flags across recreation.
 */
package com.ixrivel.travel.first;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.travel.App;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.DestinationActivity;
import com.ixrivel.travel.first.guide.GuideCollectActivity;
import com.ixrivel.travel.http.DefaultHttpResponse;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.poi.PlaceActivity;
import com.ixrivel.travel.shine.ShineSingleActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.widget.SharePanelView;

import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.util.FileTools;
import elmevan.widget.layer.BottomLayerView;

import java.io.File;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstActivity extends BaseActivity implements OnClickListener {

	/**
	 * Message codes for handleMessage; 1 means data loaded and 0 means error, and those two are
	 * used as bare literals.
	 */
	private final int HANDLER_DOWNLOAD_PIC = 2;
	private final int HANDLER_CREATE_SHARE_PIC = 3;

	/** the first activity from */
	public static final int FROM_TYPE_SPLASH = 0;
	/**
	 * Entry types passed in the "type" extra; they decide which buttons and logo updateViewVisible
	 * shows.
	 */
	public static final int FROM_TYPE_HOME = 1;
	/**
	 * Parsed cover data; null until the cache or network JSON has been parsed, and many handlers
	 * check it before use.
	 */
	private CoverItem cover = null;
	private RelativeLayout root;
	private View btnShare, btnSave, btnLeft;
	private View btnNext, viewCenterLogo;
	private TextView txtAuthorName, txtTag, btnLocation, txtFavorite;
	private View viewButtomLogo;
	/**
	 * Read from the intent or saved state before updateViewVisible runs, so the layout matches how
	 * the screen was opened.
	 */
	private int fromType = FROM_TYPE_SPLASH;
	/**
	 * When true, the next button opens the main screen with GuideCollectActivity stacked on top of
	 * it.
	 */
	private boolean isUpdate;
	private ShareController controllerShare;
	private SharePanelView viewSharePanel;
	private BottomLayerView layerShare;
	/**
	 * Set when the user asked to share before the share image existed; the share-image message
	 * opens the panel only while this is still set.
	 */
	private boolean isWaitShare;
	/**
	 * Local copy of the marked cover image; share() prefers its path over the remote URL.
	 */
	private File fileSharePic;
	/**
	 * Guards createShareImage so that repeated share taps start only one download job at a time.
	 */
	private boolean isImageProcessing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		initView();
		// A fresh start takes its settings from the intent, while a recreation takes them from the
		// bundle written in onSaveInstanceState.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			fromType = intent.getIntExtra("type", FROM_TYPE_SPLASH);
			isUpdate = intent.getBooleanExtra("param1", false);
			updateViewVisible(fromType);
			final Cache cache = Cache.findById(
					Cache.getCacheId("splash", null), App.DB);
			// The cache entry counts as fresh for 3600000 ms, which is one hour; for example an
			// entry written 30 minutes ago is reused and no request is sent.
			if (cache != null
					&& !TextUtils.isEmpty(cache.getContent())
					&& (System.currentTimeMillis() - cache.getTimestamp()) < 3600000) {
				try {
					update(cache.getContent());
					// update(String) only parses into cover, and update() then applies it to the
					// background and text views.
					update();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				obtainData();
			}

		} else {
			fromType = savedInstanceState.getInt("type");
			isUpdate = savedInstanceState.getBoolean("param1");
			updateViewVisible(fromType);
			cover = savedInstanceState.getParcelable("data");
			if (cover != null) {
				// A cached background shows at once, while a missing one starts the retrying
				// download in loadBackgroundImage.
				File file = ImageLoader.getInstance().getDiskCache()
						.get(cover.coverUrl);
				if (file.exists()) {
					setHeaderBackground(file);
				} else {
					loadBackgroundImage(cover);
				}
				update(cover);
			}
			boolean[] states = savedInstanceState.getBooleanArray("state");
			// A share job from the previous instance reports to that instance, so a pending share
			// starts a new job here.
			isImageProcessing = false;
			// Only the wait-share flag is restored; index 1 matches the order written in
			// onSaveInstanceState.
			isWaitShare = states[1];
			if (isWaitShare && cover != null) {
				showLoading();
				createShareImage(cover);
			}
		}
	}

	private void initView() {

		initLoading();
		root = (RelativeLayout) findViewById(R.id.root);
		btnLeft = findViewById(R.id.back);
		btnLeft.setOnClickListener(this);
		btnShare = findViewById(R.id.share);
		btnShare.setOnClickListener(this);
		btnNext = findViewById(R.id.next);
		btnNext.setOnClickListener(this);
		txtAuthorName = (TextView) findViewById(R.id.name);
		txtTag = (TextView) findViewById(R.id.tag);
		btnLocation = (TextView) findViewById(R.id.location);
		btnLocation.setOnClickListener(this);
		txtFavorite = (TextView) findViewById(R.id.favorite);
		txtFavorite.setOnClickListener(this);
		viewCenterLogo = findViewById(R.id.label1);
		viewButtomLogo = findViewById(R.id.label2);
		// initShare must run first, because it creates the controller whose receiver is registered
		// on the next line and unregistered in onDestroy.
		initShare();
		controllerShare.registerReceiver();
	}

	@Override
	protected void onDestroy() {
		controllerShare.unregisterReceiver();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("data", cover);
		outState.putInt("type", fromType);
		final boolean[] states = new boolean[2];
		// The two flags are saved in a fixed order, processing at index 0 and waiting at index 1,
		// and onCreate reads them back by those indexes.
		states[0] = isImageProcessing;
		states[1] = isWaitShare;
		outState.putBooleanArray("state", states);
		outState.putBoolean("param1", isUpdate);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		if (v == btnLeft) {
			finish();
		} else if (v == btnShare) {
			// Without a local share image, the panel is deferred: the loading view shows and the
			// HANDLER_CREATE_SHARE_PIC message opens the panel later, so a tap during a running
			// job only sets the flag.
			if (fileSharePic == null || !fileSharePic.exists()) {
				isWaitShare = true;
				showLoading();
				if (!isImageProcessing) {
					createShareImage(cover);
				}
			} else {
				showSharePanel();
			}
			// A share statistic is submitted on every tap, whether the panel opens now or later.
			StatisticsBuilder sb = StatisticsBuilder.getIntstance().homeShare(
					getApplicationContext(), cover.id);
			StatisticsBackstageExecutor.submitBackstageTask(sb);
		} else if (v == btnNext) {
			if (isUpdate) {
				// startActivities puts the last intent on top, so GuideCollectActivity shows first
				// and MainActivity lies beneath it.
				Intent[] intents = new Intent[] {
						new Intent(getApplicationContext(), MainActivity.class),
						new Intent(getApplicationContext(),
								GuideCollectActivity.class) };
				startActivities(intents);
			} else {
				startActivity(new Intent(getApplicationContext(),
						MainActivity.class));
			}
			finish();
		} else if (v == btnLocation) {
			// The location id is read according to its type, and any other type does nothing
			// beyond the statistic.
			if (cover != null && !TextUtils.isEmpty(cover.locationType)
					&& !TextUtils.isEmpty(cover.locationId)) {
				if ("country".equals(cover.locationType)) {

					DestinationActivity.start(this,
							Integer.parseInt(cover.locationId), 0);
				} else if ("city".equals(cover.locationType)) {
					// A city id holds two numbers, such as "12,34", which opens
					// DestinationActivity.start(this, 12, 34); any other count of parts is
					// ignored.
					String[] ids = cover.locationId.split(",");
					if (ids.length == 2) {
						DestinationActivity.start(this,
								Integer.parseInt(ids[0]),
								Integer.parseInt(ids[1]));
					}
				} else if ("poi".equals(cover.locationType)) {
					PlaceActivity.start(this,
							Integer.parseInt(cover.locationId));
				} else if ("pic".equals(cover.locationType)) {
					ShineSingleActivity.start(this,
							Integer.parseInt(cover.locationId));
				}
			}
			StatisticsBuilder sb = StatisticsBuilder.getIntstance()
					.homeLocation(getApplicationContext());

			StatisticsBackstageExecutor.submitBackstageTask(sb);
		} else if (v == txtFavorite) {
			if (cover != null) {
				// The view is updated at once, before the server request, so a count of 10 becomes
				// 11 on the first tap and 10 again on the second.
				if (cover.isFavorited) {
					cover.isFavorited = false;
					--cover.favoriteCount;
				} else {
					cover.isFavorited = true;
					++cover.favoriteCount;
				}
				updateFavoriteState(cover);
				favorite(cover.id, App.PHONE.getDeviceId(), cover.isFavorited);
				// The cached JSON is rewritten with the new favorite state but keeps its old
				// timestamp, so the one-hour freshness window is unchanged.
				final Cache old = Cache.findById(
						Cache.getCacheId("splash", null), App.DB);
				if (old != null) {
					try {
						long timestamp = old.getTimestamp();
						final Cache cache = new Cache(Cache.getCacheId(
								"splash", null), CoverItem.getCoverJson(cover),
								timestamp);
						Cache.insert(cache, App.DB);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Messages that arrive after teardown are dropped, so worker threads never update views of
		// a finished screen. True is returned for every message.
		if (!isDestroyed) {
			if (msg.what == 1) { // data loaded
				dismissLoading();
				update();
			} else if (msg.what == HANDLER_DOWNLOAD_PIC) {
				// The background is read again from the disk cache, where loadBackgroundImage left
				// it before posting this message.
				synchronized (cover) {
					File file = ImageLoader.getInstance().getDiskCache()
							.get(cover.coverUrl);
					if (file != null && file.exists()) {
						setHeaderBackground(file);
					}
				}
			} else if (msg.what == 0) { // error
				dismissLoading();
				// The error text is optional, and an empty or null one only hides the loading
				// view.
				final String error = (String) msg.obj;
				if (!TextUtils.isEmpty(error)) {
					showToast(error, Toast.LENGTH_SHORT);
				}
			} else if (msg.what == HANDLER_CREATE_SHARE_PIC) {
				dismissLoading();
				// The isWaitShare check drops the result when no share is pending. A job that
				// failed gives a null obj and a string resource id in arg1.
				if (isWaitShare) {
					isWaitShare = false;
					if (msg.obj != null) {
						fileSharePic = (File) msg.obj;
						showSharePanel();
					} else if (msg.arg1 != 0) {
						showToast(msg.arg1, Toast.LENGTH_SHORT);
					}
				}
			}
		}
		return true;
	}

	private void updateViewVisible(int fromType) {
		// The splash entry hides back and shows next with the centre logo; the home entry shows
		// back, keeps next's space with INVISIBLE and moves the logo to the bottom.
		if (fromType == FROM_TYPE_SPLASH) {
			btnLeft.setVisibility(View.GONE);
			btnNext.setVisibility(View.VISIBLE);
			viewCenterLogo.setVisibility(View.VISIBLE);
			viewButtomLogo.setVisibility(View.GONE);
		} else { // FROM_TYPE_HOME
			btnLeft.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.INVISIBLE);
			viewCenterLogo.setVisibility(View.GONE);
			viewButtomLogo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * update cover data.
	 * 
	 * @param jsonString
	 * @throws Exception
	 */
	private void update(String jsonString) throws Exception {
		// The date stamp set here is later used as the saved image's file name in
		// saveBackgroundImage.
		final JSONObject jsonObject = NBSJSONObjectInstrumentation.init(jsonString);
		cover = new CoverItem(jsonObject);
		cover.date = BaseApplication.YYYY_MM_DD_FORMAT.format(new Date());
	}

	/**
	 * update cover data to view
	 */
	private void update() {
		synchronized (cover) {
			if (cover != null) {
				File file = ImageLoader.getInstance().getDiskCache()
						.get(cover.coverUrl);
				if (file.exists()) {
					setHeaderBackground(file);
				} else {
					loadBackgroundImage(cover);
				}
				update(cover);
			}
		}
	}

	/**
	 * update cover data to view
	 * 
	 * @param data
	 */
	private void update(CoverItem data) {
		txtAuthorName.setText(data.authorName);
		txtTag.setText(data.tag);
		btnLocation.setText(data.location);
		txtTag.setTextColor(data.tagColor);
		txtTag.setBackgroundColor(data.tagBgColor);
		updateFavoriteState(data);
	}

	/** update cover data favorite state to view */
	private void updateFavoriteState(CoverItem data) {
		// The favorited state uses bold text, a filled icon and the 50% background; the other
		// state uses white normal text and the 30% background.
		if (data.isFavorited) {
			txtFavorite.setTextColor(getResources().getColor(
					R.color.background_text));
			txtFavorite.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			txtFavorite
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.splash_favorited, 0, 0, 0);
			txtFavorite
					.setBackgroundResource(R.drawable.round_left_rect_right_transparent_black_50p_bg);
		} else {
			txtFavorite.setTextColor(getResources().getColor(R.color.white));
			txtFavorite.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			txtFavorite
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.splash_favorite, 0, 0, 0);
			txtFavorite
					.setBackgroundResource(R.drawable.round_left_rect_right_transparent_black_30p_bg);
		}
		txtFavorite.setText(String.valueOf(data.favoriteCount));
	}

	/**
	 * download cover image
	 * 
	 * @param data
	 */
	private void loadBackgroundImage(final CoverItem data) {
		// The worker retries every 5 seconds while the network is down or the image is not in the
		// disk cache, and it stops only once the file exists or the activity is destroyed.
		App.THREAD.execute(new Runnable() {

			@Override
			public void run() {
				final DiskCache DISK_CACHE = ImageLoader.getInstance()
						.getDiskCache();
				while (!isDestroyed) {
					if (!App.PHONE.isNetworkAvailable()) {
						try {
							TimeUnit.SECONDS.sleep(5);
						} catch (InterruptedException e) {
							// An interrupted sleep only restarts the loop, so interruption does
							// not end the retries.
							continue;
						}
						continue;
					}
					ImageLoader.getInstance().loadImageSync(data.coverUrl);
					final File inputStream = DISK_CACHE.get(data.coverUrl);
					if (inputStream == null || !inputStream.exists()) {
						try {
							TimeUnit.SECONDS.sleep(5);
						} catch (InterruptedException e) {
							continue;
						}
						continue;
					}
					// Only a signal is posted; the handler looks up the cached file by the cover
					// URL itself.
					handler.sendEmptyMessage(HANDLER_DOWNLOAD_PIC);
					break;
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void setHeaderBackground(File file) {
		// An out-of-memory error while decoding is reported and logged, leaving the old
		// background; the detail views below are still made visible.
		try {
			root.setBackgroundDrawable(new BitmapDrawable(getResources(), file
					.getAbsolutePath()));
		} catch (OutOfMemoryError e) {
			MobclickAgent.reportError(this, e);
			e.printStackTrace();
		}
		btnShare.setVisibility(View.VISIBLE);
		txtAuthorName.setVisibility(View.VISIBLE);
		txtTag.setVisibility(View.VISIBLE);
		btnLocation.setVisibility(View.VISIBLE);
		txtFavorite.setVisibility(View.VISIBLE);
	}

	private void favorite(String coverId, String token, boolean isFavorite) {
		// The request is stored in req and sent without waiting; the default response handler
		// ignores the result, so a failed call does not undo the local toggle.
		req = HTTP.setSplashFavorite(coverId, token, isFavorite);
		NBSOkHttp2Instrumentation.newCall(App.http, req.request).enqueue(
				new DefaultHttpResponse());
	}

	/**
	 * obtain data from internet
	 */
	public void obtainData() {
		// With no network only a toast shows and no request is made, so the screen stays without
		// cover data until it is opened again.
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			return;
		}
		// The screen size in pixels goes with the device id, such as [1080, 1920] on a 1080 by
		// 1920 display.
		req = HTTP.getSplashData(App.PHONE.getDeviceId(), getCoverSize());
		if (req != null) {
			NBSOkHttp2Instrumentation.newCall(App.http, req.request).enqueue(new JsonHttpResponse() {

				@Override
				protected void onComplete(Object data) {
					ELog.i(data.toString());
					try {
						// Parsing comes before caching, so JSON that fails to parse is never
						// stored and the error message is sent instead.
						update(data.toString());
						final Cache cache = new Cache(Cache.getCacheId(
								"splash", null), data.toString(),
								System.currentTimeMillis());
						Cache.insert(cache, App.DB);
						handler.sendEmptyMessage(1);
						req = null;
					} catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();
						handler.sendEmptyMessage(0);
						req = null;
					}
				}

				@Override
				protected void onError(int code, String msg, Exception exception) {
					ELog.e("Error:"
							+ code
							+ " Msg:"
							+ msg
							+ " Exception:"
							+ (exception == null ? null : exception
									.getMessage()));
					handler.sendEmptyMessage(0);
					req = null;
				}

			});
		}
	}

	/** init share component */
	private void initShare() {
		if (isDestroy()) {
			return;
		}
		// The panel and the bottom layer refer to each other; the layer starts hidden and covers
		// the whole root view once added.
		controllerShare = new ShareController(this);
		viewSharePanel = new SharePanelView(this);
		viewSharePanel.setController(controllerShare);
		layerShare = new BottomLayerView(this);
		layerShare.setBackgroundResource(R.color.transparent_black_50p);
		layerShare.setPlayAnimation(true);
		layerShare.setVisibility(View.GONE);
		layerShare.setTargetView(viewSharePanel);
		viewSharePanel.setLayerView(layerShare);
		root.addView(layerShare, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** show share panel view. */
	private void showSharePanel() {
		// The check avoids opening the layer a second time while it is visible or still animating.
		if (layerShare.isShown() || layerShare.isPlaying()) {
			return;
		}
		final File inputStream = ImageLoader.getInstance().getDiskCache()
				.get(cover.markCoverUrl);
		// The save button is created once, and only when the marked image is already on disk; it
		// is placed at index 0.
		if (inputStream.exists() && btnSave == null) {
			btnSave = SharePanelView.createExtView(this,
					R.drawable.icon_share_save, R.string.save_pic);
			btnSave.setOnClickListener(shareItemClickListener);
			viewSharePanel.addExtView(btnSave, 0, true);
		}
		share();
	}

	private void share() {
		final Resources resource = getResources();
		// The "$1" placeholder in each template is replaced by the cover's location or tag.
		final String title = resource.getString(
				R.string.share_template_destinaiton_title).replace("$1",
				cover.location);
		final String content = cover.tag;
		final String url = cover.shareUrl;
		String picUrl = cover.markCoverUrl;
		// A local share image replaces the remote marked-image URL for every platform below.
		if (fileSharePic.exists()) {
			picUrl = fileSharePic.getAbsolutePath();
		}
		String weiboContent = resource.getString(
				R.string.share_template_share_sina).replace("$1", cover.tag);
		controllerShare.setFrom("home_header", cover.id, "indexpic");
		controllerShare.addWeiboData("", weiboContent, url, picUrl);
		controllerShare.addQQSessionData(title, content, url, picUrl, 1);
		controllerShare.addQZoneData(title, content, url, picUrl, 1);
		controllerShare.addWeixinSessionData(title, content, url, picUrl, 0);
		controllerShare.addWeixinCircleData(title, content, url, picUrl, 1);
		showLayer(layerShare);
	}

	/**
	 * create share pic
	 */
	private void createShareImage(final CoverItem data) {
		// A second call while a job is running returns at once, and the running job's message
		// serves both requests.
		if (isImageProcessing) {
			return;
		}
		isImageProcessing = true;
		App.THREAD.execute(new Runnable() {

			@Override
			public void run() {
				try {
					File file = ImageLoader.getInstance().getDiskCache()
							.get(data.markCoverUrl);
					if (file == null || !file.exists()) {
						ImageLoader.getInstance().loadImageSync(
								data.markCoverUrl);
						file = ImageLoader.getInstance().getDiskCache()
								.get(data.markCoverUrl);
					}

					// The flag is cleared before the result is posted, so a share tap that arrives
					// after this point starts a new job.
					isImageProcessing = false;

					if (file != null && file.exists()) {
						handler.sendMessage(handler.obtainMessage(
								HANDLER_CREATE_SHARE_PIC, file));
					} else {
						// On failure the message carries R.string.err_network in arg1 and a null
						// obj, which handleMessage shows as a toast.
						handler.sendMessage(handler.obtainMessage(
								HANDLER_CREATE_SHARE_PIC, R.string.err_network,
								0));
					}
				} catch (Exception e) {
					ELog.e(e);
					e.printStackTrace();
					isImageProcessing = false;
					handler.sendMessage(handler.obtainMessage(
							HANDLER_CREATE_SHARE_PIC, R.string.err_network, 0));
				}
			}
		});
	}

	private void saveBackgroundImage() {
		if (isDestroy()) {
			return;
		}
		// The date is needed as the file name, so a cover without one cannot be saved.
		if (cover == null || TextUtils.isEmpty(cover.date)) {
			showToast(R.string.err_save_image, Toast.LENGTH_SHORT);
			return;
		}
		final File inputStream = ImageLoader.getInstance().getDiskCache()
				.get(cover.markCoverUrl);
		if (!inputStream.exists()) {
			showToast(R.string.err_not_found_image, Toast.LENGTH_SHORT);
			return;
		}
		final String template = getResources().getString(
				R.string.save_file_success_template);
		// The file is named after the cover date, so saving twice on the same date replaces the
		// earlier copy.
		final File output = new File(App.IMAGE_PATH, cover.date + ".jpg");
		if (output.exists()) {
			output.delete();
		}
		FileTools.copyFile(inputStream, output);
		showToast(template.replace("$1", output.getAbsolutePath()),
				Toast.LENGTH_LONG);
	}

	private final OnClickListener shareItemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTrace.onClickEvent(v);
			// Only the save button is handled here; the panel's other share items are handled
			// elsewhere.
			if (v == btnSave) {
				saveBackgroundImage();
				hideLayer(layerShare);
			}
		}
	};

	/**
	 * start activity
	 * 
	 * @param context
	 * @param fromType
	 *            {@link #FROM_TYPE_HOME} or {@link #FROM_TYPE_SPLASH}
	 * @param isUpdate
	 */
	public static void start(Context context, int fromType, boolean isUpdate) {
		// The "type" and "param1" extras are the keys that onCreate reads on a fresh start.
		Intent intent = new Intent(context, FirstActivity.class);
		intent.putExtra("type", fromType);
		intent.putExtra("param1", isUpdate);
		context.startActivity(intent);
	}

	private int[] getCoverSize() {
		Resources resource = getResources();
		// The values are in the current orientation, so width and height swap when the device is
		// rotated.
		final int width = resource.getDisplayMetrics().widthPixels;
		final int height = resource.getDisplayMetrics().heightPixels;
		return new int[] { width, height };
	}
}
