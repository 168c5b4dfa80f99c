/*
 * Shows draft pictures as a four-column grid of square tiles whose order the user can change by
 * dragging. Items come from a WanfaEditGridDataProvider: the adapter reads through getItem and
 * getCount, and on a drop it asks the provider to move or swap items, then notifies the
 * RecyclerView. The tile matching coverPicId shows a cover badge. Each tile carries its bean as a
 * view tag, so a tap passes that bean to the registered OnItemClickListener.
 */
package com.ixrivel.travel.shine.wanfa.edit;

import android.content.res.Resources;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.wanfa.edit.bean.WanfaPicListBean;
import com.ixrivel.travel.shine.wanfa.edit.grid.DrawableUtils;
import com.ixrivel.travel.shine.wanfa.edit.grid.WanfaEditGridDataProvider;

import elmevan.util.ViewTools;

import java.util.List;

class ShineWanfaEditGridAdapter extends RecyclerView.Adapter<ShineWanfaEditGridAdapter.MyViewHolder> implements DraggableItemAdapter<ShineWanfaEditGridAdapter.MyViewHolder>,View.OnClickListener  {
	private static final String TAG = "MyDraggableItemAdapter";

	/**
	 * Exposes the drag-state flag constants under a short local name for use in onBindViewHolder.
	 */
	private interface Draggable extends DraggableItemConstants {
	}

	/**
	 * A value of 0 makes a drop shift items; any other value swaps the two positions.
	 */
	private int mItemMoveMode = 0;

	private final int imageSize;
	private String coverPicId;
	private WanfaEditGridDataProvider mProvider;


	public ShineWanfaEditGridAdapter(WanfaEditGridDataProvider dataProvider) {
		Resources res = App.getApp().getResources();
		int space = res.getDimensionPixelOffset(R.dimen.shine_wanfa_list_item_image_space);
		// Screen width minus three gaps between tiles and the padding on both sides, split into
		// four columns with integer division. For example, width 1080, space 10 and padding 30
		// give (1080 - 30 - 60) / 4 = 247 pixels.
		imageSize = (res.getDisplayMetrics().widthPixels - 3 * space - res.getDimensionPixelOffset(R.dimen.padding_large)*2)/4;
		mProvider = dataProvider;
		// Stable ids are needed for move animations while dragging.
		setHasStableIds(true);
	}

	@Override
	public void onClick(View v) {
		// The trace enter and exit calls bracket the handler, so an exit is recorded even when the
		// tag is null and nothing else happens.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// The tag is set in onBindViewHolder; when it is null, the click is ignored.
		WanfaPicListBean bean = (WanfaPicListBean)v.getTag();
		if(onItemClickListener!=null && bean!=null) {
			onItemClickListener.OnItemClick(bean);
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	private OnItemClickListener onItemClickListener;

	interface OnItemClickListener {
		void OnItemClick(WanfaPicListBean wanfaPicListBean);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	public void setCoverPicId(String coverPicId) {
		this.coverPicId = coverPicId;
	}

	public void setItemMoveMode(int itemMoveMode) {
		mItemMoveMode = itemMoveMode;
	}

	@Override
	public long getItemId(int position) {
		// WanfaPicListBean does not override hashCode, so the id follows the object itself and
		// stays the same when the item changes position.
		return mProvider.getItem(position).hashCode();
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shine_wanfa_edit_grid_item, parent, false);
		v.setOnClickListener(this);
		// The root tile and the image are both forced to imageSize square, and the cover badge
		// gets the same size below so it covers the whole tile.
		v.setLayoutParams(new GridLayoutManager.LayoutParams(imageSize, imageSize));
		ImageView imageView = (ImageView) v.findViewById(R.id.img);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(imageSize, imageSize));
		MyViewHolder vh = new MyViewHolder(v);
		ViewGroup.LayoutParams lp = vh.imgView.getLayoutParams();
		lp.width = lp.height = imageSize;
		lp = vh.cover.getLayoutParams();
		lp.width = lp.height = imageSize;
		return vh;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		WanfaPicListBean item = mProvider.getItem(position);
		holder.v.setTag(item);
		// The badge is visible only on the item whose picId equals coverPicId; with no cover id
		// set, every badge is hidden.
		ViewTools.setViewVisibility(holder.cover, coverPicId!=null && coverPicId.equals(item.picId)?View.VISIBLE:View.GONE);
		// The path stored in the image view's tag lets a rebind of the same item, which happens
		// often during a drag, skip reloading the image; a null path loads nothing.
		if(item.path!=null && !item.path.equals(holder.imgView.getTag())) {
			ImageLoader.getInstance().displayImage(item.path, holder.imgView, App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
		}
		holder.imgView.setTag(item.path);
		final int dragState = holder.getDragStateFlags();

		// Drag flags are only acted on when the library marks them as updated, so ordinary rebinds
		// leave the alpha alone.
		if (((dragState & Draggable.STATE_FLAG_IS_UPDATED) != 0)) {

			if ((dragState & Draggable.STATE_FLAG_DRAGGING) != 0) {
				boolean isActive = (dragState & Draggable.STATE_FLAG_IS_ACTIVE) != 0;
				// The active dragged tile has its foreground state cleared and is dimmed to 0.6
				// alpha; isDraging records this so full opacity can be restored once dragging
				// stops.
				if (isActive) {
					DrawableUtils.clearState(holder.mContainer.getForeground());
					holder.isDraging = true;
					holder.v.setAlpha(0.6f);
				}
			} else {
				if (holder.isDraging) {
					holder.isDraging = false;
					holder.v.setAlpha(1f);
				}
			}
		}

	}

	public List<WanfaPicListBean> getDataList() {
	    return mProvider.getDataList();
    }

	@Override
	public int getItemCount() {
		return mProvider.getCount();
	}

	@Override
	public void onMoveItem(int fromPosition, int toPosition) {
		if (fromPosition == toPosition) {
			return;
		}

		// A move shifts the items in between, so a single notifyItemMoved is enough. A swap
		// changes two positions, so the whole set is refreshed.
		if (mItemMoveMode == 0) {
			mProvider.moveItem(fromPosition, toPosition);

			notifyItemMoved(fromPosition, toPosition);
		} else {
			mProvider.swapItem(fromPosition, toPosition);

			notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCheckCanStartDrag(MyViewHolder holder, int position, int x, int y) {

		// Any item can start a drag from any touch point, no range limits dragging, and every drop
		// target is accepted.
		return true;
	}

	@Override
	public ItemDraggableRange onGetItemDraggableRange(MyViewHolder holder, int position) {

		return null;
	}

	@Override
	public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {

		return true;
	}

	@Override
	public void onItemDragStarted(int position) {
	}

	@Override
	public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
	}

	/**
	 * Caches the tile's root, foreground container, image and cover badge, plus whether it is
	 * currently dimmed for a drag.
	 */
	public static class MyViewHolder extends AbstractDraggableItemViewHolder {
		View v;
		public FrameLayout mContainer;
		public ImageView imgView;
		public ImageView cover;
		boolean isDraging = false;

		public MyViewHolder(View v) {
			super(v);
			this.v = v;
			mContainer = (FrameLayout) v.findViewById(R.id.container);
			imgView = (ImageView) v.findViewById(R.id.img);
			cover = (ImageView) v.findViewById(R.id.cover);
		}

	}
}
