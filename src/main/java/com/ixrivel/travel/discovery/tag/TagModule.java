/*
 * Loads the discovery page's tag list and gallery items, builds one TagItemView per tag inside the
 * host's containerTags, and keeps the selected tag in step with the host's pager. obtainAdsAndTags
 * tries the cached JSON first. A non-empty cache is parsed and passed to callback, and no request
 * is made. Otherwise a network request is sent and its response goes through the same parsing.
 * createTagView fills viewTags, which updateSelectedState and the click listener read, and the
 * listener changes host.currentPosition and host.pager.
 */
package com.ixrivel.travel.discovery.tag;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.discovery.DiscoveryFragment;
import com.ixrivel.travel.index.GalleryItem;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.CacheUtil;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.system.Module;
import elmevan.util.SyncOnClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagModule extends Module<DiscoveryFragment> {

    /**
     * The base class has empty methods, so callers override only the results they need. A callback
     * set after obtainAdsAndTags has already reported gets nothing.
     */
    public static class TagsAndGallerysCallback {
        public void onSuccess(ArrayList<TagItem> sourceTags, GalleryItem[] sourceGallery) {
        }

        public void onError(String msg) {
        }

    }

    /**
     * Screen width is split into this many columns. For example, a width of 1080 px gives
     * getTagItemWidth 216 px.
     */
    public static final int MAX_COLUMN = 5;

    /**
     * Set in createTagView. The tag views themselves get their width from weight 1, not from this
     * value.
     */
    public int itemWidth;
    private TagItemView[] viewTags;

    public TagsAndGallerysCallback callback;

    public void setTagsAndGallerysCallBack(TagsAndGallerysCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(DiscoveryFragment host) {
        super.onCreate(host);
    }

    public void createTagView(ArrayList<TagItem> data) {
        Context context = host.getContext();
        // Returns before viewTags is assigned when there is no context or no tag data.
        if (context == null || data == null || data.size() == 0) {
            return;
        }

        Resources res = host.getResources();
        itemWidth = getTagItemWidth(res);

        viewTags = new TagItemView[data.size()];
        for (int i = 0; i < data.size(); ++i) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Weight 1 on every tag shares the row's spare width evenly among them.
            params.weight = 1;
            TagItem itemData = data.get(i);
            viewTags[i] = new TagItemView(context);
            viewTags[i].update(itemData);
            // The view tag holds the list index, which the click listener reads back as the
            // position.
            viewTags[i].setTag(i);
            viewTags[i].setOnClickListener(tagItemOnClickListener);
            host.containerTags.addView(viewTags[i], params);
        }
        // The first tag starts selected.
        updateSelectedState(0);
    }

    public static int getTagItemWidth(Resources res) {
        return res.getDisplayMetrics().widthPixels / MAX_COLUMN;
    }

    /**
     * 更新标签item的选中状态
     *
     * @param position 被选中的位置
     */
    public void updateSelectedState(int position) {
        // Out-of-range positions are ignored and leave the current selection as it is.
        if (position < 0 || position >= viewTags.length) {
            return;
        }
        for (int i = 0; i < viewTags.length; ++i) {
            // Exactly one cell gets true. All the others are reset, so any earlier selection is
            // cleared.
            viewTags[i].updateState(i == position);
        }
    }

    /**
     * 将json对象转化为模块对象
     *
     * @param array
     * @return
     * @throws JSONException
     */
    private ArrayList<TagItem> json2TagData(JSONArray array) throws JSONException {
        ArrayList<TagItem> tags = new ArrayList<>();

        if (array != null && array.length() > 0) {
            // index counts only the kept items, so indexes stay contiguous when unknown types are
            // dropped. For example, types [known, unknown, known] get indexes 0 and 1.
            int index = 0;
            for (int i = 0, len = array.length(); i < len; ++i) {
                TagItem item = new TagItem(array.optJSONObject(i), index);
                if (item.isKnownType()) {
                    tags.add(item);
                    ++index;
                }
            }
        }
        return tags;
    }

    /**
     * 将JSON数组对象转化为首页推广模块对象
     *
     * @param array
     * @return
     * @throws JSONException
     */
    private GalleryItem[] json2Gallery(JSONArray array) throws JSONException {
        // Returns null, not an empty array, when the JSON array is missing or empty, so onSuccess
        // may receive a null gallery.
        GalleryItem[] gallerys = null;
        if (array != null && array.length() > 0) {
            int len = array.length();
            gallerys = new GalleryItem[len];
            for (int i = 0; i < len; ++i) {
                gallerys[i] = new GalleryItem(array.optJSONObject(i));
            }
        }
        return gallerys;
    }

    /**
     * 获取推广和标签数据--->首先从本地获取缓存数据，如果有缓存，就直接使用缓存，如果没有缓存，
     * 就从网络端获取数据:首先判断网络，网络不可用就显示Toast。如果网络可用就发送请求，在回调中，处理数据并回调callback方法，进行下一步的初始化显示
     *
     * @param pictureSize
     */
    public void obtainAdsAndTags(int[] pictureSize) {
        try {
            // A cache string that fails to parse is caught below and falls through to the network
            // request.
            String cacheStr = CacheUtil.getCacheData(CacheUtil.CacheType.CACHE_ID_DISCOVER_TAGS, true);
            if (!TextUtils.isEmpty(cacheStr)) {
                JSONObject obj = new JSONObject(cacheStr);
                JSONArray array = obj.optJSONArray("indexAdList");
                GalleryItem[] gallerys = json2Gallery(array);
                array = obj.optJSONArray("tags");
                final ArrayList<TagItem> tags = json2TagData(array);

                if (callback != null) {
                    callback.onSuccess(tags, gallerys);
                }
                return;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // With no network, only a toast is shown and callback is not called.
        if (!App.PHONE.isNetworkAvailable()) {
            host.showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            RequestParams params = HTTP.obtainDiscoveryAdsAndTagsData(pictureSize);
            // If no request parameters are built, nothing is sent and callback is not called.
            if (params != null) {
                App.http.newCall(params.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {
                    @Override
                    protected void onComplete(Object objectData) {
                        ELog.i(objectData.toString());
                        try {
                            // A response that is not a JSONObject, or that fails to parse, is
                            // caught below and reported through onError with the generic error
                            // string.
                            JSONObject jsonData = (JSONObject) objectData;
                            JSONArray array = jsonData.optJSONArray("indexAdList");
                            GalleryItem[] gallerys = json2Gallery(array);
                            array = jsonData.optJSONArray("tags");
                            final ArrayList<TagItem> tags = json2TagData(array);

                            if (callback != null) {
                                callback.onSuccess(tags, gallerys);
                            }

                        } catch (Exception e) {
                            ELog.e(e);
                            e.printStackTrace();
                            if (host != null && callback != null) {
                                callback.onError(host.getString(R.string.err_obtain_data));
                            }
                        }
                    }

                    @Override
                    protected void onError(final int ERROR, final String MSG, Exception exception) {
                        ELog.e("Error:" + ERROR + " Msg:" + MSG + " Exception:" + (exception == null ? null : exception.getMessage()));
                        // Failures with code -99998 are only logged and are not passed to
                        // callback.
                        if (ERROR != -99998 && callback != null) {
                            callback.onError(MSG);
                        }
                    }
                });
            }
        }
    }


    private final View.OnClickListener tagItemOnClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            int position = (Integer) v.getTag();
            if (position < 0 || position > viewTags.length) {
                return;
            }

            // Tapping the tag that is already current scrolls the host back to the top. Any other
            // tag updates currentPosition, the cell styles and the pager page together.
            if (host.currentPosition == position) {
                host.toTop();
            } else {
                host.currentPosition = position;
                updateSelectedState(position);
                host.pager.setCurrentItem(position);
            }
            // A statistics event with the tapped index is recorded on every tap that passes the
            // position check, repeat taps included.
            StatisticsUtil.statistics(StatisticsBuilder.Discovery.menuBar, "index", String.valueOf(position));
        }
    };
}
