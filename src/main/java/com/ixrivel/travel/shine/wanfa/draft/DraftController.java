/*
 * Thin static front over DraftDb for listing, saving, counting, updating, looking up and deleting
 * drafts. Deleting also removes the draft's own folder under the external cache directory, and
 * getDraftPath builds that folder's path from the uuid.
 */
package com.ixrivel.travel.shine.wanfa.draft;

import android.text.TextUtils;

import com.ixrivel.travel.App;
import com.ixrivel.travel.shine.wanfa.draft.bean.DraftBean;

import elmevan.util.FileTools;

import java.io.File;
import java.util.List;

public class DraftController {

	public static List<DraftBean> getDraftList() {
		return DraftDb.getDraftList();
	}

	public static void saveToDraft(DraftBean bean) {
		DraftDb.insert(bean);
	}

	public static int getDraftCount() {
		return DraftDb.getDraftCount();
	}

	public static void uidateDraft(DraftBean bean) {
		DraftDb.update(bean);
	}

	/**
	 * The uuid wins: when it is non-empty, data is ignored even if the uuid lookup finds nothing.
	 * When both are empty the result is null.
	 */
	public static DraftBean getDraftDetail(String uuid, String data) {
		if (!TextUtils.isEmpty(uuid)) {
			return DraftDb.getDraftByTopicUUId(uuid);
		} else if (!TextUtils.isEmpty(data)) {
			return DraftDb.getDraftByTopicId(data);
		}

		return null;
	}

	/**
	 * Looks up by topic id alone, through the data branch of getDraftDetail.
	 */
	public static boolean hasDraft(String topicId) {
		if (TextUtils.isEmpty(topicId))
			return false;

		return getDraftDetail(null, topicId) != null;
	}

	public void syncDraft() {

	}

	public void stopSyncDraft() {

	}

	public static void delDraft(String uuid) {
		if (!TextUtils.isEmpty(uuid)) {
			DraftDb.delete(uuid);
			// The database row goes first, then the files under the uuid's cache folder.
			FileTools.deleteAllFiles(new File(getDraftPath(uuid)));
		}
	}

	/**
	 * For example, uuid abc gives <externalCacheDir>/wanfa/abc/, with a trailing slash.
	 */
	public static String getDraftPath(String uuid) {
		return App.getApp().getExternalCacheDir() + "/wanfa/" + uuid + "/";
	}

	public static void update(DraftBean bean) {
		DraftDb.update(bean);
	}

}
