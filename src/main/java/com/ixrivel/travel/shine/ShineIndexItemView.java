/*
 * Binds one Shine post into a list row: text body with a collapsible overflow, cover picture,
 * location link, a row of up to ten liker avatars, up to two comment previews, and an optional
 * topic link and tag. init inflates the layout once and precomputes sizes, colors, templates and
 * image options. update(index, data, isShowTopic) is then called for each bound post and stores
 * the data, index and topic flag that the click handlers and onGlobalLayout read back. Content
 * overflow is found in two passes: update shows the text unlimited while data.lines is -1, then
 * onGlobalLayout records the measured count on the Shine and calls update again, which clamps it
 * to MAX_CONTENT_LINES. Clicks open other screens, dispatch ShineEvent or ShineFavourEvent through
 * BaseApplication, or submit statistics when statisticsViewType is set.
 */
package com.ixrivel.travel.shine;

import android.app.Activity;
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
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.data.User;
import com.ixrivel.travel.destination.detail.DestinationActivity;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;
import com.ixrivel.travel.rn.OrderActivity;
import com.ixrivel.travel.shine.comment.ShineCommentsActivity;
import com.ixrivel.travel.shine.event.ShineEvent;
import com.ixrivel.travel.shine.event.ShineFavourEvent;
import com.ixrivel.travel.shine.topic.list.QingyoujiListActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.user.UserProfileActivity;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ImagePreviewsActivity;
import elmevan.util.DefaultImageLoadingListener;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnGlobalLayoutListener so this same instance receives the layout pass in which
 * txtContent's real line count becomes known.
 */
public class ShineIndexItemView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Values for setFromType; only FROME_TYPE_SHINE_SINGLE changes behavior, making
     * comment-related clicks also record PicDetail.chatMoreClick.
     */
    public static final int FROME_TYPE_UNKNOWN = 0;
    public static final int FROME_TYPE_SHINE_SINGLE = 1;

    /**
     * Matches the two comment TextViews wired in init; update and the click listener index
     * txtComments directly, and update hides the all-comments button when commentsTotal is at most
     * this.
     */
    public static final int MAX_COMMENTS = 2;

    /**
     * Number of avatar slots created in init; containerFavours gets one more child after them, the
     * more button, so children 0 to MAX_FAVOURS-1 are avatars and child MAX_FAVOURS is the button.
     */
    public static final int MAX_FAVOURS = 10;

    /**
     * Collapsed height of the content in lines; only a post whose measured count exceeds this gets
     * the full-content toggle.
     */
    public static final int MAX_CONTENT_LINES = 6;

    protected ShineIndexItemUserBar barUser;
    protected TextView txtTopic;
    protected View containerTag;
    protected TextView txtTag;
    protected TextView txtContent;
    protected TextView btnFullContent;
    protected ShineIndexPictureView viewPicture;
    protected TextView btnLocation;
    protected Button btnFavour;
    protected Button btnComment;
    protected Button btnShare;
    protected FrameLayout containerFavours;
    protected TextView[] txtComments = new TextView[MAX_COMMENTS];
    protected Button btnAllComments;
    protected View viewDividerUserBar;
    protected View viewDividerComment;

    protected int paddingLarge;
    protected int paddingFavour;
    /**
     * Edge length of each liker avatar and of the more button, computed in init so that eleven
     * slots fit across the picture width.
     */
    protected int favourAvatarSize;
    protected int colorLink;
    protected int colorMain;
    protected int colorTextGrey;
    protected int colorTextHighlight;
    /**
     * Pixel size handed to App.SMALLBIAOQING.convert for each comment preview.
     */
    protected int sizeBiaoqing;
    /**
     * Resource templates with $1, $2 and $3 placeholders, filled by plain string replace in update
     * and buildComment.
     */
    protected String allCommentsTemplate;
    protected String commentTemplate;
    protected String replyCommentTemplate;
    protected String topicLabel;

    /**
     * Shared by all avatar loads; the rounding radius is half of favourAvatarSize, so each square
     * avatar is drawn as a circle.
     */
    protected DisplayImageOptions favourAvatarOptions;

    /**
     * Snapshot of the last update call; onGlobalLayout and the full-content toggle pass these back
     * into update to rebind in place.
     */
    protected boolean isShowTopic;
    protected Shine data;
    /**
     * Row position, sent as the last argument of the picture-click statistics record.
     */
    protected int index;

    private int fromType = FROME_TYPE_UNKNOWN;

    public ShineIndexItemView(Context context) {
        super(context);

        init(context);
    }

    public ShineIndexItemView(Context context, AttributeSet AttributeSet) {
        super(context, AttributeSet);

        init(context);
    }

    public ShineIndexItemView(Context context, AttributeSet AttributeSet, int defStyle) {
        super(context, AttributeSet, defStyle);

        init(context);
    }

    /**
     * Called from every constructor; wires all child views and builds the derived sizes, so update
     * must not run before it. Each findViewById result is cast and used without a null check, so
     * the inflated layout must contain every id looked up here.
     */
    protected void init(Context context) {
        // The first layout measures the real line count of the content; see onGlobalLayout, which
        // may rebind this view once the count is known. It listens while attached.
        ViewTools.addOnGlobalLayoutListenerWhileAttached(this, this);

        // attachToRoot is true, so the row layout becomes this FrameLayout's child and the
        // findViewById calls below search inside it.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.shine_index_item, this, true);

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        // Picture width is the screen width minus large padding on both sides; for example a 1080
        // px screen with 30 px padding gives 1020.
        int picWith = dm.widthPixels - res.getDimensionPixelSize(R.dimen.padding_large) * 2;
        int progressSize = res.getDimensionPixelSize(R.dimen.circle_progress_size_medium);

        colorLink = res.getColor(R.color.text_link);
        colorMain = res.getColor(R.color.main);
        colorTextGrey = res.getColor(R.color.text_grey_dark);
        colorTextHighlight = res.getColor(R.color.text_highlight2);
        paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        paddingFavour = res.getDimensionPixelSize(R.dimen.padding_default);
        // Ten avatars plus the more button make eleven equal slots with ten gaps between them,
        // fitted into the picture width less its own padding. With picWith 1020, paddingLarge 30
        // and paddingFavour 15: (1020 - 60 - 150) / 11 = 810 / 11 = 73 px after integer division.
        favourAvatarSize = (picWith - paddingLarge * 2 - paddingFavour * 10) / 11;
        sizeBiaoqing = res.getDimensionPixelSize(R.dimen.biaoqing_size);

        int favourAvatarRadius = favourAvatarSize / 2;

        // Placeholder used while loading, on failure and for an empty URL; it is rounded with the
        // same radius as the loaded avatars so both have the same shape.
        RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(
                NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small), favourAvatarRadius,
                0);

        // EXACTLY_STRETCHED scales each avatar to the target size and RGB_565 stores two bytes per
        // pixel instead of four, keeping the decoded avatars small; cacheOnDisk lets rows reuse
        // downloads.
        favourAvatarOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(favourAvatarRadius)).showImageForEmptyUri(drawableRounded)
                .showImageOnFail(drawableRounded).showImageOnLoading(drawableRounded)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();

        containerMain = (ViewGroup)findViewById(R.id.container);

        topicLabel = res.getString(R.string.shine_topic_label);
        allCommentsTemplate = res.getString(R.string.view_comments_count_template);
        commentTemplate = res.getString(R.string.shine_index_show_comment_template);
        replyCommentTemplate = res.getString(R.string.shine_index_show_reply_comment_template);

        barUser = (ShineIndexItemUserBar)findViewById(R.id.user_bar);
        barUser.setStatisticsType(StatisticsBuilder.PicDetail.iconClick);

        txtTopic = (TextView)findViewById(R.id.topic);
        // LinkMovementMethod is what lets spanTopicClick receive taps inside txtTopic; without it
        // the span would only be drawn.
        txtTopic.setMovementMethod(LinkMovementMethod.getInstance());

        containerTag = findViewById(R.id.tag_container);
        txtTag = (TextView)findViewById(R.id.tag);
        txtTagLabel = (TextView)findViewById(R.id.tag_content);

        txtContent = (TextView)findViewById(R.id.content);
        btnFullContent = (TextView)findViewById(R.id.full_content);
        btnFullContent.setOnClickListener(onClickListener);

        viewPicture = (ShineIndexPictureView)findViewById(R.id.pic);
        viewPicture.verticalBorderWidth = 1;
        viewPicture.setWidth(picWith);
        viewPicture.setImageSize(picWith, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewPicture.createProgressView(progressSize, progressSize);
        viewPicture.setBackgroundResource(R.color.background_grey);
        viewPicture.setOnClickListener(onClickListener);

        btnLocation = (TextView)findViewById(R.id.location);
        btnLocation.setOnClickListener(onClickListener);
        btnFavour = (Button)findViewById(R.id.favour);
        btnFavour.setOnClickListener(onClickListener);
        btnComment = (Button)findViewById(R.id.comment);
        btnComment.setOnClickListener(onClickListener);
        btnShare = (Button)findViewById(R.id.share);
        btnShare.setOnClickListener(onClickListener);

        containerFavours = (FrameLayout)findViewById(R.id.favours_container);
        FrameLayout.LayoutParams params = null;

        // Avatar slots are placed absolutely by left margin inside the FrameLayout: slot i starts
        // at (favourAvatarSize + paddingFavour) * i, so with 73 and 15 each step is 88 px and slot
        // 3 starts at 264. They start hidden and get their ShineFavour as tag once bound.
        for (int i = 0; i < MAX_FAVOURS; i++) {
            params = new FrameLayout.LayoutParams(favourAvatarSize, favourAvatarSize);
            params.leftMargin = (favourAvatarSize + paddingFavour) * i;

            ImageView img = new ImageView(context);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setVisibility(View.GONE);
            img.setOnClickListener(onFavourClickListener);
            containerFavours.addView(img, params);
        }

        // The more button takes slot MAX_FAVOURS, right after the last avatar. It must be added
        // last so that getChildAt(0 to MAX_FAVOURS-1) in update returns only avatars.
        params = new FrameLayout.LayoutParams(favourAvatarSize, favourAvatarSize);
        params.leftMargin = (favourAvatarSize + paddingFavour) * MAX_FAVOURS;

        btnFavoursMore = new ImageView(context);
        btnFavoursMore.setScaleType(ImageView.ScaleType.CENTER);
        btnFavoursMore.setVisibility(View.GONE);
        btnFavoursMore.setImageResource(R.drawable.icon_more_horizontal2);
        btnFavoursMore.setBackgroundResource(R.drawable.circle_grey_tag);
        btnFavoursMore.setOnClickListener(onFavourClickListener);
        containerFavours.addView(btnFavoursMore, params);

        // Both comment rows share onClickListener, which opens the full comment list for either
        // one.
        txtComments[0] = (TextView)findViewById(R.id.comment1);
        txtComments[0].setOnClickListener(onClickListener);
        txtComments[1] = (TextView)findViewById(R.id.comment2);
        txtComments[1].setOnClickListener(onClickListener);
        btnAllComments = (Button)findViewById(R.id.all_comments);
        btnAllComments.setOnClickListener(onClickListener);

        viewDividerUserBar = findViewById(R.id.divider1);
        viewDividerComment = findViewById(R.id.divider2);
    }

    public void setMode(int mode) {
        barUser.setMode(mode);
    }

    /**
     * Binds one post. Null data changes no view and only stores null as the snapshot. It can be
     * called again with the same Shine to re-render after data.lines or data.isFullMode changes,
     * in which case topic and tag are left as they are.
     */
    public void update(int index, Shine data, boolean isShowTopic) {
        if (data != null) {
            // Several sections below decide the dividers, so each one sets these flags and the
            // dividers and spacing are applied only after all of them are evaluated.
            boolean isShowTopDivider = false;
            boolean isShowBottomDivider = false;

            if (TextUtils.isEmpty(data.content)) {
                txtContent.setText(null);
                ViewTools.setViewVisibility(txtContent, View.GONE);
                ViewTools.setViewVisibility(btnFullContent, View.GONE);
            } else {
                isShowTopDivider = true;
                txtContent.setText(data.content);
                ViewTools.setViewVisibility(txtContent, View.VISIBLE);

                // A data.lines of -1 means the count is not measured yet: the text is shown
                // unclamped so the coming layout pass reports its full line count to
                // onGlobalLayout.
                if (data.lines == -1) {
                    txtContent.setMaxLines(Integer.MAX_VALUE);
                    ViewTools.setViewVisibility(btnFullContent, View.GONE);
                } else if (data.lines > MAX_CONTENT_LINES) {
                    updateContentMode(data.isFullMode);
                    ViewTools.setViewVisibility(btnFullContent, data.isFullMode ? View.GONE : View.VISIBLE);
                } else {
                    ViewTools.setViewVisibility(btnFullContent, View.GONE);
                }
            }

            Context context = getContext();

            viewPicture.resize(data.cover);
            viewPicture.update(data);

            if (TextUtils.isEmpty(data.location)) {
                btnLocation.setText(null);
                ViewTools.setViewVisibility(btnLocation, View.GONE);
            } else {
                btnLocation.setText(data.location);
                ViewTools.setViewVisibility(btnLocation, View.VISIBLE);
            }
            // Highlighted only when a location type is present and locationId is positive,
            // matching the locationId > 0 check the location click needs before it opens a screen.
            btnLocation.setTextColor(
                    !TextUtils.isEmpty(data.locationType) && data.locationId > 0 ? colorTextHighlight : colorTextGrey);

            barUser.update(data);

            if (data.isFavoured) {
                btnFavour.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favoured3, 0, 0, 0);
                btnFavour.setTextColor(colorMain);
            } else {
                btnFavour.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favour3, 0, 0, 0);
                btnFavour.setTextColor(colorTextGrey);
            }
            // With no likes the button shows the plain favour label and every avatar is cleared,
            // so a recycled row keeps neither another post's avatar images nor their tags.
            if (data.favoursTotal == 0) {
                btnFavour.setText(R.string.favour);

                ImageView img = null;

                for (int i = 0; i < MAX_FAVOURS; i++) {
                    img = (ImageView)containerFavours.getChildAt(i);
                    img.setImageBitmap(null);
                    img.setTag(null);
                }

                ViewTools.setViewVisibility(containerFavours, View.GONE);
            } else {
                isShowBottomDivider = true;
                // The button shows favoursTotal, while only the first MAX_FAVOURS entries of
                // data.favours get avatars; slots past the list size are cleared and hidden.
                btnFavour.setText(String.valueOf(data.favoursTotal));

                int size = data.favours.size();
                ImageView img = null;

                for (int i = 0; i < MAX_FAVOURS; i++) {
                    img = (ImageView)containerFavours.getChildAt(i);

                    if (i < size) {
                        ShineFavour favour = data.favours.get(i);

                        img.setTag(favour);

                        ImageLoader.getInstance().displayImage(favour.avatarUrl, img, favourAvatarOptions);
                        ViewTools.setViewVisibility(img, View.VISIBLE);
                    } else {
                        img.setImageBitmap(null);
                        img.setTag(null);
                        ViewTools.setViewVisibility(img, View.GONE);
                    }
                }

                // The more button appears only when the total exceeds the slots: 12 likes show 10
                // avatars plus the button, while exactly 10 show no button.
                ViewTools.setViewVisibility(btnFavoursMore, data.favoursTotal <= MAX_FAVOURS ? View.GONE : View.VISIBLE);
                ViewTools.setViewVisibility(containerFavours, View.VISIBLE);
            }

            // The all-comments button appears only when there are more comments than preview rows;
            // for example 5 comments give the template with $1 replaced by 5.
            if (data.commentsTotal <= MAX_COMMENTS) {
                btnAllComments.setText(null);
                ViewTools.setViewVisibility(btnAllComments, View.GONE);
            } else {
                isShowBottomDivider = true;
                btnAllComments.setText(
                        allCommentsTemplate.replace("$1", String.valueOf(data.commentsTotal)));
                ViewTools.setViewVisibility(btnAllComments, View.VISIBLE);
            }

            TextView txtComment = null;

            // Preview rows past the list size are emptied and hidden; each filled row counts
            // toward the bottom divider.
            int size = data.comments.size();

            for (int i = 0; i < txtComments.length; i++) {
                txtComment = txtComments[i];

                if (i >= size) {
                    txtComment.setText(null);
                    ViewTools.setViewVisibility(txtComment, View.GONE);
                } else {
                    isShowBottomDivider = true;

                    // buildComment returns a plain String, which is copied into the shared builder
                    // so that App.SMALLBIAOQING.convert can work on it with sizeBiaoqing before it
                    // is shown.
                    builder.append(buildComment(data.comments.get(i)));

                    App.SMALLBIAOQING.convert(context, builder, sizeBiaoqing);

                    txtComment.setText(builder);
                    ViewTools.setViewVisibility(txtComment, View.VISIBLE);
                    // Both the spans and the text are cleared so the next comment, or the topic
                    // line, starts from an empty builder.
                    builder.clearSpans();
                    builder.clear();
                }
            }

            // Topic and tag also count toward the top divider; the topic counts only when
            // isShowTopic is set and its title is non-empty.
            if (isShowTopic && data.topic != null && !TextUtils.isEmpty(data.topic.title)) {
                isShowTopDivider = true;
            } else if (data.tag != null && !TextUtils.isEmpty(data.tag.label)) {
                isShowTopDivider = true;
            }

            // The picture gets a large top margin when something sits above it and none otherwise.
            // Layout params are reassigned only when the value differs, since setLayoutParams
            // requests a new layout.
            if (isShowTopDivider) {
                ViewTools.setViewVisibility(viewDividerUserBar, View.VISIBLE);

                MarginLayoutParams params = (MarginLayoutParams)viewPicture.getLayoutParams();

                if (params.topMargin != paddingLarge) {
                    params.topMargin = paddingLarge;
                    viewPicture.setLayoutParams(params);
                }
            } else {
                ViewTools.setViewVisibility(viewDividerUserBar, View.GONE);

                MarginLayoutParams params = (MarginLayoutParams)viewPicture.getLayoutParams();

                if (params.topMargin != 0) {
                    params.topMargin = 0;
                    viewPicture.setLayoutParams(params);
                }
            }

            ViewTools.setViewVisibility(viewDividerComment, isShowBottomDivider ? View.VISIBLE : View.GONE);

            // Same pattern for the main container's bottom padding, which is added only when a
            // favours row or any comment element is shown.
            if (isShowBottomDivider) {
                if (containerMain.getPaddingBottom() != paddingLarge) {
                    containerMain.setPadding(containerMain.getPaddingLeft(), containerMain.getPaddingTop(),
                            containerMain.getPaddingRight(), paddingLarge);
                }
            } else {
                if (containerMain.getPaddingBottom() != 0) {
                    containerMain.setPadding(containerMain.getPaddingLeft(), containerMain.getPaddingTop(),
                            containerMain.getPaddingRight(), 0);
                }
            }

            // Topic and tag are rebuilt only when a different Shine object is bound; rebinds of
            // the same object from onGlobalLayout or the full-content toggle skip this. The
            // compare must run before this.data is reassigned at the end of update.
            if (this.data != data) {
                if (isShowTopic && data.topic != null) {
                    // The span covers only the title at the end: with label "Topic" and title
                    // "Paris" the text is "Topic Paris", 11 chars, and the span runs from 11 - 5 =
                    // 6 to 11.
                    builder.append(topicLabel).append(' ').append(data.topic.title);
                    builder.setSpan(spanTopicClick, builder.length() - data.topic.title.length(), builder.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    txtTopic.setText(builder);
                    ViewTools.setViewVisibility(txtTopic, View.VISIBLE);
                    builder.clearSpans();
                    builder.clear();
                } else {
                    txtTopic.setText(null);
                    ViewTools.setViewVisibility(txtTopic, View.GONE);
                }

                if (data.tag == null) {
                    txtTag.setText(null);
                    txtTagLabel.setText(null);
                    ViewTools.setViewVisibility(containerTag, View.GONE);
                } else {
                    // The label line is shown only when labelData is non-empty, as label followed
                    // by labelData; the tag name is shown whenever a tag exists.
                    if (TextUtils.isEmpty(data.tag.labelData)) {
                        txtTagLabel.setText(null);
                        ViewTools.setViewVisibility(txtTagLabel, View.GONE);
                    } else {
                        builder.append(data.tag.label).append(' ').append(data.tag.labelData);

                        txtTagLabel.setText(builder);
                        builder.clear();
                        ViewTools.setViewVisibility(txtTagLabel, View.VISIBLE);
                    }
                    txtTag.setText(data.tag.name);
                    ViewTools.setViewVisibility(containerTag, View.VISIBLE);
                }
            }
        }

        // Stored even when data is null, so the handlers that read data then do nothing for this
        // row.
        this.index = index;
        this.data = data;
        this.isShowTopic = isShowTopic;
    }

    /**
     * Fills the plain or the reply template by string replace; a comment with a replyAuthor uses
     * the three-placeholder form with both nicknames before the content.
     */
    private String buildComment(ShineComment cmt) {
        if (cmt.replyAuthor == null) {
            return commentTemplate.replace("$1", cmt.author.getNickname()).replace(
                    "$2", cmt.content);
        }

        return replyCommentTemplate.replace("$1", cmt.author.getNickname()).replace(
                "$2", cmt.replyAuthor.getNickname()).replace(
                "$3", cmt.content);
    }

    private void updateContentMode(boolean isFullContent) {
        txtContent.setMaxLines(isFullContent ? Integer.MAX_VALUE : MAX_CONTENT_LINES);
    }

    /**
     * Replaces the cover picture's loading listener; useDefaultImageLoadingListener puts back one
     * created by viewPicture itself.
     */
    public void setImageLoadingListener(DefaultImageLoadingListener imageLoadingListener) {
        viewPicture.setImageLoadingListener(imageLoadingListener);
    }

    public void useDefaultImageLoadingListener() {
        viewPicture.setImageLoadingListener(viewPicture.createDefaultImageLoadingListener());
    }

    @Override
    public void onGlobalLayout() {
        if (data != null && !TextUtils.isEmpty(data.content)) {
            final int lines = txtContent.getLineCount();

            if (lines > MAX_CONTENT_LINES && data.lines == -1) {
                data.lines = lines;

                update(index, data, isShowTopic);
            }
        }
    }

    /**
     * A null or empty view type turns off the statistics sent from picture, share and comment
     * clicks; the value "shine_home" also selects different event names and enables the
     * favour-click statistic.
     */
    public void setStatisticViewType(String viewType) {
        this.statisticsViewType = viewType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    protected final ClickableSpan spanTopicClick = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the topic title in colorLink and removes the default link underline.
            super.updateDrawState(ds);

            ds.setColor(colorLink);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            NBSEventTraceEngine.onClickEventEnter(widget, this);
            // Opens the topic list only for a bound post with a positive topic id; the NBS enter
            // and exit calls bracket the handler.
            if (data != null && data.topic != null && data.topic.id > 0) {
                QingyoujiListActivity.start(getContext(), data.topic.id);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Shared by the picture, location, action buttons, comment rows and full-content button. It
     * picks a branch by comparing the clicked view against those fields and ignores every click
     * while no post is bound.
     */
    private final View.OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            if (data == null) {
                return;
            }
            if (v == viewPicture) {
                Context context = getContext();
                // Nothing to preview without a context or covers; otherwise every cover URL is
                // collected in order and the preview opens at the first one.
                if (context == null || data.covers.size() == 0) {
                    return;
                }

                ArrayList<String> imageUrls = new ArrayList<String>();
                List<ShinePicture> tmp = data.covers;
                ShinePicture item = null;
                for (int i = 0; i < tmp.size(); i++) {
                    item = tmp.get(i);
                    imageUrls.add(item.url);
                }

                ImagePreviewsActivity.start(context, imageUrls, 0);

                // From the home feed the event is named shine_detail, elsewhere pic, and the row
                // index is sent with it.
                if (!TextUtils.isEmpty(statisticsViewType)) {
                    String type = "pic";
                    if ("shine_home".equals(statisticsViewType)) {
                        type = "shine_detail";
                    }
                    StatisticsBuilder builder = StatisticsBuilder.getIntstance()
                            .statistics(context.getApplicationContext(), statisticsViewType, type,
                                    "id",
                                    data.id,
                                    index);
                    //上传
                    StatisticsBackstageExecutor.submitBackstageTask(builder);
                }
            } else if (v == btnShare) {
                // While the post is still uploading, share, favour and comment only show a tip
                // instead of acting.
                if (data.isUploading) {
                    BaseActivity.showToast(App.ACTIVITIES.getCurrent(),
                            R.string.shine_publish_draft_uploading_tip,
                            Toast.LENGTH_SHORT);
                } else {
                    ShineEvent event = new ShineEvent(2, 3, data);
                    BaseApplication.dispatchEvent(event);
                }

                Context context = getContext();
                if (!TextUtils.isEmpty(statisticsViewType) && context != null) {
                    // The statistic is sent even when the upload tip was shown instead of sharing;
                    // the home feed uses share, other views item_share, with -1 in place of a row
                    // index.
                    String type = "shine_home".equals(statisticsViewType) ? "share" : "item_share";

                    //统计
                    StatisticsBuilder builder = StatisticsBuilder.getIntstance()
                            .statistics(context.getApplicationContext(), statisticsViewType, type,
                                    "id",
                                    data.id,
                                    -1);
                    //上传
                    StatisticsBackstageExecutor.submitBackstageTask(builder);
                }

            } else if (v == btnFavour) {
                if (data.isUploading) {
                    BaseActivity.showToast(App.ACTIVITIES.getCurrent(),
                            R.string.shine_publish_draft_uploading_tip,
                            Toast.LENGTH_SHORT);
                } else {
                    // Without a logged-in user the tap shows a login prompt and opens
                    // LoginActivity, and nothing else happens.
                    if (App.SELF == null) {
                        Activity activity = App.ACTIVITIES.getCurrent();
                        if (activity != null) {
                            BaseActivity
                                    .showToast(activity, R.string.please_login,
                                            Toast.LENGTH_SHORT);

                            activity.startActivity(new Intent(activity,
                                    LoginActivity.class));
                        }
                        return;
                    }

                    if ("shine_home".equals(statisticsViewType)) {
                        StatisticsUtil.statistics(StatisticsBuilder.PicDetail.focusClick);
                    }

                    ShineFavour favour = null;

                    User user = App.SELF;

                    // A ShineFavour for the current user, carrying id, account and avatar URL, is
                    // built only when adding a like; removing one sends null.
                    if (!data.isFavoured && user != null) {
                        favour = new ShineFavour(user.getId(), user.account, user.avatarUrl);
                    }

                    // The requested state is captured before Shine.favour(data) runs, so the event
                    // carries it whatever that call changes on data.
                    boolean isFavoured = !data.isFavoured;

                    boolean dispach = Shine.favour(data);

                    // The event is dispatched only when Shine.favour returns true.
                    if (dispach) {
                        ShineFavourEvent event = new ShineFavourEvent(9, data.id,
                                isFavoured, favour, null);
                        BaseApplication.dispatchEvent(event);
                    }
                }
            } else if (v == btnFavoursMore) {
                OrderActivity.startRegardsList(getContext(), 2, String.valueOf(data.id));
            } else if (v == btnComment) {
                if (data.isUploading) {
                    BaseActivity.showToast(App.ACTIVITIES.getCurrent(), R.string.shine_publish_draft_uploading_tip, Toast.LENGTH_SHORT);
                } else {
                    ShineEvent event = new ShineEvent(2, 2, data);

                    BaseApplication.dispatchEvent(event);
                }

                Context context = getContext();
                if (!TextUtils.isEmpty(statisticsViewType) && context != null) {
                    //统计
                    StatisticsBuilder builder = StatisticsBuilder.getIntstance()
                            .statistics(context.getApplicationContext(), statisticsViewType, "comment",
                                    "id",
                                    data.id,
                                    -1);
                    //上传
                    StatisticsBackstageExecutor.submitBackstageTask(builder);
                }
            } else if (v == btnAllComments || v == txtComments[0] || v == txtComments[1]) {
                // Either comment row or the all-comments button opens the full comment list;
                // chatMoreClick is recorded only for FROME_TYPE_SHINE_SINGLE.
                if (fromType == FROME_TYPE_SHINE_SINGLE) {
                    StatisticsUtil.statistics(StatisticsBuilder.PicDetail.chatMoreClick);
                }

                ShineCommentsActivity.start(v.getContext(), data.id);
            } else if (v == btnFullContent) {
                // The expanded state is flipped on the Shine itself, so it survives later rebinds;
                // rebinding the same object leaves topic and tag untouched.
                data.isFullMode = !data.isFullMode;

                update(index, data, isShowTopic);
            } else if (v == btnLocation) {
                // Only a positive id with a known type opens a screen: poi goes to
                // PoiDetailActivity, city passes the id as the second DestinationActivity argument
                // and country as the first. Any other type does nothing.
                if (data.locationId > 0) {
                    if ("poi".equals(data.locationType)) {
                        PoiDetailActivity.start(getContext(), data.locationId, 1);
                    } else if ("city".equals(data.locationType)) {
                        DestinationActivity.start(getContext(), 0, data.locationId);
                    } else if ("country".equals(data.locationType)) {
                        DestinationActivity.start(getContext(), data.locationId, 0);
                    }
                }
            }
        }
    };
    /**
     * Used by the avatar slots and the more button. The more button opens the likes list for the
     * bound post; an avatar opens the profile of the ShineFavour that update stored in its tag,
     * and a cleared slot with a null tag does nothing.
     */
    private final View.OnClickListener onFavourClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View view) {
            Context context = view.getContext();
            if (view == btnFavoursMore) {
                if (data != null) {
                    OrderActivity.startRegardsList(getContext(), 2, String.valueOf(data.id));
                }

                return;
            }

            Object tag = view.getTag();
            if (tag != null && tag instanceof ShineFavour) {
                ShineFavour itemData = (ShineFavour)tag;
                UserProfileActivity.start(context, itemData.id);
            }
        }
    };

    protected String statisticsViewType;
    protected TextView txtTagLabel;
    /**
     * Inner container whose bottom padding update switches between paddingLarge and 0.
     */
    protected ViewGroup containerMain;
    /**
     * Child MAX_FAVOURS of containerFavours, shown only when favoursTotal exceeds MAX_FAVOURS.
     */
    protected ImageView btnFavoursMore;
    /**
     * Scratch buffer for comment, topic and tag text. Each use must leave it empty, because the
     * next use appends to it.
     */
    protected final SpannableStringBuilder builder = new SpannableStringBuilder();
}
