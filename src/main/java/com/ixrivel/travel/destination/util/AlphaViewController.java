/*
 * Fades a shade view and a title bar in step with a scroll offset by building ARGB colours from a
 * base colour and an alpha computed from that offset. Both init methods must be called before the
 * first onScroll, which reads every field. Past the title bar's upper boundary, the title text
 * becomes visible and the icons switch to grey; otherwise the title is transparent and the icons
 * are white. Each alpha is shifted into the top byte and ORed with its base colour, so each base
 * should carry no alpha bits.
 */
package com.ixrivel.travel.destination.util;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZScrollView;

public class AlphaViewController implements HSZScrollView.OnScrollListener{

	private View shade;
	private int shadeBoundary;
	private int shadeColorBase;
	private int[] shadeAlphaRange;

	private View titleBar;
	private TextView txtTitle;
	private ImageView imgBack;
	private ImageView imgSearch;
	private ImageView imgMap;

	private int colorTitle;

	private int[] titleBarBoundary;
	private int titleBarColorBase;
	private int[] titleBarAlphaRange;

	public void initShade(View shade, int shadeBoundary, int shadeColorBase, int[] shadeAlphaRange){

		this.shade = shade;
		this.shadeBoundary = shadeBoundary;
		this.shadeColorBase = shadeColorBase;
		this.shadeAlphaRange = shadeAlphaRange;
	}

	public void initTitleBar(
			View titleBar, TextView txtTitle, ImageView imgBack, ImageView imgSearch, ImageView imgMap,
			int colorTitle, int[] titleBarBoundary, int titleBarColorBase, int[] titleBarAlphaRange){

		this.titleBar = titleBar;
		this.txtTitle = txtTitle;
		this.imgBack = imgBack;
		this.imgSearch = imgSearch;
		this.imgMap = imgMap;
		this.colorTitle = colorTitle;
		this.titleBarBoundary = titleBarBoundary;
		this.titleBarColorBase = titleBarColorBase;
		this.titleBarAlphaRange = titleBarAlphaRange;
	}

	@Override
	public void onScroll(int offset, int range,	int extent) {
		
		int color;
		
		if(0 == offset) color = (shadeAlphaRange[0] << 24) | shadeColorBase;
		else if(offset >= shadeBoundary) color = (shadeAlphaRange[1] << 24) | shadeColorBase;
		else{
			// Linear interpolation: with alpha range {0, 200}, boundary 400 and offset 100, alpha
			// is 0 + 200*100/400 = 50.
			final int alpha = shadeAlphaRange[0] + (((shadeAlphaRange[1] - shadeAlphaRange[0]) * offset) / shadeBoundary);
			color =  (alpha << 24) | shadeColorBase;
		}

		shade.setBackgroundColor(color);

		// At or beyond the upper boundary the bar takes full alpha, and the title and icons switch
		// to their visible grey form.
		if(offset >= titleBarBoundary[1]){
			
			color = (titleBarAlphaRange[1] << 24) | titleBarColorBase;

			txtTitle.setTextColor(colorTitle);
			imgBack.setImageResource(R.drawable.icon_back_grey);
			imgSearch.setImageResource(R.drawable.icon_search_grey);
			imgMap.setImageResource(R.drawable.icon_map_grey);
			
		}else{
			
			// For example, with boundaries {100, 300}, alpha range {0, 255} and offset 200, alpha
			// is 0 + 255*100/200 = 127.
			if(offset >= titleBarBoundary[0]){
				// alpha interpolated between the two boundaries
				final int alpha = titleBarAlphaRange[0] + ((titleBarAlphaRange[1] - titleBarAlphaRange[0]) * (offset - titleBarBoundary[0])) / (titleBarBoundary[1] - titleBarBoundary[0]);
				color = (alpha << 24) | titleBarColorBase;
			}else color = Color.TRANSPARENT;

			txtTitle.setTextColor(Color.TRANSPARENT);
			imgBack.setImageResource(R.drawable.icon_back_white);
			imgSearch.setImageResource(R.drawable.icon_search_white);
			imgMap.setImageResource(R.drawable.icon_map_white);
		}

		titleBar.setBackgroundColor(color);
		
	}
}
