/*
 * Fills a journey detail header from a JourneyDetail: cover, designer avatar, name and role,
 * recommendation tag, title, a styled line of day count plus point count or start date, and
 * description, then route and city sections rebuilt inside container. Every constructor runs init,
 * which inflates the layout and caches views and image options; update may then run repeatedly,
 * each time clearing container and storing data for the click listeners. Avatar clicks open the
 * designer's profile, day cells broadcast a JourneyEvent with their day, and on the user's own
 * journey the count line opens the setting screen. updateOffLineState disables avatar and
 * count-line clicks.
 */
package com.ixrivel.travel.journey.detail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.ixrivel.travel.journey.event.JourneyEvent;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.user.UserProfileActivity;

import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

import java.util.Date;

/**
 * 游记详情头视图
 */
public class JourneyDetailHeaderView extends LinearLayout {

    /**
     * All three constructors call init after super, so the inflated children and cached options
     * exist however the view is created.
     */
    public JourneyDetailHeaderView(Context context) {
        super(context);
        init(context);
    }

    public JourneyDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JourneyDetailHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private ImageView imgAvatar;
    private TextView txtName;
    private TextView txtRole;

    private View viewBestLineTag;

    private TextView txtTitle;
    private TextView txtPois;
    private TextView txtDescription;
    private LinearLayout container;

    private ImageView imgCover;
    private View shade;

    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions coverOptions;

    private View divider;

    /**
     * Pixel sizes cached in init; paddingSuper sets row margins, widths and padding in both label
     * builders, and paddingLarge sets the vertical padding of city labels.
     */
    private int paddingSuper, paddingLarge;

    /**
     * Last non-null JourneyDetail given to update; the click listeners read it, so it stays null
     * until update has run with data.
     */
    private JourneyDetail data;

    private void init(Context context) {
        final LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the layout's widgets its children, which the findViewById
        // calls below rely on.
        layoutInflater.inflate(R.layout.travel_detail_header, this, true);
        final Resources res = getResources();
        paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
        paddingLarge=res.getDimensionPixelSize(R.dimen.padding_large);
        // The avatar_default size serves as the corner radius for both the displayer and the
        // placeholder, so loading, empty and failed avatars all show the same rounded default
        // image.
        int radiusRounded = res.getDimensionPixelSize(R.dimen.avatar_default);
        RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small),
                radiusRounded, 0);

        // 头像
        avatarOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(radiusRounded))
                .showImageForEmptyUri(drawableRounded)
                .showImageOnFail(drawableRounded)
                .showImageOnLoading(drawableRounded)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // 图片封面试图
        coverOptions = App.IMAGE_LOADER_COVER_TRANSPARENT_OPTIONS;

        imgCover = (ImageView)findViewById(R.id.cover);
        shade = findViewById(R.id.shade);

        imgAvatar = (ImageView)findViewById(R.id.avatar);
        // clickListener is a field initializer, which runs as soon as super returns and before
        // init, so it is already set here.
        imgAvatar.setOnClickListener(clickListener);
        divider = findViewById(R.id.divider1);
        txtName = (TextView)findViewById(R.id.name);
        txtRole = (TextView)findViewById(R.id.role);

        viewBestLineTag = findViewById(R.id.line);

        txtTitle = (TextView)findViewById(R.id.title);

        txtPois = (TextView)findViewById(R.id.count);

        txtDescription = (TextView)findViewById(R.id.description);
        txtDescription.setLineSpacing(0f, 1.2f);

        container = (LinearLayout)findViewById(R.id.container);
    }
    
    /**
     * imageSize[0] is the width and imageSize[1] the height in pixels; cover and shade get the
     * same size so the shade covers the image exactly. Needs an array of at least two entries and
     * init to have run.
     */
    public void setImageSize(int[] imageSize){
        ViewGroup.LayoutParams coverLP=imgCover.getLayoutParams();
        coverLP.width=imageSize[0];
        coverLP.height=imageSize[1];
        imgCover.setLayoutParams(coverLP);
        
        ViewGroup.LayoutParams shadeLP=shade.getLayoutParams();
        shadeLP.width=imageSize[0];
        shadeLP.height=imageSize[1];
        shade.setLayoutParams(shadeLP);
    }

    /**
     * Returns without change when context or data is null, leaving the previous content on screen.
     */
    public void update(JourneyDetail data) {
        final Context context = getContext();
        if (context == null || data == null)
            return;

        this.data = data;
        // Clearing first keeps repeated updates from stacking extra route grids and city rows.
        container.removeAllViews();

        final Resources res = getResources();

        ViewTools.setViewVisibility(imgCover, View.VISIBLE);
        ViewTools.setViewVisibility(shade, View.VISIBLE);
        ImageLoader.getInstance().displayImage(Tools.isHttp(data.coverUrl) ? data.coverUrl : ("file://" + data.coverUrl), imgCover, coverOptions);

        // 设计者昵称+施计者职务
        SpannableStringBuilder sbuilder = new SpannableStringBuilder();
        // A missing designer or empty nickname hides name, divider and role together; in the else
        // branch designer is therefore non-null.
        final String nickname = data.designer == null ? null : data.designer.nickname;
        if (TextUtils.isEmpty(nickname)) {
            ViewTools.setViewVisibility(txtName, View.GONE);
            ViewTools.setViewVisibility(divider, View.GONE);
            ViewTools.setViewVisibility(txtRole, View.GONE);
        } else {
            ViewTools.setViewVisibility(txtName, View.VISIBLE);
            String role = null;
            // Only codes 1, 2 and 3 map to a role text; any other code leaves role null, which
            // hides the role and divider.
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
            if (TextUtils.isEmpty(role)) {
                ViewTools.setViewVisibility(txtRole, View.GONE);
                ViewTools.setViewVisibility(divider, View.GONE);
            } else {
                ViewTools.setViewVisibility(txtRole, View.VISIBLE);
                ViewTools.setViewVisibility(divider, View.VISIBLE);
                txtRole.setText(role);
            }
            txtName.setText(nickname);
            RelativeLayout.LayoutParams nameLP=(RelativeLayout.LayoutParams)txtName.getLayoutParams();
            // With no role the name centers in its RelativeLayout; passing 0 removes that rule, so
            // a reused header drops the centering once a role appears.
            nameLP.addRule(RelativeLayout.CENTER_IN_PARENT, TextUtils.isEmpty(role) ? RelativeLayout.TRUE : 0);
            txtName.setLayoutParams(nameLP);
        }

        if (data.isRecommend) {
            ViewTools.setViewVisibility(viewBestLineTag, View.VISIBLE);
        } else {
            ViewTools.setViewVisibility(viewBestLineTag, View.GONE);
        }

        // 头像
        ViewTools.setViewVisibility(imgAvatar, View.VISIBLE);

        if (data.designer != null) {
            String avatarUrl = data.designer.avatarUrl;
            ImageLoader.getInstance().displayImage(Tools.isHttp(avatarUrl) ? avatarUrl : ("file://" + avatarUrl), imgAvatar, avatarOptions);
        }

        // 标题
        ViewTools.setViewVisibility(txtTitle, View.VISIBLE);
        txtTitle.setText(data.title);

        final int colorMain = res.getColor(R.color.main);
        final int colorTxtBlack = res.getColor(R.color.text_black);
        // 天数/地点数
        String tmplate = res.getString(R.string.travel_journey_days_tmplate);
        // The days span covers characters 0 up to the digit count, so it marks the number only
        // when the template begins with $1; with 12 days, end is 2, the digits get the large
        // main-colored style and the character at index 2 turns text_black.
        String daysStr = tmplate.replace("$1", String.valueOf(data.days));
        sbuilder.append(daysStr).append(" | ");
        int start = 0, end = String.valueOf(data.days).length();
        // Overriding updateDrawState lets one span both enlarge and recolor the digits.
        final AbsoluteSizeSpan spanDays = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.text_large)) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(colorMain);
            }
        };
        sbuilder.setSpan(spanDays, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorTxtBlack);
        sbuilder.setSpan(colorSpan, end, end + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // start now points past the days text and the separator, where the second part begins.
        start = sbuilder.length();

        // Someone else's journey (no designer, no signed-in user, or a different id) shows the
        // point count; the user's own journey shows its start date and a setting icon.
        if (data.designer == null || App.SELF == null || data.designer.id != App.SELF.getId()) {
            String tmplatePois = res.getString(R.string.travel_journey_pois_tmplate);
            String poisStr = String.valueOf(data.pois);
            final String poisString = tmplatePois.replace("$1", poisStr);
            sbuilder.append(poisString);
            colorSpan = new ForegroundColorSpan(colorMain);
            end = start + poisStr.length();
            // The colored range is shifted two characters past start, covering the count when the
            // points template has two characters before $1; with start 10 and 35 points, end is 12
            // and the range runs from 12 to 14.
            sbuilder.setSpan(colorSpan, start + 2, end + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            txtPois.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            // startDate is milliseconds since the epoch; zero or below counts as no date and shows
            // the fallback text instead.
            if (data.startDate > 0) {
                tmplate = res.getString(R.string.travel_journey_detail_start_date_tmplate);
                String startStr = tmplate.replace("$1", App.YYYY_MM_DD_FORMAT.format(new Date(data.startDate)));
                sbuilder.append(startStr);
                colorSpan = new ForegroundColorSpan(colorMain);
                // Colors the whole date text except its last two characters.
                sbuilder.setSpan(colorSpan, start, sbuilder.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                sbuilder.append(res.getString(R.string.travel_journey_detail_no_start_date));
            }

            // 自己的行程：点击进入行程设置
            txtPois.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_travel_journey_detail_setting, 0);
            // This listener is attached only here, on the user's own journey.
            txtPois.setOnClickListener(onClickListener);
        }
        ViewTools.setViewVisibility(txtPois, View.VISIBLE);
        txtPois.setText(sbuilder);

        sbuilder.clear();
        sbuilder.clearSpans();

        // 描述
        if (!TextUtils.isEmpty(data.describle)) {
            ViewTools.setViewVisibility(txtDescription, View.VISIBLE);
            txtDescription.setText(data.describle);
        } else {
            ViewTools.setViewVisibility(txtDescription, View.GONE);
        }

        // 路线
        if (data.lines != null && data.lines.length > 0) {
            final int heightDivider = res.getDimensionPixelSize(R.dimen.divider);
            final int colorDivider = res.getColor(R.color.divider);
            final int paddingSmall=res.getDimensionPixelSize(R.dimen.padding_small);
            // 第一条分割线
            LinearLayout.LayoutParams deviderLP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,heightDivider);
            View deviderTop = new View(context);
            deviderTop.setBackgroundColor(colorDivider);
            container.addView(deviderTop,deviderLP);
            // 第二条灰色分割线
            LinearLayout.LayoutParams midsplitLP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,paddingSmall);
            View midsplit = new View(context);
            midsplit.setBackgroundColor(res.getColor(R.color.account_background_grey));
            container.addView(midsplit,midsplitLP);
            // 第三条分割线
            LinearLayout.LayoutParams bottomdeviderLP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,heightDivider);
            View deviderBottom = new View(context);
            deviderBottom.setBackgroundColor(colorDivider);
            container.addView(deviderBottom,bottomdeviderLP);
            // 文字居中
            LinearLayout.LayoutParams sublineLP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            sublineLP.gravity=Gravity.CENTER_HORIZONTAL;
            sublineLP.setMargins(0,paddingSuper,0,0);
            TextView subline = new HSZTextView(context);
            subline.setTextSize(TypedValue.COMPLEX_UNIT_PX,res.getDimensionPixelSize(R.dimen.account_text_medium));
            subline.setTextColor(res.getColor(R.color.text_black));
            subline.setText(R.string.travel_journey_schedule);
            container.addView(subline, sublineLP);

            // Adds its grid straight to container, after the heading.
            createCityDaysLabel(data.lines);
        }

        // 城市
        if (data.cities != null && data.cities.length > 0) {
            // City rows are appended after the route grid when both exist.
            createCitiesTipLabels(context, container, data.cities);
        }
    }

    /**
     * Disabled views no longer deliver clicks, so neither the profile nor the setting screen can
     * open; update does not re-enable them.
     */
    public void updateOffLineState() {
        txtPois.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
        txtPois.setEnabled(false);
        imgAvatar.setEnabled(false);
    }

    /**
     * Lays city labels out in rows, filling each row greedily: each label's width is estimated up
     * front and a new horizontal row starts when the label does not fit what is left.
     */
    private void createCitiesTipLabels(Context context, LinearLayout root, JourneyDetail.City[] data) {
        final Resources res = getResources();
        // 可用总宽度
        int screenTotalWidth = res.getDisplayMetrics().widthPixels-paddingSuper;
        final int txtSize = res.getDimensionPixelSize(R.dimen.text_pretty);
        final int colorText = res.getColor(R.color.text_black);
        int padding= res.getDimensionPixelSize(R.dimen.padding_micro);
        int paddingTop=paddingLarge/4;
        int mcirSize=res.getDimensionPixelSize(R.dimen.padding_large);
        int remaineder = screenTotalWidth;// 当前行剩余宽度
        // Measuring with the label's own pixel text size makes the estimate match the rendered
        // text.
        Paint pFont = new Paint();
        pFont.setTextSize(txtSize);
        // 布局参数
        LinearLayout.LayoutParams rootLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLP.setMargins(paddingSuper, 0, 0, 0);
        LinearLayout.LayoutParams itemRootLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linerRoot = null;//当前容器
        for (int indexRoot = 0; indexRoot < data.length; indexRoot++) {
            JourneyDetail.City it = data[indexRoot];
            // view(circle+text)
            LinearLayout viewitemRoot = new LinearLayout(context);
            viewitemRoot.setOrientation(LinearLayout.HORIZONTAL);
            CityCircleView itemRootCircle = new CityCircleView(context);
            itemRootCircle.setCircleState(true, 0);
            itemRootCircle.setCircleColor(it.color);//颜色
            LinearLayout.LayoutParams itemRootCircleLP = new LinearLayout.LayoutParams(mcirSize,mcirSize);
            itemRootCircleLP.gravity=Gravity.CENTER_VERTICAL;
            viewitemRoot.addView(itemRootCircle, itemRootCircleLP);
            TextView itemRootTxt = new HSZTextView(context);
            itemRootTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            itemRootTxt.setText(it.chineseName);
            itemRootTxt.setPadding(padding,paddingTop,paddingSuper,paddingTop);
            itemRootTxt.setTextColor(colorText);
            itemRootTxt.setSingleLine();
            LinearLayout.LayoutParams itemRootTxtLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            viewitemRoot.addView(itemRootTxt, itemRootTxtLP);
            // 单项所占宽度
            int textS = (int)pFont.measureText(it.chineseName) + paddingSuper+padding+mcirSize;
            // A row starts on the first label, when a label is wider than the positive space left,
            // or when it is wider than a whole row. With a width of 1000 and labels of 400, 400
            // and 300: the first opens a row (600 left), the second fits (200 left), the third
            // does not, so a new row opens and 700 remain.
            if (remaineder == screenTotalWidth) {//新的行
                linerRoot = new LinearLayout(context);
                linerRoot.setOrientation(LinearLayout.HORIZONTAL);
                root.addView(linerRoot, rootLP);
            } else if (linerRoot!= null && remaineder > 0 && remaineder < textS) {
                remaineder = screenTotalWidth;//新的行
                linerRoot = new LinearLayout(context);
                linerRoot.setOrientation(LinearLayout.HORIZONTAL);
                root.addView(linerRoot, rootLP);
            } else if (textS > screenTotalWidth) {
                remaineder = screenTotalWidth;//新的行
                linerRoot = new LinearLayout(context);
                linerRoot.setOrientation(LinearLayout.HORIZONTAL);
                root.addView(linerRoot, rootLP);
            }
            // linerRoot is never null here because remaineder starts at the full width, so the
            // first label always takes the first branch.
            linerRoot.addView(viewitemRoot, itemRootLP);
            remaineder -= textS;
        }
    }

    /**
     * 创建路线
     * 
     * @param data
     */
    private void createCityDaysLabel(JourneyLine[] data) {
        // Places day cells in a FrameLayout grid by margins, seven per row, each cell square.
        final Context context = getContext();
        if (context == null)
            return;
        final Resources res = getResources();
        FrameLayout root = new FrameLayout(context);
        final int maxRow = 7;// 每行最大个数
        int dividerHorizontal = 0;// 水平线宽度
        int dividerVertical = 0;// 垂直线高度
        // Padding comes off both sides because the grid gets paddingSuper on each side.
        final int parentWidth = res.getDisplayMetrics().widthPixels - paddingSuper * 2;
        // Cell size is truncated to whole pixels; with a 1080-pixel screen and paddingSuper of 30,
        // parentWidth is 1020 and each cell is 145.
        int width = (parentWidth + dividerHorizontal) / maxRow;
        int height = width;
        int row = 0, column = 0;
        int lastColor = 0;
        for (int indexCity = 0; indexCity < data.length; indexCity++) {
            JourneyLine d = data[indexCity];
            CityGeneralItemView item = new CityGeneralItemView(context);
            item.setOnClickListener(clickListener);
            // Cells with the same color as the previous one are drawn without a left gap;
            // lastColor starts at 0, so a first entry whose color is 0 also joins without one.
            item.update(d, d.color == lastColor);
            // The day number is read back as an Integer by clickListener.
            item.setTag(Integer.valueOf(d.days));
            lastColor = d.color;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            // When seven cells fill a row, column resets and row advances before placement; in the
            // example above the eighth cell lands at left 0, top 145.
            if (column < maxRow) {
                lp.leftMargin = (dividerHorizontal + width) * column;
                lp.topMargin = (dividerVertical + height) * row;
            } else {
                column = 0;
                row++;
                lp.leftMargin = (dividerHorizontal + width) * column;
                lp.topMargin = (dividerVertical + height) * row;
            }
            column++;
            root.addView(item, lp);
        }
        root.setPadding(paddingSuper, paddingSuper, paddingSuper, paddingSuper);
        // Height covers row + 1 rows plus top and bottom padding; nine cells give row 1 and 145 ×
        // 2 + 60 = 350 pixels.
        int realHeight = (height + dividerVertical) * (row + 1) - dividerVertical + 2 * paddingSuper;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, realHeight);
        container.addView(root, layoutParams);
    }

    /**
     * One day cell: a full-size centered white label whose background takes the day's color.
     */
    private class CityGeneralItemView extends FrameLayout {

        public CityGeneralItemView(Context context) {
            super(context);
            init(context);
        }

        public CityGeneralItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public CityGeneralItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        protected TextView txt;

        private void init(Context context) {
            Resources res = getResources();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            txt = new HSZTextView(context);
            txt.setGravity(Gravity.CENTER);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_medium));
            txt.setTextColor(res.getColor(R.color.white));
            addView(txt, lp);
        }

        /**
         * A null line leaves the cell unchanged.
         */
        public void update(JourneyLine d, boolean isSameCityAsBefore) {
            if (d != null) {
                // One pixel of padding on top, bottom and left lets the parent show through as a
                // gap; the left gap is dropped for the same city so consecutive days join. Day 3
                // reads D3.
                setPadding(isSameCityAsBefore ? 0 : 1, 1, 0, 1);
                txt.setBackgroundColor(d.color);
                txt.setText("D" + String.valueOf(d.days));
            }
        }
    }

    // ----------------------------------------------- clickListener
    private final OnClickListener clickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            // Avatar clicks need stored data with a designer; they open that designer's profile
            // and submit a statistics task with the journey and designer ids.
            if (v == imgAvatar) {
                Context context = getContext();
                if (context != null) {
                    JourneyDetail.Designer designer = data == null ? null : data.designer;
                    if (designer != null) {
                        UserProfileActivity.start(context, designer.id);
                        StatisticsBuilder builder=StatisticsBuilder.getIntstance().journeyDetailDesigner(context.getApplicationContext(), data.id, designer.id);
                        StatisticsBackstageExecutor.submitBackstageTask(builder);
                    }
                }
            } else if (v instanceof CityGeneralItemView) {
                // Day cells carry their day as the tag set in createCityDaysLabel; it goes into a
                // Bundle under the key data and is broadcast through
                // BaseApplication.dispatchEvent.
                final int day = (Integer)v.getTag();
                // The local Bundle named data hides the data field within this branch.
                Bundle data = new Bundle();
                data.putInt("data", day);
                JourneyEvent event = new JourneyEvent(5, 1, data);
                BaseApplication.dispatchEvent(event);
            }
        }
    };

    private final OnClickListener onClickListener=new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            // Attached to txtPois only on the user's own journey, after update has stored data;
            // ownership is checked again against App.SELF at click time, so a signed-out or
            // different user opens nothing.
            if (v == txtPois) {
                Context context = getContext();
                if(context != null){
                    if(data.designer!=null&&App.SELF!=null&&data.designer.id==App.SELF.getId()){
                        // Passes the journey's id, title, start date and start and return city ids
                        // on to the setting screen.
                        JourneyDetailSettingActivity.start(context,data.id,data.title,data.startDate,data.startCityId,data.backCityId,2);
                        StatisticsBuilder builder=StatisticsBuilder.getIntstance().journeyDetailSetting(context.getApplicationContext(),data.id);
                        StatisticsBackstageExecutor.submitBackstageTask(builder);
                    }
                }
            }
        }
    };
}
