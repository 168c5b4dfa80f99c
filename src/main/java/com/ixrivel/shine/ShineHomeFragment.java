/*
 * Builds a three-page home screen (dynamic, world, square) whose pages are pre-built SwipeListView
 * instances held by an inner pager adapter, with tab colors and a selection line updated in
 * onPageSelected. Tab geometry is computed once in onCreate and applied to each tab label and to
 * the selection line through setTabLayoutParams, so both share one width and offset. A broadcast
 * receiver registered in onCreate handles app-wide notifications: it updates items in the dynamic
 * list, opens the delete dialog or share panel, and feeds publish progress into the progress bar.
 * Saved state stores each page's data wrapper plus the current index, and targetPage carries the
 * page to open until a page is actually selected.
 */
package com.ixrivel.shine;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.shine.post.Post;
import com.ixrivel.shine.post.publish.PublishData;
import com.ixrivel.shine.post.publish.PublishProgressView;
import com.ixrivel.shine.post.publish.PublishService;
import com.ixrivel.shine.post.publish.PublishShareController;
import com.ixrivel.shine.search.SearchFragment;
import com.ixrivel.shine.square.Square;
import com.ixrivel.shine.square.SquareTabView;
import com.ixrivel.shine.topic.Info;
import com.ixrivel.travel.App;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.shine.publish.album.AlbumActivity;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.widget.LoadingPanelView;
import com.ixrivel.travel.widget.SharePanelView;

import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.util.ViewTools;
import elmevan.widget.dialog.ConfirmDialog;
import elmevan.widget.layer.BaseLayerView;
import elmevan.widget.layer.BottomLayerView;
import elmevan.widget.layer.CenterLayerView;

import java.io.File;
import java.util.ArrayList;

public class ShineHomeFragment extends BaseFragment implements View.OnClickListener,ViewPager.OnPageChangeListener {
    
	/**
	 * 动态
	 */
	public static final int PAGE_DYNAMIC = 0;
	/**
	 * 世界
	 */
	public static final int PAGE_WORLD = 1;
	/**
	 * 广场
	 */
	public static final int PAGE_SQUARE = 2;
	
	public static final int TYPE_SET_SCROLL_LISTENER = 1;
	
	
    //----------------------------------------------------------------------------------------------
	/*
	 * Fields
	 */
	private int widthTab;
	/**
	 * Left margin of the first tab, chosen so the three tabs, each widthTab wide, sit centered
	 * across the screen width.
	 */
	private int offsetTab;
	private int colorTextNormal;
	private int colorTextHighlight;
	private PagerAdapterImpl adapterPager;
	private ViewPager pager;
	private View viewSelectedLine;
	/**
	 * Bundle keys for the data wrappers of pages 0, 1 and 2; onSaveInstanceState writes them and
	 * onCreateView reads them back in the same order.
	 */
	private final String KEY_DATA_TAB1 = "tab1";
	private final String KEY_DATA_TAB2 = "tab2";
	private final String KEY_DATA_TAB3 = "tab3";
	/**
	 * Tab labels indexed by page number; onClick and onPageSelected match them by position, so
	 * index i must be pager page i.
	 */
	private TextView[] btnTabs = new TextView[3];
	private View btnCamera;
	private View btnSearchBar;
	private View btnDelete;
	/**
	 * Receives the finished publish data when a progress broadcast reports state 5.
	 */
	private PublishShareController publishController;
	/**
	 * 在系统重新的时候，得知的视图页面
	 */
	private int targetPage = -1;
	/**
	 * Bottom layer holding the share panel; while it is shown, back closes it first and the host's
	 * tab container stays hidden.
	 */
	private BottomLayerView layerShare;
	private ShareController controllerShare;
	private SharePanelView viewSharePanel;
	/**
	 * The bar keeps its own wanted visibility (getCurrentVisibility);
	 * updatePublishProgressVisibility turns that into the real visibility for the current page.
	 */
	private PublishProgressView viewPublishProgress;
	
	/**
	 * Created on the first delete request and reused for later posts.
	 */
	private ConfirmDialog dialogConfirm;
	
	//----------------------------------------------------------------------------------------------
    /*
     * Override
     */
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Setup runs only while no view exists, so geometry and the adapter are built once; the
	    // receiver below is registered on every call and paired with the unregister in onDestroy.
	    if(root == null){
	    	int width = getResources().getDisplayMetrics().widthPixels;
	    	widthTab = getResources().getDimensionPixelSize(R.dimen.shine_home_tab_width);
	    	// Example: width 1080 and widthTab 200 give (1080 - 600) / 2 = 240, so tabs start at
	    	// 240, 440 and 640.
	    	offsetTab = (width - widthTab * btnTabs.length) / 2;
	    	colorTextNormal = getResources().getColor(R.color.text_black);
	    	colorTextHighlight = getResources().getColor(R.color.background);
	    	
	    	adapterPager = new PagerAdapterImpl();
	    	// Lets the window resize when the soft keyboard opens.
	    	host.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    }
	    App.broadcast.registerReceiver(receiver, new IntentFilter("elmevan.system.BaseApplication.Notifcation"));
    }
	
	@SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		// The view tree is built only once; later calls reuse root and only repeat the posted page
		// selection, the publish resume and the share receiver registration.
		if(root == null){
			root = inflater.inflate(R.layout.shine_home, container, false);
			
			// Must follow inflation, because initLoading and initShare add their layers to root.
			initLoading();
			
			SwipeListView<?> swipeListView;
			
			initShare();
			viewPublishProgress = (PublishProgressView)root.findViewById(R.id.progress_bar);
			viewPublishProgress.setOnCompleteListener(onPublishComplete);
			
			btnCamera = root.findViewById(R.id.camera);
			btnCamera.setOnClickListener(this);
			
			btnSearchBar = root.findViewById(R.id.search_bar);
			btnSearchBar.setOnClickListener(this);
			
			TextView tab = (TextView)root.findViewById(R.id.dynamic);
			tab.setOnClickListener(this);
			// The index places the label at offsetTab + widthTab * index, the same rule that moves
			// the selection line.
			setTabLayoutParams(tab, 0);
			btnTabs[0] = tab;
			tab = (TextView)root.findViewById(R.id.world);
			tab.setOnClickListener(this);
			setTabLayoutParams(tab, 1);
			btnTabs[1] = tab;
			tab = (TextView)root.findViewById(R.id.square);
			tab.setOnClickListener(this);
			setTabLayoutParams(tab, 2);
			btnTabs[2] = tab;
			
			final int colorMain = getResources().getColor(R.color.background);
			
			// Insertion order defines the pages: 0 holds posts, 1 world infos, 2 squares, matching
			// the PAGE_ constants.
			swipeListView = new SwipeListView<Post>(host, new DynamicTabView(host));
			swipeListView.setLoadingLayer(layerLoading);
			swipeListView.setColorSchemeColors(colorMain);
			adapterPager.items.add(swipeListView);
			
			swipeListView = new SwipeListView<Info>(host, new WorldTabView(host));
			swipeListView.setLoadingLayer(layerLoading);
			swipeListView.setColorSchemeColors(colorMain);
			adapterPager.items.add(swipeListView);
			final int paddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);
			// The square page uses side padding, transparent dividers of paddingLarge height and
			// an empty header, so with header dividers enabled a gap also appears above the first
			// card.
			swipeListView = new SwipeListView<Square>(host, new SquareTabView(host));
			swipeListView.setLoadingLayer(layerLoading);
			swipeListView.setPadding(paddingLarge, 0, paddingLarge, 0);
			swipeListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
			swipeListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			swipeListView.setDividerHeight(paddingLarge);
			swipeListView.setHeaderDividersEnabled(true);
			swipeListView.addHeaderView(new View(host));
			swipeListView.setColorSchemeColors(colorMain);
			adapterPager.items.add(swipeListView);
			
			pager = (ViewPager)root.findViewById(R.id.pager);
			pager.setAdapter(adapterPager);
			pager.setOnPageChangeListener(this);
			
			viewSelectedLine = root.findViewById(R.id.selected_line);
			
			// A page set through setTargetPage before the view exists is kept; otherwise the page
			// comes from saved state or defaults to the dynamic page.
			if(targetPage == -1){
				if(savedInstanceState == null){
					targetPage = PAGE_DYNAMIC;
				}else{
					// Each page's data wrapper is restored before the pager shows it; the casts
					// rely on onSaveInstanceState having stored these wrappers under the same
					// keys.
					Parcelable wrapper = savedInstanceState.getParcelable(KEY_DATA_TAB1);
					SwipeListView<Parcelable> listView = (SwipeListView<Parcelable>)adapterPager.items.get(0);
					listView.onRetainInstanceState((ListDataWrapper<Parcelable>)wrapper);
					wrapper = savedInstanceState.getParcelable(KEY_DATA_TAB2);
					listView = (SwipeListView<Parcelable>)adapterPager.items.get(1);
					listView.onRetainInstanceState((ListDataWrapper<Parcelable>)wrapper);
					wrapper = savedInstanceState.getParcelable(KEY_DATA_TAB3);
					listView = (SwipeListView<Parcelable>)adapterPager.items.get(2);
					listView.onRetainInstanceState((ListDataWrapper<Parcelable>)wrapper);
					
					int page = savedInstanceState.getInt("index");
					if(targetPage == -1){
						targetPage = page;
					}
				}
			}
		}
		// Posted so it runs after the pager is attached; setCurrentItem on the page already shown
		// would not select it again, so onPageSelected is called directly to load data and
		// highlight the tab.
		pager.post(new Runnable() {
			@Override
            public void run() {
				if(targetPage == -1){
					return;
				}
				if(pager.getCurrentItem() == targetPage){
					onPageSelected(targetPage);
				}else{
					pager.setCurrentItem(targetPage);
				}
            }
		});
		// Resumes the bar from a publish already under way: state 2 is shown as a start (update
		// flag true, as for Publish.Start), state 6 as a progress update, and state 5 triggers the
		// completion reload.
		PublishData data = PublishService.data;
		if(data != null){
			if(data.state == 2){
				Intent intent = new Intent();
				intent.putExtra("data", data);
				viewPublishProgress.update(intent, true);
				viewPublishProgress.setCurrentVisibility(View.VISIBLE);
				updatePublishProgressVisibility();
			}else if(data.state == 6){
				Intent intent = new Intent();
				intent.putExtra("data", data);
				viewPublishProgress.update(intent, false);
				viewPublishProgress.setCurrentVisibility(View.VISIBLE);
				updatePublishProgressVisibility();
			}else if(data.state == 5){
				viewPublishProgress.onComplete();
			}
		}
		// Paired with unregisterReceiver in onDestroy.
		controllerShare.registerReceiver();
	    return root;
    }
	
	@Override
	public void onViewCreated(View view,Bundle savedInstanceState) {
	
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The "index" value becomes targetPage on restore.
		outState.putParcelable(KEY_DATA_TAB1, (((SwipeListView<?>)adapterPager.items.get(0)).getDataWrapper()));
		outState.putParcelable(KEY_DATA_TAB2, (((SwipeListView<?>)adapterPager.items.get(1)).getDataWrapper()));
		outState.putParcelable(KEY_DATA_TAB3, (((SwipeListView<?>)adapterPager.items.get(2)).getDataWrapper()));
		
		outState.putInt("index", pager.getCurrentItem());
	    super.onSaveInstanceState(outState);
	}
	
	@Override
    public boolean onBackPressed() {
		// Back closes the share layer first, then the loading layer, and reaches the base class
		// only when neither is shown.
		boolean dispatch = true;
		
		if(layerShare.isShown()){
			layerShare.hide();
		}
		else if(layerLoading.isShown()){
			layerLoading.hide();
		}
		else{
			dispatch = super.onBackPressed();
		}
		
	    return dispatch;
    }
	
	@Override
    public void onDestroy() {
		// Hiding the layer runs onShareHideListener, which restores the host's tab container.
		if (layerShare.isShown()) {
			layerShare.hide();
		}
		App.broadcast.unregisterReceiver(receiver);
		controllerShare.unregisterReceiver();
	    super.onDestroy();
    }
	//----------------------------------------------------------------------------------------------
    /*
     * Methods
     */
	private void setTabLayoutParams(View view,int tab){
		// The cast requires the view's parent to be a FrameLayout; the same rule positions both
		// the tab labels and the selection line.
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		((FrameLayout.LayoutParams)layoutParams).width = widthTab;
		((FrameLayout.LayoutParams)layoutParams).leftMargin = offsetTab + widthTab * tab;
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * 回到达到顶部
	 */
	public void toTop() {
		// Guards against calls before the view is built; scrolls the list of whichever page is
		// current.
		if (adapterPager != null && !adapterPager.items.isEmpty() && pager != null) {
			SwipeListView<Post> listView = ((SwipeListView<Post>) adapterPager.items.get(pager.getCurrentItem()));
			listView.toTop();
		}
	}
	
	/**
	 * 设置系统重启的时候，获得视图的位置
	 * @param targetPage
	 */
	public void setTargetPage(int targetPage) {
		// Read only by the runnable posted in onCreateView, and cleared by onPageSelected.
		this.targetPage = targetPage;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	
	}
	
	@Override
    public void onPageSelected(int position) {
		// Cleared so a later posted runnable does not jump back to an old target.
		targetPage = -1;
		setTabLayoutParams(viewSelectedLine, position);
		for(int i=0;i < btnTabs.length;i++){
			TextView tab = btnTabs[i];
			tab.setTextColor(i == position ? colorTextHighlight : colorTextNormal);
		}
		View item =  adapterPager.items.get(position);
		if(position == PAGE_DYNAMIC){
			btnSearchBar.setVisibility(View.GONE);
			updatePublishProgressVisibility();
			SwipeListView<Post> swipeListView = (SwipeListView<Post>)item;
			// Data is loaded only when the list is empty, so returning to a page keeps its content
			// instead of reloading page 1.
			if(swipeListView.isEmpty()){
				swipeListView.obtainData(1, true);
			}
			if(host!=null){
				App.backstage.addStatistics(App.backstage.statistics.shineTab(host.getApplicationContext(),"dynamic"));
			}
		}else if(position == PAGE_WORLD){
			// The search bar appears only on the world page.
			btnSearchBar.setVisibility(View.VISIBLE);
			updatePublishProgressVisibility();
			SwipeListView<Info> swipeListView = (SwipeListView<Info>)item;
			if(swipeListView.isEmpty()){
				swipeListView.obtainData(1, true);
			}
			if(host!=null){
				App.backstage.addStatistics(App.backstage.statistics.shineTab(host.getApplicationContext(),"world"));
			}
		}else if(position == PAGE_SQUARE){
			btnSearchBar.setVisibility(View.GONE);
			updatePublishProgressVisibility();
			SwipeListView<Info> swipeListView = (SwipeListView<Info>)item;
			if(swipeListView.isEmpty()){
				swipeListView.obtainData(1, true);
			}
			if(host!=null){
				App.backstage.addStatistics(App.backstage.statistics.shineTab(host.getApplicationContext(),"square"));
			}
		}
    }
	
	private void updatePublishProgressVisibility(){
		// The bar is visible only on the dynamic page and only when its wanted visibility is
		// VISIBLE; the inner checks skip redundant setVisibility calls.
		int nowVisibility = viewPublishProgress.getVisibility();
		int currentVisibility = viewPublishProgress.getCurrentVisibility();
		if(pager.getCurrentItem() == PAGE_DYNAMIC && currentVisibility == View.VISIBLE){
			if(nowVisibility != View.VISIBLE){
				viewPublishProgress.setVisibility(View.VISIBLE);
			}
		}else{
			if(nowVisibility != View.GONE){
				viewPublishProgress.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Pages are fixed views: instantiateItem attaches the stored view and destroyItem only
	 * detaches it, so a page keeps its list state when paged out.
	 */
	private class PagerAdapterImpl extends PagerAdapter{
		
		final ArrayList<View> items = new ArrayList<View>(4);
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View item = items.get(position);
			container.addView(item);
			return item;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	
	
	@Override
    public void onCancel(DialogInterface dialog) {
		// When a dialog is cancelled, any refresh spinner still running on the three lists is
		// stopped before the base handling.
		SwipeListView<Parcelable> swipeListView = (SwipeListView<Parcelable>)adapterPager.items.get(0);
		if(swipeListView.isRefreshing()){
			swipeListView.setRefreshing(false);
		}
		
		swipeListView = (SwipeListView<Parcelable>)adapterPager.items.get(1);
		if(swipeListView.isRefreshing()){
			swipeListView.setRefreshing(false);
		}
		
		swipeListView = (SwipeListView<Parcelable>)adapterPager.items.get(2);
		if(swipeListView.isRefreshing()){
			swipeListView.setRefreshing(false);
		}
		
		super.onCancel(dialog);
    }
	
	@Override
    protected void initLoading() {
		Resources res = getResources();
		// Example: width 1080 with a padding of 48 gives 1080 - 96 = 984 pixels for the loading
		// panel.
		widthLoading = res.getDisplayMetrics().widthPixels - res.getDimensionPixelSize(R.dimen.center_layer_target_horizontal_padding) * 2;
		heightLoading = ViewGroup.LayoutParams.WRAP_CONTENT;
		viewLoadingPanel = new LoadingPanelView(host);
		layerLoading = new CenterLayerView(host);
		layerLoading.setBackgroundResource(R.color.transparent_black_50p);
		layerLoading.setPlayAnimation(false);
		layerLoading.setVisibility(View.GONE);
		layerLoading.setTargetView(viewLoadingPanel,widthLoading,heightLoading);
		ViewGroup rootView = (ViewGroup)root;
		// The layer starts hidden without animation and covers the whole root when shown.
		rootView.addView(layerLoading,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    }
	
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// All app notifications share this action; the "action_type" extra selects the
			// handler.
			if ("elmevan.system.BaseApplication.Notifcation".equals(action)) {
				String type = intent.getStringExtra("action_type");
				if("com.ixrivel.travel.User.Regard".equals(type)){
					int id = intent.getIntExtra("id", -1);
					boolean state = intent.getBooleanExtra("state", false);
					// Follow, update and favour results are applied only to the dynamic list.
					SwipeListView<?> swipeListView = (SwipeListView<?>)adapterPager.items.get(0);
					swipeListView.updateItemInfo(3, id, state);
				}else if("com.ixrivel.shine.post.Post.Update".equals(type)){
					Post post = intent.getParcelableExtra("data");
					SwipeListView<?> swipeListView = (SwipeListView<?>)adapterPager.items.get(0);
					swipeListView.updateItemInfo(2, post);
				}else if("com.ixrivel.shine.post.Post.Favour".equals(type)){
					Post.FavourResult result = intent.getParcelableExtra("result");
					Post post = result.post;
					SwipeListView<?> swipeListView = (SwipeListView<?>)adapterPager.items.get(0);
					swipeListView.updateItemInfo(2, post);
				} else if ("com.ixrivel.shine.post.Post.DeleteConfirm".equals(type)) {
					Post post = intent.getParcelableExtra("data");
					if (post != null) {
						showDeletePostDialog(post.getId());
					}
				} else if ("com.ixrivel.shine.post.Post.DeleteConfirmHide".equals(type)) {
					if (dialogConfirm != null) {
						dialogConfirm.dismiss();
					}
				} else if ("com.ixrivel.shine.post.Post.Delete".equals(type)) {
					// The id defaults to 0 when the extra is missing, which the check ignores.
					int id = intent.getIntExtra("data", 0);
					if (id > 0) {
						deletePostById(id);
					}
				}else if("com.ixrivel.shine.post.ActionView.Share".equals(type)){
					// Only a resumed fragment reacts, and a share request while the panel is open
					// closes it instead.
					if(isResumed()){
						if(layerShare.isShown()){
							hideLayer(layerShare);
						}else{
							Post post = intent.getParcelableExtra("data");
							share(post);
						}
					}
				}else if ("com.ixrivel.shine.post.publish.Publish.Progress".equals(type)) {
					// When the update reports state 5, the pager moves to the dynamic page and the
					// result goes to publishController.
					PublishData data = viewPublishProgress.update(intent, false);
					ELog.w("Progress:");
					if(data != null && data.state == 5){
						ELog.e("Published");
						pager.setCurrentItem(PAGE_DYNAMIC);
						publishController.addShareData(data);
					}
				}else if("com.ixrivel.shine.post.publish.Publish.Start".equals(type)){
					// A new publish jumps to the dynamic page, marks the bar as wanted, then
					// applies visibility.
					pager.setCurrentItem(PAGE_DYNAMIC);
					viewPublishProgress.update(intent, true);
					viewPublishProgress.setCurrentVisibility(View.VISIBLE);
					updatePublishProgressVisibility();
				}else if("com.ixrivel.shine.post.publish.Publish.invalid".equals(type)){
					viewPublishProgress.update(intent, false);
					viewPublishProgress.setCurrentVisibility(View.VISIBLE);
					showToast(R.string.please_login, Toast.LENGTH_SHORT);
					LoginActivity.handleTokenInvalid();
				}else if ("com.ixrivel.travel.account.LoginActivity.Success".equals(type)) {
					// After login only the dynamic and world pages reload their first page.
					int page = pager.getCurrentItem();
					if(page == PAGE_DYNAMIC || page == PAGE_WORLD){
						View view = adapterPager.items.get(page);
						((SwipeListView<?>)view).obtainData(1, true);
					}
				}
			}
		}
	};
	
	private final View.OnClickListener deletePostDialogClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
			// Pressing OK without a signed-in user opens login and returns before dismissing;
			// otherwise the delete uses the id stored by showDeletePostDialog.
			if (v == dialogConfirm.getOk()) {
				if (App.SELF == null) {
					showToast(R.string.please_login, Toast.LENGTH_SHORT);
					LoginActivity.start(host);
					return;
				}
				Integer id = (Integer) dialogConfirm.getData();
				Post.delete(host, id, App.SELF.getToken());
			}
			// Either button dismisses the dialog and broadcasts the hide notice to other
			// listeners.
			dialogConfirm.dismiss();
			// notify
			Intent intent = App.createNotifyIntent("com.ixrivel.shine.post.Post.DeleteConfirmHide");
			App.broadcast.sendBroadcast(intent);
		}
	};
	
	private final View.OnClickListener shareClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
			Post post = (Post)viewSharePanel.getTag();
			// The tag holds a post only when share() enabled delete for the user's own post.
			if (v == btnDelete && post != null) {
				hideLayer(layerShare);
				showDeletePostDialog(post.getId());
			}
		}
	};
	
	private final PublishProgressView.OnCompleteListener onPublishComplete = new PublishProgressView.OnCompleteListener() {
		
		@Override
		public void onComplete() {
			// Reloads the first page of the current list after a publish completes, whether
			// reported by the bar or found in state 5 in onCreateView.
			if (adapterPager != null && !adapterPager.items.isEmpty() && pager != null) {
				SwipeListView<Post> swipeListView = (SwipeListView<Post>) adapterPager.items.get(pager.getCurrentItem());
				swipeListView.obtainData(1, true);
			}
		}
	};
	
	private final BaseLayerView.OnHideListener onShareHideListener = new BaseLayerView.DefaultOnHideListener() {
		
		@Override
		public void onHide() {
			// Restores the host's tab container that share() hid.
			MainActivity activity = (MainActivity) host;
			if (activity != null) {
				activity.setTabContainerVisibility(View.VISIBLE);
			}
		}
	};
	
	private void initConfirmDialog(Context context) {
		dialogConfirm = new ConfirmDialog(context);
		dialogConfirm.getTitle().setVisibility(View.VISIBLE);
		dialogConfirm.getTitle().setText(R.string.prompt);
		dialogConfirm.setCancelable(true);
	}
	
	private void showDeletePostDialog(int id) {
		// Listeners and the post id are set again on each show, so one dialog serves every post.
		if (dialogConfirm == null) {
			initConfirmDialog(host);
		}
		dialogConfirm.getContent().setText(R.string.delete_post_confirm);
		dialogConfirm.getOk().setOnClickListener(deletePostDialogClickListener);
		dialogConfirm.getCancel().setOnClickListener(deletePostDialogClickListener);
		dialogConfirm.setData(id);
		dialogConfirm.show();
	}
	
	private void deletePostById(int id) {
		// Removes the post from the dynamic list only while attached and signed in; the server
		// delete is sent from the dialog.
		if (host != null && App.SELF != null) {
			ELog.i("Delete:" + id);
			SwipeListView<?> swipeListView = (SwipeListView<?>) adapterPager.items.get(0);
			swipeListView.updateItemInfo(4, id);
		}
	}
	
	private void initShare() {
		// The delete button is an extra view in the share panel; share() toggles it per post.
		btnDelete = SharePanelView.createExtView(host, R.drawable.icon_share_delete,
		        R.string.delete);
		btnDelete.setOnClickListener(shareClickListener);
		
		controllerShare = new ShareController(host);
		viewSharePanel = new SharePanelView(host);
		viewSharePanel.setController(controllerShare);
		viewSharePanel.addExtView(btnDelete, -1, true);
		
		publishController = new PublishShareController(host);
		
		layerShare = new BottomLayerView(host);
		layerShare.setOnHideListener(onShareHideListener);
		layerShare.setBackgroundResource(R.color.transparent_black_50p);
		layerShare.setPlayAnimation(true);
		layerShare.setVisibility(View.GONE);
		layerShare.setTargetView(viewSharePanel);
		// The layer is added to root above the content, and the panel keeps a reference to it.
		ViewGroup rootView = (ViewGroup) root;
		rootView.addView(layerShare, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		viewSharePanel.setLayerView(layerShare);
	}
	
	private void share(Post post) {
		if (post != null) {
			// Delete is offered only when the signed-in user is the post's author.
			boolean delete = false;
			if (App.SELF != null) {
				if (App.SELF.getId() == post.getAuthorId()) {
					delete = true;
				}
			}
			if (delete) {
				viewSharePanel.setTag(post);
				ViewTools.setViewVisibility(btnDelete, View.VISIBLE);
			} else {
				ViewTools.setViewVisibility(btnDelete, View.GONE);
			}
			
			String content = post.getContent();
			// Empty post text falls back to the slogan.
			if(TextUtils.isEmpty(content)){
				content = host.getString(R.string.slogan);
			}
			Resources res = getResources();
			// Prefers the cached cover file's local path, otherwise passes the cover URL.
			File mCurrentPhotoFile = ImageLoader.getInstance().getDiskCache().get(post.getFirstCover());
			String url = post.getShareUrl();
			String path;
			if(mCurrentPhotoFile.exists()){
				path = mCurrentPhotoFile.getAbsolutePath();
			}else{
				path = post.getFirstCover();
			}
			// "$1" in both templates is replaced by the author's name.
			String textFirst = res.getString(R.string.share_template_first).replace("$1", post.getAuthor());
			String textSecond = res.getString(R.string.share_template_second).replace("$1", post.getAuthor());
			
			controllerShare.setFrom("shine_home_item", String.valueOf(post.getId()), "shinelist");
			
			controllerShare.addWeiboData(textFirst, content, url, path);
			controllerShare.addQZoneData(textFirst, content, url, path, 0);
			controllerShare.addQQSessionData(textSecond, content, url, path, 0);
			controllerShare.addWeixinSessionData(textSecond, content, url, path, 0);
			// The moments share uses the post text as title when present, else the second
			// template.
			controllerShare.addWeixinCircleData(TextUtils.isEmpty(post.getContent()) ? textSecond : post.getContent(), content, url, path, 0);
			
			// The tab container is hidden before the layer shows; the hide listener brings it
			// back.
			MainActivity activity = (MainActivity) host;
			if (activity != null) {
				activity.setTabContainerVisibility(View.GONE);
				showLayer(layerShare);
			}
			
		}
	}
	
	//----------------------------------------------------------------------------------------------
    /*
     * Interface
     */
	@Override
	public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
		// Search opens SearchFragment inside FragmentWrapperActivity with event and kindof set to
		// 0.
		if (v == btnSearchBar) {
			Bundle bundle = new Bundle();
			bundle.putInt("event", 0);
			bundle.putInt("kindof", 0);
			Intent intent = new Intent(host,FragmentWrapperActivity.class);
			intent.putExtra("fragment", SearchFragment.class.getName());
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			App.backstage.addStatistics(statistics());
		}else if(v == btnCamera){
			// The tap is counted before the login check, and a new publish is blocked while the
			// bar reports busy.
			App.backstage.addStatistics(App.backstage.statistics.shineAdd(host.getApplicationContext()));
			if(App.SELF == null){
				showToast(R.string.please_login, Toast.LENGTH_SHORT);
				LoginActivity.start(host);
			}else{
				if (viewPublishProgress.isBusying()) {
					showToast(R.string.shine_publish_busying, Toast.LENGTH_SHORT);
				} else {
					AlbumActivity.start(host, 2, null, false);
				}
			}
		}else if(v == btnTabs[0]){
			// setCurrentItem fires onPageSelected, which updates the tabs and loads data.
			pager.setCurrentItem(PAGE_DYNAMIC);
		}else if(v == btnTabs[1]){
			pager.setCurrentItem(PAGE_WORLD);
		}else if(v == btnTabs[2]){
			pager.setCurrentItem(PAGE_SQUARE);
		}
    }
	
	
	/**
	 * Builds the statistics event recorded when the search bar is tapped.
	 */
	public StatisticsBuilder statistics(){
		return App.backstage.statistics.statistics(host, "shine_world", "search_destination", "", "", -1);
	}
}
