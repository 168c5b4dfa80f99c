/*
 * Collects a photo post made of images, text, a category tag, an optional topic, a place and one
 * share choice, and hands it to PublishBackstageExecutor. Images and a topic arrive through the
 * launch intent and onNewIntent. Tags come from a one-hour database cache or the network. The
 * place comes from the first geotagged image or the phone's position, and a place the user picks
 * in a search overrides both. Network callbacks only change fields and post messages, and
 * handleMessage applies those messages to the views. User state goes into the Bundle in
 * onSaveInstanceState and is read back in onCreate, so the two key lists must stay in step.
 */
package com.ixrivel.travel.shine.publish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.model.MenuItem;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.shine.event.ShineSwitchTabEvent;
import com.ixrivel.travel.shine.publish.imagefilter.ImageFiltersActivity;
import com.ixrivel.travel.shine.publish.imagefilter.ImageItem;
import com.ixrivel.travel.shine.search.DestinationSearchResult;
import com.ixrivel.travel.shine.search.LocationSearchActivity;
import com.ixrivel.travel.shine.topic.select.SelectedTopicListActivity;
import com.ixrivel.travel.shine.topic.select.TopicItem;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.location.HSZLocation;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.util.ImageTools;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.ConfirmDialog;
import elmevan.widget.layer.BaseLayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * 发布攻略/游记
 * 
 * 
 */
public class PublishPostActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra and saved-state key. When true, taps on the topic buttons are ignored, so the
	 * topic passed in stays fixed.
	 */
	public static final String KEY_DENY_CHANGE_TOPIC = "deny_change_topic";

	/** 最多显示5个TAG-文学艺术、风土人情、传奇人物、经典遗迹、探险犯罪... **/
	private final int MAX_TAGS_COLUMN = 5;

	private final int IMAGE_COLUMNS = 5;

	/**
	 * Lifetime of the cached tag list in milliseconds: 60 * 60 * 1000 = 3,600,000, one hour.
	 */
	private final int CAHCE_TAGS_TIME = 60 * 60 * 1000;

	/** 地点来源，第一张图片 **/
	public static final int GEO_FROM_IMAGE = 1;
	/** 地点来源，自己地理位置 **/
	public static final int GEO_FROM_LOCATION = 0;

	/**
	 * Message codes for handleMessage. They must not clash with -1 and 0, which that method
	 * already uses for token errors and toasts.
	 */
	private static final int HANDLER_LOCATION = 4;
	private static final int HANDLER_UPDATE_TAGS = 5;

	/**
	 * Values of the "type" intent extra read in onNewIntent. Only RESULT_TYPE_TOPIC triggers topic
	 * selection, and a missing extra counts as RESULT_TYPE_IMAGE.
	 */
	public static final int RESULT_TYPE_TOPIC = 1;
	public static final int RESULT_TYPE_IMAGE = 2;
	public static final int RESULT_TYPE_SELF = 3;

	/**
	 * Request code for LocationSearchActivity, matched in onActivityResult.
	 */
	private static final int REQUEST_CODE_SEARCH = 0;

	/** 发布内容数据 */
	private PublishData publishData;

	/**
	 * btnRight is the submit text that onCreate adds to the title bar; updateState can relabel it
	 * as retry.
	 */
	private TitleBar barTitle;
	private TextView btnRight;

	private TextView txtLocation;

	/**
	 * Shows a square thumbnail of the first image, and tapping it opens the filter screen with all
	 * images.
	 */
	private ImageView btnImages;

	/**
	 * Shows the image count, and is visible only when more than one image is present.
	 */
	private TextView txtImagesNumber;

	/** 标签 **/
	private final ArrayList<PostTag> tagData = new ArrayList<PostTag>();

	/**
	 * Holds the tag cells, which createTags places by absolute margins.
	 */
	private FrameLayout containerTags;

	private EditText edtContent;
	private EditText edtTip;

	/** 创建话题提示View **/
	private View viewTopicTip;

	/** 创建话题 **/
	private Button btnCreateTopic;

	/** 选择某个话题 **/
	private TextView btnSelectTopic;

	private ImageButton btnQQ;

	private ImageButton btnWeiXin;

	private ImageButton btnWeibo;

	private MenuItem selectedTopic;

	/** 当前选中的帖子分类 **/
	private PostTag selectedTag;

	/** 搜索结果，发布地点 用于确认发布数据 **/
	private DestinationSearchResult destination;
	/** 从图片地理位置获取的地点 用于文本显示 **/
	private DestinationSearchResult addressForImage;
	/** 从用户手机地理位置获取的地点 用于文本显示 **/
	private DestinationSearchResult addressForLocation;

	/**
	 * Images to publish, in order. Index 0 supplies the thumbnail, and cleanResources deletes each
	 * filteredPath file when the user discards the post.
	 */
	private final ArrayList<ImageItem> imageDataSource = new ArrayList<ImageItem>(5);

	/** 选中的图片缩略图尺寸 */
	private int imageSize;

	/**
	 * Created on the first back press and reused afterwards; both of its buttons are handled in
	 * onClick.
	 */
	private ConfirmDialog dialogExitConfirm;

	/**
	 * Set from the intent or from saved state; blocks opening the topic list.
	 */
	private boolean isDenyChangeTopic;

	/**
	 * Builds the submit button in the title bar and wires every control to onClick, then either
	 * starts fresh or restores. A fresh start treats the launch intent like onNewIntent and loads
	 * tags. If no fix is known yet, it starts location and listens for the broadcast; otherwise it
	 * looks up places near the known fix, but only when both coordinates are non-zero. A restore
	 * reads back each key written by onSaveInstanceState.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shine_post_publish);
		// Target thumbnail edge in pixels, used by updateImages.
		imageSize = getResources().getDimensionPixelSize(R.dimen.avatar_default);
		initLoading();

		// When the loading layer hides, this listener re-enables the form controls.
		layerLoading.setOnHideListener(onHideLoadingListener);

		barTitle = (TitleBar) findViewById(R.id.title_bar);
		barTitle.getLeftImageView().setOnClickListener(this);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_medium);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnRight = new HSZTextView(this);
		btnRight.setGravity(Gravity.CENTER);
		btnRight.setText(R.string.submit);
		btnRight.setTextColor(getResources().getColor(R.color.text_black));
		btnRight.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(R.dimen.text_pretty));
		btnRight.setOnClickListener(this);
		// btnRight is a TextView, so onClick must test for it before its generic TextView branch
		// for tag cells.
		barTitle.addView(btnRight, params);

		txtLocation = (TextView) findViewById(R.id.location);
		txtLocation.setOnClickListener(this);

		btnImages = (ImageView) findViewById(R.id.pic);
		btnImages.setOnClickListener(this);

		txtImagesNumber = (TextView) findViewById(R.id.image_number);
		txtImagesNumber.setVisibility(View.GONE);

		containerTags = (FrameLayout) findViewById(R.id.tag_container);

		edtContent = (EditText) findViewById(R.id.content);
		/** 限定帖子内容输入字数1500字 **/
		edtContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1500) });
		edtTip = (EditText) findViewById(R.id.recommend);
		/** 限定游记是否推荐输入字数20字 **/
		edtTip.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

		viewTopicTip = findViewById(R.id.create_topic_tip);

		btnCreateTopic = (Button) findViewById(R.id.create_topic);
		btnCreateTopic.setOnClickListener(this);

		btnSelectTopic = (TextView) findViewById(R.id.topic);
		btnSelectTopic.setOnClickListener(this);
		btnSelectTopic.setLineSpacing(0, 1.2f);
		btnSelectTopic.setVisibility(View.GONE);

		btnQQ = (ImageButton) findViewById(R.id.qq);
		btnWeiXin = (ImageButton) findViewById(R.id.friend);
		btnWeibo = (ImageButton) findViewById(R.id.weibo);

		btnQQ.setOnClickListener(this);
		btnWeiXin.setOnClickListener(this);
		btnWeibo.setOnClickListener(this);

		if (savedInstanceState == null) {
			Intent intent = getIntent();
			onNewIntent(intent);
			updateTags();

			// With no fix yet, it starts location updates and registers the receiver, which calls
			// obtainNears once a non-zero fix is broadcast.
			if (App.getLocation() == null) {
				App.startLocation();
				registerLoactionRecevier();
			} else {
				HSZLocation location = App.getLocation();
				if (location.getLatitude() != 0 && location.getLongitude() != 0) {
					obtainNears(GEO_FROM_LOCATION, location.getLatitude(), location.getLongitude());
				}
			}
		} else {
			// Key "data" holds tagData. The entry flagged isSelected becomes selectedTag. If no
			// entry is flagged, selectedTag stays null and updateEditContent leaves the fields
			// unchanged.
			List<Parcelable> tmp = savedInstanceState.getParcelableArrayList("data");
			if (tmp != null) {
				tagData.clear();
				for (int i = 0; i < tmp.size(); i++) {
					PostTag tag = (PostTag) tmp.get(i);
					if (tag.isSelected) {
						selectedTag = tag;
					}
					tagData.add(tag);
				}
				containerTags.removeAllViews();
				createTags(tagData, false);
				updateEditContent(selectedTag);

			}

			// Key "list" holds the images. The thumbnail is rebuilt only when at least one image
			// exists, because updateImages reads index 0.
			tmp = savedInstanceState.getParcelableArrayList("list");
			if (tmp != null) {
				imageDataSource.clear();
				for (int i = 0; i < tmp.size(); i++) {
					imageDataSource.add((ImageItem) tmp.get(i));
				}
			}
			if (imageDataSource.size() > 0) {
				updateImages();
			}

			// onSaveInstanceState writes destination only when it is non-null, hence the
			// containsKey check; the two automatic addresses may come back null.
			if (savedInstanceState.containsKey("result")) {
				destination = savedInstanceState
						.getParcelable("result");
			}
			addressForImage = savedInstanceState.getParcelable("param1");
			addressForLocation = savedInstanceState.getParcelable("param2");
			updateLocation();
			// "state" records whether the receiver was registered, so a recreated screen keeps
			// listening for location.
			if (savedInstanceState.getBoolean("state")) {
				registerLoactionRecevier();
			}
			isDenyChangeTopic = savedInstanceState.getBoolean(KEY_DENY_CHANGE_TOPIC);
			selectedTopic = savedInstanceState.getParcelable("bundle");
			if (selectedTopic != null) {
				selectTopic(selectedTopic);
			}

			// param3 to param5 hold the selected flags of the three share buttons, and each icon
			// is set to match its flag.
			boolean isSelected = savedInstanceState.getBoolean("param3");
			btnWeibo.setSelected(isSelected);
			if (isSelected) {
				btnWeibo.setImageResource(R.drawable.icon_share_selected);
			} else {
				btnWeibo.setImageBitmap(null);
			}

			isSelected = savedInstanceState.getBoolean("param4");
			btnQQ.setSelected(isSelected);
			if (isSelected) {
				btnQQ.setImageResource(R.drawable.icon_share_selected);
			} else {
				btnQQ.setImageBitmap(null);
			}

			isSelected = savedInstanceState.getBoolean("param5");
			btnWeiXin.setSelected(isSelected);
			if (isSelected) {
				btnWeiXin.setImageResource(R.drawable.icon_share_selected);
			} else {
				btnWeiXin.setImageBitmap(null);
			}
		}
	}

	/**
	 * onCreate also calls this directly with the launch intent. A non-null "source_file" list
	 * replaces the images and refreshes the thumbnail. The first image for which
	 * ImageTools.readGeoInfo returns two non-zero values seeds addressForImage and starts a nearby
	 * lookup; later images are not checked.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		int type = intent.getIntExtra("type", RESULT_TYPE_IMAGE);
		ArrayList<ImageItem> images = intent.getParcelableArrayListExtra("source_file");
		if (images != null) {
			imageDataSource.clear();
			imageDataSource.addAll(images);
			updateImages();
			// 使用第一张带有地理信息的图片
			for (ImageItem i : images) {
				float[] geo = ImageTools.readGeoInfo(i.sourcePath);
				if (geo != null && geo[0] != 0 && geo[1] != 0) {
					addressForImage = new DestinationSearchResult(geo[0], geo[1]);
					obtainNears(GEO_FROM_IMAGE, geo[0], geo[1]);
					break;
				}
			}
		}
		// For a topic result, KEY_DENY_CHANGE_TOPIC is read even when no topic is attached.
		if (type == RESULT_TYPE_TOPIC) {
			TopicItem topic = intent.getParcelableExtra("result");
			isDenyChangeTopic = intent.getBooleanExtra(KEY_DENY_CHANGE_TOPIC, false);
			if (topic != null) {
				selectTopic(topic);
			}
		}
	}

	/**
	 * Every key here must match the reads in onCreate's restore branch; renaming one on a single
	 * side drops that state on recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList("data", tagData);
		if (destination != null) {
			outState.putParcelable("result", destination);
		}
		outState.putParcelable("param1", addressForImage);
		outState.putParcelable("param2", addressForLocation);
		outState.putBoolean("state", isRegisterLocationReceiver);
		outState.putBoolean(KEY_DENY_CHANGE_TOPIC, isDenyChangeTopic);
		outState.putParcelableArrayList("list", imageDataSource);
		outState.putParcelable("bundle", selectedTopic);

		outState.putBoolean("param3", btnWeibo.isSelected());
		outState.putBoolean("param4", btnQQ.isSelected());
		outState.putBoolean("param5", btnWeiXin.isSelected());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Only successful location searches are handled. The chosen result becomes destination, which
	 * overrides both automatic addresses in updateLocation and in publish.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_SEARCH :
					destination = data.getParcelableExtra("data");
					txtLocation.setText(destination.text);
					break;
			}
		}
	}

	/**
	 * The receiver is unregistered only here; the flag avoids unregistering a receiver that was
	 * never registered.
	 */
	@Override
	protected void onDestroy() {
		if (isRegisterLocationReceiver) {
			unregisterLoactionRecevier();
		}
		super.onDestroy();
	}

	/**
	 * Puts the default tag first in tagData and draws it at once, so the form is usable before
	 * real tags load. Cached tags younger than CAHCE_TAGS_TIME are appended and drawn from index
	 * 1. A stale, empty or missing cache triggers obtainTags instead. Example: a cache written 50
	 * minutes ago is 3,000,000 ms old, below 3,600,000, so it is used.
	 */
	private void updateTags() {
		selectedTag = PostTag.createDefaultTag(this);
		createDefaultTag(selectedTag);
		tagData.add(selectedTag);
		updateEditContent(selectedTag);
		Cache cache = Cache.findById(Cache.getCacheId("publish_tag", null), App.DB);
		if (cache != null
				&& (!TextUtils.isEmpty(cache.getContent()))
				&& ((System.currentTimeMillis() - cache.getTimestamp()) < CAHCE_TAGS_TIME)) {
			ArrayList<PostTag> list = json2TagData(cache.getContent());
			if (list != null && list.size() > 0) {
				tagData.addAll(list);
				createTags(tagData, true);
			}
		} else {
			obtainTags();
		}
	}

	/**
	 * A tag with id 0 hides the recommendation field; any other id shows it with that tag's hint.
	 */
	private void updateEditContent(PostTag tag) {
		if (tag != null) {
			edtContent.setHint(tag.descriptionHint);
			if (tag.id == 0) {
				edtTip.setVisibility(View.GONE);
			} else {
				edtTip.setVisibility(View.VISIBLE);
				edtTip.setHint(tag.recommendHint);
			}
		}
	}

	/** 更新地方显示 **/
	private void updateLocation() {
		// A source counts only when its text is non-empty, so a lookup that set coordinates but
		// built no text falls through to the next source.
		if (destination != null && !TextUtils.isEmpty(destination.text)) {
			txtLocation.setText(destination.text);
		} else if (addressForImage != null && !TextUtils.isEmpty(addressForImage.text)) {
			// 使用第一张图片的地理信息转换成地点
			txtLocation.setText(addressForImage.text);
		} else if (addressForLocation != null && !TextUtils.isEmpty(addressForLocation.text)) {
			// 使用用户手机当前经纬度转换成地点
			txtLocation.setText(addressForLocation.text);
		} else {
			// 没有获取到地点，需要用户自己选择地点
			if (!App.PHONE.isNetworkAvailable()) {
				txtLocation.setText(R.string.err_location);
			} else {
				txtLocation.setText(R.string.shine_publish_add_location);
			}
		}
	}

	/**
	 * Requires at least one image, because index 0 is read without a check. The decode size keeps
	 * the aspect ratio, so the shorter side matches imageSize before clip2square crops the image
	 * square. Example: with imageSize 120 and a 4000 by 3000 image, maxWidthOrHeight = 120 * 4000
	 * / 3000 = 160.
	 */
	private void updateImages() {
		final int size = imageDataSource.size();
		if (size > 1) {
			txtImagesNumber.setText(String.valueOf(size));
			txtImagesNumber.setVisibility(View.VISIBLE);
		} else {
			txtImagesNumber.setVisibility(View.GONE);
		}

		ImageItem itemData = imageDataSource.get(0);
		final BitmapFactory.Options option = ImageTools.getImageSize(itemData.filteredPath);
		final int width = option.outWidth;
		final int height = option.outHeight;
		int maxWidthOrHeight = 0;
		if (width >= height) {
			maxWidthOrHeight = imageSize * width / height;
		} else {
			maxWidthOrHeight = imageSize * height / width;
		}
		Bitmap srcImage = ImageTools.decodeFile(itemData.filteredPath, maxWidthOrHeight,
				getApplicationContext());
		Bitmap clipImage = ImageTools.clip2square(srcImage, true);
		srcImage.recycle();
		btnImages.setImageDrawable(new BitmapDrawable(getResources(), clipImage));
	}

	/**
	 * Branch order matters. The final instanceof TextView branch is for tag cells, but it would
	 * also catch txtLocation, btnRight, btnSelectTopic and the Button btnCreateTopic if their own
	 * tests came after it.
	 */
	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		if (view == barTitle.getLeftImageView()) {
			showExitConfirmDialog();
		} else if (view == btnRight) {
			publish();
		} else if (view == txtLocation) {
			int geoFrom = -1;
			DestinationSearchResult location = null;
			if (addressForImage != null && addressForImage.isValidGeo()) {
				geoFrom = GEO_FROM_IMAGE;
				location = addressForImage;
			} else if (addressForLocation != null && addressForLocation.isValidGeo()) {
				geoFrom = GEO_FROM_LOCATION;
				location = addressForLocation;
			}
			// geoFrom stays -1 and location stays null when neither automatic address has valid
			// coordinates.
			LocationSearchActivity.start(this, REQUEST_CODE_SEARCH, geoFrom, location);
			StatisticsBuilder builder = StatisticsBuilder.getIntstance().shinePublishLocation(getApplicationContext());
			StatisticsBackstageExecutor.submitBackstageTask(builder);
		} else if (view == btnImages) {
			ImageFiltersActivity.start(this, imageDataSource, 3, null, isDenyChangeTopic);
		} else if (view == btnCreateTopic || view == btnSelectTopic) {
			if (!isDenyChangeTopic) {
				Intent intent = new Intent(this, SelectedTopicListActivity.class);
				startActivity(intent);
				StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(getApplicationContext(), "shine_publish", "add_topic", "", "", -1);
				StatisticsBackstageExecutor.submitBackstageTask(builder);
			}
		} else if (view == btnQQ) {
			// The three share buttons form one exclusive choice. Selecting one clears the other
			// two, and tapping the selected one clears it, leaving none. The selected flag is
			// toggled last, so the branch above tests the old state.
			if (btnQQ.isSelected()) {
				btnQQ.setImageBitmap(null);
			} else {
				btnQQ.setImageResource(R.drawable.icon_share_selected);
				btnWeiXin.setImageBitmap(null);
				btnWeiXin.setSelected(false);

				btnWeibo.setImageBitmap(null);
				btnWeibo.setSelected(false);
			}
			btnQQ.setSelected(!btnQQ.isSelected());
		} else if (view == btnWeiXin) {
			if (btnWeiXin.isSelected()) {
				btnWeiXin.setImageBitmap(null);
			} else {
				btnWeiXin.setImageResource(R.drawable.icon_share_selected);
				btnQQ.setImageBitmap(null);
				btnQQ.setSelected(false);

				btnWeibo.setImageBitmap(null);
				btnWeibo.setSelected(false);
			}
			btnWeiXin.setSelected(!btnWeiXin.isSelected());
		} else if (view == btnWeibo) {
			if (btnWeibo.isSelected()) {
				btnWeibo.setImageBitmap(null);
			} else {
				btnWeibo.setImageResource(R.drawable.icon_share_selected);
				btnQQ.setImageBitmap(null);
				btnQQ.setSelected(false);

				btnWeiXin.setImageBitmap(null);
				btnWeiXin.setSelected(false);
			}
			btnWeibo.setSelected(!btnWeibo.isSelected());
		} else if (dialogExitConfirm != null && view == dialogExitConfirm.getOk()) {
			dismissExitConfirmDialog();
			close();
		} else if (dialogExitConfirm != null && view == dialogExitConfirm.getCancel()) {
			dismissExitConfirmDialog();
		} else if (view instanceof TextView) {
			// Each tag cell's view tag is its index into tagData, set in createTags. The matching
			// entry becomes selectedTag and every other entry is cleared. The recommendation text
			// is reset because it belonged to the previous tag.
			int position = (Integer) view.getTag();
			synchronized (tagData) {
				if (tagData.size() < position) {
					return;
				}
				for (int i = 0; i < tagData.size(); i++) {
					PostTag itemData = tagData.get(i);
					if (i == position) {
						itemData.isSelected = true;
						selectedTag = itemData;
					} else {
						itemData.isSelected = false;
					}
				}
				updateEditContent(selectedTag);
				edtTip.setText("");

				// Restyles cells by child position, which relies on child i showing tagData entry
				// i. The build paths keep this true because the default cell is added first and
				// later cells follow in index order.
				ViewGroup parant = (ViewGroup) view.getParent();
				TextView item;
				for (int i = 0; i < parant.getChildCount(); i++) {
					item = (TextView) parant.getChildAt(i);
					if (item == null) {
						return;
					}
					if (i == position) {
						item.setBackgroundResource(R.color.background);
						item.setTextColor(getResources().getColor(R.color.white));
					} else {
						item.setBackgroundResource(R.color.grey_lv3);
						item.setTextColor(getResources().getColor(R.color.text_grey_dark));
					}
				}
			}
		}
	}

	/**
	 * Back never closes the screen directly; it asks first, and only the dialog's OK button calls
	 * close.
	 */
	@Override
	public void onBackPressed() {
		showExitConfirmDialog();
	}

	/**
	 * Deletes the filtered image files before leaving. publish calls finish instead, which leaves
	 * those files in place.
	 */
	public void close() {
		cleanResources();
		super.onBackPressed();
	}

	/**
	 * Only filteredPath files are removed; sourcePath files are not touched.
	 */
	private void cleanResources() {
		synchronized (imageDataSource) {
			ImageItem item;
			File file;
			final int count = imageDataSource.size();
			for (int i = 0; i < count; i++) {
				item = imageDataSource.get(i);
				file = new File(item.filteredPath);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Requires a logged-in user and at least one image; otherwise it only shows a toast, and opens
	 * login when no user is present. When both hold, it disables the form and gathers text, topic,
	 * tag, place and share choice into PublishData. It then submits that data and finishes, even
	 * if submission throws, because finish sits outside the try.
	 */
	private void publish() {
		if (App.SELF == null) {
			showToast(R.string.please_login, Toast.LENGTH_SHORT);
			startActivity(new Intent(this, LoginActivity.class));
		} else if (imageDataSource.size() < 1) {
			showToast(R.string.shine_publish_no_image, Toast.LENGTH_SHORT);
		} else {
			updateState(false, false);
			final String description = edtContent.getText().toString().trim();

			int topicId = 0;
			if (selectedTopic == null) {
				topicId = 0;
			} else {
				topicId = selectedTopic.getId();
			}
			String customTopic = null;
			if (selectedTopic == null) {
				customTopic = null;
			} else {
				customTopic = selectedTopic.getName();
			}

			// With no topic chosen this passes topicId 0 and a null name.
			TopicItem.updateCacheData(topicId, customTopic);

			int tagId = 0;
			String tagName = null;
			String tagLabel = null;
			String tagLabelData = null;
			if (selectedTag != null) {
				tagId = selectedTag.id;
				tagName = selectedTag.name;
				tagLabel = selectedTag.label;
				// The recommendation text is read whenever a tag is selected, including a tag with
				// id 0, whose field is hidden.
				tagLabelData = edtTip.getText().toString().trim();
			}
			// Coordinates, country and city come from the image address when its coordinates are
			// valid, else from the phone address. A user-chosen destination then overrides country
			// and city, and it sets the poi only when its type is "poi". The automatic poi is used
			// only when there is no destination. Example: if the image address has poi id 42 and
			// the destination has type "city", the result has the destination's city, poiId 0 and
			// poi null, while lat and lng stay those of the image.
			int countryId = 0;
			int cityId = 0;
			int poiId = 0;
			int cityType = 0;
			String country = null;
			String city = null;
			String poi = null;
			double latitude = 0;
			double longitude = 0;
			ArrayList<ImageItem> tasks = new ArrayList<ImageItem>();
			ImageItem itemData;
			// Images whose state is neither 0 nor 5 are set to 3 and queued; images in state 0 or
			// 5 are left out of publishData.images.
			for (int i = 0; i < imageDataSource.size(); i++) {
				itemData = imageDataSource.get(i);
				if (itemData.state != 0 && itemData.state != 5) {
					itemData.state = 3;
					tasks.add(itemData);
				}
			}

			// 根据地点搜索结果信息，更新缓存数据
			if (addressForImage != null && addressForImage.isValidGeo()) {
				// 地点信息存在并且经纬度有效
				latitude = addressForImage.latitude;
				longitude = addressForImage.longitude;
				countryId = addressForImage.countryId;
				country = addressForImage.country;
				cityId = addressForImage.cityId;
				city = addressForImage.city;
				cityType = addressForImage.cityType;
				if (destination == null) {
					// 只有当用户没有主动选择地点的情况下，才使用该地点
					poiId = addressForImage.id;

					if (TextUtils.isEmpty(addressForImage.chineseName)) {
						poi = addressForImage.englishName;
					} else {
						poi = addressForImage.chineseName;
					}

				}
			} else if (addressForLocation != null && addressForLocation.isValidGeo()) {
				latitude = addressForLocation.latitude;
				longitude = addressForLocation.longitude;
				countryId = addressForLocation.countryId;
				country = addressForLocation.country;
				cityId = addressForLocation.cityId;
				city = addressForLocation.city;
				cityType = addressForLocation.cityType;
				// 只有当用户没有主动选择地点的情况下
				if (destination == null) {
					poiId = addressForLocation.id;

					if (TextUtils.isEmpty(addressForLocation.chineseName)) {
						poi = addressForLocation.englishName;
					} else {
						poi = addressForLocation.chineseName;
					}
				}
			}
			if (destination != null) {
				// 用户主动选择的地点优先级最高
				countryId = destination.countryId;
				country = destination.country;
				cityId = destination.cityId;
				city = destination.city;
				cityType = destination.cityType;
				if ("poi".equals(destination.type)) {
					poiId = destination.id;
					poi = destination.chineseName;
				}
			}
			// Records the place in the location history only when at least one id is positive. The
			// record's type is "poi" when a poi name exists, else "city" when cityId is positive,
			// else "country".
			if (poiId > 0 || cityId > 0 || countryId > 0) {
				DestinationSearchResult cacheData;
				if (!TextUtils.isEmpty(poi)) {
					cacheData = new DestinationSearchResult(poiId, "poi");
					cacheData.chineseName = poi;
					cacheData.cityId = cityId;
					cacheData.city = city;
					cacheData.cityType = cityType;
					cacheData.countryId = countryId;
					cacheData.country = country;
				} else {
					if (cityId > 0) {
						cacheData = new DestinationSearchResult(0, "city");
						cacheData.cityId = cityId;
						cacheData.city = city;
						cacheData.countryId = countryId;
						cacheData.country = country;
						cacheData.cityType = cityType;
					} else {
						cacheData = new DestinationSearchResult(0, "country");
						cacheData.countryId = countryId;
						cacheData.country = country;
					}
				}
				updateCache(cacheData);
			}

			publishData = new PublishData();
			publishData.content = description;
			publishData.topicId = topicId;
			publishData.topic = customTopic;
			publishData.tagId = tagId;
			publishData.tagName = tagName;
			publishData.tagLabel = tagLabel;
			publishData.tagLabelData = tagLabelData;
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
			publishData.isShareWeixin = btnWeiXin.isSelected();
			publishData.isShareWeibo = btnWeibo.isSelected();
			try {
				// After the await it posts a ShineSwitchTabEvent with 1, true and null; any
				// exception is only printed.
				PublishBackstageExecutor.submitBackstageTask(publishData, null);
				App.backstage.await(PublishBackstageExecutor.class.getName());
				BaseApplication.dispatchEvent(new ShineSwitchTabEvent(1, true, null));
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}
	}

	/**
	 * The submit button's enabled state follows isRetry, not enabled. So updateState(true, false)
	 * re-enables the rest of the form while submit stays disabled, and only isRetry true relabels
	 * it as retry.
	 */
	private void updateState(boolean enabled, boolean isRetry) {
		if (isRetry) {
			btnRight.setText(R.string.retry);
		}
		btnRight.setEnabled(isRetry);
		barTitle.getLeftImageView().setEnabled(enabled);
		txtLocation.setEnabled(enabled);
		edtContent.setEnabled(enabled);
		edtTip.setEnabled(enabled);
		btnQQ.setEnabled(enabled);
		btnWeiXin.setEnabled(enabled);
		btnWeibo.setEnabled(enabled);
		btnCreateTopic.setEnabled(enabled);
		btnSelectTopic.setEnabled(enabled);
	}

	/**
	 * Runs on App.THREAD and holds the App.DB lock for both the write and the trim. The cache id
	 * is built from the user and from the country, city and poi ids. When the user has more than
	 * three history entries, Cache.deleteByIds is given the prefix, 0 and the timestamp of the
	 * entry at index 2.
	 */
	private void updateCache(final DestinationSearchResult cacheData) {
		App.THREAD.execute(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (App.DB) {
						JSONObject jsonObject = cacheData.toJSONObject();
						String cacheId = Cache.getCacheId("history_location", App.SELF,
								String.valueOf(cacheData.countryId),
								String.valueOf(cacheData.cityId),
								String.valueOf(cacheData.id));
						Cache cache = new Cache(
								cacheId,
								!(jsonObject instanceof JSONObject)?jsonObject.toString():NBSJSONObjectInstrumentation.toString(jsonObject),
								System.currentTimeMillis());
						Cache.insert(cache, App.DB);
						String prefixCacheId = Cache.getCacheId("history_location", App.SELF);
						List<Cache> items = Cache.findsByIdPrefix(prefixCacheId, App.DB);
						// 只保留最近的历史地点
						if (items.size() > 3) {
							Cache.deleteByIds(prefixCacheId, 0, items.get(2).getTimestamp(), App.DB);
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

	private void showExitConfirmDialog() {
		if (dialogExitConfirm == null) {
			dialogExitConfirm = new ConfirmDialog(this);
			dialogExitConfirm.getTitle().setVisibility(View.VISIBLE);
			dialogExitConfirm.getTitle().setText(R.string.ixrivel_notice);
			dialogExitConfirm.getContent().setText(R.string.shine_publish_back_tip);
			dialogExitConfirm.setCancelable(true);

			dialogExitConfirm.getOk().setOnClickListener(this);
			dialogExitConfirm.getCancel().setOnClickListener(this);
		}
		dialogExitConfirm.show();
	}

	private void dismissExitConfirmDialog() {
		if (dialogExitConfirm != null) {
			dialogExitConfirm.dismiss();
		}
	}

	/**
	 * Every message first calls dismissLoading. -1 hands token expiry to LoginActivity, 0 shows
	 * msg.obj as a toast, HANDLER_LOCATION refreshes the place label, and HANDLER_UPDATE_TAGS
	 * replaces tagData.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		dismissLoading();
		switch (msg.what) {
			case -1 :
				LoginActivity.handleTokenInvalid();
				break;
			case 0 :
				showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
				break;
			case HANDLER_LOCATION :
				updateLocation();
				break;
			case HANDLER_UPDATE_TAGS :
				// Cells are added only from index 1, because the default cell drawn by updateTags
				// is still in the container and the list has the default tag at index 0.
				ArrayList<PostTag> list = (ArrayList<PostTag>) msg.obj;
				if (list == null || list.size() == 0) {
					return true;
				}
				tagData.clear();
				tagData.addAll(list);
				createTags(tagData, true);
				break;
		}
		return true;
	}

	/**
	 * Shows the chosen topic's name and hides the create button and its tip; the name is prefixed
	 * with "已选：".
	 */
	private void selectTopic(MenuItem item) {
		selectedTopic = item;
		btnSelectTopic.setVisibility(View.VISIBLE);
		btnCreateTopic.setVisibility(View.GONE);
		viewTopicTip.setVisibility(View.GONE);
		btnSelectTopic.setText("已选：" + item.getName());
		btnSelectTopic.setTextColor(getResources().getColor(R.color.text_grey_dark));
		btnSelectTopic.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
	}

	/**
	 * Clears the container and draws only the given tag, at row 0, column 0.
	 */
	private void createDefaultTag(PostTag tag) {
		ArrayList<PostTag> list = new ArrayList<PostTag>();
		list.add(tag);
		containerTags.removeAllViews();
		createTags(list, false);
	}

	/**
	 * Lays tags out in a grid of MAX_TAGS_COLUMN columns using margins inside a FrameLayout, then
	 * sizes the container to fit the rows used. With isOtherTag true, drawing starts at data index
	 * 1 and column 1, because the default tag already fills the first cell.
	 */
	private void createTags(List<PostTag> data, boolean isOtherTag) {

		Resources res = getResources();
		final int padding = res.getDimensionPixelSize(R.dimen.padding_large);
		final int gap = res.getDimensionPixelSize(R.dimen.padding_small);
		final int groupWidth = res.getDisplayMetrics().widthPixels - padding * 2;
		final int cellWidth = (groupWidth - gap * (MAX_TAGS_COLUMN - 1)) / MAX_TAGS_COLUMN;
		final int cellHeight = res
				.getDimensionPixelSize(R.dimen.guide_collection_favor_item_height);
		final int tabTextSize = res.getDimensionPixelSize(R.dimen.text_small);

		PostTag itemData;

		int row = 0;

		// 默认标签已占用第一格
		int start = isOtherTag ? 1 : 0;
		int columns = isOtherTag ? 1 : 0;
		for (int i = start; i < data.size(); i++) {

			itemData = data.get(i);

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(cellWidth,
					cellHeight);

			TextView txt = new HSZTextView(this);
			txt.setGravity(Gravity.CENTER);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			txt.setText(itemData.name);

			if (itemData.isSelected) {
				txt.setBackgroundResource(R.color.background);
				txt.setTextColor(getResources().getColor(R.color.white));
			} else {
				txt.setBackgroundResource(R.color.grey_lv3);
				txt.setTextColor(getResources().getColor(R.color.text_grey_dark));
			}
			txt.setOnClickListener(this);
			txt.setTag(i);

			// Example: a screen 1080 px wide with padding 30 and gap 10 gives groupWidth 1020 and
			// cellWidth (1020 - 40) / 5 = 196. With isOtherTag true, indexes 1 to 4 fill columns 1
			// to 4 of row 0. Index 5 finds columns at 5, so it wraps to row 1, column 0, with
			// leftMargin 0 and topMargin cellHeight + 10.
			if (columns < MAX_TAGS_COLUMN) {
				layoutParams.leftMargin = (gap + cellWidth) * columns;
				layoutParams.topMargin = (gap + cellHeight) * row;

				columns++;
			} else {
				columns = 0;
				row++;
				layoutParams.leftMargin = (gap + cellWidth) * columns;
				layoutParams.topMargin = (gap + cellHeight) * row;

				columns++;
			}
			containerTags.addView(txt, layoutParams);
		}

		// The height covers row + 1 rows, with gaps only between rows. Example: two rows of 60 px
		// cells with gap 10 give (60 + 10) * 2 - 10 = 130.
		LinearLayout.LayoutParams tabsParams = new LinearLayout.LayoutParams(groupWidth,
				(cellHeight + gap) * (row + 1) - gap);
		tabsParams.leftMargin = padding;
		tabsParams.rightMargin = padding;
		tabsParams.topMargin = padding;
		tabsParams.bottomMargin = padding;
		containerTags.setLayoutParams(tabsParams);
	}

	/**
	 * Reads the "tags" array of the JSON text into PostTag objects. Empty text, a missing array or
	 * a parse error all give an empty list, never null.
	 */
	private ArrayList<PostTag> json2TagData(String jsonString) {
		ArrayList<PostTag> list = new ArrayList<PostTag>();
		try {
			if(!TextUtils.isEmpty(jsonString)){
				JSONArray array = NBSJSONObjectInstrumentation.init(jsonString.toString()).optJSONArray("tags");
				if(array != null){
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						list.add(new PostTag(object));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Offline, it only shows a toast, so the form keeps just the default tag. On success it builds
	 * the list with the current default tag at index 0, posts the list to handleMessage, and
	 * stores the raw response under the "publish_tag" id that updateTags reads. Errors are only
	 * logged.
	 */
	private void obtainTags() {
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			return;
		}
		req = HTTP.obtainPublishTags();
		NBSOkHttp2Instrumentation.newCall(App.http, req.request).enqueue(new JsonHttpResponse() {
			@Override
			protected void onComplete(Object dataObject) {
				ELog.i(dataObject.toString());
				ArrayList<PostTag> list = json2TagData(dataObject.toString());
				list.add(0, selectedTag);
				handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_TAGS, list));
				Cache cache = new Cache(Cache.getCacheId("publish_tag", null), dataObject.toString(), System.currentTimeMillis());
				Cache.insert(cache, App.DB);
			}
			@Override
			protected void onError(int errorCode, String msg, Exception e) {
				ELog.e("Error:" + errorCode + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
			}
		});
	}

	/**
	 * Written inside the receiver lock and read in onDestroy and onSaveInstanceState; volatile
	 * keeps those reads current.
	 */
	private volatile boolean isRegisterLocationReceiver;

	/**
	 * The lock ties the flag update to the registration on App.broadcast.
	 */
	private void registerLoactionRecevier() {
		synchronized (locationReceiver) {
			isRegisterLocationReceiver = true;
			App.broadcast.registerReceiver(locationReceiver,
					new IntentFilter("elmevan.system.BaseApplication.Notifcation"));
		}
	}

	private void unregisterLoactionRecevier() {
		synchronized (locationReceiver) {
			App.broadcast.unregisterReceiver(locationReceiver);
			isRegisterLocationReceiver = false;
		}
	}

	/**
	 * Hiding the loading layer drops the current request, clears the panel url and re-enables the
	 * form, except submit, as set by updateState.
	 */
	private final BaseLayerView.OnHideListener onHideLoadingListener = new BaseLayerView.OnHideListener() {
		public void onPreHide() {

		}

		public void onHide() {
			disconnect();
			viewLoadingPanel.url = null;
			updateState(true, false);
		}
	};

	/**
	 * 通过经纬度获取附近的地址
	 * 
	 * @param latitude
	 *            如：12.92332
	 * @param longitude
	 *            如：121.23432
	 * */
	private void obtainNears(final int geoFrom, final double latitude, final double longitude) {
		// Offline, it refreshes the label from whatever addresses already exist. When both
		// coordinates are zero it skips the request and only posts a label refresh.
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			updateLocation();
			return;
		}
		if (latitude == 0 && longitude == 0) {
			handler.sendEmptyMessage(HANDLER_LOCATION);
			return;
		}
		// Searches "shineloc" near the point, sorted by "distance"; only the first result is used.
		req = HTTP.search("shineloc", latitude, longitude, null, "distance", 5, 1, 1);
		NBSOkHttp2Instrumentation.newCall(App.http, req.request).enqueue(new JsonHttpResponse() {
			@Override
			protected void onComplete(Object dataObject) {
				ELog.i(dataObject.toString());
				try {
					JSONObject jsonData = (JSONObject) dataObject;
					JSONArray jsonArray = jsonData.optJSONArray("res");
					if (jsonArray != null) {
						if (jsonArray.length() > 0) {
							// The result fills addressForImage or addressForLocation, depending on
							// geoFrom, and creates it with the request coordinates if it is
							// absent. The type follows the most specific positive id: id 42 gives
							// "poi", id 0 with cityId 7 gives "city", and both 0 give "country".
							if (geoFrom == GEO_FROM_IMAGE) {
								if (addressForImage == null) {
									addressForImage = new DestinationSearchResult(latitude, longitude);
								}
								addressForImage.updateFromJSONObject(jsonArray.getJSONObject(0));
								if (addressForImage.id > 0) {
									addressForImage.type = "poi";
								} else if (addressForImage.cityId > 0) {
									addressForImage.type = "city";
								} else {
									addressForImage.type = "country";
								}
								addressForImage.buildText();
								ELog.i("UpdateImageLocation");

							} else {
								if (addressForLocation == null) {
									addressForLocation = new DestinationSearchResult(latitude, longitude);
								}
								addressForLocation.updateFromJSONObject(jsonArray.getJSONObject(0));
								if (addressForLocation.id > 0) {
									addressForLocation.type = "poi";
								} else if (addressForLocation.cityId > 0) {
									addressForLocation.type = "city";
								} else {
									addressForLocation.type = "country";
								}
								addressForLocation.buildText();
								ELog.i("UpdateLocation");
							}
						}
					}
					// The label update goes through handleMessage, and req is cleared on every
					// outcome.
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
			protected void onError(int errorCode, String msg, Exception e) {
				ELog.e("Error:" + errorCode + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
				// Error code -99998 is only logged; any other error shows msg as a toast.
				if (errorCode != -99998) {
					handler.sendMessage(handler.obtainMessage(0, msg));
				}
				req = null;
			}
		});
	}

	private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only "elmevan.location.UPDATE" broadcasts with non-zero coordinates start a
			// lookup.
			String actionType = intent.getStringExtra("action_type");
			if ("elmevan.location.UPDATE".equals(actionType)) {
				// Fixes arriving here fill addressForLocation. The receiver stays registered until
				// onDestroy, so later fixes start further lookups.
				final HSZLocation location = (HSZLocation) intent.getParcelableExtra("data");
				if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
					obtainNears(GEO_FROM_LOCATION, location.getLatitude(), location.getLongitude());
				}
			}
		}
	};

}
