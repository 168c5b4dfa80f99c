/*
 * Panel that shows a promotion's rules under a fixed title bar, in a scrollable text area. update
 * builds one text with each item's title, a colon and the item's content on the next line. It
 * tints each title and colon, then scrolls back to the top.
 */
package com.ixrivel.product.order;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrivel.travel.R;

public class PromotionPanelView extends RelativeLayout {
    
    private ScrollView scrollView;
    private TextView txtTitle, txtContent;
    private int colorTextGrey;

    /**
     * Returning true consumes every touch on the title bar, so those events go no further.
     */
    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    };
    
    public PromotionPanelView(Context context) {
        super(context);
        init(context);
    }

    public PromotionPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PromotionPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.product_detail_content_view, this, true);
        
        scrollView = (ScrollView) findViewById(R.id.scroll_container);
        txtTitle = (TextView) findViewById(R.id.title_bar);
        txtTitle.setOnTouchListener(onTouchListener);
        txtContent = (TextView) findViewById(R.id.content);
        
        txtTitle.setText(R.string.rule_description);
        colorTextGrey = getResources().getColor(R.color.text_grey_dark);
    }
    
    public void update(Promotion data) {
        // Does nothing when there is no promotion or no item list, leaving the previous text in
        // place.
        if (data == null || data.items == null) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        ForegroundColorSpan titleSpan;
        int startLength = 0, endLength = 0;
        for (int i=0; i<data.items.length; i++) {
            Promotion.PromotionItem item = data.items[i];
            builder.append(item.title).append(": ").append("\n").append(item.content).append("\n");
            
            titleSpan = new ForegroundColorSpan(colorTextGrey);
            // The span covers the title plus one character, the colon. For a first item titled
            // "Gift", the span runs from 0 to 5 and covers "Gift:".
            endLength = startLength + item.title.length() + 1;
            builder.setSpan(titleSpan, startLength, endLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            
            // Moves the start to the current end of the text, which is where the next item's title
            // begins.
            startLength = builder.length();
        }
        txtContent.setText(builder);
        builder.clear();
        builder.clearSpans();
        
        // Resets the scroll so newly shown rules open at the top rather than at the old scroll
        // position.
        scrollView.scrollTo(0, 0);
    }
    
}
