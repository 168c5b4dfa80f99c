/*
 * Builds a recommended-topic list row entirely in code. The row has a cover image on the right, a
 * bold title of up to two lines to its left, and a bottom line with a round member avatar, a name
 * and a view count. init creates the children once and links them through RelativeLayout rules
 * using the ids cover, title, avatar, number and name. update then fills them from a
 * RecommendTopicData and stores the statistics arguments. A click opens a web topic page for type
 * 1 or a list screen for type 2, then submits a statistics task with the values from the latest
 * update. A click before any update, or after updates with only null data, does nothing.
 */
package com.ixrivel.travel.recommend.topic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.topic.list.QingyoujiListActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.webbrowser.WebBrowserTopicActivity;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZBoldTextView;
import elmevan.widget.HSZTextView;

public class RecommendTopicItemView extends RelativeLayout
{
    /**
     * Kept as a field because update reuses it for the name's margins when no avatar is shown.
     */
    private int paddingSuper;
    
    private DisplayImageOptions coverOptions;
    private DisplayImageOptions avatarOptions;
    
    private ImageView imgCover;
    private TextView txtTitle;
    private ImageView imgAvatar;
    private TextView txtName;
    private TextView txtScanNum;
    
    /**
     * data and the four statistics values below are set together in update and read only by the
     * click listener.
     */
    private RecommendTopicData data;
    private String viewType;
    private String type;
    private Object name;
    private Object value;
    
    private final View.OnClickListener clickListener = new SyncOnClickListener()
    {
        
        @Override
        public void handleEvent(View v)
        {
            Context context = getContext();
            if (context != null && RecommendTopicItemView.this.data != null)
            {
                // For type 1, the web topic browser is opened with the topic's title, url and id.
                // For type 2, id must be a decimal integer, because Integer.parseInt throws
                // otherwise. Any other type opens nothing but still records statistics.
                if (data.type == 1)
                {
                    WebBrowserTopicActivity.start(context, RecommendTopicItemView.this.data.title,
                        RecommendTopicItemView.this.data.url, RecommendTopicItemView.this.data.id, null);
                }
                else if(data.type == 2)
                {
                    QingyoujiListActivity.start(context, Integer.parseInt(RecommendTopicItemView.this.data.id));
                }

                // Statistics are submitted on every click that has data, whatever the type.
                // viewType, type, name and value are exactly what the last update passed in.
                StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context.getApplicationContext(), viewType, type, name, value, -1);
                StatisticsBackstageExecutor.submitBackstageTask(builder);
            }
        }
    };
    
    public RecommendTopicItemView(Context context)
    {
        super(context);
        init(context);
    }
    
    public RecommendTopicItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }
    
    public RecommendTopicItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }
    
    @SuppressWarnings("deprecation")
    private void init(Context context)
    {
        Resources resource = getResources();
        int paddingMicro = resource.getDimensionPixelSize(R.dimen.padding_small);
        int paddingLarge = resource.getDimensionPixelSize(R.dimen.padding_large);
        this.paddingSuper = resource.getDimensionPixelSize(R.dimen.padding_super);
        
        // 尺寸
        int imgCoverSize = resource.getDimensionPixelSize(R.dimen.avatar_large) + paddingMicro;
        // The cover keeps a 222:170 aspect ratio, with height as the base. For example, a height
        // of 170 px gives a width of 170 * 222 / 170 = 222 px. Multiplying before dividing keeps
        // integer truncation to a single step.
        int imgCoverWidth = imgCoverSize * 222 / 170;
        int imgAvatarSize = resource.getDimensionPixelSize(R.dimen.avatar_size_small_micro);
        
        // Text
        int txtSizeMedium = resource.getDimensionPixelSize(R.dimen.text_medium);
        int txtSizeSmall = resource.getDimensionPixelSize(R.dimen.account_text_small);
        
        int txtColorBlack = resource.getColor(R.color.text_black_grey);
        int txtColorGrey = resource.getColor(R.color.text_grey_dark);
        
        // image options
        this.coverOptions = App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS;
        // The rounded radius is half the avatar size, so the default square bitmap draws as a
        // circle. The same bitmap serves as the loading, empty-URI and failure placeholder,
        // matching the circular look of loaded avatars.
        RoundedDrawable drawableRounded = new RoundedDrawable(NBSBitmapFactoryInstrumentation.decodeResource(resource, R.drawable.default_square_small), imgAvatarSize / 2, 0);
        // The displayer uses the same half-size radius as the placeholder so both shapes match.
        // RGB_565 stores no alpha and uses half the memory of ARGB_8888. EXACTLY_STRETCHED scales
        // the image to the exact target size.
        this.avatarOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(0)
            .displayer(new RoundedBitmapDisplayer(imgAvatarSize / 2)).showImageForEmptyUri(drawableRounded)
            .showImageOnFail(drawableRounded).showImageOnLoading(drawableRounded).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
        
        // 开始添加控件
        setPadding(this.paddingSuper, paddingLarge, this.paddingSuper, paddingLarge);
        
        // The cover is added first and pinned to the right edge, because the title, view count
        // and, through the avatar, the name all position themselves against R.id.cover.
        LayoutParams lp = new LayoutParams(imgCoverWidth, imgCoverSize);
        lp.addRule(ALIGN_PARENT_RIGHT);
        this.imgCover = new ImageView(context);
        this.imgCover.setId(R.id.cover);
        this.imgCover.setScaleType(ScaleType.CENTER_CROP);
        addView(this.imgCover, lp);
        
        // The title fills the space from the parent's left edge to the cover's left edge. Its top
        // aligns with the cover's top, pushed down by half the large padding.
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_TOP, R.id.cover);
        lp.addRule(LEFT_OF, R.id.cover);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.setMargins(0, paddingLarge / 2, paddingLarge, 0);
        this.txtTitle = new HSZBoldTextView(context);
        this.txtTitle.setId(R.id.title);
        this.txtTitle.setMaxLines(2);
        this.txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeMedium);
        this.txtTitle.setTextColor(txtColorBlack);
        this.txtTitle.setEllipsize(TruncateAt.END);
        
        this.txtTitle.setLineSpacing(0, 1.2f);
        
        addView(this.txtTitle, lp);
        
        // The avatar sits at the bottom-left, its bottom aligned with the cover's bottom, so the
        // bottom line sits level with the lower edge of the cover.
        lp = new LayoutParams(imgAvatarSize, imgAvatarSize);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(ALIGN_BOTTOM, R.id.cover);
        lp.setMargins(0, 0, paddingMicro, paddingMicro);
        this.imgAvatar = new ImageView(context);
        this.imgAvatar.setId(R.id.avatar);
        this.imgAvatar.setScaleType(ScaleType.CENTER_CROP);
        addView(this.imgAvatar, lp);
        
        // The view count sits just left of the cover and shares the avatar's top and height. Its
        // centred text therefore lines up vertically with the name and avatar.
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, imgAvatarSize);
        lp.addRule(LEFT_OF, R.id.cover);
        lp.addRule(ALIGN_TOP, R.id.avatar);
        lp.setMargins(0, 0, paddingLarge, 0);
        this.txtScanNum = new HSZTextView(context);
        this.txtScanNum.setId(R.id.number);
        this.txtScanNum.setSingleLine();
        this.txtScanNum.setGravity(Gravity.CENTER_VERTICAL);
        this.txtScanNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeSmall);
        this.txtScanNum.setTextColor(txtColorGrey);
        this.txtScanNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_views, 0, 0, 0);
        this.txtScanNum.setCompoundDrawablePadding(paddingMicro);
        addView(this.txtScanNum, lp);
        
        // The name stretches between the avatar and the view count. update replaces its RIGHT_OF
        // rule and margins depending on whether an avatar is shown, so these rules are only the
        // starting state.
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, imgAvatarSize);
        lp.addRule(RIGHT_OF, R.id.avatar);
        lp.addRule(LEFT_OF, R.id.number);
        lp.addRule(ALIGN_TOP, R.id.avatar);
        lp.addRule(ALIGN_BOTTOM, R.id.avatar);
        this.txtName = new HSZTextView(context);
        this.txtName.setId(R.id.name);
        this.txtName.setGravity(Gravity.CENTER_VERTICAL);
        this.txtName.setSingleLine();
        this.txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeSmall);
        this.txtName.setTextColor(txtColorBlack);
        addView(this.txtName, lp);
        
        setOnClickListener(this.clickListener);
    }
    
    /**
     * Null data is ignored, so the row keeps its earlier content and click target. Otherwise every
     * child is rewritten, which lets the same view be updated again for another topic.
     */
    public void update(RecommendTopicData data, String viewType, String type, Object name, Object value)
    {
        if (data != null)
        {
            this.data = data;
            this.viewType = viewType;
            this.type = type;
            this.name = name;
            this.value = value;
            
            ImageLoader.getInstance().displayImage(data.coverUrl, this.imgCover, this.coverOptions);
            
            this.txtTitle.setText(data.title);
            
            // With no member, the avatar is made INVISIBLE rather than GONE. The name is hidden
            // too when there is no author name.
            if (data.memberId == 0)
            {
                ViewTools.setViewVisibility(this.imgAvatar, View.INVISIBLE);
                
                if (TextUtils.isEmpty(data.memberName))
                {
                    ViewTools.setViewVisibility(this.txtName, View.INVISIBLE);
                }
                else
                {
                    ViewTools.setViewVisibility(this.txtName, View.VISIBLE);
                    
                    LayoutParams lp = (LayoutParams) this.txtName.getLayoutParams();
                    // An anchor of 0 clears the RIGHT_OF rule, so the name starts at the parent's
                    // left edge. It is indented by paddingSuper and lifted by half of it.
                    lp.addRule(RIGHT_OF, 0);
                    lp.setMargins(this.paddingSuper, 0, 0, this.paddingSuper / 2);
                    this.txtName.setLayoutParams(lp);
                    
                    this.txtName.setText(data.memberName);
                }
            }
            else
            {
                ViewTools.setViewVisibility(this.imgAvatar, View.VISIBLE);
                ViewTools.setViewVisibility(this.txtName, View.VISIBLE);
                
                // This branch restores the avatar anchor and zero margins. Without it, an earlier
                // update for a memberless topic would leave the name misplaced.
                LayoutParams lp = (LayoutParams) this.txtName.getLayoutParams();
                lp.addRule(RIGHT_OF, R.id.avatar);
                lp.setMargins(0, 0, 0, 0);
                this.txtName.setLayoutParams(lp);
                
                ImageLoader.getInstance().displayImage(data.memberAvatar, this.imgAvatar, this.avatarOptions);
                this.txtName.setText(data.memberName);
            }
            
            // Counts of zero or below hide the view count with GONE. Positive counts are shown as
            // plain decimal text beside the views icon.
            if (data.scanNum > 0)
            {
                ViewTools.setViewVisibility(this.txtScanNum, View.VISIBLE);
                this.txtScanNum.setText(String.valueOf(data.scanNum));
            }
            else
            {
                ViewTools.setViewVisibility(txtScanNum, View.GONE);
            }
        }
    }
}
