/*
 * Shows the journey's info card: product id, departure and destination cities, provider and travel
 * times, with an optional consulting button and, for status 0, a dimmed expired overlay. update
 * stores the journey and the statistic name, then fills each label-plus-value line through one
 * reused SpannableStringBuilder. A long press on the product id copies it to the clipboard. The
 * consulting button dials the consulting phone and copies the number instead when dialing fails;
 * both handlers read the journey stored by update.
 */
package com.ixrivel.tehui.journey.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.tehui.journey.TehuiJourney;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.system.BaseActivity;

public class JourneyDetailInfoView extends FrameLayout implements View.OnClickListener{
  protected View containerInfo;
  protected View containerExpire;
  protected TextView txtId;
  protected TextView txtFrom;
  protected TextView txtTo;
  protected TextView txtTime;
  protected TextView txtProvider;
  protected Button btnConsulting;
  
  protected TehuiJourney data;
  /**
   * Passed to the statistics call made when the consulting button is pressed.
   */
  private String statisticName;
  
  public JourneyDetailInfoView(Context context) {
    this(context, null, 0);
  }
  
  public JourneyDetailInfoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  
  public JourneyDetailInfoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }
  
  protected void init(Context context) {
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // With a null root the inflated view is added through addView with default FrameLayout
    // parameters, ahead of any expire overlay, so the overlay is drawn above it.
    containerInfo = inflater.inflate(R.layout.tehui_journey_detail_info, null);
    addView(containerInfo);
    
    txtId = (TextView)containerInfo.findViewById(R.id.product_id);
    txtId.setOnLongClickListener(onLongClickListener);
    txtFrom = (TextView)containerInfo.findViewById(R.id.from);
    txtTo = (TextView)containerInfo.findViewById(R.id.to);
    txtTime = (TextView)containerInfo.findViewById(R.id.time);
    txtProvider = (TextView)containerInfo.findViewById(R.id.provider);
    btnConsulting = (Button)containerInfo.findViewById(R.id.consulting);
    btnConsulting.setOnClickListener(this);
  }
  
  protected void createExpireView() {
    // At most one overlay exists at a time. update removes it and resets the field when the status
    // is non-zero, so a later status 0 builds it again.
    if (null == containerExpire) {
      LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      
      FrameLayout view = new FrameLayout(getContext());
      view.setBackgroundResource(R.color.transparent_black_75p);
      containerExpire = view;
      addView(view, params);
      
      params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      // The expire image is inset from the left by the info margin and drawn from the top-left
      // corner by FIT_START.
      params.leftMargin = getResources().getDimensionPixelSize(R.dimen.journey_detail_info_margin_left);
      
      ImageView img = new ImageView(getContext());
      img.setScaleType(ImageView.ScaleType.FIT_START);
      img.setImageResource(R.drawable.expire);
      view.addView(img, params);
    }
  }
  
  public void update(TehuiJourney data, String statisticName) {
    this.data = data; 
    this.statisticName = statisticName;
    
    if (data.getStatus() == 0) {
      createExpireView();
    } else {
      if (containerExpire != null) {
        removeView(containerExpire);
        containerExpire = null;
      }
    }
    // The consulting button needs both a web booking and a consulting phone; if either is missing,
    // the button is hidden.
    if (data.hasWebBook() && data.hasConsultingPhone()) {
      btnConsulting.setVisibility(View.VISIBLE);
    } else {
      btnConsulting.setVisibility(View.GONE);
    }
    
   final Resources res = getResources();
   final ForegroundColorSpan spanGreyColor = new ForegroundColorSpan(res.getColor(R.color.text_grey_dark));
   
    final SpannableStringBuilder builder = new SpannableStringBuilder();
    
    // 产品编号
    String tmp = String.valueOf(data.getLineId());
    builder.append(res.getString(R.string.journey_detail_product_id)).append(tmp);
    // The grey span covers just the value after the label; the same span object is reused for
    // every line, each time after clearSpans has removed it from the builder.
    builder.setSpan(spanGreyColor, builder.length() - tmp.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    txtId.setText(builder);
    builder.clearSpans();
    builder.clear();
    
    // 出发地从fromCity读
    tmp = data.getFromCity();
    builder.append(res.getString(R.string.journey_detail_from)).append(tmp);
    builder.setSpan(spanGreyColor, builder.length() - tmp.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    txtFrom.setText(builder);
    builder.clearSpans();
    builder.clear();
    
    // 目的地
    tmp = data.getToCityShow();
    builder.append(res.getString(R.string.journey_detail_to)).append(tmp);
    builder.setSpan(spanGreyColor, builder.length() - tmp.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    txtTo.setText(builder);
    builder.clearSpans();
    builder.clear();
    
    // 服务提供商
    tmp = data.getDataProvideChinese();
    builder.append(res.getString(R.string.journey_detail_provider)).append(tmp);
    builder.setSpan(spanGreyColor, builder.length() - tmp.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    txtProvider.setText(builder);
    builder.clearSpans();
    builder.clear();
    
    // Travel times arrive comma-separated and are shown one per line, e.g. "a,b" becomes two
    // lines.
    txtTime.setText(data.getTravelTime().replaceAll(",", "\n"));
  }
  
  // 长按产品编号复制到剪贴板
  private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
    @Override
    public boolean onLongClick(View v) {
      Context context = getContext();
      // Copying needs a BaseActivity context that is not destroyed; any other context leaves the
      // clipboard untouched.
      if (context instanceof BaseActivity) {
        context = (BaseActivity) context;
      } else {
        context = null;
      }
      if (context != null && !((BaseActivity) context).isDestroy()) {
        final ClipboardManager cmb = (ClipboardManager) ((BaseActivity) context).getSystemService(Context.CLIPBOARD_SERVICE);
        if (data != null) {
          final CharSequence charSequence = String.valueOf(data.getLineId());
          cmb.setPrimaryClip(ClipData.newPlainText(null, charSequence));
          BaseActivity.showToast(((BaseActivity)context),((BaseActivity)context).getResources().getString(R.string.copy_product_id_success), Toast.LENGTH_SHORT);
        }
      }
      // Returning false leaves the long press unconsumed, so other long-press handling on the view
      // can still run.
      return false;
    }
  };
	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		Context context = getContext();
	    if (context != null) {
	      final String number = data.getConsultingPhone();
	      try {
	        // The tel: URI with ACTION_VIEW opens the dialer with the number filled in rather than
	        // placing the call directly.
	        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + number)));
	      } catch (Exception e) {
	        // 无法拨号时提示并把号码复制到剪贴板
	        if (context instanceof BaseActivity) {
	          // The fallback toast and clipboard copy happen only for a BaseActivity context;
	          // otherwise the failure passes without notice.
	          BaseActivity.showToast(
	            (BaseActivity)context, R.string.err_not_dial, Toast.LENGTH_SHORT);

	          ClipboardManager cm =
	              (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
	          cm.setPrimaryClip(ClipData.newPlainText(null, number));
	        }
	      }
	      // The consulting statistic is recorded after the attempt, whether dialing succeeded or
	      // failed.
	      App.backstage.addStatistics(App.backstage.statistics.statistics(
	          context, statisticName, "consulting", "id", data.getLineId(), -1));
	    }
		
	}
}
