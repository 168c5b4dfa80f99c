package com.ixrivel.travel.summary.translate;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class TranslationLanguageListActivity$2
  implements View.OnClickListener
{
  final TranslationLanguageListActivity activity;

  TranslationLanguageListActivity$2(TranslationLanguageListActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Closes the list screen; the work sits between the trace enter and exit calls.
   */
  public void onClick(View view)
  {
    NBSEventTraceEngine.onClickEventEnter(view, this);
    this.activity.finish();
    NBSEventTraceEngine.onClickEventExit();
  }
}
