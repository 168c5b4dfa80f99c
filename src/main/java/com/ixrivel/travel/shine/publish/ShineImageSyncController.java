/*
 * Uploads every image of a draft's first entry to the server one at a time on a background thread,
 * and reports progress to an optional listener. startSync creates and starts a new
 * UploadImageTask. stopSync raises the shared stop flag, cancels the request in flight by its tag
 * and interrupts the thread. After each upload succeeds the image is marked done and the draft is
 * saved, so a later run skips the images that are already finished. When the whole loop completes
 * the draft is deleted, and every progress, end or error report is delivered on the worker thread.
 */
package com.ixrivel.travel.shine.publish;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Response;
import com.ixrivel.travel.App;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.shine.wanfa.bean.ShineWanfaDraftImageBean;
import com.ixrivel.travel.shine.wanfa.draft.DraftController;
import com.ixrivel.travel.shine.wanfa.draft.bean.DraftBean;

import elmevan.http.Method;
import elmevan.http.RequestParams;
import elmevan.util.FileTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 草稿图片同步上传类
 */

public class ShineImageSyncController {

    /**
     * Draft whose first list entry holds the images to upload; removeImage edits its list and
     * persists it through DraftController.
     */
    private final DraftBean draft;
    private UploadImageTask task;
    /**
     * Written by stopSync and read by the worker before each image. Nothing clears it, so the
     * controller stays stopped once stopSync has run.
     */
    private boolean stop = false;
    public static final String REQ_UPLOAD = "shinepic/addPicDetail";
    private UploadProgressListener uploadProgressListener;

    // ---------------------------------------------------------------------------------------------

    public ShineImageSyncController(DraftBean draft) {
        super();
        this.draft = draft;
    }

    // ---------------------------------------------------------------------------------------------

    public void startSync() {
        // Each call starts a new thread and replaces the task reference that stopSync uses for
        // cancelling.
        task = new UploadImageTask();
        task.start();
    }

    // ---------------------------------------------------------------------------------------------

    public void stopSync() {
        // The flag is raised first, so a worker that is between requests returns at its next loop
        // check even if cancel or interrupt has no effect on it.
        stop = true;
        try {
            App.http.cancel(task.toString());
            if (task != null)
                task.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------------------------------------

    public void removeImage(ShineWanfaDraftImageBean postImage) {
        try {
            // Once the last entry is removed, the whole draft is deleted instead of being saved
            // with an empty list.
            draft.list.remove(postImage);
            if (draft.list.size() > 0)
                DraftController.update(draft);
            else
                DraftController.delDraft(draft.uuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------------------------------------

    private class UploadImageTask extends Thread {

        @Override
        public void run() {
            try {
                // Only the first entry of the draft is uploaded, but the draft is deleted as a
                // whole after the loop.
                ShineWanfaDraftImageBean shineWanfaDraftImageBean = draft.list.get(0);
                int imageCount = shineWanfaDraftImageBean.images.size();
                String token = App.SELF.getToken();
                for (int i = 0; i < imageCount; i++) {
                    if (stop) {
                        return;
                    }
                    ShineCreateImageItem imageItem = shineWanfaDraftImageBean.images.get(i);
                    // Progress comes from the number of images handled before this one. For 4
                    // images, i = 0, 1, 2, 3 gives 0 (raised to 1), 25, 50, 75, and left gives 4,
                    // 3, 2, 1.
                    int progress = i * 100 / imageCount;
                    if (progress < 1)
                        progress = 1;
                    // The report is sent before the state check, so an image that is already done
                    // still advances the progress.
                    syncProgressUpdate(imageCount - i, progress, UploadState.uploading);
                    // State 5 is set only after a confirmed upload, so skipping it lets a rerun
                    // resume after the images that finished earlier.
                    if (imageItem.state == 5) {
                        continue;
                    }
                    imageItem.state = 2;
                    final Method method = Method.POST;
                    Map<String, String> headers = HTTP.createBaseHeaders();
                    TreeMap<String, String> params = new TreeMap<String, String>();
                    params.put("picId", String.valueOf(imageItem.shineId));
                    params.put("itemId", imageItem.postId);
                    params.put("loginToken", token);
                    List<NameValuePair> files = new ArrayList<>(1);//一个参数
                    files.add(new BasicNameValuePair("upLoadFile", imageItem.getCompressFile()));
                    List<NameValuePair> parameters = HTTP.addCommonParams(params, method);
                    RequestParams requestParams = new RequestParams("https://service.example/shinepic/addPicDetail", method, headers, parameters, files);
                    // The request is tagged with this thread's toString(), which is the same
                    // string stopSync passes to App.http.cancel. execute() blocks this thread
                    // until the response arrives.
                    Response response = NBSOkHttp2Instrumentation.newCall(App.http, NBSOkHttp2Instrumentation.build(requestParams.toRequestBuilder().tag(toString()))).execute();
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        JSONObject json = NBSJSONObjectInstrumentation.init(result);
                        // An HTTP success alone is not enough: the JSON code must also be 0. Any
                        // other code throws and aborts the remaining images.
                        if (json.getInt("code") == 0) {
                            String compressFilePath = imageItem.getCompressFile();
                            // The compressed copy is deleted only after the server has accepted
                            // it, so a failed upload keeps the file for a retry.
                            FileTools.deleteAllFiles(new File(compressFilePath));
                            imageItem.state = 5;
                            DraftController.update(draft);
                        } else {
                            throw new RuntimeException();
                        }
                    } else {
                        // The unread body is closed before throwing so the connection is released.
                        response.body().close();
                        throw new RuntimeException();
                    }
                }
                // This is reached only when the loop finishes without stop, so a stopped run keeps
                // its draft and sends no end report.
                DraftController.delDraft(draft.uuid);
                syncProgressUpdate(0, 100, UploadState.end);
            } catch (Exception e) {
                e.printStackTrace();
                // Every failure, including a missing first entry, is reported as an error with
                // left 0 and progress 100.
                syncProgressUpdate(0, 100, UploadState.error);
            }
        }
    }

    public interface UploadProgressListener {
        void onSyncProgressUpdate(UploadProgressBean progressBean);
    }

    public enum UploadState {
        uploading, end, error
    }

    public static class UploadProgressBean {
        public int left;
        public int progress;
        public UploadState state;

        public UploadProgressBean(int left, int progress, UploadState state) {
            this.left = left;
            this.progress = progress;
            this.state = state;
        }
    }

    public void setUploadProgressListener(UploadProgressListener uploadProgressListener) {
        this.uploadProgressListener = uploadProgressListener;
    }

    /**
     * Runs on the caller's thread, which is the upload thread in every call in this class. Reports
     * are dropped while no listener is set.
     */
    private void syncProgressUpdate(int left, int progress, UploadState state) {
        if (uploadProgressListener != null) {
            UploadProgressBean msgObj = new UploadProgressBean(left,
                    progress, state);
            uploadProgressListener.onSyncProgressUpdate(msgObj);
        }
    }

    public boolean isStop() {
        return stop;
    }
}
