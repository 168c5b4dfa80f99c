package elmevan.widget.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.io.InputStream;

import elmevan.util.FileTools;

/**
 * A progress indicator that plays, over and over, the GIF given by android:src in its layout.
 * Without one it is a plain spinning ProgressBar, so layouts may hand it out as either.
 */
public class GifMovieView extends ProgressBar {

	private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

	private Movie movie;
	private long movieStart;

	public GifMovieView(Context context) {
		super(context);
	}

	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int resId = attrs.getAttributeResourceValue(ANDROID_NAMESPACE, "src", 0);
		if (resId != 0) {
			InputStream is = getResources().openRawResource(resId);
			try {
				movie = Movie.decodeStream(is);
			} finally {
				FileTools.close(is);
			}
			// Movie draws in software only.
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (movie == null) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
		movie.draw(canvas, (getWidth() - movie.width()) / 2f, (getHeight() - movie.height()) / 2f);
		invalidate();
	}
}
