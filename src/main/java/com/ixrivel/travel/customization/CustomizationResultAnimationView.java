/*
 * Shows a count that falls from a larger number to a smaller one while a cursor view spins, then
 * hides itself. update() stores the two numbers, works out the step size, starts the rotation and
 * queues the first tick. Each tick in handleMessage shows the current value, subtracts a random
 * step and queues the next tick 100 ms later. When the value reaches the minimum, or 5 seconds
 * have passed since startTime, the view stops and hides itself after 200 ms. The save and restore
 * methods keep the elapsed time rather than a clock value, so a restored view finishes the same
 * 5-second window, and restoreView restarts the ticks.
 */
package com.ixrivel.travel.customization;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.system.CommonParams;

import java.util.Random;

/**
 * 组装动画
 *
 */
public class CustomizationResultAnimationView extends RelativeLayout implements Handler.Callback, CommonParams {
    
    /** 最大：等待总时间超过该值，就直接显示最终结果 */
    private int waitTime = 5000;
    /** 当前要显示的数字 */
    private int maxLines = 0;
    /** 最小：服务器请求到的结果 */
    private int minLines = 0;
    /** 随机数的基数 */
    private int baseNum = 0;
    /** 随机数的因数 */
    private int number = 10;
    
    /**
     * All constructors go through the three-argument one, which inflates the layout and builds the
     * handler.
     */
    public CustomizationResultAnimationView(Context context) {
        this(context, null, 0);
    }
    
    
    public CustomizationResultAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** HANDLERS */
    private final int HANDLER_UPDATE_LINES_NUMBER = 100;
    
    private final Handler handler;
    
    private TextView viewCursor;
    /** 要更新的数字 */
    private TextView txt;

    private Animation animRotate;
    
    private Random random;
    
    /** 开始执行加载动画的时间 */
    private long startTime;
    
    public CustomizationResultAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // The view is its own callback, so each tick arrives in handleMessage on the looper of the
        // creating thread.
        handler = new Handler(this);
        
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.customization_result_animation, this, true);
        setBackgroundColor(getResources().getColor(R.color.white));
        viewCursor = (TextView) findViewById(R.id.balloon_cursor);
        txt = (TextView) findViewById(R.id.balloo_text);
        
        LinearInterpolator lin = new LinearInterpolator();
        animRotate = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.circle_rotate);
        animRotate.setInterpolator(lin);
        
        random = new Random();
    }
    
    /**
     * Takes a Bundle and is not View's own restore hook, so the owner must call it. Example: 3200
     * ms saved means startTime = now - 3200, leaving 1800 ms of the window; ticking resumes only
     * after restoreView().
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        long tmp = savedInstanceState.getLong("param5");
        startTime = System.currentTimeMillis() - tmp;
        maxLines = savedInstanceState.getInt("param4");
        minLines = savedInstanceState.getInt("param3");
        baseNum = savedInstanceState.getInt("param2");
    }


    /**
     * Saves elapsed milliseconds so the timeout survives the pause between save and restore.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("param5", System.currentTimeMillis() - startTime);
        outState.putInt("param4", maxLines);
        outState.putInt("param3", minLines);
        outState.putInt("param2", baseNum);
    }
    
    /**
     * 把View恢复到转圈的状态 
     */
    public void restoreView() {
        // Clearing first restarts the rotation from the beginning.
        viewCursor.clearAnimation();
        viewCursor.startAnimation(animRotate);
        // Removing pending ticks keeps two tick chains from running at once.
        handler.removeMessages(HANDLER_UPDATE_LINES_NUMBER);
        handler.sendEmptyMessage(HANDLER_UPDATE_LINES_NUMBER);
    }
    
    /**
     * 开始加载
     * @param maxLines 最大数字，一般为线路总数
     * @param minLines 最小数字，一般为搜索到的线路数
     */
    public void update(int minLines, int maxLines) {
        // The stored maximum changes only when the new one is positive and above the new minimum;
        // otherwise the previous value stays.
        if (maxLines > 0 && maxLines > minLines) {
            this.maxLines = maxLines;
        }

        if (minLines > 0){
            this.minLines = minLines;
        }
        
        // Minimum step per tick, one fiftieth of the gap between the stored numbers. Going from
        // 1000 to 40 gives 960 / 50 = 19, so each tick subtracts 19 to 28.
        baseNum = (this.maxLines - this.minLines) / 50;

        viewCursor.startAnimation(animRotate);
        // Removing any pending tick first keeps a second call from doubling the tick rate.
        handler.removeMessages(HANDLER_UPDATE_LINES_NUMBER);
        handler.sendEmptyMessage(HANDLER_UPDATE_LINES_NUMBER);
        // Set after the first tick is queued; when called on the handler's thread that tick runs
        // later, so it already sees the new start time.
        startTime = System.currentTimeMillis();
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        boolean isContinue = true;
        switch (msg.what) {
        case HANDLER_UPDATE_LINES_NUMBER:
            // Within the 5 s window the count steps down; after it, the count jumps straight to
            // the minimum.
            if(System.currentTimeMillis() - startTime <= waitTime) {
                // The value is shown before the subtraction, so the first tick shows the full
                // maximum.
                txt.setText(String.valueOf(maxLines));
                int t = maxLines - minLines;
                // Once the count has reached the minimum, ticking ends and the view hides 200 ms
                // later.
                if (t == 0) {
                    viewCursor.clearAnimation();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setVisibility(View.GONE);
                        }
                    }, 200);
                    isContinue = false;
                } else {
                    //随机减去基数加10以内的数，不低于最小值
                    int r = baseNum + random.nextInt(number);
                    // Steps run from baseNum to baseNum + 9. Example: 1000 to 40 with baseNum 19
                    // shows 1000, then for instance 977, and takes about 41 ticks, roughly 4 s, to
                    // reach 40.
                    if (maxLines-r > minLines) {
                        maxLines -= r;
                    } else {
                        // Clamping to the minimum means the next tick sees a difference of 0 and
                        // stops.
                        maxLines = minLines;
                    }
                    // The next tick runs 100 ms later; this chain is the only thing that keeps the
                    // count moving.
                    handler.sendEmptyMessageDelayed(HANDLER_UPDATE_LINES_NUMBER, 100);
                }
            } else {
                // Past the timeout the final number is shown at once, and no further tick is
                // queued.
                maxLines = minLines;
                txt.setText(String.valueOf(maxLines));
                viewCursor.clearAnimation();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(View.GONE);
                    }
                }, 200);
            }
            break;

        default:
            break;
        }
        
        // Only the finished case returns false, which lets Handler's own handleMessage run too;
        // that does nothing for a plain Handler.
        return isContinue;
    }

}
