/*
 * Header view that shows one Info entry's cover, title and three count/button pairs (been there,
 * want to go, follow), loads that entry from the server and sends the viewer's toggles back.
 * obtainData builds the entry from the response by reflection and posts HANDLER_UPDATE, and the
 * button clicks lead to updateGoState or regard, which send their own requests. Network callbacks
 * report back through a Handler bound to this view; its handleMessage shows toasts, refreshes the
 * view or handles an expired token, and drops everything once the hosting activity is finishing.
 * Clicks and both toggle requests do nothing unless the context is a BaseActivity that is not
 * finishing.
 */
package com.ixrivel.shine.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.HSZEventListener;
import elmevan.util.ViewTools;

import java.lang.reflect.Constructor;

import org.json.JSONObject;

public class InfoHeaderView extends FrameLayout implements View.OnClickListener, Handler.Callback {

    /**
     * Broadcast action sent after a successful follow toggle, with the entry's "type" and "id" as
     * extras.
     */
    public static final String ACTION_TYPE_REGARD = "com.ixrivel.shine.topic.InfoHeaderView";

    /**
     * The what codes for handler messages. TOKEN_INVALID starts expired-token handling, TOAST
     * shows msg.obj as text, UPDATE redraws everything and UPDATE_GO_STATE redraws only counts and
     * buttons.
     */
    protected final int HANDLER_TOKEN_INVALID = -1, HANDLER_TOAST = 0, HANDLER_UPDATE = 1, HANDLER_UPDATE_GO_STATE = 2, HANDLER_UPDATE_REGARD = 3;

    protected int colorTextNormal, colorTextHighlight;

    protected ImageView imgCover;
    protected TextView txtTitle, txtLabel1, txtLabel2, txtLabel3;
    protected Button btnLabel1, btnLabel2, btnLabel3;

    /**
     * Created with this view as its callback, so every message sent to it is processed by
     * handleMessage on the thread that built the view.
     */
    protected final Handler handler = new Handler(this);
    protected DisplayImageOptions options;

    /**
     * Entry currently shown, null until obtainData's response has been parsed; each click path
     * returns early while it is null. Its fields are changed in place by the toggle code.
     */
    protected Info data;

    /**
     * Notified with the loaded entry on each full refresh; state-only refreshes do not notify it.
     */
    protected HSZEventListener listener;

    public InfoHeaderView(Context context) {
        this(context, null);
    }

    public InfoHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createView(context);
    }

    protected void createView(Context context) {
        // Highlight and normal text colors, looked up once so updateView can switch the buttons
        // between them.
        this.colorTextNormal = getResources().getColor(R.color.text_grey_dark);
        this.colorTextHighlight = getResources().getColor(R.color.main);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.topic_header, this, true);

        this.imgCover = (ImageView) findViewById(R.id.cover);
        this.txtTitle = (TextView) findViewById(R.id.title);

        this.txtLabel1 = (TextView) findViewById(R.id.label1);
        this.btnLabel1 = (Button) findViewById(R.id.button1);
        // Buttons start disabled and are enabled by the first updateView, so they cannot be
        // pressed before data has loaded.
        this.btnLabel1.setEnabled(false);
        this.btnLabel1.setOnClickListener(this);

        this.txtLabel2 = (TextView) findViewById(R.id.label2);
        this.btnLabel2 = (Button) findViewById(R.id.button2);
        this.btnLabel2.setEnabled(false);
        this.btnLabel2.setOnClickListener(this);

        this.txtLabel3 = (TextView) findViewById(R.id.label3);
        this.btnLabel3 = (Button) findViewById(R.id.button3);
        this.btnLabel3.setEnabled(false);
        this.btnLabel3.setOnClickListener(this);
    }

    public void setInfoType(String infoType) {
        // The infoType argument is not read; this only makes the parent containers of the first
        // two labels visible.
        final View label = (View) this.txtLabel1.getParent();
        ViewTools.setViewVisibility(label, View.VISIBLE);

        final View labelH = (View) this.txtLabel2.getParent();
        ViewTools.setViewVisibility(labelH, View.VISIBLE);

    }

    public void setImageSize(int width, int height) {
        // Setting the params back is what requests a new layout; changing the fields alone does
        // not.
        ViewGroup.LayoutParams param = this.imgCover.getLayoutParams();
        param.width = width;
        param.height = height;
        this.imgCover.setLayoutParams(param);
    }

    public void setDisplayImageOptions(DisplayImageOptions options) {
        this.options = options;
    }

    public void setListener(HSZEventListener listener) {
        this.listener = listener;
    }

    private void updateView(boolean isOnlyState) {
        // With isOnlyState true, only the counts and button looks are refreshed before the early
        // return. With false, it also loads the cover, sets the title and notifies the listener.
        if (this.data == null) return;

        this.txtLabel1.setText(String.valueOf(this.data.hadGoneCount));
        this.txtLabel2.setText(String.valueOf(this.data.wantGoCount));
        this.txtLabel3.setText(String.valueOf(this.data.regardCount));

        this.btnLabel1.setEnabled(true);
        // Icon and text color follow the viewer's flag: hadGone true gives the highlighted foot
        // icon and the highlight color, false gives the plain icon and the normal color.
        this.btnLabel1.setCompoundDrawablesWithIntrinsicBounds(this.data.hadGone ? R.drawable.icon_foot_highlight : R.drawable.icon_foot, 0, 0, 0);
        this.btnLabel1.setTextColor(this.data.hadGone ? this.colorTextHighlight : this.colorTextNormal);

        this.btnLabel2.setEnabled(true);
        this.btnLabel2.setCompoundDrawablesWithIntrinsicBounds(this.data.wantGo ? R.drawable.icon_msg_ok_highlight : R.drawable.icon_msg_ok, 0, 0, 0);
        this.btnLabel2.setTextColor(this.data.wantGo ? this.colorTextHighlight : this.colorTextNormal);

        this.btnLabel3.setEnabled(true);
        this.btnLabel3.setTextColor(this.data.isRegard ? this.colorTextHighlight : this.colorTextNormal);
        if (isOnlyState) return;

        ImageLoader.getInstance().displayImage(this.data.coverUrl, this.imgCover, this.options);
        this.txtTitle.setText(this.data.name);

        if (this.listener != null) this.listener.onEvent(data);
    }

    @Override
    public void onClick(View view) {
        // A context that is not a BaseActivity, a finishing activity or missing data makes the
        // click do nothing.
        BaseActivity context = getContext() instanceof BaseActivity ? (BaseActivity) getContext() : null;
        if (this.data == null || context == null || context.isFinishing()) return;

        if (view == this.btnLabel1) {
            // The first button toggles been-there and the second want-to-go; both go through
            // updateGoState, which also checks network and login.
            updateGoState(false);
        } else if (view == this.btnLabel2) {
            updateGoState(true);
        } else if (view == this.btnLabel3) {
            // Following needs a logged-in user. regard reads App.SELF's token without checking it
            // again, so this guard must run first.
            if (App.SELF == null) {
                BaseActivity.showToast(context, R.string.please_login, Toast.LENGTH_SHORT);
                LoginActivity.start(context);
                return;
            }
            regard();
        }
    }

    private void updateRegardState() {
        // Flips the follow flag and moves the count by one to match: followed with 5 becomes not
        // followed with 4, and a second call restores true and 5. regard uses this both for its
        // optimistic change and for undoing it.
        if (this.data.isRegard) {
            this.data.isRegard = false;
            this.data.regardCount--;
        } else {
            this.data.isRegard = true;
            this.data.regardCount++;
        }
        updateView(true);
    }

    public void obtainData(int id, String type) {
        BaseActivity context = getContext() instanceof BaseActivity ? (BaseActivity) getContext() : null;

        // 检查网络
        if (!App.PHONE.isNetworkAvailable() && context != null && !context.isFinishing()) {
            BaseActivity.showToast(context, R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        // 获取当前屏幕宽度
        final int w = getResources().getDisplayMetrics().widthPixels;

        // A null token is passed when nobody is logged in.
        final RequestParams params = HTTP.obtainShineInfoDetail(App.SELF != null ? App.SELF.getToken() : null, id, type, new int[] { w, w });
        // A null params means no request is made and nothing is shown.
        if (params != null) App.http.newCall(params.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {
            @Override
            protected void onComplete(Object dataObject) {
                ELog.i(dataObject.toString());
                try {
                    final JSONObject jsonData = (JSONObject) dataObject;

                    // The requested type, not the response, picks the class. An unknown type
                    // string ends in a toast instead of an entry.
                    final Info.InfoType topicType = Info.translateType(type);
                    if (topicType == null) {
                        handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, InfoHeaderView.this.getContext().getString(R.string.err_unknown_data_type)));
                        return;
                    }
                    // typeClass is Info for every type, so this finds the Info(JSONObject)
                    // constructor. Reflection and parse failures are caught below and shown as the
                    // obtain-data error.
                    final Constructor<Info> constructor = (Constructor<Info>) topicType.typeClass().getConstructor(JSONObject.class);
                    data = constructor.newInstance(jsonData);
                    // data is assigned here in the callback but drawn only when the handler runs
                    // HANDLER_UPDATE.
                    handler.sendEmptyMessage(HANDLER_UPDATE);
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                    if (InfoHeaderView.this.getContext() != null) handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, InfoHeaderView.this.getContext().getString(R.string.err_obtain_data)));
                }
            }

            @Override
            protected void onError(int code, String msg, Exception e) {
                ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                // Code 10 goes to the expired-token path, code -99998 is logged without a toast,
                // and any other code toasts the server message.
                if (code == 10)
                    handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
                else if (code != -99998)
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
            }
        });
    }

    private void updateGoState(final boolean isWant) {
        BaseActivity context = getContext() instanceof BaseActivity ? (BaseActivity) getContext() : null;
        if (this.data == null || context == null || context.isFinishing()) return;

        if (!App.PHONE.isNetworkAvailable()) {
            BaseActivity.showToast(context, R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }

        if (App.SELF == null) {
            BaseActivity.showToast(context, R.string.please_login, Toast.LENGTH_SHORT);
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }

        // Only the toggled kind is sent: isWant true for want-to-go, false for been-there.
        final RequestParams params = HTTP.shineGoState(this.data.id, this.data.type, App.SELF.getToken(), isWant);
        if (params != null) {
            App.http.newCall(params.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {

                @Override
                protected void onComplete(Object dataObject) {
                    ELog.i(dataObject.toString());
                    try {
                        final JSONObject jsonData = (JSONObject) dataObject;
                        //count    {"total":"0","want":"1"}
                        final int total = Integer.parseInt(jsonData.getString("total"));
                        if (isWant) {
                            data.wantGo = "1".equals(jsonData.getString("want"));
                            data.wantGoCount = total;
                        } else {
                            // For been-there, the flag comes from "go" instead of "want", and
                            // total goes to whichever count was toggled.
                            data.hadGone = "1".equals(jsonData.getString("go"));
                            data.hadGoneCount = total;
                        }
                        // Only counts and buttons are redrawn; the cover and title stay as they
                        // are.
                        handler.sendEmptyMessage(HANDLER_UPDATE_GO_STATE);
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        if (!InfoHeaderView.this.isFocusable()) handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, InfoHeaderView.this.getContext().getString(R.string.err_obtain_data)));
                    }
                }

                @Override
                protected void onError(int code, String msg, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                    if (code == 10)
                        handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
                    else if (code != -99998)
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
                }
            });
        }
    }

    private void regard() {
        BaseActivity context = getContext() instanceof BaseActivity ? (BaseActivity) getContext() : null;
        if (this.data == null || context == null || context.isFinishing()) return;
        //检查网络
        if (!App.PHONE.isNetworkAvailable()) {
            BaseActivity.showToast(context, R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        // 不允许取消对官方账号的关注
        if (this.data.isRegard && "member".equals(this.data.type) && this.data.id == 140347) {
            BaseActivity.showToast(context, R.string.disallow_cancel_regard_official_account, Toast.LENGTH_SHORT);
            return;
        }

        final RequestParams params = HTTP.obtainShineRegard(this.data.id, this.data.type, App.SELF.getToken());
        if (params != null) {
            // The flag and count change before the request is sent, so the button reacts at once;
            // onError undoes the change.
            updateRegardState();
            App.http.newCall(params.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {

                @Override
                protected void onComplete(Object dataObject) {
                    // 广播关注状态的变化
                    final Intent intent = App.createNotifyIntent(ACTION_TYPE_REGARD);
                    // Sent only on success, carrying the type and id of the entry held at that
                    // moment.
                    intent.putExtra("type", InfoHeaderView.this.data.type);
                    intent.putExtra("id", InfoHeaderView.this.data.id);
                    App.broadcast.sendBroadcast(intent);
                }

                @Override
                protected void onError(int code, String msg, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                    // Flips the state back on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateRegardState();
                        }
                    });
                    // Same code handling as obtainData: 10 goes to the expired-token path, -99998
                    // stays silent, and other codes toast.
                    if (code == 10)
                        handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
                    else if (code != -99998)
                        handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
                }
            });
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        BaseActivity context = getContext() instanceof BaseActivity ? (BaseActivity) getContext() : null;
        // Every message, toasts included, is dropped while the hosting activity is gone.
        if (context == null || context.isFinishing()) return true;

        if (msg.what == HANDLER_TOAST) {
            // Toast text is msg.obj's string form, either a resource string or the server's
            // message.
            BaseActivity.showToast(context, msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == HANDLER_UPDATE) {
            updateView(false);
        } else if (msg.what == HANDLER_UPDATE_GO_STATE) {
            updateView(true);
        } else if (msg.what == HANDLER_TOKEN_INVALID) {
            LoginActivity.handleTokenInvalid();
        }
        // Returning true marks every message as handled, including the dropped ones.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Null until obtainData's response has been parsed.
     */
    public Info getData() {
        return this.data;
    }
}
