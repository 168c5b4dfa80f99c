/*
 * Shows one image full screen in a zoomable view. The source comes from the "source_file" extra on
 * a fresh start, or from the saved state after recreation; an empty source closes the activity at
 * once. Sources starting with "http" load asynchronously through ImageLoader, with this activity
 * as both the loading and the progress listener. Any other source is decoded here into a bitmap
 * that the activity owns and recycles in onDestroy. A confirmed single tap closes the screen.
 */
package elmevan.system;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.travel.App;

import elmevan.util.ImageTools;
import elmevan.widget.TouchImageView;

public class ImagePreviewActivity extends BaseActivity implements ImageLoadingListener, ImageLoadingProgressListener {
    private TouchImageView viewPreview;
    /**
     * Set only for local files; remote images are held by ImageLoader instead.
     */
    private Bitmap bmPic;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        setContentView(root);

        viewPreview = new TouchImageView(this);
        viewPreview.setOnDoubleTapListener(new GestureImpl());
        root.addView(viewPreview);

        // onSaveInstanceState writes the path under the same key, so a recreated activity reloads
        // the same image.
        if (savedInstanceState == null) {
            path = getIntent().getStringExtra("source_file");
        } else {
            path = savedInstanceState.getString("source_file");
        }
        if (TextUtils.isEmpty(path)) {
            finish();
        } else {
            // "http" also matches "https". FIT_CENTER is used while loading, then
            // onLoadingComplete switches to CENTER_INSIDE.
            if (path.startsWith("http")) {
                viewPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.getInstance().displayImage(path, viewPreview, App.IMAGE_LOADER_COVER_SQUARE_LARGE_OPTIONS, this, this);
            } else {
                if (path.startsWith("file://")) {
                    path = path.substring(7);
                }
                try {
                    viewPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // The limit 1920 is passed to the decoder. On OutOfMemoryError the error is
                    // logged and sent to the analytics service, and the activity finishes.
                    bmPic = ImageTools.decodeFile(path, 1920, getApplicationContext());
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    ELog.e(e);
                    MobclickAgent.reportError(this, e);
                    finish();
                }
                // Runs after a failed decode as well, when bmPic is still null.
                viewPreview.setImageBitmap(bmPic);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("source_file", path);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Only a bitmap decoded here is recycled, and only once.
        if (bmPic != null && !bmPic.isRecycled()) {
            bmPic.recycle();
        }
        super.onDestroy();
    }

    public static void start(Context context, String path) {
        if (context != null) {
            Intent intent = new Intent(context, ImagePreviewActivity.class);
            intent.putExtra("source_file", path);
            context.startActivity(intent);
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    /**
     * The loaded image is shown with CENTER_INSIDE, the same as local files.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        viewPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
        ELog.w("Progress:" + current + "/" + total);
    }

    /**
     * Registered as the double-tap listener, so a single tap is confirmed only when no second tap
     * follows, which keeps double taps for zooming.
     */
    private class GestureImpl extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            finish();
            return false;
        }
    }
}
