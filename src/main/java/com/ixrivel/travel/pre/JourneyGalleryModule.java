/*
 * Hosts a journey gallery and a logged-out placeholder in one FrameLayout and shows one or the
 * other depending on whether App.SELF is null. onCreateView builds the views once and sizes them
 * from the host's visible height. update pushes host.journeyDataSource and host.remarkTip into the
 * views. Gallery clicks and selections call back into the host to open details, start planning
 * screens, scroll the list or switch to recommendations.
 */
package com.ixrivel.travel.pre;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.plantrip.PlanActivity;
import com.ixrivel.travel.pre.gallery.GalleryPackageWidget;
import com.ixrivel.travel.rn.OrderActivity;

import elmevan.util.ViewTools;

public class JourneyGalleryModule extends elmevan.system.Module<PreTravelFragment> {

	FrameLayout root;
	int titleBarHeight;
	private GalleryPackageWidget panel;
	private PreTravelUnLoginView panelUnLogin;

	void onCreateView(LayoutInflater inflater) {
		final Context context = inflater.getContext();
		// root, panel and panelUnLogin are created only when still null, so a later onCreateView
		// reuses the same views.
		if (root == null) {
			root = new FrameLayout(context);
		}
		if (panel == null) {
			panel = new GalleryPackageWidget(context);
			panel.setItemClickListener(itemClickListener);
			panel.setItemSelectListener(itemSelectListener);
			// On the first global layout, the panel is resized to screen width by visible height
			// minus one, and the listener then removes itself so it runs once. The removal method
			// was renamed in API 16, hence the version check.
			panel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					if (host != null && !host.isDetached()) {
						final int width = host.getResources().getDisplayMetrics().widthPixels;
						final int height = host.getVisibleHeight() - 1;
						setPanelSize(width, height);
						if (Build.VERSION.SDK_INT >= 16) {
							panel.getViewTreeObserver().removeOnGlobalLayoutListener(this);  
					    } else {  
					    	panel.getViewTreeObserver().removeGlobalOnLayoutListener(this);  
					    }  
					}
				}
			});
			final int width = host.getResources().getDisplayMetrics().widthPixels;
			final int height = host.getVisibleHeight() - 1;
			// This initial size uses the same formula; the layout listener reapplies it once
			// layout has happened.
			root.addView(panel, width, height);
			ViewTools.setViewVisibility(panel, View.GONE);
		}
		
		if (panelUnLogin == null) {
			// The placeholder fills the visible height minus the title height and is pushed below
			// the title bar by topMargin.
			int height = host.getVisibleHeight() - host.getTitleHeight();
			panelUnLogin = new PreTravelUnLoginView(context);
			panelUnLogin.setImageSize(FrameLayout.LayoutParams.MATCH_PARENT, height);
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
			param.topMargin = context.getResources().getDimensionPixelSize(R.dimen.title_height);
			root.addView(panelUnLogin, param);
			ViewTools.setViewVisibility(panelUnLogin, View.GONE);
		}
		
		if (App.SELF == null) {
			ViewTools.setViewVisibility(panel, View.GONE);
			ViewTools.setViewVisibility(panelUnLogin, View.VISIBLE);
		} else {
			ViewTools.setViewVisibility(panel, View.VISIBLE);
			ViewTools.setViewVisibility(panelUnLogin, View.GONE);
		}
	}
	
	private GalleryPackageWidget.ItemClickListener itemClickListener = new GalleryPackageWidget.ItemClickListener() {

		@Override
		public void onItemClick(int position) {
			if (host != null && !host.isDetached()) {
				host.showJourneyDetail();
			}
		}

		@Override
		public void onPlanTripClick() {
			if (host != null && !host.isDetached()) {
				PlanActivity.start(host.getActivity(),false,0);
				PreTravelStatistics.preTravelPlanForEmptyPage(host.getActivity());
			}
		}

		@Override
		public void onPlanPersonalClick() {
			if (host != null && !host.isDetached()) {
				OrderActivity.startPrivateOrder(host.getActivity(), "general", null, null);
				PreTravelStatistics.preTravelPersonalPlanForEmptyPage(host.getActivity());
			}
		}

		@Override
		public void btnNextClick() {
			if (host != null && !host.isDetached()) {
				// Scrolls the host list to position 1, placed titleBarHeight pixels from the top.
				host.list.smoothScrollToPositionFromTop(1, titleBarHeight);
			}
		}
	};
	
	private GalleryPackageWidget.ItemSelectListener itemSelectListener = new GalleryPackageWidget.ItemSelectListener() {
	
		@Override
		public void onItemSelect(int position) {
			if (host != null && host.isAdded()) {
				host.update(position);
			}
		}

		@Override
		public void onFooterSelect() {
			if (host != null && host.isAdded()) {
				host.gallaryPage = 9;
				host.clearListView();
				host.updateRecommend();
			}
		}
	};

	void update() {
		if (host != null && !host.isDetached()) {
			if (App.SELF == null) {
				ViewTools.setViewVisibility(panel, View.GONE);
				ViewTools.setViewVisibility(panelUnLogin, View.VISIBLE);
			} else {
				ViewTools.setViewVisibility(panel, View.VISIBLE);
				ViewTools.setViewVisibility(panelUnLogin, View.GONE);
			}
				
			// panel and panelUnLogin are used without null checks, so onCreateView must have run
			// first.
			panel.setData(host.journeyDataSource);
			panelUnLogin.setRemarkTip(host.remarkTip);
		}
	}

	private void setPanelSize(int width, int height) {
		// The gallery is given the new height first; its layout params are then updated in place,
		// or created if it has none.
		panel.updateHeight(height);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) panel.getLayoutParams();
		if (params == null) {
			params = new FrameLayout.LayoutParams(width, height);
		} else {
			params.width = width;
			params.height = height;
		}
		panel.setLayoutParams(params);
	}

	public int getCurrentItem() {
		return panel.getSelection();
	}
	
	public void setCurrentItem(int position) {
		panel.setSelection(position);
	}
}
