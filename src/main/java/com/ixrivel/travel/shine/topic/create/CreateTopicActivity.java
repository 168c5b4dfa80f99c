/*
 * Lets a signed-in user create a new topic from a title and optional content, then goes to
 * wherever the screen was opened from. A submit button added to the title bar checks the title and
 * calls createTopic, which sends the request asynchronously. Its callbacks post messages that
 * handleMessage turns into a login redirect, an error toast, or navigation carrying the new topic.
 * fromType, read from the launch intent or restored state, picks that destination, and a text
 * watcher keeps a remaining-characters tip current.
 */
package com.ixrivel.travel.shine.topic.create;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.travel.shine.publish.PublishPostActivity;
import com.ixrivel.travel.shine.topic.list.ShineTopicsActivity;
import com.ixrivel.travel.shine.topic.select.TopicItem;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.Tools;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTopicActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Status value sent with every topic created here; the form offers no other choice.
     */
    private final int TOPIC_STATUS_PRIVATE = 2;
    /**
     * Budget used only for the remaining-count tip; for example, 30 typed characters show 70.
     */
    private final int MAX_INPUT = 100;

    /**
     * Values for the "type" extra and for fromType: 1 returns the new topic to the publish screen,
     * 2 opens it in the topic list screen.
     */
    public final static int TYPE_FROM_PUBLISH = 1;
    public final static int TYPE_FROM_QING_YOU_JI_LIST = 2;

    private TitleBar barTitle;

    private TextView btnRight;

    private EditText inputTitle;
    private EditText inputContent;
    private TextView txtTip;
    private String tipStr;

    /**
     * Which caller launched the screen, one of the TYPE_FROM_ constants; kept across recreation so
     * the success path still knows where to go.
     */
    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shine_create_topic);

        initLoading();

        // Template whose "$1" placeholder receives the remaining count.
        tipStr = getResources().getString(R.string.shine_text_count_tip);

        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);

        Resources res = getResources();

        // Builds the submit button in code and pins it to the right edge of the title bar,
        // vertically centred; its clicks go to onClick like the back icon.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int padding = res.getDimensionPixelSize(R.dimen.padding_medium);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnRight = new HSZTextView(this);
        btnRight.setGravity(Gravity.CENTER);
        btnRight.setText(R.string.submit);
        btnRight.setPadding(padding, 0, padding, 0);
        btnRight.setTextColor(res.getColor(R.color.text_black));
        // getDimensionPixelSize already returns pixels, so the size is set in px units to avoid
        // scaling it a second time.
        btnRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
        btnRight.setOnClickListener(this);
        barTitle.addView(btnRight, params);

        inputTitle = (EditText) findViewById(R.id.title);
        inputContent = (EditText) findViewById(R.id.content);
        inputContent.addTextChangedListener(textWatcher);

        txtTip = (TextView) findViewById(R.id.tip);
        // The first tip shows the full budget of 100 before anything is typed.
        txtTip.setText(tipStr.replace("$1", String.valueOf(MAX_INPUT)));

        // A fresh launch reads the intent and falls back to the topic-list destination when no
        // type extra is given; a recreated activity takes the value saved in onSaveInstanceState
        // instead.
        if (null == savedInstanceState) {
            Intent intent = getIntent();
            fromType = intent.getIntExtra("type", TYPE_FROM_QING_YOU_JI_LIST);
        } else {
            fromType = savedInstanceState.getInt("type");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so onCreate can restore fromType after the activity is recreated.
        outState.putInt("type", fromType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);

        // The back icon simply closes the screen; the submit button checks the title and sends.
        if(v == barTitle.getLeftImageView()) {
            finish();
        } else if(v == btnRight) {
            final String title = inputTitle.getText().toString().trim();//去除前后空格

            // A title that is empty after trimming, such as only spaces, stops submission with a
            // toast; content may be empty.
            if(TextUtils.isEmpty(title)) {
                showToast(R.string.err_title_empty, Toast.LENGTH_SHORT);
                return;
            }

            final String content = inputContent.getText().toString();
            final int status = TOPIC_STATUS_PRIVATE;

            createTopic(title, content, status);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every outcome of createTopic ends the loading indicator that was shown before the
        // request.
        dismissLoading();

        switch (msg.what) {
            // what codes come from createTopic's callbacks: -1 for server error code 10, 0 for
            // other errors with the message as obj, 1 for success with a TopicItem.
            case -1:
                LoginActivity.handleTokenInvalid();
                break;

            case 0:
                String error = (String) msg.obj;
                // Blank error messages are dropped without a toast.
                if (!TextUtils.isEmpty(error))  {
                    showToast(error, Toast.LENGTH_SHORT);
                }
                break;

            case 1:

                TopicItem item = (TopicItem) msg.obj;

                if (null != item) {

                    if (fromType == TYPE_FROM_PUBLISH) {
                        Intent intent = new Intent(this, PublishPostActivity.class);
                        // CLEAR_TOP brings back an existing publish screen in the task and drops
                        // the activities above it; the new topic travels as the "result" extra.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("type", TYPE_FROM_PUBLISH);
                        intent.putExtra("result", item);

                        startActivity(intent);
                    } else if (fromType == TYPE_FROM_QING_YOU_JI_LIST) {
                        ShineTopicsActivity.start(this, item.getId());
                    }
                }

                // Closes after any what=1 message, even when the item is null or fromType matches
                // neither constant.
                finish();

                break;
        }

        return true;
    }


    private void createTopic(final String title, String content, int status) {
        // Without a signed-in user no request is sent; the user is sent to log in instead.
        if(null == App.SELF) {
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            LoginActivity.start(this);
        } else {
            showLoading();

            // The user's token goes with the title, content and status; the call is enqueued, so
            // this method returns at once and results arrive only through the callbacks below.
            RequestWrapper wrapper = HTTP.createTopic(App.SELF.getToken(), title, content, status);
            OkHttpClient http = App.http;
            Request request = wrapper.request;
            Call call = !(http instanceof OkHttpClient) ? http.newCall(request)
                    : NBSOkHttp2Instrumentation.newCall(http, request);
            call.enqueue(new JsonHttpResponse() {
                @Override
                protected void onComplete(Object data) {
                    ELog.i(data.toString());
                    try {
                        JSONObject json = (JSONObject) data;
                        // The reply's id together with the title already known here makes up the
                        // TopicItem, so no second lookup is needed.
                        int topic_id = Tools.getInt(json, "id");
                        TopicItem item = new TopicItem();
                        item.setId(topic_id);
                        item.setName(title);

                        handler.sendMessage(handler.obtainMessage(1, item));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onError(int code, String message, final Exception exception) {
                    ELog.e("Error:" + code + " Msg:" + message + " Exception:" + (null == exception ? null : exception.getMessage()));
                    // Error code 10 goes to the token-invalid handling; any other code shows the
                    // server's message.
                    if (code == 10) {
                        handler.sendEmptyMessage(-1);
                    } else {
                        handler.sendMessage(handler.obtainMessage(0, message));
                    }
                }
            });
        }
    }

    private final TextWatcher textWatcher = new TextWatcher(){
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void afterTextChanged(Editable s) {

            // Recomputed on every edit from the content field's length, e.g. 100 - 25 = 75.
            txtTip.setText(tipStr.replace("$1", String.valueOf(MAX_INPUT - s.length())));
        }};

    /**
     * Launch helper; a null context is ignored, and fromType should be one of the TYPE_FROM_
     * constants because handleMessage only acts on those two.
     */
    public static void start(Context context, int fromType) {
        if(context == null) {
            return;
        }

        Intent intent = new Intent(context, CreateTopicActivity.class);
        intent.putExtra("type", fromType);
        context.startActivity(intent);
    }
}
