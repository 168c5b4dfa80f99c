package elmevan.drawable;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * The image loader's rounded bitmap drawable, which can also be painted in one color.
 */
public class RoundedDrawable extends RoundedBitmapDisplayer.RoundedDrawable {

	public RoundedDrawable(Bitmap bitmap, int cornerRadius, int margin) {
		super(bitmap, cornerRadius, margin);
	}

	/**
	 * Paints the rounded shape in color wherever the bitmap is opaque. The alpha is set apart
	 * through setAlpha.
	 */
	public void setColor(int color) {
		setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
	}
}
