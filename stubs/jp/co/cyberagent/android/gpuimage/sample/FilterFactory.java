/*
 * Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), an OpenGL ES image filter renderer that
 * does not run here (the served 2.x also lacks the members the app calls). Filters are not
 * rendered: every picture is handed back unfiltered. Builds the filter list from the app's filters.json, an array of
 * {"name": shown name, "icon": drawable resource name}; a missing icon gives resource id 0.
 */
package jp.co.cyberagent.android.gpuimage.sample;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterFactory {

    public static List<FilterItem> getFilterList(Context context, JSONArray array) {
        List<FilterItem> list = new ArrayList<FilterItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            int icon = context.getResources().getIdentifier(item.optString("icon"), "drawable",
                    context.getPackageName());
            list.add(new FilterItem(item.optString("name"), icon, new GPUImageFilter()));
        }
        return list;
    }
}
