/*
 * Shows posts as a three-column grid of square covers in a paged list, with a footer that loads
 * further pages. onCreate builds the list. On a fresh start it calls initParams with the launching
 * intent and then obtainData(1); on recreation the adapter's saved rows are restored instead. The
 * base obtainData only checks the network and shows the loading view. Page data reaches the grid
 * through handleMessage, where a what of 1 carries a MultiColumnsWrapper such as the one json2data
 * builds, and ListAdapterImpl's footer load asks for page + 1 until nextPage is -1.
 */
package com.ixrivel.shine.post;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.shine.multicolumns.PostRowView;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;

import elmevan.system.BaseActivity;
import elmevan.util.Tools;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;
import elmevan.widget.list.multicolumns.HSZMultiColumnsListAdapter;
import elmevan.widget.list.multicolumns.MultiColumnsWrapper;
import elmevan.widget.list.multicolumns.view.HSZMutliColumnsRowView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbsPostActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Posts per row; it drives both the cover-size arithmetic in onCreate and the wrappers built
	 * in json2data.
	 */
	protected final int COLUMNS = 3;
	
	protected View btnBack;
	protected TextView txtTitle, btnAction;
	protected HSZSimpleListView<?> lst;
	protected HSZFooterView viewFooter;
	protected ListAdapterImpl adapter;
	protected int[] coverSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.items_template);
		
		initLoading();
		
		int width = getResources().getDisplayMetrics().widthPixels, gap = getResources().getDimensionPixelSize(R.dimen.padding_large);
		// Splits the screen width into COLUMNS equal squares after subtracting COLUMNS + 1 gaps,
		// one at each edge and one between each pair of columns. For example, a 1080 px screen
		// with a 30 px gap gives (1080 - 120) / 3 = 320 px per cover; integer division drops any
		// remainder.
		int w = (width - gap * (COLUMNS + 1)) / COLUMNS, h = w;
		coverSize = new int[]{w, h};
		
		adapter = new ListAdapterImpl(COLUMNS, w, gap, App.IMAGE_LOADER_COVER_SQUARE_LARGE_OPTIONS);
		btnBack = findViewById(R.id.back);
		btnBack.setOnClickListener(this);
		txtTitle = (TextView)findViewById(R.id.title);
		btnAction = (TextView)findViewById(R.id.action);
		ImageView empty = new ImageView(this);
		empty.setImageResource(R.drawable.result_default);
		viewFooter = new HSZFooterView(this);
		viewFooter.setEmptyView(empty);
		viewFooter.setAdapter(adapter);
		lst = (HSZSimpleListView<?>)findViewById(R.id.list);
		lst.setDivider(new ColorDrawable(Color.TRANSPARENT));
		lst.setDividerHeight(gap);
		lst.setHeaderDividersEnabled(true);
		// An empty header with header dividers enabled puts one gap-high transparent divider above
		// the first row, matching the spacing between rows.
		lst.addHeaderView(new View(this));
		lst.setFooterDividersEnabled(false);
		lst.addFooterView(viewFooter);
		lst.setAdapter((ListAdapter)adapter);
		
		// Only a fresh start requests page 1; after recreation the rows come from the saved bundle
		// and no request is made.
		if (savedInstanceState == null){
			initParams(getIntent());
			obtainData(1);
		} else{
			onRestoreInstanceState(savedInstanceState);
			adapter.restoreInstanceState(savedInstanceState);
		}
	}
	
	protected void initParams(Intent intent){}
	
	protected void onRetainInstanceState(Bundle savedInstanceState){}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		// Adapter state is written into the same bundle that onCreate later hands to
		// adapter.restoreInstanceState.
		adapter.saveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Posts from the "list" array are appended to adapter.data, and the wrapper carries that whole
	 * accumulated list rather than just this page. A caller that clears the adapter and re-adds
	 * the wrapper's rows therefore keeps earlier pages. A missing list gives length 0 and adds
	 * nothing.
	 */
	protected MultiColumnsWrapper<SimplePost> json2data(JSONObject json, int page) throws JSONException{
		int nextPage = Tools.getInt(json, "nextPage");
		JSONArray array = json.optJSONArray("list");
		int length = array == null ? 0 : array.length();
		List<SimplePost> data = new ArrayList<SimplePost>(length);
		for (int i = 0; i < length; i++) {
			data.add(new SimplePost(array.getJSONObject(i)));
		}
		adapter.data.addAll(data);
		return new MultiColumnsWrapper<SimplePost>(COLUMNS, 0, page, nextPage, true, adapter.data);
	}
	
	/**
	 * Returns false without showing loading when no network is available, and onFooterLoad uses
	 * that to undo its pending state. The loading view is shown only for the first page, because
	 * later pages use the footer's state instead.
	 */
	protected boolean obtainData(int page){
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			return false;
		}
		
		if (page == 1){
			showLoading();
		}
		return true;
	}
	
	@SuppressWarnings({ "unchecked" })
	@Override
	public boolean handleMessage(Message msg){
		// what 0 carries an error message in obj, 1 carries a page wrapper, and 10 signals an
		// invalid token; any other value is ignored, and true is returned in every case.
		if (msg.what == 0){
			dismissLoading();
			showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
		} else if (msg.what == 1){
			dismissLoading();
			MultiColumnsWrapper<SimplePost> wrapper = (MultiColumnsWrapper<SimplePost>)msg.obj;
			synchronized (adapter) {
				// page and nextPage are stored before the rows, so onFooterLoad next requests
				// wrapper.page + 1 and stops once nextPage is -1.
				adapter.page = wrapper.page;
				adapter.nextPage = wrapper.nextPage;
				if (wrapper.isClear) adapter.clear();
				adapter.addAll(wrapper.data);
				adapter.notifyDataSetChanged();
				adapter.loaded();
				viewFooter.setState(0);
			}
		} else if (msg.what == 10){
			LoginActivity.handleTokenInvalid();
		}
		return true;
	}
	
	protected class ListAdapterImpl extends HSZMultiColumnsListAdapter<SimplePost>{

		private DisplayImageOptions options;

		public ListAdapterImpl(int columns, int coverWidth, int gap, DisplayImageOptions options) {
			super(PostRowView.class, columns, coverWidth, coverWidth, gap);
			this.options = options;
		}
		
		@Override
		protected HSZMutliColumnsRowView createRowView(Context context) {
			HSZMutliColumnsRowView view = super.createRowView(context);
			// Each row is indented by one gap on the left, matching the leading gap counted in the
			// cover-size formula in onCreate.
			view.setPadding(gap, 0, 0, 0);
			view.createItemViews(options);
			return view;
		}
		
		@Override
		public void onFooterLoad() {
			// A nextPage of -1 marks the last page, so no request is made. Otherwise the footer
			// shows state 2 while page + 1 is requested. If obtainData refuses because there is no
			// network, loaded() and state 0 put the footer back.
			if (nextPage != -1) {
				super.onFooterLoad();
				viewFooter.setState(2);
				if (!obtainData(page + 1)) {
					loaded();
					viewFooter.setState(0);
				}
			}
		}
		
		@Override
		public void restoreInstanceState(Bundle inputState, Object... params) {
			super.restoreInstanceState(inputState, params);
			// After super restores the posts, the rows are rebuilt with
			// MultiColumnsWrapper.buildRows from the restored data and the column count.
			addAll(MultiColumnsWrapper.buildRows(columns, data));
		}
		
		
		
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		if (v == btnBack) {
			finish();
		}
	}
	
}
