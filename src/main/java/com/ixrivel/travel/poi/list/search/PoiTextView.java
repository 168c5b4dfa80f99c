/*
 * Renders one search-result row: an icon chosen from the POI's type id, and the POI's getCnName
 * text with every occurrence of the query keyword colored. setData fills a builder that is reused
 * across calls, hands it to the TextView, then empties it so the next row starts blank.
 */
package com.ixrivel.travel.poi.list.search;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.data.PoiType;
import com.ixrivel.travel.journey.edit.addpoi.model.PoiAddBean;
import com.ixrivel.travel.util.StringUtil;

public class PoiTextView extends RelativeLayout {

	private ImageView imgPoiType;
	private TextView textPoiName;
	private Resources res;
	private int colorQueryWord;
	private final SpannableStringBuilder textBuilder = new SpannableStringBuilder();
	private PoiAddBean poi;

	public PoiTextView(Context context) {
		super(context);
		initViews(context, 0);
	}

	public PoiTextView(Context context, int layoutId) {
		super(context);
		initViews(context, layoutId);
	}

	public PoiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, 0);
	}

	private void initViews(Context context, int layoutId) {
		// A layoutId of 0 selects the default search-item layout, which is what both the
		// one-argument and the AttributeSet constructors pass.
		inflate(context, layoutId==0?R.layout.poi_list_search_item:layoutId, this);

		imgPoiType = (ImageView) findViewById(R.id.imge_poi_type);
		textPoiName = (TextView) findViewById(R.id.text_name);

		res = getResources();
		colorQueryWord = res.getColor(R.color.text_red);
	}

	public void setData(PoiAddBean poi, String keyword) {
		this.poi = poi;

		// -1 is passed to StringUtil.parseInt as the fallback, so PoiType.create receives -1 when
		// the type id can't be parsed.
		imgPoiType.setImageResource(PoiType.create(StringUtil.parseInt(poi.getTypeId(), -1)).getIconResId());

		int start = 0;
		final int length = keyword.length();
		final String title = poi.getCnName();

		textBuilder.append(title);
		// highlight every occurrence of the keyword; an empty keyword would never advance
		while (length > 0 && (start = title.indexOf(keyword, start)) != -1) {
			// Example: for title "abcab" and keyword "ab", spans cover 0–2 and 3–5, and the next
			// indexOf from 5 returns -1, which ends the loop.
			textBuilder.setSpan(new ForegroundColorSpan(colorQueryWord), start, start + length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			start += length;
		}
		textPoiName.setText(textBuilder);
		
		// Spans and text are removed after setText, so the next setData call starts from an empty
		// builder instead of appending to this title.
		textBuilder.clearSpans();
		textBuilder.clear();
	}
}
