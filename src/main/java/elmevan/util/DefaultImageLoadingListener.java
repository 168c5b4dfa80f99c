package elmevan.util;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loading listener that also keeps the last download progress, so a view bound again to the same
 * url can show how far it has got.
 */
public class DefaultImageLoadingListener extends SimpleImageLoadingListener implements ImageLoadingProgressListener {

    private int current;
    private int total;

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
        this.current = current;
        this.total = total;
    }

    /**
     * Forgets the recorded progress.
     */
    public void reset() {
        current = 0;
        total = 0;
    }

    public int getCurrent() {
        return current;
    }

    public int getTotal() {
        return total;
    }
}
