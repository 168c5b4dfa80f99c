/*
 * Lets the user pick one currency from a list grouped by initial letter, passed in as JSON
 * together with the names already in use. onCreate flattens the groups into one list of letter
 * headings and currencies, marking each currency whose name is in the selected list. The adapter
 * draws the two kinds of row from that list. Tapping an unmarked currency returns it and closes
 * the screen; tapping a heading or a marked currency does nothing.
 */
package com.ixrivel.travel.summary.exchangerate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrivel.travel.R;

import elmevan.system.BaseActivity;
import elmevan.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * All currencies, grouped under their initials. The currencies already shown are marked and
 * cannot be picked; picking another one returns it as JSON in the result's "data".
 */
public class ExchangeRateCurrencyListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Reads the intent's JSON extras and also writes the picked currency back.
     */
    private final Gson gson = new Gson();

    private TitleBar barTitle;

    /**
     * Group initials (String) and currencies (CurrencyBean), in the order shown.
     */
    private final List<Object> items = new ArrayList<Object>();

    /**
     * Both lists travel as JSON strings under "data" and "selected"; the pick arrives in the
     * caller's onActivityResult with requestCode.
     */
    public static void startForResult(Activity activity, List<CurrencyGroupBean> list, List<String> selected, int requestCode) {
        Gson gson = new Gson();
        Intent intent = new Intent(activity, ExchangeRateCurrencyListActivity.class);
        intent.putExtra("data", gson.toJson(list));
        intent.putExtra("selected", gson.toJson(selected));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_rate_currency_list);

        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getTitleView().setText(R.string.exchange_rate_currency_list_title);
        barTitle.getLeftImageView().setImageResource(R.drawable.icon_back_grey);
        barTitle.getLeftImageView().setOnClickListener(this);

        List<CurrencyGroupBean> groups = gson.fromJson(getIntent().getStringExtra("data"),
                new CurrencyGroupListType(this).getType());
        List<String> selected = gson.fromJson(getIntent().getStringExtra("selected"),
                new StringListType(this).getType());
        // For example, group A holding AUD and group B holding BRL become the items "A", AUD, "B",
        // BRL, so list positions match items directly.
        for (CurrencyGroupBean group : groups) {
            items.add(group.letter);
            for (CurrencyBean bean : group.currency) {
                // A null selected list leaves every currency pickable; currencies are matched by
                // name.
                bean._selected = selected != null && selected.contains(bean.name);
                items.add(bean);
            }
        }

        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ItemAdapter());
        list.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == barTitle.getLeftImageView()) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header views, so position indexes items as it is.
        Object item = items.get(position);
        if (item instanceof CurrencyBean && !((CurrencyBean) item)._selected) {
            setResult(RESULT_OK, new Intent().putExtra("data", gson.toJson(item)));
            finish();
        }
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids because items does not change after onCreate.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // With two view types, the ListView reuses a view only for a row of the same type, and
            // the casts in getView depend on that.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is a currency row and type 0 a letter heading.
            return items.get(position) instanceof CurrencyBean ? 1 : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Headings are disabled, so they take no clicks or selection.
            return getItemViewType(position) == 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = items.get(position);
            if (item instanceof CurrencyBean) {
                ExchangeRateListItemView view = convertView == null ? new ExchangeRateListItemView(ExchangeRateCurrencyListActivity.this)
                        : (ExchangeRateListItemView) convertView;
                view.setData((CurrencyBean) item);
                return view;
            }
            // Headings are inflated with the parent given and attachToRoot false, so the layout's
            // parameters apply without the view being added twice.
            TextView view = convertView == null ? (TextView) getLayoutInflater().inflate(R.layout.exchange_rate_currency_letter, parent, false)
                    : (TextView) convertView;
            view.setText((String) item);
            return view;
        }
    }

    /**
     * Gson 反序列化 List<CurrencyGroupBean> 所用的类型
     */
    private static class CurrencyGroupListType extends TypeToken<List<CurrencyGroupBean>> {
        final ExchangeRateCurrencyListActivity activity;

        /**
         * Subclassing TypeToken keeps the List element type available at runtime, which List.class
         * alone cannot carry.
         */
        CurrencyGroupListType(ExchangeRateCurrencyListActivity activity) {
            super();
            this.activity = activity;
        }
    }

    /**
     * Gson 反序列化 List<String> 所用的类型
     */
    private static class StringListType extends TypeToken<List<String>> {
        final ExchangeRateCurrencyListActivity activity;

        /**
         * Subclassing TypeToken keeps the element type String available at runtime for Gson.
         */
        StringListType(ExchangeRateCurrencyListActivity activity) {
            super();
            this.activity = activity;
        }
    }
}
