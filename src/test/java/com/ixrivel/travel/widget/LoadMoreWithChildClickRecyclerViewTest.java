/*
 * Builds a bare activity holding the list with three rows, each 100 pixels tall, whose click
 * listeners record their position. It lays the list out, sends a down and an up 50 ms apart to the
 * decor view, and expects only row 0 to be clicked. The rows are made not clickable, so the click
 * has to come from the list's own touch handling rather than from a row taking the touch.
 */
package com.ixrivel.travel.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrivel.travel.AppRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A short, still touch on a list row clicks that row. */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreWithChildClickRecyclerViewTest {

    @Test
    public void tapClicksTheRowUnderTheFinger() {
        new AppRunner();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> clicked = new ArrayList<Integer>();
        LoadMoreWithChildClickRecyclerView list = new LoadMoreWithChildClickRecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                holder.itemView.setOnClickListener(v -> clicked.add(position));
                // setOnClickListener makes a view clickable, so this line has to come after it to
                // leave the row unclickable.
                holder.itemView.setClickable(false);
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        host.setContentView(list);
        // Stepping lets layout run, so getChildAt(0) is a row with real bounds.
        AppRunner.step();

        // A finger 10 pixels above the foot of the first row, on a screen whose status bar of 60
        // pixels lies above the window.
        Rect first = new Rect();
        list.getChildAt(0).getGlobalVisibleRect(first);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The event's y is first.bottom - 10 + 60, and offsetLocation then shifts it by -60,
            // so the decor view receives first.bottom - 10, which lies inside row 0.
            MotionEvent event = MotionEvent.obtain(now, action == MotionEvent.ACTION_UP ? now + 50 : now, action, first.centerX(), first.bottom - 10 + 60, 0);
            event.offsetLocation(0, -60);
            host.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        // "[0]" means one click only, and on row 0.
        assertEquals("[0]", clicked.toString());
    }
}
