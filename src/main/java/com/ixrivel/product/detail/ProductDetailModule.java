/*
 * Builds the product detail page from host.data by adding generated views to the host's
 * containers, and drives a tab bar that switches which description is shown. createView is the
 * entry point and needs onCreate to have run first, since every builder reads the cached resources
 * and paddings. It fills host.container with the recommendation block and the start-time row,
 * builds up to three tabs in host.barDescrible, then fills containerReserveTip and appends the
 * flight, hotel, place, travel-line and goods sections to containerExtra in that order. Tab taps
 * are detected by hit-testing the events passed to a touch callback on host.root, and each
 * detected tap goes to setIndicator. setIndicator then moves the indicator and toggles
 * txtDescrible, containerExtra and containerReserveTip.
 */
package com.ixrivel.product.detail;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.product.flight.ProductDetailFlight;
import com.ixrivel.product.flight.ProductDetailFlightDetailItemView;
import com.ixrivel.product.hotel.Hotel;
import com.ixrivel.product.hotel.HotelItemView;
import com.ixrivel.product.hotel.TehuiDetailHotel;
import com.ixrivel.product.line.ProductLineItemView;
import com.ixrivel.product.place.Place;
import com.ixrivel.product.place.PlaceItemView;
import com.ixrivel.product.place.TehuiDetailPlace;
import com.ixrivel.travel.R;
import com.ixrivel.travel.recommend.product.RecommendProductData;
import com.ixrivel.travel.recommend.product.RecommendProductItemView;

import elmevan.system.ELog;
import elmevan.system.Module;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;
import elmevan.widget.layer.BottomLayerView;

import java.util.ArrayList;

public class ProductDetailModule extends Module<ProductDetailActivity>{
	
	/**
	 * Resources, paddings and divider colour are cached once in onCreate and shared by every
	 * builder below.
	 */
	private Resources res;
	private int paddingSuper;
	private int paddingLarge;
	private int paddingSmall;
	private int colorDivider;
	
	/**
	 * Upper bound on the number of tabs. Any describles beyond the third get no tab.
	 */
	public static final int MAX_COLUMN_DESCRIBLE = 3;
	/**
	 * Tab views indexed by position. Each one also carries its index as its tag. The array is null
	 * until createDescribleView runs with data.
	 */
	private TextView[] txtDescribles;
	/**
	 * Screen width divided by the tab count. The tabs and the indicator share it, so both the tab
	 * positions and the indicator offset are multiples of it.
	 */
	private int itemWidth;
	private View indicator;
	
	/**
	 * Scaled touch slop for this device. A pointer that moves further than this from the down
	 * point no longer counts as a tap.
	 */
	int TOUCHSLOP;
	/**
	 * Coordinates from the last down event and the latest move event. The touch callback uses them
	 * to measure the drag distance.
	 */
	int startX;
	int startY;
	int currentX;
	int currentY;
	/**
	 * Tab that was under the finger at ACTION_DOWN, or null. A tap only counts if the up event
	 * lands on this same tab.
	 */
	private TextView txtCurrentDescribleClick;
	/**
	 * Set to 0 on down and 2 once a move passes the slop. Only 0 lets an up event select a tab.
	 */
	private int eventFlag;
	
	@Override
	public void onCreate(ProductDetailActivity host) {
		super.onCreate(host);
		res = host.getResources();
		paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
		paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
		paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
		colorDivider = res.getColor(R.color.divider);
		// Must run before createView because TOUCHSLOP and the cached dimensions are read there.
		TOUCHSLOP = ViewConfiguration.get(host).getScaledTouchSlop();
	}
	
	public void createView() {
		// With no data the page gets no sections at all, not even the closing view.
		if(host.data!=null){
			createRecommendDetailView();
			if(host.data.hasTravelTimeData){
				// The returned row is kept on the host as a button and wired to the host's shared
				// click listener.
				host.btnSelectedTime = createStartTimeView(host.data.travelTimeContent);
				host.btnSelectedTime.setOnClickListener(host.clickListener);
			}
			createDescribleView();
			createReserveTipView();
			createFlightView();
			createHotelView();
			createPlaceView();
			createTravelLineView();
			createGoodsView();
			
			// barDescrible can only be placed once the scroll root has a measured height, so this
			// waits for the first global layout.
			host.containerScrollRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					if(host!=null&&!host.isFinishing()){
						int height = host.containerScrollRoot.getHeight();
						// Stores the content height and shifts the tab bar down by it, so the bar
						// starts directly below the scroll root's content.
						host.barMaginTop = height;
						ViewTools.setViewVisibility(host.barDescrible, View.VISIBLE);
						host.barDescrible.setTranslationY(height);
						// The listener is removed after its first useful pass so the bar is not
						// repositioned on later layouts. The removal call was renamed in API 16.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
							host.containerScrollRoot.getViewTreeObserver().removeOnGlobalLayoutListener( this );
						}
						else{
							host.containerScrollRoot.getViewTreeObserver().removeGlobalOnLayoutListener( this );	
						}
					}
				}
			});
			// The closing view goes into containerExtra's parent, after all sections. The parent
			// must be a LinearLayout or the cast fails.
			LinearLayout.LayoutParams thelp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			View viewTheEnd = View.inflate(host, R.layout.the_end, null);
			viewTheEnd.setBackgroundColor(res.getColor(R.color.grey_lv6));
			((LinearLayout)host.containerExtra.getParent()).addView(viewTheEnd, thelp);
		}
	}
	
	public void createRecommendDetailView() {
		// Adds a divider, a title and the body text to host.container only when recommendContent
		// is non-empty. A title with no content is never shown.
		if(host.data!=null&&!TextUtils.isEmpty(host.data.recommendContent)){
			int colorWhite = res.getColor(R.color.white);
			int colorTextBlackGrey =res.getColor(R.color.text_black_grey);
			int colorMain = res.getColor(R.color.main);
			int textSizeMedium = res.getDimensionPixelSize(R.dimen.text_medium);
			int txtSizeSmall = res.getDimensionPixelSize(R.dimen.account_text_small);
			
			LinearLayout.LayoutParams dividerTopVisible = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
			dividerTopVisible.topMargin = paddingSmall;
			View tmp = new View(host);
			tmp.setBackgroundColor(colorDivider);
			host.container.addView(tmp, dividerTopVisible);
			
			LinearLayout.LayoutParams rparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rparams.gravity = Gravity.CENTER;
			TextView txtTitle = new HSZTextView(host);
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMedium);
			txtTitle.setTextColor(colorMain);
			txtTitle.setText(host.data.recommendTitle);
			// Title padding is two paddingLarge on top and one and a half below. With paddingLarge
			// 21 that is 42 and 31, because 63/2 truncates.
			txtTitle.setPadding(paddingSuper, paddingLarge*2, paddingSuper, paddingLarge*3/2);
			txtTitle.setGravity(Gravity.LEFT);
			host.container.addView(txtTitle, rparams);
			
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			TextView txtContent = new HSZTextView(host);
			txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeSmall);
			txtContent.setTextColor(colorTextBlackGrey);
			txtContent.setLineSpacing(0, 1.2f);
			txtContent.setText(host.data.recommendContent);
			txtContent.setBackgroundColor(colorWhite);
			txtContent.setPadding(paddingSuper, 0, paddingSuper, paddingSuper);
			host.container.addView(txtContent, lparams);
		}
	}

	/**
	 * Adds a divider, the returned row, a divider, a grey spacer paddingLarge high and a final
	 * divider to host.container. It returns the row so the caller can make it clickable.
	 */
	public View createStartTimeView(String content) {
		// Shadows the field res with the same Resources object.
		Resources res = host.getResources();
		int sizeTxtSmall = res.getDimensionPixelSize(R.dimen.account_text_small);
		int sizeTxtMedium = res.getDimensionPixelSize(R.dimen.text_medium);
		int colorMain = res.getColor(R.color.main);
		int colorWhite = res.getColor(R.color.white);
		int colorTxtBlack = res.getColor(R.color.text_black_grey);
		int colorBackground = res.getColor(R.color.grey_lv6);
		
		LinearLayout.LayoutParams dividerTopVisible = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		dividerTopVisible.topMargin = paddingSmall;
		View tmp = new View(host);
		tmp.setBackgroundColor(colorDivider);
		host.container.addView(tmp, dividerTopVisible);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout root = new RelativeLayout(host);
		root.setBackgroundColor(colorWhite);
		host.container.addView(root, params);
		LinearLayout.LayoutParams dividerTop = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		View view = new View(host);
		view.setBackgroundColor(colorDivider);
		host.container.addView(view, dividerTop);
		LinearLayout.LayoutParams hh = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, paddingLarge);
		view = new View(host);
		view.setBackgroundColor(colorBackground);
		host.container.addView(view, hh);
		LinearLayout.LayoutParams dividerBottom = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		View tmp1 = new View(host);
		tmp1.setBackgroundColor(colorDivider);
		host.container.addView(tmp1, dividerBottom);

		// The trip-time text sits top-left, with the clock drawable on its left.
		RelativeLayout.LayoutParams timehParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		timehParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		timehParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		TextView txt = new HSZTextView(host);
		// These ids let the sibling rules further down refer to this text, the arrow and the tip
		// label.
		txt.setId(R.id.text_recommend_trip_time);
		txt.setTextColor(colorMain);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTxtSmall);
		txt.setGravity(Gravity.CENTER_VERTICAL);
		txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_product_detail_time_tip, 0, 0, 0);
		txt.setCompoundDrawablePadding(paddingSmall);
		txt.setPadding(paddingSuper, paddingLarge, paddingSmall, paddingLarge);
		txt.setText(content);
		root.addView(txt, timehParams);
		RelativeLayout.LayoutParams cparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cparams.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView img = new ImageView(host);
		img.setId(R.id.icon_arrow);
		img.setImageResource(R.drawable.icon_arrow_right1);
		root.addView(img, cparams);
		// The tip label sits under the trip-time text.
		RelativeLayout.LayoutParams clockParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		clockParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		clockParams.addRule(RelativeLayout.BELOW, R.id.text_recommend_trip_time);
		TextView txtTip = new HSZTextView(host);
		txtTip.setId(R.id.tip);
		txtTip.setTextColor(colorTxtBlack);
		txtTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTxtMedium);
		txtTip.setPadding(paddingSuper, 0, paddingSmall, paddingLarge);
		txtTip.setText(R.string.product_detail_date);
		root.addView(txtTip, clockParams);
		// The date text fills the space between the tip label and the arrow and is bottom-aligned
		// with the label. It reads travelTimeDateStr from host.data, so data must not be null.
		RelativeLayout.LayoutParams clockParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		clockParams2.addRule(RelativeLayout.LEFT_OF, R.id.icon_arrow);
		clockParams2.addRule(RelativeLayout.RIGHT_OF, R.id.tip);
		clockParams2.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tip);
		TextView txtTime = new HSZTextView(host);
		txtTime.setTextColor(colorTxtBlack);
		txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTxtMedium);
		txtTime.setPadding(paddingSuper, 0, paddingSmall, paddingLarge);
		txtTime.setGravity(Gravity.RIGHT);
		txtTime.setText(host.data.travelTimeDateStr);
		root.addView(txtTime, clockParams2);
		
		return root;
	}
	
	/**
	 * Assumes host.data is non-null, which createView guarantees. It does nothing when describles
	 * is null or empty, and in that case txtDescribles stays null and no touch callback is
	 * installed.
	 */
	public void createDescribleView() {
		if(host.data.describles!=null&&host.data.describles.size()!=0){
			final int itemHeight = res.getDimensionPixelSize(R.dimen.title_height);
			int paddingMicro = res.getDimensionPixelSize(R.dimen.padding_micro);
			final int heightDivider = res.getDimensionPixelSize(R.dimen.divider);
			int txtSizeLarge = res.getDimensionPixelSize(R.dimen.text_medium);
			int colorMain = res.getColor(R.color.main);
			int colorWhite = res.getColor(R.color.white);
			int colorBlack = res.getColor(R.color.text_black);
			
			host.barDescrible.setBackgroundColor(colorWhite);
			ArrayList<ProductDescribleData> data = host.data.describles;
			// Caps the tab count at three. With 5 describles on a 1080-pixel screen, size is 3,
			// itemWidth is 360 and the tabs sit at left margins 0, 360 and 720.
			final int size = data.size()>=MAX_COLUMN_DESCRIBLE?MAX_COLUMN_DESCRIBLE:data.size();
			itemWidth = res.getDisplayMetrics().widthPixels/size;
			txtDescribles = new HSZTextView[size];
			for(int i = 0; i < size; i++){
				ProductDescribleData itemData = data.get(i);
				LayoutParams params = new LayoutParams(itemWidth, itemHeight);
				params.leftMargin = itemWidth*i;
				txtDescribles[i] = new HSZTextView(host);
				txtDescribles[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeLarge);
				txtDescribles[i].setTextColor(colorBlack);
				txtDescribles[i].setGravity(Gravity.CENTER);
				txtDescribles[i].setText(itemData.title);
				// The tag holds the position that a tap later passes to setIndicator.
				txtDescribles[i].setTag(i);
				host.barDescrible.addView(txtDescribles[i], params);
			}
			
			//底部指示器
			LayoutParams params = new LayoutParams(itemWidth, paddingMicro/2);
			// Lies along the bottom of the tab bar, just above the divider line, since its bottom
			// margin equals the divider height.
			params.gravity = Gravity.BOTTOM;
			params.bottomMargin = heightDivider;
			indicator = new View(host);
			indicator.setBackgroundColor(colorMain);
			host.barDescrible.addView(indicator, params);
			
			//底部指示器结束
			LayoutParams cButtomDivider = new LayoutParams(LayoutParams.MATCH_PARENT, heightDivider);
			cButtomDivider.gravity = Gravity.BOTTOM;
			View divider = new View(host);
			divider.setBackgroundColor(colorDivider);
			host.barDescrible.addView(divider, cButtomDivider);
			
			//设置分发处理事件回调
			host.root.setTouchEventCallBack(new onInterceptTouchEventCallBackImpl());
			
			// Selects the first tab. This also applies the initial visibility of txtDescrible,
			// containerExtra and containerReserveTip.
			setIndicator(0);
		}
	}
	
	/**
	 * Reads the position from the view's tag and selects that tab. The touch callback below
	 * selects tabs by hit-testing instead of through this listener.
	 */
	private final OnClickListener describleOnClickListener = new SyncOnClickListener() {
		@Override
		public void handleEvent(View v) {
			int position = (Integer)v.getTag();
			setIndicator(position);
		}
	};
	
	/**
	 * Moves the indicator under the chosen tab and shows that entry's content as HTML. Empty
	 * content hides the text and pushes containerExtra down by title_height. containerExtra is
	 * visible only for tab 0. The reserve tip shows only when describleIxrivelTip exists and
	 * position equals describles.size() - 1.
	 */
	private void setIndicator(int position){
		if(host.data.describles!=null&&host.data.describles.size()!=0&&position<=MAX_COLUMN_DESCRIBLE){
			// The indicator moves by its left margin. Position 2 with itemWidth 360 gives a margin
			// of 720.
			LayoutParams i = (LayoutParams) indicator.getLayoutParams();
			i.leftMargin = itemWidth*position;
			indicator.setLayoutParams(i);
			ProductDescribleData itemData = host.data.describles.get(position);
			if(TextUtils.isEmpty(itemData.content)){
				ViewTools.setViewVisibility(host.txtDescrible, View.GONE);
				host.txtDescrible.setText(null);
				LinearLayout.LayoutParams iparams = (LinearLayout.LayoutParams) host.containerExtra.getLayoutParams();
				// When the text is hidden, the sections below are pushed down by one title height
				// instead.
				iparams.topMargin = res.getDimensionPixelSize(R.dimen.title_height);
				host.containerExtra.setLayoutParams(iparams);
			}
			else {
				ViewTools.setViewVisibility(host.txtDescrible, View.VISIBLE);
				host.txtDescrible.setText(Html.fromHtml(itemData.content));
				LinearLayout.LayoutParams iparams = (LinearLayout.LayoutParams) host.containerExtra.getLayoutParams();
				iparams.topMargin = 0;
				host.containerExtra.setLayoutParams(iparams);
			}
			
			if(position==0){
				ViewTools.setViewVisibility(host.containerExtra, View.VISIBLE);
			}
			else{
				ViewTools.setViewVisibility(host.containerExtra, View.GONE);
			}
			
			if(host.data.describleIxrivelTip!=null&&position==host.data.describles.size()-1){
				ViewTools.setViewVisibility(host.containerReserveTip, View.VISIBLE);
			}
			else{
				ViewTools.setViewVisibility(host.containerReserveTip, View.GONE);
			}
		}
	}
	
	private void createReserveTipView() {
		// Fills containerReserveTip with a divider, a grey spacer, a title and the tip body parsed
		// as HTML. Whether it is visible is left to setIndicator.
		if(host.data.describleIxrivelTip!=null){
			int colorTxt = res.getColor(R.color.text_grey_dark);
			int sizeTxt = res.getDimensionPixelSize(R.dimen.text_pretty);
			View divider = new View(host);
			divider.setBackgroundColor(colorDivider);
			host.containerReserveTip.addView(divider, LayoutParams.MATCH_PARENT, 1);
			View divider2 = new View(host);
			divider2.setBackgroundColor(res.getColor(R.color.grey_lv6));
			host.containerReserveTip.addView(divider2, LayoutParams.MATCH_PARENT, paddingLarge);
			addDefaultTitle(host.containerReserveTip, host.data.describleIxrivelTip.title);
			TextView txt = new HSZTextView(host);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTxt);
			txt.setTextColor(colorTxt);
			txt.setLineSpacing(0, 1.2f);
			txt.setText(Html.fromHtml(host.data.describleIxrivelTip.content));
			txt.setPadding(paddingSuper, 0, paddingSuper, paddingSuper);
			host.containerReserveTip.addView(txt, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}
	
	/**
	 * Returns the first tab whose bounds contain the event, or null. It is only called from the
	 * touch callback, which is installed after txtDescribles is filled.
	 */
	private TextView getCurrentClickDescribleTextView(MotionEvent ev){
		for(int i= 0; i< txtDescribles.length; i++){
			boolean isOnClick = inRangeOfView(txtDescribles[i], ev);
			if(isOnClick){
				return txtDescribles[i];
			}
		}
		return null;
	}

	/**
	 * Compares the event's X with the view's screen X and the event's Y plus the status bar height
	 * with its screen Y. For a view at screen y 300 and 120 high, a status bar of 60 and an event
	 * y of 250, the test checks 310 against 300 to 420, which is inside.
	 */
	private boolean inRangeOfView(View view, MotionEvent ev){
		int []location = new int[2];
		view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		if( ev.getX() < x || ev.getX() > ( x + view.getWidth() ) || ev.getY()+host.heightStatusBar < y || ev.getY()+host.heightStatusBar > ( y + view.getHeight() ) ){
			return false;
		}
		return true;
	}
	
	/**
	 * Watches the events host.root intercepts without consuming them, and turns a down and up on
	 * the same tab with no large move into a tab selection.
	 */
	private class onInterceptTouchEventCallBackImpl implements ProductFrameLayout.onInterceptTouchEventCallBack{

		@Override
		public void onInterceptTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
					ELog.e("down");
					eventFlag = 0;
					startX = (int) event.getX();
					startY = (int) event.getY();
					
					// Remembers the tab under the down point so that an up on a different tab is
					// ignored.
					txtCurrentDescribleClick = getCurrentClickDescribleTextView(event);
				break;
			case MotionEvent.ACTION_UP:
					ELog.e("up");
					// With TOUCHSLOP 16, a down at (100,50) followed by a move to (110,70) gives
					// gapY 20, which sets eventFlag to 2, so this up is ignored.
					if(eventFlag==0){
						TextView txt = getCurrentClickDescribleTextView(event);
						if(txt!=null&&txtCurrentDescribleClick!=null&&txt==txtCurrentDescribleClick){
							int position = (Integer)txt.getTag();
							setIndicator(position);
						}
					}
				break;
			case MotionEvent.ACTION_MOVE:
					ELog.e("move");
					currentX = (int) event.getX();
					currentY = (int) event.getY();
					final int gapX = Math.abs(currentX - startX);
					final int gapY = Math.abs(currentY - startY);
					// A move past the slop on either X or Y cancels the tap.
					if (gapX > TOUCHSLOP || gapY > TOUCHSLOP) {
						eventFlag=2;
					}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Adds the flight title, then an outbound and a return leg view, then a divider. A leg is
	 * shown only when its summary is set and its segment array is non-empty, but the title and
	 * divider are added in any case.
	 */
	private void createFlightView(){
		if(host.data.flight!=null){
			ProductDetailFlight flight = host.data.flight;
			
			addDefaultTitle(host.containerExtra, flight.title);
			
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lparams.leftMargin = lparams.rightMargin = paddingSuper;
			if(flight.flightGo!=null&&flight.flightGos!=null&&flight.flightGos.length>0){
				ProductDetailFlightDetailItemView go = new ProductDetailFlightDetailItemView(host);
				// The first argument marks this view as the outbound leg. The return leg below
				// passes false.
				go.update(true, flight.flightGo, flight.flightGos);
				host.containerExtra.addView(go, lparams);
			}
			if(flight.flightBack!=null&&flight.flightBacks!=null&&flight.flightBacks.length>0){
				ProductDetailFlightDetailItemView back = new ProductDetailFlightDetailItemView(host);
				back.update(false, flight.flightBack, flight.flightBacks);
				host.containerExtra.addView(back, lparams);
			}
			
			LinearLayout.LayoutParams ldivider = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
			View divider = new View(host);
			divider.setBackgroundColor(res.getColor(R.color.divider));
			host.containerExtra.addView(divider, ldivider);
		}
	}
	
	/**
	 * Adds nothing unless hotel.data has entries. Otherwise it adds a title, one HotelItemView per
	 * entry and a closing divider.
	 */
	private void createHotelView(){
		if(host.data.hotel!=null){
			TehuiDetailHotel hotel = host.data.hotel;
			
			
			if(hotel.data!=null&&hotel.data.length!=0){
				addDefaultTitle(host.containerExtra, hotel.title);
				
				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lparams.leftMargin = lparams.rightMargin = paddingLarge;
				lparams.bottomMargin = paddingSmall;
				
				for(int i=0; i<hotel.data.length; i++){
					Hotel itemData = hotel.data[i];
					HotelItemView item = new HotelItemView(host);
					// Each item gets the previous entry's live value, or 0 for the first entry or
					// when the previous entry is null. Live values 2 and 3 give sequence ids 0 and
					// 2.
					int sequenceId = i==0?0:(hotel.data[i-1]==null?0:hotel.data[i-1].live);
					item.update(itemData, sequenceId);
					host.containerExtra.addView(item, lparams);
				}
				
				View divider = new View(host);
				divider.setBackgroundColor(colorDivider);
				host.containerExtra.addView(divider, LayoutParams.MATCH_PARENT, 1);
			}
		}
	}
	
	/**
	 * Same layout as the hotel section. Each PlaceItemView has a transparent background and is
	 * updated with true.
	 */
	private void createPlaceView(){
		if(host.data.place!=null){
			TehuiDetailPlace place = host.data.place;
			
			if(place.data!=null&&place.data.length!=0){
				addDefaultTitle(host.containerExtra, place.title);
				
				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lparams.leftMargin = lparams.rightMargin = paddingLarge;
				lparams.bottomMargin = paddingSmall;
				
				for(int i=0; i<place.data.length; i++){
					Place itemData = place.data[i];
					PlaceItemView item = new PlaceItemView(host);
					item.setBackgroundColor(Color.TRANSPARENT);
					item.update(itemData, true);
					host.containerExtra.addView(item, lparams);
				}
				
				View divider = new View(host);
				divider.setBackgroundColor(colorDivider);
				host.containerExtra.addView(divider, LayoutParams.MATCH_PARENT, 1);
			}
		}
	}
	
	/**
	 * Adds a grey spacer, a divider, a header that overlays the centred title with the custom-line
	 * button, the line item and a closing divider.
	 */
	private void createTravelLineView(){
		if(host.data.line!=null){
			int txtSizeMedium = res.getDimensionPixelSize(R.dimen.text_medium);
			int textSizePretty = res.getDimensionPixelSize(R.dimen.account_text_small);
			int colorTxt = res.getColor(R.color.text_black);
			int colorMain = res.getColor(R.color.main);
			int colorBackgroundGrey = res.getColor(R.color.grey_lv6);
			
			View view = new View(host);
			view.setBackgroundColor(colorBackgroundGrey);
			host.containerExtra.addView(view, LayoutParams.MATCH_PARENT, paddingLarge);
			
			View divider = new View(host);
			divider.setBackgroundColor(colorDivider);
			host.containerExtra.addView(divider, LayoutParams.MATCH_PARENT, 1);
			
			FrameLayout root = new FrameLayout(host);//使旅行线路的小标题居中
			host.containerExtra.addView(root, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rootParams.gravity = Gravity.CENTER;
			TextView txtTitle = new HSZTextView(host);
			txtTitle.setGravity(Gravity.CENTER);
			txtTitle.setTextColor(colorTxt);
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeMedium);
			txtTitle.setPadding(paddingSuper, paddingLarge*2, paddingSuper, paddingLarge*3/2);
			txtTitle.setText(host.data.recommendLineTitle);
			root.addView(txtTitle, rootParams);
			
			FrameLayout.LayoutParams cParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			cParams.rightMargin = paddingSuper;
			cParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
			// The button is stored on the host and uses the host's click listener, so the host
			// handles its clicks.
			host.btnCustomLine = new HSZTextView(host);
			host.btnCustomLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePretty);
			host.btnCustomLine.setTextColor(colorMain);
			host.btnCustomLine.setText(host.getString(R.string.product_detail_plan_line));
			host.btnCustomLine.setGravity(Gravity.RIGHT);
			host.btnCustomLine.setOnClickListener(host.clickListener);
			host.btnCustomLine.setPadding(0, paddingLarge, 0, paddingSuper);
			root.addView(host.btnCustomLine, cParams);
			
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lparams.leftMargin = lparams.rightMargin = paddingLarge;
			lparams.bottomMargin = paddingLarge;
			ProductLineItemView itemView = new ProductLineItemView(host);
			itemView.update(host.data.line);
			host.containerExtra.addView(itemView, lparams);
			View divider2 = new View(host);
			divider2.setBackgroundColor(colorDivider);
			host.containerExtra.addView(divider2,  LayoutParams.MATCH_PARENT, 1);
		}
	}
	
	/**
	 * Adds a grey spacer, a title and one item per recommended product, then a divider. Each item
	 * is updated with fixed strings and the product's id, so a null entry in products would throw
	 * here.
	 */
	private void createGoodsView(){
		if(host.data.products!=null&&host.data.products.length!=0){
			View view = new View(host);
			view.setBackgroundColor(res.getColor(R.color.grey_lv6));
			host.containerExtra.addView(view, LayoutParams.MATCH_PARENT, paddingLarge);
			addDefaultTitle(host.containerExtra, host.data.recommendProductTitle);
			
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lparams.leftMargin = lparams.rightMargin = paddingLarge;
			lparams.bottomMargin = paddingSmall;
			
			RecommendProductData[] datas = host.data.products;
			for(int i=0; i<datas.length; i++){
				RecommendProductData itemData = datas[i];
				RecommendProductItemView item = new RecommendProductItemView(host);
				item.setBackgroundColor(Color.TRANSPARENT);
				item.update(itemData, "product_detail", "goods", "productId", itemData.id);
				host.containerExtra.addView(item, lparams);
			}
			
			View divider = new View(host);
			divider.setBackgroundColor(colorDivider);
			host.containerExtra.addView(divider, LayoutParams.MATCH_PARENT, 1);
		}
	}
	
	/**
	 * Shared by the reserve-tip, flight, hotel, place and goods sections. It adds a one-pixel
	 * divider and then a centred black title, padded like the recommendation title.
	 */
	private void addDefaultTitle(LinearLayout root, String title){
		int textSize = res.getDimensionPixelSize(R.dimen.text_medium);
		int textColor = res.getColor(R.color.black);
		LinearLayout.LayoutParams ldivider = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		View divider = new View(host);
		divider.setBackgroundColor(res.getColor(R.color.divider));
		root.addView(divider, ldivider);
		
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER;
		TextView txtTitle = new HSZTextView(host);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		txtTitle.setTextColor(textColor);
		txtTitle.setText(title);
		txtTitle.setPadding(paddingSuper, paddingLarge*2, paddingSuper, paddingLarge*3/2);
		txtTitle.setGravity(Gravity.CENTER);
		root.addView(txtTitle, lparams);
	}
	
	/**
	 * Returns a layer with a half-transparent black background that starts hidden. The caller must
	 * add it to a view and make it visible.
	 */
	public BottomLayerView createButtomPanelView(Context context) {
		BottomLayerView layer = new BottomLayerView(context);
		layer.setBackgroundResource(R.color.transparent_black_50p);
		ViewTools.setViewVisibility(layer, View.GONE);
		return layer;
	}
}
