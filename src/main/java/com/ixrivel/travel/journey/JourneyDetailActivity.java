/*
 * Shows the detail page of one journey: a header, a summary line, a grid of general figures,
 * companion, price and city lines, and an optional tag grid, all rebuilt inside one vertical
 * container. The journey id comes from the intent, either as an extra or from a VIEW URI. The
 * journey is first looked up in the local cache table and otherwise fetched over HTTP. Replies are
 * posted to handleMessage, which stores the Journey in the data field and calls update(). Favorite
 * requests write the new flag back into the cached JSON and refresh the title-bar icons, while the
 * share button fills a share controller and opens a bottom layer.
 */
package com.ixrivel.travel.journey;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.okhttp.Call;
import com.ixrivel.travel.App;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.data.Journey;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.travel.map.JourneyMapActivity;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.push.PushMessageHandlerImpl;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.user.UserProfileActivity;
import com.ixrivel.travel.widget.SharePanelView;
import com.ixrivel.widget.controller.AlphaTitleBarMoreController;

import elmevan.platform.ShareData;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.HSZScrollView;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;
import elmevan.widget.layer.BottomLayerView;

import java.io.File;

import org.json.JSONObject;

/**
 * 路线详情
 */
public class JourneyDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * View name reported with statistics events and passed as the share source in share().
     */
    private final String STATISTICS_VIEW = "journey_detail";

    /**
     * Message id for the favorite reply; it must differ from 0, 1 and 10, which handleMessage also
     * uses for a toast, a loaded journey and an invalid token.
     */
    private final int HANDLER_UPDATE_FAVORITE_STATE = 11;
    /**
     * Request code for LoginActivity from the favorite and consult buttons and for
     * handleTokenInvalid; a RESULT_OK return with it makes onActivityResult reload the journey.
     */
    private final int REQUEST_LOGIN = 1;

    /**
     * Cover ratio 540:405, which is 4:3; the header image height is the screen width scaled by it.
     */
    private final int COVER_WIDTH = 540;
    private final int COVER_HEIGHT = 405;

    /**
     * avatarOptions show a rounded placeholder and coverOptions a transparent one; both are handed
     * to the header view.
     */
    private DisplayImageOptions avatarOptions, coverOptions;

    private TitleBar barTitle;
    private ImageView btnFavorite;
    private HSZScrollView viewScroll;
    private AlphaTitleBarMoreController controllerTitleBar;
    private JourneyDetailHeaderView viewHeader;
    private SharePanelView viewSharePanel;
    private BottomLayerView viewLayer;
    private TextView btnLookLines;

    private LinearLayout container;
    /**
     * Replaced with a fresh object for each section in update(), because a child keeps the params
     * object it was added with, so changing one in place would also move earlier views.
     */
    private LinearLayout.LayoutParams params;

    /**
     * Journey id from the intent extra or the VIEW URI; it keys the cache entry and every request.
     */
    private String id;
    /**
     * Read from the "param1" extra, 0 when absent, and handed to the header together with the
     * data.
     */
    private float matchRate;
    /**
     * In obtainData, 0 fetches the normal detail and any other value the modify detail; only type
     * 1 keeps the consult view as the header leaves it.
     */
    private int dataType;
    /**
     * Null until the cache or a response supplies it; update() does nothing and share() returns
     * early while it is null.
     */
    private Journey data;
    private ShareController controllerShare;

    /**
     * Pixel sizes read once in onCreate and used for margins and cell gaps in update() and in both
     * createTags methods.
     */
    private int paddingSuper, paddingLarge, paddingSmall;

    /**
     * 0 only asks the server for the current flag, 1 adds and 2 removes; favorite() picks both the
     * request and the local change by these values.
     */
    private final int FAVORITE_ACTION_STATE = 0;
    private final int FAVORITE_ACTION_ADD = 1;
    private final int FAVORITE_ACTION_REMOVE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.journey_detail);

        Resources res = getResources();
        paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
        paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);

        int radiusRounded = res.getDimensionPixelSize(R.dimen.avatar_size_micro);
        // The rounded placeholder is built once and reused for the loading, empty-URI and failure
        // cases, so an avatar slot is rounded before any image arrives.
        RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(
                BitmapFactory.decodeResource(res, R.drawable.default_square_small), radiusRounded, 0);
        avatarOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(0)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(radiusRounded))
                .showImageForEmptyUri(drawableRounded).showImageOnFail(drawableRounded)
                .showImageOnLoading(drawableRounded).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        coverOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(0)
                .showImageOnLoading(R.drawable.default_transparent).showImageForEmptyUri(R.drawable.default_transparent)
                .showImageOnFail(R.drawable.default_transparent).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        int[] coverSize = new int[2];
        coverSize[0] = res.getDisplayMetrics().widthPixels;
        // Height keeps the 4:3 ratio: on a 1080-pixel-wide screen, 1080 * 405 / 540 = 810.
        coverSize[1] = coverSize[0] * COVER_HEIGHT / COVER_WIDTH;

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        initLoading();
        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);
        barTitle.getRightImageView().setOnClickListener(this);
        // The right icon gets a fixed id so the favorite button below can be placed LEFT_OF it.
        barTitle.getRightImageView().setId(R.id.right_tag);

        int iconSize = getResources().getDimensionPixelSize(R.dimen.title_icon_size);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        titleParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.padding_medium);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleParams.addRule(RelativeLayout.LEFT_OF, R.id.right_tag);
        btnFavorite = new ImageView(this);
        btnFavorite.setImageResource(R.drawable.icon_favorite_white);
        btnFavorite.setScaleType(ScaleType.CENTER_INSIDE);
        btnFavorite.setOnClickListener(this);
        // Kept disabled until update() has data, so onClick can read data.isFavorite() without
        // meeting a null journey.
        btnFavorite.setEnabled(false);
        barTitle.addView(btnFavorite, titleParams);

        container = (LinearLayout) findViewById(R.id.container);
        btnLookLines = (TextView) findViewById(R.id.look);
        btnLookLines.setOnClickListener(this);

        viewLayer = (BottomLayerView) findViewById(R.id.layer);

        viewHeader = new JourneyDetailHeaderView(this);
        viewHeader.setDisplayImageOptions(coverOptions, avatarOptions);
        viewHeader.setImageSize(coverSize);
        viewHeader.setBackgroundResource(R.color.background_grey);
        viewHeader.setOnClickListener(this);

        // Order matters here. initSharePanel needs viewLayer from above, and initScrollAlpha needs
        // btnFavorite. initData may call update() at once on a cache hit, and update() uses
        // viewScroll and controllerTitleBar from initScrollAlpha.
        initSharePanel();
        initScrollAlpha();

        // On restore, the fields come from the same keys written in onSaveInstanceState and are
        // shown without a request unless no data was saved. Both places must use the same keys.
        if (savedInstanceState == null) {
            initData(getIntent());
        } else {
            id = savedInstanceState.getString("id");
            dataType = savedInstanceState.getInt("type");
            data = savedInstanceState.getParcelable("data");
            matchRate = savedInstanceState.getFloat("param1");
            // The state was saved before any journey arrived, so the journey is fetched again;
            // update() below then does nothing until the reply comes.
            if (data == null) {
                obtainData();
            }

            update();
        }

        // Type 1 leaves the consult view as the header sets it; every other type shows it.
        if (dataType != 1) {
            viewHeader.setConsultVisible(View.VISIBLE);
        }
        // Paired with unregisterReceiver in onDestroy.
        controllerShare.registerReceiver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("id", id);
        outState.putInt("type", dataType);
        outState.putParcelable("data", data);
        outState.putFloat("param1", matchRate);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        controllerShare.unregisterReceiver();

        super.onDestroy();
    }

    /**
     * Reloads through the same cache-then-network path with the new intent; an intent whose action
     * is neither null nor VIEW is ignored and the current page stays.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        initData(intent);
    }

    /**
     * Takes id, type and match rate from the intent, then shows the cached journey when it parses,
     * or fetches it otherwise.
     */
    private void initData(Intent intent) {
        String action = intent.getAction();
        // No action means a launch from one of the start() methods: id, match rate and type come
        // from extras, and the intent is also given to the push handler.
        if (action == null) {
            id = intent.getStringExtra("id");
            matchRate = intent.getFloatExtra("param1", 0);
            dataType = intent.getIntExtra("type", 0);
            PushMessageHandlerImpl.handlePushIntentData(this.getApplicationContext(), intent);
        } else if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                id = uri.getQueryParameter("id");
            }
            dataType = 0;
        } else {
            return;
        }

        // Cache entries are keyed by "journey", the logged-in user and the id, the same key that
        // obtainData writes and favorite() rewrites.
        Cache cache = Cache.findById(Cache.getCacheId("journey", App.SELF, id), App.DB);
        if (cache != null && !TextUtils.isEmpty(cache.getContent())) {
            try {
                JSONObject data = new JSONObject(cache.getContent());
                this.data = new Journey(data);

                // A cached journey is shown without a detail request; when a user is logged in,
                // only the favorite flag is asked again, so the icon follows the server's flag
                // rather than the cached one.
                update();
                if (App.SELF != null) {
                    favorite(FAVORITE_ACTION_STATE, "yp_line");
                }
            } catch (Exception e) {
                ELog.e(e);
                e.printStackTrace();

                // Content that cannot be read is deleted so the next open does not hit it again,
                // and then the journey is fetched fresh.
                Cache.delete(Cache.getCacheId("journey", App.SELF, id), App.DB);
                obtainData();
            }
        } else {
            obtainData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the share controller first, whatever the request code; only then is
        // a successful login handled by reloading.
        controllerShare.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_LOGIN) {
                obtainData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // 开始埋点
        NBSEventTrace.onClickEvent(v);
        // 结束埋点

        if (v == barTitle.getLeftImageView()) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == barTitle.getRightImageView()) {
            // Share statistics are submitted even when share() returns early for missing data.
            share();
            //统计数据 - 路线获取信息（详情页）分享
            StatisticsBuilder statistics = StatisticsBuilder.getIntstance().journeyDetailShare(this.getApplicationContext(), this.id);
            StatisticsBackstageExecutor.submitBackstageTask(statistics);
        } else if (v == btnFavorite) {
            // Favorite needs a login and a network; the loading indicator shown below is dismissed
            // by handleMessage when the reply message arrives.
            if (App.SELF == null) {
                showToast(R.string.please_login, Toast.LENGTH_SHORT);
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            } else if (!App.PHONE.isNetworkAvailable()) {
                showToast(R.string.err_network, Toast.LENGTH_SHORT);
            } else {
                showLoading();

                // Picks add or remove from the flag held now; favorite() then sets the flag from
                // the reply.
                if (data.isFavorite()) {
                    favorite(FAVORITE_ACTION_REMOVE, "yp_line");
                } else {
                    favorite(FAVORITE_ACTION_ADD, "yp_line");
                }
            }
        } else if (v == btnLookLines) {
            // The map page and its statistics event happen only when an id is known.
            if (!TextUtils.isEmpty(this.id)) {
                JourneyMapActivity.start(this, this.id, this.dataType);

                //统计数据 - 路线获取信息（详情页）
                StatisticsBuilder statistics = StatisticsBuilder.getIntstance()
                        .statistics(this.getApplicationContext(), STATISTICS_VIEW, "detail", "", "", -1);
                StatisticsBackstageExecutor.submitBackstageTask(statistics);
            }
        } else if (v == viewHeader.getAvatarView()) {
            // Without a designer the avatar tap does nothing.
            Journey.Designer designer = data == null ? null : data.getDesigner();
            if (designer != null) {
                UserProfileActivity.start(this, designer.getId());
            }
        } else if (v == viewHeader.getConsultView()) {
            // Consulting opens ConsultingFragment inside FragmentWrapperActivity with the id in a
            // "bundle" extra; its statistics event is sent only when a designer is known.
            if (App.SELF == null) {
                showToast(R.string.please_login, Toast.LENGTH_SHORT);
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            } else {
                Bundle args = new Bundle();
                args.putString("id", id);

                Intent i = new Intent(this, FragmentWrapperActivity.class);
                i.putExtra("fragment", ConsultingFragment.class.getName());
                i.putExtra("bundle", args);
                startActivity(i);

                //统计数据 - 路线获取信息（详情页）咨询
                Journey.Designer designer = data == null ? null : data.getDesigner();
                if (designer != null) {
                    StatisticsBuilder statistics = StatisticsBuilder.getIntstance()
                            .journeyDetailConsulting(this.getApplicationContext(), this.id, designer.getId());
                    StatisticsBackstageExecutor.submitBackstageTask(statistics);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the share layer when it is shown and not animating; otherwise the page
        // closes with the zoom_out exit, the counterpart of the zoom_in used by start().
        if (viewLayer.getVisibility() == View.VISIBLE && !viewLayer.isPlaying()) {
            hideLayer(viewLayer);
        } else {
            super.onBackPressed();

            overridePendingTransition(0, R.anim.zoom_out);
        }
    }

    /**
     * Rebuilds the whole content from data on every call. The container is emptied before the
     * header is added again, because the same header instance is reused and a view cannot be added
     * while it still has a parent. Sections follow in a fixed order: summary, general-figure grid,
     * companions, price, cities, then tags when there are any.
     */
    private void update() {
        if (data != null) {
            Resources res = getResources();
            int txtSizeSmall = res.getDimensionPixelSize(R.dimen.text_small);
            int txtSizePretty = res.getDimensionPixelSize(R.dimen.text_pretty);
            int txtSizeMedium = res.getDimensionPixelSize(R.dimen.text_medium);
            int txtColorGrey = res.getColor(R.color.text_grey_dark);

            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            SpannableStringBuilder builder = new SpannableStringBuilder();
            AbsoluteSizeSpan spanTextSizePertty, spanTextSizeMedium;
            TextView txt;

            viewScroll.setVisibility(View.VISIBLE);
            container.removeAllViews();

            // The favorite button becomes usable only here, once data is known.
            btnFavorite.setEnabled(true);
            updateFavorite();

            viewHeader.update(data, matchRate);
            container.addView(viewHeader, params);

            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = paddingSuper;
            params.rightMargin = paddingSuper;

            // Both size spans also force a darker colour; the pretty one is set on several texts
            // below, and the medium one styles the counts in the figure grid.
            spanTextSizePertty = new AbsoluteSizeSpan(txtSizePretty) {
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.text_black_lv1));
                }
            };
            spanTextSizeMedium = new AbsoluteSizeSpan(txtSizeMedium) {
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.text_black_lv1));
                }
            };

            txt = new HSZTextView(this);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeSmall);
            txt.setTextColor(txtColorGrey);
            txt.setPadding(0, paddingLarge, 0, paddingLarge);

            String template;
            // With nights, the template takes days, nights and spots as $1, $2 and $3; without
            // nights it takes days and spots as $1 and $2. For example, 5 days, 4 nights and 12
            // spots give 5, 4 and 12. The values are plain digits with no $ or backslash, so
            // replaceAll inserts them literally.
            if (data.getNights() > 0) {
                template = getString(R.string.journey_description);
                template = template.replaceAll("\\$1", String.valueOf(data.getDays()))
                        .replaceAll("\\$2", String.valueOf(data.getNights()))
                        .replaceAll("\\$3", String.valueOf(data.getPois()));
            } else {
                template = getString(R.string.journey_description1);
                template = template.replaceAll("\\$1", String.valueOf(data.getDays()))
                        .replaceAll("\\$2", String.valueOf(data.getPois()));
            }
            builder.append(template);
            txt.setText(builder);
            container.addView(txt, params);
            // One builder serves every text block, so its text and spans are cleared after each
            // setText.
            builder.clear();
            builder.clearSpans();

            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = paddingLarge;
            params.leftMargin = paddingSuper;
            params.rightMargin = paddingSuper;
            createTags(data.getGenerals(), container, params, spanTextSizeMedium, txtColorGrey);

            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = paddingSuper;
            params.rightMargin = paddingSuper;

            txt = new HSZTextView(this);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeSmall);
            txt.setTextColor(txtColorGrey);
            txt.setPadding(0, paddingLarge, 0, 0);
            txt.setLineSpacing(0, 1.2f);

            template = getString(R.string.journey_detail_together);
            // The text is the heading, a newline, then the companions joined by '|', with the last
            // '|' removed. The span starts at the end of the heading, so it covers the newline and
            // the list. For example, a 4-character heading with {"Family","Friends"} gives 19
            // characters and a span over 4..19.
            builder.append(template).append('\n');
            String[] with = data.getWith();
            for (String i : with) {
                builder.append(i).append('|');
            }
            builder.delete(builder.length() - 1, builder.length());
            builder.setSpan(spanTextSizePertty, template.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txt.setText(builder);
            container.addView(txt, params);
            builder.clear();
            builder.clearSpans();

            txt = new HSZTextView(this);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeSmall);
            txt.setTextColor(txtColorGrey);
            txt.setPadding(0, paddingLarge, 0, 0);
            txt.setLineSpacing(0, 1.2f);

            template = getString(R.string.journey_detail_price);
            builder.append(template).append('\n');

            // $1 and $2 become the minimum and maximum price; the span is measured back from the
            // end, so it covers only this appended line.
            String tmp = getString(R.string.journey_detail_price_range);
            tmp = tmp.replaceAll("\\$1", String.valueOf(data.getMinPrice()))
                    .replaceAll("\\$2", String.valueOf(data.getMaxPrice()));
            builder.append(tmp);
            builder.setSpan(spanTextSizePertty, builder.length() - tmp.length(), builder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txt.setText(builder);
            container.addView(txt, params);
            builder.clear();
            builder.clearSpans();

            txt = new HSZTextView(this);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeSmall);
            txt.setTextColor(txtColorGrey);
            txt.setPadding(0, paddingLarge, 0, 0);
            txt.setLineSpacing(0, 1.2f);

            template = getString(R.string.journey_citys);
            builder.append(template);
            builder.append('\n');

            Journey.City[] cities = data.getCities();
            // Cities are joined with " - ", and the three-character trailing separator is deleted
            // before the span is set; with no cities only the heading and a newline are shown,
            // unstyled.
            if (cities != null && cities.length > 0) {
                for (Journey.City city : cities) {
                    builder.append(city.getChineseName()).append(" - ");
                }
                builder.delete(builder.length() - 3, builder.length());
                builder.setSpan(spanTextSizePertty, template.length(), builder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            txt.setText(builder);
            container.addView(txt, params);
            builder.clear();
            builder.clearSpans();

            // The heading and tag grid appear only when the journey has tags; the heading reuses
            // the params of the lines above.
            if (data.getTags().length > 0) {
                txt = new HSZTextView(this);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeSmall);
                txt.setTextColor(txtColorGrey);
                txt.setText(getString(R.string.journey_tags));
                txt.setPadding(0, paddingLarge, 0, paddingLarge);
                container.addView(txt, params);

                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = paddingLarge;
                params.leftMargin = paddingSuper;
                params.rightMargin = paddingSuper;
                createTags(data.getTags(), container, params, txtColorGrey);
            }
        }
    }

    /**
     * Lays items out in a two-column grid inside a FrameLayout using absolute margins; each cell
     * is an icon followed by a count and a title. Column x sits at (gap + cellWidth) * x and row y
     * at (gap + cellHeight) * y. For example, with a 1080 screen, paddingSuper 40 and paddingSmall
     * 10, the group is 1000 wide and each cell (1000 - 10) / 2 = 495, so the third item wraps to
     * row 1 at left 0.
     */
    private void createTags(Journey.GeneralDescrible[] items, LinearLayout group,
            LinearLayout.LayoutParams groupContentParams, AbsoluteSizeSpan spanText, int textColor) {
        int columnMax = 2;
        int groupWidth = getResources().getDisplayMetrics().widthPixels - paddingSuper * 2;
        int cellWidth = (groupWidth - paddingSmall * (columnMax - 1)) / columnMax;
        int cellHeight = getResources().getDimensionPixelSize(R.dimen.travel_journey_detail_tag_height);
        // The icon is square: the cell height minus the small padding above and below.
        int imgSize = cellHeight - paddingSmall * 2;

        int tabTextSize = getResources().getDimensionPixelSize(R.dimen.text_small);

        LinearLayout itemContainer;
        LinearLayout.LayoutParams linParams, linParams1;
        FrameLayout.LayoutParams itemParams;
        Journey.GeneralDescrible item;
        TextView txt;
        ImageView img;

        SpannableStringBuilder builder = new SpannableStringBuilder();

        FrameLayout containerTabs = new FrameLayout(this);
        int rows = 0, columns = 0;

        for (int i = 0; i < items.length; i++) {
            itemParams = new FrameLayout.LayoutParams(cellWidth, cellHeight);
            linParams = new LinearLayout.LayoutParams(imgSize, imgSize);
            linParams.rightMargin = paddingSuper;
            linParams.leftMargin = paddingLarge;
            linParams.topMargin = paddingSmall;
            linParams.bottomMargin = paddingSmall;

            item = items[i];
            itemContainer = new LinearLayout(this);
            itemContainer.setOrientation(LinearLayout.HORIZONTAL);
            itemContainer.setBackgroundResource(R.drawable.round_rect_white_bg);

            img = new ImageView(this);
            // Icons load with the loader's default options, not with avatarOptions or
            // coverOptions.
            ImageLoader.getInstance().displayImage(item.getAvatarUrl(), img);
            itemContainer.addView(img, linParams);

            txt = new HSZTextView(this);
            txt.setBackgroundResource(R.drawable.round_rect_white_bg);
            txt.setGravity(Gravity.CENTER);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            txt.setTextColor(textColor);

            // Only the count digits take the span: a count of 12 gives "12 title" with the span
            // over 0..2.
            builder.append(String.valueOf(item.getCount())).append(" ").append(item.getTitle());
            builder.setSpan(spanText, 0, String.valueOf(item.getCount()).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txt.setText(builder);
            builder.clear();
            builder.clearSpans();

            linParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linParams1.gravity = Gravity.CENTER;
            itemContainer.addView(txt, linParams1);

            // When a row is full, the column resets and the row advances before placing, so
            // columns always counts the items already in the current row.
            if (columns < columnMax) {
                itemParams.leftMargin = (paddingSmall + cellWidth) * columns;
                itemParams.topMargin = (paddingSmall + cellHeight) * rows;
            } else {
                columns = 0;
                rows++;
                itemParams.leftMargin = (paddingSmall + cellWidth) * columns;
                itemParams.topMargin = (paddingSmall + cellHeight) * rows;
            }
            columns++;

            containerTabs.addView(itemContainer, itemParams);
        }

        // The height fits rows + 1 rows, with gaps only between rows: 3 items end with rows 1,
        // giving 2 * cellHeight + gap. With no items rows stays 0, so one empty row of height is
        // still reserved.
        linParams = new LinearLayout.LayoutParams(groupWidth, (paddingSmall + cellHeight) * (rows + 1) - paddingSmall);
        // Copies the caller's margins so the grid lines up with the text blocks around it.
        linParams.leftMargin = groupContentParams.leftMargin;
        linParams.rightMargin = groupContentParams.rightMargin;
        linParams.topMargin = groupContentParams.topMargin;
        linParams.bottomMargin = groupContentParams.bottomMargin;
        group.addView(containerTabs, linParams);
    }

    /**
     * Four-column variant for plain tag strings, with the same placement and height rules; each
     * cell is a single centred TextView. A 1000-pixel group with a 10-pixel gap gives cells of
     * (1000 - 30) / 4 = 242, and integer division drops the remainder.
     */
    private void createTags(String[] items, LinearLayout group, LinearLayout.LayoutParams groupContentParams,
            int textColor) {
        int columnMax = 4;
        int groupWidth = getResources().getDisplayMetrics().widthPixels - paddingSuper * 2;
        int cellWidth = (groupWidth - paddingSmall * (columnMax - 1)) / columnMax;
        int cellHeight = getResources().getDimensionPixelSize(R.dimen.country_lines_bottom_margin);

        int tabTextSize = getResources().getDimensionPixelSize(R.dimen.text_pretty);

        FrameLayout.LayoutParams params;
        LinearLayout.LayoutParams linParams;
        String item;
        TextView txt;

        FrameLayout containerTabs = new FrameLayout(this);
        int rows = 0, columns = 0;

        for (int i = 0; i < items.length; i++) {
            item = items[i];
            params = new FrameLayout.LayoutParams(cellWidth, cellHeight);

            txt = new HSZTextView(this);
            txt.setBackgroundResource(R.drawable.round_rect_white_bg);
            txt.setGravity(Gravity.CENTER);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            txt.setTextColor(textColor);
            txt.setText(item);

            if (columns < columnMax) {
                params.leftMargin = (paddingSmall + cellWidth) * columns;
                params.topMargin = (paddingSmall + cellHeight) * rows;
            } else {
                columns = 0;
                rows++;
                params.leftMargin = (paddingSmall + cellWidth) * columns;
                params.topMargin = (paddingSmall + cellHeight) * rows;
            }
            columns++;

            containerTabs.addView(txt, params);
        }

        linParams = new LinearLayout.LayoutParams(groupWidth, (paddingSmall + cellHeight) * (rows + 1) - paddingSmall);
        linParams.leftMargin = groupContentParams.leftMargin;
        linParams.rightMargin = groupContentParams.rightMargin;
        linParams.topMargin = groupContentParams.topMargin;
        linParams.bottomMargin = groupContentParams.bottomMargin;
        group.addView(containerTabs, linParams);
    }

    /**
     * Sends one favorite request for this id and type with the user's token, so App.SELF must be
     * non-null; both callers check this first. On success, add and remove set the flag directly,
     * and the query reads "isFavorite" equal to "1". The new flag is copied into the cached JSON
     * through Journey.update and stored back, and a state message follows even if the cache step
     * failed.
     */
    private void favorite(final int action, String type) {
        JsonHttpResponse response = new JsonHttpResponse() {

            @Override
            protected void onComplete(Object jsonData) {
                ELog.i("Data:" + jsonData.toString());

                // Stays null for the state query, so handleMessage shows no toast and only
                // refreshes the icons.
                String toast = null;
                try {
                    if (action == FAVORITE_ACTION_ADD) {
                        data.setFavorite(true);
                        toast = getString(R.string.add_favorite_success);
                    } else if (action == FAVORITE_ACTION_REMOVE) {
                        data.setFavorite(false);
                        toast = getString(R.string.remove_favorite_success);
                    } else {
                        JSONObject json = (JSONObject) jsonData;
                        data.setFavorite("1".equals(json.getString("isFavorite")));
                    }

                    // If the cache lookup or JSON parsing fails, the catch only logs it; the flag
                    // set above still holds.
                    Cache cache = Cache.findById(Cache.getCacheId("journey", App.SELF, id), App.DB);
                    JSONObject json = new JSONObject(cache.getContent());
                    Journey.update(json, data);
                    cache.setContent(json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json) : json.toString());

                    Cache.insert(cache, App.DB);
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                }

                handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_FAVORITE_STATE, toast));
            }

            @Override
            protected void onError(int code, String msg, Exception e) {
                ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));

                // Code 10 goes to handleMessage as an invalid token, which sends the user to
                // login; -99998 posts nothing; any other code shows msg as a toast.
                if (code == 10) {
                    handler.sendEmptyMessage(10);
                } else if (code != -99998) {
                    handler.sendMessage(handler.obtainMessage(0, msg));
                }
            }
        };

        RequestWrapper req;
        if (action == FAVORITE_ACTION_ADD) {
            req = HTTP.addFavorite(this.id, type, App.SELF.getToken());
        } else if (action == FAVORITE_ACTION_REMOVE) {
            req = HTTP.removeFavorite(this.id, type, App.SELF.getToken());
        } else {
            req = HTTP.isFavorite(this.id, type, App.SELF.getToken());
        }
        // The call is enqueued, so this method returns before the reply, and the response object
        // above handles the result.
        Call call = NBSOkHttp2Instrumentation.newCall(App.http, req.request);
        call.enqueue(response);
    }

    /**
     * Square size of half the screen width after three default paddings: a 1080 screen with
     * padding 30 gives (1080 - 90) / 2 = 495 on both sides. obtainData sends it as a size
     * argument.
     */
    public int[] getCoverSize() {
        int w = getResources().getDisplayMetrics().widthPixels
                - getResources().getDimensionPixelSize(R.dimen.padding_default) * 3;
        w = w / 2;
        int[] size = new int[2];
        size[0] = w;
        size[1] = w;
        return size;
    }

    /**
     * Fetches the journey through the req field, choosing the normal or the modify detail by
     * dataType, and sends a token only when a user is logged in. Without a network it only shows a
     * toast and leaves the page as it is. On success the parsed journey reaches handleMessage as
     * message 1 and the raw JSON is stored under the cache key. Parse failures and request errors
     * queue a message and then finish the activity.
     */
    protected void obtainData() {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            showLoading();

            // The screen width is sent twice as one size pair, and getCoverSize as a second pair.
            int w = getResources().getDisplayMetrics().widthPixels;

            if (dataType == 0) {
                req = HTTP.getJourneyDetail(App.SELF != null ? App.SELF.getToken() : null, id, new int[] { w, w },
                        getCoverSize());
            } else {
                req = HTTP.getJourneyModifyDetail(App.SELF != null ? App.SELF.getToken() : null, id, new int[] { w, w },
                        getCoverSize());
            }
            Call call = NBSOkHttp2Instrumentation.newCall(App.http, req.request);
            call.enqueue(new JsonHttpResponse() {

                @Override
                protected void onComplete(Object data) {
                    ELog.i(data.toString());
                    try {
                        // The reply is parsed before it is cached, so content that Journey cannot
                        // read is never written to the cache.
                        Journey journey = new Journey((JSONObject) data);
                        handler.sendMessage(handler.obtainMessage(1, journey));

                        Cache cache = new Cache(Cache.getCacheId("journey", App.SELF, id), data.toString(),
                                System.currentTimeMillis());
                        Cache.insert(cache, App.DB);

                        req = null;
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();

                        // The error toast is queued only while isDestroyed is false; the activity
                        // finishes either way.
                        if (!isDestroyed) {
                            handler.sendMessage(handler.obtainMessage(0,
                                    getString(R.string.err_obtain_data)));
                        }
                        req = null;
                        finish();
                    }
                }

                @Override
                protected void onError(int code, String msg, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));

                    if (code == 10) {
                        handler.sendEmptyMessage(10);
                    } else if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, msg));
                    }
                    req = null;
                    finish();
                }
            });
        }

    }

    /**
     * Every message first dismisses the loading indicator. what 0 shows the text in obj; 1 stores
     * the journey and rebuilds the page. HANDLER_UPDATE_FAVORITE_STATE shows an optional toast and
     * refreshes the icons, and 10 hands the invalid token to LoginActivity with REQUEST_LOGIN.
     */
    @Override
    public boolean handleMessage(Message msg) {
        dismissLoading();

        if (msg.what == 0) {
            showToast((String) msg.obj, Toast.LENGTH_SHORT);
        } else if (msg.what == 1) {
            data = (Journey) msg.obj;
            update();
        } else if (msg.what == HANDLER_UPDATE_FAVORITE_STATE) {
            if (msg.obj instanceof String) {
                showToast((String) msg.obj, Toast.LENGTH_SHORT);
            }
            updateFavorite();
        } else if (msg.what == 10) {
            LoginActivity.handleTokenInvalid(this, REQUEST_LOGIN);
        }

        return true;
    }

    /**
     * Sets the favorite icon and gives the title-bar controller four right-hand icon ids in the
     * same order as initScrollAlpha. The two share ids never change; the two favorite ids switch
     * to the selected icon when favorited. data must be non-null.
     */
    private void updateFavorite() {
        int[] d;
        if (data.isFavorite()) {
            d = new int[] { R.drawable.icon_share2, R.drawable.icon_share1, R.drawable.icon_favorite2_selected,
                    R.drawable.icon_favorite2_selected, };
            btnFavorite.setImageResource(R.drawable.icon_favorite2_selected);
        } else {
            d = new int[] { R.drawable.icon_share2, R.drawable.icon_share1, R.drawable.icon_favorite_white,
                    R.drawable.icon_favorite2, };
            btnFavorite.setImageResource(R.drawable.icon_favorite_white);
        }
        controllerTitleBar.updateRightIconResId(d);
    }

    /**
     * Creates the share controller and links the share panel and the bottom layer both ways;
     * onCreate registers the controller's receiver afterwards.
     */
    private void initSharePanel() {
        controllerShare = new ShareController(JourneyDetailActivity.this);

        viewSharePanel = new SharePanelView(JourneyDetailActivity.this);
        viewSharePanel.setController(controllerShare);
        viewSharePanel.setLayerView(viewLayer);
        viewLayer.setTargetView(viewSharePanel);
    }

    /**
     * Does nothing without data, cities or share data. The first city's cover is the image; when
     * the image loader's disk cache holds a file for that URL, its local path is passed instead of
     * the URL. All five targets get the same title, text, link and image, and then the layer is
     * shown.
     */
    private void share() {
        if (data == null || data.getCities().length == 0 || data.getShare() == null)
            return;

        ShareData shareData = data.getShare();

        File cache;
        String image = data.getCities()[0].getCoverUrl();
        cache = ImageLoader.getInstance().getDiskCache().get(image);

        String title, content, url;
        title = shareData.title;
        content = shareData.content;
        url = shareData.url;
        if (cache.exists()) {
            image = cache.getAbsolutePath();
        }

        controllerShare.setFrom(STATISTICS_VIEW, data.getId(), "lineinfo");
        controllerShare.addWeiboData(title, content, url, image);
        controllerShare.addQQSessionData(title, content, url, image, 0);
        controllerShare.addQZoneData(title, content, url, image, 0);
        controllerShare.addWeixinSessionData(title, content, url, image, 0);
        controllerShare.addWeixinCircleData(title, content, url, image, 0);
        showLayer(viewLayer);
    }

    private void initScrollAlpha() {
        // The title bar switches its look at half the screen width of scrolling, and the scroll
        // view reports its offset to the controller.
        int boundary = getResources().getDisplayMetrics().widthPixels / 2;
        int[] leftIconResId = new int[] { R.drawable.icon_back_white, R.drawable.icon_back_grey };
        // The right-hand buttons go in the order share, then favorite, matching the four icon ids
        // passed here and in updateFavorite.
        ImageView[] btnRights = new ImageView[] { barTitle.getRightImageView(), btnFavorite, };
        controllerTitleBar = new AlphaTitleBarMoreController(getResources(), barTitle, boundary,
                barTitle.getTitleView(), barTitle.getLeftImageView(), leftIconResId, btnRights, new int[] {
                        R.drawable.icon_share2, R.drawable.icon_share1, R.drawable.icon_favorite_white,
                        R.drawable.icon_favorite2 });

        viewScroll = (HSZScrollView) findViewById(R.id.scroll_container);
        viewScroll.setOnScrollListener(controllerTitleBar);
    }

    /**
     * Opens this page with an id and a type but no match rate, so matchRate reads 0, and plays a
     * zoom-in enter animation; a null host does nothing.
     */
    public static void start(Activity host, String id, int dataType) {
        if (host != null) {
            Intent intent = new Intent(host, JourneyDetailActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("type", dataType);
            host.startActivity(intent);

            host.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_none);
        }
    }

    /**
     * A line of the designers (type 0).
     */
    public static void start(Activity host, String id) {
        start(host, id, 0);
    }

    /**
     * The newer journey page, which shows the journey's highlights when showSpotView is set.
     */
    public static void start(Activity host, String id, boolean showSpotView) {
        com.ixrivel.travel.journey.detail.JourneyDetailActivity.start(host, id, showSpotView);
    }

    /**
     * Like the type-0 start, but also passes the match rate under "param1", which initData reads
     * back into matchRate.
     */
    public static void start(Activity host, String id, float mathRate) {
        if (host != null) {
            Intent intent = new Intent(host, JourneyDetailActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("type", 0);
            intent.putExtra("param1", mathRate);
            host.startActivity(intent);

            host.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_none);
        }
    }
}
