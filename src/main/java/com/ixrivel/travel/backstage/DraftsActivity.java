/*
 * Lists the signed-in user's background publish tasks as drafts, refreshes rows as upload progress
 * events arrive, and deletes a draft after a long press and confirmation. onCreate fills the list
 * through reload() and registers the activity for application events, and onDestroy unregisters
 * it. handle() either patches one matching row or rebuilds the whole list. A long press stores the
 * row in targetDraft and shows the dialog; the dialog's button listener reads targetDraft and then
 * clears it. reload() and handle() both change the adapter only while holding its lock.
 */
package com.ixrivel.travel.backstage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.HttpRetryBackstageExecutor;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.shine.event.ShineEvent;
import com.ixrivel.travel.shine.publish.PublishBackstageExecutor;
import com.ixrivel.travel.shine.publish.ShinePublishProgressEvent;

import elmevan.backstage.BackstageTask;
import elmevan.event.HSZEventManager;
import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.ConfirmDialog;
import elmevan.widget.list.SynchronAdapter;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class DraftsActivity extends BaseActivity implements HSZEventManager.HSZEventHandler {

    private final AdapterImpl adapter = new AdapterImpl();

    /**
     * One formatter is handed to every row view that getView creates, so all rows show dates in
     * the same year-month-day hour:minute pattern.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);

    // 状态3排在最前，其次是状态1，状态2排在最后；状态相同时按创建时间排序
    private final Comparator<BackstageTask> orderByState = new Comparator<BackstageTask>() {
        public int compare(BackstageTask lhs, BackstageTask rhs) {
            int flag = 0;
            if (lhs.state == rhs.state) {
                if (lhs.createAt < rhs.createAt) {
                    flag = -1;
                } else if (lhs.createAt > rhs.createAt) {
                    flag = 1;
                } else {
                    flag = 0;
                }
            } else if (lhs.state == 3) {
                flag = -1;
            } else if (rhs.state == 3) {
                flag = 1;
            } else if (lhs.state == 1) {
                flag = -1;
            } else if (rhs.state == 1) {
                flag = 1;
            } else if (lhs.state == 2) {
                flag = 1;
            } else if (rhs.state == 2) {
                flag = -1;
            }
            return flag;
        }
    };

    private TitleBar titleBar;

    private View btnBack;

    private ConfirmDialog dialogDeleteConfirm;

    private ListView lst;

    /**
     * Set by onLongClick, read by the delete listener and deleteServerShine, and reset to null
     * after either dialog button.
     */
    private Draft targetDraft;// 有删除目标的时候值不为null

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drafts);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        btnBack = titleBar.getLeftImageView();
        btnBack.setOnClickListener(onBackClickListener);
        lst = (ListView) findViewById(R.id.list);
        lst.setAdapter(adapter);
        reload();
        BaseApplication.addEventHandler(this);
    }

    @Override
    protected void onDestroy() {
        BaseApplication.removeEventHandler(this);
        super.onDestroy();
    }

    /**
     * The dialog is built with setCancelable(false), so this check is what lets the back key close
     * it instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (dialogDeleteConfirm != null && dialogDeleteConfirm.isShowing()) {
            dismissDeleteConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Tasks are looked up by the publish executor's class name and the current user's id. Without
     * a signed-in user the screen shows a toast, opens login and finishes, and the list is never
     * filled.
     */
    private void reload() {
        if (App.SELF != null) {
            List<BackstageTask> tasks = BackstageTask.finds(PublishBackstageExecutor.class.getName(),
                    App.SELF.getId(), App.backstage.db);
            Collections.sort(tasks, orderByState);
            int size = tasks.size();
            // Holding the adapter lock keeps handle() from walking the list while it is cleared
            // and refilled.
            synchronized (adapter) {
                adapter.clear();
                for (int i = 0; i < size; i++) {
                    BackstageTask task = tasks.get(i);
                    try {
                        adapter.add(new Draft(task));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        }
    }

    /**
     * A progress event replaces the matching row's task, which changes its state, but copies the
     * progress counts only when the event type is 9. The method returns true only when a row was
     * found. Unmatched progress events and every ShineEvent return false.
     */
    public boolean handle(HSZEventManager.HSZEvent event) {
        if (event instanceof ShinePublishProgressEvent) {
            ShinePublishProgressEvent eventProgress = (ShinePublishProgressEvent) event;
            BackstageTask task = eventProgress.task;
            ELog.i("Task:" + task.id + " State:" + task.state + " Index:" + eventProgress.progress + "/"
                    + eventProgress.requestProgress);
            synchronized (adapter) {
                int size = adapter.getCount();
                for (int i = 0; i < size; i++) {
                    Draft itemData = adapter.get(i);
                    if (itemData.task.id.equals(task.id)) {
                        itemData.task = task;
                        if (eventProgress.type == 9) {
                            itemData.progress = eventProgress.progress;
                            itemData.requestProgress = eventProgress.requestProgress;
                        }
                        adapter.notifyDataSetChanged();
                        return true;
                    }
                }
            }
        } else if (event instanceof ShineEvent) {
            ShineEvent eventShine = (ShineEvent) event;
            if (eventShine.eventAction == 7) {
                // Action 7 is the same action the delete listener dispatches after removing a
                // draft.
                reload();
            }
        }
        return false;
    }

    /**
     * The dialog is built once and then reused. Both buttons share one listener, which tells them
     * apart by view id.
     */
    private void showDeleteConfirmDialog() {
        if (dialogDeleteConfirm == null) {
            dialogDeleteConfirm = new ConfirmDialog(this);
            dialogDeleteConfirm.getTitle().setVisibility(View.VISIBLE);
            dialogDeleteConfirm.getTitle().setText(R.string.ixrivel_notice);
            dialogDeleteConfirm.getContent().setText(R.string.shine_publish_draft_delete);
            dialogDeleteConfirm.setCancelable(false);
            Button btn = dialogDeleteConfirm.getOk();
            btn.setOnClickListener(onDeleteClickListener);
            btn = dialogDeleteConfirm.getCancel();
            btn.setOnClickListener(onDeleteClickListener);
        }
        dialogDeleteConfirm.show();
    }

    private void dismissDeleteConfirmDialog() {
        if (dialogDeleteConfirm != null) {
            dialogDeleteConfirm.dismiss();
        }
    }

    /**
     * The post id is taken from targetDraft rather than from the shineId argument. This works only
     * because the delete listener calls this method before it sets targetDraft to null.
     */
    private void deleteServerShine(String token, int shineId) {
        final RequestParams params = HTTP.deleteShine(token, targetDraft.shine.id);
        // When HTTP.deleteShine returns null, no request is sent and nothing is queued for retry.
        if (params != null) {
            Request.Builder builder = params.toRequestBuilder();
            Call call = App.http.newCall(builder.build());
            call.enqueue(new JsonHttpResponse() {
                // Any failure except code -99998 sends the same params to the retry executor, so
                // the delete is tried again later in the background.
                protected void onError(int code, String msg, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                    // 除错误码-99998外，将请求交给后台重试
                    if (code != -99998) {
                        HttpRetryBackstageExecutor.submitBackstageTask(params);
                    }
                }

                protected void onComplete(Object dataObject) {
                    ELog.i(dataObject.toString());
                }
            });
        }
    }

    /**
     * SyncOnClickListener routes clicks to handleEvent. On OK, the local task is paused and
     * deleted before reload(), so the rebuilt list no longer contains it. The event is sent
     * afterwards so that other handlers refresh too.
     */
    private final View.OnClickListener onDeleteClickListener = new SyncOnClickListener() {
        public void handleEvent(View v) {
            dismissDeleteConfirmDialog();
            int id = v.getId();
            if (id == R.id.ok) {
                // 有目标删除，则删除
                // 先取消在后台进行的上传动作，再删除数据库中已有的上传任务，然后刷新列表
                App.backstage.pause(targetDraft.task.id);
                BackstageTask.deleteByTaskId(targetDraft.task.id, App.backstage.db);
                reload();
                // 要求刷新列表
                ShineEvent event = new ShineEvent(9, 7, null);
                BaseApplication.dispatchEvent(event);
                // 除了删除本地草稿和后台上传动作，如果目标草稿已存在于服务器（shine存在服务器ID），那么发送删除帖子的请求
                if (App.SELF != null && targetDraft.shine.id > 0) {
                    deleteServerShine(App.SELF.getToken(), targetDraft.shine.id);
                }
            } else if (id == R.id.cancel) {
                dismissDeleteConfirmDialog();
            }
            // Cleared for both buttons so a later dialog cannot act on an old target.
            targetDraft = null;
        }
    };

    private final View.OnClickListener onBackClickListener = new SyncOnClickListener() {
        public void handleEvent(View v) {
            if (v == btnBack) {
                finish();
            }
        }
    };

    /**
     * The adapter also serves as the long-press listener for every row it creates.
     */
    private class AdapterImpl extends SynchronAdapter<Draft> implements View.OnLongClickListener {

        /**
         * A new row gets its listener, date format and image options only once, when it is first
         * created. A recycled convertView keeps those settings and only gets new data.
         */
        public synchronized View getView(int position, View convertView, ViewGroup parent) {
            DraftItemView itemView;
            if (convertView == null) {
                itemView = new DraftItemView(parent.getContext());
                itemView.setOnLongClickListener(this);
                itemView.format = format;
                itemView.options = App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS;
            } else {
                itemView = (DraftItemView) convertView;
            }
            Draft itemData = get(position);
            itemView.update(itemData);
            return itemView;
        }

        /**
         * Returning true consumes the long press. The row's current data becomes the delete
         * target.
         */
        public boolean onLongClick(View v) {
            DraftItemView itemView = (DraftItemView) v;
            // 点击要删除的目标，显示删除询问框
            targetDraft = itemView.data;
            showDeleteConfirmDialog();
            return true;
        }
    }

    /**
     * A null context is ignored and the activity is not started.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent i = new Intent(context, DraftsActivity.class);
        context.startActivity(i);
    }
}
