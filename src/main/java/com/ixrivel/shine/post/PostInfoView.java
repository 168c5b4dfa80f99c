/*
 * Renders the upper part of a post detail page as a vertical stack built in code: cover images,
 * author row, topic link, body text, clickable tags, an action bar, a favours strip and a favours
 * count box. The constructor builds the fixed children once, and update(Post) fills or clears
 * them; covers after the first are added to the cover container on demand and removed when update
 * gets null. Two dashed dividers are inserted by position and later fetched by the same indices,
 * so the constructor's child order must stay as it is. Tag and topic taps open other screens and
 * record a statistics event. setDisplayImageOptions should be called before update, because extra
 * cover views read the stored coverOptions.
 */
package com.ixrivel.shine.post;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.shine.TextImageView;
import com.ixrivel.shine.UserUpdateTimeView;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.topic.list.ShineTopicsActivity;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.system.ELog;
import elmevan.util.DefaultImageLoadingListener;
import elmevan.util.ImageTools;
import elmevan.widget.DashedView;
import elmevan.widget.HSZTextView;
import elmevan.widget.LoadingImageView;

public class PostInfoView extends LinearLayout implements OnClickListener {

    /**
     * Options for extra cover images; set only in setDisplayImageOptions and read by
     * createImageView.
     */
    private DisplayImageOptions coverOptions;
    
    /**
     * Holds viewCover as child 0; update inserts covers after the first one behind it.
     */
    private LinearLayout containerCovers;
    private UserUpdateTimeView viewUpdateAt;
    private PostTextImageView viewCover;
    private TextView txtTag;
    private TextView txtCount;
    private FavourBarView barFavour;
    private TextView txtContent;
    private TextView txtTopic;
    private ActionView barAction;

    /**
     * Child positions of the two dashed dividers. After seven children are added, inserting at 2
     * places the first divider between the author row and the topic. The later insert at 6 lands
     * between the tags and the action bar. The order becomes covers, author, divider, topic,
     * content, tags, divider, action bar, favours. update fetches the dividers by these indices,
     * so adding or reordering earlier children breaks it.
     */
    private final int CONTENT_DIVIDER_INDEX = 2;
    private final int ACTION_DIVIDER_INDEX = 6;
    
    /**
     * Keys passed as k1 to statistics for topic and tag taps.
     */
    public final String STATISTIC_TOPIC = "topic_link";
    public final String STATISTIC_TAG = "tag_link";

    public PostInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(context.getResources().getColor(R.color.white));
        setOrientation(LinearLayout.VERTICAL);
        Resources res = getResources();
        // Cover sizes and the favours bar width come from the full screen width, not from the
        // measured width of this view.
        final int DisplayWidth = res.getDisplayMetrics().widthPixels;
        final int ViewWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        final int ViewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        final int MatchWidth = ViewGroup.LayoutParams.MATCH_PARENT;

        final int padding_super = res.getDimensionPixelSize(R.dimen.padding_super);
        final int padding_large = res.getDimensionPixelSize(R.dimen.padding_large);
        final int padding_small = res.getDimensionPixelSize(R.dimen.padding_small);
        
        final int grey_dark = res.getColor(R.color.grey_lv2);
        
        final int text_black = res.getColor(R.color.text_black);
        final int text_grey_dark = res.getColor(R.color.text_grey_dark);

        final int textOfSize = res.getDimensionPixelSize(R.dimen.text_pretty);
        
        //----------------------------------------------cover----------------------------------------------
        containerCovers = new LinearLayout(context);
        containerCovers.setBackgroundColor(context.getResources().getColor(R.color.background_grey));
        containerCovers.setOrientation(LinearLayout.VERTICAL);
        addView(containerCovers, MatchWidth, ViewHeight);
        
        int progressWidth = res.getDimensionPixelSize(R.dimen.circle_progress_size_medium);
        int progressHeight = progressWidth;
        int progressStrokeWidth = res.getDimensionPixelSize(R.dimen.circle_progress_stroke_width);
        int progressTextSize = res.getDimensionPixelSize(R.dimen.text_pretty);
        int progressTextColor = res.getColor(R.color.text_black);
        int progressFinishedColor = res.getColor(R.color.progress_finished_default);
        int progressUnfinishedColor = res.getColor(R.color.progress_unfinished_default);
        int center = res.getDimensionPixelSize(R.dimen.padding_large);
        int baseline = 0;
        
        viewCover = new PostTextImageView(context);
        // The main cover's loading shows a circular progress view, and
        // createFirstImageLoadingListener rescales its bitmap when it arrives.
        viewCover.isClickable = false;
        viewCover.setImageSize(DisplayWidth, ViewHeight);
        viewCover.setScaleType(ScaleType.FIT_XY);
        viewCover.createProgressView(progressWidth, progressHeight, progressStrokeWidth, progressTextSize, progressTextColor, progressFinishedColor, progressUnfinishedColor, center, baseline);
        viewCover.setImageLoadingListener(createFirstImageLoadingListener());
        containerCovers.addView(viewCover, DisplayWidth, ViewHeight);
        
        //----------------------------------------------user----------------------------------------------
        viewUpdateAt = new UserUpdateTimeView(context);
        viewUpdateAt.setActionButtonVisibility(View.GONE);
        addView(viewUpdateAt, MatchWidth, res.getDimensionPixelSize(R.dimen.long_item_height));
        
        //----------------------------------------------topic----------------------------------------------
        android.widget.LinearLayout.LayoutParams paramsText;
        // The topic and content texts share this params object and so the same margins; the tags
        // get a fresh one below.
        paramsText = new LinearLayout.LayoutParams(ViewWidth, ViewHeight);
        paramsText.rightMargin = padding_large;
        paramsText.leftMargin = padding_large;
        paramsText.topMargin = padding_large;
        txtTopic = new HSZTextView(context);
        txtTopic.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_small));
        txtTopic.setTextColor(text_grey_dark);
        txtTopic.setOnClickListener(this);
        addView(txtTopic, paramsText);
        
        //----------------------------------------------content----------------------------------------------
        txtContent = new HSZTextView(context);
        txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_small));
        txtContent.setTextColor(text_black);
        txtContent.setTextIsSelectable(true);
        addView(txtContent, paramsText);

        //----------------------------------------------tags----------------------------------------------
        paramsText = new LinearLayout.LayoutParams(ViewWidth, ViewHeight);
        paramsText.rightMargin = padding_large;
        paramsText.leftMargin = padding_large;
        paramsText.topMargin = padding_large;
        txtTag = new HSZTextView(context);
        txtTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_small));
        txtTag.setTextColor(text_grey_dark);
        txtTag.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_tag, 0, 0, 0);
        txtTag.setGravity(Gravity.CENTER_VERTICAL);
        // LinkMovementMethod lets the ClickableSpans that update puts on each tag receive taps.
        txtTag.setMovementMethod(LinkMovementMethod.getInstance());
        // Hidden until update finds at least one tag.
        txtTag.setVisibility(View.GONE);
        addView(txtTag, paramsText);

        //----------------------------------------------action----------------------------------------------
        LinearLayout.LayoutParams paramsAction = new LinearLayout.LayoutParams(MatchWidth, ViewHeight);
        paramsAction.rightMargin = padding_large;
        paramsAction.leftMargin = padding_large;
        barAction = new ActionView(context);
        addView(barAction, paramsAction);
        
        //----------------------------------------------favors----------------------------------------------
        LinearLayout.LayoutParams paramsFavour = new LinearLayout.LayoutParams(MatchWidth, ViewHeight);
        paramsFavour.topMargin = padding_super;
        paramsFavour.rightMargin = padding_large;
        paramsFavour.leftMargin = padding_large;
        barFavour = new FavourBarView(context);
        // The bar is built for the screen width minus both side margins, which matches the space
        // paramsFavour leaves it.
        barFavour.build(DisplayWidth - padding_large * 2);
        addView(barFavour, paramsFavour);
        
        //----------------------------------------------divider----------------------------------------------
        LinearLayout.LayoutParams paramsDivider = new LinearLayout.LayoutParams(MatchWidth, 1);
        paramsDivider.rightMargin = padding_large;
        paramsDivider.leftMargin = padding_large;
        DashedView divider = new DashedView(context);
        divider.setStrokeColor(grey_dark);
        divider.setStrokeWidth(padding_small);
        divider.setGap(padding_small);
        // Inserted by index instead of appended; update hides this divider when neither content
        // nor topic is shown.
        addView(divider, CONTENT_DIVIDER_INDEX, paramsDivider);
        
        paramsDivider = new LinearLayout.LayoutParams(MatchWidth, 1);
        paramsDivider.bottomMargin = padding_super;
        paramsDivider.rightMargin = padding_large;
        paramsDivider.leftMargin = padding_large;
        paramsDivider.topMargin = padding_large;
        divider = new DashedView(context);
        divider.setStrokeColor(grey_dark);
        divider.setStrokeWidth(padding_small);
        divider.setGap(padding_small);
        // update sets this divider's top margin to padding_large or to zero, depending on whether
        // text sits above it.
        addView(divider, ACTION_DIVIDER_INDEX, paramsDivider);

        //----------------------------------------------上下行为划分----------------------------------------------
        paramsDivider = new LinearLayout.LayoutParams(MatchWidth, 1);
        paramsDivider.topMargin = padding_super;
        // A one-pixel line across the full width, with no side margins, under the favours strip.
        View view = new View(context);
        view.setBackgroundColor(grey_dark);
        addView(view, paramsDivider);
        
        //----------------------------------------------赞----------------------------------------------
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.shine_post_detail_count_height));
        params.rightMargin = padding_large;
        params.leftMargin = padding_large;
        params.topMargin = padding_large;
        FrameLayout container = new FrameLayout(context);
        container.setBackgroundResource(R.color.grey_lv5);
        txtCount = new HSZTextView(context);
        txtCount.setBackgroundResource(R.drawable.rect_white_bg_grey_border);
        txtCount.setPadding(padding_large, 0, padding_large, 0);
        txtCount.setGravity(Gravity.CENTER_VERTICAL);
        txtCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textOfSize);
        txtCount.setTextColor(text_grey_dark);
        container.addView(txtCount, params);
        addView(container, MatchWidth, ViewHeight);
    }
    
    public PostInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public PostInfoView(Context context) {
        this(context, null, 0);
    }

    /**
     * Creates a LoadingImageView for one extra cover and starts loading uri at once with
     * coverOptions and the item listener; that listener later sizes the view to the bitmap's
     * aspect ratio. The caller supplies the layout params used when the view is added.
     */
    private LoadingImageView createImageView(String uri, int defaultWidth, int defaultHeight, int circleWidth, int circleHeight, int strokeWidth, int textColor, int finishedColor, int unfinishedColor) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(defaultWidth, defaultHeight);
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.padding_default);
        LoadingImageView view = new LoadingImageView(getContext());
        view.createProgressView(circleWidth, circleHeight, strokeWidth, textColor, finishedColor, unfinishedColor);
        view.setDisplayImageOptions(coverOptions);
        view.update(uri, createItemImageLoadingListener());
        return view;
    }
    
    /**
     * Fills the children from data, or clears them when data is null; viewCover, viewUpdateAt and
     * barAction are updated first in both cases.
     */
    public void update(final Post data) {
        viewCover.update(data);
        viewUpdateAt.update(data);
        barAction.update(data);
        if (data != null)
        {
            // Extra covers are added only while the container holds just the main cover, so a
            // repeated update with data does not duplicate them, and the null branch removes them.
            // Cover 0 belongs to viewCover, so the loop starts at 1: with three covers, views for
            // covers 1 and 2 go in at container indices 1 and 2.
            if (containerCovers.getChildCount() == 1)
            {
                Resources res = getResources();
                int defaultWidth = res.getDisplayMetrics().widthPixels;
                int defaultHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
                
                int progressWidth = res.getDimensionPixelSize(R.dimen.circle_progress_size_medium);
                int progressHeight = progressWidth;
                int progressStrokeWidth = res.getDimensionPixelSize(R.dimen.circle_progress_stroke_width);
                int progressTextColor = res.getColor(R.color.text_black);
                int progressFinishedColor = res.getColor(R.color.progress_finished_default);
                int progressUnfinishedColor = res.getColor(R.color.progress_unfinished_default);
                int itemTopMargin = res.getDimensionPixelSize(R.dimen.padding_small);
                for (int i=1; i<data.covers.size(); i++)
                {
                    String uri = data.covers.get(i);
                    View view = createImageView(uri, defaultWidth, defaultHeight, progressWidth, progressHeight, progressStrokeWidth, progressTextColor, progressFinishedColor, progressUnfinishedColor);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    params.topMargin = itemTopMargin;
                    containerCovers.addView(view, i, params);
                }
            }
            Resources res = getResources();
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Each tag is appended as a space plus its text, and the span covers only the text:
            // tags "ab" and "c" give " ab c" with spans 1..3 and 4..5.
            for(final Tag tag : data.tags) {
                builder.append(" ").append(tag.text);
                builder.setSpan(new ClickableSpan() {
                    
                    @Override
                    public void onClick(View widget) {
                        NBSEventTrace.onClickEvent(widget);
                        ELog.i("Tag:" + tag.id + " " + tag.text);
                         Context ctx = getContext();
                         if (ctx != null) {
                             Intent intent = new Intent(ctx, TagListActivity.class);
                             intent.putExtra("value", tag);
                             ctx.startActivity(intent);
                             // tag and data are captured from the loop and the update call, so
                             // each span opens the list for its own tag.
                             App.backstage.addStatistics(statistics(getContext(), STATISTIC_TAG, data.getId()));
                         }
                    }
                    
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Replaces the default link look with no underline and grey text.
                        ds.setUnderlineText(false);
                        ds.setColor(getResources().getColor(R.color.text_grey_dark));
                    }
                    
                }, builder.length() - tag.text.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            
            // The builder is emptied after use so the topic section below can reuse it; when no
            // tag was added it is already empty.
            if (builder.length() > 0) {
                txtTag.setText(builder);
                txtTag.setVisibility(View.VISIBLE);
                
                builder.clear();
                builder.clearSpans();
            } 

            String text = res.getString(R.string.favours_count_template);
            // The template's $1 placeholder is replaced by the total, so a total of 12 puts "12"
            // in its place.
            txtCount.setText(text.replace("$1", String.valueOf(data.totalFavours)));
            // With no favour entries the bar is cleared and hidden even when totalFavours is above
            // zero; the count text still shows the total.
            if (data.favours.isEmpty())
            {
                barFavour.update(null, 0);
                barFavour.setVisibility(View.GONE);
            }
            else
            {
                barFavour.update(data.favours, data.totalFavours);
                barFavour.setVisibility(View.VISIBLE);
            }
            
            // Records whether content or topic is shown, which decides how the dividers below are
            // laid out.
            boolean visible = false;
            if (TextUtils.isEmpty(data.content))
            {
                txtContent.setText(null);
                txtContent.setVisibility(View.GONE);
            }
            else
            {
                visible = true;
                txtContent.setText(data.content);
                txtContent.setVisibility(View.VISIBLE);
            }
            
            if (TextUtils.isEmpty(data.topic))
            {
                txtTopic.setText(null);
                txtTopic.setTag(null);
                txtTopic.setVisibility(View.GONE);
            }
            else
            {
                visible = true;
                builder.append(res.getText(R.string.shine_topic_label)).append(data.topic);
                // Only the topic name is coloured, not the label before it: the span starts
                // topic-length characters before the end.
                builder.setSpan(new ForegroundColorSpan(res.getColor(R.color.text_link)), builder.length() - data.topic.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The post is stored as the view tag so onClick can read the topic id; the empty
                // branch clears it so taps do nothing.
                txtTopic.setTag(data);
                txtTopic.setText(builder);
                txtTopic.setVisibility(View.VISIBLE);
                
                builder.clear();
                builder.clearSpans();
            }
            
            // When content or topic is shown, the first divider becomes visible and the second
            // divider's top margin is set equal to its left margin, padding_large. Otherwise the
            // first divider is hidden and the second sits flush under the view above it.
            View divider = getChildAt(ACTION_DIVIDER_INDEX);
            LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) divider.getLayoutParams();
            if (visible)
            {
                getChildAt(CONTENT_DIVIDER_INDEX).setVisibility(View.VISIBLE);
                params.topMargin = params.leftMargin;
            }
            else
            {
                getChildAt(CONTENT_DIVIDER_INDEX).setVisibility(View.GONE);
                params.topMargin = 0;
            }
            divider.setLayoutParams(params);
            
            // Visibility is set from the tag list on every call, so a post without tags hides a
            // row that an earlier post had shown.
            if (data.tags.isEmpty()) {
                txtTag.setVisibility(View.GONE);
            } else {
                txtTag.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // Keeps only the main cover and undoes the covers an earlier update added; the text
            // rows are emptied but keep their visibility.
            containerCovers.removeViews(1, containerCovers.getChildCount() - 1);
            
            txtTag.setText(null);
            txtCount.setText(null);
            txtContent.setText(null);
            barFavour.update(null, 0);
            txtTopic.setText(null);
            txtTopic.setTag(null);
        }
    }
    
    /**
     * Cover options go to the main cover and to extra covers created later; avatar options go to
     * the author row and the favours strip.
     */
    public void setDisplayImageOptions(DisplayImageOptions coverOptions, DisplayImageOptions avatarOptions) {
        this.coverOptions = coverOptions;
        viewCover.setDisplayImageOptions(coverOptions);
        viewUpdateAt.setDisplayImageOptions(avatarOptions);
        barFavour.setDisplayImageOptions(avatarOptions);
    }
    
    /**
     * The four button getters expose the action bar's controls so the host screen can attach
     * handlers.
     */
    public Button getFavourButton() {
        return barAction.getFavourButton();
    }
    
    public Button getPrivateMessageButton() {
        return barAction.getPrivateMessageButton();
    }
    
    public Button getCommentButton() {
        return barAction.getCommentButton();
    }
    
    public ImageView getShareButton() {
        return barAction.getShareButton();
    }

    /**
     * Listener for the main cover; it casts the loaded view's parent to TextImageView, so the
     * image view must sit directly inside that container.
     */
    private DefaultImageLoadingListener createFirstImageLoadingListener()
    {
        return new DefaultImageLoadingListener() {

            private TextImageView getProgressContainer(View view) {
                return view != null ? (TextImageView) view.getParent() : null;
            }
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                super.onProgressUpdate(imageUri, view, current, total);
                TextImageView progressContainer = getProgressContainer(view);
                if (progressContainer != null)
                {
                    progressContainer.updateProgressView(current, total);
                }
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View view,
                    Bitmap loadedImage) {
                TextImageView viewTextImage = getProgressContainer(view);
                if (viewTextImage != null)
                {
                    viewTextImage.setImageVisibility(View.VISIBLE);
                    viewTextImage.setProgressVisibility(View.GONE);
                    viewTextImage.updateTagVisibility();
                    // Rescales the bitmap to the screen width and keeps its aspect ratio: an
                    // 800x600 image on a 1080-pixel-wide screen becomes 1080x810.
                    if (view instanceof ImageView && loadedImage != null)
                    {
                        ImageView img = (ImageView) view;
                        int w1 = loadedImage.getWidth();
                        int h1 = loadedImage.getHeight();
                        int w2 = App.PHONE.getScreenWidth();
                        int h2 = w2 * h1 / w1;
                        Bitmap bm = ImageTools.scale(loadedImage, w2, h2);
                        img.setImageBitmap(bm);
                    }
                }
            }
        };
    }
    
    /**
     * Listener for extra covers; the loaded view's parent must be the LoadingImageView made in
     * createImageView.
     */
    private DefaultImageLoadingListener createItemImageLoadingListener()
    {
        return new DefaultImageLoadingListener() {
            
            private LoadingImageView getProgressContainer(View view) {
                return view != null ? (LoadingImageView) view.getParent() : null;
            }
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                super.onProgressUpdate(imageUri, view, current, total);
                LoadingImageView progressContainer = getProgressContainer(view);
                if (progressContainer != null)
                {
                    progressContainer.updateProgressView(current, total);
                }
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View view,
                    Bitmap loadedImage) {
                LoadingImageView progressContainer = getProgressContainer(view);
                if (progressContainer != null)
                {
                    progressContainer.setImageVisibility(View.VISIBLE);
                    progressContainer.setProgressVisibility(View.GONE);
                    if (view instanceof ImageView && loadedImage != null)
                    {
                        ImageView img = (ImageView) view;
                        // Unlike the main cover, the bitmap is not rescaled; the view's layout
                        // size becomes the display width and a matching height, so a 600x400 image
                        // on a 1080-pixel display gets 1080x720.
                        android.view.ViewGroup.LayoutParams params = img.getLayoutParams();
                        params.width = getResources().getDisplayMetrics().widthPixels;
                        params.height = params.width * loadedImage.getHeight() / loadedImage.getWidth();
                        img.setLayoutParams(params);
                    }
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // Only the topic row registers this listener, and its tag is null when there is no topic.
        if (v == txtTopic) {
            Post data  = (Post) v.getTag();
            if (data != null) {
                ShineTopicsActivity.start(getContext(), data.topicId);
                App.backstage.addStatistics(statistics(getContext(), STATISTIC_TOPIC, data.getId()));
            }
        }
    }
    /**
     * Builds a statistics event under "shine_detail" with key k1 and the post id as the "id"
     * value; callers hand the result to App.backstage.addStatistics.
     */
    public StatisticsBuilder statistics(Context ctx, String k1, Object id)
    {
        return App.backstage.statistics.statistics(ctx, "shine_detail", k1, "id", id, -1);
    }
}
