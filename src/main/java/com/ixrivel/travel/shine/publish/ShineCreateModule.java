/*
 * Publishes a photo post in steps that run in order: compress the chosen images, ask the server
 * for a post id and one id per image, save the post as a draft, then hand it to
 * ShineImageSyncController to upload. The compressor and the sync controller report back through
 * callbacks that only post messages to one Handler, so handleMessage decides each next step and
 * all panel and dialog updates happen there. host.createBean is the state shared across steps:
 * publish builds it, the request callback fills in the ids, and the draft save and sync both read
 * it.
 */
package com.ixrivel.travel.shine.publish;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.shine.event.ShineEvent;
import com.ixrivel.travel.shine.wanfa.bean.ShineWanfaDraftImageBean;
import com.ixrivel.travel.shine.wanfa.create.widget.UploadProgressPanel;
import com.ixrivel.travel.shine.wanfa.draft.DraftActivity;
import com.ixrivel.travel.shine.wanfa.draft.DraftController;
import com.ixrivel.travel.shine.wanfa.draft.bean.DraftBean;
import com.ixrivel.travel.util.ToastUtil;

import elmevan.http.Method;
import elmevan.http.RequestParams;
import elmevan.location.HSZLocation;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.system.Module;
import elmevan.util.FileTools;
import elmevan.util.Tools;
import elmevan.util.ViewTools;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShineCreateModule extends Module<ShineCreateActivity> implements Handler.Callback, ShineImageSyncController.UploadProgressListener {
    /**
     * Handler message codes read in handleMessage; each maps to one step or outcome of the publish
     * flow.
     */
    private final int HANDLER_TOKEN_INVALID = -1;
    private final int HANDLER_TOAST = 0;
    private final int HANDLER_OBTAIN_POST_SUCCESS = 1;
    private final int HANDLER_OBTAIN_POST_FAIL = 2;
    private final int HANDLER_COMPRESS_IMAGE = 3;
    private final int HANDLER_COMPRESS_IMAGE_FAIL = 4;
    private final int HANDLE_UPLOAD_STATE = 5;
    private final int HANDLER_WITH_OUT_NETWORK = 6;

    private static final String REQ_PUBLISH = "shinepic/addPicHolder";
    private final Handler handler;
    private ShineImageSyncController syncController;
    private ShineImageCompressController compressController = new ShineImageCompressController();
    private UploadProgressPanel progressPanel;
    /**
     * Progress text in which "$1" is replaced by the number of images still left to upload.
     */
    private String txtUploading;
    /**
     * Set once a draft has been written; removeTmpFile then keeps the draft directory, because the
     * compressed files the draft points to live there.
     */
    private boolean saved = false;

    /**
     * Called by the compressor when it finishes, so each result is forwarded as a Handler message
     * and not acted on directly.
     */
    private final ShineImageCompressController.ImageCompressListener imageCompressListener = new ShineImageCompressController.ImageCompressListener() {
        @Override
        public void onWanfaImageCompressDone(List<ShineCreateImageItem> resultList) {
            // An empty result sends no message, so the flow stops here; any failure count has
            // already been reported through onWanfaError.
            if (resultList.size() == 0) {
                return;
            }
            int length = host.images.size();
            int compressLength = resultList.size();
            // All images compressed means publishing goes ahead; fewer (say 3 of 5) opens a dialog
            // that lets the user continue with the 3.
            if (compressLength == length) {
                handler.sendMessage(handler.obtainMessage(HANDLER_COMPRESS_IMAGE, resultList));
            } else {
                handler.sendMessage(handler.obtainMessage(HANDLER_COMPRESS_IMAGE_FAIL, resultList));
            }

        }

        @Override
        public void onWanfaError(String msg) {
            if (!TextUtils.isEmpty(msg)) {
                handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
            }
        }
    };

    public ShineCreateModule() {
        // The Handler uses this module as its callback, so every message lands in handleMessage on
        // the Looper of the thread that built the module.
        handler = new Handler(this);
    }

    @Override
    public void onCreate(ShineCreateActivity host) {
        super.onCreate(host);

        txtUploading = host.getResources().getString(R.string.shine_wanfa_create_msg_uploading);
    }

    @Override
    public void onDestroy() {
        // Drops pending messages so that no dialog, toast or finish() runs against the host after
        // it is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Must run before startCompressImages: the uuid chooses the draft directory that compressed
     * files are written into.
     */
    protected void initCompressController(String uuid) {
        compressController.setUuid(uuid);
        compressController.setImageCompressListener(imageCompressListener);
    }


    protected void startCompressImages() {
        compressController.start(host, host.images);
    }

    /**
     * With no createBean yet, this is a first attempt that begins with compression. With a
     * createBean (a resumed draft), it skips compression and either asks for ids again or goes
     * straight to upload.
     */
    protected void startUpload() {

        if (host.createBean == null) {
            if (host.images.size() < 1) {
                host.showToast(R.string.tip_at_least_one_image, Toast.LENGTH_SHORT);
            } else {
                startCompressImages();
                setProgressPanel(host.getString(R.string.shine_publish_compress_images), 0);
            }
        } else {
            ShineWanfaDraftImageBean bean = host.createBean.list.get(0);
            // A shineId of 0 means the server never returned a post id for this draft, so one is
            // requested again.
            if (bean.shineId == 0) {
                obtainPostId(bean);
            } else {
                boolean hasPostData = false;
                for (int i = 0; i < bean.images.size(); i++) {
                    ShineCreateImageItem imageItem = bean.images.get(i);
                    if (imageItem.shineId > 0 && !TextUtils.isEmpty(imageItem.postId)) {
                        hasPostData = true;
                    } else {
                        hasPostData = false;
                    }
                }

                // Upload starts straight away only when the images already carry both a shineId
                // and a postId; otherwise the ids are requested again.
                if (hasPostData) {
                    handler.sendEmptyMessage(HANDLER_OBTAIN_POST_SUCCESS);
                } else {
                    obtainPostId(bean);
                }

            }
        }
    }

    /**
     * Builds a fresh draft holding exactly one image bean, which the request callback and the sync
     * controller later read as list.get(0), and then requests ids.
     */
    protected void publish(List<ShineCreateImageItem> images) {
        if (images.size() < 1) {
            host.showToast(R.string.tip_at_least_one_image, Toast.LENGTH_SHORT);
        } else {
            setProgressPanel(host.getString(R.string.shine_publish_create), 0);

            String content = host.edtContent.getText().toString();

            host.createBean = new DraftBean();
            host.createBean.uuid = host.uuid;
            host.createBean.title = "晒图评论——草稿";
            ShineWanfaDraftImageBean bean = new ShineWanfaDraftImageBean();
            bean.topicId = host.topicId;
            bean.topic = host.topicName;
            bean.intro = content;
            bean.loc = host.location;
            bean.images.addAll(images);
            ShineCreateImageItem firstImgae = images.get(0);
            // The photo's own coordinates come first. The network fix is used only when both
            // latitude and longitude are non-zero, so an unset (0, 0) location is never sent.
            if (firstImgae != null && firstImgae.hasImageLoc()) {//优先使用照片本身的位置
                bean.lat = firstImgae.lat;
                bean.lng = firstImgae.lng;
            } else if (App.getLocation() != null) {//如果照片没有位置，使用网络定位
                HSZLocation location = App.getLocation();
                if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                    bean.lat = location.getLatitude();
                    bean.lng = location.getLongitude();
                }
            }

            host.createBean.list = new ArrayList<>();
            host.createBean.list.add(bean);

            obtainPostId(bean);
        }
    }

    /**
     * Any request in flight keeps running after this returns; its outcome comes back as
     * HANDLER_OBTAIN_POST_SUCCESS, HANDLER_OBTAIN_POST_FAIL or HANDLER_TOKEN_INVALID.
     */
    private void obtainPostId(final ShineWanfaDraftImageBean data) {
        if (!App.PHONE.isNetworkAvailable()) {
            // With no network the draft is still saved by handleMessage before the user is told,
            // so the post can be resumed later.
            handler.sendEmptyMessage(HANDLER_WITH_OUT_NETWORK);
            return;
        }

        // 申请晒图id和各图片的postId
        try {
            Method method = Method.POST;

            TreeMap<String, String> params = new TreeMap<>();

            int total = data.images == null ? 0 : data.images.size();
            // Each optional field is sent only when it holds a real value; a "0" id or a missing
            // loc leaves that key out.
            if (total > 0) {
                params.put("picTotal", String.valueOf(total));
            }
            if (!TextUtils.isEmpty(data.intro)) {
                params.put("intro", data.intro);
            }

            if (data.topicId > 0) {
                params.put("topicId", String.valueOf(data.topicId));
            }

            if (data.loc != null) {
                if (!"0".equals(data.loc.countryId)) {
                    params.put("countryId", data.loc.countryId);
                }

                if (!"0".equals(data.loc.cityId)) {
                    params.put("cityId", data.loc.cityId);
                }

                if (!"0".equals(data.loc.id)) {
                    params.put("poiId", data.loc.id);
                }

            }

            if (data.lat != 0 && data.lng != 0) {
                // Locale.US forces a '.' decimal separator whatever the device locale, and the
                // pattern fixes six decimals, so 31.2304 is sent as "31.230400".
                DecimalFormat decimalFormat = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US));
                params.put("lat", decimalFormat.format(data.lat));
                params.put("lng", decimalFormat.format(data.lng));
            }

            params.put("loginToken", App.SELF.getToken());

            RequestParams request = new RequestParams("https://service.example/" + REQ_PUBLISH, method, HTTP.createBaseHeaders(), HTTP.addCommonParams(params, method), null);
            App.http.newCall(request.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {

                @Override
                protected void onComplete(Object data) {
                    ELog.i(data.toString());
                    try {
                        JSONObject json = (JSONObject) data;

                        int shineId = Tools.getInt(json, "picId");

                        JSONArray jsonArray = json.optJSONArray("ids");
                        int size = jsonArray == null ? 0 : jsonArray.length();

                        ShineWanfaDraftImageBean bean = host.createBean.list.get(0);
                        bean.shineId = shineId;
                        // Per-image postIds are assigned only when the server returns exactly one
                        // id per image, matched by index. On a count mismatch the shineId is still
                        // set and upload still starts.
                        if (bean.images.size() == size) {
                            for (int i = 0; i < bean.images.size(); i++) {
                                ShineCreateImageItem imageItem = bean.images.get(i);
                                imageItem.postId = jsonArray.optString(i);
                                imageItem.shineId = shineId;
                            }
                        }

                        handler.sendEmptyMessage(HANDLER_OBTAIN_POST_SUCCESS);
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        handler.sendEmptyMessage(HANDLER_OBTAIN_POST_FAIL);
                    }
                }

                @Override
                protected void onError(int code, String msg, Exception exception) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (exception == null ? null : exception.getMessage()));

                    // Code 10 triggers the token-invalid handling. Code -99998 posts no message at
                    // all, so no failure dialog or draft save follows it.
                    if (code == 10) {
                        handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
                    } else if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(HANDLER_OBTAIN_POST_FAIL, msg));
                    }
                }

            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the panel on first use and makes it visible each time, so any step can call this
     * without setting it up first.
     */
    protected void setProgressPanel(String msg, int progress) {
        if (progressPanel == null) {
            initUploadProgressPanel();
        }
        progressPanel.setData(msg, progress);
        ViewTools.setViewVisibility(progressPanel, View.VISIBLE);
    }


    protected void initUploadProgressPanel() {
        progressPanel = new UploadProgressPanel(host);
        // The stop button is hidden, so the upload cannot be cancelled from the panel.
        ViewTools.setViewVisibility(progressPanel.getBtnStop(), View.GONE);
        host.addLayer(progressPanel);
    }

    private void saveAsDraft() {
        saved = true;
        DraftController.saveToDraft(host.createBean);
    }

    /**
     * Deletes the compressed files only when no draft points to them.
     */
    protected void removeTmpFile() {
        if (!saved) {
            removeTmpFile(host.uuid);
        }
    }

    protected boolean isSaved() {
        return saved;
    }

    private static void removeTmpFile(String uuid) {
        String path = DraftController.getDraftPath(uuid);
        FileTools.deleteAllFiles(new File(path));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // No host means there is no UI to update, so the message is ignored.
        if (host == null) {
            return false;
        }
        if (msg.what == HANDLER_TOAST) {
            if (msg.obj != null) {
                host.showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
            }
        } else if (msg.what == HANDLER_TOKEN_INVALID) {
            LoginActivity.handleTokenInvalid();
        } else if (msg.what == HANDLE_UPLOAD_STATE) {
            if (progressPanel != null) {
                ShineImageSyncController.UploadProgressBean obj = (ShineImageSyncController.UploadProgressBean) msg.obj;
                // An "end" state shows 100% and then finishes the screen. An "error" state passes
                // created=true, so the failure dialog only closes the screen, since the draft was
                // already saved before upload started.
                switch (obj.state) {
                    case uploading:
                        String message = txtUploading.replace("$1", "" + obj.left);
                        progressPanel.setData(message, obj.progress);
                        break;
                    case end:
                        progressPanel.setData(host.getString(R.string.complete), 100);

                        onUploadSucc();
                        break;
                    case error:
                        onUploadError(true);
                        break;
                }
            }
        } else if (msg.what == HANDLER_COMPRESS_IMAGE) {
            List<ShineCreateImageItem> list = (List<ShineCreateImageItem>) msg.obj;
            // On this path the list always comes from the compress callback or the compress-error
            // dialog, both of which pass the non-empty result list.
            if (list == null || list.size() != 0) {
                publish(list);
            }
        } else if (msg.what == HANDLER_COMPRESS_IMAGE_FAIL) {
            List<ShineCreateImageItem> list = (List<ShineCreateImageItem>) msg.obj;
            if (list == null || list.size() != 0) {
                onCompressImageError(list);
            }
        } else if (msg.what == HANDLER_OBTAIN_POST_SUCCESS) {
            setProgressPanel(host.getString(R.string.shine_publish_upload_start), 0);
            // The draft is saved before sync starts, so saved is already true if the upload fails
            // or the screen closes midway.
            saveAsDraft();
            syncController = new ShineImageSyncController(host.createBean);
            syncController.setUploadProgressListener(this);
            syncController.startSync();
        } else if (msg.what == HANDLER_OBTAIN_POST_FAIL) {
            if (msg.obj != null) {
                host.showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
            }
            // The draft is saved before the dialog, so the draft screen opened by
            // onUploadError(false) can offer this post.
            saveAsDraft();
            onUploadError(false);
        } else if (msg.what == HANDLER_WITH_OUT_NETWORK) {
            saveAsDraft();
            outOfNetWorkTip();
        }
        return false;
    }

    @Override
    public void onSyncProgressUpdate(ShineImageSyncController.UploadProgressBean progress) {
        handler.sendMessage(handler.obtainMessage(HANDLE_UPLOAD_STATE, progress));
    }

    protected void onUploadSucc() {
        ShineEvent event = new ShineEvent(9, 7, null);
        BaseApplication.dispatchEvent(event);
        ToastUtil.ypShow(host, "上传完成");
        host.finish();
    }

    /**
     * created=false also opens the draft list before finishing, which lets the user retry a post
     * whose ids were never obtained.
     */
    private void onUploadError(final boolean created) {
        String title = host.getString(R.string.shine_wanfa_create_error_upload_dialog_title);
        String content = host.getString(R.string.shine_publish_upload_fail);
        host.showPromptDialog(title, content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.promptDialog.dismiss();
                if (!created) {
                    DraftActivity.start(host);
                }
                host.finish();
            }
        });
    }

    private void onCompressImageError(final List<ShineCreateImageItem> result) {
        // 压缩阶段草稿尚未创建，以待压缩的图片总数计算失败数
        int count = host.images.size() - result.size();

        String title = host.getString(R.string.shine_wanfa_create_error_upload_dialog_title);
        String content = host.getString(R.string.shine_publish_compress_image_fail);
        content = content.replace("$1", String.valueOf(count));
        host.showPromptDialog(title, content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.promptDialog.dismiss();
                // Confirming resends the partial list as a compress success, so publishing goes on
                // with only the images that compressed.
                handler.sendMessage(handler.obtainMessage(HANDLER_COMPRESS_IMAGE, result));
            }
        });
    }

    private void outOfNetWorkTip() {
        String title = host.getString(R.string.prompt);
        String content = host.getString(R.string.shine_publish_with_out_network);
        host.showPromptDialog(title, content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.promptDialog.dismiss();
                host.finish();
            }
        });
    }
}
