/*
 * Loads the POI type filters for a city or a place, then shows them in one of two fragments.
 * onCreate works out the location to search around and asks PoiSearchController for the types; its
 * callback posts them to the handler, and handleMessage stores them in filters, marks one as
 * selected and shows the list. filters is the list of types the page shares, and
 * getSelectedPoiType and clearAllPoiData work on it; the mode button swaps the fragments. The
 * share receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.ixrivel.travel.poi.list;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.edit.addpoi.PoiSearchController;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.poi.list.map.PoiListMapFragment;
import com.ixrivel.travel.poi.list.search.PoiSearchActivity;
import com.ixrivel.travel.widget.SharePanelView;

import elmevan.location.HSZLocation;
import elmevan.platform.ShareData;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTitleBar;
import elmevan.widget.layer.BottomLayerView;

import java.io.File;
import java.util.ArrayList;

/**
 * The POIs of a city, or those near a place, by type: the type filters come from the server, and
 * the selected type is listed (PoiListFragment) or shown on a map (PoiListMapFragment). fromType
 * names the page that opened the list ("interestList", "poiinfo", "traveling", ...), and is sent
 * with every request.
 */
public class PoiListMainActivity extends BaseActivity {

    /**
     * Sent with the search request and the share, and passed on to the search page.
     */
    public String requestFromType;
    public int cityId;
    /**
     * The type to select first, by its id; 0 selects the first type.
     */
    public int poiType;
    /**
     * When true, onCreate works out a location and sends it with the search; when false, location
     * stays null and no place is sent.
     */
    public boolean isNeedGeo;
    /**
     * The place whose surroundings are listed, {lat, lng}; null lists around the phone.
     */
    public double[] geo;
    public HSZLocation location;
    public int nearPoiId;
    /**
     * Kept final: handleMessage clears and refills this same list instead of replacing it.
     */
    public final ArrayList<PoiTypeFilter> filters = new ArrayList<PoiTypeFilter>();
    /**
     * Never set in this class; share() does nothing while it is null.
     */
    public ShareData shareData;
    public ImageView btnShare;

    private HSZTitleBar barTitle;
    private TextView btnMode;
    private View btnSearch;
    private PoiListFragment fragmentList;
    private PoiListMapFragment fragmentMap;
    /**
     * True while the map fragment is in place; it decides what the mode button does and whether
     * the list fragment gets the back press.
     */
    private boolean isMapShown;

    private ShareController controllerShare;
    private BottomLayerView layerShare;

    private PoiSearchController controllerSearch;

    /**
     * Called on the thread of the request: the answers go to the handler.
     */
    private final PoiSearchController.SearchPoiCallback searchCallback = new PoiSearchController.SearchPoiCallback() {
        @Override
        public void onError(String errorMsg) {
            handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, errorMsg));
        }

        @Override
        public void onError(int stringRes) {
            handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getString(stringRes)));
        }

        @Override
        public void onGetSearchPoiCaseSucc(String cityId, ArrayList<PoiTypeFilter> arrayList, Object... extras) {
            // cityId and extras are ignored; only the list of types is posted.
            handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE, arrayList));
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        if (isFinishing()) {
            return true;
        }
        dismissLoading();
        if (msg.what == HANDLER_TOAST) {
            showToast(String.valueOf(msg.obj), Toast.LENGTH_SHORT);
        } else if (msg.what == HANDLER_UPDATE) {
            @SuppressWarnings("unchecked")
            ArrayList<PoiTypeFilter> arrayList = (ArrayList<PoiTypeFilter>) msg.obj;
            filters.clear();
            filters.addAll(arrayList);
            PoiTypeFilter selected = null;
            // The loop does not stop at a match, so if several types share poiType the last one
            // wins; if none matches, for example poiType 0 with no type of id 0, the first type is
            // selected.
            for (PoiTypeFilter filter : filters) {
                if (filter.poiType == poiType) {
                    selected = filter;
                }
            }
            if (selected == null && filters.size() > 0) {
                selected = filters.get(0);
            }
            if (selected != null) {
                selected.isSelected = true;
            }
            // The list is shown even when no types came, while showMap refuses an empty filters,
            // so the map button then does nothing.
            showList();
        }
        return true;
    }

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            if (v == barTitle.getLeftImageView()) {
                finish();
            } else if (v == btnShare) {
                share();
            } else if (v == btnSearch) {
                PoiSearchActivity.start(PoiListMainActivity.this, requestFromType, cityId);
            } else if (v == btnMode) {
                // Switches between the two views; each switch also changes the label of the
                // button.
                if (isMapShown) {
                    showList();
                } else {
                    showMap();
                }
            }
        }
    };

    /**
     * geo and nearPoiId are given when the POIs near a place are listed (isNeedGeo true).
     */
    public static void start(Context context, String fromType, int cityId, int poiType, boolean isNeedGeo, double[] geo, int nearPoiId) {
        // The extra keys differ from the parameter names ("type" holds fromType, "id" holds
        // poiType, param1 to param3 hold the geo values); onCreate reads the same keys, so both
        // must change together.
        Intent intent = new Intent(context, PoiListMainActivity.class);
        intent.putExtra("type", fromType);
        intent.putExtra("city_id", cityId);
        intent.putExtra("id", poiType);
        intent.putExtra("param1", isNeedGeo);
        intent.putExtra("param2", geo);
        intent.putExtra("param3", nearPoiId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_list_main);

        Intent intent = getIntent();
        requestFromType = intent.getStringExtra("type");
        cityId = intent.getIntExtra("city_id", 0);
        poiType = intent.getIntExtra("id", 0);
        isNeedGeo = intent.getBooleanExtra("param1", false);
        geo = intent.getDoubleArrayExtra("param2");
        nearPoiId = intent.getIntExtra("param3", 0);
        // Example: isNeedGeo true with geo {31.2, 121.5} builds a location at latitude 31.2 and
        // longitude 121.5; with geo null, BaseApplication.getLocation() is used, and if that is
        // null too the search is sent without a place.
        if (isNeedGeo) {
            if (geo == null) {
                location = BaseApplication.getLocation();
            } else {
                location = new HSZLocation();
                location.setLatitude(geo[0]);
                location.setLongitude(geo[1]);
            }
        }

        barTitle = (HSZTitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setImageResource(R.drawable.icon_back_grey);
        barTitle.getLeftImageView().setOnClickListener(onClickListener);
        btnShare = barTitle.getRightImageView();
        btnShare.setImageResource(R.drawable.icon_share1);
        btnShare.setOnClickListener(onClickListener);
        // The share button starts hidden, and nothing in this class shows it; share() also needs
        // shareData.
        ViewTools.setViewVisibility(btnShare, View.GONE);
        btnSearch = findViewById(R.id.search);
        btnSearch.setOnClickListener(onClickListener);
        btnMode = (TextView) findViewById(R.id.mode);
        btnMode.setOnClickListener(onClickListener);
        initSharePanel();
        initLoading();

        // The request runs off the main thread, and its answers come back through searchCallback
        // to the handler, which dismisses the loading view.
        controllerSearch = new PoiSearchController(requestFromType, searchCallback);
        showLoading();
        controllerSearch.searchPoiCase(String.valueOf(cityId), location == null ? null : new double[]{location.getLatitude(), location.getLongitude()});
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in initSharePanel, which onCreate always calls.
        controllerShare.unregisterReceiver();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (isLayerShow(layerShare)) {
            hideLayer(layerShare);
            return;
        }
        // While the list is shown, its fragment may take the back press first; on the map, back
        // goes straight to closing the page.
        if (!isMapShown && fragmentList != null && fragmentList.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * The selected type, or the first one while none is selected; null before the types came.
     */
    public PoiTypeFilter getSelectedPoiType() {
        for (PoiTypeFilter filter : filters) {
            if (filter.isSelected) {
                return filter;
            }
        }
        return filters.isEmpty() ? null : filters.get(0);
    }

    /**
     * Forgets the POIs the map has loaded for every type.
     */
    public void clearAllPoiData() {
        // Each filter keeps its own pois list, and all of them are emptied, selected or not.
        for (PoiTypeFilter filter : filters) {
            filter.pois.clear();
        }
    }

    private void showList() {
        // Each fragment is created once and reused on later switches.
        if (fragmentList == null) {
            fragmentList = new PoiListFragment();
        }
        replace(fragmentList);
        isMapShown = false;
        btnMode.setText(R.string.poi_list_mode_map);
    }

    private void showMap() {
        // There is no map before the types arrive, or when none came; the tap then does nothing.
        if (filters.isEmpty()) {
            return;
        }
        if (fragmentMap == null) {
            fragmentMap = new PoiListMapFragment();
        }
        replace(fragmentMap);
        isMapShown = true;
        btnMode.setText(R.string.poi_list_mode_list);
    }

    private void replace(Fragment fragment) {
        // commitAllowingStateLoss lets the switch happen even after the state was saved, at the
        // cost that the change may not be restored.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    private void initSharePanel() {
        controllerShare = new ShareController(this);
        SharePanelView viewSharePanel = new SharePanelView(this);
        viewSharePanel.setController(controllerShare);
        layerShare = (BottomLayerView) findViewById(R.id.layer_share);
        layerShare.setTargetView(viewSharePanel);
        viewSharePanel.setLayerView(layerShare);
        // The receiver stays registered for the page's whole life and is removed in onDestroy.
        controllerShare.registerReceiver();
    }

    private void share() {
        if (shareData == null) {
            return;
        }
        // The image URL is the default path, and a copy in the image loader's disk cache replaces
        // it with a local file path.
        String imagePath = shareData.imageUrl;
        File imgFile = ImageLoader.getInstance().getDiskCache().get(shareData.imageUrl);
        if (imgFile.exists()) {
            imagePath = imgFile.getAbsolutePath();
        }
        // The same title, content, link and image go to all five targets, and then the share layer
        // is shown.
        controllerShare.setFrom("poi_list", String.valueOf(cityId), requestFromType);
        controllerShare.addWeiboData(shareData.title, shareData.content, shareData.url, imagePath);
        controllerShare.addQQSessionData(shareData.title, shareData.content, shareData.url, imagePath, 0);
        controllerShare.addQZoneData(shareData.title, shareData.content, shareData.url, imagePath, 0);
        controllerShare.addWeixinSessionData(shareData.title, shareData.content, shareData.url, imagePath, 0);
        controllerShare.addWeixinCircleData(shareData.title, shareData.content, shareData.url, imagePath, 0);
        showLayer(layerShare);
    }
}
