package com.ixrivel.travel.webbrowser;

/**
 * Entry points a web page triggers on the native side. nativeTopicData takes channel and topic ids
 * as two separate strings.
 */
public interface IJavaScript {
    /**
     * 点击分享按钮
     */
    void shareClick();

    /**
     * 分享信息
     *
     * @param shareUrl    分享URL
     * @param shareTitle  标题
     * @param shareIcon   图标
     * @param shareDetail 详细介绍
     */
    void nativeShare(String shareUrl, String shareTitle, String shareIcon, String shareDetail);

    /**
     * 子按钮切换，例如最热、最新、关注、分类（风景、露营等）
     */
    void nativeChildChannel(String childChannel);

    /**
     * 专题数据接口 频道ID_专题ID
     */
    void nativeTopicData(String type, String id);
}
