/*
 * Runs the discovery screen: a bar of tag tabs above a ViewPager that holds one page view per tag.
 * TagModule loads the tags and gallery items, and its callback runs off the main thread. The
 * callback fills the shared tags list and sends handler message 1, which rebuilds the pages
 * through updateTagsView, and then it re-applies selectedTagType. Selecting a page
 * (onPageSelected) moves the tag bar, highlights the tag and starts the page's first request if
 * the page is empty. The tags list is guarded by synchronizing on it, and currentPosition ties
 * together the saved state, tag selection and the pager, so a restore rebuilds everything from the
 * bundle without a network call.
 */
package com.ixrivel.travel.discovery;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.discovery.tag.TagItem;
import com.ixrivel.travel.discovery.tag.TagModule;
import com.ixrivel.travel.index.search.FullSearchActivity;
import com.ixrivel.travel.journey.edit.widget.intro.IntroPanel;
import com.ixrivel.travel.journey.edit.widget.intro.IntroPanelManager;
import com.ixrivel.travel.permission.PermissionUtils;
import com.ixrivel.travel.shine.dynamic.DynamicTabListView;
import com.ixrivel.travel.shine.publish.album.AlbumActivity;
import com.ixrivel.travel.shine.regard.RegardTabListViewOld;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.StatisticsUtil;
import com.ixrivel.travel.index.GalleryItem;

import elmevan.drawable.BorderDrawable;
import elmevan.system.BaseApplication;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.layer.BaseLayerView;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryFragment extends BaseFragment
    implements ViewPager.OnPageChangeListener {
    /**
     * Each page object is the view itself, taken from views, so isViewFromObject compares
     * identity. getCount follows views.size(), so after views is replaced notifyDataSetChanged
     * must be called, as updateTagsView does.
     */
    private class PagerAdapterImpl extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached from the container and stays in views, so it keeps its
            // loaded content and is re-added as it is when it comes back on screen.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = views.get(position);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    /**
     * Index of the selected tag and page. It is kept across rebuilds and saved under "index".
     */
    public int currentPosition = 0;
    /**
     * The tag type last asked for through setSelectedTag. The tag callback re-applies it after
     * every successful load, so a request made before the tags arrive still takes effect.
     */
    public String selectedTagType;
    /**
     * When true, setCurrentTag calls initialize on the selected page if that page is a
     * RegardTabListViewOld.
     */
    public boolean isRefush = false;

    public PagerAdapterImpl adapter = new PagerAdapterImpl();

    public final ArrayList<TagItem> tags = new ArrayList<>();
    /**
     * Gallery items, passed only to the "index" tab page. A null result from the server keeps the
     * previous array.
     */
    public GalleryItem[] gallerys;
    /**
     * Cached tag positions of the "shtopic" and "shfollow" tags. getShineIndex treats both being 0
     * as not yet computed.
     */
    public int indexShineTopic, indexShineFollow;
    /**
     * Parallel to tags: views.get(i) is the page for tags.get(i).
     */
    protected final ArrayList<View> views = new ArrayList<>();
    private DiscoverModule module = new DiscoverModule();
    /**标签模块*/
    protected TagModule tagModule = new TagModule();
    private ShineModule moduleShine = new ShineModule();
    public LinearLayout containerTags;
    public ViewPager pager;
    private IntroPanel introPanel;
    private ImageView btnCamera;
    private TextView txtSearch;
    private HorizontalScrollView scrollContainers;
    /**
     * {screen width, gallery cover height} in pixels, passed to the tag and gallery request.
     */
    private int[] coverSize;
    private final int REQUEST_CODE_PERMISSION = 1;

    /**
     * Static flag read by onPageSelected: when set, the regard tab reloads even if it has data,
     * and the flag is then cleared.
     */
    public static boolean isUserStateChanged = false;

    /**
     * Before the loading layer hides, the HTTP request whose url was recorded on viewLoadingPanel
     * is cancelled, so dismissing the spinner (for example with back) also aborts the request.
     * onHide then clears the url.
     */
    private final BaseLayerView.OnHideListener onLoadingHideListener = new BaseLayerView.DefaultOnHideListener(){
        @Override
        public void onPreHide() {
            try {
                String url = viewLoadingPanel.url;
                if (!TextUtils.isEmpty(url))
                    App.http.cancel(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onHide() {
            viewLoadingPanel.url = null;
        }
    };

    private final TagModule.TagsAndGallerysCallback tagsAndGallerysCallback = new TagModule.TagsAndGallerysCallback(){
        @Override
        public void onSuccess(ArrayList<TagItem> sourceTags, GalleryItem[] sourceGallery) {
            if (sourceTags != null) {
                synchronized (tags) {
                    // The list is cleared and refilled inside the lock, so getShineIndex and
                    // setCurrentTag never see a half-filled list.
                    tags.clear();
                    tags.addAll(sourceTags);
                    if (introPanel instanceof ArticleBannerPictureStyleModule.DiscoverIntroPanel) {
                        ArticleBannerPictureStyleModule.DiscoverIntroPanel panel =
                            (ArticleBannerPictureStyleModule.DiscoverIntroPanel) introPanel;
                        // This callback runs on the HTTP thread; the views are moved on the main thread.
                        final int index = getShineIndex("shfollow");
                        handler.post(() -> panel.reSizeSecondView(index));
                    }
                }
            }
            if (sourceGallery != null) {
                gallerys = sourceGallery;
            }
            // Sent even when only the gallery arrived. handleMessage rebuilds the pages whenever
            // tags is non-empty.
            handler.sendEmptyMessage(1);
            if (sourceTags != null) {
                // Posted after what 1 so it runs on the main thread once the tab views are rebuilt.
                handler.post(() -> setCurrentTag(selectedTagType));
            }
        }
        @Override
        public void onError(String msg) {
            // Message 0 carries the error text, which handleMessage shows as a toast on the main
            // thread.
            handler.sendMessage(handler.obtainMessage(0, msg));
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getResources();
        int wight = res.getDisplayMetrics().widthPixels;
        // Integer math keeps a 32:17 ratio. For a width of 1080, the height is 1080 * 17 / 32 =
        // 573 (573.75 truncated).
        int heightGallery = wight * 17 / 32;
        coverSize = new int[]{wight, heightGallery};
        host.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // root survives view recreation, so inflation and setup happen only once. The handler
        // registration and permission check below run on every call.
        if (root == null) {
            root = inflater.inflate(R.layout.discovery_dev, container, false);
            initLoading();

            module.onCreate(this);
            moduleShine.onCreate(this);
            Resources res = getResources();
            int colorWhite = ContextCompat.getColor(host, R.color.white);
            int colorDivider = ContextCompat.getColor(host, R.color.divider);
            int dimenDivider = res.getDimensionPixelSize(R.dimen.divider);
            BorderDrawable drawableTabs = new BorderDrawable();
            drawableTabs.setDraw(false, false, false, true);
            drawableTabs.setWidth(dimenDivider);
            drawableTabs.setBackgroundColor(colorWhite);
            drawableTabs.setColor(colorDivider);

            btnCamera = (ImageView) root.findViewById(R.id.camera);
            btnCamera.setOnClickListener(onClickListener);
            txtSearch = (TextView) root.findViewById(R.id.search);
            txtSearch.setOnClickListener(onClickListener);
            scrollContainers = (HorizontalScrollView) root.findViewById(R.id.scrollView);
            scrollContainers.setBackgroundDrawable(drawableTabs);
            containerTags = (LinearLayout) root.findViewById(R.id.container_tags);
            tagModule.onCreate(this);   // 标签数据
            // The callback is attached here, before onViewCreated triggers obtainAdsAndTags, so
            // the first result is never missed.
            tagModule.setTagsAndGallerysCallBack(tagsAndGallerysCallback);

            pager = (ViewPager) root.findViewById(R.id.pager);
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(this);
            // Keeps up to 7 pages on each side of the current one attached, so nearby tabs keep
            // their lists while the user swipes.
            pager.setOffscreenPageLimit(7);
            module.checkChannelActivity();
            moduleShine.init(this.root);

            introPanel = IntroPanelManager.init(host, ArticleBannerPictureStyleModule.DiscoverIntroPanel.class);
        }
        BaseApplication.addEventHandler(module);
        BaseApplication.addEventHandler(moduleShine);
        moduleShine.registerShineReceiver();
        // The denial callback below is empty, so the screen carries on without storage access.
        PermissionUtils.checkAndRequestStoragePermission(this, REQUEST_CODE_PERMISSION);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // On a fresh start with no tags, a network load is started. When tags are already in
        // memory (root was reused), the pager is re-selected after layout. setCurrentItem on the
        // current index fires no page-selected event, so that case calls onPageSelected directly.
        if (savedInstanceState == null) {
            if (tags.size() == 0) {
                tagModule.obtainAdsAndTags(coverSize);
            } else {
                pager.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pager.getCurrentItem() == currentPosition) {
                            onPageSelected(currentPosition);
                        } else {
                            pager.setCurrentItem(currentPosition);
                        }
                    }
                });
            }
        } else {
            // Restore path: it rebuilds from the bundle only. Pages are recreated only when the
            // saved tag list is non-empty.
            currentPosition = savedInstanceState.getInt("index");
            Parcelable[] tmp = savedInstanceState.getParcelableArray("param1");
            if (tmp != null && tmp.length > 0) {
                // getParcelableArray returns a Parcelable[], which can't be cast to GalleryItem[]
                // as a whole, so each element is cast one by one.
                gallerys = new GalleryItem[tmp.length];
                for (int i = 0; i < tmp.length; i++) {
                    gallerys[i] = (GalleryItem) tmp[i];
                }
            }
            ArrayList<Parcelable> tmpArray = savedInstanceState.getParcelableArrayList("param2");
            if (tmpArray != null && tmpArray.size() > 0) {
                tags.clear();
                for (int i = 0; i < tmpArray.size(); i++) {
                    tags.add((TagItem) tmpArray.get(i));
                }
                ELog.e("count = " + adapter.getCount());
                updateTagsView();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onViewCreated.
        outState.putInt("index", currentPosition);
        outState.putParcelableArray("param1", gallerys);
        outState.putParcelableArrayList("param2", tags);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public boolean onBackPressed() {
        // The shine module always sees back first. A visible loading layer then consumes back, and
        // through the hide listener this also cancels its request.
        this.moduleShine.onBackPressed();
        if (isShownLoading()) {
            dismissLoading();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * 获取指定类型标签的列表index
     * @param shineType
     * @return
     */
    public int getShineIndex(String shineType) {
        // Positions are found with one scan on the first call, while both cached values are 0. For
        // example, tags [index, shtopic, h5, shfollow] give topic = 1 and follow = 3. Any other
        // type, or an empty list, returns 0.
        int index = 0;
        if (!tags.isEmpty()) {
            if (indexShineFollow == 0 && indexShineTopic == 0) {
                synchronized (tags) {  // 防止其中有的tag被移除、加入
                    for (int i = 0; i < tags.size(); i++) {
                        TagItem item = tags.get(i);
                        if ("shtopic".equals(item.type)) {
                            indexShineTopic = i;
                        } else if ("shfollow".equals(item.type)) {
                            indexShineFollow = i;
                        }
                    }
                }
            }

            if ("shtopic".equals(shineType)) {
                index = indexShineTopic;
            } else if ("shfollow".equals(shineType)) {
                index = indexShineFollow;
            }
        }
        return index;
    }

    public void setSelectedTag(String tagType, boolean isRefush) {
        // Stored before applying, so if tags are still empty the selection is applied later by the
        // tag callback.
        selectedTagType = tagType;
        this.isRefush = isRefush;
        setCurrentTag(selectedTagType);
    }

    public void setCurrentTag(final String tagType) {  // 设置index,并滚动到当前tag
        if (tags.size() == 0 || TextUtils.isEmpty(tagType))
            return;
        synchronized (tags) {
            if (!TextUtils.isEmpty(tagType)) {
                for (int i = 0; i < tags.size(); i++) {
                    TagItem item = tags.get(i);
                    // The first tag with a matching type wins. If none matches, currentPosition is
                    // left unchanged.
                    if (item.type.equals(tagType)) {
                        currentPosition = i;
                        break;
                    }
                }
            }
        }
        // Posted so it runs after any pending pager layout or adapter change on the main thread.
        pager.post(new Runnable() {
            @Override
            public void run() {
                if (pager.getCurrentItem() == currentPosition) {
                    onPageSelected(currentPosition);
                } else {
                    pager.setCurrentItem(currentPosition);
                }
            }
        });
        if (isRefush) {
            View curTab = views.get(currentPosition);
            if (curTab instanceof RegardTabListViewOld) {
                ((RegardTabListViewOld) curTab).initialize();
            }
        }
    }

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            // Both buttons do nothing once the fragment has lost its host or is detached. With no
            // logged-in user (App.SELF null), the camera button shows a login prompt instead of
            // opening the album.
            if (v == btnCamera) {
                if (host == null || isDetached())
                    return;
                if (App.SELF == null) {
                    host.showToast(R.string.please_login, Toast.LENGTH_SHORT);
                    host.startActivity(new Intent(host, LoginActivity.class));
                } else {
                    AlbumActivity.start(host, 1, null, false);
                    StatisticsUtil.statistics(StatisticsBuilder.ShineMaster.takePhoto);
                }
            } else if (v == txtSearch) {
                if (host == null || isDetached())
                    return;
                host.startActivity(new Intent(v.getContext(), FullSearchActivity.class));
                StatisticsUtil.statistics(StatisticsBuilder.Discovery.search);
            }
        }
    };

    /**
     * Must run on the main thread; it is reached from handleMessage and from the restore path. It
     * rebuilds the tag bar, then one page per tag in the same order: "h5" gets a WebTabView,
     * "shtopic" and "shfollow" get pages from the shine module, and every other type gets a
     * ListTabListView. Only the "index" page receives the gallery.
     */
    private void updateTagsView() {
        if (tags.size() == 0)
            return;
        containerTags.removeAllViews();
        tagModule.createTagView(tags);
        views.clear();
        for (int i = 0; i < tags.size(); i++) {
            TagItem item = tags.get(i);
            if ("h5".equals(item.type)) {
                WebTabView view = new WebTabView(host);
                view.tagItem = item;
                views.add(view);
            } else if ("shtopic".equals(item.type)
                    || "shfollow".equals(item.type)) { // shine tab
                View view = moduleShine.createTabList(item.type);
                views.add(view);
            } else { // list
                ListTabListView view = new ListTabListView(host);
                view.tagItem = item;
                if ("index".equals(item.type)) {
                    view.gallerys = gallerys;
                }
                views.add(view);
            }
        }
        // Tells the pager the page set changed, so it asks for the count and pages again before
        // the reselect below.
        adapter.notifyDataSetChanged();
        pager.post(new Runnable() {
            @Override
            public void run() {
                if (pager.getCurrentItem() == currentPosition) {
                    onPageSelected(currentPosition);
                } else {
                    pager.setCurrentItem(currentPosition);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Undoes the handler registration made in onCreateView and shuts down both modules before
        // the base class is torn down.
        BaseApplication.removeEventHandler(module);
        BaseApplication.removeEventHandler(moduleShine);
        module.onDestroyView();
        moduleShine.onDestroy();

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to the shine module, whatever the request code.
        moduleShine.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initLoading() {
        super.initLoading();
        // layerLoading exists only after super.initLoading, so the listener is attached right
        // after it. onCreateView calls this before any page can show loading.
        layerLoading.setOnHideListener(onLoadingHideListener);
    }

    /**
     * Pages report their loading state by tab index, and only the current tab drives the shared
     * loading layer. For example, if tab 2 finishes while tab 0 is shown, the call is ignored and
     * tab 0's spinner stays.
     */
    void setLoading(int tab, boolean isShown, String url) {
        int currentTab = pager.getCurrentItem();
        if (tab == currentTab) {
            if (isShown)
                showLoading(url);
            else
                dismissLoading();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive after the host has gone or is finishing are dropped but still
        // reported as handled.
        if (host == null || host.isFinishing())
            return true;
        switch (msg.what) {
            case 0:
                if (msg.obj != null) {
                    showToast((String) msg.obj, Toast.LENGTH_SHORT);
                }
                break;
            case 1:
                if (tags.size() > 0) {
                    // 更新标签状态数据
                    updateTagsView();
                    if (introPanel != null)
                        introPanel.show();
                }
                break;
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int currentPosition) {
        if (currentPosition < 0 || currentPosition > tags.size())    // 无后台标签 return
            return;
        // Called with the old and the new index before currentPosition is overwritten, since
        // scrollTags decides the direction from both.
        scrollTags(this.currentPosition, currentPosition);
        this.currentPosition = currentPosition;
        tagModule.updateSelectedState(currentPosition);
        View view = views.get(currentPosition);
        if (view instanceof DiscoverBaseView) {
            final DiscoverBaseView baseView = (DiscoverBaseView) view;
            // Loading is shown and a request started only for an empty page, so going back to a
            // filled page doesn't reload it.
            if (baseView.isEmpty()) {
                showLoading();
                baseView.startRequest();
            }
        }
        else if (view instanceof DynamicTabListView) {
            final DynamicTabListView dynamicView = (DynamicTabListView) view;
            if (dynamicView.isEmpty()) {
                dynamicView.startRequest(-1);
            }
        }
        else if(view instanceof RegardTabListViewOld) {
            RegardTabListViewOld regardView = (RegardTabListViewOld) view;
            // A logged-out user gets the logout view. A logged-in user gets a reload when the user
            // state changed or the list is empty; otherwise the existing list is only refreshed.
            if (App.SELF == null) {
                regardView.onLogout(true);
            } else {
                regardView.showListView();
                if (isUserStateChanged || regardView.isEmpty()) {
                    regardView.startRequest(-1);
                    isUserStateChanged = false;
                } else {
                    regardView.notifyDataSetChanged(7);
                }
            }
        }
        if (host != null && !host.isFinishing()) {
            // Records the selected tab index, as a string, for the menu bar statistic.
            StatisticsUtil.statistics(StatisticsBuilder.Discovery.menuBar, "index", String.valueOf(currentPosition));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void toTop() {
        if (pager != null) {
            int current = pager.getCurrentItem();
            // Bounds check, since views may be empty before the tags load. Only DiscoverBaseView
            // pages support scrolling to the top.
            if (views.size() > current) {
                View tmpView = views.get(current);
                if (tmpView != null && tmpView instanceof DiscoverBaseView) {
                    DiscoverBaseView tab = (DiscoverBaseView) tmpView;
                    tab.toTop();
                }
            }
        }
    }

    public View getRootView() {
        return root;
    }

    /** 标签栏滚动
      * @param beforePosition
     * @param position */
    public void scrollTags(int beforePosition, int position) {
        // && binds tighter than ||, so this returns when position 0 is re-selected, when tag
        // widths are not yet measured (itemWidth 0), or when there are no tags.
        if (position == 0 && beforePosition == position || tagModule.itemWidth == 0
            || tags.size() == 0)
            return;
        int size = tags.size();
        int boundAfterPosition = 5;
        // Two trigger positions: reaching index 5 moving forward, or index size - 6 moving back.
        // For 12 tags, these are 5 and 6.
        int boundBefortPosition = size - boundAfterPosition - 1;
        boolean isAfter = false;
        boolean isBefore = false;
        if (beforePosition <= position && position == boundAfterPosition)
            isAfter = true;
        if (beforePosition >= position && position == boundBefortPosition)
            isBefore = true;
        if (isAfter || isBefore) {
            int itemWidth = tagModule.itemWidth;
            // For 12 tags, this is 7 * itemWidth. Moving back uses the negative value, which
            // HorizontalScrollView.scrollTo clamps to its start.
            int needScrollWidth = (size - 5) * itemWidth;
            if (isAfter) {
                scrollContainers.scrollTo(needScrollWidth, 0);
            } else {
                scrollContainers.scrollTo(-needScrollWidth, 0);
            }
        }
    }
}
