/*
 * Shows a selectable list of the plan host's cached destination cities and hands the chosen ones
 * back to the host. onCreate fills the adapter with unselected clones. onViewCreated takes any
 * cities stored in host.temp under this class's simple name, marks their matches selected and
 * moves them to the top, then restyles the host's title bar. Each selection change recounts the
 * selected items and relabels the action button. Pressing that button adds the selected cities to
 * host.selectedCities, records whether anything was new and pops back. The search button switches
 * the host to phase 3.
 */
package com.ixrivel.travel.plan;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixrivel.travel.R;

import elmevan.system.HSZEventListener;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.list.SynchronAdapter;

import java.util.ArrayList;

public class AddCityPhaseFragment extends PhaseFragment {
    ListView list;

    final AdapterImpl adapter = new AdapterImpl();

    private int pictureSize;

    private String nextTemplate;
    private AbsoluteSizeSpan spanActionTip;
    /**
     * Reused for each label build and emptied after use, so it is always empty when a build
     * starts.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    /**
     * Refreshed by updateHostAction. The action handler uses it to stop scanning early, so it must
     * be recounted after every selection change.
     */
    private int selectCount;//选中数量

    /**
     * Key in host.temp under which the action handler stores whether new cities were added; it is
     * set from outside this class.
     */
    String receiveDataTargetName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = getResources();

        pictureSize = res.getDimensionPixelSize(R.dimen.plan_phase_select_city_item_picture_size);
        nextTemplate = res.getString(R.string.plan_build_add_city_action);
        spanActionTip = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.text_micro));

        PlanActivity host = getPlanActivity();

        // Holds the host's list lock while copying, so the list cannot change mid-iteration.
        synchronized (host.cacheDestinationCities) {
            for (PlanCity i : host.cacheDestinationCities) {
                // Working on clones keeps selection changes here away from the host's cached
                // cities.
                PlanCity cloneObj = (PlanCity) i.clone();
                cloneObj.isSelected = false;

                adapter.add(cloneObj);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Resources res = host.getResources();

        int dividerHeight = res.getDimensionPixelSize(R.dimen.divider);

        FrameLayout rootContaner = new FrameLayout(host);
        root = rootContaner;

        list = new ListView(host);
        list.setDivider(res.getDrawable(R.color.divider));
        list.setDividerHeight(dividerHeight);
        list.setSelector(android.R.color.transparent);
        //列表缓存背景颜色设置为透明
        list.setCacheColorHint(android.graphics.Color.TRANSPARENT);
        list.setAdapter(adapter);
        rootContaner.addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return root;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Casts the inherited host field, because temp and selectedCities belong to PlanActivity.
        PlanActivity host = (PlanActivity) this.host;
        String dataKey = getClass().getSimpleName();

        ArrayList<PlanCity> adds = host.temp.getParcelableArrayList(dataKey);
        if (adds != null) {
            // Removing the key means each delivery is applied only once, not again on a later view
            // creation.
            host.temp.remove(dataKey);

            synchronized (adapter) {
                // Walking backwards and inserting each match at index 0 keeps the matches in their
                // original order. Example: adds [A, B] with adapter [C, A, B]. B moves first,
                // giving [B, C, A]; then A moves, giving [A, B, C].
                for (int i = adds.size() - 1; i >= 0; i--) {
                    PlanCity addTarget = adds.get(i);

                    // Cities that are not in the list are skipped.
                    int index = adapter.indexOf(addTarget);
                    if (index != -1) {
                        PlanCity moveTarget = adapter.get(index);
                        moveTarget.isSelected = true;
                        adapter.remove(index);
                        adapter.add(0, moveTarget);
                    }
                }
            }
        }

        updateHostActivity();
    }

    private final View.OnClickListener onHostClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            // Ignores clicks once the fragment is detached or when the activity is not a
            // PlanActivity.
            if (!isDetached() && getActivity() instanceof PlanActivity) {
                PlanActivity host = (PlanActivity) getActivity();
                if(v==host.btnAction){
                    boolean isDataChanged = false;
                    // With nothing selected, nothing is written to host.temp and the fragment just
                    // pops.
                    if(selectCount > 0) {
                        synchronized (adapter) {
                            int size = adapter.getCount();
                            int selected = 0;
                            for (int i = 0; i < size; i++) {
                                PlanCity itemData = adapter.get(i);
                                // add's result counts only insertions that changed the collection.
                                // Cities already present neither set isDataChanged nor raise
                                // selected.
                                if (itemData.isSelected && host.selectedCities.add(itemData)) {
                                    isDataChanged = true;
                                    selected++;
                                }

                                // Stops after selectCount new additions. If some selected cities
                                // were already present, selected never reaches selectCount and the
                                // scan runs to the end.
                                if (selected >= selectCount) {
                                    break;
                                }
                            }
                        }

                        host.temp.putBoolean(receiveDataTargetName, isDataChanged);
                    }

                    getFragmentManager().popBackStack();
                }else if(v==host.btnSearch){
                    // Passes this class's simple name, the same string onViewCreated uses as its
                    // host.temp key.
                    host.setPhase(3, AddCityPhaseFragment.class.getSimpleName());
                }
            }
        }
    };
    //修改宿主UI
    void updateHostActivity(){
        // Does nothing when no PlanActivity is attached.
        PlanActivity host = getPlanActivity();
        if(host!=null){
            ViewTools.setViewVisibility(host.barTitle,View.VISIBLE);
            ViewTools.setViewVisibility(host.txtTitle,View.VISIBLE);
            ViewTools.setViewVisibility(host.txtSubTitle,View.GONE);
            ViewTools.setViewVisibility(host.btnSearch,View.VISIBLE);
            // Search and action share one listener, which tells the two buttons apart by identity.
            host.btnSearch.setOnClickListener(onHostClickListener);
            ViewTools.setViewVisibility(host.btnSkip, View.GONE);
            // Clearing skip's listener detaches any handler that another phase set on the shared
            // button.
            host.btnSkip.setOnClickListener(null);
            ViewTools.setViewVisibility(host.btnAction, View.VISIBLE);
            host.btnAction.setTextColor(getResources().getColor(R.color.white));
            host.btnAction.setBackgroundResource(R.color.main);
            host.btnAction.setOnClickListener(onHostClickListener);
            updateHostAction();
            ViewTools.setViewVisibility(host.barPhase, View.GONE);
        }

    }

    /**
     * Recounts from scratch rather than tracking deltas, so the count is correct after any change
     * to isSelected.
     */
    void updateHostAction() {
        synchronized (adapter) {
            selectCount = 0;

            int size = adapter.getCount();
            for (int i = 0; i < size; i++) {
                PlanCity itemData = adapter.get(i);
                if (itemData.isSelected) {
                    selectCount++;
                }
            }

            PlanActivity host = getPlanActivity();
            if(host!=null) {
                if (selectCount == 0) {
                    host.btnAction.setText(nextTemplate);
                } else {
                    // Example: template "Add" with 3 selected gives "Add(3)". The smaller
                    // text_micro size is applied only to "(3)", from the template's length to the
                    // end.
                    builder.append(nextTemplate).append('(').append(String.valueOf(selectCount)).append(')');
                    builder.setSpan(spanActionTip, nextTemplate.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    host.btnAction.setText(builder);

                    // Clearing after setText lets the next call start from an empty builder.
                    builder.clearSpans();
                    builder.clear();
                }
            }
        }
    }

    /**
     * Adapter whose item views report selection changes back through onEvent.
     */
    private class AdapterImpl extends SynchronAdapter<PlanCity> implements HSZEventListener {

        @Override
        public synchronized View getView(int position, View convertView, ViewGroup parent) {
            SelectCityItemView itemView;
            if (convertView == null) {
                itemView = new SelectCityItemView(parent.getContext());
                // Set only when a view is created; recycled views already report to this adapter.
                itemView.selectEventListener = this;
                itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pictureSize));//高度为图片尺寸
            } else {
                itemView = (SelectCityItemView) convertView;//复用
            }

            PlanCity itemData = get(position);
            itemView.update(itemData);

            return itemView;
        }

        @Override
        public void onEvent(Object... params) {//选中状态变化时更新按钮
            updateHostAction();
        }
    }

}
