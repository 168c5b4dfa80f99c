/*
 * Base screen for a paged list of items of type T. It inflates a shared list layout, prepares
 * avatar display options and a grey small-text span for subclasses' rows, and binds one
 * AdapterImpl to both the list and its footer. When the footer asks for more, onFooterLoad calls
 * obtainData with the next page. handleMessage then applies the outcome by msg.what, replacing the
 * rows on page 1 and appending them on later pages. Subclasses supply the row views, page fetching
 * and JSON parsing, and share the adapter, footer and span fields.
 */
package com.ixrivel.user;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;

import elmevan.system.BaseActivity;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class AbsUserListActivity<T> extends BaseActivity implements
		View.OnClickListener {
	protected int id;
	protected DisplayImageOptions avatarOptions;
	protected View btnBack;
	protected TextView btnAction, txtTitle;
	protected HSZFooterView viewFooter;
	protected AbsoluteSizeSpan spanSecondLine;
	protected HSZSimpleListView<T> lst;

	public final AdapterImpl adapter = new AdapterImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.items_template);
		Resources res = getResources();
		// Half the micro avatar size is used as the corner radius of both the rounded displayer
		// and the placeholder, so avatars of that size draw as circles; a 48px avatar gives a
		// radius of 24.
		int radiusAvatar = res
				.getDimensionPixelSize(R.dimen.avatar_size_micro) / 2;
		RoundedBitmapDisplayer.RoundedDrawable drawableRounded;
		// One rounded placeholder serves for an empty URI, a failure and loading, so each of these
		// states shows the same default square image at the same radius.
		drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(
				NBSBitmapFactoryInstrumentation.decodeResource(res,
						R.drawable.default_square_small), radiusAvatar, 0);
		// RGB_565 keeps two bytes per pixel, half of ARGB_8888, but drops alpha; EXACTLY_STRETCHED
		// scales the bitmap to the size of the target view.
		avatarOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.delayBeforeLoading(0)
				.displayer(new RoundedBitmapDisplayer(radiusAvatar))
				.showImageForEmptyUri(drawableRounded)
				.showImageOnFail(drawableRounded)
				.showImageOnLoading(drawableRounded)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// This span styles a row's second line: it applies the small text size and then sets the
		// dark grey colour on each draw, after super has applied the size.
		spanSecondLine = new AbsoluteSizeSpan(getResources()
				.getDimensionPixelSize(R.dimen.text_small)) {

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources()
						.getColor(R.color.text_grey_dark));
			}

		};
		initLoading();
		btnBack = findViewById(R.id.back);
		btnBack.setOnClickListener(this);
		btnAction = (TextView) findViewById(R.id.action);
		btnAction.setVisibility(View.GONE);
		txtTitle = (TextView) findViewById(R.id.title);
		viewFooter = new HSZFooterView(this);
		viewFooter.setAdapter(adapter);
		lst = (HSZSimpleListView<T>) findViewById(R.id.list);
		lst.addFooterView(viewFooter);
		lst.setAdapter(adapter);
	}

	public abstract View createItemView(int position, View convertView, ViewGroup parent);

	public abstract void obtainData(int page);
	protected abstract List<T> json2data(JSONArray json) throws JSONException;
	/**
	 * Appends a page to the adapter, refreshes the list and then lets the footer recompute its
	 * look from the adapter.
	 */
	protected void update(List<T> data){
		adapter.addAll(data);
		adapter.notifyDataSetChanged();
		viewFooter.update();
	}

	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		if (view == btnBack) {
			finish();
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message ends the loading state, so the spinner closes on success, on error and on
		// token failure alike.
		dismissLoading();
		// A what of 0 carries an error text in obj. A what of 1 carries a page list, with the next
		// page in arg1 and the current page in arg2. A what of -1 means an invalid token: the user
		// is logged out and the screen closes.
		if (msg.what == 0) {
			showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
		} else if (msg.what == 1) {
			@SuppressWarnings("unchecked")
			List<T> tmp = (List<T>) msg.obj;
			// This locks the same monitor as the synchronized getView, so getView cannot run while
			// the data is being replaced. Page 1 clears first, so a refresh replaces the rows,
			// while page 3 appends to pages 1 and 2.
			synchronized (adapter) {
				adapter.nextPage = msg.arg1;
				adapter.page = msg.arg2;
				if (adapter.page == 1) {
					adapter.clear();
				}
				update(tmp);
				adapter.loaded();
				// State 0 returns the footer to idle after the load that set it to state 2.
				viewFooter.setState(0);
			}
		} else if (msg.what == -1) {
			LoginActivity.handleTokenInvalid();
			finish();
		}
		return true;
	}

	public class AdapterImpl extends HSZAbstractListViewAdapter<T> {
		@Override
		public synchronized View getView(int position, View convertView,
				ViewGroup parent) {
			return createItemView(position, convertView, parent);
		}

		@Override
		public void onFooterLoad() {
			// A nextPage of -1 means there is no further page, so the footer stops asking.
			if (nextPage == -1) {
				return;
			}
			super.onFooterLoad();
			viewFooter.setState(2);
			// Requests the page after the last one received; with page 2 loaded, this fetches page
			// 3.
			obtainData(page + 1);
		}
	}

}
