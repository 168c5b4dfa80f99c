/*
 * Row view for one topic result, inflated from full_search_topic_item with a picture, a title and
 * an author line. update loads the picture through ImageLoader, colours each occurrence of the
 * keyword in the title and fills the author template. It does this work only when handed a
 * different TopicItem object than the one already shown.
 */
package com.ixrivel.travel.index.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixrivel.travel.R;

class TopicItemView extends RelativeLayout {

	/**
	 * Shared by every image load of this row: disk cache, exact scaling, RGB_565 bitmaps, and
	 * placeholders for loading, an empty url and failure.
	 */
	private DisplayImageOptions optionsPicture;
	TopicItem data;
	private String templateAuthor;
	private int colorHighlight;
	ImageView imgPicture;
	TextView txtTitle,txtName;
	/**
	 * Reused for every title; update empties it after each setText.
	 */
	private final SpannableStringBuilder textBuilder=new SpannableStringBuilder();
	
	TopicItemView(Context context) {
		super(context);
		init(context);
	}

	TopicItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	TopicItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Every constructor ends here, so a view made in code or from XML has its options, colours and
	 * child views set before update runs.
	 */
	private void init(Context context){
		Resources res=context.getResources();
		colorHighlight=res.getColor(R.color.text_highlight2);
		Drawable drawableDefault=res.getDrawable(R.color.backgounrd_picture);
		optionsPicture=new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(0).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.default_square_small).showImageOnFail(R.drawable.default_square_small).showImageOnLoading(drawableDefault).build();
		templateAuthor=res.getString(R.string.full_search_tabs_topic_author_template);
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.full_search_topic_item, this,true);
		setBackgroundColor(res.getColor(R.color.white));
		imgPicture=(ImageView)findViewById(R.id.picture);
		txtTitle=(TextView)findViewById(R.id.item_title);
		txtName=(TextView)findViewById(R.id.item_name);
	}
	
	void update(int index,TopicItem data,String keyword){
		// Compares by reference: rebinding the same object, as when the list redraws, skips the
		// image load and the span work.
		if(this.data==null||this.data!=data){
			ImageLoader.getInstance().displayImage(data.pictureUrl, imgPicture, optionsPicture);
			int start=0;
			// keyword must not be null here; an empty one gives no highlight.
			int length=keyword.length();
			String title=data.title;
			textBuilder.append(title);
			// highlight every occurrence of the keyword in the title
			while(length>0){
				// Example: keyword 'Paris' (length 5) in 'Paris to Paris' matches at 0 and 9;
				// start moves to 5, then to 14, and the next search returns -1. The length>0 check
				// keeps an empty keyword, which indexOf would find at every position, from looping
				// forever.
				start=title.indexOf(keyword,start);
				if(start==-1)break;
				ForegroundColorSpan span=new ForegroundColorSpan(colorHighlight);
				textBuilder.setSpan(span, start, start+length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				start+=length;
			}
			txtTitle.setText(textBuilder);
			// Spans are cleared as well as text, so none carry over to the next title.
			textBuilder.clearSpans();
			textBuilder.clear();
			// A missing name clears the author line instead of showing the bare template.
			if(TextUtils.isEmpty(data.name))txtName.setText(null);
			else txtName.setText(templateAuthor.replace("$1", data.name));
			this.data=data;
		}
	}
	
}
