/*
 * Runs the bottom bar of the list-based city phase: a two-line skip button while no city is
 * chosen, otherwise a horizontal strip of city chips beside a next-step button showing the count.
 * onCreate loads resources and initBottomView binds views, and both must run before the other
 * methods. Chip index i mirrors index i of the host activity's selectedCities, which is locked
 * while changed. Deleting a chip calls clearPreferener, removes the city, drops one adjacent
 * duplicate, and refreshes the bar and chips.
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
import elmevan.system.ELog;
import elmevan.system.Module;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

import java.util.List;

public class CityBottomModule extends Module<CityPhaseFragment> {

	private LinearLayout.LayoutParams params;
	private String strNext;
	/**
	 * "$1" in the template is replaced by the chosen-city count; the next-step label gets the size
	 * and color below.
	 */
	private String tmplateSelectCities;
	private int txtNextSize, txtNextColor;
	/**
	 * Holds one SelectCityItemView per chosen city, in list order.
	 */
	public LinearLayout containerCities;

	private int paddingLarge;

	private TextView txtNextStep;
	private TextView txtSkip;

	/**
	 * Screen width minus the next-step button width, which is the room the strip has.
	 */
	private int scrollVisibleWidth;
	private HorizontalScrollView scrollView;
	/**
	 * Reused for both the skip and next-step texts, and emptied of text and spans after each use.
	 */
	private final SpannableStringBuilder builder = new SpannableStringBuilder();

	@Override
	public void onCreate(CityPhaseFragment host) {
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

	public void initBottomView(View root) {
		final Resources res = host.getResources();
		String strSkip = res.getString(R.string.plan_phase_city_skip);
		final int textSizePretty = res.getDimensionPixelSize(R.dimen.text_pretty);
		final int colorTextGrey = res.getColor(R.color.text_grey_dark);
		// The skip string must contain a line break, because the grey, larger span runs from it to
		// the end and so restyles only the second line.
		builder.append(strSkip);
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(textSizePretty) {

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(colorTextGrey);
			}
		};
		builder.setSpan(span, strSkip.indexOf("\n"), builder.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		txtSkip = (TextView) root.findViewById(R.id.skip);
		txtSkip.setOnClickListener(onClickListener);
		txtSkip.setText(builder);
		// Emptied after setText so that updateBottomState starts from an empty builder.
		builder.clear();
		builder.clearSpans();

		// 处理下一步按钮和右侧滑动容器
		scrollView = (HorizontalScrollView) root
				.findViewById(R.id.scroll_container);
		ViewTools.setViewVisibility(scrollView, View.GONE);
		containerCities = (LinearLayout) root
				.findViewById(R.id.scroll_container_city);
		BorderDrawable drawable = new BorderDrawable();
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
	 * Rebuilds every chip under the list lock. An empty list leaves the strip empty and skips
	 * scrolling.
	 */
	public void initSelectCityView(List<PlanCity> array, boolean isMultiCountry) {
		containerCities.removeAllViews();
		if (!array.isEmpty()) {
			synchronized (array) {
				for (int i = 0; i < array.size(); i++) {
					addOneSelectCityView(array.get(i), i, isMultiCountry);
				}
			}
			reSizeScroll(isMultiCountry);
		}
	}

	public void reSizeScroll(final boolean isMultiCountry) {
		// Posted so the scroll runs later on the UI thread; content 300 wide in a strip 250 wide
		// scrolls to x = 50.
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
		// Only the delete button is wired here; the chip itself gets no click listener.
		itemView.setDeleteOnClickListener(OnSelectItemDeleteClickListener);
		itemView.update(city, position, isMultiCountry);
		containerCities.addView(itemView, params);
	}

	/**
	 * Re-renders every chip from the list. It returns early when there is no activity, when either
	 * side is empty, or when the sizes differ and the chips no longer line up.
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
	 * With an empty list only skip shows. Otherwise the button reads the label, a line break, then
	 * the template, so 2 cities turn "$1" into "2"; only the label gets the span's size and color.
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
	 * ids in list order, such as [5, 9].
	 */
	private final View.OnClickListener onClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			if (v == txtNextStep || v == txtSkip) {
				PlanActivity activity = host.getPlanHostActiviy();
				if (activity != null) {
					activity.setPhase(3);
					if (v == txtSkip) {
						PlanStatistics.planCityListSkip(activity
								.getApplicationContext(), host.viewType);
					} else {
						int[] ids = new int[activity.selectedCities.size()];
						int index = 0;
						for (PlanCity i : activity.selectedCities) {
							ids[index] = i.cityId;
							index++;
						}
						PlanStatistics.planCityListSelect(activity
								.getApplicationContext(), host.viewType, ids);
					}
				}
			}
		}
	};

	/**
	 * The delete button's tag is the chip index, kept current by
	 * updateBottomCitiesContainerViewTag. clearPreferener runs before the list lock is taken.
	 */
	public final View.OnClickListener OnSelectItemDeleteClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			int position = (Integer) v.getTag();
			PlanActivity activity = host.getPlanHostActiviy();
			if (activity != null) {
				activity.clearPreferener();
				synchronized (activity.selectedCities) {
					int size = activity.selectedCities.size();
					if (position >= 0 && position < size) {
						activity.selectedCities.remove(position);
						containerCities
								.removeView(containerCities
										.getChildAt(position));
						updateBottomCitiesContainerViewTag();

						// Only an interior deletion can bring equal cities together: deleting B
						// from [A, B, A] gives [A, A], and the scan below removes index 1, leaving
						// [A]. If several pairs match, only the last one is removed.
						if (!activity.selectedCities.isEmpty()
								&& position != 0 && position != (size - 1)) {
							// 城市内部删除城市后，要检测相邻的两城市是否相同
							PlanCity preCity = activity.selectedCities.get(0);
							PlanCity currCity;
							int deletePosition = -1;
							for (int i = 1; i < activity.selectedCities.size(); i++) {
								currCity = activity.selectedCities.get(i);
								if (preCity.cityId == currCity.cityId) {
									deletePosition = i;
								}
								preCity = currCity;
							}
							if (deletePosition > 0) {
								activity.selectedCities.remove(deletePosition);
								containerCities
										.removeView(containerCities
												.getChildAt(deletePosition));
								updateBottomCitiesContainerViewTag();
							}
						}

						// Refresh the bar and chips from the trimmed list.
						updateBottomState();
						updateMultiViewState();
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
		PlanActivity activity = host.getPlanHostActiviy();
		if (activity != null) {
			int childCount = containerCities.getChildCount();
			if (childCount == activity.selectedCities.size()) {
				for (int i = 0; i < containerCities.getChildCount(); i++) {
					SelectCityItemView view = (SelectCityItemView) containerCities
							.getChildAt(i);
					view.btnDelete.setTag(i);
				}
			}
		}
	}

	/**
	 * Estimates strip width from text measurement. Each chip adds its text width, two small
	 * paddings and the delete size, and then (size + 1) large paddings are added. Multi-country
	 * text is the name followed by the name again in full-width parentheses. With paddings 8 and
	 * 16, delete size 40 and texts 60 and 80 wide, the result is 116 + 136 + 48 = 300.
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
			Paint paint = new Paint();
			paint.setTextSize(txtSize);
			int txtWidth = 0;
			int size = activity.selectedCities.size();
			for (int i = 0; i < size; i++) {
				PlanCity city = activity.selectedCities.get(i);
				if (isMultiCountry) {
					txtWidth =
							(int) paint.measureText(city.chineseName
									+ "（"
									+ city.chineseName
									+ "）");
				} else {
					txtWidth = (int) paint
							.measureText(city.chineseName);
				}
				ELog.e("txtWidth = " + txtWidth);
				allWidth += (txtWidth + baseWidth);
			}
			allWidth += (size + 1) * paddingLarge;
			return allWidth;
		}
	}
}
