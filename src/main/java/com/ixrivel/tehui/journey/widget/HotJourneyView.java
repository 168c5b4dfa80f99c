/*
 * Renders one hot-journey list item (cover image, title and spot text) and opens the journey
 * detail screen when tapped. The constructor inflates the layout into this view and caches its
 * three children. update binds a HotJourney and keeps it in data, which onClick later reads to
 * build the intent, so update must run before the item can be clicked.
 */
package com.ixrivel.tehui.journey.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.tehui.journey.TehuiJourney;
import com.ixrivel.tehui.journey.TehuiJourneyActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

/**
 * 热门Journey列表项
 */
public class HotJourneyView extends RelativeLayout implements View.OnClickListener {
  /**
   * Set by update and read by onClick for the journey id, so it stays null until the first bind.
   */
  protected TehuiJourney.HotJourney data;
  
  protected ImageView imgCover;
  protected TextView txtTitle;
  protected TextView txtDescription;
  
  public HotJourneyView(Context context) {
    this(context, null, 0);
  }
  
  public HotJourneyView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public HotJourneyView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // The whole item is its own click target, handled by this view's onClick.
    setOnClickListener(this);
    
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.tehui_hot_journey, this, true);
    
    imgCover = (ImageView)findViewById(R.id.cover);
    txtTitle = (TextView)findViewById(R.id.title);
    txtDescription = (TextView)findViewById(R.id.description);
  }
  
  public void update(final TehuiJourney.HotJourney data) {
    this.data = data;
    
    ImageLoader.getInstance().displayImage(data.getCoverUrl(), imgCover, App.IMAGE_LOADER_NO_DELAY_MEMORY_STRETCH_OPTIONS);
    txtTitle.setText(data.getTitle());
    txtDescription.setText(data.getSpot());
  }

  @Override
  public void onClick(View view) {
	NBSEventTrace.onClickEvent(view);
    // Navigation starts from the activity App.ACTIVITIES reports as current; when that is null the
    // tap does nothing.
    Activity activity = App.ACTIVITIES.getCurrent();
    if (activity != null) {
      Intent intent = new Intent(getContext(), TehuiJourneyActivity.class);
      // The id is sent as a String extra under the key id, e.g. id 42 becomes "42".
      intent.putExtra("id", String.valueOf(data.getId()));
      activity.startActivity(intent);
      activity.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_none);
    }
  }
}
