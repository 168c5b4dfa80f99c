/*
 * Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), an OpenGL ES image filter renderer that
 * does not run here (the served 2.x also lacks the members the app calls). Filters are not
 * rendered: every picture is handed back unfiltered. One entry of the filter list: its name, its icon and its (unrendered) filter.
 */
package jp.co.cyberagent.android.gpuimage.sample;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterItem {

    private final String name;
    private final int iconResId;
    private final GPUImageFilter filter;

    FilterItem(String name, int iconResId, GPUImageFilter filter) {
        this.name = name;
        this.iconResId = iconResId;
        this.filter = filter;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }
}
