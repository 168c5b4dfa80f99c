/*
 * Plain data holder for one translation entry's texts and language codes.
 */
package com.ixrivel.travel.summary.translate;

public class TranslationItemBean {

    public String language;
    public String textUser;
    public String text;
    public String languageFromCodeBaidu;
    public String languageToCodeBaidu;
}
