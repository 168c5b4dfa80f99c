package com.ixrivel.travel.plantrip.search;

import android.view.inputmethod.InputMethodManager;

class PlanSearchDestinationActivity$1
  implements Runnable
{
  final PlanSearchDestinationActivity activity;
  
  PlanSearchDestinationActivity$1(PlanSearchDestinationActivity activity)
  {
    this.activity = activity;
  }
  
  public void run()
  {
    try
    {
      this.activity.edtSearch.setFocusable(true);
      this.activity.edtSearch.setFocusableInTouchMode(true);
      this.activity.edtSearch.requestFocus();
      InputMethodManager imm = (InputMethodManager)this.activity.getSystemService("input_method");
      // Focus is granted before asking for the keyboard; flag 2 is SHOW_FORCED, so it opens
      // without the user touching the field.
      imm.showSoftInput(this.activity.edtSearch, 2);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
