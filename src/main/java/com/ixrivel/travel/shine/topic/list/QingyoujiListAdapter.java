/*
 * Supplies QingyoujiItemView rows for a list of Shine items and asks the host activity for more
 * pages of this adapter's tab when the footer loads. Each cover image gets a loading listener
 * keyed by URL in a synchronized map, so rows showing the same URL share one listener. That
 * listener forwards progress to the enclosing ShinePictureView. On completion it shows the bitmap,
 * or falls back to loading the image by URI. Paging uses page and nextPage from the base adapter.
 */
package com.ixrivel.travel.shine.topic.list;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.ixrivel.travel.shine.Shine;
import com.ixrivel.travel.shine.widget.ShinePictureView;

import elmevan.system.ELog;
import elmevan.util.DefaultImageLoadingListener;
import elmevan.widget.list.HSZAbstractListViewAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class QingyoujiListAdapter extends HSZAbstractListViewAdapter<Shine>{

    QingyoujiListActivity host;
    /**
     * Passed back to host.obtainData so each requested page belongs to this adapter's tab.
     */
    int tab;
    int footerState = 0;
    int mode;

    boolean isRequested;

    /**
     * The synchronized wrapper keeps individual get and put calls consistent across threads.
     * Entries are never removed in this class, so the map grows by one per distinct cover URL.
     */
    private final Map<String, DefaultImageLoadingListener> imageLoadingListeners = Collections.synchronizedMap(new HashMap<String, DefaultImageLoadingListener>());

    QingyoujiListAdapter(QingyoujiListActivity host, int tab) {
        super();

        this.host = host;
        this.tab = tab;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QingyoujiItemView itemView;
        // mode and the delete listener are applied only to newly created views. A recycled view
        // keeps whatever it was built with, so a later change to mode reaches new rows only.
        if (convertView == null) {
            itemView = new QingyoujiItemView(parent.getContext());
            itemView.setMode(mode);
            itemView.setImageDelListener(host);
        } else {
            itemView = (QingyoujiItemView) convertView;
        }
        // Without host data the view is returned unbound, showing whatever it last displayed.
        if (host != null && host.data != null) {
            Shine shine = get(position);

            DefaultImageLoadingListener l = getImageLoadingListener(shine.getCoverUrl());
            itemView.setImageLoadingListener(l);
            // Every row receives the privacy flag of the whole topic, not a per-item value.
            itemView.update(position, shine, host.data.isPrivate);
        }
        return itemView;
    }

    @Override
    public void onFooterLoad() {
        // A nextPage of -1 marks the last page. Once the host is finishing, no further page is
        // requested either.
        if (nextPage != -1 && host != null && !host.isFinishing()) {
            super.onFooterLoad();
            host.obtainData(host.id, tab, page + 1, false);
        }
    }

    public interface ImageDelListener {

        void onDelImage(Shine shine);
    }

    private DefaultImageLoadingListener getImageLoadingListener(String imageUrl) {
        DefaultImageLoadingListener l = imageLoadingListeners.get(imageUrl);
        if (l == null) {
            l = new DefaultImageLoadingListener() {
                private ShinePictureView getPictureView(View view) {
                    // Assumes the listener is given a child of a ShinePictureView. Any other
                    // parent type would fail this cast.
                    return view != null ? (ShinePictureView) view.getParent() : null;
                }

                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    super.onProgressUpdate(imageUri, view, current, total);

                    ShinePictureView viewPicture = getPictureView(view);
                    if (viewPicture != null) {
                        // With an unknown total (0) and some bytes read, e.g. 2048/0, the progress
                        // is only logged, so the view never gets a zero total.
                        if (total == 0 && current > total) {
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
                        // The listener is looked up again by the URI rather than used through
                        // this, and is reset before the view is updated.
                        DefaultImageLoadingListener l = imageLoadingListeners.get(imageUri);
                        l.reset();
                        // A null bitmap clears the view and lets it load the image from the URI
                        // itself.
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
            imageLoadingListeners.put(imageUrl, l);
        }

        return l;
    }
}
