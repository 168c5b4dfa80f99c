/*
 * Runs one search screen that first shows the recommendation fragment and switches to the tabbed
 * results fragment once a non-empty keyword is submitted, either by the keyboard's search action
 * or by setEditorAndSearch. Both fragments share one container and are switched by hide and show.
 * The results fragment is created on the first search and reused for later keywords. Back from
 * visible results returns to the recommendations instead of closing.
 */
package com.ixrivel.travel.index.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.travel.R;

import elmevan.system.BaseActivity;
import elmevan.util.SyncOnClickListener;

/**
 * Searches everything at once: before the first search it shows the recent keywords and the hot
 * countries (SearchRecommendFragment), then the results by tab (SearchTabsFragment: destinations,
 * journeys, topics, travel notes, products, users).
 */
public class FullSearchActivity extends BaseActivity {

    private EditText edtSearch;
    /**
     * Starting tab for the results, read once from the intent and applied only when the results
     * fragment is first created.
     */
    private int tabIndex;
    private SearchRecommendFragment fragmentRecommend;
    private SearchTabsFragment fragmentTabs;

    /**
     * tabIndex: the tab the results open on (SearchTabsFragment.TAB_...).
     */
    public static void start(Activity activity, int tabIndex) {
        Intent intent = new Intent(activity, FullSearchActivity.class);
        intent.putExtra("index", tabIndex);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_search);
        // Without the extra, results open on the destinations tab.
        tabIndex = getIntent().getIntExtra("index", SearchTabsFragment.TAB_DESTINATION);
        initLoading();

        edtSearch = (EditText) findViewById(R.id.input);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(edtSearch.getText().toString().trim());
                    // Returning true consumes the search action; any other editor action falls
                    // through to the default handling.
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new SyncOnClickListener() {
            @Override
            public void handleEvent(View v) {
                finish();
            }
        });

        // After recreation the fragment manager brings back the fragments it added, so they are
        // found by tag rather than added again, which would stack a second copy in the container;
        // fragmentTabs stays null if no search had run.
        if (savedInstanceState != null) {
            fragmentRecommend = (SearchRecommendFragment) getFragmentManager().findFragmentByTag("recommend");
            fragmentTabs = (SearchTabsFragment) getFragmentManager().findFragmentByTag("tabs");
        }
        // Covers a first launch and a restore in which no recommendation fragment was found.
        if (fragmentRecommend == null) {
            fragmentRecommend = new SearchRecommendFragment();
            getFragmentManager().beginTransaction().add(R.id.fragment_container, fragmentRecommend, "recommend").commit();
        }
    }

    @Override
    public void onBackPressed() {
        // From the results, back goes to the recommendations first.
        if (fragmentTabs != null && fragmentTabs.isVisible()) {
            getFragmentManager().beginTransaction().hide(fragmentTabs).show(fragmentRecommend).commit();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Puts the keyword in the search box and searches it, as a tap on a recent keyword does.
     */
    public void setEditorAndSearch(String keyword) {
        edtSearch.setText(keyword);
        edtSearch.setSelection(edtSearch.length());
        search(keyword);
    }

    private void search(String keyword) {
        // An empty keyword shows a toast and searches nothing; the editor listener trims first, so
        // spaces alone count as empty there, while setEditorAndSearch passes its keyword
        // untrimmed.
        if (TextUtils.isEmpty(keyword)) {
            showToast(R.string.err_input_empty_search, Toast.LENGTH_SHORT);
            return;
        }
        hideSoftInputFromWindow();
        // The recommendation fragment gets the keyword before the switch, even though it is hidden
        // next.
        fragmentRecommend.updateCacheKeyword(keyword);
        if (fragmentTabs == null) {
            fragmentTabs = new SearchTabsFragment();
            // Tab and keyword are set on the new fragment before it is added, so its first display
            // already uses them.
            fragmentTabs.setCurrentTab(tabIndex);
            fragmentTabs.search(keyword);
            getFragmentManager().beginTransaction().hide(fragmentRecommend).add(R.id.fragment_container, fragmentTabs, "tabs").commit();
        } else {
            fragmentTabs.search(keyword);
            getFragmentManager().beginTransaction().hide(fragmentRecommend).show(fragmentTabs).commit();
        }
    }
}
