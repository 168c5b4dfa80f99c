/*
 * Builds in code the header above the consultation list: a vertical layout holding a label and a
 * horizontal RecyclerView of designer avatars. The owner fills the package-visible dataSource and
 * avatarOptions, then calls notifyDataSetChanged. The inner adapter reads that list under its
 * monitor and binds each designer into an ImageCardView. Tapping a card opens that designer's
 * profile through the BaseUser stored as the card's tag.
 */
package com.ixrivel.travel.account.center.customization.consulting;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.R;
import com.ixrivel.travel.user.UserProfileActivity;
import com.ixrivel.widget.ImageCardView;

import elmevan.drawable.BorderDrawable;

import java.util.ArrayList;

/**
 * 我的定制_头部
 */
public class ConsultingHeaderView extends LinearLayout {
	private RecyclerView viewRecycler;
	private TextView txtLabel;
	/**
	 * The adapter reads this list while holding its monitor; changes made under the same lock stay
	 * consistent with getItemCount and binding.
	 */
	final ArrayList<BaseUser> dataSource = new ArrayList<BaseUser>();
	private final AdapterImpl adapter = new AdapterImpl();
	/**
	 * Set by the owner before items bind; the same options go to every avatar load.
	 */
	DisplayImageOptions avatarOptions;
	
	public ConsultingHeaderView(Context context) {
		super(context);
		init(context);
	}

	public ConsultingHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ConsultingHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		int height = getResources().getDimensionPixelSize(R.dimen.my_consulting_designer_item_height);
		int padding_super = getResources().getDimensionPixelSize(R.dimen.padding_super);
		int padding_large = getResources().getDimensionPixelSize(R.dimen.padding_large);

		{
			// White fill with a divider-colored border of width 1, drawn only on the edge selected
			// by the fourth setDraw flag.
			BorderDrawable bgDrawable = new BorderDrawable();
			bgDrawable.setDraw(false, false, false, true);
			bgDrawable.setWidth(1);
			bgDrawable.setColor(getResources().getColor(R.color.divider));
			bgDrawable.setBackgroundColor(getResources().getColor(R.color.white));
			setOrientation(LinearLayout.VERTICAL);
			setBackgroundDrawable(bgDrawable);
		}
		//标签
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = params.leftMargin = padding_large;
			params.topMargin = padding_super;
			
			txtLabel = new TextView(context);
			txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimensionPixelSize(R.dimen.text_medium));
			txtLabel.setTextColor(getResources().getColor(R.color.text_black));
			txtLabel.setText(R.string.travel_desiger);
			
			addView(txtLabel, params);
		}
		//设计师
		{
			LinearLayoutManager manager = new  LinearLayoutManager(context);
			manager.setOrientation(LinearLayoutManager.HORIZONTAL);
			
			// The height is fixed to the designer item dimension while the width wraps its
			// content.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, height);
			params.topMargin = padding_large;
			params.bottomMargin = padding_super;

			viewRecycler = new RecyclerView(context);
			// The list's horizontal padding works together with the per-item margins set in
			// onBindViewHolder.
			viewRecycler.setPadding(padding_large, 0, padding_large, 0);
			viewRecycler.setLayoutManager(manager);
			viewRecycler.setAdapter(adapter);
			viewRecycler.setHorizontalFadingEdgeEnabled(false);
			viewRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
			addView(viewRecycler, params);
		}
	}
	
	public void notifyDataSetChanged(){
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Adapter over dataSource; it is also the click listener for every card it creates.
	 */
	private final class AdapterImpl extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
		
		@Override
		public int getItemCount() {
			synchronized(dataSource){
				return dataSource.size();
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			synchronized(dataSource){
				BaseUser user = dataSource.get(position);
				ImageCardView card = (ImageCardView)holder.itemView;
				card.setTag(user);
				card.getTextView().setText(user.getNickname());
				ImageLoader.getInstance().displayImage(user.getAvatarUrl(), card.getImageView(), avatarOptions);
				MarginLayoutParams params = (MarginLayoutParams)card.getLayoutParams();

				// Holders are recycled, so every branch sets both margins. The first card has no
				// left margin, the last has no right margin, and the others get padding_large on
				// each side, giving gaps of twice padding_large. With a single designer only the
				// first branch runs, so that card keeps a right margin.
				if(position == 0){
					params.leftMargin = 0;
					params.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_large);
				}else if(position == dataSource.size() - 1){
					params.rightMargin = 0;
					params.leftMargin = getResources().getDimensionPixelSize(R.dimen.padding_large);
				}else{
					params.leftMargin = params.rightMargin = getResources()
							.getDimensionPixelSize(R.dimen.padding_large);
				}
				card.setLayoutParams(params);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Each card is avatarSize wide with a square avatarSize image; the cast relies on the
			// card's image sitting in a LinearLayout.
			int avatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_size_small);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarSize, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = params.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_large);
			ImageCardView card = new ImageCardView(getContext());
			card.setLayoutParams(params);
			card.setOnClickListener(this);
			
			ImageView img = card.getImageView();
			params = (LinearLayout.LayoutParams)img.getLayoutParams();
			params.height = avatarSize;
			params.width = avatarSize;
			img.setLayoutParams(params);
			
			return new RecyclerView.ViewHolder(card) {};
		}

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// The tag is set in onBindViewHolder; nothing opens without a user and a context.
			BaseUser data = (BaseUser)v.getTag();

			Context context = getContext();
			if(data != null && context != null){
				UserProfileActivity.start(context, data.getId());
			}

			NBSEventTraceEngine.onClickEventExit();
		}
	}
}
