/*
 * Renders one publishing task as a list row with a cover image, creation time, status line,
 * progress bar and retry button. update() shows the cover at the task's current progress index,
 * then sets the bar, text, colour and button visibility from the task's state. The retry listener
 * resets the stored task, redraws the row from the same Draft, then calls the backstage await. The
 * package fields format and options are read by update(), so format must be set before the first
 * update().
 */
package com.ixrivel.travel.backstage;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.publish.PublishBackstageExecutor;

import elmevan.backstage.BackstageTask;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

import java.text.SimpleDateFormat;

public class DraftItemView extends RelativeLayout {

	Draft						data;

	SimpleDateFormat			format;
	DisplayImageOptions			options;

	private int					colorStatusNormal;
	private int					colorStatusError;
	private String				templateProgress;
	/**
	 * Starts null, so the first update() always loads an image.
	 */
	private String				displayedUrl;

	private TextView			txtTime, txtStatus;
	private ImageView			imgPic;
	private ProgressBar			barProgress;
	private Button				btnRetry;

	public DraftItemView(Context context) {
		super(context);
		init(context);
	}

	public DraftItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DraftItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.draft_item, this, true);

		Resources res = context.getResources();
		// The template's $1 and $2 placeholders are replaced in update() with the current cover
		// number and the cover count.
		templateProgress = context.getString(R.string.shine_publish_draft_publishing_template);
		colorStatusNormal = res.getColor(R.color.text_grey_dark);
		colorStatusError = res.getColor(R.color.main);

		txtTime = (TextView) findViewById(R.id.item_title);
		imgPic = (ImageView) findViewById(R.id.pic);
		barProgress = (ProgressBar) findViewById(R.id.progress);
		txtStatus = (TextView) findViewById(R.id.item_sub_title);
		btnRetry = (Button) findViewById(R.id.retry);
		btnRetry.setOnClickListener(onRetryClickListener);
	}

	void update(Draft data) {
		// data.progress must be a valid index into covers, or get fails before anything is drawn.
		String currentUrl = data.shine.covers.get(data.progress).url;
		// The image is reloaded only when the cover URL differs from the one last displayed, so
		// repeated status refreshes do not reload the same picture.
		if (!currentUrl.equals(displayedUrl)) {
			ImageLoader.getInstance().displayImage(currentUrl, imgPic, options);
			displayedUrl = currentUrl;
		}

		// 任务状态：1 执行中，2 出错，3 完成，其余为等待
		if (data.task.state == 1) {
			// The text counts from one, but the bar uses requestProgress: progress 1 with 4 covers
			// reads "2" of "4", while the bar may show another value.
			int total = data.shine.covers.size();
			barProgress.setMax(total);
			barProgress.setProgress(data.requestProgress);
			String status = templateProgress.replace("$1", String.valueOf(data.progress + 1)).replace("$2", String.valueOf(total));
			txtStatus.setText(status);
			txtStatus.setTextColor(colorStatusNormal);
			ViewTools.setViewVisibility(btnRetry, View.GONE);
		}
		else if (data.task.state == 2) {
			barProgress.setMax(data.shine.covers.size());
			barProgress.setProgress(data.requestProgress);
			txtStatus.setText(R.string.shine_publish_draft_failed_tip);
			txtStatus.setTextColor(colorStatusError);
			ViewTools.setViewVisibility(btnRetry, View.VISIBLE);
		}
		else if (data.task.state == 3) {
			// A finished task shows a full bar (1 of 1), whatever the cover count.
			barProgress.setMax(1);
			barProgress.setProgress(1);
			txtStatus.setText(R.string.shine_publish_draft_finish);
			txtStatus.setTextColor(colorStatusNormal);
			ViewTools.setViewVisibility(btnRetry, View.GONE);
		}
		else {
			barProgress.setMax(data.shine.covers.size());
			barProgress.setProgress(data.requestProgress);
			txtStatus.setText(R.string.shine_publish_draft_waiting);
			txtStatus.setTextColor(colorStatusNormal);
			ViewTools.setViewVisibility(btnRetry, View.GONE);
		}

		// The time text is set only when a different Draft instance arrives, including the first
		// call; refreshing with the same object skips reformatting.
		if (this.data == null || this.data != data) {
			txtTime.setText(format.format(data.shine.createAt));
		}
		this.data = data;
	}

	private final OnClickListener	onRetryClickListener	= new SyncOnClickListener() {

																@Override
																public void handleEvent(View v) {
																	// data is read at click time and is null until
																	// update() has run, in which case the click does
																	// nothing.
																	BackstageTask task = data == null ? null : data.task;
																	if (task != null) {
																		// Zeroing state moves the task into update()'s
																		// waiting branch; the fields are reset before saving
																		// so the stored record and the redrawn row agree.
																		task.state = 0;
																		task.executeAt = 0;
																		task.executeCount = 0;
																		BackstageTask.saveOutOfRangeGroupIfExist(task, App.backstage.db);
																		DraftItemView.this.update(data);
																		// Called last, after the reset task has been saved.
																		App.backstage.await(PublishBackstageExecutor.class.getName());
																	}
																}

															};
}
