/*
 * Shows the detail screen for one discounted journey. It takes a journey id from a launch intent,
 * a VIEW link or saved state, fetches the detail over HTTP, and rebuilds a scrolling list of
 * section cards from the parsed TehuiJourney. Network callbacks only store parsed data and post
 * numbered messages. handleMessage turns these into update(), a toast, a token-invalid login
 * prompt or a favourite-menu refresh. update() can run more than once, so it first strips the
 * sections it added before, and it reuses one SpannableStringBuilder that every section must leave
 * empty. The bottom buttons, a popup menu and a share panel drive login, custom-trip creation,
 * booking or phoning, favouriting and sharing.
 */
package com.ixrivel.tehui.journey;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.tehui.custom.Custom;
import com.ixrivel.tehui.custom.MakeCustomFragment;
import com.ixrivel.tehui.journey.widget.HotJourneyView;
import com.ixrivel.tehui.journey.widget.JourneyDetailCoverView;
import com.ixrivel.tehui.journey.widget.JourneyDetailHotelView;
import com.ixrivel.tehui.journey.widget.JourneyDetailInfoView;
import com.ixrivel.travel.App;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.WebBrowserActivity;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.push.PushMessageHandlerImpl;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.widget.PopupMenuView;
import com.ixrivel.travel.widget.SharePanelView;
import com.ixrivel.widget.controller.AlphaTitleBarController;

import elmevan.platform.ShareData;
import elmevan.push.PushMessageHandler;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.widget.DashedView;
import elmevan.widget.HSZButton;
import elmevan.widget.HSZScrollView;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;
import elmevan.widget.layer.BottomLayerView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Activity and click listener for the screen. onClick dispatches by comparing the tapped view with
 * the button and title references held in fields.
 */
public class TehuiJourneyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message code for favourite replies. It must differ from 0, 1 and 10, which handleMessage
	 * uses for error, loaded and token-invalid replies.
	 */
	private final int HANDLER_FAVORITE = 12;

	/**
	 * Request code for every login launch. onActivityResult reacts to it only together with
	 * RESULT_OK, and the token-invalid path passes the same code.
	 */
	private final int REQUEST_CODE_LOGIN = 1;

	/**
	 * Journey id sent with every request and statistic. It stays null when neither the intent
	 * extra nor the link query carried one.
	 */
	protected String id;
	/**
	 * Parsed detail. It is null until the first fetch succeeds, and every section builder and most
	 * button handlers read it.
	 */
	protected TehuiJourney data;
	/**
	 * Share texts from the reply's share object. When null, share() builds its texts from data
	 * instead.
	 */
	private ShareData shareData;

	private AlphaTitleBarController controllerTitleBar;
	protected TitleBar barTitle;
	private ShareController controllerShare;
	protected ImageView btnBack, btnMenu;
	protected LinearLayout container;
	/**
	 * Number of children the layout itself places in container. update() keeps these and removes
	 * everything after them, so a rerun does not duplicate sections.
	 */
	private int containerBaseChildCount;
	protected JourneyDetailCoverView viewCover;
	protected JourneyDetailInfoView viewInfo;

	/**
	 * Flight and visa widgets exist only after update() has built those cards. onClick compares
	 * tapped views against them.
	 */
	protected TextView txtFlightInfo;
	protected Button btnFlightGo, btnFlightBack, btnVisa;
	protected View btnTravelMake, btnAction, barBottom;
	protected TextView txtTravelMake, txtAction;

	/**
	 * Handles for the three collapsible cards. Each stays null until a card with that text is
	 * built, and is replaced by every rebuild.
	 */
	protected LinearLayout containerCostGroup;
	protected TextView txtCostGroup;
	protected LinearLayout containerIntroduceGroup;
	protected TextView txtIntroduceGroup;
	protected LinearLayout containerBookGroup;
	protected TextView txtBookGroup;

	/**
	 * Recreated by each rebuild of the hotel card. Hotel tab taps swap the hotel it shows.
	 */
	protected JourneyDetailHotelView viewHotel;
	/**
	 * Bottom layer hosting the share panel. onBackPressed checks its visibility and animation
	 * state.
	 */
	protected BottomLayerView viewLayer;
	private SharePanelView viewSharePanel;
	private PopupMenuView popupMenu;
	private HSZScrollView viewScroll;

	/**
	 * Large padding in pixels. It serves as the side margin of every card and as the gap in tag
	 * grids.
	 */
	protected int paddingHorizontal;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tehui_journey_detail);

		viewLayer = (BottomLayerView) findViewById(R.id.layer);
		paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.padding_large);

		// Prepared before anything can call obtainData, which shows the loading view.
		initLoading();

		barTitle = (TitleBar) findViewById(R.id.title_bar);
		barTitle.getLeftImageView().setOnClickListener(this);
		btnBack = barTitle.getLeftImageView();
		btnBack.setOnClickListener(this);
		btnMenu = barTitle.getRightImageView();
		btnMenu.setOnClickListener(this);
		// The menu stays hidden until update() sees a status other than 0.
		btnMenu.setVisibility(View.GONE);

		container = (LinearLayout) findViewById(R.id.container);
		// Read before any section is added, so the count holds only the layout's own children.
		containerBaseChildCount = container.getChildCount();
		viewCover = (JourneyDetailCoverView) findViewById(R.id.cover_widget);
		viewInfo = (JourneyDetailInfoView) findViewById(R.id.info_widget);

		barBottom = findViewById(R.id.bottom_bar);
		txtTravelMake = (TextView) findViewById(R.id.travel_make);
		btnTravelMake = (View) txtTravelMake.getParent();
		// Disabled until update() runs. A disabled view receives no touch-listener calls, so the
		// listener below only runs once data is set.
		btnTravelMake.setEnabled(false);
		// Press styling and the action are handled by hand. DOWN returns true so the view keeps
		// receiving the gesture, UP performs the action, and CANCEL or OUTSIDE only restore the
		// background.
		btnTravelMake.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				NBSEventTrace.onTouchEvent(v, event);
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						v.setBackgroundResource(R.drawable.round_rect_border_grey_lv2_bg);
						return true;
					}
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
					case MotionEvent.ACTION_UP: {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// Without a logged-in user the trip form is not opened. Login starts
							// instead, and its result returns to onActivityResult.
							if (App.SELF == null) {
								showToast(R.string.please_login, Toast.LENGTH_SHORT);
								startActivityForResult(new Intent(v.getContext(), LoginActivity.class),
									REQUEST_CODE_LOGIN);
							} else {
								makeTravel();
							}
						}
						// Reached for UP, CANCEL and OUTSIDE alike, so the pressed look is always
						// undone.
						v.setBackgroundResource(R.drawable.round_rect_border_grey_lv5_bg);
						return true;
					}

					default: {
						return false;
					}
				}
			}
		});

		txtAction = (TextView) findViewById(R.id.action);
		btnAction = (View) txtAction.getParent();
		// Enabled by update() like the trip button, and it follows the same press and release
		// handling.
		btnAction.setEnabled(false);
		btnAction.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				NBSEventTrace.onTouchEvent(v, event);
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						v.setBackgroundResource(R.drawable.round_border_defalut_bg_pressed);
						return true;
					}
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
					case MotionEvent.ACTION_UP: {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// Same test update() used to label this button, so the label and the
							// action always agree.
							if (hasOnlineBooking()) {
								// Login is demanded only when the journey allows ordering;
								// otherwise guests go straight to the booking page. This path
								// returns early, so it restores the background itself before
								// returning.
								if (data.allowOrder && App.SELF == null) {
									showToast(R.string.please_login, Toast.LENGTH_SHORT);
									startActivityForResult(new Intent(v.getContext(), LoginActivity.class),
										REQUEST_CODE_LOGIN);
									v.setBackgroundResource(R.drawable.round_border_defalut_bg);
									return false;
								}
								// Booking opens the in-app browser with the journey's booking URL
								// and a fixed page title, then records a book statistic.
								Intent intent = new Intent(TehuiJourneyActivity.this, WebBrowserActivity.class);
								intent.putExtra("title", getResources().getString(R.string.detail_message));
								intent.putExtra("url", data.getBookUrl());
								startActivity(intent);
								App.backstage.addStatistics(statistics(STATISTIC_BOOK));
							} else {
								// Without online booking the consulting phone is dialled through a
								// VIEW intent on a tel: URI.
								String number = data.getConsultingPhone();
								try {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + number)));
								} catch (Exception e) {
									BaseActivity.showToast(TehuiJourneyActivity.this, R.string.err_not_dial,
										Toast.LENGTH_SHORT);
									ClipboardManager cm =
										(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									cm.setPrimaryClip(ClipData.newPlainText(null, number));
								}
								App.backstage.addStatistics(statistics(STATISTIC_CONSULT));
							}
						}
						v.setBackgroundResource(R.drawable.round_border_defalut_bg);
						return true;
					}

					default: {
						return false;
					}
				}
			}
		});

		// Must run before registerReceiver below and before any result can be forwarded to
		// controllerShare.
		initSharePanel();

		initPopupMenu();

		// Needs barTitle, btnBack and btnMenu assigned above, because the controller swaps their
		// icons while scrolling.
		initScrollAlpha();

		// On a fresh start, the id comes from the intent and the data is fetched. On restore, the
		// saved id, data and share data are rebuilt into the views directly, without a request,
		// unless no data was loaded yet.
		if (savedInstanceState == null) {
			initData(getIntent());
		} else {
			id = savedInstanceState.getString("id");
			// Keys match those written in onSaveInstanceState; any of the three values may come
			// back null.
			data = savedInstanceState.getParcelable("data");
			shareData = savedInstanceState.getParcelable("param1");
			if (data == null) {
				obtainData();
			} else {
				update();
			}
		}

		// Clears a pending notification for this screen and id, so it runs after id has been
		// resolved above.
		PushMessageHandler.cancelNotification(this, getClass().getName(), id);

		controllerShare.registerReceiver();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new launch of the running screen replaces the id and refetches. An intent with another
		// action leaves the current content as it is.
		initData(intent);
	}

	private void initData(Intent intent) {
		// Picks the id by intent action. Example: a VIEW intent whose URI query is id=42 sets id
		// to "42". An intent without an action reads the id extra and hands the intent to push
		// handling. A VIEW intent without a URI, or any other action, returns before fetching and
		// keeps id and data unchanged.
		String action = intent.getAction();
		if (action == null) {
			id = intent.getStringExtra("id");
			PushMessageHandlerImpl.handlePushIntentData(this.getApplicationContext(), intent);
		} else if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			if (uri == null)
				return;
			id = uri.getQueryParameter("id");
		} else
			return;
		obtainData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves id, data and share data under the keys onCreate reads back. Any of them may be
		// null.
		outState.putString("id", id);
		outState.putParcelable("data", data);
		outState.putParcelable("param1", shareData);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful login, the detail is loaded if it never arrived, otherwise the
		// favourite state is queried again. Every other result goes to the share controller.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_LOGIN) {
			// this.data is the field here, because the parameter named data is the result intent.
			if (this.data == null)
				obtainData();
			else
				favorite(FAVORITE_ACTION_STATE);
		} else
			controllerShare.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Online booking needs web booking and a non-empty URL starting with "http". update() labels the
	 * action button by this, and a tap on the button follows the same choice.
	 */
	private boolean hasOnlineBooking() {
		return data.hasWebBook && !TextUtils.isEmpty(data.bookUrl) && data.bookUrl.startsWith("http");
	}

	protected void update() {
		// Rebuilds the screen from data and does nothing while data is null. Sections are appended
		// to container in a fixed order, and each is added only when its data is present, except
		// the rating card, which is always added.
		if (data == null)
			return;

		viewCover.update(data);
		viewInfo.update(data, "tehui_detail");
		viewInfo.setVisibility(View.VISIBLE);
		// Example: with 2 layout children and 9 after an earlier run, removeViews(2, 7) drops the
		// old sections. On the first run the count passed is 0.
		container.removeViews(containerBaseChildCount, container.getChildCount() - containerBaseChildCount);
		btnTravelMake.setEnabled(true);
		btnAction.setEnabled(true);
		btnAction.setVisibility(View.VISIBLE);
		// Online booking comes first. Otherwise a consulting phone is used, and with neither the
		// action button is hidden.
		if (hasOnlineBooking()) {
			txtAction.setText(R.string.book_by_online);
		} else if (data.hasConsultingPhone && !TextUtils.isEmpty(data.consultingPhone)) {
			txtAction.setText(R.string.consulting_by_tel);
		} else {
			btnAction.setVisibility(View.GONE);
		}
		// Status 0 hides the menu and the whole bottom bar, so favourite, share, trip and booking
		// actions are unreachable for such a journey.
		if (data.getStatus() == 0) {
			btnMenu.setVisibility(View.GONE);
			barBottom.setVisibility(View.GONE);
		} else {
			btnMenu.setVisibility(View.VISIBLE);
			barBottom.setVisibility(View.VISIBLE);
		}

		// Brings the favourite menu entry in line with data.isFavorite() on every rebuild.
		updatePopupMenuFavorite();

		int textGreyDarkColor = getResources().getColor(R.color.text_grey_dark);
		int textBlackColor = getResources().getColor(R.color.text_black);
		int backgroundColor = getResources().getColor(R.color.background);
		int dashedStrokeColor = getResources().getColor(R.color.grey_lv2);

		int paddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);
		int paddingSuper = getResources().getDimensionPixelSize(R.dimen.padding_super);
		int dashedStrokeWidth = getResources().getDimensionPixelSize(R.dimen.dashed_width);
		int dashedStrokeGap = getResources().getDimensionPixelSize(R.dimen.dashed_gap);
		int groupTitleHeight = getResources().getDimensionPixelSize(R.dimen.journey_detail_group_title_height);

		// One builder is shared by all sections and passed to helpers. Each user must call
		// clearSpans() and clear() when done, or text and spans would carry into the next section.
		SpannableStringBuilder builder = new SpannableStringBuilder();

		TextView txt;
		LinearLayout group;

		// Card layout: full width with side margins and a top gap. The title, dashed-line and
		// content params below size the children inside each card.
		LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		groupParams.leftMargin = groupParams.rightMargin = paddingHorizontal;
		groupParams.topMargin = paddingLarge;
		groupParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;

		LinearLayout.LayoutParams groupTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			groupTitleHeight);

		LinearLayout.LayoutParams groupContentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		groupContentParams.topMargin = paddingLarge;

		// Dashed separators are one pixel tall.
		LinearLayout.LayoutParams dashedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);

		// These two spans are attached once each, in the price section and the team section.
		ForegroundColorSpan spanBackgroundColor = new ForegroundColorSpan(getResources().getColor(R.color.background));
		ForegroundColorSpan spanTextGreyColor = new ForegroundColorSpan(textGreyDarkColor);
		// For single-row cards such as the rating and team rows: title height, side margins and a
		// top gap.
		LinearLayout.LayoutParams singleTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			groupTitleHeight);
		singleTextParams.leftMargin = singleTextParams.rightMargin = paddingHorizontal;
		singleTextParams.topMargin = paddingLarge;

		{// 评价/简述
			// Each of five stars is a placeholder character 's' drawn as an ImageSpan over just
			// that character. Example: getRecommends() of 3 gives light, light, light, dark, dark;
			// 5 or more lights all, and 0 or less lights none.
			Bitmap starLight = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.icon_star_light);
			Bitmap starDark = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.icon_star_dark);
			builder.append(getString(R.string.journey_detail_recomment));
			for (int i = 1; i <= 5; i++) {
				builder.append('s');
				ImageSpan span;
				if (i <= data.getRecommends()) {
					span = new ImageSpan(this, starLight);
				} else {
					span = new ImageSpan(this, starDark);
				}
				builder.setSpan(span, builder.length() - 1, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			txt = createGroupTitle(builder);
			txt.setPadding(paddingLarge, 0, paddingLarge, 0);
			txt.setBackgroundResource(R.drawable.rect_white_with_border_grey_bg);
			txt.setGravity(Gravity.TOP);
			// Leaves the shared builder empty, with no star spans, for the next section.
			builder.clearSpans();
			builder.clear();
			container.addView(txt, singleTextParams);
		}
		if (data.getSpots().length > 0) {// 亮点
			group = createGroupContainer(paddingLarge, paddingSuper);
			txt = createGroupTitle(getString(R.string.journey_detail_spot));
			group.addView(txt, groupTitleParams);
			group.addView(createDashedView(dashedStrokeWidth, dashedStrokeColor, dashedStrokeGap), dashedParams);
			createTags(data.getSpots(), group, groupContentParams, textBlackColor);
			container.addView(group, groupParams);
		}
		// Only a negative comparison is drawn; zero or a positive value adds no card.
		if (data.getPriceCompare() != 0) {// 同行价格对比
			if (data.getPriceCompare() < 0) {
				group = createGroupContainer(paddingHorizontal, paddingSuper);
				txt = createGroupTitle(getString(R.string.journey_detail_price_analysis));
				group.addView(txt, groupTitleParams);
				group.addView(createDashedView(dashedStrokeWidth, dashedStrokeColor, dashedStrokeGap), dashedParams);
				// tmp1 is the comparison word and tmp2 the absolute difference, filling $1 and $2
				// of the template. Example: a comparison of -300 gives tmp2 "300".
				String tmp1 =
					getString(data.getPriceCompare() > 0 ? R.string.price_more_than : R.string.price_less_than);
				String tmp2 = String.valueOf(Math.abs(data.getPriceCompare()));
				String template =
					getString(R.string.journey_detail_price_analysis_template).replace("$1", tmp1).replace("$2", tmp2);
				// Price, currency unit and a space come first. Their length becomes start, the
				// offset of the template inside the builder.
				builder.append(String.valueOf(data.getPrice())).append(getString(R.string.currency_unit_rmb))
					.append(' ');
				int start = builder.length();
				builder.append(template);
				// Span offsets are template offsets shifted by start. Black covers tmp1, and grey
				// runs from its end up to the last occurrence of tmp2. The price and the number
				// stay outside both spans and so keep the background colour set on the text view.
				builder.setSpan(new ForegroundColorSpan(textBlackColor), start, tmp1.length() + start,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				builder.setSpan(spanTextGreyColor, tmp1.length() + start, template.lastIndexOf(tmp2) + start,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				txt = createGroupContentText();
				txt.setTextColor(backgroundColor);
				txt.setText(builder);
				builder.clearSpans();
				builder.clear();
				group.addView(txt, groupContentParams);
				container.addView(group, groupParams);
			}
		}

		{// 机票信息
			// The flight card is built only when there is an outbound flight. It holds the
			// summary, the go and back tabs, and txtFlightInfo, which tab taps refill.
			if (data.getFlightGo() != null) {
				group = createGroupContainer(paddingHorizontal, paddingSuper);
				txt = createGroupTitle(getString(R.string.journey_detail_flight));
				group.addView(txt, groupTitleParams);
				group.addView(createDashedView(dashedStrokeWidth, dashedStrokeColor, dashedStrokeGap), dashedParams);
				createFlightSummary(group, groupContentParams, textGreyDarkColor, backgroundColor, builder);
				LinearLayout.LayoutParams tabsParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				tabsParams.topMargin = paddingSuper;
				group.addView(createFlightTabs(groupTitleHeight), tabsParams);
				// Created before updateFlightInfo writes into it. The field always points at the
				// latest rebuild's view.
				txtFlightInfo = createGroupContentText();
				txtFlightInfo.setTextColor(getResources().getColor(R.color.text_grey_dark));
				group.addView(txtFlightInfo, groupContentParams);
				updateFlightInfo(data.getFlightGo());
				container.addView(group, groupParams);
			}
		}

		if (data.getHotels().length > 0) {// 酒店
			// Title is the hotel label plus the nights text from the template. Example: 4 nights
			// puts "4" into $1, and the span covers just that filled template at the builder's
			// end.
			String tmp1 =
				getString(R.string.journey_detail_hotel_days_total_template).replace("$1",
					String.valueOf(data.getNights()));
			builder.append(getString(R.string.journey_detail_hotel)).append(tmp1);
			// A subclassed AbsoluteSizeSpan both shrinks the nights text and recolours it to the
			// background colour, so one span sets size and colour.
			builder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)) {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(getResources().getColor(R.color.background));
				}
			}, builder.length() - tmp1.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			group = createGroupContainer(paddingHorizontal, paddingSuper);
			txt = createGroupTitle(builder);
			group.addView(txt, groupTitleParams);
			group.addView(createDashedView(dashedStrokeWidth, dashedStrokeColor, dashedStrokeGap), dashedParams);
			builder.clearSpans();
			builder.clear();
			// createHotel reads hotels[0], which this branch guarantees exists.
			createHotel(group, textGreyDarkColor, backgroundColor, groupContentParams);
			container.addView(group, groupParams);
		}
		{
			// 费用
			if (!TextUtils.isEmpty(data.getCostInfo())) {
				// Cost, introduce and book cards keep their container and title in fields so
				// onClick can toggle them. The title is child 0, and all later children open or
				// close together.
				containerCostGroup = createGroupContainer(paddingHorizontal, paddingSuper);
				txtCostGroup = createGroupTitle(getString(R.string.journey_detail_cost));
				txtCostGroup.setOnClickListener(this);
				containerCostGroup.addView(txtCostGroup, groupTitleParams);
				containerCostGroup.addView(createDashedView(dashedStrokeWidth, dashedStrokeColor, dashedStrokeGap),
					dashedParams);
				txt = createGroupContentText();
				txt.setText(data.getCostInfo());
				containerCostGroup.addView(txt, groupContentParams);
				container.addView(containerCostGroup, groupParams);
				// The cost card starts expanded; the introduce and book cards start collapsed
				// through toggleGroup.
				expandGroup(containerCostGroup, true);
			}
		}

		// 签证信息
		if (data.getVisa() != null) {
			// The visa card title comes from the visa data itself. createVisaContent builds the
			// body and may add an apply button.
			group = createGroupContainer(paddingHorizontal, paddingSuper);
			txt = createGroupTitle(data.getVisa().getTitle());
			group.addView(txt, groupTitleParams);
			group.addView(createDashedView(dashedStrokeWidth, dashedStrokeColor, dashedStrokeGap), dashedParams);
			group.addView(createVisaContent(builder, backgroundColor, paddingLarge), groupContentParams);
			container.addView(group, groupParams);
		}

		if (!TextUtils.isEmpty(data.getTeamInfo())) {// 旅游团
			String tmp1 = getString(R.string.journey_detail_team);
			// The label stays in the default colour; only the team text after it, from start to
			// the end, gets the background-colour span.
			int start = tmp1.length();
			builder.append(tmp1).append(data.getTeamInfo());
			builder.setSpan(spanBackgroundColor, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			txt = createGroupTitle(builder);
			txt.setPadding(paddingLarge, 0, paddingLarge, 0);
			txt.setBackgroundResource(R.drawable.rect_white_with_border_grey_bg);
			txt.setGravity(Gravity.CENTER_VERTICAL);
			builder.clearSpans();
			builder.clear();
			container.addView(txt, singleTextParams);
		}
		{
			if (!TextUtils.isEmpty(data.getIntroduce())) {// 更多介绍
				containerIntroduceGroup = createGroupContainer(paddingHorizontal, paddingSuper);
				txtIntroduceGroup = createGroupTitle(getString(R.string.journey_detail_introduce));
				txtIntroduceGroup.setOnClickListener(this);
				containerIntroduceGroup.addView(txtIntroduceGroup, groupTitleParams);
				containerIntroduceGroup.addView(
					createDashedView(dashedStrokeWidth, dashedStrokeColor, dashedStrokeGap), dashedParams);
				txt = createGroupContentText();
				txt.setText(data.getIntroduce());
				containerIntroduceGroup.addView(txt, groupContentParams);
				container.addView(containerIntroduceGroup, groupParams);
				// A freshly built group has all children visible, so this toggle collapses the
				// card.
				toggleGroup(containerIntroduceGroup);
			}
		}

		if (!TextUtils.isEmpty(data.getBookInfo())) {// 更多预定须知
			containerBookGroup = createGroupContainer(paddingHorizontal, paddingSuper);
			txtBookGroup = createGroupTitle(getString(R.string.journey_detail_book));
			txtBookGroup.setOnClickListener(this);
			containerBookGroup.addView(txtBookGroup, groupTitleParams);
			containerBookGroup.addView(createDashedView(dashedStrokeWidth, dashedStrokeColor, dashedStrokeGap),
				dashedParams);
			txt = createGroupContentText();
			txt.setText(data.getBookInfo());
			containerBookGroup.addView(txt, groupContentParams);
			container.addView(containerBookGroup, groupParams);
			// Collapses the new card for the same reason as the introduce card.
			toggleGroup(containerBookGroup);
		}

		if (!TextUtils.isEmpty(data.getDestinationInfo())) {// 目的地信息
			group = createGroupContainer(paddingHorizontal, paddingSuper);
			txt = createGroupTitle(getString(R.string.journey_detail_destination));
			group.addView(txt, groupTitleParams);
			group.addView(createDashedView(dashedStrokeWidth, dashedStrokeColor, dashedStrokeGap), dashedParams);
			// createDestination expects the shared builder empty and leaves it empty.
			createDestination(group, groupContentParams, textGreyDarkColor, builder);
			container.addView(group, groupParams);
		}
		{
			if (data.getOthers().length > 0) {
				// Other journeys are appended directly to container, not inside a card.
				createOthers(groupParams);
			}
		}
	}

	private View createDashedView(int strokeWidth, int strokeColor, int gap) {
		// Builds a separator with the given stroke width, colour and gap. Callers size it through
		// one-pixel-high params.
		DashedView v = new DashedView(this);
		v.setStrokeWidth(strokeWidth);
		v.setStrokeColor(strokeColor);
		v.setGap(gap);
		return v;
	}

	private void createTags(String[] items, LinearLayout group, LinearLayout.LayoutParams groupContentParams,
			int textColor) {
		// Places items on a grid of at most three per row inside a FrameLayout using absolute
		// margins, then sizes the frame to fit the rows. Example: a 1080 px screen with
		// paddingHorizontal 30 gives groupWidth 960 and cellWidth (960-60)/3 = 300, so columns
		// start at 0, 330 and 660.
		int columnMax = 3;
		// Card width is the screen width less two card margins and two card paddings, each one
		// paddingHorizontal.
		int groupWidth = getResources().getDisplayMetrics().widthPixels - paddingHorizontal * 4;
		int cellWidth = (groupWidth - paddingHorizontal * 2) / columnMax;
		int cellHeight = getResources().getDimensionPixelSize(R.dimen.journey_detail_spot_item_height);
		int tabTextSize = getResources().getDimensionPixelSize(R.dimen.text_pretty);
		FrameLayout containerTabs = new FrameLayout(this);
		String item;
		TextView txt;
		int rows = 0, columns = 0;
		FrameLayout.LayoutParams params;
		for (int i = 0; i < items.length; i++) {
			item = items[i];
			params = new FrameLayout.LayoutParams(cellWidth, cellHeight);
			txt = new HSZTextView(this);
			txt.setBackgroundResource(R.drawable.round_rect_grey_lv5_bg);
			txt.setGravity(Gravity.CENTER);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			txt.setTextColor(textColor);
			txt.setText(item);
			// columns counts cells already placed in the current row. Reaching columnMax starts a
			// new row at column 0 before placing the item, so seven items land in rows
			// 0,0,0,1,1,1,2.
			if (columns < columnMax) {
				params.leftMargin = (paddingHorizontal + cellWidth) * columns;
				params.topMargin = (paddingHorizontal + cellHeight) * rows;
			} else {
				columns = 0;
				rows++;
				params.leftMargin = (paddingHorizontal + cellWidth) * columns;
				params.topMargin = (paddingHorizontal + cellHeight) * rows;
			}
			columns++;
			containerTabs.addView(txt, params);
		}
		// Height is rows+1 cells with a gap between each pair. Example: rows 2, cellHeight 80 and
		// padding 30 give (30+80)*3-30 = 300.
		LinearLayout.LayoutParams tabsParams =
			new LinearLayout.LayoutParams(groupWidth, (paddingHorizontal + cellHeight) * (rows + 1) - paddingHorizontal);
		// Margins are copied from the caller's params so the grid lines up with the card's other
		// content.
		tabsParams.leftMargin = groupContentParams.leftMargin;
		tabsParams.rightMargin = groupContentParams.rightMargin;
		tabsParams.topMargin = groupContentParams.topMargin;
		tabsParams.bottomMargin = groupContentParams.bottomMargin;
		group.addView(containerTabs, tabsParams);
	}

	private void createHotel(LinearLayout group, int textGreyDarkColor, int backgroundColor,
			LinearLayout.LayoutParams groupContentParams) {
		// With several hotels, adds a five-column grid of tab buttons, each tagged with its Hotel,
		// and selects the first. A hotel view showing hotels[0] is then added in every case, so at
		// least one hotel is required.
		Hotel[] hotels = data.getHotels();
		if (hotels.length > 1) {
			int columnMax = 5;
			int cellWidth = getResources().getDimensionPixelSize(R.dimen.journey_detail_hotel_tab_width);
			int cellHeight = getResources().getDimensionPixelSize(R.dimen.journey_detail_hotel_tab_height);
			int groupWidth = getResources().getDisplayMetrics().widthPixels - paddingHorizontal * 4;
			// The gap spreads the leftover width between five fixed-width tabs. Example:
			// groupWidth 960 and cellWidth 180 give a gap of (960-900)/4 = 15.
			int gap = (groupWidth - (cellWidth * columnMax)) / (columnMax - 1);
			int tabTextSize = getResources().getDimensionPixelSize(R.dimen.text_medium);
			FrameLayout containerTabs = new FrameLayout(this);
			Hotel item;
			int rows = 0, columns = 0;
			FrameLayout.LayoutParams params;
			Button btn;
			for (int i = 0; i < hotels.length; i++) {
				item = hotels[i];
				params = new FrameLayout.LayoutParams(cellWidth, cellHeight);
				params.gravity = Gravity.NO_GRAVITY;
				btn = new HSZButton(this);
				btn.setBackgroundResource(R.drawable.tehui_journey_item_bg_status);
				// Taps reach onClick's generic Button branch, which switches hotels by this tag.
				btn.setOnClickListener(this);
				btn.setTag(item);
				btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
				btn.setText(item.getLive());
				if (columns < columnMax) {
					params.leftMargin = (gap + cellWidth) * columns;
					params.topMargin = (gap + cellHeight) * rows;
				} else {
					columns = 0;
					rows++;
					params.leftMargin = (gap + cellWidth) * columns;
					params.topMargin = (gap + cellHeight) * rows;
				}
				columns++;
				containerTabs.addView(btn, params);
			}
			// The first tab is highlighted to match viewHotel, which shows hotels[0].
			updateHotelTabsState(containerTabs.getChildAt(0));
			LinearLayout.LayoutParams tabsParams =
				new LinearLayout.LayoutParams(groupWidth, (cellHeight + gap) * (rows + 1) - gap);
			tabsParams.leftMargin = groupContentParams.leftMargin;
			tabsParams.rightMargin = groupContentParams.rightMargin;
			tabsParams.topMargin = groupContentParams.topMargin;
			tabsParams.bottomMargin = groupContentParams.bottomMargin;
			group.addView(containerTabs, tabsParams);
		}
		viewHotel = new JourneyDetailHotelView(this);
		// The second argument tells the view whether hotel tabs are present.
		viewHotel.update(hotels[0], hotels.length > 1);
		group.addView(viewHotel, groupContentParams);
	}

	private void updateHotelTabsState(View viewSelected) {
		// Marks the given tab selected with background-colour text and every sibling unselected
		// with black text. Every child of the tab's parent is cast to Button.
		ViewGroup container = (ViewGroup) viewSelected.getParent();
		int count = container.getChildCount();
		Button child;
		for (int i = 0; i < count; i++) {
			child = (Button) container.getChildAt(i);
			if (child == viewSelected) {
				child.setSelected(true);
				child.setTextColor(getResources().getColor(R.color.background));
			} else {
				child.setSelected(false);
				child.setTextColor(getResources().getColor(R.color.text_black));
			}
		}
	}

	private void createDestination(LinearLayout group, LinearLayout.LayoutParams groupContentParams,
			int textGreyDarkColor, SpannableStringBuilder builder) {
		// Adds the destination text, a separator with a top margin, the hot-destinations label, an
		// optional line of hot destinations and an optional recommended journey. The builder must
		// be empty on entry and is left empty.
		LinearLayout.LayoutParams dashedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		dashedParams.topMargin = groupContentParams.topMargin;
		int dashedStrokeWidth = getResources().getDimensionPixelSize(R.dimen.dashed_width);
		int dashedStrokeGap = getResources().getDimensionPixelSize(R.dimen.dashed_gap);
		int dashedStrokeColor = getResources().getColor(R.color.grey_lv2);
		TextView txt;
		txt = createGroupContentText();
		txt.setTextColor(textGreyDarkColor);
		txt.setText(data.getDestinationInfo());
		group.addView(txt, groupContentParams);
		group.addView(createDashedView(dashedStrokeWidth, dashedStrokeColor, dashedStrokeGap), dashedParams);
		txt = createGroupContentText();
		txt.setText(R.string.journey_detail_destination_hot);
		group.addView(txt, groupContentParams);

		String[] hots = data.getHotDestinations();
		if (hots.length > 0) {
			String space = "  ";
			// Each non-empty name is followed by two spaces, and its ClickableSpan covers only the
			// name. Example: names A and BC give "A  BC  " with spans 0-1 and 3-5.
			for (String i : hots) {
				if (!TextUtils.isEmpty(i)) {
					builder.append(i).append(space);
					int end = builder.length() - space.length();
					builder.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							// Tapping a name only records the click event.
							NBSEventTrace.onClickEvent(widget);
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							// Link colour without an underline.
							ds.setUnderlineText(false);
							ds.setColor(getResources().getColor(R.color.text_link));
						}
					}, end - i.length(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
			// Drops the trailing separator, leaving "A  BC" in the example. If every name was
			// empty, nothing is deleted and an empty text view is still added.
			if (builder.length() > 0) {
				builder.delete(builder.length() - space.length(), builder.length());
			}
			txt = createGroupContentText();
			// A TextView needs this movement method for ClickableSpan taps to reach the span.
			txt.setMovementMethod(LinkMovementMethod.getInstance());
			txt.setText(builder);
			group.addView(txt, groupContentParams);
			builder.clearSpans();
			builder.clear();
		}

		if (data.getHotJourney() != null) {
			txt = createGroupContentText();
			txt.setText(R.string.journey_detail_destination_recomment);
			group.addView(txt, groupContentParams);
			group.addView(createHotJourney(), groupContentParams);
		}
	}

	private View createHotJourney() {
		// Only called when getHotJourney() is non-null.
		HotJourneyView v = new HotJourneyView(this);
		v.update(data.getHotJourney());
		return v;
	}

	private View createVisaContent(SpannableStringBuilder builder, int backgroundColor, int paddingVertical) {
		// Returns a FrameLayout with the days and cost lines, plus an apply button at the end when
		// the visa has a URL. Example: 15 days and cost 300 give two lines whose value parts, 15
		// with the day unit and 300 with the currency unit, are drawn in the background colour.
		Visa visa = data.getVisa();
		String tmp = new StringBuilder(String.valueOf(visa.getDays())).append(getString(R.string.tian)).toString();
		builder.append(getString(R.string.journey_detail_visa_time)).append(tmp);
		builder.setSpan(new ForegroundColorSpan(backgroundColor), builder.length() - tmp.length(), builder.length(),
			Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tmp =
			new StringBuilder(String.valueOf(visa.getCost())).append(getString(R.string.currency_unit_rmb)).toString();
		builder.append('\n').append(getString(R.string.journey_detail_visa_price)).append(tmp);
		builder.setSpan(new ForegroundColorSpan(backgroundColor), builder.length() - tmp.length(), builder.length(),
			Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		FrameLayout container = new FrameLayout(this);
		TextView txt = createGroupContentText();
		txt.setText(builder);
		container.addView(txt);
		builder.clearSpans();
		builder.clear();
		// Only with a URL is btnVisa created. onClick then opens that URL with a VIEW intent.
		if (!TextUtils.isEmpty(visa.getUrl())) {
			builder.append(getString(R.string.journey_detail_apply_visa)).append(visa.title);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
			int padding = getResources().getDimensionPixelSize(R.dimen.padding_super);
			btnVisa = new HSZButton(this);
			btnVisa.setOnClickListener(this);
			btnVisa.setPadding(padding, paddingVertical, padding, paddingVertical);
			btnVisa.setBackgroundResource(R.drawable.round_rect_border_grey_bg_status);
			btnVisa.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(R.dimen.text_pretty));
			btnVisa.setTextColor(getResources().getColor(R.color.text_link));
			btnVisa.setText(builder);
			container.addView(btnVisa, params);
			builder.clear();
		}
		return container;
	}

	/**
	 * 机票简介
	 */
	private void createFlightSummary(LinearLayout group, LinearLayout.LayoutParams groupContentParams,
			int textGreyDarkColor, int backgroundColor, SpannableStringBuilder builder) {
		// Writes the flight duration line, the outbound flight's tags, the final destination
		// airport with its info, and that airport's tags. The shared builder is emptied after each
		// text.
		String tmp;
		ForegroundColorSpan span = new ForegroundColorSpan(textGreyDarkColor);
		if (!TextUtils.isEmpty(data.getFlightDuration())) {// 飞行时长
			// Without an average, the filled template is cut before its last character with code
			// 65292, dropping everything from that character on. With an average, both $1 and $2
			// are filled.
			if (TextUtils.isEmpty(data.getFlightAverage())) {
				tmp =
					getString(R.string.journey_detail_flight_duration_template)
						.replace("$1", data.getFlightDuration());
				tmp = tmp.substring(0, tmp.lastIndexOf(65292));
			} else {
				tmp =
					getString(R.string.journey_detail_flight_duration_template)
						.replace("$1", data.getFlightDuration()).replace("$2", data.getFlightAverage());
			}
			builder.append(tmp);
			// The grey span starts one past the last character 65292 and runs to the end. If no
			// such character remains, lastIndexOf gives -1 and the span covers the whole text.
			builder.setSpan(span, tmp.lastIndexOf(65292) + 1, tmp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			TextView txt = createGroupContentText();
			txt.setText(builder);
			group.addView(txt, groupContentParams);
			builder.clearSpans();
			builder.clear();
		}
		Flight flight = data.getFlightGo();
		LinearLayout.LayoutParams tagsParams =
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Tags here use the background colour as text colour, unlike the black spot tags.
		if (flight.getFlightTags().length > 0)// 机票标签
		{
			createTags(flight.getFlightTags(), group, tagsParams, backgroundColor);
		}
		tmp = getString(R.string.journey_detail_flight_destination);
		String[] tags = null;
		// For a transfer, the shown destination is the transfer flight's arrival airport, info and
		// tags, that is, the final stop rather than the first leg's.
		if (flight.getTransferFlight() == null) {
			builder.append(tmp).append(flight.getToAirport());
			if (!TextUtils.isEmpty(flight.getToAirportInfo())) {
				builder.append('\n').append(flight.getToAirportInfo());
			}
			tags = flight.getToAirportTags();
		} else {
			Flight transfer = flight.getTransferFlight();
			builder.append(tmp).append(transfer.getToAirport());
			if (!TextUtils.isEmpty(transfer.getToAirportInfo())) {
				builder.append('\n').append(transfer.getToAirportInfo());
			}
			tags = transfer.getToAirportTags();
		}
		// Grey covers everything after the destination label, including the info line.
		builder.setSpan(span, tmp.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		TextView txt = createGroupContentText();
		txt.setText(builder);
		group.addView(txt, groupContentParams);
		builder.clearSpans();
		builder.clear();
		if (tags.length > 0)// 目的地标签
		{
			createTags(tags, group, tagsParams, backgroundColor);
		}
	}

	/**
	 * 创建机票标签
	 */
	private LinearLayout createFlightTabs(int tabHeight) {
		// Builds two equal-weight tabs that carry their Flight as tag for onClick; the outbound
		// tab starts selected. A missing return flight makes the back tab INVISIBLE rather than
		// GONE, so it keeps its half and the go tab keeps its width.
		LinearLayout tabs = new LinearLayout(this);
		tabs.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, tabHeight, 1.0f);

		btnFlightGo = new HSZButton(this);
		btnFlightGo.setBackgroundResource(R.drawable.tehui_journey_item_bg_status);
		btnFlightGo.setOnClickListener(this);
		btnFlightGo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
			getResources().getDimensionPixelSize(R.dimen.text_medium));
		btnFlightGo.setText(R.string.flight_go);
		btnFlightGo.setTag(data.getFlightGo());
		tabs.addView(btnFlightGo, params);
		if (data.getFlightGo() == null)
			btnFlightGo.setEnabled(false);
		btnFlightGo.setSelected(true);

		params = new LinearLayout.LayoutParams(0, tabHeight, 1.0f);
		params.leftMargin = getResources().getDimensionPixelSize(R.dimen.padding_default);

		btnFlightBack = new HSZButton(this);
		btnFlightBack.setBackgroundResource(R.drawable.tehui_journey_item_bg_status);
		btnFlightBack.setOnClickListener(this);
		btnFlightBack.setTextSize(TypedValue.COMPLEX_UNIT_PX,
			getResources().getDimensionPixelSize(R.dimen.text_medium));
		btnFlightBack.setText(R.string.flight_back);
		btnFlightBack.setTag(data.getFlightBack());
		tabs.addView(btnFlightBack, params);
		if (data.getFlightBack() == null)
			btnFlightBack.setVisibility(View.INVISIBLE);

		return tabs;
	}

	/**
	 * 根据直飞或中转显示当前航班信息
	 */
	private void updateFlightInfo(Flight flight) {
		// The highlighted tab is chosen by identity with data.getFlightGo(). Any other flight,
		// including the back tab's, selects the back tab.
		if (flight == data.getFlightGo()) {
			btnFlightGo.setTextColor(getResources().getColor(R.color.background));
			btnFlightBack.setTextColor(getResources().getColor(R.color.text_black));
			btnFlightGo.setSelected(true);
			btnFlightBack.setSelected(false);
		} else {
			btnFlightGo.setTextColor(getResources().getColor(R.color.text_black));
			btnFlightBack.setTextColor(getResources().getColor(R.color.background));
			btnFlightBack.setSelected(true);
			btnFlightGo.setSelected(false);
		}
		ForegroundColorSpan spanTag = new ForegroundColorSpan(getResources().getColor(R.color.background));
		// A fresh builder each call, so repeated tab taps replace the text instead of adding to
		// it.
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (flight.getTransferFlight() == null) {// 直飞
			builder.append(getString(R.string.flight_direct)).append('：');
		} else// 中转
		{
			builder.append(getString(R.string.flight_transfer)).append('：');
		}
		// Only the direct or transfer prefix up to its colon is coloured. Text appended later lies
		// past the span's exclusive end.
		builder.setSpan(spanTag, 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		// Writes the first leg. A transfer then adds a line naming the transfer city, followed by
		// the second leg's details.
		buildFlightInfo(flight, builder);

		Flight transfer = flight.getTransferFlight();
		if (transfer != null) {
			builder.append('\n').append(getString(R.string.journey_detail_flight_transfer_template)
				.replace("$1", transfer.getTransferCity())).append('\n');
			buildFlightInfo(transfer, builder);
		}

		txtFlightInfo.setText(builder);
	}

	/**
	 * 生成机票信息文本
	 */
	private void buildFlightInfo(Flight flight, SpannableStringBuilder builder) {
		// 机票信息
		builder.append(flight.getFromAirport()).append("-").append(flight.getToAirport()).append('\n')
			.append(flight.getCompany()).append('【').append(flight.getCode()).append('】').append(flight.getTakeoffTime())
			.append('-').append(flight.getLandingTime());
		// The duration line is added only when the leg has one; the route, airline, bracketed code
		// and times are always written.
		if (!TextUtils.isEmpty(flight.getDuration())) {
			builder.append('\n').append(getString(R.string.journey_detail_flight_duration))
				.append(flight.getDuration());
		}
	}

	/**
	 * 其他行程
	 */
	private void createOthers(LinearLayout.LayoutParams groupParams) {
		// Adds a flagged title, one JourneyItemView per other journey recording browse statistics
		// for this page, and an end marker. All are direct children of container, so update()'s
		// cleanup removes them too.
		SimpleJourney[] others = data.getOthers();
		if (others.length > 0) {
			TextView txt = createGroupTitle(getString(R.string.journey_detail_others));
			txt.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.padding_small));
			txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_flag_small, 0, 0, 0);
			container.addView(txt, groupParams);
			SimpleJourney itemData;
			JourneyItemView item;
			for (int i = 0; i < others.length; i++) {
				itemData = others[i];
				item = new JourneyItemView(this);
				item.update(itemData, "tehui_detail", STATISTIC_BROWSE, -1,
					App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
				container.addView(item, groupParams);
			}
			container.addView(View.inflate(this, R.layout.the_end, null), groupParams);
		}
	}

	/**
	 * 创建Group容器
	 */
	private LinearLayout createGroupContainer(int paddingHorizontal, int paddingVertical) {
		// Vertical card with side padding, no top padding and the given bottom padding.
		// expandGroup later rewrites the bottom padding of collapsible cards.
		LinearLayout group = new LinearLayout(this);
		group.setOrientation(LinearLayout.VERTICAL);
		group.setPadding(paddingHorizontal, 0, paddingHorizontal, paddingVertical);
		group.setBackgroundResource(R.drawable.rect_white_with_border_grey_bg);
		return group;
	}

	/**
	 * 创建Group标题
	 */
	private TextView createGroupTitle(CharSequence text) {
		// Black medium-size title, vertically centred; it accepts spanned text.
		TextView txt = new HSZTextView(this);
		txt.setTextColor(getResources().getColor(R.color.text_black));
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_medium));
		txt.setText(text);
		txt.setGravity(Gravity.CENTER_VERTICAL);
		return txt;
	}

	/**
	 * 创建Group内容文本
	 */
	private TextView createGroupContentText() {
		// Black text at the pretty size with a 1.2 line-spacing multiplier.
		TextView txt = new HSZTextView(this);
		txt.setTextColor(getResources().getColor(R.color.text_black));
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
		txt.setLineSpacing(0, 1.2f);
		return txt;
	}

	/**
	 * 展开或折叠
	 */
	private void toggleGroup(ViewGroup group) {
		// Child 1, the dashed line, stands for the whole body: if it is not visible the group
		// expands, otherwise it collapses.
		boolean isExpand = group.getChildAt(1).getVisibility() != View.VISIBLE;
		expandGroup(group, isExpand);
	}

	private void expandGroup(ViewGroup group, boolean isExpand) {
		// Child 0 is the title and gets an up or down arrow. Bottom padding becomes padding_large
		// when open and 0 when closed, so a collapsed card ends right under its title. Every child
		// from index 1 is shown or hidden together.
		TextView title = (TextView) group.getChildAt(0);
		if (isExpand) {
			group.setPadding(group.getPaddingLeft(), group.getPaddingTop(), group.getPaddingRight(),
				getResources().getDimensionPixelSize(R.dimen.padding_large));
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_up, 0);
		} else {
			group.setPadding(group.getPaddingLeft(), group.getPaddingTop(), group.getPaddingRight(), 0);
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down, 0);
		}
		int count = group.getChildCount();
		View child;
		for (int i = 1; i < count; i++) {
			child = group.getChildAt(i);
			child.setVisibility(isExpand ? View.VISIBLE : View.GONE);
		}
	}

	private void makeTravel() {
		// Prefills a custom-trip form with the journey's origin and destination and opens
		// MakeCustomFragment inside FragmentWrapperActivity.
		Custom option = new Custom();
		// Integer.valueOf throws NumberFormatException for a non-numeric origin code, and this
		// method does not catch it.
		option.setFromCityId(Integer.valueOf(data.getFromCityCode()));
		option.setFromCityName(data.getFromCity());
		option.setDestinationId(data.getToCityCode());
		option.setDestinationName(data.getToCity());

		Bundle args = new Bundle();
		args.putParcelable("data", option);
		args.putInt("code", 1);

		Intent intent = new Intent(TehuiJourneyActivity.this, FragmentWrapperActivity.class);
		intent.putExtra("fragment", MakeCustomFragment.class.getName());
		intent.putExtra("bundle", args);
		startActivity(intent);
		// Records an order statistic after the form opens.
		App.backstage.addStatistics(statistics(STATISTIC_ORDER));
	}

	/**
	 * 获取详情数据
	 */
	private void obtainData() {
		// Without a network only a toast is shown, and data stays as it was.
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			return;
		}
		// The token is optional, so guests fetch with null.
		String token = App.SELF == null ? null : App.SELF.getToken();
		showLoading();
		// Asks for a square image one screen width wide, plus the cover size used by the
		// other-journey items.
		int size = getResources().getDisplayMetrics().widthPixels;
		req =
			HTTP.obtainJourneyInfo(token, String.valueOf(id), new int[] { size, size },
				JourneyItemView.getCoverSize(this));
		App.http.newCall(req.request).enqueue(new JsonHttpResponse() {

			@Override
			protected void onComplete(Object jsonData) {
				ELog.i(jsonData.toString());
				try {
					JSONObject json = (JSONObject) jsonData;
					// A cast or parse failure posts message 0 with the generic load error instead
					// of message 1, leaving data unchanged if the constructor threw.
					data = new TehuiJourney(json);
					// Share data is replaced only when the reply has a share object; otherwise an
					// earlier value stays.
					JSONObject shareJson = json.optJSONObject("share");
					if (shareJson != null) {
						shareData = new ShareData();
						shareData.title = shareJson.optString("title");
						shareData.content = shareJson.optString("desc");
						shareData.url = shareJson.optString("url");
						shareData.imageUrl = shareJson.optString("pic");
					}
					// Message 1 makes handleMessage call update().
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
			protected void onError(int code, String msg, Exception e) {
				ELog.e(new StringBuilder("Error:").append(code).append(" Msg:").append(msg).append(" Exception:")
					.append(e == null ? null : e.getMessage()).toString());
				// Code 10 posts message 10, which handleMessage passes to
				// LoginActivity.handleTokenInvalid. Code -99998 posts nothing, and any other code
				// posts its message text for a toast.
				if (code == 10) {
					handler.sendEmptyMessage(10);
				} else if (code != -99998) {
					handler.sendMessage(handler.obtainMessage(0, msg));
				}
				req = null;
			}
		});
	}

	/******************************
	 * 收藏
	 ******************************/

	private final int FAVORITE_ACTION_STATE = 0;
	/**
	 * Together with FAVORITE_ACTION_STATE above, selects which request favorite() sends and how it
	 * reads the reply.
	 */
	private final int FAVORITE_ACTION_ADD = 1;
	private final int FAVORITE_ACTION_REMOVE = 2;

	private void favorite(final int action) {
		// Sends one of three favourite requests for this id with type th_line and updates data's
		// flag on success. It needs a logged-in user, because App.SELF.getToken() is called for
		// every action; callers check App.SELF first.
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			return;
		}
		JsonHttpResponse response = new JsonHttpResponse() {

			@Override
			protected void onComplete(Object jsonData) {
				ELog.i(jsonData.toString());
				String toast = null;
				try {
					// Add and remove set the flag without reading the reply. The state query reads
					// isFavorite, where only "1" counts as favourited.
					if (action == FAVORITE_ACTION_ADD) {
						data.setFavorite(true);
						toast = getString(R.string.add_favorite_success);
					} else if (action == FAVORITE_ACTION_REMOVE) {
						data.setFavorite(false);
						toast = getString(R.string.remove_favorite_success);
					} else {
						JSONObject json = (JSONObject) jsonData;
						data.setFavorite("1".equals(json.getString("isFavorite")));
					}
				} catch (Exception e) {
					ELog.e(e);
					e.printStackTrace();
				}
				// Posted even when parsing failed, so the menu is redrawn from whatever flag data
				// holds.
				handler.sendMessage(handler.obtainMessage(HANDLER_FAVORITE, toast));
				req = null;
			}

			@Override
			protected void onError(int code, String msg, Exception e) {
				ELog.e(new StringBuilder("Error:").append(code).append(" Msg:").append(msg).append(" Exception:")
					.append(e == null ? null : e.getMessage()).toString());
				// Same error-to-message mapping as in obtainData.
				if (code == 10) {
					handler.sendEmptyMessage(10);
				} else if (code != -99998) {
					handler.sendMessage(handler.obtainMessage(0, msg));
				}
				req = null;
			}
		};
		if (action == FAVORITE_ACTION_ADD)
			req = HTTP.addFavorite(String.valueOf(id), "th_line", App.SELF.getToken());
		else if (action == FAVORITE_ACTION_REMOVE)
			req = HTTP.removeFavorite(String.valueOf(id), "th_line", App.SELF.getToken());
		else
			req = HTTP.isFavorite(String.valueOf(id), "th_line", App.SELF.getToken());
		// The request chosen above is stored in req, and callbacks clear it when done.
		App.http.newCall(req.request).enqueue(response);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message dismisses loading first, whichever request it came from.
		dismissLoading();
		// 1 rebuilds the screen, 0 shows its String text, 10 handles an invalid token, and
		// HANDLER_FAVORITE redraws the favourite item. Other codes only dismiss loading.
		switch (msg.what) {
			case 1: {
				update();
				break;
			}
			case 0: {
				if (msg.obj instanceof String) {
					showToast((String) msg.obj, Toast.LENGTH_SHORT);
				}
				break;
			}

			case 10: {
				LoginActivity.handleTokenInvalid(this, REQUEST_CODE_LOGIN);
				break;
			}

			case HANDLER_FAVORITE: {
				updatePopupMenuFavorite();
				break;
			}
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		// This back button sets RESULT_OK, while the system back key sets RESULT_CANCELED.
		if (view == btnBack) {
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(0, R.anim.zoom_out);
		} else if (view == btnMenu) {
			popupMenu.show();
		} else if (view == btnFlightGo) {
			// Each flight tab passes its own tagged Flight, and updateFlightInfo also moves the
			// highlight.
			Flight flight = (Flight) view.getTag();
			updateFlightInfo(flight);
		} else if (view == btnFlightBack) {
			Flight flight = (Flight) view.getTag();
			updateFlightInfo(flight);
		} else if (view == txtIntroduceGroup) {
			toggleGroup(containerIntroduceGroup);
		} else if (view == txtCostGroup) {
			toggleGroup(containerCostGroup);
		} else if (view == txtBookGroup) {
			toggleGroup(containerBookGroup);
		} else if (view == btnVisa) {
			// btnVisa exists only when the visa has a URL, so this branch runs only then.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getVisa().getUrl())));
		} else if (view instanceof Button) {
			// 酒店
			Object tag = view.getTag();
			// Flight tabs and btnVisa are Buttons too, so they must be matched above. A remaining
			// Button counts as a hotel tab only if its tag is a Hotel.
			if (tag == null || !(tag instanceof Hotel))
				return;
			Hotel hotel = (Hotel) tag;
			// Shows the tapped hotel and moves the highlight to its tab.
			viewHotel.update(hotel, data.getHotels().length > 1);
			updateHotelTabsState(view);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		controllerShare.unregisterReceiver();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back closes the popup menu first, then the share layer unless its animation is playing,
		// and only then leaves. While the layer animates, back falls through and finishes the
		// activity.
		if (popupMenu != null && popupMenu.isShown()) {
			popupMenu.hide();
		} else if (viewLayer.getVisibility() == View.VISIBLE && !viewLayer.isPlaying()) {
			hideLayer(viewLayer);
		} else {
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(0, R.anim.zoom_out);
		}
	}

	private void initPopupMenu() {
		// Positions 0 and 1 match the favourite and share items appended below in that order.
		// updatePopupMenuFavorite also relies on favourite being item 0.
		popupMenu = (PopupMenuView) findViewById(R.id.popup_menu);
		popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					popupMenu.hide();
					// A guest is sent to login; after a successful login onActivityResult queries
					// the favourite state.
					if (App.SELF == null) {
						showToast(R.string.please_login, Toast.LENGTH_SHORT);
						startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class),
							REQUEST_CODE_LOGIN);
					} else {
						// Toggles: a favourited journey is removed, otherwise it is added.
						if (data.isFavorite()) {
							favorite(FAVORITE_ACTION_REMOVE);
						} else {
							favorite(FAVORITE_ACTION_ADD);
						}
					}
				} else if (position == 1) {
					popupMenu.hide();
					share();
					// The listener's own id parameter hides the field, hence the qualified
					// TehuiJourneyActivity.this.id.
					App.backstage.addStatistics(App.backstage.statistics.tehuiDetailShare(getApplicationContext(),
						TehuiJourneyActivity.this.id));
				}
			}
		});
		ArrayList<PopupMenuView.MenuItem> menuItems = popupMenu.getMenuItems();
		menuItems.add(new PopupMenuView.MenuItem(R.drawable.icon_favorite2, getString(R.string.favorite)));
		menuItems.add(new PopupMenuView.MenuItem(R.drawable.icon_share1, getString(R.string.share)));
		popupMenu.notifyDataSetChanged();
	}

	private void updatePopupMenuFavorite() {
		// Reads data, which is set on every call path: update() and favourite replies both follow
		// a successful load.
		PopupMenuView.MenuItem item = popupMenu.getMenuItems().get(0);
		if (data.isFavorite()) {
			item.setIconResId(R.drawable.icon_favorite2_selected);
			item.setName(getString(R.string.favorited));
		} else {
			item.setIconResId(R.drawable.icon_favorite2);
			item.setName(getString(R.string.favorite));
		}
		popupMenu.notifyDataSetChanged();
	}

	private void initSharePanel() {
		// Links controller, panel and bottom layer so that showLayer(viewLayer) in share()
		// displays this panel.
		controllerShare = new ShareController(this);
		viewSharePanel = new SharePanelView(this);
		viewSharePanel.setController(controllerShare);
		viewSharePanel.setLayerView(viewLayer);
		viewLayer.setTargetView(viewSharePanel);
	}

	private void share() {
		String title;
		String content;
		String url;
		File imgFile;
		// Server share texts win. Otherwise the title is origin, a dash, destination, a space and
		// the journey title, and the content is the detail title. Example: cities A and B with
		// title T give "A-B T".
		if (shareData == null) {
			title =
				new StringBuilder(String.valueOf(data.getFromCity())).append("-").append(data.getToCity())
					.append(" ").append(data.getTitle()).toString();
			content = data.getTitleDetail();
			url = data.shareUrl;
			imgFile = ImageLoader.getInstance().getDiskCache().get(data.getCoverUrl());
		} else {
			title = shareData.title;
			content = shareData.content;
			url = shareData.url;
			imgFile = ImageLoader.getInstance().getDiskCache().get(shareData.imageUrl);
		}
		String imagePath;
		// A cached image file is shared by its path; if that file is absent, the cover URL is
		// passed instead.
		if (imgFile.exists())
			imagePath = imgFile.getAbsolutePath();
		else
			imagePath = data.coverUrl;
		// Tags the share with this page and id for the controller's own reporting.
		controllerShare.setFrom("tehui_detail", id, "tehuiinfo");
		controllerShare.addWeiboData(title, content, url, imagePath);
		controllerShare.addQQSessionData(title, content, url, imagePath, 0);
		controllerShare.addQZoneData(title, content, url, imagePath, 0);
		controllerShare.addWeixinSessionData(title, content, url, imagePath, 0);
		controllerShare.addWeixinCircleData(content, content, url, imagePath, 0);
		// Opens the bottom layer that holds the share panel.
		showLayer(viewLayer);
	}

	private void initScrollAlpha() {
		// The scroll boundary is one screen width. The controller receives the title view plus
		// white and grey icon pairs for back and menu, and then listens to viewScroll.
		int boundary = getResources().getDisplayMetrics().widthPixels;
		int[] leftIconResId = { R.drawable.icon_back_white, R.drawable.icon_back_grey };
		controllerTitleBar =
			new AlphaTitleBarController(getResources(), barTitle, boundary, barTitle.getTitleView(), btnBack,
				leftIconResId, btnMenu, new int[] { R.drawable.icon_more_white, R.drawable.icon_more_grey });
		viewScroll = (HSZScrollView) findViewById(R.id.scroll_container);
		viewScroll.setOnScrollListener(controllerTitleBar);
	}

	/*********************************
	 * 统计相关
	 *********************************/

	private final String STATISTIC_BROWSE = "browse";
	private final String STATISTIC_ORDER = "order";
	private final String STATISTIC_BOOK = "book";
	private final String STATISTIC_CONSULT = "consulting";

	public StatisticsBuilder statistics(String action) {
		// Every event from this page is tagged tehui_detail, with the current id under key id. The
		// trailing -1 is passed through unchanged.
		return App.backstage.statistics.statistics(this, "tehui_detail", action, "id", id, -1);
	}

	/******************************
	 * static start
	 ******************************/

	public static void start(Context context, String id) {
		// A null context is ignored. Otherwise the screen starts with the id extra that initData
		// reads for an intent without an action.
		if (context != null) {
			Intent intent = new Intent(context, TehuiJourneyActivity.class);
			intent.putExtra("id", id);
			context.startActivity(intent);
		}
	}
}
