/*
 * Searches destinations by the typed name and returns the row the user taps. The keyboard opens
 * 300 ms after creation. The editor action starts a request for page 1 when the trimmed text is
 * not empty. The response is parsed on the HTTP callback thread and handed to the handler as a
 * wrapper or a toast message. On the main thread, handleMessage replaces the results and either
 * shows the empty text or hides it. An item click closes the screen with RESULT_OK and the
 * destination under "data".
 */
package com.ixrivel.travel.plantrip.search;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.plantrip.PlanStatistics;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.util.ViewTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches the server for countries and cities by name. The one tapped (or a city's add icon)
 * goes back as the result "data".
 */
public class PlanSearchDestinationActivity extends BaseActivity implements TextView.OnEditorActionListener, SearchItemView.ClickCallBack {

    /**
     * Not private, so ShowKeyboardTask can reach it through the activity reference.
     */
    EditText edtSearch;
    private TextView txtEmpty;
    private final ArrayList<SearchDestination> results = new ArrayList<SearchDestination>();
    private final AdapterImpl adapter = new AdapterImpl();
    /**
     * The last text actually searched; it fills the empty message and goes to every item view, so
     * it is set before the request goes out.
     */
    private String keyword = "";
    private String viewType;
    /**
     * True only when started from a fragment; the Activity start leaves it at the default false.
     */
    private boolean isAdded;

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_trip_search);
        initLoading();

        viewType = getIntent().getStringExtra("viewType");
        isAdded = getIntent().getBooleanExtra("isAdded", false);

        findViewById(R.id.back).setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.title)).setText(R.string.search_destination);
        txtEmpty = (TextView) findViewById(R.id.empty);
        edtSearch = (EditText) findViewById(R.id.edit);
        edtSearch.setHint(R.string.search_destination);
        edtSearch.setOnEditorActionListener(this);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);

        // The delayed task focuses the field and opens the keyboard once the layout is in place.
        edtSearch.postDelayed(new ShowKeyboardTask(this), 300);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Text that trims to nothing, such as only spaces, starts no search but still consumes the
        // action.
        String text = edtSearch.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            keyword = text;
            obtainData(text);
            PlanStatistics.planSearchDetail(getApplicationContext(), viewType, "search", text);
        }
        return true;
    }

    private void obtainData(final String text) {
        // Without a network, only a toast is shown; keyword has already changed, but the results
        // stay as they were.
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        showLoading();
        // Always page 1; the nextPage value in the reply is stored in the wrapper but not used
        // here.
        req = HTTP.searchPlanDestinations(text, 1);
        App.http.newCall(req.request).enqueue(new JsonHttpResponse() {

            @Override
            protected void onComplete(Object data) {
                // Runs off the main thread, so no view is touched here and every outcome goes
                // through the handler.
                ELog.i(data.toString());
                try {
                    JSONObject json = (JSONObject) data;
                    JSONArray array = json.optJSONArray("list");
                    // A reply without "list" gives size 0 and an empty list, which leads to the
                    // empty message.
                    int size = array == null ? 0 : array.length();
                    ArrayList<SearchDestination> list = new ArrayList<SearchDestination>(size);
                    for (int i = 0; i < size; i++) {
                        list.add(new SearchDestination(array.getJSONObject(i)));
                    }
                    handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE, new SearchDestination.SearchDataWrapper(1,
                            Tools.getInt(json, "nextPage"), 0, true, list)));
                } catch (Exception e) {
                    ELog.e(e);
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getString(R.string.err_obtain_data)));
                }
            }

            @Override
            protected void onError(int code, String msg, Exception e) {
                // Errors with code -99998 post nothing; any other code shows the server message as
                // a toast.
                if (code != -99998) {
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Loading is dismissed for both message kinds, before either is handled.
        dismissLoading();
        if (msg.what == HANDLER_TOAST) {
            showToast((String) msg.obj, Toast.LENGTH_SHORT);
        } else if (msg.what == HANDLER_UPDATE) {
            SearchDestination.SearchDataWrapper wrapper = (SearchDestination.SearchDataWrapper) msg.obj;
            // Each search replaces the previous results instead of adding to them.
            results.clear();
            results.addAll(wrapper.data);
            adapter.notifyDataSetChanged();
            if (results.isEmpty()) {
                // In the template, $1 becomes the keyword and $2 becomes the kind of thing
                // searched.
                txtEmpty.setText(getString(R.string.full_search_empty_template).replace("$1", keyword)
                        .replace("$2", getString(R.string.search_destination_empty_kind)));
                ViewTools.setViewVisibility(txtEmpty, View.VISIBLE);
            } else {
                ViewTools.setViewVisibility(txtEmpty, View.GONE);
            }
        }
        return true;
    }

    @Override
    public void onItemClick(int actionType, SearchDestination data) {
        Intent intent = new Intent();
        intent.putExtra("data", data);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class AdapterImpl extends BaseAdapter {

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public SearchDestination getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; only the first use of a row position builds a new
            // SearchItemView.
            SearchItemView itemView = convertView == null ? new SearchItemView(parent.getContext()) : (SearchItemView) convertView;
            // The callback and contents are set on every bind, so a recycled row never keeps stale
            // data.
            itemView.setClickCallBack(PlanSearchDestinationActivity.this);
            itemView.update(getItem(position), keyword, isAdded);
            return itemView;
        }
    }

    /**
     * From a planner phase: cities can be added from the results.
     */
    public static void start(Fragment fragment, String viewType, String statisticsType, int requestCode) {
        // isAdded is true here, so the item views are updated with cities marked as addable.
        Intent intent = new Intent(fragment.getActivity(), PlanSearchDestinationActivity.class);
        intent.putExtra("viewType", viewType);
        intent.putExtra("statisticsType", statisticsType);
        intent.putExtra("isAdded", true);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * No isAdded extra is put, so onCreate reads false.
     */
    public static void start(Activity host, int requestCode, String viewType, String statisticsType) {
        Intent intent = new Intent(host, PlanSearchDestinationActivity.class);
        intent.putExtra("viewType", viewType);
        intent.putExtra("statisticsType", statisticsType);
        host.startActivityForResult(intent, requestCode);
    }

    /**
     * Holds the activity so it can focus the search field after the 300 ms delay.
     */
    private static class ShowKeyboardTask
        implements Runnable
    {
        final PlanSearchDestinationActivity activity;

        ShowKeyboardTask(PlanSearchDestinationActivity activity)
        {
            this.activity = activity;
        }

        public void run()
        {
            try
            {
                // Focusability is forced first, because requestFocus has no effect on a view that
                // cannot take focus.
                this.activity.edtSearch.setFocusable(true);
                this.activity.edtSearch.setFocusableInTouchMode(true);
                this.activity.edtSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager)this.activity.getSystemService("input_method");
                // Focus is granted before asking for the keyboard; flag 2 is SHOW_FORCED, so it opens
                // without the user touching the field.
                imm.showSoftInput(this.activity.edtSearch, 2);
                // A failure to focus the field or open the keyboard is only printed, and the
                // screen stays usable.
                return;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
