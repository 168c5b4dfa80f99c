package elmevan.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Image span drawn centred on the text of its line instead of on the baseline.
 */
public class VerticalCenterImageSpan extends ImageSpan {

	public VerticalCenterImageSpan(Context context, int resourceId) {
		super(context, resourceId);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable drawable = getDrawable();
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		// Middle of the text: the baseline moved by half the ascent plus descent.
		int center = y + (metrics.descent + metrics.ascent) / 2;
		int transY = center - drawable.getBounds().height() / 2;
		canvas.save();
		canvas.translate(x, transY);
		drawable.draw(canvas);
		canvas.restore();
	}
}
