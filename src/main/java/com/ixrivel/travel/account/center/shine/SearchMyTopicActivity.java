/*
 * Runs a topic search when the user submits the search field and lists the results. onEditorAction
 * stores the trimmed text in keyword and calls obtainData, which sends a page-1 search and parses
 * the reply on the HTTP callback into TopicItem objects. The callback hands the result to
 * handleMessage through the handler, and handleMessage replaces the adapter's contents on the UI
 * thread. The adapter reads keyword each time it binds a row, so rows are drawn with whatever text
 * was submitted last.
 */
package com.ixrivel.travel.account.center.shine;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.shine.topic.create.CreateTopicListItem;
import com.ixrivel.travel.shine.topic.select.TopicItem;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.Tools;
import elmevan.widget.list.SynchronAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search box over the topics: the words typed are searched on the server (obtainSearchTopic) and
 * marked in the titles found. The soft keyboard is raised once the field is laid out
 * (ShowKeyboardTask).
 */
public class SearchMyTopicActivity extends BaseActivity implements TextView.OnEditorActionListener {

   /**
    * Package-visible so the static ShowKeyboardTask can reach the field through its activity
    * reference.
    */
   EditText edtSearch;
   /**
    * The last non-empty submitted text; it starts empty, so rows bound before any search are given
    * "".
    */
   private String keyword = "";

   private final SynchronAdapter<TopicItem> adapter = new SynchronAdapter<TopicItem>() {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         // A recycled view is cast straight to CreateTopicListItem, so this adapter assumes every
         // convertView it gets back is one it created.
         CreateTopicListItem item = convertView == null ? new CreateTopicListItem(parent.getContext()) : (CreateTopicListItem) convertView;
         item.update(get(position), keyword);
         return item;
      }
   };

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.search_my_topic);
      // Sets up the loading indicator that obtainData shows and handleMessage dismisses.
      initLoading();
      edtSearch = (EditText) findViewById(R.id.edit);
      edtSearch.setOnEditorActionListener(this);
      ((ListView) findViewById(R.id.list)).setAdapter(adapter);
      // Posting defers focus and keyboard until after onCreate has returned; the task holds a
      // reference to this activity.
      edtSearch.post(new ShowKeyboardTask(this));
   }

   @Override
   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      // Text that is only whitespace trims to empty and gets the toast, with no request sent.
      String text = edtSearch.getText().toString().trim();
      if (TextUtils.isEmpty(text)) {
         showToast(R.string.err_input_empty_search, Toast.LENGTH_SHORT);
      } else {
         // keyword is set before the request, so rows redrawn while the reply is pending already
         // use the new text.
         keyword = text;
         obtainData(text);
      }
      // Returns true for any action id or key event, so the editor action is consumed whether or
      // not a search starts.
      return true;
   }

   private void obtainData(String text) {
      showLoading();
      // Only page 1 is requested; the token is null when App.SELF is null.
      req = HTTP.obtainSearchTopic(App.SELF == null ? null : App.SELF.getToken(), text, 1);
      App.http.newCall(req.request).enqueue(new JsonHttpResponse() {

         @Override
         protected void onComplete(Object data) {
            try {
               JSONObject json = (JSONObject) data;
               // optJSONArray gives null for a missing "list", and the loop guard turns that into
               // an empty result.
               JSONArray array = json.optJSONArray("list");
               ArrayList<TopicItem> list = new ArrayList<TopicItem>();
               for (int i = 0; array != null && i < array.length(); i++) {
                  list.add(new TopicItem(array.getJSONObject(i)));
               }
               // The callback does not touch views; handleMessage receives the wrapper through the
               // handler.
               handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE,
                     new TopicItem.SearchDataWrapper(1, Tools.getInt(json, "nextPage"), 0, true, list)));
            } catch (Exception e) {
               ELog.e(e);
               handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getString(R.string.err_obtain_data)));
            }
         }

         @Override
         protected void onError(int code, String msg, Exception e) {
            // Error code -99998 is sent no message, so no toast is shown for it.
            if (code != -99998) {
               handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
            }
         }
      });
   }

   @Override
   public boolean handleMessage(Message msg) {
      // Runs before the branch, so the loading indicator is dismissed for both errors and results.
      dismissLoading();
      if (msg.what == HANDLER_TOAST) {
         showToast((String) msg.obj, Toast.LENGTH_SHORT);
      } else if (msg.what == HANDLER_UPDATE) {
         TopicItem.SearchDataWrapper wrapper = (TopicItem.SearchDataWrapper) msg.obj;
         // Clearing first makes each search replace the previous results instead of adding to
         // them.
         adapter.clear();
         adapter.addAll(wrapper.data);
         adapter.notifyDataSetChanged();
      }
      return true;
   }

   private static class ShowKeyboardTask implements Runnable {
      final SearchMyTopicActivity activity;

      ShowKeyboardTask(SearchMyTopicActivity activity) {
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
            // "input_method" is the system service name that returns the InputMethodManager.
            InputMethodManager imm = (InputMethodManager)this.activity.getSystemService("input_method");
            imm.showSoftInput(this.activity.edtSearch, 2);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }
}
