/*
 * Shows the top of a journey detail: cover image with shade, designer avatar, name and role, an
 * activity button, the title, a stats line and a description. init builds rounded avatar loading
 * options, finds the views and wires click listeners; update(JourneyDetail, isAuthor) refills
 * every part on each call and keeps the object for the listeners to read later. The stats line is
 * a SpannableStringBuilder whose spans sit at offsets tied to string templates. When the
 * designer's id equals App.SELF's id, that line shows the start date and opens the journey
 * settings screen on tap. updateOffLineState turns off the stats and avatar taps.
 */
package com.ixrivel.travel.journey.detail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.detail.setting.JourneyDetailSettingActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.user.UserProfileActivity;
import com.ixrivel.travel.util.StatisticsUtil;
import com.ixrivel.travel.webbrowser.WebBrowserActivity;

import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.util.ViewTools;

import java.util.Date;

public class JourneyHeaderView extends LinearLayout {
    /**
     * Last object passed to update; both click listeners read it.
     */
    private JourneyDetail data;
    private ImageView imgCover;
    private View shade;
    private ImageView imgAvatar;
    private View divider;
    private TextView txtName;
    private TextView txtRole;
    private TextView txtTitle;
    private TextView txtPois;
    private TextView txtDescription;
    private TextView btnActivity;

    private DisplayImageOptions coverOptions;
    private DisplayImageOptions avatarOptions;

    public JourneyHeaderView(Context context) {
        super(context);
        init(context);
    }

    public JourneyHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JourneyHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.journey_detail_header, this, true);

        Resources res = getResources();
        int radiusRounded = res
                .getDimensionPixelSize(R.dimen.avatar_default);
        // Rounded copy of the default square image at the avatar_default radius, shown while
        // loading, for an empty URI and on failure.
        RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(
                NBSBitmapFactoryInstrumentation.decodeResource(res,
                        R.drawable.default_square_small),
                radiusRounded, 0);
        // EXACTLY_STRETCHED scales the bitmap to the view's size; RGB_565 stores 2 bytes per
        // pixel.
        avatarOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(radiusRounded))
                .showImageForEmptyUri(drawableRounded)
                .showImageOnFail(drawableRounded)
                .showImageOnLoading(drawableRounded)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        coverOptions = App.IMAGE_LOADER_COVER_TRANSPARENT_OPTIONS;

        imgCover = (ImageView) findViewById(R.id.cover);
        shade = findViewById(R.id.shade);

        imgAvatar = (ImageView) findViewById(R.id.avatar);
        // clickListener is a field initializer, which runs before the constructor body calls init,
        // so it is already set here.
        imgAvatar.setOnClickListener(clickListener);

        btnActivity = (TextView) findViewById(R.id.btn_journey_activity);
        btnActivity.setOnClickListener(clickListener);

        divider = findViewById(R.id.divider1);
        txtName = (TextView) findViewById(R.id.name);
        txtRole = (TextView) findViewById(R.id.role);
        txtTitle = (TextView) findViewById(R.id.title);
        txtPois = (TextView) findViewById(R.id.count);
        txtDescription = (TextView) findViewById(R.id.description);
        txtDescription.setLineSpacing(0, 1.2f);
    }

    /**
     * coverSize[0] is the width and coverSize[1] the height in pixels; both go to the cover and
     * the shade so the overlay matches the image. The array needs at least two entries.
     */
    public void setImageSize(int[] coverSize) {
        ViewGroup.LayoutParams params = imgCover.getLayoutParams();
        params.width = coverSize[0];
        params.height = coverSize[1];
        imgCover.setLayoutParams(params);

        params = shade.getLayoutParams();
        params.width = coverSize[0];
        params.height = coverSize[1];
        shade.setLayoutParams(params);
    }

    public void update(JourneyDetail data, boolean isAuthor)
    {
        Context context = getContext();
        // There is no check against the previous data, so every non-null call redraws all parts.
        if ((context != null) && (data != null))
        {
            this.data = data;

            Resources res = getResources();
            ViewTools.setViewVisibility(imgCover, View.VISIBLE);
            ViewTools.setViewVisibility(shade, View.VISIBLE);
            ImageLoader.getInstance().displayImage(
                    Tools.isHttp(data.coverUrl) ? data.coverUrl
                            : "file://" + data.coverUrl, imgCover,
                    coverOptions);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            final String nick = (data.designer == null) ? null
                    : data.designer.nickname;
            if (TextUtils.isEmpty(nick))
            {
                ViewTools.setViewVisibility(txtName, View.GONE);
                ViewTools.setViewVisibility(divider, View.GONE);
                ViewTools.setViewVisibility(txtRole, View.GONE);
            } else
            {
                ViewTools.setViewVisibility(txtName, View.VISIBLE);
                String role = null;
                // Role codes 1, 2 and 3 map to the three identity strings; any other value leaves
                // role null, which hides the role and divider below.
                switch (data.designer.role) {
                    case 1:
                        role = res.getString(R.string.user_identity_expert);
                        break;
                    case 2:
                        role = res.getString(R.string.user_identity_experiencer);
                        break;
                    case 3:
                        role = res.getString(R.string.user_identity_planner);
                        break;
                }
                if (TextUtils.isEmpty(role))
                {
                    ViewTools.setViewVisibility(txtRole, View.GONE);
                    ViewTools.setViewVisibility(divider, View.GONE);
                } else
                {
                    ViewTools.setViewVisibility(txtRole, View.VISIBLE);
                    ViewTools.setViewVisibility(divider, View.VISIBLE);
                    txtRole.setText(role);
                }
                txtName.setText(nick);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtName
                        .getLayoutParams();
                // Passing 0 removes CENTER_IN_PARENT, so the name is centered only when it stands
                // alone without a role.
                params.addRule(RelativeLayout.CENTER_IN_PARENT, TextUtils.isEmpty(role) ? RelativeLayout.TRUE : 0);
                txtName.setLayoutParams(params);
            }

            JourneyDetail.JourneyActivityBean[] journeyActivity = data.activity;
            // Only the first activity is used; its title labels the button.
            if (journeyActivity != null && journeyActivity.length > 0) {
                JourneyDetail.JourneyActivityBean activityBean = journeyActivity[0];
                btnActivity.setVisibility(View.VISIBLE);
                btnActivity.setText(activityBean.title);
            } else {
                btnActivity.setVisibility(View.GONE);
            }

            ViewTools.setViewVisibility(imgAvatar, View.VISIBLE);
            // With no designer the avatar is still shown, but no new image is requested.
            if (data.designer != null)
            {
                ImageLoader.getInstance().displayImage(
                        Tools.isHttp(data.designer.avatarUrl) ? data.designer.avatarUrl
                                : "file://" + data.designer.avatarUrl, imgAvatar,
                        avatarOptions);
            }

            ViewTools.setViewVisibility(txtTitle, View.VISIBLE);
            // The title gets one line for the author and two for other viewers.
            txtTitle.setMaxLines(isAuthor ? 1 : 2);
            txtTitle.setText(data.title);

            final int colorMain = res.getColor(R.color.main);
            final int colorTxtBlack = res.getColor(R.color.text_black);
            String tmplate = res
                    .getString(R.string.travel_journey_days_tmplate);
            // The stats text starts with the filled days template, followed by " | ".
            builder.append(tmplate.replace("$1", String.valueOf(data.days)))
                    .append(" | ");
            // 设置天数字体大小
            final int length = String.valueOf(data.days).length();
            // The span covers the first length characters, so days 12 gives indexes 0 to 2; it
            // hits the number only while the template puts $1 first. The override adds colorMain
            // to the size change.
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(
                    res.getDimensionPixelSize(R.dimen.text_large)) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(colorMain);
                }
            };
            builder.setSpan(sizeSpan, 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // 设置黑色字体
            ForegroundColorSpan span = new ForegroundColorSpan(colorTxtBlack);
            // Colors black only the single character right after the day number.
            builder.setSpan(span, length, length + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // length1 marks where the second half of the stats text begins, just after " | ".
            final int length1 = builder.length();
            if ((data.designer != null) && (App.SELF != null)
                    && (data.designer.id == App.SELF.getId()))
            {
                // 设置开始出行时间
                if (data.startDate > 0)
                {
                    tmplate = res.getString(R.string.travel_journey_detail_start_date_tmplate);
                    String dateStr = tmplate.replace("$1", App.YYYY_MM_DD_FORMAT.format(new Date(data.startDate)));
                    builder.append(dateStr);

                    ForegroundColorSpan span1 = new ForegroundColorSpan(colorMain);
                    // Colors from length1 to two characters before the end, so the last two
                    // characters of the filled date template keep the default color.
                    builder.setSpan(span1, length1, builder.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                else
                {
                    builder.append(res.getString(R.string.travel_journey_detail_no_start_date));
                }
                // The setting icon and the tap listener are attached only in this branch.
                txtPois.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.icon_travel_journey_detail_setting, 0);
                txtPois.setOnClickListener(onClickListener);
            }
            else
            {
                tmplate = res.getString(R.string.travel_journey_pois_tmplate);
                // The span starts two characters after length1 and covers cnt.length() characters,
                // so the count must sit two characters into the template. Example: length1 10 and
                // cnt "7" color index 12 only.
                String cnt = String.valueOf(data.pois);
                builder.append(tmplate.replace("$1", cnt));

                ForegroundColorSpan span1 = new ForegroundColorSpan(colorMain);
                builder.setSpan(span1, length1 + 2, length1 + 2 + cnt.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            ViewTools.setViewVisibility(txtPois, View.VISIBLE);
            txtPois.setText(builder);
            builder.clear();
            builder.clearSpans();

            if (!TextUtils.isEmpty(data.describle))
            {
                ViewTools.setViewVisibility(txtDescription, View.VISIBLE);
                txtDescription.setText(data.describle);
            }
            else
            {
                ViewTools.setViewVisibility(txtDescription, View.GONE);
            }
        }
    }

    /**
     * Removes the setting icon; disabled views deliver no clicks, so the stats line and the avatar
     * stop opening their screens.
     */
    public void updateOffLineState() {
        txtPois.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        txtPois.setEnabled(false);
        imgAvatar.setEnabled(false);
    }

    /**
     * Checks again at tap time that the designer is App.SELF, then opens the settings screen with
     * the journey's id, title, start date and start and return city ids, and logs a setting event
     * with the id.
     */
    private final SyncOnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            if (v == txtPois) {
                Context context = getContext();
                if ((context != null) && (data.designer != null)
                        && (App.SELF != null)
                        && (data.designer.id == App.SELF.getId()))
                {
                    JourneyDetailSettingActivity.start(context, data.id, data.title,
                            data.startDate, data.startCityId, data.backCityId,
                            2, null);
                    StatisticsUtil.statistics(StatisticsBuilder.JourneyDetail.setting, "id", data.id);
                }
            }
        }
    };

    private final View.OnClickListener clickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            if (v == imgAvatar) {
                Context context = getContext();
                if (context != null) {

                    // data is still null if the avatar is tapped before the first update, so it is
                    // checked before use.
                    final JourneyDetail.Designer designer = data == null ? null
                            : data.designer;
                    if (designer != null) {
                        UserProfileActivity.start(context,
                                designer.id);

                        StatisticsBuilder statisticsBuilder = StatisticsBuilder
                                .getIntstance()
                                .journeyDetailDesigner(
                                        context.getApplicationContext(), data.id,
                                        designer.id);
                        // Sends the designer-tap event built above, with the journey and designer
                        // ids.
                        StatisticsBackstageExecutor
                                .submitBackstageTask(statisticsBuilder);

                    }
                }
            } else if (v == btnActivity) {
                final JourneyDetail.JourneyActivityBean[] activity = data == null ? null
                        : data.activity;
                // Without at least one activity the tap does nothing.
                if (activity == null || activity.length < 1) {
                    return;
                }
                final JourneyDetail.JourneyActivityBean activityBean = activity[0];
                // The listener is told before the web page starts, using the first activity's
                // title and url.
                if (journeyActivityJumpOutListener != null) {
                    journeyActivityJumpOutListener.onJourneyActivityJumpOut();
                }
                WebBrowserActivity.start(getContext(),
                        activityBean.title, activityBean.url, null, "");

            }
        }
    };

    /**
     * Lets the host react when the activity button leaves this screen for a web page.
     */
    public interface JourneyActivityJumpOutListener {
        void onJourneyActivityJumpOut();
    }

    /**
     * Optional; a null value means no callback is made.
     */
    private JourneyActivityJumpOutListener journeyActivityJumpOutListener;

    public void setJourneyActivityJumpOutListener(
            JourneyActivityJumpOutListener journeyActivityJumpOutListener) {
        this.journeyActivityJumpOutListener = journeyActivityJumpOutListener;
    }
}
