/*
 * Shows one row for a post's author: avatar, nickname with role badge, relative update time and a
 * follow button. update(Post) fills the views and styles the button in one of three states: the
 * viewer's own post (disabled), already followed, or not followed. A null post clears the row.
 * Tapping the avatar opens the author's profile. Tapping the button either sends a logged-out
 * viewer to login, or toggles the follow flag locally, broadcasts it and calls Shine.regard. The
 * last bound Post is kept in data and shared by update, updateRegard and onClick; it also lets
 * update skip reloading an unchanged avatar.
 */
package com.ixrivel.shine;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.model.BaseUser;
import com.ixrivel.shine.post.Post;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.shine.Shine;
import com.ixrivel.travel.user.UserProfileActivity;

import elmevan.system.BaseActivity;
import elmevan.util.TimeUtils;
import elmevan.widget.HSZButton;
import elmevan.widget.HSZTextView;

public class UserUpdateTimeView extends RelativeLayout implements View.OnClickListener {

    public static final String INTENT_ACTION = "com.ixrivel.shine.UserUpdateTimeView";
    public static final int RESP_UPDATE = 1;
    private DisplayImageOptions options;
    private Post data;
    private ImageView imgAvatar;
    private TextView txtNick, txtUpdateAt;
    private Button btnAction;

    public UserUpdateTimeView(Context context) {
        this(context, null, 0);
    }

    public UserUpdateTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserUpdateTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources res = getResources();
        int padS = res.getDimensionPixelSize(R.dimen.padding_super);
        int padL = res.getDimensionPixelSize(R.dimen.padding_large);
        int padM = res.getDimensionPixelSize(R.dimen.padding_medium);
        // Only horizontal padding is set, so the children centre vertically in the full height.
        setPadding(padL, 0, padL, 0);
        //内容，头像
        LayoutParams params;
        // The avatar is a square of avatar_size_micro pixels on each side.
        int size = getResources().getDimensionPixelSize(R.dimen.avatar_size_micro);
        params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(CENTER_VERTICAL);
        imgAvatar = new ImageView(context);
        // The id anchors the nickname and time text, which are placed relative to the avatar.
        imgAvatar.setId(R.id.avatar);
        addView(imgAvatar, params);
        //用户昵称，时间文字等
        params = new RelativeLayout.LayoutParams(-2, -2);
        params.leftMargin = padM;
        params.addRule(CENTER_VERTICAL);
        params.addRule(RIGHT_OF, R.id.avatar);
        // The nickname aligns with the avatar's top and the time (below) with its bottom, stacking
        // two lines beside the avatar.
        params.addRule(ALIGN_TOP, R.id.avatar);

        txtNick = new HSZTextView(context);
        txtNick.setId(R.id.nick);
        txtNick.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_small));
        txtNick.setTextColor(getResources().getColor(R.color.text_black));
        txtNick.setSingleLine();
        txtNick.setEllipsize(TextUtils.TruncateAt.END);

        txtNick.setCompoundDrawablePadding(res.getDimensionPixelSize(R.dimen.padding_micro));
        txtNick.setGravity(Gravity.CENTER_VERTICAL);
        addView(txtNick, params);

        params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(ALIGN_BOTTOM, R.id.avatar);
        // The time aligns its left edge with the nickname, so both lines start at the same x.
        params.addRule(ALIGN_LEFT, R.id.nick);

        txtUpdateAt = new HSZTextView(context);
        txtUpdateAt.setId(R.id.time);
        txtUpdateAt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_micro));
        txtUpdateAt.setTextColor(getResources().getColor(R.color.text_grey_dark));
        txtUpdateAt.setSingleLine();
        txtUpdateAt.setEllipsize(TextUtils.TruncateAt.END);
        addView(txtUpdateAt, params);
        //关注按钮
        params = new RelativeLayout.LayoutParams(-2, -2);
        // The button is pinned to the right edge and vertically centred.
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(CENTER_VERTICAL);

        btnAction = new HSZButton(context);
        btnAction.setId(R.id.action);
        btnAction.setPadding(padS, padM, padS, padM);
        btnAction.setBackgroundResource(R.drawable.round_rect_default_bg_state);
        btnAction.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_small));
        btnAction.setTextColor(Color.WHITE);
        // The initial label is the not-followed text, until update restyles it.
        btnAction.setText(R.string.regard_add);
        btnAction.setOnClickListener(this);
        addView(btnAction, params);

        // Both the avatar and the button route their clicks to onClick, which tells them apart by
        // identity.
        imgAvatar.setOnClickListener(this);
    }

    public void setDisplayImageOptions(DisplayImageOptions options) {
        this.options = options;
    }

    public void setActionButtonVisibility(int visibility) {
        btnAction.setVisibility(visibility);
    }

    /**
     * The enabled state is propagated to the two clickable children. A later update call may still
     * set the button's enabled state itself.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        imgAvatar.setEnabled(enabled);
        btnAction.setEnabled(enabled);
    }

    public void update(Post data) {
        if (data == null) {
            // The placeholder depends on options: with none set, the avatar is cleared; otherwise
            // it shows the options' empty-URI image. Options must therefore be set before update
            // to take effect.
            if (options == null) {
                imgAvatar.setImageBitmap(null);
            } else {
                imgAvatar.setImageDrawable(options.getImageForEmptyUri(getResources()));
            }
            txtNick.setText(null);
            txtUpdateAt.setText(null);
            btnAction.setText(null);
        } else {
            // The avatar is reloaded only if nothing was bound before or its URL differs.
            // updateRegard rebinds the same object, so a follow toggle never reloads it.
            if (this.data == null || !this.data.getAvatarUrl().equals(data.getAvatarUrl())) {
                ImageLoader.getInstance().displayImage(data.getAvatarUrl(), imgAvatar, options);
            }
            txtNick.setText(data.getTitle());
            // The author's role maps to a small badge drawn at the right end of the nickname.
            int id = BaseUser.getRoleSmallResourceId(data.getRole());
            txtNick.setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0);
            // The time text is derived from the post's update time relative to today's timestamp.
            txtUpdateAt.setText(TimeUtils.getTimeDiff(data.getUpdateAt().getTime(), TimeUtils.getTodayTimestamp(System.currentTimeMillis())));
            // The own-post case takes precedence: when the logged-in user wrote the post, the
            // button is disabled with a grey "myself" style.
            if (App.SELF != null && App.SELF.getId() == data.getAuthorId()) {
                btnAction.setEnabled(false);
                btnAction.setText(R.string.my_self);
                btnAction.setTextColor(getResources().getColor(R.color.text_grey_dark));
                btnAction.setBackgroundResource(R.drawable.round_rect_small_with_border_grey_bg);
            } else {
                // The followed state is read from isRegarded() and sets selected, text, colour and
                // background together, so every branch fully resets the button.
                if (data.isRegarded()) {
                    btnAction.setEnabled(true);
                    btnAction.setSelected(true);
                    btnAction.setText(R.string.regard_had);
                    btnAction.setTextColor(getResources().getColor(R.color.text_grey_dark));
                    btnAction.setBackgroundResource(R.drawable.round_rect_small_with_border_grey_bg);
                } else {
                    btnAction.setEnabled(true);
                    btnAction.setSelected(false);
                    btnAction.setText(R.string.regard_add);
                    btnAction.setTextColor(getResources().getColor(R.color.white));
                    btnAction.setBackgroundResource(R.drawable.round_rect_default_bg_state);
                }
            }
        }
        // The post is stored after styling, so the next call compares avatar URLs against this
        // one.
        this.data = data;
    }

    //关注按钮状态转变
    private void updateRegard() {
        // The flag is flipped first, so the rebind and the broadcast's state extra both reflect
        // the new value.
        data.setRegardedAuthor(!data.isRegardedAuthor());
        update(data);
        // Listeners receive type "member", the author id and the new followed state.
        Intent intent = App.createNotifyIntent("com.ixrivel.travel.User.Regard");
        intent.putExtra("type", "member");
        intent.putExtra("id", data.getAuthorId());
        intent.putExtra("state", data.isRegarded());
        App.broadcast.sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        // The enter call here and the exit call at the end bracket the whole handler for click
        // tracing.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        Context context = getContext();
        BaseActivity host;
        // Clicks take effect only when the context is a BaseActivity; any other context leaves
        // host null and the click is ignored.
        if (context instanceof BaseActivity) {
            host = (BaseActivity) context;
        } else {
            host = null;
        }
        // Nothing happens when no post is bound, the host is missing or the host is finishing.
        if (null != data && null != host && !host.isFinishing()) {
            if (v == imgAvatar) {
                if (data != null && context != null) {
                    UserProfileActivity.start(context, data.getAuthorId());
                }
            } else if (v == btnAction) {
                // A logged-out viewer gets a toast and the login screen, and the follow state is
                // left unchanged.
                if (App.SELF == null) {
                    BaseActivity.showToast(host, R.string.please_login, Toast.LENGTH_SHORT);
                    LoginActivity.start(host);
                } else {
                    // The local toggle runs first, so the argument to Shine.regard is computed
                    // from data that updateRegard has already changed.
                    updateRegard();
                    Shine.regard(data.getAuthorId(), !data.isRegarded());
                }
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
