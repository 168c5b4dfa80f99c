/*
 * Shows the cached round-trip cities and lets the user pick either the departure or the return
 * city, depending on mode. onViewCreated picks the title and label for the mode, loads the list
 * from host.cacheRoundtripCities and highlights the city the host already holds. A tap writes the
 * city's id and name into the host fields for that mode and pops the back stack. The back button
 * also pops it. mode survives recreation through the "param1" key.
 */
package com.ixrivel.travel.plan;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.plantrip.tripbuild.RoundtripCityItem;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;
import elmevan.widget.list.SynchronAdapter;

/**
 * Description:往返城市选择Fragment
 */
public class RoundtripCityPhaseFragment extends PhaseFragment
{
    /*
     * 离开
     */
    static final int MODE_DEPART = 0;
    /*
     * 返回
     */
    static final int MODE_BACK = 1;
    /**
     * Defaults to MODE_DEPART (0). Any other value is treated as the return mode.
     */
    int mode;
    private final AdapterImpl adapter = new AdapterImpl();
    private View btnBack;
    private TextView txtTitle;
    private TextView txtLabel;
    private ListView list;
    /**
     * Copied from the host in onViewCreated and used only to highlight rows; a tap leaves the page
     * instead of updating it.
     */
    private int selectedCityId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        root = inflater.inflate(R.layout.plan_phase_select_city, container, false);
        btnBack = root.findViewById(R.id.back);
        btnBack.setOnClickListener(onClickListener);
        txtTitle = (TextView) root.findViewById(R.id.title);
        txtLabel = (TextView) root.findViewById(R.id.label);
        list = (ListView) root.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(adapter);
        // Hides the host's shared bars because this layout has its own title and back button.
        updateHostActivity();
        initLoading();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        PlanActivity host = (PlanActivity) this.host;
        if (host != null)
        {
            // A saved mode overrides whatever value the field held before recreation.
            if (savedInstanceState != null)
            {
                mode = savedInstanceState.getInt("param1");
            }
            if (mode == MODE_DEPART)
            {
                txtTitle.setText(R.string.plan_phase_select_city_depart);
                txtLabel.setText(R.string.plan_phase_select_city_depart_label);
                selectedCityId = host.departCityId;
            }
            else
            {
                txtTitle.setText(R.string.plan_phase_select_city_back);
                txtLabel.setText(R.string.plan_phase_select_city_back_label);
                selectedCityId = host.backCityId;
            }
            // Refilled on every view creation, so changes to the host cache appear when the page
            // is shown again.
            adapter.clear();
            adapter.addAll(host.cacheRoundtripCities);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Must use the same key that onViewCreated reads.
        outState.putInt("param1", mode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Hides every host title, phase and button view except viewPhase1, and unwires the hidden
     * buttons so that another phase's listeners cannot fire. The phase label is set to the
     * country-selection text on phase_1.
     */
    void updateHostActivity()
    {
        PlanActivity host = getPlanActivity();
        if (host != null)
        {
            ViewTools.setViewVisibility(host.barTitle, View.GONE);
            ViewTools.setViewVisibility(host.txtTitle, View.GONE);
            ViewTools.setViewVisibility(host.txtSubTitle, View.GONE);
            ViewTools.setViewVisibility(host.btnSearch, View.GONE);
            host.btnSearch.setOnClickListener(null);
            ViewTools.setViewVisibility(host.btnSkip, View.GONE);
            host.btnSkip.setOnClickListener(null);
            ViewTools.setViewVisibility(host.btnAction, View.GONE);
            host.btnAction.setOnClickListener(null);
            ViewTools.setViewVisibility(host.barPhase, View.GONE);
            ViewTools.setViewVisibility(host.viewPhase1, View.VISIBLE);
            ViewTools.setViewVisibility(host.viewPhase2, View.GONE);
            ViewTools.setViewVisibility(host.viewPhase3, View.GONE);

            host.setPhaseName(R.string.plan_select_country, R.id.phase_1);
        }
    }

    //列表适配器
    private class AdapterImpl extends SynchronAdapter<RoundtripCityItem> implements AdapterView.OnItemClickListener
    {
        /**
         * Styling is applied only when a new row is created, while text and background are set on
         * every bind.
         */
        @Override
        public synchronized View getView(int position, View convertView, ViewGroup parent)
        {
            TextView itemView;
            if (convertView == null)
            {
                Resources res = getResources();
                int paddingHorizontal = res.getDimensionPixelSize(R.dimen.padding_large);
                int height = res.getDimensionPixelSize(R.dimen.long_item_height);
                itemView = new HSZTextView(parent.getContext());
                itemView.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
                itemView.setGravity(Gravity.CENTER_VERTICAL);
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
                itemView.setTextColor(res.getColor(R.color.text_black));
                itemView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        height));
            }
            else
            {
                itemView = (TextView) convertView;
            }
            RoundtripCityItem itemData = get(position);
            itemView.setText(itemData.name);
            // The background is set in both branches because a recycled row may still carry the
            // highlight from another city. If no id matches, no row is highlighted.
            if (itemData.id == selectedCityId)
            {
                itemView.setBackgroundResource(R.color.grey_lv3);
            }
            else
            {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
            return itemView;
        }

        /**
         * Does nothing without a host. Otherwise it stores the choice in the fields for the
         * current mode and returns to the previous screen.
         */
        @Override
        public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            PlanActivity host = getPlanActivity();
            if (host == null)
            {
                return;
            }
            RoundtripCityItem itemData = get(position);
            if (mode == MODE_DEPART)
            {
                host.departCityId = itemData.id;
                host.departCityName = itemData.name;
            }
            else
            {
                host.backCityId = itemData.id;
                host.backCityName = itemData.name;
            }
            getFragmentManager().popBackStack();
        }
    }

    private final View.OnClickListener onClickListener = new SyncOnClickListener()
    {
        @Override
        public void handleEvent(View v)
        {
            // btnBack is the only view given this listener, so other views are ignored.
            if (v == btnBack)
            {
                getFragmentManager().popBackStack();
            }
        }
    };

}
