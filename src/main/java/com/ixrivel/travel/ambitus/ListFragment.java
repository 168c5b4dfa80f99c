/*
 * Shows a paged list of Ambitus results with a load-more footer, fed by its host AmbitusActivity.
 * The activity pushes each page in through notifyDataSetChanged, which updates the adapter's page
 * counters and rows. When the footer asks for more rows, the adapter calls back into the activity
 * for the next page. A footer state set before the view exists is held in footerState and applied
 * when onCreateView builds the footer.
 */
package com.ixrivel.travel.ambitus;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.R;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;

import elmevan.system.BaseFragment;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

/**
 * 地图经纬区域列表
 */
public class ListFragment extends BaseFragment {

    /**
     * Adapter
     */
    final ResultAdapter adapter = new ResultAdapter();

    /**
     * ListView
     */
    private HSZSimpleListView<Ambitus> listResults;

    /**
     * FooterView
     */
    private HSZFooterView viewFooter;

    /**
     * 是否显示tag图标
     */
    private boolean isShowIcon;

    /**
     * 暂存状态
     */
    private int footerState = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Resources res = getResources();
        viewFooter = new HSZFooterView(host);
        // -1 means no pending state. A buffered state is applied once and then reset.
        if (footerState != -1) {
            viewFooter.setState(footerState);
            footerState = -1;
        }
        listResults = new HSZSimpleListView<Ambitus>(host);
        listResults.setCacheColorHint(res.getColor(R.color.white));
        listResults.setSelector(android.R.color.transparent);
        listResults.setDivider(res.getDrawable(R.color.divider));
        listResults.setDividerHeight(res.getDimensionPixelSize(R.dimen.divider));
        listResults.addFooterView(viewFooter);

        //绑定视图事件监听
        listResults.setOnItemClickListener(adapter);

        root = listResults;
        return root;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewFooter.setAdapter(adapter);
        listResults.setAdapter(adapter);
    }

    /**
     * Applies one page: when wrapper.isClear is set, the old rows are dropped first; otherwise the
     * new rows are appended. isShowIcon is stored before the refresh so that getView renders with
     * the new value. The footer goes to state 0, or that state is parked in footerState if the
     * view is not built yet.
     */
    void notifyDataSetChanged(ListDataWrapper<Ambitus> wrapper, boolean isShowIcon) {
        this.isShowIcon = isShowIcon;
        // Locks the adapter, the same monitor its synchronized getView and onItemClick use, so
        // rows are not read while they are being replaced.
        synchronized (adapter) {
            adapter.page = wrapper.page;
            adapter.nextPage = wrapper.nextPage;
            if (wrapper.isClear) {
                adapter.clear();
            }
            adapter.addAll(wrapper.data);
            adapter.notifyDataSetChanged();
            adapter.loaded();
            if (viewFooter == null) {
                footerState = 0;
            } else {
                viewFooter.setState(0);
            }
        }
    }

    void notifyDataSetChanged() {
        synchronized (adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets footer state 2, the same state onFooterLoad sets before requesting a page. If the view
     * does not exist yet, the state is buffered.
     */
    void loading() {
        if (viewFooter == null) {
            footerState = 2;
        } else {
            viewFooter.setState(2);
        }
    }

    /**
     * 结果列表Adapter
     */
    private class ResultAdapter extends HSZAbstractListViewAdapter<Ambitus> implements AdapterView.OnItemClickListener {

        @Override
        public synchronized View getView(int position, View convertView, ViewGroup parent) {
            ListItemView view;
            if (convertView == null) {
                view = new ListItemView(parent.getContext());
            }
            else {
                view = (ListItemView)convertView;
            }
            Ambitus data = get(position);
            view.update(position, data, isShowIcon);
            return view;
        }

        @Override
        public void onFooterLoad() {
            // Returns early when the fragment is detached or the activity is finishing, so no
            // request starts for a closing screen.
            AmbitusActivity host = (AmbitusActivity)getActivity();
            if (isDetached() || host.isFinishing()) {
                return;
            }
            // A nextPage of -1 means no further page. Otherwise the adapter asks for page + 1, for
            // example page 3 after page 2.
            if (nextPage != -1) {
                viewFooter.setState(2);
                host.obtainData(page + 1);
            }
        }

        @Override
        public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions at or past getCount fall on the footer row added to the list, so they are
            // ignored.
            if (position < getCount()) {
                Ambitus data = get(position);
                PoiDetailActivity.start(host, data.poiId, 1);
            }
        }
    }
}
