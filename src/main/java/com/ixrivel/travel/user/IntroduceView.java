/*
 * Shows a user's role on the profile screen: a large role icon, the role name, an underlined
 * "about" button and the user's introduction text. The three constructors share init, which
 * inflates the layout into this view and looks up its children. update fills those children from a
 * UserProfile and keeps the profile. onClick reads the kept profile's role to open the matching
 * role page in the in-app browser, so update has to run before the button can be used.
 */
package com.ixrivel.travel.user;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.travel.R;
import com.ixrivel.travel.webbrowser.WebBrowserActivity;
import com.ixrivel.user.UserProfile;

public class IntroduceView extends LinearLayout implements View.OnClickListener {

    private ImageView imgIcon;
    private TextView txtIdentity;
    private Button btnAbout;
    private TextView txtIntroduce;

    /**
     * Profile passed to the last update call; onClick reads its role, and it stays null until
     * update runs.
     */
    private UserProfile data;

    public IntroduceView(Context context) {
        super(context);
        init(context);
    }

    public IntroduceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IntroduceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this LinearLayout, so
     * the findViewById calls below only work after the inflate.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.user_profile_introduce, this, true);

        // Large padding goes on the left, right and bottom; the top gets none.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_large);
        setPadding(padding, 0, padding, padding);

        setOrientation(LinearLayout.VERTICAL);

        imgIcon = (ImageView) findViewById(R.id.icon);
        txtIdentity = (TextView) findViewById(R.id.identity);
        btnAbout = (Button) findViewById(R.id.about);
        btnAbout.setOnClickListener(this);
        txtIntroduce = (TextView) findViewById(R.id.introduce);
    }

    /**
     * Roles 1, 2 and 3 each set their own icon, name and button label; any other role blanks all
     * three, and the introduction text is set in every case.
     */
    public void update(UserProfile data) {
        this.data = data;

        Resources res = getResources();
        String identity;

        // Role values: 1 expert, 2 experiencer, 3 planner
        switch (data.getRole()) {
            case 1:
                identity = res.getString(R.string.user_identity_expert);
                imgIcon.setImageResource(R.drawable.icon_expert_big);
                txtIdentity.setText(identity);
                // String.replace swaps the literal "$1" in the template for the role name, so no
                // regex rules apply to the placeholder.
                btnAbout.setText(res.getString(R.string.user_profile_about_role_template).replace("$1", identity));
                // OR-ing in the underline flag keeps the paint's other flags, and the underline
                // stays set on later updates.
                btnAbout.getPaint().setFlags(btnAbout.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                break;
            case 2:
                identity = res.getString(R.string.user_identity_experiencer);
                imgIcon.setImageResource(R.drawable.icon_experiencer_big);
                txtIdentity.setText(identity);
                btnAbout.setText(res.getString(R.string.user_profile_about_role_template).replace("$1", identity));
                btnAbout.getPaint().setFlags(btnAbout.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                break;
            case 3:
                identity = res.getString(R.string.user_identity_planner);
                imgIcon.setImageResource(R.drawable.icon_planner_big);
                txtIdentity.setText(identity);
                btnAbout.setText(res.getString(R.string.user_profile_about_role_template).replace("$1", identity));
                btnAbout.getPaint().setFlags(btnAbout.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                break;
            // Unknown roles clear the icon, name and label, so a reused view shows no stale role.
            default:
                imgIcon.setImageBitmap(null);
                txtIdentity.setText(null);
                btnAbout.setText(null);
                break;
        }

        txtIntroduce.setText(data.getIntroduction());
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Only the about button is handled; a click on any other view just passes through the
        // trace calls.
        if (v == btnAbout) {
            Resources res = getResources();
            // Each known role opens the browser with its role name as the title and its own URL
            // string; other roles open nothing.
            switch (data.getRole()) {
                case 1:
                    WebBrowserActivity.start(getContext(), res.getString(R.string.user_identity_expert), res.getString(R.string.user_identity_expert_url), null, null);
                    break;
                case 2:
                    WebBrowserActivity.start(getContext(), res.getString(R.string.user_identity_experiencer), res.getString(R.string.user_identity_experiencer_url), null, null);
                    break;
                case 3:
                    WebBrowserActivity.start(getContext(), res.getString(R.string.user_identity_planner), res.getString(R.string.user_identity_planner_url), null, null);
                    break;
                default:
                    break;
            }
        }
        // Runs for every click, closing the trace entry made at the top.
        NBSEventTraceEngine.onClickEventExit();
    }
}
