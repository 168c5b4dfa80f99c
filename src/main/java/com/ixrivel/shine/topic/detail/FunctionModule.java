/*
 * Attaches share and title-bar behaviour to an InfoDetailActivity. init builds a bottom share
 * layer over the activity's content and links the title bar's look to the list's scrolling. share
 * then fills that layer's controller with platform data taken from the header's post and shows the
 * layer. share relies on init having run, since the controller and layer exist only after
 * initShare.
 */
package com.ixrivel.shine.topic.detail;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.shine.topic.Info;
import com.ixrivel.travel.R;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.widget.SharePanelView;
import com.ixrivel.widget.controller.AlphaTitleBarController;

import elmevan.system.Module;
import elmevan.widget.layer.BottomLayerView;

import java.io.File;

public class FunctionModule extends Module<InfoDetailActivity> {
    
    protected ShareController controllerShare;
    protected BottomLayerView layerShare;
    private SharePanelView viewSharePanel;
    
    private AlphaTitleBarController controllerTitleBar;
    
    @Override
    public void onCreate(InfoDetailActivity host) {
        super.onCreate(host);
    }
    
    protected void init() {
        initShare();
        initScrollAlpha();
    }
    
    private void initShare() {
        controllerShare = new ShareController(host);
        viewSharePanel = new SharePanelView(host);
        viewSharePanel.setController(controllerShare);
        layerShare = new BottomLayerView(host);
        layerShare.setBackgroundResource(R.color.transparent_black_50p);
        layerShare.setPlayAnimation(true);
        layerShare.setVisibility(View.GONE);
        layerShare.setTargetView(viewSharePanel);
        // Added at full size over the content view, and hidden until showLayer is called.
        host.addContentView(layerShare, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewSharePanel.setLayerView(layerShare);
    }
    
    protected void share() {
        final Info post = host.viewHeader.getData();
        
        final Resources res = host.getResources();
        
        // The cover URL also serves as the disk cache key.
        final String imgUrl = post.getCoverUrl();
        
        // 获取帖子封面图片 图片
        final File imgFile = ImageLoader.getInstance().getDiskCache().get(imgUrl);
        
        // 获取分享标题
        String shareTemplate = res.getString(R.string.share_template_info_detail_title);
        // "$1" in each template is replaced by the post name.
        final String title = shareTemplate.replace("$1", post.getName());
        
        // 获取分享内容
        shareTemplate = res.getString(R.string.share_template_info_detail_content);
        final String content = shareTemplate.replace("$1", post.getName());
        
        // 获取分享地址
        final String shareUrl = post.getShareUrl();
        
        // A cached cover is shared as a local file path; otherwise the remote URL is passed.
        final String url = imgFile.exists() ? imgFile.getAbsolutePath() : imgUrl;
        
        controllerShare.setFrom("ixrivel_shine", String.valueOf(host.id), "shineworld");
        
        controllerShare.addWeiboData(title, content, shareUrl, url);
        controllerShare.addQQSessionData(title, content, shareUrl, url, 0);
        controllerShare.addQZoneData(title, content, shareUrl, url, 0);
        controllerShare.addWeixinSessionData(title, content, shareUrl, url, 0);
        // The circle entry gets the content text in both the title and content slots.
        controllerShare.addWeixinCircleData(content, content, shareUrl, url, 0);
        
        host.showLayer(layerShare);
    }
    
    private void initScrollAlpha() {
        // The scroll distance passed to the controller equals the screen width in pixels, for
        // example 1080 on a screen 1080 pixels wide.
        final int requiredScroll = host.getResources().getDisplayMetrics().widthPixels;
        // Each int array pairs two icons, one pair for the back button and one for the share
        // button.
        controllerTitleBar = new AlphaTitleBarController(host.getResources(), host.barTitle, requiredScroll, host.barTitle.getTitleView(), host.btnBack, new int[] { R.drawable.icon_back_white, R.drawable.icon_back_grey }, host.btnShare, new int[] { R.drawable.icon_share2, R.drawable.icon_share1 });
        host.listView.setOnScrollListener(controllerTitleBar);
    }
}
