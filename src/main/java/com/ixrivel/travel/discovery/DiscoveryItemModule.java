/*
 * Builds one list row for the discovery feed as a FrameLayout holding six style modules, of which
 * setData leaves at most one visible. The constructor adds all six hidden. setData picks a module
 * from the item's type string first and its showType number second, hides the rest, and passes the
 * item to the chosen module when its runtime class matches. Because rows are reused, anything
 * setData does not touch keeps its state from the last call.
 */
package com.ixrivel.travel.discovery;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ixrivel.travel.discovery.data.IDiscoverDataProvider;
import com.ixrivel.travel.discovery.data.LineListItem;
import com.ixrivel.travel.discovery.data.PlcardListItem;
import com.ixrivel.travel.discovery.data.ProductListItem;
import com.ixrivel.travel.discovery.data.QingyoujiListItem;
import com.ixrivel.travel.discovery.data.TopicListItem;
import com.ixrivel.travel.discovery.data.VideoListItem;

import elmevan.util.ViewTools;

/**
 * Indexactivity的item模块
 */
public class DiscoveryItemModule<T extends IDiscoverDataProvider> {

	/**父容器*/
	FrameLayout root;

	//without picture, title only.
	final ArticleNoPictureStyleModule moduleArticleNoPicture;

	//have picture without content,   left-P right title.
	final ArticleLeftPictureStyleModule moduleArticleLeftPicture;

	//have picture without content,   background-P up title.
	final ArticleBannerPictureStyleModule moduleArticleBanner;

	//have content ,    up title.
	final QingyoujiStyleModule moduleQingyouji;

	//have a picture
	final PlcardStyleModule modulePlcard;

	//have a video
	final VideoStyleModule moduleVideo;

	DiscoveryItemModule(Context context) {

		root = new FrameLayout(context);
		// Tags the root with this module, so code holding only the row view can get back to the
		// module that fills it.
		root.setTag(this);

		// Each module starts GONE and is stacked in the same frame. The order of the addView calls
		// only sets child order, since setData keeps at most one child visible.
		moduleArticleNoPicture = new ArticleNoPictureStyleModule(context);
		moduleArticleNoPicture.root.setVisibility(View.GONE);
		root.addView(moduleArticleNoPicture.root);

		moduleArticleLeftPicture = new ArticleLeftPictureStyleModule(context);
		moduleArticleLeftPicture.root.setVisibility(View.GONE);
		root.addView(moduleArticleLeftPicture.root);

		moduleArticleBanner = new ArticleBannerPictureStyleModule(context);
		moduleArticleBanner.root.setVisibility(View.GONE);
		root.addView(moduleArticleBanner.root);

		moduleQingyouji = new QingyoujiStyleModule(context);
		moduleQingyouji.root.setVisibility(View.GONE);
		root.addView(moduleQingyouji.root);

		modulePlcard = new PlcardStyleModule(context);
		modulePlcard.root.setVisibility(View.GONE);
		root.addView(modulePlcard.root);

		moduleVideo = new VideoStyleModule(context);
		moduleVideo.root.setVisibility(View.GONE);
		root.addView(moduleVideo.root);
	}

	void setData(T data) {
		// A null item returns at once and leaves the row showing whatever the previous item set.
		if (data != null) {
			String type = data.getType();
			// Any showType other than 1 to 4, outside the indexImg case, matches no branch and
			// changes nothing.
			int showType = data.getShowType();

			// The type string is tested before showType, so an item of type "indexImg" always
			// takes the picture-card module. For example, type "indexImg" with showType 4 shows
			// the picture card, not the video.
			if ("indexImg".equals(type)) {
					ViewTools.setViewVisibility(moduleArticleNoPicture.root, View.GONE);
					ViewTools.setViewVisibility(moduleArticleLeftPicture.root, View.GONE);
					ViewTools.setViewVisibility(moduleArticleBanner.root, View.GONE);
					ViewTools.setViewVisibility(moduleQingyouji.root, View.GONE);
					ViewTools.setViewVisibility(modulePlcard.root, View.VISIBLE);
					ViewTools.setViewVisibility(moduleVideo.root, View.GONE);
					// When the item is not a PlcardListItem, the picture card is shown but not
					// updated, so it keeps its earlier content.
					if (data instanceof PlcardListItem) {
						modulePlcard.update((PlcardListItem) data);
					}
			}else if((4 == showType)){

				ViewTools.setViewVisibility(moduleQingyouji.root, View.GONE);
				ViewTools.setViewVisibility(modulePlcard.root, View.GONE);
				ViewTools.setViewVisibility(moduleArticleNoPicture.root, View.GONE);
				ViewTools.setViewVisibility(moduleArticleLeftPicture.root, View.GONE);
				ViewTools.setViewVisibility(moduleArticleBanner.root, View.GONE);
				ViewTools.setViewVisibility(moduleVideo.root, View.VISIBLE);
				if(data instanceof VideoListItem){
					moduleVideo.update((VideoListItem)data);
				}
			}else if(1 == showType){
				ViewTools.setViewVisibility(moduleQingyouji.root, View.GONE);
				ViewTools.setViewVisibility(modulePlcard.root, View.GONE);
				ViewTools.setViewVisibility(moduleArticleNoPicture.root, View.VISIBLE);
				ViewTools.setViewVisibility(moduleArticleLeftPicture.root, View.GONE);
				ViewTools.setViewVisibility(moduleArticleBanner.root, View.GONE);
				ViewTools.setViewVisibility(moduleVideo.root, View.GONE);
				if(data instanceof TopicListItem){
					moduleArticleNoPicture.update((TopicListItem)data);
				}else if(data instanceof ProductListItem){
					moduleArticleNoPicture.update((ProductListItem)data);
				}else if(data instanceof LineListItem){
					moduleArticleNoPicture.update((LineListItem)data);
				}else if(data instanceof QingyoujiListItem){
					moduleArticleNoPicture.update((QingyoujiListItem)data);
				}
			}else if(2 == showType){
				ViewTools.setViewVisibility(moduleQingyouji.root, View.GONE);
				ViewTools.setViewVisibility(modulePlcard.root, View.GONE);
				ViewTools.setViewVisibility(moduleArticleNoPicture.root, View.GONE);
				ViewTools.setViewVisibility(moduleArticleLeftPicture.root, View.GONE);
				ViewTools.setViewVisibility(moduleArticleBanner.root, View.VISIBLE);
				ViewTools.setViewVisibility(moduleVideo.root, View.GONE);
				if(data instanceof TopicListItem){
					moduleArticleBanner.update((TopicListItem)data);
				}else if(data instanceof ProductListItem){
					moduleArticleBanner.update((ProductListItem)data);
				}else if(data instanceof LineListItem){
					moduleArticleBanner.update((LineListItem)data);
				}else{
					ViewTools.setViewVisibility(moduleArticleNoPicture.root, View.GONE);
					ViewTools.setViewVisibility(moduleArticleLeftPicture.root, View.GONE);
					ViewTools.setViewVisibility(moduleArticleBanner.root, View.GONE);
					ViewTools.setViewVisibility(moduleQingyouji.root, View.VISIBLE);
					ViewTools.setViewVisibility(modulePlcard.root, View.GONE);
					ViewTools.setViewVisibility(moduleVideo.root, View.GONE);
					if(data instanceof QingyoujiListItem){
						moduleQingyouji.update((QingyoujiListItem)data);
					}
				}
			}else if(3 == showType){
				ViewTools.setViewVisibility(moduleQingyouji.root, View.GONE);
				ViewTools.setViewVisibility(modulePlcard.root, View.GONE);
				ViewTools.setViewVisibility(moduleArticleNoPicture.root, View.GONE);
				ViewTools.setViewVisibility(moduleArticleLeftPicture.root, View.VISIBLE);
				ViewTools.setViewVisibility(moduleArticleBanner.root, View.GONE);
				ViewTools.setViewVisibility(moduleVideo.root, View.GONE);
				if(data instanceof TopicListItem){
					moduleArticleLeftPicture.update((TopicListItem)data);
				}else if(data instanceof ProductListItem){
					moduleArticleLeftPicture.update((ProductListItem)data);
				}else if(data instanceof LineListItem){
					moduleArticleLeftPicture.update((LineListItem)data);
				}else if(data instanceof QingyoujiListItem){
					moduleArticleLeftPicture.update((QingyoujiListItem)data);
				}
			}
		}
	}
}
