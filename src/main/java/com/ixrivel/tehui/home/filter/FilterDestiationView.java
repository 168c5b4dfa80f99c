/*
 * Shows a destination picker: a left list of groups whose selected entry fills a right list, plus
 * a search box that swaps both lists for one list of matches. updata loads the groups, picks a
 * default left entry, fills the right list and adds each group's items to a search pool. Typing or
 * the search button filters that pool, and clearing the box returns to the two linked lists.
 * searchFlag records which mode is showing, so getOnePositionMessage and setSelected act on either
 * the search list or the right list. Adapter data, searchFlag and the visibility switches are
 * changed under one shared lock.
 */
package com.ixrivel.tehui.home.filter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.filter.IBaseSource;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.condition.Destination;
import com.ixrivel.travel.data.condition.DestinationItem;
import com.ixrivel.travel.data.condition.DestinationItemSingleChoose;
import com.ixrivel.travel.data.condition.DestinationSingleChoose;

import elmevan.system.BaseActivity;
import elmevan.util.ViewTools;
import elmevan.widget.HSZButton;
import elmevan.widget.HSZEditText;
import elmevan.widget.HSZTextView;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FilterDestiationView extends LinearLayout {

    
    private final AdapterImpl adapterLeft;
    private final AdapterImpl adapterRight;
    private final AdapterImpl adapterSearch;

    /**
     * Taken around reads and writes of adapter data and searchFlag in the public methods and both
     * listeners; being reentrant, the thread holding it can take it again without blocking.
     */
    private final Lock lock;
    private View containerSearch;
    private EditText input;
    private Button btnSearch;
    private LinearLayout listContainer;
    private ListView leftListView;
    private ListView rightListView;
    private ListView searchListView;
    private TextView txtSearchFail;
    private InputMethodManager inputManager;

    private DestinationItemSingleChoose allDestinationData;    //全部可搜索的目的地数据
    
    private boolean searchFlag;   //是否是搜索数据标志 true 为当前搜索数据， false 为当前是左右联动的数据
    
    /**
     * Resolved once here and reused by every row: black for normal text, the main color for
     * selected rows in adapters that show selection.
     */
    private int colorBlack;
    private int colorMain;

    private View.OnClickListener clickListener;    //Item 点击事件
    
    public FilterDestiationView(Context context) {
        this(context, null, 0);
    }

    public FilterDestiationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterDestiationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Left rows get the inner click listener and keep black text when selected; right and
        // search rows call the outside listener and switch to the main color when selected. The
        // last argument is an already resolved color that getView passes to setBackgroundColor.
        adapterLeft = new AdapterImpl(true, false, getResources().getColor(R.color.white));
        adapterRight = new AdapterImpl(false, true, getResources().getColor(R.color.grey_lv5));
        adapterSearch = new AdapterImpl(false,  true ,getResources().getColor(R.color.white));

        lock = new ReentrantLock();
        allDestinationData = new DestinationItemSingleChoose();
        searchFlag = false;

        // attachToRoot is true, so the layout's children are added to this LinearLayout and the
        // findViewById calls below can reach them.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tehui_home_filter_destination, this, true);

        Resources res = getResources();
        colorBlack = res.getColor(R.color.text_black);
        colorMain = res.getColor(R.color.main);
        inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        this.setBackgroundColor(getResources().getColor(R.color.background_grey));
        this.setOrientation(LinearLayout.VERTICAL);
        containerSearch = findViewById(R.id.search_container);
        input = (HSZEditText) findViewById(R.id.input);
        // textListener and innerClickListener are field initializers, which run before this
        // constructor body, so both are already set when attached here.
        input.addTextChangedListener(textListener);
        
        btnSearch = (HSZButton) findViewById(R.id.search);
        btnSearch.setOnClickListener(innerClickListener);

        listContainer = (LinearLayout) findViewById(R.id.list_container);

        leftListView = (ListView) findViewById(R.id.left_listview);
        leftListView.setDivider(getResources().getDrawable(R.color.divider));
        // The left and search lists get a 1px divider; the right list sets height 0, so its
        // divider drawable never shows.
        leftListView.setDividerHeight(1);
        leftListView.setAdapter(adapterLeft);

        rightListView = (ListView) findViewById(R.id.right_listview);
        rightListView.setDivider(getResources().getDrawable(R.color.divider));
        rightListView.setDividerHeight(0);
        rightListView.setAdapter(adapterRight);

        searchListView = (ListView) findViewById(R.id.search_listview);
        searchListView.setDivider(getResources().getDrawable(R.color.divider));
        searchListView .setDividerHeight(1);
        searchListView.setAdapter(adapterSearch);
        
        txtSearchFail = (TextView) findViewById(R.id.tip);
        // The no-match tip starts hidden; only a search with no hits shows it.
        txtSearchFail.setVisibility(GONE);
    }

    /**
     * Reuses the current params when present, or builds new ones. Either way width and height are
     * set and the params applied, so the view is laid out again at the given size.
     */
    public void setLayoutParams(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    public void setSearchBarInVisible() {
        ViewTools.setViewVisibility(containerSearch, View.GONE);
    }

    /**
     * 初始化目的地数据
     * @param data destination 数据 
     */
    public void updata(DestinationSingleChoose data) {
        // A null source leaves the lists and the search pool as they were.
        if (data == null) {
            return ;
        }

        final Lock l = lock;
        l.lock();
        try {
            // When no left entry is selected and the list is not empty, one is picked as the
            // default. Example: entries [areaId-0, A, B] with none selected gives A; [A, B] gives
            // A; a list holding only areaId-0 selects that entry.
            adapterLeft.setData(data);
            if ((adapterLeft.data.getselectedList() == null || adapterLeft.data.getselectedList().size() == 0) && adapterLeft.data.getListData().size() > 0) {
                DestinationItem tmpData = adapterLeft.data.getListData().get(0);
                if ("areaId".equals(tmpData.type) && "areaId-0".equals(tmpData.getDataId()) && adapterLeft.data.getListData().size() > 1) {
                    DestinationItem currData = adapterLeft.data.getListData().get(1);
                    currData.setSelected(true);;
                } else {
                    DestinationItem currData = adapterLeft.data.getListData().get(0);
                    currData.setSelected(true);;
                }
            }
            
            // Each selected left entry that is a Destination puts its items into the right list.
            // If several are selected, the last one in list order wins.
            DestinationItem currData;
            for (int i = 0; i < adapterLeft.data.getListData().size(); i ++) {
                currData = adapterLeft.data.getListData().get(i);
                if (currData.isSelected()) {
                    if (currData instanceof Destination) {
                        adapterRight.setData(((Destination) currData).getItem());
                        adapterRight.notifyDataSetChanged();
                    }
                }
            }

            // Left is refreshed after the default pick, so its rows show the selection made above.
            adapterLeft.notifyDataSetChanged();

            List<DestinationItem> tempItems;
            // Every left entry is read as a Destination here, so any other DestinationItem type
            // throws ClassCastException.
            for (int i = 0; i < data.getListData().size(); i ++) {      // 构造搜索数据
                tempItems = data.getListData().get(i).getItem().getListData();
                // Items of a group that are already held are skipped, and the rest are
                // appended. Repeating updata with the same data adds nothing.
                for (int j = 0; j < tempItems.size(); j ++) {
                    if (!allDestinationData.getListData().contains(tempItems.get(j))) {
                        allDestinationData.getListData().add(tempItems.get(j));
                    }
                }
            }
        } finally {
            l.unlock();
        }
    }

    /**
     * 获取当前显示界面的数据模型
     * @param position 对应 View的 position
     */
    public DestinationItem getOnePositionMessage(int position) {
        // Reads from the search list while searching, otherwise from the right list. Returns null
        // when that adapter has no data yet, for example before the first updata.
        DestinationItem item = null;

        final Lock l = lock;
        l.lock();
        try {
            if (searchFlag) {
                if (adapterSearch.data == null) {
                    return null;
                }
                item = adapterSearch.data.getOnePositionData(position);
            } else {
                if (adapterRight.data == null) {
                    return null;
                }

                item = adapterRight.data.getOnePositionData(position);
            }
        } finally {
            l.unlock();
        }

        return item;
    }

    /**
     * 设置当前右边的 View 总的选中状态
     * @param position
     */
    public void setSelected(int position) {
        final Lock l = lock;
        l.lock();
        try {
            // Selection goes to whichever list is on screen, and then that adapter is refreshed so
            // getView recolors the selected rows.
            if (searchFlag) {
                if (adapterSearch.data == null) {
                    return ;
                }
                adapterSearch.data.setSelected(position, new Object[]{});
                adapterSearch.notifyDataSetChanged();
            } else {
                if (adapterRight.data == null) {
                    return ;
                }
                adapterRight.data.setSelected(position, new Object[]{});
                adapterRight.notifyDataSetChanged();
            }
        } finally {
            l.unlock();
        }
    }

    /**
     * 初始化状态
     */
    public void initState() {
        // Resets to the two linked lists. setText("") fires textListener's empty branch, which
        // clears searchFlag and hides the keyboard.
        listContainer.setVisibility(VISIBLE);
        txtSearchFail.setVisibility(GONE);
        leftListView.setVisibility(VISIBLE);
        rightListView.setVisibility(VISIBLE);
        searchListView.setVisibility(GONE);
        input.setText("");
    }
    
    /**
     * 设置 右边View的ItemClickListener
     */
    public void setItemOnclickListener(View.OnClickListener listener){
        // Used by right and search rows. It is read only when getView first builds a row.
        this.clickListener = listener;
    }
    
    /**
     * 搜索框事件
     */
    private final TextWatcher textListener = new TextWatcher(){

        @Override
        public void afterTextChanged(Editable s) {
            final Lock l = lock;
            l.lock();
            try {
                if (s.length() > 0) {
                    String input = s.toString();
                    // searchFlag is set before matching, so even a search with no hits stops
                    // getOnePositionMessage and setSelected from using the right list.
                    searchFlag = true;
                    DestinationItemSingleChoose templist = new DestinationItemSingleChoose();
                    if (allDestinationData == null) {
                        return ;
                    }
                    
                    // The query is lowercased with App.LOCALE, and isHit gets the same locale.
                    // isContain drops repeats, so each matching item appears once in the result.
                    input = input.toLowerCase(App.LOCALE);
                    for (int i = 0; i < allDestinationData.getListData().size(); i ++) {
                        DestinationItem item = allDestinationData.getListData().get(i);
                        if(item.isHit(input, App.LOCALE) && !templist.isContain(item)){
                            templist.getListData().add(item);
                        }
                    }

                    // With hits, only the search list shows. With none, for example text that no
                    // item matches, the whole list area is hidden and the tip is shown.
                    if (templist != null && templist.getListData().size() > 0) {
                        listContainer.setVisibility(View.VISIBLE);
                        txtSearchFail.setVisibility(View.GONE);

                        leftListView.setVisibility(View.GONE);
                        rightListView.setVisibility(View.GONE);
                        searchListView.setVisibility(View.VISIBLE);
                        adapterSearch.setData(templist);
                        adapterSearch.notifyDataSetChanged();
                    } else {
                        listContainer.setVisibility(View.GONE);
                        txtSearchFail.setVisibility(View.VISIBLE);
                    }
                } else if (s.length() == 0) {
                    // Here input is the EditText field, because the String of the same name is
                    // local to the other branch.
                    if (inputManager.isActive()) {
                        inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                    searchFlag = false;
                    txtSearchFail.setVisibility(View.GONE);
                    searchListView.setVisibility(View.GONE);

                    leftListView.setVisibility(View.VISIBLE);
                    rightListView.setVisibility(View.VISIBLE);
                    listContainer.setVisibility(VISIBLE);
                }
            } finally {
                l.unlock();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * 目的地列表适配器
     */
    private class AdapterImpl extends BaseAdapter {

        /**
         * The first two flags fix each adapter's click routing and selected-text color for all its
         * rows.
         */
        public AdapterImpl(boolean hasInnerClickListener, boolean hasSelectedState, int itemBackgroundColorRes) {
            this.hasInnerClickListener = hasInnerClickListener;
            this.hasSelectedState = hasSelectedState;
            this.itemBackgroundColorRes = itemBackgroundColorRes;
        }


        public void setData(IBaseSource<? extends DestinationItem> data) {
            this.data = data;
        }

        /**
         * setData stores the reference as given. It is null until the first setData, which
         * getCount and getItem treat as an empty list.
         */
        private IBaseSource<? extends DestinationItem> data;

        private boolean hasInnerClickListener;
        private boolean hasSelectedState;
        private int itemBackgroundColorRes;

        @Override
        public int getCount() {
            return data == null ? 0 : data.getListData().size();
        }

        @Override
        public DestinationItem getItem(int pos) {
            return data == null ? null : data.getListData().get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            TextView item;
            // A new row gets its size, padding, colors and click listener once. Recycled
            // convertView rows keep these, so a listener set later reaches only rows built after
            // that.
            if (convertView == null) {
                Resources res = getResources();
                item = new HSZTextView(parent.getContext());
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.height = res.getDimensionPixelSize(R.dimen.list_header_height_default);
                item.setLayoutParams(params);
                item.setGravity(Gravity.CENTER_VERTICAL);
                int padding = res.getDimensionPixelSize(R.dimen.padding_medium);
                item.setPadding(padding, 0, padding, 0);
                item.setBackgroundColor(itemBackgroundColorRes);
                item.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        res.getDimensionPixelSize(R.dimen.text_pretty));
                item.setTextColor(colorBlack);
                if (hasInnerClickListener) {
                    item.setOnClickListener(innerClickListener);
                } else {
                    item.setOnClickListener(clickListener);
                }
                
            } else {
                item = (TextView) convertView;
            }

            DestinationItem itemData = data.getListData().get(pos);
            item.setText(itemData.getText());
            // The tag holds the position, so the click handlers can map a row back to its entry in
            // data.
            item.setTag(pos);

            // Selected rows always get the grey_lv5 background. Only adapters built with
            // hasSelectedState also switch to the main text color, so left rows stay black.
            if (itemData.isSelected()) {
                item.setBackgroundColor(getResources().getColor(R.color.grey_lv5));
                if (hasSelectedState) {
                    item.setTextColor(colorMain);
                } else {
                    item.setTextColor(colorBlack);
                }
            } else {
                item.setBackgroundColor(itemBackgroundColorRes);
                item.setTextColor(colorBlack);
            }

            return item;
        }
    }


    /**
     * Handles the search button and left-list rows. The trace calls wrap the whole handler, and
     * the exit call sits in finally so it runs on every return path.
     */
    private final View.OnClickListener innerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            try {
                Context context = getContext();
                BaseActivity activity;
                // Nothing is done unless the context is a BaseActivity that is not finishing; that
                // activity is also needed to show the toast.
                if (context instanceof BaseActivity) {
                    activity = (BaseActivity) context;
                } else {
                    activity = null;
                }
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                
                if (v == btnSearch) {
                    final Lock l = lock;
                    l.lock();
                    try {
                        // Unlike the watcher, the text is trimmed first, so input of spaces only
                        // shows the toast instead of searching.
                        String str = input.getText().toString().trim();
                        if (TextUtils.isEmpty(str)) {
                            BaseActivity.showToast(activity, R.string.home_input_destination_tip, Toast.LENGTH_SHORT);
                        }else{
                            searchFlag = true;
                            DestinationItemSingleChoose templist = new DestinationItemSingleChoose();
                            if(allDestinationData == null) {
                                return ;
                            }
                            
                            // Same lowercasing and isHit matching as the watcher, applied to the
                            // trimmed text, with the same swap between the search list and the
                            // tip.
                            str = str.toLowerCase(App.LOCALE);
                            for (int i = 0; i < allDestinationData.getListData().size(); i ++) {
                                DestinationItem item = allDestinationData.getListData().get(i);
                                if(item.isHit(str, App.LOCALE)){
                                    templist.getListData().add(item);
                                }
                            }

                            if(templist != null && templist.getListData().size() > 0){
                                listContainer.setVisibility(View.VISIBLE);
                                txtSearchFail.setVisibility(View.GONE);
        
                                leftListView.setVisibility(View.GONE);
                                rightListView.setVisibility(View.GONE);
                                searchListView.setVisibility(View.VISIBLE);
                                adapterSearch.setData(templist);
                                adapterSearch.notifyDataSetChanged();
                            }else{
                                listContainer.setVisibility(View.GONE);
                                txtSearchFail.setVisibility(View.VISIBLE);
                            }
                        }
                    } finally {
                        l.unlock();
                    }
                    return ;
                }

                // Any view other than the button reaching here is a left row, whose tag holds the
                // position set in getView.
                final Lock l = lock;
                l.lock();
                try {
                    int pos = (Integer) v.getTag();
                    if (adapterLeft.data == null) {
                        return;
                    }
                    // The clicked entry becomes selected. If it is a Destination, the right list
                    // switches to its items; other entry types leave the right list unchanged.
                    adapterLeft.data.setSelected(pos, new Object[]{});
                    
                    DestinationItem currentDestination = adapterLeft.data.getOnePositionData(pos);
                    
                    adapterLeft.notifyDataSetChanged();
                    
                    if (currentDestination instanceof Destination) {
                        adapterRight.setData(((Destination) currentDestination).getItem());
                        adapterRight.notifyDataSetChanged();
                    }
                } finally {
                    l.unlock();
                }
            } finally {
                NBSEventTraceEngine.onClickEventExit();
            }
        }
    };
    
};
