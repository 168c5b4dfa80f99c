/*
 * Lists the logged-in member's journeys, loading every page from the server and pairing each
 * journey with its local download record. Network callbacks only post messages to the handler, and
 * handleMessage applies them to the adapter. Each row is an Object[] with the MyJourneyItem at
 * index 0 and the JourneyDownloadTask, or null, at index 1. The adapter, delete and the long-press
 * dialog all rely on this layout.
 */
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
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.journey.JourneyDetailActivity;
import com.ixrivel.travel.journey.edit.EditJourneyActivity;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.FileTools;
import elmevan.widget.TitleBar;
import elmevan.widget.list.SynchronAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The member's journeys, as the server lists them (MyJourneyItem), each with its download on this
 * phone when it has one. A long press offers to modify or delete the journey (SettingDialog).
 */
public class MyJourneyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * These codes are the message what values that handleMessage tells apart: page data, an error
     * toast, and a finished delete.
     */
    private final int HANDLER_DATA = 2;
    private final int HANDLER_TOAST = 3;
    private final int HANDLER_DELETED = 4;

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
        list.setOnItemLongClickListener(this);

        // Loading starts at page 1 so that the first result clears whatever the adapter held.
        obtainData(1);
    }

    /**
     * Page 1 replaces the list; the pages after it follow until the last.
     */
    void obtainData(final int page) {
        // Without a member no request is made, the login screen opens and the list stays as it
        // was.
        if (App.SELF == null) {
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            LoginActivity.start(this);
            return;
        }
        App.http.newCall(HTTP.obtainModifyJourneys(App.SELF.getToken(), page).request).enqueue(new JsonHttpResponse() {
            @Override
            protected void onComplete(Object data) {
                JSONObject json = (JSONObject) data;
                JSONArray array = json.optJSONArray("list");
                // A missing "list" gives zero rows, but a message is still sent, so page 1 still
                // clears the adapter.
                int n = array == null ? 0 : array.length();
                ArrayList<Object[]> rows = new ArrayList<Object[]>(n);
                // An item that fails to parse ends the loop, keeping the rows parsed before it and
                // dropping the rest of that page.
                try {
                    for (int i = 0; i < n; i++) {
                        MyJourneyItem item = new MyJourneyItem(array.getJSONObject(i));
                        // The second slot holds this journey's download record, and delete treats
                        // null as no download.
                        rows.add(new Object[]{item, JourneyDownloadTask.find(item.id, App.DB)});
                    }
                } catch (Exception e) {
                    ELog.e(e);
                }
                // arg1 carries the page number so that handleMessage knows whether to clear first.
                handler.sendMessage(handler.obtainMessage(HANDLER_DATA, page, 0, rows));
                // Pages are requested one after another, each only after the previous response, so
                // their messages arrive in order. After page 2 a nextPage of 3 asks for page 3,
                // while 0 or a missing key (optInt gives 0) stops.
                if (json.optInt("nextPage") > page) {
                    obtainData(page + 1);
                }
            }

            @Override
            protected void onError(int code, String msg, Exception exception) {
                handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
            }
        });
    }

    /**
     * The journey goes from the server, and its download from this phone.
     */
    void delete(final Object[] row) {
        final MyJourneyItem item = (MyJourneyItem) row[0];
        // App.SELF is read without a check here, so delete presumes a member is still logged in.
        App.http.newCall(HTTP.deleteJourney(App.SELF.getToken(), item.id).request).enqueue(new JsonHttpResponse() {
            @Override
            protected void onComplete(Object data) {
                // Local files are removed only after the server confirms, so a failed server
                // delete leaves the download in place.
                JourneyDownloadTask task = (JourneyDownloadTask) row[1];
                if (task != null) {
                    JourneyDownloadTask.delete(item.id, App.DB);
                    FileTools.deleteAllFiles(task.targetDir);
                }
                // The row array itself is sent so that adapter.remove drops that exact entry.
                handler.sendMessage(handler.obtainMessage(HANDLER_DELETED, row));
            }

            @Override
            protected void onError(int code, String msg, Exception exception) {
                handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == HANDLER_DATA) {
            @SuppressWarnings("unchecked")
            ArrayList<Object[]> rows = (ArrayList<Object[]>) msg.obj;
            // Page 1 clears first and later pages append, so pages 1 and 2 of 10 rows each end
            // with 20 rows.
            if (msg.arg1 == 1) {
                adapter.clear();
            }
            adapter.addAll(rows);
            adapter.notifyDataSetChanged();
        } else if (msg.what == HANDLER_TOAST) {
            showToast((CharSequence) msg.obj, Toast.LENGTH_SHORT);
        } else if (msg.what == HANDLER_DELETED) {
            adapter.remove((Object[]) msg.obj);
            adapter.notifyDataSetChanged();
            showToast(R.string.delete_successed, Toast.LENGTH_SHORT);
        }
        // Returning true marks every message as handled, including unknown codes.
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
        JourneyDetailActivity.start(this, item.id, 1);
        StatisticsUtil.statistics(StatisticsBuilder.MyJourney.item_click);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Object[] row = adapter.get(position);
        final SettingDialog dialog = new SettingDialog(this);
        dialog.getModifyView().setText(R.string.modify);
        dialog.getDeleteView().setText(R.string.delete);
        // One listener serves both buttons, and any view other than the modify view is treated as
        // delete.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first in both branches, before the edit screen opens or the
                // delete request starts.
                dialog.dismiss();
                if (v == dialog.getModifyView()) {
                    EditJourneyActivity.start(MyJourneyActivity.this, ((MyJourneyItem) row[0]).id, 1);
                    StatisticsUtil.statistics(StatisticsBuilder.MyJourney.modify);
                } else {
                    delete(row);
                    StatisticsUtil.statistics(StatisticsBuilder.MyJourney.delete);
                }
            }
        };
        dialog.getModifyView().setOnClickListener(listener);
        dialog.getDeleteView().setOnClickListener(listener);
        dialog.show();
        StatisticsUtil.statistics(StatisticsBuilder.MyJourney.item_long_click);
        return true;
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
