/*
 * Pair of languages for translation, left and right; the no-argument constructor leaves both null.
 */
package com.ixrivel.travel.summary.translate.widget;

import com.ixrivel.travel.summary.translate.LanguageBean;

public class TranslationSettingBean {

    public LanguageBean left;
    public LanguageBean right;

    public TranslationSettingBean() {

    }

    public TranslationSettingBean(LanguageBean left, LanguageBean right) {
        this.left = left;
        this.right = right;
    }
}
