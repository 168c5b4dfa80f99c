/*
 * Failure kinds passed to TranslateStateListener.onException, each with a string resource id for
 * its message; none uses 0.
 */
package com.ixrivel.travel.summary.translate.logic;

import com.ixrivel.travel.R;

public enum TranslationException {
    none(0), asr(R.string.translation_exception_asr), transllate(R.string.translation_exception_translate), tts(
            R.string.translation_exception_tts);
    private final int textId;

    TranslationException(int textId) {
        this.textId = textId;
    }

    public int getTextId() {
        return textId;
    }
}
