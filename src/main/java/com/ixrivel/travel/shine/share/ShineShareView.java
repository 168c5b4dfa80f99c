/*
 * Lays out the share card that ShineShareController renders: a cover at screen width, a location
 * over a bottom shade, a title, a round avatar with nickname, body text and a fixed tag line. init
 * inflates the layout into this ScrollView, fixes widths from the screen width and builds the
 * avatar display options. update then fills the views from a Shine and starts the cover and avatar
 * loads with the caller's listeners, which is how the controller learns that both images have
 * arrived. resize and setImageSize size the cover from the picture's pixel dimensions.
 */
package com.ixrivel.travel.shine.share;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.Shine;
import com.ixrivel.travel.shine.ShinePicture;

import elmevan.util.DefaultImageLoadingListener;
import elmevan.util.ViewTools;

public class ShineShareView extends ScrollView {
    protected ImageView img;
    protected TextView txtLocation;
    protected TextView txtTitle;
    protected ImageView imgAuthor;
    protected TextView txtAuthorName;
    protected TextView txtDescrible;

    /**
     * Screen width in pixels, read once in init; the cover, shade, title and description widths
     * are all derived from it.
     */
    protected int screenWidth;

    protected View viewShade;
    protected View containerAutor;

    /**
     * Nicknames longer than this are cut to one character fewer, followed by an ellipsis.
     */
    private final int MAX_NICK_LENGTH = 10;

    /**
     * Used in init to build the tag text and left empty afterwards.
     */
    protected final SpannableStringBuilder builder = new SpannableStringBuilder();

    private Shine data;

    private DisplayImageOptions avatarOptions;

    public ShineShareView(Context context) {
        super(context);

        init(context);
    }

    public ShineShareView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public ShineShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * Called from every constructor, so all views and options are set before update() can run.
     */
    protected void init(Context context) {
        Resources res = getResources();

        int colorMain = res.getColor(R.color.main);

        // The shade height is one eighth of the screen width, e.g. 1080 px gives 135 px.
        int height = res.getDisplayMetrics().widthPixels / 8;// W:H = 8:1
        int paddingHorizontal = res.getDimensionPixelOffset(R.dimen.shine_share_padding_horizontal);
        int paddingVertical = res.getDimensionPixelOffset(R.dimen.shine_share_padding_vertical);

        screenWidth = res.getDisplayMetrics().widthPixels;

        //首先inflate
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so the params set next are the
        // ScrollView's own; the controller reads them back through getLayoutParams to set the
        // render width.
        View root = inflater.inflate(R.layout.shine_share, this, true);
        ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(rootParams);
        root.requestLayout();

        // A corner radius of half the avatar size turns the square avatar into a circle, and the
        // same radius rounds the default placeholder shown while loading, on failure and for an
        // empty URL.
        int radiusRounded = res.getDimensionPixelSize(R.dimen.shine_share_avatar) / 2;
        RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(
                NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small), radiusRounded, 0);

        // RGB_565 uses 2 bytes a pixel, half of ARGB_8888, and drops alpha; cacheOnDisk keeps
        // loaded avatars in the disk cache.
        avatarOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(0).displayer(new RoundedBitmapDisplayer(radiusRounded))
                .showImageForEmptyUri(drawableRounded).showImageOnFail(drawableRounded).showImageOnLoading(drawableRounded)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();

        img = (ImageView) findViewById(R.id.cover);

        //把蒙层的颜色确定
        GradientDrawable drawableShade = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{res.getColor(R.color.transparent_black_30p), 0});
        // The gradient runs from 30% black at the bottom to colour 0, fully transparent, at the
        // top, darkening only the strip under the location text.
        viewShade = findViewById(R.id.shade);
        viewShade.setBackgroundDrawable(drawableShade);

        RelativeLayout.LayoutParams shadeParams = (RelativeLayout.LayoutParams) viewShade.getLayoutParams();
        shadeParams.width = screenWidth;
        shadeParams.height = height;
        viewShade.setLayoutParams(shadeParams);

        txtLocation = (TextView) findViewById(R.id.location);

        txtTitle = (TextView) findViewById(R.id.title);
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) txtTitle.getLayoutParams();
        // The title and description span the screen minus both side paddings, e.g. 1080 − 2 × 40 =
        // 1000 px.
        titleParams.width = screenWidth - paddingHorizontal * 2;
        titleParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        titleParams.leftMargin = paddingHorizontal;
        titleParams.rightMargin = paddingHorizontal;
        titleParams.topMargin = paddingVertical;
        txtTitle.setLayoutParams(titleParams);

        containerAutor = findViewById(R.id.avatar_container);
        imgAuthor = (ImageView) findViewById(R.id.avatar);
        txtAuthorName = (TextView) findViewById(R.id.nick);

        txtDescrible = (TextView) findViewById(R.id.content);
        RelativeLayout.LayoutParams descParams = (RelativeLayout.LayoutParams) txtDescrible.getLayoutParams();
        descParams.width = screenWidth - paddingHorizontal * 2;
        descParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        descParams.leftMargin = paddingHorizontal;
        descParams.rightMargin = paddingHorizontal;
        txtDescrible.setLayoutParams(descParams);

        TextView txtTag = (TextView) findViewById(R.id.tag1);

        String tipStr = res.getString(R.string.shine_share_tip);
        builder.append(tipStr);
        ForegroundColorSpan otherSpan = new ForegroundColorSpan(colorMain);
        // Colours characters 1 to 4 of the tip in the main colour, since end index 5 is exclusive;
        // the tip must have at least 5 characters or setSpan throws IndexOutOfBoundsException.
        builder.setSpan(otherSpan, 1, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        txtTag.setText(builder);

        // clear() removes the text and clearSpans() drops any spans left, so the builder holds
        // nothing after init.
        builder.clear();
        builder.clearSpans();
    }

    public void update(Shine record, DefaultImageLoadingListener coverImageLoadinglistener, DefaultImageLoadingListener avatarImageLoadinglistener) {

        // Without a record or a cover, nothing is loaded or changed, so the caller's listeners get
        // no callback from this call.
        if (record == null || record.cover == null) {
            return;
        }

        resize(record.cover);

        String cover = record.cover.url;
        // The listeners belong to the caller, and each load reports completion, failure or
        // cancellation to its own listener.
        ImageLoader.getInstance().displayImage(cover, img, App.IMAGE_LOADER_NO_DELAY_MEMORY_STRETCH_OPTIONS, coverImageLoadinglistener);

        String avagar = record.creator.avatarUrl;
        ImageLoader.getInstance().displayImage(avagar, imgAuthor, avatarOptions, avatarImageLoadinglistener);

        // The location and its shade are shown or hidden together; a null or empty location hides
        // both.
        if (TextUtils.isEmpty(record.location)) {
            txtLocation.setText(null);
            ViewTools.setViewVisibility(txtLocation, View.GONE);
            ViewTools.setViewVisibility(viewShade, View.GONE);
        } else {
            txtLocation.setText(record.location);
            ViewTools.setViewVisibility(txtLocation, View.VISIBLE);
            ViewTools.setViewVisibility(viewShade, View.VISIBLE);
        }

        // An empty title stays in the layout at 1 px high rather than GONE, keeping its margins
        // while showing no text.
        if (TextUtils.isEmpty(record.title)) {
            txtTitle.setText(null);
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) txtTitle.getLayoutParams();
            titleParams.height = 1;
            txtTitle.setLayoutParams(titleParams);
        } else {
            txtTitle.setText(record.title);
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) txtTitle.getLayoutParams();
            titleParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            txtTitle.setLayoutParams(titleParams);
        }

        String userName = record.creator.nickname;
        if (TextUtils.isEmpty(userName)) {
            ViewTools.setViewVisibility(txtAuthorName, View.GONE);
        } else {
            ViewTools.setViewVisibility(txtAuthorName, View.VISIBLE);
            // E.g. a 12-character nickname shows its first 9 characters plus "...", 12 in all,
            // while a 10-character one is shown whole.
            if (userName.length() > MAX_NICK_LENGTH) {
                txtAuthorName.setText(userName.substring(0, MAX_NICK_LENGTH - 1) + "...");
            } else {
                txtAuthorName.setText(userName);
            }
        }

        txtDescrible.setText(record.content);

        data = record;
    }


    /**
     * Keeps the cover's aspect ratio at screen width using integer division, e.g. 1080 × 1200 /
     * 1600 = 810 px high; a missing picture or a non-positive source size falls back to
     * WRAP_CONTENT.
     */
    public void resize(ShinePicture picture) {
        if (picture != null && picture.srcWidth > 0 && picture.srcHeight > 0) {
            int height = screenWidth * picture.srcHeight / picture.srcWidth;
            setImageSize(screenWidth, height);
        } else {
            setImageSize(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Writes both sizes into the cover's existing params and sets them back, so the change applies
     * at the next layout.
     */
    public void setImageSize(int width, int height) {
        ViewGroup.LayoutParams params = img.getLayoutParams();
        params.width = width;
        params.height = height;
        img.setLayoutParams(params);
    }
}
