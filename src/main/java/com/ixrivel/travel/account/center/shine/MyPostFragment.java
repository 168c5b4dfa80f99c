/*
 * Shows the user's own posted pictures in an expandable list, with a header for each month
 * followed by a header for each place, and each place's pictures laid out in rows of four square
 * thumbnails. A background task fetches pages, and its callback hands each result to parseData.
 * parseData flattens months and places into the shared data list, splits the pictures into rows
 * and expands every group. Load-more requests nextPage, a delete event reloads page 1, and the
 * total from each response is sent to the hosting activity. onCreateView must run before the first
 * request, because it sets the thumbnail size that every request carries.
 */
package com.ixrivel.travel.account.center.shine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.center.MyPostAndTopicActivity;
import com.ixrivel.travel.shine.ShineSingleActivity;
import com.ixrivel.travel.shine.event.ShineDeleteEvent;
import com.ixrivel.travel.shine.event.ShineEvent;
import com.ixrivel.travel.shine.wanfa.main.ShineApiController;
import com.ixrivel.travel.util.StringUtil;
import com.ixrivel.travel.util.ToastUtil;
import com.ixrivel.travel.widget.LoadMoreExpandableListView;
import com.ixrivel.travel.widget.YPSimpleFooterView;

import elmevan.event.HSZEventManager;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.BaseFragment;
import elmevan.util.ApiListResult;
import elmevan.util.ViewTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的发布
 */
public class MyPostFragment extends BaseFragment implements HSZEventManager.HSZEventHandler,
        LoadMoreExpandableListView.OnLoadMoreListener {

    /**
     * Number of thumbnails per child row; both the cell width computation and the row splitting in
     * parseData depend on it, so changing it reshapes every row.
     */
    protected final int COLUMNS = 4;

    protected TextView txtTitle;
    protected View btnBack;
    protected TextView btnAction;

    private LoadMoreExpandableListView listView;
    private YPSimpleFooterView viewFooter;

    protected ShineAdapter adapter = new ShineAdapter();
    private float density;
    private int coverWidth;
    private int padding;
    private int colorTime;
    private int colorTimeBg;
    private float spTime;
    private int heightTime;

    private int colorLoc;
    private int colorLocBg;
    private float spLoc;
    private int heightLoc;
    /**
     * page is the page last requested and tells parseData whether to replace or append; nextPage
     * comes from the server, where -1 means there is no further page.
     */
    private int page;
    private int nextPage;
    private int total;
    /**
     * Flattened list backing the adapter: each month header is followed by its place headers, and
     * only place groups carry child rows.
     */
    private List<GroupBean> data = new ArrayList<>();
    /**
     * Sent with every request and null until onCreateView runs, so no request may start before
     * that.
     */
    protected int[] coverSize;
    private ShineApiController.ObtainUserMonthPicListTask task = new ShineApiController.ObtainUserMonthPicListTask(this) {

        @Override
        protected void callback(ApiListResult<ShineListBean> result, Exception ex) {
            // Clears the list's loading state first, on success and on failure alike.
            listView.setLoadDone();

            BaseActivity activity = MyPostFragment.this.host;
            // A null result or any exception counts as failure: a toast appears only while the
            // activity is still alive, and the current data is left as it was.
            if (result == null || ex != null) {
                if (!activity.isFinishing()) {
                    ToastUtil.ypShow(activity, R.string.err_obtain_data);
                }
                return;
            }

            parseData(result);
            updateParentActivityTotal();
        }

    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so delete events reach handle for the
        // fragment's whole lifetime.
        BaseApplication.addEventHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Resources res = getResources();
        // Views are built once and kept in root, so a later call returns the same tree, while the
        // style values below are re-read each time.
        if (root == null) {
            FrameLayout view = new FrameLayout(host);
            root = view;
            initLoading();

            int width = res.getDisplayMetrics().widthPixels;
            padding = res.getDimensionPixelSize(R.dimen.padding_micro);
            // Four equal square cells with three gaps between them; for example, a 1080 px wide
            // screen with 4 px padding gives (1080 - 12) / 4 = 267 px.
            coverWidth = (width - padding * (COLUMNS - 1)) / COLUMNS;
            coverSize = new int[]{coverWidth, coverWidth};

            viewFooter = new YPSimpleFooterView(host);
            listView = new LoadMoreExpandableListView(host);
            adapter = new ShineAdapter();
            listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
            listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            listView.setDividerHeight(0);
            listView.addFooterView(viewFooter);
            listView.setAdapter(adapter);
            listView.setGroupIndicator(null);
            // Load-more stays off until parseData learns from a response that another page exists.
            listView.setCanLoadMore(false);
            listView.setLoadMoreListener(this);
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                    // Consuming the click stops the list from collapsing a group; groups are
                    // expanded in parseData instead.
                    return true;
                }

            });

            view.addView(listView, -1, -1);
        }

        // Header styles in pixels, cached for getGroupView; at density 3 a month header is 75 px
        // tall and a place header 120 px.
        density = res.getDisplayMetrics().density;

        colorTime = ContextCompat.getColor(host, R.color.text_black_grey);
        colorTimeBg = ContextCompat.getColor(host, R.color.grey_lv6);
        spTime = res.getDimension(R.dimen.text_pretty);
        heightTime = (int) (25 * density);

        colorLoc = ContextCompat.getColor(host, R.color.text_grey_dark);
        colorLocBg = Color.WHITE;
        spLoc = res.getDimension(R.dimen.text_medium);
        heightLoc = (int) (40 * density);

        viewFooter.update();

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fetches the first page only on a fresh start with nothing loaded, so a reused view tree
        // keeps its data.
        if (savedInstanceState == null && adapter.isEmpty()) {
            obtainData(1);
        }
    }

    private void obtainData(int page) {
        // Stored before the request so parseData can tell a reload of page 1 from an appended
        // page.
        this.page = page;
        task.obtainData(page, coverSize);
        viewFooter.setState(2);
    }

    @Override
    public void onDestroy() {
        BaseApplication.removeEventHandler(this);
        super.onDestroy();
    }

    @Override
    public void loadMore(LoadMoreExpandableListView view) {
        // Continues from the page number the last response reported.
        obtainData(nextPage);
    }

    /**
     * Adapter over data: group positions map straight to data entries, and the children of a place
     * group are its rows of thumbnails.
     */
    private class ShineAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            GroupBean group = getGroup(groupPosition);
            // Month groups have a null list, so they report no children.
            return group.list == null ? 0 : group.list.size();
        }

        @Override
        public GroupBean getGroup(int i) {
            return data.get(i);
        }

        @Override
        public ChileBean getChild(int i, int i1) {
            GroupBean group = getGroup(i);
            return group.list.get(i1);
        }

        @Override
        public long getGroupId(int i) {
            return 0;
        }

        @Override
        public long getChildId(int i, int i1) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
            GroupBean group = getGroup(i);

            TextView txt;
            // Header views are recycled across both group types, so each branch below resets
            // color, size, height and drawable rather than relying on the recycled view.
            if (view == null) {
                txt = new TextView(host);
                view = txt;

                txt.setPadding((int) (15 * density), 0, 0, 0);
                txt.setGravity(Gravity.CENTER_VERTICAL);
                txt.setCompoundDrawablePadding((int) (5 * density));
            } else {
                txt = (TextView) view;
            }

            txt.setText(group.name);
            if (group.type == Type.time) {
                txt.setTextColor(colorTime);
                txt.setBackgroundColor(colorTimeBg);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, spTime);
                txt.setHeight(heightTime);
                txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                txt.setTextColor(colorLoc);
                txt.setBackgroundColor(colorLocBg);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, spLoc);
                txt.setHeight(heightLoc);
                txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_location_no_space_black, 0, 0, 0);

                // An empty place name gets a fixed placeholder label and no location icon.
                if (TextUtils.isEmpty(group.name)) {
                    txt.setText("未知位置");
                    txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }

            return view;
        }

        @Override
        public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
            ChileBean child = getChild(i, i1);

            ChildView cv;
            if (view == null) {
                cv = new ChildView(host);
                view = cv;
            } else {
                cv = (ChildView) view;
            }

            // Only the first row of a place is marked as top, so it sits flush under its header.
            cv.setData(child, i1 == 0);

            return view;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return false;
        }

    }


    private void parseData(ApiListResult<ShineListBean> result) {
        // The server's next page, which is -1 when there is none, drives both the load-more switch
        // and the footer state.
        nextPage = result.getNextPage();
        total = result.getTotal();

        listView.setCanLoadMore(nextPage != -1);
        viewFooter.setState(nextPage == -1 ? 1 : 0);

        // Page 1 replaces everything, which covers both the first load and the reload after a
        // delete; other pages append.
        if (page == 1) {
            data.clear();
        }

        List<ShineListBean> listTime = result.list;
        ShineListBean.PlaceBean loc;
        GroupBean group;
        ChileBean child;
        ChileBean cb;
        List<ShinePicBean> pics;
        List<ShinePicBean> cl;
        int count;

        // Each entry adds its own month header followed by one place header per place; headers are
        // not merged with ones already in data.
        for (ShineListBean time : listTime) {
            String month = time.month;
            List<ShineListBean.PlaceBean> listLoc = time.list;

            group = new GroupBean();
            group.name = month;
            group.type = Type.time;
            data.add(group);

            for (ShineListBean.PlaceBean location : listLoc) {
                loc = location;

                group = new GroupBean();
                group.name = loc.placeName;
                group.type = Type.loc;
                group.list = new ArrayList<>();

                pics = loc.list;
                pics.size();
                count = 0;
                // split the pictures into rows of COLUMNS each
                cb = child = new ChileBean();
                group.list.add(child);
                cl = new ArrayList<>();
                cb.list = cl;

                // A fresh row opens right after every COLUMNS-th picture, so 9 pictures give rows
                // of 4, 4 and 1, while 8 pictures leave a trailing empty row.
                for (ShinePicBean pic : pics) {
                    cl.add(pic);
                    ++count;
                    if (count % COLUMNS == 0) {
                        cb = child = new ChileBean();
                        group.list.add(child);
                        cl = new ArrayList<>();
                        cb.list = cl;
                    }
                }
                // Drops that trailing empty row; with 8 pictures this leaves two full rows, and a
                // place with no pictures ends with no rows at all.
                if (cl.isEmpty()) {
                    group.list.remove(group.list.size() - 1);
                }
                data.add(group);
            }
        }
        adapter.notifyDataSetChanged();
        // Expands every group, since group clicks are consumed and nothing else would open them.
        for (int i = 0, n = adapter.getGroupCount(); i < n; ++i) {
            listView.expandGroup(i);
        }
    }

    /**
     * One thumbnail row holding up to COLUMNS pictures.
     */
    private class ChileBean {
        List<ShinePicBean> list;
    }

    /**
     * A header entry: a month has type time and a null list, and a place has type loc and a list
     * of rows.
     */
    private class GroupBean {
        String name;
        Type type;
        List<ChileBean> list;
    }

    enum Type {
        time, loc
    }

    /**
     * Row view with a fixed set of COLUMNS square image cells, created once and reused; setData
     * shows or hides cells to match the row.
     */
    private class ChildView extends LinearLayout {

        public ChildView(Context context) {
            super(context);

            init(context);
        }

        private void init(Context context) {
            setOrientation(HORIZONTAL);
            setBackgroundColor(context.getResources().getColor(R.color.white));

            ImageView iv;
            LayoutParams lp;
            for (int i = 0, n = COLUMNS; i < n; ++i) {
                iv = new ImageView(MyPostFragment.this.host);
                iv.setOnClickListener(picClickListener);
                lp = new LayoutParams(coverWidth, coverWidth);
                // Only the gaps between cells get a margin, matching the three gaps counted in
                // coverWidth.
                if (i != 0) {
                    lp.leftMargin = padding;
                }

                addView(iv, lp);
            }
        }

        private void setData(ChileBean bean, boolean isTop) {
            List<ShinePicBean> list = bean.list;

            // Rows after the first get top padding equal to the gap between columns.
            setPadding(0, isTop ? 0 : padding, 0, 0);

            ImageLoader loader = ImageLoader.getInstance();
            int size = list.size();
            for (int i = 0, n = COLUMNS; i < n; ++i) {
                ImageView iv = (ImageView) getChildAt(i);
                if (i < size) {
                    ViewTools.setViewVisibility(iv, View.VISIBLE);
                    ShinePicBean pic = list.get(i);
                    // ShinePicBean does not override equals, so this compares identity and reloads
                    // the image only when the cell now shows a different bean; the tag also feeds
                    // picClickListener.
                    if (!pic.equals(iv.getTag())) {
                        loader.displayImage(pic.path, iv, App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
                        iv.setTag(pic);
                    }
                } else {
                    // Cells past the row's size are hidden, which happens only on a place's last
                    // row.
                    ViewTools.setViewVisibility(iv, View.GONE);
                }
            }
        }

    }

    @Override
    public boolean handle(HSZEventManager.HSZEvent e) {
        // Only a ShineDeleteEvent whose type is 8 causes a reload from page 1.
        if (e instanceof ShineEvent && e.type == 8) {
            if (e instanceof ShineDeleteEvent) {
                //刷新列表
                obtainData(1);
            }
        }
        return false;
    }

    private void updateParentActivityTotal() {
        // Nothing is reported while host is null; otherwise the server total goes to the hosting
        // activity under this class's name.
        MyPostAndTopicActivity activity = host == null ? null : (MyPostAndTopicActivity) host;
        if (activity != null) {
            activity.updateTotal(getClass().getName(), total);
        }
    }

    /**
     * Last total from the server, or 0 before any response.
     */
    int getTotal() {
        return total;
    }

    private View.OnClickListener picClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // The tag is set in ChildView.setData, so it holds the picture shown in this cell.
            ShinePicBean pic = (ShinePicBean) v.getTag();
            //对应的ShineId
            int shineId = StringUtil.parseInt(pic.id);
            // Only a positive id opens the single post screen.
            if (shineId > 0) {
                ShineSingleActivity.start(host, shineId);
            }
            NBSEventTraceEngine.onClickEventExit();
        }

    };

    /**
     * Sets the activity used for views, toasts, navigation and total reporting.
     */
    public void setHost(BaseActivity activity) {
        host = activity;
    }

}
