/*
 * Lets the user pick up to four device images, or take one photo, and hands the chosen file paths
 * on to the next screen. onCreate reads the MediaStore once (createAlbumDirectory) and groups
 * images by bucket into albums, with a leading album that holds every image; the directory adapter
 * holds these albums, and setCurrentDirectory copies one album's paths into the grid adapter. Grid
 * taps go through dealWithImage, which edits the ordered `selected` list that both the title badge
 * and each cell's number badge read. "Complete" or a successful camera shot ends in
 * startFilterActivity, which either opens the filter screen or returns the paths to the caller,
 * depending on `fromType`. Album list, grid contents, current index, selection, pending camera
 * file and launch extras all go through onSaveInstanceState and come back in onCreate under the
 * same keys.
 */
package com.ixrivel.travel.shine.publish.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.publish.imagefilter.ImageFiltersActivity;
import com.ixrivel.travel.shine.publish.imagefilter.ImageItem;
import com.ixrivel.travel.shine.topic.select.TopicItem;
import com.ixrivel.travel.shine.wanfa.bean.LocBean;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.FileTools;
import elmevan.widget.HSZButton;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.ConfirmDialog;
import elmevan.widget.layer.BaseLayerView.OnHideListener;
import elmevan.widget.layer.BottomLayerView;
import elmevan.widget.list.SynchronAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AlbumActivity extends BaseActivity implements OnClickListener {

	/**
	 * Default mode forwards the selection to the filter screen; add mode (FROM_TYPE_ADD) returns
	 * it to the calling activity as a result.
	 */
	public final static int FROM_TYPE_DEFAULT = 1;
	public final static int FROM_TYPE_ADD = 2;

	private final int COLUMNS = 4;
	/**
	 * Limit on the size of `selected`, checked only in dealWithImage; a camera capture replaces
	 * the selection instead.
	 */
	private final int MAX_SELECTED = 4;

	/**
	 * Side length in pixels of each square grid cell, computed in onCreate and applied by
	 * AlbumAdapter to every ItemView.
	 */
	private int imageSize;

	private int colorTextInBottomBar;
	private int colorTextInDirectoryMenu;

	private TitleBar barTitle;
	private TextView btnRight;

	private TextView txtTitleTip;
	private GridView grid;
	private ImageButton btnCamera;
	Button btnDirectory;

	final AlbumAdapter adapterAlbum = new AlbumAdapter();
	private final AlbumDirectoryAdapter adapterDirectory = new AlbumDirectoryAdapter();
	BottomLayerView layerDirectory;
	private View panelDirectory;
	private final int REQUEST_CODE_CAMERA = 1;
	private int fromType;

	private int publishType;
	/**
	 * Publish type, topic and deny flag are only carried through: read from the launch intent or
	 * the saved state, saved again, and passed to ImageFiltersActivity.
	 */
	private TopicItem selectedTopic;
	private boolean isDenyChangeTopic;

	/**
	 * Index into adapterDirectory of the album shown in the grid; -1 until one is set, so the
	 * first setCurrentDirectory call always loads.
	 */
	private int currentAlbumIndex = -1;
	/**
	 * Ordered by tap order; a path's position plus one is the number drawn on its cell, and the
	 * filter screen receives paths in this order.
	 */
	private ArrayList<String> selected = new ArrayList<String>();

	/**
	 * Temp file the camera writes into; it stays non-null while a capture is pending, so
	 * onActivityResult can find it.
	 */
	private File fileCameraCapture;
	private ConfirmDialog tipDialog;

	/**
	 * Restores the directory button's bottom-bar look when the album layer hides;
	 * setCurrentDirectory also calls onHide directly for the same reset.
	 */
	private final OnHideListener onMenuHideListener = new OnHideListener() {

				@Override
				public void onPreHide() {
				}

				@Override
				public void onHide() {
					btnDirectory.setTextColor(colorTextInBottomBar);
					btnDirectory.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_up, 0);
				}

			};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album);

		Resources res = getResources();
		int btnWidth = res.getDisplayMetrics().widthPixels;

		int padding = res.getDimensionPixelSize(R.dimen.padding_default);
		// Fits four columns with padding on both outer edges and between cells, e.g. width 1080
		// and padding 10 give (1080 - 10 * 5) / 4 = 257.
		imageSize = (btnWidth - padding * (COLUMNS + 1)) / COLUMNS;
		int titleTipSize = res.getDimensionPixelSize(R.dimen.padding_medium) * 2;

		colorTextInBottomBar = res.getColor(R.color.white);
		colorTextInDirectoryMenu = res.getColor(R.color.text_black);

		barTitle = (TitleBar) findViewById(R.id.title_bar);
		barTitle.getLeftImageView().setOnClickListener(this);
		btnRight = new HSZTextView(this);
		btnRight.setId(R.id.right_tag);
		btnRight.setGravity(Gravity.CENTER);
		btnRight.setText(R.string.complete);
		btnRight.setTextColor(getResources().getColor(R.color.white));
		btnRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
		btnRight.setOnClickListener(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_medium);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		barTitle.addView(btnRight, params);

		txtTitleTip = new HSZTextView(this);
		txtTitleTip.setGravity(Gravity.CENTER);
		txtTitleTip.setText(R.string.complete);
		txtTitleTip.setTextColor(getResources().getColor(R.color.white));
		txtTitleTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_micro));
		txtTitleTip.setBackgroundResource(R.drawable.circle_red_tag);
		txtTitleTip.setVisibility(View.GONE);
		params = new RelativeLayout.LayoutParams(titleTipSize, titleTipSize);
		params.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_medium);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.LEFT_OF, R.id.right_tag);
		barTitle.addView(txtTitleTip, params);

		grid = (GridView) findViewById(R.id.album);
		grid.setBackgroundResource(R.color.pick_photo_background);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setColumnWidth(imageSize);
		grid.setNumColumns(COLUMNS);
		grid.setHorizontalSpacing(padding);
		grid.setVerticalSpacing(padding);
		grid.setPadding(padding, padding, padding, padding);
		grid.setAdapter(adapterAlbum);

		btnCamera = (ImageButton) findViewById(R.id.camera);
		btnCamera.setOnClickListener(this);
		btnDirectory = (Button) findViewById(R.id.directory);
		btnDirectory.setOnClickListener(this);

		// A null bundle means a fresh launch, so the albums are queried and the state comes from
		// the intent; otherwise all state comes from onSaveInstanceState's keys.
		if (savedInstanceState == null) {
			// 初始化文件选择目录列表
			initAlbumDirectory(-1);

			Intent intent = getIntent();
			fromType = intent.getIntExtra("type", FROM_TYPE_DEFAULT);

			publishType = intent.getIntExtra("result", 0);
			selectedTopic = intent.getParcelableExtra("data");
			isDenyChangeTopic = intent.getBooleanExtra("deny_change_topic", false);

			// Add-mode callers pass the current selection under "list" so it shows pre-selected;
			// an absent or empty list leaves `selected` empty.
			ArrayList<String> tmp = getIntent().getStringArrayListExtra("list");
			if (tmp != null && tmp.size() > 0) {
				selected.clear();
				selected.addAll(tmp);
			}
		} else {
			// 恢复原来的状态
			fromType = savedInstanceState.getInt("type");

			publishType = savedInstanceState.getInt("result");
			selectedTopic = savedInstanceState.getParcelable("data");
			isDenyChangeTopic = savedInstanceState.getBoolean("deny_change_topic");

			ArrayList<Album> albums = savedInstanceState.getParcelableArrayList("param1"); // 专辑列表
			// Filling the directory adapter first makes initAlbumDirectory skip the MediaStore
			// query, because its count is no longer zero.
			adapterDirectory.addAll(albums);

			ArrayList<String> images = savedInstanceState.getStringArrayList("param2"); // 专辑内图片列表
			adapterAlbum.addAll(images);

			// Restoring the pending capture file lets onActivityResult handle the camera result
			// even when the activity was recreated while the camera was open.
			String capturePath = savedInstanceState.getString("param3"); // 拍照存放的Temp File
			if (!TextUtils.isEmpty(capturePath)) {
				fileCameraCapture = new File(capturePath);
			}

			int index = savedInstanceState.getInt("index");
			// The new instance starts with currentAlbumIndex -1, so setCurrentDirectory(index)
			// reloads the grid from the restored album; a saved -1 falls back to album 0 if any
			// exist.
			initAlbumDirectory(index); // 初始化文件选择目录列表
			ArrayList<String> selecteds = savedInstanceState.getStringArrayList("list"); // 已选中的图片列表
			selected.clear();
			selected.addAll(selecteds);
		}

		// Same badge rule as in dealWithImage: hidden when nothing is selected, otherwise it shows
		// the count.
		synchronized (selected) {
			if (selected.size() == 0) {
				txtTitleTip.setVisibility(View.GONE);
				txtTitleTip.setText("");
			} else {
				txtTitleTip.setVisibility(View.VISIBLE);
				txtTitleTip.setText(String.valueOf(selected.size()));
			}
		}
	}

	/**
	 * 记住相册界面的图片列表，专辑列表，当前选择的专辑Index，已选择的图片列表及启动参数
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList("param1", adapterDirectory.getAll()); 	// 专辑列表
		outState.putStringArrayList("param2", adapterAlbum.getAll()); 			// 专辑内图片列表
		outState.putString("param3", fileCameraCapture == null ? null : fileCameraCapture.getAbsolutePath()); 		// 拍照存放的Temp File
		outState.putInt("index", currentAlbumIndex); 							// 当前选择的专辑Index
		outState.putStringArrayList("list", selected); 							// 已选择的图片列表
		outState.putInt("type", fromType); 										// 来源类型
		outState.putInt("result", publishType); 								// 发布类型
		outState.putParcelable("data", selectedTopic);
		outState.putBoolean("deny_change_topic", isDenyChangeTopic);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化文件选择目录列表
	 */
	private void initAlbumDirectory(int selectIndex) {
		// Queries the MediaStore only when no albums exist yet, which is the fresh-launch case.
		if (adapterDirectory.getCount() == 0) {
			createAlbumDirectory();
		}

		Resources res = getResources();
		int height = res.getDimensionPixelSize(R.dimen.album_directory_item_height);
		int width = res.getDimensionPixelSize(R.dimen.album_directory_width);

		layerDirectory = (BottomLayerView) findViewById(R.id.layer);
		layerDirectory.setOnHideListener(onMenuHideListener);

		// The panel is inflated anew and set as the layer's target on each call; the list is sized
		// from the current album count.
		panelDirectory = View.inflate(this, R.layout.album_directory, null);
		ListView lst = (ListView) panelDirectory.findViewById(R.id.list);
		lst.setAdapter(adapterDirectory);
		int count = adapterDirectory.getCount();
		// Caps the list at five rows and lets it scroll beyond that, e.g. 8 albums give 5 *
		// height, 3 give 3 * height, and 0 gives zero height.
		lst.setLayoutParams(new LinearLayout.LayoutParams(width, count > 5 ? height * 5 : count
				* height));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layerDirectory.setTargetView(panelDirectory, params);

		// With no requested index, the first album is shown, which is the all-images album, but
		// only if the query produced any albums.
		if (selectIndex != -1) {
			setCurrentDirectory(selectIndex);
		} else {
			if (count > 0) {
				setCurrentDirectory(0);
			}
		}

	}

	/**
	 * 选择或者取消了图片
	 * @param image 图片路径
	 */
	private void dealWithImage(String image) {
		synchronized (selected) {
			int size = selected.size();
			boolean isContainImage = selected.contains(image);
			// 大于最大选择数量，并且当前图片不被包含在已选列表中时，无法选择
			if ((size >= MAX_SELECTED) && !isContainImage) {
				showTipDialog();
			} else {
				if (isContainImage) {
					// 已存在，则从已选列表中删除此图片
					selected.remove(image);
				} else {
					// 不存在，则添加到已选列表中
					selected.add(image);
				}

			}

			if (selected.size() == 0) {
				txtTitleTip.setVisibility(View.GONE);
				txtTitleTip.setText("");
			} else {
				txtTitleTip.setVisibility(View.VISIBLE);
				txtTitleTip.setText(String.valueOf(selected.size()));
			}
		}
	}

	/**
	 * 判断指定对的图片是否已被选择
	 * @param image 图片路径
	 */
	private boolean isSelected(String image) {
		synchronized (selected) {
			return selected.contains(image);
		}
	}

	/**
	 * 获取被选择的图片处于已选列表中的Index，若未被选择，返回0
	 * @param path 图片路径
	 */
	private int getSelectedIndex(String path) {
		synchronized (selected) {
			// indexOf gives -1 when the path is absent, so the result is 0 for unselected paths
			// and starts at 1 for the first selected one.
			return selected.indexOf(path) + 1;
		}
	}

	/**
	 * Shows the images of the album in the grid. Callers hold the adapter's lock.
	 */
	void updateAlbum(Album album) {
		adapterAlbum.clear();
		adapterAlbum.addAll(album.images);
		adapterAlbum.notifyDataSetChanged();
	}

	/**
	 * 设置当前的专辑
	 * @param index 专辑的Index
	 */
	private void setCurrentDirectory(int index) {
		// Choosing the album already shown does nothing, which avoids a needless grid reload.
		if (currentAlbumIndex != index) {
			synchronized (adapterAlbum) {
				Album album = adapterDirectory.get(index);
				btnDirectory.setText(album.name);
				// Resets the button look without waiting for the layer's hide callback.
				onMenuHideListener.onHide();

				adapterAlbum.clear();
				adapterAlbum.addAll(album.images);
				adapterAlbum.notifyDataSetChanged();
			}

			currentAlbumIndex = index;
		}
	}

	/**
	 * 创建专辑
	 */
	private void createAlbumDirectory() {
		// Sorting by modification date, newest first, makes every album, and the all-images album,
		// list recent images first.
		final String[] columns = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

		if (cursor != null) {
			final String result = MediaStore.Images.Media.DATA;			// 图片路径
			final String resultId = MediaStore.Images.Media.BUCKET_ID;		// 专辑Id
			final String resultName = MediaStore.Images.Media.BUCKET_DISPLAY_NAME; // 专辑名称

			HashMap<String, Album> albums = new HashMap<String, Album>();
			Album album;

			// 全部
			album = new Album(getString(R.string.all));
			adapterDirectory.add(album);

			String picPath, albumId, albumName;

			while (cursor.moveToNext()) {
				picPath = cursor.getString(cursor.getColumnIndex(result));
				albumId = cursor.getString(cursor.getColumnIndex(resultId));
				albumName = cursor.getString(cursor.getColumnIndex(resultName));

				// Albums are keyed by bucket id, not by name, so two folders with the same display
				// name stay separate; each album enters the adapter when its first, newest, image
				// is seen.
				Album tmp = albums.get(albumId);
				if (tmp == null) {
					tmp = new Album(albumName);
					albums.put(albumId, tmp);
					adapterDirectory.add(tmp);
				}

				album.images.add(picPath);
				tmp.images.add(picPath);
			}

			// A null cursor leaves the directory empty, so initAlbumDirectory selects no album and
			// the grid stays empty.
			cursor.close();
		}
	}

	@Override
	public void onClick(View view) {
		// Views are told apart by identity; the activity is the listener for the title back
		// button, Complete, camera, directory button and the dialog's OK button.
		NBSEventTrace.onClickEvent(view);
		if (view == barTitle.getLeftImageView()) {
			finish();
		} else if (view == btnRight) {
			startFilterActivity();
		} else if (view == btnCamera) {
			// The target file must exist before the camera starts; if it cannot be created,
			// nothing is launched.
			fileCameraCapture = createTempFile();
			if (fileCameraCapture == null) {
				return;
			}

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileCameraCapture));
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} else if (view == btnDirectory) {
			// Toggles the album layer; the look switched here while showing is switched back by
			// onMenuHideListener when the layer hides.
			if (isLayerShow(layerDirectory)) {
				hideLayer(layerDirectory);
			} else {
				showLayer(layerDirectory);
				btnDirectory.setTextColor(colorTextInDirectoryMenu);
				btnDirectory.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down, 0);
			}
		} else if (tipDialog != null && view == tipDialog.getOk()) {
			if (tipDialog != null) {
				tipDialog.dismiss();
			}
		}
	}

	/**
	 * 返回临时图片的文件
	 */
	private File createTempFile() {
		// The file is named after the current millisecond under App.TEMP_PATH, e.g. a time of
		// 12345 gives TEMP_PATH/12345.tmp.
		long timeByRandom = System.currentTimeMillis();
		String pathSourceImage = new StringBuilder(String.valueOf(App.TEMP_PATH)).append(File.separatorChar).append(timeByRandom).append(".tmp").toString();
		File tmp = new File(pathSourceImage);
		try {
			// A failure here is logged and null is returned, so the camera is not started.
			FileTools.createFile(tmp, true);
		} catch (IOException e) {
			ELog.e(e);
			e.printStackTrace();
			return null;
		}

		return tmp;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are handled only while a capture file is pending; other request codes fall into
		// the default case.
		if (fileCameraCapture != null) {
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				if (resultCode == RESULT_OK) {

					String path = fileCameraCapture.getAbsolutePath();
					// A photo replaces the whole selection rather than adding to it, so the limit
					// check does not apply, and the flow continues straight to
					// startFilterActivity.
					synchronized (selected) {
						selected.clear();
						selected.add(path);
					}
					startFilterActivity();
				} else {
					// 取消操作, 马上删除空的fileCameraCapture
					fileCameraCapture.delete();
					// Clearing the field makes later results skip handling and keeps the deleted
					// path out of the saved state.
					fileCameraCapture = null;
				}
				break;

			default:
				break;
			}
		}
	}

	private void showTipDialog() {
		// The dialog is built once on first need and reused; its OK button routes back to this
		// activity's onClick, which dismisses it.
		if (tipDialog == null) {
			tipDialog = new ConfirmDialog(this);
			tipDialog.getTitle().setVisibility(View.VISIBLE);
			tipDialog.getTitle().setText(R.string.ixrivel_notice);
			tipDialog.getContent().setText(R.string.shine_choose_picture_tip);
			tipDialog.setCancelable(true);
			tipDialog.getOk().setOnClickListener(this);
			tipDialog.getOk().setText(R.string.i_know);
			tipDialog.getCancel().setVisibility(View.GONE);
			// With Cancel hidden, OK is stretched to full width, and its LEFT_OF rule is replaced
			// with anchor 0 so it no longer sits beside Cancel.
			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipDialog.getOk().getLayoutParams();
			if (params != null) {
				params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				params.addRule(RelativeLayout.LEFT_OF, 0);
				tipDialog.getOk().setLayoutParams(params);
			}
		}
		tipDialog.show();
	}

	private void startFilterActivity() {
		// An empty selection only shows a toast; the camera path never reaches this branch empty,
		// because it has just added its photo.
		if (selected.size() == 0) {
			showToast(R.string.shine_choose_none_picture_tip, Toast.LENGTH_SHORT);
		} else if (fromType == FROM_TYPE_DEFAULT) {
			// Each path becomes an ImageItem in selection order before going to the filter screen,
			// along with the carried publish extras.
			ArrayList<ImageItem> items = new ArrayList<ImageItem>();
			for (int i = 0; i < selected.size(); i++) {
				items.add(new ImageItem(selected.get(i)));
			}

			ImageFiltersActivity.start(this, items, publishType, selectedTopic, isDenyChangeTopic);
		} else {
			// Add mode returns the paths under "list", the same key start(Activity, ...) uses for
			// the pre-selection, and then closes.
			Intent intent = new Intent();
			intent.putExtra("list", selected);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 专辑列表
	 *
	 */
	private class AlbumDirectoryAdapter extends SynchronAdapter<Album> implements OnClickListener {

		@Override
		public synchronized View getView(int position, View view, android.view.ViewGroup parent) {
			final TextView item;
			if (view == null) {
				Resources res = getResources();

				item = new HSZButton(parent.getContext());
				item.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
				item.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						res.getDimensionPixelSize(R.dimen.text_pretty));
				item.setTextColor(res.getColor(R.color.text_black));
				item.setBackgroundColor(Color.TRANSPARENT);
				item.setOnClickListener(this);
				item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						res.getDimensionPixelSize(R.dimen.album_directory_item_height)));
			} else {
				item = (TextView) view;
			}

			Album itemData = get(position);
			item.setText(itemData.name);
			item.setTag(position);
			return item;
		}

		@Override
		public void onClick(View view) {
			NBSEventTrace.onClickEvent(view);
			// Hides the layer before switching albums; setCurrentDirectory ignores a tap on the
			// album already shown.
			hideLayer(layerDirectory);
			int position = ((Integer) view.getTag()).intValue();
			setCurrentDirectory(position);
		}

	}

	/**
	 * 专辑中的图片列表
	 *
	 */
	private class AlbumAdapter extends SynchronAdapter<String> implements OnClickListener {

		/**
		 * Thumbnails are cached on disk, start loading after 100 ms, use RGB_565 (two bytes per
		 * pixel instead of four for ARGB_8888) and share one placeholder for loading, failure and
		 * empty URI.
		 */
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.delayBeforeLoading(100).imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true)
				.bitmapConfig(Config.RGB_565)
				.showImageForEmptyUri(R.drawable.default_square_small)
				.showImageOnFail(R.drawable.default_square_small)
				.showImageOnLoading(R.drawable.default_square_small).build();

		@Override
		public synchronized View getView(int position, View view, android.view.ViewGroup parent) {
			final ItemView item;
			if (view == null) {
				item = new ItemView(parent.getContext());
				item.setImageSize(imageSize, imageSize);
				item.setOnClickListener(this);
			} else {
				item = (ItemView) view;
			}

			String itemData = get(position);
			item.setTag(itemData);
			item.update("file://" + itemData, options);
			// Selection state and badge number are read from `selected` on every bind, so a
			// refresh of the grid redraws all badges.
			item.updateSelectedState(isSelected(itemData), getSelectedIndex(itemData));
			return item;
		}

		@Override
		public void onClick(View view) {
			NBSEventTrace.onClickEvent(view);
			String path = (String) view.getTag();
			if (path != null) {
				dealWithImage(path);
				// Refreshes the whole grid, because deselecting one image renumbers the others,
				// e.g. removing the first of [a, b, c] turns b into 1 and c into 2.
				adapterAlbum.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Square grid cell: a centre-cropped thumbnail with a round badge in the top end corner that
	 * shows the selection number.
	 */
	private class ItemView extends FrameLayout {
		private ImageView img;
		private TextView txtSelected;
		private String path;

		public ItemView(Context context) {
			super(context);
			init(context);
		}

		public ItemView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context);
		}

		public ItemView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init(context);
		}

		private void init(Context context) {
			Resources res = getResources();
			// The badge is twice padding_medium on each side and inset by padding_small from the
			// corner.
			int width = res.getDimensionPixelSize(R.dimen.padding_medium) * 2;
			int padding = res.getDimensionPixelSize(R.dimen.padding_small);

			img = new ImageView(context);
			img.setScaleType(ScaleType.CENTER_CROP);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			addView(img, params);

			txtSelected = new HSZTextView(context);
			txtSelected.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_micro));
			txtSelected.setTextColor(res.getColor(R.color.white));
			txtSelected.setGravity(Gravity.CENTER);
			txtSelected.setBackgroundResource(R.drawable.circle_transparent_white_border_tag);

			params = new LayoutParams(width, width);
			params.gravity = Gravity.TOP | Gravity.END;
			params.bottomMargin = params.topMargin = params.rightMargin = params.leftMargin = padding;
			addView(txtSelected, params);
		}

		public void setImageSize(int width, int height) {
			img.setLayoutParams(new LayoutParams(width, height));
		}

		public void update(String path, DisplayImageOptions options) {
			// Loads only when the path changes, so rebinding the same cell after a selection tap
			// does not reload its image.
			if (!path.equals(this.path)) {
				this.path = path;
				ImageLoader.getInstance().displayImage(path, img, options);
			}
		}

		/**
		 * Selected cells get a red filled badge with their number; others get an empty badge with
		 * a white outline.
		 */
		public void updateSelectedState(boolean isSelected, int index) {
			if (isSelected) {
				txtSelected.setBackgroundResource(R.drawable.circle_red_tag);
				txtSelected.setText(String.valueOf(index));
			} else {
				txtSelected.setText("");
				txtSelected.setBackgroundResource(R.drawable.circle_transparent_white_border_tag);
			}

		}

	}

	/**
	 * 启动图片选择的Activity
	 * @param activity 调用者
	 * @param selected 已选中的图片列表
	 * @param requestCode 请求代码
	 */
	public static void start(Activity activity, ArrayList<String> selected, int requestCode) {
		// Add mode: the activity returns the edited selection to the caller's onActivityResult
		// under "list", with the given request code.
		Intent intent = new Intent(activity, AlbumActivity.class);
		intent.putExtra("list", selected);
		intent.putExtra("type", FROM_TYPE_ADD);
		activity.startActivityForResult(intent, requestCode);
	}


	/**
	 * Opens the picker in default mode from a place's page; the publish screen picks the place.
	 */
	public static void start(Context context, int publishType, LocBean location) {
		// Forwards to the topic overload with no topic and topic changes allowed; the location
		// argument is not passed on.
		start(context, publishType, null, false);
	}

	/**
	 * 启动图片选择的Activity
	 * @param context 调用者
	 */
	public static void start(Context context, int publishType, TopicItem selectedTopic, boolean isDenyChangeTopic) {
		// Default mode: the selection goes to the filter screen, and the publish type, topic and
		// deny flag travel along unchanged.
		Intent intent = new Intent(context, AlbumActivity.class);
		intent.putExtra("type", FROM_TYPE_DEFAULT);

		intent.putExtra("result", publishType);
		intent.putExtra("data", selectedTopic);
		intent.putExtra("deny_change_topic", isDenyChangeTopic);

		context.startActivity(intent);
	}

}
