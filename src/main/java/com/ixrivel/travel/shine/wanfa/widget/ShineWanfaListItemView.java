/*
 * Shows one shared topic as a list row: setData copies a TopicBean into the inflated child views
 * and keeps the bean and its position for later. A click on the whole row opens
 * QingyoujiListActivity for the topic id, and a click on the location text jumps to its
 * destination when destjump is present. Each click also records a statistics event, chosen by
 * setFromType for row clicks. setRecommend reads the kept bean's label, so its label-based text
 * appears only after setData has run.
 */
package com.ixrivel.travel.shine.wanfa.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.dynamic.DynamicTabListView;
import com.ixrivel.travel.shine.dynamic.RecommendWanfaView;
import com.ixrivel.travel.shine.topic.list.QingyoujiListActivity;
import com.ixrivel.travel.shine.wanfa.bean.TopicBean;
import com.ixrivel.travel.shine.wanfa.util.ShineUtil;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.ImageUtil;
import com.ixrivel.travel.util.StatisticsUtil;
import com.ixrivel.travel.util.StringUtil;
import com.ixrivel.travel.widget.ixrivel.AvatarView;

import elmevan.util.ViewTools;

/**
 * 晒玩法列表的Item
 *
 */
public class ShineWanfaListItemView extends RelativeLayout implements View.OnClickListener {

	private DisplayImageOptions avatarOpts;

	/**
	 * Null until setData runs, so onClick does nothing before the first bind; index is the row
	 * position passed to the statistics calls.
	 */
	private TopicBean bean;
	private int index;

	// 今日推荐
	private TextView txtRecommend;
	private ShineWanfaListItemImageView images;
	private TextView title;
	private AvatarView avatar;
	private TextView txtNickName;
	private TextView txtFavorNum;
	private TextView txtViewNum;
	private TextView txtLoc;

	/**
	 * Text colours for the location line: the enabled colour marks a location that has a
	 * destination id to jump to.
	 */
	private int colorLocEnable;
	private int colorLocDisable;

	private String tmplateRecommend;
	/**
	 * Class name of the hosting list; only the RecommendWanfaView and DynamicTabListView names
	 * pick a statistics event in onClick, and any other value, null included, records none.
	 */
	private String fromType;

	public ShineWanfaListItemView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.shine_wanfa_list_item, this);

		images = (ShineWanfaListItemImageView) findViewById(R.id.images);
		txtRecommend = (TextView) findViewById(R.id.txt_recommend);
		title = (TextView) findViewById(R.id.title);
		avatar = (AvatarView) findViewById(R.id.avatar);
		txtNickName = (TextView) findViewById(R.id.txt_nick_name);
		txtFavorNum = (TextView) findViewById(R.id.txt_favor_num);
		txtViewNum = (TextView) findViewById(R.id.txt_view_num);
		txtLoc = (TextView) findViewById(R.id.txt_loc);

		avatarOpts = ImageUtil.buildMicroAvatarImageLoaderOption();

		// The row and the location text share one listener; onClick tells them apart by comparing
		// the clicked view with txtLoc and with this.
		setOnClickListener(this);
		txtLoc.setOnClickListener(this);

		colorLocEnable = ContextCompat.getColor(context, R.color.main);
		colorLocDisable = ContextCompat.getColor(context, R.color.text_grey_dark);

		// Template text in which "$1" is replaced by the bean's label in setRecommend.
		tmplateRecommend = getResources().getString(R.string.shine_wanfa_list_today_recommend_tmplate);
	}

	/**
	 * A non-empty label on the current bean takes priority over the argument, which is a string
	 * resource id; 0 means no fallback text and hides the badge. For example, an empty bean label
	 * with label 0 gives GONE.
	 */
	public void setRecommend(int label) {
		if (bean != null && !TextUtils.isEmpty(bean.label)) {
			txtRecommend.setText(tmplateRecommend.replace("$1", bean.label));
			ViewTools.setViewVisibility(txtRecommend, View.VISIBLE);
		} else {
			if (label != 0) {
				// setText(int) treats label as a string resource id, not as a number to print.
				txtRecommend.setText(label);
			}
			ViewTools.setViewVisibility(txtRecommend, label == 0 ? GONE : VISIBLE);
		}
	}

	/**
	 * Every child is rewritten on each call, so a reused row keeps nothing from the topic it
	 * showed before.
	 */
	public void setData(int index, TopicBean data) {
		this.index = index;
		this.bean = data;

		// 各图片
		images.setImages(data.pics);

		// 标题
		title.setText(data.title);

		// 作者信息
		if (data.memberInfo != null) {
			avatar.setVisibility(VISIBLE);
			// StringUtil.parseInt turns the string member id into the int that AvatarView.setData
			// takes.
			avatar.setData(data.memberInfo.avatar, StringUtil.parseInt(data.memberInfo.memberId), avatarOpts);

			// 姓名
			txtNickName.setText(data.memberInfo.nickName);

			// 用户角色
			int role = BaseUser.json2role(data.memberInfo.role);
			int roleResourceId = BaseUser.getRoleSmallResourceId(role);

			// The small role icon is drawn at the end of the nickname; with a resource id of 0 no
			// icon is shown.
			txtNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, roleResourceId, 0);
		} else {
			// INVISIBLE keeps the avatar's space in the layout; the name and role icon are cleared
			// so no earlier author stays visible.
			avatar.setVisibility(INVISIBLE);
			txtNickName.setText(null);
			txtNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		// 喜欢数
		txtFavorNum.setText(data.chanCount);
		// 访问量
		txtViewNum.setText(data.views);

		// 位置信息
		StringBuilder builderLoc = new StringBuilder();
		// Parts are joined with "-" and empty parts are skipped. For example, country "A", empty
		// city and POI "P" give "A-P".
		if (!TextUtils.isEmpty(data.countryName)) {
			builderLoc.append(data.countryName);
		}
		if (!TextUtils.isEmpty(data.cityName)) {
			builderLoc.append(builderLoc.length() > 0 ? "-" : "").append(data.cityName);
		}
		if (!TextUtils.isEmpty(data.poiName)) {
			builderLoc.append(builderLoc.length() > 0 ? "-" : "").append(data.poiName);
		}

		txtLoc.setText(builderLoc.toString());
		// Hidden when country, city and POI are all empty.
		ViewTools.setViewVisibility(txtLoc, builderLoc.length() == 0 ? GONE : VISIBLE);

		// 是否可以点击
		boolean canJumpPoi = data.destjump != null && !TextUtils.isEmpty(data.destjump.destId);
		txtLoc.setTextColor(canJumpPoi ? colorLocEnable : colorLocDisable);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// Clicks act only when the bound topic id parses to a number above 0.
		if (bean != null && StringUtil.parseInt(bean.topicId) > 0) {
			if (v == txtLoc) {
				if (bean.destjump == null) {
					// 不跳转
					NBSEventTraceEngine.onClickEventExit();
					// The trace engine's exit call must run on this early return as well, so every
					// path leaves onClickEventEnter balanced.
					return;
				}

				StatisticsUtil.statistics(StatisticsBuilder.ShineBase.location, "id", "destId", index);

				// The destination type and numeric id from destjump select where
				// ShineUtil.jumpToLoc navigates.
				ShineUtil.jumpToLoc(getContext(), bean.destjump.type, StringUtil.parseInt(bean.destjump.destId));
			} else if (v == this) {
				if (RecommendWanfaView.class.getName().equals(fromType)) {
					StatisticsUtil.statistics(StatisticsBuilder.ShineBase.topedTopic, "id", "topicId", index);
				} else if (DynamicTabListView.class.getName().equals(fromType)) {
					StatisticsUtil.statistics(StatisticsBuilder.ShineBase.feeds, "id", "topicId", index);
				}

				QingyoujiListActivity.start(getContext(), StringUtil.parseInt(bean.topicId));
			}
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	public void setFromType(String fromType) {
		this.fromType = fromType;
	}

}
