/*
 * Adds sharing, a city message panel and a weather panel to DestinationActivity as overlay layers,
 * and listens for destination events. initSharePanel and initWeatherPanel must run before share,
 * updateWeather or showWeatherPanel, since those methods use the fields the init methods set. The
 * city message layer is instead built lazily on first use. Each panel reads the host's data, its
 * country or city flag and its ids, and is shown through host.showLayer.
 */
package com.ixrivel.travel.destination.detail;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.index.city.WeatherPanelView;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.widget.SharePanelView;

import elmevan.event.HSZEventManager;
import elmevan.system.Module;
import elmevan.widget.layer.BottomLayerView;
import elmevan.widget.layer.CenterLayerView;

import java.io.File;

public class FunctionModule extends Module<DestinationActivity> implements HSZEventManager.HSZEventHandler {

    protected SharePanelView viewSharePanel;
    protected BottomLayerView layerShare;
    protected ShareController controllerShare;
    private CenterLayerView layerCityCurrentMessage;
    private CityCurrentMessagePanelView viewCityCurrentMessagePanel;
    private WeatherPanelView weatherPanelView;

    @Override
    public void onCreate(DestinationActivity host) {
        super.onCreate(host);
    }

    /**
     * Builds the share controller, its panel and a full-screen bottom layer that stays hidden
     * until share shows it. The panel and the layer keep references to each other.
     */
    protected void initSharePanel() {

        controllerShare = new ShareController(host);

        viewSharePanel = new SharePanelView(host);
        viewSharePanel.setController(controllerShare);

        layerShare = new BottomLayerView(host);
        layerShare.setBackgroundResource(R.color.transparent_black_50p);
        layerShare.setPlayAnimation(true);
        layerShare.setVisibility(View.GONE);
        layerShare.setTargetView(viewSharePanel);
        host.addContentView(layerShare, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        viewSharePanel.setLayerView(layerShare);

    }

    protected void share() {

        if (host.data == null || host.data.share == null)
            return;

        String title = host.data.share.title;
        String content = host.data.share.content;
        String imagePath = host.data.share.imagePath;
        String url = host.data.share.url;

        // The image sent is the disk-cached copy of the share image when that file exists,
        // otherwise the cover URL. So the imagePath read above is always replaced.
        File imgFile = ImageLoader.getInstance().getDiskCache().get(host.data.share.imageUrl);
        if (imgFile.exists()) {
            imagePath = imgFile.getAbsolutePath();
        } else {
            imagePath = host.data.coverUrl;
        }

        String shareType;

        if (host.isCountry()) {
            shareType = "countryindex";
        } else {
            shareType = "cityindex";
        }

        // A country page reports "destination", its countryId and "countryindex". A city page
        // reports "city", its cityId and "cityindex".
        controllerShare.setFrom(host.isCountry() ? "destination" : "city", String.valueOf(host.isCountry() ? host.countryId : host.cityId), shareType);
        controllerShare.addWeiboData(title, content, url, imagePath);
        controllerShare.addQQSessionData(title, content, url, imagePath, 0);
        controllerShare.addQZoneData(title, content, url, imagePath, 0);
        controllerShare.addWeixinSessionData(title, content, url, imagePath, 0);
        // The moments entry passes content as both its title and its content.
        controllerShare.addWeixinCircleData(content, content, url, imagePath, 0);

        host.showLayer(layerShare);
    }

    private void initCityCurrentMessagePanel() {

        layerCityCurrentMessage = new CenterLayerView(host);
        layerCityCurrentMessage.setBackgroundResource(R.color.transparent_black_30p);
        layerCityCurrentMessage.setPlayAnimation(true);
        layerCityCurrentMessage.setVisibility(View.GONE);
        host.addContentView(layerCityCurrentMessage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        viewCityCurrentMessagePanel = new CityCurrentMessagePanelView(host);
        viewCityCurrentMessagePanel.setLayerView(layerCityCurrentMessage);

        Resources res = host.getResources();

        // Panel height is the screen height minus the padding dimension at top and bottom. For
        // example, 1920 px with 100 px padding gives 1720 px, centered in the layer.
        int height = res.getDisplayMetrics().heightPixels - res.getDimensionPixelSize(R.dimen.destination_detail_city_panel_padding) * 2;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        layerCityCurrentMessage.setTargetView(viewCityCurrentMessagePanel, params);

    }

    /**
     * Ignores null or empty URLs. Otherwise it builds the layer on the first call, loads the URL
     * into the panel and shows it.
     */
    private void showCityCurrentMessage(String url) {

        if (TextUtils.isEmpty(url)) return;

        if (layerCityCurrentMessage == null) {
            initCityCurrentMessagePanel();
        }

        viewCityCurrentMessagePanel.update(url);

        host.showLayer(layerCityCurrentMessage);

    }

    public void initWeatherPanel() {
        weatherPanelView = new WeatherPanelView(host);
        weatherPanelView.setBackgroundColor(Color.YELLOW);
        // The host's weather layer starts hidden and wraps this panel; showWeatherPanel reveals
        // it.
        host.layerWeather.setVisibility(View.GONE);
        host.layerWeather.setTargetView(weatherPanelView);


    }

    public void updateWeather() {
        // Skips the update while the host has no data, leaving the panel's previous contents in
        // place.
        if (host.data != null) {
            weatherPanelView.update(host.data.chineseName, host.data.englishName, host.data.timestamp,
                    host.data.currentWeather,
                    host.data.futureWeather);
        }
    }

    public void showWeatherPanel() {
        host.showLayer(host.layerWeather);
    }

    @Override
    public boolean handle(HSZEventManager.HSZEvent event) {

        if (event instanceof DestinationEvent) {

            DestinationEvent destinationEvent = (DestinationEvent) event;

            switch (destinationEvent.eventAction) {
                // show the city's current message panel
                case 1:
                    // Action 1 expects a MenuItemData under "data" in the extras and opens its URL
                    // only on city pages. Missing extras or missing data do nothing.
                    Bundle extras = destinationEvent.extras;
                    if (extras != null) {
                        MenuItemData tip = extras.getParcelable("data");
                        if (tip != null && (!host.isCountry())) {
                            showCityCurrentMessage(tip.url);
                        }
                    }
                    break;
            }

        }

        return true;
    }
}
