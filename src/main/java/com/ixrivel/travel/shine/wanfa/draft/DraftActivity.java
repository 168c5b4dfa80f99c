/*
 * Lists the drafts that DraftController returns and opens the one tapped in the screen that made
 * it. The list is reloaded in every onResume, so drafts saved or removed in the create screens
 * show when the user comes back.
 */
package com.ixrivel.travel.shine.wanfa.draft;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.publish.ShineCreateActivity;
import com.ixrivel.travel.shine.wanfa.bean.ShineWanfaDraftImageBean;
import com.ixrivel.travel.shine.wanfa.create.ShineWanfaCreateActivity;
import com.ixrivel.travel.shine.wanfa.draft.bean.DraftBean;

import elmevan.util.SyncOnClickListener;
import elmevan.system.BaseActivity;
import elmevan.widget.TitleBar;
import elmevan.widget.list.SynchronAdapter;

/**
 * 草稿箱：当前用户保存在本机、尚未发布的晒图和玩法
 */
public class DraftActivity extends BaseActivity {

    private TitleBar barTitle;

    private final SynchronAdapter<DraftBean> adapter = new SynchronAdapter<DraftBean>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through convertView, so setData has to refresh every field a row
            // shows.
            DraftItemView item = convertView == null ? new DraftItemView(parent.getContext()) : (DraftItemView) convertView;
            item.setData(get(position));
            return item;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drafts);

        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(new SyncOnClickListener() {
            @Override
            public void handleEvent(View v) {
                finish();
            }
        });

        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DraftBean draft = adapter.get(position);
                // A post saved by the create screen holds one entry carrying the picked images;
                // a wanfa holds one entry per picture.
                ShineWanfaDraftImageBean first = draft.list == null || draft.list.isEmpty() ? null : draft.list.get(0);
                // For example, a draft whose first entry has neither sourceFile nor file opens the
                // post screen. A draft with no entries, or whose first entry has either path,
                // opens the wanfa screen.
                if (first != null && TextUtils.isEmpty(first.sourceFile) && TextUtils.isEmpty(first.file)) {
                    ShineCreateActivity.start(DraftActivity.this, draft.uuid);
                } else {
                    ShineWanfaCreateActivity.start(DraftActivity.this, draft.uuid);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing, refilling and notifying run together under the adapter's lock.
        synchronized (adapter) {
            adapter.clear();
            // The full list is fetched again on each resume rather than updated in place.
            adapter.addAll(DraftController.getDraftList());
            adapter.notifyDataSetChanged();
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, DraftActivity.class));
    }
}
