/*
 * Keeps translation history as one Gson JSON record per line in a file in the app cache directory.
 * saveHistory appends a record, getHistory parses every line and trims the file once it passes
 * MAX_SIZE, and clear deletes the file.
 */
package com.ixrivel.travel.summary.translate.logic;

import android.text.TextUtils;

import com.networkbench.com.google.gson.Gson;
import com.ixrivel.travel.App;
import com.ixrivel.travel.summary.translate.TranslationItemBean;

import elmevan.util.FileTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TranslationHistory {
	private static final String CACHE_NAME = "TranslationHistory";
	private static final int MAX_SIZE = 50;
	private static final int OVER_MAX_SIZE_REDUCE_COUNT = 10;

	/**
	 * 添加记录
	 * 
	 * @param translationBean
	 */
	public static void saveHistory(TranslationItemBean translationBean) {
		// The leading newline separates records, so the file starts with an empty line that
		// getHistory skips.
		String json = "\n" + new Gson().toJson(translationBean);
		FileTools.writeFile(getHistoryFile(), json, true);
	}

	/**
	 * 获取最新翻译记录
	 */
	public static List<TranslationItemBean> getHistory() {
		List<TranslationItemBean> list;
		try {
			String history = FileTools.readString(getHistoryFile(), true);
			list = new ArrayList<TranslationItemBean>();
			if (!TextUtils.isEmpty(history)) {
				Gson gson = new Gson();
				String[] arr = history.split("\n");
				TranslationItemBean item;
				for (String str : arr) {
					try {
						if (!TextUtils.isEmpty(str)) {
							// A line that fails to parse is logged and skipped, and entries with
							// an empty translated text are dropped.
							item = gson.fromJson(str,
									TranslationItemBean.class);
							if (!TextUtils.isEmpty(item.text)) {
								list.add(item);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				int size = list.size();
				// Past the limit, only the newest entries are kept, for example 55 entries become
				// subList(15, 55), the last 40, which are then written back without the append
				// flag.
				if (size > MAX_SIZE) {
					list = list.subList(size - MAX_SIZE
							+ OVER_MAX_SIZE_REDUCE_COUNT, size);
					StringBuilder writeInfo = new StringBuilder();
					for (TranslationItemBean itemBean : list) {
						writeInfo.append("\n").append(gson.toJson(itemBean));
					}
					FileTools.writeFile(getHistoryFile(),
							writeInfo.toString());
				}
			}

		} catch (Exception e) {
			// Any read failure yields an empty list.
			e.printStackTrace();
			list = new ArrayList<TranslationItemBean>();
		}
		return list;
	}

	private static String getHistoryFile() {
		return App.getApp().getCacheDir().getAbsolutePath() + "/" + CACHE_NAME;
	}

	public static void clear() {
		File file = new File(getHistoryFile());
		if (file.exists()) {
			file.delete();
		}
	}

}
