/*
 * Fades the title bar from transparent to the solid top-bar colour as the list scrolls over the
 * header picture, and swaps the search button's icon and background and both buttons' text colours
 * from light to dark once the scroll passes the picture height. Each visual value is kept in a
 * current* field so it can be saved in the Bundle, restored in onCreateView and re-applied by
 * update after the view is rebuilt. onScroll does nothing while barTop is null, so the views must
 * be attached through onCreateView first.
 */
package com.ixrivel.travel.in;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.system.Module;
import elmevan.widget.list.HSZSimpleListView;

public class AlphaTitleBarModule extends Module<InTravelFragment> implements HSZSimpleListView.OnScrollListener{
	
	private View barTop;
	private TextView btnJourney;
	private Button btnSearch;
	
	private int colorAlpha;
	private int colorBase;
	/**
	 * Picture height; scrolling this far or more gives the opaque state.
	 */
	private int boundary;
	private int[] colorJourney;
	
	/**
	 * These five values are saved and restored as an int array in this order.
	 */
	private int currentBackgroundColor;
	private int currentSearchBackgroundResId;
	private int currentColorJourney;
	private int currentColorSearch;
	private int currentIconResId;

	@Override
	public void onCreate(InTravelFragment host) {
		super.onCreate(host);
		
		boundary = host.pictureSize[1];
		int solidTopBarColor = host.colorTopBarBackgroundSolid;
		// Splits the solid colour into its alpha byte and RGB part: 0xE6FFFFFF gives colorAlpha
		// 230 and colorBase 0xFFFFFF.
		colorAlpha = (solidTopBarColor>>24)&0xFF;
		colorBase = solidTopBarColor&0x00ffffff;
		colorJourney = new int[]{host.colorTextLight, host.colorTextDark};
		
		// Zero means no state has been restored or computed yet, so the scroll-0 state is tried.
		if(currentIconResId==0){
			onScroll(0);
		}
	}
	
	void onCreateView(View barTop, TextView btnJourney, Button btnSearch, Bundle savedInstanceState) {
		this.barTop = barTop;
		this.btnJourney = btnJourney;
		this.btnSearch = btnSearch;
		if(savedInstanceState!=null){
			// Reads the array written by onSaveInstanceState, index for index.
			int[] ary=savedInstanceState.getIntArray(getClass().getSimpleName());
			currentBackgroundColor = ary[0];
			currentSearchBackgroundResId = ary[1];
			currentColorJourney = ary[2];
			currentColorSearch = ary[3];
			currentIconResId = ary[4];
		}	
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putIntArray(
			getClass().getSimpleName(),
			new int[]{currentBackgroundColor, currentSearchBackgroundResId, currentColorJourney, currentColorSearch, currentIconResId}	
		);
	}

	@Override
	public void onDestroyView() {
		barTop = null;
		btnJourney = null;
		btnSearch = null;
	}
	
	/**
	 * Re-applies the stored state without recomputing it, so it needs the views from onCreateView.
	 */
	void update(){
		btnSearch.setCompoundDrawablesWithIntrinsicBounds(currentIconResId, 0, 0, 0);
		btnSearch.setBackgroundResource(currentSearchBackgroundResId);
		btnSearch.setTextColor(currentColorSearch);
		btnJourney.setTextColor(currentColorJourney);
		barTop.setBackgroundColor(currentBackgroundColor);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public void onScroll(int delta) {
		if(barTop!=null){
			// delta is negative when the content has moved up, so -delta is the distance scrolled.
			if(-delta>=boundary){
				// scrolled past the picture: opaque bar with dark controls
				currentBackgroundColor = colorAlpha<<24 | colorBase;
				currentIconResId = R.drawable.icon_search_grey;
				currentSearchBackgroundResId = R.drawable.round_rect_grey_lv2_border_transparent_bg;
				btnSearch.setCompoundDrawablesWithIntrinsicBounds(currentIconResId, 0, 0, 0);
				btnSearch.setBackgroundResource(currentSearchBackgroundResId);
				currentColorSearch = host.colorTextSearchDark;
				btnSearch.setTextColor(currentColorSearch);
				currentColorJourney = colorJourney[1];
				btnJourney.setTextColor(currentColorJourney);
			}else{
				// alpha grows with the scroll distance over the picture
				currentBackgroundColor = colorAlpha*(-delta)/boundary<<24 | colorBase;
				currentIconResId = R.drawable.icon_search_white;
				currentSearchBackgroundResId = R.drawable.round_rect_white_border_transparent_bg;
				btnSearch.setCompoundDrawablesWithIntrinsicBounds(currentIconResId, 0, 0, 0);
				btnSearch.setBackgroundResource(currentSearchBackgroundResId);
				currentColorSearch = host.colorTextLight;
				btnSearch.setTextColor(currentColorSearch);
				currentColorJourney = colorJourney[0];
				btnJourney.setTextColor(currentColorJourney);
			}
			barTop.setBackgroundColor(currentBackgroundColor);
		}
	}
}
