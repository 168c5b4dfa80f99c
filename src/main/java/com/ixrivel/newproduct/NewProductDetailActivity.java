/*
 * Shows one product's detail page. It takes an id and type from the launching intent, requests the
 * detail over HTTP, parses the JSON array reply into a ProductDetail, and renders it into the
 * header views and into a vertical container whose sections are built by
 * ProductDetailViewController. Network callbacks only assign fields and post codes to the handler,
 * and handleMessage performs the view work (render, toast, token handling or favorite refresh).
 * The field data is the shared state: it stays null until a reply arrives or a saved state
 * restores it, and most click paths check it first. Bottom layers for flight, hotel, place,
 * description and share are created on first use and added to root, and back closes the first
 * visible one in a fixed order before the activity finishes.
 */
package com.ixrivel.newproduct;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.newproduct.calendar.CalenderFilterActivity;
import com.ixrivel.newproduct.flight.FlightDetailPanelView;
import com.ixrivel.product.hotel.HotelDetailPanelView;
import com.ixrivel.product.hotel.TehuiDetailHotel;
import com.ixrivel.product.place.PlaceDetailPanelView;
import com.ixrivel.product.place.TehuiDetailPlace;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.WebBrowserActivity;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.widget.SharePanelView;

import elmevan.platform.ShareData;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZScrollView;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.ConfirmDialog;
import elmevan.widget.layer.BottomLayerView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新版特惠详情页
 *
 */
public class NewProductDetailActivity extends BaseActivity {

	/**
	 * Values for the "type" extra; TYPE_NEW is the default when the intent carries none, and the
	 * chosen value is passed unchanged to HTTP.obtainTehuiDetail.
	 */
	public final static int TYPE_NEW = -1;
	public final static int TYPE_TEHUI = 1;
	public final static int TYPE_PRODUCT = 2;

	/**
	 * Handler code for a finished favorite request; handleMessage shows its text, if any, and then
	 * redraws the favorite icon.
	 */
	private final int HANDLER_FAVORITE = 12;
	/**
	 * Used both for the explicit login screen and for LoginActivity.handleTokenInvalid, so any
	 * successful login result leads to a favorite-state query in onActivityResult.
	 */
	private final int REQUEST_CODE_LOGIN = 1;

	private RelativeLayout root;
	private HSZScrollView scrollView;
	private TitleBar barTitle;

	/**
	 * btnFavorite is built in code in init and placed in the title bar; imgInvalid exists only
	 * after createInvalidView has run.
	 */
	private ImageView btnFavorite, imgCover, imgInvalid;
	private View btnShare;
	private TextView btnPhoneConsult, btnBook, btnSelectedTime;

	/**
	 * Every layer stays null until its panel is first opened; isLayerVisible accepts null so
	 * onBackPressed can test all of them.
	 */
	private BottomLayerView viewShareLayer, viewContentDetailLayer, viewFlightLayer, viewPlaceLayer;
	public BottomLayerView viewHotelLayer;
	private ConfirmDialog tipDialog;
	private SharePanelView viewSharePanel;
	private DescriblePanelView viewContentDetailPanel;
	private FlightDetailPanelView viewFlightPanel;
	public HotelDetailPanelView viewHotelDetail;
	private PlaceDetailPanelView viewPlacePanel;
	private ShareController controllerShare;

	private RelativeLayout containerMessage;
	private TextView txtTravelType, txtTitle, txtPriceMessage, txtProductId, txtPartner, txtPhone, txtConsultTime;
	/**
	 * Four fixed label slots; update fills them in order and hides the slots that have no label,
	 * and labels past the fourth are never shown.
	 */
	private TextView[] txtLabels;
	private View viewTitleLayerShade;

	private LinearLayout container;

	/**
	 * Cover height at a 16:9 ratio of the screen width, e.g. 1080 * 9 / 16 = 607 after integer
	 * division; it is also the message bar's resting top margin.
	 */
	private int coverHeight;
	/**
	 * Pixel sizes sent with the detail request in obtainData: the full cover size and a square
	 * thumbnail size.
	 */
	private int[] coverSize, coverMiddleSize;

	private int paddingLarge, paddingSmall;

	private String id;
	private int type;
	/**
	 * Null until a reply is parsed or a saved state restores it; every render and click path reads
	 * from it.
	 */
	private ProductDetail data;

	/**
	 * Built after init, because init computes the paddings it takes.
	 */
	private ProductDetailViewController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_activity);
		init();

		controller = new ProductDetailViewController(paddingLarge, paddingSmall);

		// On a restore, a request is sent only when no data was parcelled. The parcelled data is
		// rendered directly, and update() returns early if it is null.
		if (savedInstanceState == null) {
			Intent i = getIntent();
			id = i.getStringExtra("id");
			type = i.getIntExtra("type", TYPE_NEW);
			// On a fresh start the page stays empty until the request posts code 1 to
			// handleMessage.
			obtainData();
		} else {
			id = savedInstanceState.getString("id");
			type = savedInstanceState.getInt("type");
			data = savedInstanceState.getParcelable("data");
			if (data == null) {
				obtainData();
			}
			// With no parcelled data, update returns at once and updateFavoriteState shows the
			// unselected icon until the reply arrives.
			update();
			updateFavoriteState();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outstate) {
		outstate.putString("id", id);
		outstate.putInt("type", type);
		// Parcelling the parsed detail lets a recreated activity render at once instead of
		// requesting again.
		outstate.putParcelable("data", data);
		super.onSaveInstanceState(outstate);
	}

	private void init() {
		// Must run before obtainData, which calls showLoading.
		initLoading();

		Resources res = getResources();
		int width = res.getDisplayMetrics().widthPixels;
		coverHeight = width * 9 / 16;

		paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
		paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);

		coverSize = new int[]{width, coverHeight};

		// Three square thumbnails in one row: the width minus two outer large paddings and two
		// small gaps, split by three; e.g. (1080 - 2*30 - 2*10) / 3 = 333.
		int coverMiddle = (width - paddingLarge * 2 - paddingSmall * 2) / 3;
		coverMiddleSize = new int[]{coverMiddle, coverMiddle};

		root = (RelativeLayout) findViewById(R.id.root);

		scrollView = (HSZScrollView) findViewById(R.id.scroll_container);
		// Scroll offsets drive updateTabPosition, which slides the message bar over the cover.
		scrollView.setOnScrollListener(scrollListener);

		barTitle = (TitleBar) findViewById(R.id.title_bar);
		barTitle.getLeftImageView().setOnClickListener(clickListener);

		btnShare = barTitle.getRightImageView();
		// The share button gets an id so the favorite button below can use LEFT_OF; without an id
		// that rule would have nothing to anchor to.
		btnShare.setId(R.id.right_tag);
		btnShare.setOnClickListener(clickListener);

		btnFavorite = new ImageView(this);
		btnFavorite.setImageResource(R.drawable.icon_favorite_white);
		btnFavorite.setScaleType(ScaleType.CENTER_INSIDE);
		btnFavorite.setOnClickListener(clickListener);
		int size = getResources().getDimensionPixelSize(R.dimen.title_icon_size);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
		params.leftMargin = getResources().getDimensionPixelSize(R.dimen.padding_medium);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.LEFT_OF, R.id.right_tag);
		barTitle.addView(btnFavorite, params);

		btnPhoneConsult = (TextView) findViewById(R.id.phone_container);
		btnPhoneConsult.setOnClickListener(clickListener);
		btnBook = (TextView) findViewById(R.id.book);
		btnBook.setOnClickListener(clickListener);

		imgCover = (ImageView) findViewById(R.id.cover);
		// The cover spans the full width at the 16:9 height computed above.
		RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(width, coverHeight);
		imgCover.setLayoutParams(coverParams);

		txtTravelType = (TextView) findViewById(R.id.tag);

		containerMessage = (RelativeLayout) findViewById(R.id.container_message);
		int height = res.getDimensionPixelSize(R.dimen.product_detail_message_height);
		RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		// The message bar starts directly below the cover through a top margin equal to
		// coverHeight; updateTabPosition later changes only this margin.
		messageParams.setMargins(0, coverHeight, 0, 0);
		containerMessage.setLayoutParams(messageParams);
		viewTitleLayerShade = findViewById(R.id.message_shade);

		txtTitle = (TextView) findViewById(R.id.title);
		txtPriceMessage = (TextView) findViewById(R.id.message);

		txtLabels = new TextView[4];
		txtLabels[0] = (TextView) findViewById(R.id.recommend);
		txtLabels[1] = (TextView) findViewById(R.id.days);
		txtLabels[2] = (TextView) findViewById(R.id.stars);
		txtLabels[3] = (TextView) findViewById(R.id.direct);

		txtPartner = (TextView) findViewById(R.id.partners);

		// Phone and consulting time each take half of the width minus padding_super, placed by
		// left margin; e.g. width 1080 and supper 40 give w = 520, with the phone at margin 40 and
		// the consulting time at margin 520.
		int supper = res.getDimensionPixelSize(R.dimen.padding_super);
		int w = (width - supper) / 2;
		FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
		itemParams.leftMargin = supper;
		txtPhone = (TextView) findViewById(R.id.phone);
		txtPhone.setLayoutParams(itemParams);
		txtPhone.setOnClickListener(clickListener);
		itemParams = new FrameLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
		itemParams.leftMargin = w;
		txtConsultTime = (TextView) findViewById(R.id.consulting_time);
		txtConsultTime.setLayoutParams(itemParams);

		txtProductId = (TextView) findViewById(R.id.product_id);

		container = (LinearLayout) findViewById(R.id.container);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful login is handled here. It queries the favorite state rather than
		// repeating the tap, and returns so the share controller does not see it.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_LOGIN:
					favorite(FAVORITE_ACTION_STATE);
					return;
			}

		}

		// controllerShare exists only after the first share, so other results before then are
		// dropped.
		if (controllerShare != null) {
			controllerShare.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs for every message code, so any posted reply ends the loading indicator.
		dismissLoading();

		switch (msg.what) {
			case 0: // show message
				// The obj check lets a message with no text pass silently.
				if (msg.obj instanceof String) {
					showToast((String) msg.obj, Toast.LENGTH_SHORT);
				}
				break;
			case 1: // data obtained
				update();
				updateFavoriteState();
				break;
			case 10: // token invalid
				LoginActivity.handleTokenInvalid(this, REQUEST_CODE_LOGIN);
				break;
			// Must differ from 0, 1 and 10. The text carried in this message is shown when present.
			case HANDLER_FAVORITE:
				if (msg.obj instanceof String) {
					showToast((String) msg.obj, Toast.LENGTH_SHORT);
				}
				updateFavoriteState();
				break;

		}
		return true;
	}

	@SuppressWarnings("deprecation")
	private void update() {

		// Called on restore before any data may exist; the request's code 1 message renders later.
		if (data == null) {
			return;
		}

		SpannableStringBuilder builder = new SpannableStringBuilder();
		String temp;
		final Resources res = getResources();

		// Only status 2 is treated as a live product; any other status adds the shade and the
		// expire image.
		if (data.status != 2) {
			createInvalidView();
		}

		ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, App.IMAGE_LOADER_COVER_HORIZONTAL_OPTIONS);
		if (!TextUtils.isEmpty(data.tag)) {
			ViewTools.setViewVisibility(txtTravelType, View.VISIBLE);
			txtTravelType.setText(data.tag);
		} else {
			ViewTools.setViewVisibility(txtTravelType, View.GONE);
		}
		txtTitle.setText(data.title);
		// Large, background_text coloured style for the product price; the colour is applied in
		// updateDrawState because AbsoluteSizeSpan only sets size.
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.text_large)) {
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(res.getColor(R.color.background_text));
			}
		};
		temp = res.getString(R.string.product_detail_ixrivel_price_template);
		builder.append(temp.replace("$1", String.valueOf(data.price)));
		// The span runs from index 1 to length - 1, so the first and last characters of the filled
		// template keep the default style; e.g. a 6-character result styles indices 1 to 4.
		builder.setSpan(span, 1, builder.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// The market price appears only when it is positive and above the product price, on a new
		// line, in micro-size grey struck-through text.
		if (data.priceMarket > 0 && data.priceMarket > data.price) {
			int length = builder.length();
			temp = res.getString(R.string.product_detail_market_price_template);
			temp = temp.replace("$1", String.valueOf(data.priceMarket));
			builder.append("\n").append(temp);
			span = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.text_micro)) {
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(res.getColor(R.color.text_grey_dark));
					ds.setFlags(ds.getFlags() | TextPaint.STRIKE_THRU_TEXT_FLAG);
				}
			};
			// The span starts at the length taken before the newline, so the newline shares the
			// market-price style.
			builder.setSpan(span, length, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		txtPriceMessage.setText(builder);
		builder.clear();
		builder.clearSpans();

		temp = res.getString(R.string.product_detail_product_id);
		temp = temp.replace("$1", String.valueOf(data.productIdShow));
		txtProductId.setText(temp);

		// Null labels count as zero; e.g. two labels show slots 0 and 1 and hide slots 2 and 3.
		int length = data.labels == null ? 0 : data.labels.length;
		for (int i = 0; i < txtLabels.length; i++) {
			if (i < length) {
				ViewTools.setViewVisibility(txtLabels[i], View.VISIBLE);
				txtLabels[i].setText(data.labels[i]);
			} else {
				ViewTools.setViewVisibility(txtLabels[i], View.GONE);
			}
		}
		if (TextUtils.isEmpty(data.dataProvideChinese)) {
			ViewTools.setViewVisibility(txtPartner, View.GONE);
		} else {
			ViewTools.setViewVisibility(txtPartner, View.VISIBLE);
			txtPartner.setText(res.getString(R.string.product_detail_provider_template).replace("$1", data.dataProvideChinese));
		}
		// INVISIBLE rather than GONE keeps the empty field's space.
		if (TextUtils.isEmpty(data.consultingPhone)) {
			ViewTools.setViewVisibility(txtPhone, View.INVISIBLE);
		} else {
			ViewTools.setViewVisibility(txtPhone, View.VISIBLE);
			txtPhone.setText(data.consultingPhone);
		}
		if (TextUtils.isEmpty(data.consultingPeriod)) {
			ViewTools.setViewVisibility(txtConsultTime, View.INVISIBLE);
		} else {
			ViewTools.setViewVisibility(txtConsultTime, View.VISIBLE);
			txtConsultTime.setText(data.consultingPeriod);
		}

		// Clearing first means a repeated render rebuilds the sections instead of stacking a
		// second copy.
		container.removeAllViews();

		if (!TextUtils.isEmpty(data.recommendContent)) {
			controller.createRecommendDetailView(this, res, container, data.recommendTitle, data.recommendContent);
		}

		// btnSelectedTime is assigned only here, so the click listener matches it only when
		// travel-time data exists.
		if (data.hasTravelTimeData) {
			btnSelectedTime = controller.createStartTimeView(this, res, container, data.travelTimeContent);
			btnSelectedTime.setOnClickListener(clickListener);
		}
		// The flight section needs at least one of the outbound or return legs.
		if (data.flight != null && (data.flight.flightGo != null || data.flight.flightBack != null)) {

			controller.createFlightView(this, res, container, data.flight.title, data.flight.flightGo, data.flight.flightBack, clickListenerFlight);

			// 初始化航班面板
			initFlightPanel();
			viewFlightPanel.update(data.flight);

		}

		TehuiDetailHotel hotel = data.hotel;
		if (hotel != null) {
			String title;
			// With a positive night count the title comes from a template holding the hotel name
			// and the number of nights; otherwise the plain hotel name is used.
			if (data.hotelLiveNight > 0) {
				title = getString(R.string.product_detail_hotel_template);
				title = title.replace("$1", hotel.title).replace("$2", String.valueOf(data.hotelLiveNight));
			} else {
				title = hotel.title;
			}
			// A hotel with no entries adds no section, though its title was still computed.
			if (hotel.data != null && hotel.data.length > 0) {
				controller.createHotelView(this, res, container, title, hotel.data, clickListenerHotel);
			}
		}

		if (data.place != null) {
			if (data.place.data != null && data.place.data.length > 0) {

				controller.createPlaceView(this, res, container, data.place.title, data.place.data, clickListenerPlace);

			}
		}

		// A one-pixel full-width divider separates the summary sections from the description list.
		LinearLayout.LayoutParams dParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		View divider = new View(this);
		divider.setBackgroundColor(res.getColor(R.color.divider));
		container.addView(divider, dParams);

		// Assumes describles is non-null. Each item becomes a section using
		// clickListenerMoreContent, which reads the item back from the clicked view's tag; the
		// loop variable shadows the field, hence this.data.
		for (int i = 0; i < data.describles.size(); i++) {
			ProductDescribleData data = this.data.describles.get(i);
			controller.createDefaultDetailView(this, res, container, data, true, clickListenerMoreContent);
		}

		if (data.hotDestination != null) {
			if (data.hotDestination.data != null && data.hotDestination.data.length > 0) {

				controller.createHotPoiView(this, res, container, data.hotDestination);

			}
		}

		// the end
		LinearLayout.LayoutParams endParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The end marker is always added last, after every optional section.
		View viewTheEnd = View.inflate(this, R.layout.the_end, null);
		container.addView(viewTheEnd, endParams);
	}

	private void showTipDialog() {
		// The dialog is built once and reused; its OK and Cancel buttons go through the shared
		// clickListener, which tells them apart by identity.
		if (tipDialog == null) {
			tipDialog = new ConfirmDialog(this);
			tipDialog.getTitle().setVisibility(View.VISIBLE);
			tipDialog.getTitle().setText(R.string.ixrivel_notice);
			tipDialog.setCancelable(true);
			tipDialog.getOk().setText(R.string.call);
			tipDialog.getOk().setOnClickListener(clickListener);
			tipDialog.getCancel().setOnClickListener(clickListener);
		}
		// The tip text is filled only while the content is empty, so it is set on the first open
		// that finds a comma and then kept.
		String message = tipDialog.getContent().getText().toString();
		if (TextUtils.isEmpty(message) && data != null && !TextUtils.isEmpty(data.consultingPhone)) {
			// the part after the first comma goes into the tip text
			String[] phone = data.consultingPhone.split(",", 2);
			if (phone != null && phone.length >= 2) {
				String tmplate = getString(R.string.product_detail_consulting_tip);
				tmplate = tmplate.replace("$1", phone[1]);
				tipDialog.getContent().setText(tmplate);
			}
		}
		tipDialog.show();
	}

	private void closeTipDialog() {
		if (tipDialog != null) {
			tipDialog.dismiss();
		}
	}

	private void initFlightPanel() {
		// Same pattern for every panel: a layer from the controller, added full-size to root, with
		// the panel as its target view.
		viewFlightLayer = controller.createButtomPanelView(this);
		root.addView(viewFlightLayer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewFlightPanel = new FlightDetailPanelView(this);
		viewFlightLayer.setTargetView(viewFlightPanel);
	}

	private void showFlightPlanel() {
		// A layer created here is filled from data.flight; when update has already built it, it is
		// shown as it stands.
		if (viewFlightLayer == null) {
			initFlightPanel();
			if (data != null) {
				viewFlightPanel.update(data.flight);
			}
		}
		showLayer(viewFlightLayer);
	}

	private void initHotelPlanel() {
		viewHotelLayer = controller.createButtomPanelView(this);
		root.addView(viewHotelLayer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewHotelDetail = new HotelDetailPanelView(this);
		viewHotelLayer.setTargetView(viewHotelDetail);
	}

	/**
	 * A null hotel reopens the layer with whatever it last showed.
	 */
	public void showHotelLayer(TehuiDetailHotel hotel) {
		if (viewHotelLayer == null) {
			initHotelPlanel();
		}
		if (hotel != null) {
			viewHotelDetail.update(hotel.title, hotel.data);
		}

		showLayer(viewHotelLayer);
	}

	private void initPlacePanel() {
		viewPlaceLayer = controller.createButtomPanelView(this);
		root.addView(viewPlaceLayer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewPlacePanel = new PlaceDetailPanelView(this);
		viewPlaceLayer.setTargetView(viewPlacePanel);
	}

	/**
	 * Refills the panel from the given place on every call before showing it.
	 */
	public void showPlaceLayer(TehuiDetailPlace place) {
		if (viewPlaceLayer == null) {
			initPlacePanel();
		}
		viewPlacePanel.update(place.title, place.data);

		showLayer(viewPlaceLayer);
	}

	private void initContentDetailPanel() {
		viewContentDetailLayer = controller.createButtomPanelView(this);
		root.addView(viewContentDetailLayer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewContentDetailPanel = new DescriblePanelView(this);
		viewContentDetailLayer.setTargetView(viewContentDetailPanel);
	}

	public void showContentDetailLayer(ProductDescribleData item) {
		// A null item returns before the layer is created or shown.
		if (item == null) {
			return;
		}
		if (viewContentDetailLayer == null) {
			initContentDetailPanel();
		}
		viewContentDetailPanel.update(item.title, item.content);

		showLayer(viewContentDetailLayer);

	}

	private void initSharePanel() {
		viewShareLayer = controller.createButtomPanelView(this);
		root.addView(viewShareLayer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The ShareController is created only here; onActivityResult forwards results to it only
		// after this has run.
		controllerShare = new ShareController(this);
		viewSharePanel = new SharePanelView(this);
		viewSharePanel.setController(controllerShare);
		viewSharePanel.setLayerView(viewShareLayer);
		viewShareLayer.setTargetView(viewSharePanel);
	}

	private void share() {
		if (data == null || data.share == null) {
			return;
		}
		ShareData shareData = data.share;
		String title = shareData.title;
		String content = shareData.content;
		String url = shareData.url;
		String path = null;
		// Uses the disk-cached file of the share image when it exists; otherwise the cover URL is
		// passed in the path argument.
		File file = ImageLoader.getInstance().getDiskCache().get(shareData.imageUrl);
		if (file.exists()) {
			path = file.getAbsolutePath();
		} else {
			path = data.coverUrl;
		}
		if (viewShareLayer == null) {
			initSharePanel();
		}
		// Tags the share with this page and the product id before adding data for each target.
		controllerShare.setFrom("tehui_detail", id, "tehuiinfo");
		controllerShare.addWeiboData(title, content, url, path);
		controllerShare.addQQSessionData(title, content, url, path, 0);
		controllerShare.addQZoneData(title, content, url, path, 0);
		controllerShare.addWeixinSessionData(title, content, url, path, 0);
		// The Weixin circle entry receives the content string in both the title and the content
		// positions.
		controllerShare.addWeixinCircleData(content, content, url, path, 0);

		showLayer(viewShareLayer);
	}

	private void createInvalidView() {
		Resources res = getResources();
		// Adds a 75% white shade over the message bar and shows the layout's shade view.
		View viewShade = new View(this);
		viewShade.setBackgroundResource(R.color.transparent_white_75p);
		RelativeLayout.LayoutParams pamras = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				res.getDimensionPixelSize(R.dimen.product_detail_message_height));
		containerMessage.addView(viewShade, pamras);

		View v = findViewById(R.id.shade);
		ViewTools.setViewVisibility(v, View.VISIBLE);

		// The expire image sits directly below the cover via the same coverHeight top margin;
		// updateTabPosition moves it along with the message bar.
		imgInvalid = new ImageView(this);
		imgInvalid.setImageResource(R.drawable.expire);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, coverHeight, 0, 0);
		root.addView(imgInvalid, params);

	}

	private final View.OnClickListener clickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {

			// Each branch matches the clicked view by identity against the views kept in fields.
			if (v == barTitle.getLeftImageView()) {
				finish();
			} else if (v == btnShare) {
				share();

				// The share statistic is submitted even when share() returned early without data.
				StatisticsBuilder statisticsBuilder = StatisticsBuilder.getIntstance().tehuiDetailShare(getApplicationContext(), id);
				StatisticsBackstageExecutor.submitBackstageTask(statisticsBuilder);
			} else if (v == btnFavorite) {
				// App.SELF null is treated as logged out; after a successful login,
				// onActivityResult queries the favorite state instead of toggling.
				if (App.SELF == null) {
					showToast(R.string.please_login, Toast.LENGTH_SHORT);
					startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), REQUEST_CODE_LOGIN);
				} else {
					// Sends the opposite of the current flag: remove when favorited, add
					// otherwise.
					if (data != null) {
						if (data.isFavorite) {
							favorite(FAVORITE_ACTION_REMOVE);
						} else {
							favorite(FAVORITE_ACTION_ADD);
						}
					}
				}

			} else if (v == btnPhoneConsult || v == txtPhone) {
				// The consult tip opens only when a phone number exists; the statistic is sent
				// only then.
				if (data != null && !TextUtils.isEmpty(data.consultingPhone)) {
					showTipDialog();

					StatisticsBuilder statisticsBuilder = StatisticsBuilder.getIntstance().tehuiDetailConsult(getApplicationContext());
					StatisticsBackstageExecutor.submitBackstageTask(statisticsBuilder);
				}
			} else if (v == btnBook) {
				// Booking needs allowOrder and a logged-in user, then opens bookUrl in the in-app
				// browser.
				if (data != null && data.allowOrder) {
					if (App.SELF == null) {
						showToast(R.string.please_login, Toast.LENGTH_SHORT);
						startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), REQUEST_CODE_LOGIN);
					} else {
						Intent intent = new Intent(NewProductDetailActivity.this, WebBrowserActivity.class);
						intent.putExtra("title", getResources().getString(R.string.detail_message));
						intent.putExtra("url", data.bookUrl);
						startActivity(intent);

						StatisticsBuilder statisticsBuilder = StatisticsBuilder.getIntstance().tehuiDetailBook(getApplicationContext());
						StatisticsBackstageExecutor.submitBackstageTask(statisticsBuilder);
					}
				}
			} else if (v == btnSelectedTime) {
				if (data != null) {
					// Opens the calendar with the product id and bookUrl.
					CalenderFilterActivity.start(NewProductDetailActivity.this, id, data.bookUrl);
					StatisticsBuilder statisticsBuilder = StatisticsBuilder.getIntstance().tehuiDetailDate(getApplicationContext());
					StatisticsBackstageExecutor.submitBackstageTask(statisticsBuilder);
				}
			} else if (tipDialog != null && v == tipDialog.getOk()) {
				closeTipDialog();
				String target = data.consultingPhone;
				if (!TextUtils.isEmpty(target)) {
					try {
						// The whole consultingPhone string is dialled. If starting the call throws
						// for any reason, a toast is shown and the number is copied to the
						// clipboard instead.
						startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + target)));
					} catch (Exception e) {
						BaseActivity.showToast(NewProductDetailActivity.this, R.string.err_not_dial, Toast.LENGTH_SHORT);
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setPrimaryClip(ClipData.newPlainText(null, target));
					}
				}
			} else if (tipDialog != null && v == tipDialog.getCancel()) {
				closeTipDialog();
			}
		}
	};

	private final View.OnClickListener clickListenerFlight = new SyncOnClickListener() {
		@Override
		public void handleEvent(View v) {
			// Ignored until data has loaded; otherwise the layer opens and the statistic is sent.
			if (data != null) {
				showFlightPlanel();
				StatisticsBuilder statisticsBuilder = StatisticsBuilder.getIntstance().tehuiDetailFlight(getApplicationContext());
				StatisticsBackstageExecutor.submitBackstageTask(statisticsBuilder);
			}
		}
	};

	private final View.OnClickListener clickListenerHotel = new SyncOnClickListener() {
		@Override
		public void handleEvent(View v) {
			if (data != null) {
				showHotelLayer(data.hotel);
				StatisticsBuilder statisticsBuilder = StatisticsBuilder.getIntstance().tehuiDetailHotel(getApplicationContext());
				StatisticsBackstageExecutor.submitBackstageTask(statisticsBuilder);
			}
		}
	};

	private final View.OnClickListener clickListenerPlace = new SyncOnClickListener() {
		@Override
		public void handleEvent(View v) {
			if (data != null) {
				showPlaceLayer(data.place);
				StatisticsBuilder statisticsBuilder = StatisticsBuilder.getIntstance().tehuiDetailPlace(getApplicationContext());
				StatisticsBackstageExecutor.submitBackstageTask(statisticsBuilder);
			}
		}
	};

	private final View.OnClickListener clickListenerMoreContent = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			// The clicked view's tag carries the description item; a view with no tag does
			// nothing, and this local shadows the field.
			ProductDescribleData data = (ProductDescribleData) v.getTag();
			if (data != null) {
				showContentDetailLayer(data);
				StatisticsBuilder statisticsBuilder = StatisticsBuilder.getIntstance().tehuiDetailContent(getApplicationContext(),
						data.clickType);
				StatisticsBackstageExecutor.submitBackstageTask(statisticsBuilder);
			}
		}
	};

	private void obtainData() {
		// When offline only a toast appears; no loading is shown and data is left as it was.
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		} else {
			// A null token is sent when no user is logged in.
			String token = App.SELF == null ? null : App.SELF.getToken();
			showLoading();

			req = HTTP.obtainTehuiDetail(token, id, type, coverSize, coverMiddleSize);

			// Neither callback touches views; each assigns fields, posts a handler code and clears
			// req on every path.
			App.http.newCall(req.request).enqueue(new JsonHttpResponse() {

				@Override
				protected void onComplete(Object json) {
					ELog.i(json.toString());
					try {
						// The reply must be a JSON array; a failed cast or parse lands in the
						// catch and posts the generic error text with code 0.
						JSONArray object = (JSONArray) json;
						data = new ProductDetail(object);
						handler.sendMessage(handler.obtainMessage(1));
						req = null;
					} catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
						req = null;
					}
				}

				@Override
				protected void onError(int code, String message, Exception e) {
					ELog.e("Error:" + code + " Msg:" + message + " Exception:" + (e == null ? null : e.getMessage()));

					// 10: token invalid
					if (code == 10) {
						handler.sendEmptyMessage(10);
					} else if (code != -99998) {
						handler.sendMessage(handler.obtainMessage(0, message));
					}

					req = null;
				}
			});
		}

	}

	/**
	 * STATE only asks the server; ADD and REMOVE change the favorite.
	 */
	private final int FAVORITE_ACTION_STATE = 0;
	private final int FAVORITE_ACTION_ADD = 1;
	private final int FAVORITE_ACTION_REMOVE = 2;

	/**
	 * Assumes App.SELF is non-null, as it is on both calling paths: the favorite button checks it,
	 * and onActivityResult runs after a successful login.
	 */
	private void favorite(final int action) {
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			return;
		}

		if (data == null) {
			return;
		}

		JsonHttpResponse response = new JsonHttpResponse() {

			@Override
			protected void onComplete(Object json) {
				ELog.i(json.toString());
				String message = null;
				try {
					// ADD and REMOVE set the local flag on success without reading the body; STATE
					// reads "isFavorite" and counts only the string "1" as favorited.
					if (action == FAVORITE_ACTION_ADD) {
						data.isFavorite = true;
						message = getString(R.string.add_favorite_success);
					} else if (action == FAVORITE_ACTION_REMOVE) {
						data.isFavorite = false;
						message = getString(R.string.remove_favorite_success);
					} else {
						JSONObject object = (JSONObject) json;
						data.isFavorite = "1".equals(object.getString("isFavorite"));
					}
				} catch (Exception e) {
					ELog.e(e);
					e.printStackTrace();
				}
				// The message is null for STATE, so the state query shows no toast.
				handler.sendMessage(handler.obtainMessage(HANDLER_FAVORITE, message));
				req = null;

			}

			@Override
			protected void onError(int code, String message, Exception e) {
				ELog.e("Error:" + code + " Msg:" + message + " Exception:" + (e == null ? null : e.getMessage()));

				// 10: token invalid
				if (code == 10) {
					handler.sendEmptyMessage(10);
				} else if (code != -99998) {
					handler.sendMessage(handler.obtainMessage(0, message));
				}

				req = null;
			}

		};
		// The request matches the action, always with the "new_product" kind and the current
		// user's token.
		if (action == FAVORITE_ACTION_ADD) {
			req = HTTP.addFavorite(data.productId, "new_product", App.SELF.getToken());
		} else if (action == FAVORITE_ACTION_REMOVE) {
			req = HTTP.removeFavorite(data.productId, "new_product", App.SELF.getToken());
		} else {
			req = HTTP.isFavorite(data.productId, "new_product", App.SELF.getToken());
		}
		App.http.newCall(req.request).enqueue(response);
	}

	private void updateFavoriteState() {
		// A null data shows the unselected icon.
		if (data != null && data.isFavorite) {
			btnFavorite.setImageResource(R.drawable.icon_favorite2_selected);
		} else {
			btnFavorite.setImageResource(R.drawable.icon_favorite_white);
		}
	}

	/**
	 * For a live product the bar's margin is coverHeight minus the scroll, stopping at 0 and
	 * showing the shade once pinned; e.g. coverHeight 607 and scroll 200 give 407, and scroll 700
	 * gives 0 with the shade.
	 */
	private void updateTabPosition(int scrollHeight) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerMessage.getLayoutParams();
		int maxHeight = coverHeight;
		if (data != null && data.status == 2) {
			if (scrollHeight == 0) {
				params.topMargin = coverHeight;
				ViewTools.setViewVisibility(viewTitleLayerShade, View.GONE);
			} else if (scrollHeight >= maxHeight) {
				params.topMargin = 0;
				ViewTools.setViewVisibility(viewTitleLayerShade, View.VISIBLE);
			} else {
				params.topMargin = maxHeight - scrollHeight;
				ViewTools.setViewVisibility(viewTitleLayerShade, View.GONE);
			}
		} else {
			// For an expired product nothing stops the margin at 0, so it goes negative and the
			// bar scrolls away; the expire image follows the same margin.
			ViewTools.setViewVisibility(viewTitleLayerShade, View.GONE);
			if (scrollHeight == 0) {
				params.topMargin = coverHeight;
			} else {
				params.topMargin = maxHeight - scrollHeight;
			}
			if (imgInvalid != null) {
				RelativeLayout.LayoutParams paramsInvalid = (RelativeLayout.LayoutParams) imgInvalid.getLayoutParams();
				if (scrollHeight == 0) {
					paramsInvalid.topMargin = coverHeight;
				} else {
					paramsInvalid.topMargin = maxHeight - scrollHeight;
				}
				imgInvalid.setLayoutParams(paramsInvalid);
			}
		}
		// The modified params are set back so the new margin takes effect.
		containerMessage.setLayoutParams(params);
	}

	@Override
	public void onBackPressed() {
		// Back closes the first visible layer in this order: flight, share, place, hotel,
		// description; only with none open does it finish.
		if (isLayerVisible(viewFlightLayer)) {
			hideLayer(viewFlightLayer);
		} else if (isLayerVisible(viewShareLayer)) {
			hideLayer(viewShareLayer);
		} else if (isLayerVisible(viewPlaceLayer)) {
			hideLayer(viewPlaceLayer);
		} else if (isLayerVisible(viewHotelLayer)) {
			hideLayer(viewHotelLayer);
		} else if (isLayerVisible(viewContentDetailLayer)) {
			hideLayer(viewContentDetailLayer);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private boolean isLayerVisible(BottomLayerView layerView) {
		// A layer whose isPlaying() is true counts as not visible, so back moves on to the next
		// test.
		return layerView != null && layerView.getVisibility() == View.VISIBLE && !layerView.isPlaying();
	}

	private final HSZScrollView.OnScrollListener scrollListener = new HSZScrollView.OnScrollListener() {

		@Override
		public void onScroll(int top, int currentVisibleHeight, int contentHeight) {
			if (containerMessage != null) {
				updateTabPosition(top);
			}
		}
	};

	/**
	 * Launches the page; type should be one of the TYPE_ constants, and the id is sent as given in
	 * the detail request.
	 */
	public static void start(Context context, String id, int type) {
		Intent intent = new Intent(context, NewProductDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

}
