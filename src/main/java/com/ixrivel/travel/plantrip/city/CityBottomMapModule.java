/*
 * Runs the bottom bar of the map-based city phase: a skip button while no city is chosen,
 * otherwise a horizontal strip of city chips beside a next-step button showing the count. The host
 * calls onCreate to load resources and then initBottomView to bind views, before any other method
 * runs. The chosen list is the host activity's selectedCities, which is locked while read or
 * changed, and chip index i always mirrors list index i. Deleting a chip removes its city, drops
 * one adjacent duplicate, refreshes the bar and chips, and redraws the map path.
 */
package com.ixrivel.travel.plantrip.city;

import android.content.res.Resources;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.plantrip.PlanActivity;
import com.ixrivel.travel.plantrip.PlanStatistics;

import elmevan.drawable.BorderDrawable;
import elmevan.system.Module;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

import java.util.List;

public class CityBottomMapModule extends Module<CityPhaseMapFragment> {

	private LinearLayout.LayoutParams params;
	/**
	 * The template's "$1" is replaced by the chosen-city count; the label, with the size and color
	 * below, styles the first line of the next-step button.
	 */
	private String strNext;
	private String tmplateSelectCities;
	private int txtNextSize, txtNextColor;
	/**
	 * Holds one SelectCityItemView per chosen city, in list order; delete handling removes
	 * children by list index.
	 */
	public LinearLayout containerCities;

	private int paddingLarge;

	private TextView txtNextStep;
	private TextView txtSkip;

	/**
	 * Screen width minus the fixed next-step button width, which is the room the strip can show.
	 */
	private int scrollVisibleWidth;
	private HorizontalScrollView scrollView;
	/**
	 * Shared by updateBottomState and emptied of text and spans after each use.
	 */
	private final SpannableStringBuilder builder = new SpannableStringBuilder();

	@Override
	public void onCreate(CityPhaseMapFragment host) {
		super.onCreate(host);
		final Resources res = host.getResources();
		paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
		strNext = res.getString(R.string.next_step);
		tmplateSelectCities = res
				.getString(R.string.plan_select_city_count_tmplate);
		txtNextSize = res.getDimensionPixelSize(R.dimen.text_medium);
		txtNextColor = res.getColor(R.color.text_black);
		scrollVisibleWidth = res.getDisplayMetrics().widthPixels
				- res.getDimensionPixelSize(R.dimen.plan_phase_select_city_next_step_width);
	}

	/**
	 * Both the strip and next-step start hidden, so only skip shows until updateBottomState sees a
	 * chosen city.
	 */
	public void initBottomView(View root) {
		final Resources res = host.getResources();
		// 处理跳过按钮
		String strSkip = res.getString(R.string.plan_phase_city_map_skip);
		txtSkip = (TextView) root.findViewById(R.id.skip);
		txtSkip.setOnClickListener(onClickListener);
		txtSkip.setText(strSkip);

		// 处理下一步按钮和右侧滑动容器
		scrollView = (HorizontalScrollView) root
				.findViewById(R.id.scroll_container);
		ViewTools.setViewVisibility(scrollView, View.GONE);
		containerCities = (LinearLayout) root
				.findViewById(R.id.scroll_container_city);
		BorderDrawable drawable = new BorderDrawable();
		// Only the first of the four edge flags is on, so one 1 px divider-colored edge is drawn
		// over a transparent fill.
		drawable.setDraw(true, false, false, false);
		drawable.setWidth(1);
		drawable.setBackgroundColor(res.getColor(R.color.transparent));
		drawable.setColor(res.getColor(R.color.divider));
		txtNextStep = (TextView) root.findViewById(R.id.next);
		txtNextStep.setBackgroundDrawable(drawable);
		txtNextStep.setOnClickListener(onClickListener);
		ViewTools.setViewVisibility(txtNextStep, View.GONE);
	}

	/**
	 * Rebuilds every chip, and each city's list index becomes its chip position. An empty list
	 * leaves the strip empty and skips scrolling.
	 */
	public void initSelectCityView(List<PlanCity> array, boolean isMultiCountry) {
		containerCities.removeAllViews();
		if (!array.isEmpty()) {
			for (int i = 0; i < array.size(); i++) {
				addOneSelectCityView(array.get(i), i, isMultiCountry);
			}
			reSizeScroll(isMultiCountry);
		}
	}

	public void reSizeScroll(final boolean isMultiCountry) {
		// Posted so the scroll runs later on the UI thread. With a width of 300 and a visible
		// width of 250 it scrolls to x = 50; narrower content stays put.
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				int width = getScrollViewWidth(isMultiCountry);
				// 只有容器的宽度大于滚动的容器时候才需要滑动
				if (width > scrollVisibleWidth) {
					scrollView.smoothScrollTo(width - scrollVisibleWidth, 0);
				}
			}
		});
	}

	public void addOneSelectCityView(PlanCity city,
			int position, boolean isMultiCountry) {
		// A null city adds no chip, which leaves the chips and the list with different sizes.
		if (city == null) {
			return;
		}

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.setMargins(0, 0, paddingLarge, 0);

		SelectCityItemView itemView = new SelectCityItemView(
				host.getContext());
		itemView.setDeleteOnClickListener(OnSelectItemDeleteClickListener);
		itemView.setOnClickListener(onItemClickListener);
		itemView.update(city, position, isMultiCountry);
		containerCities.addView(itemView, params);
	}

	/**
	 * Re-renders all chips after indexes shift. It does nothing when there is no activity, when
	 * either side is empty, or when the sizes differ, since the chips would then no longer line up
	 * with the cities.
	 */
	public void updateMultiViewState() {
		if (host.getPlanHostActiviy() == null) {
			return;
		}

		List<PlanCity> array = host.getPlanHostActiviy().selectedCities;
		boolean isMultiCountry = host.getPlanHostActiviy().isMultiCountry();
		synchronized (array) {
			if (array.isEmpty()) {
				return;
			} else if (containerCities.getChildCount() == 0) {
				return;
			}
			if (array.size() != containerCities.getChildCount()) {
				return;
			}
			for (int i = 0; i < containerCities.getChildCount(); i++) {
				SelectCityItemView itemView = (SelectCityItemView) containerCities
						.getChildAt(i);
				if (itemView != null) {
					itemView.update(array.get(i), i, isMultiCountry);
				}
			}
		}
		reSizeScroll(isMultiCountry);
	}

	/**
	 * With cities chosen, the button reads the label, a line break, then the template; for 3
	 * cities "$1" becomes "3".
	 */
	public void updateBottomState() {
		PlanActivity activity = host.getPlanHostActiviy();
		if (activity.selectedCities.isEmpty()) {
			ViewTools.setViewVisibility(txtSkip, View.VISIBLE);
			ViewTools.setViewVisibility(txtNextStep, View.GONE);
			ViewTools.setViewVisibility(scrollView, View.GONE);
		} else {
			ViewTools.setViewVisibility(txtSkip, View.GONE);
			ViewTools.setViewVisibility(scrollView, View.VISIBLE);
			ViewTools.setViewVisibility(txtNextStep, View.VISIBLE);
			builder.append(strNext).append("\n");
			builder.append(tmplateSelectCities.replace("$1",
					String.valueOf(activity.selectedCities.size())));
			// The anonymous span keeps its size and also forces the text color, and it covers only
			// the label characters.
			AbsoluteSizeSpan span = new AbsoluteSizeSpan(txtNextSize) {

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(txtNextColor);
				}
			};
			builder.setSpan(span, 0, strNext.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			txtNextStep.setText(builder);
			builder.clear();
			builder.clearSpans();
		}
	}

	/**
	 * Skip and next-step both move the activity to phase 3, then log either the skip or the chosen
	 * city ids in list order; ids 5 and 9 give [5, 9].
	 */
	private final View.OnClickListener onClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			if (v == txtNextStep || v == txtSkip) {
				PlanActivity activity = host.getPlanHostActiviy();
				if (activity != null) {
					activity.setPhase(3);
					if (v == txtSkip) {
						PlanStatistics.planCityMapSkip(activity
								.getApplicationContext(), host.viewType);
					} else {
						int[] ids = new int[activity.selectedCities.size()];
						int index = 0;
						for (PlanCity i : activity.selectedCities) {
							ids[index] = i.cityId;
							index++;
						}
						PlanStatistics.planCityMapSelect(activity
								.getApplicationContext(), host.viewType, ids);
					}
				}
			}
		}
	};

	/**
	 * The clicked chip's tag is its index. A valid index records that city's country as changed
	 * and runs autoSearch on it.
	 */
	private final View.OnClickListener onItemClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			int position = (Integer) v.getTag();
			PlanActivity activity = host.getPlanHostActiviy();
			if (activity != null) {
				synchronized (activity.selectedCities) {
					int size = activity.selectedCities.size();
					if (position >= 0 && position < size) {
						PlanCity city = activity.selectedCities.get(position);
						host.lastSelectedCountryId = city.countryId;
						host.hasChangedCountry = true;
						host.autoSearch(host.lastSelectedCountryId, false);
					}
				}
			}
		}
	};

	/**
	 * The delete button's tag is the chip index. The marker is cleared before removal, while the
	 * index still points at this city.
	 */
	public final View.OnClickListener OnSelectItemDeleteClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			int position = (Integer) v.getTag();
			PlanActivity mainActivity = host.getPlanHostActiviy();
			if (mainActivity != null) {
				synchronized (mainActivity.selectedCities) {
					int size = mainActivity.selectedCities.size();
					if (position >= 0 && position < size) {
						host.controller
								.clearMarkerSelectState(mainActivity.selectedCities
										.get(position));
						mainActivity.selectedCities.remove(position);
						containerCities
								.removeView(containerCities.getChildAt(position));
						updateBottomCitiesContainerViewTag();

						// Only an interior deletion can bring two equal cities together. Deleting
						// B from [A, B, A] gives [A, A]; the scan matches at index 1 and removes
						// it, leaving [A].
						if (!mainActivity.selectedCities.isEmpty()
								&& position != 0 && position != (size - 1)) {
							// 城市内部删除城市后，要检测相邻的两城市是否相同
							PlanCity preCity = mainActivity.selectedCities.get(0);
							PlanCity currCity;
							int deletePosition = -1;
							// If several pairs match, only the last one found is removed.
							for (int i = 1; i < mainActivity.selectedCities.size(); i++) {
								currCity = mainActivity.selectedCities.get(i);
								if (preCity.cityId == currCity.cityId) {
									deletePosition = i;
								}
								preCity = currCity;
							}
							if (deletePosition > 0) {
								mainActivity.selectedCities.remove(deletePosition);
								containerCities
										.removeView(containerCities
												.getChildAt(deletePosition));
								updateBottomCitiesContainerViewTag();
							}
						}

						updateBottomState();
						updateMultiViewState();
						// The path is redrawn only while at least one city remains.
						if (!mainActivity.selectedCities.isEmpty()) {
							host.controller.drawPath(mainActivity.selectedCities);
						}
					}
				}
			}
		}
	};

	/**
	 * Renumbers the delete tags 0..n-1 after a removal so later taps hit the right index; it is
	 * skipped when the counts differ.
	 */
	private void updateBottomCitiesContainerViewTag() {
		PlanActivity mainActitiy = host.getPlanHostActiviy();
		if (mainActitiy != null) {
			int childCount = containerCities.getChildCount();
			if (childCount == mainActitiy.selectedCities.size()) {
				for (int i = 0; i < containerCities.getChildCount(); i++) {
					SelectCityItemView view = (SelectCityItemView) containerCities
							.getChildAt(i);
					view.btnDelete.setTag(i);
				}
			}
		}
	}

	/**
	 * Estimates strip width by measuring text, not laid-out views. Each chip adds its text width,
	 * two small paddings and the delete size, and then (size + 1) large paddings are added.
	 * Multi-country text is the name followed by the name again in full-width parentheses. With
	 * paddings 8 and 16, delete size 40 and texts 60 and 80 wide, the result is 116 + 136 + 48 =
	 * 300.
	 */
	private int getScrollViewWidth(boolean isMultiCountry) {
		if (containerCities.getChildCount() == 0) {
			return 0;
		} else {
			PlanActivity activity = host.getPlanHostActiviy();
			if (activity == null) {
				return 0;
			}
			final Resources res = host.getResources();
			int txtSize = res.getDimensionPixelSize(R.dimen.text_medium);
			int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
			int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
			int deleteSize = res
					.getDimensionPixelSize(R.dimen.plan_phase_select_city_item_height);
			int baseWidth = (paddingSmall * 2 + deleteSize);

			int allWidth = 0;
			synchronized (activity.selectedCities) {
				Paint paint = new Paint();
				paint.setTextSize(txtSize);
				int txtWidth = 0;
				int size = activity.selectedCities.size();
				for (int i = 0; i < size; i++) {
					PlanCity city = activity.selectedCities.get(i);
					if (isMultiCountry) {
						txtWidth =
								(int) paint
										.measureText(city.chineseName
												+ "（"
												+ city.chineseName
												+ "）");
					} else {
						txtWidth = (int) paint
								.measureText(city.chineseName);
					}
					allWidth += (txtWidth + baseWidth);
				}
				allWidth += (size + 1) * paddingLarge;
			}
			return allWidth;
		}
	}
}
