/*
 * Offers a bottom popup with camera, album and cancel buttons, and runs a photo through capture or
 * selection and then a square crop, leaving the result in a cache file. The host activity must be
 * set with setHost and must forward its onActivityResult, save and restore calls, since cameraFile
 * and outputFile are the only record of the files while another activity runs. A camera result
 * crops cameraFile, an album result crops the returned URI, and a crop result leaves outputFile
 * for getOutputFile. A non-OK result deletes both files through clean.
 */
package com.ixrivel.travel.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.FileTools;

import java.io.File;
import java.io.IOException;

/**
 * 上传图片时处理图片选取的View。
 * host是处理相关请求码请使用{@link onActivityResult}
 *
 */
public class PickPictureView extends FrameLayout implements Animation.AnimationListener, View.OnClickListener {

	/**
	 * Request codes the host must pass back unchanged to onActivityResult, where they select the
	 * next step.
	 */
	public static final int REQUEST_CODE_CAMERA = 0;
	public static final int REQUEST_CODE_CROP = 1;
	public static final int REQUEST_CODE_PICK = 2;

	private final String EXT = ".jpg";

	private final String KET_CAMERA_FILE = "camera_file";
	private final String KET_OUTPUT_FILE = "output_file";

	/**
	 * Width and height in pixels asked of the crop activity, so the cropped picture is 180 by 180.
	 */
	protected final int SIZE = 180;

	protected BaseActivity host;

	protected View popupLayer;

	protected View btnCamera;
	protected View btnAlbum;
	protected View btnCancel;

	protected Animation animIn;
	protected Animation animOut;

	/**
	 * True from the start to the end of either popup animation; show, hide and touch closing do
	 * nothing while it is set, so a second animation cannot start over a running one.
	 */
	protected boolean play;

	/**
	 * cameraFile receives the camera shot and outputFile the cropped picture; both are null until
	 * created and are set back to null by clean.
	 */
	protected File cameraFile;
	protected File outputFile;

	public PickPictureView(Context context) {
		this(context, null, 0);
	}

	public PickPictureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressWarnings("deprecation")
	public PickPictureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The view listens to both animations so that onAnimationStart and onAnimationEnd can
		// drive play and visibility.
		animIn = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
		animIn.setAnimationListener(this);
		animOut = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
		animOut.setAnimationListener(this);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.pick_pic, this, true);

		this.popupLayer = findViewById(R.id.container);
		this.btnCamera = findViewById(R.id.camera);
		this.btnCamera.setOnClickListener(this);
		this.btnAlbum = findViewById(R.id.album);
		this.btnAlbum.setOnClickListener(this);
		this.btnCancel = findViewById(R.id.cancel);
		this.btnCancel.setOnClickListener(this);
	}

	/**
	 * 请调用此函数才能保存拍摄的或裁剪好的图片，避免丢失。
	 * 
	 * @param outState
	 */
	public void onSaveInstanceState(Bundle outState) {
		// Paths are stored as strings, and a null file writes no key at all.
		if (cameraFile != null) {
			outState.putString(KET_CAMERA_FILE, cameraFile.getAbsolutePath());
		}
		if (outputFile != null) {
			outState.putString(KET_OUTPUT_FILE, outputFile.getAbsolutePath());
		}
	}

	/**
	 * 请调用此函数才能恢复拍摄的或裁剪好的图片，避免丢失。
	 * 
	 * @param savedInstanceState
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		String path = savedInstanceState.getString(KET_CAMERA_FILE);
		// A missing key gives null, which TextUtils.isEmpty treats as empty, so an absent path
		// leaves the field as it was.
		if (!TextUtils.isEmpty(path)) {
			cameraFile = new File(path);
		}
		path = savedInstanceState.getString(KET_OUTPUT_FILE);
		if (!TextUtils.isEmpty(path)) {
			outputFile = new File(path);
		}
	}

	/**
	 * host可以直接把{@link Activity#onActivityResult(int, int, Intent)}的参数传过来
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, for any of the three codes, deletes the temporary
		// files, so a cancelled crop also removes the camera shot.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA) {
				try {
					// The camera wrote straight into cameraFile, so its result carries no data and
					// that file's URI is what gets cropped.
					crop(Uri.fromFile(cameraFile));
				} catch (IOException e) {
					ELog.e(e);
					e.printStackTrace();
				}
			} else if (requestCode == REQUEST_CODE_CROP) {
				// The crop activity has already written into outputFile; nothing more happens
				// here, and the host reads the result through getOutputFile.
				ELog.w("Output:" + (outputFile == null ? null : outputFile.getAbsolutePath()));
			} else if (requestCode == REQUEST_CODE_PICK) {
				// A pick result without an Intent has no URI to crop, so it is handled like a
				// cancel.
				if (data == null) {
					clean();
				} else {
					try {
						crop(data.getData());
					} catch (IOException e) {
						ELog.e(e);
						e.printStackTrace();
					}
				}
			}
		} else {
			clean();
		}
	}

	/**
	 * 图片裁剪
	 * 
	 * @param input
	 */
	protected void crop(Uri input) throws IOException {
		// Each crop gets a new file in the app cache folder, named by the current millisecond
		// count plus .jpg, and the cache folder is created if it is missing.
		outputFile = new File(App.CACHE_PATH, String.valueOf(System.currentTimeMillis()) + EXT);
		if (!outputFile.getParentFile().exists()) {
			outputFile.getParentFile().mkdirs();
		}
		Uri uri = Uri.fromFile(outputFile);

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(input, "image/*");
		// The crop activity is told to write into outputFile's URI, and its result comes back
		// under REQUEST_CODE_CROP.
		intent.putExtra("output", uri);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例，这里设置正方形
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", SIZE);
		intent.putExtra("outputY", SIZE);
		try {
			host.startActivityForResult(intent, REQUEST_CODE_CROP);
		} catch (ActivityNotFoundException e) {
			MobclickAgent.reportError(host, getClass().getName() + "\n" + App.PHONE.toString() + "\n"
					+ "corp() Line:156 Exception:" + e.getMessage());
		}
	}

	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		if (view == btnCancel) {
			hide();
		} else if (view == btnCamera) {
			// Each button first starts the closing animation; hide does nothing if an animation is
			// already running.
			hide();
			try {
				// The target file must exist before the camera starts, and its path is kept in
				// cameraFile so the result handler can find the photo.
				cameraFile = new File(App.CACHE_PATH, String.valueOf(System.currentTimeMillis()) + EXT);
				FileTools.createFile(cameraFile, true);
				boolean success = BaseActivity.obtainPictureByCamera(host, REQUEST_CODE_CAMERA,
						Uri.fromFile(cameraFile));
				// A false return means no camera app could be started, so the failure is reported
				// and shown as a toast.
				if (!success) {
					MobclickAgent.reportError(host.getApplicationContext(), "无法使用拍照功能:" + App.PHONE.toString());
					BaseActivity.showToast(host, R.string.err_not_use_camera, Toast.LENGTH_SHORT);
				}
			} catch (IOException e) {
				ELog.e(e);
				e.printStackTrace();
			}
		} else if (view == btnAlbum) {
			hide();
			boolean success = BaseActivity.obtainPictureByLocal(host, REQUEST_CODE_PICK);
			if (!success) {
				MobclickAgent.reportError(host.getApplicationContext(), "无法选取本地照片:" + App.PHONE.toString());
				BaseActivity.showToast(host, R.string.err_not_pick_image, Toast.LENGTH_SHORT);
			}

		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * 清理存储在下来的文件
	 */
	public void clean() {
		// Files are deleted only if they exist, and both fields are cleared either way, so a
		// second call finds nothing to do.
		if (cameraFile != null && cameraFile.exists()) {
			cameraFile.delete();
		}
		cameraFile = null;

		if (outputFile != null && outputFile.exists()) {
			outputFile.delete();
		}
		outputFile = null;
	}

	public void show() {
		if (!play) {
			// The view is made visible before the slide-in starts so that the animation can be
			// seen; hiding leaves visibility to onAnimationEnd.
			setVisibility(View.VISIBLE);
			popupLayer.startAnimation(animIn);
		}
	}

	public void hide() {
		if (!play) {
			popupLayer.startAnimation(animOut);
		}
	}

	public boolean isPlay() {
		return play;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches this view is consumed, and when no animation is running it
		// closes the popup.
		if (!play) {
			hide();
		}
		return true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the slide-out hides the view, and both animations clear play when they end.
		if (animation == animOut) {
			setVisibility(View.GONE);
		}
		play = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		play = true;
	}

	public File getOutputFile() {
		return outputFile;
	}

	public BaseActivity getHost() {
		return host;
	}

	public void setHost(BaseActivity host) {
		this.host = host;
	}
}
