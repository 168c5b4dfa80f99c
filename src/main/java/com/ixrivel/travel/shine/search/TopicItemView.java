/*
 * A row for a topic search result, built by inflating shine_search_topic_item into itself and
 * binding its title, subtitle and picture-count views. update highlights the keyword in the title
 * through a reused span builder. Given null, it clears all three views.
 */
package com.ixrivel.travel.shine.search;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.util.ViewTools;

/**
 * @see R.layout#shine_search_topic_item
 */
public class TopicItemView extends RelativeLayout{

	private TextView txtTitle;
	private TextView txtSubTitle;
	private TextView txtCount;
	
	/** 高亮颜色 */
	int colorHightlight;
	
	private final SpannableStringBuilder builder = new SpannableStringBuilder();

	public TopicItemView(Context context) {
		super(context);
		init(context);
	}
	
	public TopicItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public TopicItemView(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Called from every constructor. The layout must contain item_title, item_sub_title and count,
	 * or these fields stay null and update fails.
	 */
	private void init(Context context) {
		// child view
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.shine_search_topic_item, this, true);
		txtTitle = (TextView) findViewById(R.id.item_title);
		txtSubTitle = (TextView) findViewById(R.id.item_sub_title);
		txtCount = (TextView) findViewById(R.id.count);
	}

	void update(TopicSearchResult data, String keyword){
		if(data == null){
			txtTitle.setText(null);
			txtSubTitle.setText(null);
			txtCount.setText(null);
		}else{
			builder.append(data.title);
			txtTitle.setText(ViewTools.highlight(builder, data.title, keyword, colorHightlight));
			txtSubTitle.setText(data.text);
			// String.valueOf is needed because setText with an int would be treated as a string
			// resource id.
			txtCount.setText(String.valueOf(data.picturesTotal));
			// 释放资源
			builder.clearSpans();
			builder.clear();
		}
	}
}
