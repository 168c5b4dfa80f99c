/*
 * Builds a list item made of a wide cover picture, a white info bar under it and a grey divider
 * below that. initResources works out sizes, colours, text spans and the avatar loading options;
 * createViews reads those fields, so initResources must have run first. createViews then builds
 * the bar: a round avatar, a name, a price and two icon labels. It also lays a transparent down
 * arrow over the bottom of the picture. update(Object) picks which bar parts to show from the
 * item's type and stores the item in data, and the click listener later reads data to open a
 * screen for that type and, if asked, to log a statistic.
 */
package com.ixrivel.travel.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.index.IndexItem;
import com.ixrivel.travel.journey.JourneyDetailActivity;
import com.ixrivel.travel.rn.OrderActivity;
import com.ixrivel.travel.shine.topic.list.QingyoujiListActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.webbrowser.WebBrowserActivity;
import com.ixrivel.travel.webbrowser.WebBrowserTopicActivity;
import com.ixrivel.travel.widget.AbsPictureTitleView;

import elmevan.drawable.TransparentDownArrowDrawable;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

public class MultiplePictureTitleView extends AbsPictureTitleView {
    
    /**
     * White bar under the picture, sized multipleBarWidth by multipleBarHeight, that holds the
     * avatar, name, price and labels.
     */
    protected RelativeLayout barMultiple;
    /** 多功能条宽度 */
    protected int multipleBarWidth;
    /** 多功能条高度 */
    protected int multipleBarHeight;
    /**
     * Round creator avatar at the bar's left, loaded with circlePicOptions; its id is the anchor
     * that places txtCirclePic.
     */
    protected ImageView imgCirclePic;
    /** 圆形图片尺寸 */
    protected int circlePicSize;
    /**
     * Creator name to the right of the avatar: the raw name when the creator id is above zero,
     * otherwise the name put into byTmplate.
     */
    protected TextView txtCirclePic;
    /** 文字尺寸 */
    protected int circlePicTextSize;
    /** 文字颜色 */
    protected int circlePicTextColor;
    /** 圆形图片与文字间距 */
    protected int circlePicTextPadding;
    /** 圆形图片加载选项 */
    protected DisplayImageOptions circlePicOptions;
    /** 标签1 */
    protected TextView txtLabel1;
    /** 标签2 */
    protected TextView txtLabel2;
    /**
     * Price text on the right of the bar, built as spans in builder and shown only for type 4
     * items.
     */
    protected TextView txtCost;
    protected int costTextColor;
    protected int costTextSize;
    /** 货币符号文字尺寸 */
    protected int currencySymbolTextSize;
    protected int originalCostTextSize;
    protected int originalCostTextColor;
    /** 原价标签文字 */
    protected String originalCostLabel;
    /**
     * These spans are made once and reused on every bind; update detaches them with clearSpans
     * after each use.
     */
    protected AbsoluteSizeSpan spanCurrency;
    protected ForegroundColorSpan spanOriginalCost;
    protected AbsoluteSizeSpan spanOriginalCostSize;
    protected final StrikethroughSpan spanOriginalCostStrikethrough = new StrikethroughSpan();
    /** 价格文字构建器 */
    protected final SpannableStringBuilder builder = new SpannableStringBuilder();
    /** 标签文字尺寸 */
    protected int labelTextSize;
    /** 标签文字颜色 */
    protected int labelTextColor;
    /** 标签图片与文字间距 */
    protected int labelIconPadding;
    /**
     * Divider under the bar, hidden by update(Object, int, int) for the last item of the list.
     */
    protected View viewBottomDivider;
    protected int bottomDividerColor;
    protected int bottomDividerHeight;
    /** 数据 */
    protected IndexItem data;
    /**
     * Template whose "$1" is replaced by the creator name when the creator id is not above zero.
     */
    protected String byTmplate;
    /**
     * List position sent with the click statistic; stays -1 until the caller sets it.
     */
    public int index = -1;
    /**
     * A click statistic is sent only when this is above zero.
     */
    public int viewTypeCode;
    
    public MultiplePictureTitleView(Context context) {
        super(context);
        // Field initialisers run after super(...) returns, so onClickListener is already set when
        // this line runs; the same holds in all three constructors.
        setOnClickListener(onClickListener);
    }
    
    public MultiplePictureTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(onClickListener);
    }
    
    public MultiplePictureTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(onClickListener);
    }
    
    @Override
    protected void initResources(Context context) {
        // The base call comes first, so the picWidth and picHeight set below replace any values it
        // gave.
        super.initResources(context);
        Resources res = context.getResources();
        byTmplate = res.getString(R.string.by_tmplate);
        picWidth = res.getDisplayMetrics().widthPixels;
        // The cover is as wide as the screen with a 340:640 ratio, the same as getCoverSize; for a
        // 1080 px wide screen the height is 1080*340/640 = 573, because integer division drops the
        // .75.
        picHeight = (picWidth * 340) / 640;
        multipleBarWidth = picWidth;
        multipleBarHeight = res.getDimensionPixelSize(R.dimen.common_multiple_bar_height);
        circlePicSize = res.getDimensionPixelSize(R.dimen.avatar_size_micro);
        circlePicTextSize = res.getDimensionPixelSize(R.dimen.text_pretty);
        circlePicTextColor = res.getColor(R.color.text_grey_dark);
        circlePicTextPadding = res.getDimensionPixelSize(R.dimen.padding_default);
        // A radius of half the avatar size makes the rounded displayer draw a full circle.
        int radiusAvatar = circlePicSize / 2;
        // The placeholder is decoded once and rounded with the same radius, then used for an empty
        // URL, a failed load and while loading.
        RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small), radiusAvatar, 0);
        circlePicOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(radiusAvatar)).showImageForEmptyUri(drawableRounded)
                .showImageOnFail(drawableRounded).showImageOnLoading(drawableRounded).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        costTextColor = res.getColor(R.color.main);
        costTextSize = res.getDimensionPixelSize(R.dimen.text_medium);
        currencySymbolTextSize = res.getDimensionPixelSize(R.dimen.text_small);
        originalCostTextSize = res.getDimensionPixelSize(R.dimen.text_small);
        originalCostTextColor = res.getColor(R.color.text_grey_dark);
        // Span sizes are absolute pixels, matching the pixel text sizes used for the views.
        spanCurrency = new AbsoluteSizeSpan(currencySymbolTextSize);
        spanOriginalCostSize = new AbsoluteSizeSpan(originalCostTextSize);
        spanOriginalCost = new ForegroundColorSpan(originalCostTextColor);
        originalCostLabel = res.getString(R.string.original_cost);
        labelTextSize = res.getDimensionPixelSize(R.dimen.text_pretty);
        labelTextColor = res.getColor(R.color.text_grey_dark);
        labelIconPadding = res.getDimensionPixelSize(R.dimen.padding_micro);
        bottomDividerColor = res.getColor(R.color.grey_lv6);
        bottomDividerHeight = res.getDimensionPixelSize(R.dimen.padding_large);
    }
    
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void createViews(Context context) {
        super.createViews(context);
        barMultiple = new RelativeLayout(context);
        barMultiple.setBackgroundResource(R.color.white);
        addView(barMultiple, multipleBarWidth, multipleBarHeight);
        // The avatar is a circlePicSize square, centred vertically and inset paddingHorizontal
        // from the left edge.
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(circlePicSize, circlePicSize);
        barParams.addRule(RelativeLayout.CENTER_VERTICAL);
        barParams.leftMargin = paddingHorizontal;
        imgCirclePic = new ImageView(context);
        imgCirclePic.setId(R.id.circle_pic);
        barMultiple.addView(imgCirclePic, barParams);
        barParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        barParams.addRule(RelativeLayout.CENTER_VERTICAL);
        barParams.addRule(RelativeLayout.RIGHT_OF, R.id.circle_pic);
        barParams.leftMargin = circlePicTextPadding;
        txtCirclePic = new HSZTextView(context);
        txtCirclePic.setTextSize(TypedValue.COMPLEX_UNIT_PX, circlePicTextSize);
        txtCirclePic.setTextColor(circlePicTextColor);
        barMultiple.addView(txtCirclePic, barParams);
        // The price and label1 both take ALIGN_PARENT_RIGHT with the same margin, so they share
        // one spot. For types 1 to 4, update hides the price whenever it may show labels, and
        // hides both labels for type 4.
        barParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        barParams.addRule(RelativeLayout.CENTER_VERTICAL);
        barParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        barParams.rightMargin = paddingHorizontal;
        txtCost = new HSZTextView(context);
        txtCost.setTextSize(TypedValue.COMPLEX_UNIT_PX, costTextSize);
        txtCost.setTextColor(costTextColor);
        barMultiple.addView(txtCost, barParams);
        barParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        barParams.addRule(RelativeLayout.CENTER_VERTICAL);
        barParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        barParams.rightMargin = paddingHorizontal;
        txtLabel1 = new HSZTextView(context);
        txtLabel1.setId(R.id.label1);
        txtLabel1.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        txtLabel1.setTextColor(labelTextColor);
        txtLabel1.setCompoundDrawablePadding(labelIconPadding);
        barMultiple.addView(txtLabel1, barParams);
        barParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        barParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // label2 sits to the left of label1, found through the label1 id.
        barParams.addRule(RelativeLayout.LEFT_OF, R.id.label1);
        barParams.rightMargin = paddingHorizontal;
        txtLabel2 = new HSZTextView(context);
        txtLabel2.setId(R.id.label2);
        txtLabel2.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        txtLabel2.setTextColor(labelTextColor);
        txtLabel2.setCompoundDrawablePadding(labelIconPadding);
        barMultiple.addView(txtLabel2, barParams);
        // The divider is as wide as the picture and bottomDividerHeight tall.
        viewBottomDivider = new View(context);
        viewBottomDivider.setBackgroundColor(bottomDividerColor);
        addView(viewBottomDivider, picWidth, bottomDividerHeight);
        Resources res = context.getResources();
        TransparentDownArrowDrawable.TransparentDownArrowState state = new TransparentDownArrowDrawable.TransparentDownArrowState();
        state.arrowStart = res.getDimensionPixelSize(R.dimen.down_arrow_drawable_default_start);
        state.arrowWidth = res.getDimensionPixelSize(R.dimen.down_arrow_drawable_default_width);
        state.arrowHeight = res.getDimensionPixelSize(R.dimen.down_arrow_drawable_default_height);
        state.arrowOffset = res.getDimensionPixelSize(R.dimen.down_arrow_drawable_default_offset);
        View viewArrowDown = new View(context);
        // setBackground exists only from API 16; older devices fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewArrowDown.setBackground(new TransparentDownArrowDrawable(state));
        } else {
            viewArrowDown.setBackgroundDrawable(new TransparentDownArrowDrawable(state));
        }
        // The arrow is laid over the picture with FrameLayout params, full width and arrowHeight
        // tall, pinned to the bottom.
        img.addView(viewArrowDown, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, state.arrowHeight, Gravity.BOTTOM));
    }
    
    /**
     * Binds the item, then hides the divider only for the last position. For example, with count 5
     * the divider is GONE at index 4 and VISIBLE at indexes 0 to 3.
     */
    public void update(Object data, int index, int count) {
        update(data);
        ViewTools.setViewVisibility(viewBottomDivider, index == count - 1 ? View.GONE : View.VISIBLE);
    }
    
    // 1、5--标题--创建者--浏览数 2--标题--创建者--图片数--浏览数 3--标题--创建者--目的地 4--标题--售价--原价
    @Override
    public void update(Object data) {
        // The cast is unchecked, so any object other than an IndexItem throws ClassCastException.
        // Types 1, 2 and 3 fill the creator row and labels, and type 4 fills only the price. Any
        // other type updates just the title and picture and leaves the bar as the last bind set
        // it.
        IndexItem i = (IndexItem) data;
        txtTitle.setText(i.title);
        if (i.type == 1 || i.type == 5) {
            // A null creator goes through the empty branches of updateCircleImageGroupView, which
            // clear and hide both the avatar and the name.
            if (i.creator == null) {
                updateCircleImageGroupView(null, null, 0);
            } else {
                updateCircleImageGroupView(i.creator.avatarUrl, i.creator.nickname, i.creator.id);
            }
            // The view count is shown only when it is above zero.
            if (i.viewsTotal > 0) {
                txtLabel1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_views, 0, 0, 0);
                txtLabel1.setText(String.valueOf(i.viewsTotal));
                ViewTools.setViewVisibility(txtLabel1, View.VISIBLE);
            } else {
                ViewTools.setViewVisibility(txtLabel1, View.GONE);
            }
            ViewTools.setViewVisibility(txtLabel2, View.GONE);
            ViewTools.setViewVisibility(txtCost, View.GONE);
        } else if (i.type == 2) {
            if (i.creator == null) {
                updateCircleImageGroupView(null, null, 0);
            } else {
                updateCircleImageGroupView(i.creator.avatarUrl, i.creator.nickname, i.creator.id);
            }
            // For type 2 the picture count is always shown, even when it is 0.
            txtLabel1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pic, 0, 0, 0);
            txtLabel1.setText(String.valueOf(i.picturesTotal));
            ViewTools.setViewVisibility(txtLabel1, View.VISIBLE);
            if (i.viewsTotal > 0) {
                txtLabel2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_views, 0, 0, 0);
                txtLabel2.setText(String.valueOf(i.viewsTotal));
                ViewTools.setViewVisibility(txtLabel2, View.VISIBLE);
            } else {
                ViewTools.setViewVisibility(txtLabel2, View.GONE);
            }
            ViewTools.setViewVisibility(txtCost, View.GONE);
        } else if (i.type == 3) {
            if (i.creator == null) {
                updateCircleImageGroupView(null, null, 0);
            } else {
                updateCircleImageGroupView(i.creator.avatarUrl, i.creator.nickname, i.creator.id);
            }
            // The destination label is hidden when the destination is null or empty.
            if (TextUtils.isEmpty(i.destination)) {
                ViewTools.setViewVisibility(txtLabel1, View.GONE);
            } else {
                txtLabel1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_location_no_space, 0, 0, 0);
                txtLabel1.setText(i.destination);
                ViewTools.setViewVisibility(txtLabel1, View.VISIBLE);
            }
            ViewTools.setViewVisibility(txtLabel2, View.GONE);
            ViewTools.setViewVisibility(txtCost, View.GONE);
        } else if (i.type == 4) {
            if (i.cost > 0) {
                // builder starts empty because it is cleared after every use. The currency span
                // covers only index 0, and since its end is exclusive, the digits appended next
                // keep costTextSize.
                builder.append('\u00A5');
                builder.setSpan(spanCurrency, 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(String.valueOf(i.cost));
                // The original price is shown only when it is above the selling price.
                if (i.originalCost > 0 && i.originalCost > i.cost) {
                    String origin = String.valueOf(i.originalCost);
                    builder.append(' ').append(originalCostLabel).append('\u00A5').append(origin);
                    // The start index skips back over the digits, the second currency sign and the
                    // label. For example, with cost 199 and original 299 the text is "¥199 " +
                    // label + "¥299", and start lands on the first character of the label. The
                    // label and "¥299" become grey, small and struck through, while the space
                    // before them stays plain.
                    int start = builder.length() - origin.length() - 1 - originalCostLabel.length();
                    int end = builder.length();
                    builder.setSpan(spanOriginalCost, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    builder.setSpan(spanOriginalCostSize, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    builder.setSpan(spanOriginalCostStrikethrough, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                txtCost.setText(builder);
                // Spans are removed before the text is cleared, so the next bind starts with empty
                // text and no spans attached.
                builder.clearSpans();
                builder.clear();
                ViewTools.setViewVisibility(txtCost, View.VISIBLE);
            } else {
                ViewTools.setViewVisibility(txtCost, View.GONE);
            }
            // Type 4 shows no creator, so the avatar bitmap is cleared and the avatar, name and
            // both labels are hidden.
            imgCirclePic.setImageBitmap(null);
            ViewTools.setViewVisibility(imgCirclePic, View.GONE);
            ViewTools.setViewVisibility(txtCirclePic, View.GONE);
            ViewTools.setViewVisibility(txtLabel1, View.GONE);
            ViewTools.setViewVisibility(txtLabel2, View.GONE);
        }
        img.update(i.pictureUrl);
        // The item is kept so the click listener can read its type, id, title and url.
        this.data = i;
    }
    
    /**
     * An empty or null URL clears the bitmap and hides the avatar; otherwise ImageLoader loads it.
     * An empty name is cleared and hidden. A non-empty name is shown as is when id is above zero,
     * and otherwise through byTmplate, where "$1" becomes the name.
     */
    private void updateCircleImageGroupView(String imageUrl, String text, int id) {
        if (TextUtils.isEmpty(imageUrl)) {
            imgCirclePic.setImageBitmap(null);
            ViewTools.setViewVisibility(imgCirclePic, View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(imageUrl, imgCirclePic, circlePicOptions);
            ViewTools.setViewVisibility(imgCirclePic, View.VISIBLE);
        }
        if (TextUtils.isEmpty(text)) {
            txtCirclePic.setText(null);
            ViewTools.setViewVisibility(txtCirclePic, View.GONE);
        } else {
            if (id > 0) {
                txtCirclePic.setText(text);
            } else {
                txtCirclePic.setText(byTmplate.replace("$1", text));
            }
            ViewTools.setViewVisibility(txtCirclePic, View.VISIBLE);
        }
    }
    
    private final OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View view) {
            // Reads data, which update sets, so update must run before a click. Types 1 and 5 open
            // web pages, type 2 parses id as a decimal integer, and type 3 starts from the
            // activity App.ACTIVITIES reports as current.
            if (data.type == 1) {
                WebBrowserTopicActivity.start(getContext(), data.title, data.url, data.id, null);
            } else if (data.type == 5) {
                WebBrowserActivity.start(getContext(), data.title, data.url, null, null);
            } else if (data.type == 2) {
                QingyoujiListActivity.start(getContext(), Integer.parseInt(data.id));
            } else if (data.type == 3) {
                JourneyDetailActivity.start(App.ACTIVITIES.getCurrent(), data.id);
            } else if (data.type == 4) {
                Context context = view.getContext();
                // For type 4, a null context ends the handler early, which also skips the
                // statistic.
                if (context == null) return;
                OrderActivity.startProductDetail(context, data.id, -1);
            }
            // The statistic records viewTypeCode together with the index field.
            if (viewTypeCode > 0) {
                StatisticsBuilder statisticsBuilder = StatisticsBuilder.getIntstance().commonRecommendListItem(view.getContext(), viewTypeCode, index);
                StatisticsBackstageExecutor.submitBackstageTask(statisticsBuilder);
            }
        }
    };
    
    /**
     * Uses the same cover formula as initResources, so callers can size a cover without making a
     * view; for example, a 720 px screen gives {720, 382}.
     */
    public static final int[] getCoverSize(Resources res) {
        int width = res.getDisplayMetrics().widthPixels;
        int height = (width * 340) / 640;
        return new int[]{width, height};
    }
}
