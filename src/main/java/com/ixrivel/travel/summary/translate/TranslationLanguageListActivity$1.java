package com.ixrivel.travel.summary.translate;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The subclass keeps List<LanguageBean> as a runtime generic type for Gson.
 */
class TranslationLanguageListActivity$1
  extends TypeToken<List<LanguageBean>>
{
  final TranslationLanguageListActivity activity;

  TranslationLanguageListActivity$1(TranslationLanguageListActivity activity)
  {
    this.activity = activity;
  }
}
