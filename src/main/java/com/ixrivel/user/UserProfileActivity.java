/*
 * Shows one user's profile screen: a header with tabs over a three-column grid list of posts, and
 * one adapter per tab (introduction, pictures, topics, destinations). On first launch a single
 * request with Tab.ALL fetches the user info and the first page of all three post tabs. The
 * response is parsed in the HTTP callback and handed to handleMessage through the handler. After
 * that, each tab's footer asks obtainData for the next page of only that tab. Selecting a tab
 * swaps which adapter the list and footer use. The adapters' flat post lists are shared between
 * parsing and the handler, so both lock on the adapter. A broadcast receiver drops deleted posts
 * from the picture tab.
 */
package com.ixrivel.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.shine.multicolumns.PostRowView;
import com.ixrivel.shine.post.SimplePost;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.Tools;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.ConfirmDialog;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;
import elmevan.widget.list.multicolumns.HSZMultiColumnsListAdapter;
import elmevan.widget.list.multicolumns.MultiColumnsWrapper;
import elmevan.widget.list.multicolumns.Row;
import elmevan.widget.list.multicolumns.view.HSZMutliColumnsRowView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends BaseActivity implements View.OnClickListener, UserProfileView.TabListener {
    /**
     * Bundle key under which the parcelable UserProfile is saved and restored.
     */
    private final String KEY_USER = "user";
    private final int COLUMNS = 3;

    /**
     * These indices are positions in the adapters array and match the Tab order used in onCreate;
     * handleMessage and saved-state keys rely on this mapping.
     */
    private final int TAB_INDEX_INTRODUCE = 0;
    private final int TAB_INDEX_PIC = 1;
    private final int TAB_INDEX_TOPIC = 2;
    private final int TAB_INDEX_DESTINATION = 3;

    private TitleBar barTitle;
    private HSZFooterView viewFooter;
    private HSZSimpleListView<?> lst;
    private UserProfileView viewProfile;
    private DesignerIntroductionView viewDesignerIntroduction;

    private View layerMenu;
    private View containerMenu;
    private Button btnMenuCancel;
    private Button btnMenuBlacklist;
    private Button btnMenuForbidMsg;
    private View viewEmpty;

    private ConfirmDialog dialogConfirm;

    private boolean isAnimationPlaying;
    private Animation animIn;
    private Animation animOut;

    private int id;
    private UserProfile user;
    /**
     * Holds four adapters, indexed by the TAB_INDEX_* constants; only PIC, TOPIC and DESTINATION
     * are filled from the network.
     */
    private AdapterImpl[] adapters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);
        initLoading();

        final DisplayImageOptions options = App.IMAGE_LOADER_COVER_SQUARE_LARGE_OPTIONS;
        final int w = getResources().getDisplayMetrics().widthPixels;
        final int gap = getResources().getDimensionPixelSize(R.dimen.padding_large);
        // Square cover size for one grid cell: the width minus four gaps (the row's left and right
        // padding from createRowView plus two spaces between three columns), split by three. With
        // a width of 1080 and a gap of 30, this gives (1080 - 120) / 3 = 320.
        final int cover = (w - gap * 4) / COLUMNS;
        adapters = new AdapterImpl[] {
                new AdapterImpl(Tab.INTRODUCE, COLUMNS, cover, gap, options), // 个人介绍
                new AdapterImpl(Tab.PIC, COLUMNS, cover, gap, options), // 图片
                new AdapterImpl(Tab.TOPIC, COLUMNS, cover, gap, options), // 专辑
                new AdapterImpl(Tab.DESTINATION, COLUMNS, cover, gap, options) // 目的地
        };

        initPopupMenu();
        initAnimation();

        dialogConfirm = new ConfirmDialog(this, true, null);

        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);
        barTitle.getRightImageView().setVisibility(View.GONE);

        viewDesignerIntroduction = new DesignerIntroductionView(this);
        viewEmpty = HSZAbstractListViewAdapter.createImageDefaultEmptyView(this, R.drawable.result_default);
        viewProfile = new UserProfileView(this);
        viewProfile.setTabListener(this);

        viewFooter = new HSZFooterView(this);
        viewFooter.setEmptyView(viewEmpty);

        lst = (HSZSimpleListView) findViewById(R.id.list);
        lst.addHeaderView(viewProfile);
        lst.addFooterView(viewFooter);

        // 0 is both the extra's default and a value startActivity refuses to send, so a missing
        // extra is requested as user 0.
        id = getIntent().getIntExtra("id", 0);
        // A fresh start loads everything. A restore rebuilds the three post adapters from the
        // bundle. If the saved user is null, for example because the first load never finished, it
        // falls back to a full reload.
        if (savedInstanceState == null) {
            obtainData(id, Tab.ALL, 1, true);
        } else {
            user = savedInstanceState.getParcelable(KEY_USER);
            if (user != null) {
                if (user.isDesigner) {
                    viewDesignerIntroduction.update(user);
                }

                // The introduction adapter is not restored; for designers its content comes from
                // viewDesignerIntroduction.update instead.
                adapters[TAB_INDEX_PIC].restoreInstanceState(savedInstanceState, TAB_INDEX_PIC);
                adapters[TAB_INDEX_TOPIC].restoreInstanceState(savedInstanceState, TAB_INDEX_TOPIC);
                adapters[TAB_INDEX_DESTINATION].restoreInstanceState(savedInstanceState, TAB_INDEX_DESTINATION);
                updateInfo(adapters[TAB_INDEX_PIC].total, adapters[TAB_INDEX_TOPIC].total, adapters[TAB_INDEX_DESTINATION].total);

                // "param1" holds the header's current tab position as saved in
                // onSaveInstanceState; getTabByIndex maps it back using whether the user is a
                // designer.
                int i = savedInstanceState.getInt("param1");
                Tab t = getTabByIndex(i, user.isDesigner);
                viewProfile.selectTab(t);
            } else {
                obtainData(id, Tab.ALL, 1, true);
            }
        }

        // Unregistered in onDestroy; the filter action must match the string checked in the
        // receiver.
        App.broadcast.registerReceiver(receiver, new IntentFilter("elmevan.system.BaseApplication.Notifcation"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_USER, user);
        // Saves the position reported by the header view, not a TAB_INDEX_* value, which is why
        // restoring goes through getTabByIndex.
        outState.putInt("param1", viewProfile.getCurrentIndex());

        adapters[TAB_INDEX_PIC].saveInstanceState(outState, TAB_INDEX_PIC);
        adapters[TAB_INDEX_TOPIC].saveInstanceState(outState, TAB_INDEX_TOPIC);
        adapters[TAB_INDEX_DESTINATION].saveInstanceState(outState, TAB_INDEX_DESTINATION);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        App.broadcast.unregisterReceiver(receiver);

        viewProfile.onDestroy();
        if (dialogConfirm.isShowing()) {
            dialogConfirm.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == barTitle.getLeftImageView()) {
            finish();
        } else if (v == barTitle.getRightImageView()) {
            showPopupMenu();
        }
    }

    /**
     * Tab.ALL and any other unlisted tab fall back to the introduction adapter.
     */
    private AdapterImpl getAdapterByTab(Tab tab) {
        final AdapterImpl adapter;
        switch(tab) {
            case INTRODUCE:
                adapter = adapters[TAB_INDEX_INTRODUCE];
                break;
            case PIC:
                adapter = adapters[TAB_INDEX_PIC];
                break;
            case TOPIC:
                adapter = adapters[TAB_INDEX_TOPIC];
                break;
            case DESTINATION:
                adapter = adapters[TAB_INDEX_DESTINATION];
                break;
            default:
                adapter = adapters[TAB_INDEX_INTRODUCE];
                break;
        }
        return adapter;
    }

    /**
     * Used as the MultiColumnsWrapper tag and as arg1 of error messages; Tab.ALL maps to 0, so a
     * failed full load reports against the introduction adapter.
     */
    private int getIndexByTab(Tab tab) {
        final int index;
        switch(tab) {
            case INTRODUCE:
                index = TAB_INDEX_INTRODUCE;
                break;
            case PIC:
                index = TAB_INDEX_PIC;
                break;
            case TOPIC:
                index = TAB_INDEX_TOPIC;
                break;
            case DESTINATION:
                index = TAB_INDEX_DESTINATION;
                break;
            default:
                index = TAB_INDEX_INTRODUCE;
                break;
        }
        return index;
    }

    /**
     * Non-designers have no introduction tab, so their header positions are shifted by one before
     * mapping: position 0 becomes PIC. A non-designer position of 3 becomes 4 and yields Tab.ALL.
     */
    private Tab getTabByIndex(int index, boolean isDesigner) {
        final Tab tab;
        if (!isDesigner) {
            index++;
        }
        switch(index) {
            case TAB_INDEX_INTRODUCE:
                tab = Tab.INTRODUCE;
                break;
            case TAB_INDEX_PIC:
                tab = Tab.PIC;
                break;
            case TAB_INDEX_TOPIC:
                tab = Tab.TOPIC;
                break;
            case TAB_INDEX_DESTINATION:
                tab = Tab.DESTINATION;
                break;
            default:
                tab = Tab.ALL;
                break;
        }
        return tab;
    }

    /**
     * For Tab.ALL, sets the user field and returns an array of three wrappers in PIC, TOPIC,
     * DESTINATION order; handleMessage relies on that order. Otherwise it returns one wrapper for
     * the given tab. JSON errors propagate to onComplete, which turns them into a what=0 message.
     */
    private Object json2data(JSONObject json, int page, Tab tab) throws Exception {
        if (Tab.ALL.equals(tab)) {
            user = new UserProfile(json.getJSONObject("userInfo"));

            MultiColumnsWrapper<SimplePost>[] data = new MultiColumnsWrapper[3];
            Tab[] ts = new Tab[] { Tab.PIC, Tab.TOPIC, Tab.DESTINATION };
            for (int i = 0, z = ts.length; i < z; i++) {
                data[i] = parse2item(json, page, ts[i]);
            }

            return data;
        } else {
            return parse2item(json, page, tab);
        }
    }

    /**
     * Reads the section named by tab.key(), which has nextPage, totalCount and an optional list. A
     * missing list counts as empty. The new posts are appended to the adapter's flat data list,
     * and the whole accumulated list goes into the wrapper, not just this page.
     */
    private MultiColumnsWrapper<SimplePost> parse2item(JSONObject json, int page, Tab tab) throws JSONException {
        JSONObject temp = json.getJSONObject(tab.key());
        final int nextPage = Tools.getInt(temp, "nextPage");
        final int total = Tools.getInt(temp, "totalCount");
        List<SimplePost> data = new LinkedList<SimplePost>();

        JSONArray array = temp.optJSONArray("list");
        for (int i = 0, z = array == null ? 0 : array.length(); i < z; i++) {
            data.add(new SimplePost(array.getJSONObject(i)));
        }

        AdapterImpl adapter = getAdapterByTab(tab);
        // Locks the adapter because this may run off the UI thread while handleMessage or
        // deletePostById touch the same data list.
        synchronized (adapter) {
            adapter.data.addAll(data);

            int index = getIndexByTab(tab);
            return new MultiColumnsWrapper<SimplePost>(COLUMNS, index, page, nextPage, total, true, adapter.data);
        }
    }

    /**
     * Only the first page shows the loading indicator; later pages rely on the footer's own state.
     * Results always come back through the handler: what=1 with data, what=0 with the tab index
     * and a message, or what=10 for an invalid token.
     */
    public void obtainData(final int id, final Tab tab, final int page, final boolean isClear) {
        if (App.PHONE.isNetworkAvailable()) {
            if (page == 1) {
                showLoading();
            }
            final JsonHttpResponse response = new JsonHttpResponse(getApplicationContext()) {
                @Override
                protected void onComplete(Object dataObject) {
                    ELog.i(dataObject.toString());

                    try {
                        JSONObject json = (JSONObject) dataObject;
                        Object tmp = json2data(json, page, tab);
                        handler.sendMessage(handler.obtainMessage(1, tmp));
                        // Clears the reference to the finished request on both the success and
                        // failure paths.
                        req = null;
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(0, getIndexByTab(tab), 0, getString(R.string.err_obtain_data)));
                        req = null;
                    }
                }

                @Override
                protected void onError(int code, String msg, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                    // Code 10 sends the invalid-token message. Code -99998 is dropped with no
                    // toast, and the list footer is not reset for it.
                    if (code == 10) {
                        handler.sendEmptyMessage(10);
                    } else if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, getIndexByTab(tab), 0, msg));
                    }
                    req = null;
                }
            };
            // The token is null when nobody is signed in; tab.type() selects which section(s) the
            // server returns.
            req = HTTP.obtainUserInfo(App.SELF == null ? null : App.SELF.getToken(), page, id, tab.type());
            App.http.newCall(req.request).enqueue(response);
        } else {
            // Without a network, the footer's loading state is ended at once so the user can retry
            // by scrolling again.
            getAdapterByTab(tab).onFooterLoadCompleted();
            viewFooter.setState(0);
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Builds the title as the nickname plus a colored gender symbol. Gender 0 appends ♂ and gender
     * 1 appends ♀; any other value shows the bare nickname. The span covers only the last
     * character, the symbol.
     */
    private void updateInfo(int totalPics, int totalTopics, int totalDestinations) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(user.getNickname());
        ForegroundColorSpan span = null;
        if (user.gender == 0) { // 男
            ssb.append(' ').append('\u2642');
            span = new ForegroundColorSpan(getResources().getColor(R.color.symbol_male));
        } else if (user.gender == 1) { // 女
            ssb.append(' ').append('\u2640');
            span = new ForegroundColorSpan(getResources().getColor(R.color.symbol_female));
        }
        if (span != null) {
            ssb.setSpan(span, ssb.length() - 1, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        barTitle.getTitleView().setText(ssb);
        viewProfile.update(user, totalPics, totalTopics, totalDestinations);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.what 0 is an error, 1 is parsed data, and 10 is an invalid token; the handler always
        // returns true.
        if (msg.what == 0) { // 错误提示
            dismissLoading();
            // arg1 is the index of the tab whose request failed.
            adapters[msg.arg1].onFooterLoadCompleted();
            viewFooter.setState(0);
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == 1) { // 解析数据
            dismissLoading();
            if (msg.obj instanceof MultiColumnsWrapper) { // 特定tab更新
                MultiColumnsWrapper<SimplePost> wrapper = (MultiColumnsWrapper<SimplePost>) msg.obj;
                // wrapper.tag is the TAB_INDEX_* value set by parse2item, so it picks the matching
                // adapter directly.
                AdapterImpl adapter = adapters[wrapper.tag];
                synchronized(adapter) {
                    adapter.page = wrapper.page;
                    adapter.nextPage = wrapper.nextPage;
                    adapter.total = wrapper.total;
                    if (wrapper.isClear) {
                        adapter.clear();
                    }
                    adapter.addAll(wrapper.data);
                    adapter.notifyDataSetChanged();
                    adapter.loaded();

                    viewFooter.setState(0);
                }
            } else { // 初始化
                // This branch only comes from a Tab.ALL load, so obj is the three-element array
                // built in json2data.
                MultiColumnsWrapper<SimplePost>[] data = (MultiColumnsWrapper<SimplePost>[]) msg.obj;
                // the wrappers hold PIC, TOPIC and DESTINATION, which start at adapter index 1
                int offset = 1;
                for (int i = 0, z = data.length; i < z; i++) {
                    MultiColumnsWrapper<SimplePost> wrapper = data[i];
                    AdapterImpl adapter = adapters[i + offset];
                    synchronized(adapter) {
                        adapter.page = wrapper.page;
                        adapter.nextPage = wrapper.nextPage;
                        adapter.total = wrapper.total;
                        if (wrapper.isClear) {
                            adapter.clear();
                        }
                        adapter.addAll(wrapper.data);
                        adapter.notifyDataSetChanged();
                        adapter.loaded();
                    }
                }

                // Designers open on the introduction tab; everyone else opens on pictures, since
                // their header has no introduction tab.
                if (user.isDesigner){
                    viewDesignerIntroduction.update(user);
                    viewProfile.selectTab(Tab.INTRODUCE);
                } else {
                    viewProfile.selectTab(Tab.PIC);
                }
                // The order of data[0], data[1] and data[2] matches the PIC, TOPIC, DESTINATION
                // order fixed in json2data.
                updateInfo(data[0].total, data[1].total, data[2].total);
            }
        } else if (msg.what == 10) { // token失效
            LoginActivity.handleTokenInvalid(this);
        }
        return true;
    }

    @Override
    public void onSelected(Tab tab) {
        // Does nothing if the tab's adapter is already attached. Otherwise it picks the empty view
        // first: the designer introduction for INTRODUCE, the default image for the rest. Then it
        // attaches the adapter to both the list and the footer.
        HSZAbstractListViewAdapter<?> target = getAdapterByTab(tab);
        if (target != lst.getAdapter()) {
            if (Tab.INTRODUCE.equals(tab)) {
                if (viewFooter.getEmptyView() != viewDesignerIntroduction) {
                    viewFooter.setEmptyView(viewDesignerIntroduction);
                }
            } else {
                if (viewFooter.getEmptyView() != viewEmpty) {
                    viewFooter.setEmptyView(viewEmpty);
                }
            }

            lst.setAdapter((ListAdapter) target);
            viewFooter.setAdapter(target);

            viewFooter.update();
        }
    }

    /**
     * Only the picture tab is searched. The post is removed from the flat list, and the grid rows
     * are rebuilt from that list so later items move up one cell. The total drops by one, but only
     * when a match is found.
     */
    private void deletePostById(int id) {
        AdapterImpl adapter = getAdapterByTab(Tab.PIC);
        synchronized (adapter) {
            SimplePost delete = null;
            for (SimplePost post : adapter.data) {
                if (post.getId() == id) {
                    delete = post;
                    break;
                }
            }

            if (delete != null) {
                adapter.data.remove(delete);
                List<Row<SimplePost>> rows = MultiColumnsWrapper.buildRows(COLUMNS, adapter.data); // 重置
                adapter.clear();
                adapter.addAll(rows);
                adapter.total = adapter.total - 1;
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initPopupMenu() {
        layerMenu = findViewById(R.id.layer);
        layerMenu.setOnTouchListener(touchListener);

        containerMenu = findViewById(R.id.menu);
        btnMenuBlacklist = (Button) findViewById(R.id.button1);
        btnMenuBlacklist.setOnClickListener(menuClickListener);
        btnMenuForbidMsg = (Button) findViewById(R.id.button2);
        btnMenuForbidMsg.setOnClickListener(menuClickListener);
        btnMenuCancel = (Button) findViewById(R.id.cancel);
        btnMenuCancel.setOnClickListener(menuClickListener);
    }

    private void showPopupMenu() {
        // The isAnimationPlaying check stops a second show or hide from starting while the menu is
        // sliding.
        if (!layerMenu.isShown() && !isAnimationPlaying) {
            layerMenu.setVisibility(View.VISIBLE);
            containerMenu.startAnimation(animIn);
        }
    }

    private void hidePopupMenu() {
        if (layerMenu.isShown() && !isAnimationPlaying) {
            // The layer stays visible until animOut ends; animListener hides it then.
            containerMenu.startAnimation(animOut);
        }
    }

    private void initAnimation() {
        animIn = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        animIn.setAnimationListener(animListener);

        animOut = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        animOut.setAnimationListener(animListener);
    }

    /**
     * One grid adapter per tab. Its items are square, with both width and height set to itemWidth.
     * Its tab field decides which section onFooterLoad requests next.
     */
    private class AdapterImpl extends HSZMultiColumnsListAdapter<SimplePost> {
        private Tab tab;
        private DisplayImageOptions options;

        public AdapterImpl(Tab tab, int columns, int itemWidth, int gap, DisplayImageOptions options) {
            super(PostRowView.class, columns, itemWidth, itemWidth, gap);
            this.tab = tab;
            this.options = options;
        }

        @Override
        protected HSZMutliColumnsRowView createRowView(Context context) {
            int padding = getResources().getDimensionPixelSize(R.dimen.padding_large);
            HSZMutliColumnsRowView view = super.createRowView(context);
            // The left and right padding equal the gap, making up two of the four gaps subtracted
            // in the cover-size calculation.
            view.setPadding(padding, 0, padding, 0);
            view.createItemViews(options);
            return view;
        }

        @Override
        public void saveInstanceState(Bundle outState, Object... params) {
            int index = (Integer) params[0];
            int[] intArray = saveIntArray();
            outState.putIntArray("multicolumn_state_" + index, intArray);
            outState.putParcelableArrayList("multicolumn_data_" + index, data);
        }

        @Override
        public void restoreInstanceState(Bundle inputState, Object... params) {
            int index = (Integer) params[0];
            int[] intArray = inputState.getIntArray("multicolumn_state_" + index);
            restoreIntArray(intArray);

            ArrayList<SimplePost> data = inputState.getParcelableArrayList("multicolumn_data_" + index);
            // Rebuilds the grid rows from the saved flat list, and also restores the flat list
            // itself so later pages and deletions see the earlier posts.
            addAll(MultiColumnsWrapper.buildRows(COLUMNS, data));
            this.data.addAll(data);
        }

        @Override
        public void onFooterLoad() {
            // A nextPage of -1 means the server has no more pages, so scrolling to the footer does
            // nothing.
            if (nextPage != -1) {
                super.onFooterLoad();

                viewFooter.setState(2);
                // Requests page + 1 of this tab only, without clearing, so handleMessage appends
                // to what is shown.
                obtainData(id, tab, page + 1, false);
            }
        }
    }

    private final Animation.AnimationListener animListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            isAnimationPlaying = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Only the closing animation hides the layer; the opening one just clears the flag at
            // its end.
            if (animation == animOut) {
                layerMenu.setVisibility(View.GONE);
            }
            isAnimationPlaying = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch on the dimmed layer closes the menu and is consumed, so nothing under it
            // receives the touch.
            hidePopupMenu();
            return true;
        }
    };

    private final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btnMenuCancel) { // 取消
                hidePopupMenu();
            } else if (v == btnMenuBlacklist) { // 黑名单
                showAddBlacklistConfirmDialog();
                hidePopupMenu();
            } else if (v == btnMenuForbidMsg) { // 禁止私信

                hidePopupMenu();
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("elmevan.system.BaseApplication.Notifcation".equals(action)) {
                String type = intent.getStringExtra("action_type");
                if ("com.ixrivel.shine.post.Post.Delete".equals(type)) {
                    // Post ids must be positive; 0 is the default when the extra is absent and is
                    // ignored.
                    int id = intent.getIntExtra("data", 0);
                    if (id > 0) {
                        deletePostById(id);
                    }
                }
            }
        }
    };

    private View.OnClickListener addBlacklistDialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == dialogConfirm.getOk()) { // 确认
                dialogConfirm.dismiss();
            } else if (v == dialogConfirm.getCancel()) { // 取消
                dialogConfirm.dismiss();
            }
        }
    };

    private void showAddBlacklistConfirmDialog() {
        if (!dialogConfirm.isShowing()) {
            dialogConfirm.getContent().setText(R.string.add_to_blacklist_tip);
            dialogConfirm.getOk().setOnClickListener(addBlacklistDialogClickListener);
            dialogConfirm.getCancel().setOnClickListener(addBlacklistDialogClickListener);
            dialogConfirm.show();
        }
    }

    /**
     * Ignores a null context or an id of 0, which matches the default onCreate uses when the extra
     * is missing.
     */
    public static void startActivity(Context context, int id) {
        if (context != null && id != 0) {
            Intent intent = new Intent(context, UserProfileActivity.class);
            intent.putExtra("id", id);
            context.startActivity(intent);
        }
    }
}
