/*
 * Header shown above a topic's picture list: a cover image as wide as the screen, the creator's
 * avatar, nickname and follow button, an optional description, a picture count or empty-topic tip,
 * and two tabs with a sliding indicator. init inflates the layout, builds image loader options and
 * sizes the cover and tabs from the screen width. update fills the views from a TopicInfo and
 * keeps it in data. The creator click listener later reads data to open the profile or toggle
 * following, and switchTab moves the indicator and swaps the tab colours.
 */
package com.ixrivel.travel.shine.topic.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.model.BaseUser;
import com.ixrivel.style.StyleTools;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.Shine;
import com.ixrivel.travel.user.UserProfileActivity;
import com.ixrivel.travel.user.UserRegardEvent;

import elmevan.drawable.BorderDrawable;
import elmevan.system.BaseApplication;
import elmevan.util.ViewTools;
import elmevan.widget.DashedView;

public class ShineTopicsHeaderView extends RelativeLayout {

    /**
     * The cover is full screen width at a 4:3 ratio; a 1080 px wide screen gives 1080 × 810.
     */
    int coverWidth;
    int coverHeight;

    Button tabHot;
    Button tabNew;

    /**
     * Half the screen width, so the two tabs split the row evenly.
     */
    private int widthTab;
    private int colorNormal;
    private int colorHighlight;

    private ImageView imgAvatar;
    private TextView txtNick;
    private Button btnRegard;
    private TextView txtDescription;

    private ImageView imgCover;
    private TextView txtTip;

    private Button btnCount;
    private DashedView viewDivider;

    private FrameLayout containerTabs;
    private View viewTabIndicator;

    /**
     * Last TopicInfo passed to update; update compares it by reference to skip reloading images
     * and text for the same object.
     */
    private TopicInfo data;

    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions coverOptions;

    private final View.OnClickListener creatorOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);

            // Clicks do nothing until update has supplied a topic with a creator whose id is
            // positive.
            if(data != null && data.creator != null && data.creator.id > 0) {
                if(v == btnRegard) {
                    // Asks for the opposite of the current follow state; data.isRegarded itself is
                    // left unchanged here.
                    boolean regard;
                    if(data.isRegarded) {
                        regard = false;
                    } else {
                        regard = true;
                    }

                    boolean success = Shine.regard(data.creator.id, regard);
                    // The event is dispatched only when Shine.regard reports success.
                    if(success) {
                        UserRegardEvent event = new UserRegardEvent(9, data.creator.getId(), regard);
                        BaseApplication.dispatchEvent(event);
                    }
                }else {
                    // Avatar and nickname clicks both land here and open the creator's profile.
                    UserProfileActivity.start(getContext(), data.creator.id);
                }
            }
        }
    };

    public ShineTopicsHeaderView(Context context) {
        super(context);
        init(context);
    }

    public ShineTopicsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShineTopicsHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        Resources res = context.getResources();

        // Half the micro avatar size, so a square avatar of that size is drawn as a circle; 40 px
        // gives a radius of 20.
        int radiusRounded = res.getDimensionPixelSize(R.dimen.avatar_size_micro) / 2;

        // Rounded default bitmap used as the avatar placeholder while loading, on failure and for
        // an empty URL.
        RoundedBitmapDisplayer.RoundedDrawable drawable = new RoundedBitmapDisplayer.RoundedDrawable(
                NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small),
                radiusRounded, 0);

        // Avatars are cached in memory and on disk; RGB_565 stores two bytes per pixel instead of
        // four, at the cost of alpha.
        avatarOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(radiusRounded))
                .showImageForEmptyUri(drawable)
                .showImageOnFail(drawable)
                .showImageOnLoading(drawable)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Covers are cached on disk only and show a grey colour until loaded or when the URL is
        // missing.
        coverOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .delayBeforeLoading(0)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.color.background_grey)
                .showImageOnFail(R.color.background_grey)
                .showImageOnLoading(R.color.background_grey)
                .build();

        BorderDrawable drawableTabContainer = new BorderDrawable();
        drawableTabContainer.setBackgroundColor(res.getColor(R.color.grey_lv6));
        drawableTabContainer.setDraw(false, true, false, true);
        drawableTabContainer.setColor(res.getColor(R.color.divider));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout to this view; the findViewById calls below need this to have run
        // first.
        inflater.inflate(R.layout.shine_topics_header, this, true);

        setBackgroundColor(res.getColor(R.color.white));

        coverWidth = res.getDisplayMetrics().widthPixels;
        coverHeight = coverWidth * 3 / 4;
        // widthTab is worked out here so that initTabsLayoutParams, called at the end of init, can
        // use it.
        widthTab = coverWidth / 2;

        colorNormal = res.getColor(R.color.text_black);
        colorHighlight = res.getColor(R.color.background);

        imgCover = (ImageView) findViewById(R.id.cover);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgCover.getLayoutParams();
        params.width = coverWidth;
        params.height = coverHeight;
        // Replaces the layout's size with the computed 4:3 box.
        imgCover.setLayoutParams(params);

        txtTip = (TextView) findViewById(R.id.name);
        btnCount = (Button) findViewById(R.id.count);

        imgAvatar = (ImageView) findViewById(R.id.avatar);
        // Avatar, nickname and follow button share one listener, which tells them apart by view.
        imgAvatar.setOnClickListener(creatorOnClickListener);
        txtNick = (TextView) findViewById(R.id.nick);
        txtNick.setOnClickListener(creatorOnClickListener);
        btnRegard = (Button) findViewById(R.id.regard);
        btnRegard.setOnClickListener(creatorOnClickListener);
        StyleTools.applyRegardButtonStyle(btnRegard);
        viewDivider = (DashedView) findViewById(R.id.divider);
        txtDescription = (TextView) findViewById(R.id.description);

        containerTabs = (FrameLayout) findViewById(R.id.tab_container);
        containerTabs.setBackgroundDrawable(drawableTabContainer);
        tabHot = (Button) findViewById(R.id.tab1);
        tabNew = (Button) findViewById(R.id.tab2);
        viewTabIndicator = findViewById(R.id.indicator);


        initTabsLayoutParams();
    }

    private void initTabsLayoutParams() {
        // Both tabs get half the width; the second is pushed right by a left margin of the same
        // width so they sit side by side in the frame.
        MarginLayoutParams params1 = (MarginLayoutParams) tabHot.getLayoutParams();
        params1.width = widthTab;
        tabHot.setLayoutParams(params1);
        MarginLayoutParams params2 = (MarginLayoutParams) tabNew.getLayoutParams();
        params2.width = widthTab;
        params2.leftMargin = widthTab;
        tabNew.setLayoutParams(params2);

        // The indicator is one tab wide; switchTab moves it by changing its left margin.
        MarginLayoutParams params3 = (MarginLayoutParams) viewTabIndicator.getLayoutParams();
        params3.width = widthTab;
        viewTabIndicator.setLayoutParams(params3);
    }

    public void switchTab(boolean hotTab) {
        MarginLayoutParams params = (MarginLayoutParams) viewTabIndicator.getLayoutParams();
        // On a 1080 px screen the indicator sits at 0 for the hot tab or at 540 for the new tab,
        // and the active tab takes the highlight colour.
        if(hotTab) {
            // left
            params.leftMargin = 0;
            tabHot.setTextColor(colorHighlight);
            tabNew.setTextColor(colorNormal);
        } else {
            // right
            params.leftMargin = widthTab;
            tabHot.setTextColor(colorNormal);
            tabNew.setTextColor(colorHighlight);
        }

        // Setting the params again makes the new margin take effect.
        viewTabIndicator.setLayoutParams(params);
    }

    public void update(TopicInfo data) {
        // A null argument changes no views but still clears data below, so later creator clicks
        // are ignored.
        if(data != null) {
            Resources res = getResources();
            BaseUser creator = data.creator;
            // Cover, avatar, nickname and description reload only for a different object; the
            // count, tip, tab label and follow button below refresh on every call, so passing the
            // same object again shows a changed follow state.
            if(this.data != data) {
                ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, coverOptions);

                if(creator != null) {
                    ImageLoader.getInstance().displayImage(creator.avatarUrl, imgAvatar, avatarOptions);
                    txtNick.setText(creator.nickname);
                }

                // Without a description, both the text and its dashed divider are hidden.
                if(TextUtils.isEmpty(data.description)) {
                    txtDescription.setText(null);
                    ViewTools.setViewVisibility(txtDescription, View.GONE);
                    ViewTools.setViewVisibility(viewDivider, View.GONE);
                }else {
                    txtDescription.setText(data.description);
                    ViewTools.setViewVisibility(txtDescription, View.VISIBLE);
                    ViewTools.setViewVisibility(viewDivider, View.VISIBLE);
                }

            }

            // A positive count shows the count button with the number put into the template's "$1"
            // and hides the tip.
            if(data.picturesTotal > 0) {
                ViewTools.setViewVisibility(btnCount, View.VISIBLE);
                String template = res.getString(R.string.shine_topic_detail_count_template);
                btnCount.setText(template.replace("$1", String.valueOf(data.picturesTotal)));
                ViewTools.setViewVisibility(txtTip, View.GONE);
            }else {
                ViewTools.setViewVisibility(btnCount, View.GONE);
                // With no pictures, the tip appears only when the signed-in user is the creator;
                // other viewers see neither.
                if(creator != null && App.SELF != null
                        && App.SELF.getId() == creator.id) {
                    ViewTools.setViewVisibility(txtTip, VISIBLE);
                    txtTip.setText(R.string.shine_none_self_topic_tip);
                }else {
                    ViewTools.setViewVisibility(txtTip, View.GONE);
                }
            }

            // Private topics label the first tab with the time string instead of the hottest
            // string.
            tabHot.setText(data.isPrivate ? R.string.time : R.string.hotest);

            // The styling gets whether the viewer is the creator and whether they already follow.
            StyleTools.updateRegardButton(btnRegard,
                    (creator != null && App.SELF != null &&
                    App.SELF.getId() == creator.getId())
                    , data.isRegarded);
        }

        // Stored after the reference check above, so the next call compares against this object.
        this.data = data;
    }
}
