/*
 * A list row for one topic: an image grid, a title, the chanCount and views counts, a joined
 * location line and a label counting images still waiting to sync. setData fills every child from
 * a TopicBean and sets each optional view's visibility on every call, so a row given new data
 * keeps nothing from the previous topic. Tapping the row opens QingyoujiListActivity for the
 * topic's id.
 */
package com.ixrivel.travel.shine.wanfa.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.topic.list.QingyoujiListActivity;
import com.ixrivel.travel.shine.wanfa.bean.TopicBean;
import com.ixrivel.travel.util.StringUtil;

import elmevan.util.ViewTools;

public class ShineMyWanfaListItemView extends RelativeLayout implements View.OnClickListener {

	private Resources res;
	private ShineWanfaListItemImageView images;
	private TextView title;
	private TextView txtFavorNum;
	private TextView txtViewNum;
	private TextView txtLoc;
	private TextView txtWaitSync;
	private TopicBean bean;

	public ShineMyWanfaListItemView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.shine_wanfa_my_list_item, this);
		res = context.getResources();
		images = (ShineWanfaListItemImageView) findViewById(R.id.images);
		txtWaitSync = (TextView) findViewById(R.id.txt_wait_sync);
		title = (TextView) findViewById(R.id.title);
		txtFavorNum = (TextView) findViewById(R.id.txt_favor_num);
		txtViewNum = (TextView) findViewById(R.id.txt_view_num);
		txtLoc = (TextView) findViewById(R.id.txt_loc);
		setOnClickListener(this);
	}

	public void setData(TopicBean bean) {
		this.bean = bean;
		images.setImages(bean.pics);
		title.setText(bean.title);

		// The counts are strings. One that is empty or exactly "0" hides its view instead of
		// showing zero.
		if (TextUtils.isEmpty(bean.chanCount) || "0".equals(bean.chanCount)) {
			ViewTools.setViewVisibility(txtFavorNum, View.GONE);
		} else {
			ViewTools.setViewVisibility(txtFavorNum, View.VISIBLE);
			txtFavorNum.setText(bean.chanCount);
		}
		if (TextUtils.isEmpty(bean.views) || "0".equals(bean.views)) {
			ViewTools.setViewVisibility(txtViewNum, View.GONE);
		} else {
			ViewTools.setViewVisibility(txtViewNum, View.VISIBLE);
			txtViewNum.setText(bean.views);
		}
		String location = getLocation(bean);
		txtLoc.setText(location);
		ViewTools.setViewVisibility(txtLoc, location.length() == 0 ? View.GONE : View.VISIBLE);
		// The waiting label is shown and filled only for a positive count. Its text comes from a
		// format string resource that takes the count.
		ViewTools.setViewVisibility(txtWaitSync, bean._numWaitSync > 0 ? View.VISIBLE : View.GONE);
		if (bean._numWaitSync > 0) {
			String str = res.getString(R.string.shine_wanfa_my_list_wait_sync, bean._numWaitSync);
			txtWaitSync.setText(str);
		}
	}
	/**
	 * 获取帖子位置(国家 - 城市 - 地点)
	 */
	public String getLocation(TopicBean bean){
		StringBuilder builder = new StringBuilder();
		String concatSymbol = " - " ;
		if(!TextUtils.isEmpty(bean.countryName)){
			builder.append(bean.countryName);
		}
		if(!TextUtils.isEmpty(bean.cityName)){
			if(builder.length() > 0 ){
				builder.append(concatSymbol);
			}
			builder.append(bean.cityName);
		}
		if(!TextUtils.isEmpty(bean.poiName)){
			if(builder.length() > 0 ){
				builder.append(concatSymbol);
			}
			builder.append(bean.poiName);
		}
		return builder.toString();
	}


	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// topicId is parsed from a string. A click before setData, or with an id that parses to
		// zero or less, does nothing.
		if (bean != null && StringUtil.parseInt(bean.topicId) > 0) {
			QingyoujiListActivity.start(getContext(), StringUtil.parseInt(bean.topicId));
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}
