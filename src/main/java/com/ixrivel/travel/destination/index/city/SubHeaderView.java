/*
 * Shows a city's overview block: two guide cards, four point-of-interest shortcuts, up to four
 * product tags, a rotating tip line and three tool buttons. init inflates the layout, hides every
 * data-driven part and wires the click listeners. update then fills the views from a
 * DestinationData and keeps it in the data field, which all three listeners and the marquee read
 * later. Tips rotate in a TextSwitcher through a Runnable that re-posts itself every two seconds.
 * indexTip is shared by the marquee and the tip click handler, and clear stops the rotation.
 */
package com.ixrivel.travel.destination.index.city;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.detail.CityTypeItemView;
import com.ixrivel.travel.destination.detail.DestinationData;
import com.ixrivel.travel.destination.detail.DestinationEvent;
import com.ixrivel.travel.destination.detail.MenuItemData;
import com.ixrivel.travel.poi.list.PoiListMainActivity;
import com.ixrivel.travel.rn.OrderActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.summary.ImpressWebActivity;
import com.ixrivel.travel.summary.SummaryWebActivity;
import com.ixrivel.travel.summary.exchangerate.ExchangeRateNewActivity;
import com.ixrivel.travel.summary.translate.TranslationActivity;

import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

import java.util.concurrent.TimeUnit;

/**
 * 当前城市总览内容
 */
public class SubHeaderView extends LinearLayout {
  
  /**
   * A tip whose type equals this value dispatches a DestinationEvent when clicked, instead of
   * opening a list screen.
   */
  public static final String TYPE = "activity";
  
  /** 轮播message的时间间隔 */
  private final int MARQUEE_INTERVAL = (int) TimeUnit.SECONDS.toMillis(2);
  
  /**
   * One builder is reused for both guide cards. update empties its text and spans after each
   * setText, so the right card never starts with the left card's content.
   */
  private final SpannableStringBuilder builder = new SpannableStringBuilder();
  
  private View containerGuide;
  private View containerGuideLeft;
  private TextView txtLeft;
  private View containerGuideRight;
  private TextView txtRight;
  private CityTypeItemView poiViews[];
  private LinearLayout containerProductType;
  private CityTypeItemView productTypeView[];
  private View containerMessage;
  private TextSwitcher switcherMessages;
  private View btnAmbtius;
  private View btnTranslate;
  private View btnExchangeRate;
  
  private DestinationData data;
  
  /**
   * Position in data.tips, always read modulo the list size. The marquee advances it and the tip
   * click handler reads it, so a tap acts on the tip currently shown.
   */
  int indexTip;
  // 标记轮播是否在运行
  boolean isMarqueeRunning;
  // The marquee step that is posted and not yet run.
  private Runnable pendingMarquee;
  // Height of the product row as inflated from the layout.
  private int productRowHeight;
  
  /**
   * Shared by the two guide cards, the three tool buttons and the four poi views. The branches
   * compare view identity, so the poi views fall through to the last branch.
   */
  private final OnClickListener onClickListener = new SyncOnClickListener() {
    @Override
    public void handleEvent(View v) {
      Context context = getContext();
      if (context != null && data != null) {
        if (v == containerGuideLeft) {
          MenuItemData itemData = data.general;
          if (itemData != null) {
            ImpressWebActivity.start(context, itemData.id, itemData.title, itemData.url, true);
            StatisticsBuilder builder = StatisticsBuilder.getIntstance()
                .destination(context.getApplicationContext(), "overview", false, data.countryId, data.cityId);
            StatisticsBackstageExecutor.submitBackstageTask(builder);
          }
        }
        else if (v ==containerGuideRight) {
          MenuItemData itemData = data.visa;
          if (itemData != null) {
            SummaryWebActivity.start(context, itemData.id, itemData.title, itemData.url, false);
            StatisticsBuilder builder = StatisticsBuilder.getIntstance()
                .destination(context.getApplicationContext(), "strategy", false, data.countryId, data.cityId);
            StatisticsBackstageExecutor.submitBackstageTask(builder);
          }
        }
        else if (v == btnAmbtius) {
          PoiListMainActivity.start(context, "traveling", data.cityId, 0, true, null, 0);
        }
        else if (v == btnTranslate) {
          TranslationActivity.start(context, data.language);
        }
        else if(v == btnExchangeRate) {
          ExchangeRateNewActivity.start(context);
        }else {
          // The tag is set only by update for the poi views it fills. A poi view left unfilled has
          // a null tag, and a click on it does nothing.
          MenuItemData itemData = (MenuItemData) v.getTag();
          if (itemData != null) {
            PoiListMainActivity.start(context, "interestList", data.cityId, itemData.id, false, null, 0);
            StatisticsBuilder builder = StatisticsBuilder.getIntstance()
                .destination(context.getApplicationContext(), itemData.type, false, data.countryId, data.cityId);
            StatisticsBackstageExecutor.submitBackstageTask(builder);
          }
        }
      }
    }
  };
  
  /**
   * Attached to every view the switcher's factory makes, so whichever view is showing handles the
   * tap.
   */
  private final OnClickListener onTipClickListener = new SyncOnClickListener() {
    @Override
    public void handleEvent(View v) {
      if (data != null) {
        Context context = getContext();
        if (context != null) {
          // Uses the same modulo as the marquee so the choice matches the displayed title. For
          // example, indexTip 4 with 3 tips picks tip 1.
          MenuItemData tip = data.tips.get(indexTip % data.tips.size());
          if (tip != null) {
            // An "activity" tip is sent through BaseApplication as event (5, 1) with the tip
            // parcelled under "data". A "poi" tip opens the interest list, and any other type
            // opens nothing. Statistics are submitted for every non-null tip.
            if (TYPE.equals(tip.type)) {
              Bundle bundle = new Bundle();
              bundle.putParcelable("data", tip);
              DestinationEvent event = new DestinationEvent(5, 1, bundle);
              BaseApplication.dispatchEvent(event);
            }
            else if( "poi".equals(tip.type)) {
              // For poi tips, url holds a numeric interest id that Integer.parseInt turns into the
              // list's id argument.
              PoiListMainActivity.start(context, "interestList", data.cityId, Integer.parseInt(tip.url), false, null, 0);
            } 
            StatisticsBuilder builder = StatisticsBuilder.getIntstance()
                .destination(context.getApplicationContext(), "message", false, data.countryId, data.cityId);
            StatisticsBackstageExecutor.submitBackstageTask(builder);
          }
        }
      }
    }
  };
  
  /**
   * Attached only to the four product tag views. It relies on the MenuItemData that update stores
   * as each view's tag.
   */
  private final OnClickListener onProductClickListener = new SyncOnClickListener() {
    @Override
    public void handleEvent(View v) {
      Context context = getContext();
      if (context != null && data != null) {
        MenuItemData itemData = (MenuItemData) v.getTag();
        if (itemData != null) {
          // The city's tehuiId is passed as a string alongside the clicked product's id.
          OrderActivity.startTehuiList(context, itemData.id, String.valueOf(data.tehuiId));
          StatisticsBuilder builder = StatisticsBuilder.getIntstance()
              .destination(context.getApplicationContext(), itemData.type, false, data.countryId, data.cityId);
          StatisticsBackstageExecutor.submitBackstageTask(builder);
        }
      }
    }
  };
  
  public SubHeaderView(Context context) {
    super(context);
    init(context);
  }
  
  public SubHeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }
  
  public SubHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }
  
  private void init(Context context) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.index_dest_city_subheader, this, true);
    
    containerGuide = findViewById(R.id.guide_container);
    
    // Stays hidden until update finds a general or visa item.
    ViewTools.setViewVisibility(containerGuide, View.GONE);
    
    containerGuideLeft = findViewById(R.id.left_container);
    containerGuideLeft.setOnClickListener(onClickListener);
    txtLeft = (TextView) findViewById(R.id.left_content);
    
    containerGuideRight = findViewById(R.id.right_container);
    containerGuideRight.setOnClickListener(onClickListener);
    txtRight = (TextView) findViewById(R.id.right_content);
    
    poiViews = new CityTypeItemView[4];
    poiViews[0] = (CityTypeItemView) findViewById(R.id.first);
    poiViews[1] = (CityTypeItemView) findViewById(R.id.second);
    poiViews[2] = (CityTypeItemView) findViewById(R.id.third);
    poiViews[3] = (CityTypeItemView) findViewById(R.id.fourth);
    for (int i = 0; i < poiViews.length; ++i) {
      // INVISIBLE rather than GONE, so each row keeps its layout space while unfilled.
      ViewTools.setViewVisibility(poiViews[i], View.INVISIBLE);
      poiViews[i].setOnClickListener(onClickListener);
    }
    
    containerProductType = (LinearLayout)findViewById(R.id.container_product);
    // Read here, before update can shrink the row to 1 px.
    productRowHeight = containerProductType.getLayoutParams().height;
    
    productTypeView = new CityTypeItemView[4];
    productTypeView[0] = (CityTypeItemView) findViewById(R.id.tag1);
    productTypeView[1] = (CityTypeItemView) findViewById(R.id.tag2);
    productTypeView[2] = (CityTypeItemView) findViewById(R.id.tag3);
    productTypeView[3] = (CityTypeItemView) findViewById(R.id.tag4);
    for (int i = 0; i < productTypeView.length; ++i) {
      ViewTools.setViewVisibility(productTypeView[i], View.INVISIBLE);
      productTypeView[i].setOnClickListener(onProductClickListener);
    }
    
    containerMessage = findViewById(R.id.message);
    // The tip line appears only after update receives a non-empty tips list.
    ViewTools.setViewVisibility(containerMessage, View.GONE);
    switcherMessages = (TextSwitcher) findViewById(R.id.switcher);
    // Each view the switcher creates is a single-line, end-ellipsized text in the pretty size, so
    // long tips never wrap during rotation.
    switcherMessages.setFactory(new ViewSwitcher.ViewFactory() {
      
      @Override
      public View makeView() {
        Context context = getContext();
        if (context == null) {
          return null;
        }
        Resources res = getResources();
        TextView txtTip = new HSZTextView(context);
        txtTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
        txtTip.setTextColor(res.getColor(R.color.text_black));
        txtTip.setGravity(Gravity.LEFT | Gravity.START);
        txtTip.setSingleLine();
        txtTip.setEllipsize(TextUtils.TruncateAt.END);
        txtTip.setOnClickListener(onTipClickListener);
        return txtTip;
      }
    });
    
    btnAmbtius = findViewById(R.id.ambitus);
    btnAmbtius.setOnClickListener(onClickListener);
    
    btnTranslate = findViewById(R.id.translate);
    btnTranslate.setOnClickListener(onClickListener);
    
    btnExchangeRate = findViewById(R.id.exchange_rate);
    btnExchangeRate.setOnClickListener(onClickListener);
  }
  
  public void hideAmbtiusView(){
	  ViewTools.setViewVisibility(btnAmbtius, View.GONE);
  }
  
  /**
   * A null argument is ignored and keeps the previous data. Otherwise every section is refreshed,
   * and the tip marquee restarts from the first tip.
   */
  public void update(DestinationData data) {
    if (data != null) {
      this.data = data;

      // With neither item present, the whole guide row and its divider collapse. If only one item
      // is present, the other card becomes INVISIBLE so the shown card keeps its half of the row.
      if (data.general == null && data.visa == null) {
        ViewTools.setViewVisibility(findViewById(R.id.divider1), View.GONE);
        ViewTools.setViewVisibility(containerGuide, View.GONE);
      }
      else {
        ViewTools.setViewVisibility(findViewById(R.id.divider1), View.VISIBLE);
        ViewTools.setViewVisibility(containerGuide, View.VISIBLE);
        
        Resources res = getResources();
        final int txtSizeSmall = res.getDimensionPixelSize(R.dimen.account_text_small);
        final int txtColorGrey = res.getColor(R.color.text_grey_dark);
        int length = 0;
        
        if (data.general != null) {
          ViewTools.setViewVisibility(containerGuideLeft, View.VISIBLE);
          
          // Builds two lines: the title, then the content, joined by a newline.
          builder.append(data.general.title).append("\n").append(data.general.content);
          
          AbsoluteSizeSpan span = new AbsoluteSizeSpan(txtSizeSmall) {
            @Override
            public void updateDrawState(TextPaint ds) {
              super.updateDrawState(ds);
              ds.setColor(txtColorGrey);
            }
          };
          // The small grey span starts at the title length, so it covers the newline and the
          // content. For example, title "Tokyo" plus "\n" plus "Guide" spans 5 to 11.
          length = data.general.title.length();
          builder.setSpan(span, length, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
          txtLeft.setText(builder);
          // Both calls are needed before reuse: clear drops the text and clearSpans drops the
          // span.
          builder.clear();
          builder.clearSpans();
        }
        else {
          ViewTools.setViewVisibility(containerGuideLeft, View.INVISIBLE);
        }
        
        if (data.visa != null) {
          ViewTools.setViewVisibility(containerGuideRight, View.VISIBLE);
          
          builder.append(data.visa.title).append("\n").append(data.visa.content);
          
          AbsoluteSizeSpan span = new AbsoluteSizeSpan(txtSizeSmall) {
            @Override
            public void updateDrawState(TextPaint ds) {
              super.updateDrawState(ds);
              ds.setColor(txtColorGrey);
            }
          };
          length = data.visa.title.length();
          builder.setSpan(span, length, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
          txtRight.setText(builder);
          builder.clear();
          builder.clearSpans();
        }
        else {
          ViewTools.setViewVisibility(containerGuideRight, View.INVISIBLE);
        }
      }
      
      if (data.poiTypes != null && data.poiTypes.length > 0) {
        // At most four items are shown. Six types fill all four views, while two types fill views
        // 0 and 1 only.
        int length = data.poiTypes.length >= poiViews.length ? poiViews.length : data.poiTypes.length;
        for (int i = 0; i < length; ++i) {
          ViewTools.setViewVisibility(poiViews[i], View.VISIBLE);
          MenuItemData itemData = data.poiTypes[i];
          poiViews[i].setTag(itemData);
          poiViews[i].update(itemData);
        }
        
      }
      
      if (data.productTypes != null && data.productTypes.length > 0) {
        RelativeLayout.LayoutParams rowParams = (RelativeLayout.LayoutParams) containerProductType.getLayoutParams();
        // Restores the inflated height in case an earlier update without products collapsed the
        // row.
        rowParams.height = productRowHeight;
        containerProductType.setLayoutParams(rowParams);
        int length = data.productTypes.length >= productTypeView.length ? productTypeView.length : data.productTypes.length;
        for (int i = 0; i < length; ++i) {
          ViewTools.setViewVisibility(productTypeView[i], View.VISIBLE);
          MenuItemData itemData = data.productTypes[i];
          productTypeView[i].setTag(itemData);
          productTypeView[i].update(itemData);
        }
      } else {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) containerProductType.getLayoutParams();
        // Shrinks the row to 1 px instead of hiding it.
        layoutParams.height = 1;
        containerProductType.setLayoutParams(layoutParams);
      }
      
      // Each update restarts the tips from the first one, shown without animation by
      // setCurrentText.
      indexTip = 0;
      if (data.tips == null || data.tips.size() <= 0) {
        ViewTools.setViewVisibility(containerMessage, View.GONE);
      } else {
        ViewTools.setViewVisibility(containerMessage, View.VISIBLE);
        switcherMessages.setCurrentText(data.tips.get(indexTip).title);
        // If a marquee is already running this does nothing. The running chain keeps going and
        // picks up the new tips, because its Runnable reads the data field on each step.
        startMarquee();
      }
    }
  }
  
  /**
   * Clearing the flag and removing the pending runnable stops the marquee.
   */
  void clear() {
    indexTip = 0;
    isMarqueeRunning = false;
    switcherMessages.removeCallbacks(pendingMarquee);
  }
  
  /**
   * marquee
   */
  private void startMarquee() {
    // The guard keeps a second update from starting a second posting chain.
    if (isMarqueeRunning != true) {
      isMarqueeRunning = true;
      showNextMessage();
    }
  }
  
  /**
   * Schedules one step. The step shows the next tip and schedules the following step, so only one
   * Runnable is pending at a time. The chain ends when the flag is false or the tips list is null
   * or empty.
   */
  private void showNextMessage() {
    pendingMarquee = new Runnable() {
      
      public void run() {
        if (isMarqueeRunning && getContext() != null) {
          if(data.tips != null && data.tips.size() >0 ){
            // Pre-increment then modulo: with 3 tips, successive steps show tips 1, 2, 0, 1, and
            // so on.
            MenuItemData tip = data.tips.get(++indexTip % data.tips.size());
            switcherMessages.setText(tip.title);
            showNextMessage();
          } else {
            isMarqueeRunning = false;
          }
        }
      }
    };
    // The field is overwritten with each new step, so clear can always remove the one still
    // pending.
    switcherMessages.postDelayed(pendingMarquee, MARQUEE_INTERVAL);
  }
  
}
