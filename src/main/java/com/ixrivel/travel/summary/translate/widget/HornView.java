/*
 * Speaker icon with three states: stop shows a static image, while startLoading and startPlaying
 * swap in an animated drawable and start it at once.
 */
package com.ixrivel.travel.summary.translate.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixrivel.travel.R;

public class HornView extends ImageView {

    public HornView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void stop() {
        setImageResource(R.drawable.icon_horn);
    }

    public void startLoading() {
        // The cast on the next line needs this resource to be an animation drawable; any other
        // drawable type would throw ClassCastException.
        setImageResource(R.drawable.translation_horn_loading);
        ((AnimationDrawable)getDrawable()).start();
    }

    public void startPlaying() {
        setImageResource(R.drawable.translation_horn_playing);
        ((AnimationDrawable)getDrawable()).start();
    }
}
