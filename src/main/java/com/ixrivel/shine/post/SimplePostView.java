/*
 * Renders one post as a vertical card with a user and update-time header, a divider, the text body
 * and a cover image, followed by favour, comment and share buttons. init inflates
 * R.layout.post_item and takes the first four children by position, so the layout's child order is
 * part of the contract. update fills every part from a Post and keeps it in data for the click
 * handlers. onClick acts on data only when the host is a BaseActivity that isn't destroyed, and
 * the comment and share paths also record statistics tagged with the type passed to update.
 */
package com.ixrivel.shine.post;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.shine.UserUpdateTimeView;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.ShineSingleActivity;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.drawable.VerticalCenterImageSpan;
import elmevan.system.BaseActivity;
import elmevan.util.DefaultImageLoadingListener;
import elmevan.util.ImageTools;
import elmevan.util.ViewTools;

import java.io.File;

public class SimplePostView extends LinearLayout implements View.OnClickListener {
    
    protected UserUpdateTimeView viewUpdateAt;
    protected View viewDivider;
    protected TextView txtContent;
    protected CountPostTextImageView viewCover;
    protected Button btnFavour;
    protected Button btnComment;
    protected Button btnShare;
    
    /**
     * Icon spans made once in init and reused on each update, each drawn over the placeholder
     * first character of a button label; the two favour spans are swapped according to isFavoured.
     */
    protected VerticalCenterImageSpan spanFavourIcon;
    protected VerticalCenterImageSpan spanFavuredIcon;
    protected VerticalCenterImageSpan spanCommentIcon;
    protected VerticalCenterImageSpan spanShareIcon;
    
    /**
     * The post last passed to update; onClick does nothing while it is still null.
     */
    protected Post data;
    /**
     * Type from update, forwarded into statistics and used by the share click to choose between
     * "share" and "item_share".
     */
    private String viewType;
    
    /**
     * Copies the trimmed body text to the clipboard and shows a toast, but only when the host
     * context is a BaseActivity that isn't destroyed; returning false reports the long click as
     * not consumed.
     */
    private final OnLongClickListener onLongClickListener = new OnLongClickListener() {
        
        @Override
        public boolean onLongClick(View v) {
            Context context = getContext();
            if (context instanceof BaseActivity) {
                context = (BaseActivity) context;
            } else {
                context = null;
            }
            if (context != null && !((BaseActivity) context).isDestroy()) {
                ClipboardManager cmb = (ClipboardManager) ((BaseActivity) context).getSystemService(Context.CLIPBOARD_SERVICE);
                CharSequence text = txtContent.getText().toString().trim();
                cmb.setPrimaryClip(ClipData.newPlainText(null, text));
                BaseActivity.showToast((BaseActivity) context, ((BaseActivity) context).getResources().getString(R.string.copy_content_success), Toast.LENGTH_SHORT);
            }
            return false;
        }
    };
    
    public SimplePostView(Context context) {
        super(context, null, 0);
        init(context);
    }
    
    public SimplePostView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }
    
    public SimplePostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * Shared by all three constructors and assigns every view field, so nothing else here works
     * before it has run.
     */
    protected void init(Context context) {
        Resources res = getResources();
        
        spanFavourIcon = new VerticalCenterImageSpan(context, R.drawable.icon_favour_small1);
        spanFavuredIcon = new VerticalCenterImageSpan(context, R.drawable.icon_favoured_small1);
        spanCommentIcon = new VerticalCenterImageSpan(context, R.drawable.icon_edit_small);
        spanShareIcon = new VerticalCenterImageSpan(context, R.drawable.icon_share4);
        
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this with attachToRoot true makes the layout's views direct children of
        // this LinearLayout, which the getChildAt lookups below depend on.
        layoutInflater.inflate(R.layout.post_item, this, true);
        
        setOrientation(LinearLayout.VERTICAL);
        
        setBackgroundResource(R.drawable.rect_white_bg_grey_border);
        
        // Children 0 to 3 are fetched by index and cast, so reordering the first four children of
        // post_item breaks these casts; the buttons are found by id instead.
        viewUpdateAt = (UserUpdateTimeView) getChildAt(0);
        viewDivider = getChildAt(1);
        
        txtContent = (TextView) getChildAt(2);
        txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_small));
        txtContent.setTextColor(res.getColor(R.color.text_black));
        txtContent.setOnLongClickListener(onLongClickListener);
        
        viewCover = (CountPostTextImageView) getChildAt(3);
        viewCover.isClickable = true;
        viewCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        TextView txt = viewCover.getTextView();
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
        // The overlay text on the cover is opaque white (ARGB 0xffffffff).
        txt.setTextColor(0xffffffff);
        
        btnFavour = (Button) findViewById(R.id.favour);
        btnFavour.setOnClickListener(this);
        
        btnComment = (Button) findViewById(R.id.comment);
        btnComment.setOnClickListener(this);
        
        btnShare = (Button) findViewById(R.id.share);
        btnShare.setOnClickListener(this);
    }
    
    /**
     * Propagates the state to the header, the cover and the three buttons; the body text and
     * divider are left unchanged.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        
        viewUpdateAt.setEnabled(enabled);
        viewCover.setEnabled(enabled);
        btnFavour.setEnabled(enabled);
        btnComment.setEnabled(enabled);
        btnShare.setEnabled(enabled);
    }
    
    public void setDisplayImageOptions(DisplayImageOptions coverOptions, DisplayImageOptions updateAtOptions) {
        viewCover.setDisplayImageOptions(coverOptions);
        viewUpdateAt.setDisplayImageOptions(updateAtOptions);
    }
    
    /**
     * 设置封面的大小
     * @param width
     * @param height
     */
    public void setCoverImageSize(int width, int height) {
        // The cast relies on viewCover holding LinearLayout params from inflation into this
        // LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewCover.getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        viewCover.setLayoutParams(lp);
        
        // The cover view is also given the size directly, in addition to its layout params.
        viewCover.setImageSize(width, height);
    }
    
    /**
     * Keeps the cover's current width and derives its height from the image's aspect ratio, taking
     * the ratio first from the size stored on the post, then from the bounds of the cached file
     * for the first cover. E.g. width 600 with a 1200x900 image gives 600*900/1200 = 450 in
     * integer math; multiplying before dividing keeps the truncation to the last step.
     */
    public void setCoverSize(Post post) {
        if (post != null) {
            File file = ImageLoader.getInstance().getDiskCache().get(post.getFirstCover());
            ViewGroup.LayoutParams params = viewCover.getLayoutParams();
            if (post.firstCoverWidth>0 && post.firstCoverHeight>0) {
                params.height = (params.width * post.firstCoverHeight) / post.firstCoverWidth;
            } else if (file != null && file.exists()) {
                BitmapFactory.Options options = ImageTools.getImageSize(file.getAbsolutePath());
                params.height = (params.width * options.outHeight) / options.outWidth;
            } else {
                // With no known size the height becomes WRAP_CONTENT, a negative constant, and
                // that same value is what setImageSize receives below.
                params.height = LayoutParams.WRAP_CONTENT;
            }
            viewCover.setImageSize(params.width, params.height);
            viewCover.setLayoutParams(params);
        }
    }
    
    /**
     * Stores the post and type for onClick, refreshes cover, header and body, then rebuilds the
     * three button labels one after another with the shared builder.
     */
    public void update(final Post post, final String type, boolean isLastItem) {
        data = post;
        viewType = type;
        
        // 封面图
        viewCover.update(post);
        
        // 用户及更新时间
        updateUpdateAt(post);
        
        // 点评内容
        updateContentView(post);
        
        // 赞
        builder.append('I').append(' ').append(String.valueOf(post.totalFavours==0 ? getResources().getString(R.string.favour) : post.totalFavours));
        // Each label is 'I', a space, then the count, or the plain word when the count is zero;
        // the span over index 0..1 draws the icon in place of the 'I', so 12 favours shows as
        // icon, space, 12.
        if (post.isFavoured) {
            builder.setSpan(spanFavuredIcon, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            builder.setSpan(spanFavourIcon, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        btnFavour.setText(builder);
        // Clearing both text and spans resets the shared builder so the next label again starts at
        // index 0 and the span offsets stay valid.
        builder.clear();
        builder.clearSpans();
        
        // 评论
        builder.append('I').append(' ').append(String.valueOf(post.totalComments==0 ? getResources().getString(R.string.comment) : post.totalComments));
        // Same scheme as the favour label, with the comment icon and total.
        builder.setSpan(spanCommentIcon, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        btnComment.setText(builder);
        builder.clear();
        builder.clearSpans();
        
        // 分享
        builder.append('I').append(' ').append(getResources().getString(R.string.share));
        // The share label never shows a count, only the fixed word.
        builder.setSpan(spanShareIcon, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        btnShare.setText(builder);
        builder.clear();
        builder.clearSpans();
    }
    
    protected void updateUpdateAt(final Post post) {
        viewUpdateAt.update(post);
    }
    
    /**
     * Null or empty content hides both the body and the divider; otherwise both are shown again,
     * which matters when a recycled view switches between posts.
     */
    protected void updateContentView(final Post post) {
        if (TextUtils.isEmpty(post.content)) {
            txtContent.setText(null);
            ViewTools.setViewVisibility(txtContent, View.GONE);
            ViewTools.setViewVisibility(viewDivider, View.GONE);
        } else {
            txtContent.setText(post.content);
            ViewTools.setViewVisibility(txtContent, View.VISIBLE);
            ViewTools.setViewVisibility(viewDivider, View.VISIBLE);
        }
    }
    
    /**
     * This and the following methods pass straight through to the cover view.
     */
    public DefaultImageLoadingListener getImageLoadingListener() {
        return viewCover.getImageLoadingListener();
    }
    
    public void setImageLoadingListener(DefaultImageLoadingListener imageLoadingListener) {
        viewCover.setImageLoadingListener(imageLoadingListener);
    }
    
    public void setImageVisibility(int visibility) {
        viewCover.setImageVisibility(visibility);
    }
    
    public void setProgressVisibility(int visibility) {
        viewCover.setProgressVisibility(visibility);
    }
    
    public void createProgressView(int width, int height) {
        viewCover.createProgressView(width, height);
    }
    
    public void setCoverBackgroundResource(int resid) {
        viewCover.setBackgroundResource(resid);
    }
    
    /**
     * Scratch builder shared by the three labels in update and emptied after each one.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    
    /**
     * Dispatches by comparing the clicked view with each button. Favour hands the post to
     * Post.favour; comment opens ShineSingleActivity with the post id and logs "comment"; share
     * broadcasts the post under a fixed action and logs "share" when viewType is "shine_home",
     * otherwise "item_share".
     */
    @Override
    public void onClick(View view) {
        // The click is traced before the guard below, so it is recorded even when no action
        // follows.
        NBSEventTrace.onClickEvent(view);
        Context context = getContext();
        if (context instanceof BaseActivity) {
            context = (BaseActivity) context;
        } else {
            context = null;
        }
        if (data != null && context != null && !((BaseActivity) context).isDestroy()) {
            if (view == btnFavour) {
                Post.favour((BaseActivity) context, data);
            } else if (view == btnComment) {
                ShineSingleActivity.start(getContext(), data.id);
                App.backstage.addStatistics(statistics(context, viewType, "comment", data.id));
            } else if (view == btnShare) {
                Intent intent = App.createNotifyIntent("com.ixrivel.shine.post.ActionView.Share");
                intent.putExtra("data", data);
                App.broadcast.sendBroadcast(intent);
                App.backstage.addStatistics(statistics(context, viewType, "shine_home".equals(viewType) ? "share" : "item_share", data.id));
            }
        }
    }
    
    /**
     * Builds a statistics entry keyed by "id" with the given id; the trailing -1 is passed through
     * unchanged.
     */
    public StatisticsBuilder statistics(Context context, String viewType, String type, Object id) {
        return App.backstage.statistics.statistics(context, viewType, type, "id", id, -1);
    }
    
}
