/*
 * Hosts six search-result tabs over one shared list: a row of tab labels with a sliding underline,
 * a divider, the result list with a shared footer, and an empty-result message. Each tab owns an
 * adapter in adapters, indexed by the TAB_ constants. setTab binds the selected adapter, the
 * footer and the click handler to the list, and fetches page 1 when that tab has no results or was
 * last searched with another keyword. search stores the keyword and fetches only the current tab
 * at once. The keyword, the current tab and five tabs' results survive recreation through the
 * saved Bundle.
 */
package com.ixrivel.travel.index.search;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.R;

import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

public class SearchTabsFragment extends BaseFragment {

	/**
	 * Tab indexes: each is both the position of a label in btnTabs and the slot of its adapter in
	 * adapters, so the two arrays must follow the same order.
	 */
	static final int TAB_DESTINATION = 0;
	static final int TAB_JOURNEY = 1;
	static final int TAB_TOPIC = 2;
	static final int TAB_QINGYOUJI = 3;
	static final int TAB_GOODS = 4;
	static final int TAB_USERS=5;
	/**
	 * Number of tabs; it sizes both arrays and divides the screen width, so textTabs must hold at
	 * least this many labels.
	 */
	private final int MAX_TAGS=6;
	/**
	 * The latest search text; each adapter compares its own keyword against it to decide whether
	 * to refetch.
	 */
	String keyword;
	int currentTab=TAB_DESTINATION;
	String[]textTabs;
	final BaseSearchAdapter<?>[]adapters=new BaseSearchAdapter[MAX_TAGS];
	private LinearLayout rootContainer;
	
	private View viewIndicator;
	private int tabWidth;
	private int tabHeight;
	private int indicatorWidth;
	private int indicatorMarginHorizontal;
	private int colorText;
	private int colorHighlightText;
	private ForegroundColorSpan spanHighlightText;
	private TextView[]btnTabs=new TextView[MAX_TAGS];
	private HSZFooterView viewFooter;
	private HSZSimpleListView<Parcelable>list;
	private TextView txtEmpty;
	private String templateEmpty;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources res=getResources();
		// Each tab gets an equal share of the screen width, e.g. 1080 px / 6 = 180 px, so tab i
		// starts at i*180 px.
		tabWidth=res.getDisplayMetrics().widthPixels/MAX_TAGS;
		tabHeight=res.getDimensionPixelSize(R.dimen.full_search_tabs_tab_bar_height);
		indicatorMarginHorizontal=res.getDimensionPixelSize(R.dimen.padding_large);
		indicatorWidth=tabWidth;
		colorText=res.getColor(R.color.text_black);
		colorHighlightText=res.getColor(R.color.text_highlight2);
		templateEmpty=res.getString(R.string.full_search_empty_template);
		spanHighlightText=new ForegroundColorSpan(colorHighlightText);
		textTabs=res.getStringArray(R.array.full_search_tabs);
		// Adapters are stored by constant rather than in order, and every slot from 0 to 5 is set
		// before setTab reads it.
		adapters[TAB_DESTINATION]=new DestinationAdapter(SearchTabsFragment.this);
		adapters[TAB_QINGYOUJI]=new QingyoujiAdapter(SearchTabsFragment.this);
		adapters[TAB_JOURNEY]=new JourneyAdapter(SearchTabsFragment.this);
		adapters[TAB_GOODS]=new GoodsAdapter(SearchTabsFragment.this);
		adapters[TAB_TOPIC]=new TopicAdapter(SearchTabsFragment.this);
		adapters[TAB_USERS]=new UserAdapter(SearchTabsFragment.this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Resources res=getResources();
		rootContainer=new LinearLayout(host);
		rootContainer.setOrientation(LinearLayout.VERTICAL);
		FrameLayout tabsContainer=new FrameLayout(host);
		tabsContainer.setBackgroundResource(R.color.white);
		rootContainer.addView(tabsContainer, ViewGroup.LayoutParams.MATCH_PARENT,tabHeight);
		int textSize=res.getDimensionPixelSize(R.dimen.text_pretty);
		FrameLayout.LayoutParams params;
		// Tabs are placed by left margin inside a FrameLayout, the same tabWidth steps setTab uses
		// to move the indicator.
		for(int i=0;i<btnTabs.length;++i){
			params=new FrameLayout.LayoutParams(tabWidth, tabHeight);
			params.leftMargin=i*tabWidth;
			params.gravity=Gravity.CENTER_VERTICAL;
			TextView tab=new HSZTextView(host);
			tab.setBackgroundColor(0);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(colorText);
			tab.setText(textTabs[i]);
			tab.setOnClickListener(onTabClickListener);
			tab.setSingleLine();
			tab.setGravity(Gravity.CENTER);
			tabsContainer.addView(tab, params);
			btnTabs[i]=tab;
		}
		// The underline is one tab wide and pinned to the bottom; only its left margin changes
		// later.
		params=new FrameLayout.LayoutParams(indicatorWidth,res.getDimensionPixelSize(R.dimen.tab_indicator_height), Gravity.BOTTOM);
		viewIndicator=new View(host);
		viewIndicator.setBackgroundColor(colorHighlightText);
		tabsContainer.addView(viewIndicator,params);
		View viewDivider=new View(host);
		viewDivider.setBackgroundColor(ContextCompat.getColor(host,R.color.divider));
		rootContainer.addView(viewDivider,ViewGroup.LayoutParams.MATCH_PARENT,1);
		// One footer serves every tab; setTab points it at the selected adapter each time.
		viewFooter=new HSZFooterView(host);
		viewFooter.setHideIfEmpty(true);
		list=new HSZSimpleListView<>(host);
		list.setSelector(android.R.color.transparent);
		list.setCacheColorHint(0);
		list.addFooterView(viewFooter);
        list.setDivider(res.getDrawable(R.color.divider));
        list.setDividerHeight(res.getDimensionPixelSize(R.dimen.divider));
		rootContainer.addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams paramsEmpty=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsEmpty.gravity=Gravity.CENTER_HORIZONTAL;
		paramsEmpty.topMargin=res.getDimensionPixelSize(R.dimen.full_search_tabs_empty_top_margin);
		txtEmpty=new HSZTextView(host);
		txtEmpty.setLineSpacing(res.getDimensionPixelSize(R.dimen.padding_default), 1);
		txtEmpty.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_medium));
		txtEmpty.setTextColor(colorText);
		txtEmpty.setGravity(Gravity.CENTER);
		txtEmpty.setText(templateEmpty);
		txtEmpty.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_prompting, 0, 0);
		txtEmpty.setCompoundDrawablePadding(res.getDimensionPixelSize(R.dimen.padding_super));
		// Stays hidden until showEmptyView swaps it with the list.
		txtEmpty.setVisibility(View.GONE);
		rootContainer.addView(txtEmpty, paramsEmpty);
		// root is the fragment's view field from BaseFragment.
		root=rootContainer;
		return root;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Only with a saved Bundle: restores the keyword, the tab and the results of five tabs.
		if(savedInstanceState!=null){
			keyword=savedInstanceState.getString("value");
			currentTab=savedInstanceState.getInt("index");
			// Key i belongs to tabs[i], and these pairs must match what onSaveInstanceState
			// writes; for example, param2 holds the TAB_QINGYOUJI list.
			String[]keys={"param1","param2","param3","param4","param5"};
			int[]tabs={TAB_DESTINATION,TAB_QINGYOUJI,TAB_JOURNEY,TAB_GOODS,TAB_TOPIC};
			for(int i=0;i<keys.length;++i){
				@SuppressWarnings("unchecked")
				ListDataWrapper<Parcelable>wrapper=(ListDataWrapper<Parcelable>) savedInstanceState.getParcelable(keys[i]);
				@SuppressWarnings("unchecked")
				BaseSearchAdapter<Parcelable>adapter=(BaseSearchAdapter<Parcelable>) adapters[tabs[i]];
				// Giving the adapter the saved keyword means setTab sees no keyword change, so a
				// restored tab with results is shown without fetching.
				adapter.keyword=keyword;
				adapter.page=wrapper.page;
				adapter.nextPage=wrapper.nextPage;
				adapter.total=wrapper.total;
				adapter.clear();
				adapter.addAll(wrapper.data);
			}
		}
		// Also runs on first creation, selecting the default or preset tab and fetching it if it
		// is empty.
		setTab(currentTab);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only five tabs are stored; the users tab comes back empty, and setTab fetches its page 1
		// when it is next selected.
		BaseSearchAdapter<?>adapter=adapters[TAB_DESTINATION];
		outState.putParcelable("param1", new ListDataWrapper<>(DestinationItem.class.getName(),adapter.page,adapter.nextPage,adapter.total,false,adapter.getAll()));
		adapter=adapters[TAB_QINGYOUJI];
		outState.putParcelable("param2", new ListDataWrapper<>(QingyoujiItem.class.getName(),adapter.page,adapter.nextPage,adapter.total,false,adapter.getAll()));
		adapter=adapters[TAB_JOURNEY];
		outState.putParcelable("param3", new ListDataWrapper<>(JourneyItem.class.getName(),adapter.page,adapter.nextPage,adapter.total,false,adapter.getAll()));
		adapter=adapters[TAB_GOODS];
		outState.putParcelable("param4", new ListDataWrapper<>(GoodsItem.class.getName(),adapter.page,adapter.nextPage,adapter.total,false,adapter.getAll()));
		adapter=adapters[TAB_TOPIC];
		outState.putParcelable("param5", new ListDataWrapper<>(TopicItem.class.getName(),adapter.page,adapter.nextPage,adapter.total,false,adapter.getAll()));
		outState.putString("value", keyword);
		outState.putInt("index", currentTab);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Only records the index; the tab bar and list follow on the next setTab, as in onViewCreated,
	 * where a saved index takes precedence.
	 */
	public void setCurrentTab(int index){
		currentTab=index;
	}
	
	private final OnClickListener onTabClickListener=new SyncOnClickListener(){
		@Override
		public void handleEvent(View v) {
			// Finds the clicked label by reference and selects its index.
			for(int i=0;i<btnTabs.length;++i){
				if(v==btnTabs[i])setTab(i);
			}
		}
	};
	
	private void setTab(int index){
		currentTab=index;
		for(int i=0;i<btnTabs.length;++i){
			btnTabs[i].setTextColor(i==index?colorHighlightText:colorText);
		}
		// The indicator moves by rewriting its left margin; for example, index 2 with 180 px tabs
		// gives 360 px.
		FrameLayout.LayoutParams params=(android.widget.FrameLayout.LayoutParams) viewIndicator.getLayoutParams();
		params.leftMargin=tabWidth*index;
		viewIndicator.setLayoutParams(params);
		BaseSearchAdapter<?>adapter=adapters[index];
		// Must be computed before adapter.keyword is overwritten below.
		boolean keywordChanged=!TextUtils.equals(adapter.keyword,keyword);
		// The empty message shows only for a tab that was searched before and got nothing; a
		// never-searched tab, whose keyword is null or empty, shows the list.
		if(adapter.isEmpty()&&!TextUtils.isEmpty(adapter.keyword)){
			showEmptyView();
		}else showListView();
		adapter.keyword=keyword;
		// Rebinds the shared footer to this adapter and restores the footer state that adapter
		// last reached.
		adapter.viewFooter=viewFooter;
		viewFooter.setAdapter(adapter);
		viewFooter.setState(adapter.footerState);
		ELog.w("State:"+adapter.footerState+" Page:"+adapter.page+"/"+adapter.nextPage);
		list.setAdapter((ListAdapter) adapter);
		list.setOnItemClickListener(adapter);
		// Tabs that already hold results for the current keyword are shown as they are and not
		// fetched again; a changed keyword fetches page 1 anew.
		if(adapter.isEmpty()||keywordChanged)adapter.obtainData(1);
	}
	
	/**
	 * Other tabs pick up the new keyword in setTab, which refetches them because their keyword
	 * differs. Before the fragment is added, only the keyword is stored, and the first setTab
	 * fetches.
	 */
	void search(String keyword){
		this.keyword=keyword;
		if(isAdded()){
			BaseSearchAdapter<?>adapter=adapters[currentTab];
			adapter.keyword=keyword;
			adapter.obtainData(1);
		}
	}

	/**
	 * Fills $1 with the keyword and $2 with the tab label, then colours the first match of the
	 * keyword. For example, the template '$2: no results for $1' with keyword 'rome' and label
	 * 'Topic' gives 'Topic: no results for rome', highlighted from 22 to 26. With an empty
	 * keyword, both views are left as they are.
	 */
	void showEmptyView(){
		if(!TextUtils.isEmpty(keyword)){
			String text=templateEmpty.replace("$1", keyword).replace("$2",textTabs[currentTab]);
			SpannableStringBuilder builder=new SpannableStringBuilder(text);
			int index=text.indexOf(keyword);
			builder.setSpan(spanHighlightText, index, index+keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			txtEmpty.setText(builder);
			ViewTools.setViewVisibility(list, View.GONE);
			ViewTools.setViewVisibility(txtEmpty, View.VISIBLE);
		}
	}
	
	void showListView(){
		ViewTools.setViewVisibility(list, View.VISIBLE);
		ViewTools.setViewVisibility(txtEmpty, View.GONE);
	}
}
