/*
 * Hosts a two-page ViewPager of feed lists, with the dynamic list at position 0 and the regard
 * list at position 1, under a strip of two tab buttons and a selection underline that are placed
 * by computed left margins. The root view is built once and kept. Later onCreateView calls only
 * re-sync the current tab after a login change and re-initialize every tab. The IndexController
 * receives app events and clicks. Package-private hooks let same-package code drive loading, login
 * state, data refreshes, the share panel, the comment bar and the delete dialog. targetPage holds
 * a requested page until onPageSelected clears it back to PAGE_ALL.
 */
package com.ixrivel.travel.shine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.travel.App;
import com.ixrivel.travel.Config;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.permission.PermissionUtils;
import com.ixrivel.travel.shine.dynamic.DynamicTabListView;
import com.ixrivel.travel.shine.recommend.RecommendUsersActivity;
import com.ixrivel.travel.shine.regard.RegardTabListViewOld;
import com.ixrivel.travel.shine.share.ShineShareController;
import com.ixrivel.travel.widget.SharePanelView;

import elmevan.system.BaseApplication;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.dialog.ConfirmDialog;
import elmevan.widget.layer.BaseLayerView;
import elmevan.widget.layer.BottomLayerView;
import elmevan.widget.sendbar.SendBarView;

import java.util.ArrayList;
import java.util.List;

public class ShineIndexFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * PAGE_ALL is a sentinel: as targetPage it means no page is pending, and in
     * notifyDataSetChanged it means every tab.
     */
    public static final int PAGE_ALL = -1;
    public static final int PAGE_DYNAMIC = 0;
    public static final int PAGE_REGARD = 1;

    /**
     * Static, so it is shared across instances. When a kept root is shown again, it decides
     * whether the current tab gets onLogin or onLogout. It is cleared on every onCreateView pass
     * and by onLogin/onLogout.
     */
    public static boolean isUserStateChanged = false;

    private final int REQUEST_CODE_PERMISSION = 1;
    /**
     * Built with this fragment, registered as an application event handler in onCreate and removed
     * in onDestroy, so it only receives events while the fragment exists.
     */
    private final IndexController controller;
    private PagerAdapterImpl adapterPager;
    /**
     * offsetTab is the left margin of the first tab, chosen so that the row of equal-width tabs is
     * centered on screen.
     */
    private int colorTextHighlight, colorTextNormal, offsetTab, widthTab;
    private ViewPager pager;
    private Button[] btnTabs = new Button[2];
    private View btnCamera, viewSelectedLine;

    /**
     * A page requested before the pager exists or before it has switched; reset to PAGE_ALL once a
     * page is actually selected.
     */
    private int targetPage;

    public ShineIndexFragment() {
        super();
        controller = new IndexController(this);
        targetPage = PAGE_ALL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        BaseApplication.addEventHandler(controller);
        // Registered here and unregistered in onDestroy, so regard notifications reach the
        // fragment for its whole lifetime, not just while its view exists.
        App.broadcast.registerReceiver(regardReceiver, new
                IntentFilter("elmevan.system.BaseApplication.Notifcation"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each controller writes its own keys into outState; onCreateView hands the same bundle
        // back through onRetainInstanceState.
        controller.onSaveInstanceState(outState);
        controllerSendBar.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is reused across view recreation, so pages, layers and listeners are
        // set up only on the first pass.
        if(root == null){
            root = inflater.inflate(R.layout.shine_index, container, false);
            Resources res = getResources();
            int width = res.getDisplayMetrics().widthPixels;
            widthTab = res.getDimensionPixelSize(R.dimen.shine_home_tab_width);
            // With a 1080 px screen and 300 px tabs, (1080 - 2 * 300) / 2 = 240, so tab 0 starts
            // at 240 and tab 1 at 540.
            offsetTab = (width - widthTab * btnTabs.length) / 2;
            colorTextNormal = res.getColor(R.color.text_black);
            colorTextHighlight = res.getColor(R.color.main);
            adapterPager = new PagerAdapterImpl();
            // These run after inflation because the share and comment layers are added to root;
            // being added last, they draw over the pager.
            initLoading();
            initShare();
            initSendComment();
            Button tab = (Button) root.findViewById(R.id.dynamic);
            tab.setOnClickListener(onTabClickListener);
            setTabLayoutParams(tab, 0);
            btnTabs[0] = tab;
            tab = (Button) root.findViewById(R.id.world);
            tab.setOnClickListener(onTabClickListener);
            setTabLayoutParams(tab, 1);
            btnTabs[1] = tab;
            btnCamera = root.findViewById(R.id.camera);
            btnCamera.setOnClickListener(controller.onClickListener);
            viewSelectedLine = root.findViewById(R.id.selected_line);
            // Pages are added in order 0 then 1, so list positions match PAGE_DYNAMIC and
            // PAGE_REGARD, which the casts in onPageSelected rely on.
            View view = createTabList(0);
            adapterPager.items.add(view);
            view = createTabList(1);
            adapterPager.items.add(view);
            pager = (ViewPager) root.findViewById(R.id.pager);
            pager.setAdapter(adapterPager);
            pager.addOnPageChangeListener(this);
            int currentPage = 0;
            if(savedInstanceState != null){
                // getInt returns 0 when the key is absent, so a bundle without an index falls back
                // to the first page.
                currentPage = savedInstanceState.getInt("index");
                controller.onRetainInstanceState(savedInstanceState);
                controllerSendBar.onRetainInstanceState(savedInstanceState);
            }
            // A page requested through switchTab before the view existed wins over the restored
            // index.
            if(targetPage == PAGE_ALL)
                targetPage = currentPage;
            // Posted so it runs after the pager is attached. setCurrentItem on the page already
            // showing raises no onPageSelected, so for a start on page 0 the handler is called
            // directly to get the first load and the tab colors.
            pager.post(new Runnable() {
                @Override
                public void run() {
                    if(pager.getCurrentItem() == targetPage)
                        onPageSelected(targetPage);
                    else
                        pager.setCurrentItem(targetPage);
                }
            });
        } else{
            // On a kept root only the visible tab is told about a login change, and it is told it
            // is the current one.
            ShineTab tab = (ShineTab) adapterPager.items.get(pager.getCurrentItem());
            if(isUserStateChanged) {
                if (App.SELF == null) {
                    tab.onLogout(true);
                } else {
                    tab.onLogin(true);
                }
            }
        }
        isUserStateChanged = false;
        int size = adapterPager.items.size();
        // Every tab is initialized on each onCreateView, both on a first build and on a reused
        // root.
        for(int i = 0; i < size; i++){
            ShineTab tab = (ShineTab) adapterPager.items.get(i);
            tab.initialize();
        }
        controllerShare.registerReceiver();
        // Request code 1 identifies this storage request; onPermissionsDenied leaves a denial
        // unhandled.
        PermissionUtils.checkAndRequestStoragePermission(this, REQUEST_CODE_PERMISSION);
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All results go to the share controller; it is null when initShare found no activity.
        if (controllerShare != null)
            controllerShare.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onDestroy() {
        BaseApplication.removeEventHandler(controller);
        if (controllerShare != null)
            controllerShare.unregisterReceiver();
        App.broadcast.unregisterReceiver(regardReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        boolean result = true;
        // Back is handled in priority order: share panel, loading layer, comment layer, then the
        // base class. Returns true when one of the layers consumed the press.
        if (layerShare != null && layerShare.isShown()) {
            layerShare.hide();
        } else if(isShownLoading()){
            dismissLoading();
        } else if (layerSendComment != null && layerSendComment.isShown()) {
            layerSendComment.hide();
        } else
            result = super.onBackPressed();
        return result;
    }

    @Override
    protected void initLoading() {
        super.initLoading();
        // Hiding the loading layer cancels the request it was showing for.
        layerLoading.setOnHideListener(onLoadingHideListener);
    }

    /**
     * Loading is shown only when the request belongs to the visible tab; calls for a background
     * tab are ignored. The url is kept so hiding the layer can cancel that request.
     */
    void setLoading(int tab, boolean isShown, String url){
        int currentTab = pager.getCurrentItem();
        if(tab == currentTab){
            if (isShown)
                showLoading(url);
            else
                dismissLoading();
        }
    }

    /**
     * Returns null for any value other than the two page constants.
     */
    private View createTabList(int tab){
        View targetView = null;
        if(tab == PAGE_DYNAMIC){
            targetView = new DynamicTabListView(host);
        } else if(tab == PAGE_REGARD){
            targetView = new RegardTabListViewOld(host);
        }
        return targetView;
    }

    /**
     * Used for both the tab buttons and the underline, so the underline sits exactly under tab
     * position. It assumes the view lives in a FrameLayout.
     */
    private void setTabLayoutParams(View view, int position){
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = widthTab;
        params.leftMargin = offsetTab + widthTab * position;
        view.setLayoutParams(params);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {
        // The tracing engine's enter and exit calls bracket the whole handler.
        NBSEventTraceEngine.onPageSelectedEnter(i, this);
        // The request is fulfilled, so a later view rebuild follows the pager's real position
        // instead of a stale target.
        targetPage = PAGE_ALL;
        setTabLayoutParams(viewSelectedLine, i);
        if(viewSelectedLine.getVisibility() != View.VISIBLE){
            viewSelectedLine.setVisibility(View.VISIBLE);
        }
        for(int index = 0; index < btnTabs.length; index++){
            TextView tab = btnTabs[index];
            tab.setTextColor(index == i ? colorTextHighlight : colorTextNormal);
        }
        View item = adapterPager.items.get(i);
        // The dynamic page starts its first request only when it has nothing yet, so returning to
        // it keeps loaded data.
        if(i == 0){
            DynamicTabListView tab = (DynamicTabListView) item;
            if (tab.isEmpty()){
                tab.startRequest(-1);
            }
        } else if(i == 1){
            RegardTabListViewOld tab = (RegardTabListViewOld) item;
            // A logged-out user gets the regard tab's logout state instead of the list.
            if(App.SELF == null)
                tab.onLogout(true);
            else {
                tab.showListView();
                // With one or fewer regards, and unless recommendations are set to be ignored, the
                // recommendation screen opens each time this page is selected.
                if(App.SELF.regards <= 1 && !Config.isIgnoreRecommendUsers())
                    RecommendUsersActivity.start(host, true);
                if(tab.isEmpty()) {
                    tab.startRequest(-1);
                } else{
                    tab.notifyDataSetChanged(7);
                }
            }
        }
        NBSEventTraceEngine.onPageSelectedExit();
    }

    public void switchTab(int tab){
        switchTab(tab, false);
    }

    /**
     * The posted runnable reads targetPage when it runs, so if several calls arrive quickly the
     * last one wins. If the pager does not exist yet, onCreateView picks up targetPage later. With
     * clear, the regard tab is re-initialized.
     */
    public void switchTab(int tab, final boolean clear){
        ELog.i("switchTab : " + tab);
        targetPage = tab;
        if(pager != null && pager.getCurrentItem() != tab) {
            pager.post(new Runnable() {
                @Override
                public void run() {
                    pager.setCurrentItem(targetPage);
                }
            });
            if(clear){
                View curTab = adapterPager.items.get(tab);
                if(curTab instanceof  RegardTabListViewOld){
                    ((RegardTabListViewOld) curTab).initialize();
                }
            }
        }
    }

    /**
     * Every tab is told of the login, with true only for the visible one. Clearing the flag stops
     * onCreateView from repeating the notice.
     */
    void onLogin() {
        int size = adapterPager.items.size();
        int current = pager.getCurrentItem();
        for(int i = 0; i < size; i++){
            ShineTab tabList = (ShineTab) adapterPager.items.get(i);
            tabList.onLogin(current == i);
        }
        isUserStateChanged = false;
    }

    void onLogout() {
        int size = adapterPager.items.size();
        int current = pager.getCurrentItem();
        for(int i = 0; i < size; i++){
            ShineTab tabList = (ShineTab) adapterPager.items.get(i);
            tabList.onLogout(current == i);
        }
        isUserStateChanged = false;
    }

    /**
     * PAGE_ALL refreshes every tab; a tab index at or past the page count is ignored.
     */
    void notifyDataSetChanged(int tab, int type, Object... params){
        if(tab == PAGE_ALL){
            int size = adapterPager.getCount();
            for(int i = 0; i < size; i++){
                ShineTab tabList = (ShineTab) adapterPager.items.get(i);
                tabList.notifyDataSetChanged(type, params);
            }
        } else if(tab < adapterPager.items.size()){
            ShineTab tabList = (ShineTab) adapterPager.items.get(tab);
            tabList.notifyDataSetChanged(type, params);
        }
    }

    /**
     * Does nothing before the view exists; otherwise scrolls only the visible tab.
     */
    public void toTop() {
        if(pager != null) {
            int current = pager.getCurrentItem();
            if (adapterPager.items.size() > current) {
                ShineTab tab = (ShineTab) adapterPager.items.get(current);
                tab.toTop();
            }
        }
    }

    /**
     * Serves a fixed list of prebuilt views. instantiateItem attaches the stored view, and
     * destroyItem only detaches it, so each page keeps its state and is reused. The view itself is
     * the key object, which is why isViewFromObject compares by identity.
     */
    private class PagerAdapterImpl extends PagerAdapter{

        final ArrayList<View> items = new ArrayList<>(4);

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = items.get(position);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Set by initShare and initSendComment and left null when no activity was available;
     * package-private so same-package code can reach them.
     */
    ShineShareController controllerShare;
    BottomLayerView layerShare;
    SharePanelView viewSharePanel;
    TextView btnShareFavorite, btnShareDelete;
    ShineSendBarController controllerSendBar;
    SendBarView barSendComment;
    BottomLayerView layerSendComment;
    private ConfirmDialog dialogConfirm;

    /**
     * onPreHide cancels the HTTP request tied to the loading panel's url before the layer goes
     * away; onHide then clears the url so a later hide cancels nothing.
     */
    private final BaseLayerView.OnHideListener onLoadingHideListener = new BaseLayerView.DefaultOnHideListener(){

        @Override
        public void onPreHide() {
            String url = viewLoadingPanel.url;
            if(!TextUtils.isEmpty(url)){
                App.http.cancel(url);
            }
        }

        @Override
        public void onHide() {
            viewLoadingPanel.url = null;
        }

    };

    /**
     * Tab clicks only move the pager; colors, underline and loading follow through onPageSelected.
     */
    private final View.OnClickListener onTabClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            if(v == btnTabs[0]){
                pager.setCurrentItem(0);
            } else if(v == btnTabs[1]){
                pager.setCurrentItem(1);
            }
        }

    };

    /**
     * Reacts only when a notification reports a member regard that was added for a positive user
     * id. Then, if the visible page is the dynamic list, that user's entry is refreshed.
     */
    private final BroadcastReceiver regardReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("elmevan.system.BaseApplication.Notifcation")){
                String type =  intent.getStringExtra("action_type");
                if(type.equals("com.ixrivel.travel.User.Regard")){
                    type = intent.getStringExtra("type");
                    if("member".equals(type)){
                        int userId = intent.getIntExtra("id", 0);
                        boolean add = intent.getBooleanExtra("state", false);
                        if(userId > 0 && add) {
                            int current = pager.getCurrentItem();
                            if(adapterPager.items.size() > current){
                                View tab = adapterPager.items.get(current);

                                if (tab instanceof DynamicTabListView) {
                                    DynamicTabListView currView = (DynamicTabListView) tab;
                                    currView.onRefreshUserView(userId);
                                }
                            }
                        }
                    }
                }
            }
        }

    };

    /**
     * The host's bottom tab container is hidden so the full-screen layer and keyboard cover the
     * screen. This assumes the host is a MainActivity.
     */
    void showSendCommentBar() {
        MainActivity main = (MainActivity) host;
        if(main != null) {
            main.setTabContainerVisibility(View.GONE);
            showLayer(layerSendComment);
            barSendComment.showSoftInput();
        }
    }

    /**
     * The layer is hidden only if shown, but the bar is always detached from the window when it
     * exists.
     */
    void hideSendCommentBar() {
        if(layerSendComment != null && layerSendComment.isShown()){
            hideLayer(layerSendComment);
        }

        if(barSendComment != null)
            barSendComment.hideViewFromWindow();
    }

    void resetSendCommentBar() {
        barSendComment.reset();
    }

    private void initSendComment() {
        // getActivity is used only when host is set; otherwise no comment bar or layer is built
        // and those fields stay null.
        Context context = host == null ? null : getActivity();
        if (context != null) {
            barSendComment = new SendBarView(host);
            controllerSendBar = new ShineSendBarController(barSendComment);

            layerSendComment = new BottomLayerView(context);
            layerSendComment.setOnHideListener(controller.onSendCommentBarHideListener);
            layerSendComment.setBackgroundResource(R.color.transparent_black_50p);
            layerSendComment.setPlayAnimation(true);
            layerSendComment.setVisibility(View.GONE);
            layerSendComment.setTargetView(barSendComment);
            ViewGroup container = (ViewGroup) root;
            // -1 is MATCH_PARENT, so the layer and its dimmed background fill the root.
            container.addView(layerSendComment, -1, -1);

            barSendComment.setLayerView(layerSendComment);
        }
    }

    void showSharePanel() {
        // Like the comment bar, hides the host's tab container before showing the layer.
        MainActivity main = (MainActivity) host;
        if(main != null) {
            main.setTabContainerVisibility(View.GONE);
            showLayer(layerShare);
        }
    }

    void hideSharePanel() {
        if (layerShare != null && layerShare.isShown()) {
            hideLayer(layerShare);
        }
    }

    void updateShareFavoriteButton(boolean isFavorite) {
        // Swaps the top icon and label to match the favorite state.
        if (isFavorite) {
            btnShareFavorite.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.icon_share_favorited, 0, 0);
            btnShareFavorite.setText(R.string.favorited);
        } else {
            btnShareFavorite.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.icon_share_favorite, 0, 0);
            btnShareFavorite.setText(R.string.favorite);
        }
    }

    private void initShare() {
        Context context = host == null ? null : getActivity();
        if (context != null) {
            btnShareFavorite = SharePanelView.createExtView(context, R.drawable.icon_share_favorite,
                    R.string.delete);
            btnShareFavorite.setOnClickListener(controller.onShareClickListener);
            btnShareDelete = SharePanelView.createExtView(context, R.drawable.icon_share_delete,
                    R.string.delete);
            btnShareDelete.setOnClickListener(controller.onShareClickListener);

            controllerShare = new ShineShareController(host);
            viewSharePanel = new SharePanelView(context);
            viewSharePanel.setController(controllerShare);
            viewSharePanel.addExtView(btnShareFavorite, 1, false);
            viewSharePanel.addExtView(btnShareDelete, -1, true);
            layerShare = new BottomLayerView(context);
            layerShare.setOnHideListener(controller.onShareHideListener);
            layerShare.setBackgroundResource(R.color.transparent_black_50p);
            layerShare.setPlayAnimation(true);
            layerShare.setVisibility(View.GONE);
            layerShare.setTargetView(viewSharePanel);
            ViewGroup container = (ViewGroup) root;
            // Same full-size layer setup as the comment bar, with the share panel as its target
            // view.
            container.addView(layerShare, -1, -1);

            viewSharePanel.setLayerView(layerShare);
        }
    }

    /**
     * Built lazily on first use and then reused; the title is shown and back or an outside tap can
     * cancel it.
     */
    private void initConfirmDialog(Context context) {
        dialogConfirm = new ConfirmDialog(context);
        dialogConfirm.getTitle().setVisibility(View.VISIBLE);
        dialogConfirm.getTitle().setText(R.string.prompt);
        dialogConfirm.setCancelable(true);
    }

    void showDeleteShineDialog() {
        if (dialogConfirm == null)
            initConfirmDialog(host);

        dialogConfirm.getContent().setText(R.string.delete_post_confirm);
        // OK and cancel share one listener, so the controller must tell them apart by the clicked
        // view.
        dialogConfirm.getOk().setOnClickListener(controller.onDeleteShineDialogListener);
        dialogConfirm.getCancel().setOnClickListener(controller.onDeleteShineDialogListener);
        dialogConfirm.show();
    }

    void hideDeleteShineDialog() {
        // Dismisses only a dialog that exists and is showing, so calling it at any time is
        // harmless.
        if (dialogConfirm != null && dialogConfirm.isShowing())
            dialogConfirm.dismiss();
    }
}
