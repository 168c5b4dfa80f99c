package com.ixrivel.travel.account.center.shine;

import android.view.inputmethod.InputMethodManager;

class SearchMyTopicActivity$1 implements Runnable {
   final SearchMyTopicActivity activity;

   SearchMyTopicActivity$1(SearchMyTopicActivity activity) {
      super();
      this.activity = activity;
   }

   /**
    * Makes the search field focusable before requesting focus, then raises the soft keyboard; any
    * failure is only printed.
    */
   @Override
   public void run() {
      try {
         this.activity.edtSearch.setFocusable(true);
         this.activity.edtSearch.setFocusableInTouchMode(true);
         this.activity.edtSearch.requestFocus();
         InputMethodManager imm = (InputMethodManager)this.activity.getSystemService("input_method");
         imm.showSoftInput(this.activity.edtSearch, 2);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
