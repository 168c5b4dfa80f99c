/*
 * Runs a two-step confirmation before deleting the item the host screen shows, then sends the
 * delete request and cleans up local state once the server reports success. showFirstConfirmDialog
 * is the entry point: its OK button opens the second dialog, and the second dialog's OK button
 * passes the stored id to ObtainTask. The task's callback dismisses the host's loading indicator,
 * removes the local draft and the cached topic, dispatches a ShineEvent carrying the id, and
 * finishes the host. Each dialog is built once and reused, and qingyoujiId is the state shared
 * between the second dialog and the callback.
 */
package com.ixrivel.travel.shine.topic.list;

import android.os.Bundle;
import android.view.View;

import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.exception.YPApiException;
import com.ixrivel.travel.shine.event.ShineEvent;
import com.ixrivel.travel.shine.topic.select.TopicItem;
import com.ixrivel.travel.shine.wanfa.draft.DraftController;
import com.ixrivel.travel.shine.wanfa.main.ShineApiController;

import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.BaseFragment;
import elmevan.widget.dialog.ConfirmDialog;

public class QingyoujiDeleteModule extends elmevan.system.Module<QingyoujiListActivity> {
    /**
     * Created in onCreate, so the second dialog's OK handler works only after onCreate has run.
     */
    private ObtainTask task;
    private ConfirmDialog firstConfirmDialog, secondConfirmDialog;
    /**
     * Set from host.id each time the second dialog is shown, and read later by the callback. The
     * id that is deleted and broadcast is the one current when that dialog appeared.
     */
    private int qingyoujiId;

    @Override
    public void onCreate(QingyoujiListActivity host) {
        super.onCreate(host);

        task = new ObtainTask(host);

        // Clears any loading indicator the host may already be showing when the module attaches.
        dismissLoading();
    }

    public void showFirstConfirmDialog() {
        // Built only on the first call. Later calls reuse the same dialog and its listeners.
        if (firstConfirmDialog == null) {
            firstConfirmDialog = new ConfirmDialog(host);
            // Not cancelable, so back or an outside touch cannot dismiss it. Only its two buttons
            // close it.
            firstConfirmDialog.setCancelable(false);
            firstConfirmDialog.getTitle().setText(host.getString(R.string.ixrivel_notice));
            firstConfirmDialog.getTitle().setVisibility(View.VISIBLE);
            firstConfirmDialog.getContent().setText(host.getString(R.string.qingyouji_detail_delete_first_tip));
            firstConfirmDialog.getCancel().setText(host.getString(R.string.cancel));
            firstConfirmDialog.getOk().setText(host.getString(R.string.delete));
            firstConfirmDialog.getCancel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    firstConfirmDialog.dismiss();
                }
            });
            // Confirming here does not delete anything. It only leads to the second, stronger
            // confirmation.
            firstConfirmDialog.getOk().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    firstConfirmDialog.dismiss();

                    showSecondConfirmDialog();
                }
            });
        }
        firstConfirmDialog.show();
    }

    private void showSecondConfirmDialog() {
        // Refreshed on every call, even though the dialog itself is reused, so the id tracks the
        // host's current value.
        qingyoujiId = host.id;

        if (secondConfirmDialog == null) {
            secondConfirmDialog = new ConfirmDialog(host);
            secondConfirmDialog.setCancelable(false);
            secondConfirmDialog.getTitle().setText(host.getString(R.string.ixrivel_notice));
            secondConfirmDialog.getTitle().setVisibility(View.VISIBLE);
            secondConfirmDialog.getContent().setText(host.getString(R.string.qingyouji_detail_delete_second_tip));
            secondConfirmDialog.getCancel().setText(host.getString(R.string.confirm_negative));
            secondConfirmDialog.getOk().setText(host.getString(R.string.delete_second_confirm));
            secondConfirmDialog.getCancel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    secondConfirmDialog.dismiss();
                }
            });
            secondConfirmDialog.getOk().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    secondConfirmDialog.dismiss();

                    // Sends the delete request for the id captured when this dialog was shown.
                    task.obtain(qingyoujiId);
                }
            });
        }
        secondConfirmDialog.show();
    }

    private void dismissLoading() {
        host.dismissLoading();
    }

    /**
     * Returns null when the host has no draft, and that null is what delDraft receives.
     */
    private String getQingyoujiUUid() {
        return host.draft == null ? null : host.draft.uuid;
    }

    private void finish() {
        host.finish();
    }

    private class ObtainTask extends ShineApiController.DeleteWanfaTask {

        public ObtainTask(Object host) {
            super(host);
        }

        public void obtain(int shineId) {
            super.obtainData(shineId);
        }

        @Override
        protected void callback(Boolean ready, Exception error) {
            dismissLoading();

            // Local cleanup needs a non-null ready and no error. A false ready does nothing and
            // leaves the host open.
            if (ready != null && error == null) {
                if (ready) {
                    // 删除该条攻略的草稿
                    DraftController.delDraft(getQingyoujiUUid());

                    // 删除相应的攻略
                    TopicItem.deleteOneTopic(qingyoujiId);

                    // 发送攻略删除广播
                    Bundle b = new Bundle();
                    // Listeners read the deleted id under the key "id".
                    b.putInt("id", qingyoujiId);
                    ShineEvent event = new ShineEvent(8, b, 9, null);
                    // Dispatched before finish(), so the event goes out while this screen still
                    // exists.
                    BaseApplication.dispatchEvent(event);

                    finish();
                }
            } else if (error instanceof YPApiException) {
                YPApiException apiE = (YPApiException) error;
                // Code 10 leads to the token-invalid handling, then the owning activity is
                // finished. The owning activity is the host itself, or its activity when the host
                // is a fragment.
                if (apiE.code == 10) {
                    LoginActivity.handleTokenInvalid();
                    if (host instanceof BaseActivity) {
                        ((BaseActivity) host).finish();
                    } else if (host instanceof BaseFragment) {
                        ((BaseFragment) host).getBaseActivity().finish();
                    }
                }
            }
        }
    }
}
