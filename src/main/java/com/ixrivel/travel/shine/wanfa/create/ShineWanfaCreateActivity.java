/*
 * Builds a wanfa from a title, an introduction and a list of pictures, either fresh or continued
 * from a saved draft. The header holds the two inputs, the footer holds the add-photo and
 * save-as-draft buttons, and the list between them shows the controller's images through the
 * adapter. Images picked in the album go to the controller, and the title bar's right button
 * starts the upload. Handler messages then report toasts, image updates and upload progress back
 * to the screen. isCreateTopic and createController are the hooks a subclass overrides to change
 * what is asked for and which controller runs.
 */
package com.ixrivel.travel.shine.wanfa.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.publish.album.AlbumActivity;
import com.ixrivel.travel.shine.wanfa.bean.ShineWanfaDraftImageBean;
import com.ixrivel.travel.shine.wanfa.create.widget.ShineWanfaCreateFooterView;
import com.ixrivel.travel.shine.wanfa.create.widget.ShineWanfaCreateHeaderView;
import com.ixrivel.travel.shine.wanfa.create.widget.ShineWanfaCreateListItemView;
import com.ixrivel.travel.shine.wanfa.draft.DraftController;
import com.ixrivel.travel.shine.wanfa.main.WanfaSyncController;

import elmevan.system.BaseActivity;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.TitleBar;

import java.util.ArrayList;

/**
 * 创建玩法：标题、介绍和若干图片，可存为草稿
 */
public class ShineWanfaCreateActivity extends BaseActivity {

    private static final int REQUEST_CODE_ALBUM = 1;

    protected TitleBar barTitle;
    protected ShineWanfaCreateHeaderView viewHeader;
    protected ShineWanfaCreateFooterView viewFooter;
    /**
     * Created together with the activity, but it gets its data and its item-button listener only
     * after the controller exists in onCreate.
     */
    protected final ShineWangfaCreateListAdapter adapter = new ShineWangfaCreateListAdapter(this);
    protected WanfaCreateController controller;

    public EditText inputTitle;
    public EditText inputIntro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shine_wanfa_create);

        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(onClickListener);
        barTitle.getRightImageView().setOnClickListener(onClickListener);

        viewHeader = new ShineWanfaCreateHeaderView(this);
        // The header learns whether a title is being created and gets the "name" extra, which is
        // null when the screen is opened through start here.
        viewHeader.update(isCreateTopic(), getIntent().getStringExtra("name"));
        inputTitle = viewHeader.getInputTitle();
        inputIntro = viewHeader.getInputIntro();

        viewFooter = new ShineWanfaCreateFooterView(this);
        viewFooter.getBtnAddPhoto().setOnClickListener(onClickListener);
        viewFooter.getBtnSaveAsDraft().setOnClickListener(onClickListener);

        ListView list = (ListView) findViewById(R.id.list);
        // Header and footer are added before setAdapter, which is the order older ListView
        // versions require.
        list.addHeaderView(viewHeader);
        list.addFooterView(viewFooter);
        list.setAdapter(adapter);

        initLoading();

        controller = createController();
        // The draft named by the "uuid" extra is loaded into the controller before the adapter is
        // given controller.images, so a continued draft shows its pictures at once.
        controller.fromDraft(DraftController.getDraftDetail(getIntent().getStringExtra("uuid"), null));
        adapter.setOnItemBtnClickListener(onItemBtnClickListener);
        adapter.setData(controller.images);
    }

    /**
     * Returning true makes a non-empty title a condition of uploading and tells the header so;
     * ShineWanfaAddImageActivity returns false.
     */
    protected boolean isCreateTopic() {
        return true;
    }

    /**
     * Called once, after the views exist, so the controller it returns can reach this activity's
     * inputs.
     */
    protected WanfaCreateController createController() {
        return new WanfaCreateController(this);
    }

    @Override
    protected void onDestroy() {
        // Stops any running upload and deletes temporary files before the base class tears the
        // activity down.
        controller.stopUpload();
        controller.removeTmpFile();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ALBUM && resultCode == RESULT_OK && data != null) {
            // The album returns the picked image paths as a string list under "list"; a cancelled
            // pick or missing data leaves the images as they were.
            controller.addImages(this, data.getStringArrayListExtra("list"));
        }
    }

    public void clearHeaderViewFocus() {
        inputTitle.clearFocus();
        inputIntro.clearFocus();
    }

    public void onUploadError(boolean created) {
        dismissLoading();
        showToast(R.string.shine_wanfa_create_error_upload_dialog_title, Toast.LENGTH_SHORT);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each handled message dismisses the loading shown when the upload started. Every message,
        // handled or not, is reported as consumed by returning true.
        if (msg.what == HANDLER_TOAST) {
            dismissLoading();
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == HANDLER_UPDATE) {
            dismissLoading();
            // Hands the controller's images to the adapter again, so changes the controller made
            // are shown.
            adapter.setData(controller.images);
        } else if (msg.what == 288) {
            // This message carries an UploadProgressBean: the end state closes the screen, the
            // error state shows the upload error toast, and any other state changes nothing.
            WanfaSyncController.UploadProgressBean progress = (WanfaSyncController.UploadProgressBean) msg.obj;
            if (progress.state == WanfaSyncController.UploadState.end) {
                dismissLoading();
                finish();
            } else if (progress.state == WanfaSyncController.UploadState.error) {
                onUploadError(true);
            }
        }
        return true;
    }

    private final ShineWanfaCreateListItemView.OnItemBtnClickListener onItemBtnClickListener = new ShineWanfaCreateListItemView.OnItemBtnClickListener() {
        @Override
        public void onDelImage(ShineWanfaDraftImageBean item) {
            controller.removeImage(item);
            // The controller drops the image first, then the adapter redraws.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onChangeLoc(ShineWanfaDraftImageBean item) {
        }
    };

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            if (v == barTitle.getLeftImageView()) {
                finish();
            } else if (v == barTitle.getRightImageView()) {
                // The title is trimmed, so a title of only spaces counts as empty; the
                // introduction is sent untrimmed.
                String title = inputTitle.getText().toString().trim();
                // Only a new wanfa needs a title; when adding pictures to an existing one, an
                // empty title is allowed through to the upload.
                if (isCreateTopic() && TextUtils.isEmpty(title)) {
                    showToast(R.string.shine_wanfa_create_set_title_hint, Toast.LENGTH_SHORT);
                } else {
                    // The loading shown here is dismissed in handleMessage on the end or error of
                    // the upload, or on a toast.
                    showLoading();
                    controller.startUpload(title, inputIntro.getText().toString());
                }
            } else if (v == viewFooter.getBtnAddPhoto()) {
                // The picked images come back in onActivityResult under REQUEST_CODE_ALBUM.
                AlbumActivity.start(ShineWanfaCreateActivity.this, new ArrayList<String>(), REQUEST_CODE_ALBUM);
            } else if (v == viewFooter.getBtnSaveAsDraft()) {
                // Saves without uploading and leaves the screen.
                controller.saveAsDraft();
                finish();
            }
        }
    };

    /**
     * @param uuid a saved draft to go on with, or null for a new one
     */
    public static void start(Context context, String uuid) {
        Intent intent = new Intent(context, ShineWanfaCreateActivity.class);
        intent.putExtra("uuid", uuid);
        context.startActivity(intent);
    }
}
