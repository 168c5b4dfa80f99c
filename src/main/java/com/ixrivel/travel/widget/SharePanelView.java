/*
 * Builds a vertical share sheet by inflating R.layout.share into itself and sending clicks on its
 * channel buttons, copy button and cancel button through one onClick handler. A ShareController
 * given through setController does the sharing and supplies the link to copy. A BaseLayerView
 * given through setLayerView is hidden after each handled click. Extra entries can be built with
 * createExtView and placed in an extension row with addExtView, which reveals that row when it is
 * hidden. Clicks do nothing unless the view's context is a BaseActivity that is not finishing.
 */
package com.ixrivel.travel.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.travel.R;
import com.ixrivel.travel.platform.ShareController;

import elmevan.system.BaseActivity;
import elmevan.widget.HSZTextView;
import elmevan.widget.layer.BaseLayerView;

public class SharePanelView extends LinearLayout implements View.OnClickListener {

    protected final String KEY_EXTRAS = "com.ixrivel.travel.widget.SharePanelView.Extras";

    /**
     * Must be set before any channel or copy button is clicked, because onClick calls it without a
     * null check.
     */
    protected ShareController controller;

    protected Button btnCancel;
    protected View btnWeibo;
    protected View btnQQ;
    protected View btnQzone;
    protected View btnWeixin;
    protected View btnFriend;
    protected View btnCopy;

    protected LinearLayout barExt;

    /**
     * Optional; when null, hide does nothing and the panel stays on screen after a click.
     */
    protected BaseLayerView viewLayer;

    public SharePanelView(Context context) {
        super(context);
        init(context);
    }

    public SharePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SharePanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs from every constructor. Inflating with attachToRoot true makes the layout's views
     * children of this panel, so the findViewById calls below search them, and each id must be
     * present or the following setOnClickListener call fails.
     */
    protected void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.share, this, true);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.grey_lv5);

        btnCancel = (Button) findViewById(R.id.cancel);
        btnCancel.setOnClickListener(this);

        btnWeibo = findViewById(R.id.weibo);
        btnWeibo.setOnClickListener(this);

        btnQQ = findViewById(R.id.qq);
        btnQQ.setOnClickListener(this);

        btnQzone = findViewById(R.id.qzone);
        btnQzone.setOnClickListener(this);

        btnWeixin = findViewById(R.id.weixin);
        btnWeixin.setOnClickListener(this);

        btnFriend = findViewById(R.id.friend);
        btnFriend.setOnClickListener(this);

        // The extension row gets no listener here; its items come from addExtView.
        barExt = (LinearLayout) findViewById(R.id.ext_bar);

        btnCopy = findViewById(R.id.copy);
        btnCopy.setOnClickListener(this);
    }

    public View getWeiboView() {
        return btnWeibo;
    }

    public View getQQSessionView() {
        return btnQQ;
    }

    public View getQZoneView() {
        return btnQzone;
    }

    public View getWeixinSessionView() {
        return btnWeixin;
    }

    public View getWeixinCircleView() {
        return btnFriend;
    }

    public View getCopyView() {
        return btnCopy;
    }

    public View getCancelView() {
        return btnCancel;
    }

    /**
     * Builds an item for addExtView: a horizontally centered label with the icon drawn above the
     * text, sized and colored from app resources. It is static, so it needs only a Context and
     * does not touch any panel.
     */
    public static TextView createExtView(Context context, int iconResId, int textResId) {
        Resources res = context.getResources();
        TextView txt = new HSZTextView(context);
        txt.setGravity(Gravity.CENTER_HORIZONTAL);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_small));
        txt.setTextColor(res.getColor(R.color.text_black));
        txt.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
        txt.setCompoundDrawablePadding(res.getDimensionPixelSize(R.dimen.padding_default));
        txt.setText(textResId);
        return txt;
    }

    /**
     * Appends item when index is -1 and otherwise inserts it at that child position. Each item
     * gets the large padding as its top, bottom and left margin, and only an item flagged isLast
     * also gets a right margin. With padding 16 and three items, the row has 16 between items and
     * 16 at both ends, so the caller must pass isLast for the final item.
     */
    public void addExtView(View item, int index, boolean isLast) {
        if (barExt.getVisibility() != View.VISIBLE) { //首次添加时需要设置可见
            barExt.setVisibility(View.VISIBLE);
        }
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_large);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = padding;
        params.topMargin = padding;
        params.leftMargin = padding;
        if (isLast) {
            params.rightMargin = padding;
        }
        if (index == -1) {
            barExt.addView(item, params);
        } else {
            barExt.addView(item, index, params);
        }
    }

    public int getExtContainerCount() {
        return barExt.getChildCount();
    }

    /**
     * Can hide the row again after addExtView revealed it; a later addExtView call makes it
     * visible again.
     */
    public void setExtBarVisibility(int visibility) {
        barExt.setVisibility(visibility);
    }

    public ShareController getController() {
        return controller;
    }

    public void setController(ShareController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        // The guard below needs the context itself to be a BaseActivity. Any other context leaves
        // host null and the click is ignored, and the click is also ignored while the activity is
        // finishing.
        Context context = getContext();
        BaseActivity host;
        if (context instanceof BaseActivity) {
            host = (BaseActivity) context;
        } else {
            host = null;
        }
        if (null == host || host.isFinishing()) {
            return;
        }

        // Each channel button passes its own channel key and -1 to the controller, then closes the
        // panel. Identity comparison works because the fields hold the exact views that got this
        // listener in init.
        if (view == btnWeibo) {
            controller.share("weibo", -1);
            hide();
        } else if (view == btnQQ) {
            controller.share("qq_session", -1);
            hide();
        } else if (view == btnQzone) {
            controller.share("qq_zone", -1);
            hide();
        } else if (view == btnWeixin) {
            controller.share("wx_session", -1);
            hide();
        } else if (view == btnFriend) {
            controller.share("wx_friend", -1);
            hide();
        } else if (view == btnCopy) {
            // Copies only a non-empty URL and shows the success toast only in that case, but hides
            // the panel whether or not anything was copied.
            String url = controller.getShareUrl();
            if (!TextUtils.isEmpty(url)) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The null label gives the clip no description; only the URL text is stored.
                cm.setPrimaryClip(ClipData.newPlainText(null, url));
                BaseActivity.showToast(host, R.string.clipboard_success, Toast.LENGTH_SHORT);
            }
            hide();
        } else if (view == btnCancel) {
            hide();
        }
    }

    public void setLayerView(BaseLayerView layerView) {
        viewLayer = layerView;
    }

    /**
     * Closes the panel through its layer rather than by changing this view's visibility.
     */
    protected void hide() {
        if (null != viewLayer) {
            viewLayer.hide();
        }
    }

}
