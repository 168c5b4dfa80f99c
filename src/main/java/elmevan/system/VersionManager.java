/*
 * Checks for a newer app version through the Umeng update agent and leads the user through
 * download and install with one reusable confirm dialog. checkUpdate registers this as the
 * listener and starts the check. onUpdateReturned parses the returned version into latest,
 * compares it with current, parsed from BaseApplication.VERSION, and posts a result code to
 * handler. handleMessage then shows the prompt and tells the listener. The update button installs
 * a file already downloaded or starts a download, and its end reopens the dialog to offer install
 * or retry. The two version arrays can be saved to and restored from an instance-state bundle.
 */
package elmevan.system;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.ixrivel.travel.R;

import elmevan.widget.dialog.ConfirmMoreContentDialog;

import java.io.File;

public class VersionManager implements View.OnClickListener, Handler.Callback, UmengUpdateListener, UmengDownloadListener {
	
	public static interface OnEventListener {
		public void onCheckVersionComplete(int state);
	}
	
	/**
	 * These codes serve both as Handler message codes and as the state passed to
	 * onCheckVersionComplete.
	 */
	public static final int RESULT_NO_UPDATE = 0;
	public static final int RESULT_PROPMT_UPDATE = 1;
	
	private final String KEY_CURRENT = "current";
	private final String KEY_LAEST = "laest";
	
	/**
	 * Four numeric parts each, such as 2.3.1.0. The constructor reads four parts of VERSION, so
	 * fewer parts or a non-number throws.
	 */
	private int[] current = new int[4];
	private int[] latest = new int[4];
	/**
	 * The Handler is bound to the creating thread's looper, so results from the update callback
	 * are posted here and the dialog is shown on that thread.
	 */
	private final Handler handler = new Handler(this);
	
	private boolean showNoUpdateTip;
	private BaseActivity host;
	private ConfirmMoreContentDialog dialog;
	private Button btnUpdate;
	private Button btnCancel;
	
	private OnEventListener eventListener;
	private UpdateResponse info;
	
	public VersionManager(BaseActivity host, boolean showNoUpdateTip, OnEventListener eventListener) {
		this.host = host;
		this.showNoUpdateTip = showNoUpdateTip;
		this.eventListener = eventListener;
		dialog = new ConfirmMoreContentDialog(host);
		dialog.getTitle().setVisibility(View.VISIBLE);
		// The dialog cannot be cancelled, so it closes only through the dismiss calls in onClick.
		dialog.setCancelable(false);
		btnUpdate = dialog.getOk();
		btnUpdate.setOnClickListener(this);
		btnCancel = dialog.getCancel();
		btnCancel.setOnClickListener(this);
		// split takes a regex, so the dot is escaped.
		String[] ss = BaseApplication.VERSION.split("\\.");
		for (int i = 0; i < current.length; i++) {
			current[i] = Integer.parseInt(ss[i]);
		}
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Values are copied into the existing arrays. The bundle must hold arrays of at least four
		// ints, as written by onSaveInstanceState.
		int[] ii = savedInstanceState.getIntArray(KEY_CURRENT);
		for (int i = 0; i < current.length; i++) {
			current[i] = ii[i];
		}
		ii = savedInstanceState.getIntArray(KEY_LAEST);
		for (int i = 0; i < latest.length; i++) {
			latest[i] = ii[i];
		}
	}
	
	public void onSaveInstanceState(Bundle outState) {
		outState.putIntArray(KEY_CURRENT, current);
		outState.putIntArray(KEY_LAEST, latest);
	}
	
	@Override
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
		// info is stored before the status is checked; the dialog text and the download and
		// install calls later read it.
		info = updateInfo;
		if (updateStatus == 0 && updateInfo != null && !TextUtils.isEmpty(info.version)) {
			String[] ss = info.version.split("\\.");
			// Only the returned parts are written, so for 1.2.3 the fourth slot keeps its earlier
			// value.
			for (int i = 0; i < ss.length; i++) {
				latest[i] = Integer.parseInt(ss[i]);
			}
			boolean _break = false;
			for (int i = 0; i < 3; i++) {
				if (latest[i] != current[i]) {
					_break = true;
					break;
				}
			}
			// the fourth version part flags a release that should be offered to the user
			if (_break && latest[3] == 1) {
				handler.sendEmptyMessage(RESULT_PROPMT_UPDATE);
			} else {
				ELog.i("No Update");
				handler.sendEmptyMessage(RESULT_NO_UPDATE);
			}
		} else if (updateStatus == 1) {
			if (showNoUpdateTip) {
				BaseActivity.showToast(host, R.string.version_no_update, Toast.LENGTH_SHORT);
			}
			handler.sendEmptyMessage(RESULT_NO_UPDATE);
		} else if (updateStatus == 3) {
			handler.sendEmptyMessage(RESULT_NO_UPDATE);
		}
	}

	@Override
	public void OnDownloadStart() {
	}

	@Override
	public void OnDownloadUpdate(int progress) {
	}

	@Override
	public void OnDownloadEnd(int result, String file) {
		// Result 1 offers install and 0 offers retry; both reuse the dialog with info.updateLog.
		// Any other result shows nothing.
		if (result == 1) {
			dialog.getTitle().setText(R.string.version_need_install);
			dialog.getContent().setText(info.updateLog);
			btnCancel.setText(R.string.cancel);
			btnUpdate.setText(R.string.version_install);
			dialog.show();
		} else if (result == 0) {
			dialog.getTitle().setText(R.string.version_download_retry);
			dialog.getContent().setText(info.updateLog);
			btnCancel.setText(R.string.cancel);
			btnUpdate.setText(R.string.version_install_fail);
			dialog.show();
		}
	}

	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		if (view == btnUpdate) {
			if (host == null) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			// A file the agent already holds for info is installed directly. Otherwise a download
			// starts with this as the listener, so OnDownloadEnd reopens the dialog.
			File file = UmengUpdateAgent.downloadedFile(host, info);
			if (file == null) {
				UmengUpdateAgent.setDownloadListener(this);
				UmengUpdateAgent.startDownload(host, info);
			} else {
				UmengUpdateAgent.startInstall(host, file);
			}
			dialog.dismiss();
		} else if (view == btnCancel) {
			dialog.dismiss();
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	public void checkUpdate() {
		UmengUpdateAgent.setUpdateListener(this);
		UmengUpdateAgent.update(host);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == RESULT_PROPMT_UPDATE) {
			// When the host is gone, the prompt is dropped and the listener is not called.
			if (host == null || host.isDestroyed) {
				return true;
			}
			dialog.getTitle().setText(R.string.version_need_update);
			dialog.getContent().setText(info.updateLog);
			btnCancel.setText(R.string.ignore);
			btnUpdate.setText(R.string.download);
			try {
				dialog.show();
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
				ELog.e(e);
				MobclickAgent.reportError(host, e);
				return true;
			}
		}
		// Reached for RESULT_NO_UPDATE and after a prompt is shown successfully.
		if (eventListener != null) {
			eventListener.onCheckVersionComplete(msg.what);
		}
		return true;
	}
	
	public String getCurrentVersion() {
		return current[0] + "." + current[1] + "." + current[2] + "." + current[3];
	}
	
	public String getLatestVersion() {
		return latest[0] + "." + latest[1] + "." + latest[2] + "." + latest[3];
	}

}
