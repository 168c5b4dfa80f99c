/*
 * Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), an OpenGL ES image filter renderer that
 * does not run here (the served 2.x also lacks the members the app calls). Filters are not
 * rendered: every picture is handed back unfiltered. A filter is only a type here.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
