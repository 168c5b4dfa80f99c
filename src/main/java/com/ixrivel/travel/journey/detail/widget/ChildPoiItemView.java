/*
 * Binds one journey stop (a JourneyPoi taken from a JourneyChild) into a RelativeLayout row and
 * handles taps on that row. init inflates the layout, caches resources and wires one shared click
 * listener. update then draws the vertical timeline indicator and either a plain "no hotel" title
 * row or the full stop details via updateBasePoi. updateDescrible measures the description once
 * after layout, stores the line count on the poi, and then shows or hides the expand button. All
 * text assembly reuses one SpannableStringBuilder, so each section must clear it before the next
 * one starts.
 */
package com.ixrivel.travel.journey.detail.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.detail.model.JourneyChild;
import com.ixrivel.travel.journey.detail.model.JourneyPoi;
import com.ixrivel.travel.journey.detail.model.JourneyTraffic;
import com.ixrivel.travel.journey.event.JourneyEvent;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;
import com.ixrivel.travel.poi.detail.base.AskingWayActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.util.ViewTools;

public class ChildPoiItemView extends RelativeLayout {

	/**
	 * Number of description lines shown while collapsed; a description longer than this gets the
	 * expand/collapse button.
	 */
	private final int MAX_LINES = 5;
	private final int HOTEL_MAX_STAR_LEVEL = 5;

	/**
	 * tips
	 */
	private View indicatorVertical;
	private LinearLayout containerTitle;
	private ImageView imgPoiType;
	private TextView txtTitle;

	/**
	 * Base Poi
	 */
	private View containerBase;
	private TextView txtEnglishName, txtRank, txtAddress, txtTrafficExtra;
	private ImageView imgCover;
	private View btnAskingWay, btnNavigation;

	/**
	 * description
	 */
	private TextView txtContent, btnOpen;

	/**
	 * strategy
	 */
	private DepthStrategyItemView strategyView;

	/**
	 * traffic
	 */
	private View containerRoute;
	private ImageView imgRoute;
	private TextView txtRoute;

	private View viewEnd;

	/**
	 * The bound poi is kept so the click listener and the posted measuring runnable act on the
	 * model currently shown.
	 */
	private JourneyPoi poi, nextPoi;
	private String offlinePath;
	private boolean isOfflineMode;
	private String tmplateHotel;

	private Bitmap starLight, starDark;
	private int paddingSuper, txtSizePretty;
	private int colorTxtMain, colorTxtBlack, colorTxtGrey, colorWhite, colorGrey;

	/**
	 * Scratch buffer shared by the title, rank and route sections; each section must leave it
	 * empty, because the title step appends without clearing first.
	 */
	private final SpannableStringBuilder builder = new SpannableStringBuilder();

	private final OnClickListener onClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View view) {
			// The listener can fire after the row is rebound or detached, so it returns quietly
			// when there is no context or no poi.
			Context context = getContext();
			if (context == null || poi == null) {
				return;
			}
			if (view == btnAskingWay) {
				// Casts the context to Activity, so this row must be hosted in an Activity context
				// or the cast throws.
				AskingWayActivity.start((Activity) context, poi.chineseName, poi.englishName, poi.localName, poi.phone,
						poi.address, poi.localAddress);
			} else if (view == btnNavigation) {
				// Map navigation is dispatched only in online mode; offline taps do nothing and
				// send no statistics.
				if (!isOfflineMode) {
					Bundle data = new Bundle();
					data.putParcelable("data", poi);
					JourneyEvent event = new JourneyEvent(5, 2, data);
					BaseApplication.dispatchEvent(event);
					StatisticsUtil.statistics(StatisticsBuilder.JourneyDetail.poi_map, "id", String.valueOf(poi.lineId));
				}
			} else if (view == txtTitle || view == txtEnglishName || view == txtRank || view == txtAddress
					|| view == txtTrafficExtra || view == imgCover) {
				// Only positive ids open the detail page, so the -100 hotel placeholder row and
				// other non-positive ids ignore taps.
				if (poi.id > 0) {
					PoiDetailActivity.start(context, poi.id, 1, offlinePath);
					StatisticsBuilder builder = StatisticsBuilder.getIntstance().journeyDetailOpenPoi(
							context.getApplicationContext(), poi.lineId, poi.id);
					StatisticsBackstageExecutor.submitBackstageTask(builder);
				}
			} else if (view == btnOpen) {
				// The toggle is stored on the model rather than the view, so a recycled row shows
				// the same expanded state when it is rebound.
				poi.isFullMode = !poi.isFullMode;
				updateDescrible(poi);
			}
		}

	};

	public ChildPoiItemView(Context context) {
		super(context);
		init(context);
	}

	public ChildPoiItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChildPoiItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view as root lets the findViewById calls below resolve the inflated
		// children.
		inflater.inflate(R.layout.journey_detail_child_poi_item, this, true);

		Resources res = getResources();
		paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
		colorTxtMain = ContextCompat.getColor(context, R.color.text_red);
		colorTxtBlack = ContextCompat.getColor(context, R.color.text_black);
		colorTxtGrey = ContextCompat.getColor(context, R.color.text_grey_dark);
		colorWhite = ContextCompat.getColor(context, R.color.white);
		colorGrey = ContextCompat.getColor(context, R.color.grey_lv5);
		txtSizePretty = res.getDimensionPixelSize(R.dimen.text_pretty);

		tmplateHotel = res.getString(R.string.product_detail_hotel_stars);
		// Star bitmaps are decoded once per row and reused for every star ImageSpan.
		starLight = NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.icon_star_light_small);
		starDark = NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.icon_star_dark_small);

		indicatorVertical = findViewById(R.id.container_tips);
		containerTitle = (LinearLayout) findViewById(R.id.container_title);
		imgPoiType = (ImageView) findViewById(R.id.img_poi);
		txtTitle = (TextView) findViewById(R.id.title_tip);
		containerBase = findViewById(R.id.container_base);
		txtEnglishName = (TextView) findViewById(R.id.sub_title);
		txtRank = (TextView) findViewById(R.id.rank);
		txtAddress = (TextView) findViewById(R.id.address);
		txtTrafficExtra = (TextView) findViewById(R.id.traffic_detail);
		imgCover = (ImageView) findViewById(R.id.cover);
		btnAskingWay = findViewById(R.id.ask_way);
		btnNavigation = findViewById(R.id.navigation);
		txtContent = (TextView) findViewById(R.id.description);
		txtContent.setMaxLines(MAX_LINES);
		btnOpen = (TextView) findViewById(R.id.full_content);
		btnOpen.setOnClickListener(onClickListener);
		// The expand button stays hidden until updateDescrible knows the description's line count.
		ViewTools.setViewVisibility(btnOpen, View.GONE);
		strategyView = (DepthStrategyItemView) findViewById(R.id.strategy);
		containerRoute = findViewById(R.id.container_traffic);
		imgRoute = (ImageView) findViewById(R.id.img_traffic);
		txtRoute = (TextView) findViewById(R.id.traffic);
		viewEnd = findViewById(R.id.end);

		btnAskingWay.setOnClickListener(onClickListener);
		btnNavigation.setOnClickListener(onClickListener);
		txtTitle.setOnClickListener(onClickListener);
		txtEnglishName.setOnClickListener(onClickListener);
		txtRank.setOnClickListener(onClickListener);
		txtAddress.setOnClickListener(onClickListener);
		txtTrafficExtra.setOnClickListener(onClickListener);
		imgCover.setOnClickListener(onClickListener);
	}

	public void update(JourneyChild data, boolean isEnd) {
		if (data == null || data.poi == null) {
			return;
		}
		// Rebinding the same poi object is skipped, which keeps the current expand state and
		// avoids a second layout pass; changes made inside the same object are not redrawn by
		// update.
		if (poi == data.poi) {
			return;
		}
		poi = data.poi;
		nextPoi = data.nextPoi;
		offlinePath = data.offlinePath;
		isOfflineMode = data.isOfflineMode;
		// A stop that is both first and last has no neighbours, so the timeline line is hidden. A
		// first stop draws the line from its title down to the end marker, a last stop from the
		// top down to its title, and a middle stop spans top to end. addRule replaces the earlier
		// anchor for the same verb, so a recycled row does not keep stale alignment.
		if (poi.isStart && poi.isLast) {
			ViewTools.setViewVisibility(indicatorVertical, View.GONE);
		} else if (poi.isStart) {
			ViewTools.setViewVisibility(indicatorVertical, View.VISIBLE);
			LayoutParams params = (LayoutParams) indicatorVertical.getLayoutParams();
			params.addRule(ALIGN_TOP, R.id.container_title);
			params.addRule(ALIGN_BOTTOM, R.id.end);
			indicatorVertical.setLayoutParams(params);
		} else if (poi.isLast) {
			ViewTools.setViewVisibility(indicatorVertical, View.VISIBLE);
			LayoutParams params = (LayoutParams) indicatorVertical.getLayoutParams();
			params.addRule(ALIGN_TOP, R.id.top);
			params.addRule(ALIGN_BOTTOM, R.id.container_title);
			indicatorVertical.setLayoutParams(params);
		} else {
			ViewTools.setViewVisibility(indicatorVertical, View.VISIBLE);
			LayoutParams params = (LayoutParams) indicatorVertical.getLayoutParams();
			params.addRule(ALIGN_TOP, R.id.top);
			params.addRule(ALIGN_BOTTOM, R.id.end);
			indicatorVertical.setLayoutParams(params);
		}

		if (poi.poiType != null) {
			imgPoiType.setImageResource(poi.poiType.getColorIconResId());
		}

		// The placeholder row shows only a grey title bar, so the detail, route and end views are
		// hidden and the title gets extra padding.
		if (poi.isHotel && poi.id == -100) {// none arrange hotel
			ViewTools.setViewVisibility(containerBase, GONE);
			ViewTools.setViewVisibility(containerRoute, GONE);
			ViewTools.setViewVisibility(viewEnd, GONE);
			containerTitle.setBackgroundColor(colorGrey);
			txtTitle.setPadding(0, paddingSuper, 0, paddingSuper);
			txtTitle.setTextColor(colorTxtBlack);
			txtTitle.setText(R.string.travel_journey_detail_none_arrange_hotel);
		} else {
			// Restores the normal colours and padding that a previous placeholder binding may have
			// changed.
			ViewTools.setViewVisibility(viewEnd, VISIBLE);
			ViewTools.setViewVisibility(containerBase, VISIBLE);
			containerTitle.setBackgroundColor(colorWhite);
			txtTitle.setPadding(0, 0, 0, 0);
			txtTitle.setTextColor(colorTxtMain);
			updateBasePoi(poi);
			// For the last row, bottom padding goes on whichever description view is lowest: the
			// text when nothing follows it, otherwise the expand button when only that button
			// follows. Visibilities are read after updateBasePoi has set them.
			if (isContentViewLast() && isEnd) {
				txtContent.setPadding(0, 0, 0, paddingSuper);
			} else {
				txtContent.setPadding(0, 0, 0, 0);
				if (isBtnOpenViewLast() && isEnd) {
					btnOpen.setPadding(0, 0, 0, paddingSuper);
				} else {
					btnOpen.setPadding(0, 0, 0, 0);
				}
			}
		}
	}

	/**
	 * True when the description text is showing and none of the views that can follow it (expand
	 * button, strategy, route) are visible.
	 */
	private boolean isContentViewLast() {
		return txtContent.getVisibility() == VISIBLE && btnOpen.getVisibility() == GONE
				&& strategyView.getVisibility() == GONE && containerRoute.getVisibility() == GONE;
	}

	/**
	 * Same test one step lower: the expand button is showing and neither strategy nor route is
	 * visible.
	 */
	private boolean isBtnOpenViewLast() {
		return btnOpen.getVisibility() == VISIBLE && strategyView.getVisibility() == GONE
				&& containerRoute.getVisibility() == GONE;
	}

	private void updateBasePoi(final JourneyPoi poi) {
		// Title
		builder.append(poi.chineseName);
		if (!TextUtils.isEmpty(poi.suggestion)) {
			// Example: name "Museum" with suggestion "2h" becomes "Museum  (2h)". The size span
			// starts right after the name and runs to the end, so only the suggestion part is
			// drawn smaller and in grey.
			int start = builder.length();
			builder.append("  (").append(poi.suggestion).append(")");
			AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(txtSizePretty) {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(colorTxtGrey);
				}
			};
			builder.setSpan(sizeSpan, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		txtTitle.setText(builder);
		builder.clear();
		builder.clearSpans();

		// English Name
		if (!TextUtils.isEmpty(poi.englishName)) {
			ViewTools.setViewVisibility(txtEnglishName, VISIBLE);
			txtEnglishName.setText(poi.englishName);
		} else {
			ViewTools.setViewVisibility(txtEnglishName, GONE);
		}

		// Stars
		if (poi.isHotel) {
			if (poi.hotelStar > 0) {
				// Each star is a space plus an 's' placeholder that an ImageSpan replaces. For
				// hotelStar 3 that gives five slots after the template, with the first three using
				// starLight and the last two starDark.
				builder.append(tmplateHotel);
				int count = HOTEL_MAX_STAR_LEVEL;
				if (poi.hotelStar > HOTEL_MAX_STAR_LEVEL) {
					count += 2;
				}
				int number = poi.hotelStar;
				for (int i = 0; i < count; i++) {
					builder.append(" ").append('s');
					ImageSpan span;
					if (i < number) {
						span = new ImageSpan(getContext(), starLight, ImageSpan.ALIGN_BASELINE);
					} else {
						span = new ImageSpan(getContext(), starDark, ImageSpan.ALIGN_BASELINE);
					}
					builder.setSpan(span, builder.length() - 1, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
		} else {
			if (!TextUtils.isEmpty(poi.ranking)) {
				builder.append(poi.ranking);
			}
		}
		// The rank line is hidden when it would be empty: a hotel with no star rating, or a
		// non-hotel with no ranking text.
		if (builder.length() > 0) {
			txtRank.setText(builder);
			ViewTools.setViewVisibility(txtRank, VISIBLE);
		} else {
			ViewTools.setViewVisibility(txtRank, GONE);
		}
		// The span must be dropped with the text, or ImageSpans would leak into the route text
		// built later in the shared builder.
		builder.clearSpans();
		builder.clear();

		// Describle
		updateDescrible(poi);

		// Address
		if (TextUtils.isEmpty(poi.address)) {
			ViewTools.setViewVisibility(txtAddress, GONE);
		} else {
			ViewTools.setViewVisibility(txtAddress, VISIBLE);
			txtAddress.setText("地址：" + poi.address);
		}

		// Traffic
		if (TextUtils.isEmpty(poi.trafficDescrible)) {
			ViewTools.setViewVisibility(txtTrafficExtra, GONE);
		} else {
			ViewTools.setViewVisibility(txtTrafficExtra, VISIBLE);
			txtTrafficExtra.setText("交通：" + poi.trafficDescrible);
		}

		// Image
		ImageLoader.getInstance().displayImage(Tools.isHttp(poi.coverUrl) ? poi.coverUrl : "file://" + poi.coverUrl,
				imgCover, App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);

		// Content
		if (TextUtils.isEmpty(poi.describle)) {
			ViewTools.setViewVisibility(txtContent, GONE);
			ViewTools.setViewVisibility(btnOpen, GONE);
		} else {
			ViewTools.setViewVisibility(txtContent, VISIBLE);
			txtContent.setText(poi.describle);
		}

		// traffic
		if (poi.traffic == null) {
			// Without a structured traffic object, the plain route text is shown under a taxi
			// icon, and the whole route block is hidden when there is no route text either.
			if (TextUtils.isEmpty(poi.route)) {
				ViewTools.setViewVisibility(containerRoute, GONE);
			} else {
				ViewTools.setViewVisibility(containerRoute, VISIBLE);
				imgRoute.setImageResource(R.drawable.icon_traffic_color_taxi);
				txtRoute.setText(poi.route);
			}
		} else {
			ViewTools.setViewVisibility(containerRoute, VISIBLE);
			JourneyTraffic traffic = poi.traffic;
			if (TextUtils.isEmpty(traffic.type)) {
				imgRoute.setImageResource(R.drawable.icon_traffic_color_taxi);
			} else {
				imgRoute.setImageResource(traffic.getIconResId());
			}
			// Present fields are joined with two spaces each. Example: distance "3km", type "bus",
			// duration "20min" gives "3km  bus  20min  ", and missing fields are simply skipped.
			if (!TextUtils.isEmpty(traffic.distance)) {
				builder.append(traffic.distance).append("  ");
			}
			if (!TextUtils.isEmpty(traffic.type)) {
				builder.append(traffic.type).append("  ");
			}
			if (!TextUtils.isEmpty(traffic.duration)) {
				builder.append(traffic.duration).append("  ");
			}
			txtRoute.setText(builder);
			builder.clear();
			builder.clearSpans();
		}

		// strategy
		if (poi.strategy == null) {
			ViewTools.setViewVisibility(strategyView, GONE);
		} else {
			ViewTools.setViewVisibility(strategyView, VISIBLE);
			strategyView.update(poi.strategy);
		}

	}

	private void updateDescrible(final JourneyPoi poi) {
		if (poi == null) {
			return;
		}
		// Content
		if (TextUtils.isEmpty(poi.describle)) {
			ViewTools.setViewVisibility(txtContent, GONE);
			ViewTools.setViewVisibility(btnOpen, GONE);
		} else {
			ViewTools.setViewVisibility(txtContent, VISIBLE);
			txtContent.setText(poi.describle);
			// A value of -1 means the line count is unknown. The text is shown uncapped so that
			// getLineCount after layout reports its real length.
			if (poi.lines == -1) {
				// line count not measured yet: show everything, measure after layout
				txtContent.setMaxLines(Integer.MAX_VALUE);
				ViewTools.setViewVisibility(btnOpen, GONE);
				// Runs after layout. The count is saved only if no other pass has already filled
				// it in, and it is kept on the model so later bindings skip measuring.
				txtContent.post(new Runnable() {
					@Override
					public void run() {
						int lines = txtContent.getLineCount();
						if (poi.lines == -1) {
							poi.lines = lines;
							// Example: 8 measured lines is more than 5, so the recursive call
							// takes the measured branch, caps the text at 5 lines and shows the
							// "all" button. For 3 lines nothing changes and the button stays
							// hidden.
							if (poi.lines > MAX_LINES) {
								updateDescrible(poi);
								// update may already have given the text bottom padding as the
								// last view. Once the button appears below it, that padding moves
								// to the button.
								int bottom = txtContent.getPaddingBottom();
								if (bottom != 0 && isBtnOpenViewLast()) {
									txtContent.setPadding(0, 0, 0, 0);
									btnOpen.setPadding(0, 0, 0, bottom);
								}
							}
						}
					}
				});
			} else {
				if (poi.lines > MAX_LINES) {
					// Expanded mode allows exactly the measured number of lines, while collapsed
					// mode allows MAX_LINES; the button text and arrow follow the same flag.
					txtContent.setMaxLines(poi.isFullMode ? poi.lines : MAX_LINES);
					ViewTools.setViewVisibility(btnOpen, VISIBLE);

					if (poi.isFullMode) {
						btnOpen.setText(R.string.content_to_simple);
						btnOpen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_arrow_up_expand3, 0, 0, 0);
					} else {
						btnOpen.setText(R.string.content_to_all);
						btnOpen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_arrow_down_expand3, 0, 0, 0);
					}
				} else {
					// Short descriptions keep whatever line limit the text view already had, which
					// is at least their measured length.
					ViewTools.setViewVisibility(btnOpen, GONE);
				}
			}
		}
	}

}
