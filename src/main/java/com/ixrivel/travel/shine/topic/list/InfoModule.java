/*
 * Fills the header panel of the list screen with a topic's cover, title, counters, official and
 * quality marks, description and creator details, and handles taps on the creator and the follow
 * button. onCreate sizes the cover to screen width at a 32:21 ratio and builds the image-loading
 * options. onCreateView inflates and binds the header views, and must run before update.
 * update(data) rebinds the content only when a different object is passed, but always refreshes
 * the regard button. The click listener reads whatever data update stored last.
 */
package com.ixrivel.travel.shine.topic.list;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.model.BaseUser;
import com.ixrivel.style.StyleTools;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.Shine;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.user.UserProfileActivity;
import com.ixrivel.travel.user.UserRegardEvent;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.system.BaseApplication;
import elmevan.system.Module;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

import java.text.SimpleDateFormat;

//用户头像，昵称，旅行图片个数， 头图的以及标题
class InfoModule extends Module<QingyoujiListActivity> {

    /**
     * coverOptions caches on disk only and shows a transparent drawable while loading, on failure
     * and for an empty URL. avatarOptions also caches in memory and rounds the image.
     */
    private DisplayImageOptions coverOptions;
    private DisplayImageOptions avatarOptions;

    private SimpleDateFormat formatCreateAt;//格式化器

    /**
     * Compared with QingyoujiListActivity's class name to decide whether avatar taps are counted.
     */
    private String statisticsType;//统计需要
    /**
     * Pixel sizes computed once in onCreate and applied to the cover view in onCreateView.
     */
    int coverWidth;//封面宽
    int coverHeight;//封面高

    View panel;

    ImageView imgCover;
    TextView viewFlag;
    TextView txtTitle;
    TextView txtPicturesCount;
    TextView txtViewsCount;
    TextView txtFavoursCount;
    TextView txtDescription;
    ImageView imgAvatar;
    TextView txtNick;
    TextView txtTime;
    View viewTip;//没有封面时显示提示
    Button btnRegard;
    /**
     * The last object passed to update. It is used for the identity check there and by the click
     * listener.
     */
    QingyoujiInfo data;//数据

    @Override
    public void onCreate(QingyoujiListActivity host) {
        super.onCreate(host);

        Resources res = host.getResources();
        coverWidth = res.getDisplayMetrics().widthPixels;
        // Integer math truncates: a 1080px wide screen gives 1080*21/32 = 708px.
        coverHeight = coverWidth * 21 / 32;

        coverOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .delayBeforeLoading(0)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.default_transparent)
                .showImageOnFail(R.drawable.default_transparent)
                .showImageOnLoading(R.drawable.default_transparent)
                .build();

        int avatarSize = res.getDimensionPixelSize(R.dimen.avatar_size_wanfa_detail);
        // A corner radius of half the avatar size turns the square image into a circle, for
        // example 96px gives radius 48.
        int avatarCorner = avatarSize / 2;
        // The placeholder is pre-rounded with the same radius, so the empty, loading and failed
        // states match the shape of a loaded avatar.
        RoundedBitmapDisplayer.RoundedDrawable defaultAvatar = new RoundedBitmapDisplayer.RoundedDrawable(NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small), avatarCorner, 0);

        avatarOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(avatarCorner))
                .showImageForEmptyUri(defaultAvatar)
                .showImageOnFail(defaultAvatar)
                .showImageOnLoading(defaultAvatar)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The date pattern comes from a string resource and uses BaseApplication.LOCALE, so its
        // text follows that locale.
        formatCreateAt = new SimpleDateFormat(res.getString(R.string.qingyouji_detail_create_at_template), BaseApplication.LOCALE);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        //点击用户头像和查看他人主页
        panel = View.inflate(host, R.layout.shine_topics_header, null);
        // The shared header layout includes a tab row that this screen hides.
        ViewTools.setViewVisibility(panel.findViewById(R.id.tab_container), View.GONE);

        imgCover = (ImageView)panel.findViewById(R.id.cover);
        // Setting width and height on the existing params and then calling requestLayout applies
        // the computed cover size. The cast requires the cover's parent to give it margin params.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)imgCover.getLayoutParams();
        params.width = coverWidth;
        params.height = coverHeight;
        imgCover.requestLayout();

        viewFlag = (TextView)panel.findViewById(R.id.flag);
        params = (ViewGroup.MarginLayoutParams)viewFlag.getLayoutParams();
        // Places the flag a quarter of the way down the cover, for example 177px for a 708px
        // cover.
        params.topMargin = coverHeight / 4;
        viewFlag.requestLayout();

        txtTitle = (TextView)panel.findViewById(R.id.title);
        viewTip = panel.findViewById(R.id.tip);
        txtPicturesCount = (TextView)panel.findViewById(R.id.pictures_count);
        txtViewsCount = (TextView)panel.findViewById(R.id.views_count);
        txtFavoursCount = (TextView)panel.findViewById(R.id.favour_count);
        txtDescription = (TextView)panel.findViewById(R.id.description);

        imgAvatar = (ImageView)panel.findViewById(R.id.avatar);
        // Avatar, nick and regard button share one listener, which branches by view identity.
        imgAvatar.setOnClickListener(onClickListener);
        txtNick = (TextView)panel.findViewById(R.id.nick);
        txtNick.setOnClickListener(onClickListener);
        txtTime = (TextView)panel.findViewById(R.id.time);

        btnRegard = (Button)panel.findViewById(R.id.regard);
        btnRegard.setOnClickListener(onClickListener);
        StyleTools.applyRegardButtonStyle(btnRegard);
    }

    @Override
    public void onDestroyView() {
        data = null;
        panel = null;
        // The cover bitmap is detached before the reference is dropped, so the ImageView stops
        // holding the image.
        imgCover.setImageBitmap(null);
        imgCover = null;
        viewFlag = null;
        txtTitle = null;
        txtPicturesCount = null;
        txtViewsCount = null;
        txtFavoursCount = null;
        txtDescription = null;
        imgAvatar = null;
        txtNick = null;
        txtTime = null;
        btnRegard = null;
    }

    public void setStatisticsType(String statisticsType) {
        this.statisticsType = statisticsType;
    }

    public void update(QingyoujiInfo data) {
        // Null data skips all view work but still stores null below, which makes later taps return
        // early.
        if(data != null) {
            // Compared by reference: passing the same object again skips reloading images and
            // text, so changes made inside that object are not shown. Only the regard button below
            // is refreshed on every call.
            if(this.data != data) {
                //封面
                ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, coverOptions);
                // The tip shows only when the cover URL is null or empty. A URL that fails to load
                // still uses the transparent drawable and leaves the tip hidden.
                ViewTools.setViewVisibility(viewTip, TextUtils.isEmpty(data.coverUrl) ? View.VISIBLE : View.GONE);
                //标题、内容
                txtTitle.setText(data.name);
                txtPicturesCount.setText(String.valueOf(data.picturesTotal));//多少张旅行图片
                txtViewsCount.setText(String.valueOf(data.viewsTotal));//浏览次数
                txtFavoursCount.setText(String.valueOf(data.favoursTotal));//点赞
                //如果是官方，显示官方标记
                if(data.isOfficial) {
                    viewFlag.setText(R.string.official);
                    ViewTools.setViewVisibility(viewFlag, View.VISIBLE);
                } else {
                    ViewTools.setViewVisibility(viewFlag, View.GONE);
                }
                //如果是精华，标题左边显示精华的图标
                if(data.isQuality) {
                    txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_essence, 0, 0, 0);
                } else {
                    txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                //描述
                if(TextUtils.isEmpty(data.description)) {
                    // The text is cleared as well as hidden, so no previous description stays in
                    // the view.
                    txtDescription.setText(null);
                    ViewTools.setViewVisibility(txtDescription, View.GONE);
                } else {
                    txtDescription.setText(data.description);
                    ViewTools.setViewVisibility(txtDescription, View.VISIBLE);
                }
                //头像
                ImageLoader.getInstance().displayImage(data.creator.avatarUrl, imgAvatar, avatarOptions);
                //昵称
                final int resId = BaseUser.getRoleSmallResourceId(data.creator.getRole());
                // The role badge is placed to the right of the nickname.
                txtNick.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
                txtNick.setText(data.creator.nickname);
                //时间
                txtTime.setText(formatCreateAt.format(data.createAt));
            }
            // The button is styled as the user's own entry when App.SELF has the creator's id. A
            // null App.SELF counts as not self.
            boolean selfRegard = false;
            if (App.SELF != null && App.SELF.getId() == data.creator.getId()) {
                selfRegard = true;
            }
            StyleTools.updateRegardButton(btnRegard, selfRegard, data.isRegarded);
        }

        this.data = data;
    }

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            // Taps are ignored while the screen is finishing or before update has supplied data
            // with a creator.
            if(host.isFinishing() || data == null || data.creator == null) {
                return;
            }
            if(v == txtNick || v == imgAvatar) {
                //头像的点击统计
                if(QingyoujiListActivity.class.getName().equals(statisticsType)) {
                    // The avatar click is counted only when statisticsType was set to this
                    // activity's class name.
                    StatisticsUtil.statistics(StatisticsBuilder.topicDetail.iconClick);
                }
                //进入个人主页
                UserProfileActivity.start(host, data.creator.id);
            } else if(v == btnRegard) {
                // Requests the opposite of the current state: a creator already regarded is
                // un-regarded. data.isRegarded itself is not changed here.
                boolean isRegard = false;
                if(!data.isRegarded) {
                    isRegard = true;
                }
                // The event carrying the new state is dispatched only when Shine.regard reports
                // success. On failure nothing else happens.
                boolean result = Shine.regard(data.creator.getId(), isRegard);
                if(result) {
                    UserRegardEvent event = new UserRegardEvent(9, data.creator.getId(), isRegard);
                    BaseApplication.dispatchEvent(event);
                }
            }
        }
    };
}
