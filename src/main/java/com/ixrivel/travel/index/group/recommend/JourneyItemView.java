/*
 * Renders one recommended trip as a card: a cover image inset by padding, a flag for the
 * most-beautiful mark, a title, a subtitle built as styled text, and a location line. init sizes
 * the cover and loads the templates once, and update fills the views from an IndexJourneyItem and
 * remembers it. Clicking the card uses that remembered item to open the trip detail screen and
 * submit a statistics record, so nothing happens before the first non-null update.
 */
package com.ixrivel.travel.index.group.recommend;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.JourneyDetailActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

public class JourneyItemView extends RelativeLayout {

    /**
     * Reused by every update to build the subtitle and emptied at the end of each call, so it
     * holds no text between calls.
     */
    protected final SpannableStringBuilder builder = new SpannableStringBuilder();
    protected ImageView imgCover;
    protected ImageView imgFlag;
    protected TextView txtTitle;
    protected TextView txtSubTitle;
    protected TextView txtLocation;

    protected IndexJourneyItem data;
    protected String plannerTemplate;
    protected String matchTemplate;
    protected ForegroundColorSpan spanMatch;

    protected DisplayImageOptions options;
    
    /**
     * The starting values equal the platform's MATCH_PARENT and WRAP_CONTENT. init replaces them
     * with the screen width and the cover height.
     */
    public int itemWidth = -1;
    public int itemHeight = -2;
    
    private final View.OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            if (data != null) {
            	Context context = getContext();
            	if (context != null) {
					JourneyDetailActivity.start(App.ACTIVITIES.getCurrent(), data.id, 0);
					// <统计功能>
		            StatisticsBuilder builder = StatisticsBuilder.getIntstance().homeRecommendation(context.getApplicationContext(),
		            		"journey", data.id, data.index);
		            StatisticsBackstageExecutor.submitBackstageTask(builder);
            	}
            }
        }
    };

    public JourneyItemView(Context context) {
        super(context);
        init(context);
    }

    public JourneyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public JourneyItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        
    	Resources res = context.getResources();
    	
        final int screenWidth = res.getDisplayMetrics().widthPixels;
        int padding = res.getDimensionPixelSize(R.dimen.padding_large);
        // The cover is inset by the large padding on each side and kept at 2:1, so a 1080 px
        // screen with 30 px padding gives a 1020 by 510 px cover.
        int itemImageWidth = screenWidth - padding * 2;
        int itemImageHeight = itemImageWidth / 2;
        
    	this.itemWidth = screenWidth;
        this.itemHeight = itemImageHeight;
        
        spanMatch = new ForegroundColorSpan(res.getColor(R.color.background));
        plannerTemplate = res.getString(R.string.index_recommend_planner_template);
        matchTemplate = res.getString(R.string.index_recommend_match_template);
        options = App.IMAGE_LOADER_COVER_HORIZONTAL_OPTIONS;
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.index_recommend_journey_item, this, true);
        imgCover = (ImageView) findViewById(R.id.cover);
        LayoutParams params = (LayoutParams) imgCover.getLayoutParams();
        params.width = itemImageWidth;
        params.height = itemImageHeight;
        imgCover.setLayoutParams(params);
        imgFlag = (ImageView) findViewById(R.id.flag);
        txtTitle = (TextView) findViewById(R.id.item_title);
        txtSubTitle = (TextView) findViewById(R.id.item_sub_title);
        txtLocation = (TextView) findViewById(R.id.location);
        this.setOnClickListener(onClickListener);
    }

    public void update(IndexJourneyItem data , boolean hasCondition) {
        if (data != null) {
            // The comparison is by reference, so binding the same object again skips reloading its
            // cover, while an equal but new object loads it again.
            if (this.data != data) {
                ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, options);
            }
            ViewTools.setViewVisibility(imgFlag, data.isMostBeautiful ? VISIBLE : GONE);
            txtTitle.setText(data.chineseName);
            if (data.author != null) {
                // The "$1" in the template is replaced by the author's nickname, and a newline
                // separates this line from the match line.
                String temp = plannerTemplate.replace("$1", data.author.getNickname());
                builder.append(temp).append('\n');
            }
            if (hasCondition && !TextUtils.isEmpty(data.match)) {
            	int start = builder.length();
                String temp = matchTemplate.replace("$1", data.match);
                builder.append(temp);
                // start becomes the offset of the match text inside the builder: the length before
                // appending plus the position of the match within the filled template.
                start += temp.indexOf(data.match);
                builder.setSpan(spanMatch, start, start + data.match.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            txtSubTitle.setText(builder);
            txtLocation.setText(data.location);
            // Spans and text are cleared only after setText, so the next call starts from an empty
            // builder.
            builder.clearSpans();
            builder.clear();
            
        }
        // The value is stored even when it is null, which makes later clicks do nothing.
        this.data = data;
    }
    
    
    
}
