/*
 * A chat-style input bar that can show either the soft keyboard or an emoticon panel. It inflates
 * its layout and sends every click from the text field, the send button, the emoticon toggle and
 * the emoticon items to one listener, which tells them apart by view identity. Opening the panel
 * sets the window to pan mode and hides the keyboard. Closing it restores resize mode. Send
 * requires a logged-in App.SELF and non-blank trimmed text, then hands the text to the controller.
 * setController must therefore be called before a valid send click.
 */
package elmevan.widget.sendbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixrivel.im.biaoqing.BiaoQing;
import com.ixrivel.im.biaoqing.BiaoqingView;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;

import elmevan.system.BaseActivity;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.layer.BaseLayerView;

public class SendBarView extends FrameLayout {
    protected EditText edtInput;
    protected ImageView imgBiaoqing;
    protected BiaoqingView viewBiaoqing;
    protected InputMethodManager inputManager;
    protected Button btnSend;
    protected BaseLayerView viewLayer;
    protected BaseLayerView layerLoading;
    /**
     * Set from outside through setController, and used only when a send click passes the login and
     * empty-text checks.
     */
    protected SendBarController controller;

    public SendBarView(Context context) {
        super(context);
        init(context);
    }

    public SendBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SendBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor calls this after super returns, so the listener fields below are already
     * initialized when they are attached. Inflating with attachToRoot true makes the views
     * children of this frame, which lets findViewById find them.
     */
    private void init(Context context) {
        inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.send_bar, this, true);
        edtInput = (EditText) findViewById(R.id.input);
        edtInput.setOnClickListener(onClickListener);
        edtInput.setOnFocusChangeListener(focusChangeListener);
        btnSend = (Button) findViewById(R.id.send);
        btnSend.setOnClickListener(onClickListener);
        imgBiaoqing = (ImageView) findViewById(R.id.emoticons_checked);
        imgBiaoqing.setOnClickListener(onClickListener);
        viewBiaoqing = (BiaoqingView) findViewById(R.id.biaoqing);
        // Emoticon items share the bar's click listener and are recognized in its final branch by
        // their BiaoQing tag.
        viewBiaoqing.setItemClickListener(onClickListener);
        viewBiaoqing.addImageBiaoqing(context);
        // The panel starts hidden, so the bar opens in keyboard mode.
        viewBiaoqing.setVisibility(GONE);
    }

    public SendBarController getController() {
        return controller;
    }

    public void setController(SendBarController controller) {
        this.controller = controller;
    }

    public void setEditViewHint(String hint) {
        edtInput.setHint(hint);
    }

    public void setEditViewHint(int resId) {
        edtInput.setHint(resId);
    }

    public void setEditViewEnabled(boolean enabled) {
        edtInput.setEnabled(enabled);
    }

    public void setSendButtonEnabled(boolean enabled) {
        btnSend.setEnabled(enabled);
    }

    /**
     * Does nothing unless the input method manager reports itself active; otherwise it focuses the
     * field and forces the keyboard up.
     */
    public void showSoftInput() {
        if (inputManager.isActive()) {
            edtInput.requestFocus();
            inputManager.showSoftInput(edtInput, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Hides the keyboard if the input manager is active, then closes the emoticon panel if it is
     * open. Returns true only when a visible panel was closed and the context is an Activity whose
     * soft-input mode could be reset to resize; hiding only the keyboard returns false.
     */
    public boolean hideViewFromWindow() {
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);
        }
        if (viewBiaoqing.getVisibility() == VISIBLE) {
            viewBiaoqing.setVisibility(GONE);
            imgBiaoqing.setImageResource(R.drawable.im_chatting_biaoqing_btn_normal);
            Context context = getContext();
            Activity activity = (context instanceof Activity) ? (Activity) context : null;
            if (activity != null) {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the typed text and re-enables both the field and the send button.
     */
    public void reset() {
        edtInput.setText(null);
        edtInput.setEnabled(true);
        btnSend.setEnabled(true);
    }

    public void setLayerView(BaseLayerView view) {
        this.viewLayer = view;
    }

    public BaseLayerView getLayerView() {
        return this.viewLayer;
    }

    /**
     * Hides the attached layer view, and does nothing when none has been set.
     */
    public void hide() {
        if (viewLayer != null) {
            viewLayer.hide();
        }
    }

    public void setLoadingLayer(BaseLayerView layerLoading) {
        this.layerLoading = layerLoading;
    }

    public BaseLayerView getLoadingLayer() {
        return this.layerLoading;
    }

    /**
     * When the field gains focus while the panel is open, closes the panel and switches back to
     * resize mode so the keyboard shrinks the layout instead of panning it.
     */
    private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && viewBiaoqing.getVisibility() == VISIBLE) {
                viewBiaoqing.setVisibility(GONE);
                imgBiaoqing.setImageResource(R.drawable.im_chatting_biaoqing_btn_normal);
                Context context = v.getContext();
                Activity activity = context instanceof Activity ? (Activity) context : null;
                if (activity != null) {
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }
        }
    };

    private final OnClickListener onClickListener = new SyncOnClickListener() {
        public void handleEvent(View view) {
            Context activity;
            if (view == btnSend) {
                // With no logged-in user, shows a toast and opens the login screen when the
                // context is a BaseActivity. The message is not sent and the typed text stays in
                // the field.
                if (App.SELF == null) {
                    activity = getContext();
                    if ((activity != null) && (activity instanceof BaseActivity)) {
                        activity = (BaseActivity) activity;
                    } else {
                        activity = null;
                    }
                    if (activity != null) {
                        ((BaseActivity) activity).showToast(R.string.please_login, Toast.LENGTH_SHORT);
                        ((BaseActivity) activity).startActivity(new Intent(activity, LoginActivity.class));
                    }
                    return;
                }
                // Trimming means whitespace-only input counts as empty. For example, "   " becomes
                // "" and only triggers the empty-input toast.
                String message = edtInput.getText().toString().trim();
                if (TextUtils.isEmpty(message)) {
                    activity = getContext();
                    if (activity != null && (activity instanceof BaseActivity)) {
                        activity = (BaseActivity) activity;
                    } else {
                        activity = null;
                    }
                    if (activity != null) {
                        ((BaseActivity) activity).showToast(R.string.err_input_empty, Toast.LENGTH_SHORT);
                    }
                    return;
                }
                // Reached only for non-blank text from a logged-in user; controller must be
                // non-null here.
                controller.send(message);
            } else if (view == imgBiaoqing) {
                // The toggle needs an Activity to change the window's soft-input mode; in any
                // other context the click does nothing.
                activity = getContext();
                if (activity != null && (activity instanceof Activity)) {
                    activity = (Activity) activity;
                } else {
                    activity = null;
                }
                if (activity != null) {
                    // Closing the panel: restore the normal icon, switch to resize mode, then
                    // force the keyboard back for the field.
                    if (viewBiaoqing.getVisibility() == VISIBLE) {
                        viewBiaoqing.setVisibility(GONE);
                        imgBiaoqing.setImageResource(R.drawable.im_chatting_biaoqing_btn_normal);
                        ((Activity) activity).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        inputManager.showSoftInput(edtInput, InputMethodManager.SHOW_FORCED);
                    } else {
                        // Opening the panel: show the active icon and switch to pan mode before
                        // hiding the keyboard, so the panel takes the keyboard's place.
                        imgBiaoqing.setImageResource(R.drawable.im_chatting_biaoqing_btn_enable);
                        viewBiaoqing.setVisibility(VISIBLE);
                        ((Activity) activity).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        if (inputManager.isActive()) {
                            inputManager.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);
                        }
                    }
                }
            } else if (view == edtInput) {
                // Clicking a field that already has focus fires no focus change, so this branch
                // repeats the focus listener's panel-closing logic for that case.
                if (viewBiaoqing.getVisibility() == VISIBLE) {
                    viewBiaoqing.setVisibility(GONE);
                    imgBiaoqing.setImageResource(R.drawable.im_chatting_biaoqing_btn_normal);
                    activity = getContext();
                    if (activity != null && (activity instanceof Activity)) {
                        activity = (Activity) activity;
                    } else {
                        activity = null;
                    }
                    if (activity != null) {
                        ((Activity) activity).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }
            } else {
                // Any other view is treated as an emoticon item; its tag must be a BiaoQing or
                // null, and a null tag is ignored.
                BiaoQing tag = (BiaoQing) view.getTag();
                if (tag != null) {
                    if (tag.getSendMsg().equals("delete_str_tag")) {
                        // The delete item simulates a delete key press on the field, which removes
                        // the character before the cursor.
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        edtInput.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    } else {
                        // Rebuilds the whole text as trimmed content plus the item's text, so the
                        // item is always added at the end, not at the cursor. For example, "hi "
                        // becomes "hi" followed by the item.
                        String content = edtInput.getText().toString().trim();
                        SpannableStringBuilder builder = new SpannableStringBuilder(content);
                        builder.append(tag.getSendMsg());
                        // Converts the combined text through App.SMALLBIAOQING, using the micro
                        // avatar size dimension for the emoticons.
                        builder = App.SMALLBIAOQING.convert(getContext(), builder, getResources().getDimensionPixelSize(R.dimen.avatar_size_micro_micro));
                        edtInput.setText(builder);
                        // Places the cursor at the end of the rebuilt text so the user keeps
                        // typing after the inserted emoticon.
                        edtInput.setSelection(builder.length());
                    }
                }
            }
        }
    };
}
