/*
 * Shows a titled, horizontally scrolling row of designer avatars over a white background with a
 * divider-coloured border. The view owns dataSource; callers change that list and then call
 * notifyDataSetChanged so the inner adapter rebinds. Tapping an avatar opens that user's profile.
 * avatarOptions is package-visible and is read when each avatar is bound.
 */
package com.ixrivel.travel.account.center.consulting;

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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.R;
import com.ixrivel.user.UserProfileActivity;
import com.ixrivel.widget.ImageCardView;

import elmevan.drawable.BorderDrawable;

import java.util.ArrayList;

public class ConsultingHeaderView extends LinearLayout {

	/**
	 * Image options passed to the image loader for every avatar.
	 */
	DisplayImageOptions avatarOptions;

	private TextView txtLabel;
	private RecyclerView viewRecycler;
	private final AdapterImpl adapter = new AdapterImpl();
	/**
	 * Package-visible and filled from outside; the adapter holds this list's lock while reading
	 * its size and items.
	 */
	final ArrayList<BaseUser> dataSource = new ArrayList<BaseUser>();

	public ConsultingHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ConsultingHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ConsultingHeaderView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		BorderDrawable bgDrawable = new BorderDrawable();
		// Only one of the four border edges is drawn, as a 1-pixel divider-coloured line over a
		// white fill.
		bgDrawable.setDraw(false, false, false, true);
		bgDrawable.setWidth(1);
		bgDrawable.setColor(getResources().getColor(R.color.divider));
		bgDrawable.setBackgroundColor(getResources().getColor(R.color.white));

		setOrientation(LinearLayout.VERTICAL);
		setBackgroundDrawable(bgDrawable);

		int paddingSuper = getResources().getDimensionPixelSize(R.dimen.padding_super);
		int paddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);

		LinearLayout.LayoutParams params;
		// txtLabel
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = params.leftMargin = paddingLarge;
		params.topMargin = paddingSuper;
		txtLabel = new TextView(context);
		txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_medium));
		txtLabel.setTextColor(getResources().getColor(R.color.text_black));
		txtLabel.setText(R.string.travel_desiger);
		addView(txtLabel, params);

		LinearLayoutManager manager = new LinearLayoutManager(context);
		// Horizontal orientation makes the list scroll sideways.
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);

		// viewRecycler
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				getResources().getDimensionPixelSize(R.dimen.my_consulting_designer_item_height));
		// The list height comes from a fixed dimension while its width wraps its content.
		params.topMargin = paddingLarge;
		params.bottomMargin = paddingSuper;
		viewRecycler = new RecyclerView(context);
		// Side padding on the list, together with the per-item margins set in onBindViewHolder,
		// sets the gap at both ends.
		viewRecycler.setPadding(paddingLarge, 0, paddingLarge, 0);
		viewRecycler.setLayoutManager(manager);
		viewRecycler.setAdapter(adapter);
		viewRecycler.setHorizontalFadingEdgeEnabled(false);
		viewRecycler.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
		addView(viewRecycler, params);
	}
	
	/**
	 * Call after changing dataSource; it only forwards to the inner adapter.
	 */
	public void notifyDataSetChanged(){
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds one ImageCardView per designer and serves as the click listener for every card.
	 */
	private class AdapterImpl extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnClickListener {

		@Override
		public int getItemCount() {
			synchronized (dataSource) {
				return dataSource.size();
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			synchronized (dataSource) {
				BaseUser user = dataSource.get(position);

				ImageCardView card = (ImageCardView) holder.itemView;
				// Tagging the card with its user lets onClick find the user without a position
				// lookup.
				card.setTag(user);
				card.getTextView().setText(user.getNickname());
				ImageLoader.getInstance().displayImage(user.getAvatarUrl(), card.getImageView(), avatarOptions);

				MarginLayoutParams params = (MarginLayoutParams) card.getLayoutParams();
				// The first card gets no left margin and the last no right margin; middle cards
				// get padding_large on both sides. With a single item the position-0 branch wins:
				// left 0, right padding_large.
				if (position == 0) {
					params.leftMargin = 0;
					params.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_large);
				} else if (position == dataSource.size() - 1) {
					params.rightMargin = 0;
					params.leftMargin = getResources().getDimensionPixelSize(R.dimen.padding_large);
				} else {
					params.leftMargin = params.rightMargin = getResources().getDimensionPixelSize(
							R.dimen.padding_large);
				}
				// Margins are set again on every bind because recycled cards keep the margins from
				// their last position.
				card.setLayoutParams(params);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Each card is as wide as a small avatar, and its image is forced to a square of that
			// size.
			int size = getResources().getDimensionPixelSize(R.dimen.avatar_size_small);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = params.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_large);

			ImageCardView card = new ImageCardView(getContext());
			card.setLayoutParams(params);
			card.setOnClickListener(this);
			ImageView img = card.getImageView();
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) img.getLayoutParams();
			params1.height = size;
			params1.width = size;
			img.setLayoutParams(params1);

			// An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract.
			RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(card) {
			};
			return holder;
		}

		@Override
		public void onClick(View v) {
			// A card with no tag or a view with no context is ignored.
			BaseUser data = (BaseUser) v.getTag();
			Context context = getContext();
			if (data != null && context != null) {
				UserProfileActivity.startActivity(context, data.getId());
			}
		}
	}
}
