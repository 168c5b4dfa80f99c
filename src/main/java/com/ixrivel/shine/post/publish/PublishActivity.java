/*
 * Screen for composing a post, which gathers image thumbnails (at most four shown), a description,
 * server and user-made tags, an optional topic, a place and share toggles into one PublishData for
 * PublishService. Tags are fetched from the network, stored in the Cache table, then read back and
 * parsed on the main thread via handleMessage. Place names come from a nearby search run for image
 * EXIF coordinates or the device location, and updateLocation picks which one to show. Network
 * callbacks only write fields or the cache and post handler messages, so views change in
 * handleMessage. On restore, tags and addresses come from the saved Bundle rather than a new
 * fetch.
 */
package com.ixrivel.shine.post.publish;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixrivel.model.MenuItem;
import com.ixrivel.shine.topic.create.CreateTopicListActivity;
import com.ixrivel.shine.topic.create.TopicItem;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.travel.shine.publish.album.AlbumActivity;
import com.ixrivel.travel.shine.search.DestinationSearchResult;
import com.ixrivel.travel.shine.search.LocationSearchActivity;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.location.HSZLocation;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.ImagePreviewActivity;
import elmevan.system.db.Cache;
import elmevan.util.ImageTools;
import elmevan.widget.HSZButton;
import elmevan.widget.dialog.ConfirmDialog;
import elmevan.widget.dialog.InputDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for its own buttons, the input dialog's OK view and the confirm dialog's
 * buttons; onClick tells them apart by identity.
 */
public class PublishActivity extends BaseActivity implements OnClickListener {

	/**
	 * Values of the "type" extra read in onNewIntent; a missing extra counts as RESULT_TYPE_IMAGE.
	 */
	public static final int RESULT_TYPE_TOPIC = 1;
	public static final int RESULT_TYPE_IMAGE = 2;
	/**
	 * Caps how many image views updateImages builds; IMAGE_COLUMNS is one more than this, so every
	 * shown image sits in the first row.
	 */
	private final int IMAGE_TOTAL = 4;

	/**
	 * Selects which address obtainNears fills: addressForLocation or addressForImage.
	 */
	public static final int GEO_FROM_LOCATION = 0;
	public static final int GEO_FROM_IMAGE = 1;

	// drawable
	private AbsoluteSizeSpan spanTextSizePertty;
	/**
	 * Both spans set text size and also override the paint colour in updateDrawState, so one span
	 * applies size and colour together.
	 */
	private AbsoluteSizeSpan spanLink;

	private View btnBack;
	private TextView btnSelectTopic, btnPublish;
	private ImageButton btnQQ, btnFriend, btnWeibo;
	private FrameLayout containerImages;
	private GridView gridTags;
	private TextView txtLocation;
	private EditText edtDescription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shine_publish);

		// imageSize fits IMAGE_COLUMNS squares plus IMAGE_COLUMNS + 2 large paddings into the
		// screen width; 1080 px wide with 30 px padding gives (1080 - 30 * 7) / 5 = 174 px.
		Resources res = getResources();
		// tags
		tagVerticalGap = res.getDimensionPixelSize(R.dimen.padding_large);
		// images
		imageSize = (res.getDisplayMetrics().widthPixels - res.getDimensionPixelSize(R.dimen.padding_large) * (IMAGE_COLUMNS + 2))
		        / IMAGE_COLUMNS;
		colorTagTextNormal = res.getColor(R.color.text_black);
		colorTagTextHighlight = res.getColor(R.color.white);
		// drawables
		spanTextSizePertty = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.text_pretty)) {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.text_black));
			}
		};
		spanLink = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.text_small)) {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.text_link));
			}
		};
		// loading
		initLoading();
		// Must run before any click can arrive, since onClick compares against
		// dialogInput.getOkView() and TagAdapterImpl.onClick uses the dialog directly.
		initInputDialog();

		btnBack = findViewById(R.id.back);
		btnBack.setOnClickListener(this);
		btnPublish = (TextView) findViewById(R.id.publish);
		btnPublish.setOnClickListener(this);
		txtLocation = (TextView) findViewById(R.id.location);
		txtLocation.setOnClickListener(this);
		edtDescription = (EditText) findViewById(R.id.description);
		btnSelectTopic = (TextView) findViewById(R.id.topic);
		btnSelectTopic.setOnClickListener(this);
		btnSelectTopic.setLineSpacing(0, 1.2f);
		// Shows the two-line placeholder until selectTopic replaces it.
		initLastlyTopic();
		containerImages = (FrameLayout) findViewById(R.id.images);
		gridTags = (GridView) findViewById(R.id.tags_container);
		gridTags.setAdapter(adapterTags);

		// Three square share buttons across the width with four super paddings around and between
		// them; 1080 px and 40 px padding give (1080 - 160) / 3 = 306 px.
		int btnWidth = (res.getDisplayMetrics().widthPixels - res.getDimensionPixelSize(R.dimen.padding_super) * 4) / 3;
		ViewGroup.LayoutParams lp = null;
		btnQQ = (ImageButton) findViewById(R.id.qq);
		btnQQ.setOnClickListener(this);
		lp = btnQQ.getLayoutParams();
		lp.height = btnWidth;
		lp.width = btnWidth;
		btnQQ.setLayoutParams(lp);
		btnFriend = (ImageButton) findViewById(R.id.friend);
		btnFriend.setOnClickListener(this);
		lp = btnFriend.getLayoutParams();
		lp.height = btnWidth;
		lp.width = btnWidth;
		btnFriend.setLayoutParams(lp);
		btnWeibo = (ImageButton) findViewById(R.id.weibo);
		btnWeibo.setOnClickListener(this);
		lp = btnWeibo.getLayoutParams();
		lp.height = btnWidth;
		lp.width = btnWidth;
		btnWeibo.setLayoutParams(lp);

		// A fresh start reads the launch intent and fetches tags and a location; a restore
		// rebuilds state from the Bundle written by onSaveInstanceState.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			// Routed through onNewIntent so the first launch and later re-deliveries share one
			// parsing path.
			onNewIntent(intent);

			// init
			obtainTopicsAndTags();
			// With no known position, location updates are started and the broadcast receiver
			// calls obtainNears when one arrives.
			if (App.getLocation() == null) {
				App.startLocation();
				registerLoactionRecevier();
			} else {
				HSZLocation loc = App.getLocation();
				obtainNears(GEO_FROM_LOCATION, loc.getLatitude(), loc.getLongitude());
			}
		} else {
			// restore saved state
			tagItemHeight = savedInstanceState.getInt(KEY_TAG_ITEM_HEIGHT);
			// Images and the chosen destination return as Parcelables; "result" is only present
			// when a destination was chosen.
			ArrayList<ImageItem> images = savedInstanceState.getParcelableArrayList(KEY_IMAGES);
			imageDataSource.addAll(images);
			if (savedInstanceState.containsKey("result")) {
				destination = savedInstanceState.getParcelable("result");
			}

			// Index 1 of the saved pair is the topics-and-tags flag; index 0 described the old
			// instance's receiver, which does not carry over, so the flag starts false until
			// registerLoactionRecevier runs below.
			boolean[] state = savedInstanceState.getBooleanArray("state");
			isRegisterLocationReceiver = false;
			isRequestTopicsAndTags = state[1];
			isDenyChangeTopic = savedInstanceState.getBoolean(KEY_DENY_CHANGE_TOPIC);

			addressForImage = savedInstanceState.getParcelable("param1");
			addressForLocation = savedInstanceState.getParcelable("param2");
			ArrayList<MenuItem> tmp = savedInstanceState.getParcelableArrayList("param3");
			// Tags, with their selection and any custom tags, come from the Bundle; no network
			// fetch is made on restore.
			adapterTags.dataSource.addAll(tmp);
			// Uses the restored tagItemHeight, so the grid is sized without waiting for a new
			// measurement.
			updateTags();
			updateLocation();
			// Only the device address is looked up again; the image address and destination were
			// restored above.
			if (addressForLocation == null) {
				txtLocation.setText(R.string.shine_publish_geoing);
				if (App.getLocation() == null) {
					App.startLocation();
					registerLoactionRecevier();
				} else {
					HSZLocation loc = App.getLocation();
					obtainNears(GEO_FROM_LOCATION, loc.getLatitude(), loc.getLongitude());
				}
			}
			updateImages();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		final int type = intent.getIntExtra("type", RESULT_TYPE_IMAGE);
		ArrayList<ImageItem> images = intent.getParcelableArrayListExtra("source_file");
		// A delivered image list replaces the current one entirely.
		if (images != null) {
			imageDataSource.clear();
			imageDataSource.addAll(images);
			updateImages();
			// Scans in order for the first image with usable EXIF coordinates; it stops at the
			// first item in state 0, so later items are not read.
			for (ImageItem i : images) {
				if (i.state == 0) {
					break;
				}
				float[] geo = ImageTools.readGeoInfo(i.sourcePath);
				// Both values must be non-zero here, stricter than obtainNears, which accepts
				// either; only the first matching image sets addressForImage.
				if (geo != null && geo[0] != 0 && geo[1] != 0) {
					addressForImage = new DestinationSearchResult(geo[0], geo[1]);
					obtainNears(GEO_FROM_IMAGE, geo[0], geo[1]);
					break;
				}
			}
		}

		if (type == RESULT_TYPE_TOPIC) {
			TopicItem topic = intent.getParcelableExtra("result");
			// When true, tapping the topic label no longer opens the topic list, so the topic
			// passed in stays fixed.
			isDenyChangeTopic = intent.getBooleanExtra(KEY_DENY_CHANGE_TOPIC, false);
			if (topic != null) {
				selectTopic(topic);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(KEY_TAG_ITEM_HEIGHT, tagItemHeight);
		// Every key written here is read back in onCreate's restore branch; renaming one breaks
		// restoration.
		outState.putParcelableArrayList(KEY_IMAGES, imageDataSource);
		if (destination != null) {
			outState.putParcelable("result", destination);
		}
		// Order matters: index 0 is the receiver flag, index 1 the request flag.
		outState.putBooleanArray("state", new boolean[]{isRegisterLocationReceiver, isRequestTopicsAndTags});
		outState.putBoolean(KEY_DENY_CHANGE_TOPIC, isDenyChangeTopic);
		outState.putParcelable("param1", addressForImage);
		outState.putParcelable("param2", addressForLocation);
		outState.putParcelableArrayList("param3", adapterTags.dataSource);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled search leaves the current destination unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_SEARCH:
					// The chosen destination takes precedence over both looked-up addresses in
					// updateLocation and in publish.
					destination = (DestinationSearchResult) data.getParcelableExtra("data");
					txtLocation.setText(destination.getText());
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly; only the confirm dialog's OK calls close.
		showTipDialog();
	}

	/**
	 * Deletes the filtered image files, then leaves through the normal back behaviour.
	 */
	public void close() {
		cleanResources();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The flag avoids unregistering a receiver that was never registered.
		if (isRegisterLocationReceiver) {
			unregisterLoactionRecevier();
		}
		super.onDestroy();
	}

	private void cleanResources() {
		// Locks the image list while iterating; each item's filteredPath file is deleted if
		// present, and source files are untouched.
		synchronized (imageDataSource) {
			for (int i = 0, count = imageDataSource.size(); i < count; i++) {
				ImageItem item = imageDataSource.get(i);
				File file = new File(item.filteredPath);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Builds the topic placeholder: a title line in the larger span and a second line whose tail
	 * gets the link span, from length - highlight - end to length - end; with total 30, highlight
	 * 4 and end 6 it covers characters 20 to 24, assuming the second line ends with the highlight
	 * text followed by the end text.
	 */
	private void initLastlyTopic() {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		Resources res = getResources();
		String titleStr = res.getString(R.string.shine_publish_create_topic);
		String highLightStr = res.getString(R.string.shine_publish_create_topic);
		String endStr = res.getString(R.string.shine_public_no_lately_topic_tip);
		builder.append(titleStr).append("\n");
		builder.append(getResources().getString(R.string.shine_public_no_lately_topic));
		builder.setSpan(spanTextSizePertty, 0, titleStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(spanLink, builder.length() - highLightStr.length() - endStr.length(), builder.length() - endStr.length(),
		        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		btnSelectTopic.setText(builder);
	}

	/**
	 * Disables every input when enabled is false; the publish button's enabled state follows
	 * isRetry instead, and its label changes to the retry text only when isRetry is true.
	 */
	private void updateState(boolean enabled, boolean isRetry) {
		if (isRetry) {
			btnPublish.setText(R.string.retry);
		}
		btnPublish.setEnabled(isRetry);
		btnBack.setEnabled(enabled);
		txtLocation.setEnabled(enabled);
		edtDescription.setEnabled(enabled);
		containerImages.setEnabled(enabled);
		gridTags.setEnabled(enabled);
		btnQQ.setEnabled(enabled);
		btnFriend.setEnabled(enabled);
		btnWeibo.setEnabled(enabled);
	}

	// tagss

	private final int TAG_COLUMNS = 4;
	/**
	 * Id of the trailing add-tag entry; publish only sends tags with ids above zero or equal to
	 * zero, so this entry is never sent.
	 */
	private final int CUSTOM_TAG_ID = -1;
	/**
	 * Maximum length of a custom tag name after trimming.
	 */
	private final int CUSTOM_TAG_LENGTH = 5;
	private final String KEY_TAG_ITEM_HEIGHT = "tag_item_height";
	private final String KEY_IMAGES = "images";
	private final TagAdapterImpl adapterTags = new TagAdapterImpl();

	/**
	 * Reads the JSON cached by obtainTopicsAndTags and parses it; returns true only when an entry
	 * exists and parsing succeeds, while any failure is logged and the tag list keeps its previous
	 * contents.
	 */
	private boolean loadCache() {
		boolean result = false;
		Cache cache = Cache.findById(Cache.getCacheId("shine_tags_topics", null), App.DB);
		if (cache != null) {
			try {
				JSONObject json = new JSONObject(cache.getContent());
				parseTagsAndTopics(json);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				ELog.e(e);
			}
		}
		return result;
	}

	/**
	 * Only the "tag" array is read. Items go into a temporary list first, so a failure part-way
	 * leaves the adapter untouched; on success the list is replaced, dropping earlier selections
	 * and custom tags, and the add-tag entry is appended last.
	 */
	private void parseTagsAndTopics(JSONObject json) throws JSONException {
		LinkedList<MenuItem> tmp = new LinkedList<MenuItem>();
		JSONArray array = json.optJSONArray("tag");
		for (int i = 0, length = array.length(); i < length; i++) {
			tmp.add(new MenuItem(array.getJSONObject(i)));
		}
		MenuItem customItem = new MenuItem(CUSTOM_TAG_ID, getString(R.string.shine_publish_add_tag_btn), false);
		tmp.add(customItem);
		adapterTags.dataSource.clear();
		adapterTags.dataSource.addAll(0, tmp);
		updateTags();
	}

	/**
	 * Label priority: chosen destination, then image address, then device address, then the
	 * add-location prompt; each source is used only when its text is non-empty.
	 */
	private void updateLocation() {
		if (destination != null && !TextUtils.isEmpty(destination.getText())) {
			txtLocation.setText(destination.getText());
		} else {
			if (addressForImage != null && !TextUtils.isEmpty(addressForImage.getText())) {
				txtLocation.setText(addressForImage.getText());
			} else if (addressForLocation != null && !TextUtils.isEmpty(addressForLocation.getText())) {
				txtLocation.setText(addressForLocation.getText());
			} else {
				txtLocation.setText(R.string.shine_publish_add_location);
			}
		}
	}

	private int tagItemHeight;
	private int tagVerticalGap;
	private int colorTagTextNormal, colorTagTextHighlight;

	/**
	 * Grid height is rows times item height plus gap; 9 tags in 4 columns give ceil(9 / 4) = 3
	 * rows. Skipped until a button has been measured.
	 */
	private void updateTags() {
		adapterTags.notifyDataSetChanged();
		if (tagItemHeight != 0) {
			int count = adapterTags.getCount();
			int rows = (int) Math.ceil(count * 1.0f / TAG_COLUMNS);
			ViewGroup.LayoutParams lp = gridTags.getLayoutParams();
			lp.height = (tagItemHeight + tagVerticalGap) * rows;
			gridTags.setLayoutParams(lp);
		}
	}

	private class TagAdapterImpl extends BaseAdapter implements OnClickListener {

		/**
		 * Holds server tags, then custom tags, with the add-tag entry kept last.
		 */
		private final ArrayList<MenuItem> dataSource;

		public TagAdapterImpl() {
			dataSource = new ArrayList<MenuItem>(9);
		}

		@Override
		public int getCount() {
			return dataSource.size();
		}

		@Override
		public Object getItem(int position) {
			return dataSource.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Button item;
			// New buttons are styled once; recycled ones only get their data, colour and
			// background reset below.
			if (convertView == null) {
				int paddingVertical = getResources().getDimensionPixelSize(R.dimen.padding_small);
				item = new HSZButton(parent.getContext());
				item.setPadding(0, paddingVertical, 0, paddingVertical);
				item.setGravity(Gravity.CENTER);
				item.setSingleLine();
				item.setEllipsize(TruncateAt.END);
				item.setBackgroundResource(R.drawable.round_rect_white_bg);
				item.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_small));
				item.setTextColor(colorTagTextNormal);
				item.setOnClickListener(this);
				// Each button created while the height is still 0 posts a measurement after
				// layout; once known, updateTags resizes the grid to show all rows.
				if (tagItemHeight == 0) {
					item.post(new Runnable() {
						@Override
						public void run() {
							tagItemHeight = item.getHeight();
							updateTags();
						}
					});
				}
			} else {
				item = (HSZButton) convertView;
			}
			// The MenuItem is stored as the view's tag so onClick can find it without the
			// position.
			final MenuItem itemData = dataSource.get(position);
			item.setSelected(itemData.isSelected());
			item.setText(itemData.getName());
			item.setTag(itemData);
			// The add-tag entry always gets its bordered style, whatever its selection.
			if (itemData.getId() == CUSTOM_TAG_ID) {
				item.setTextColor(colorTagTextNormal);
				item.setBackgroundResource(R.drawable.round_rect_grey_lv1_border_white_bg);
			} else if (itemData.isSelected()) {
				item.setTextColor(colorTagTextHighlight);
				item.setBackgroundResource(R.drawable.round_rect_default_bg);
			} else {
				item.setTextColor(colorTagTextNormal);
				item.setBackgroundResource(R.drawable.round_rect_white_bg);
			}
			return item;
		}

		@Override
		public void onClick(View v) {
			MenuItem itemData = (MenuItem) v.getTag();
			// The add-tag entry opens the input dialog with empty text; dialogId tells
			// addCustomInput which kind of input is pending.
			if (itemData.getId() == CUSTOM_TAG_ID) {
				dialogId = CUSTOM_TAG_ID;
				dialogInput.getTitleView().setText(R.string.shine_publish_create_tag);
				dialogInput.getInputView().setText(null);
				dialogInput.show();
			} else {
				// Other tags flip their selection in the model, then the grid redraws from it.
				itemData.setSelected(!itemData.isSelected());
				updateTags();
			}
		}
	}

	// images

	private int imageSize;
	/**
	 * With IMAGE_TOTAL of 4 this is 5; it serves as both the layout column count and the list's
	 * initial capacity.
	 */
	private final int IMAGE_COLUMNS = IMAGE_TOTAL + 1;
	private final ArrayList<ImageItem> imageDataSource = new ArrayList<ImageItem>(IMAGE_COLUMNS);
	/**
	 * Items in state 0 open the album picker, others open a preview of their source file; clicks
	 * after destruction are ignored.
	 */
	private final OnClickListener imageItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isDestroyed) {
				ImageItemView item = (ImageItemView) v;
				if (item.data.state == 0) {
					Intent intent = new Intent(getApplicationContext(), AlbumActivity.class);
					startActivity(intent);
				} else {
					ImagePreviewActivity.start(PublishActivity.this, item.data.sourcePath);
				}
			}
		}
	};

	/**
	 * Reuses existing child views and adds new ones only when the list outgrows them, never beyond
	 * IMAGE_TOTAL; surplus children are cleared and hidden rather than removed.
	 */
	private void updateImages() {
		int padding = getResources().getDimensionPixelSize(R.dimen.padding_large);
		int children = containerImages.getChildCount();
		int dataSize = imageDataSource.size();
		int count = Math.max(children, dataSize);

		for (int i = 0, col, row; i < count; i++) {
			if (i >= IMAGE_TOTAL) {
				break;
			}
			// Grid position: with 5 columns, index 3 lands in column 3, row 0.
			col = i % IMAGE_COLUMNS;
			row = i / IMAGE_COLUMNS;
			if (i <= children - 1) {
				ImageItemView item = (ImageItemView) containerImages.getChildAt(i);
				if (i < dataSize) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) item.getLayoutParams();
					params.leftMargin = (imageSize + padding) * col;
					params.topMargin = (imageSize + padding) * row;
					item.setLayoutParams(params);
					item.update(imageDataSource.get(i));
					item.setVisibility(View.VISIBLE);
				} else {
					item.update(null);
					item.setVisibility(View.GONE);
				}
			} else {
				ImageItemView item = new ImageItemView(this);
				item.setImageSize(imageSize);
				item.setOnClickListener(imageItemClickListener);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageSize, imageSize);
				params.leftMargin = (imageSize + padding) * col;
				params.topMargin = (imageSize + padding) * row;
				containerImages.addView(item, params);
				item.update(imageDataSource.get(i));
			}
		}
		// Container height is rows of images with padding between them but not after the last; one
		// row of 174 px images and 30 px padding gives (174 + 30) * 1 - 30 = 174.
		int rows = (int) Math.ceil(imageDataSource.size() * 1.0f / IMAGE_COLUMNS);
		ViewGroup.LayoutParams params = containerImages.getLayoutParams();
		params.height = (imageSize + padding) * rows - padding;
		containerImages.setLayoutParams(params);
	}

	/**
	 * Fetches tags and topics with the user's token, or null when logged out. The response is not
	 * parsed here: it is cached, and the handler message makes the main thread load and parse it
	 * through loadCache.
	 */
	private void obtainTopicsAndTags() {
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			return;
		}
		RequestWrapper req = HTTP.obtainTopicsAndTags(App.SELF == null ? null : App.SELF.getToken());
		App.http.newCall(req.request).enqueue(new JsonHttpResponse(getApplicationContext()) {
			@Override
			protected void onComplete(Object dataObject) {
				ELog.i((dataObject.toString()));
				Cache cache = new Cache(Cache.getCacheId("shine_tags_topics", null), dataObject.toString(), System.currentTimeMillis());
				Cache.insert(cache, App.DB);
				handler.sendEmptyMessage(HANDLER_UPDATE_INFO);
			}

			@Override
			protected void onError(int code, String msg, Exception e) {
				ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
				// 10: token invalid
				if (code == 10) {
					handler.sendEmptyMessage(10);
				}
			}
		});
	}

	// topics

	private MenuItem selectedTopic;
	private boolean isRequestTopicsAndTags;
	private boolean isDenyChangeTopic;
	/**
	 * Handler message codes read in handleMessage, alongside 0 for an error text and 10 for an
	 * invalid token.
	 */
	private final int HANDLER_UPDATE_INFO = 2;
	private final int HANDLER_LOCATION = 4;

	/**
	 * Stores the topic for publish and replaces the placeholder with its name in the normal text
	 * style.
	 */
	private void selectTopic(MenuItem item) {
		selectedTopic = item;
		btnSelectTopic.setText(item.getName());
		btnSelectTopic.setTextColor(getResources().getColor(R.color.text_grey_dark));
		btnSelectTopic.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
	}

	// create tag

	private InputDialog dialogInput;
	private int dialogId;

	/**
	 * OK goes to the activity's onClick, which calls addCustomInput; the dialog stays open while
	 * input is rejected.
	 */
	private void initInputDialog() {
		dialogInput = new InputDialog(this, true, null);
		dialogInput.getTitleView().setText(R.string.shine_publish_create_tag);
		dialogInput.getOkView().setOnClickListener(this);
	}

	/**
	 * Accepts a trimmed name of 1 to CUSTOM_TAG_LENGTH characters that matches no existing tag
	 * name, the add-tag label included. The new tag has id 0, starts selected, and is inserted
	 * before the add-tag entry so that entry stays last.
	 */
	private void addCustomInput() {
		String input = dialogInput.getInputView().getText().toString().trim();
		if (dialogId == CUSTOM_TAG_ID) {
			if (input.length() > 0 && input.length() <= CUSTOM_TAG_LENGTH) {
				List<MenuItem> tags = adapterTags.dataSource;
				for (MenuItem i : tags) {
					if (input.equals(i.getName())) {
						showToast(R.string.err_had_same_tag, Toast.LENGTH_SHORT);
						return;
					}
				}
				MenuItem tag = new MenuItem(0, input, true);
				adapterTags.dataSource.add(adapterTags.getCount() - 1, tag);
				updateTags();
				dialogInput.dismiss();
			} else {
				showToast(R.string.err_tag_rule, Toast.LENGTH_SHORT);
			}
		}
	}

	// location

	public static final String KEY_DENY_CHANGE_TOPIC = "deny_change_topic";

	private final int REQUEST_CODE_SEARCH = 0;
	/**
	 * Volatile and written inside the lock shared with unregister, so onDestroy sees the latest
	 * value.
	 */
	private volatile boolean isRegisterLocationReceiver;
	/**
	 * Three address sources; updateLocation and publish each apply their own order among them.
	 */
	private DestinationSearchResult destination;
	private DestinationSearchResult addressForImage;
	private DestinationSearchResult addressForLocation;

	/**
	 * Listens on the app's broadcast channel; onReceive filters by the action_type extra.
	 */
	private void registerLoactionRecevier() {
		synchronized (locationReceiver) {
			isRegisterLocationReceiver = true;
			App.broadcast.registerReceiver(locationReceiver, new IntentFilter("elmevan.system.BaseApplication.Notifcation"));
		}
	}

	private void unregisterLoactionRecevier() {
		synchronized (locationReceiver) {
			App.broadcast.unregisterReceiver(locationReceiver);
			isRegisterLocationReceiver = false;
		}
	}

	private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String actionType = intent.getStringExtra("action_type");
			// Every location update starts a new nearby search, so the device address follows
			// later positions while registered.
			if ("elmevan.location.UPDATE".equals(actionType)) {
				HSZLocation loc = intent.getParcelableExtra("data");
				if (loc != null) {
					obtainNears(GEO_FROM_LOCATION, loc.getLatitude(), loc.getLongitude());
				}
			}
		}
	};

	/**
	 * Looks up the nearest named place and parses the first result into the address chosen by
	 * geoFrom, creating it if needed; its type becomes city when a city id is present, otherwise
	 * country. Results reach the views only through handler messages.
	 */
	private void obtainNears(final int geoFrom, final double latitude, final double longitude) {
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			return;
		}
		// The search only runs if one coordinate is non-zero. Otherwise the label is refreshed
		// from whatever addresses are already stored.
		if (latitude != 0 || longitude != 0) {
			req = HTTP.search("shineloc", latitude, longitude, null, "distance", 5, 1, 1);
			App.http.newCall(req.request).enqueue(new JsonHttpResponse(getApplicationContext()) {
				@Override
				protected void onComplete(Object dataObject) {
					ELog.i(dataObject.toString());
					try {
						JSONObject jsonData = (JSONObject) dataObject;
						JSONArray jsonArray = jsonData.optJSONArray("res");
						// An empty result still sends HANDLER_LOCATION, leaving the addresses as
						// they were.
						if (jsonArray != null && jsonArray.length() > 0) {
							if (geoFrom == GEO_FROM_IMAGE) {
								if (addressForImage == null) {
									addressForImage = new DestinationSearchResult(latitude, longitude);
								}
								addressForImage.parseJson(jsonArray.getJSONObject(0));
								addressForImage.setType(addressForImage.getCityId() > 0 ? "city" : "country");
								addressForImage.buildText();
								ELog.i("UpdateImageLocation");
							} else {
								if (addressForLocation == null) {
									addressForLocation = new DestinationSearchResult(latitude, longitude);
								}
								addressForLocation.parseJson(jsonArray.getJSONObject(0));
								addressForLocation.setType(addressForLocation.getCityId() > 0 ? "city" : "country");
								addressForLocation.buildText();
								ELog.i("UpdateLocation");
							}
						}
						handler.sendEmptyMessage(HANDLER_LOCATION);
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
					ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
					// Code -99998 is logged but shows no toast.
					if (code != -99998) {
						handler.sendMessage(handler.obtainMessage(0, msg));
					}
					req = null;
				}
			});
		} else {
			handler.sendEmptyMessage(HANDLER_LOCATION);
		}
	}

	// publish

	private void publish() {
		// Checks run in order: network, login, at least one image; each failure shows a toast and
		// stops.
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			return;
		}
		if (App.SELF == null) {
			showToast(R.string.please_login, Toast.LENGTH_SHORT);
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			return;
		}
		if (imageDataSource.size() < 1) {
			showToast(R.string.shine_publish_no_image, Toast.LENGTH_SHORT);
			return;
		}
		// Locks the form while the data is assembled.
		updateState(false, false);
		String description = edtDescription.getText().toString().trim();
		// Without a topic, id 0 and a null name are sent.
		int topicId = selectedTopic == null ? 0 : selectedTopic.getId();
		String customTopic = selectedTopic == null ? null : selectedTopic.getName();
		StringBuilder tagIds = new StringBuilder();
		StringBuilder tagNames = new StringBuilder();
		// Selected tags split into ids for server tags and names for custom ones; selected 3, 7
		// and custom sea give tagIds "3,7" and tagNames "sea" once the leading commas are removed.
		for (MenuItem i : adapterTags.dataSource) {
			if (i.isSelected()) {
				if (i.getId() > 0) {
					tagIds.append(',').append(i.getId());
				} else if (i.getId() == 0) {
					tagNames.append(',').append(i.getName());
				}
			}
		}
		if (tagIds.length() > 0) {
			tagIds.deleteCharAt(0);
		}
		if (tagNames.length() > 0) {
			tagNames.deleteCharAt(0);
		}

		int countryId = 0, cityId = 0, poiId = 0, cityType = 0;
		String country = null, city = null, poi = null;
		double latitude = 0, longitude = 0;
		ImageItem itemData;

		ArrayList<ImageItem> tasks = new ArrayList<ImageItem>();
		// Only items not in state 0 or 5 are uploaded; each is set to state 3 before being handed
		// over.
		for (int i = 0; i < imageDataSource.size(); i++) {
			itemData = imageDataSource.get(i);
			if (itemData.state != 0 && itemData.state != 5) {
				itemData.state = 3;
				tasks.add(itemData);
			}
		}
		// Coordinates and region come from the image address when its geo is valid, otherwise from
		// the device address; its place becomes the poi only when no destination was chosen.
		if (addressForImage != null && addressForImage.isValidGeo()) {
			latitude = addressForImage.getLatitude();
			longitude = addressForImage.getLongitude();
			countryId = addressForImage.getCountryId();
			cityId = addressForImage.getCityId();
			country = addressForImage.getCountry();
			city = addressForImage.getCity();
			cityType = addressForImage.getCityType();
			if (destination == null) {
				poiId = addressForImage.getId();
				if (TextUtils.isEmpty(addressForImage.getChineseName())) {
					poi = addressForImage.getEnglishName();
				} else {
					poi = addressForImage.getChineseName();
				}
			}
		} else if (addressForLocation != null && addressForLocation.isValidGeo()) {
			latitude = addressForLocation.getLatitude();
			longitude = addressForLocation.getLongitude();
			countryId = addressForLocation.getCountryId();
			cityId = addressForLocation.getCityId();
			country = addressForLocation.getCountry();
			city = addressForLocation.getCity();
			cityType = addressForLocation.getCityType();
			if (destination == null) {
				poiId = addressForLocation.getId();
				if (TextUtils.isEmpty(addressForLocation.getChineseName())) {
					poi = addressForLocation.getEnglishName();
				} else {
					poi = addressForLocation.getChineseName();
				}
			}
		}

		// A chosen destination overrides the region but keeps the looked-up coordinates, and
		// supplies a poi only when its type is poi.
		if (destination != null) {
			countryId = destination.getCountryId();
			country = destination.getCountry();
			cityId = destination.getCityId();
			city = destination.getCity();
			cityType = destination.getCityType();
			if ("poi".equals(destination.getType())) {
				poiId = destination.getId();
				poi = destination.getChineseName();
			}
		}

		// Records the place in the location history: as a poi when it has a name, else as a city
		// when the city id is positive, else as a country.
		if (poiId > 0 || cityId > 0 || countryId > 0) {
			DestinationSearchResult cacheData;
			if (!TextUtils.isEmpty(poi)) {
				cacheData = new DestinationSearchResult(poiId, "poi");
				cacheData.setChineseName(poi);
				cacheData.setCityId(cityId);
				cacheData.setCity(city);
				cacheData.setCityType(cityType);
				cacheData.setCountryId(countryId);
				cacheData.setCountry(country);
			} else if (cityId > 0) {
				cacheData = new DestinationSearchResult(0, "city");
				cacheData.setCityId(cityId);
				cacheData.setCity(city);
				cacheData.setCityType(cityType);
				cacheData.setCountryId(countryId);
				cacheData.setCountry(country);
			} else {
				cacheData = new DestinationSearchResult(0, "country");
				cacheData.setCountryId(countryId);
				cacheData.setCountry(country);
			}
			updateCache(cacheData);
		}

		// Pulbish
		publishData = new PublishData();

		publishData.content = description;
		publishData.topicId = topicId;
		publishData.topic = customTopic;
		publishData.tagIds = tagIds.toString();
		publishData.tagNames = tagNames.toString();
		publishData.countryId = countryId;
		publishData.country = country;
		publishData.cityId = cityId;
		publishData.city = city;
		publishData.cityType = cityType;
		publishData.poiId = poiId;
		publishData.poi = poi;
		publishData.lat = latitude;
		publishData.lng = longitude;
		publishData.images = tasks;
		publishData.createAt = System.currentTimeMillis();
		publishData.isShareQq = btnQQ.isSelected();
		publishData.isShareWeixin = btnFriend.isSelected();
		publishData.isShareWeibo = btnWeibo.isSelected();

		// The service receives all data; finish is used instead of close, so the filtered image
		// files are not deleted here.
		Intent intent = new Intent(this, PublishService.class);
		intent.putExtra("data", publishData);
		startService(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			showTipDialog();
		} else if (v == btnSelectTopic) {
			// Ignored when the topic was fixed by the launch intent.
			if (!isDenyChangeTopic) {
				Intent intent = new Intent(getApplicationContext(), CreateTopicListActivity.class);
				startActivity(intent);
				App.backstage.addStatistics(statistics());
			}
		} else if (v == dialogInput.getOkView()) {
			addCustomInput();
		} else if (v == btnPublish) {
			publish();
		} else if (v == btnQQ) {
			// Each share button toggles: a selected one clears its check image, an unselected one
			// shows it, then the selected flag flips; publish reads these flags.
			if (btnQQ.isSelected()) {
				btnQQ.setImageBitmap(null);
			} else {
				btnQQ.setImageResource(R.drawable.icon_share_selected);
			}
			btnQQ.setSelected(!btnQQ.isSelected());
		} else if (v == btnFriend) {
			if (btnFriend.isSelected()) {
				btnFriend.setImageBitmap(null);
			} else {
				btnFriend.setImageResource(R.drawable.icon_share_selected);
			}
			btnFriend.setSelected(!btnFriend.isSelected());
		} else if (v == btnWeibo) {
			if (btnWeibo.isSelected()) {
				btnWeibo.setImageBitmap(null);
			} else {
				btnWeibo.setImageResource(R.drawable.icon_share_selected);
			}
			btnWeibo.setSelected(!btnWeibo.isSelected());
		} else if (v == txtLocation) {
			// The search screen gets the image address if it has text, else the device address;
			// with neither, geoFrom stays -1 and location null.
			int geoFrom = -1;
			DestinationSearchResult location = null;
			if (addressForImage != null && !TextUtils.isEmpty(addressForImage.getText())) {
				location = addressForImage;
				geoFrom = GEO_FROM_IMAGE;
			} else if (addressForLocation != null) {
				location = addressForLocation;
				geoFrom = GEO_FROM_LOCATION;
			}
			LocationSearchActivity.start(this, REQUEST_CODE_SEARCH, geoFrom, location);
			App.backstage.addStatistics(App.backstage.statistics.shinePublishLocation(getApplicationContext()));
		} else if (tipDialog != null && v == tipDialog.getOk()) {
			closeTipDialog();
			close();
		} else if (tipDialog != null && v == tipDialog.getCancel()) {
			closeTipDialog();
		}
	}

	/**
	 * Handles messages posted by the network callbacks; always reports the message as consumed.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Error messages carry their text in obj, which must be non-null.
		if (msg.what == 0) {
			dismissLoading();
			showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
		} else if (msg.what == 10) {
			LoginActivity.handleTokenInvalid(this);
		} else if (msg.what == HANDLER_UPDATE_INFO) {
			loadCache();
		} else if (msg.what == HANDLER_LOCATION) {
			updateLocation();
		}
		return true;
	}

	private PublishData publishData;

	// tip

	private ConfirmDialog tipDialog;

	/**
	 * Built once and reused; its buttons route to this activity's onClick.
	 */
	private void showTipDialog() {
		if (tipDialog == null) {
			tipDialog = new ConfirmDialog(this);
			tipDialog.getTitle().setVisibility(View.VISIBLE);
			tipDialog.getTitle().setText(R.string.ixrivel_notice);
			tipDialog.getContent().setText(R.string.shine_publish_back_tip);
			tipDialog.setCancelable(true);
			tipDialog.getOk().setOnClickListener(this);
			tipDialog.getCancel().setOnClickListener(this);
		}
		tipDialog.show();
	}

	private void closeTipDialog() {
		if (tipDialog != null) {
			tipDialog.dismiss();
		}
	}

	/**
	 * Writes the place to the location history on a background thread while locked on the
	 * database. The key combines the user, country id, city id and place id, so the same place
	 * overwrites its entry; with more than three entries under the user's prefix, deleteByIds is
	 * called with the timestamp of the third returned item.
	 */
	private void updateCache(final DestinationSearchResult cacheData) {
		App.THREAD.execute(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (App.DB) {
						JSONObject json = cacheData.toJSONObject();
						String cacheId = Cache.getCacheId("history_location", App.SELF,
						        String.valueOf(cacheData.getCountryId()),
						        String.valueOf(cacheData.getCityId()),
						        String.valueOf(cacheData.getId()));
						Cache cache = new Cache(cacheId, json.toString(), System.currentTimeMillis());
						Cache.insert(cache, App.DB);
						String prefixId = Cache.getCacheId("history_location", App.SELF);
						List<Cache> items = Cache.findsByIdPrefix(prefixId, App.DB);
						if (items.size() > 3) {
							Cache.deleteByIds(prefixId, 0, items.get(2).getTimestamp(), App.DB);
						}
					}
				} catch (JSONException e) {
					ELog.e(e);
					MobclickAgent.reportError(getApplicationContext(), e);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Statistics event logged when the topic list is opened.
	 */
	public StatisticsBuilder statistics() {
		return App.backstage.statistics.statistics(this, "shine_publish", "add_topic", "", "", -1);
	}
}
