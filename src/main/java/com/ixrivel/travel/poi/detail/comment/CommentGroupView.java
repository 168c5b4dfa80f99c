/*
 * Shows the comment section of a place detail screen. update takes a PoiDetail, fills the title
 * and an optional "more" link from its comments group, and rebuilds the list with one
 * PoiDetailCommentItemView per Shine. The detail passed to update is stored in a field that the
 * shared click listener reads, so clicks do nothing until a successful update. The "more" link
 * opens the full collection for the place and logs a statistics event. The create button either
 * sends a user who is not logged in to login or opens the album screen with the place's country,
 * city and id.
 */
package com.ixrivel.travel.poi.detail.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.shine.topic.Info;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.poi.detail.PoiDetail;
import com.ixrivel.travel.poi.detail.PoiGroupData;
import com.ixrivel.travel.poi.detail.PoiParamType;
import com.ixrivel.travel.shine.Shine;
import com.ixrivel.travel.shine.list.ShineCollectionActivity;
import com.ixrivel.travel.shine.publish.album.AlbumActivity;
import com.ixrivel.travel.shine.wanfa.bean.LocBean;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.system.BaseActivity;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

public class CommentGroupView extends LinearLayout {

	private View btnCreateShine;
	private LinearLayout container;
	/**
	 * Set only by update, after its null checks pass; until then the listener ignores every click.
	 */
	private PoiDetail data;
	private TextView txtMore;
	private TextView txtTitle;

	/**
	 * A single listener serves both clickable views and tells them apart by object identity.
	 */
	private final OnClickListener onClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			Context context = getContext();
			if (null != context && null != data) {
				if (v == txtMore) {
					ShineCollectionActivity.start(context, data.poiId, Info.InfoType.POI.type(), data.chineseName);
					StatisticsUtil.statistics(StatisticsBuilder.PoiDetail.header_image, "id",
							String.valueOf(data.poiId));
				} else if (v == btnCreateShine) {
					// A null App.SELF is treated as not logged in: the user sees a toast and the
					// login screen, and the album is not opened.
					if (null == App.SELF) {
						BaseActivity.showToast(context, R.string.please_login, Toast.LENGTH_SHORT);
						LoginActivity.start(context);
					} else {
						// The numeric ids are turned into strings for LocBean, and "poi" is passed
						// as the location type.
						String countryId = String.valueOf(data.countryId);
						String cityId = String.valueOf(data.cityId);
						String poiId = String.valueOf(data.poiId);
						LocBean bean = new LocBean(countryId, data.countryName, cityId, data.cityName, poiId,
								data.chineseName, "poi");
						AlbumActivity.start(context, 4, bean);
					}
				}
			}
		}
	};

	public CommentGroupView(Context context) {
		super(context);
		init(context);
	}

	public CommentGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommentGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * All three constructors route here. Inflating with attachToRoot true makes the layout's views
	 * children of this LinearLayout, so findViewById can locate them right after.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.poi_detail_comment_group, this, true);

		txtTitle = (TextView) findViewById(R.id.title);
		btnCreateShine = findViewById(R.id.comment);
		btnCreateShine.setOnClickListener(onClickListener);

		container = (LinearLayout) findViewById(R.id.container);

		txtMore = (TextView) findViewById(R.id.more);
		txtMore.setOnClickListener(onClickListener);
	}

	public void update(PoiDetail data) {
		Context context = getContext();
		// Returns without touching the views or the stored detail, so any earlier content stays on
		// screen.
		if (null == context || null == data || null == data.comments) {
			return;
		}
		this.data = data;

		PoiGroupData commentData = data.comments;
		txtTitle.setText(commentData.title);
		// The link needs both an item list and hasMore; for example, hasMore true with a null list
		// still hides it.
		if (null != commentData.data && commentData.hasMore) {
			ViewTools.setViewVisibility(txtMore, View.VISIBLE);
			txtMore.setText(commentData.moreTitle);
		} else {
			ViewTools.setViewVisibility(txtMore, View.GONE);
		}

		// Cleared first so that repeated updates do not stack items; if the type is not COMMENT,
		// only the title and link remain.
		container.removeAllViews();
		if (PoiParamType.COMMENT.equals(commentData.type) && null != commentData.data) {
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < commentData.data.size(); i++) {
				// The cast requires every element of a COMMENT group to be a Shine.
				Shine itemData = (Shine) commentData.data.get(i);
				PoiDetailCommentItemView itemView = new PoiDetailCommentItemView(context);
				itemView.update(itemData);
				container.addView(itemView, params);
			}
		}
	}
}
