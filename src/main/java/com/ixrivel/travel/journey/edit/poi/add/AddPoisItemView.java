/*
 * A list row for one POI: cover image, optional label, a title with both names, rank, favour
 * count, up to four boxed tags and a selection mark. initialize must run before update, because
 * update draws with the builder and cover options it stores. The builder is shared and is cleared
 * after each piece of text it builds. update skips a rebuild when the same object is bound again,
 * while updateSelectedState is called separately, so selection still refreshes on a skipped
 * rebuild.
 */
package com.ixrivel.travel.journey.edit.poi.add;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Poi;

import elmevan.drawable.DrawableSpan;
import elmevan.util.Tools;

/**
 * 添加Pois列表条目
 * 
 */
public class AddPoisItemView extends RelativeLayout {

    /**
     * At most this many tags are drawn in the content line.
     */
    private final int MAX_TAGS_NUMBER = 4;
    private ImageView imgCover;
    private TextView txtLabel, txtTitle, txtRank, txtFavour, txtContent;
    private ImageView imgSelectedState;
    private SpannableStringBuilder builder;
    private DisplayImageOptions coverOptions;
    /**
     * The last POI bound, compared by reference in update.
     */
    private Poi data;
    
    /**
     * Returns a square size: the same dimension is used for width and height.
     */
    public static int[] getCoverSize(Context context) {
        int coverSize = context.getResources().getDimensionPixelSize(R.dimen.journey_item_cover_size);
        return new int[] { coverSize, coverSize };
    }

    public AddPoisItemView(Context context) {
        this(context, null, 0);
    }

    public AddPoisItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the row layout into this view. The label, rank and favour views start hidden until
     * update decides whether to show them.
     */
    public AddPoisItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.travel_journey_edit_add_pois_item, this, true);
        
        setBackgroundResource(R.color.white);
        int paddingDefault = getResources().getDimensionPixelSize(R.dimen.padding_default);
        setPadding(paddingDefault, paddingDefault, paddingDefault, paddingDefault);
        
        imgCover = (ImageView) findViewById(R.id.cover);
        txtLabel = (TextView) findViewById(R.id.tag);
        txtLabel.setVisibility(View.GONE);
        txtTitle = (TextView) findViewById(R.id.title);
        txtRank = (TextView) findViewById(R.id.rank);
        txtRank.setVisibility(View.GONE);
        txtFavour = (TextView) findViewById(R.id.favour);
        txtFavour.setVisibility(View.GONE);
        txtContent = (TextView) findViewById(R.id.content);
        // The tag line is one line with no ellipsis, so tags past the width are cut off.
        txtContent.setEllipsize(null);
        txtContent.setSingleLine(true);
        imgSelectedState = (ImageView) findViewById(R.id.selected_must);
    }
    
    /**
     * 更新被选中状态
     * @param isSelected
     */
    public void updateSelectedState(boolean isSelected){
    	// A selected row also gets the grey background, and an unselected row goes back to white.
    	if (isSelected) {
			imgSelectedState.setImageResource(R.drawable.icon_select3_selected);
			setBackgroundResource(R.color.grey_lv6);
		} else {
			setBackgroundResource(R.color.white);
			imgSelectedState.setImageResource(R.drawable.icon_select3);
		}
    }
    
    public void initialize(SpannableStringBuilder builder, DisplayImageOptions coverOptions){
        this.builder = builder;
        this.coverOptions = coverOptions;
    }
    
    public void update(Poi data){
        // Reference equality: rebinding the same POI object skips all the work below.
        if(this.data != data){
            String coverUrl = data.coverUrl;
            ImageLoader.getInstance().displayImage(Tools.isHttp(coverUrl) ? coverUrl : "file://" + coverUrl,
                    imgCover, coverOptions);
            
            if (TextUtils.isEmpty(data.label)) {
                txtLabel.setVisibility(GONE);
            } else {
                txtLabel.setText(data.label);
                txtLabel.setVisibility(View.VISIBLE);
            }
            
            builder.append(data.chineseName).append(" ").append(data.englishName);
            CharacterStyle style = new ForegroundColorSpan(getResources().getColor(R.color.text_grey_dark)) {
                @Override
                public void updateDrawState(TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_small));
                }
            };
            // The span runs from the end of the Chinese name to the end of the text. It covers the
            // space and the English name, drawn in dark grey at the small text size. For a
            // two-character Chinese name plus "Louvre", the text is 9 long and the span is [2, 9).
            builder.setSpan(style, data.chineseName.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            txtTitle.setText(builder);
            // Both the text and the spans are cleared so the shared builder starts empty for the
            // tag line and for other rows.
            builder.clear();
            builder.clearSpans();
            
            String temp;
            // Rank is shown only when it is positive, with its value put in place of "$1".
            if (data.rank > 0) {
                txtRank.setVisibility(View.VISIBLE);
                temp = getResources().getString(R.string.poi_rank);
                temp = temp.replace("$1", String.valueOf(data.rank));
                txtRank.setText(temp);
            } else {
                txtRank.setVisibility(View.GONE);
            }

            if (data.positive > 0) {
                txtFavour.setVisibility(View.VISIBLE);
                temp = getResources().getString(R.string.poi_favour);
                temp = temp.replace("$1", String.valueOf(data.positive));
                txtFavour.setText(temp);
            } else {
                // A favour count of zero leaves the view INVISIBLE rather than GONE, so it still
                // takes up its space.
                txtFavour.setVisibility(View.INVISIBLE);
            }
            
            if (data.tags != null && data.tags.length > 0){
                int len, i;
                // len is the smaller of the tag count and MAX_TAGS_NUMBER, so seven tags give 4.
                if (data.tags.length >= MAX_TAGS_NUMBER){
                    len = MAX_TAGS_NUMBER;
                } else {
                    len = data.tags.length;
                }
                // Each tag is followed by two spaces, which separate the boxes.
                final String gap = "  ";
                for (i = 0; i < len; i++){
                    builder.append(data.tags[i]);
                    builder.append(gap);
                }
                
                int tagVertical = getResources().getDimensionPixelSize(R.dimen.poi_tag_padding_vertical);
                int tagHorizontal = getResources().getDimensionPixelSize(R.dimen.padding_small);
                int start = 0;
                // Spans cover only each tag's own characters. Tags "A" and "BC" build "A  BC  "
                // with spans [0, 1) and [3, 5), since start moves by the tag length plus 2.
                for (i = 0; i < len; i++){
                    DrawableSpan tagSpan = new DrawableSpan(tagHorizontal, tagVertical, tagHorizontal, tagVertical) {
                        
                        @Override
                        public Drawable getDrawable() {
                            return getResources().getDrawable(R.drawable.round_rect_micro_radius_border_grey_lv6_bg);
                        }
                    };
                    int tmp = data.tags[i].length();
                    builder.setSpan(tagSpan, start, start+tmp, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    start += (tmp + gap.length());
                }
                txtContent.setVisibility(VISIBLE);
                txtContent.setText(builder);
                builder.clear();
                builder.clearSpans();
            } else {
                txtContent.setVisibility(GONE);
            }
            
            this.data = data;
        }
    }
}
