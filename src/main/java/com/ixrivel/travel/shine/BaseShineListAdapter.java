/*
 * Binds Shine items to recycled ShineIndexItemView rows and gives each row a cover-loading
 * listener keyed by cover URL. getView fetches the item, looks up or creates that URL's listener
 * in a synchronized map, and hands it to the row before update. The listener finds the
 * ShinePictureView around the loading view and switches it from progress display to the finished
 * image.
 */
package com.ixrivel.travel.shine;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.ixrivel.travel.shine.widget.ShinePictureView;

import elmevan.system.ELog;
import elmevan.util.DefaultImageLoadingListener;
import elmevan.widget.list.HSZAbstractListViewAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BaseShineListAdapter extends HSZAbstractListViewAdapter<Shine> {

    /**
     * Read only when a row is first created, so set this and statisticViewType before the list
     * shows any rows.
     */
    public int mode;
    public boolean isShowTopic;

    private final Map<String, DefaultImageLoadingListener> imageLoadingListeners = Collections.synchronizedMap(new HashMap<String, DefaultImageLoadingListener>());
    // 进入统计哪个页面
    public String statisticViewType;

    public BaseShineListAdapter(String type) {
        statisticViewType = type;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ShineIndexItemView view;
        if (convertView == null) {
            view = new ShineIndexItemView(parent.getContext());
            view.setMode(mode);
            view.setStatisticViewType(statisticViewType);
        } else {
            view = (ShineIndexItemView) convertView;
        }


        Shine data = get(position);
        // Rows showing the same cover URL share one listener instance.
        DefaultImageLoadingListener listener = getImageLoadingListener(data.getCoverUrl());
        view.setImageLoadingListener(listener);
        view.update(position, data, isShowTopic);

        return view;
    }

    private DefaultImageLoadingListener getImageLoadingListener(String url) {
        DefaultImageLoadingListener listener = imageLoadingListeners.get(url);
        if (listener == null) {
            listener = new DefaultImageLoadingListener() {

                private ShinePictureView getPictureView(View view) {
                    // The loader reports the inner image view, and its parent is cast to the
                    // ShinePictureView that shows progress and the image.
                    return view == null ? null : (ShinePictureView) view.getParent();
                }

                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    super.onProgressUpdate(imageUri, view, current, total);
                    ShinePictureView viewPicture = getPictureView(view);
                    if (viewPicture != null) {
                        // For example, 512 of 0 is only logged, while 0 of 0 still reaches
                        // updateProgressView.
                        if (total == 0 && current > total) {// total 为 0 时只记录日志，不更新进度
                            ELog.v("Url:" + imageUri + " Progress:" + current + "/" + total);
                        } else {
                            viewPicture.updateProgressView(current, total);
                        }
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    ShinePictureView viewPicture = getPictureView(view);
                    if (viewPicture != null) {
                        // The listener is looked up again by the reported URI rather than taken
                        // from this instance, and is reset before the picture is shown.
                        DefaultImageLoadingListener thatListener = imageLoadingListeners.get(imageUri);
                        thatListener.reset();
                        if (loadedImage != null) {
                            viewPicture.updateImage(loadedImage);
                        } else {
                            viewPicture.clearImage();
                            viewPicture.updateImage(imageUri);
                        }
                        viewPicture.setProgressVisibility(View.GONE);
                        viewPicture.setImageVisibility(View.VISIBLE);
                    }
                }
            };
            imageLoadingListeners.put(url, listener);
        }
        return listener;
    }
}
