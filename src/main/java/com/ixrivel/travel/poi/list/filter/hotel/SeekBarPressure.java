package com.ixrivel.travel.poi.list.filter.hotel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixrivel.travel.R;

import elmevan.system.ELog;

import java.math.BigDecimal;

/**
 * 双滑块范围选择条
 */
public class SeekBarPressure extends View {

    /**
     * 左滑块是否被Touch
     */
    private static final int CLICK_ON_LOW = 1;
    /** 右滑块是否被Touch */

    private static final int CLICK_ON_HIGH = 2;
    /** 在滑块以外的低区域 */
    private static final int CLICK_IN_LOW_AREA = 3;
    /** 在滑块以外的高区域 */
    private static final int CLICK_IN_HIGH_AREA = 4;
    /** 在滑块以外的区域 */
    private static final int CLICK_INVAILD = 0;
    /** not in the range */
    private static final int CLICK_OUT_AREA = 5;

    /** Center positions of the low and high sliders */
    private double offsetLow = 0;
    private double offsetHigh = 0;
    private static final int[] STATE_NORMAL    = {};
    /**
     * The pressed state also requires window focus.
     */
    private static final int[] STATE_PRESSED   = { android.R.attr.state_pressed,
                                                   android.R.attr.state_window_focused };

    private Drawable     drawableNotScrollBarBg;
    private Drawable     drawableHasScrollBarBg;
    private Drawable     drawableThumbDefault;
    private Drawable     drawableThumbSelected;
    private Drawable     drawableThumbLow;
    private Drawable     drawableThumbHigh;

    /** The high and low ends of the total length */
    private int         mDistance = 0;

    /** Top margin should account for"half control frame"+background size difference */
    private int         mThumbMarginTop = 0;

    /** Pressed (finger press point or slide) is within the scope of the slider area mark */
    private int         mFlag = 0;

    /**
     * 进度监听接口
     */
    private OnSeekBarChangeListener mBarChangeListener;

    /** Positioned at top and bottom of the coordinates of the slider, the height and width of the progress bar */
    private int scollBarHeight, scollBarWidth, thumbHeight, thumbWidth;

    /** Default left slider position */
    private double defaultScreenLow = 0.00;

    /** 默认右滑块的位置 */
    private double defaultScreenHigh = 100.00;

    /** Modify the size of a filter for left and right sliding blocks, respectively, the need to identify monitor slider change */
    private boolean isEdit = false;

    public SeekBarPressure(Context context) {
        super(context);
        init();
    }

    public SeekBarPressure(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeekBarPressure(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化数据
     */
    private void init() {
        Resources res = getResources();
        drawableNotScrollBarBg = new ColorDrawable(res.getColor(R.color.divider));
        drawableHasScrollBarBg = new ColorDrawable(res.getColor(R.color.main));
        drawableThumbDefault = res.getDrawable(R.drawable.icon_poi_list_price_grey);
        drawableThumbSelected = res.getDrawable(R.drawable.icon_poi_list_price_red);
        // Low and high start out as the same Drawable instance, so a state change on one shows on
        // both thumbs; that is why the touch handler also sets state on both source drawables.
        drawableThumbLow = drawableThumbDefault;
        drawableThumbHigh = drawableThumbDefault;
        drawableThumbLow.setState(STATE_NORMAL);
        drawableThumbHigh.setState(STATE_NORMAL);
        scollBarHeight = 3;
        thumbWidth = drawableThumbLow.getIntrinsicWidth();
        thumbHeight = drawableThumbLow.getIntrinsicHeight();
    }

    /**
     * Scroll bar rendering
     */
    @Override
    protected void onDraw(Canvas canvas) {
        scollBarWidth = getWidth();
        ELog.e("low = " + offsetLow + ", high = " + offsetHigh);
        // Calculate the height of the progress bar midpoint

        int scollBarY = mThumbMarginTop + thumbHeight / 2 - scollBarHeight / 2;
        // The bar is centred on the thumb. For example, a margin of 0, thumbHeight 40 and bar
        // height 3 give y 19 to 22.
        int scollBarHeightDown = scollBarY + scollBarHeight;

        // Percentage formula: starting position / (total length - Thumb length) * 100%

        // 形如进度条“[====|===]”显示10%进度的长度
        double progressLow = formatDouble(((offsetLow - thumbWidth / 2)) * 100 / mDistance);
        double progressHigh = formatDouble(((offsetHigh - thumbWidth / 2)) * 100 / mDistance);

        // The track runs between the extreme thumb centres, not across the full width.
        drawableNotScrollBarBg.setBounds(thumbWidth / 2, scollBarY, scollBarWidth - thumbWidth / 2, scollBarHeightDown);
        drawableNotScrollBarBg.draw(canvas);
        // The full range 0 to 100 counts as "no filter": both thumbs use the default drawable and
        // no highlight is drawn. Any narrower range uses the selected drawable and fills the span
        // between the thumb centres.
        if(progressLow == 0 && progressHigh == 100){
            drawableThumbLow = drawableThumbDefault;
            drawableThumbHigh = drawableThumbDefault;
        } else {
            drawableHasScrollBarBg.setBounds((int) offsetLow, scollBarY, (int) offsetHigh, scollBarHeightDown);
            drawableHasScrollBarBg.draw(canvas);
            drawableThumbLow = drawableThumbSelected;
            drawableThumbHigh = drawableThumbSelected;
        }
        
        drawableThumbLow.setBounds((int) (offsetLow - thumbWidth / 2), mThumbMarginTop,
                (int) (offsetLow + thumbWidth / 2), mThumbMarginTop + thumbHeight);
        drawableThumbLow.draw(canvas);
        drawableThumbHigh.setBounds((int) (offsetHigh - thumbWidth / 2), mThumbMarginTop,
                (int) (offsetHigh + thumbWidth / 2), mThumbMarginTop + thumbHeight);
        drawableThumbHigh.draw(canvas);

        // The listener is told on every redraw, not only on touch. isEdit stays true after
        // setProgressLow or setProgressHigh until the next ACTION_DOWN that has a listener, so
        // values set in code are not echoed back through onProgressChanged.
        if (mBarChangeListener != null && !isEdit) {
            mBarChangeListener.onProgressChanged(this, progressLow, progressHigh);
        }
    }

    /**
     * Rewrite onMeasure
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int withOut = measureWidth(widthMeasureSpec);
        scollBarWidth = withOut;
        int newDistance = withOut - thumbWidth;
        // Offsets are set up from the stored percentages while no track length is known yet, so
        // later re-measures keep the thumbs where the user left them. The two assignments above are
        // overwritten here; only mDistance carries over from them.
        if(mDistance == 0){
            offsetHigh = withOut - thumbWidth / 2;
            offsetLow = thumbWidth / 2;
            mDistance = newDistance;
            // This maps the stored percentages to centres. With mDistance 260 and thumbWidth 40,
            // 0% gives 20 and 100% gives 280.
            offsetLow = formatDouble((defaultScreenLow / 100) * mDistance) + thumbWidth / 2;
            offsetHigh = formatDouble((defaultScreenHigh / 100) * mDistance) + thumbWidth / 2;
        } else if (newDistance != mDistance) {
            offsetLow = formatDouble((offsetLow - thumbWidth / 2) * newDistance / mDistance) + thumbWidth / 2;
            offsetHigh = formatDouble((offsetHigh - thumbWidth / 2) * newDistance / mDistance) + thumbWidth / 2;
            mDistance = newDistance;
        }
        // The extra 2 px sit below the thumb. Height ignores the height spec.
        int height = thumbHeight + mThumbMarginTop + 2;
        setMeasuredDimension(withOut, height);
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // The width is always taken from the spec size, whatever the mode.
        return specSize;
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 100;
        if (specMode == MeasureSpec.EXACTLY) {
            // Exact size
            result = specSize;
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Move and select state of background also moved
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mBarChangeListener != null) {
                mBarChangeListener.onProgressBefore();
                isEdit = false;
            }
            // thumb表示在该区域，移动MOVE时才有效果
            mFlag = getAreaFlag(event);
            if(mFlag == CLICK_ON_LOW){
                // 移动前也能有选中效果
                drawableThumbLow.setState(STATE_PRESSED);
                drawableThumbDefault.setState(STATE_PRESSED);
                drawableThumbSelected.setState(STATE_PRESSED);
            } else if(mFlag == CLICK_ON_HIGH){
                // 移动前也能有选中效果
                drawableThumbHigh.setState(STATE_PRESSED);
                drawableThumbDefault.setState(STATE_PRESSED);
                drawableThumbSelected.setState(STATE_PRESSED);
            } else if(mFlag == CLICK_IN_LOW_AREA){
                // 移动前也能有选中效果
                drawableThumbLow.setState(STATE_PRESSED);
                drawableThumbDefault.setState(STATE_PRESSED);
                drawableThumbSelected.setState(STATE_PRESSED);
                // The tapped x is clamped to the range of valid centres, from thumbWidth/2 to
                // thumbWidth/2 + mDistance.
                if(event.getX() < 0 || event.getX() <= thumbWidth / 2){
                    offsetLow = thumbWidth / 2;
                }else if(event.getX() > scollBarWidth - thumbWidth / 2){
                    offsetLow = thumbWidth / 2 + mDistance;
                }else{
                    offsetLow = formatDouble(event.getX());
                }
            } else if(mFlag == CLICK_IN_HIGH_AREA)
            {
                // 移动前也能有选中效果
                drawableThumbHigh.setState(STATE_PRESSED);
                drawableThumbDefault.setState(STATE_PRESSED);
                drawableThumbSelected.setState(STATE_PRESSED);
                // No lower clamp is needed here, because this area lies right of the midpoint
                // between the thumbs.
                if (event.getX() >= scollBarWidth - thumbWidth / 2) {
                    offsetHigh = mDistance + thumbWidth / 2;
                } else{
                    offsetHigh = formatDouble(event.getX());
                }
            }

            refresh();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A drag moves a thumb only when ACTION_DOWN landed on that thumb. Taps in the low or
            // high area move the thumb once on DOWN and are not followed by MOVE.
            if (mFlag == CLICK_ON_LOW) {
                if(event.getX() < 0 || event.getX() <= thumbWidth / 2){
                    offsetLow = thumbWidth / 2;
                }else if(event.getX() >= scollBarWidth - thumbWidth / 2){
                    offsetLow = mDistance + thumbWidth / 2;
                    // Dragging low to the right end carries high along with it, so low never
                    // passes high.
                    offsetHigh = offsetLow;
                } else {
                    offsetLow = formatDouble(event.getX());
                    // Low scroll bar value is not less than or equal to high scroll bar
                    if (offsetHigh - offsetLow <= 0) {
                        // If low crosses high, high follows low but stays capped at the rightmost
                        // centre.
                        offsetHigh = offsetLow > mDistance + thumbWidth / 2 ? mDistance + thumbWidth / 2
                                : offsetLow;
                    }
                }
            } else if (mFlag == CLICK_ON_HIGH) {
                if (event.getX() < thumbWidth / 2) {
                    offsetHigh = thumbWidth / 2;
                    offsetLow = thumbWidth / 2;
                } else if (event.getX() > scollBarWidth - thumbWidth / 2) {
                    offsetHigh = mDistance + thumbWidth / 2;
                } else {
                    offsetHigh = formatDouble(event.getX());
                    // High scroll bar value is not less than or equal to low scroll bar
                    if (offsetHigh - offsetLow <= 0) {
                        // If high crosses low, low follows high but stays floored at the leftmost
                        // centre.
                        offsetLow = offsetHigh < thumbWidth / 2 ? thumbWidth / 2 : offsetHigh;
                    }
                }
            }
            refresh();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Pressed the ball status is restored, if no role
            drawableThumbLow.setState(STATE_NORMAL);
            drawableThumbHigh.setState(STATE_NORMAL);
            drawableThumbDefault.setState(STATE_NORMAL);
            drawableThumbSelected.setState(STATE_NORMAL);
            if (mBarChangeListener != null) {
                mBarChangeListener.onProgressAfter();
            }
        }
        // Every event is consumed so the view keeps getting MOVE and UP for the gesture.
        return true;
    }

    /**
     * 判断当前点击的那个范围
     */
    public int getAreaFlag(MotionEvent event) {
        int top = mThumbMarginTop;
        int bottom = mThumbMarginTop + thumbHeight;
        // The low thumb is tested first, so when both thumbs overlap the touch picks low.
        if (event.getY() >= top && event.getY() <= bottom
                // ________________O__||_____________________
                // Touch on the low slider
                && event.getX() >= (offsetLow - thumbWidth / 2) && event.getX() <= (offsetLow + thumbWidth / 2)) {
            return CLICK_ON_LOW;
        } else if (event.getY() >= top && event.getY() <= bottom
                && event.getX() >= (offsetHigh - thumbWidth / 2) && event.getX() <= (offsetHigh + thumbWidth / 2)) {
            return CLICK_ON_HIGH;
        } else if (event.getY() >= top && event.getY() <= bottom
                   // ||________________________O________|____________________
                   // left of the low slider, or between the low slider and
                   // the midpoint of both sliders
                   && (event.getX() >= 0 && event.getX() < offsetLow - thumbWidth / 2 || event.getX() > offsetLow + thumbWidth / 2
                       && event.getX() <= (offsetHigh + offsetLow) / 2)) {
            return CLICK_IN_LOW_AREA;
        } else if (event.getY() >= top && event.getY() <= bottom
                   // ||________________________|____O_______|_____________________
                   // between the midpoint and the high slider, or right of the high slider
                   && (event.getX() > (offsetHigh + offsetLow) / 2
                       && event.getX() < offsetHigh - thumbWidth / 2 || event.getX() > offsetHigh + thumbWidth / 2
                       && event.getX() <= scollBarWidth)) {
            return CLICK_IN_HIGH_AREA;
        } else if (event.getX() >= 0 && event.getX() <= scollBarWidth && event.getY() >= top && event.getY() <= bottom) {
            return CLICK_INVAILD;
        } else {
            return CLICK_OUT_AREA;
        }
    }

    private void refresh() {
        this.invalidate();// 重画
    }

    /**
     * 设置左滑块位置
     * 
     * @param progressLow
     *            从0-100，得到占用整个Scollbar的百分比
     */
    public void setProgressLow(int progressLow) {
        defaultScreenLow = progressLow;
        // A percentage of 0 to 100 is mapped to a centre offset. For example, 25 with mDistance
        // 260 and thumbWidth 40 gives 65 + 20 = 85. It is also stored so the first measure can use
        // it.
        offsetLow = formatDouble((progressLow / 100.0) * mDistance) + thumbWidth / 2;
        isEdit = true;
        refresh();
    }

    /**
     * 设置右滑块位置
     * 
     * @param progressHigh
     *            从0-100，得到占用整个Scollbar的百分比
     */
    public void setProgressHigh(int progressHigh) {
        defaultScreenHigh = progressHigh;
        offsetHigh = formatDouble((progressHigh / 100.0) * mDistance) + thumbWidth / 2;
        isEdit = true;
        refresh();
    }

    /**
     * 移动事件监听
     * 
     * @param mListener
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener mListener) {
        this.mBarChangeListener = mListener;
    }

    /**
     * 定义监听接口
     */
    public interface OnSeekBarChangeListener {
        /**
         * Progress values run from 0 to 100 with two decimals. onProgressBefore fires on
         * ACTION_DOWN, and onProgressAfter fires on ACTION_UP or ACTION_CANCEL.
         */
        public void onProgressChanged(SeekBarPressure seekBarPressure, double progressLow, double progressHigh);
        public void onProgressBefore();
        public void onProgressAfter();
    }

    /** 保留两位小数 */
    public static double formatDouble(double pDouble) {
        // new BigDecimal(double) takes the exact binary value, so a halfway case whose binary
        // value lies just below the half, such as 1.005, rounds down to 1.0.
        BigDecimal bd = new BigDecimal(pDouble);
        BigDecimal bd1 = bd.setScale(2, BigDecimal.ROUND_HALF_UP);// ROUND_HALF_UP四舍五入
        pDouble = bd1.doubleValue();
        return pDouble;
    }
}
