/*
 * Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), an OpenGL ES image filter renderer that
 * does not run here (the served 2.x also lacks the members the app calls). Filters are not
 * rendered: every picture is handed back unfiltered. The off-screen renderer: the result is a copy of the picture.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private Bitmap source;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        source = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
    }

    public Bitmap getSource() {
        return source;
    }

    public Bitmap toBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(bitmap.getConfig(), false);
    }
}
