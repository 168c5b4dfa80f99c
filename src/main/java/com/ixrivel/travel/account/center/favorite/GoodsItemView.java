/*
 * Row view for a goods favorite: it inflates its layout once, and update fills the picture, title
 * and a price line for the given item. A tap opens the product detail for the item's id, and a
 * long press dispatches an application event carrying its favoriteId. Spans and a single
 * SpannableStringBuilder are created once per view and reused for every price line.
 */
package com.ixrivel.travel.account.center.favorite;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.rn.OrderActivity;

import elmevan.event.HSZEventManager;
import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;

@SuppressWarnings("deprecation")
class GoodsItemView extends FrameLayout{

    ImageView imgPicture;
    TextView txtTitle;
    TextView txtInfo;
    int index;
    GoodsItem data;
    private String textOriginalCost;
    private AbsoluteSizeSpan spanCurrencySymbolSize, spanOriginalCostSize;
    private ForegroundColorSpan spanOriginalCostColor;
    private final SpannableStringBuilder textBuilder = new SpannableStringBuilder();
    private final StrikethroughSpan spanStrikethrough = new StrikethroughSpan();
    
    GoodsItemView(Context context) {
        super(context);
        init(context);
    }

    GoodsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    GoodsItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        Resources res = context.getResources();
        textOriginalCost = res.getString(R.string.original_cost);
        spanCurrencySymbolSize = new AbsoluteSizeSpan(
                                            res.getDimensionPixelSize(R.dimen.text_medium));
        spanOriginalCostSize = new AbsoluteSizeSpan(
                                            res.getDimensionPixelSize(R.dimen.text_small));
        spanOriginalCostColor = new ForegroundColorSpan(
                                            res.getColor(R.color.text_grey_dark));
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                                            R.layout.my_favorite_goods_item, this, true);
        setBackgroundColor(res.getColor(R.color.white));
        imgPicture = (ImageView) findViewById(R.id.cover);
        txtTitle = (TextView) findViewById(R.id.item_title);
        txtInfo = (TextView) findViewById(R.id.item_info);
        setOnClickListener(onClickListener);
        setOnLongClickListener(onLongListener);
        
    }
    
    /**
     * Sends event type 2 with the favoriteId, tab 2 and the simple name of MyFavoriteActivity as
     * action_type. Returning true consumes the long press, so no click follows it.
     */
    private final OnLongClickListener onLongListener = new OnLongClickListener(){

        @Override
        public boolean onLongClick(View v) {
            Bundle b = new Bundle();
            b.putInt("id", data.favoriteId);
            b.putInt("tab", 2);
            b.putString("action_type", MyFavoriteActivity.class.getSimpleName());
            HSZEventManager.HSZEvent event = new HSZEventManager.HSZEvent(2, b);
            BaseApplication.dispatchEvent(event);
            return true;
        }
        
    };

    private final OnClickListener onClickListener = new SyncOnClickListener(){
        @Override
        public void handleEvent(View v) {
            // No item is bound before the first update, so a tap at that point does nothing.
            if(data != null){
                Context context = v.getContext();
                if(context != null){
                    OrderActivity.startProductDetail(context, String.valueOf(data.id), -1);
                }
            }
            
        }
        
    };
    /**
     * Rebinding the same item object is skipped, so a recycled row shown again is not redrawn,
     * though index is still updated. The image is requested only when the URL differs from that of
     * the item shown before.
     */
    void update(int index, GoodsItem data) {
        if (this.data == null || this.data != data) {
            if (this.data == null || !data.pictureUrl.equals(this.data.pictureUrl)) {
                ImageLoader.getInstance().displayImage(data.pictureUrl, imgPicture, App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
            }
            txtTitle.setText(data.title);
            String ov = String.valueOf(data.originalCost);
            String cv = String.valueOf(data.currentCost);
            String cs=String.valueOf('\u00A5');
            // A zero or negative originalCost leaves out the struck-through part, so only the
            // current price is shown.
            if(data.originalCost > 0){
                // original price, struck through
                textBuilder.append(textOriginalCost).append(cs).append(ov);
                // Strikethrough, small size and grey colour cover everything appended so far
                // (label, symbol and old price) but not the two spaces that follow.
                textBuilder.setSpan(spanStrikethrough, 0, textBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                textBuilder.setSpan(spanOriginalCostSize, 0, textBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                textBuilder.setSpan(spanOriginalCostColor, 0, textBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                textBuilder.append("  ");
            }
            textBuilder.append(cs);
            // Only the symbol gets the medium size. For originalCost 120 and currentCost 99 the
            // line reads the label, then ¥120 struck through, two spaces, and ¥99 with a
            // medium-sized ¥.
            textBuilder.setSpan(spanCurrencySymbolSize, textBuilder.length() - cs.length(), textBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            
            textBuilder.append(cv);
            txtInfo.setText(textBuilder);
            // Spans and text are removed after setText so that the next update starts from an
            // empty builder.
            textBuilder.clearSpans();
            textBuilder.clear();

        }
        this.index = index;
        this.data=data;
       
    }

}
