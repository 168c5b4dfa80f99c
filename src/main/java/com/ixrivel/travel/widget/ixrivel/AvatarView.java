/*
 * Shows a user's avatar and opens that user's profile when tapped. setData loads the image and
 * records the user id and whether a tap may navigate, and onClick reads those values.
 */
package com.ixrivel.travel.widget.ixrivel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.shine.dynamic.RecommendUserItemView;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.user.UserProfileActivity;
import com.ixrivel.travel.util.StatisticsUtil;
import com.ixrivel.travel.util.StringUtil;

public class AvatarView extends ImageView implements View.OnClickListener {
	/**
	 * Zero or less means there is no profile to open.
	 */
	private int userId = 0;
	private String avatar;
	/**
	 * False until setData runs; the shorter setData overloads pass true.
	 */
	private boolean canJump = false;

    private String fromType;
    private int index;
	
	public AvatarView(Context context) {
		super(context);
		init();
	}
	
	public AvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public AvatarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		setOnClickListener(this);
	}
	
	public void setData(String url, String userId, DisplayImageOptions options) {
		setData(url, StringUtil.parseInt(userId), options);
	}
	
	public void setData(String url, int userId, DisplayImageOptions options) {
		setData(url, userId, options, true);
	}
	
	public void setData(String url, int userId , DisplayImageOptions options, boolean canJump){
		// Reloads only when the URL differs from the last one shown; the first call always loads
		// because avatar starts null.
		if (avatar == null || !avatar.equals(url)) {
			ImageLoader.getInstance().displayImage(url, this, options);
		}
		this.avatar = url;
		this.userId = userId;
		this.canJump = canJump;
	}
	
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// Needs both a positive id and canJump; otherwise the tap is ignored.
		if (userId > 0 && canJump) {
            // A statistics event with the item index is recorded only for views whose fromType is
            // RecommendUserItemView's class name.
            if (RecommendUserItemView.class.getName().equals(fromType)) {
                StatisticsUtil.statistics(StatisticsBuilder.ShineBase.recommendUser,
                        "id", "memberId", index);
            }
			UserProfileActivity.start(getContext(), userId);
		}
		NBSEventTraceEngine.onClickEventExit();
	}

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
