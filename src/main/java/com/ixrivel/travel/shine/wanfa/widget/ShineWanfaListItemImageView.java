/*
 * A grid of six image slots, inflated from one layout, that arranges a topic's pictures according
 * to how many there are. init computes every slot size once from the screen width. setImages hides
 * all slots, resizes the ones the count needs and loads each picture through setImage, which skips
 * reloading a slot whose url is unchanged. Counts above five show no image.
 */
package com.ixrivel.travel.shine.wanfa.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.widget.ProgressImageView;

import elmevan.util.ViewTools;

import java.util.List;

public class ShineWanfaListItemImageView extends RelativeLayout {

	/**
	 * Slots 0 to 5 from the layout. Which slots are used depends on the picture count.
	 */
	private ProgressImageView[] images = new ProgressImageView[6];
	private int height1;
	private int width;
	private int n5SmallWidthHeight;// 5张图的小图尺寸
	private int n4SmallWidthHeight;// 4张图的尺寸
	private int n3BigWidthHeight;
	private int n2WidthHeight;
	private int n3SmallHeight;
	private int n3SmallWidth;
	/**
	 * Limits init to one run per instance.
	 */
	private boolean init = false;

	public ShineWanfaListItemImageView(Context context) {
		super(context);
		init(context);
	}

	public ShineWanfaListItemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ShineWanfaListItemImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		if (!init) {
			init = true;
			inflate(context, R.layout.shine_wanfa_list_item_image, this);
			images[0] = (ProgressImageView) findViewById(R.id.image1);
			images[1] = (ProgressImageView) findViewById(R.id.image2);
			images[2] = (ProgressImageView) findViewById(R.id.image3);
			images[3] = (ProgressImageView) findViewById(R.id.image4);
			images[4] = (ProgressImageView) findViewById(R.id.image5);
			images[5] = (ProgressImageView) findViewById(R.id.image6);
			for (ProgressImageView v : images) {
				v.setOptions(App.IMAGE_LOADER_SHINE);
			}
			Resources res = context.getResources();
			width = res.getDisplayMetrics().widthPixels;
			int space = res.getDimensionPixelOffset(R.dimen.shine_wanfa_list_item_image_space);
			// For a 1080-pixel screen and an 8-pixel space: height1 is 573, five-picture squares
			// are (1080-24)/4+1 = 265, four-picture squares are (1080-16)/3 = 354, and two-picture
			// squares are 536. The three-picture big square is 658, with small cells 414 wide and
			// (658-8)/2 = 325 high.
			height1 = (width * 34) / 64;// 第一张图的高度
			n5SmallWidthHeight = ((width - space * 3) / 4) + 1;
			n4SmallWidthHeight = (width - space * 2) / 3;
			n3BigWidthHeight = (width * 39) / 64;
			n3SmallWidth = width - space - n3BigWidthHeight;
			n3SmallHeight = (n3BigWidthHeight - space) / 2;
			n2WidthHeight = (width - space) / 2;
			// Slot 0 is sized only here. setImages never changes it.
			images[0].getLayoutParams().height = height1;
			images[0].setSize(width, height1);

			int progressSize = res.getDimensionPixelSize(R.dimen.circle_progress_size_medium);
			images[0].createProgressView(progressSize, progressSize);
			for (ProgressImageView v : images) {
				v.createProgressView(progressSize, progressSize);
			}
		}
	}
	
	public void setImages(List<String> pics) {
		int size = pics.size();
		// Hiding every slot first keeps slots used by an earlier, larger count from staying
		// visible.
		for (ProgressImageView v : images) {
			ViewTools.setViewVisibility(v, View.GONE);
		}
		switch (size) {
		// With no pictures, slot 0 is still made visible and given an empty url.
		case 0:
			setImage("", 0);
			break;
		case 1:
			setImage(pics.get(0), 0);
			break;
		case 2:
			// Two pictures use slots 1 and 2 as equal squares and leave slot 0 hidden.
			for (int i = 1; i < 3; i++) {
				ProgressImageView v = images[i];
				RelativeLayout.LayoutParams lp = (LayoutParams) v.getLayoutParams();
				lp.width = n2WidthHeight;
				lp.height = n2WidthHeight;
				v.setSize(n2WidthHeight, n2WidthHeight);
			}
			setImage(pics.get(0), 1);
			setImage(pics.get(1), 2);
			break;
		case 3: {
			// Three pictures use one big square in slot 1 and two small cells in slots 2 and 5.
			// Slots 0, 3 and 4 stay hidden.
			ProgressImageView v = images[1];// 1
			RelativeLayout.LayoutParams lp = (LayoutParams) v.getLayoutParams();
			lp.width = n3BigWidthHeight;
			lp.height = n3BigWidthHeight;
			v.setSize(n3BigWidthHeight, n3BigWidthHeight);

			v = images[2];// 2
			RelativeLayout.LayoutParams lpTopSmall = (LayoutParams) v.getLayoutParams();
			lpTopSmall.width = n3SmallWidth;
			lpTopSmall.height = n3SmallHeight;
			v.setSize(n3SmallWidth, n3SmallHeight);

			v = images[5];// 3
			RelativeLayout.LayoutParams lpBottomSmall = (LayoutParams) v.getLayoutParams();
			lpBottomSmall.width = n3SmallWidth;
			lpBottomSmall.height = n3SmallHeight;
			v.setSize(n3SmallWidth, n3SmallHeight);

			setImage(pics.get(0), 1);
			setImage(pics.get(1), 2);
			setImage(pics.get(2), 5);
			break;
		}
		case 4:
			// Four pictures put the first in the full-width slot 0 and the other three in equal
			// squares.
			for (int i = 1; i < 4; i++) {
				ProgressImageView v = images[i];
				RelativeLayout.LayoutParams lp = (LayoutParams) v.getLayoutParams();
				lp.width = n4SmallWidthHeight;
				lp.height = n4SmallWidthHeight;
				v.setSize(n4SmallWidthHeight, n4SmallWidthHeight);
			}
			setImage(pics.get(0), 0);
			setImage(pics.get(1), 1);
			setImage(pics.get(2), 2);
			setImage(pics.get(3), 3);
			break;
		case 5:
			// Five pictures follow the four-picture pattern, with four smaller squares in slots 1
			// to 4.
			for (int i = 1; i < 5; i++) {
				ProgressImageView v = images[i];
				RelativeLayout.LayoutParams lp = (LayoutParams) v.getLayoutParams();
				lp.width = n5SmallWidthHeight;
				lp.height = n5SmallWidthHeight;
				v.setSize(n5SmallWidthHeight, n5SmallWidthHeight);
			}
			setImage(pics.get(0), 0);
			setImage(pics.get(1), 1);
			setImage(pics.get(2), 2);
			setImage(pics.get(3), 3);
			setImage(pics.get(4), 4);
			break;
		// Six or more pictures leave every slot hidden.
		default:
			break;
		}
	}

	private void setImage(String url, int id) {
		// The url is kept as the view's tag, so a repeat call with the same url only makes the
		// slot visible and does not reload it. The url must not be null, because equals is called
		// on it.
		ProgressImageView v = images[id];
		ViewTools.setViewVisibility(v, View.VISIBLE);
		String preUrl = (String) v.getTag();
		if (!url.equals(preUrl)) {
			v.setTag(url);
			v.displayImage(url);
		}
	}

}
