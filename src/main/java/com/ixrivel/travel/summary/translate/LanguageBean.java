package com.ixrivel.travel.summary.translate;

/**
 * Plain holder; TranslationLanguageListActivity.LanguageListType names it as the Gson list element type.
 */
public class LanguageBean {
    public String lang;

    public String bdcode;
    public String flag;
    public String nuance;
}
