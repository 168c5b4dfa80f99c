/*
 * A follow/unfollow button for one member. A click sends a follow request through the inner
 * FollowTask, and the parsed follow state comes back as a RegardEvent on the default EventBus.
 * Every registered view receives that event in onEvent, including this one, and redraws through
 * setHasRegard only when the event's member id equals its own non-zero memberId. So the button's
 * look follows the event rather than the click itself. The view registers on the bus in init and
 * again on attach, and unregisters on detach.
 */
package com.ixrivel.travel.widget.ixrivel;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import org.json.JSONObject;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.shine.dynamic.RecommendUserItemView;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.BaseHttpUtil;
import com.ixrivel.travel.util.StatisticsUtil;
import com.ixrivel.travel.util.StringUtil;
import com.ixrivel.travel.util.ToastUtil;
import com.ixrivel.travel.util.eventbus.RegardEvent;

import elmevan.http.RequestParams;
import elmevan.widget.HSZTextView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddFocusView extends HSZTextView implements View.OnClickListener{

    private Context context;
    private EventBus eventBus;
    /**
     * Zero means no member is set: clicks then send nothing and events are ignored.
     */
    private int memberId;
    /**
     * Starts true so the setHasRegard(false) call in init sees a change and applies the unfollowed
     * text, colour and background; starting false would leave the view unstyled.
     */
    private boolean hasRegard = true;
    /**
     * The request last started, kept so a new click can cancel it before starting another.
     */
    private FollowTask task;

    private String fromType;
    private int index;

    private class FollowTask extends BaseHttpUtil<Boolean> {

        private int memberId;

        FollowTask(Object host) {
            super(host);
        }

        /**
         * Stores the id on the task so callback can name the member in its event once the response
         * is handled; the same id goes into the params map that buildRequest reads back.
         */
        private void execute(int memberId) {
            this.memberId = memberId;
            Map<String, Object> params = new HashMap<>();
            params.put("id", memberId);
            obtainData(params);
        }

        @Override
        protected void callback(Boolean result, Exception exception) {
            // A failed or unparsed response posts nothing, so every button keeps its old look.
            if (result != null && exception == null) {
                eventBus.post(new RegardEvent("member", this.memberId, result));
            }
        }

        @Override
        protected RequestParams buildRequest(Map<String, Object> params) {
            int memberId = (Integer) params.get("id");
            return HTTP.obtainShineRegard(memberId, "member", App.getLoginToken());
        }

        @Override
        protected Boolean parse(String response) throws Exception {
        	JSONObject json = new JSONObject(response);
            // Only the string "1" counts as following and any other value gives false; a missing
            // isFollow key throws from getString.
            return "1".equals(json.getString("isFollow"));
        }
    }

    public AddFocusView(Context context) {
        super(context);
        init(context);
    }

    public AddFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddFocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        this.context = context;
        setGravity(Gravity.CENTER);
        setHasRegard(false);
        setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // While detached this view does not receive RegardEvents; it registers again on attach.
        eventBus.unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onEvent(RegardEvent regard) {
        // Matching on type and id lets several buttons for the same member stay in step from one
        // response.
        if (memberId != 0 && "member".equals(regard.type) && regard.id == memberId) {
            setHasRegard(regard.isRegard);
        }
    }

    public void setHasRegard(boolean hasRegard) {
        // Equal values are skipped, so repeated events do not reset the text and drawables.
        if (hasRegard != this.hasRegard) {
            this.hasRegard = hasRegard;
            setText(this.hasRegard ? R.string.regard_had : R.string.regard_add);
            setTextColor(ContextCompat.getColor(
                    context, this.hasRegard ? R.color.text_grey_dark : R.color.main));
            setBackgroundResource(this.hasRegard ?
                    R.drawable.round_rect_grey_lv2_border_transparent_bg :
                    R.drawable.round_rect_main_border_transparent_bg);
        }
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        setMemberId(StringUtil.parseInt(memberId));
    }

    public void setMemberId(int memberId) {
        // Enables only on a new id, so a button disabled by a click stays disabled if the same id
        // is set again.
        if (this.memberId != memberId) {
            this.setEnabled(true);
            this.memberId = memberId;
        }
    }

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// the official account cannot be unfollowed
		if (hasRegard && memberId == 140347) {
			ToastUtil.ypShow(getContext(), R.string.disallow_cancel_regard_official_account);
		} else {
			if (memberId > 0) {
				// Disables the button while the request runs and cancels any earlier task before
				// starting the next one.
				setEnabled(false);
				if (task != null) {
					task.cancel();
				}
				// Statistics with the list index are recorded only when fromType was set to
				// RecommendUserItemView's class name.
				if (RecommendUserItemView.class.getName().equals(fromType)) {
                    StatisticsUtil.statistics(StatisticsBuilder.ShineBase.focusUser,
                            "id", "memberId", index);
                }
				task = new FollowTask(context);
				task.bindButton(this);
				task.execute(memberId);
			}
		}
		NBSEventTraceEngine.onClickEventExit();
	}

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
