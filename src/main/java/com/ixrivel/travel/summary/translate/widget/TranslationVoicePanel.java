package com.ixrivel.travel.summary.translate.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The loudness of the voice being recorded, as a bar from 0 to 100.
 */
public class TranslationVoicePanel extends ProgressBar {

    public TranslationVoicePanel(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    public void setVoice(int voice) {
        setProgress(voice);
    }
}
