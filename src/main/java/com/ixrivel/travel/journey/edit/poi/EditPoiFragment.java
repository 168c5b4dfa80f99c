/*
 * Lets the user edit the points of interest planned for each day of a journey, using a horizontal
 * strip of day tabs, a reorderable list of the selected day's POIs, and a map with a numbered pin
 * for each POI. setData must supply the Edit before the view is created, because onCreateView
 * locks on it and copies its days into the tab adapter. Selecting a tab runs switchDay, which
 * reloads the list controller from that day's pois and calls switchPoi, which rebuilds the map
 * markers. Deletes, additions from AddPoisActivity and drags all write back into the day's pois,
 * renumber each EditPoi index and redraw the same way. currentDay and currentPoi are shared by
 * every handler and pick the active day and pin.
 */
package com.ixrivel.travel.journey.edit.poi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.edit.Edit;
import com.ixrivel.travel.journey.edit.EditDay;
import com.ixrivel.travel.journey.edit.EditPoi;
import com.ixrivel.travel.journey.edit.poi.add.AddPoi;
import com.ixrivel.travel.journey.edit.poi.add.AddPoisActivity;

import elmevan.system.BaseFragment;
import elmevan.widget.HSZScrollView;
import elmevan.widget.dragable.DragableLinearLayoutController;
import elmevan.widget.layer.CenterLayerView;
import elmevan.widget.panel.ConfirmPanelView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class EditPoiFragment extends BaseFragment implements OnClickListener {

	private final class ListController extends DragableLinearLayoutController<EditPoi>
	implements OnClickListener, OnLongClickListener {

		/**
		 * Drag shadow for a POI row: it repaints the dragged row grey and reports a shadow 20%
		 * taller than the row, touched near its right edge at the top; for a 400 by 100 row the
		 * shadow is 400 by 120 with the touch point at (360, 0).
		 */
		private final class DragShadowBuilderImpl extends DragShadowBuilder {

			public DragShadowBuilderImpl(View view) {
				super(view);
			}

			@Override
			public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {

				View view = getView();
				if(view != null) {

					view.setBackgroundResource(R.drawable.round_rect_grey_lv3_bg);

					final int h = (int)(view.getHeight() * 1.2f);
					final int w = view.getWidth();

					shadowSize.set(w, h);
					shadowTouchPoint.set(w * 9 / 10, 0);
				}
			}
		}

		public ListController(HSZScrollView scroll, LinearLayout list) {
			super(scroll, list);
		}

		@Override
		protected void onEntered(View fromView, int fromIndex, View toView, int toIndex) {
			// The dragged row takes the highlighted background (single, top, bottom or middle
			// style) of the slot it has just entered, which toIndex gives.
			setItemViewBackground(fromView, toIndex, true);
		}

		@Override
		protected void onDrop(View targetView, int targetIndex) {

			// The row gets the normal background for its new slot.
			setItemViewBackground(targetView, targetIndex, false);

			// Copies the controller's reordered items back into the current day's pois so the
			// model follows the on-screen order, and makes the dropped position the selected one.
			synchronized (this) {
				synchronized (data) {

					EditDay day = data.days.get(currentDay);
					day.pois.clear();
					day.pois.addAll(dataSource);
					currentPoi = targetIndex;
				}
			}
		}

		@Override
		protected void onEndDrag(boolean isRestore) {

			// isIgnoreDrag is set by the tab adapter after a drop onto a day tab; that drop has
			// already moved the POI and called switchDay, so nothing is renumbered or rebuilt
			// here.
			if(!isIgnoreDrag) {

				// A restored drag leaves the order unchanged, so indexes are rewritten only after
				// a real reorder; they drive the number shown on each row.
				if(!isRestore) {

					// update indice

					final int count = size();

					for(int i = 0; i < count; ++i) {
						EditPoi itemData = get(i);
						itemData.index = i;
					}
				}

				updateList();

				synchronized (this) {
					synchronized (data) {

						EditDay day = data.days.get(currentDay);
						// Markers are rebuilt from the reordered pois; the cached icons already
						// cover this count because a reorder does not change the number of POIs.
						updateMarker(day.pois, currentPoi, true);
					}
				}
			}
		}

		@Override
		public boolean onLongClick(View v) {

			// A long press on the row itself opens the delete confirmation. The row's position is
			// kept in the panel tag so the OK handler knows which POI to remove, and OK is
			// re-enabled because the button listener disables it on every close.
			if(v instanceof EditPoiItemView) { // destroy

				final int index = (Integer)v.getTag();
				viewDeleteConfirmPanel.setTag(index);
				viewDeleteConfirmPanel.getOkButton().setEnabled(true);
				showLayer(layerDeleteConfirm);

			} else { // start drag

				// Otherwise the press came from the drag handle, whose grandparent is the row view
				// registered in createItemView; the row's tag gives its position for startDrag.
				EditPoiItemView item = (EditPoiItemView)v.getParent().getParent();

				if(item == null) {
					return false;
				} else {
					final int index = (Integer)item.getTag();
					startDrag(item, index, new DragShadowBuilderImpl(item));
				}
			}

			return true;
		}

		@Override
		public void onClick(View view) {

			NBSEventTrace.onClickEvent(view);

			// A tap on a row selects that POI, so its pin is highlighted and the map centres on
			// it.
			final int index = (Integer)view.getTag();
			switchPoi(index);
		}
	}

	/**
	 * Adapter for the day tabs, which also receives drag events so a POI row can be dropped onto
	 * another day. dataSource holds the same EditDay objects as data.days, so changes made here to
	 * their pois reach the model.
	 */
	class TabAdapter extends RecyclerView.Adapter<TabViewHolder>
	implements OnClickListener, OnDragListener {

		private final ArrayList<EditDay> dataSource = new ArrayList<>();

		@Override
		public int getItemCount() {
			synchronized (dataSource) {
				return dataSource.size();
			}
		}

		@Override
		public void onBindViewHolder(TabViewHolder holder, int position) {

			synchronized (dataSource) {

				final EditDay itemData = dataSource.get(position);
				// The tab at currentDay is drawn as selected; the position tag is read back by
				// onClick and onDrag.
				holder.update(itemData, position == currentDay);
				holder.itemView.setBackgroundColor(Color.TRANSPARENT);
				holder.itemView.setTag(position);
			}
		}

		@Override
		public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			TabViewHolder holder = new TabViewHolder(parent.getContext());
			holder.itemView.setOnClickListener(this);
			holder.itemView.setOnDragListener(this); // i have to set both drag and click listener

			return holder;
		}

		@Override
		public void onClick(View view) {

			NBSEventTrace.onClickEvent(view);

			final int index = (Integer)view.getTag();
			switchDay(index);
		}

		@Override
		public boolean onDrag(View v, DragEvent event) {

			boolean result = false;

			final int action = event.getAction();
			// Returning true for DRAG_STARTED is what lets this tab receive the later events of
			// the drag.
			if(action == DragEvent.ACTION_DRAG_STARTED) {
				result = true;
			} else if(action == DragEvent.ACTION_DRAG_ENTERED) {

				result = true;

				final int index = (Integer)v.getTag();
				final int first = managerTabs.findFirstVisibleItemPosition();
				final int last = managerTabs.findLastVisibleItemPosition();

				// Entering a tab at or next to the left edge, or at the right edge, scrolls one
				// step further; with tabs 3 to 7 visible, entering tab 4 scrolls to 2 and entering
				// tab 7 scrolls to 8.
				if(index <= first + 1) {
					managerTabs.scrollToPosition(first - 1);
					adapterTab.notifyDataSetChanged();
				} else if(index >= last) {
					managerTabs.scrollToPosition(last + 1);
					adapterTab.notifyDataSetChanged();
				}

			} else if(action == DragEvent.ACTION_DRAG_EXITED) {

				v.setBackgroundColor(Color.TRANSPARENT);

			} else if(action == DragEvent.ACTION_DRAG_LOCATION) {

				// The tab stays grey while the drag hovers over it and is cleared when the drag
				// leaves.
				v.setBackgroundResource(R.color.grey_lv3);
				result = true;

			} else if(action == DragEvent.ACTION_DROP) {

				// The drag's local state is read as the index of the POI within the current day.
				final int toDayIndex = (Integer)v.getTag();
				final int fromPoiIndex = (Integer)event.getLocalState();

				synchronized (this) {

					final EditDay fromDay = dataSource.get(currentDay);
					final EditDay toDay = dataSource.get(toDayIndex);

					// The POI leaves the current day and is appended to the target day; both days
					// are then renumbered from 0 so each index matches its position.
					toDay.pois.add(fromDay.pois.remove(fromPoiIndex));

					int count = fromDay.pois.size();
					for(int i = 0; i < count; ++i) {

						EditPoi item = fromDay.pois.get(i);
						item.index = i;
					}

					count = toDay.pois.size();
					for(int i = 0; i < count; ++i) {

						EditPoi item = toDay.pois.get(i);
						item.index = i;
					}

					// switchDay shows the target day, and the list controller is then told to skip
					// its own end-of-drag renumbering and rebuild, since switchDay has already
					// redrawn the list and markers.
					switchDay(toDayIndex);

					synchronized (controllerList) {
						controllerList.setIgnoreDrag(true);
					}

					return true;
				}
			}

			return result;
		}
	}

	/**
	 * Child slots in list before and after the POI rows: the add-button header at position 0 and
	 * the footer divider at the end; updateList and the controller use these offsets to map POI
	 * indexes to child indexes.
	 */
	private final int FIRST_ITEM_INDEX_OFFSET = 1;
	private final int LAST_ITEM_INDEX_OFFSET = 1;
	/**
	 * Markers for the current day, ordered so the selected one is last. markersNormal and
	 * markersHighlight cache numbered pin icons, where entry i shows the number i + 1;
	 * createLocationIcon grows them.
	 */
	private final List<Marker> markers = new LinkedList<Marker>();
	private final List<Drawable> markersNormal = new LinkedList<Drawable>();
	private final List<Drawable> markersHighlight = new LinkedList<Drawable>();
	private final TabAdapter adapterTab = new TabAdapter();

	private final int REQUEST_CODE_ADD_POI = 1;
	/**
	 * The OK and Cancel buttons share this listener: either one hides the dialog and disables OK,
	 * so a repeated tap cannot delete twice, and only OK deletes, using the index the long-click
	 * handler stored in the panel tag.
	 */
	private final OnClickListener onDeleteConfirmListener = new OnClickListener() {

		@Override
		public void onClick(View view) {

			NBSEventTrace.onClickEvent(view);

			hideLayer(layerDeleteConfirm);
			viewDeleteConfirmPanel.getOkButton().setEnabled(false);

			if(view == viewDeleteConfirmPanel.getOkButton()) {

				int poiIndex = (Integer)viewDeleteConfirmPanel.getTag();
				deletePoi(poiIndex);
			}
		}
	};

	private RecyclerView containerTabs;
	private HSZScrollView containerScroll;
	private LinearLayout list;

	private MapView map;
	private IMapController controllerMap;
	private ListController controllerList;
	private Edit data;
	/**
	 * Index into data.days of the day shown; onCreateView clamps it into range.
	 */
	private int currentDay;
	/**
	 * Position within the current day's pois of the highlighted pin.
	 */
	private int currentPoi;
	private CenterLayerView layerDeleteConfirm;
	private ConfirmPanelView viewDeleteConfirmPanel;
	private LinearLayoutManager managerTabs;
	private View btnAddPoi;

	// BaseFragment

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The add button is inflated without a parent because it is inserted below as the list
		// header.
		btnAddPoi = inflater.inflate(R.layout.edit_poi_add, null, false);
		btnAddPoi.setOnClickListener(this);

		// root must be set before initDeleteConfirmPanel, which adds the dialog layer to it.
		root = inflater.inflate(R.layout.edit_poi, container, false);

		initDeleteConfirmPanel();

		// map

		ITileSource tileSource = TileSourceFactory.MAPNIK;
		map = (MapView)root.findViewById(R.id.map);
		map.setTileSource(tileSource);
		map.setMultiTouchControls(true);
		controllerMap = map.getController();
		controllerMap.setZoom(15);

		// the map view is as wide as the screen and half as tall

		Resources res = getResources();
		final int widthMap = res.getDisplayMetrics().widthPixels;
		final int heightMap = widthMap / 2;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)map.getLayoutParams();
		params.width = widthMap;
		params.height = heightMap;
		map.setLayoutParams(params);

		managerTabs = new LinearLayoutManager(host);
		managerTabs.setOrientation(LinearLayoutManager.HORIZONTAL);
		containerTabs = (RecyclerView)root.findViewById(R.id.tabs);
		containerTabs.setLayoutManager(managerTabs);
		containerTabs.setAdapter(adapterTab);
		containerTabs.setHorizontalFadingEdgeEnabled(false);
		containerTabs.setOverScrollMode(View.OVER_SCROLL_NEVER);

		View footerDivider = new View(host);
		footerDivider.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.padding_large)));

		containerScroll = (HSZScrollView)root.findViewById(R.id.scroll_container);
		list = (LinearLayout)root.findViewById(R.id.list);
		list.addView(btnAddPoi); // add the header view
		list.addView(footerDivider); // add the footer view

		controllerList = new ListController(containerScroll, list);
		controllerList.setFirstItemIndexOffset(FIRST_ITEM_INDEX_OFFSET);
		controllerList.setLastItemIndexOffset(LAST_ITEM_INDEX_OFFSET);

		// data must already have been set with setData; the tab adapter gets its own list holding
		// the same EditDay objects.
		synchronized(data) {

			synchronized (adapterTab.dataSource) {

				adapterTab.dataSource.clear();
				adapterTab.dataSource.addAll(data.days);
				adapterTab.notifyDataSetChanged();
			}

			// NOTE: i don't have a reference to data in controller list
			// thus, i don't need to update the data source directly

			synchronized (controllerList) {

				controllerList.clear();

				final int size = data.days.size();
				if(size > 0) {

					// A currentDay left over from earlier is clamped: with 3 days and currentDay 5
					// the view opens on day 2; with no days it resets to 0 and the list stays
					// empty.
					if(currentDay >= size) {
						currentDay = size - 1;
					}

					if(currentDay >= 0) {
						controllerList.addAll(data.days.get(currentDay).pois);
					}

				} else {
					currentDay = 0;
				}

				updateList();
				controllerList.notifyDataSetChanged();
			}

			// Builds the pins for the shown day and highlights the first; switchPoi does nothing
			// when there are no days.
			switchPoi(0);
		}

		return root;
	}

	// event response

	private void switchDay(int index) {

		// Reloads the list controller from the chosen day, redraws the rows and the tab highlight,
		// then selects the day's first POI. index must be a valid position in data.days.
		synchronized(controllerList) {
			synchronized(data) {

				currentDay = index;

				EditDay day = data.days.get(index);

				controllerList.clear();
				controllerList.addAll(day.pois);
				controllerList.notifyDataSetChanged();
				updateList();

				adapterTab.notifyDataSetChanged();

				switchPoi(0);
			}
		}
	}

	private void switchPoi(int index) {

		// currentDay equals the size when there are no days, so it is checked before use.
		if(currentDay < data.days.size()) {

			EditDay day = data.days.get(currentDay);

			// Icons are created first because updateMarker reads entry i of both icon caches for
			// every POI.
			createLocationIcon(day.pois);
			updateMarker(day.pois, index, true);

			// the selected marker is the last one
			if(index < markers.size()) {
				// When index is past the end, no marker is highlighted and the map does not move.
				controllerMap.animateTo(markers.get(markers.size() - 1).getPosition());
			}

			currentPoi = index;
		}
	}

	/**
	 * Syncs the POI row views between header and footer with the controller's items, reusing
	 * existing rows in order, inserting new ones before the footer and removing extras. With 3
	 * rows and 5 items, items 0 to 2 reuse children 1 to 3 and items 3 and 4 are inserted at
	 * children 4 and 5; with 3 rows and 1 item, removeViews(2, 2) drops the last two rows.
	 */
	public void updateList() {

		final int count = controllerList.size();

		// this is something like reuseIdentifier
		// difference is there isn't auto dequeue
		for(int i = 0; i < count; ++i) {

			EditPoiItemView item;

			if(i < list.getChildCount() - FIRST_ITEM_INDEX_OFFSET - LAST_ITEM_INDEX_OFFSET) {
				item = (EditPoiItemView)list.getChildAt(i + FIRST_ITEM_INDEX_OFFSET);
			} else {
				item = createItemView();
				list.addView(item, i + FIRST_ITEM_INDEX_OFFSET);
			}

			updateListItemView(item, i);
		}

		// remove unused child views

		final int itemsCount = list.getChildCount() - FIRST_ITEM_INDEX_OFFSET - LAST_ITEM_INDEX_OFFSET;
		if(count < itemsCount) {
			list.removeViews(count + FIRST_ITEM_INDEX_OFFSET, itemsCount - count);
		}

		// The controller's scroll update is posted so it runs after this batch of view changes
		// rather than during it.
		list.post(new Runnable() {

			@Override
			public void run() {
				controllerList.updateScrollView();
			}
		});
	}

	private EditPoiItemView createItemView() {

		EditPoiItemView item = new EditPoiItemView(host);
		item.setOnClickListener(controllerList);
		item.setOnLongClickListener(controllerList);
		item.btnDragable.setOnLongClickListener(controllerList); // NOTE: the target view doesn't catch the long click event
		item.setOnDragListener(controllerList); // NOTE: the target view doesn't catch the drag event

		return item;
	}

	private void updateListItemView(EditPoiItemView item, int index) {

		item.update(controllerList.get(index));
		// The first row has no divider above it, and the tag carries the position for the click,
		// long-click and delete handlers.
		item.setDividerVisibile(index == 0 ? View.GONE : View.VISIBLE);
		item.setTag(index);

		setItemViewBackground(item, index, false);
	}

	/**
	 * Picks the background by position so the rows look like one rounded card: a lone row is fully
	 * rounded, the first and last rows get a rounded top or bottom, and middle rows are flat;
	 * isHighlight picks the grey variant.
	 */
	private void setItemViewBackground(View item, int index, boolean isHighlight) {

		final int lastIndex = controllerList.size() - 1;

		if(index == 0 && index == lastIndex) {
			item.setBackgroundResource(isHighlight ? R.drawable.round_rect_grey_lv3_bg : R.drawable.round_rect_white_bg);
		} else if(index == 0) {
			item.setBackgroundResource(isHighlight ? R.drawable.edit_city_item_top_highlight : R.drawable.edit_city_item_top);
		} else if(index == lastIndex) {
			item.setBackgroundResource(isHighlight ? R.drawable.edit_city_item_bottom_highlight : R.drawable.edit_city_item_bottom);
		} else {
			item.setBackgroundResource(isHighlight ? R.color.grey_lv3 : R.color.white);
		}
	}

	/**
	 * Rebuilds or reorders the map markers for pois, with the one at selectedIndex highlighted and
	 * placed last. Both icon caches must already hold at least pois.size() entries, and an empty
	 * list removes every marker and overlay.
	 */
	private void updateMarker(ArrayList<EditPoi> pois, int selectedIndex, boolean isAddToMap) {

		synchronized (markers) {

			if(!pois.isEmpty()) {

				if(isAddToMap) {

					markers.clear();

					// Trace for 3 POIs with selectedIndex 1: marker 0 goes to slot 0, marker 1 to
					// slot 1 and marker 2 to slot 1, giving [0, 2, 1]; with selectedIndex 0 the
					// result is [1, 2, 0]. If selectedIndex is not below the size, the order is
					// unchanged and no pin is highlighted.
					final int length = pois.size();

					for(int i = 0; i < length; ++i) {

						EditPoi poi = pois.get(i);

						Marker marker = new Marker(map);
						// The related object keeps the POI's position in pois, since the marker's
						// place in markers may differ.
						marker.setRelatedObject(i);
						marker.setIcon(i == selectedIndex ? markersHighlight.get(i) : markersNormal.get(i));
						marker.setPosition(new GeoPoint(poi.latitude, poi.longitude));
						// anchor the marker at the middle of its bottom edge
						marker.setAnchor(0.5f, 1.0f);

						// markers after the selected one are inserted before it, so the selected marker ends up last
						markers.add(i <= selectedIndex ? i : i - 1, marker);
					}

					// re-add the overlays so the selected marker, being last, is drawn on top
					map.getOverlays().clear();
					map.getOverlays().addAll(markers);

				} else { // switch marker

					// update markers' icon

					int i = 0;
					// Icons here are assigned by each marker's current position in markers, and
					// the marker at selectedIndex is then moved to the end.
					for(Marker marker : markers) {
						marker.setIcon(i == selectedIndex ? markersHighlight.get(i++) : markersNormal.get(i++));
					}

					markers.add(markers.remove(selectedIndex));

					// NOTE: the overlays has been changed, i need to add them back
					map.getOverlays().clear();
					map.getOverlays().addAll(markers);
				}

			} else {

				markers.clear();
				map.getOverlays().clear();
			}

			// Forces a redraw so the overlay changes appear.
			map.invalidate();
		}
	}

	/**
	 * Grows the two icon caches in step so each holds one pin per POI, reusing icons made earlier;
	 * with 3 cached and 5 POIs, only the pins numbered 4 and 5 are drawn, each in both styles. The
	 * paint draws white text at the configured size, and textHeight is its line height.
	 */
	private void createLocationIcon(ArrayList<EditPoi> pois) {

		if(pois.size() > markersNormal.size()) {

			Resources res = getResources();

			final int textSize = res.getDimensionPixelSize(R.dimen.journey_map_location_icon_index_size);
			Paint paint = new Paint();
			paint.setTextSize(textSize);
			paint.setColor(res.getColor(R.color.white));

			final int textHeight = (int)(paint.descent() - paint.ascent());

			for(int i = markersNormal.size(); i < pois.size(); ++i) {

				createLoactionIcon(String.valueOf(i + 1), false, textHeight, paint, res);
				createLoactionIcon(String.valueOf(i + 1), true, textHeight, paint, res);
			}
		}
	}

	/**
	 * Draws the number onto a copy of the normal or highlighted pin image and appends it to the
	 * matching cache. The text is centred in a square as wide as the pin at its top; for a
	 * 60-pixel-wide pin, a 20-pixel line height and an ascent of -16, the baseline lands at 36, so
	 * the text spans 20 to 40.
	 */
	private void createLoactionIcon(String index, boolean isHighlight, int textHeight, Paint paint, Resources res) {

		final int textWidth = (int)paint.measureText(index);

		Bitmap src = NBSBitmapFactoryInstrumentation.decodeResource(res, isHighlight ? R.drawable.icon_location_highlight : R.drawable.icon_location_normal);

		final int srcWidth = src.getWidth();
		final int srcHeight = src.getHeight();

		Bitmap icon = Bitmap.createBitmap(srcWidth, srcHeight, Config.ARGB_8888);
		Canvas canvas = new Canvas(icon);
		canvas.drawBitmap(src, 0, 0, paint);
		canvas.drawText(index, (srcWidth - textWidth) / 2,
				(srcWidth - textHeight) / 2 - (int)paint.ascent(),
				paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		// The decoded source is no longer needed once drawn onto icon, so its pixel memory is
		// released.
		src.recycle();

		Drawable drawable = new BitmapDrawable(res, icon);
		if(isHighlight) {
			markersHighlight.add(drawable);
		} else {
			markersNormal.add(drawable);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the result from AddPoisActivity; the intent parameter shadows the data field,
		// hence this.data below.
		if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_ADD_POI){

			ArrayList<AddPoi> adds = data.getParcelableArrayListExtra("result");

			synchronized(this.data) {
				synchronized(controllerList) {

					if(currentDay < this.data.days.size()) {

						EditDay day = this.data.days.get(currentDay);

						// add new pois to current day
						for(AddPoi i: adds) {
							// The Chinese name is used unless it is empty, else the English one;
							// each new POI gets the next index so numbering continues after the
							// existing ones.
							String s = TextUtils.isEmpty(i.chineseName) ? i.englishName : i.chineseName;
							EditPoi poi = new EditPoi(i.id, s,
									i.latitude, i.longitude,
									0, null, day.pois.size());
							day.pois.add(poi);
						}

						// update the UI
						controllerList.clear();
						controllerList.addAll(day.pois);

						updateList();
						controllerList.notifyDataSetChanged();

						// Keeps the previously selected POI highlighted while the new pins appear.
						switchPoi(currentPoi);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {

		NBSEventTrace.onClickEvent(view);

		// Opens AddPoisActivity with the ids of the current day's cities and countries; the chosen
		// POIs come back to onActivityResult under REQUEST_CODE_ADD_POI.
		if(view == btnAddPoi){

			synchronized(data){

				if(currentDay < data.days.size()){

					EditDay day = data.days.get(currentDay);

					int[] cityIds = new int[day.cities.size()];
					for(int i=0; i<cityIds.length; ++i)
						cityIds[i] = day.cities.get(i).id;

					int[] countryIds = new int[day.countries.size()];
					for(int i=0; i<countryIds.length; ++i)
						countryIds[i] = day.countries.get(i).intValue();

					AddPoisActivity.start(EditPoiFragment.this, countryIds, cityIds, REQUEST_CODE_ADD_POI);
				}
			}
		}
	}

	// dialog

	/**
	 * init the confirm delete panel
	 */
	private void initDeleteConfirmPanel() {

		// The panel is as wide as the screen minus the horizontal padding on both sides, and as
		// tall as its content.
		final Resources res = host.getResources();

		final int width = res.getDisplayMetrics().widthPixels - res.getDimensionPixelSize(R.dimen.center_layer_target_horizontal_padding) * 2;
		final int height = ViewGroup.LayoutParams.WRAP_CONTENT;

		viewDeleteConfirmPanel = new ConfirmPanelView(host);
		viewDeleteConfirmPanel.getContentView().setText(R.string.edit_poi_delete);
		viewDeleteConfirmPanel.getOkButton().setOnClickListener(onDeleteConfirmListener);
		viewDeleteConfirmPanel.getCancelButton().setOnClickListener(onDeleteConfirmListener);

		layerDeleteConfirm = new CenterLayerView(host);
		layerDeleteConfirm.setBackgroundResource(R.color.transparent_black_50p);
		layerDeleteConfirm.setPlayAnimation(true);
		// The layer starts hidden and covers the whole root; the row long-click shows it, and the
		// button listener or onBackPressed hides it.
		layerDeleteConfirm.setVisibility(View.GONE);
		layerDeleteConfirm.setTargetView(viewDeleteConfirmPanel, width, height);

		((ViewGroup)root).addView(layerDeleteConfirm, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * delete a POI
	 */
	private void deletePoi(int poiIndex) {

		synchronized (controllerList) {
			synchronized (data) {

				// An index past the end is ignored; after removal the remaining POIs are
				// renumbered from 0, the rows are rebuilt and the first POI is selected.
				EditDay day = data.days.get(currentDay);

				if(poiIndex < day.pois.size()) {

					// remove the POI
					day.pois.remove(poiIndex);

					// update indices

					int count = day.pois.size();
					for(int i = 0; i < count; ++i) {

						final EditPoi itemData = day.pois.get(i);
						itemData.index = i;
					}

					// refresh the UI

					controllerList.clear();
					controllerList.addAll(day.pois);
					updateList();
					controllerList.notifyDataSetChanged();

					switchPoi(0);
				}
			}
		}
	}

	// default

	@Override
	public boolean onBackPressed(){

		boolean handled;

		// Back closes the delete dialog when it is showing and reports the press as handled;
		// otherwise it returns false.
		if(viewDeleteConfirmPanel.isShown()) {

			hideLayer(layerDeleteConfirm);
			handled = true;

		} else {
			handled = false;
		}

		return handled;
	}

	// public methods

	public void setData(Edit data) {
		// Must be called before the view is created, since onCreateView and every handler lock on
		// and read this object.
		this.data = data;
	}
}
