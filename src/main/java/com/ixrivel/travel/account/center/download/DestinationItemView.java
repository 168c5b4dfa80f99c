/*
 * Shows one offline destination row: cover image, names, size in megabytes and creation date, plus
 * a shade, a donut progress and a state label while the item is downloading, paused or
 * uncompressing. update reloads the static content only when a different Offline instance is
 * bound, so repeated refreshes of the same object redraw only the progress.
 */
package com.ixrivel.travel.account.center.download;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.download.Offline;

import elmevan.util.ViewTools;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DestinationItemView extends RelativeLayout{

	private ImageView imgCover;
	private TextView txtChineseName, txtEnglishName, txtSize, txtTip, txtProgressState;
	private View viewShade;
	private DonutProgress progress;
	private Offline data;

	private String templateSize;
	private SimpleDateFormat dateFormatter;
	private Date date;

	public DestinationItemView(Context context) {
		super(context);
		init(context);
	}
	public DestinationItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public DestinationItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.download_manager_destination_item, this, true);

		Resources res = context.getResources();

		templateSize = res.getString(R.string.download_manager_destination_item_size_template);
		// The date pattern comes from a resource and is read with a Chinese locale. One Date per
		// row is reused for each bound item.
		dateFormatter = new SimpleDateFormat(res.getString(R.string.download_manager_destination_item_tip_template), Locale.CHINA);
		date = new Date(System.currentTimeMillis());

		int padding = res.getDimensionPixelSize(R.dimen.padding_default);
		setPadding(padding, padding, padding, padding);
		setBackgroundColor(res.getColor(R.color.white));

		imgCover = (ImageView)findViewById(R.id.cover);
		txtChineseName = (TextView)findViewById(R.id.title);
		txtEnglishName = (TextView)findViewById(R.id.sub_title);
		txtSize = (TextView)findViewById(R.id.size);
		txtTip = (TextView)findViewById(R.id.tip);
		viewShade = findViewById(R.id.shade);
		progress = (DonutProgress)findViewById(R.id.progress);
		txtProgressState = (TextView)findViewById(R.id.state);
	}

	void update(Offline data, DisplayImageOptions options){
		// Null clears the texts and hides the shade; the updateProgress call below also hides the
		// state label.
		if(data == null){
			imgCover.setImageBitmap(null);
			txtChineseName.setText(null);
			txtEnglishName.setText(null);
			txtSize.setText(null);
			txtTip.setText(null);
			ViewTools.setViewVisibility(viewShade, View.GONE);
		}else{
			// An identity check: the controller changes shown instances in place, so progress
			// broadcasts skip reloading the image and texts.
			if(this.data != data){
				ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, options);
				date.setTime(data.createAt);
				txtChineseName.setText(data.chineseName);
				txtEnglishName.setText(data.englishName);
				// Bytes become whole megabytes by integer division, e.g. 5,767,168 → 5, put in
				// place of "$1" in the template.
				txtSize.setText(templateSize.replace("$1", String.valueOf(data.total / 1024 / 1024)));
				txtTip.setText(dateFormatter.format(date));
			}
		}
		updateProgress(data);
		this.data = data;
	}
	void updateProgress(Offline data){
		// 3: completed, 4: error, 7: deleted
		if(data == null || data.state == 3 || data.state == 4 || data.state == 7){
			ViewTools.setViewVisibility(viewShade, View.GONE);
			txtProgressState.setText(null);
			ViewTools.setViewVisibility(txtProgressState, View.GONE);
		}else{
			if(data.state == 1){ // downloading
				// States 1 and 5 show download progress and state 2 shows uncompress progress. Any
				// other state leaves the shade, ring and label as they were.
				progress.setProgress(data.getDownloadProgress());
				ViewTools.setViewVisibility(viewShade, View.VISIBLE);
				txtProgressState.setText(R.string.downloading);
				ViewTools.setViewVisibility(txtProgressState, View.VISIBLE);
			}else if(data.state == 5){ // paused
				progress.setProgress(data.getDownloadProgress());
				ViewTools.setViewVisibility(viewShade, View.VISIBLE);
				txtProgressState.setText(R.string.download_pause);
				ViewTools.setViewVisibility(txtProgressState, View.VISIBLE);
			}else if(data.state == 2){ // uncompressing
				progress.setProgress(data.getUncompressProgress());
				ViewTools.setViewVisibility(viewShade, View.VISIBLE);
				txtProgressState.setText(R.string.uncompressing);
				ViewTools.setViewVisibility(txtProgressState, View.VISIBLE);
			}
		}
	}
}
