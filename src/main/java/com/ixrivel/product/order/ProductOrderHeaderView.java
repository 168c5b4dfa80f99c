/*
 * Header of the product order screen, showing the cover image, a day-count line, the title and an
 * optional promotion line. It also holds two tabs, each half the screen width, with an indicator
 * bar that moves between them through its left margin. init runs from every constructor and looks
 * up all child views, so the other methods rely on it. update fills the content from a
 * ProductOrder, while switchTab moves the indicator and swaps the two tab colours.
 */
package com.ixrivel.product.order;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.util.ViewTools;

public class ProductOrderHeaderView extends LinearLayout {
    
    private ImageView imgCover;
    private View shade;
    private TextView txtDays, txtTitle;
    protected TextView txtPromotion;
    protected Button tabOrderByDays, tabOrderByType;
    private View viewTabIndicator;
    private DisplayImageOptions coverOptions;
    /**
     * widthTab is half the display width in pixels, so a 1080 px wide screen gives 540 per tab.
     */
    private int colorNormal, colorHighlight, widthTab;
    
    public ProductOrderHeaderView(Context context) {
        super(context);
        init(context);
    }

    public ProductOrderHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProductOrderHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.product_order_header, this, true);
        
        Resources res = getResources();
        widthTab = res.getDisplayMetrics().widthPixels / 2;
        colorNormal = res.getColor(R.color.text_black);
        colorHighlight = res.getColor(R.color.main);
        
        coverOptions = App.IMAGE_LOADER_COVER_TRANSPARENT_OPTIONS;
        
        imgCover = (ImageView) findViewById(R.id.cover);
        shade = findViewById(R.id.shade);
        txtDays = (TextView) findViewById(R.id.days);
        txtTitle = (TextView) findViewById(R.id.title);
        txtPromotion = (TextView) findViewById(R.id.content);
        // The promotion line starts hidden and is shown only when update finds a promotion.
        ViewTools.setViewVisibility(txtPromotion, View.GONE);
        
        tabOrderByDays = (Button) findViewById(R.id.tab1);
        tabOrderByType = (Button) findViewById(R.id.tab2);
        viewTabIndicator = findViewById(R.id.indicator);
        initTabsLayoutParams();
    }
    
    /**
     * coverSize must hold at least two entries: width, then height. The shade gets the same size
     * so it exactly covers the image.
     */
    public void setImageSize(int[] coverSize) {
        ViewGroup.LayoutParams lp = imgCover.getLayoutParams();
        lp.width = coverSize[0];
        lp.height = coverSize[1];
        imgCover.setLayoutParams(lp);
        
        lp = shade.getLayoutParams();
        lp.width = coverSize[0];
        lp.height = coverSize[1];
        shade.setLayoutParams(lp);
    }
    
    /**
     * The second tab is placed by a left margin equal to one tab width, so it sits right of the
     * first tab. The indicator is one tab wide, matching the tab it sits under.
     */
    private void initTabsLayoutParams() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tabOrderByDays.getLayoutParams();
        lp.width = widthTab;
        tabOrderByDays.setLayoutParams(lp);
        
        lp = (ViewGroup.MarginLayoutParams) tabOrderByType.getLayoutParams();
        lp.width = widthTab;
        lp.leftMargin = widthTab;
        tabOrderByType.setLayoutParams(lp);
        
        lp = (ViewGroup.MarginLayoutParams) viewTabIndicator.getLayoutParams();
        lp.width = widthTab;
        viewTabIndicator.setLayoutParams(lp);
    }
    
    /**
     * With widthTab 540, the indicator sits at margin 0 under the days tab or at 540 under the
     * type tab. The active tab gets the highlight colour and the other gets the normal colour.
     */
    public void switchTab(boolean isOrderByDay) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewTabIndicator.getLayoutParams();
        if (isOrderByDay) {
            lp.leftMargin = 0;
            tabOrderByDays.setTextColor(colorHighlight);
            tabOrderByType.setTextColor(colorNormal);
        } else {
            lp.leftMargin = widthTab;
            tabOrderByDays.setTextColor(colorNormal);
            tabOrderByType.setTextColor(colorHighlight);
        }
        viewTabIndicator.setLayoutParams(lp);
    }
    
    public void update(ProductOrder data) {
        Context context = getContext();
        // Nothing is changed when there is no data or context, so the previous contents stay on
        // screen.
        if (context == null || data == null) {
            return;
        }
        Resources res = getResources();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        
        ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, coverOptions);

        String tmplate = res.getString(R.string.travel_journey_days_tmplate);
        // "$1" in the template is replaced by the day count; for example, days 5 puts "5" in its
        // place.
        builder.append(tmplate.replace("$1", String.valueOf(data.days)));
        AbsoluteSizeSpan smallSpan = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.text_pretty));
        // The smaller text size applies only to the final character of the day-count text.
        builder.setSpan(smallSpan, builder.length() - 1, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        txtDays.setText(builder);
        builder.clear();
        builder.clearSpans();

        txtTitle.setText(data.title);
        
        // Hides the line when ProductOrder discarded the promotion; otherwise shows its title.
        if (data.promotion == null) {
            ViewTools.setViewVisibility(txtPromotion, View.GONE);
        } else {
            ViewTools.setViewVisibility(txtPromotion, View.VISIBLE);
            txtPromotion.setText(data.promotion.title);
        }
    }
    
}
