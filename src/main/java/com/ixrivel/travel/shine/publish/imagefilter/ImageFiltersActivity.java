/*
 * Lets the user pick up to four pictures, preview each one with a GPU image filter, and then hand
 * the filtered copies to the post publishing screen. The images list drives everything: the
 * thumbnail strip adapter renders it, tapping a thumbnail calls loadImage, which decodes on
 * App.THREAD and returns through handleMessage to show the preview. A tile with state 0 ends the
 * list while fewer than four pictures are chosen, and tapping it opens the album picker, whose
 * result rebuilds the list in onActivityResult. save() renders every real picture with its stored
 * filterIndex to a temp file, then HANDLER_COMPLETE launches PublishPostActivity and closes this
 * screen.
 */
package com.ixrivel.travel.shine.publish.imagefilter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.publish.PublishPostActivity;
import com.ixrivel.travel.shine.publish.album.AlbumActivity;
import com.ixrivel.travel.shine.topic.select.TopicItem;
import com.ixrivel.widget.image.SelectableItemView;

import elmevan.system.BaseActivity;
import elmevan.util.ImageTools;
import elmevan.util.ViewTools;
import elmevan.widget.layer.BaseLayerView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.sample.FilterFactory;
import jp.co.cyberagent.android.gpuimage.sample.FilterItem;

import org.json.JSONArray;

public class ImageFiltersActivity extends BaseActivity implements OnClickListener {

	/**
	 * Extension of the rendered temp files written by save(), each named after the current
	 * millisecond.
	 */
	public static final String EXT = ".filter";

	private Bitmap bmSource;
	private GPUImageView viewImage;
	private RecyclerView viewGallary;

	private View root, btnBack, btnOk;
	private LinearLayout containerFilter;

	/**
	 * currentImage indexes images for the previewed picture and the highlighted thumbnail; it is
	 * set to -1 once only the add tile is left.
	 */
	private int currentImage, heightTitleBar, heightFilterContainer, publishType;
	private boolean isDeleteMode, isDenyChangeTopic;
	private TopicItem selectedTopic;

	/**
	 * MAX_IMAGE_SIZE is the longest side, in pixels, that save() decodes each picture to, and
	 * MAX_IMAGE_BYTES is the size cap passed to ImageTools.save for each output file.
	 */
	private final int REQUEST_CODE_ADD_PIC = 1, MAX_IMAGE_BYTES = 400 * 1024, MAX_IMAGE_SIZE = 1680;
	private final int HANDLER_LOAD = 2, HANDLER_COMPLETE = 3, MAX_SELECTED = 4, HANDLER_LOAD_FAIL = 5;

	private List<FilterItem> filters;
	/**
	 * Real pictures, optionally followed by one add tile (state 0); the code keeps at most
	 * MAX_SELECTED entries, and blocks that read or reshape it synchronize on it.
	 */
	private final ArrayList<ImageItem> images = new ArrayList<>(MAX_SELECTED);
	private final GallaryAdapterImpl adapterGallary = new GallaryAdapterImpl();
	/**
	 * Held from the moment loadImage starts a decode until handleMessage has shown the bitmap or
	 * reported the failure, so only one decode runs at a time.
	 */
	private final ReentrantLock lockLoading = new ReentrantLock();

	/**
	 * Installed only while save() runs, so hiding the loading layer then cancels the whole screen;
	 * loadImage clears it so a preview load never finishes the activity.
	 */
	private final BaseLayerView.OnHideListener onLoadingHideListener = new BaseLayerView.OnHideListener() {

		@Override
		public void onPreHide() {

		}

		@Override
		public void onHide() {
			setResult(RESULT_CANCELED);
			finish();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_filters);

		Resources r = getResources();
		heightTitleBar = r.getDimensionPixelSize(R.dimen.title_height);
		heightFilterContainer = r.getDimensionPixelSize(R.dimen.shine_image_filter_container_height);

		// Filters must be parsed before createFilterItems, which builds one selectable view per
		// filter.
		initFilters();
		initLoading();

		root = findViewById(R.id.root);
		root.setOnClickListener(this);

		btnBack = findViewById(R.id.back);
		btnBack.setOnClickListener(this);

		btnOk = findViewById(R.id.ok);
		btnOk.setOnClickListener(this);

		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.HORIZONTAL);

		viewGallary = (RecyclerView) findViewById(R.id.gallary);
		viewGallary.setLayoutManager(llm);
		viewGallary.setAdapter(adapterGallary);

		viewImage = (GPUImageView) findViewById(R.id.image);
		viewImage.setOnClickListener(this);
		viewImage.setVisibility(View.GONE);

		ViewGroup scrollContainer = (ViewGroup) findViewById(R.id.scroll_container);
		containerFilter = (LinearLayout) scrollContainer.getChildAt(0);
		createFilterItems();

		// A fresh launch reads the starter's extras and appends the add tile when there is room; a
		// restore takes the saved list as it is, since it already holds any add tile.
		if (savedInstanceState == null) {
			Intent intent = this.getIntent();

			publishType = intent.getIntExtra("result", 0);
			selectedTopic = intent.getParcelableExtra("data");
			isDenyChangeTopic = intent.getBooleanExtra("deny_change_topic", false);

			ArrayList<ImageItem> sources = intent.getParcelableArrayListExtra("source_file");
			if (sources != null && !sources.isEmpty())
				images.addAll(sources);

			// For example, two pictures passed in become [A, B, add], while four stay as they are
			// with no add tile.
			if (images.size() < MAX_SELECTED) {
				images.add(new ImageItem(0));
			}
		} else {
			publishType = savedInstanceState.getInt("result");
			selectedTopic = savedInstanceState.getParcelable("data");
			isDenyChangeTopic = savedInstanceState.getBoolean("deny_change_topic");

			currentImage = savedInstanceState.getInt("index");
			isDeleteMode = savedInstanceState.getBoolean("state");

			ArrayList<ImageItem> sources = savedInstanceState.getParcelableArrayList("source_file");
			if (sources != null && !sources.isEmpty())
				images.addAll(sources);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys mirror those read back in onCreate, so any rename must be made in both places.
		outState.putParcelableArrayList("source_file", images);
		outState.putInt("index", currentImage);
		outState.putBoolean("state", isDeleteMode);
		outState.putInt("result", publishType);
		outState.putParcelable("data", selectedTopic);
		outState.putBoolean("deny_change_topic", isDenyChangeTopic);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Releases the preview's GPU image before the source bitmap it draws is recycled.
		viewImage.onDestroy();
		sourceRcyecled();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the loading layer is up, so a decode or save in progress cannot be
		// abandoned this way.
		if (!isShownLoading()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the album picker started with request code 1 is handled.
		if (resultCode != RESULT_OK || requestCode != REQUEST_CODE_ADD_PIC) {
			return;
		}

		synchronized (images) {
			ArrayList<String> selected = data.getStringArrayListExtra("list");

			if (selected == null || selected.size() == 0) {

				return;
			}

			// Builds the new list in the picker's order; indexOf matches through ImageItem's
			// equals, so a picture that was already chosen keeps its filterIndex.
			ArrayList<ImageItem> tmpSelected = new ArrayList<>();

			for (int i = 0; i < selected.size(); i++) {
				ImageItem item = new ImageItem(selected.get(i));

				int index = images.indexOf(item);
				if (index >= 0) {
					ImageItem tmpItem = images.get(index);
					if (tmpItem != null) {
						// keep the filter chosen earlier for this image
						item.filterIndex = tmpItem.filterIndex;
					}
				}

				tmpSelected.add(item);
			}

			// For example, three picked paths become three items plus an add tile, while four
			// picked paths get none.
			if (tmpSelected.size() < MAX_SELECTED)
				tmpSelected.add(new ImageItem(0));

			images.clear();
			images.addAll(tmpSelected);

			adapterGallary.notifyDataSetChanged();

			// The selection jumps back to the first picture and onInitialized reloads it into the
			// preview.
			currentImage = 0;
			onInitialized();
		}
	}

	private void sourceRcyecled() {
		if (bmSource != null && !bmSource.isRecycled()) {
			bmSource.recycle();
			bmSource = null;
		}
	}

	@Override
	protected void onInitialized() {
		// A size above one means at least one real picture is present beside the add tile, so
		// there is something to preview.
		if (images.size() > 1) {
			loadImage(currentImage);
		}
	}

	private void loadImage(int index) {
		final ImageItem target = images.get(index);

		// Tapping the add tile opens the album picker instead of loading anything.
		if (target.state == 0) {
			startAlbumsActivity();
			return;
		}

		File file = new File(target.sourcePath);
		// ReentrantLock.tryLock would succeed again for the thread that already holds it, so the
		// isHeldByCurrentThread check makes a tap during an ongoing decode be dropped rather than
		// start a second one.
		if (!file.exists() || lockLoading.isHeldByCurrentThread() || !lockLoading.tryLock())
			return;

		currentImage = index;

		layerLoading.setOnHideListener(null);

		showLoading();

		// The preview lets go of its current image before the worker recycles the old bmSource.
		viewImage.onDestroy();

		App.THREAD.execute(new Runnable() {

			@Override
			public void run() {
				sourceRcyecled();

				BitmapFactory.Options options = ImageTools.getImageSizeAppliedRoate(target.sourcePath);

				Resources r = getResources();

				int width;
				int height;
				int ws = r.getDisplayMetrics().widthPixels;
				// hs is the height left for the preview once the status bar, title bar and filter
				// strip are taken off the screen height.
				int hs = r.getDisplayMetrics().heightPixels - heightStatusBar - heightTitleBar - heightFilterContainer;
				// Landscape or square pictures fill the screen width, portrait ones fill hs; for
				// example a 4000x3000 photo on a 1080-wide screen gives 1080x810, and a 3000x4000
				// photo with hs of 1500 gives 1125x1500.
				if (options.outWidth >= options.outHeight) {
					width = ws;
					height = options.outHeight * ws / options.outWidth;
				} else {
					width = options.outWidth * hs / options.outHeight;
					height = hs;
				}

				try {
					// The longer of the two fitted sides becomes the decode limit, so the bitmap
					// is about as large as the preview area needs.
					bmSource = ImageTools.decodeFile(target.sourcePath, Math.max(width, height), getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (bmSource == null) {
					// A failed decode is reported through HANDLER_LOAD_FAIL, which also releases
					// lockLoading.
					handler.sendMessage(handler.obtainMessage(HANDLER_LOAD_FAIL, getString(R.string.err_load_image_failed)));
					return;
				}

				handler.sendMessage(handler.obtainMessage(HANDLER_LOAD, target));
			}
		});

	}

	private void initFilters() {
		InputStream inputStream = null;
		InputStreamReader isr = null;
		try {
			StringBuilder buff = new StringBuilder();
			// Reads the filters.json asset one character at a time through a UTF-8 reader and
			// parses the text as a JSON array that FilterFactory turns into the filter list.
			inputStream = getAssets().open("filters.json");
			isr = new InputStreamReader(inputStream, "UTF-8");
			int n;

			while ((n = isr.read()) != -1) {
				buff.append((char) n);
			}
			JSONArray j = NBSJSONArrayInstrumentation.init(buff.toString());

			filters = FilterFactory.getFilterList(getApplicationContext(), j);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (isr != null)
				try {
					isr.close();
				} catch (IOException e) {

				}
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {

				}
		}
	}

	private void createFilterItems() {
		int nameTextSize = getResources().getDimensionPixelSize(R.dimen.text_pretty);
		int padding = getResources().getDimensionPixelSize(R.dimen.padding_large);

		SelectableItemView item;
		FilterItem filter;
		int size = filters.size();
		for (int i = 0; i < size; i++) {
			filter = filters.get(i);
			item = new SelectableItemView(this);
			item.setPadding(padding, 0, 0, 0);
			item.getIconSelectedView().setImageResource(R.drawable.icon_checked2);
			item.getIconView().setImageResource(filter.getIconResId());
			item.setNameTextSize(nameTextSize);
			item.setName(filter.getName());
			// The tag is the filter's position, which onClick reads back and hands to
			// switchFilterTo as both the filters index and the child index.
			item.setTag(Integer.valueOf(i));
			item.setOnClickListener(this);
			containerFilter.addView(item);
		}
	}

	/**
	 * Applies the filter to the preview, records it on the current picture so save() and later
	 * reloads use it, and checks only the matching strip entry.
	 */
	private void switchFilterTo(int index) {
		FilterItem filter = filters.get(index);
		viewImage.setFilter(filter.getFilter());

		ImageItem image = images.get(currentImage);
		image.filterIndex = index;

		SelectableItemView item;
		int count = containerFilter.getChildCount();
		for (int i = 0; i < count; i++) {
			item = (SelectableItemView) containerFilter.getChildAt(i);
			item.setSelected(i == index);
		}
	}

	private boolean isImageEmpty() {
		synchronized (images) {
			// True when only the add tile is left, meaning no real picture has been chosen.
			return images.size() == 1 && images.get(0).state == 0;
		}
	}

	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);

		// In every branch, a tap while delete mode is on only turns delete mode off; the button's
		// normal action runs on a later tap.
		if (view == btnBack) {
			if (isDeleteMode) {
				isDeleteMode = false;
				adapterGallary.notifyDataSetChanged();
			} else {
				finish();
			}
		} else if (view == btnOk) {
			if (isDeleteMode) {
				isDeleteMode = false;
				adapterGallary.notifyDataSetChanged();
			} else if (isImageEmpty()) {
				showToast(R.string.shine_choose_none_picture_tip, Toast.LENGTH_SHORT);
			} else {
				save();
			}
		} else if (view instanceof SelectableItemView) {
			// Filter taps do nothing until a picture exists to apply them to.
			if (isImageEmpty())
				return;

			if (isDeleteMode) {
				isDeleteMode = false;
				adapterGallary.notifyDataSetChanged();
			} else {
				int index = (int) view.getTag();
				switchFilterTo(index);
			}
		} else if (view == root) {
			if (isDeleteMode) {
				isDeleteMode = false;
				adapterGallary.notifyDataSetChanged();
			}
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// The loading layer is dismissed first for every message kind, including the save error
		// sent with what 0.
		dismissLoading();

		if (msg.what == 0) {
			showToast((String) msg.obj, Toast.LENGTH_SHORT);
		} else if (msg.what == HANDLER_LOAD) {
			if (bmSource == null)
				return true;

			// The preview view is sized to the decoded bitmap's pixel dimensions before the image
			// is set.
			ViewGroup.LayoutParams params = viewImage.getLayoutParams();
			params.width = bmSource.getWidth();
			params.height = bmSource.getHeight();
			viewImage.setLayoutParams(params);

			ViewTools.setViewVisibility(viewImage, View.VISIBLE);

			adapterGallary.notifyDataSetChanged();

			final ImageItem item = (ImageItem) msg.obj;

			// Setting the image and filter is posted so it runs after the new layout parameters
			// are applied; the lock is released only after the filter is restored from the item's
			// filterIndex.
			viewImage.post(new Runnable() {

				@Override
				public void run() {
					ViewTools.setViewVisibility(viewImage, View.VISIBLE);
					viewImage.setImage(bmSource);
					switchFilterTo(item.filterIndex);
					lockLoading.unlock();
				}
			});
		} else if (msg.what == HANDLER_COMPLETE) {
			synchronized (images) {
				if (images.isEmpty()) {
					showToast(R.string.shine_publish_no_image, Toast.LENGTH_SHORT);
					return true;
				}

				// The trailing add tile is removed so only real pictures reach the publish screen.
				int last = images.size() - 1;
				ImageItem lastItem = images.get(last);
				if (lastItem.state == 0)
					images.remove(last);

				// A still-open album picker is closed so that going back from the publish screen
				// does not return to it.
				Activity activity = App.ACTIVITIES.find(AlbumActivity.class);
				if (activity != null) {
					activity.finish();
				}

				Intent intent = new Intent(this, PublishPostActivity.class);
				intent.putExtra("type", publishType);
				intent.putExtra("source_file", images);
				// A topic and the lock on changing it are passed on only for publish type 1.
				if (publishType == 1) {
					intent.putExtra("result", selectedTopic);
					intent.putExtra("deny_change_topic", isDenyChangeTopic);
				}

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intent);
				finish();
			}
		} else if (msg.what == HANDLER_LOAD_FAIL) {
			showToast((String) msg.obj, Toast.LENGTH_SHORT);
			lockLoading.unlock();
		}

		return true;
	}

	private void save() {
		// With this listener set, hiding the loading layer during the save ends the screen with
		// RESULT_CANCELED.
		layerLoading.setOnHideListener(onLoadingHideListener);
		showLoading();

		App.THREAD.execute(new Runnable() {

			@Override
			public void run() {
				GPUImage image = new GPUImage(getApplicationContext());
				ImageItem item;
				ImageItem last = images.get(images.size() - 1);
				// The trailing add tile is skipped; for example [A, B, add] renders two files
				// while four real pictures render four.
				int count = last.state == 0 ? images.size() - 1 : images.size();
				for (int i = 0; i < count; i++) {
					item = images.get(i);

					// Each picture is decoded again from its source at up to MAX_IMAGE_SIZE, not
					// taken from the preview bitmap, and then rendered offscreen with its own
					// filter.
					Bitmap bitmap = ImageTools.decodeFile(item.sourcePath, MAX_IMAGE_SIZE, getApplicationContext());

					image.setImage(bitmap);

					FilterItem fi = filters.get(item.filterIndex);
					image.setFilter(fi.getFilter());

					String path;
					try {
						path = App.TEMP_PATH + File.separatorChar + System.currentTimeMillis() + EXT;

						Bitmap target = image.toBitmapWithFilterApplied(image.getSource());

						ImageTools.save(target, path, MAX_IMAGE_BYTES);

						target.recycle();
						// filteredPath is set only after the file is written, so a failure stops
						// the loop, leaves later pictures without output, and reports the error
						// through what 0.
						item.filteredPath = path;
					} catch (Exception e) {
						e.printStackTrace();

						handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_save_image)));
						return;
					}

				}

				// Reached only when every picture was written, which leads handleMessage to open
				// the publish screen.
				handler.sendEmptyMessage(HANDLER_COMPLETE);
			}

		});

	}

	private void startAlbumsActivity() {
		String path;
		ArrayList<String> tmp = new ArrayList<>();
		// Existing paths are passed as the picker's preselection; the add tile is left out by the
		// empty-path check.
		for (int i = 0; i < images.size(); i++) {
			path = images.get(i).sourcePath;
			if (!TextUtils.isEmpty(path))
				tmp.add(path);
		}

		// onActivityResult accepts only request code 1, the value passed here.
		AlbumActivity.start(this, tmp, 1);
	}

	/**
	 * Launches this screen with the extras onCreate reads on a fresh start; a null context is
	 * ignored.
	 */
	public static void start(Context context, ArrayList<ImageItem> images, int publishType, TopicItem selectedTopic, boolean isDenyChangeTopic) {
		if (context == null)
			return;

		Intent intent = new Intent(context, ImageFiltersActivity.class);
		intent.putParcelableArrayListExtra("source_file", images);
		intent.putExtra("result", publishType);
		intent.putExtra("data", selectedTopic);
		intent.putExtra("deny_change_topic", isDenyChangeTopic);
		context.startActivity(intent);
	}

	private class GallaryAdapterImpl extends RecyclerView.Adapter<GallaryItemViewHolder> {

		private final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(100)
				.imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.default_square_small).showImageOnFail(R.drawable.default_square_small)
				.showImageOnLoading(R.drawable.default_square_small).build();

		@Override
		public int getItemCount() {
			synchronized (images) {
				return images.size();
			}
		}

		@Override
		public void onBindViewHolder(GallaryItemViewHolder holder, int position) {
			synchronized (images) {
				ImageItem itemData = images.get(position);

				if (itemData.state == 0) {
					holder.img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					holder.img.setImageResource(R.drawable.icon_add1);
				} else {
					holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);

					// The thumbnail is loaded again only when this holder last showed a different
					// path, so notifyDataSetChanged does not reload unchanged thumbnails.
					if (holder.itemData == null || TextUtils.isEmpty(holder.itemData.sourcePath)
							|| !holder.itemData.sourcePath.equals(itemData.sourcePath)) {
						String path = ImageDownloader.Scheme.FILE.wrap(itemData.sourcePath);
						ImageLoader.getInstance().displayImage(path, holder.img, options);
					}
				}

				// In delete mode, real pictures show a delete button instead of the selection
				// border, and the add tile is never deletable.
				if (isDeleteMode && itemData.state != 0) {
					ViewTools.setViewVisibility(holder.viewBorder, View.GONE);
					ViewTools.setViewVisibility(holder.btnDelete, View.VISIBLE);
				} else {
					ViewTools.setViewVisibility(holder.viewBorder, currentImage != position ? View.GONE : View.VISIBLE);
					ViewTools.setViewVisibility(holder.btnDelete, View.GONE);
				}

				// Tags hold the bound position, which the holder's click handlers use as the index
				// into images.
				holder.img.setTag(Integer.valueOf(position));
				holder.btnDelete.setTag(Integer.valueOf(position));

				holder.itemData = itemData;
			}
		}

		@Override
		public GallaryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new GallaryItemViewHolder(View.inflate(getApplicationContext(), R.layout.image_filters_gallary_item, null));
		}
	}

	private class GallaryItemViewHolder extends RecyclerView.ViewHolder implements OnClickListener, OnLongClickListener {

		ImageView img;
		View viewBorder;
		ImageButton btnDelete;

		ImageItem itemData;

		public GallaryItemViewHolder(View itemView) {
			super(itemView);

			Resources r = getResources();
			int width = r.getDimensionPixelSize(R.dimen.shine_image_filter_gallary_item_width);
			int height = r.getDimensionPixelSize(R.dimen.shine_image_filter_gallary_item_height);
			itemView.setLayoutParams(new ViewGroup.LayoutParams(width, height));

			img = (ImageView) itemView.findViewById(R.id.image);
			img.setOnClickListener(this);
			img.setOnLongClickListener(this);

			btnDelete = (ImageButton) itemView.findViewById(R.id.delete);
			btnDelete.setOnClickListener(this);

			viewBorder = itemView.findViewById(R.id.border);
			viewBorder.setBackgroundResource(R.drawable.album_filter_selected_bg);
		}

		@Override
		public void onClick(View view) {
			NBSEventTrace.onClickEvent(view);

			// A thumbnail tap exits delete mode if it is on, otherwise loads that picture into the
			// preview.
			if (view == img) {
				if (isDeleteMode) {
					isDeleteMode = false;
					adapterGallary.notifyDataSetChanged();
				} else {
					int index = (int) view.getTag();
					loadImage(index);
				}
			} else if (view == btnDelete) {
				// Removes the tagged picture, then puts the add tile back when the list is short
				// of four and no longer ends with one, for example [A, B, C, D] minus B gives [A,
				// C, D, add].
				int index = (int) view.getTag();
				synchronized (images) {
					images.remove(index);

					int size = images.size();
					if (size > 0 && size < MAX_SELECTED && images.get(size - 1).state != 0) {
						images.add(new ImageItem(0));
					}

					// With no pictures left, the preview is cleared on the UI queue and the strip
					// resets to the first filter; otherwise the first remaining picture is loaded.
					if (isImageEmpty()) {
						currentImage = -1;
						viewImage.post(new Runnable() {

							@Override
							public void run() {
								viewImage.onDestroy();
								sourceRcyecled();
								viewImage.setVisibility(View.GONE);

								SelectableItemView item;
								int count = containerFilter.getChildCount();
								for (int i = 0; i < count; i++) {
									item = (SelectableItemView) containerFilter.getChildAt(i);
									item.setSelected(i == 0);
								}
							}
						});
					} else {
						currentImage = 0;
						loadImage(currentImage);
					}

					adapterGallary.notifyDataSetChanged();
				}
			}

		}

		@Override
		public boolean onLongClick(View v) {
			// The first long press enters delete mode; returning false later leaves the press
			// unconsumed, so the click handler runs and turns delete mode off.
			if (!isDeleteMode) {
				isDeleteMode = true;
				adapterGallary.notifyDataSetChanged();
			} else {
				return false;
			}

			return true;
		}
	}
}
