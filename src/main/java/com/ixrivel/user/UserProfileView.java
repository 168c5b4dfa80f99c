/*
 * Renders a user's profile header, with avatar, follower counts, follow and message buttons, a
 * description and a row of three or four tabs, and handles clicks on those parts. The constructor
 * inflates the layout and wires listeners once, then update() fills every view from a UserProfile,
 * lays out the tab columns for the user's role and selects a starting tab through selectTab().
 * Avatars with a URL load asynchronously, and the bitmap comes back through this view's own
 * ImageLoadingListener callbacks. Clicks need a live BaseActivity host and the data from a prior
 * update(); the host should call onDestroy() to recycle the last avatar bitmap.
 */
package com.ixrivel.user;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixrivel.im.ChatActivity;
import com.ixrivel.im.EMController;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.shine.Shine;

import elmevan.drawable.BorderDrawable;
import elmevan.system.BaseActivity;

public class UserProfileView extends RelativeLayout implements View.OnClickListener, ImageLoadingListener {
    /**
     * Pixel width of each divider line, also subtracted once per gap when the screen width is
     * split into tab columns.
     */
    private final int DIVIDER_WIDTH;
    /**
     * One scratch buffer shared by every count label; each updateCountText call clears it, so a
     * result must be handed to setText before the next call.
     */
    private final SpannableStringBuilder builder;
    /**
     * Size span for the label line under each count; its draw-state override also turns that line
     * dark grey.
     */
    private AbsoluteSizeSpan spanSecondLine;

    private int colorTabNormal, colorTabSelected;
    protected int colorButtonTextNormal, colorButtonTextDisable;

    private ImageSize targetImageSize;
    private Bitmap currentBitmap;

    private ImageView imgAvatar, imgCertification;
    private TextView txtFans, txtRegards, txtFavoureds;
    private Button btnPrivateMsg, btnRegard;
    private TextView txtDescription;

    private View containerTabs, viewSelectedLine;
    private TextView tabIntroduce, tabPic, tabTopic, tabDestination;
    /**
     * Column positions of the tabs, set by update() according to role; before the first update()
     * they are all 0.
     */
    private int indexIntroduce, indexPic, indexTopic, indexDestination;
    private int currentIndex;

    /**
     * Width of one tab column in pixels; sizes the tabs and the selected-tab underline, and stays
     * 0 until update() runs.
     */
    private int widthSelectedLine;
    private UserProfile data;

    private TabListener tabListener;

    public UserProfileView(Context context) {
        this(context, null);
    }

    public UserProfileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the header layout into this view, finds the children and attaches click listeners.
     * label3 gets no listener, so the favoured count is display-only.
     */
    public UserProfileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DIVIDER_WIDTH = 1;
        builder = new SpannableStringBuilder();
        colorTabNormal = getResources().getColor(R.color.text_black);
        colorTabSelected = getResources().getColor(R.color.main);
        colorButtonTextNormal = getResources().getColor(R.color.white);
        colorButtonTextDisable = getResources().getColor(R.color.text_grey_dark);

        int imageSize = getResources().getDimensionPixelSize(R.dimen.avatar_large);
        targetImageSize = new ImageSize(imageSize, imageSize);

        spanSecondLine = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.text_grey_dark));
            }
        };

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.user_info_header, this, true);

        imgAvatar = (ImageView) findViewById(R.id.avatar);
        imgCertification = (ImageView) findViewById(R.id.certification);

        // Divider border for the middle count label, drawn DIVIDER_WIDTH pixels wide in the
        // grey_lv1 colour.
        BorderDrawable drawableBorder = new BorderDrawable();
        drawableBorder.setDraw(true, false, true, false);
        drawableBorder.setWidth(DIVIDER_WIDTH);
        drawableBorder.setColor(getResources().getColor(R.color.grey_lv1));

        txtFans = (TextView) findViewById(R.id.label1);
        txtFans.setOnClickListener(this);

        txtRegards = (TextView) findViewById(R.id.label2);
        txtRegards.setOnClickListener(this);
        txtRegards.setBackgroundDrawable(drawableBorder);

        txtFavoureds = (TextView) findViewById(R.id.label3);

        btnPrivateMsg = (Button) findViewById(R.id.private_message);
        btnPrivateMsg.setOnClickListener(this);

        btnRegard = (Button) findViewById(R.id.regard);
        btnRegard.setOnClickListener(this);

        txtDescription = (TextView) findViewById(R.id.description);

        // White-filled border for the tab strip, using the divider colour.
        drawableBorder = new BorderDrawable();
        drawableBorder.setBackgroundColor(getResources().getColor(R.color.white));
        drawableBorder.setDraw(false, true, false, true);
        drawableBorder.setWidth(DIVIDER_WIDTH);
        drawableBorder.setColor(getResources().getColor(R.color.divider));

        containerTabs = findViewById(R.id.tabs);
        containerTabs.setBackgroundDrawable(drawableBorder);

        viewSelectedLine = findViewById(R.id.selected_line);

        tabIntroduce = (TextView) findViewById(R.id.introduce);
        tabIntroduce.setOnClickListener(this);

        tabPic = (TextView) findViewById(R.id.pic);
        tabPic.setOnClickListener(this);

        // Topic tab divider; tabPic receives the same kind of drawable in update(), but only when
        // the introduce tab is shown.
        drawableBorder = createBorderDrawable();

        tabTopic = (TextView) findViewById(R.id.topic);
        tabTopic.setOnClickListener(this);
        tabTopic.setBackgroundDrawable(drawableBorder);

        tabDestination = (TextView) findViewById(R.id.destination);
        tabDestination.setOnClickListener(this);
    }

    /**
     * Builds a divider border inset by padding_large at both ends of the two margin setters. A new
     * instance is returned each time, so no two tabs share one drawable.
     */
    private BorderDrawable createBorderDrawable() {
        int paddingVertical = getResources().getDimensionPixelSize(R.dimen.padding_large);

        BorderDrawable drawableBorder = new BorderDrawable();
        drawableBorder.setDraw(true, false, true, false);
        drawableBorder.setWidth(DIVIDER_WIDTH);
        drawableBorder.setColor(getResources().getColor(R.color.divider));
        drawableBorder.setMaringLeft(paddingVertical, paddingVertical);
        drawableBorder.setMaringRight(paddingVertical, paddingVertical);
        return drawableBorder;
    }

    /**
     * Colours the chosen tab and greys the rest, records its column in currentIndex, slides the
     * underline to that column and then notifies the listener. With widthSelectedLine 269, TOPIC
     * at index 2 puts the underline's left margin at 538.
     */
    public void selectTab(Tab tab) {
        int index = 0;

        switch (tab) {
            case INTRODUCE: {
                index = indexIntroduce;
                tabIntroduce.setTextColor(colorTabSelected);
                tabPic.setTextColor(colorTabNormal);
                tabTopic.setTextColor(colorTabNormal);
                tabDestination.setTextColor(colorTabNormal);
                break;
            }

            case PIC: {
                index = indexPic;
                tabIntroduce.setTextColor(colorTabNormal);
                tabPic.setTextColor(colorTabSelected);
                tabTopic.setTextColor(colorTabNormal);
                tabDestination.setTextColor(colorTabNormal);
                break;
            }

            case TOPIC: {
                index = indexTopic;
                tabIntroduce.setTextColor(colorTabNormal);
                tabPic.setTextColor(colorTabNormal);
                tabTopic.setTextColor(colorTabSelected);
                tabDestination.setTextColor(colorTabNormal);
                break;
            }

            case DESTINATION: {
                index = indexDestination;
                tabIntroduce.setTextColor(colorTabNormal);
                tabPic.setTextColor(colorTabNormal);
                tabTopic.setTextColor(colorTabNormal);
                tabDestination.setTextColor(colorTabSelected);
                break;
            }

        }

        currentIndex = index;

        // The underline's layout params are cast to FrameLayout.LayoutParams, so it must sit
        // inside a FrameLayout in the layout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewSelectedLine.getLayoutParams();
        params.width = widthSelectedLine;
        params.leftMargin = widthSelectedLine * index;
        viewSelectedLine.setLayoutParams(params);

        // The listener fires on every call, including the initial selection made by update().
        if (tabListener != null) {
            tabListener.onSelected(tab);
        }
    }

    /**
     * Stores the profile and rebuilds the whole header from it. The three totals are only used to
     * fill the $1 placeholder in each tab title. This must run before clicks do anything, because
     * onClick returns early while data is null.
     */
    public void update(UserProfile data, int totalPhotos, int totalTopics, int totalDestinations) {
        this.data = data;

        BorderDrawable drawable;

        int columns = 3;
        indexIntroduce = 0;

        // Role 0 has no introduce tab, so the remaining tabs shift left
        if (data.getRole() == 0) {
            columns = 3;
            indexPic = 0;
            indexTopic = 1;
            indexDestination = 2;
            tabIntroduce.setVisibility(View.GONE);
            imgCertification.setVisibility(View.GONE);
        } else {
            columns = 4;
            indexPic = 1;
            indexTopic = 2;
            indexDestination = 3;
            tabIntroduce.setVisibility(View.VISIBLE);
            imgCertification.setVisibility(View.VISIBLE);

            drawable = createBorderDrawable();
            tabPic.setBackgroundDrawable(drawable);
        }

        // Splits the screen width into equal columns after taking out the gaps. On a 1080-pixel
        // screen with 4 columns this gives (1080 - 3) / 4 = 269 by integer division, and with 3
        // columns (1080 - 2) / 3 = 359.
        widthSelectedLine = (getResources().getDisplayMetrics().widthPixels - DIVIDER_WIDTH * (columns
                - 1)) / columns;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tabPic.getLayoutParams();
        params.width = widthSelectedLine;
        params.leftMargin = widthSelectedLine * indexPic;
        tabPic.setLayoutParams(params);

        params = (FrameLayout.LayoutParams) tabTopic.getLayoutParams();
        params.width = widthSelectedLine;
        params.leftMargin = widthSelectedLine * indexTopic;
        tabTopic.setLayoutParams(params);

        params = (FrameLayout.LayoutParams) tabDestination.getLayoutParams();
        params.width = widthSelectedLine;
        params.leftMargin = widthSelectedLine * indexDestination;
        tabDestination.setLayoutParams(params);

        // The introduce tab always takes column 0; when it is hidden, the pic tab takes that
        // column instead.
        params = (FrameLayout.LayoutParams) tabIntroduce.getLayoutParams();
        params.width = widthSelectedLine;
        params.leftMargin = 0;
        tabIntroduce.setLayoutParams(params);

        // Without a URL, the bundled default image is decoded and shown rounded at once. Otherwise
        // the load is asynchronous and the result arrives in onLoadingComplete.
        if (TextUtils.isEmpty(data.getAvatarUrl())) {
            Resources res = getResources();
            RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(
                    NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable
                    .default_square_small), res.getDimensionPixelSize(R.dimen.radius_small), 0);
            imgAvatar.setImageDrawable(drawableRounded);
        } else {
            ImageLoader.getInstance().loadImage(data.getAvatarUrl(), targetImageSize,
                    App.IMAGE_LOADER_NO_DELAY_MEMORY_STRETCH_OPTIONS, this);
        }

        containerTabs.setVisibility(View.VISIBLE);
        tabPic.setText(getResources().getString(R.string.shine_user_profile_tab_photo_template).replace("$1",
                String.valueOf(totalPhotos)));
        tabTopic.setText(getResources().getString(R.string.shine_user_profile_tab_topic_template).replace("$1",
                String.valueOf(totalTopics)));
        tabDestination.setText(getResources().getString(R.string.shine_user_profile_tab_destination_template)
                .replace("$1", String.valueOf(totalDestinations)));
        // The starting tab is chosen by the isDesigner flag, while tab visibility above depends on
        // getRole().
        selectTab(data.isDesigner ? Tab.INTRODUCE : Tab.PIC);

        // Each setText immediately follows its own updateCountText call, because the next call
        // clears the shared builder.
        updateCountText(spanSecondLine, getResources().getString(R.string.fans), data.fans);
        txtFans.setText(builder);

        updateCountText(spanSecondLine, getResources().getString(R.string.regard), data.regards);
        txtRegards.setText(builder);

        updateCountText(spanSecondLine, getResources().getString(R.string.favoured), data.favoureds);
        txtFavoureds.setText(builder);

        // Empties the shared builder after its last use in this pass.
        builder.clear();
        builder.clearSpans();
        txtDescription.setText(data.description);

        updateRegardState();
    }

    /**
     * Sets the follow button's colour, background and text from isRegarded, then overrides that
     * state for the viewer's own profile. The button is refreshed only here, and this runs only
     * from update().
     */
    private void updateRegardState() {
        btnRegard.setTextColor(data.isRegarded ? colorButtonTextDisable : colorButtonTextNormal);
        btnRegard.setBackgroundResource(data.isRegarded ? R.drawable.round_rect_grey_lv4_bg_state : R.drawable
                .round_rect_default_bg_state);
        btnRegard.setText(data.isRegarded ? R.string.regard_had : R.string.regard_add);

        // When the logged-in user is viewing their own profile, the button is disabled and shows
        // the self label whatever isRegarded holds.
        if (null != App.SELF && App.SELF.getId() == data.getId()) {
            btnRegard.setEnabled(false);
            btnRegard.setText(R.string.my_self);
            btnRegard.setTextColor(getResources().getColor(R.color.text_grey_dark));
        } else if (data.isRegarded) {
            btnRegard.setEnabled(true);
            btnRegard.setTextColor(colorButtonTextDisable);
            btnRegard.setBackgroundResource(R.drawable.round_rect_grey_lv4_bg_state);
            btnRegard.setText(R.string.regard_had);
        } else {
            btnRegard.setEnabled(true);
            btnRegard.setTextColor(colorButtonTextNormal);
            btnRegard.setBackgroundResource(R.drawable.round_rect_default_bg_state);
            btnRegard.setText(R.string.regard_add);
        }

    }

    // Builds "count\nlabel" into the shared builder, styling the label line
    private void updateCountText(CharacterStyle span, String label, int count) {
        // Rebuilds the buffer as count, newline, label, then styles only the label part. For count
        // 12 and a 4-character label the text is "12\nxxxx", of length 7, so the span covers 3 to
        // 7.
        builder.clear();
        builder.clearSpans();
        builder.append(String.valueOf(count)).append('\n').append(label);
        builder.setSpan(span, builder.length() - label.length(), builder.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onClick(View view) {
        // The enter call is matched by an exit call on every return path below, and each early
        // return calls exit first.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        Context context = getContext();

        // Clicks are handled only when the view is hosted by a BaseActivity; any other context
        // becomes null and the click is ignored.
        if (context instanceof BaseActivity) {
            context = (BaseActivity) context;
        } else {
            context = null;
        }

        if (null == data || null == context || ((BaseActivity) context).isDestroy()) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }

        // Opening the fans list, the regards list or a chat requires a logged-in user; otherwise a
        // toast is shown and the login screen opens.
        if (view == txtFans) {
            if (App.SELF == null) {
                BaseActivity.showToast(context, R.string.please_login, Toast.LENGTH_SHORT);
                LoginActivity.start(context);
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            Intent intent = new Intent(context, FansListActivity.class);
            intent.putExtra("id", data.getId());
            ((BaseActivity) context).startActivity(intent);
        } else if (view == txtRegards) {
            if (App.SELF == null) {
                BaseActivity.showToast(context, R.string.please_login, Toast.LENGTH_SHORT);
                LoginActivity.start(context);
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            RegardsListActivity.start(context, data.id);
        } else if (view == btnPrivateMsg) {
            if (App.SELF == null) {
                BaseActivity.showToast(context, R.string.please_login, Toast.LENGTH_SHORT);
                LoginActivity.start(context);
                NBSEventTraceEngine.onClickEventExit();
                return;
            }

            // If the chat service is not logged in, this starts that login and returns, so the
            // user has to tap again once it finishes.
            if (!App.EASEMOB.isLogin()) {
                BaseActivity.showToast(context, R.string.im_logining, Toast.LENGTH_SHORT);
                EMController.login(App.SELF.easemobId, App.SELF.easemobPwd, context);
                NBSEventTraceEngine.onClickEventExit();
                return;
            }

            // Chat opens only when the profile's IM id differs from the viewer's own.
            if (!App.SELF.easemobId.equals(data.getImId())) {
                ((BaseActivity) context).startActivity(ChatActivity.createOpenIntent(context, data.getImId(), data
                        .getNickname(), data.getAvatarUrl()));
            }
        } else if (view == btnRegard) {
            // Requests the opposite of the current follow state.
            Shine.regard(data.id, !data.isRegarded);
        } else if (view == tabIntroduce) {
            selectTab(Tab.INTRODUCE);
        } else if (view == tabPic) {
            selectTab(Tab.PIC);
        } else if (view == tabTopic) {
            selectTab(Tab.TOPIC);
        } else if (view == tabDestination) {
            selectTab(Tab.DESTINATION);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    /**
     * Shows the loaded avatar rounded. A null bitmap leaves the current image as it is, and failed
     * or cancelled loads change nothing.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (null != loadedImage) {
            // The previous bitmap is recycled only when it is a different, not yet recycled
            // object, so a repeat delivery of the same bitmap is not recycled while still shown.
            if (currentBitmap != null && currentBitmap != loadedImage && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
            }
            currentBitmap = loadedImage;
            imgAvatar.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(currentBitmap,
                    getResources().getDimensionPixelSize(R.dimen.radius_small), 0));
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    /**
     * Recycles the last avatar bitmap; the view should not display it after this call.
     */
    public void onDestroy() {
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
        }
    }

    public void setTabListener(TabListener tabListener) {
        this.tabListener = tabListener;
    }

    /**
     * Column index of the last selected tab, which depends on the role layout set by update().
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Receives the tab passed to each selectTab call, whether it came from a click or from
     * update().
     */
    interface TabListener {
        void onSelected(Tab tab);
    }
}
