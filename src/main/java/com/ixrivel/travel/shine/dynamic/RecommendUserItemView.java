/*
 * Shows one recommended user as a row with a round avatar, name, intro, role icon and a follow
 * button. setData binds a user and their list position. A follow-button click is passed to the
 * registered listener with that member id and position, and setFocusUser then shows the result.
 */
package com.ixrivel.travel.shine.dynamic;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.wanfa.bean.RecommendUser;
import com.ixrivel.travel.util.ImageUtil;
import com.ixrivel.travel.widget.ixrivel.AddFocusView;
import com.ixrivel.travel.widget.ixrivel.AvatarView;

public class RecommendUserItemView extends LinearLayout implements View.OnClickListener {

    private AvatarView avatar;
    private AddFocusView btnAddFavor;

    private TextView txtName;
    private TextView txtIntro;
    private ImageView imgRole;

    private DisplayImageOptions opts;
    private int index;

    private OnFocusClickListener onFocusClickListener;

    private RecommendUser user;

    public RecommendUserItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.shine_wanfa_recommend_user_item, this);

        avatar = (AvatarView) findViewById(R.id.avatar);
        btnAddFavor = (AddFocusView) findViewById(R.id.btn_add_favor);
        txtName = (TextView) findViewById(R.id.txt_name);
        imgRole = (ImageView) findViewById(R.id.img_role);
        txtIntro = (TextView) findViewById(R.id.txt_intro);


        int size = context.getResources().getDimensionPixelSize(R.dimen.avatar_size_icon);
        // The avatar corner radius is half its size, which draws it as a circle.
        opts = ImageUtil.buildRoundImageLoaderOption(size / 2);

        btnAddFavor.setFromType(RecommendUserItemView.class.getName());
        avatar.setFromType(RecommendUserItemView.class.getName());

        btnAddFavor.setOnClickListener(this);
    }

    /**
     * Must be called before the follow button is clicked, because onClick reads user.memberId. The
     * index goes to both the avatar and the button.
     */
    void setData(int index, RecommendUser user) {
        this.index = index;
        this.user = user;
        avatar.setData(user.avatar, user.memberId, opts);
        btnAddFavor.setMemberId(user.memberId);
        btnAddFavor.setIndex(index);
        txtName.setText(user.nickName);
        txtIntro.setText(user.qualification);
        avatar.setIndex(index);

        // The role string is turned into a role, and the role into a small icon resource.
        int resId = BaseUser.getRoleSmallResourceId(BaseUser.json2role(user.role));
        imgRole.setImageResource(resId);
    }

    /**
     * Receives follow clicks together with the row, the member id and its position.
     */
    interface OnFocusClickListener {
        void onFocusClick(RecommendUserItemView recommendUserItemView, String memberId, int index);
    }

    public void setOnFocusClickListener(OnFocusClickListener onFocusClickListener) {
        this.onFocusClickListener = onFocusClickListener;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Only follow-button clicks with a listener set are passed on. Other clicks do nothing.
        if (v == btnAddFavor && onFocusClickListener != null)
            onFocusClickListener.onFocusClick(this, user.memberId, index);
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * A followed user's button shows as followed and is disabled, so it cannot be clicked again.
     * Passing false enables it again.
     */
    public void setFocusUser(boolean isFocus) {
        btnAddFavor.setHasRegard(isFocus);
        btnAddFavor.setEnabled(!isFocus);
    }

    public RecommendUser getUser() {
        return user;
    }
}
