package com.ixrivel.travel.shine.wanfa.create;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixrivel.travel.shine.publish.imagefilter.ImageItem;
import com.ixrivel.travel.shine.topic.select.TopicItem;
import com.ixrivel.travel.shine.wanfa.bean.ShineWanfaDraftImageBean;
import com.ixrivel.travel.shine.wanfa.draft.DraftController;
import com.ixrivel.travel.shine.wanfa.draft.bean.DraftBean;
import com.ixrivel.travel.shine.wanfa.main.ShineApiController;
import com.ixrivel.travel.shine.wanfa.main.WanfaImageCompressController;
import com.ixrivel.travel.shine.wanfa.main.WanfaImageGetLocController;
import com.ixrivel.travel.shine.wanfa.main.WanfaSyncController;

import elmevan.system.ELog;
import elmevan.util.FileTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Drives creating a topic from images. addImages hands paths to the compress controller, whose
 * done callback appends the results and starts location lookup; each stage posts a message to the
 * host's handler. startUpload runs the create task, whose callback result becomes the topic id,
 * then saves a draft and on success syncs a DraftBean built from this state. The uuid names the
 * draft path, and cover, coverUrl and noCover decide the cover.
 */
public class WanfaCreateController implements
        WanfaSyncController.UploadProgressListener,
        WanfaImageGetLocController.WanfaImageGetLocListener,
        WanfaImageCompressController.WanfaImageCompressListener {

    final List<ShineWanfaDraftImageBean> images = new ArrayList<>();
    private final ShineWanfaCreateActivity host;

    /**
     * 缓存目录， 即uuid
     */
    private String uuid;

    /**
     * 云端id
     */
    private String topicId;

    /**
     * 云端主题
     */
    private String topicTitle;

    private ShineWanfaDraftImageBean cover = null;

    private String coverUrl;

    private final WanfaImageCompressController imageCompressController = new WanfaImageCompressController();
    private final WanfaImageGetLocController imageGetLocController = new WanfaImageGetLocController();
    private WanfaSyncController syncController;

    private boolean stop = false;
    private boolean saved = false;
    private boolean noCover = false;

    public WanfaCreateController(ShineWanfaCreateActivity activity) {
        this.host = activity;

        createWanfaTask = new ShineApiController.CreateWanfaTask(host) {
            @Override
            protected void callback(String msg, Exception e) {
                createWanfaCallback(msg, e);
            }
        };

        uuid = UUID.randomUUID().toString();
        imageCompressController.setUuid(uuid);
        imageCompressController.setWanfaImageCompressListener(this);
        imageGetLocController.setWanfaImageGetLocListener(this);
    }

    /**
     * Restores title, description, uuid, topic id, images and cover from a saved draft. An
     * exception inside is printed and skips the remaining restore steps, but the compressor still
     * gets the current uuid.
     */
    public void fromDraft(DraftBean draft) {
        if (draft != null) {
            try {
                host.inputTitle.setText(draft.title);
                host.inputIntro.setText(draft.description);
                uuid = draft.uuid;
                topicId = draft.topicId;
                images.addAll(draft.list);
                //恢复封面的选择
                if (draft.coverSeq >= 0 && images.size() > draft.coverSeq) {
                    // A coverSeq of -1, saved when there was no cover, leaves cover null; a seq of
                    // 2 with three images picks the third.
                    cover = images.get(draft.coverSeq);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Newly compressed images must go under the draft's uuid rather than the random one
            // made in the constructor.
            imageCompressController.setUuid(uuid);
        }
    }

    /**
     * Paths may be Strings or ImageItems; other entries are skipped, and if none remain no loading
     * is shown and nothing starts. Images join the list only in onWanfaImageCompressDone.
     */
    public void addImages(Context context, ArrayList<?> imagesPath) {
        if (imagesPath != null) {
            List<ShineWanfaDraftImageBean> tmpList = new ArrayList<>();
            for (Object path : imagesPath) {
                ShineWanfaDraftImageBean image = new ShineWanfaDraftImageBean();
                if (path instanceof String) {
                    image.sourceFile = (String) path;
                } else if (path instanceof ImageItem) {
                    image.sourceFile = ((ImageItem) path).sourcePath;
                } else {
                    continue;
                }
                tmpList.add(image);
            }
            if (tmpList.size() > 0) {
                host.showLoading();
                imageCompressController.start(context, tmpList);
            }
        }
    }

    void removeImage(ShineWanfaDraftImageBean image) {
        images.remove(image);

        FileTools.deleteAllFiles(new File(image.file));

        // If the removed image was the cover, the first remaining image becomes cover through
        // setCover(0), or cover is cleared when the list is empty.
        if (cover == image) {
            if (images.size() > 0) {
                setCover(0);
            } else {
                cover = null;
            }
        }
    }

    /**
     * Selects an external cover address instead of a list image. Every image loses its cover mark,
     * so genDraftBean falls back to coverUrl, and noCover true makes setCover(int) do nothing.
     */
    public void setCover(String coverUrl, boolean noCover) {
        this.coverUrl = coverUrl;
        this.noCover = noCover;
        //清除封面的选择
        cover = null;
        for (ShineWanfaDraftImageBean image : images) {
            image.isCover = false;
        }
    }

    void setCover(int lastPosition) {
        // Ignored while noCover is set or the index is out of range; the previous cover is
        // unmarked first.
        if (!noCover && lastPosition >= 0 && lastPosition < images.size()) {
            if (cover != null) {
                cover.isCover = false;
            }
            cover = images.get(lastPosition);
            cover.isCover = true;
        }
    }

    ShineApiController.CreateWanfaTask createWanfaTask;
    protected void startUpload(String topic, String description) {
        topicTitle = topic;
        createWanfaTask.obtainData(topic, description);
    }

    boolean isSaved() {
        return saved;
    }

    /**
     * An exception or a null id counts as failure: the host is told and the work is kept as a
     * draft. On success, the id and title go into the TopicItem cache, the draft is saved with the
     * new id, and syncing starts.
     */
    public void createWanfaCallback(String msg, Exception e) {
        //根据返回的topicId来保存图片
        if (e != null || msg == null) {
            host.onUploadError(false);
            saveAsDraft();
        } else {
            topicId = msg;
            if (!TextUtils.isEmpty(topicId) && !TextUtils.isEmpty(topicTitle)) {
                TopicItem.updateCacheData(Integer.valueOf(topicId), topicTitle);
            }

            saveAsDraft();
            ELog.i("cover2: " + new Gson().toJson(images));
            syncController = new WanfaSyncController(genDraftBean());
            syncController.setUploadProgressListener(this);
            syncController.startSync();
            stop = false;
        }
    }

    void stopUpload() {
        stop = true;
        if (syncController != null) {
            syncController.stopSync();
        }
    }

    /**
     * Marks the work saved, which stops removeTmpFile from deleting the draft path.
     */
    void saveAsDraft() {
        saved = true;
        DraftBean draft = genDraftBean();
        DraftController.saveToDraft(draft);
    }

    DraftBean genDraftBean() {
        DraftBean draft = new DraftBean();
        draft.title = host.inputTitle.getText().toString();
        draft.description = host.inputIntro.getText().toString();
        draft.list = images;
        draft.uuid = uuid;
        draft.topicId = topicId;
        draft.coverSeq = images.indexOf(cover);
        draft.cover = cover == null ? coverUrl : (TextUtils.isEmpty(cover.url) ? "file://" + cover.file : cover.url);
        return draft;
    }

    void removeTmpFile() {
        if (!saved) {
            removeTmpFile(uuid);
        }
    }

    public static void removeTmpFile(String uuid) {
        String path = DraftController.getDraftPath(uuid);
        FileTools.deleteAllFiles(new File(path));
    }

    public ShineWanfaDraftImageBean getCover() {
        return cover;
    }

    public boolean isStop() {
        return stop;
    }

    @Override
    public void onSyncProgressUpdate(WanfaSyncController.UploadProgressBean draftBean) {
        Message msg = host.handler.obtainMessage(288);
        msg.obj = draftBean;
        msg.sendToTarget();
    }

    @Override
    public void onWanfaImageGetLocDone() {
        host.handler.sendEmptyMessage(1);
    }

    @Override
    public void onWanfaImageCompressDone(List<ShineWanfaDraftImageBean> list) {
        // Compressed images are appended here, not in addImages, and location lookup then runs
        // only on this new batch.
        images.addAll(list);

        host.handler.sendEmptyMessage(1);

        imageGetLocController.start(list);
    }

    @Override
    public void onWanfaError(String msg) {
        // Empty messages are dropped; others go as obj of message 0.
        if (!TextUtils.isEmpty(msg)) {
            host.handler.sendMessage(host.handler.obtainMessage(0, msg));
        }
    }

    /**
     * Returns the cover's index, or 0 when there is no cover or it is no longer in the list, since
     * indexOf's -1 is clamped.
     */
    public int getCoverSeq() {
        int cover_seq = cover != null && images != null ? images.indexOf(cover) : 0;
        if (cover_seq <= 0) {
            cover_seq = 0;
        }
        return cover_seq;
    }
}
