/*
 * Shows one currency row of an exchange-rate converter: a flag, the currency names, a converted
 * amount and the expression being typed, with a cursor marker beside either the amount or the
 * expression. setData loads a CurrencyBean and fixes the per-unit rate. After that, setMoney
 * multiplies a base amount by the rate, while setText and setMoneyText write the amount directly.
 * Amounts pass through formatMoney, and for setText and setMoney also through setViewText, which
 * fits them to the view width by cutting from the front. Touches and scrolling are handed to a
 * SlideViewUtil, and a click on the slide layout reports the row to a ChangeCurrencyListener.
 */
package com.ixrivel.travel.summary.exchangerate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.R;
import com.ixrivel.travel.widget.slide.OnSlideListener;
import com.ixrivel.travel.widget.slide.SlideViewUtil;

import elmevan.util.ViewTools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ExchangeRateView extends LinearLayout implements View.OnClickListener {
    
    /**
     * Fixed US symbols keep the decimal separator a dot whatever the device locale. The pattern
     * has no grouping, so 1234.5 becomes "1234.50".
     */
    private static final DecimalFormat format =new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

    /**
     * Multiplier applied by setMoney; setData keeps it positive, falling back to 1.
     */
    double rate = 1;
    
    private RelativeLayout layoutMain;
    private int colorSelected;
    private int colorUnSelected;
    private ImageView imgCurrency;
    private TextView txtCurrencyName;
    private TextView txtCurrencyNum;
    private TextView txtCurrencyCnname;
    private TextView txtExpression;
    private View imgCursorMoney;
    private View imgCursorExpression;
    
    private SlideViewUtil svu = new SlideViewUtil();
    
    private DisplayImageOptions avatarOptions;
    
    private ChangeCurrencyListener changeCurrencyListener;
    
    private String id;

    public ExchangeRateView(Context context) {
        super(context);
        initViews(context);
    }

    public ExchangeRateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public ExchangeRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    
    private void initViews(Context context) {
        inflate(context, R.layout.exchange_rate_currency_view, this);
        
        Resources res = context.getResources();
        colorSelected = ContextCompat.getColor(context, R.color.journey_edit_poi_empty_bg);
        colorUnSelected = ContextCompat.getColor(context, R.color.white);
        
        layoutMain = (RelativeLayout)findViewById(R.id.layout_main);
        imgCurrency = (ImageView) findViewById(R.id.img_currency);
        txtCurrencyName = (TextView) findViewById(R.id.txt_currency_name);
        txtCurrencyNum = (TextView) findViewById(R.id.txt_currency_num);
        txtCurrencyCnname = (TextView) findViewById(R.id.txt_currency_cnname);
        txtExpression = (TextView) findViewById(R.id.txt_expression);
        
        RelativeLayout layoutSlide = (RelativeLayout) findViewById(R.id.layout_slide);
        
        imgCursorMoney = findViewById(R.id.img_cursor_money);
        imgCursorExpression = findViewById(R.id.img_cursor_expression);
        
        // Only the slide layout reports a currency change; touches on the row itself go to
        // onTouchEvent.
        layoutSlide.setOnClickListener(this);

        svu.initView(this);
        svu.setHolderWidth(context.getResources().getDimensionPixelOffset(R.dimen.exchange_rate_current_view_slide_btn_width));
        
        int imgSize = res.getDimensionPixelOffset(R.dimen.exchange_rate_currency_img_size);
        // A default square image is decoded into a rounded drawable with a corner radius of half
        // the image size, so loading, an empty URI and a failed load all show the same
        // placeholder.
        RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small), imgSize / 2, 0);
        avatarOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(imgSize / 2))
                .showImageForEmptyUri(drawableRounded).showImageOnFail(drawableRounded)
                .showImageOnLoading(drawableRounded).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }
    
    
    public void setData(CurrencyBean bean) {
        ImageLoader.getInstance().displayImage(bean.flag, imgCurrency, avatarOptions);
        txtCurrencyName.setText(bean.name);
        txtCurrencyCnname.setText(bean.cnName);
        // A null or unparsable rate throws and falls back to 1, so no previous currency's rate
        // stays.
        try {
            rate = Double.parseDouble(bean.rate);
        } catch (Exception e) {
            rate = 1;
        }
        // A zero or negative parsed rate also falls back to 1, so it cannot zero out or flip the
        // sign of setMoney's result.
        if (rate <= 0) {
            rate = 1;
        }
        id = bean.id;
    }
    
    /**
     * Clears any typed expression and hides its cursor; the money cursor shows only while this row
     * is selected.
     */
    public void setViewSelected(boolean selected){
        layoutMain.setBackgroundColor(selected ? colorSelected : colorUnSelected);
        ViewTools.setViewVisibility(imgCursorMoney, selected ? View.VISIBLE : View.GONE);
        ViewTools.setViewVisibility(imgCursorExpression, View.GONE);
        txtExpression.setText("");
    }
    
    
    public void setText(String expression, double number){
        setViewText(txtExpression, expression);
        setViewText(txtCurrencyNum, formatMoney(number));
        
        // The cursor sits after the expression while one is typed, otherwise after the amount,
        // whatever the selected state.
        if(TextUtils.isEmpty(expression)){
            ViewTools.setViewVisibility(imgCursorExpression, View.GONE);
            ViewTools.setViewVisibility(imgCursorMoney, View.VISIBLE);
        }else{
            ViewTools.setViewVisibility(imgCursorExpression, View.VISIBLE);
            ViewTools.setViewVisibility(imgCursorMoney, View.GONE);
        }
    }
    
    
    public String getEnName() {
        return txtCurrencyName.getText().toString();
    }
    
    /**
     * With rate 0.15 and 100 the product is 15.000000000000002, which formats to "15.00" and is
     * shown as "15".
     */
    public void setMoney(double rmb) {
        setViewText(txtCurrencyNum, formatMoney(rate * rmb));
    }
    
    /**
     * Returns the displayed text, which may start with "..." if setViewText shortened it.
     */
    public String getMoney() {
        return txtCurrencyNum.getText().toString();
    }
    
    /**
     * Drops trailing zeros after rounding to two places: 12 gives "12", 12.5 gives "12.5", and
     * 12.34 stays "12.34". DecimalFormat rounds half-even by default, so 0.125 gives "0.12".
     */
    private String formatMoney(double money) {
        String s = format.format(money);
        if (s.endsWith(".00")) {
            s = s.substring(0, s.length() - 3);
        } else if (s.endsWith("0")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
    
    
    private void setViewText(TextView tv, String str){
        // A width of 0 means the view is not laid out yet, so the full text is set without
        // fitting.
        int w = tv.getWidth();
        TextPaint tpaint = tv.getPaint();
        
        if(w == 0 || w > tpaint.measureText(str)){
            tv.setText(str);
            return;
        }
        
        // Too wide: keep the tail of the text and prefix it with an ellipsis
        StringBuffer sb = new StringBuffer();
        float len = tpaint.measureText("...");
        // Walks from the last character, counting the ellipsis width up front. With 10 px per
        // character, 30 px for "..." and w of 60, "1234567" takes 7, 6 and 5 (len reaches 60, not
        // over) and stops at 4 (70), leaving sb as "765".
        for (int i = str.length() -1; i >= 0; i--) {
            char c = str.charAt(i);
            len += tpaint.measureText(String.valueOf(c));
            if (len > w) {
                break;
            }
            sb.append(c);
        }
        sb.append("...");
        // Characters were appended last-first, so the reversal restores their order and moves
        // "..." to the front, giving "...567" in that example.
        tv.setText(sb.reverse().toString());
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // Until setChangeCurrencyListener is called the listener is null and the click is ignored.
        if (changeCurrencyListener != null) {
            changeCurrencyListener.onChangeCurrency(this);
        }
        NBSEventTraceEngine.onClickEventExit();
    }
    
    void setChangeCurrencyListener(ChangeCurrencyListener changeCurrencyListener) {
        this.changeCurrencyListener = changeCurrencyListener;
    }

    /**
     * Writes the string as given, with no formatting and no width fitting.
     */
    public void setMoneyText(String currentNumString) {
        txtCurrencyNum.setText(currentNumString);
    }
    
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on the row goes to SlideViewUtil, and its return value decides whether the
        // event is consumed.
        return svu.handleTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // Android calls computeScroll while drawing so a view can update its scroll position; that
        // work is left to SlideViewUtil.
        svu.computeScroll();
    }

    public void shrink() {
        svu.shrink();
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        svu.setOnSlideListener(onSlideListener);
    }

    /**
     * Receives the row whose slide layout was clicked.
     */
    interface ChangeCurrencyListener {
        
        void onChangeCurrency(ExchangeRateView view);
        
    }
}
