/*
 * Drives a title bar that reacts to scrolling, passing the destination page's colors and icons to
 * AlphaTitleBarMoreController. It can also start one animation on a text view once scrolling
 * passes a second position. setOneAnimation arms that animation, and either onScroll overload then
 * starts it a single time.
 */
package com.ixrivel.travel.destination.detail;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.widget.controller.AlphaTitleBarMoreController;

public class DestinationScrollController extends AlphaTitleBarMoreController{
	
	
	private TextView withOneAnimationView;
	/**
	 * Starts true so neither onScroll override animates until setOneAnimation arms it. It is set
	 * back to true once the animation starts, so the animation plays once per arming.
	 */
	private boolean hasPlayAnimation = true;
	private int secondBoundry;
	private Animation animation;
	
	public DestinationScrollController(Resources res, View barTitle, int boundary, TextView txtTitle, View viewDivider, ImageView btnLeft, int[] leftIconResId, ImageView[] btnRight, int[] rightIconResId){
		// Each two-element array pairs a white with a black text color, and a transparent with a
		// divider color, for the superclass.
		super(barTitle, boundary,
				res.getColor(R.color.title_bar_background),
				
				txtTitle,
				new int[]{res.getColor(R.color.white), res.getColor(R.color.text_black)},
				
				viewDivider,
				new int[]{Color.TRANSPARENT, res.getColor(R.color.divider)},
				
				btnLeft,
				leftIconResId,
				
				btnRight,
				rightIconResId);
	}
	
	public void setOneAnimation(TextView view,int boundry,Animation animation){
		this.withOneAnimationView = view;
		this.secondBoundry = boundry;
		this.animation = animation;
		this.hasPlayAnimation = false;
	}	
	
	@Override
	public void onScroll(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		super.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
		if(!hasPlayAnimation){
			if(boundary > 0){
				if(firstVisibleItem - secondBoundry > 10){
					withOneAnimationView.startAnimation(animation);
					hasPlayAnimation = true;
				}
			}
		}
	}
	
	@Override
	public void onScroll(int y) {
		super.onScroll(y);
		if(!hasPlayAnimation){
			if(withOneAnimationView != null){
				if(boundary > 0){
					// Fires only when y exceeds secondBoundry by more than 10: with secondBoundry
					// 300, y 311 starts it and y 310 does not. It also needs the superclass
					// boundary to be positive.
					if(y - secondBoundry > 10){
						withOneAnimationView.startAnimation(animation);
						hasPlayAnimation = true;
					}
				}
			}
		}
	}
	
}
