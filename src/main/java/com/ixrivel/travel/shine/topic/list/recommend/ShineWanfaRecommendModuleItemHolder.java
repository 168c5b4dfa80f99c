/*
 * A list-row holder that inflates one recommendation card without attaching it and finds its child
 * views. bind fills the card from a WanfaRecommendBean and passes the caller's listener to the
 * cover image load, so the owning panel learns when each cover finishes.
 */
package com.ixrivel.travel.shine.topic.list.recommend;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixrivel.travel.R;

import elmevan.util.ViewTools;

/**
 * 晒照片玩法榜单相关推荐Item
 *
 */
public class ShineWanfaRecommendModuleItemHolder extends RecyclerView.ViewHolder {

	private String fromType;
    public ImageView img;
    public TextView title;
    public ImageView avatar;
    public TextView userNick;
    public ImageView markViip;
	public TextView txtFavorNum;
	public TextView txtViewNum;

    public ShineWanfaRecommendModuleItemHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflates with attachToRoot false, so the caller adds itemView to the parent with its own
        // layout params.
        this(inflater.inflate(R.layout.shine_wanfa_recommend_module_item, parent, false));
    }
    
    public ShineWanfaRecommendModuleItemHolder(View view) {
        super(view);
        img = (ImageView) view.findViewById(R.id.img);
        title = (TextView) view.findViewById(R.id.title);
        avatar = (ImageView) view.findViewById(R.id.avatar);
        userNick = (TextView) view.findViewById(R.id.user_nick);
        markViip = (ImageView) view.findViewById(R.id.mark_viip);
		txtFavorNum = (TextView) view.findViewById(R.id.txt_favor_num);
		txtViewNum = (TextView) view.findViewById(R.id.txt_view_num);
    }

    public void bind(WanfaRecommendBean bean, DisplayImageOptions avatarOpts, DisplayImageOptions imgOpts, ImageLoadingListener listener) {
		// Only the cover load reports to the listener; the avatar load below does not, so it has
		// no effect on any countdown the listener keeps.
		ImageLoader.getInstance().displayImage(bean.pics, img, imgOpts, listener);
		title.setText(bean.title);
		// memberInfo is dereferenced without a check, so a bean must carry member info before it
		// is bound.
		ImageLoader.getInstance().displayImage(bean.memberInfo.avatar, avatar, avatarOpts);
		userNick.setText(bean.memberInfo.nickName);
		// Passes View.GONE for the badge to ViewTools on every bind.
		ViewTools.setViewVisibility(markViip, View.GONE);
		// The counts are set as strings exactly as they arrive in the bean.
		txtFavorNum.setText(bean.chanCount);
		txtViewNum.setText(bean.views);
    }

	public void setFromType(String fromType) {
		this.fromType = fromType;
	}
}
