/*
 * Builds the header of a journey detail screen. init inflates the layout, sets up image options
 * and two hidden child panels, and hides the main parts until update receives a JourneyDetail.
 * update then fills in the cover, weather and time, a shortened title, a days-and-country line, a
 * date range shown only to the author, the designer block, and the description and route panels
 * when they have content. Every text section shares one SpannableStringBuilder and empties it
 * after use, so each section relies on the one before it having reset it. One click listener reads
 * the stored data and author flag, and does nothing before update has run.
 */
package com.ixrivel.travel.journey.detail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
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
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.account.center.TravelListActivity;
import com.ixrivel.travel.journey.detail.model.JourneyDesiger;
import com.ixrivel.travel.journey.detail.model.JourneyDetail;
import com.ixrivel.travel.journey.detail.setting.JourneyDetailSettingActivity;
import com.ixrivel.travel.journey.event.JourneyEvent;
import com.ixrivel.travel.poi.list.PoiListMainActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.summary.exchangerate.ExchangeRateNewActivity;
import com.ixrivel.travel.summary.translate.TranslationActivity;
import com.ixrivel.travel.user.UserProfileActivity;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.util.ViewTools;
import elmevan.widget.picture.LoadingImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 行程详情头部视图
 */
@SuppressWarnings("deprecation")
public class JourneyDetailHeaderView extends LinearLayout {

    /**
     * Offsets from the header's top to the description panel and to the route panel. They are set
     * in the layout listener registered by update, so they stay 0 until the first layout pass
     * after an update.
     */
    private int paddingTopSpot, paddingTopOverView;

    /**
     * Every constructor ends in init, so the child views exist however the header is created.
     */
    public JourneyDetailHeaderView(Context context) {
        super(context);
        init(context);
    }

    public JourneyDetailHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JourneyDetailHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Both panels sit in the container_more layout and start hidden; update shows each one only
     * when its data is present.
     */
    private OverviewView viewOverview;
    private SpotView viewSpot;

    /**
     * Titles longer than this many characters are cut and given an ellipsis in update.
     */
    private final int TITLE_MAX = 50;

    @SuppressWarnings("deprecation")
    private void init(Context context) {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.journey_detail_header1, this, true);
        // Every view lookup below must come after the inflate call, because the ids come from the
        // inflated journey_detail_header1 layout.
        Resources res = getResources();

        int progressSize = res.getDimensionPixelSize(R.dimen.circle_progress_size_medium);
        int radiusRounded = res.getDimensionPixelSize(R.dimen.avatar_default);
        // One rounded placeholder drawable serves as the avatar's loading, empty-URI and failure
        // image, so the avatar looks the same until a real picture arrives.
        RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable
                (NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small), radiusRounded, 0);
        avatarOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(radiusRounded)).showImageForEmptyUri(drawableRounded).showImageOnFail(drawableRounded).showImageOnLoading(drawableRounded)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();

        imgCover = (LoadingImageView) findViewById(R.id.cover);
        imgCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgCover.imageLoadingListener = LoadingImageView.createDefaultImageLoadingListener();
        imgCover.createProgressView(progressSize, progressSize);
        imgCover.setOnClickListener(onClickListener);
        // The cover waits 100 ms before loading and shows a flat grey while it loads; the avatar
        // starts loading at once.
        imgCover.options = new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(100)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(res.getDrawable(R.color.grey_lv6)).build();

        shade = findViewById(R.id.shade);
        txtWeather = (TextView) findViewById(R.id.weather);
        txtTime = (TextView) findViewById(R.id.time);
        txtTitle = (TextView) findViewById(R.id.title);
        txtTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        txtMessage = (TextView) findViewById(R.id.count);

        txtDate = (TextView) findViewById(R.id.date);
        txtDate.setOnClickListener(onClickListener);

        containerMenu = findViewById(R.id.menu);
        btnList = findViewById(R.id.guide_list);
        btnList.setOnClickListener(onClickListener);
        btnAmbitus = findViewById(R.id.ambitus);
        btnAmbitus.setOnClickListener(onClickListener);
        btnTranslate = findViewById(R.id.translate);
        btnTranslate.setOnClickListener(onClickListener);
        btnExchange = findViewById(R.id.exchange_rate);
        btnExchange.setOnClickListener(onClickListener);

        imgAuthor = (ImageView) findViewById(R.id.avatar);
        imgAuthor.setOnClickListener(onClickListener);
        txtAuthor = (TextView) findViewById(R.id.author);
        txtAuthorWeixin = (TextView) findViewById(R.id.weixin);
        txtAuthorPhone = (TextView) findViewById(R.id.phone);
        txtAuthorPhone.setOnClickListener(onClickListener);

        container = (LinearLayout) findViewById(R.id.container_more);
        viewSpot = new SpotView(context);
        // Full-width (-1), wrap-content (-2) panels are added hidden. The spot panel is added
        // first, so it sits above the overview, which the offset math in update relies on.
        ViewTools.setViewVisibility(viewSpot, GONE);
        container.addView(viewSpot, -1, -2);
        viewOverview = new OverviewView(context);
        ViewTools.setViewVisibility(viewOverview, GONE);
        container.addView(viewOverview, -1, -2);

        // Keeps the cover, title, menu and designer rows hidden until update has data to show.
        updateViewState(false);
    }

    public View getWeatherView() {
        return txtWeather;
    }

    /**
     * One shared listener tells its targets apart by identity with the fields set in init.
     */
    private final View.OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            Context context = getContext();
            // data is only set by update, so taps that arrive before the first update are ignored.
            if (context == null || data == null) {
                return;
            }
            if (v == btnList) {
                // 请登录
                if (App.SELF == null) {
                    BaseActivity.showToast(context, R.string.please_login, Toast.LENGTH_SHORT);
                    LoginActivity.start(context);
                } else {
                    // The list opens only when App.SELF is set; otherwise the user sees a toast
                    // and is sent to login.
                    TravelListActivity.start(context, data.countryId);
                }
            } else if (v == btnAmbitus) {
                PoiListMainActivity.start(context, "traveling", 0, 0, true, null, 0);
            } else if (v == btnTranslate) {
                TranslationActivity.start(context, data.language);
            } else if (v == btnExchange) {
                ExchangeRateNewActivity.start(context);
            } else if (v == imgAuthor) {
                // Avatar taps do nothing for a journey without a designer; when there is one, the
                // profile opens and a statistics task with the journey and designer ids is
                // submitted.
                JourneyDesiger designer = data.designer;
                if (designer != null) {
                    UserProfileActivity.start(context, designer.id);
                    StatisticsBuilder builder = StatisticsBuilder.getIntstance().journeyDetailDesigner(context.getApplicationContext(), data.id, designer.id);
                    StatisticsBackstageExecutor.submitBackstageTask(builder);
                }
            } else if (v == txtDate) {
                // The isAuthor check keeps non-authors out of settings. update also hides the date
                // for them, so they cannot tap it.
                if (isAuthor) {
                    JourneyDetailSettingActivity.start(context, data.id, data.title,
                            data.startDate, data.startCityId, data.backCityId, 2, null);
                    StatisticsUtil.statistics(StatisticsBuilder.JourneyDetail.setting, "id", data.id);
                }
            } else if (v == txtAuthorPhone) {
                if (isAuthor) {
                    // The designer's phone goes out under the key "data" in an event for the app's
                    // event dispatcher, not a local action.
                    Bundle mExtraData = new Bundle();
                    mExtraData.putString("data", data.designer.phone);
                    JourneyEvent event = new JourneyEvent(5, 4, mExtraData);
                    BaseApplication.dispatchEvent(event);
                }
            }
        }
    };

    /**
     * Views found in init; they are never reassigned after that.
     */
    private View containerMenu, btnList, btnAmbitus, btnTranslate, btnExchange, shade;
    private TextView txtTitle, txtDate, txtMessage, txtAuthor, txtAuthorWeixin,
            txtAuthorPhone, txtWeather, txtTime;
    private LoadingImageView imgCover;
    private ImageView imgAuthor;
    /**
     * The last values passed to update. The click listener reads them to decide what a tap does.
     */
    private boolean isAuthor;
    private JourneyDetail data;
    private LinearLayout container;

    /**
     * Turns the cover, shade, title, summary, date, menu and the whole designer block on or off
     * together.
     */
    private void updateViewState(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        ViewTools.setViewVisibility(imgCover, visibility);
        ViewTools.setViewVisibility(shade, visibility);
        ViewTools.setViewVisibility(txtTitle, visibility);
        ViewTools.setViewVisibility(txtMessage, visibility);
        ViewTools.setViewVisibility(txtDate, visibility);
        ViewTools.setViewVisibility(containerMenu, visibility);
        updateDesigerState(isVisible);
    }

    /**
     * Also used alone by updateDesiger to hide only the designer block when there is no designer.
     */
    private void updateDesigerState(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        ViewTools.setViewVisibility(imgAuthor, visibility);
        ViewTools.setViewVisibility(txtAuthor, visibility);
        ViewTools.setViewVisibility(txtAuthorWeixin, visibility);
        ViewTools.setViewVisibility(txtAuthorPhone, visibility);
    }

    /**
     * 设置封面图片尺寸
     */
    public void setImageSize(int[] imageSize) {
        // imageSize must hold at least two entries, width then height. The shade gets the same
        // width and a quarter of the height, so 1080 by 720 gives a shade of 1080 by 180.
        ViewGroup.LayoutParams imgParam = imgCover.getLayoutParams();
        imgParam.width = imageSize[0];
        imgParam.height = imageSize[1];
        imgCover.setLayoutParams(imgParam);
        ViewGroup.LayoutParams param = shade.getLayoutParams();
        param.width = imageSize[0];
        param.height = imageSize[1] / 4;
        shade.setLayoutParams(param);
    }

    public void updateOffLineState() {
        // Disabled views get no clicks, so the date settings and designer profile stay closed.
        txtDate.setEnabled(false);
        imgAuthor.setEnabled(false);
    }

    /**
     * Returns the value from the latest layout pass after update, or 0 before one has happened.
     */
    public int getSpotViewPddingTop() {
        return this.paddingTopSpot;
    }

    public int getOverViewPaddingTop() {
        return this.paddingTopOverView;
    }

    public void update(JourneyDetail data, boolean isAuthor) {
        Context context = getContext();
        // A null journey leaves the header as it was, so views and the stored data are not
        // cleared.
        if (context == null || data == null) {
            return;
        }
        this.data = data;
        this.isAuthor = isAuthor;

        // The main parts come back into view here. Later steps may hide single views again, such
        // as the date for non-authors.
        updateViewState(true);
        Resources res = getResources();
        final int colorTxtBlack = ContextCompat.getColor(context, R.color.text_black);
        final int colorTxtGrey = ContextCompat.getColor(context, R.color.text_grey_dark);
        final int txtPretty = res.getDimensionPixelSize(R.dimen.text_pretty);

        // 封面图片
        imgCover.update(Tools.isHttp(data.coverUrl) ? data.coverUrl : "file://" + data.coverUrl);

        // Weather and time are shown or hidden together. Both depend on currentWeather, even
        // though the time comes from data.timestamp.
        if (data.currentWeather == null) {
            ViewTools.setViewVisibility(txtWeather, GONE);
            ViewTools.setViewVisibility(txtTime, GONE);
        } else {
            ViewTools.setViewVisibility(txtWeather, VISIBLE);
            ViewTools.setViewVisibility(txtTime, VISIBLE);
            // Builds temperature and day text, such as "18 Sunny", in the shared builder, then
            // empties it for the next section.
            builder.append(data.currentWeather.temperature).append(" ").append(data.currentWeather.dayTxt);
            txtWeather.setText(builder);
            builder.clearSpans();
            builder.clear();

            TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
            // The format pattern comes from resources. Its calendar is set to the Asia/Shanghai
            // zone, so the time shown does not change with the device's time zone.
            SimpleDateFormat sdf = new SimpleDateFormat(res.getString(R.string.in_travel_weather_time_template), BaseApplication.LOCALE);
            sdf.getCalendar().setTimeZone(tz);

            txtTime.setText(sdf.format(new Date(data.timestamp)));
        }
        // 标题
        if (!TextUtils.isEmpty(data.title)) {
            StringBuilder title = new StringBuilder(data.title);
            int length = title.length();
            // For a 60-character title, characters 50 to 59 are deleted and "..." is added, giving
            // 53 characters. A title of exactly 50 is left as it is.
            if (length > TITLE_MAX) {
                title = title.delete(TITLE_MAX, title.length());
                title.append("...");
            }
            txtTitle.setText(title);
        }

        // 天数与国家
        String days = String.valueOf(data.days);
        // The template's "$1" is replaced by the day count. The first span starts at days.length()
        // and runs to the end, so it leaves only the number unstyled when "$1" opens the template.
        String tmplate = res.getString(R.string.travel_journey_days_tmplate);
        builder.append(tmplate.replace("$1", days));
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(txtPretty) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(colorTxtBlack);
            }
        };
        // For days "12", the black pretty-size span covers index 2 to the end of the days text.
        builder.setSpan(span, days.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // start marks where the country part begins, so the grey span covers only " | " and the
        // country name.
        int start = builder.length();
        builder.append(" | ").append(data.countryName);
        span = new AbsoluteSizeSpan(txtPretty) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(colorTxtGrey);
            }
        };
        builder.setSpan(span, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        txtMessage.setText(builder);
        // Both the text and the spans are reset, so the date section below starts from an empty
        // builder.
        builder.clear();
        builder.clearSpans();

        if (isAuthor) {
            // 日期
            if (data.startDate > 0) {
                // days of 0 or less are clamped, so the end date equals the start. A startDate of
                // 0 or less shows the no-start-date text instead.
                String startDate = App.YYYY_MM_DD_DOT_FORMAT.format(new Date(data.startDate));
                // The end is start plus (days - 1) × 24 h, so days = 3 adds 172,800,000 ms and the
                // end falls two calendar steps after the start.
                String endDate = App.YYYY_MM_DD_DOT_FORMAT.format(new Date(data.startDate + TimeUnit.DAYS.toMillis(Math.max(0, data.days - 1))));
                builder.append(startDate).append(" - ").append(endDate);
            } else {
                builder.append(res.getString(R.string.travel_journey_detail_no_start_date));
            }
            txtDate.setText(builder);
            builder.clear();
            builder.clearSpans();
        } else {
            // Non-authors see no date at all.
            ViewTools.setViewVisibility(txtDate, GONE);
        }


        // The designer block is filled after the shared builder has been emptied by the date
        // section.
        updateDesiger(data, isAuthor, res);

        if (TextUtils.isEmpty(data.describle)) {
            // The description panel appears only for non-empty text.
            ViewTools.setViewVisibility(viewSpot, GONE);
        } else {
            ViewTools.setViewVisibility(viewSpot, VISIBLE);
            viewSpot.update(data.describle);
        }
        if (data.lines == null || data.lines.length == 0) {
            // The route panel needs at least one line. When shown, it gets the map cover first and
            // then the full journey.
            ViewTools.setViewVisibility(viewOverview, GONE);
        } else {
            ViewTools.setViewVisibility(viewOverview, VISIBLE);
            viewOverview.updateCover(data.mapUrl);
            viewOverview.update(data);
        }
        // 布局完成后计算简介与概览的顶部偏移
        JourneyDetailHeaderView.this.viewOverview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Once heights are measured, the panels are taken to stack at the bottom
                        // of the header. A 1200 px header with a 300 px overview and a 200 px spot
                        // panel gives a spot offset of 700 and an overview offset of 900.
                        int viewHeight = JourneyDetailHeaderView.this.getMeasuredHeight();
                        int viewSpotHeight = JourneyDetailHeaderView.this.viewSpot.getMeasuredHeight();
                        int viewOverViewHeight = JourneyDetailHeaderView.this.viewOverview.getMeasuredHeight();
                        paddingTopSpot = viewHeight - viewOverViewHeight - viewSpotHeight;
                        paddingTopOverView = paddingTopSpot + viewSpotHeight;
                        // Removing the listener keeps the offsets from being worked out again on
                        // every later layout pass.
                        JourneyDetailHeaderView.this.viewOverview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }

        );
    }

    private void updateDesiger(JourneyDetail data, boolean isAuthor, Resources res) {
        // A designer whose id is 0 counts as missing, and the whole designer block is hidden.
        if (data.designer == null || data.designer.getId() == 0) {
            updateDesigerState(false);
        } else {
            // 设计师头像
            String imgAvatar = data.designer.avatarUrl;
            ImageLoader.getInstance().displayImage(
                    Tools.isHttp(imgAvatar) ? imgAvatar : "file://" + imgAvatar,
                    imgAuthor, avatarOptions);

            // 设计师信息
            String nickname = data.designer == null ? null : data.designer.nickname;
            // With no nickname, the name row is hidden and the role is not shown either.
            if (TextUtils.isEmpty(nickname)) {
                ViewTools.setViewVisibility(txtAuthor, View.GONE);
            } else {
                String role = data.designer.roleName;
                builder.append(nickname);
                if (!TextUtils.isEmpty(role)) {
                    builder.append("  |  ").append(role);
                    int txtSmall = res.getDimensionPixelSize(R.dimen.account_text_small);
                    final int colorTxtGrey = ContextCompat.getColor(getContext(), R.color.text_grey_dark);
                    AbsoluteSizeSpan span = new AbsoluteSizeSpan(txtSmall) {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(colorTxtGrey);
                        }
                    };
                    // The small grey span starts right after the nickname. For "abc" with role
                    // "Guide", it covers index 3 to 13, so "  |  Guide" is styled.
                    builder.setSpan(span, nickname.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                txtAuthor.setText(builder);
                builder.clear();
                builder.clearSpans();
            }
            // Link colour for the WeChat and phone values. Both are shown only to the author and
            // only when not empty.
            int colorMain = ContextCompat.getColor(getContext(), R.color.main);
            // 微信
            if (isAuthor && !TextUtils.isEmpty(data.designer.weixin)) {
                ViewTools.setViewVisibility(txtAuthorWeixin, View.VISIBLE);
                String tmplate = res.getString(R.string.travel_journey_detail_weixin_tmplate);
                builder.append(tmplate.replace("$1", data.designer.weixin));
                // The coloured range is the last weixin.length() characters, so it lines up with
                // the value when "$1" ends the template.
                builder.setSpan(new ForegroundColorSpan(colorMain), builder.length() - data.designer.weixin.length(),
                        builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                txtAuthorWeixin.setText(builder);
                builder.clear();
                builder.clearSpans();
            } else {
                ViewTools.setViewVisibility(txtAuthorWeixin, View.GONE);
            }
            // 手机
            if (isAuthor && !TextUtils.isEmpty(data.designer.phone)) {
                ViewTools.setViewVisibility(txtAuthorPhone, View.VISIBLE);
                String tmplate = res.getString(R.string.travel_journey_detail_phone_tmplate);
                builder.append(tmplate.replace("$1", data.designer.phone));
                // As with WeChat, the colour covers the trailing phone.length() characters of the
                // filled-in template.
                builder.setSpan(new ForegroundColorSpan(colorMain), builder.length() - data.designer.phone.length(),
                        builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                txtAuthorPhone.setText(builder);
                builder.clear();
                builder.clearSpans();
            } else {
                ViewTools.setViewVisibility(txtAuthorPhone, View.GONE);
            }
        }
    }

    /**
     * One builder is shared by every text section in update and updateDesiger. Each section adds
     * its text, hands it to a TextView, then clears both text and spans.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Built once in init and used for every avatar load in updateDesiger.
     */
    private DisplayImageOptions avatarOptions;
}
