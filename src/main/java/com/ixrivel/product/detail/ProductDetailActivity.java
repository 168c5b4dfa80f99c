/*
 * Requests a product's detail for the id and type in the intent and parses the reply into
 * ProductDetail on the HTTP callback. Results reach handleMessage as message 0 (toast), 1 (show
 * data) or 10 (token invalid); message 1 fills the header and calls module.createView. The parsed
 * data is saved with the instance state, so a re-created screen shows it without asking again. A
 * scroll listener moves the tab bar with the header and stops it at the title bar's bottom.
 */
package com.ixrivel.product.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.newproduct.calendar.CalenderFilterActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.rn.OrderActivity;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZScrollView;
import elmevan.widget.TitleBar;

import org.json.JSONArray;

/**
 * Product detail with tabs: a header with cover, title, price and the start dates, then a tab bar
 * over the product's descriptions, which ProductDetailModule builds from data. The tab bar stays
 * under the header and sticks below the title bar once the header has scrolled away.
 */
public class ProductDetailActivity extends BaseActivity {

	/**
	 * Request code passed to the login that is started when the token is invalid.
	 */
	private final int REQUEST_CODE_LOGIN = 1;

	ProductFrameLayout root;
	View containerScrollRoot;
	LinearLayout container;
	LinearLayout containerExtra;
	LinearLayout containerReserveTip;
	FrameLayout barDescrible;
	TextView txtDescrible;
	View btnSelectedTime;
	TextView btnCustomLine;
	/**
	 * The tab bar's offset while the header is fully shown; the scroll listener subtracts the
	 * scroll offset from it.
	 */
	int barMaginTop;
	int heightStatusBar;

	/**
	 * Parceled into the saved state; null until a request succeeds.
	 */
	ProductDetail data;

	private TitleBar barTitle;
	private ImageView imgCover;
	private TextView txtTitle, txtPrice;
	private int[] coverSize, coverMiddleSize;

	private String id;
	private int type;

	private final ProductDetailModule module = new ProductDetailModule();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_tab_activity);
		initLoading();
		init();
		// init has found the views before the module is given the activity.
		module.onCreate(this);

		// A fresh start reads id and type from the intent. A re-created screen reads them, and any
		// data, from the saved state.
		if (savedInstanceState == null) {
			Intent i = getIntent();
			id = i.getStringExtra("id");
			type = i.getIntExtra("type", -1);
			obtainData();
		} else {
			id = savedInstanceState.getString("id");
			type = savedInstanceState.getInt("type");
			data = savedInstanceState.getParcelable("data");
			// Data is null if the screen was saved before the request finished, so it is requested
			// again.
			if (data == null) {
				obtainData();
			} else {
				update();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("id", id);
		outState.putInt("type", type);
		// Saved even when null; the restore path in onCreate handles that case.
		outState.putParcelable("data", data);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		module.onDestroy();
		super.onDestroy();
	}

	private void init() {
		int width = getResources().getDisplayMetrics().widthPixels;
		// The cover is 16:9. For example, 1080 px wide gives 607 px high, after integer division
		// drops the .5.
		int coverHeight = width * 9 / 16;
		coverSize = new int[]{width, coverHeight};
		// The middle images are square, a third of the width: 360 px for 1080.
		int coverMiddle = width / 3;
		coverMiddleSize = new int[]{coverMiddle, coverMiddle};

		int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		// The platform's status bar height resource, or 0 when it is not found.
		heightStatusBar = resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;

		root = (ProductFrameLayout) findViewById(R.id.root);
		containerScrollRoot = findViewById(R.id.scroll_root);
		container = (LinearLayout) findViewById(R.id.container);
		containerExtra = (LinearLayout) findViewById(R.id.container_extra);
		containerReserveTip = (LinearLayout) findViewById(R.id.container_reserve_tip);
		barDescrible = (FrameLayout) findViewById(R.id.tab_bar);
		txtDescrible = (TextView) findViewById(R.id.content);

		barTitle = (TitleBar) findViewById(R.id.title_bar);
		barTitle.getLeftImageView().setOnClickListener(clickListener);
		barTitle.getRightImageView().setVisibility(View.GONE);

		imgCover = (ImageView) findViewById(R.id.cover);
		imgCover.setLayoutParams(new LinearLayout.LayoutParams(width, coverHeight));
		txtTitle = (TextView) findViewById(R.id.title);
		txtPrice = (TextView) findViewById(R.id.message);

		HSZScrollView scrollView = (HSZScrollView) findViewById(R.id.scroll_container);
		scrollView.setOnScrollListener(new HSZScrollView.OnScrollListener() {
			@Override
			public void onScroll(int offset, int range, int extent) {
				// Follows the header up until it reaches the title bar's bottom, then stays there.
				// With barMaginTop 600, a title bar of 120 and offset 200, it sits at 400; from
				// offset 480 on, it stays at 120.
				barDescrible.setTranslationY(Math.max(barTitle.getHeight(), barMaginTop - offset));
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message ends the loading state, including ones that match no case.
		dismissLoading();
		switch (msg.what) {
			case 0: // show message
				if (msg.obj instanceof String) {
					showToast((String) msg.obj, Toast.LENGTH_SHORT);
				}
				break;
			case 1: // data obtained
				update();
				break;
			case 10: // token invalid
				LoginActivity.handleTokenInvalid(this, REQUEST_CODE_LOGIN);
				break;
		}
		return true;
	}

	private void update() {
		if (data == null) {
			return;
		}
		ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, App.IMAGE_LOADER_COVER_HORIZONTAL_OPTIONS);
		txtTitle.setText(data.title);
		barTitle.getTitleView().setText(data.title);
		// The price replaces the literal "$1" in the template string.
		txtPrice.setText(getString(R.string.product_detail_ixrivel_price_template).replace("$1", String.valueOf(data.price)));
		module.createView();
	}

	private void obtainData() {
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			return;
		}
		// With no member signed in, the request is made without a token.
		String token = App.SELF == null ? null : App.SELF.getToken();
		showLoading();
		req = HTTP.obtainTehuiDetail(token, id, type, coverSize, coverMiddleSize);
		App.http.newCall(req.request).enqueue(new JsonHttpResponse() {

			@Override
			protected void onComplete(Object json) {
				ELog.i(json.toString());
				try {
					// data is assigned on the HTTP callback and shown only when message 1 reaches
					// handleMessage.
					data = new ProductDetail((JSONArray) json);
					handler.sendMessage(handler.obtainMessage(1));
				} catch (Exception e) {
					ELog.e(e);
					handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
				}
				// req is cleared once the reply is handled, whether it succeeded or failed.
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
		});
	}

	final View.OnClickListener clickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			if (v == barTitle.getLeftImageView()) {
				finish();
			} else if (v == btnSelectedTime) {
				// The calendar needs data.bookUrl, so the tap does nothing before the detail has
				// loaded.
				if (data != null) {
					CalenderFilterActivity.start(ProductDetailActivity.this, id, data.bookUrl);
				}
			} else if (v == btnCustomLine) {
				OrderActivity.startPrivateOrder(ProductDetailActivity.this, "general", null, null);
			}
		}
	};

	/**
	 * type is the detail request's type: 1 a deal, 2 a product.
	 */
	public static void start(Context context, String id, int type) {
		Intent intent = new Intent(context, ProductDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
}
