/*
 * Builds and drives the account screen: a login and register prompt when no user is signed in, and
 * a profile header with menu rows when one is. onCreateView builds the views once and registers
 * the broadcast receiver and event handler on each call; onDestroyView undoes both registrations.
 * onStart fetches the sign-in activities and, for a signed-in user, either refreshes only the
 * experience data (when the cached self record is under three hours old) or reloads the whole
 * profile. Network callbacks write fields or the shared App.SELF user and then post a message, and
 * handleMessage applies the change to the views. A floating sign-in badge can be dragged, and it
 * still opens its page on a plain tap.
 */
package com.ixrivel.travel.account.center;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.ixrivel.travel.App;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountEvent;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.account.center.favorite.MyFavoriteActivity;
import com.ixrivel.travel.account.center.journey.MyJourneyActivity;
import com.ixrivel.travel.account.register.RegisterFirstActivity;
import com.ixrivel.travel.data.User;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.rn.OrderActivity;
import com.ixrivel.travel.shine.wanfa.draft.DraftActivity;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.CacheUtil;
import com.ixrivel.travel.util.StatisticsUtil;
import com.ixrivel.travel.webbrowser.WebBrowserActivity;
import com.ixrivel.user.UserProfile;
import com.ixrivel.widget.controller.AlphaTitleBarController;

import elmevan.drawable.BorderDrawable;
import elmevan.event.HSZEventManager;
import elmevan.http.RequestParams;
import elmevan.system.BaseApplication;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.util.Tools;
import elmevan.util.ViewTools;
import elmevan.widget.HSZScrollView;
import elmevan.widget.HSZTitleBar;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener
        , HSZEventManager.HSZEventHandler {
    /**
     * Title bar whose title shows the nickname and gender icon, and whose right image opens
     * settings.
     */
    private HSZTitleBar barTitle;
    private View btnLogin;
    private View btnRegister;
    private TextView txtUnloginTip;
    private ImageView txtSignIn;
    /**
     * Profile header, shown only while App.SELF is set; it is built in code and sized to the
     * header frame.
     */
    private UserCenterHeaderView containerInfo;
    private View containerLogin;
    protected TextView txtJourney, txtOrder, txtFavorite, txtInvite, txtTicket, txtTehui, txtShine, txtDraft, txtTools, txtPersonalCustom;
    protected TextView txtDraftCount;

    /**
     * Second entry of the sign-in activities list; while it is null the invite row stays hidden
     * and ignores taps.
     */
    private SignInMessage inviteMessage;
    /**
     * First entry of the sign-in activities list; it decides whether the badge is shown and what
     * page it opens. It survives recreation through the saved state.
     */
    private SignInMessage signInMessage;
    /**
     * Side length in pixels of the square sign-in badge, used for its drag limits and its start
     * position.
     */
    private int imgSize;
    /**
     * Bounds for the badge translation, set in onCreateView. The left edge is 0, the top sits
     * below the title bar, and the right and bottom keep the whole badge above the bottom tag bar.
     */
    private int xMaxLimit, xMinLimit, yMaxLimit, yMinLimit;
    private int bottomTagHeight;
    private AlphaTitleBarController controllerTitleBar;
    private int screenWidth, screenHeight;
    private HSZScrollView viewScroll;

    /**
     * Custom handler message codes; handleMessage also handles the literal codes 0, -1 and 1.
     */
    private static final int HANDLER_UPDATE_USER_EXPERIENCE = 3;
    private static final int HANDLER_UPDATE_SIGN_IN_ACTIVITIES = 4;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is kept across onCreateView calls, so this block runs only the first time.
        // Code below this block runs every time and must be paired with onDestroyView.
        if (null == root) {
            root = inflater.inflate(R.layout.user_center, container, false);

            Resources res = getResources();
            imgSize = res.getDimensionPixelSize(R.dimen.user_center_sign_in_width);
            screenWidth = res.getDisplayMetrics().widthPixels;
            screenHeight = res.getDisplayMetrics().heightPixels;
            bottomTagHeight = res.getDimensionPixelSize(R.dimen.home_tag_height);
            yMinLimit = res.getDimensionPixelSize(R.dimen.title_height);
            xMinLimit = 0;
            xMaxLimit = screenWidth - imgSize;
            // Example: a 1920 px screen, a 120 px badge, a 150 px tag bar and a 60 px status bar
            // give a lowest translation of 1920-120-150-60 = 1590.
            yMaxLimit = screenHeight - imgSize - bottomTagHeight - host.heightStatusBar;

            barTitle = (HSZTitleBar) root.findViewById(R.id.title_bar);
            barTitle.getRightImageView().setOnClickListener(this);

            containerLogin = root.findViewById(R.id.login_container);
            btnLogin = root.findViewById(R.id.login);
            btnLogin.setOnClickListener(this);
            btnRegister = root.findViewById(R.id.register);
            btnRegister.setOnClickListener(this);
            txtUnloginTip = (TextView) root.findViewById(R.id.tip);

            txtSignIn = (ImageView) root.findViewById(R.id.sign);
            txtSignIn.setOnClickListener(this);
            txtSignIn.setOnTouchListener(onTouchListener);
            ViewTools.setViewVisibility(txtSignIn, View.GONE);
            // The badge starts in the bottom-right corner at (xMaxLimit, yMaxLimit); the drag
            // offset math in onTouchListener depends on this start position.
            txtSignIn.setTranslationX(xMaxLimit);
            txtSignIn.setTranslationY(yMaxLimit);

            int width = getResources().getDisplayMetrics().widthPixels;
            // The header is five sixths of the screen width tall; a 1080 px wide screen gets a 900
            // px header.
            int height = width * 5 / 6;
            FrameLayout headerView = (FrameLayout) root.findViewById(R.id.header);
            headerView.setLayoutParams(new LinearLayout.LayoutParams(
                    width, height));
            containerInfo = new UserCenterHeaderView(host);
            containerInfo.setViewSize(width, height);
            headerView.addView(containerInfo, width, height);

            // The cover view gets the same size as the header so it lies exactly over it.
            root.findViewById(R.id.cover).setLayoutParams(new FrameLayout.LayoutParams(width, height));

            int colorBackground = ResourcesCompat.getColor(res, R.color.white, null);
            int colorDivider = ResourcesCompat.getColor(res, R.color.divider, null);
            int widthDivider = res.getDimensionPixelSize(R.dimen.divider);
            BorderDrawable drawableTop = createTopBorderDrawable(widthDivider, colorDivider, colorBackground);
            BorderDrawable drawableTopBottom = createTopBottomBorderDrawable(widthDivider, colorDivider, colorBackground);

            txtJourney = (TextView) root.findViewById(R.id.journey);
            // The first top-border row takes the original drawable and the later rows take clone()
            // results, so each view is given its own drawable object.
            txtJourney.setBackgroundDrawable(drawableTop);
            txtJourney.setOnClickListener(this);

            txtOrder = (TextView) root.findViewById(R.id.order);
            txtOrder.setBackgroundDrawable(drawableTop.clone());
            txtOrder.setOnClickListener(this);

            txtFavorite = (TextView) root.findViewById(R.id.favorite);
            txtFavorite.setBackgroundDrawable(drawableTop.clone());
            txtFavorite.setOnClickListener(this);

            txtPersonalCustom = (TextView) root.findViewById(R.id.personal);
            txtPersonalCustom.setBackgroundDrawable(drawableTopBottom);
            txtPersonalCustom.setOnClickListener(this);

            txtInvite = (TextView) root.findViewById(R.id.invite);
            txtInvite.setBackgroundDrawable(drawableTop.clone());
            txtInvite.setOnClickListener(this);
            // Hidden until a second sign-in activity entry arrives; updateInviteState shows it.
            ViewTools.setViewVisibility(txtInvite, View.GONE);

            txtShine = (TextView) root.findViewById(R.id.shine);
            txtShine.setBackgroundDrawable(drawableTop.clone());
            txtShine.setOnClickListener(this);

            txtDraft = (TextView) root.findViewById(R.id.draft);
            txtDraft.setBackgroundDrawable(drawableTop.clone());
            txtDraft.setOnClickListener(this);
            txtDraftCount = (TextView) root.findViewById(R.id.draft_count);

            txtTools = (TextView) root.findViewById(R.id.tools);
            txtTools.setBackgroundDrawable(drawableTopBottom.clone());
            txtTools.setOnClickListener(this);

            txtTicket = (TextView) root.findViewById(R.id.ticket);
            txtTicket.setBackgroundDrawable(drawableTop.clone());
            txtTicket.setOnClickListener(this);

            txtTehui = (TextView) root.findViewById(R.id.tehui);
            txtTehui.setBackgroundDrawable(drawableTopBottom.clone());
            txtTehui.setOnClickListener(this);

            ImageSpan span = new ImageSpan(host, NBSBitmapFactoryInstrumentation.decodeResource(res,
                            R.drawable.icon_uc_invite_new_tag), ImageSpan.ALIGN_BOTTOM
            );
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The "$" appended after a space is a placeholder character; the span set over the
            // last character draws the new-tag icon in its place.
            builder.append(res.getString(R.string.my_invite));
            builder.append(" ").append("$");
            builder.setSpan(span, builder.length() - 1, builder.length(),
                    SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            txtInvite.setText(builder);
            builder.clear();
            builder.clearSpans();

            viewScroll = (HSZScrollView) root.findViewById(R.id.scroll_container);
            initScrollAlpha();
        }

        // Distance a finger must move before the touch listener treats the gesture as a drag.
        TOUCHSLOP = ViewConfiguration.get(host).getScaledTouchSlop();

        // Registered on every onCreateView and unregistered in onDestroyView, so the two stay
        // balanced even though the view tree is reused.
        App.broadcast.registerReceiver(receiver, new IntentFilter("elmevan.system.BaseApplication.Notifcation"));
        BaseApplication.addEventHandler(this);
        return root;
    }

    /**
     * Returns a drawable that fills the background colour and draws the divider line on a single
     * edge, set by the second of the four setDraw flags.
     */
    private BorderDrawable createTopBorderDrawable(int dividerWidth, int dividerColor, int backgroundColor) {
        BorderDrawable drawable = new BorderDrawable();
        drawable.setDraw(false, true, false, false);
        drawable.setWidth(dividerWidth);

        drawable.setBackgroundColor(backgroundColor);
        drawable.setColor(dividerColor);

        return drawable;
    }

    /**
     * Like createTopBorderDrawable, but the fourth setDraw flag is also on, so a second divider
     * edge is drawn. It is used for the last row of a group.
     */
    private BorderDrawable createTopBottomBorderDrawable(int dividerWidth, int dividerColor, int backgroundColor) {
        BorderDrawable drawable = new BorderDrawable();
        drawable.setDraw(false, true, false, true);
        drawable.setWidth(dividerWidth);

        drawable.setBackgroundColor(backgroundColor);
        drawable.setColor(dividerColor);

        return drawable;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Restores only the sign-in entry; inviteMessage is not saved and stays null until the
        // next fetch. This runs before onStart, so updateSignInState there already sees the
        // restored value.
        if (null != savedInstanceState) {
            this.signInMessage = savedInstanceState.getParcelable("data");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("data", signInMessage);
    }

    @Override
    public void onDestroyView() {
        App.broadcast.unregisterReceiver(receiver);
        BaseApplication.removeEventHandler(this);

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Shows or hides the badge from whatever entry is already held, before the new fetch
        // returns.
        updateSignInState();
        getSignInActivitiesMessage();

        if (null == App.SELF) {
            containerInfo.setVisibility(View.GONE);
            containerLogin.setVisibility(View.VISIBLE);
            txtUnloginTip.setVisibility(View.VISIBLE);
            barTitle.getTitleView().setText(R.string.user_center);
            // Clears the gender icon left behind by a previous signed-in user.
            barTitle.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            ViewTools.setViewVisibility(txtDraftCount, View.GONE);
        } else {
            containerInfo.setVisibility(View.VISIBLE);
            containerLogin.setVisibility(View.GONE);
            txtUnloginTip.setVisibility(View.GONE);
            barTitle.getTitleView().setText(App.SELF.nickname);
            containerInfo.updateUnreadMessage();
            update();

            Cache cache = Cache.findById(CacheUtil.CacheType.CACHE_ID_SELF.cacheName(), App.DB);
            // Cache age limit is 3*60*60*1000 = 10,800,000 ms, which is three hours. A fresher
            // self record only needs the lighter experience refresh; an older or missing one
            // triggers the full profile reload in obtainData.
            if (null != cache
                    && System.currentTimeMillis() - cache.getTimestamp() < 3 * 60 * 60 * 1000L) {
                updateUserExperienceMessage();
            } else {
                obtainData();
            }
        }
    }

    /**
     * Copies App.SELF into the header and title. It does nothing while there is no user or the
     * fragment has no host activity.
     */
    private void update() {
        final User user = App.SELF;
        if (user == null || null == host) {
            return;
        }

        containerInfo.update(user);
        barTitle.getTitleView().setText(user.nickname);
        // Gender 0 shows the male icon and 1 the female icon; any other value clears the icon.
        switch (user.gender) {
            case 0: {
                barTitle.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.icon_gender_male, 0);
                break;
            }
            case 1: {
                barTitle.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.icon_gender_female, 0);
                break;
            }
            default: {
                barTitle.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every return path below must call onClickEventExit so each enter is paired with an exit.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        if (null == host) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }

        // Without a signed-in user, only login, register, settings, tools and the personal custom
        // row go through. Any other tap, including the sign-in badge, shows a toast and opens the
        // login screen instead.
        if (null == App.SELF && view != btnLogin && view != btnRegister
                && view != barTitle.getRightImageView()
                && view != txtTools
                && view != txtPersonalCustom) {
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            LoginActivity.start(host);
            NBSEventTraceEngine.onClickEventExit();
            return;
        }

        if (view == btnLogin) {
            LoginActivity.start(host);
        } else if (view == btnRegister) {
            RegisterFirstActivity.start(host, true);
        } else if (view == txtSignIn) {
            // Reached only when signed in. A badge tap before the activities list has loaded does
            // nothing.
            if (null == this.signInMessage) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            WebBrowserActivity.start(host, signInMessage.loginTip, signInMessage.url, signInMessage.shareData, "indexactivity");
            StatisticsUtil.statistics(StatisticsBuilder.UserCenter.sign_in);
        } else if (view == barTitle.getRightImageView()) {
            Intent intent = new Intent(host, FragmentWrapperActivity.class);
            intent.putExtra("fragment", MoreSettingFragment.class.getName());
            startActivity(intent);
            StatisticsUtil.statistics(StatisticsBuilder.UserCenter.item_setting);
        } else if (view == txtTehui) {
            // This row only records a statistic and opens no screen.
            StatisticsUtil.statistics(StatisticsBuilder.UserCenter.item_tehui);
        } else if (view == txtJourney) {
            Intent intent = new Intent(host, MyJourneyActivity.class);
            startActivity(intent);
            StatisticsUtil.statistics(StatisticsBuilder.UserCenter.item_journey);
        } else if (view == txtFavorite) {
            MyFavoriteActivity.start(host, 0);
            StatisticsUtil.statistics(StatisticsBuilder.UserCenter.item_favorite);
        } else if (view == txtPersonalCustom) {
            OrderActivity.startPrivateOrder(host, "general", null,null);
            StatisticsUtil.statistics(StatisticsBuilder.UserCenter.item_personal_custom);
        } else if (view == txtShine) {
            Intent intent = new Intent(host, MyPostAndTopicActivity.class);
            startActivity(intent);
            StatisticsUtil.statistics(StatisticsBuilder.UserCenter.item_shine);
        } else if (view == txtDraft) {
            DraftActivity.start(host);
        } else if (view == txtOrder) {
            OrderActivity.startOrderList(getActivity());
            StatisticsUtil.statistics(StatisticsBuilder.UserCenter.item_order);
        } else if (view == txtTicket) {
            OrderActivity.startCouponList(getActivity());
            StatisticsUtil.statistics(StatisticsBuilder.UserCenter.item_coupons);
        } else if (view == txtTools) {
            startActivity(new Intent(host, TravelToolsActivity.class));
            StatisticsUtil.statistics(StatisticsBuilder.UserCenter.item_tools);
        } else if (view == txtInvite) {
            if (null == this.inviteMessage) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            WebBrowserActivity.start(host, inviteMessage.loginTip, inviteMessage.url, inviteMessage.shareData, "indexactivity");
            StatisticsUtil.statistics(StatisticsBuilder.UserCenter.invite);
        }

        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive after the fragment is detached are consumed without touching views.
        if (isDetached()) {
            return true;
        }

        if (msg.what == 0) {// 提示消息
            showToast((String) msg.obj, Toast.LENGTH_SHORT);
        } else if (msg.what == -1) {// Token失效
            if (null != host) {
                LoginActivity.handleTokenInvalid();
            }
        } else if (msg.what == HANDLER_UPDATE_SIGN_IN_ACTIVITIES) {
            updateSignInState();
            updateInviteState();
        } else if (msg.what == 1) {
            update();
            updateUserExperienceMessage();
        } else if (msg.what == HANDLER_UPDATE_USER_EXPERIENCE) {
            // Posted after updateUserExperienceMessage has written the new counts onto App.SELF.
            containerInfo.update(App.SELF);
            containerInfo.updateUnreadMessage();
        }

        return true;
    }

    /**
     * The badge is visible only while signInMessage is set; its image depends on whether a user is
     * signed in.
     */
    private void updateSignInState() {
        if (null != this.signInMessage) {
            ViewTools.setViewVisibility(txtSignIn, View.VISIBLE);
            if (null == App.SELF) {
                txtSignIn.setImageResource(R.drawable.icon_uc_signin_logout);
            } else {
                txtSignIn.setImageResource(R.drawable.icon_uc_signin_login);
            }
        } else {
            ViewTools.setViewVisibility(txtSignIn, View.GONE);
        }
    }

    private void updateInviteState() {
        if (null != this.inviteMessage) {
            ViewTools.setViewVisibility(txtInvite, View.VISIBLE);
        } else {
            ViewTools.setViewVisibility(txtInvite, View.GONE);
        }
    }

    /**
     * Requests the sign-in activities list. It stops early with no host, with no network (after a
     * toast), or when no request can be built. The callback fills the two message fields and posts
     * HANDLER_UPDATE_SIGN_IN_ACTIVITIES.
     */
    public void getSignInActivitiesMessage() {
        if (null == host) {
            return;
        }

        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }

        RequestParams params = HTTP.getSignInActivitiesData();
        if (null == params) {
            return;
        }

        NBSOkHttp2Instrumentation.newCall(App.http, NBSOkHttp2Instrumentation.build(params.toRequestBuilder())).enqueue(
                new JsonHttpResponse() {

                    @Override
                    protected void onComplete(Object data) {
                        ELog.i(data.toString());
                        try {
                            JSONObject jsonData = (JSONObject) data;
                            JSONArray array = jsonData.optJSONArray("list");
                            JSONObject jsonObject;
                            // An empty or missing list leaves both fields as they were, but the
                            // update message is still posted below. A list with one entry updates
                            // only signInMessage.
                            if (null != array && array.length() > 0) {
                                jsonObject = array.optJSONObject(0);
                                if (null != jsonObject) {
                                    signInMessage = new SignInMessage(jsonObject);
                                }

                                if (array.length() >= 2) {
                                    jsonObject = array.optJSONObject(1);
                                    if (null != jsonObject) {
                                        inviteMessage = new SignInMessage(jsonObject);
                                    }
                                }
                            }
                            handler.sendEmptyMessage(HANDLER_UPDATE_SIGN_IN_ACTIVITIES);

                        } catch (Exception e) {
                            ELog.e(e);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onError(int code, String msg, Exception e) {
                        // Failures are only logged; the badge keeps its previous state.
                        ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (null == e ? null : e.getMessage()));
                    }

                });
    }

    /**
     * Fetches rank, role, experience and social counts for the signed-in user and writes them
     * straight onto App.SELF. The network check comes before the host check, so a missing network
     * shows a toast even with no host. A missing user opens the login screen.
     */
    public void updateUserExperienceMessage() {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }

        if (null == host) {
            return;
        }

        if (App.SELF == null) {
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            LoginActivity.start(host);
            return;
        }

        final String token = App.SELF.getToken();
        RequestParams params = HTTP.obtainUserExperienceMessage(token);
        if (null == params) {
            return;
        }
        NBSOkHttp2Instrumentation.newCall(App.http, NBSOkHttp2Instrumentation.build(params.toRequestBuilder())).enqueue(
                new JsonHttpResponse() {

                    @Override
                    protected void onComplete(Object data) {
                        ELog.i(data.toString());
                        try {
                            JSONObject jsonData = (JSONObject) data;
                            final int role = UserProfile.json2role(jsonData.optString("role"));
                            final int rank = Tools.getInt(jsonData, "rank");
                            final int rankSurplus = Tools.getInt(jsonData, "needExperVal");
                            final String nextRankTip = jsonData.optString("nextRankTip");
                            final int upRate = Tools.getInt(jsonData, "upRate");
                            final int unReadNum = Tools.getInt(jsonData, "unReadNum");
                            final int Favoureds = Tools.getInt(jsonData, "chanCount");
                            final int regards = Tools.getInt(jsonData, "followCount");
                            final int fans = Tools.getInt(jsonData, "followedCount");

                            // These fields are set on the shared App.SELF object, so other screens
                            // reading it see the new values after this callback.
                            App.SELF.role = role;
                            App.SELF.rank = rank;
                            App.SELF.rankSurplus = rankSurplus;
                            App.SELF.rankTip = nextRankTip;
                            App.SELF.upRate = upRate;
                            App.SELF.unReadNum = unReadNum;
                            App.SELF.favoureds = Favoureds;
                            App.SELF.regards = regards;
                            App.SELF.fans = fans;

                            // Tells the rest of the app through the local broadcast manager that
                            // user data changed, and then refreshes this screen through the
                            // handler.
                            App.broadcast.sendBroadcast(App.createNotifyIntent("elmevan.push.UPDATE"));

                            handler.sendEmptyMessage(HANDLER_UPDATE_USER_EXPERIENCE);

                        } catch (Exception e) {
                            ELog.e(e);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onError(int code, String msg, Exception e) {
                        ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (null == e ? null : e.getMessage()));
                        // Error code 10 is routed to message -1, which calls
                        // LoginActivity.handleTokenInvalid while a host is attached.
                        if (code == 10) {
                            handler.sendEmptyMessage(-1);
                        }
                    }

                });
    }

    /**
     * Reloads the full profile of the signed-in user, with the same preconditions and order of
     * checks as updateUserExperienceMessage. On success it posts message 1, which also starts the
     * experience refresh.
     */
    public void obtainData() {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }

        if (null == host) {
            return;
        }

        if (App.SELF == null) {
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            LoginActivity.start(host);
            return;
        }

        final String token = App.SELF.getToken();
        RequestParams params = HTTP.obtainSelfInfo(token, App.SELF.getId());
        if (null == params) {
            return;
        }
        NBSOkHttp2Instrumentation.newCall(App.http, NBSOkHttp2Instrumentation.build(params.toRequestBuilder())).enqueue(
                new JsonHttpResponse() {

                    @Override
                    protected void onComplete(Object data) {
                        ELog.i(data.toString());
                        try {
                            JSONObject jsonData = (JSONObject) data;

                            User user = new User(jsonData);
                            // The fetched data is merged into the existing App.SELF object instead
                            // of replacing it. The token captured before the request is then
                            // written back, so the session token in use stays on the user whatever
                            // copyFrom set.
                            App.SELF.copyFrom(user);
                            App.SELF.setToken(token);
                            // Stored under the same cache id that onStart reads for its three-hour
                            // freshness check.
                            CacheUtil.insert(CacheUtil.CacheType.CACHE_ID_SELF, User.getUserJson(App.SELF));
                            handler.sendEmptyMessage(1);

                        } catch (Exception e) {
                            ELog.e(e);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onError(int code, String msg, Exception e) {
                        ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (null == e ? null : e.getMessage()));
                        if (code == 10) {
                            handler.sendEmptyMessage(-1);
                        }
                    }

                });
    }

    @SuppressWarnings("deprecation")
    private void initScrollAlpha() {
        // Half the screen width is passed as the scroll boundary; a 1080 px screen gives 540.
        int boundary = getResources().getDisplayMetrics().widthPixels / 2;

        controllerTitleBar = new AlphaTitleBarController(getResources(), barTitle, boundary,
                barTitle.getTitleView(), null, null,
                barTitle.getRightImageView(), new int[]{R.drawable.icon_setting, R.drawable.icon_setting_grey});

        viewScroll.setOnScrollListener(controllerTitleBar);
    }

    int TOUCHSLOP;
    /**
     * Touch state shared by the listener: the start and current points are in view coordinates and
     * feed the slop test.
     */
    int startX, startY, currentX, currentY;
    /**
     * 0 means no drag has happened during the current gesture and 2 means the badge moved.
     * ACTION_UP reads it to decide whether the tap counts as a click.
     */
    private int eventFlag;
    /**
     * Offset from the finger's raw screen point to the badge translation, computed once on the
     * first touch and reused for every later drag.
     */
    private int left, top;
    // Lets the sign-in badge be dragged within the content area
    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // With the badge at its start position (xMaxLimit, yMaxLimit), left works out
                    // to rawX - xMaxLimit. Example: screen 1080, badge 120, touch at rawX 1000
                    // gives left = 120 - 80 = 40; dragging to rawX 500 then gives x = 460. If both
                    // offsets happen to come out as 0, they are computed again on the next touch.
                    if (left == 0 && top == 0) {
                        left = imgSize - (screenWidth - (int) event.getRawX());
                        top = imgSize - (screenHeight - host.heightStatusBar - bottomTagHeight - (int) event.getRawY());
                    }

                    eventFlag = 0;
                    startX = (int) event.getX();
                    startY = (int) event.getY();
                    // Returning false on down lets the view's own touch handling start, which it
                    // needs to report a click later.
                    return false;

                case MotionEvent.ACTION_UP:
                    // After a drag the up event is consumed so no click fires; a plain tap returns
                    // false and the view's click listener opens the sign-in page.
                    if (eventFlag == 0) {
                        return false;
                    } else {
                        return true;
                    }

                case MotionEvent.ACTION_MOVE:
                    currentX = (int) event.getX();
                    currentY = (int) event.getY();
                    int gapX = Math.abs(currentX - startX);
                    int gapY = Math.abs(currentY - startY);

                    // Either axis must pass the touch slop before the badge moves. A move that stays
                    // within the slop on both axes is not a drag.
                    if (gapX > TOUCHSLOP || gapY > TOUCHSLOP) {
                        int x = (int) event.getRawX() - left;
                        int y = (int) event.getRawY() - top;

                        // Clamps the position to the limits set in onCreateView, so the badge can
                        // go neither under the title bar nor below the bottom tag bar.
                        if (x < xMinLimit) {
                            x = xMinLimit;
                        }

                        if (y < yMinLimit) {
                            y = yMinLimit;
                        }

                        if (x > xMaxLimit) {
                            x = xMaxLimit;
                        }

                        if (y > yMaxLimit) {
                            y = yMaxLimit;
                        }

                        txtSignIn.setTranslationX(x);
                        txtSignIn.setTranslationY(y);

                        eventFlag = 2;
                        return true;
                    }
                    break;
            }

            return false;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Pushes are ignored while no user is signed in, because the refresh would otherwise
            // open the login screen.
            if (null == App.SELF) {
                return;
            }
            String actionType = intent.getStringExtra("action_type");

            if ("update_unread_count".equals(actionType)
                    || "elmevan.push.NOTIFICATION".equals(actionType)
                    || "elmevan.push.CANCEL_NOTIFICATION".equals(actionType)) {

                updateUserExperienceMessage();
            } else if ("elmevan.push.SPECIAL_NOTIFICATION".equals(actionType)) {

                // A special notification triggers a refresh only for type 12. A missing type reads
                // as 0 and is ignored.
                int type = intent.getIntExtra("type", 0);
                if (type == 12) {
                    updateUserExperienceMessage();
                }
            }
        }
    };

    @Override
    public boolean handle(HSZEventManager.HSZEvent event) {
        if (isDetached() || null == host) {
            return false;
        }

        if (!(event instanceof AccountEvent)) {
            return false;
        }

        AccountEvent eventAccount = ((AccountEvent) event);

        if (eventAccount.type != 6) {
            return false;
        }

        int action = eventAccount.eventAction;
        int from = eventAccount.from;

        boolean isShowToast = false;
        if (from == 3 || (from == 1)) {
            isShowToast = true;
        }

        if ((action == 6
                || action == 3) && isShowToast) {
            String toastTip = this.getString(R.string.account_register_success_unbind_mobile_tip);
            // An empty tip string is skipped so no blank toast appears.
            if (!TextUtils.isEmpty(toastTip)) {
                showToast(toastTip, Toast.LENGTH_LONG);
            }
        } else if ((action == 6
                || (action == 3)) && from == 4
                ) {
            String toastTip = this.getString(R.string.account_register_success_unbind_email_tip);
            if (!TextUtils.isEmpty(toastTip)) {
                showToast(toastTip, Toast.LENGTH_LONG);
            }
        }

        return false;
    }
}
