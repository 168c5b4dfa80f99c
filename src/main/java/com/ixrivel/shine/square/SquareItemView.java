/*
 * Renders one entry of the square feed: a title with an official or essence badge, an optional
 * description, the creator's avatar, and a row of up to four cover thumbnails next to an action
 * icon. init inflates the layout and sizes the thumbnail row once from the screen width.
 * initialize stores the image options that update uses when it binds an ITopic and its list index.
 * Clicks go to the creator's profile, or, for the rest of the item, to a topic list or info detail
 * screen and record a statistics event.
 */
package com.ixrivel.shine.square;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.shine.topic.detail.InfoDetailActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.topic.list.ShineTopicsActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.user.UserProfileActivity;

public class SquareItemView extends RelativeLayout implements View.OnClickListener {
    public static final int IMAGE_MAX = 4;

    private TextView txtTitle;
    private TextView txtDescrible;
    private ImageView imgAvatar;
    private LinearLayout containerPic;
    private ImageView[] imgPics;
    private ImageView  btnAction;

    private int imgItemSize;
    private int paddingLarge;
    private int containerWidht;
    /**
     * update passes whatever initialize last stored to the image loader.
     */
    private DisplayImageOptions avatarOptions, coverOptions;

    private int index;
    private ITopic data;

    public SquareItemView(Context context) {
        super(context);
        init(context);
    }

    public SquareItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SquareItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        Resources res = getResources();
        paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        int paddingSmall = paddingLarge / 2;
        int containerGap = res.getDimensionPixelSize(R.dimen.padding_super);
        containerWidht = res.getDisplayMetrics().widthPixels - // 屏幕宽度 
                res.getDimensionPixelSize(R.dimen.shine_square_action_width) - // 操作按钮宽度
                paddingLarge * 4 - // 左右padding
                paddingSmall * 3; // 图片间隔*3
        // Integer division spreads the remaining width over four thumbnails. For example, a 1080
        // px screen, a 120 px action width and paddingLarge 24 (so paddingSmall 12) give 1080 -
        // 120 - 96 - 36 = 828, and each thumbnail is 207.
        imgItemSize = containerWidht / IMAGE_MAX;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.shine_square_item, this, true);
        setPadding(paddingLarge, containerGap, paddingLarge, containerGap);
        setBackgroundResource(R.drawable.rect_white_bg_grey_border);

        txtTitle = (TextView) findViewById(R.id.title);
        txtDescrible = (TextView) findViewById(R.id.content);
        imgAvatar = (ImageView) findViewById(R.id.avatar);
        imgAvatar.setOnClickListener(this);
        containerPic = (LinearLayout) findViewById(R.id.container_tips);
        // One params object is shared by all four thumbnails, and weight 1 gives each an equal
        // share of any leftover space.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(imgItemSize, imgItemSize);
        itemParams.weight = 1;
        imgPics = new ImageView[IMAGE_MAX];
        for (int i = 0; i < IMAGE_MAX; i++) {
            imgPics[i] = new ImageView(context);
            // INVISIBLE rather than GONE keeps each slot's space, so the covers that are shown
            // don't shift when fewer than four exist.
            imgPics[i].setVisibility(View.INVISIBLE);
            containerPic.addView(imgPics[i], itemParams);
        }
        setContainerParams();

        btnAction = (ImageView) findViewById(R.id.action);
        LayoutParams actionParams = (LayoutParams) btnAction.getLayoutParams();
        actionParams.height = imgItemSize;
        btnAction.setLayoutParams(actionParams);
        setOnClickListener(this);
    }

    public void initialize(DisplayImageOptions avatarOptions, DisplayImageOptions coverOptions) {
        this.avatarOptions = avatarOptions;
        this.coverOptions = coverOptions;
    }

    /**
     * The cast assumes the inflated layout puts containerPic directly inside this RelativeLayout;
     * the row is fixed at containerWidht wide and one thumbnail high.
     */
    public void setContainerParams() {
        LayoutParams params = (LayoutParams) containerPic.getLayoutParams();
        params.width = containerWidht;
        params.height = imgItemSize;
        containerPic.setLayoutParams(params);
        containerPic.setVisibility(View.VISIBLE);
    }

    public void update(ITopic data, int index) {
        // Rebinding happens only for a different object; passing the same ITopic again leaves the
        // views and the stored index unchanged, even if index differs.
        if (this.data != data) {
            txtTitle.setText(data.getName());
            if (TextUtils.isEmpty(data.getDescription())) {
                // Both branches set the top margin, so a view bound to new data never keeps the
                // previous item's margin.
                txtDescrible.setVisibility(View.GONE);
                LayoutParams containerParams = (LayoutParams) containerPic.getLayoutParams();
                containerParams.topMargin = paddingLarge;
                containerPic.setLayoutParams(containerParams);
            } else {
                LayoutParams containerParams = (LayoutParams) containerPic.getLayoutParams();
                containerParams.topMargin = 0;
                containerPic.setLayoutParams(containerParams);
                txtDescrible.setVisibility(View.VISIBLE);
                txtDescrible.setText(data.getDescription());
            }
            // Official wins over essence when both are set; the last branch clears any badge left
            // from earlier data.
            if (data.isOfficial()) {
                txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_official, 0, 0, 0);
            } else if (data.isEssence()) {
                txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_essence, 0, 0, 0);
            } else {
                txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            ImageLoader.getInstance().displayImage(data.getCreatorAvatarUrl(), imgAvatar, avatarOptions);
            int length;
            // length is the smaller of getShownTotal and IMAGE_MAX, so getItem is called only for
            // indices below both; a shown total of 2 fills slots 0 and 1 and hides slots 2 and 3.
            if (data.getShownTotal() <= IMAGE_MAX) {
                length = data.getShownTotal();
            } else {
                length = IMAGE_MAX;
            }
            for (int i = 0; i < IMAGE_MAX; i++) {
                if (i < length) {
                    ImageLoader.getInstance().displayImage(data.getItem(i).getFirstCover(), imgPics[i], coverOptions);
                    imgPics[i].setVisibility(View.VISIBLE);
                } else {
                    imgPics[i].setVisibility(View.INVISIBLE);
                }
            }
            this.data = data;
            this.index = index;
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // Only the avatar and this whole view use this listener, so any other click is a tap on
        // the item itself.
        if (v == imgAvatar) {
            if (data != null && data.getCreatorId() > 0) {
                UserProfileActivity.start(getContext(), data.getCreatorId());
            }
        } else {
            if (data != null && data.getId() > 0) {
                String type = data.getType();
                // Comparing from the literal avoids a failure if getType returns null; any other
                // type opens the info detail screen with that type.
                if ("topic".equals(type)) {
                    ShineTopicsActivity.start(getContext(), data.getId());
                } else {
                    InfoDetailActivity.start(getContext(), data.getId(), data.getType());
                }
                StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(getContext(), "shine_square",
                        "topic", "id", data.getId(), index);
                StatisticsBackstageExecutor.submitBackstageTask(builder);
            }
        }
    }
}
