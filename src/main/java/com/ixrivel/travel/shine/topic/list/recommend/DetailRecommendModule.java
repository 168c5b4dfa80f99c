/*
 * A recommendation panel that stays hidden until loadData gets a non-empty list. It then deals the
 * items into two columns in turn. Each image that loads resizes itself to the column width, and
 * each load that finishes or fails lowers a shared countdown. When the countdown reaches zero the
 * columns are rebalanced. Clicking an item opens its topic and logs a statistic chosen by
 * fromType, so setFromType must run before the data arrives, because holders copy it when they are
 * created.
 */
package com.ixrivel.travel.shine.topic.list.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.ShineSingleActivity;
import com.ixrivel.travel.shine.topic.list.QingyoujiListActivity;
import com.ixrivel.travel.shine.wanfa.main.ShineApiController;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.ImageUtil;
import com.ixrivel.travel.util.StatisticsUtil;
import com.ixrivel.travel.util.StringUtil;

import java.util.List;

public class DetailRecommendModule extends LinearLayout implements View.OnClickListener {

	/**
	 * Class name of the screen hosting the panel; it picks the statistic in onClick and is copied
	 * into every holder that setData creates.
	 */
	private String fromType;
	private List<WanfaRecommendBean> list;
	private LayoutInflater inflater;
	/**
	 * The two columns, found in the inflated layout; index 0 takes items at even positions and
	 * index 1 takes items at odd positions.
	 */
	private LinearLayout[] waterfalls = new LinearLayout[2];
	private DisplayImageOptions avatarOpts;
	/**
	 * Loads feed images at full scale into an exactly sized view, cached on disk and decoded as
	 * RGB_565.
	 */
	private DisplayImageOptions imgOptions;
	private int marginTop;
	private int space;
	private int widthWidget;

	public DetailRecommendModule(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DetailRecommendModule(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DetailRecommendModule(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setVisibility(View.GONE);
		setOrientation(VERTICAL);
		setBackgroundColor(ContextCompat.getColor(context, R.color.grey_lv6));

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.shine_wanfa_recommend_module_new, this, true);
		waterfalls[0] = (LinearLayout) findViewById(R.id.waterfall1);
		waterfalls[1] = (LinearLayout) findViewById(R.id.waterfall2);
		avatarOpts = ImageUtil.buildMicroAvatarImageLoaderOption();
		imgOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.delayBeforeLoading(0)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		marginTop = getResources().getDimensionPixelOffset(R.dimen.padding_small);
		space = getResources().getDimensionPixelOffset(R.dimen.padding_medium);
		// Full screen width, used to work out the width of one column when an image is resized.
		widthWidget = context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 获取相关推荐榜单数据
	 */
	public void loadData(String type, String id) {
		// setData appends views without clearing the columns, so a second call after a successful
		// load only shows the panel again instead of adding duplicate items.
		if(list != null && list.size() != 0) {
			setVisibility(View.VISIBLE);
			return;
		}
		task.obtainData(type, id);
	}

	/**
	 * Field initializers run after the superclass constructor, so getContext() already returns the
	 * context here. The callback ignores a failed request, leaving the panel hidden.
	 */
	private ShineApiController.ObtainRecommendTopicListTask task = new ShineApiController.ObtainRecommendTopicListTask(getContext()) {
		protected void callback(List<WanfaRecommendBean> result, Exception error) {
			if(result != null && error == null) {
				setData(result);
			}
		}
	};

	private void setData(List<WanfaRecommendBean> list) {
		if(list == null || list.size() <= 0) {
			return;
		}
		this.list = list;
		int index = 0;
		// The countdown is reset and then raised once per item, so it equals the number of images
		// to wait for.
		count = 0;
		for(WanfaRecommendBean bean : list) {
			bean._index = index;
			count++;
			// Alternates columns: positions 0, 2, 4 go left and 1, 3, 5 go right. _index keeps the
			// position for the click statistic.
			LinearLayout layout = waterfalls[index++ % 2];
			ShineWanfaRecommendModuleItemHolder holder = new ShineWanfaRecommendModuleItemHolder(inflater, layout);
			holder.setFromType(fromType);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = marginTop;
			holder.itemView.setOnClickListener(this);
			holder.itemView.setTag(bean);
			layout.addView(holder.itemView, params);
			holder.bind(bean, avatarOpts, imgOptions, listener);
		}
		setVisibility(View.VISIBLE);
	}

	/**
	 * Number of item images whose load has not yet completed or failed; the listener below lowers
	 * it.
	 */
	private int count = 0;

	private ImageLoadingListener listener = new ImageLoadingListener() {
		public void onLoadingStarted(String imageUri, View view) {

		}
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			count--;
			if(count == 0) {
				resizeWaterfall();
			}
		}
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			try {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
				int w = loadedImage.getWidth();
				int h = loadedImage.getHeight();
				// Column width is the screen minus three gaps, halved. For example, 1080 px with a
				// 30 px gap gives (1080-90)/2 = 495. A 400×600 bitmap then gets a height of
				// 495*600/400 = 742.
				int width = (widthWidget - (space * 3)) / 2;
				params.height = (width * h) / w;
				view.setLayoutParams(params);
			} catch(Exception e) {
				e.printStackTrace();
			}
			count--;
			if(count == 0) {
				resizeWaterfall();
			}
		}
		public void onLoadingCancelled(String imageUri, View view) {

		}
    };

	private void resizeWaterfall() {
		// Waits 200 ms so the new image heights can be laid out before the column heights are
		// read.
		postDelayed(new Runnable() {
			public void run() {
				resizeWaterfallDo();
			}
		}, 200);
	}

	private void resizeWaterfallDo() {
		LinearLayout wf1 = waterfalls[0];
		LinearLayout wf2 = waterfalls[1];
		int h1 = wf1.getHeight();
		int h2 = wf2.getHeight();
		int z = Math.abs(h1 - h2);
		LinearLayout long1 = h1 > h2 ? wf1 : wf2;
		// When the heights are equal both names point at wf2, but z is 0, so the loop does not
		// run.
		LinearLayout long2 = h1 < h2 ? wf1 : wf2;
		// Move trailing items from the taller column to the shorter one while it narrows the gap
		while(z > 0 && long1.getChildCount() != 0) {
			View last = long1.getChildAt(long1.getChildCount() - 1);
			int h = last.getHeight() + marginTop;
			if(h < z) {
				long1.removeView(last);
				long2.addView(last);
				// A move of height h shortens one column and lengthens the other, so the gap
				// closes by 2h. For example, with a gap of 400 and an item of 150, the gap becomes
				// 100, and the next 150-high item stops the loop.
				z -= h * 2;
			} else {
				break;
			}
		}
		requestLayout();
	}

	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		WanfaRecommendBean bean = (WanfaRecommendBean) v.getTag();
		// Every return path pairs the trace enter call with onClickEventExit.
		if(bean == null) {
			NBSEventTraceEngine.onClickEventExit();
			return;
		}
		int topicId = StringUtil.parseInt(bean.topicId);
		// An id that does not parse to a positive number is ignored, and no topic is opened.
		if(topicId > 0) {
			if (ShineSingleActivity.class.getName().equals(fromType)) {
				StatisticsUtil.statistics(StatisticsBuilder.PicDetail.waterflow, "id", "topicId", bean._index);
			} else if (QingyoujiListActivity.class.getName().equals(fromType)) {
				StatisticsUtil.statistics(StatisticsBuilder.topicDetail.waterflow, "id", "topicId", bean._index);
			}
			QingyoujiListActivity.start(getContext(), topicId);
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	public void setFromType(String fromType) {
		this.fromType = fromType;
	}

}
