/*
 * Lets the user pick one language from a list the caller passes in. startForResult serializes the
 * LanguageBean list to JSON under "data", along with the side's current language under "selected".
 * onCreate turns the JSON back into a list through a TypeToken subclass and shows it through
 * LanguageAdapter, whose rows compare each language with the selected one. A row tap returns that
 * one LanguageBean as JSON and finishes, so the caller must parse the result's "data" with Gson.
 * The back arrow finishes without setting a result, so the caller sees a cancelled result.
 */
package com.ixrivel.travel.summary.translate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrivel.travel.R;
import com.ixrivel.travel.summary.translate.widget.TranslationLanguageItemView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import elmevan.system.BaseActivity;
import elmevan.widget.TitleBar;

import java.util.List;

/**
 * The languages to pick one side of the translation from; the side's current language is marked.
 * The one picked is returned as JSON in the result's "data".
 */
public class TranslationLanguageListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * One Gson serves both parsing the incoming list and serializing the picked item.
     */
    private final Gson gson = new Gson();

    private List<LanguageBean> list;

    /**
     * Passed to every row so it can mark the side's current language; it may be null when no
     * "selected" extra was given.
     */
    private String selectedLanguage;

    public static void startForResult(Activity activity, List<LanguageBean> list, String selectedLanguage, int requestCode) {
        Intent intent = new Intent(activity, TranslationLanguageListActivity.class);
        // The list crosses the intent as a JSON string under the same key that onCreate reads.
        intent.putExtra("data", new Gson().toJson(list));
        intent.putExtra("selected", selectedLanguage);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translation_language_list);

        TitleBar barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getTitleView().setText(R.string.translation_language_list_title);
        barTitle.getLeftImageView().setImageResource(R.drawable.icon_back_grey);
        barTitle.getLeftImageView().setOnClickListener(new BackClickListener(this));

        // Gson needs the full generic type to build LanguageBean items instead of plain maps. A
        // missing "data" extra leaves list null, which getCount treats as no rows.
        list = gson.fromJson(getIntent().getStringExtra("data"), new LanguageListType(this).getType());
        selectedLanguage = getIntent().getStringExtra("selected");

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new LanguageAdapter());
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header views are added, so the click position is the list index. The result holds
        // just this one bean, re-serialized.
        setResult(RESULT_OK, new Intent().putExtra("data", gson.toJson(list.get(position))));
        finish();
    }

    private class LanguageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Null-safe, so the list view can be drawn even when no list came in.
            return list == null ? 0 : list.size();
        }

        @Override
        public LanguageBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every row, new or reused, is bound again below.
            TranslationLanguageItemView view = convertView == null
                    ? new TranslationLanguageItemView(TranslationLanguageListActivity.this)
                    : (TranslationLanguageItemView) convertView;
            // Each row gets its own language plus the selected one, which it compares against.
            view.setData(getItem(position), selectedLanguage);
            return view;
        }
    }

    /**
     * The subclass keeps List<LanguageBean> as a runtime generic type for Gson.
     */
    private static class LanguageListType
        extends TypeToken<List<LanguageBean>>
    {
        final TranslationLanguageListActivity activity;

        LanguageListType(TranslationLanguageListActivity activity)
        {
            this.activity = activity;
        }
    }

    private static class BackClickListener
        implements View.OnClickListener
    {
        final TranslationLanguageListActivity activity;

        BackClickListener(TranslationLanguageListActivity activity)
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
}
