/*
 * Shows two product tabs, one for hot products and one for sorted products, for a place given by a
 * country id, a city id and a name. These values come from the starting intent or from saved
 * state. A ViewPager is driven by the inner adapter, which holds both fragments, adds each to the
 * FragmentManager on first display with the place values as arguments, and places the fragment's
 * root view in the pager. Tab clicks and page swipes both end in setCurrentTabState, which colors
 * the chosen label and moves a half-width indicator under it. currentFragment records the shown
 * page and is saved when the activity is recreated.
 */
package com.ixrivel.travel.product;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.travel.R;

import elmevan.system.BaseActivity;
import elmevan.widget.TitleBar;

import java.util.ArrayList;

public class TravelProductActivity extends BaseActivity implements View.OnClickListener {
	
	private TitleBar barTitle;
	private ViewPager viewpage;
	private TextView txtHot, txtSort;
	private View indicator;

	private AdapterImpl adapter;
	private int indicatorWidth;
	private int colorTxtChoosed, colorTxtDefault;
	public final int FRAGMENT_HOT = 0;
	public final int FRAGMENT_SORT = 1;
	
	private int countryId;
	private int cityId;
	private String placeName;	
	
	/**
	 * Index of the page being shown. Only onPageSelected and restored state change it, so tab
	 * clicks rely on setCurrentItem reporting the page change.
	 */
	private int currentFragment = FRAGMENT_HOT;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_product);
		
		// Two tabs, so the indicator spans half the screen; a 1080px-wide screen gives 540.
		indicatorWidth = getResources().getDisplayMetrics().widthPixels / 2;
		colorTxtDefault = getResources().getColor(R.color.text_black_lv1);
		colorTxtChoosed = getResources().getColor(R.color.background);
		barTitle = (TitleBar) findViewById(R.id.title_bar);
		txtHot = (TextView) findViewById(R.id.hot);
		txtSort = (TextView) findViewById(R.id.sort);
		indicator = findViewById(R.id.indicator);
		adapter = new AdapterImpl(getFragmentManager());
		viewpage = (ViewPager) findViewById(R.id.pager);
		viewpage.setAdapter(adapter);
		viewpage.setOnPageChangeListener(adapter);
		
		// Fragments already registered under their simple class name, as after recreation, are
		// reused instead of adding a second instance. The add order makes hot index 0 and sort
		// index 1, matching FRAGMENT_HOT and FRAGMENT_SORT.
		synchronized (adapter.data) {
			Fragment hot = getFragmentManager().findFragmentByTag(HotProductFragment.class.getSimpleName());
			Fragment sort = getFragmentManager().findFragmentByTag(SortProductFragment.class.getSimpleName());
			adapter.data.add(hot != null ? hot : new HotProductFragment());     // index 0
			adapter.data.add(sort != null ? sort : new SortProductFragment());    // index 1
			adapter.notifyDataSetChanged();
		}
		
		barTitle.getLeftImageView().setOnClickListener(this);
		txtHot.setOnClickListener(this);
		txtSort.setOnClickListener(this);
		
		// A fresh start reads the intent extras. Missing ids default to 0, and a null or empty
		// title becomes "", so the title replace below always gets a non-null string.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			countryId = intent.getIntExtra("country_id", 0);
			cityId = intent.getIntExtra("city_id", 0);
			placeName = intent.getStringExtra("title");
			if(TextUtils.isEmpty(placeName)) {
				placeName = "";
			}
		} else {
			currentFragment = savedInstanceState.getInt("index");
			countryId = savedInstanceState.getInt("country_id");
			cityId = savedInstanceState.getInt("city_id");
			placeName = savedInstanceState.getString("title");
		}
		
		// Applies tab styling for the default or restored index directly, so it does not depend on
		// the pager reporting a page change.
		setCurrentTabState(currentFragment);
		viewpage.setCurrentItem(currentFragment);
		String str = getResources().getString(R.string.travel_product_title);
		// The title resource holds a $1 placeholder that is replaced by the place name.
		barTitle.getTitleView().setText(str.replace("$1", placeName));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("index", currentFragment);
		outState.putInt("country_id", countryId);
		outState.putInt("city_id", cityId);
		outState.putString("title", placeName);
		super.onSaveInstanceState(outState);
	}
		
	/**
	 * Any id other than 0 selects the second tab. On a 1080px screen the indicator is 539px wide,
	 * at left margin 0 or 541, so it fills one half. The code assumes the indicator sits in a
	 * FrameLayout.
	 */
	private void setCurrentTabState(int fragmentId){
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicator.getLayoutParams();
		params.width = indicatorWidth - 1;
		params.height = 4;
		if(fragmentId == 0){
			txtHot.setTextColor(colorTxtChoosed);
			txtSort.setTextColor(colorTxtDefault);
			params.leftMargin = 0;
		} else {
			txtHot.setTextColor(colorTxtDefault);
			txtSort.setTextColor(colorTxtChoosed);
			params.leftMargin = indicatorWidth + 1;
		}
		indicator.setVisibility(View.VISIBLE);
		indicator.setLayoutParams(params);
	}
		
	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		// The back icon finishes with RESULT_CANCELED. A click on the tab already shown does
		// nothing.
		if(view == barTitle.getLeftImageView()) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}else if(view == txtHot){
			if(currentFragment != FRAGMENT_HOT){
				viewpage.setCurrentItem(FRAGMENT_HOT);
				setCurrentTabState(FRAGMENT_HOT);
			}
		}else if(view == txtSort){
			if(currentFragment != FRAGMENT_SORT){
				viewpage.setCurrentItem(FRAGMENT_SORT);
				setCurrentTabState(FRAGMENT_SORT);
			}
		}
	}
	
	/**
	 * Pager items are the fragments' root views, not the fragments. So isViewFromObject compares
	 * views, and destroyItem only detaches the view while the fragment stays added.
	 */
	private class AdapterImpl extends PagerAdapter implements ViewPager.OnPageChangeListener {
		
		private final ArrayList<Fragment> data = new ArrayList<Fragment>();
		private FragmentManager fragmentManager;
		
		public AdapterImpl(FragmentManager fragmentManager) {
			super();
			this.fragmentManager = fragmentManager;
		}
		
		@Override
		public int getCount() {
			return data.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		/**
		 * On first display the fragment is added without a container, tagged with its simple class
		 * name so onCreate can find it again. Its arguments are "data" = countryId, "index" =
		 * cityId and "title". executePendingTransactions runs the add at once, so getView is
		 * available just below.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment frag = data.get(position);
			if(!frag.isAdded()) {
				Bundle bundle = new Bundle();
				bundle.putInt("data", countryId);
				bundle.putInt("index", cityId);
				bundle.putString("title", placeName);
				FragmentTransaction fragTransaction = fragmentManager.beginTransaction();             
				frag.setArguments(bundle);
				fragTransaction.add(frag, frag.getClass().getSimpleName()).commitAllowingStateLoss();
				fragmentManager.executePendingTransactions();
			}
			
			// A view that still has a parent is not added again.
			if(frag.getView().getParent() == null) {
				container.addView(frag.getView());
			}
			
			return frag.getView();
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
		
		@Override
		public void onPageScrollStateChanged(int state) { }
		
		/**
		 * Calls onPause on the previous page's fragment and onResume on the new one when it is
		 * added. currentFragment must still hold the old index at this point, which is why it is
		 * updated afterwards.
		 */
		@Override
		public void onPageSelected(int position) {	
			data.get(currentFragment).onPause();
			if(data.get(position).isAdded()) {
				data.get(position).onResume();
			}
			currentFragment = position;
			setCurrentTabState(position);
		}
	}

	/**
	 * A null context is ignored. The extras use the keys that onCreate reads back.
	 */
	public static void start(Context context, int countryId, int cityId, String title) {
		if(context != null) {
			Intent intent = new Intent(context, TravelProductActivity.class);
			intent.putExtra("country_id", countryId);
			intent.putExtra("city_id", cityId);
			intent.putExtra("title", title);
			context.startActivity(intent);
		}
	}
	
}
