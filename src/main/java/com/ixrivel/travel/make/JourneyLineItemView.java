/*
 * Builds, entirely in code, a list card with a cover image, a dark gradient shade along its
 * bottom, a white title and subtitle text block over that shade, and a tappable avatar card at the
 * top right. The owner sets image options and the cover size once, then calls update for each
 * bound Line. update loads both images through the shared ImageLoader and rebuilds the reused span
 * builder. After layout, onGlobalLayout sizes the shade to a quarter of the view's width. Tapping
 * the avatar card opens the designer's profile and records a statistic chosen by the hosting
 * activity, while clicks on the card as a whole go to whatever listener the owner sets.
 */
package com.ixrivel.travel.make;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Line;
import com.ixrivel.user.UserProfileActivity;
import com.ixrivel.travel.customization.RecommendActivity;
import com.ixrivel.widget.ImageCardView;

import elmevan.widget.HSZTextView;
import elmevan.util.ViewTools;

public class JourneyLineItemView extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener,View.OnClickListener {
    /**
     * Set by update together with index and passed to the designer-click statistics in onClick.
     */
    protected int destinationId;
    protected int index;
    protected ImageView imgCover;
    protected ImageCardView viewImageCard;
    private View viewShade;
    protected TextView txtContent;
    /**
     * Reused for every update, so update must clear both its text and its spans before appending.
     */
    protected final SpannableStringBuilder builder = new SpannableStringBuilder();
    protected DisplayImageOptions coverOptions,avatarOptions;
    /**
     * The single span instance is shared by all updates: clearSpans detaches it, and setSpan
     * re-attaches it to the new subtitle range.
     */
    protected AbsoluteSizeSpan spanSubTitle;
    /**
     * Null until the first update, which is why onClick checks it before using it.
     */
    protected Line data;

    public JourneyLineItemView(Context context) {
        this(context,null,0);
    }

    @SuppressWarnings("deprecation")
    public JourneyLineItemView(Context context,AttributeSet attrs) {
        this(context,attrs,0);
    }

    public JourneyLineItemView(Context context,AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);
        
        // Runs on every layout pass while attached. The negative-height check in onGlobalLayout
        // makes only passes where the shade height is still unset take effect.
        ViewTools.addOnGlobalLayoutListenerWhileAttached(this, this);
        
        int size = getResources().getDimensionPixelSize(R.dimen.text_small);
        spanSubTitle = new AbsoluteSizeSpan(size);
        
        imgCover = new ImageView(context);
        imgCover.setId(R.id.cover);
        // Full width and wrapped height at first; setImageSize replaces both with explicit pixel
        // sizes.
        addView(imgCover,-1,-2);


        // The wrapped height is negative as a LayoutParams constant, which is what lets
        // onGlobalLayout detect that the shade has not been sized yet.
        LayoutParams params = new LayoutParams(-1,-2);
        params.addRule(ALIGN_PARENT_BOTTOM);
        // Bottom shade fading from translucent black to transparent
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                getResources().getColor(R.color.transparent_black_75p),
                0
        });
        viewShade = new View(context);
        viewShade.setBackgroundDrawable(drawable);
        // Children are added in drawing order: cover first, then the shade over it, then the text
        // and the avatar card above both.
        addView(viewShade,params);
        
        int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_small);
        int marginLarge = context.getResources().getDimensionPixelSize(R.dimen.padding_large);
        params = new LayoutParams(-2,-2);
        params.bottomMargin = marginLarge;
        params.topMargin = marginLarge;
        params.rightMargin = marginLarge;
        params.leftMargin = marginLarge;
        params.addRule(ALIGN_PARENT_BOTTOM);
        // The text block is anchored to the bottom with large margins on every side and is cut to
        // three lines with a trailing ellipsis.
        txtContent = new HSZTextView(context);
        txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.text_medium));
        txtContent.setTextColor(getResources().getColor(R.color.white));
        txtContent.setLineSpacing(0f,1.2f);
        txtContent.setMaxLines(3);
        txtContent.setEllipsize(TextUtils.TruncateAt.END);
        addView(txtContent,params);
        
        int length = getResources().getDimensionPixelSize(R.dimen.avatar_default);
        // Card width is the avatar side plus padding on both sides, so the image fits exactly; for
        // example a 40 px avatar with 8 px padding gives 56 px.
        params = new LayoutParams(length + padding * 2,-2);
        params.rightMargin = padding;
        params.topMargin = padding;
        params.addRule(ALIGN_PARENT_RIGHT);
        viewImageCard = new ImageCardView(context);
        viewImageCard.setPadding(padding, padding, padding, padding);
        viewImageCard.setBackgroundResource(R.drawable.round_rect_white_bg);
        viewImageCard.setOnClickListener(this);
        addView(viewImageCard,params);
        
        ImageView imageView = viewImageCard.getImageView();
        // The cast requires the card's image view to carry LinearLayout params; the square size is
        // written into them.
        LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        imgParams.height = length;
        imgParams.width = length;
        imageView.setLayoutParams(imgParams);
        
        TextView textView = viewImageCard.getTextView();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_small));
        textView.setTextColor(getResources().getColor(R.color.text_grey_dark));
        
        // The existing params are reused with no top margin and a bottom margin of padding, which
        // spaces the nickname from the avatar once it sits above it.
        LinearLayout.LayoutParams tmpParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        tmpParams.topMargin = 0;
        tmpParams.bottomMargin = padding;
        
        // Move the nickname above the avatar
        viewImageCard.removeView(textView);
        viewImageCard.addView(textView,0,tmpParams);
    }

    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        LayoutParams params = (LayoutParams) viewShade.getLayoutParams();
        // Only a still-negative height is replaced, so later layout passes leave the size alone.
        // For example, a 720 px wide view gets a 180 px shade.
        if (params.height < 0) {
            int width = getWidth();
            params.height = width / 4;
            viewShade.setLayoutParams(params);
        }
    }
    
    /**
     * Call this before update, because update passes whatever options are stored at that moment to
     * each image load.
     */
    public void setDisplayImageOptions(DisplayImageOptions coverOptions,DisplayImageOptions avatarOptions) {
        this.coverOptions = coverOptions;
        this.avatarOptions = avatarOptions;
    }
    
    /**
     * Sizes are raw pixels; JourneyListActivity passes the same value for both to make a square
     * cover.
     */
    public void setImageSize(int width,int height) {
        ViewGroup.LayoutParams params = imgCover.getLayoutParams();
        params.width = width;
        params.height = height;
        imgCover.setLayoutParams(params);
    }
    
    /**
     * Stores the line, destination and position for onClick before showing anything, so a tap
     * after rebinding reports the current item.
     */
    public void update(Line data,int destinationId,int index) {
        this.data = data;
        this.destinationId = destinationId;
        this.index = index;
        ImageLoader.getInstance().displayImage(data.getCoverUrl(),imgCover,coverOptions);
        viewImageCard.getTextView().setText(data.getDesignerNickname());
        ImageLoader.getInstance().displayImage(data.getDesignerAvatarUrl(),viewImageCard.getImageView(),avatarOptions);
        // clear drops the text, and clearSpans makes sure the shared subtitle span is detached
        // before it is set again.
        builder.clear();
        builder.clearSpans();
        builder.append(data.getTitle()).append('\n').append(data.getSpot());
        // The span covers only the spot text. For title "Abc" and spot "XY", the builder holds
        // "Abc\nXY" (length 6), so the span runs from 4 to 6.
        builder.setSpan(spanSubTitle,builder.length() - data.getSpot().length(),builder.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        txtContent.setText(builder);
    }

    @Override
    public void onClick(View v) {
        // Only the avatar card is handled here. Taps before the first update are ignored.
        if (v == viewImageCard && data != null) {
            Context context = getContext();
            UserProfileActivity.startActivity(context, data.getDesignerId());
            
            // The statistic depends on the host activity's type; any other host still opens the
            // profile but records nothing.
            if (context instanceof RecommendActivity) {
                App.BACKSTAGE.addStatistics(App.BACKSTAGE.statistics.preCustomJourneyItemDesigner(getContext().getApplicationContext(),destinationId,data.getId(),data.getDesignerId(),index));
            } else if (context instanceof JourneyListActivity) {
                App.BACKSTAGE.addStatistics(App.BACKSTAGE.statistics.customJourneyResultItemDesigner(getContext().getApplicationContext(),destinationId,data.getId(),data.getDesignerId(),index));
            }
        }
    }
}
