package com.ixrivel.travel.account.center.shine;

import android.os.Bundle;
import android.widget.EditText;

import elmevan.system.BaseActivity;

/**
 * Search box over the user's own topics. The soft keyboard is raised once the field is laid out
 * (SearchMyTopicActivity$1).
 */
public class SearchMyTopicActivity extends BaseActivity {

   EditText edtSearch;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      edtSearch = new EditText(this);
      edtSearch.setSingleLine();
      setContentView(edtSearch);
      edtSearch.post(new SearchMyTopicActivity$1(this));
   }
}
