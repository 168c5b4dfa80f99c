/*
 * Draws a horizontal divider along the bottom or top edge with a small triangular notch, centered
 * trianglepaddingLeft pixels from the left and pointing away from that edge. Fields set in init or
 * by the setters feed onDraw directly. Only setTrianglepaddingLeft requests a redraw, so the other
 * setters' changes show on the next draw.
 */
package com.ixrivel.travel.poi.list.filter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.ixrivel.travel.R;

public class TriangleIndicator extends View {

	protected final Paint paint = new Paint();
	private final Path path = new Path();
	
	public int colorFill,colorDivider,colorBackground;
	public int triangleWidth, triangleHeight, trianglepaddingLeft, dividerWidth;
	public boolean isTop = true; // 默认指向上方; 
	
	
	public TriangleIndicator(Context context) {
		super(context);
		init(context);
	}
	
	public TriangleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public TriangleIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		Resources res = getResources();
		colorDivider = res.getColor(R.color.main);
		colorFill = res.getColor(R.color.grey_lv6);
		triangleWidth = res.getDimensionPixelSize(R.dimen.padding_large);
		triangleHeight = res.getDimensionPixelSize(R.dimen.padding_medium);
		trianglepaddingLeft = 200;
		dividerWidth = 2;
	}

	
	@Override
    protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		path.reset();
		// 以下函数用来进行三角形的绘制
		int StartX = trianglepaddingLeft - triangleWidth/2;
		int StartY = 0;
		int middleX = trianglepaddingLeft;
        int middleY = 0;
        int endX = trianglepaddingLeft + triangleWidth/2;
		int endY = 0;
		// Pointing up puts the base on the bottom edge and the apex triangleHeight above it;
		// otherwise the base lies on the top edge and the apex triangleHeight below it.
		if (isTop) {
			StartY = height;
			endY = StartY;
			middleY = StartY - triangleHeight;
		} else {
			StartY = 0;
			endY = 0;
			middleY = StartY + triangleHeight;
		}
		
		// The fill is skipped when colorFill equals -1, leaving only the two sides and the
		// divider.
		if (colorFill != -1) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(colorFill);
			path.moveTo(StartX, StartY);
			path.lineTo(middleX, middleY);
			path.lineTo(endX, endY);
			canvas.drawPath(path, paint);
		}
		
		paint.setColor(colorDivider);
		paint.setStyle(Paint.Style.FILL);
		// The triangle sides use half the divider stroke; with the default of 2, integer division
		// gives 1.
		paint.setStrokeWidth(dividerWidth/2);
		paint.setAntiAlias(true);
		if (isTop) {
			canvas.drawLine(StartX, StartY, middleX, middleY, paint);
			canvas.drawLine(middleX, middleY, endX, endY, paint);
		} else {
			canvas.drawLine(StartX, StartY, middleX, middleY, paint);
			canvas.drawLine(middleX, middleY, endX, endY, paint);
		}
		paint.setStrokeWidth(dividerWidth);
		// The divider runs from each view edge to the triangle's base ends, leaving the base
		// itself open so the sides join the line.
		canvas.drawLine(0, StartY, StartX, StartY, paint);
		canvas.drawLine(endX, StartY, width, endY, paint);
    }
	
	/**
	 * 三角形方向; 
	 * @param status true 表示指向上方，反之指向下方;
	 */
	public void setTriangleOrientation(boolean status) {
	    this.isTop = (status);
	}
	
	/**
	* 三角形左侧的padding值；
	*/
	public void setTrianglepaddingLeft(int left) {
	    this.trianglepaddingLeft = left;
	    invalidate();
	}
	
	/**
	 * 设置三角形填充色；
	 * @param fillColor
	 */
	public void setColorFill(int fillColor) {
		this.colorFill = fillColor;
	}
	
	/**
	 * 设置分割线颜色；
	 * @param dividerColor
	 */
	public void setColorDivider(int dividerColor) {
		this.colorDivider = dividerColor;
	}
	
	/**
	 * 设定三角形大小；
	 * @param triangleWidth 底边长
	 * @param triangleHeight 高
	 */
	public void setTriangleSize(int triangleWidth, int triangleHeight) {
		this.triangleWidth = triangleWidth;
		this.triangleHeight = triangleHeight;
	}
}
