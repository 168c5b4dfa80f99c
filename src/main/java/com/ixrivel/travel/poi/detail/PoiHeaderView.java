/*
 * Renders the header of a point-of-interest detail page from one PoiDetail: the cover image with
 * an optional photo count and author credit, a two-line title with a resized second line, a
 * recommend icon, a type icon, a rank text with a star rating, and an optional recommendation
 * line. Each constructor calls init, which inflates the layout and looks up the child views, so
 * update works only after construction. update may run many times on the same view. Each of its
 * branches either shows or hides its view, so nothing from an earlier call stays visible. One
 * SpannableStringBuilder is shared by the title and recommendation steps and is emptied after each
 * use.
 */
package com.ixrivel.travel.poi.detail;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

public class PoiHeaderView extends LinearLayout {
	private ImageView imgCover;
	private TextView txtAuthor;
	private TextView txtPicNum;

	private TextView txtTitle;

	private ImageView imgPoiType;

	private TextView txtRankDescrible;
	private RatingBar barRating;

	private TextView txtIxrivelRecommend;

	private String coverAuthorTmplate;

	public PoiHeaderView(Context context) {
		super(context);
		init(context);
	}

	public PoiHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PoiHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Inflates poi_detail_header with this view as parent and attaches it, so the findViewById
	 * calls below search the inflated children. Author, photo count and rank start hidden until
	 * update finds data for them.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.poi_detail_header, this, true);

		imgCover = (ImageView) findViewById(R.id.cover);
		imgCover.setOnClickListener(clickListener);
		txtAuthor = (TextView) findViewById(R.id.author);
		txtPicNum = (TextView) findViewById(R.id.count);

		txtTitle = (TextView) findViewById(R.id.title);

		imgPoiType = (ImageView) findViewById(R.id.type);

		txtRankDescrible = (TextView) findViewById(R.id.rank);
		barRating = (RatingBar) findViewById(R.id.stars);

		txtIxrivelRecommend = (TextView) findViewById(R.id.recommend);

		ViewTools.setViewVisibility(txtAuthor, GONE);
		ViewTools.setViewVisibility(txtPicNum, GONE);
		ViewTools.setViewVisibility(txtRankDescrible, GONE);

		// Template with a $1 placeholder that update fills with the cover author's name; it is
		// read from resources once per view.
		coverAuthorTmplate = getResources().getString(R.string.destination_detail_cover_author);
	}

	private final OnClickListener clickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			if (v == imgCover) {

			}
		}
	};

	/**
	 * Shared scratch buffer for styled text. update must leave it empty, because the next append
	 * would otherwise continue after old text and old spans.
	 */
	private final SpannableStringBuilder builder = new SpannableStringBuilder();

	public void update(PoiDetail data) {
		if (data == null) {
			return;
		}

		ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, App.IMAGE_LOADER_COVER_TRANSPARENT_OPTIONS);

		// A count of zero or less hides the photo count. For example, coverNum 0 shows nothing and
		// coverNum 12 shows "12".
		if (data.coverNum > 0) {
			ViewTools.setViewVisibility(txtPicNum, VISIBLE);
			txtPicNum.setText(String.valueOf(data.coverNum));
		} else {
			ViewTools.setViewVisibility(txtPicNum, GONE);
		}

		if (TextUtils.isEmpty(data.coverAuthorName)) {
			ViewTools.setViewVisibility(txtAuthor, GONE);
		} else {
			// Every $1 in the template is replaced, so a template "by $1" with author name X gives
			// "by X".
			txtAuthor.setText(coverAuthorTmplate.replace("$1", data.coverAuthorName));
			ViewTools.setViewVisibility(txtAuthor, VISIBLE);
		}

		// The span covers only the English name. With a 3-char chineseName and a 5-char
		// englishName the text is 9 chars long and the span runs from 4 to 9, so the first line
		// keeps the view's own size.
		builder.append(data.chineseName).append("\n").append(data.englishName);
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_super));
		builder.setSpan(span, builder.length() - data.englishName.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		txtTitle.setText(builder);
		// Emptying text and spans here means the recommendation step below starts from an empty
		// buffer, and the next update's title carries no stale span.
		builder.clear();
		builder.clearSpans();

		// The icon goes in the top slot above the title text. The else branch removes one left by
		// an earlier call.
		if (data.isRecommend) {
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_poi_detail_recommend, 0, 0);
		} else {
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		// data.type is dereferenced, so it must be non-null; its icon replaces any earlier type
		// icon.
		imgPoiType.setImageResource(data.type.getIconResId());

		if (TextUtils.isEmpty(data.rankDescrible)) {
			ViewTools.setViewVisibility(txtRankDescrible, GONE);
		} else {
			ViewTools.setViewVisibility(txtRankDescrible, VISIBLE);
			txtRankDescrible.setText(data.rankDescrible);
		}
		// The rating is set on every call, even when the rank text is hidden.
		barRating.setRating(data.rankStar);

		if (data.recommend == null) {
			ViewTools.setViewVisibility(txtIxrivelRecommend, GONE);
		} else {
			ViewTools.setViewVisibility(txtIxrivelRecommend, VISIBLE);
			// Name and content are joined with no separator, and no span is set, so this line is
			// plain text.
			builder.append(data.recommend.name).append(data.recommend.content);
			txtIxrivelRecommend.setText(builder);
			builder.clear();
			builder.clearSpans();
		}
	}

}
