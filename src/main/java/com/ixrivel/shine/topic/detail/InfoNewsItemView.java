/*
 * Card for one Post in three stacked bands: a header with the poster and update time, the cover,
 * and a footer with the favour count and a favour button. update binds a Post and is reused to
 * redraw after a local change. Tapping the cover opens a screen chosen by the post's type, and
 * tapping the button toggles the favour. The toggle is applied to the Post object first and then
 * sent to the server asynchronously, and failed requests go to a background retry queue except for
 * two status codes. Taps need a bound Post and a BaseActivity context that is not finishing.
 */
package com.ixrivel.shine.topic.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.shine.UserUpdateTimeView;
import com.ixrivel.shine.post.CountPostTextImageView;
import com.ixrivel.shine.post.Favour;
import com.ixrivel.shine.post.Post;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.HttpRetryBackstageExecutor;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.shine.ShineSingleActivity;
import com.ixrivel.travel.shine.topic.list.QingyoujiListActivity;
import com.ixrivel.widget.RowItemView;

import elmevan.drawable.BorderDrawable;
import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.widget.HSZTextView;

public class InfoNewsItemView extends LinearLayout implements RowItemView.IRowItemView<Post>, View.OnClickListener, DialogInterface.OnCancelListener {
    
    /**
     * The bound post; updateFavorData changes it in place, so any list holding the same object
     * sees the new favour state.
     */
    private Post data;
    
    private UserUpdateTimeView viewUpdateAt;
    private CountPostTextImageView viewImage;
    private TextView txtFavourCount;
    private Button btnFavour;
    
    public InfoNewsItemView(Context context) {
        this(context, null);
    }
    
    public InfoNewsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    @SuppressLint("RtlHardcoded")
    public InfoNewsItemView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        
        final int colorBorder = context.getResources().getColor(R.color.grey_lv3);
        final int colorBackground = context.getResources().getColor(R.color.white);
        
        final int colorFavour = context.getResources().getColor(R.color.text_grey_dark);
        
        final int longItemHeight = getResources().getDimensionPixelSize(R.dimen.shine_detail_item_height);
        final int textSizeLocation = getResources().getDimensionPixelSize(R.dimen.text_pretty);
        final int textSize = getResources().getDimensionPixelSize(R.dimen.text_pretty);
        
        final int paddingSuper = getResources().getDimensionPixelSize(R.dimen.padding_super);
        final int paddingMedium = getResources().getDimensionPixelSize(R.dimen.padding_medium);
        final int paddingS = getResources().getDimensionPixelSize(R.dimen.padding_small);
        final int paddingV = getResources().getDimensionPixelSize(R.dimen.padding_micro);
        
        setOrientation(VERTICAL);
        
        // item 上面那个 头像，昵称，发布时间 一行
        {
            // 边框
            BorderDrawable drawable = new BorderDrawable();
            drawable.setColor(colorBorder);
            drawable.setWidth(1);
            drawable.setBackgroundColor(colorBackground);
            // The three bands differ only in these four setDraw flags, so that stacked together
            // they form one bordered card.
            drawable.setDraw(true, true, true, false);
            
            viewUpdateAt = new UserUpdateTimeView(context);
            viewUpdateAt.setBackgroundDrawable(drawable);
            viewUpdateAt.setActionButtonVisibility(GONE);
            
            addView(viewUpdateAt, LayoutParams.MATCH_PARENT, longItemHeight);
        }
        
        // item 中间 封面
        {
            BorderDrawable drawable = new BorderDrawable();
            drawable.setColor(colorBorder);
            drawable.setWidth(1);
            drawable.setBackgroundColor(colorBackground);
            drawable.setDraw(true, false, true, false);
            
            viewImage = new CountPostTextImageView(context);
            viewImage.setBackgroundDrawable(drawable);
            // The one-pixel padding matches the border width, so the cover leaves the border lines
            // visible.
            viewImage.setPadding(1, 1, 1, 1);
            viewImage.setOnClickListener(this);
            
            final TextView txt = viewImage.getTextView();
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLocation);
            txt.setTextColor(Color.WHITE);
            
            // setImageSize later overwrites this width and height.
            final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            
            addView(viewImage, params);
        }
        
        // item 下面那一行，赞数量，赞按钮
        {
            BorderDrawable drawable = new BorderDrawable();
            drawable.setColor(colorBorder);
            drawable.setWidth(1);
            drawable.setBackgroundColor(colorBackground);
            drawable.setDraw(true, false, true, true);
            
            final FrameLayout container = new FrameLayout(context);
            container.setBackgroundDrawable(drawable);
            
            // 点赞 按钮
            {
                // 文本
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
                params.leftMargin = paddingS;
                
                txtFavourCount = new HSZTextView(context);
                txtFavourCount.setGravity(Gravity.CENTER_VERTICAL);
                txtFavourCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                txtFavourCount.setTextColor(colorFavour);
                txtFavourCount.setCompoundDrawablePadding(paddingMedium);
                txtFavourCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favour, 0, 0, 0);
                
                container.addView(txtFavourCount, params);
                
                // 按钮
                params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                params.rightMargin = paddingMedium;
                
                btnFavour = new Button(context);
                btnFavour.setOnClickListener(this);
                btnFavour.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                btnFavour.setTextColor(0xffffffff);
                btnFavour.setGravity(Gravity.CENTER);
                btnFavour.setPadding(paddingSuper, paddingV, paddingSuper, paddingV);
                btnFavour.setText(R.string.favour);
                btnFavour.setBackgroundResource(R.drawable.round_rect_default_bg_state);
                
                container.addView(btnFavour, params);
            }
            
            // The footer uses the same height as the header.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, longItemHeight);
            
            addView(container, params);
        }
    }
    
    /**
     * Sizes both the image inside the cover view and the cover view itself; getLayoutParams is
     * non-null here because the constructor already added viewImage with params.
     */
    public void setImageSize(int width, int height) {
        viewImage.setImageSize(width, height);
        
        final LayoutParams params = (LayoutParams) viewImage.getLayoutParams();
        params.width = width;
        params.height = height;
        viewImage.setLayoutParams(params);
    }
    
    // 设置 图片
    public void setDisplayImageOptions(DisplayImageOptions avatar, DisplayImageOptions cover) {
        viewUpdateAt.setDisplayImageOptions(avatar);
        viewImage.setDisplayImageOptions(cover);
    }
    
    /**
     * The index is ignored; the post is kept for clicks and for favour toggling.
     */
    @Override
    public void update(int index, Post data) {
        this.data = data;
        update();
    }
    
    /**
     * Redraws every band from data, which must be non-null since the favour count is read
     * directly; both binding and updateFavorData call it.
     */
    private void update() {
        viewImage.update(data);
        viewUpdateAt.update(data);
        
        txtFavourCount.setText(String.valueOf(data.getFavoursCount()));
        // A favoured post shows the filled icon and a grey bordered button; otherwise the card
        // shows the outline icon and white text on the default state background.
        if (data.isFavoured()) {
            txtFavourCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favoured, 0, 0, 0);
            btnFavour.setTextColor(getResources().getColor(R.color.text_grey_dark));
            btnFavour.setBackgroundResource(R.drawable.round_rect_small_with_border_grey_bg);
        } else {
            txtFavourCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favour, 0, 0, 0);
            btnFavour.setBackgroundResource(R.drawable.round_default_bg);
            btnFavour.setTextColor(getResources().getColor(R.color.white));
            btnFavour.setBackgroundResource(R.drawable.round_rect_default_bg_state);
        }
    }
    
    @Override
    public void clear() {
        
    }
    
    @Override
    public void onClick(View v) {
        
        final Context context = getContext();
        // Launching screens and showing toasts both need a BaseActivity, so any other context
        // makes the tap do nothing.
        final BaseActivity activity = context instanceof BaseActivity ? (BaseActivity) context : null;
        if (data == null || activity == null || activity.isFinishing()) {
            return;
        }
        
        final int id = data.getId();
        final String type = data.getType();
        
        if (v == btnFavour) { // 点赞 按钮
            // Without a logged-in user the tap only shows a prompt and opens login; nothing is
            // changed or sent.
            if (App.SELF == null) {
                BaseActivity.showToast(activity, R.string.please_login, Toast.LENGTH_SHORT);
                activity.startActivity(new Intent(activity, LoginActivity.class));
                return;
            }
            
            // The local toggle comes before the request, so the count and button change as soon as
            // the user taps.
            updateFavorData();
            favour();
        } else if (v == viewImage) { // 封面照片
            if ("pic".equals(type)) {
                ShineSingleActivity.start(context, id);
            } else if ("topic".equals(type)) {
                QingyoujiListActivity.start(context, id);
            } else {
                // Types other than "pic" and "topic", including null, open this detail screen for
                // the id and type.
                InfoDetailActivity.start(context, id, type);
            }
        }
    }
    
    /**
     * Toggles the bound post's favour state in memory. Unfavouring: a total of 5 becomes 4, and
     * the first Favour whose id matches the user is removed, with the list unchanged if none
     * matches. Favouring: a total of 5 becomes 6, and a Favour with the user's id, nickname and
     * avatar is appended without checking for an existing entry. App.SELF must be non-null, which
     * onClick checks before calling.
     */
    private void updateFavorData() {
        boolean isFavour = data.isFavoured();
        
        if (isFavour) {
            data.setFavoured(false);
            data.setTotalFavours(data.getTotalFavours() - 1);
            
            int idx = -1;
            for (int i = 0; i < data.getFavours().size(); i++) {
                if (data.getFavours().get(i).getId() == App.SELF.getId()) {
                    idx = i;
                    break;
                }
            }
            if (idx != -1) {
                data.getFavours().remove(idx);
            }
        } else {
            data.setFavoured(true);
            data.setTotalFavours(data.getTotalFavours() + 1);
            
            Favour favour = new Favour(App.SELF.getId(), App.SELF.nickname, App.SELF.avatarUrl);
            data.getFavours().add(favour);
        }
        update();
    }
    
    private void favour() {

        // Returns without a request when no post is bound, when the context is not a live
        // BaseActivity, or when the network is down, showing a toast in the last case.
        final Context context = getContext();
        final BaseActivity activity = context instanceof BaseActivity ? (BaseActivity) context : null;
        if (data == null || activity == null || activity.isFinishing()) {
            return;
        }
        
        if (!App.PHONE.isNetworkAvailable()) {
            BaseActivity.showToast(activity, R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        
        // The request carries the post id and the user's token; a null result means no request is
        // sent.
        final RequestParams params = HTTP.shineFavour(data.getId(), App.SELF.getToken());
        
        if (params == null) {
            return;
        }
        
        // Enqueued on App.http and run asynchronously; the callback never touches the view, so the
        // card keeps whatever state updateFavorData set.
        App.http.newCall(params.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {
            @Override
            protected void onError(int status, String reason, Exception e) {
                // Statuses 10 and -99998 are dropped; any other error resubmits the same params
                // for a background retry.
                if (status == 10 || status == -99998) {
                    return;
                }
                HttpRetryBackstageExecutor.submitBackstageTask(params);
            }
            
            // Success does nothing, because the card already changed before the request.
            @Override
            protected void onComplete(Object dataObject) {

            }
        });
    }
    
    /**
     * Cancel events are ignored.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    
    }
}
