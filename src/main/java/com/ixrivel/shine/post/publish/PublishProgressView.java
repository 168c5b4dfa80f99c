/*
 * Shows the progress of the current publish in a banner, but the bar is only an estimate.
 * initialize sums the image file sizes and turns them into a number of ticks. A Timer thread then
 * sends a message every 200 ms, and the Handler callback moves the bar on the Handler's thread
 * until it reaches realMax, about 9/10 of the bar. update reads the PublishData carried by service
 * intents. A start intent begins the estimate only when realMax is 0. Later intents, by their
 * state, change the icon or fail, cancel or finish the banner. Finishing fills the bar, notifies
 * the listener and hides the banner after 2 seconds. Failing shows retry and delete, which restart
 * PublishService or delete the image files.
 */
package com.ixrivel.shine.post.publish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.ViewTools;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class PublishProgressView extends LinearLayout
implements View.OnClickListener, Handler.Callback {

  private PublishData data;

  /**
   * This is the intended visibility, set from outside through setCurrentVisibility.
   * updateCurrentVisibility applies it, forcing GONE when there is no data.
   */
  private int currentVisibility;
  /**
   * Estimate units: each 10 KiB is assumed to take 30 ms, the bar ticks every 200 ms, and the
   * finished banner stays up for 2000 ms.
   */
  private final int ONE_UNIT_BYTES = 10 * 1024;
  private final int ONE_UNIT_DURATION = 30;
  private final int UPDATE_PROGRESS_INTERVAL = 200;
  private final int COMPLETE_CLOSE_DELAY = 2000;

  private ImageView imgIcon;
  private TextView txtMessage;
  private View btnRetry;
  private View btnDelete;
  private ProgressBar barProgress;

  private final int HANDLER_UPDATE_PROGRESS = 0;
  private final int HANDLER_COMPLETE = 1;
  private final int HANDLER_FAILED = 2;
  /**
   * Created on the thread that builds the view. Timer ticks post to it, so the bar changes on that
   * thread and not on the timer thread.
   */
  private final Handler handler;
  private Timer timer;

  /**
   * The tick count at which the timer stops. 0 means no estimate is running, and it is what lets a
   * start intent call initialize again.
   */
  private int realMax;
  private final DisplayImageOptions iconOptions;

  public interface OnCompleteListener {
    public void onComplete();
  }

  private OnCompleteListener onCompleteListener;

  public PublishProgressView(Context context) {
    this(context, null);
  }

  public PublishProgressView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PublishProgressView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    currentVisibility = View.GONE;

    handler = new Handler(this);

    DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
    optionsBuilder.cacheOnDisk(true);
    optionsBuilder.displayer(new RoundedBitmapDisplayer(getResources().
        getDimensionPixelSize(R.dimen.radius_small)));
    optionsBuilder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
    optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
    iconOptions = optionsBuilder.build();
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.shine_publish_progress, this, true);

    setOrientation(VERTICAL);

    imgIcon = (ImageView) findViewById(R.id.icon);
    txtMessage = (TextView) findViewById(R.id.message);

    btnRetry = findViewById(R.id.retry);
    btnRetry.setOnClickListener(this);

    btnDelete = findViewById(R.id.delete);
    btnDelete.setOnClickListener(this);

    barProgress = (ProgressBar) findViewById(R.id.progress_publish);
  }

  /**
   * Needs data.images to be non-empty, since the first image sets the icon.
   */
  public void initialize() {
    updateCurrentVisibility();

    if (data == null) {
      return;
    }

    btnRetry.setVisibility(View.GONE);
    btnDelete.setVisibility(View.GONE);
    txtMessage.setText(R.string.shine_publish_uploading);
    barProgress.setProgressDrawable(getResources().getDrawable(R.drawable.shine_publish_progress_uploading));

    updateIcon(data.images.get(0));
    long totalBytes = 0, currentBytes = 0;
    for (ImageItem i : data.images) {
      File file = new File(i.sourcePath);
      // File.length returns 0 for a missing file, so such an image adds nothing to the estimate.
      long length = file.length();
      totalBytes += length;
      if (i.state == ImageItem.STATE_FINISH) {
        currentBytes += length;
      }
    }

    int units;
    long duration;

    // Estimated progress: each unit of bytes takes a fixed duration; the bar max leaves headroom of 1/9
    units = (int) (totalBytes / ONE_UNIT_BYTES);
    duration = units * ONE_UNIT_DURATION;
    realMax = (int) (duration / UPDATE_PROGRESS_INTERVAL);
    int max = realMax * 10 / 9;
    ELog.i("Bytes:" + totalBytes + " Units:" + units + " Duration:" + duration + " Max:" + realMax + "/" + max);

    // Images already in STATE_FINISH are converted the same way, so the bar starts at their share
    // of the total.
    units = (int) (currentBytes / ONE_UNIT_BYTES);
    duration = units * ONE_UNIT_DURATION;
    int current = (int) (duration / UPDATE_PROGRESS_INTERVAL);
    ELog.d("Bytes:" + currentBytes + " Units:" + units + " Duration:" + duration + " Current:" + current);

    barProgress.setMax(max);
    barProgress.setProgress(current);

    timer = new Timer();
    // The first tick comes after one interval, and every tick adds 1 to the progress.
    timer.scheduleAtFixedRate(new ProgressUpdateTask(), UPDATE_PROGRESS_INTERVAL, UPDATE_PROGRESS_INTERVAL);
  }

  /**
   * Returns the PublishData last read from the intent. While realMax is non-zero, start intents
   * are ignored, so a repeated start does not reset a running estimate.
   */
  public PublishData update(Intent intent, boolean isStart) {
    if (isStart) {
      if (realMax == 0) {
        data = intent.getParcelableExtra("data");
        initialize();
      }
    } else {
      data = intent.getParcelableExtra("data");
      // 2: uploading, 6: failed, 7: canceled, 5: finished
      if (data.state == 2) {
        for (ImageItem i : data.images) {
          // The icon follows whichever image is uploading; if several are, the last one in the
          // list wins.
          if (i.state == ImageItem.STATE_UPLOADING) {
            updateIcon(i);
          }
        }
      } else if (data.state == 6) {
        onFailed();
      } else if (data.state == 7) {
        // Cancelling stops the timer, hides the banner and clears realMax, with no message shown.
        if (timer != null) {
          timer.cancel();
          timer = null;
        }
        currentVisibility = View.GONE;
        setVisibility(View.GONE);
        barProgress.setMax(0);
        barProgress.setProgress(0);
        realMax = 0;
      } else if (data.state == 5) {
        // The publish counts as a success only when the image list is non-null and every image is
        // STATE_FINISH.
        boolean isSuccessed = data != null && data.images != null;
        if (!isSuccessed) {
          onFailed();
          return data;
        }
        for (ImageItem i : data.images) {
          if (i.state != ImageItem.STATE_FINISH) {
            isSuccessed = false;
            break;
          }
        }
        if (isSuccessed) {
          onComplete();
        } else {
          onFailed();
        }
      }
    }
    return data;
  }

  private void updateIcon(ImageItem itemData) {
    String iconPath = "file://" + itemData.sourcePath;
    ImageLoader.getInstance().displayImage(iconPath, imgIcon, iconOptions);
  }

  private void updateCurrentVisibility() {
    if (data == null) {
      currentVisibility =  View.GONE;
    }
    ViewTools.setViewVisibility(this, currentVisibility == View.VISIBLE ? View.VISIBLE : View.GONE);
  }

  /**
   * Runs on the Handler's thread. It stops the timer once realMax is reached, leaving the bar
   * short of max until the result arrives.
   */
  private void onUpdateProgress() {
    barProgress.setProgress(barProgress.getProgress() + 1);
    if (barProgress.getProgress() >= realMax && timer != null) {
      timer.cancel();
      timer = null;
    }
  }

  /**
   * Listeners are notified at once, while the hide and the reset of realMax wait
   * COMPLETE_CLOSE_DELAY.
   */
  public void onComplete() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    txtMessage.setText(R.string.shine_publish_success);
    barProgress.setProgress(barProgress.getMax());
    btnRetry.setVisibility(View.GONE);
    btnDelete.setVisibility(View.GONE);

    if (onCompleteListener != null) {
      onCompleteListener.onComplete();
    }

    handler.postDelayed(new Runnable() {

      @Override
      public void run() {
        currentVisibility = View.GONE;
        setVisibility(View.GONE);
        barProgress.setMax(0);
        barProgress.setProgress(0);
        realMax = 0;
      }
    }, COMPLETE_CLOSE_DELAY);
  }

  /**
   * Fills a 100/100 bar with the failed drawable. Clearing realMax lets a later start intent
   * initialize again, which restores the uploading drawable.
   */
  public void onFailed() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    txtMessage.setText(R.string.shine_publish_failed);
    barProgress.setProgressDrawable(getResources().getDrawable(R.drawable.shine_publish_progress_failed));
    barProgress.setMax(100);
    barProgress.setProgress(100);
    btnRetry.setVisibility(View.VISIBLE);
    btnDelete.setVisibility(View.VISIBLE);
    realMax = 0;
  }

  @Override
  public void onClick(View v) {
    Context context = getContext();
    BaseActivity host = context instanceof BaseActivity ? (BaseActivity) context : null;
    // Clicks are ignored when there is no draft or the context is not a live BaseActivity.
    if (data == null || host == null || host.isDestroy()) {
      return;
    }

    if (v == btnRetry) {
      if (!App.PHONE.isNetworkAvailable()) {
        BaseActivity.showToast(host, R.string.err_network, Toast.LENGTH_SHORT);
        return;
      }
      // Retry passes the same draft back to PublishService under "data", the same extra that
      // update reads.
      Intent intent = new Intent(context, PublishService.class);
      intent.putExtra("data", data);
      context.startService(intent);
    } else if (v == btnDelete) {
      delete();
    }
  }

  /**
   * Hides the banner and deletes the source file of each image. It then clears both this view's
   * draft and the static PublishService.data.
   */
  private void delete() {
    if (data == null) {
      return;
    }
    currentVisibility = View.GONE;
    ViewTools.setViewVisibility(this, currentVisibility);

    if (data.images != null) {
      File file;
      for (ImageItem item : data.images) {
        file = new File(item.sourcePath);
        if (file.exists()) {
          file.delete();
        }
      }
    }

    data = PublishService.data = null;
  }

  public int getCurrentVisibility() {
    return currentVisibility;
  }

  public void setCurrentVisibility(int currentVisibility) {
    this.currentVisibility = currentVisibility;
  }

  /**
   * True while the banner is meant to be shown, whether it is uploading, finished or failed.
   */
  public boolean isBusying() {
    return currentVisibility == View.VISIBLE;
  }

  private class ProgressUpdateTask extends TimerTask {

    @Override
    public void run() {
      // Runs on the Timer thread, so it only sends a message and never touches views itself.
      handler.sendEmptyMessage(HANDLER_UPDATE_PROGRESS);
    }
  }

  @Override
  public boolean handleMessage(Message msg) {
    if (msg.what == HANDLER_UPDATE_PROGRESS) {
      onUpdateProgress();
    } else if (msg.what == HANDLER_COMPLETE) {
      onComplete();
    } else if (msg.what == HANDLER_FAILED) {
      onFailed();
    }
    // Returning true marks every message as handled, including unknown what codes.
    return true;
  }

  public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
    this.onCompleteListener = onCompleteListener;
  }
}
