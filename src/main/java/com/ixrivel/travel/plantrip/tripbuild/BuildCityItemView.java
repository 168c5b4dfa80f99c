/*
 * Draws one city stay in the trip-building list. It shows the city name, a country suffix when the
 * trip spans several countries, a port icon, the number of days with plus and minus buttons
 * limited to 1 to 30, and the arrive and leave dates. Tapping plus or minus changes the shared
 * PlanBuildCityItem in place, redraws the day state and notifies DaysChangeCallback. A horizontal
 * swipe slides containerMain left to uncover a delete button, and it snaps fully open or closed
 * when the finger lifts. A long press starts a drag through moduleDrag. update must run before
 * updateDaysState, because updateDaysState reads data.
 */
package com.ixrivel.travel.plantrip.tripbuild;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;

import java.util.concurrent.TimeUnit;

class BuildCityItemView
  extends FrameLayout
{
  /**
   * The click listener and updateDaysState use the literals 30 and 1, which match these limits.
   */
  public static final int MAX_DAY = 30;
  public static final int MIN_DAY = 1;
  /**
   * Reused for the multi-country title and emptied after each use.
   */
  private final SpannableStringBuilder builder = new SpannableStringBuilder();
  TextView btnCity;
  TextView btnDate;
  View btnDelete;
  private DaysChangeCallback callback;
  View containerMain;
  /**
   * The same object the caller holds, so day changes here are seen directly by the list that owns
   * it.
   */
  PlanBuildCityItem data;
  /**
   * update sets both dragIndex and index to the row's position.
   */
  int dragIndex;
  private int deleteButtonWidth;
  private GestureDetector gesture;
  private float downX;
  private float downY;
  ImageView imgIncrease;
  ImageView imgReduce;
  int index;
  private boolean isIntercept;
  private float lastX;
  private float lastY;
  BuildDragModule moduleDrag;
  /**
   * Plus at 30 days, or minus at 1 day, returns before the redraw and the callback. Otherwise days
   * changes by one, and leave, only when already set, moves one day (86,400,000 ms) in the same
   * direction; arrive stays as it is. Example: days 3 with leave t becomes days 4 with leave t +
   * 86,400,000.
   */
  private final View.OnClickListener onClickListener = new SyncOnClickListener()
  {
    public void handleEvent(View v)
    {
      if (BuildCityItemView.this.data == null) {
        return;
      }
      if (v == BuildCityItemView.this.imgIncrease)
      {
        if (BuildCityItemView.this.data.days >= 30) {
          return;
        }
        BuildCityItemView.this.data.days += 1;
        if (BuildCityItemView.this.data.leave > 0L) {
          BuildCityItemView.this.data.leave = BuildCityItemView.this.data.leave + TimeUnit.DAYS.toMillis(1L);
        }
      }
      else if (v == BuildCityItemView.this.imgReduce)
      {
        if (BuildCityItemView.this.data.days <= 1) {
          return;
        }
        BuildCityItemView.this.data.days -= 1;
        if (BuildCityItemView.this.data.leave > 0L) {
          BuildCityItemView.this.data.leave = BuildCityItemView.this.data.leave - TimeUnit.DAYS.toMillis(1L);
        }
      }
      BuildCityItemView.this.updateDaysState();
      if (BuildCityItemView.this.callback != null) {
        BuildCityItemView.this.callback.onDayChanged(BuildCityItemView.this.data, BuildCityItemView.this.index);
      }
    }
  };
  private final View.OnTouchListener onTouchListener = new View.OnTouchListener()
  {
    public boolean onTouch(View v, MotionEvent event)
    {
      switch (event.getAction())
      {
      case 0:
        BuildCityItemView.this.isIntercept = false;
        BuildCityItemView.this.downX = event.getRawX();
        BuildCityItemView.this.downY = event.getRawY();
        break;
      case 1:
      case 3:
      case 4:
        // snap the row either fully open or closed
        if (BuildCityItemView.this.containerMain.getTranslationX() <= -BuildCityItemView.this.deleteButtonWidth / 2) {
          BuildCityItemView.this.containerMain.setTranslationX(-BuildCityItemView.this.deleteButtonWidth);
        } else {
          BuildCityItemView.this.containerMain.setTranslationX(0.0F);
        }
        BuildCityItemView.this.lastY = 0.0F;
        BuildCityItemView.this.lastX = 0.0F;
        BuildCityItemView.this.downY = 0.0F;
        BuildCityItemView.this.downX = 0.0F;
        break;
      case 2:
        BuildCityItemView.this.lastX = event.getRawX();
        BuildCityItemView.this.lastY = event.getRawY();
        if (!BuildCityItemView.this.isIntercept)
        {
          float detlaX = Math.abs(BuildCityItemView.this.lastX - BuildCityItemView.this.downX);
          float detlaY = Math.abs(BuildCityItemView.this.lastY - BuildCityItemView.this.downY);
          BuildCityItemView.this.isIntercept = (detlaX > detlaY) && (detlaX > BuildCityItemView.this.touchSlop);
          if (BuildCityItemView.this.isIntercept) {
            BuildCityItemView.this.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
          }
        }
        break;
      default:
        break;
      }
      return BuildCityItemView.this.gesture.onTouchEvent(event);
    }
  };
  private String tipNoTime;
  private String tmplateDay;
  private int touchSlop;
  TextView txtDay;
  
  public BuildCityItemView(Context context)
  {
    super(context);
    init(context);
  }
  
  public BuildCityItemView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }
  
  public BuildCityItemView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init(context);
  }
  
  @TargetApi(16)
  private void init(Context context)
  {
    ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.plan_trip_phase_build_city_item, this, true);
    // Moves shorter than this slop never count as a horizontal swipe.
    this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    this.gesture = new GestureDetector(context, new GestureListenerImpl());
    Resources res = context.getResources();
    this.tipNoTime = res.getString(R.string.err_none_time);
    this.tmplateDay = res.getString(R.string.tian_template);
    // Both the limit on how far the row slides and the distance it snaps to when open.
    this.deleteButtonWidth = res.getDimensionPixelSize(R.dimen.plan_phase_build_delete_width);
    this.btnDelete = findViewById(R.id.delete);
    this.containerMain = findViewById(R.id.container);
    this.btnDate = ((TextView)findViewById(R.id.leave));
    this.btnCity = ((TextView)findViewById(R.id.city));
    this.imgReduce = ((ImageView)findViewById(R.id.icon_reduce));
    this.imgReduce.setOnClickListener(this.onClickListener);
    this.imgIncrease = ((ImageView)findViewById(R.id.add));
    this.imgIncrease.setOnClickListener(this.onClickListener);
    this.txtDay = ((TextView)findViewById(R.id.days));
  }
  
  /**
   * Assumes the view's grandparent is a BuildCityItemView, for example a view nested inside
   * containerMain; if it is not, the cast throws ClassCastException.
   */
  static BuildCityItemView getRootView(View view)
  {
    return (BuildCityItemView)view.getParent().getParent();
  }
  
  void hideDeleteButton()
  {
    this.containerMain.setTranslationX(0.0F);
  }
  
  /**
   * True only when the row is fully open. Example: with a width of 120, a translation of -120
   * gives true and -60 gives false. The snap and the clamp in onScroll are what produce exactly
   * -120.
   */
  boolean isDeleteClickable()
  {
    return Math.abs(this.containerMain.getTranslationX()) == this.deleteButtonWidth;
  }
  
  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    // Once a horizontal swipe has been detected, the row takes the rest of the gesture away from
    // its child buttons.
    return (super.onInterceptTouchEvent(ev)) || (this.isIntercept);
  }
  
  public boolean onTouchEvent(MotionEvent event)
  {
    ELog.e("Action:" + event.getAction());
    switch (event.getAction())
    {
    // Action 0 is DOWN. Each gesture starts with no swipe decided and records the raw starting
    // point.
    case 0:
      this.isIntercept = false;
      this.downX = event.getRawX();
      this.downY = event.getRawY();
      break;
    case 1:
    case 3:
    case 4:
      // snap the row either fully open or closed
      if (this.containerMain.getTranslationX() <= -this.deleteButtonWidth / 2) {
        // Example with a width of 120: a translation of -70 is at or below -60, so the row snaps
        // to -120, while -50 snaps back to 0. The half width uses integer division, so a width of
        // 121 gives -60.
        this.containerMain.setTranslationX(-this.deleteButtonWidth);
      } else {
        this.containerMain.setTranslationX(0.0F);
      }
      // Actions 1, 3 and 4 are UP, CANCEL and OUTSIDE. All positions are reset so the next gesture
      // starts fresh.
      this.lastY = 0.0F;
      this.lastX = 0.0F;
      this.downY = 0.0F;
      this.downX = 0.0F;
      break;
    case 2:
      // Action 2 is MOVE. The swipe is decided at most once per gesture: horizontal travel must
      // exceed vertical travel and the slop. Example with slop 16: dx 20 and dy 5 give a swipe,
      // while dx 20 and dy 25 do not.
      this.lastX = event.getRawX();
      this.lastY = event.getRawY();
      if (!this.isIntercept)
      {
        float detlaX = Math.abs(this.lastX - this.downX);
        float detlaY = Math.abs(this.lastY - this.downY);
        this.isIntercept = (detlaX > detlaY) && (detlaX > this.touchSlop);
        if (this.isIntercept) {
          // Asks the ancestor three levels up not to intercept, so it does not take over the
          // horizontal drag. The row needs at least three ancestors here.
          getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
        }
        ELog.w("Detla:" + detlaX + "/" + detlaY + " Slop:" + this.touchSlop);
      }
      break;
    default:
      break;
    }
    // onDown returns true, so DOWN is consumed and the row keeps receiving the gesture that scroll
    // and long press rely on.
    return this.gesture.onTouchEvent(event);
  }
  
  public void setDaysChangeCallback(DaysChangeCallback callback)
  {
    this.callback = callback;
  }
  
  void update(PlanBuildCityItem data, int index, boolean isMultiCountry)
  {
    // data and both indexes are stored before the null check, so a null item clears the binding
    // but leaves the old text on screen.
    this.data = data;
    this.dragIndex = index;
    this.index = index;
    if (data == null) {
      return;
    }
    if (isMultiCountry)
    {
      int txtSizePretty = getResources().getDimensionPixelSize(R.dimen.text_pretty);
      final int colorTxt = ContextCompat.getColor(getContext(), R.color.text_grey_dark);
      // The grey, smaller span starts where the name ends. Example: a 5-character name and a
      // 2-character country give "name（xx）" with the span covering 5 to 9.
      int start = data.name.length();
      this.builder.append(data.name);
      this.builder.append("（").append(data.countryName).append("）");
      AbsoluteSizeSpan span = new AbsoluteSizeSpan(txtSizePretty)
      {
        public void updateDrawState(TextPaint ds)
        {
          super.updateDrawState(ds);
          ds.setColor(colorTxt);
        }
      };
      this.builder.setSpan(span, start, this.builder.length(), 17);
      this.btnCity.setText(this.builder);
      this.builder.clear();
      this.builder.clearSpans();
    }
    else
    {
      this.btnCity.setText(data.name);
    }
    // Port cities get an icon at the right end of the city text, and the icon is cleared otherwise
    // because rows are rebound.
    if (data.isPort) {
      this.btnCity.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_plan_entryexit, 0);
    } else {
      this.btnCity.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }
    updateDaysState();
  }
  
  public void updateDaysState()
  {
    // "$1" in the day template is replaced with the day count. The minus icon turns grey at 1 or
    // fewer days and the plus icon at 30 or more, matching where the click listener stops.
    this.txtDay.setText(this.tmplateDay.replace("$1", String.valueOf(this.data.days)));
    if (this.data.days <= 1) {
      this.imgReduce.setImageResource(R.drawable.icon_reduce_grey);
    } else {
      this.imgReduce.setImageResource(R.drawable.icon_reduce_red);
    }
    if (this.data.days < 30) {
      this.imgIncrease.setImageResource(R.drawable.icon_increase_red);
    } else {
      this.imgIncrease.setImageResource(R.drawable.icon_increase_grey);
    }
    // The dates appear only when both arrive and leave are nonzero; otherwise the no-time tip is
    // shown.
    if ((this.data.arrive != 0L) && (this.data.leave != 0L)) {
      this.btnDate.setText(App.YYYY_MM_DD_FORMAT.format(Long.valueOf(this.data.arrive)) + " | " + App.YYYY_MM_DD_FORMAT.format(Long.valueOf(this.data.leave)));
    } else {
      this.btnDate.setText(this.tipNoTime);
    }
  }
  
  private class GestureListenerImpl
    extends GestureDetector.SimpleOnGestureListener
  {
    private GestureListenerImpl() {}
    
    /**
     * Returning true keeps the detector tracking the gesture, so onLongPress and onScroll can
     * fire.
     */
    public boolean onDown(MotionEvent e)
    {
      return true;
    }
    
    /**
     * Closes an open row before dragging it. moduleDrag must already be set, or this throws
     * NullPointerException.
     */
    public void onLongPress(MotionEvent e)
    {
      if (BuildCityItemView.this.containerMain.getTranslationX() != 0.0F) {
        BuildCityItemView.this.containerMain.setTranslationX(0.0F);
      }
      BuildCityItemView.this.moduleDrag.startDrag(BuildCityItemView.this, BuildCityItemView.this.index);
    }
    
    /**
     * distanceX is the previous x minus the current x, so subtracting it moves the row with the
     * finger. Example with a width of 120: translation -100 and distanceX 30 give -130, which is
     * clamped to -120. Scrolls are consumed only while a horizontal swipe is active.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
      if (BuildCityItemView.this.isIntercept)
      {
        // clamp the swipe between closed and the delete button width
        float deltaX = BuildCityItemView.this.containerMain.getTranslationX() - distanceX;
        if (deltaX <= -BuildCityItemView.this.deleteButtonWidth) {
          BuildCityItemView.this.containerMain.setTranslationX(-BuildCityItemView.this.deleteButtonWidth);
        } else if (deltaX >= 0.0F) {
          BuildCityItemView.this.containerMain.setTranslationX(0.0F);
        } else {
          BuildCityItemView.this.containerMain.setTranslationX(deltaX);
        }
      }
      return BuildCityItemView.this.isIntercept;
    }
  }
  
  /**
   * The default onDayChanged does nothing; callers subclass it and override that method to react
   * to day changes.
   */
  public static class DaysChangeCallback
  {
    public void onDayChanged(PlanBuildCityItem data, int index) {}
  }
}
