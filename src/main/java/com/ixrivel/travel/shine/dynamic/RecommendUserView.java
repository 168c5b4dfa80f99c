/*
 * Shows up to four recommended users drawn from a pool of candidates, and swaps a slot to the next
 * pooled user when its fade-out animation ends. setData seeds the pool and builds the slot views,
 * and addData fills hidden slots from the front of the pool. The refresh button and follow clicks
 * start fade-outs and ask the shared task for more users. The task's callback appends only users
 * not already pooled or shown, then calls addData. Code that reads or swaps pooled users locks the
 * pool, and the whole view is hidden once no slot is on screen.
 */
package com.ixrivel.travel.shine.dynamic;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import org.json.JSONObject;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.shine.wanfa.bean.RecommendUser;
import com.ixrivel.travel.shine.wanfa.main.ShineApiController;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.BaseHttpUtil;
import com.ixrivel.travel.util.StatisticsUtil;
import com.ixrivel.travel.util.StringUtil;

import elmevan.http.RequestParams;
import elmevan.util.ViewTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendUserView extends RelativeLayout implements View.OnClickListener, RecommendUserItemView.OnFocusClickListener {

    /**
     * Number of user slots; setData creates exactly this many item views, and the slot loops
     * assume children 0 to SIZE-1 exist.
     */
    private final static int SIZE = 4;
    /**
     * When a follow click leaves fewer than this many pooled users, another batch is requested.
     */
    private final static int POOL_SIZE = 10;
    private LinearLayout layoutUser;
    private View layout;
    private View btnRefresh;
    /**
     * Users waiting to be shown; entries are always taken from index 0, so the list works as a
     * queue.
     */
    private List<RecommendUser> recommendUserPool;
    /**
     * One fade-out per slot; the listener finds the slot from the animation's position in this
     * list, so each slot needs its own instance.
     */
    private List<Animation> animFadeOut = new ArrayList<Animation>();
    private Animation animRefresh;
    private boolean[] refreshUser= new boolean[SIZE];
    private boolean animtioning = false;

    /**
     * Fetch task shared by refresh, follow clicks and loadMore; init binds it to the refresh
     * button.
     */
    private ShineApiController.ObtainShineRecommendUserTask task=new ShineApiController.ObtainShineRecommendUserTask(getContext()){
        protected void callback(List<RecommendUser> result, Exception e) 
        {
            // The button is re-enabled even on failure; a null result or an error leaves the pool
            // and the slots unchanged.
            btnRefresh.setEnabled(true);
            if(result==null||e!=null){
                return;
            }
            synchronized(recommendUserPool){
                for(RecommendUser user:result) {
                    // Users already pooled or on screen are skipped, so a repeated batch adds
                    // nothing.
                    if(!isDupe(user)) {
                        recommendUserPool.add(user);
                    }
                }
                // Fills hidden slots at once and shows or hides the refresh button to match the
                // new pool size.
                addData();
            }
        };
        protected void onEnd()
        {
            super.onEnd();
            // Stops the spin that onClick started, whether the fetch succeeded or not.
            btnRefresh.clearAnimation();
        };
    };
    
    public RecommendUserView(Context context) 
    {
        super(context);
        // The pool must exist before any fetch callback runs, because the callback locks on it.
        recommendUserPool = new ArrayList<RecommendUser>();
        init(context);
    }
    
    private void init(Context context)
    {
        inflate(context, R.layout.shine_wanfa_recommend_user, this);
        layout = findViewById(R.id.layout);
        layoutUser = (LinearLayout) findViewById(R.id.layout_user);
        btnRefresh = findViewById(R.id.btn_refresh_recommend_user);
        for(int i = 0; i < SIZE; i++) {
            refreshUser[i]=false;
        }
        btnRefresh.setOnClickListener(this);
        task.bindButton(btnRefresh);
        
        animRefresh = AnimationUtils.loadAnimation(context, R.anim.circle_rotate);
        // The spin runs for 300 ms, whatever duration the resource sets.
        animRefresh.setDuration(300);
        // Four separate instances are loaded, so the listener can tell which slot finished.
        for(int i = 0; i < 4; i++) 
        {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.left_out);
            anim.setAnimationListener(animListener);
            animFadeOut.add(anim);
        }
    }
    
    /**
     * Rebuilds every slot as hidden, replaces the pool with the given users, fills the slots from
     * the front of the pool and shows the view; a null list changes nothing. Example: with 6
     * users, users 1 to 4 fill the slots, users 5 and 6 stay pooled, and the refresh button is
     * shown.
     */
    public void setData(List<RecommendUser> recommendUsers) 
    {
        if(recommendUsers == null||recommendUsers.size()<0) 
        {
            return;
        }
        // Old slot views are dropped, so each call starts from four empty, hidden slots.
        layoutUser.removeAllViews();
        for(int i = 0; i < SIZE; i++) {
            RecommendUserItemView view = new RecommendUserItemView(getContext());
            view.setVisibility(View.GONE);
            layoutUser.addView(view);
            view.setOnFocusClickListener(this);
        }
        recommendUserPool.clear();
        recommendUserPool.addAll(recommendUsers);
        addData();
        // Shown after filling, because addData hides the whole view when it counts no visible
        // slot.
        show(true);
    }
    
    /**
     * Counts a statistics event, spins the button, requests more users and fades out each slot on
     * screen; the slots change only when their animations end.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        StatisticsUtil.statistics(StatisticsBuilder.ShineBase.recommendUser);
        btnRefresh.startAnimation(animRefresh);
        task.obtainData();
        for(int i = 0; i < SIZE; i++) {
            View view = layoutUser.getChildAt(i);
            // Missing or hidden slots are skipped, so empty slots do not animate.
            if(view == null || !view.isShown()) {
                continue;
            }
            changeUser(i, layoutUser.getChildAt(i));
            refreshUser[i]=true;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
    
    public void show(boolean isShow) {
        ViewTools.setViewVisibility(layout, isShow ? VISIBLE : GONE);
    }
    
    /**
     * Finds the slot showing the user with this id and replaces it at once, without animation,
     * with the next pooled user. If the pool is empty the slot is hidden, and the whole view is
     * hidden once no slot is shown. Nothing happens before setData has built the slots, or when no
     * slot holds that user.
     */
    public void updateVisibleRecommendUserView(int regardUserId) {
        if(layoutUser.getChildCount()==0){
            return;
        }
        boolean isShowView=false;
        int index=0;
        for(int i = 0; i < layoutUser.getChildCount(); i++) {
            RecommendUserItemView userView=(RecommendUserItemView) layoutUser.getChildAt(i);
            RecommendUser user =userView.getUser();
            // Ids are compared as text, so 42 matches memberId "42" but not "042".
            if(user != null && user.memberId.equals(String.valueOf(regardUserId))) {
                index=i;
                isShowView=true;
                break;
            }
        }
        if(isShowView) {
            RecommendUserItemView view = (RecommendUserItemView) layoutUser.getChildAt(index);
            if(view != null) {
                synchronized (recommendUserPool) {
                    if(recommendUserPool.size() > 0) {
                        RecommendUser data = recommendUserPool.remove(0);
                        view.setData(index, data);
                        view.setFocusUser(false);
                    } else {
                        view.setVisibility(View.GONE);
                        boolean hasUser = false;
                        for(int i = 0; i < SIZE; i++) {
                            RecommendUserItemView v = (RecommendUserItemView) layoutUser.getChildAt(i);
                            if(v.isShown()) {
                                hasUser = true;
                            }
                        }
                        if(!hasUser) {
                            show(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the slots in order and gives each hidden slot the next pooled user, then counts the
     * slots on screen. isShown also needs every ancestor to be visible. Example: with one pooled
     * user and slots 0 and 2 hidden, slot 0 gets the user, slot 2 stays hidden and the refresh
     * button is hidden.
     */
    private void addData() 
    {
        int count = 0;
        for(int i = 0; i < SIZE; i++) 
        {
            RecommendUserItemView view = (RecommendUserItemView) layoutUser.getChildAt(i);
            if(!view.isShown() && recommendUserPool.size() > 0) 
            {
                RecommendUser data = recommendUserPool.remove(0);
                
                view.setData(i, data);
                view.setFocusUser(false);
                view.setVisibility(View.VISIBLE);
            }
            if(view.isShown()) {
                count++;
            }
        }
        // The refresh button is shown only while pooled users remain to swap in.
        ViewTools.setViewVisibility(btnRefresh, recommendUserPool.size() > 0 ? View.VISIBLE : View.GONE);
        if(count == 0) {
            show(false);
        }
    };
    
    /**
     * With no logged-in user (App.SELF is null) this opens login and changes nothing. Otherwise it
     * sends the follow request, marks the slot as followed and tops up the pool when it falls
     * below POOL_SIZE. It then fades the slot out, so the listener swaps in the next user.
     */
    @Override
    public void onFocusClick(RecommendUserItemView view, String userId, int index) {
        if(App.SELF == null) {
            LoginActivity.start(getContext());
        } else {
            StatisticsUtil.statistics(StatisticsBuilder.ShineBase.focusUser, "id", userId, index);
            FollowTask task=new FollowTask(getContext());
            task.execute(StringUtil.parseInt(userId));
            
            // The slot is marked as followed right away, without waiting for the server reply.
            view.setFocusUser(true);
            
            if(recommendUserPool.size() < POOL_SIZE) {
                this.task.obtainData();
            }
            changeUser(index, view);
        }
    }
    
    private void changeUser(int index, View view) {
        // index must be 0 to 3, because the list holds four animations.
        view.startAnimation(animFadeOut.get(index ));
    }
    
    // 是否已在候选池或当前显示的用户中
    private boolean isDupe(RecommendUser _user) {
        // Checks the pool first, then the slots in order; the slot scan stops at the first slot
        // with no user.
        String userId = _user.memberId;
        for(RecommendUser user : recommendUserPool) {
            if(userId.equals(user.memberId)) {
                return true;
            }
        }
        for(int i = 0; i < SIZE; i++) {
            RecommendUserItemView view = (RecommendUserItemView) layoutUser.getChildAt(i);
            if(view.getUser()==null) {
                return false;
            }
            if(userId.equals(view.getUser().memberId)) {
                return true;
            }
        }
        return false;
    }

    private Animation.AnimationListener animListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        
        @Override
        public void onAnimationEnd(Animation animation) 
        {
            // The animation's position in animFadeOut gives the slot, so the third animation maps
            // to child 2.
            int index = animFadeOut.indexOf(animation);
            RecommendUserItemView view = (RecommendUserItemView) layoutUser.getChildAt(index);
            synchronized (recommendUserPool) {
                // With users left, the next one replaces this slot; otherwise the slot is hidden,
                // and the whole view too once no slot is shown.
                if(recommendUserPool.size() > 0) {
                    RecommendUser data = recommendUserPool.remove(0);
                    view.setData(index, data);
                    view.setFocusUser(false);
                } else {
                    view.setVisibility(View.GONE);
                    boolean hasUser = false;
                    for(int i = 0; i < SIZE; i++) {
                        RecommendUserItemView v = (RecommendUserItemView) layoutUser.getChildAt(i);
                        if(v.isShown()) {
                            hasUser = true;
                        }
                    }
                    if(!hasUser) {
                        show(false);
                    }
                }
            }
        }
    };
    
    /**
     * Requests another batch; the results pass through the same duplicate check and fill as a
     * refresh.
     */
    public void loadMore() {
        task.obtainData();
    }
    
    /**
     * Sends a follow request for one member, as a "member" regard request carrying the login
     * token.
     */
    private class FollowTask extends BaseHttpUtil<Boolean>{

        private int memberId;
        
        public FollowTask(Object host) {
            super(host);
        }
        
        private void execute(int memberId){
            this.memberId=memberId;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("id", memberId);
            obtainData(params);
        }
        
        protected void callback(Boolean result, Exception e) 
        {
        };
        
        @Override
        protected Boolean parse(String response) throws Exception {
            JSONObject object = new JSONObject(response);
            // Yields true only when isFollow is the string "1"; JSONObject.getString throws when
            // the field is absent.
            return "1".equals(object.getString("isFollow"));
        }

        @Override
        protected RequestParams buildRequest(Map<String, Object> params) {
            // execute stores the id as an Integer under "id", and this cast relies on that.
            return HTTP.obtainShineRegard((Integer)params.get("id"), "member", App.getLoginToken());
        }

    }
    
}
