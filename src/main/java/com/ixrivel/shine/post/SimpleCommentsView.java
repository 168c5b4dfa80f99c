/*
 * Renders up to three comments as rich-text rows plus a trailing "view all" line. Taps on names
 * open profile screens, and a long press on one's own comment sends a delete-confirm broadcast.
 * build() must run once before update(): it adds MAX_ITEMS row TextViews followed by the button,
 * and update() addresses the rows by index 0 to MAX_ITEMS-1 and the button as the last child.
 * Callers fill the list with clear(), addComments() and setTotal(), then call update(), which
 * writes each row's text and stores its Comment as the row's tag. Click spans and the long-press
 * handler both read that tag to find which comment was hit.
 */
package com.ixrivel.shine.post;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.user.UserProfileActivity;

import elmevan.widget.HSZTextView;

import java.util.ArrayList;
import java.util.List;

public class SimpleCommentsView extends LinearLayout {
    
    /**
     * Number of row views that build() creates and update() fills; comments beyond it are not
     * shown.
     */
    private static final int MAX_ITEMS = 3;
    
    private int colorNickname, colorContent, colorTargetNickname, textSize;
    private ForegroundColorSpan spanContent;
    
    private final ArrayList<Comment> data = new ArrayList<Comment>();
    private GestureDetector gesture;
    /**
     * Row that received the latest touch, recorded so that onLongPress can read its Comment tag.
     */
    private View viewCurrentEvent;
    private TextView btnOpenAll;
    /**
     * Full comment count set by the caller; it can exceed data.size(), and it decides whether the
     * view-all line shows.
     */
    private int total;
    
    /**
     * A single builder and single span instances are reused for every row; update() clears the
     * builder after each row.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private final AuthorNameSpan spanAuthorName = new AuthorNameSpan();
    private final ReplayNameSpan spanReplayName = new ReplayNameSpan();
    
    private final android.view.View.OnTouchListener touchListener = new android.view.View.OnTouchListener() {
        
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // The row is remembered before the event is passed on, because the detector's
            // callbacks do not say which view was touched.
            viewCurrentEvent = v;
            return gesture.onTouchEvent(event);
        }
    };
    private String replyTemplate;
    
    public SimpleCommentsView(Context context) {
        super(context);
        init(context);
    }

    public SimpleCommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimpleCommentsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    protected void init(Context context) {
        setOrientation(VERTICAL);
        
        colorNickname = context.getResources().getColor(R.color.text_black);
        colorContent = context.getResources().getColor(R.color.text_grey_dark);
        colorTargetNickname = context.getResources().getColor(R.color.text_link);
        textSize = context.getResources().getDimensionPixelSize(R.dimen.text_small);
        spanContent = new ForegroundColorSpan(colorContent);
        
        // Dividers go only between children, so none appear above the first row or below the
        // button.
        setDividerDrawable(getResources().getDrawable(R.drawable.divider_horizontal_super));
        setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        gesture = new GestureDetector(context, new GestureListenerImpl());
    }
    
    /**
     * Call once: each call appends another set of rows, and update() expects the button to be the
     * last child. textSize and colorNickname are applied here, so setTextSize() affects only rows
     * built afterwards.
     */
    public void build(Context context, String replyTemplate) {
        this.replyTemplate = replyTemplate;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < MAX_ITEMS; i++) {
            TextView item = new HSZTextView(context);
            item.setTextColor(colorNickname);
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            item.setGravity(Gravity.CENTER_VERTICAL);
            // LinkMovementMethod makes the ClickableSpans in the row respond to taps.
            item.setMovementMethod(LinkMovementMethod.getInstance());
            item.setVisibility(GONE);
            item.setOnTouchListener(touchListener);
            addView(item, lp);
        }
        {
            btnOpenAll = new HSZTextView(context);
            btnOpenAll.setTextColor(colorNickname);
            btnOpenAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            btnOpenAll.setVisibility(GONE);
            addView(btnOpenAll, lp);
        }
    }
    
    /**
     * clear(), addComments() and update() all synchronize on this view, so they never run at the
     * same time.
     */
    public synchronized void clear() {
        data.clear();
    }
    
    public synchronized void addComments(List<Comment> comments) {
        data.addAll(comments);
    }
    
    public synchronized void update() {
        for (int i = 0; i < MAX_ITEMS; i++) {
            TextView item = (TextView) getChildAt(i);
            // Rows beyond the available comments are hidden; for example, two comments leave the
            // third row GONE.
            if (i >= data.size()) {
                item.setVisibility(GONE);
            } else {
                Comment comment = data.get(i);
                builder.append(comment.name);
                // The author name span starts at 0 because the builder is empty at the start of
                // each row.
                builder.setSpan(spanAuthorName, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A positive replyAuthorId marks a reply: $1 in the template is replaced with the
                // target's name, and that name is made clickable.
                if (comment.replyAuthorId > 0) {
                    int offset = builder.length();
                    String str = replyTemplate.replace("$1", comment.replyAuthorName);
                    builder.append(str);
                    // The span assumes the name sits just before the last full-width colon of the
                    // expanded template. Example: if str is "to Bob：", the colon is at index 6 and
                    // the name length is 3, so the span covers offset+3 to offset+6, which is
                    // "Bob".
                    builder.setSpan(spanReplayName, offset + str.lastIndexOf('：') - comment.replyAuthorName.length(), offset + str.lastIndexOf('：'), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    builder.append('：');
                }
                builder.append(App.SMALLBIAOQING.convert(getContext(), comment.content, getResources().getDimensionPixelSize(R.dimen.biaoqing_size_small)));
                // The content color covers the last content.length() characters of the row.
                builder.setSpan(spanContent, builder.length() - comment.content.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.setText(builder);
                item.setTag(comment);
                item.setVisibility(VISIBLE);
                // Both spans and text are reset so the next row starts empty, at offset 0.
                builder.clearSpans();
                builder.clear();
            }
        }
        // The button is the last child added by build().
        TextView view = (TextView) getChildAt(getChildCount() - 1);
        // The view-all line appears only when total exceeds MAX_ITEMS; for example, total 5 shows
        // the string template with $1 replaced by "5".
        if (total > MAX_ITEMS) {
            String tmp = getResources().getString(R.string.view_comments_count_template).replace("$1", String.valueOf(total));
            view.setText(tmp);
            view.setVisibility(VISIBLE);
        } else {
            view.setVisibility(GONE);
        }
    }
    
    public int getColorContent() {
        return colorContent;
    }

    /**
     * A new span object is created so that the next update() uses the new color.
     */
    public void setColorContent(int colorContent) {
        this.colorContent = colorContent;
        spanContent = new ForegroundColorSpan(colorContent);
    }

    public int getColorTargetNickname() {
        return colorTargetNickname;
    }

    public void setColorTargetNickname(int colorTargetNickname) {
        this.colorTargetNickname = colorTargetNickname;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int size) {
        total = size;
    }
    
    public ArrayList<Comment> getData() {
        return data;
    }
    
    /**
     * Clickable author name: opens the profile for the Comment stored as the tag of the row, which
     * is the widget passed to onClick.
     */
    private class AuthorNameSpan extends ClickableSpan {
        
        @Override
        public void onClick(View widget) {
            // The trace-engine calls bracket the click handling.
            NBSEventTraceEngine.onClickEventEnter(widget, this);
            
            Comment tc = (Comment) widget.getTag();
            if (tc != null) {
                UserProfileActivity.start(getContext(), tc.authorId);
            }
            
            NBSEventTraceEngine.onClickEventExit();
        }
        
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.text_link));
            ds.setUnderlineText(false);
        }
    }
    
    /**
     * Works like AuthorNameSpan but opens the reply target's profile through replyAuthorId.
     */
    private class ReplayNameSpan extends ClickableSpan {
        
        @Override
        public void onClick(View widget) {
            NBSEventTraceEngine.onClickEventEnter(widget, this);
            
            Comment tc = (Comment) widget.getTag();
            if (tc != null) {
                UserProfileActivity.start(getContext(), tc.replyAuthorId);
            }
            
            NBSEventTraceEngine.onClickEventExit();
        }
        
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.text_link));
            ds.setUnderlineText(false);
        }
    }
    
    private class GestureListenerImpl extends GestureDetector.SimpleOnGestureListener {
        
        @Override
        public boolean onDown(MotionEvent e) {
            // Consuming onDown lets the detector report the later long press.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Context context = getContext();
            Comment tc = viewCurrentEvent == null ? null: (Comment) viewCurrentEvent.getTag();
            // Only the signed-in user's own comments react; nothing happens when no one is signed
            // in, when no row was touched, or when the ids differ.
            if (context == null || App.SELF == null || tc == null || App.SELF.getId() != tc.authorId) return;
            
            // The delete confirmation is requested by a broadcast carrying the comment id, so
            // whatever receives that action shows the dialog.
            Intent intent = App.createNotifyIntent("com.ixrivel.shine.post.Comment.DeleteConfirm");
            intent.putExtra("id", tc.id);
            App.broadcast.sendBroadcast(intent);
        }
    }
}
