/*
 * Renders one destination search result as a row, built in code with a title, an area label and an
 * add icon. update binds a SearchDestination, highlights each match of the search keyword in red
 * inside the title, and for cities appends the country name in smaller grey text. For a country it
 * shows the area name; for any other type it shows the add icon only when isAdded is true. One
 * click listener serves both the row and the add icon and reports an action code to ClickCallBack.
 */
package com.ixrivel.travel.plantrip.search;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

public class SearchItemView
  extends FrameLayout
{
  /**
   * The click listener passes the literals 1, 2 and 3, which match these constants.
   */
  public static final int ACTION_TYPE_ADD_CITY = 1;
  public static final int ACTION_TYPE_CLICK_CITY = 3;
  public static final int ACTION_TYPE_CLICK_COUNTRY = 2;
  /**
   * Reused by every update call and emptied at the end of each call, so one row never keeps spans
   * from a previous binding.
   */
  private final SpannableStringBuilder builder = new SpannableStringBuilder();
  private int colorTxtBlack;
  private int colorTxtGrey;
  private int colorTxtMain;
  private ClickCallBack clickCallBack;
  private SearchDestination data;
  private ImageView imgAdd;
  /**
   * Used for both the row and imgAdd. A tap on the icon always gives 1, whatever the type. A tap
   * on the row gives 2 when the type is "country" and 3 for any other type, including an empty
   * one. Nothing is sent while no data is bound or no callback is set.
   */
  private final View.OnClickListener onClickListener = new SyncOnClickListener()
  {
    public void handleEvent(View v)
    {
      if (SearchItemView.this.data == null) {
        return;
      }
      if (v == SearchItemView.this.imgAdd)
      {
        if (SearchItemView.this.clickCallBack != null) {
          SearchItemView.this.clickCallBack.onItemClick(1, SearchItemView.this.data);
        }
      }
      else if ("country".equals(SearchItemView.this.data.type))
      {
        if (SearchItemView.this.clickCallBack != null) {
          SearchItemView.this.clickCallBack.onItemClick(2, SearchItemView.this.data);
        }
      }
      else if (SearchItemView.this.clickCallBack != null)
      {
        SearchItemView.this.clickCallBack.onItemClick(3, SearchItemView.this.data);
      }
    }
  };
  private TextView txtAreaName;
  private TextView txtName;
  private int txtSizePretty;
  
  public SearchItemView(Context context)
  {
    super(context);
    init(context);
  }
  
  public SearchItemView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }
  
  public SearchItemView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init(context);
  }
  
  private void init(Context context)
  {
    Resources res = getResources();
    this.colorTxtBlack = ContextCompat.getColor(context, R.color.text_black);
    this.colorTxtMain = ContextCompat.getColor(context, R.color.text_red);
    this.colorTxtGrey = ContextCompat.getColor(context, R.color.text_black_grey);
    int colorWhite = ContextCompat.getColor(context, R.color.white);
    int txtSizeMedium = res.getDimensionPixelSize(R.dimen.text_medium);
    this.txtSizePretty = res.getDimensionPixelSize(R.dimen.text_pretty);
    int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
    
    setBackgroundColor(colorWhite);
    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and gravity 3 is LEFT. The title spans the
    // width, and setGravity(16) centers its text vertically.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
    params.setMargins(paddingSuper, paddingSuper, paddingSuper, paddingSuper);
    params.gravity = 3;
    this.txtName = new HSZTextView(context);
    this.txtName.setTextSize(0, txtSizeMedium);
    this.txtName.setTextColor(this.colorTxtBlack);
    this.txtName.setGravity(16);
    addView(this.txtName, params);
    
    FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(-2, -2);
    params1.setMargins(paddingSuper, 0, paddingSuper, 0);
    // 21 is RIGHT | CENTER_VERTICAL (5 + 16). The area label and the add icon share this spot, and
    // update shows at most one of them.
    params1.gravity = 21;
    this.txtAreaName = new HSZTextView(context);
    this.txtAreaName.setTextSize(0, this.txtSizePretty);
    this.txtAreaName.setTextColor(this.colorTxtGrey);
    this.txtAreaName.setGravity(16);
    // 8 is GONE. The label stays hidden until update binds a country.
    ViewTools.setViewVisibility(this.txtAreaName, 8);
    addView(this.txtAreaName, params1);
    
    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(-2, -2);
    params2.setMargins(paddingSuper, 0, paddingSuper, 0);
    params2.gravity = 21;
    this.imgAdd = new ImageView(context);
    this.imgAdd.setImageResource(R.drawable.icon_select3);
    this.imgAdd.setOnClickListener(this.onClickListener);
    ViewTools.setViewVisibility(this.imgAdd, 8);
    addView(this.imgAdd, params2);
    
    setOnClickListener(this.onClickListener);
  }
  
  public void setClickCallBack(ClickCallBack clickCallBack)
  {
    this.clickCallBack = clickCallBack;
  }
  
  /**
   * Returns early for null or for the object that is already bound, so calling again with the same
   * object does not apply a new keyWord or isAdded. keyWord and data.destName must not be null
   * because their lengths are read.
   */
  public void update(SearchDestination data, String keyWord, boolean isAdded)
  {
    if ((data == null) || (this.data == data)) {
      return;
    }
    this.data = data;
    String title = data.destName;
    int start = 0;
    int length = keyWord.length();
    int titleLength = title.length();
    this.builder.append(title);
    // Country rows show only the area label; 0 is VISIBLE.
    if ("country".equals(data.type))
    {
      ViewTools.setViewVisibility(this.txtAreaName, 0);
      ViewTools.setViewVisibility(this.imgAdd, 8);
      this.txtAreaName.setText(data.areaName);
    }
    else
    {
      ViewTools.setViewVisibility(this.txtAreaName, 8);
      ViewTools.setViewVisibility(this.imgAdd, isAdded ? 0 : 8);
      if (!TextUtils.isEmpty(data.countryName))
      {
        // The country name goes in full-width parentheses. The grey, smaller span runs from the
        // end of the title to the end of the text, so it covers only this suffix. Flag 17 is
        // SPAN_INCLUSIVE_EXCLUSIVE.
        this.builder.append("\uff08").append(data.countryName).append("\uff09");
        AbsoluteSizeSpan spanArea = new AbsoluteSizeSpan(this.txtSizePretty)
        {
          public void updateDrawState(TextPaint ds)
          {
            super.updateDrawState(ds);
            ds.setColor(SearchItemView.this.colorTxtGrey);
          }
        };
        this.builder.setSpan(spanArea, titleLength, this.builder.length(), 17);
      }
    }
    // highlight every occurrence of the keyword in the title
    while ((length > 0) && (start < titleLength))
    {
      // The search is case-sensitive and looks only inside the title, so the country suffix is
      // never highlighted. Example: title "abab" and keyword "ab" give matches at 0 and 2, after
      // which start reaches 4 and the loop ends. An empty keyword skips the loop.
      start = title.indexOf(keyWord, start);
      if (start == -1) {
        break;
      }
      this.builder.setSpan(new ForegroundColorSpan(this.colorTxtMain), start, start + length, 17);
      start += length;
    }
    // The builder is emptied only after setText, so the next update starts with no text and no
    // spans.
    this.txtName.setText(this.builder);
    this.builder.clearSpans();
    this.builder.clear();
  }
  
  public static abstract interface ClickCallBack
  {
    /**
     * actionType is one of the ACTION_TYPE constants, and data is the SearchDestination bound to
     * the row.
     */
    public abstract void onItemClick(int actionType, SearchDestination data);
  }
}
