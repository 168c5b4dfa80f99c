/*
 * Shows a filterable, paged list of points of interest that the user can mark for adding to the
 * journey being edited by JourneyEditAddPoiActivity. A load starts in onObtainData, which builds a
 * query from the activity and sends it to PoiSearchController. The search callback marks each
 * result as selected or already added to a day, keeps the wrapper in dataWrapper, and then asks
 * FavorCheckController for favorite states. Only when that check returns are the results handed to
 * the adapter. Filter events from EditAddPoiListFilterModule and returns from a point's detail
 * page trigger a reload or a favorite re-check.
 */
package com.ixrivel.travel.journey.edit.addpoi;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.edit.FavorCheckController;
import com.ixrivel.travel.journey.edit.addpoi.model.EditAddPoiListFilterModule;
import com.ixrivel.travel.journey.edit.addpoi.model.PoiAddBean;
import com.ixrivel.travel.journey.edit.addpoi.widget.PoiView;
import com.ixrivel.travel.journey.edit.util.BaseSearchAdapter;
import com.ixrivel.travel.poi.list.PoiSearchBuildRequestParams;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.event.HSZEventManager;
import elmevan.system.BaseApplication;
import elmevan.widget.HSZTextView;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class JourneyEditAddPoiListFragment extends BasePoiSearchFragment implements BaseSearchAdapter.HostInterface,
        PoiSearchAdapter.Callback,PoiView.OnPoiJumpOutListner,PoiView.OnPoiSelectedListner,
        HSZEventManager.HSZEventHandler {
    
    public FrameLayout containerRoot;
    public FrameLayout containerExtraFilter;
    public LinearLayout containerFilter;
    public JourneyEditAddPoiActivity activity;
    public HSZSimpleListView<PoiAddBean> list;
    /**
     * Built with the fragment; it is wired to this fragment in onCreateView and consulted for
     * filter events and back presses.
     */
    private EditAddPoiListFilterModule module = new EditAddPoiListFilterModule();
    private PoiSearchAdapter adapter;
    private PoiSearchController controllerSearch;
    private HSZTextView txtEmpty;
    /**
     * Last point the user opened from a list cell; it is never cleared, so every later resume
     * re-checks its favorite state.
     */
    private PoiAddBean currentJumpOutPoi;
    /**
     * Message codes handled in handleMessage; SHOW_TOAST carries the text to show in msg.obj.
     */
    private static final int SHOW_TOAST       = 0x1001;
    private static final int UPDATE_FAVOR     = 0x1002;
    private Handler          mHandler         = new Handler(this);
    /**
     * Holds the latest search result between the search callback and the favorite check, which
     * reads and then publishes it.
     */
    private ListDataWrapper<PoiAddBean> dataWrapper;
    private HSZFooterView viewFooter;
    
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        // Views and helpers are built only once; on later calls the retained root is returned as
        // is.
        if(root == null) {
            root = inflater.inflate(R.layout.journey_edit_add_poi_list,container,false);
            activity = (JourneyEditAddPoiActivity) getActivity();
            Resources res = getResources();
            int colorText = res.getColor(R.color.text_black);
            String templateEmpty = res.getString(R.string.journey_edit_add_poi_search_empty);
            //包括listview和筛选的主容器
            containerRoot = (FrameLayout)root.findViewById(R.id.rooter_view);
            //筛选栏
            containerFilter = (LinearLayout)root.findViewById(R.id.filter_container);
            //筛选内浮层
            containerExtraFilter = (FrameLayout)root.findViewById(R.id.container_extra);
            // searchCallback is a field initialized at construction, so it is already non-null
            // here.
            controllerSearch = new PoiSearchController(activity.requestFromType,searchCallback);
            adapter = new PoiSearchAdapter(this,this);
            
            // Hidden at first and given to the footer as its empty view, which decides when to
            // show it.
            txtEmpty = new HSZTextView(host);
            txtEmpty.setLineSpacing(res.getDimensionPixelSize(R.dimen.padding_default),1.0f);
            txtEmpty.setTextSize(TypedValue.COMPLEX_UNIT_PX,res.getDimensionPixelSize(R.dimen.text_medium));
            txtEmpty.setTextColor(colorText);
            txtEmpty.setGravity(Gravity.CENTER);
            txtEmpty.setText(templateEmpty);
            txtEmpty.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_prompting,0,0);
            txtEmpty.setCompoundDrawablePadding(res.getDimensionPixelSize(R.dimen.padding_super));
            txtEmpty.setPadding(0,res.getDimensionPixelSize(R.dimen.full_search_tabs_empty_top_margin),0,0);
            txtEmpty.setVisibility(View.GONE);
            
            viewFooter = new HSZFooterView(host);
            viewFooter.setEmptyView(txtEmpty);
            viewFooter.setAdapter(adapter);
            // Adapter and footer hold each other, so the adapter can drive the footer state as
            // pages load.
            adapter.setViewFooter(viewFooter);
            
            list = (HSZSimpleListView<PoiAddBean>)root.findViewById(R.id.list);
            // Pauses image loading while the list scrolls and while it flings.
            list.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,true));
            list.setDivider(new ColorDrawable(res.getColor(R.color.grey_lv5)));
            list.setDividerHeight(res.getDimensionPixelOffset(R.dimen.padding_small));
            list.setFooterDividersEnabled(false);
            list.addFooterView(viewFooter);
            list.setAdapter(adapter);
    
            adapter.setOnPoiSelectedListner(this);
            adapter.setOnPoiJumpOutListner(this);
    
            // The module must be attached to this fragment before it builds the filter bar views.
            module.onCreate(this);
            module.initFilterBarView();
        }
        // Registered on every call; onDestroyView removes it, which keeps the pair balanced even
        // when root is reused.
        BaseApplication.addEventHandler(this);
        return root;
    }
    
    @Override
    public void onViewCreated(View view,Bundle savedInstanceState) {
        module.updateFilterView();
        onObtainData(1);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void showEmptyView() {
    
    }
    
    @Override
    public void showListView() {
    
    }
    
    @Override
    public void onObtainData(int page) {
        PoiSearchController.Query query = activity.buildQuery(false);
        //附加一些筛选条件
        query.extraParams = PoiSearchBuildRequestParams.builderListFilterParams(activity.getSelectedPoiType());
        query.page = page;
        // All-types mode is on when no type is selected or its poiType is 0, e.g. a null type
        // gives 0 and true, while poiType 2 gives false.
        adapter.setAllFilterType(((activity.getSelectedPoiType() == null
                ? 0
                : activity.getSelectedPoiType().poiType) == 0) ? true : false);
        // The tag is null because this callback does not look at it.
        controllerSearch.searchPoi(query,null);
    }
    
    private PoiSearchController.SearchPoiCallback searchCallback = new PoiSearchController.SearchPoiCallback() {
        @Override
        public void onSearchPoiSucc(ListDataWrapper<PoiAddBean> wrapper,Object tag,int totalHotelCount) {
            //Set of selected place of interests
            Set<Integer> set = activity.getSelectedPoi();
            // 置灰的id和该poi应该加入的天数
            SparseArray<String> map = activity.getAddToDayMap();
            
            ArrayList<PoiAddBean> poiList=wrapper.data;
            // Results come back unmarked, so selection from the activity's set is applied here.
            for(PoiAddBean poi: poiList) {
                if(set.contains(poi.getId())) {
                    poi.setSelected(true);
                }
                // 把加入过行程的poi灰度在这里设定
                poi.set_addToDay(map.get(poi.getId()));
            }
            // Results are not shown yet; the favorite callback sets them on the adapter once the
            // check completes.
            dataWrapper = wrapper;
            
            List<PoiAddBean> list = wrapper.data;
            int size = list.size();
            String[] ids = new String[size];
            for(int i = 0; i < size; ++i) {
                PoiAddBean item = list.get(i);
                // Ids are sent as strings, e.g. id 42 becomes "42".
                ids[i] = "" + item.getId();
            }
            favorCheckController.queryFavoriteState(ids,BasePoiSearchFragment.QUERY_FAVOR_TAG_ON_OBTAIN_DATA);
            
        }
        
        @Override
        public void onError(String msg) {
            // Errors are posted through mHandler, so the toast and the footer reset run in
            // handleMessage on the handler's looper.
            mHandler.sendMessage(mHandler.obtainMessage(SHOW_TOAST,msg));
        }
        
        @Override
        public void onError(int msg) {
            mHandler.sendMessage(mHandler.obtainMessage(SHOW_TOAST,activity.getResources().getString(msg)));
        }
    };
    
    @Override
    public boolean handleMessage(Message msg) {
        
        switch(msg.what) {
            case SHOW_TOAST:
                // Footer state 0 is also set after a favorite refresh, so both paths end in the
                // same footer state.
                showToast(msg.obj.toString(),Toast.LENGTH_SHORT);
                viewFooter.setState(0);
                break;
            case UPDATE_FAVOR:
                adapter.notifyDataSetChanged(); //收藏状态更新
                viewFooter.setState(0);
                break;
            default:
                // Unknown message codes fall through to the base class.
                return super.handleMessage(msg);
        }
        
        return true;
    }
    
    @Override
    public void changeSearchQuery(int dayIndex) {
        onObtainData(1);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Only the one point last opened is re-queried, tagged so the callback updates the shown
        // rows in place.
        if(currentJumpOutPoi != null) {
            String[] ids = new String[]{currentJumpOutPoi.getId() + ""};
            favorCheckController.queryFavoriteState(ids,BasePoiSearchFragment.QUERY_FAVOR_TAG_ON_RESUME);
        }
    }
    
    @Override
    public void onDestroyView() {
        // Undoes the registration from onCreateView and hides any open filter layer before the
        // views go away.
        BaseApplication.removeEventHandler(this);
        module.hideAllLayer();
        super.onDestroyView();
    }
    
    @Override
    public boolean onBackPressed() {
        // The back press counts as handled only while the module reports a filter layer showing.
        return module.hasLayerShowing();
    }
    
    @Override
    public void onPoiJumpOut(PoiAddBean poi) {
        StatisticsUtil.statistics(StatisticsBuilder.JourneyEditAddPoiStatisticsType.addPoi_poiCellClick);
        currentJumpOutPoi = poi;
    }
    
    @Override
    public void onPoiSelected(PoiAddBean poi, boolean selected) {
        StatisticsUtil.statistics(StatisticsBuilder.JourneyEditAddPoiStatisticsType.changeLine_tableSelectPoi,
                "userMemberId-poiName", App.SELF.getId()+"-"+poi.getCnName());
        // Selection state itself is kept by the activity, which supplies the selected set for the
        // next search.
        activity.onPoiSelected(poi,selected);
    }
    
    private FavorCheckController favorCheckController = new FavorCheckController(
            new FavorCheckController.FavorCheckCallback() {
                @Override
                public void onFavorCheckDone(boolean succ,Set<Integer> ids,Set<Integer> allIds,Object tag) {
                    // The tag tells which caller started the check and decides which list gets
                    // updated.
                    int t = (Integer) tag;
                    if(t == BasePoiSearchFragment.QUERY_FAVOR_TAG_ON_OBTAIN_DATA) {
                        if(succ) {
                            List<PoiAddBean> poiList = dataWrapper.data;
                            for(PoiAddBean poi: poiList) {
                                // Only points the server answered for are changed, e.g. with
                                // allIds {3,5} and ids {5}, point 3 becomes not favorite, 5
                                // becomes favorite, and 7 keeps its value.
                                if(allIds.contains(poi.getId())) {
                                    poi.set_isFavor(ids.contains(poi.getId()));
                                }
                            }
                        }
                        // Set even when the check fails, so a failed favorite lookup still shows
                        // the search results.
                        adapter.setData(dataWrapper);
                    } else if(t == BasePoiSearchFragment.QUERY_FAVOR_TAG_ON_RESUME) {
                        if(succ) {
                            // Updates the adapter's current items directly, then posts
                            // UPDATE_FAVOR so the list redraws through the handler.
                            List<PoiAddBean> poiList = adapter.getAll();
                            if(poiList != null) {
                                for(PoiAddBean poi: poiList) {
                                    if(allIds.contains(poi.getId())) {
                                        poi.set_isFavor(ids.contains(poi.getId()));
                                    }
                                }
                            }
                            mHandler.sendEmptyMessage(UPDATE_FAVOR);
                        }
                    }
                }
            });
    
    @Override
    public boolean handle(HSZEventManager.HSZEvent event) {
        if(module != null) {
            // The module reports whether the event changed the filters; if so, the list reloads
            // from page 1.
            boolean needUpdateListData = module.handle(event);
            if(needUpdateListData) {
                onObtainData(1);
            }
    
        }
        // Always returns false, whether or not the event changed anything.
        return false;
    }
    
    public void updateCitySelectedState() {
        module.updateCityFilterState();
    }
    
    public void createFilterView() {
        // Rebuilds the filter bar from current state and reloads the first page, the same steps as
        // onViewCreated.
        module.updateFilterView();
        onObtainData(1);
    }
}
