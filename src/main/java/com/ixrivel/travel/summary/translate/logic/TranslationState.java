/*
 * Steps of a translation request as moved by TranslationController; each holds a string resource
 * id for a status label, and UN_INIT and IDLE use 0.
 */
package com.ixrivel.travel.summary.translate.logic;

import com.ixrivel.travel.R;

public enum TranslationState {
    UN_INIT(0), IDLE(0), ASR_RECORDING(R.string.translation_state_asr_recording), ASR_RECOGNIZE(
            R.string.translation_state_asr_recognize), TRANSLATING(R.string.translation_state_asr_translating);

    private final int textId;

    TranslationState(int textId) {
        this.textId = textId;
    }

    public int getTextId() {
        return textId;
    }
}
