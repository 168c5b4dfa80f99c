/*
 * Shows the pre-travel page for a user who is not logged in: a layout with an image and two
 * buttons. Every constructor inflates the same layout and wires both buttons to one shared click
 * listener. That listener starts the plan screen or a private order screen and then logs the
 * matching event through PreTravelStatistics.
 */
package com.ixrivel.travel.pre;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrivel.travel.R;
import com.ixrivel.travel.plantrip.PlanActivity;
import com.ixrivel.travel.rn.OrderActivity;

import elmevan.util.SyncOnClickListener;

public class PreTravelUnLoginView extends RelativeLayout {

    private String remarkTip;

    public PreTravelUnLoginView(Context context) {
        super(context);
        init(context);
    }

    public PreTravelUnLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PreTravelUnLoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private ImageView img;

    private View btnPlan;
    private View btnPlanPersonal;

    /**
     * Field initializers run before the constructor bodies, so this listener already exists when
     * init attaches it to the buttons.
     */
    private final View.OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            Context activity = getContext();
            if (activity == null) {
                return;
            }
            if (v == btnPlan) {
                // The cast requires the view's context to be an Activity; the statistics event is
                // sent only after the screen has been started.
                PlanActivity.start((Activity) activity, false, 0);
                PreTravelStatistics.unloginPlan(activity);
            } else if (v == btnPlanPersonal) {
                OrderActivity.startPrivateOrder(activity, "general", null, null);
                PreTravelStatistics.unloginPlanPersonal(activity);
            }
        }
    };

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.pre_travel_unlogin, this, true);

        img = (ImageView) findViewById(R.id.image);

        // btnPlan comes from id tag1 and btnPlanPersonal from id tag; the listener tells them
        // apart by object identity, not by id.
        btnPlan = findViewById(R.id.tag1);
        btnPlan.setOnClickListener(onClickListener);
        btnPlanPersonal = findViewById(R.id.tag);
        btnPlanPersonal.setOnClickListener(onClickListener);
    }

    public void setImageSize(int w, int h) {
        // The cast assumes the image's parent in the inflated layout is a RelativeLayout; setting
        // the params back is what applies the new size.
        LayoutParams params = (LayoutParams) img.getLayoutParams();
        params.width = w;
        params.height = h;
        img.setLayoutParams(params);
    }

    public void setRemarkTip(String remarkTip) {
        this.remarkTip = remarkTip;
    }
}
