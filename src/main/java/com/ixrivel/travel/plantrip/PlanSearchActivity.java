/*
 * Filters a list of named items handed in through the intent, all on the device. onCreate reads
 * the items, the title and the empty-message template, then lists every item. Each text change
 * runs search again, which refills found and the adapter in the same loop, so a row's position
 * picks its item. A tapped row returns that item with RESULT_OK. The back button ends the screen
 * with RESULT_CANCELED.
 */
package com.ixrivel.travel.plantrip;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.system.BaseActivity;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

import java.util.ArrayList;

/**
 * Searches the names of the items it is given (no server): the list shows those whose name holds
 * the words typed, and the one tapped goes back as the result "data".
 */
public class PlanSearchActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {

    /**
     * source comes from the "data" extra and is an empty list when that extra is missing. found
     * holds the matching items in the adapter's row order.
     */
    private ArrayList<ISearchDataProvider> source;
    private final ArrayList<ISearchDataProvider> found = new ArrayList<ISearchDataProvider>();
    private ArrayAdapter<String> adapter;
    private String tmplateEmpty;
    private TextView txtEmpty;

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

        Intent intent = getIntent();
        source = intent.getParcelableArrayListExtra("data");
        if (source == null) {
            source = new ArrayList<ISearchDataProvider>();
        }
        // May be null, in which case no empty message is ever shown. Each "$1" in it is replaced
        // by the text typed.
        tmplateEmpty = intent.getStringExtra("empty");

        findViewById(R.id.back).setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("title"));
        txtEmpty = (TextView) findViewById(R.id.empty);
        EditText edtSearch = (EditText) findViewById(R.id.edit);
        edtSearch.setHint(intent.getStringExtra("title"));
        edtSearch.addTextChangedListener(this);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // An empty keyword lists every named item, because every string contains "".
        search("");
    }

    private void search(String keyword) {
        found.clear();
        adapter.clear();
        for (ISearchDataProvider item : source) {
            // The whole trimmed text must appear as it is, with matching case. Items with a null
            // name are never listed.
            if (item.getName() != null && item.getName().contains(keyword)) {
                found.add(item);
                adapter.add(item.getName());
            }
        }
        adapter.notifyDataSetChanged();
        // The message shows only when nothing matched, some text was typed and a template exists.
        // For example, "No $1" with "Rome" shows "No Rome".
        if (found.isEmpty() && !TextUtils.isEmpty(keyword) && tmplateEmpty != null) {
            txtEmpty.setText(tmplateEmpty.replace("$1", keyword));
            ViewTools.setViewVisibility(txtEmpty, View.VISIBLE);
        } else {
            ViewTools.setViewVisibility(txtEmpty, View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text of only spaces trims to "" and lists everything again.
        search(s.toString().trim());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // found and the adapter are filled in the same loop, so position indexes the tapped item.
        data.putExtra("data", found.get(position));
        setResult(RESULT_OK, data);
        finish();
    }

    public static void start(Fragment fragment, String title, String tmplateEmpty, String viewType, String statisticsType,
                             ArrayList<ISearchDataProvider> source, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), PlanSearchActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("empty", tmplateEmpty);
        intent.putExtra("viewType", viewType);
        intent.putExtra("statisticsType", statisticsType);
        intent.putParcelableArrayListExtra("data", source);
        fragment.startActivityForResult(intent, requestCode);
    }
}
