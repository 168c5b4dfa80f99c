/*
 * A fragment module that reacts to discovery events by showing a card popup over a dimmed
 * full-screen layer, and dismisses the host's loading state on another event. The popup and its
 * layer are created together on first use, attached to the host's root view and reused for later
 * cards. onDestroyView hides and removes that layer, drops the popup and tears down any
 * channel-activity module. checkChannelActivity shows that module when the stored channel is
 * missing or differs from the app's channel, and records the current channel only once it is
 * shown.
 */
package com.ixrivel.travel.discovery;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixrivel.travel.App;
import com.ixrivel.travel.Config;
import com.ixrivel.travel.R;
import com.ixrivel.travel.channel.ChannelActivityModule;
import com.ixrivel.travel.discovery.data.PlcardListItem;

import elmevan.event.HSZEventManager;
import elmevan.system.HSZEventListener;
import elmevan.system.Module;
import elmevan.widget.layer.CenterLayerView;

public class DiscoverModule extends Module<DiscoveryFragment> implements HSZEventManager.HSZEventHandler {
    /**
     * Created together with modulePlcardPopup in showPlcardPopupWindow, which only checks the
     * popup for null.
     */
    protected CenterLayerView layerCenter;
    protected PlcardPopupModule modulePlcardPopup;
    private ChannelActivityModule moduleChannel;

    @Override
    public void onCreate(DiscoveryFragment fragment) {
        super.onCreate(fragment);
    }

    @Override
    public void onDestroyView() {
        // The layer is hidden before it is removed from the root view. The channel module, if one
        // was created, is torn down last.
        hideCenterLayer();
        destroyPlcardPopupWindow();
        destroyCenterLayer();
        if (null != moduleChannel) {
            moduleChannel.onDestroyView();
            moduleChannel.onDestroy();
        }
    }

    /**
     * The popup is width-limited to the screen minus two large paddings, for example 1080 - 2 × 32
     * = 1016. Its vertical margins are one-eighth of screen height, 1920 / 8 = 240. Later calls
     * only refresh its content and show the layer again.
     */
    protected void showPlcardPopupWindow(PlcardListItem data) {
        Context context = host.getContext();
        if (null != context && null != data) {
            if (null == modulePlcardPopup) {
                Resources resources = host.getResources();
                modulePlcardPopup = new PlcardPopupModule(context);
                int width = resources.getDisplayMetrics().widthPixels - resources.getDimensionPixelSize(R.dimen.padding_large) * 2;
                int height = resources.getDisplayMetrics().heightPixels / 8;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                params.bottomMargin = height;
                params.topMargin = height;
                layerCenter = new CenterLayerView(context);
                layerCenter.setBackgroundResource(R.color.transparent_black_50p);
                ((ViewGroup) host.getRootView()).addView(layerCenter, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout
                        .LayoutParams.MATCH_PARENT);
                layerCenter.setTargetView(modulePlcardPopup.root, params);
            }
            modulePlcardPopup.update(data);
            layerCenter.show();
        }
    }

    public void hideCenterLayer() {
        // Skips the hide while the layer is not shown or is still playing.
        if (null != layerCenter && layerCenter.isShown() && !layerCenter.isPlaying()) {
            layerCenter.hide();
        }
    }

    public void destroyCenterLayer() {
        // Only the layer is detached here; the popup reference is cleared separately by
        // destroyPlcardPopupWindow.
        if (null != layerCenter && null != host.getRootView()) {
            ((ViewGroup) host.getRootView()).removeView(layerCenter);
            layerCenter = null;
        }
    }

    protected void destroyPlcardPopupWindow() {
        this.modulePlcardPopup = null;
    }

    /**
     * Always returns false, whichever event arrives.
     */
    @Override
    public boolean handle(HSZEventManager.HSZEvent event) {
        if (event instanceof DiscoverEvent) {
            DiscoverEvent discoverEvent = (DiscoverEvent)event;
            if (discoverEvent.eventAction == 1) {
                Bundle bundle = discoverEvent.extras;
                if (null != bundle) {
                    // The card travels in the event extras under the key "data"; a missing bundle
                    // or card shows nothing.
                    PlcardListItem zprCard = bundle.getParcelable("data");
                    if (null != zprCard) {
                        showPlcardPopupWindow(zprCard);
                    }
                }
            } else if (discoverEvent.type == 6 && discoverEvent.eventAction == 2) {
                host.dismissLoading();
            }
        }
        return false;
    }

    protected void checkChannelActivity() {
        final String channelConfig = Config.getChannel();
        final String channelCurrent = App.getChannel();
        // Since the stored channel changes only in the shown listener, the module is offered again
        // on each check until it has actually been shown.
        if (TextUtils.isEmpty(channelConfig) || !channelConfig.equals(channelCurrent)) {
            moduleChannel = new ChannelActivityModule();
            moduleChannel.onCreate(host.getBaseActivity());
            moduleChannel.setOnShownListener(new HSZEventListener() {
                @Override
                public void onEvent(Object... params) {
                    Config.setChannel(channelCurrent);
                }
            });
            // Called after the listener is set so the shown callback is in place.
            moduleChannel.obtain();
        }
    }

}
