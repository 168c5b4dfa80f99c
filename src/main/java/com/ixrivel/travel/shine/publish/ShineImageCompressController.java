/*
 * Prepares the chosen photos for upload on a background thread. For each photo it fills in a
 * missing location from the photo's own data, then writes a compressed copy under a random name
 * into the draft directory chosen by setUuid. Items are changed in place, so the caller's list
 * holds the same objects as the results. When all photos are done it reports how many failed and
 * then passes the successful items to the listener, both calls made from the worker thread.
 */
package com.ixrivel.travel.shine.publish;

import android.content.Context;

import com.easemob.util.LatLng;
import com.ixrivel.travel.shine.wanfa.draft.DraftController;
import com.ixrivel.travel.shine.wanfa.util.ShineUtil;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.StatisticsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ShineImageCompressController {
    private String uuid;
    private ImageCompressListener wanfaImageCompressListener;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void start(Context context, List<ShineCreateImageItem> list) {
        new ImageDisposeTask(context, list).start();
    }

    /**
     * 从照片中获取位置信息
     */
    private static void getLatLngFromPhoto(IShineImage img) {
        if (!img.hasImageLoc()) {
            LatLng latlng = ShineUtil.getPhotoLocation(img.getSourceFile());
            if (latlng != null) {
                img.setLat(latlng.latitude);
                img.setLng(latlng.longitude);
                if (img.getLat() != 0 && img.getLng() != 0) {
                    img.setHasImageLoc(true);
                }
            }
        }
    }

    /**
     * Each start() runs a new thread with its own result list, so separate runs never share
     * results.
     */
    private class ImageDisposeTask extends Thread {
        private Context context;
        private List<ShineCreateImageItem> resultList = new ArrayList<>();
        private final List<ShineCreateImageItem> list;

        private ImageDisposeTask(Context context, List<ShineCreateImageItem> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public void run() {
            int errorCount = 0;
            try {

                // The same directory that ShineCreateModule.removeTmpFile deletes when no draft
                // was saved.
                String targetPath = DraftController.getDraftPath(uuid);

                File f = new File(targetPath);
                if (!f.exists()) {
                    f.mkdirs();
                }

                for (ShineCreateImageItem bean : list) {
                    // Each photo is handled in its own try block, so one bad photo is counted and
                    // skipped without stopping the rest.
                    try {
                        getLatLngFromPhoto(bean);

                        // A random file name keeps compressed copies from overwriting each other
                        // inside the draft directory.
                        String targetFile = targetPath + UUID.randomUUID().toString() + ".jpg";
                        if (!ShineUtil.compressImage(context.getApplicationContext(), bean.getSourceFile(), targetFile)) {
                            StatisticsUtil.statistics(StatisticsBuilder.topicDetail.uploadPic, "error", "compressImageFailed");
                            errorCount++;
                            continue;
                        }
                        bean.setCompressFile(targetFile);
                        resultList.add(bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorCount++;
                        StatisticsUtil.statistics(StatisticsBuilder.topicDetail.uploadPic, "error", "catchException = " + e.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                StatisticsUtil.statistics(StatisticsBuilder.topicDetail.uploadPic, "error", "catchAllException = " + e.toString());
            }
            // The failure count is reported before the results. With 4 photos and 1 failure, the
            // error message carries 1 and the done callback then receives the other 3.
            if (errorCount > 0 && wanfaImageCompressListener != null) {
                wanfaImageCompressListener.onWanfaError(errorCount + "个文件处理失败。");
            }
            if (wanfaImageCompressListener != null) {
                wanfaImageCompressListener.onWanfaImageCompressDone(resultList);
            }
        }
    }

    public interface ImageCompressListener {
        void onWanfaImageCompressDone(List<ShineCreateImageItem> resultList);

        void onWanfaError(String msg);
    }

    public void setImageCompressListener(ImageCompressListener wanfaImageCompressListener) {
        this.wanfaImageCompressListener = wanfaImageCompressListener;
    }
}
