/*
 * Lists the signed-in user's Custom items fetched through HTTP.getMyTehui, and lets the user open
 * one for editing or delete it after a confirmation dialog. Network callbacks only post handler
 * messages: what 1 replaces the whole list, 11 removes one deleted item, 0 shows an error text and
 * 10 hands over to LoginActivity.handleTokenInvalid. Rows, delete buttons and dialog buttons all
 * route their clicks to this activity's onClick, which tells them apart by identity, type or id. A
 * RESULT_OK reply from the edit screen triggers a full reload.
 */
package com.ixrivel.travel.account.center;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.tehui.custom.Custom;
import com.ixrivel.tehui.custom.MakeCustomFragment;
import com.ixrivel.travel.App;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.ConfirmDialog;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyTehuiActivity extends BaseActivity implements View.OnClickListener{

    protected TitleBar barTitle;

    protected HSZFooterView viewFooter;
    protected HSZSimpleListView<Custom> list;
    /**
     * Handler code for a finished delete, kept apart from codes 0, 1 and 10.
     */
    private final int HANDLER_DELETE_SUCCESS = 11;
    private ConfirmDialog tipDialog;
    /**
     * Request code for the edit screen; only a RESULT_OK reply carrying this code reloads the
     * list.
     */
    private final int REQUEST_NOTIFY = 1;
    protected final AdapterImpl adapter = new AdapterImpl();

    protected String unlimited;
    /**
     * Holds the position most recently bound by the adapter; the delete confirmation passes it to
     * deleteOneCustom.
     */
    private int selectedId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_tehui);

        // Loaded once and passed three times to each row's update call.
        unlimited = getString(R.string.unlimited);

        initLoading();

        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);
        barTitle.getRightImageView().setOnClickListener(this);

        viewFooter = new HSZFooterView(this);
        ImageView empty = new ImageView(this);
        empty.setImageResource(R.drawable.result_default);
        viewFooter.setEmptyView(empty);
        // The footer starts out hidden while empty; every list update or delete then turns that
        // off and sets footer state 0.
        viewFooter.setHideIfEmpty(true);
        viewFooter.setAdapter(adapter);

        list = (HSZSimpleListView<Custom>) findViewById(R.id.list);
        list.setDivider(getResources().getDrawable(R.drawable.dashed_grey));
        // The divider is 2dp converted to pixels and truncated, e.g. 3px at density 1.5.
        list.setDividerHeight((int) (getResources().getDisplayMetrics().density * 2.0f));
        list.addFooterView(viewFooter);
        list.setFooterDividersEnabled(false);
        list.setAdapter(adapter);

        // After recreation the saved list is replayed through the handler as a what 1 message
        // instead of being refetched, so it takes the same update path as a network result.
        if(savedInstanceState == null)
            obtainData();
        else {
            ArrayList<Custom> cache = savedInstanceState.getParcelableArrayList("data");
            handler.sendMessage(handler.obtainMessage(1, cache));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the adapter's current items under data, which onCreate reads back on recreation.
        outState.putParcelableArrayList("data", adapter.getAll());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK && requestCode == REQUEST_NOTIFY)
            obtainData();

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what == 0) {
            dismissLoading();
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if(msg.what == 1) {
            dismissLoading();

            // Replaces the whole list under the adapter's lock, so a reload never appends to the
            // old items.
            List<Custom> result = (List<Custom>) msg.obj;

            synchronized (this.adapter) {
                this.adapter.nextPage = -1;
                this.adapter.clear();
                this.adapter.addAll(result);
                this.adapter.notifyDataSetChanged();
                //恢复底部的状态
                this.adapter.loaded();
                viewFooter.setHideIfEmpty(false);
                viewFooter.setState(0);
            }
        } else if (msg.what == HANDLER_DELETE_SUCCESS) {
            // The Custom here is the instance taken from the adapter, so remove gets back the
            // object the adapter holds. Unlike the other branches this does not dismiss the
            // loading indicator, since deleteOneCustom never shows it.
            Custom result = (Custom) msg.obj;
            synchronized (this.adapter) {
                this.adapter.remove(result);
                this.adapter.notifyDataSetChanged();
                this.adapter.loaded();
                viewFooter.setHideIfEmpty(false);
                viewFooter.setState(0);
            }
        } else if(msg.what == 10) {
            dismissLoading();
            LoginActivity.handleTokenInvalid();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // Dialog buttons are recognised only while tipDialog is set, and either button clears it,
        // so the next delete builds a fresh dialog.
        if(v == barTitle.getLeftImageView())
            finish();
        else if (tipDialog != null && v == tipDialog.getOk()) {
            Custom removeCustom = (Custom) v.getTag();
            if (removeCustom != null) {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                    tipDialog = null;
                }
                deleteOneCustom(removeCustom, selectedId);
            }
        } else if (tipDialog != null && v == tipDialog.getCancel()) {
            if (tipDialog != null) {
                tipDialog.dismiss();
                tipDialog = null;
            }
        } else if (v instanceof MyTehuiItemView) {// redirect to edit activity,keep the old data
            // Opens MakeCustomFragment inside FragmentWrapperActivity, passing a bundle with the
            // row's Custom under data and code 2, and waits for a REQUEST_NOTIFY result.
            Custom modifyCustom = (Custom) v.getTag();
            if (modifyCustom != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", modifyCustom);
                bundle.putInt("code", 2);
                Intent intent = new Intent(MyTehuiActivity.this, FragmentWrapperActivity.class);
                intent.putExtra("fragment", MakeCustomFragment.class.getName());
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, REQUEST_NOTIFY);
            }
        } else if (v.getId() == R.id.delete) {
            // Only a delete view whose tag holds a Custom opens the dialog; that Custom is copied
            // onto the OK button's tag for the confirm branch to read.
            Custom removeCustom = (Custom) v.getTag();
            if (removeCustom != null) {
                tipDialog = new ConfirmDialog(this);
                tipDialog.getTitle().setVisibility(View.VISIBLE);
                tipDialog.getTitle().setText("云途提示");
                tipDialog.getContent().setText("确定删除本条预约？");
                tipDialog.setCancelable(true);
                tipDialog.getOk().setOnClickListener(this);
                tipDialog.getCancel().setOnClickListener(this);
                tipDialog.getOk().setTag(removeCustom);
                tipDialog.show();
            }
        }
    }

    @SuppressWarnings("static-access")
    protected List<Custom> json2data(JSONArray array) throws JSONException {
        int length = array.length();
        List<Custom> result = new ArrayList<Custom>(length);
        for(int i = 0; i < length; i ++) {
            try {
                Custom item = new Custom(array.getJSONObject(i));
                result.add(item);
            } catch (Exception e) {
                e.printStackTrace();
                throw new JSONException(String.valueOf(e));
            }
        }
        return result;
    }

    protected void obtainData() {
        // Checks run in order. With no network it shows a toast; with no signed-in user it shows a
        // toast and opens login; otherwise it shows the loading indicator and sends the
        // token-based request.
        if(!App.PHONE.isNetworkAvailable())
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        else if (App.SELF == null){
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            LoginActivity.start(this);
        }else {
            showLoading();

            req = HTTP.getMyTehui(App.SELF.getToken());

            OkHttpClient http = App.http;
            Request request = req.request;
            Call call = http instanceof OkHttpClient ? NBSOkHttp2Instrumentation.newCall(http, request) : http.newCall(request);
            call.enqueue(new JsonHttpResponse() {
                @Override
                protected void onComplete(Object result) {
                    ELog.i(result.toString());

                    try {
                        // The result must be a JSONArray; a failed cast or item conversion is
                        // caught below and shown as the generic fetch error.
                        List<Custom> array = json2data((JSONArray) result);

                        handler.sendMessage(handler.obtainMessage(1, array));
                        req = null;
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                        req = null;
                    }
                }
                @Override
                protected void onError(int status, String error, Exception e) {
                    ELog.e(new StringBuilder()
                            .append("Error:").append(status).append(" Msg:").append(error)
                            .append(" Exception:").append(e == null ? null : e.getMessage())
                            .toString());

                    // Status 10 goes to token handling, -99998 stays silent, and any other status
                    // shows the error text.
                    if(status == 10)
                        handler.sendEmptyMessage(10);
                    else if (status != -99998)
                        handler.sendMessage(handler.obtainMessage(0, error));

                    req = null;
                }
            });
        }
    }

    /**
     * Unlike obtainData, this shows no loading indicator, and on success the item is removed
     * locally instead of the list being reloaded.
     */
    private void deleteOneCustom(final Custom custom, final int position) {
        if(!App.PHONE.isNetworkAvailable())
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        else if (App.SELF == null){
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            LoginActivity.start(this);
        }else {
            req = HTTP.deleteCustom(App.SELF.getToken(), custom.getId());

            OkHttpClient http = App.http;
            Request request = req.request;
            Call call = http instanceof OkHttpClient ? NBSOkHttp2Instrumentation.newCall(http, request) : http.newCall(request);
            call.enqueue(new JsonHttpResponse() {
                @Override
                protected void onComplete(Object result) {
                    try {
                        ELog.i(result.toString());
                        req = null;
                        // Any completed response counts as success; the body is only logged.
                        handler.sendMessage(handler.obtainMessage(HANDLER_DELETE_SUCCESS, position, 0 , custom));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ELog.e(e);
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                        req = null;
                    }
                }
                @Override
                protected void onError(int status, String error, Exception e) {
                    ELog.e(new StringBuilder()
                    .append("Error:").append(status).append(" Msg:").append(error)
                    .append(" Exception:").append(e == null ? null : e.getMessage())
                    .toString());

                    // Apart from status 10, failures are only logged and the item stays in the
                    // list.
                    if(status == 10)
                        handler.sendEmptyMessage(10);

                    req = null;
                }
            });
        }
    }

    protected class AdapterImpl extends HSZAbstractListViewAdapter<Custom> {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyTehuiItemView item = null;
            if(convertView == null) {
                item = new MyTehuiItemView(parent.getContext());
                item.getDeleteView().setOnClickListener(MyTehuiActivity.this);
                item.setOnClickListener(MyTehuiActivity.this);
            } else item = (MyTehuiItemView) convertView;
            // for communication between adapter and activity
            selectedId = position;
            item.update(get(position), position + 1, unlimited, unlimited, unlimited);
            item.setTag(get(position));
            return item;
        }
    }

}
