/*
 * Builds the sections of a product detail screen by appending plain Android views to a vertical
 * LinearLayout that the caller supplies. Each create method adds its views in a fixed order,
 * usually a divider, then a centered title from addDefaultTitleTextView, then content rows, then
 * an optional bordered "look detail" button from createMoreDefaltView. Every view is appended at
 * the end of the container, so the order in which the caller invokes these methods is the order
 * the sections appear on screen. The two padding values given to the constructor set most margins
 * and paddings. The inner DefaultContentItemView waits for layout before it decides whether to add
 * a "more" button to folded text.
 */
package com.ixrivel.newproduct;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.newproduct.flight.Flight;
import com.ixrivel.newproduct.flight.FlightSimpleItemView;
import com.ixrivel.product.hotel.Hotel;
import com.ixrivel.product.hotel.HotelItemView;
import com.ixrivel.product.place.Place;
import com.ixrivel.product.place.PlaceItemView;
import com.ixrivel.newproduct.poi.HotPoiView;
import com.ixrivel.newproduct.poi.TehuiDetailPoi;
import com.ixrivel.tehui.journey.JourneyItemView;
import com.ixrivel.tehui.journey.SimpleJourney;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.util.ViewTools;
import elmevan.widget.DashedView;
import elmevan.widget.HSZTextView;
import elmevan.widget.layer.BottomLayerView;

public class ProductDetailViewController {
	
	/**
	 * Pixel sizes used as side margins, outer paddings and title spacing by every builder method,
	 * including the inner view class; they are fixed once the constructor runs.
	 */
	private int paddingLarge;
	/**
	 * Pixel size used for gaps between items, bottom margins of rows and inner button padding.
	 */
	private int paddingSmall;
	
	/**
	 * Number of square POI tiles placed in one row by createHotPoiView; tiles beyond this count
	 * are not shown.
	 */
	public final static int COLUMN_HOT_DESTINATION = 3;
	
	/**
	 * Line limit applied to folded description text; text that lays out to more lines than this
	 * gets a "more" button.
	 */
	public final static int MAX_CONTENT_LINES = 3;
	
	public ProductDetailViewController(int paddingLarge , int paddingSmall){
		this.paddingLarge = paddingLarge;
		this.paddingSmall = paddingSmall;
	}
	
	/**
	 * Appends a divider, a title and one bordered box holding the outbound and return flights,
	 * then a "look detail" button wired to flightClickListener. Either flight may be null and its
	 * row is then skipped, but the box and the button are still added.
	 */
	public void createFlightView(Context context , Resources res , LinearLayout container , String title , Flight flightGo , Flight flightBack , View.OnClickListener flightClickListener){
		// In LayoutParams, -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so this is a full-width line
		// one pixel high.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1 , 1);
		View divider = new View(context);
		divider.setBackgroundColor(res.getColor(R.color.divider));
		container.addView(divider, params);
		
		int dashedStrokeWidth = res
				.getDimensionPixelSize(R.dimen.dashed_width);
		int dashedStrokeGap = res.getDimensionPixelSize(R.dimen.dashed_gap);
		
		addDefaultTitleTextView(context,container, res.getColor(R.color.text_black), title, res.getDimensionPixelSize(R.dimen.text_medium) , 0);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundResource(R.drawable.rect_white_bg_grey_border);
		
		
		if(flightGo != null){
			LinearLayout.LayoutParams flightGoParams = new LinearLayout.LayoutParams(-1 , -2);
			FlightSimpleItemView viewFlightGo = new FlightSimpleItemView(context);
			// The boolean passed to update tells the row whether it shows the outbound flight
			// (true) or the return flight (false).
			viewFlightGo.update(flightGo, true);
			root.addView(viewFlightGo , flightGoParams);
			
			// The dashed separator is two pixels high and is added only after the outbound row, so
			// it always sits between the two flights or ends the box.
			LinearLayout.LayoutParams dashedParams = new LinearLayout.LayoutParams(-1 , 2);
			root.addView(createDashedView(context, dashedStrokeWidth, res.getColor(R.color.divider) , dashedStrokeGap), dashedParams);
		}
		
		if(flightBack != null){
			LinearLayout.LayoutParams flightBackParams = new LinearLayout.LayoutParams(-1 , -2);
			FlightSimpleItemView viewFlightBack = new FlightSimpleItemView(context);
			viewFlightBack.update(flightBack, false);
			root.addView(viewFlightBack , flightBackParams);
		}
		
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(-1 , -2);
		// Side margins inset the flight box from the screen edges while the divider and title
		// above stay full width.
		rootParams.leftMargin = paddingLarge;
		rootParams.rightMargin = paddingLarge;
		
		container.addView(root , rootParams);
		
		TextView txtMore = createMoreDefaltView(context, res, container, res.getString(R.string.product_detail_look_detail));
		txtMore.setOnClickListener(flightClickListener);
	}
	
	/**
	 * Adds hotel rows only when the array is non-empty; a null or empty array adds nothing, not
	 * even the divider or title.
	 */
	public void createHotelView(Context context , Resources res , LinearLayout container , String title , Hotel[] data , View.OnClickListener clickListener){
		if(data != null && data.length != 0){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1 , 1);
			View divider = new View(context);
			divider.setBackgroundColor(res.getColor(R.color.divider));
			container.addView(divider, params);
			
			addDefaultTitleTextView(context,container, res.getColor(R.color.text_black), title, res.getDimensionPixelSize(R.dimen.text_medium) , 0);
			// With at least MAX_COUNT_HOTEL entries the method scans for distinct live values;
			// otherwise it shows every entry in order.
			boolean hasMoreData = data.length >= MAX_COUNT_HOTEL ? true : false;
			int size = hasMoreData ? MAX_COUNT_HOTEL : data.length;
			
			if(hasMoreData){
				// sequence holds the live value of the last hotel added, and 0 means nothing has
				// been added yet. For live values [5,5,7], data[0] is added, data[1] is skipped
				// because it matches 5, and data[2] is added, which uses up both slots.
				int sequence = 0;
				int count = MAX_COUNT_HOTEL;
				for (int i = 0; i < data.length; i++) {
					if(count <= 0){
						break ;
					}
					Hotel itemData = data[i];
					if(sequence == 0 || sequence != itemData.live){
						AddHotelItemView(context, container, data[i]);
						sequence = itemData.live;
						count--;
					}
				}
			}else {
				for(int i = 0 ; i < size ; i++){
					AddHotelItemView(context, container, data[i]);
				}
			}
			

			// The button appears whenever there is more than one hotel, even if every hotel was
			// already drawn.
			if(data != null && data.length > 1){
				TextView txtMore = createMoreDefaltView(context, res, container, res.getString(R.string.product_detail_look_detail));
				txtMore.setOnClickListener(clickListener);
			}
		}
	}
	
	/**
	 * Adds one hotel row with the large side margins and a small gap below, so consecutive rows do
	 * not touch.
	 */
	private void AddHotelItemView(Context context , LinearLayout container , Hotel itemData){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1 , -2);
		params.leftMargin = paddingLarge;
		params.rightMargin = paddingLarge;
		params.bottomMargin = paddingSmall;

		HotelItemView item = new HotelItemView(context);
		item.update(itemData , 0);
		container.addView(item, params);
	}
	
	/**
	 * Maximum number of rows shown by both the hotel and the place sections.
	 */
	public final static int MAX_COUNT_HOTEL = 2;
	
	public void createPlaceView(Context context , Resources res , LinearLayout container , String title , Place[] data , View.OnClickListener clickListener){
		if(data != null && data.length != 0){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1 , 1);
			View divider = new View(context);
			divider.setBackgroundColor(res.getColor(R.color.divider));
			container.addView(divider, params);
			
			addDefaultTitleTextView(context,container, res.getColor(R.color.text_black), title, res.getDimensionPixelSize(R.dimen.text_medium) , 0);
			// Here the distinct-live scan runs only when there are more entries than
			// MAX_COUNT_HOTEL; with exactly that many, all of them are shown in order.
			boolean hasMoreData = data.length > MAX_COUNT_HOTEL ? true : false;
			int size = hasMoreData ? MAX_COUNT_HOTEL : data.length;
			
			if(hasMoreData){
				// Same scan as for hotels: a place is added when nothing has been added yet or its
				// live value differs from the last added place's value.
				int sequence = 0;
				int count = MAX_COUNT_HOTEL;
				for (int i = 0; i < data.length; i++) {
					if(count <= 0){
						break ;
					}
					Place itemData = data[i];
					if(sequence == 0 || sequence != itemData.live){
						AddPlaceItemView(context, container, data[i]);
						sequence = itemData.live;
						count--;
					}
				}
				// If the scan added fewer than two rows, data[1] is added as well. For live values
				// [4,4,4], data[0] is added, the others are skipped, and then data[1] is appended.
				if(count > 0){
					AddPlaceItemView(context, container, data[1]);
				}
			}else {
				for(int i = 0 ; i < size ; i++){
					AddPlaceItemView(context, container, data[i]);
				}
			}
			
			if(data != null && data.length > 1){
				TextView txtMore = createMoreDefaltView(context, res, container, res.getString(R.string.product_detail_look_detail));
				txtMore.setOnClickListener(clickListener);
			}
		}
	}
	
	private void AddPlaceItemView(Context context , LinearLayout container , Place itemData){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1 , -2);
		params.leftMargin = paddingLarge;
		params.rightMargin = paddingLarge;
		params.bottomMargin = paddingSmall;
		
		PlaceItemView item = new PlaceItemView(context);
		item.update(itemData , false);
		container.addView(item, params);
	}
	
	/**
	 * Adds a padded title and one row of up to COLUMN_HOT_DESTINATION square POI tiles. The
	 * destination argument and its data array are read directly, with no null check.
	 */
	public void createHotPoiView(Context context , Resources res , LinearLayout container , TehuiDetailPoi destination){
		
		//Title
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1 , -2);
		TextView txt = new HSZTextView(context);
		txt.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
		txt.setTextColor(res.getColor(R.color.text_black));
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_medium));
		txt.setText(destination.title);
		txt.setGravity(Gravity.CENTER_VERTICAL);
		container.addView(txt , titleParams);
		
		//Poi
		FrameLayout root = new FrameLayout(context);

		// Tile size comes from the full display width, not from the container's measured width.
		int width = res.getDisplayMetrics().widthPixels;
		// Equal square tiles fill the width between the two side margins with small gaps. For a
		// width of 1080, paddingLarge 30 and paddingSmall 15: (1080 - 60 - 30) / 3 = 330 px.
		int itemSize = (width - paddingLarge * 2 - paddingSmall * (COLUMN_HOT_DESTINATION -1 )) / COLUMN_HOT_DESTINATION;
		int size = destination.data.length > COLUMN_HOT_DESTINATION ? COLUMN_HOT_DESTINATION : destination.data.length;
		for (int i = 0; i < size; i++) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemSize, itemSize);
			// The FrameLayout stacks its children, so each tile is shifted right by its index
			// times tile size plus gap. With the numbers above the offsets are 0, 345 and 690, and
			// the last tile ends at 1020, which is the width minus both margins.
			params.leftMargin = (paddingSmall + itemSize) * i;
			HotPoiView item = new HotPoiView(context);
			item.setCoverSize(itemSize, itemSize);
			item.update(destination.data[i] , App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
			root.addView(item , params);
		}

		
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(-1 , -2);
		rootParams.leftMargin = paddingLarge;
		rootParams.rightMargin = paddingLarge;
		
		container.addView(root , rootParams);
	}
	
	/**
	 * Adds a header and one journey row per entry, with no limit on the count. A non-empty array
	 * is needed for anything to appear, and a null array would throw.
	 */
	public void createOthers(Context context , Resources res , LinearLayout container , SimpleJourney[] others , String statisticViewType , String statisticType){
		if(others.length > 0){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1 , -2);
			
			TextView txt = new HSZTextView(context);
			txt.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
			txt.setTextColor(res.getColor(R.color.text_black));
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_medium));
			txt.setText(context.getString(R.string.journey_detail_others));
			txt.setGravity(Gravity.CENTER_VERTICAL);
			container.addView(txt , params);
			
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(-1, -2); 
			// Top, left and right margins get paddingLarge, so each journey row is set apart from
			// the row above it.
			itemParams.topMargin = itemParams.rightMargin = itemParams.leftMargin = paddingLarge;
			for (int i = 0; i < others.length; i++) {
				SimpleJourney itemData = others[i];
				JourneyItemView item = new JourneyItemView(context);
				// The two statistic strings are passed through to every row unchanged.
				item.update(itemData, statisticViewType , statisticType , -1, App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
				container.addView(item, itemParams);
			}
		}
	}
	
	/**
	 * Adds a white bar framed by two dividers, with the content text on the left and a bordered
	 * time-selection button on the right. The button is returned so the caller can attach its
	 * click handling.
	 */
	public TextView createStartTimeView(Context context , Resources res , LinearLayout container , String content){
		int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
		LinearLayout.LayoutParams topDividerParams = new LinearLayout.LayoutParams(-1, 1);
		topDividerParams.topMargin = paddingLarge;
		View divider = new View(context);
		divider.setBackgroundColor(res.getColor(R.color.divider));
		container.addView(divider, topDividerParams);
		
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(-1, -2);
		// The bar is added to the container before its children are built, so the order in the
		// container is top divider, bar, bottom divider.
		RelativeLayout root = new RelativeLayout(context);
		root.setBackgroundColor(res.getColor(R.color.white));
		container.addView(root , rootParams);
		
		
		LinearLayout.LayoutParams bottomDividerParams = new LinearLayout.LayoutParams(-1, 1);
		View bottomDivider = new View(context);
		bottomDivider.setBackgroundColor(res.getColor(R.color.divider));
		container.addView(bottomDivider, bottomDividerParams);
		
		TextView btnSelectTime = new HSZTextView(context);
		// The id lets the text view below be placed LEFT_OF the button inside the same
		// RelativeLayout.
		btnSelectTime.setId(R.id.calendar_view);
		btnSelectTime.setTextColor(res.getColor(R.color.background_text_tehui));
		btnSelectTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
		btnSelectTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.product_detail_time, 0, 0, 0);
		btnSelectTime.setCompoundDrawablePadding(paddingSmall);
		btnSelectTime.setText(R.string.product_detail_look_all_start_time);
		btnSelectTime.setBackgroundResource(R.drawable.round_rect_micro_white_bg_red_border);
		btnSelectTime.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
		RelativeLayout.LayoutParams innerParams = new RelativeLayout.LayoutParams(-2, -2);
		innerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		innerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		innerParams.rightMargin = paddingSuper;
		innerParams.leftMargin = paddingSmall;
		// The button's vertical margins set the bar's height, because the bar wraps its content.
		innerParams.topMargin = paddingLarge;
		innerParams.bottomMargin = paddingLarge;
		root.addView(btnSelectTime, innerParams);
		
		TextView txt = new HSZTextView(context);
		txt.setTextColor(res.getColor(R.color.text_black));
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
		txt.setText(content);
		txt.setPadding(paddingSuper, paddingLarge, paddingSmall, paddingLarge);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(-2, -2);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// Keeping the text left of the button makes long content wrap before the button instead of
		// running under it.
		textParams.addRule(RelativeLayout.LEFT_OF , R.id.calendar_view);
		root.addView(txt, textParams);
		
		return btnSelectTime;
	}
	
	/**
	 * Adds a white-backed title and body for a recommendation block, closed by a bottom divider.
	 * The body is set as plain text, not parsed as HTML.
	 */
	public void createRecommendDetailView(Context context , Resources res , LinearLayout container , String recommendTitle , String recommendContent){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,1);
		View divider = new View(context);
		divider.setBackgroundColor(res.getColor(R.color.divider));
		container.addView(divider, params);
		
		addDefaultTitleTextView(context,container, res.getColor(R.color.background_text), recommendTitle, res.getDimensionPixelSize(R.dimen.text_medium) , res.getColor(R.color.white));

		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1,-2);
		int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
		TextView txtContent = new HSZTextView(context);
		txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_small));
		txtContent.setTextColor(res.getColor(R.color.text_black_lv1));
		txtContent.setLineSpacing(0, 1.2f);
		txtContent.setText(recommendContent);
		txtContent.setBackgroundColor(res.getColor(R.color.white));
		// The body has no top padding, so it sits right under the title, which already has large
		// bottom padding.
		txtContent.setPadding(paddingSuper, 0, paddingSuper, paddingSuper);
		container.addView(txtContent, contentParams);
		
		LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(-1, 1);
		View bottomDivider = new View(context);
		bottomDivider.setBackgroundColor(res.getColor(R.color.divider));
		container.addView(bottomDivider, bottomParams);
	}
	
	/**
	 * Adds a title and a bordered description box that folds to MAX_CONTENT_LINES. A null data
	 * argument adds nothing.
	 */
	public void createDefaultDetailView(Context context , Resources res , LinearLayout container , ProductDescribleData data , boolean isSupportFold , View.OnClickListener MoreOnClickListener){
		if(data != null){
			addDefaultTitleTextView(context,container, res.getColor(R.color.text_black), data.title, res.getDimensionPixelSize(R.dimen.text_medium) , 0);
			// The inner class is not static, so it can only be created through a controller
			// instance, whose paddings and createMoreDefaltView it uses.
			DefaultContentItemView itemView = new DefaultContentItemView(context);
			itemView.update(data , MoreOnClickListener);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
			params.leftMargin = params.rightMargin = paddingLarge;
			container.addView(itemView, params);
		}
	}
	
	/**
	 * Adds a centered, wrap-content button with a red-bordered background and returns it so the
	 * caller can set a listener. The title passes through Html.fromHtml, so markup in the string
	 * is rendered. Margins are twice paddingLarge above and one and a half times below, using
	 * integer math: 30 gives 60 and 45, and 15 gives 30 and 22.
	 */
	public TextView createMoreDefaltView(Context context , Resources res , LinearLayout groupContainer , String title){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
		params.topMargin =  paddingLarge * 2;
		params.bottomMargin = paddingLarge * 3 / 2;
		params.leftMargin = params.rightMargin = paddingLarge;
		params.gravity = Gravity.CENTER_HORIZONTAL;
		TextView txt = new HSZTextView(context);
		txt.setBackgroundColor(Color.YELLOW);
		txt.setGravity(Gravity.CENTER);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
		txt.setBackgroundResource(R.drawable.round_rect_micro_white_bg_red_border);
		txt.setTextColor(res.getColor(R.color.background_text_tehui));
		txt.setPadding(paddingSmall * 2, paddingSmall, paddingSmall * 2, paddingSmall);
		txt.setText(Html.fromHtml(title));
		groupContainer.addView(txt , params);
		return txt;
	}
	
	/**
	 * Adds a full-width title centered horizontally, with three times paddingLarge above and twice
	 * below. Callers that pass 0 as backgroundColor get a fully transparent ARGB color, so the
	 * container's background shows through.
	 */
	public void addDefaultTitleTextView(Context context , LinearLayout root , int textColor , String title , int textSize , int backgroundColor){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1 ,-2);
		params.gravity = Gravity.CENTER;
		TextView txtTitle = new HSZTextView(context);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		txtTitle.setTextColor(textColor);
		txtTitle.setText(title);
		txtTitle.setBackgroundColor(backgroundColor);
		txtTitle.setPadding(0, paddingLarge * 3, 0, paddingLarge * 2);
		txtTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		root.addView(txtTitle , params);
	}
	
	/**
	 * Wraps DashedView setup so the flight section can make a dashed separator in one call. The
	 * caller supplies the LayoutParams that set its size.
	 */
	public View createDashedView(Context context , int strokeWidth , int strokeColor , int gap){
		DashedView v = new DashedView(context);
		v.setStrokeWidth(strokeWidth);
		v.setStrokeColor(strokeColor);
		v.setGap(gap);
		return v;
	}

	/**
	 * A bordered box of description text cut to MAX_CONTENT_LINES. After its first layout it
	 * checks the real line count and, only when the text was cut, appends a "more" button inside
	 * itself.
	 */
	private class DefaultContentItemView extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener{

		private TextView txtContent;
		private TextView btnMore; //展开观看的按钮
		private ProductDescribleData data;
		/**
		 * Stored by update and used later in onGlobalLayout, so the listener given to the latest
		 * update call is the one the button receives.
		 */
		private View.OnClickListener MoreOnClickListener;
		
		public DefaultContentItemView(Context context) {
			super(context);
			init(context);
		}

		public DefaultContentItemView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context);
		}
		
		public DefaultContentItemView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init(context);
		}
		
		/**
		 * Set true on the first layout check and never reset, so later update calls do not measure
		 * again or add another button.
		 */
		private boolean hasMeasure = false;
		private void init(Context context){
			setOrientation(VERTICAL);
			setBackgroundResource(R.drawable.rect_white_bg_grey_border);
			
			Resources res = getResources();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,-2);
			// Margins on all four sides keep the text inside the border drawn by this view's
			// background.
			params.setMargins(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
			
			txtContent = new HSZTextView(context);
			txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
			txtContent.setTextColor(res.getColor(R.color.text_black_lv1));
			txtContent.setLineSpacing(0, 1.2f);

			txtContent.setMaxLines(MAX_CONTENT_LINES);
			addView(txtContent, params);
		}
		
		public void update(ProductDescribleData data , View.OnClickListener MoreOnClickListener){
			if(data != null){
				// Content is parsed as HTML, and the line count read later reflects the rendered
				// text.
				txtContent.setText(Html.fromHtml(data.content));
				// Any earlier registration is dropped first, so this view listens at most once; the
				// hasMeasure flag keeps repeats from adding more buttons.
				txtContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				txtContent.getViewTreeObserver().addOnGlobalLayoutListener(this);
				this.MoreOnClickListener = MoreOnClickListener;
				this.data = data;
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			// Line counts are only valid after layout, so the check runs here. The listener is
			// removed after the first pass, and this flag makes the button be added at most once
			// per view.
			txtContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			if(!hasMeasure){
				// getLineCount reports the text's full laid-out line count, which can be higher
				// than the maxLines limit. That is how text cut at MAX_CONTENT_LINES is detected.
				int lines = txtContent.getLineCount();
				hasMeasure = true;
				if(lines > MAX_CONTENT_LINES){						
					Resources res = getResources();
					btnMore = createMoreDefaltView(getContext(), res, this, res.getString(R.string.product_detail_look_detail));
					// The button's tag carries the description data, so one shared listener can
					// tell which section was tapped.
					btnMore.setTag(data);
					btnMore.setOnClickListener(MoreOnClickListener);
				}
			}

		}
	}
	
	/**
	 * Creates a half-transparent black bottom layer that starts hidden (GONE), so the caller must
	 * make it visible when it is needed. It is returned without being added to any container.
	 */
	public BottomLayerView createButtomPanelView(Context context) {
		BottomLayerView layer = new BottomLayerView(context);
		layer.setBackgroundResource(R.color.transparent_black_50p);
		ViewTools.setViewVisibility(layer, View.GONE);
		return layer;
	}
	
}
