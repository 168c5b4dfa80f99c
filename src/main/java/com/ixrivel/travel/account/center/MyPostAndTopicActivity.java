/*
 * Hosts two tabs in a single container, one holding a MyPostFragment and one a MyTopicFragment,
 * with two centred labels and an indicator bar marking the active tab. Only the shown fragment
 * lives in the FragmentManager. The other is held as a field and carries its own state through the
 * activity bundle via saveInstanceState and restoreInstanceState. Tab changes from the index
 * extra, a new intent or a label tap go through switchFragment, and updateTab recolours the labels
 * and moves the indicator. Fragments report counts back through updateTotal.
 */
package com.ixrivel.travel.account.center;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.travel.R;

import elmevan.push.PushMessageHandler;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;

public class MyPostAndTopicActivity extends BaseActivity implements View.OnClickListener{

    public static final String KEY_ACTION_UPDATE_SELF_COUNT = MyPostAndTopicActivity.class.getName();

    /**
     * These tab ids are also the values of the index extra; any value other than TAB_SHINES is
     * treated as the topics tab.
     */
    public static final int TAB_SHINES = 1, TAB_TOPICS = 2;

    private View btnBack;

    private TextView txtMyPost, txtMyTopic;

    private View indicator;

    private int colorChoose, colorDefault;
    private int width;
    private int titleSize;

    private int currentTab = TAB_SHINES;
    private MyPostFragment fragShine;
    private MyTopicFragment fragTopic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.center_post_and_topic);

        Resources res = getResources();
        colorChoose = res.getColor(R.color.background_pressed);
        colorDefault = res.getColor(R.color.text_black_lv1);
        // Half the screen width in pixels: the left label ends here and the right one starts here.
        // With a 1080px screen and a 200px title size, the left label gets leftMargin 340 and the
        // right one 540, so the pair sits around the centre line.
        width = res.getDisplayMetrics().widthPixels / 2;
        titleSize = res.getDimensionPixelSize(R.dimen.center_number_notification_title_width);

        btnBack = findViewById(R.id.left_tag);
        btnBack.setOnClickListener(this);
        txtMyPost = (TextView) findViewById(R.id.left_content);
        txtMyPost.setOnClickListener(this);
        txtMyTopic = (TextView) findViewById(R.id.right_content);
        txtMyTopic.setOnClickListener(this);
        indicator = findViewById(R.id.indicator_notify);
        FrameLayout.LayoutParams lpLeft = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lpLeft.width = titleSize;
        lpLeft.leftMargin = width - titleSize;
        txtMyPost.setGravity(Gravity.CENTER);
        txtMyPost.setLayoutParams(lpLeft);
        FrameLayout.LayoutParams lpRight = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lpRight.width = titleSize;
        lpRight.leftMargin = width;
        txtMyTopic.setLayoutParams(lpRight);
        txtMyTopic.setGravity(Gravity.CENTER);

        // On a fresh start both fragments are created up front, and the topics fragment is
        // attached to this activity and starts loading even when the posts tab is shown.
        if(savedInstanceState == null) {
            currentTab = getIntent().getIntExtra("index", TAB_SHINES);

            fragShine = new MyPostFragment();

            fragTopic = new MyTopicFragment();
            fragTopic.onAttach(this);
            fragTopic.obtainData(1);// 每次进入我的帖子，都会刷新当前页第一页的数据

            switchFragment(currentTab);
        } else {
            currentTab = savedInstanceState.getInt("index");
            updateTab(currentTab);

            // After recreation the fragment that was on screen comes back from the container. The
            // other one is rebuilt and reads its state from the same bundle that
            // onSaveInstanceState filled. Only the posts fragment gets setHost in this path.
            if(currentTab == TAB_SHINES) {
                fragShine = (MyPostFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
                fragTopic = new MyTopicFragment();
                fragTopic.restoreInstanceState(savedInstanceState);
            } else {
                fragShine = new MyPostFragment();
                fragShine.setHost(this);
                fragShine.restoreInstanceState(savedInstanceState);
                fragTopic = (MyTopicFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
            }
        }

        PushMessageHandler.cancelNotification(this, getClass().getName(), null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("index", currentTab);
        // Only the hidden fragment is saved by hand; the shown one is in the FragmentManager and
        // is saved by the framework along with the activity.
        if(currentTab == TAB_SHINES) {
            fragTopic.saveInstanceState(outState);
        } else
            fragShine.saveInstanceState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        ELog.e("");

        // A new intent without an index extra switches back to the posts tab.
        currentTab = intent.getIntExtra("index", TAB_SHINES);
        switchFragment(currentTab);

        PushMessageHandler.cancelNotification(this, getClass().getName(), null);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        if(v == btnBack) {
            setResult(RESULT_CANCELED);
            finish();
        } else if(v == txtMyPost)
            switchFragment(TAB_SHINES);
        else if(v == txtMyTopic)
            switchFragment(TAB_TOPICS);
    }

    private void setIndicator(int tab) {
        // Reuses the indicator's existing params as FrameLayout params, so the indicator must sit
        // in a FrameLayout. It takes the label width, a padding_micro height, bottom gravity and
        // the same left margin as the chosen tab's label.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicator.getLayoutParams();
        params.width = titleSize;
        params.height = getResources().getDimensionPixelSize(R.dimen.padding_micro);
        params.gravity = Gravity.BOTTOM;
        if(tab == TAB_SHINES) {
            params.leftMargin = width - titleSize;
        } else {
            params.leftMargin = width;
        }
        indicator.setLayoutParams(params);
    }

    /**
     * The parameter shadows the field and is copied into it first, so onSaveInstanceState records
     * the tab now shown. commitAllowingStateLoss lets a switch run even after state has been
     * saved, where a plain commit would throw.
     */
    public void switchFragment(int currentTab) {
        this.currentTab = currentTab;
        updateTab(currentTab);
        if(currentTab == TAB_SHINES) {
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragShine).commitAllowingStateLoss();
        } else {
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragTopic).commitAllowingStateLoss();
        }
    }

    private void updateTab(int tab) {
        if(tab == TAB_SHINES) {
            txtMyPost.setTextColor(colorChoose);
            txtMyTopic.setTextColor(colorDefault);
        } else {
            txtMyPost.setTextColor(colorDefault);
            txtMyTopic.setTextColor(colorChoose);
        }
        setIndicator(tab);
    }

    /**
     * Opens on the posts tab because no index extra is set; a null context does nothing.
     */
    public static void start(Context context) {
        if(context != null) {
            Intent intent = new Intent(context, MyPostAndTopicActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * Unlike start, this returns the intent for the caller to launch, with the chosen tab in the
     * index extra.
     */
    public static Intent getStartIntent(Context context, int index) {
        Intent intent = new Intent(context, MyPostAndTopicActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("index", index);
        return intent;
    }

    /**
     * 我的主题或者我的帖子使用到发表新的帖子后更新帖子和主题的总数，接口默认返回-1，直接解析json的时候，没有代表更新总数
     * 总数，所以默认不修改该值
     * @param clazzName
     * @param total
     */
    public void updateTotal(String clazzName, int total) {
        // Negative totals leave the labels unchanged. A class name equal to MyTopicFragment's
        // updates the topics label, and any other name updates the posts label; a total of 5 gives
        // the label text followed by (5).
        if(total >= 0) {
            if(MyTopicFragment.class.getName().equals(clazzName))
            txtMyTopic.setText(getResources().getString(R.string.shine_topic) + "(" + total + ")");
            else
            txtMyPost.setText(getResources().getString(R.string.shine) + "(" + total + ")");
        }
    }
}
