/*
 * Compresses a list of draft images on a new background thread. Each result is written as a
 * randomly named .jpg under the draft folder for the current uuid. Before compressing, each
 * image's photo location is copied onto its bean. Beans that compress get their new file path and
 * are collected; failures are counted. The listener hears the failure count first, then receives
 * the collected beans.
 */
package com.ixrivel.travel.shine.wanfa.main;

import android.content.Context;

import com.easemob.util.LatLng;
import com.ixrivel.travel.shine.wanfa.bean.ShineWanfaDraftImageBean;
import com.ixrivel.travel.shine.wanfa.draft.DraftController;
import com.ixrivel.travel.shine.wanfa.util.ShineUtil;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.StatisticsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 在子线程中压缩处理指图文件
 * 
 */
public class WanfaImageCompressController {

	private WanfaImageCompressListener wanfaImageCompressListener;
	private String uuid;

	/**
	 * Set this before start, because the worker thread reads uuid to build the draft path.
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void start(Context context, List<ShineWanfaDraftImageBean> list) {
		new ImageDisposeTask(context, list).start();
	}

	private class ImageDisposeTask extends Thread {
		private Context context;
		private final List<ShineWanfaDraftImageBean> list;
		private List<ShineWanfaDraftImageBean> resultList = new ArrayList<ShineWanfaDraftImageBean>();

		private ImageDisposeTask(Context context, List<ShineWanfaDraftImageBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public void run() {
			int errorCount = 0;
			try {
				String RESIZED_DIR = DraftController.getDraftPath(uuid);
				File f = new File(RESIZED_DIR);
				if (!f.exists()) {
					f.mkdirs();
				}
				for (ShineWanfaDraftImageBean img : list) {
					try {
						getLatLngFromPhoto(img);
						// The random name is appended straight to the draft path, with no
						// separator added here.
						String newFile = RESIZED_DIR + UUID.randomUUID().toString() + ".jpg";
						boolean result = ShineUtil.compressImage(context.getApplicationContext(), img.sourceFile, newFile);
						if (!result) {
							StatisticsUtil.statistics(StatisticsBuilder.topicDetail.uploadPic, "error", "compressImageFailed");
							errorCount++;
							// A failed compression leaves the bean out of the results, with its
							// file field unchanged.
							continue;
						}
						img.file = newFile;
						resultList.add(img);
					} catch (Exception e) {
						e.printStackTrace();
						errorCount++;
						StatisticsUtil.statistics(StatisticsBuilder.topicDetail.uploadPic, "error", "catchException = " + e.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 统计catch到的错误
				StatisticsUtil.statistics(StatisticsBuilder.topicDetail.uploadPic, "error", "catchAllException = " + e.toString());
			}

			// Example: with 5 images and 2 failures, "2个文件处理失败。" is sent first, then the done
			// callback gets the 3 beans that succeeded; both run on this worker thread.
			if (errorCount > 0 && wanfaImageCompressListener != null) {
				wanfaImageCompressListener.onWanfaError(errorCount + "个文件处理失败。");
			}

			if (wanfaImageCompressListener != null) {
				wanfaImageCompressListener.onWanfaImageCompressDone(resultList);
			}
		}

	}

	private static void getLatLngFromPhoto(ShineWanfaDraftImageBean img) {
		LatLng latlng = ShineUtil.getPhotoLocation(img.sourceFile);
		if (latlng != null) {
			img.lat = latlng.latitude;
			img.lng = latlng.longitude;
			// lat and lng are copied even when one is zero, but hasPicLoc is set only when both
			// are non-zero, and it is never cleared here.
			if (img.lat != 0 && img.lng != 0) {
				img.hasPicLoc = true;
			}
		}
	}

	public void setWanfaImageCompressListener(WanfaImageCompressListener wanfaImageCompressListener) {
		this.wanfaImageCompressListener = wanfaImageCompressListener;
	}

	public static interface WanfaImageCompressListener {
		public void onWanfaError(String errorMsg);

		public void onWanfaImageCompressDone(List<ShineWanfaDraftImageBean> paths);
	}

}
