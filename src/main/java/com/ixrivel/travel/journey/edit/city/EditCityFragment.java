/*
 * Lets the user edit a journey's itinerary as a vertical, draggable list of city rows placed
 * between a departure-city row and a return-city row. updateList(true) groups the Edit's days into
 * EditCityDay items and hands them to ListController. It then reuses, creates or removes row views
 * to match. Taps on the depart, back, add and days controls open selector screens, and their
 * results in onActivityResult change the Edit and rebuild the list. Deletes, day-count changes and
 * drops all rewrite data.days in the controller's order and renumber each day's index.
 */
package com.ixrivel.travel.journey.edit.city;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.filter.SingleChoose;
import com.ixrivel.filter.SingleSelectorActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.edit.Edit;
import com.ixrivel.travel.journey.edit.EditCity;
import com.ixrivel.travel.journey.edit.EditCityDay;
import com.ixrivel.travel.journey.edit.EditDay;
import com.ixrivel.travel.journey.edit.city.add.AddCitiesActivity;
import com.ixrivel.travel.journey.edit.city.add.AddCity;

import elmevan.system.BaseFragment;
import elmevan.widget.HSZScrollView;
import elmevan.widget.dragable.DragableLinearLayoutController;

import java.util.ArrayList;

public class EditCityFragment extends BaseFragment implements View.OnClickListener {
    
    // the depart view and the add button come before the city items, the back view after them
    private final int FIRST_ITEM_INDEX_OFFSET = 2;
    /**
     * Example: with three city items the list holds six children: depart at 0, the add button at
     * 1, items at 2 to 4 and the back view at 5.
     */
    private final int LAST_ITEM_INDEX_OFFSET = 1;
    
    private Edit data;
    private ArrayList<DefaultItemData> cities;
    /**
     * Day-count options 1 to 30 for the days selector, filled once when the view tree is first
     * built.
     */
    private final ArrayList<DefaultItemData> conditionDays = new ArrayList<>();
    /**
     * The item whose days button was tapped last; the REQUEST_CODE_SELECT_DAYS result is applied
     * to it.
     */
    private EditCityDay current;
    
    private ListController controller;
    
    private LinearLayout list;
    private HSZScrollView containerScroll;
    private SelectCityView viewSelectDepart;
    private SelectCityView viewSelectBack;
    private View btnAddCity;
    
    /**
     * These codes tell onActivityResult which selector a result came from.
     */
    private final int REQUEST_CODE_SELECT_DEPART = 1;
    private final int REQUEST_CODE_SELECT_BACK = 2;
    private final int REQUEST_CODE_SELECT_DAYS = 3;
    private final int REQUEST_CODE_ADD_CITY = 4;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tree is built only while root is null; later calls return the same tree as it
        // stands.
        if (root == null) {
            Resources res = getResources();
            
            // Each option's id is the day count as text, and onActivityResult parses it back with
            // Integer.parseInt. Example: id "5" with the template's "$1" replaced by "5".
            for (int i = 1; i <= 30; i++) {
                String day = String.valueOf(i);
                conditionDays.add(new DefaultItemData(day, res.getString(R.string.tian_template).replace("$1", day)));
            }
            
            // Shared by the depart and back selectors; onClick opens neither while this is null or
            // empty.
            cities = DefaultItemData.getCache("cond_fromcity");
            
            int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
            
            list = new LinearLayout(host);
            list.setOrientation(LinearLayout.VERTICAL);
            
            btnAddCity = inflater.inflate(R.layout.edit_city_add, null, false);
            btnAddCity.setOnClickListener(this);
            
            viewSelectDepart = new SelectCityView(host);
            viewSelectDepart.setPadding(0, paddingLarge, 0, paddingLarge);
            viewSelectDepart.setDepartMode();
            viewSelectDepart.setOnClickListener(this);
            
            viewSelectBack = new SelectCityView(host);
            viewSelectBack.setPadding(0, paddingLarge, 0, paddingLarge);
            viewSelectBack.setBackMode();
            viewSelectBack.setOnClickListener(this);
            
            // The index offsets rely on this child order: depart, add button, back. City rows are
            // inserted between the add button and the back view.
            list.addView(viewSelectDepart);
            list.addView(btnAddCity);
            list.addView(viewSelectBack);
            
            containerScroll = new HSZScrollView(host);
            containerScroll.addView(list);
            
            // The controller is given the offsets so its item indexes skip the fixed rows at both
            // ends.
            controller = new ListController(containerScroll, list);
            controller.setFirstItemIndexOffset(FIRST_ITEM_INDEX_OFFSET);
            controller.setLastItemIndexOffset(LAST_ITEM_INDEX_OFFSET);
            
            FrameLayout rootContainer = new FrameLayout(host);
            rootContainer.setPadding(paddingLarge, 0, paddingLarge, 0);
            rootContainer.addView(containerScroll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            
            root = rootContainer;
        }
        return root;
    }
    
    /**
     * With isRebuild the items are regenerated from data.days. With false, the row views are only
     * brought back in line with the controller's current items, as after a removal.
     */
    public void updateList(boolean isRebuild) {
        if (controller != null) {
            if (isRebuild) {
                controller.clear();
                controller.addAll(buildCityDayList());
                controller.notifyDataSetChanged();
            }
            
            int count = controller.size();
            
            // Existing rows at child i plus the offset are reused while there are enough;
            // otherwise a new row is inserted just before the back view. Example: 2 rows and 3
            // items give 5 children, so i 0 and 1 reuse children 2 and 3, and i 2 inserts at child
            // 4.
            for (int i = 0; i < count; i++) {
                // New rows need host as their Context, so the loop stops once the fragment has
                // none.
                if (host == null) {
                    return;
                }
                
                EditCityDayItemView item;
                if (i < list.getChildCount() - FIRST_ITEM_INDEX_OFFSET - LAST_ITEM_INDEX_OFFSET) {
                    item = (EditCityDayItemView) list.getChildAt(i + FIRST_ITEM_INDEX_OFFSET);
                } else {
                    item = createItemView();
                    list.addView(item, i + FIRST_ITEM_INDEX_OFFSET);
                }
                updateListItemView(item, i);
            }
            
            int itemsCount = list.getChildCount() - FIRST_ITEM_INDEX_OFFSET - LAST_ITEM_INDEX_OFFSET;
            
            // Surplus rows go in one call. Example: 4 rows and 2 items remove children 4 and 5,
            // which leaves the back view last.
            if (count < itemsCount) {
                list.removeViews(count + FIRST_ITEM_INDEX_OFFSET, itemsCount - count);
            }
            
            // Posted, so the scroll update runs after this call returns and the pending view
            // changes are handled.
            list.post(new Runnable() {
                
                @Override
                public void run() {
                    controller.updateScrollView();
                }
                
            });
        }
    }
    
    // groups consecutive days spent in the same single city into one item
    private ArrayList<EditCityDay> buildCityDayList() {
        ArrayList<EditCityDay> data = new ArrayList<EditCityDay>();
        
        EditCityDay current = null;
        
        // Example: days in cities [A], [A], [A,B], [B], [] become item A with 2 days, item A,B
        // with 1, item B with 1, and an item with no city and 1 day.
        for (EditDay day : this.data.days) {
            int count = day.cities.size();
            
            if (count == 1) {
                // A single-city day extends current only when current holds exactly one city with
                // the same id; otherwise it opens a new item.
                if ( current == null || current.cities.size() > 1 ||
                        (current.cities.size() == 1 && current.cities.get(0).id != day.cities.get(0).id) ) {
                    current = new EditCityDay();
                    current.cities.add(day.cities.get(0));
                    data.add(current);
                }
            } else if (count == 0 || count > 1) {
                current = new EditCityDay();
                current.cities.addAll(day.cities);
                data.add(current);
            }
            
            // Every day lands in exactly one item, so the items' days, taken in order, reproduce
            // data.days.
            current.days.add(day);
        }
        
        return data;
    }
    
    /**
     * Flattens the items in the controller's current order, which differs from data.days after a
     * drag or removal. Each day's index is rewritten to its new 0-based position, and callers then
     * replace data.days with this list.
     */
    private ArrayList<EditDay> buildDayList() {
        ArrayList<EditDay> days = new ArrayList<EditDay>();
        for (int i = 0, length = controller.size(); i < length; i++) {
            EditCityDay city = controller.get(i);
            days.addAll(city.days);
        }
        days.size();
        for (int i = 0; i < days.size(); i++) {
            EditDay day = days.get(i);
            day.index = i;
        }
        return days;
    }
    
    /**
     * Every row uses the one controller for delete and days clicks, drag-handle long-clicks and
     * drag events.
     */
    private EditCityDayItemView createItemView() {
        EditCityDayItemView item = new EditCityDayItemView(host);
        item.btnDelete.setOnClickListener(controller);
        item.btnDays.setOnClickListener(controller);
        item.btnDragable.setOnLongClickListener(controller);
        item.setOnDragListener(controller);
        return item;
    }
    
    /**
     * The first row hides its divider. The tag set here is the item index that the controller's
     * click and long-click handlers read back.
     */
    private void updateListItemView(EditCityDayItemView item, int index) {
        setItemViewBackground(item, index, false);
        item.setDividerVisibile(index == 0 ? View.GONE : View.VISIBLE);
        item.setTag(index);
        item.update(controller.get(index));
    }
    
    /**
     * Picks a background by position: a lone row uses the round_rect drawables, the first and last
     * rows their top and bottom drawables, and middle rows a plain colour. isHighlight chooses the
     * grey variant. Example: with 3 items, index 2 gets edit_city_item_bottom.
     */
    private void setItemViewBackground(View item, int index, boolean isHighlight) {
        int lastIndex = controller.size() - 1;
        if (index == 0 && index == lastIndex) {
            item.setBackgroundResource(isHighlight ? R.drawable.round_rect_grey_lv3_bg : R.drawable.round_rect_white_bg);
        } else if (index == 0) {
            item.setBackgroundResource(isHighlight ? R.drawable.edit_city_item_top_highlight : R.drawable.edit_city_item_top);
        } else if (index == lastIndex) {
            item.setBackgroundResource(isHighlight ? R.drawable.edit_city_item_bottom_highlight : R.drawable.edit_city_item_bottom);
        } else {
            item.setBackgroundResource(isHighlight ? R.color.grey_lv3 : R.color.white);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Results that are not RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SELECT_DEPART) {
                DefaultItemData ret = resultData.getParcelableExtra("result");
                // The selector returns the city id as its data id. Only ids above zero are stored
                // in the Edit and shown on the button.
                int cityId = Integer.parseInt(ret.getDataId());
                String cityName = ret.getText();
                if (cityId > 0) {
                    data.setDepartCityId(cityId);
                    data.setDepartCityName(cityName);
                    viewSelectDepart.setCity(cityId, cityName);
                }
            } else if (requestCode == REQUEST_CODE_SELECT_BACK) {
                DefaultItemData ret = resultData.getParcelableExtra("result");
                int cityId = Integer.parseInt(ret.getDataId());
                String cityName = ret.getText();
                if (cityId > 0) {
                    data.setBackCityId(cityId);
                    data.setBackCityName(cityName);
                    viewSelectBack.setCity(cityId, cityName);
                }
            } else if (requestCode == REQUEST_CODE_SELECT_DAYS) {
                // Needs current, which is set when a days button is tapped; the selected count is
                // compared with that item's day count.
                DefaultItemData ret = resultData.getParcelableExtra("result");
                int selectDays = Integer.parseInt(ret.getDataId());
                
                if (current != null) {
                    synchronized (data) {
                        int currentDays = current.days.size();
                        
                        // Shrinking drops days from the end of the item. Example: 5 days with 3
                        // selected removes index 4, then index 3.
                        if (currentDays > selectDays) {
                            for (int i = currentDays; i > selectDays; i--) {
                                current.days.remove(i - 1);
                            }
                            ArrayList<EditDay> days = buildDayList();
                            data.days.clear();
                            data.days.addAll(days);
                        } else if (currentDays < selectDays) {
                            ArrayList<EditCity> cities = current.cities;
                            ArrayList<Integer> countries = current.days.get(0).countries;
                            for (int i = currentDays; i < selectDays; i++) {
                                current.days.add(new EditDay(i, cities, countries));
                            }
                            ArrayList<EditDay> days = buildDayList();
                            data.days.clear();
                            data.days.addAll(days);
                        }
                        
                        // The rebuild regroups from data.days, so adjacent single-city items with
                        // the same city id become one item.
                        updateList(true);
                    }
                }
            } else if (requestCode == REQUEST_CODE_ADD_CITY) {
                // Each chosen city becomes a one-day item at the end. Its country id is kept only
                // when above zero, and the new day's index is the current day count, so it follows
                // the existing days.
                ArrayList<AddCity> adds = resultData.getParcelableArrayListExtra("result");
                synchronized (controller) {
                    synchronized (data) {
                        for (AddCity i : adds) {
                            EditCity city = new EditCity(i.id, i.chineseName);
                            ArrayList<Integer> countryIds = new ArrayList<Integer>(1);
                            if (i.countryId > 0) {
                                countryIds.add(i.countryId);
                            }
                            ArrayList<EditCity> cities = new ArrayList<EditCity>(1);
                            cities.add(city);
                            EditDay newDay = new EditDay(data.days.size(), cities, countryIds);
                            EditCityDay itemData = new EditCityDay();
                            itemData.cities.add(city);
                            itemData.days.add(newDay);
                            data.days.add(newDay);
                            controller.add(itemData);
                            updateList(true);
                        }
                        controller.notifyDataSetChanged();
                    }
                }
            }
        }
    }
    
    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        
        if (data != null) {
            // The depart and back selectors open only when the cached city list is non-empty, with
            // the current city id, as text, preselected.
            if (view == viewSelectDepart) {
                if (cities != null && !cities.isEmpty()) {
                    SingleChoose condition = new SingleChoose();
                    condition.setListData(cities);
                    condition.setSelected(String.valueOf(data.getDepartCityId()));
                    SingleSelectorActivity.start(this, getResources().getString(R.string.journey_depart_city), condition, REQUEST_CODE_SELECT_DEPART);
                }
            } else if (view == viewSelectBack) {
                if (cities != null && !cities.isEmpty()) {
                    SingleChoose condition = new SingleChoose();
                    condition.setListData(cities);
                    condition.setSelected(String.valueOf(data.getBackCityId()));
                    SingleSelectorActivity.start(this, getResources().getString(R.string.journey_back_city), condition, REQUEST_CODE_SELECT_BACK);
                }
            } else if (view == btnAddCity) {
                // The add screen gets the journey's country ids; its AddCity results come back
                // under REQUEST_CODE_ADD_CITY.
                int[] countryIds = data.getCountryIds();
                AddCitiesActivity.start(this, countryIds, REQUEST_CODE_ADD_CITY);
            }
        }
    }
    
    /**
     * Connects the generic draggable list to this fragment: it holds the EditCityDay items,
     * restyles rows by index and writes the new order into data.days on drop. It also handles each
     * row's delete and days buttons and the drag-handle long-click.
     */
    private class ListController extends DragableLinearLayoutController<EditCityDay> implements View.OnClickListener, View.OnLongClickListener {
        
        public ListController(HSZScrollView scroll, LinearLayout list) {
            super(scroll, list);
        }
        
        @Override
        protected void onUpdateItemView(View updateItemView, int index) {
            EditCityDayItemView itemView = (EditCityDayItemView) updateItemView;
            setItemViewBackground(itemView, index, false);
            itemView.setDividerVisibile(index == 0 ? View.GONE : View.VISIBLE);
        }
        
        @Override
        protected void onEntered(View fromView, int fromIndex, View toView, int toIndex) {
        }
        
        @Override
        protected void onDrop(View targetView, int targetIndex) {
            // A drop commits the reordered items into data.days, with indexes renumbered.
            setItemViewBackground(targetView, targetIndex, false);
            synchronized (this) {
                synchronized (data) {
                    ArrayList<EditDay> days = EditCityFragment.this.buildDayList();
                    data.days.clear();
                    data.days.addAll(days);
                }
            }
        }
        
        @Override
        protected void onEndDrag(boolean isRestore) {
            // A restored drag brings every row back in line with the items. Otherwise only the
            // backgrounds are reset by position, which also undoes the grey background the shadow
            // builder put on the dragged row.
            if (isRestore) {
                updateList(false);
            } else {
                int size = size();
                for (int i = 0; i < size; i++) {
                    View itemView = list.getChildAt(firstItemIndexOffset + i);
                    setItemViewBackground(itemView, i, false);
                }
            }
        }
        
        @Override
        public boolean onLongClick(View v) {
            // The drag handle sits two levels below the row, so the row is its grandparent, and
            // the row's tag holds its item index.
            EditCityDayItemView item = (EditCityDayItemView) v.getParent().getParent();
            
            if (item == null) {
                return false;
            }
            
            int index = (Integer) item.getTag();
            startDrag(item, index, new DragShadowBuilderImpl(item));
            return true;
        }
        
        @Override
        public void onClick(View view) {
            NBSEventTrace.onClickEvent(view);
            
            int id = view.getId();
            
            // Removes the item and its row, then drops that item's days from data.days and
            // renumbers the remaining days by position.
            if (id == R.id.icon_reduce) {
                final int index = (Integer) view.getTag();
                synchronized (this) {
                    synchronized (data) {
                        EditCityDay itemData = remove(index);
                        notifyDataSetChanged();
                        updateList(false);
                        
                        data.days.removeAll(itemData.days);
                        
                        for (int i = 0, length = data.days.size(); i < length; i++) {
                            EditDay day = data.days.get(i);
                            day.index = i;
                        }
                    }
                }
            } else if (id == R.id.days) {
                // The tapped item is kept in current so that the day-count result can be applied
                // to it; its day count is preselected.
                final Resources res = host.getResources();
                int index = (Integer) view.getTag();
                
                synchronized (this) {
                    EditCityDay itemData = get(index);
                    current = itemData;
                    SingleChoose condition = new SingleChoose();
                    condition.setListData(conditionDays);
                    condition.setSelected(String.valueOf(itemData.days.size()));
                    SingleSelectorActivity.start(EditCityFragment.this, res.getString(R.string.edit_city_select_day), condition, REQUEST_CODE_SELECT_DAYS);
                }
            }
        }
        
        private class DragShadowBuilderImpl extends View.DragShadowBuilder {
            
            public DragShadowBuilderImpl(View view) {
                super(view);
            }
            
            @Override
            public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
                View view = getView();
                if (view != null) {
                    view.setBackgroundResource(R.drawable.round_rect_grey_lv3_bg);
                    int h = (int) (1.2f * view.getHeight());
                    int w = view.getWidth();
                    shadowSize.set(w, h);
                    shadowTouchPoint.set(w * 9 / 10, 0);
                }
            }
            
        }
        
    }
    
    /**
     * The fragment edits this object in place. updateList and the result handlers read it, and
     * onClick does nothing while it is null.
     */
    public void setData(Edit data) {
        this.data = data;
    }
    
}
