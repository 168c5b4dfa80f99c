package com.ixrivel.travel.account.center.journey;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.download.JourneyDownloadTask;
import com.ixrivel.travel.journey.JourneyDetailActivity;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.widget.TitleBar;
import elmevan.widget.list.SynchronAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The user's journeys kept on this phone: each journey downloaded from its detail page stores its
 * summary (MyJourneyItem) beside the download task, and a row shows both.
 */
public class MyJourneyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private final int HANDLER_DATA = 2;

    private TitleBar barTitle;
    SwipeRefreshLayout swipe;
    private final AdapterImpl adapter = new AdapterImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_journey);

        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getTitleView().setText(R.string.my_journey);
        barTitle.getLeftImageView().setOnClickListener(this);
        barTitle.getRightImageView().setVisibility(View.GONE);

        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipe.setOnRefreshListener(new MyJourneyRefreshListener(this));

        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        obtainData(1);
    }

    /**
     * The journeys all sit in the local store, so every page reloads the whole list.
     */
    void obtainData(int page) {
        if (App.SELF == null) {
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            LoginActivity.start(this);
            return;
        }
        final int userId = App.SELF.getId();
        App.THREAD.execute(new Runnable() {
            @Override
            public void run() {
                List<JourneyDownloadTask> tasks = JourneyDownloadTask.finds(userId, App.DB);
                ArrayList<Object[]> rows = new ArrayList<Object[]>(tasks.size());
                for (JourneyDownloadTask task : tasks) {
                    try {
                        rows.add(new Object[]{new MyJourneyItem(new JSONObject(task.extras)), task});
                    } catch (Exception e) {
                        // A task saved without its summary has nothing to show.
                        ELog.e(e);
                    }
                }
                handler.sendMessage(handler.obtainMessage(HANDLER_DATA, rows));
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == HANDLER_DATA) {
            @SuppressWarnings("unchecked")
            ArrayList<Object[]> rows = (ArrayList<Object[]>) msg.obj;
            adapter.clear();
            adapter.addAll(rows);
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == barTitle.getLeftImageView()) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyJourneyItem item = (MyJourneyItem) adapter.get(position)[0];
        JourneyDetailActivity.start(this, item.id, 0);
    }

    private class AdapterImpl extends SynchronAdapter<Object[]> {
        @Override
        public synchronized View getView(int position, View convertView, ViewGroup parent) {
            MyJourneyItemView item = convertView == null ? new MyJourneyItemView(parent.getContext())
                    : (MyJourneyItemView) convertView;
            Object[] row = get(position);
            item.update(position, (MyJourneyItem) row[0], (JourneyDownloadTask) row[1]);
            return item;
        }
    }
}
