/*
 * Runs the home screen: a full-screen header shows the day's cover item over its downloaded
 * background image, and a paged list of other items follows below it. Home JSON comes from the
 * "home" cache row when the fragment is initialized and from RESP_DATA broadcasts; later pages
 * come from HTTP requests that the list footer triggers. Network callbacks and worker threads do
 * not touch views; they post messages that handleMessage applies, switching on msg.what. The list
 * contents and paging counters are shared state, guarded by the adapter's monitor. Sharing first
 * needs a local copy of the marked cover, so a tap may wait for a background job before the share
 * panel opens.
 */
package com.ixrivel.travel.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.shine.post.PostDetailActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.DestinationActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.nearby.NearPoiActivity;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.poi.PlaceActivity;
import com.ixrivel.travel.search.SearchActivity;
import com.ixrivel.travel.widget.SharePanelView;

import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.util.Tools;
import elmevan.widget.layer.BaseLayerView;
import elmevan.widget.layer.BottomLayerView;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravelHomeFragment extends BaseFragment implements View.OnClickListener {
    
    /**
     * 1 * 60 * 60 * 1000 = 3,600,000 ms, one hour.
     */
    public static final int                     HOME_CACHE_INVALID_TIME = 1 * 60 * 60 * 1000;
    /**
     * The broadcast action that the receiver listens for; it is registered in onCreateView and
     * unregistered in onDestroyView.
     */
    public static final String                  INTENT_ACTION           = TravelHomeFragment.class.getCanonicalName();
    /**
     * Values of the broadcast's "code" extra. Only RESP_DATA is acted on by the receiver.
     */
    public static final int                     RESP_COUNTRY            = 1;
    public static final int                     RESP_DATA               = 2;
    
    /**
     * Message codes for handleMessage. Codes 0 and 1 are used directly for an error text and a
     * loaded page, so these start at 2 to stay distinct.
     */
    private final int                           HANDLER_DOWNLOAD_PIC    = 2;
    private final int                           HANDLER_CREATE_SHARE_PIC = 3;
    private final int                           HANDLER_UPDATE_HOME_DATA = 4;
    
    /**
     * True while createShareImage's worker runs, so repeated share taps do not start a second job.
     */
    private boolean                             isImageProcessing;
    /**
     * Set when the user tapped share before the share image was ready; the share result opens the
     * panel only while this is true.
     */
    private boolean                             isWaitShare;
    private HomeHeaderView                      viewHeader;
    private HSZFooterView                       viewFooter;
    private HSZSimpleListView<Item>             list;
    private AdapterImpl                         adapter                 = new AdapterImpl();
    private String                              priceTemplate;
    private AbsoluteSizeSpan                    spanFeature;
    private AbsoluteSizeSpan                    spanPrice;
    
    //share
    private ShareController                     controllerShare;
    /**
     * The local image file used for sharing. Once it exists, share taps open the panel at once
     * instead of waiting.
     */
    private File                                fileSharePic;
    private BottomLayerView                     layerShare;
    private DisplayImageOptions                 coverHorizontalOptions;
    private DisplayImageOptions                 avatarOptions;
    private SharePanelView                      viewSharePanel;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // root survives view recreation, so the image options and text spans are built only for
        // the first view.
        if (root == null) {
            coverHorizontalOptions = App.IMAGE_LOADER_COVER_DEFAULT_OPTIONS;
            avatarOptions = App.createRoundImageOptions(getResources().getDimensionPixelSize(R.dimen.home_item_avatar_radius));
            // Sets the size and also recolors the text, which AbsoluteSizeSpan alone does not do.
            spanFeature = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)) {
                
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.text_grey_dark));
                }
            };
            spanPrice = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_pretty));
            priceTemplate = getString(R.string.price_template2);
        }
        if (savedInstanceState != null) {
            // The array order matches onSaveInstanceState: index 0 is isImageProcessing and index
            // 1 is isWaitShare.
            boolean[] state = savedInstanceState.getBooleanArray("state");
            // A job started by the previous instance does not report to this one.
            isImageProcessing = false;
            isWaitShare = state[1];
        }
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built once and kept in root; on later calls only the receivers below are
        // registered again.
        if (root == null) {
            root = inflater.inflate(R.layout.home, container, false);
            initLoading();
            viewHeader = new HomeHeaderView(host);
            viewHeader.txtSearch.setOnClickListener(this);
            viewHeader.btnNear.setOnClickListener(this);
            viewHeader.btnShare.setOnClickListener(this);
            viewHeader.btnLocation.setOnClickListener(this);
            // Must run after root is inflated, because it adds the share layer to root.
            initShare();
            
            viewFooter = new HSZFooterView(host);
            // The footer holds a blank spacer of home_tag_height, and it hides when there is
            // nothing to show.
            viewFooter.addView(new View(host), -1, host.getResources().getDimensionPixelSize(R.dimen.home_tag_height));
            viewFooter.setHideIfEmpty(true);
            
            list = (HSZSimpleListView<Item>)root.findViewById(R.id.list);
            list.addHeaderView(viewHeader);
            list.addFooterView(viewFooter);
        }
        // Registered on every view creation and paired with the unregister calls in onDestroyView.
        App.broadcast.registerReceiver(receiver, new IntentFilter(INTENT_ACTION));
        controllerShare.registerReceiver();
        return root;
    }
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onInitialized() {
        if (host != null) {
            // Resets paging: the first footer load asks for page + 1 = 1. nextPage only needs to
            // be other than -1, which would stop loading.
            adapter.page = 0;
            adapter.nextPage = 2;
            
            // the header fills the whole screen below the status bar
            int w = host.getResources().getDisplayMetrics().widthPixels;
            // For example, a 1080x1920 display with a 72 px status bar gives a 1080x1848 header.
            int h = host.getResources().getDisplayMetrics().heightPixels - heightStatusBar;
            viewHeader.setLayoutParams(new AbsListView.LayoutParams(w, h));
            
            viewFooter.setAdapter(adapter);
            list.setAdapter(adapter);
            
            // Shows cached home data straight away, before any broadcast with fresh data arrives.
            Cache cache = Cache.findById(Cache.getCacheId("home", null), App.DB);
            if (cache != null && !TextUtils.isEmpty(cache.getContent())) {
                update(cache.getContent());
            }
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBooleanArray("state", new boolean[] {isImageProcessing, isWaitShare});
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onDestroyView() {
        App.broadcast.unregisterReceiver(receiver);
        controllerShare.unregisterReceiver();
        super.onDestroyView();
    }
    
    @Override
    public boolean onBackPressed() {
        boolean r = false;
        // Back is consumed only to close a share layer that is fully shown; while it animates, the
        // press goes to the base class.
        if (layerShare.isShown() && !layerShare.isPlaying()) {
            hideLayer(layerShare);
            r = true;
        } else {
            r = super.onBackPressed();
        }
        return r;
    }
    
    /**
     * Parses cached or broadcast home JSON and stamps the cover with today's date. If parsing
     * fails, it is only logged and the screen is left unchanged.
     */
    private void update(String json) {
        try {
            JSONArray array = new JSONArray(json);
            update(array, BaseApplication.YYYY_MM_DD_FORMAT.format(new Date()));
        } catch (Exception e) {
            ELog.e(e);
            e.printStackTrace();
        }
    }
    
    /**
     * Splits the items: a CoverItem feeds the header, and every other item replaces the list
     * contents. If more than one cover appears, the last one wins.
     */
    private void update(JSONArray array, String date) {
        int len = array.length();
        Item item = null;
        CoverItem mainCover = null;
        List<Item> other = new ArrayList<Item>(len);
        try {
            for (int ii = 0; ii < len; ii++) {
                item = ItemFactory.createItem(array.getJSONObject(ii));
                if (item instanceof CoverItem) {
                    mainCover = (CoverItem)item;
                    mainCover.date = date;
                } else {
                    other.add(item);
                }
            }
        } catch (Exception e) {
            ELog.e(e);
            e.printStackTrace();
        }
        // getView is a synchronized method of the same adapter, so the list cannot render while
        // its contents are being swapped here.
        synchronized (adapter) {
            if (mainCover != null) {
                // A cover already in the image loader's disk cache is shown at once; otherwise a
                // worker keeps trying to download it.
                File image = ImageLoader.getInstance().getDiskCache().get(mainCover.coverUrl);
                if (image.exists()) {
                    setHeaderBackground(image);
                } else {
                    loadBackgroundImage(mainCover);
                }
                viewHeader.update(mainCover);
            }
            adapter.clear();
            adapter.addAll(other);
            adapter.notifyDataSetChanged();
        }
    }
    
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing code reads as -1 and is ignored, as is any code other than RESP_DATA.
            int code = intent.getIntExtra("code", -1);
            String data = intent.getStringExtra("data");
            switch (code) {
            case RESP_DATA:
                update(data);
                break;
            }
        }
    };
    
    /**
     * Loads one page of items. The result reaches handleMessage as message 1 (items) or message 0
     * (error text).
     */
    public void obtainData(int page) {
        if (!App.PHONE.isNetworkAvailable()) {
            // The no-network toast appears only for the first page. Later pages just stop the
            // footer's loading state.
            if (page == 1) {
                showToast(R.string.err_network, Toast.LENGTH_SHORT);
            }
            adapter.loaded();
            viewFooter.setState(0);
        } else if (host != null) {
            // The request carries the cover size that HomeItemView computes for this device.
            int[] size = HomeItemView.getCoverSize(host);
            req = HTTP.obtainTopicHistory(page, size);
            App.http.newCall(req.request).enqueue(new JsonHttpResponse(host.getApplicationContext()) {
                
                @Override
                protected void onComplete(Object dataObject) {
                    ELog.i(dataObject.toString());
                    try {
                        JSONObject json = (JSONObject)dataObject;
                        int nextPage = Tools.getInt(json, "nextPage");
                        JSONArray array = json.optJSONArray("list");
                        // A response without "list" gives an empty page, which is still delivered
                        // so the footer leaves its loading state.
                        int len = array == null ? 0 : array.length();
                        
                        List<Item> data = new ArrayList<Item>(len);
                        for (int ii = 0; ii < len; ii++) {
                            data.add(ItemFactory.createItem(array.getJSONObject(ii)));
                        }
                        // message 1: a loaded page of items
                        handler.sendMessage(handler.obtainMessage(1, nextPage, page, data));
                        req = null;
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        // message 0: an error text to show
                        handler.sendMessage(handler.obtainMessage(0, getResources().getString(R.string.err_obtain_data)));
                        req = null;
                    }
                }
                
                @Override
                protected void onError(int code, String msg, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                    // An error with code -99998 sends no message, so no toast is shown for it.
                    if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, msg));
                    }
                    req = null;
                }
            });
        }
    }
    
    private class AdapterImpl extends HSZAbstractListViewAdapter<Item> {
        
        @Override
        public synchronized View getView(int position, View convertView, ViewGroup parent) {
            if (host == null) {
                return null;
            }
            HomeItemView view = null;
            if (convertView == null) {
                view = new HomeItemView(host);
                view.setDisplayImageOptions(coverHorizontalOptions, avatarOptions);
                view.priceTemplate = priceTemplate;
                view.spanFeature = spanFeature;
                view.spanPrice = spanPrice;
            } else {
                view = (HomeItemView)convertView;
            }
            view.update(get(position), position);
            return view;
        }
        
        @Override
        public void onFooterLoad() {
            // nextPage == -1 means the server has no more pages, so nothing is requested.
            // Otherwise the footer shows state 2 while obtainData fetches page + 1.
            if (nextPage != -1) {
                super.onFooterLoad();
                viewFooter.setState(2);
                obtainData(page + 1);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v == viewHeader.txtSearch) {
            if (host != null) {
                SearchActivity.start(host);
                App.backstage.addStatistics(App.backstage.statistics.homeSearch(host));
            }
        } else if (v == viewHeader.btnShare) {
            // Without a local share image, the tap marks the user as waiting and shows the loading
            // dialog. A job already running will report back, so a second tap only waits.
            if (fileSharePic == null || !fileSharePic.exists()) {
                isWaitShare = true;
                showLoadingDialog();
                if (!isImageProcessing) {
                    createShareImage(viewHeader.data);
                }
            } else {
                showSharePanel();
            }
            // The share statistic is recorded on every tap, whether the panel opens now or later.
            App.backstage.addStatistics(App.backstage.statistics.homeShare(host, viewHeader.data.id));
        } else if (v == viewHeader.btnNear) {
            if (host != null) {
                this.startActivity(new Intent(host, NearPoiActivity.class));
                App.backstage.addStatistics(App.backstage.statistics.homeNear(host));
            }
        } else if (v == viewHeader.btnLocation) {
            CoverItem data = viewHeader.data;
            // Navigation needs a location type and id; the statistic below is recorded even when
            // nothing opens.
            if (host != null && data != null && !TextUtils.isEmpty(data.locationType) && !TextUtils.isEmpty(data.locationId)) {
                if ("country".equals(data.locationType)) {
                    // A country opens its destination with 0 as the second id.
                    DestinationActivity.start(host, Integer.parseInt(data.locationId), 0);
                } else if ("city".equals(data.locationType)) {
                    // A city id is two comma-separated numbers, e.g. "12,345" opens
                    // DestinationActivity with 12 and 345. Any other count of parts opens nothing.
                    String[] id = data.locationId.split(",");
                    if (id.length == 2) {
                        DestinationActivity.start(host, Integer.parseInt(id[0]), Integer.parseInt(id[1]));
                    }
                } else if ("poi".equals(data.locationType)) {
                    PlaceActivity.start(host, Integer.parseInt(data.locationId));
                } else if ("pic".equals(data.locationType)) {
                    PostDetailActivity.start(host, Integer.parseInt(data.locationId));
                }
            }
            App.backstage.addStatistics(App.backstage.statistics.homeLocation(host));
        }
    }
    
    private BaseLayerView.OnHideListener onShareHideListener = new BaseLayerView.OnHideListener() {
        
        @Override
        public void onPreHide() {
        }
        
        // Brings back the tab bar that showSharePanel hid.
        @Override
        public void onHide() {
            MainActivity host = (MainActivity)getActivity();
            if (host != null) {
                host.setTabContainerVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Builds the share controller, the share panel and the bottom layer that holds it, and wires
     * the panel and layer to each other. The layer starts GONE and is added over the whole root,
     * since -1 is MATCH_PARENT.
     */
    private void initShare() {
        BaseActivity host = (BaseActivity)getActivity();
        if (host != null && !host.isDestroy()) {
            controllerShare = new ShareController(host);
            viewSharePanel = new SharePanelView(host);
            viewSharePanel.setController(controllerShare);
            
            layerShare = new BottomLayerView(host);
            layerShare.setBackgroundResource(R.color.transparent_black_50p);
            layerShare.setPlayAnimation(true);
            layerShare.setVisibility(View.GONE);
            layerShare.setTargetView(viewSharePanel);
            viewSharePanel.setLayerView(layerShare);
            ViewGroup container = (ViewGroup)root;
            container.addView(layerShare, new ViewGroup.LayoutParams(-1, -1));
            layerShare.setOnHideListener(onShareHideListener);
        }
    }
    
    /**
     * The "save picture" button in the share panel, created once and then kept for later panels.
     */
    private View btnSave;
    
    /**
     * Opens the panel only if it is neither shown nor animating. The save button is added at index
     * 0 once the marked cover is on disk, and the tab bar is hidden until the layer hides.
     */
    private void showSharePanel() {
        MainActivity main = (MainActivity)host;
        if (!layerShare.isShown() && !layerShare.isPlaying() && main != null) {
            File image = ImageLoader.getInstance().getDiskCache().get(viewHeader.data.markCoverUrl);
            if (image.exists() && btnSave == null) {
                if (btnSave == null) {
                    btnSave = SharePanelView.createExtView(main, R.drawable.icon_share_save, R.string.save_pic);
                    btnSave.setOnClickListener(shareItemClickListener);
                    viewSharePanel.addExtView(btnSave, 0, true);
                }
            }
            main.setTabContainerVisibility(View.GONE);
            share();
        }
    }
    
    /**
     * Fills every share channel with the header's tag, share URL and image, preferring the local
     * file path over the image URL, then shows the layer.
     */
    private void share() {
        String title = viewHeader.data.tag;
        String content = "";
        String url = viewHeader.data.shareUrl;
        String imageUrl = viewHeader.data.markCoverUrl;
        if (fileSharePic.exists()) {
            imageUrl = fileSharePic.getAbsolutePath();
        }
        String format = getResources().getString(R.string.share_template_share_sina);
        // The Weibo title is a template with "$1" replaced by the cover's tag.
        String sinaTitle = format.replace("$1", viewHeader.data.tag);
        controllerShare.setFrom("home_header", viewHeader.data.id, "indexpic");
        controllerShare.addWeiboData(sinaTitle, content, url, imageUrl);
        controllerShare.addQQSessionData(title, content, url, imageUrl, 1);
        controllerShare.addQZoneData(title, content, url, imageUrl, 1);
        controllerShare.addWeixinSessionData(title, content, url, imageUrl, 0);
        controllerShare.addWeixinCircleData(title, content, url, imageUrl, 1);
        showLayer(layerShare);
    }
    
    /**
     * On a worker thread, makes sure the marked cover is in the disk cache, downloading it
     * synchronously if needed. The cached file itself becomes the share image.
     */
    private void createShareImage(final CoverItem data) {
        if (!isImageProcessing) {
            isImageProcessing = true;
            App.THREAD.execute(new Runnable() {
                
                @Override
                public void run() {
                    FileOutputStream fos = null;
                    try {
                        File image = ImageLoader.getInstance().getDiskCache().get(data.markCoverUrl);
                        if (image == null || !image.exists()) {
                            ImageLoader.getInstance().loadImageSync(data.markCoverUrl);
                            image = ImageLoader.getInstance().getDiskCache().get(data.markCoverUrl);
                        }
                        // Cleared before posting, so a tap handled after the result can start a
                        // new job.
                        isImageProcessing = false;
                        if (image != null && image.exists()) {
                            handler.sendMessage(handler.obtainMessage(HANDLER_CREATE_SHARE_PIC, image));
                        } else {
                            // On failure obj is null and arg1 holds the error string resource for
                            // handleMessage to show.
                            handler.sendMessage(handler.obtainMessage(HANDLER_CREATE_SHARE_PIC, R.string.err_network, 0));
                        }
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        isImageProcessing = false;
                        handler.sendMessage(handler.obtainMessage(HANDLER_CREATE_SHARE_PIC, R.string.err_network, 0));
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Keeps retrying until the cover is cached, then posts HANDLER_DOWNLOAD_PIC without a file.
     * handleMessage looks up the header's current cover.
     */
    private void loadBackgroundImage(final CoverItem data) {
        App.THREAD.execute(new Runnable() {
            
            @Override
            public void run() {
                DiskCache cache = ImageLoader.getInstance().getDiskCache();
                // retry every 5 seconds until the cover is cached or the fragment is destroyed
                while (true) {
                    // isDestroyed ends the loop, so the worker stops once the fragment is gone.
                    if (isDestroyed) {
                        break;
                    }
                    if (!App.PHONE.isNetworkAvailable()) {
                        try {
                            TimeUnit.SECONDS.sleep(5);
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                    
                    ImageLoader.getInstance().loadImageSync(data.coverUrl);
                    File image = cache.get(data.coverUrl);
                    if (image == null || !image.exists()) {
                        try {
                            TimeUnit.SECONDS.sleep(5);
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                    handler.sendEmptyMessage(HANDLER_DOWNLOAD_PIC);
                    break;
                }
            }
        });
    }
    
    private View.OnClickListener shareItemClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Only the save button is handled: it saves the header background and closes the share
            // layer.
            if (v == btnSave) {
                viewHeader.saveBackgroundImage();
                hideLayer(layerShare);
            }
        }
    };
    
    /**
     * If decoding the cover runs out of memory, the error is reported to analytics and the old
     * background stays. The header's controls are shown either way.
     */
    private void setHeaderBackground(File image) {
        if (host != null) {
            try {
                viewHeader.setBackgroundDrawable(new BitmapDrawable(host.getResources(), image.getAbsolutePath()));
            } catch (OutOfMemoryError e) {
                MobclickAgent.reportError(host, e);
                e.printStackTrace();
            }
            viewHeader.btnShare.setVisibility(View.VISIBLE);
            viewHeader.txtAuthorName.setVisibility(View.VISIBLE);
            viewHeader.txtTag.setVisibility(View.VISIBLE);
            viewHeader.btnLocation.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == HANDLER_CREATE_SHARE_PIC) {
            dismissLoadingDialog();
            // A result that arrives when no tap is waiting is dropped, and its file is not kept in
            // fileSharePic.
            if (isWaitShare) {
                isWaitShare = false;
                if (msg.obj != null) {
                    fileSharePic = (File)msg.obj;
                    showSharePanel();
                } else {
                    // arg1 is 0 when a File was sent, so only failures carry a string resource to
                    // show.
                    if (msg.arg1 != 0) {
                        showToast(msg.arg1, Toast.LENGTH_SHORT);
                    }
                }
            }
        } else if (msg.what == HANDLER_DOWNLOAD_PIC) {
            // Looks up the header's cover as it is now, so a cover that has since been replaced is
            // not applied.
            File image = ImageLoader.getInstance().getDiskCache().get(viewHeader.data.coverUrl);
            if (image != null && image.exists()) {
                setHeaderBackground(image);
            }
        } else if (msg.what == 0) {
            showToast((String)msg.obj, Toast.LENGTH_SHORT);
            // The footer is reset only if a page load was in progress; broadcast or cache errors
            // leave it alone.
            if (adapter.isLoading()) {
                viewFooter.setState(0);
            }
        } else if (msg.what == 1) {
            List<Item> data = (List<Item>)msg.obj;
            synchronized (adapter) {
                // Stores the server's next page and the page just loaded, so the next footer load
                // asks for page + 1. The new items are appended after the current ones.
                adapter.nextPage = msg.arg1;
                adapter.page = msg.arg2;
                adapter.addAll(data);
                adapter.notifyDataSetChanged();
                adapter.loaded();
                viewFooter.setState(0);
            }
        } else if (msg.what == HANDLER_UPDATE_HOME_DATA) {
            // Re-applies the cached home JSON, the same way onInitialized does.
            Cache cache = Cache.findById(Cache.getCacheId("home", null), App.DB);
            if (cache != null && !TextUtils.isEmpty(cache.getContent())) {
                update(cache.getContent());
            }
        }
        // Every message is reported as handled, including codes that match no branch.
        return true;
    }
    
}
