/*
 * A list row for one city of a route that shows arrive and leave dates, the city name and a nights
 * count. Its main container can be swiped left to show a delete button, and a long press starts
 * drag reordering. Touches on the row itself and on the nights label go through the same steps.
 * ACTION_DOWN records the start point, and ACTION_MOVE decides once per gesture whether the swipe
 * is horizontal. The shared GestureDetector then turns scroll distances into a container
 * translation clamped between minus the delete width and zero. On release the container snaps
 * fully open or closed, and a long press hands the row and its index to moduleDrag.
 */
package com.ixrivel.travel.plan;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.drawable.BorderDrawable;
import elmevan.system.BaseApplication;

import java.text.SimpleDateFormat;

/**
 * 路线城市项视图
 */
class BuildCityItemView extends FrameLayout {

    //更新数据
    private SimpleDateFormat formatterArrive;
    /**
     * Built from a resource pattern in init and reused by every update call.
     */
    private SimpleDateFormat formatterLeave;
    /**
     * Text in which each "$1" is replaced by the stay's day count in update.
     */
    private String templateNight;

    //删除按钮宽度
    private int deleteButtonWidth;

    //Delete需要的变量
    private float downX, downY, lastX, lastY;
    /**
     * Set at most once per gesture, when a move goes further sideways than up or down and beyond
     * the touch slop. Each ACTION_DOWN clears it. While true, onInterceptTouchEvent claims the
     * gesture and onScroll moves the container.
     */
    private boolean isIntercept;
    /**
     * Minimum movement in pixels before a move counts as a swipe, scaled for the screen density.
     */
    private int touchSlop;
    private GestureDetector gesture;

    /**
     * Shown by moving containerMain left, not by changing this view's visibility.
     */
    View btnDelete;
    View containerMain;
    View viewColorLine;
    TextView btnArrive;
    TextView btnLeave;
    TextView btnCity;
    TextView btnNight;

    //排序相关数据
    BuildDragModule moduleDrag;
    /**
     * Position of this item in the module's data list, as given to update.
     */
    int index;
    /**
     * Starts equal to index; BuildDragModule moves it as the dragged item passes other rows.
     */
    int dragIndex;

    /**
     * May be null, in which case update leaves the labels unchanged.
     */
    PlanBuildCityItem data;

    public BuildCityItemView(Context context) {
        super(context);
        init(context);
    }

    public BuildCityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BuildCityItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the row layout with this view as its root, so the findViewById lookups below search
     * the inflated children. The formatters and the night template are read once here for all
     * later updates.
     */
    @TargetApi(16)
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.plan_phase_build_city_item, this, true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // One detector serves both the row and the nights label, because both touch paths feed it
        // every event.
        gesture = new GestureDetector(context, new GestureListenerImpl());

        Resources res = context.getResources();
        deleteButtonWidth = res.getDimensionPixelSize(R.dimen.plan_phase_build_delete_width);

        templateNight = res.getString(R.string.plan_build_city_night_template);
        formatterArrive = new SimpleDateFormat(res.getString(R.string.plan_build_city_arrive_template), BaseApplication.LOCALE);
        formatterLeave = new SimpleDateFormat(res.getString(R.string.plan_build_city_leave_template), BaseApplication.LOCALE);

        BorderDrawable drawableBackground = new BorderDrawable();
        drawableBackground.setDraw(false, true, true, true);
        drawableBackground.setBackgroundColor(res.getColor(R.color.white));
        drawableBackground.setColor(res.getColor(R.color.divider));
        // setBackground exists only from API 16; older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawableBackground);
        } else {
            setBackgroundDrawable(drawableBackground);
        }

        btnDelete = findViewById(R.id.delete);
        containerMain = findViewById(R.id.container);
        viewColorLine = findViewById(R.id.line);

        btnArrive = findViewById(R.id.arrive);
        btnLeave = findViewById(R.id.leave);
        btnCity = findViewById(R.id.city);
        btnNight = findViewById(R.id.night);
        // Gives the nights label the same swipe handling as the row, so a swipe that starts on the
        // label still moves the container.
        btnNight.setOnTouchListener(onTouchListener);
    }

    /**
     * 更新城市数据
     */
    void update(PlanBuildCityItem data, int index, int lineColor) {
        this.data = data;
        // Both indexes are reset to the new position, so a dragIndex left over from an earlier
        // drag is dropped.
        this.index = this.dragIndex = index;
        // With null data only the data and indexes change; the labels keep their previous text.
        if (data != null) {
            btnArrive.setText(formatterArrive.format(data.arrive.getTime()));
            btnLeave.setText(formatterLeave.format(data.leave.getTime()));
            btnCity.setText(data.name);
            // Every "$1" in the template becomes the day count; for example, days 3 turns "$1"
            // into "3".
            btnNight.setText(templateNight.replace("$1", String.valueOf(data.days)));
            viewColorLine.setBackgroundColor(lineColor);
        }
    }

    /**
     * 隐藏删除按钮
     */
    void hideDeleteButton() {
        // Closes the swipe by moving the container back to its resting position.
        containerMain.setTranslationX(0);
    }

    /**
     * 删除按钮是否可以被点击
     */
    boolean isDeleteClickable() {
        // True only when the container is fully open. For example, with a width of 120 px, a
        // translation of -120 counts, but -119.5 during a swipe does not.
        return Math.abs(containerMain.getTranslationX()) == deleteButtonWidth;
    }

    /**
     * Touch handling for the nights label; it mirrors onTouchEvent so both start and end a swipe
     * the same way.
     */
    private final OnTouchListener onTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isIntercept = false;
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    if (!isIntercept) {
                        float detlaX = Math.abs(lastX - downX);
                        float detlaY = Math.abs(lastY - downY);
                        // Example: with a touch slop of 16, a move of 30 px sideways and 10 px
                        // down sets the flag, while 10 px sideways and 30 px down does not.
                        isIntercept = detlaX > detlaY && detlaX > touchSlop;
                        if (isIntercept) {
                            // Stops the view three parents up, and the views above it, from
                            // intercepting the rest of this gesture, so the swipe stays with this
                            // row.
                            BuildCityItemView.this.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    // Snaps open once the container has moved at least half way. With a width of
                    // 120, -60 or less opens to -120, and -59 closes to 0. The integer division
                    // means a width of 121 also uses -60.
                    if (containerMain.getTranslationX() <= -deleteButtonWidth / 2) {
                        containerMain.setTranslationX(-deleteButtonWidth);
                    } else {
                        containerMain.setTranslationX(0);
                    }
                    // Clears the coordinates so the next gesture starts from fresh values set on
                    // ACTION_DOWN.
                    downX = downY = lastX = lastY = 0;
                    break;
            }
            // Every event, including ACTION_DOWN, goes to the detector so it can report scrolls
            // and long presses; the detector's answer becomes the return value.
            return gesture.onTouchEvent(event);
        }
    };

    /**
     * Once a horizontal swipe is detected, the row takes the remaining events from its children,
     * so they reach onTouchEvent and the detector.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = super.onInterceptTouchEvent(ev);
        return result || isIntercept;
    }

    /**
     * Same steps as the nights label listener, applied to touches that reach the row itself.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isIntercept = false;
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                lastX = event.getRawX();
                lastY = event.getRawY();
                if (!isIntercept) {
                    float detlaX = Math.abs(lastX - downX);
                    float detlaY = Math.abs(lastY - downY);
                    isIntercept = detlaX > detlaY && detlaX > touchSlop;
                    if (isIntercept) {
                        BuildCityItemView.this.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (containerMain.getTranslationX() <= -deleteButtonWidth / 2) {
                    containerMain.setTranslationX(-deleteButtonWidth);
                } else {
                    containerMain.setTranslationX(0);
                }
                downX = downY = lastX = lastY = 0;
                break;
        }
        return gesture.onTouchEvent(event);
    }

    private class GestureListenerImpl extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes the detector, and so the row, consume ACTION_DOWN, which is
            // needed to receive the later scroll and long press events.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (isIntercept) {
                // distanceX is the previous position minus the new one, so subtracting it moves
                // the container with the finger. For example, at -40 with distanceX 15 (the finger
                // moved 15 px left), the result is -55.
                float deltaX = containerMain.getTranslationX() - distanceX;
                // Clamps the result so the container never opens past the delete button or moves
                // right of its resting place.
                if (deltaX <= -deleteButtonWidth) {
                    containerMain.setTranslationX(-deleteButtonWidth);
                } else if (deltaX >= 0) {
                    containerMain.setTranslationX(0);
                } else {
                    containerMain.setTranslationX(deltaX);
                }
            }
            // Scrolls are consumed only after the gesture has been judged horizontal.
            return isIntercept;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            //由于开启了拖动 禁止手指拖动删除按钮的操作
            if (containerMain.getTranslationX() != 0) {
                containerMain.setTranslationX(0);
            }
            BuildCityItemView rootView = BuildCityItemView.this;
            // moduleDrag must be assigned before any long press, because it is used here without a
            // check.
            moduleDrag.startDrag(rootView, rootView.index);
        }
    }

    /**
     * Only valid for a view whose parent's parent is a BuildCityItemView; any other depth fails
     * the cast.
     */
    static BuildCityItemView getRootView(View view) {
        return (BuildCityItemView) view.getParent().getParent();
    }
}
