/*
 * Shows a one-choice list screen that is started for a result. A caller passes a title and a
 * parcelable BaseSingleChoose through start, the activity copies its items into a simple text-row
 * adapter, and tapping a row marks it selected and returns the chosen item. The title and the
 * choice object are saved in onSaveInstanceState and read back in onCreate, so a recreated screen
 * shows the same list. The back arrow ends with RESULT_CANCELED; a row tap ends with RESULT_OK and
 * an Intent holding result and index.
 */
package com.ixrivel.filter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.travel.R;

import elmevan.system.BaseActivity;
import elmevan.system.BaseFragment;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;

import java.util.ArrayList;

public class SingleSelectorActivity<T extends IItemDataProvider> extends
        BaseActivity implements View.OnClickListener {

    private SingleSelectorActivity<T>.AdapterImpl adapter;

    private ListView listview;
    private String title;

    private TitleBar barTitle;

    /**
     * The choice passed in; selection is recorded on it, and the returned item is read from it by
     * row position.
     */
    private BaseSingleChoose<T> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new AdapterImpl();
        setContentView(R.layout.filter_single_choose);
        Resources res = getResources();
        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);
        listview = (ListView) findViewById(R.id.listview);
        listview.setBackgroundColor(res.getColor(R.color.grey_lv5));
        listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listview.setDivider(new ColorDrawable(res
                .getColor(R.color.divider)));
        listview.setDividerHeight(res.getDimensionPixelSize(R.dimen.divider));
        listview.setAdapter(adapter);
        // A fresh launch reads the extras from the Intent. After recreation, the same keys come
        // from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            title = intent.getStringExtra("title");
            data = intent.getParcelableExtra("data");
        } else {
            title = savedInstanceState.getString("title");
            data = savedInstanceState.getParcelable("data");
        }
        barTitle.getTitleView().setText(title);
        // With a null or empty choice the list stays empty, so no row exists to be tapped.
        if (data != null && !data.isEmpty()) {
            adapter.data.clear();
            adapter.data.addAll(data.getListData());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("title", title);
        outState.putParcelable("data", data);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // Only the back arrow and the row views carry this listener. Rows are told apart by the
        // tag set in getView, which holds the row's current position. Example: tapping the third
        // row reads tag 2, selects item 2, refreshes the checkmarks and returns item 2.
        if (v == barTitle.getLeftImageView()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (v instanceof TextView) {
            synchronized (adapter) {
                final int position = (Integer) v.getTag();
                data.setSelected(position);
                adapter.notifyDataSetChanged();
                close(data.getOnePositionData(position));
            }
        }
    }

    private void close(Parcelable obj) {
        Intent intent = new Intent();
        intent.putExtra("result", obj);
        // index is always -1 here; the chosen item itself travels under result.
        intent.putExtra("index", -1);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Does nothing when context is null. The result comes back to the calling activity's
     * onActivityResult with requestCode.
     */
    public static void start(Activity context, String title, Parcelable data,
                             int requestCode) {
        if (context != null) {
            Intent intent = new Intent(context, SingleSelectorActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("data", data);
            context.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 需要在Fragment中调用，请使用此方法
     *
     * @see #start(Activity, String, Parcelable, int)
     */
    public static void start(BaseFragment fragment, String title,
                             Parcelable data, int requestCode) {
        // A null or detached fragment is skipped. Starting through the fragment rather than its
        // activity sends the result to the fragment's own onActivityResult.
        if (fragment != null && !fragment.isDetached()) {
            Activity context = fragment.getActivity();
            Intent intent = new Intent(context, SingleSelectorActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("data", data);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Keeps its own list of items, filled in onCreate, and renders each item as one text row.
     */
    private class AdapterImpl extends BaseAdapter {

        private final ArrayList<T> data;

        public AdapterImpl() {
            data = new ArrayList<T>();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public T getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textview;
            // A new row is built and styled only when no recycled view is offered; otherwise the
            // recycled TextView is reused as it is.
            if (convertView == null) {
                textview = new HSZTextView(parent.getContext());
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
                layoutParams.height = getResources().getDimensionPixelSize(
                        R.dimen.list_header_height_default);
                textview.setLayoutParams(layoutParams);
                int padding = getResources().getDimensionPixelSize(
                        R.dimen.padding_medium);
                textview.setPadding(padding, 0, padding, 0);
                textview.setGravity(Gravity.CENTER_VERTICAL);
                textview.setBackgroundResource(R.drawable.white_and_grey_bg);
                textview.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(
                                R.dimen.text_small));
                textview.setTextColor(getResources().getColor(
                        R.color.text_black));
            } else {
                textview = (TextView) convertView;
            }
            textview.setText(getItem(position).getText());
            // Tag, text, listener and checkmark are reset on every bind, because a recycled row
            // still holds the values of the row it showed before.
            textview.setTag(position);
            textview.setOnClickListener(SingleSelectorActivity.this);
            // Resource id 0 leaves the right drawable empty, which clears a checkmark left on a
            // recycled row.
            int drawable = 0;
            if (getItem(position).isSelected()) {
                drawable = R.drawable.icon_checked1;
            }
            textview.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
            return textview;
        }
    }

}
