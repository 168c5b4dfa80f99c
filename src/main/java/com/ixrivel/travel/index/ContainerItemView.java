/*
 * A single list row that builds one instance of each index section view in init: a posts grid, a
 * cities grid, a topic item, a product item and a journey item, followed by a divider. update
 * selects the section from the group's type, binds its data, shows that view and hides the others,
 * so the same row can be reused for any group type. The two grids take all of the group's items.
 * The other three take only the item at the given index and show the divider only under the
 * group's last item.
 */
package com.ixrivel.travel.index;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrivel.travel.R;
import com.ixrivel.travel.index.city.CitiesHorizontalGridView;
import com.ixrivel.travel.index.city.IndexCityItem;
import com.ixrivel.travel.index.group.recommend.IndexJourneyItem;
import com.ixrivel.travel.index.group.recommend.JourneyItemView;
import com.ixrivel.travel.index.product.IndexProductItem;
import com.ixrivel.travel.index.product.ProductItemView;
import com.ixrivel.travel.index.shine.IndexShineItem;
import com.ixrivel.travel.index.shine.PostsHorizontalGridView;
import com.ixrivel.travel.index.topic.IndexTopicItem;
import com.ixrivel.travel.index.topic.TopicItemView;

import elmevan.util.ViewTools;

public class ContainerItemView extends LinearLayout {
	private PostsHorizontalGridView viewPostsItem;
	private CitiesHorizontalGridView viewCitiesItem;
	private TopicItemView viewTopicItem;
	private ProductItemView viewProductItem;
	private JourneyItemView viewJourneyItem;
	private View viewDivider;

	public ContainerItemView(Context context) {
		super(context);
		init(context);
	}

	public ContainerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ContainerItemView(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Called from every constructor; the children are added top to bottom in a fixed order, with
	 * the divider last.
	 */
	protected void init(Context context) {
		setOrientation(VERTICAL);

		viewPostsItem = new PostsHorizontalGridView(context);
		addView(viewPostsItem, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

		viewCitiesItem = new CitiesHorizontalGridView(context);
		addView(viewCitiesItem, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

		viewTopicItem = new TopicItemView(context);
		// Topic, product and journey views are sized by the dimensions they report themselves, not
		// by the parent's width.
		addView(viewTopicItem, viewTopicItem.getItemWidth(),viewTopicItem.getItemHeight());

		viewProductItem = new ProductItemView(context);
		addView(viewProductItem, viewProductItem.getItemWidth(),viewProductItem.getItemHeight());
		
		viewJourneyItem = new JourneyItemView(context);
		addView(viewJourneyItem, viewJourneyItem.itemWidth, viewJourneyItem.itemHeight);

		final Resources res = context.getResources();
		// The divider spans the full width, and its height comes from the divider dimension
		// resource.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,res.getDimensionPixelSize(R.dimen.divider));
		viewDivider = new View(context);
		viewDivider.setBackgroundResource(R.color.divider);
		addView(viewDivider, params);
	}

	/**
	 * data must be non-null because data.type is read first; if the type matches none of the five
	 * branches, nothing changes and the row keeps its previous content.
	 */
	void update(int index, IndexGroup data) {
		
		if(IndexGroup.Type.SHINES.equals(data.type)){
			// The target array is sized to the posts grid's column count. toArray fills it when
			// the items fit, setting the slot after the last item to null, and allocates a larger
			// array when there are more items.
			viewPostsItem.update(data.items.toArray(new IndexShineItem[viewPostsItem.getMaxColumns()]));
			ViewTools.setViewVisibility(viewPostsItem, VISIBLE);
			ViewTools.setViewVisibility(viewCitiesItem, GONE);
			ViewTools.setViewVisibility(viewTopicItem, GONE);
			ViewTools.setViewVisibility(viewProductItem, GONE);
			ViewTools.setViewVisibility(viewJourneyItem, GONE);
			ViewTools.setViewVisibility(viewDivider, VISIBLE);
		} 
		else if(IndexGroup.Type.CITIES.equals(data.type)){
			// This array has exactly one slot per item, so the grid shows that many cells, up to
			// its column limit.
			viewCitiesItem.update(data.items.toArray(new IndexCityItem[data.items.size()]));
			ViewTools.setViewVisibility(viewPostsItem, GONE);
			ViewTools.setViewVisibility(viewCitiesItem, VISIBLE);
			ViewTools.setViewVisibility(viewTopicItem, GONE);
			ViewTools.setViewVisibility(viewProductItem, GONE);
			ViewTools.setViewVisibility(viewJourneyItem, GONE);
			ViewTools.setViewVisibility(viewDivider, VISIBLE);
		} 
		else if(IndexGroup.Type.TOPICS.equals(data.type)){
			// index must be a valid position in data.items, and the cast assumes a TOPICS group
			// holds IndexTopicItem entries.
			viewTopicItem.update((IndexTopicItem)data.items.get(index));
			ViewTools.setViewVisibility(viewPostsItem, GONE);
			ViewTools.setViewVisibility(viewCitiesItem, GONE);
			ViewTools.setViewVisibility(viewTopicItem, VISIBLE);
			ViewTools.setViewVisibility(viewProductItem, GONE);
			ViewTools.setViewVisibility(viewJourneyItem, GONE);
			// Example: a group of three topics shows the divider only for index 2, so it separates
			// the group from whatever follows.
			ViewTools.setViewVisibility(viewDivider, index == data.items.size()-1 ? VISIBLE : GONE);
		} 
		else if(IndexGroup.Type.PRODUCT.equals(data.type)){
			viewProductItem.update((IndexProductItem)data.items.get(index));
			ViewTools.setViewVisibility(viewPostsItem, GONE);
			ViewTools.setViewVisibility(viewCitiesItem, GONE);
			ViewTools.setViewVisibility(viewTopicItem, GONE);
			ViewTools.setViewVisibility(viewProductItem, VISIBLE);
			ViewTools.setViewVisibility(viewJourneyItem, GONE);
			ViewTools.setViewVisibility(viewDivider, index == data.items.size()-1 ? VISIBLE : GONE);
		}
		else if (IndexGroup.Type.JOURNEY.equals(data.type)){
			viewJourneyItem.update((IndexJourneyItem)data.items.get(index),true);
			ViewTools.setViewVisibility(viewPostsItem, GONE);
			ViewTools.setViewVisibility(viewCitiesItem, GONE);
			ViewTools.setViewVisibility(viewTopicItem, GONE);
			ViewTools.setViewVisibility(viewProductItem, GONE);
			ViewTools.setViewVisibility(viewJourneyItem, VISIBLE);
			ViewTools.setViewVisibility(viewDivider, index == data.items.size()-1 ? VISIBLE : GONE);
		}
	}
}
