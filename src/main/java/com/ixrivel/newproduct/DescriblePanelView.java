/*
 * Shows one titled description as HTML inside a scrollable panel. Each constructor funnels into
 * init, which inflates the layout into this view and caches the title, content and scroll views.
 * Callers then call update as often as needed to swap the shown text. Touches on the title are
 * swallowed there instead of passing through.
 */
package com.ixrivel.newproduct;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.travel.R;

@SuppressLint("ClickableViewAccessibility")
public class DescriblePanelView extends RelativeLayout
{
    /**
     * Returning true consumes every touch on the title view so it never reaches views underneath;
     * the event is handed to NBSEventTrace first so it is still recorded.
     */
    private final View.OnTouchListener onTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            NBSEventTrace.onTouchEvent(v, event);
            return true;
        }
    };

    private ScrollView scrollView;
    private TextView txtTitle;
    private TextView txtContent;

    public DescriblePanelView(Context context)
    {
        super(context);

        init(context);
    }

    public DescriblePanelView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    public DescriblePanelView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this RelativeLayout,
     * which is why findViewById on this view can find them right after.
     */
    private void init(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.product_detail_content_view, this, true);

        scrollView = (ScrollView)findViewById(R.id.scroll_container);
        txtTitle = (TextView)findViewById(R.id.title_bar);
        txtTitle.setOnTouchListener(onTouchListener);
        txtContent = (TextView)findViewById(R.id.content);
    }

    /**
     * Html.fromHtml turns the markup into styled text and collapses plain newlines, so line breaks
     * must arrive as <br>. Scrolling back to 0,0 stops a new description from opening at the
     * previous one's scroll offset.
     */
    public void update(String title, String html)
    {
        txtTitle.setText(title);
        txtContent.setText(Html.fromHtml(html));
        scrollView.scrollTo(0, 0);
    }
}
