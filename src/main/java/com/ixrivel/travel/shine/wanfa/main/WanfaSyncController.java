/*
 * Uploads a draft's images to the server one at a time on a background thread and reports progress
 * to an optional listener. startSync starts the thread and stopSync cancels it. Each image that
 * uploads successfully is removed from the shared draft, and the draft is saved again. When every
 * image has uploaded, the draft is deleted and an end state is reported. If any step fails, the
 * loop stops and an error state is reported, unless the failure followed a stop request.
 */
package com.ixrivel.travel.shine.wanfa.main;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import org.json.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.ixrivel.travel.App;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.shine.wanfa.bean.ShineWanfaDraftImageBean;
import com.ixrivel.travel.shine.wanfa.bean.TopicFileUploadRequestBean;
import com.ixrivel.travel.shine.wanfa.draft.DraftController;
import com.ixrivel.travel.shine.wanfa.draft.bean.DraftBean;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.http.RequestParams;
import elmevan.util.FileTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 同步草稿控制
 */
public class WanfaSyncController {

    /**
     * Shared between the caller and the upload thread. The thread removes each uploaded image from
     * draft.list and saves the draft, so after a failure or a stop the stored draft holds only the
     * images not yet uploaded.
     */
    private final DraftBean draft;
    private UploadProgressListener uploadProgressListener;
    /**
     * Set by stopSync and read by the upload thread before each image. It also suppresses the
     * error callback when the run ends with an exception after a stop.
     */
    private boolean stop = false;
    private UploadImageTask task;

    public WanfaSyncController(DraftBean draft) {
        this.draft = draft;
    }

    /**
     * Each call makes a new thread and replaces task, so stopSync only reaches the most recent
     * one.
     */
    public void startSync() {
        stop = false;
        task = new UploadImageTask();
        task.start();
    }

    /**
     * First cancels the HTTP call that carries the task's tag, then interrupts the thread. The
     * loop then ends at its next stop check or when the cancelled call throws, and no error
     * callback follows.
     */
    public void stopSync() {
        stop = true;
        try {
            App.http.cancel(task.toString());
            if (task != null) {
                task.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the last image is removed, the whole draft is deleted rather than saved empty. Storage
     * exceptions are only printed.
     */
    public void removeImage(ShineWanfaDraftImageBean bean) {
        try {
            draft.list.remove(bean);
            if (draft.list.size() > 0) {
                DraftController.update(draft);
            } else {
                DraftController.delDraft(draft.uuid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUploadProgressListener(UploadProgressListener uploadProgressListener) {
        this.uploadProgressListener = uploadProgressListener;
    }

    /**
     * Called only from the upload thread in this class, so the listener receives updates off the
     * caller's thread.
     */
    private void syncProgressUpdate(int filesLeft, int progress, UploadState state) {
        if (uploadProgressListener != null) {
            UploadProgressBean msgObj = new UploadProgressBean(filesLeft, progress, state);
            uploadProgressListener.onSyncProgressUpdate(msgObj);
        }
    }

    public boolean isStop() {
        return stop;
    }

    /**
     * left counts the images not yet uploaded, including the one now starting. progress is a
     * percentage from 1 to 100.
     */
    public static class UploadProgressBean {
        /**
         * 还剩文件数
         */
        public int left;
        /**
         * 进度
         */
        public int progress;
        public UploadState state;

        public UploadProgressBean(int left, int progress, UploadState state) {
            super();
            this.left = left;
            this.progress = progress;
            this.state = state;
        }
    }

    public enum UploadState {
        uploading, end, error
    }

    public interface UploadProgressListener {
        public void onSyncProgressUpdate(UploadProgressBean progressBean);
    }

    private class UploadImageTask extends Thread {
        @Override
        public void run() {
            try {
                // The size and a copy of the list are taken up front because each successful
                // upload removes its bean from draft.list. Reading the live list by index would
                // skip images.
                int size = draft.list.size();
                List<ShineWanfaDraftImageBean> imageList = new ArrayList<ShineWanfaDraftImageBean>();
                imageList.addAll(draft.list);
                TopicFileUploadRequestBean requestBean = new TopicFileUploadRequestBean();
                requestBean.topicId = draft.topicId;
                StatisticsUtil.statistics(StatisticsBuilder.topicDetail.uploadPic, "topicId", String.valueOf(draft.topicId));
                for (int i = 0; i < size; i++) {
                    if (stop) {
                        return;
                    }
                    // For 4 images the updates are (left 4, 1%), (3, 25%), (2, 50%) and (1, 75%),
                    // with the computed 0% raised to 1, then (0, 100) end.
                    int progress = i * 100 / size;
                    if (progress < 1) {
                        progress = 1;
                    }
                    syncProgressUpdate(size - i, progress, UploadState.uploading);
                    ShineWanfaDraftImageBean bean = imageList.get(i);
                    StatisticsUtil.statistics(StatisticsBuilder.topicDetail.uploadPic, "topicId", "start");
                    // One request bean is reused for every image, so each field is overwritten
                    // here. The else branch clears the location ids so one image's place does not
                    // carry over to the next.
                    requestBean.upLoadFile = bean.file;
                    requestBean.lat = bean.lat + "";
                    requestBean.lng = bean.lng + "";
                    requestBean.iscover = bean.isCover ? "1" : "0";
                    requestBean.intro = bean.intro;
                    if (bean.loc != null) {
                        requestBean.cityId = bean.loc.cityId;
                        requestBean.countryId = bean.loc.countryId;
                        requestBean.poiId = bean.loc.id;
                    } else {
                        requestBean.cityId = "";
                        requestBean.countryId = "";
                        requestBean.poiId = "";
                    }
                    RequestParams request = HTTP.addShinePic(requestBean);
                    if (request == null) {
                        StatisticsUtil.statistics(StatisticsBuilder.topicDetail.uploadPic, "error", "request==null");
                        throw new RuntimeException();
                    }
                    // 以任务自身为tag，便于stopSync取消请求
                    Request.Builder builder = request.toRequestBuilder().tag(toString());
                    Response response = NBSOkHttp2Instrumentation.newCall(App.http,
                            NBSOkHttp2Instrumentation.build(builder)).execute();
                    if (!response.isSuccessful()) {
                        StatisticsUtil.statistics(StatisticsBuilder.topicDetail.uploadPic, "error", "req.isFailed");
                        response.body().close();
                        throw new RuntimeException();
                    }
                    // Only a body whose code is 0 counts as success, and its data.path becomes the
                    // bean's url. A missing field throws and ends the run as an error.
                    String responseBody = response.body().string();
                    JSONObject jo = new JSONObject(responseBody);
                    if (jo.getInt("code") != 0) {
                        StatisticsUtil.statistics(StatisticsBuilder.topicDetail.uploadPic, "error", "code!=success");
                        throw new RuntimeException();
                    }
                    bean.url = jo.getJSONObject("data").getString("path");
                    // Removing the bean, deleting its local file and saving the draft happen for
                    // each image. A run that breaks off therefore leaves a draft holding only the
                    // remaining images, and a rerun sends only those.
                    draft.list.remove(bean);
                    FileTools.deleteAllFiles(new File(bean.file));
                    StatisticsUtil.statistics(StatisticsBuilder.topicDetail.uploadPic, "uploadState",
                            "remove_draft_file");
                    DraftController.update(draft);
                    StatisticsUtil.statistics(StatisticsBuilder.topicDetail.uploadPic, "uploadState",
                            "update_draft");
                }
                // Reached only after every image has uploaded.
                DraftController.delDraft(draft.uuid);
                StatisticsUtil.statistics(StatisticsBuilder.topicDetail.uploadPic, "uploadState", "remove_draft");
                syncProgressUpdate(0, 100, UploadState.end);
            } catch (Exception e) {
                e.printStackTrace();
                if (!stop) {
                    syncProgressUpdate(0, 100, UploadState.error);
                }
            }
        }
    }

}
