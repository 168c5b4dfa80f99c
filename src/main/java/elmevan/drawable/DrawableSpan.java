package elmevan.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
 * Draws the spanned text on a background drawable, with padding around the text. Subclasses give
 * the drawable; getDrawable is asked on every draw.
 */
public abstract class DrawableSpan extends ReplacementSpan {

	private final int paddingLeft;
	private final int paddingTop;
	private final int paddingRight;
	private final int paddingBottom;

	public DrawableSpan(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
		this.paddingLeft = paddingLeft;
		this.paddingTop = paddingTop;
		this.paddingRight = paddingRight;
		this.paddingBottom = paddingBottom;
	}

	public abstract Drawable getDrawable();

	/**
	 * Text width plus the left and right padding. The line is made tall enough for the top and
	 * bottom padding.
	 */
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		if (fm != null) {
			Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
			fm.ascent = metrics.ascent - paddingTop;
			fm.top = metrics.top - paddingTop;
			fm.descent = metrics.descent + paddingBottom;
			fm.bottom = metrics.bottom + paddingBottom;
		}
		return Math.round(paint.measureText(text, start, end)) + paddingLeft + paddingRight;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		int width = Math.round(paint.measureText(text, start, end));
		Drawable drawable = getDrawable();
		if (drawable != null) {
			drawable.setBounds((int) x, y + metrics.ascent - paddingTop, (int) x + width + paddingLeft + paddingRight, y + metrics.descent + paddingBottom);
			drawable.draw(canvas);
		}
		canvas.drawText(text, start, end, x + paddingLeft, y, paint);
	}
}
