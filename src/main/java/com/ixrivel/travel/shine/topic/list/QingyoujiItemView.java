/*
 * Renders one Shine post as a list row: a draft marker and delete button, title, content that can
 * be collapsed, picture, location, favour, comment and share buttons, a row of favourer avatars,
 * up to two comment previews and a tag block. init inflates the layout, reads colours, sizes and
 * text templates once, and wires two click listeners. update(index, data, isPrivate) copies one
 * post into those views and then stores the post, index and flag, which the listeners, the topic
 * span and onGlobalLayout all read. Content length is measured only after layout: onGlobalLayout
 * writes the measured line count back into the post and calls update again. Clicks open other
 * screens, record statistics, or dispatch events through BaseApplication.
 */
package com.ixrivel.travel.shine.topic.list;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ixrivel.travel.rn.OrderActivity;
import com.ixrivel.travel.shine.Shine;
import com.ixrivel.travel.shine.ShineComment;
import com.ixrivel.travel.shine.ShineFavour;
import com.ixrivel.travel.shine.ShineIndexItemUserBar;
import com.ixrivel.travel.shine.ShineIndexPictureView;
import com.ixrivel.travel.shine.ShinePicture;
import com.ixrivel.travel.shine.comment.ShineCommentsActivity;
import com.ixrivel.travel.shine.event.ShineEvent;
import com.ixrivel.travel.shine.event.ShineFavourEvent;
import com.ixrivel.travel.shine.wanfa.util.ShineUtil;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.user.UserProfileActivity;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.drawable.BorderDrawable;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ImagePreviewsActivity;
import elmevan.util.DefaultImageLoadingListener;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

import java.util.ArrayList;
import java.util.List;

public class QingyoujiItemView extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener
{

    /**
     * Content that wraps past this many lines is cut to this many unless the post is in full mode.
     * onGlobalLayout uses the same number as its measuring threshold.
     */
    public static final int MAX_CONTENT_LINES = 6;
    
    /**
     * Number of avatar slots init creates. It is also the divisor in the avatar size formula, and
     * the "more" button shows once favoursTotal is above it.
     */
    public static final int MAX_FAVOURS  = 10;
    
    /**
     * Length of txtComments, so at most this many comment previews show. The all-comments button
     * appears only when commentsTotal is above it.
     */
    public static final int MAX_COMMENTS = 2;
    
    /**
     * Templates with literal "$1", "$2" and "$3" markers, filled by plain String.replace in
     * buildComment and in update.
     */
    protected String                    commentTemplate;
    protected String                    replyCommentTemplate;
    protected String                    allCommentsTemplate;

    /**
     * colorLink styles spanTopicClick. colorMain marks a favoured button. colorTextGrey is used
     * for an unfavoured button and for a location with no usable id.
     */
    protected int                       colorLink;
    protected int                       colorMain;
    protected int                       colorTextGrey;

    /**
     * 地址的高亮颜色
     */
    protected int                       colorTextHighlight;

    protected int                       paddingLarge;
    protected int                       paddingFavour;
    protected int                       sizeBiaoqing;

    /**
     * Side length in pixels of each round favour avatar and of the "more" button, computed once in
     * init from the screen width.
     */
    protected int                       favourAvatarSize;

    protected DisplayImageOptions       favourAvatarOptions;
    
    protected String                    topicLabel;

    /**
     * Background of the first inflated child, viewTopGap. update turns its last edge flag on or
     * off depending on whether any top content is shown.
     */
    protected BorderDrawable            drawableTopGap;

    protected View                      viewTopGap;
    protected ShineIndexItemUserBar     barUser;
    protected View                      containerTag;
    protected TextView                  txtTag;
    protected TextView                  txtTagLabel;
    protected TextView                  txtTitle;
    protected TextView                  txtContent;
    protected TextView                  btnFullContent;
    protected ShineIndexPictureView     viewPicture;
    protected TextView                  btnLocation;
    protected Button                    btnFavour;
    protected Button                    btnComment;
    protected Button                    btnShare;
    protected FrameLayout               containerFavours;
    protected ImageView                 btnFavoursMore;
    /**
     * Filled in init from the comment1 and comment2 layout ids. Indices 0 and 1 are set one by
     * one, so changing MAX_COMMENTS also means changing init and the click dispatch.
     */
    protected TextView[]                txtComments     = new TextView[MAX_COMMENTS];
    protected Button                    btnAllComments;
    protected View                      viewDividerUserBar;
    protected View                      viewDividerComment;

    /**
     * One builder reused for comment previews and the tag label. It is emptied after each use so
     * the next text starts without earlier characters or spans.
     */
    protected final SpannableStringBuilder builder      = new SpannableStringBuilder();

    /**
     * Set at the end of update and read later by the click listeners, spanTopicClick and
     * onGlobalLayout. It stays null until update is first called.
     */
    protected Shine                     data;
    protected int                       index;
    protected boolean                   isPrivate;

    public QingyoujiItemView(Context context)
    {
        super(context);
        init(context);
    }

    public QingyoujiItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public QingyoujiItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * Runs once from each constructor. It must finish before update is called, because update uses
     * every view reference and template it assigns.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void init(Context context)
    {
    	
    	// Registers this view as its own global layout listener while it is attached, so
    	// onGlobalLayout can measure the content once it has been laid out.
    	ViewTools.addOnGlobalLayoutListenerWhileAttached(this, this);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.qingyouji_list_item, this, true);

        Resources res = context.getResources();
        setOrientation(VERTICAL);
        setBackgroundColor(res.getColor(R.color.white));

        // Width comes from the display metrics, not from this view, because init runs before any
        // layout. The picture and the avatar row are both sized for the full screen width.
        final int picWith = res.getDisplayMetrics().widthPixels;
        final int progressSize = res.getDimensionPixelSize(R.dimen.circle_progress_size_medium);

        colorLink = res.getColor(R.color.text_link);
        colorMain = res.getColor(R.color.main);
        colorTextGrey = res.getColor(R.color.text_grey_dark);
        colorTextHighlight = res.getColor(R.color.text_highlight2);

        paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        paddingFavour = res.getDimensionPixelSize(R.dimen.padding_default);
        // There are eleven equal slots (ten avatars plus "more") with ten gaps, inside the width
        // minus both large paddings. Example: width 1080, paddingLarge 30, paddingFavour 20 gives
        // (1080 - 60 - 200) / 11 = 74 after integer division.
        favourAvatarSize = (picWith - paddingLarge * 2 - paddingFavour * MAX_FAVOURS) / (MAX_FAVOURS + 1);
        sizeBiaoqing = res.getDimensionPixelSize(R.dimen.biaoqing_size);


        // A radius of half the side makes the avatars circular.
        final int favourAvatarRadius = favourAvatarSize / 2;
        // The same rounded default bitmap is shown while loading, for an empty URI and on failure,
        // so a slot keeps its round look whatever the load result.
        RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(
                NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small), favourAvatarRadius, 0);
        favourAvatarOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(favourAvatarRadius))
                .showImageForEmptyUri(drawableRounded)
                .showImageOnFail(drawableRounded)
                .showImageOnLoading(drawableRounded)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        topicLabel = res.getString(R.string.shine_topic_label);
        allCommentsTemplate = res.getString(R.string.view_comments_count_template);
        commentTemplate = res.getString(R.string.shine_index_show_comment_template);
        replyCommentTemplate = res.getString(R.string.shine_index_show_reply_comment_template);

        drawableTopGap = new BorderDrawable();
        drawableTopGap.setWidth(res.getDimensionPixelSize(R.dimen.divider));
        drawableTopGap.setColor(res.getColor(R.color.divider));
        drawableTopGap.setBackgroundColor(res.getColor(R.color.grey_lv6));
        // Only the last edge flag starts as true. update later flips that same flag through
        // isShowTopBorder.
        drawableTopGap.setDraw(false, false, false, true);
        viewTopGap = getChildAt(0);
        
        // setBackground exists only from API 16. Older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			viewTopGap.setBackground(drawableTopGap);
		} else {
			viewTopGap.setBackgroundDrawable(drawableTopGap);
		}

        barUser = (ShineIndexItemUserBar) findViewById(R.id.user_bar);

        containerTag = findViewById(R.id.tag_container);
        txtTag = (TextView) findViewById(R.id.tag);
        txtTagLabel = (TextView) findViewById(R.id.tag_content);

        txtTitle = (TextView) findViewById(R.id.title);
        txtContent = (TextView) findViewById(R.id.content);
        btnFullContent = (TextView) findViewById(R.id.full_content);
        btnFullContent.setOnClickListener(onClickListener);

        viewPicture = (ShineIndexPictureView) findViewById(R.id.pic);
        viewPicture.setWidth(picWith);
        viewPicture.setImageSize(picWith, LayoutParams.WRAP_CONTENT);
        viewPicture.createProgressView(progressSize, progressSize);
        viewPicture.setBackgroundResource(R.color.background_grey);
        viewPicture.setOnClickListener(onClickListener);

        btnLocation = (TextView) findViewById(R.id.location);
        btnLocation.setOnClickListener(onClickListener);

        btnFavour = (Button) findViewById(R.id.favour);
        btnFavour.setOnClickListener(onClickListener);

        btnComment = (Button) findViewById(R.id.comment);
        btnComment.setOnClickListener(onClickListener);

        btnShare = (Button) findViewById(R.id.share);
        btnShare.setOnClickListener(onClickListener);

        containerFavours = (FrameLayout) findViewById(R.id.favours_container);
        // Adds MAX_FAVOURS hidden ImageViews to a FrameLayout and places each by leftMargin =
        // (size + gap) * i. With size 74 and gap 20, slot 3 starts at 282. update reaches them by
        // child index 0 to 9, so they must be added before the "more" button.
        for (int i = 0; i < MAX_FAVOURS; i++) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(favourAvatarSize, favourAvatarSize);
            params.leftMargin = (favourAvatarSize + paddingFavour) * i;
            ImageView img = new ImageView(context);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setVisibility(View.GONE);
            img.setOnClickListener(onFavourClickListener);
            containerFavours.addView(img, params);
        }
        // The "more" button becomes child index MAX_FAVOURS and sits in the eleventh position.
        // With the example above it starts at (74 + 20) * 10 = 940.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(favourAvatarSize, favourAvatarSize);
        params.leftMargin = (favourAvatarSize + paddingFavour) * MAX_FAVOURS;
        btnFavoursMore = new ImageView(context);
        btnFavoursMore.setScaleType(ImageView.ScaleType.CENTER);
        btnFavoursMore.setVisibility(View.GONE);
        btnFavoursMore.setImageResource(R.drawable.icon_more_horizontal2);
        btnFavoursMore.setBackgroundResource(R.drawable.circle_grey_tag);
        btnFavoursMore.setOnClickListener(onFavourClickListener);
        containerFavours.addView(btnFavoursMore, params);

        txtComments[0] = (TextView) findViewById(R.id.comment1);
        txtComments[0].setOnClickListener(onClickListener);
        txtComments[1] = (TextView) findViewById(R.id.comment2);
        txtComments[1].setOnClickListener(onClickListener);

        btnAllComments = (Button) findViewById(R.id.all_comments);
        btnAllComments.setOnClickListener(onClickListener);

        viewDividerUserBar = findViewById(R.id.divider1);
        viewDividerComment = findViewById(R.id.divider2);
        
        
        // The draft marker and delete button. btnDel shares onFavourClickListener, which sends its
        // clicks to imageDelListener.
        txtNotSync = findViewById(R.id.txt_not_sync);
        btnDel = findViewById(R.id.btn_del);
        btnDel.setOnClickListener(onFavourClickListener);
       
        

    }

    /**
     * Only forwards the mode to the user bar. No other view here reacts to it.
     */
    public void setMode(int mode)
    {
        barUser.setMode(mode);
    }

    private View  txtNotSync;
    
    /**
     * Binds one post. With null data no view changes, but index, data and isPrivate are still
     * stored. The three flags below collect which sections are visible, to decide the dividers and
     * the top gap border.
     */
    public void update(int index, Shine data, boolean isPrivate)
    {
        if (data != null) {
            
            // The marker and delete button show only for drafts, so a recycled row loses them when
            // it is bound to a published post.
            ViewTools.setViewVisibility(txtNotSync, data.isDraft?View.VISIBLE:View.GONE);
            ViewTools.setViewVisibility(btnDel, data.isDraft?View.VISIBLE:View.GONE);
        	
            boolean  showDividerUserBar = false;
            boolean  isShowBottomDivider = false;
            boolean  isShowTopBorder = false;
        	
        	
            if (TextUtils.isEmpty(data.title)) {
                txtTitle.setText(data.title);
                ViewTools.setViewVisibility(txtTitle, View.GONE);
            } else {
            	isShowTopBorder = true;
                txtTitle.setText(data.title);
                ViewTools.setViewVisibility(txtTitle, View.VISIBLE);
            }

            if (TextUtils.isEmpty(data.content)) {
                txtContent.setText(null);
                ViewTools.setViewVisibility(txtContent, View.GONE);
                ViewTools.setViewVisibility(btnFullContent, View.GONE);
            } else {
            	isShowTopBorder = true;
                txtContent.setText(data.content);
                ViewTools.setViewVisibility(txtContent, View.VISIBLE);

                // A lines value of -1 means the content has not been measured yet, or measured six
                // lines or fewer: no limit and no button. Example: content wraps to 9 lines,
                // onGlobalLayout stores 9, and this update takes the next branch, limiting to 6
                // and showing the button unless isFullMode is set.
                if (data.lines == -1) {
                    txtContent.setMaxLines(Integer.MAX_VALUE);
                    ViewTools.setViewVisibility(btnFullContent, View.GONE);
                } else if (data.lines > MAX_CONTENT_LINES) {
                    updateContentMode(data.isFullMode);
                    ViewTools.setViewVisibility(btnFullContent, data.isFullMode ? View.GONE
                            : View.VISIBLE);
                } else {
                    ViewTools.setViewVisibility(btnFullContent, View.GONE);
                }
            }

            final Context context = getContext();

            // The picture view is resized for the cover before it is filled with the post.
            viewPicture.resize(data.cover);
            viewPicture.update(data);

            if (TextUtils.isEmpty(data.location)) {
                btnLocation.setText(null);
                ViewTools.setViewVisibility(btnLocation, View.GONE);
            } else {
                btnLocation.setText(data.location);
                ViewTools.setViewVisibility(btnLocation, View.VISIBLE);
            }

            // The location is highlighted only when it has both a non-empty type and a positive
            // id. The click handler likewise only navigates when locationId is above 0.
            btnLocation.setTextColor(TextUtils.isEmpty(data.locationType) || data.locationId <= 0 ? colorTextGrey
                    : colorTextHighlight);

            // In private mode the user bar is hidden. Otherwise it counts as top content and also
            // turns on the divider below it.
            if (isPrivate) {
                ViewTools.setViewVisibility(barUser, View.GONE);
            } else {
                isShowTopBorder = true;
                showDividerUserBar = isShowTopBorder;
                barUser.update(data);
                ViewTools.setViewVisibility(barUser, View.VISIBLE);
            }

            // The icon and text colour mirror data.isFavoured. The favour click flips that state
            // through Shine.favour.
            if (data.isFavoured) {
                btnFavour.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favoured3,
                        0,
                        0,
                        0);
                btnFavour.setTextColor(colorMain);
            } else {
                btnFavour.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favour3, 0, 0, 0);
                btnFavour.setTextColor(colorTextGrey);
            }

            // In private mode the count still shows on the button, but every avatar slot loses its
            // image and its tag. Clearing the tag matters because onFavourClickListener opens a
            // profile for whatever ShineFavour a slot holds.
            if (isPrivate) {
                if (data.favoursTotal == 0) {
                    btnFavour.setText(R.string.favour);
                } else {
                    btnFavour.setText(String.valueOf(data.favoursTotal));
                }
                for (int i = 0; i < MAX_FAVOURS; i++) {
                    ImageView img = (ImageView) containerFavours.getChildAt(i);
                    img.setImageBitmap(null);
                    img.setTag(null);
                }
                ViewTools.setViewVisibility(containerFavours, View.GONE);
            } else {
                if (data.favoursTotal == 0) {
                    btnFavour.setText(R.string.favour);
                    for (int i = 0; i < MAX_FAVOURS; i++) {
                        ImageView img = (ImageView) containerFavours.getChildAt(i);
                        img.setImageBitmap(null);
                        img.setTag(null);
                    }
                    ViewTools.setViewVisibility(containerFavours, View.GONE);
                } else {
                	isShowBottomDivider = true;
                    btnFavour.setText(String.valueOf(data.favoursTotal));
                    // The favours list can be shorter than favoursTotal. Slots follow the list,
                    // while the "more" button follows the total. Example: total 25 with 10 listed
                    // shows all ten slots plus "more". Total 7 with 7 listed shows slots 0 to 6
                    // and hides 7 to 9 and "more".
                    final int size = data.favours.size();
                    for (int i = 0; i < MAX_FAVOURS; i++) {
                        ImageView img = (ImageView) containerFavours.getChildAt(i);
                        if (i < size) {
                            ShineFavour itemData = data.favours.get(i);
                            // The tag is set before the asynchronous image load starts, so the
                            // slot is clickable while the avatar is still loading.
                            img.setTag(itemData);
                            ImageLoader.getInstance().displayImage(itemData.avatarUrl,
                                    img,
                                    favourAvatarOptions);
                            ViewTools.setViewVisibility(img, View.VISIBLE);
                        } else {
                            img.setImageBitmap(null);
                            img.setTag(null);
                            ViewTools.setViewVisibility(img, View.GONE);
                        }
                    }
                    ViewTools.setViewVisibility(btnFavoursMore,
                            data.favoursTotal <= MAX_FAVOURS ? View.GONE : View.VISIBLE);
                    ViewTools.setViewVisibility(containerFavours, View.VISIBLE);
                }
            }
            // Zero shows the plain label; any other count shows the number instead.
            if (data.commentsTotal == 0) {
                btnComment.setText(R.string.comment);
            } else {
                btnComment.setText(String.valueOf(data.commentsTotal));
            }

            // Example: with commentsTotal 5, "$1" in the template becomes "5". With 2 or fewer,
            // every comment is already previewed and the button is hidden.
            if (isPrivate || data.commentsTotal <= MAX_COMMENTS) {
                btnAllComments.setText(null);
                ViewTools.setViewVisibility(btnAllComments, View.GONE);
            } else {
            	isShowBottomDivider = true;
                btnAllComments.setText(allCommentsTemplate.replace("$1", String.valueOf(data.commentsTotal)));
                ViewTools.setViewVisibility(btnAllComments, View.VISIBLE);
            }

            // Each preview slot shows the comment at the same index if there is one. Slots past
            // the list, or all slots in private mode, are emptied and hidden.
            final int count = data.comments.size();
            for (int i = 0; i < txtComments.length; i++) {
                final TextView txtComment = txtComments[i];
                if (isPrivate || i >= count) {
                    txtComment.setText(null);
                    ViewTools.setViewVisibility(txtComment, View.GONE);
                } else {
                	isShowBottomDivider = true;
                    // The built string goes into the shared builder and is passed to
                    // App.SMALLBIAOQING.convert with sizeBiaoqing before display. Both clearSpans
                    // and clear then reset the builder for the next slot.
                    builder.append(buildComment(data.comments.get(i)));
                    App.SMALLBIAOQING.convert(context, builder, sizeBiaoqing);
                    txtComment.setText(builder);
                    ViewTools.setViewVisibility(txtComment, View.VISIBLE);
                    builder.clearSpans();
                    builder.clear();
                }
            }

            // Outside private mode, the divider under the user bar also shows when the post has a
            // topic title or a tag label.
            if(!isPrivate && data.topic != null && !TextUtils.isEmpty(data.topic.title))
            	showDividerUserBar = true;
            else if(!isPrivate && data.tag != null && !TextUtils.isEmpty(data.tag.label))
            	showDividerUserBar = true;
            
            ViewTools.setViewVisibility(viewDividerUserBar, showDividerUserBar?View.VISIBLE:View.GONE);

            // The comment divider shows when avatars, the all-comments button or any comment
            // preview is visible.
            if(isShowBottomDivider)
            	ViewTools.setViewVisibility(viewDividerComment, View.VISIBLE);
            else
            	ViewTools.setViewVisibility(viewDividerComment, View.GONE);
            
            
            
            // The tag block and top gap are rebuilt only when a different Shine object is bound.
            // Repeat updates for the same object, from the full-content toggle or onGlobalLayout,
            // skip this block. The check compares references, so a new object with equal fields
            // still rebuilds.
            if(this.data != data)
            {
            	if(data.tag == null)
            	{
            		txtTag.setText(null);
                    txtTagLabel.setText(null);
                    ViewTools.setViewVisibility(containerTag, View.GONE);
            	}
            	else
            	{
            		isShowTopBorder = true;
                    if (TextUtils.isEmpty(data.tag.labelData)) {
                        txtTagLabel.setText(null);
                        ViewTools.setViewVisibility(txtTagLabel, View.GONE);
                    } else {
                        // The label text is the tag label, one space, then labelData. The builder
                        // is cleared straight after, as the comment previews need it empty.
                        builder.append(data.tag.label).append(' ').append(data.tag.labelData);
                        txtTagLabel.setText(builder);
                        builder.clear();
                        ViewTools.setViewVisibility(txtTagLabel, View.VISIBLE);
                    }
                    txtTag.setText(data.tag.name);
                    ViewTools.setViewVisibility(containerTag, View.VISIBLE);
            	}
            	
            	// The bottom edge of the top gap is drawn only when some top content exists.
            	drawableTopGap.setDraw(false, false, false, isShowTopBorder);
                // With top content and a hidden user bar, the gap gets a paddingLarge bottom
                // margin. With no top content, the margin drops to 0. With top content and a
                // visible user bar, neither branch runs and the margin keeps its last value.
                // requestLayout runs only when the margin really changes.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewTopGap.getLayoutParams();
                if(isShowTopBorder && barUser.getVisibility() != View.VISIBLE && params.bottomMargin != paddingLarge)
                {
                	params.bottomMargin = paddingLarge;
                	viewTopGap.requestLayout();
                }
                else if(!isShowTopBorder && params.bottomMargin != 0)
                {
                	params.bottomMargin = 0;
                	viewTopGap.requestLayout();
                }
            }

        }
		// Stored after rendering, so the this.data != data check above compares against the
		// previous post.
		this.index = index;
		this.data = data;
		this.isPrivate = isPrivate;

		
	}

    /**
     * A comment with no reply author uses the two-marker template ($1 = author nickname, $2 =
     * content). Otherwise the three-marker template adds the reply author as $2 and moves the
     * content to $3. Example: "$1: $2" with nickname N and content C gives "N: C".
     */
    private String buildComment(ShineComment cmt)
    {
        return cmt.replyAuthor == null ? commentTemplate.replace("$1", cmt.author.getNickname())
                .replace("$2", cmt.content) : replyCommentTemplate.replace("$1",
                cmt.author.getNickname()).replace("$2", cmt.replyAuthor.getNickname()).replace("$3",
                cmt.content);
    }

    /**
     * Full mode removes the line limit. Otherwise the text is cut to MAX_CONTENT_LINES.
     */
    private void updateContentMode(boolean isFullContent)
    {
        txtContent.setMaxLines(isFullContent ? Integer.MAX_VALUE : MAX_CONTENT_LINES);
    }

    /**
     * Passed straight to the picture view, which owns the image loading.
     */
    public void setImageLoadingListener(DefaultImageLoadingListener imageLoadingListener)
    {
        this.viewPicture.setImageLoadingListener(imageLoadingListener);
    }

    /**
     * Opens the topic list only for a bound post with a topic id above 0. The span draws in
     * colorLink with no underline.
     */
    protected final ClickableSpan spanTopicClick = new ClickableSpan() {

        @Override
        public void onClick(View v)
        {
            // The click body sits between NBSEventTraceEngine enter and exit calls, so the exit
            // call runs after any navigation.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (data != null && data.topic != null && data.topic.id > 0) {
                QingyoujiListActivity.start(getContext(),
                        data.topic.id);
            }
            NBSEventTraceEngine.onClickEventExit();
        }

        @Override
        public void updateDrawState(TextPaint ds)
        {
            super.updateDrawState(ds);
            ds.setColor(colorLink);
            ds.setUnderlineText(false);
        }

    };

    /**
     * One listener for most child views. handleEvent branches on which view was clicked, compared
     * by identity against the fields set in init.
     */
    private final OnClickListener onClickListener = new SyncOnClickListener() {
        
        @Override
        public void handleEvent(View v)
        {
            if (v == viewPicture) {
                final Context context = getContext();
                // The preview needs a context, a bound post and at least one cover. It collects
                // every cover URL in order and opens the previewer at the first image.
                if (context != null && data != null && data.covers.size() != 0) {
                	
                	// The picture click is recorded twice: once through StatisticsUtil with the
                	// row index, and once as a background task carrying the post id.
                	StatisticsUtil.statistics(StatisticsBuilder.topicDetail.pic, "id", "picid",
        					index);
                    
                    ArrayList<String> imageUrls = new ArrayList<String>();
                    List<ShinePicture> tmp = data.covers;
                    for (int i = 0; i < tmp.size(); i++)
                    {
                    	imageUrls.add(tmp.get(i).url);
                    }

                    ImagePreviewsActivity.start(context, imageUrls, 0);
                	StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context.getApplicationContext(), "topic_detail", "pic", "id", data.id, index);
            		StatisticsBackstageExecutor.submitBackstageTask(builder);
                }

            } else if (v == btnShare) {
            			
            	// While the post is uploading, only a toast is shown. Otherwise a ShineEvent with
            	// arguments 2 and 3 is dispatched for this post. The share statistic below is
            	// recorded in both cases, with index -1.
            	if(data.isUploading) {
            		 BaseActivity.showToast(App.ACTIVITIES.getCurrent(), R.string.shine_publish_draft_uploading_tip, Toast.LENGTH_SHORT);
            		
            	} else {
            		
	            	
	            	ShineEvent event = new ShineEvent(2, 3, data);
	                BaseApplication.dispatchEvent(event);
            	}
                
            	Context context = getContext();
    			if(context != null) {
    				StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context.getApplicationContext(), "topic_detail", "item_share", "id", data.id, -1);
    				StatisticsBackstageExecutor.submitBackstageTask(builder);
    			}
    			
            	
            } else if (v == btnFavour) {
            	
               
            	
                if(data.isUploading) {
            		 BaseActivity.showToast(App.ACTIVITIES.getCurrent(), R.string.shine_publish_draft_uploading_tip, Toast.LENGTH_SHORT);
                } else {
            		
                	
	    			// A null App.SELF means no one is logged in: the user gets a toast and the
	    			// login screen instead of a favour.
	    			if(App.SELF == null)
	    			{
	                    final Activity host = App.ACTIVITIES.getCurrent();
	                    if (host != null) {
	                        BaseActivity.showToast(host, R.string.please_login, Toast.LENGTH_SHORT);
	                        host.startActivity(new Intent(host, LoginActivity.class));
	                    }
	    			}
	    			else if(data != null)
	    			{
						StatisticsUtil.statistics(StatisticsBuilder.topicDetail.focus);

						ShineFavour favour = null;
						User user = App.SELF;
						// A ShineFavour for the current user is built only when the post is being
						// favoured. When unfavouring it stays null in the event.
						if(!data.isFavoured && user != null)
							favour = new ShineFavour(user.getId(), user.account, user.avatarUrl);
						
						// The target state is worked out before Shine.favour is called. The event
						// goes out only if that call returns true.
						final boolean nowFavoured = !data.isFavoured;
						boolean isRequested = Shine.favour(data);
				        if(isRequested)
				        {
				            ShineFavourEvent event = new ShineFavourEvent(9, data.id, nowFavoured, favour, null);
				            BaseApplication.dispatchEvent(event);
				        }
					}
                }
            } else if (v == btnFavoursMore) {
                if (data != null) {
                    OrderActivity.startRegardsList(getContext(), 2, String.valueOf(data.id));
                }
            } else if (v == btnComment) {
            	// Uploading posts show the same toast as share and favour. Either way the comment
            	// statistic is recorded.
            	if(data.isUploading) {
            		 BaseActivity.showToast(App.ACTIVITIES.getCurrent(), R.string.shine_publish_draft_uploading_tip, Toast.LENGTH_SHORT);
            		
            	} else {
            		ShineCommentsActivity.start(getContext(),
            				data.id);
            	}
            	
            	Context context = getContext();
    			if(context != null) {
    				StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context.getApplicationContext(), "topic_detail", "comment", "id", data.id, -1);
    				StatisticsBackstageExecutor.submitBackstageTask(builder);
    			}
                
            } else if (v == btnAllComments || v == txtComments[0] || v == txtComments[1]) {
                // The all-comments button and both preview lines all open the full comment screen
                // for the post.
                ShineCommentsActivity.start(v.getContext(), data.id);
            } else if (v == btnFullContent) {
                // The expanded flag lives on the post, not on the view, so it comes back whenever
                // the same post is bound again. update then applies it through updateContentMode.
                data.isFullMode = !data.isFullMode;
                update(index, data, isPrivate);
            } else if (v == btnLocation && data.locationId > 0) {
                //目的地点击事件
            	StatisticsUtil.statistics(StatisticsBuilder.topicDetail.location, "id", "destId",
						index);
                
                
                ShineUtil.jumpToLoc(getContext(), data.locationType, data.locationId);
            }

        }
    };

    /**
     * Handles the avatar slots, the "more" button and the delete button, all of which init wires
     * to this listener.
     */
    private final OnClickListener onFavourClickListener = new SyncOnClickListener() {
        
        @Override
        public void handleEvent(View v)
        {
            final Context context = v.getContext();
            if (v == btnFavoursMore) {
                if (data != null) {
                    OrderActivity.startRegardsList(getContext(), 2, String.valueOf(data.id));
                }
            } else if(v == btnDel)
            {
            	// Deletion is left to the adapter's listener. With no listener set, the click does
            	// nothing.
            	if(imageDelListener != null)
            	{
            		imageDelListener.onDelImage(data);
            	}
            }  else {
                // Only slots holding a ShineFavour tag open a profile. Slots that update cleared
                // have a null tag, which fails instanceof.
                final Object tag = v.getTag();
                if (tag != null && tag instanceof ShineFavour) {
                    ShineFavour itemData = (ShineFavour) tag;
                    UserProfileActivity.start(context, itemData.id);
                }
            }

        }
    };

    /**
     * Set through setImageDelListener and read only when the delete button is clicked.
     */
    private QingyoujiListAdapter.ImageDelListener imageDelListener;
    private View btnDel;

	/**
	 * Measures the content once it has been laid out. While data.lines is -1 the text is shown
	 * with no line limit; if it then wraps past MAX_CONTENT_LINES, the real count is stored and
	 * update() runs again. That second pass collapses the text to six lines and shows the "full
	 * content" button. Content of six lines or fewer leaves lines at -1, so it stays unlimited
	 * with no button. The listener stays registered while attached, so the lines == -1 check keeps
	 * this from running more than once per post.
	 */
	@Override
	public void onGlobalLayout() 
	{
		if(data != null && !TextUtils.isEmpty(data.content))
		{
			// Before the text has a layout, getLineCount returns 0 and fails the check. While
			// data.lines is -1 no limit is set, so the count is the true wrapped length.
			int lines = txtContent.getLineCount();
			if (lines > MAX_CONTENT_LINES && data.lines == -1)
			{
				data.lines = lines;
				update(index, data, isPrivate);
			}
		}
	}

	/**
	 * Null is allowed. The delete button then has no effect.
	 */
	public void setImageDelListener(QingyoujiListAdapter.ImageDelListener imageDelListener) {
		
		this.imageDelListener = imageDelListener;
	}
}
