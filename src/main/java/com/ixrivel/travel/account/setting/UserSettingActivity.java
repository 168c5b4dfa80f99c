/*
 * Shows and edits the logged-in user's profile, held in App.SELF. Each row opens an editor screen,
 * the avatar row opens PickPictureView to upload a new photo, and the logout button clears the
 * session. On a fresh start the profile is fetched from the server, and update() redraws the text
 * views from App.SELF on every start. The network callbacks copy server data into App.SELF, save
 * it to the "self" cache row, then post message codes to handler that handleMessage acts on: 0
 * shows a toast, 1 redraws, 2 shows the new avatar, and 10 or -1 means the token is invalid. The
 * pending request is kept in req and reset to null when each callback ends.
 */
package com.ixrivel.travel.account.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.filter.MultiChoose;
import com.ixrivel.filter.SingleChoose;
import com.ixrivel.im.EMController;
import com.ixrivel.travel.App;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.account.LoginLogoutEvent;
import com.ixrivel.travel.account.setting.city.SelectCityActivity;
import com.ixrivel.travel.assist.SetDateFragment;
import com.ixrivel.travel.data.User;
import com.ixrivel.travel.http.DefaultHttpResponse;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.shine.ShineIndexFragment;
import com.ixrivel.travel.widget.PickPictureView;

import elmevan.push.jpush.JPushMessageReceiver;
import elmevan.push.xg.XGMessageReceiver;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserSettingActivity extends BaseActivity implements View.OnClickListener {
    protected PickPictureView pickPicture;
    protected TitleBar barTitle;
    protected View containerAvatar;
    protected View containerNick;
    protected View containerUserDescription;
    protected View containerPhone;
    protected View containerEmail;
    protected View containerBirthday;
    protected View containerGender;
    protected View containerTravelPreference;
    protected View containerCurrentCity;
    protected View containerChangePwd;
    protected Button btnLogout;
    protected ImageView imgAvatar;
    protected TextView txtAvatarTip;
    protected TextView txtNick;
    protected TextView txtUserDescription;
    protected TextView txtPhone;
    protected TextView txtEmail;
    protected TextView txtBirthday;
    protected TextView txtGender;
    protected TextView txtTravelPreference;
    protected TextView txtCurrentCity;
    protected DisplayImageOptions avatarOptions;
    /**
     * Message code posted after a successful avatar upload. It differs from 0 (toast), 1 (redraw)
     * and 10/-1 (token invalid), so handleMessage can tell them apart.
     */
    private final int HANDLER_UPDATE_AVATAR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no logged-in user there is nothing to show, so this sends the user to login and
        // returns before the layout and view fields are set up.
        if (App.SELF == null) {
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.user_setting);
        int avatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_default);
        // Half the avatar dimension is passed in, so a 120 px avatar gives 60.
        avatarOptions = App.createRoundImageOptions(avatarSize / 2);

        initLoading();
        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);

        txtAvatarTip = (TextView) findViewById(R.id.avatar_tip);
        imgAvatar = (ImageView) findViewById(R.id.avatar);
        containerAvatar = findViewById(R.id.avatar_container);
        containerAvatar.setOnClickListener(this);
        containerNick = findViewById(R.id.nick_container);
        containerNick.setOnClickListener(this);
        containerUserDescription = findViewById(R.id.user_description_container);
        containerUserDescription.setOnClickListener(this);
        containerPhone = findViewById(R.id.phone_container);
        containerPhone.setOnClickListener(this);
        containerEmail = findViewById(R.id.email_container);
        containerEmail.setOnClickListener(this);
        containerBirthday = findViewById(R.id.birthday_container);
        containerBirthday.setOnClickListener(this);
        containerGender = findViewById(R.id.gender_container);
        containerGender.setOnClickListener(this);
        containerTravelPreference = findViewById(R.id.travel_preference_container);
        containerTravelPreference.setOnClickListener(this);
        containerCurrentCity = findViewById(R.id.current_city_container);
        containerCurrentCity.setOnClickListener(this);
        containerChangePwd = findViewById(R.id.change_pwd_container);
        containerChangePwd.setOnClickListener(this);
        btnLogout = (Button) findViewById(R.id.logout);
        btnLogout.setOnClickListener(this);
        pickPicture = (PickPictureView) findViewById(R.id.pick);
        pickPicture.setHost(this);

        // Shows the avatar already held in App.SELF straight away; an upload later replaces it
        // through HANDLER_UPDATE_AVATAR.
        ImageLoader.getInstance().displayImage(App.SELF.getAvatarUrl(), imgAvatar, avatarOptions);
        txtNick = (TextView) findViewById(R.id.nick);
        txtUserDescription = (TextView) findViewById(R.id.user_description);
        txtPhone = (TextView) findViewById(R.id.phone);
        txtEmail = (TextView) findViewById(R.id.email);
        txtBirthday = (TextView) findViewById(R.id.birthday);
        txtGender = (TextView) findViewById(R.id.gender);
        txtTravelPreference = (TextView) findViewById(R.id.travel_preference);
        txtCurrentCity = (TextView) findViewById(R.id.current_city);

        // Only a fresh start asks the server for the profile. A recreated activity restores the
        // picker's pending state instead and relies on onStart redrawing from App.SELF.
        if (savedInstanceState == null) {
            obtainData();
        } else {
            pickPicture.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the picker's state so a photo flow in progress survives recreation; onCreate
        // reads it back through onRestoreInstanceState.
        pickPicture.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws on every start, so values changed while an editor screen was in front appear
        // when this one returns.
        update();
    }

    /**
     * Copies App.SELF into the text views. If the user logged out in the meantime, the screen just
     * closes.
     */
    private void update() {
        User self = App.SELF;
        if (self == null) {
            finish();
        } else {
            if (App.SELF.hasAvatar()) {
                txtAvatarTip.setVisibility(View.GONE);
            } else {
                txtAvatarTip.setVisibility(View.VISIBLE);
            }

            txtNick.setText(self.getNickname());

            txtCurrentCity.setText(self.getCity());

            txtBirthday.setText(self.getBirthday());

            // Only the first line of the description is shown
            String description = self.getDescription();
            // Keeps the text before the first newline, so "Hello\nWorld" shows as "Hello". The
            // hint is cleared only when the full description is non-empty.
            if (!TextUtils.isEmpty(description) && description.contains("\n")) {
                description = description.subSequence(0, description.indexOf("\n")).toString();
            }
            txtUserDescription.setText(description);
            if (!TextUtils.isEmpty(self.getDescription())) {
                txtUserDescription.setHint("");
            }

            txtTravelPreference.setText(self.getTravelTypeName());
            if (!TextUtils.isEmpty(self.getTravelTypeName())) {
                txtTravelPreference.setHint("");
            }

            // An address that still needs confirming is not shown. The field stays empty and the
            // "unactive email" tip appears as its hint.
            if (self.isCheckEmail()) {
                txtEmail.setHint(R.string.user_center_unactive_email_tip);
                txtEmail.setText("");
            } else {
                if (!TextUtils.isEmpty(self.getEmail())) {
                    txtEmail.setHint(null);
                }
                txtEmail.setText(self.getEmail());
            }

            txtPhone.setText(self.getMobile());
            // Gender codes 0, 1 and 2 match the ids the gender chooser in onClick offers. Any
            // other value leaves the field's text and hint as they were.
            switch (self.getGender()) {
                case 0:
                    txtGender.setText(R.string.male);
                    txtGender.setHint("");
                    break;
                case 1:
                    txtGender.setText(R.string.female);
                    txtGender.setHint("");
                    break;
                case 2:
                    txtGender.setText(R.string.unknown);
                    txtGender.setHint("");
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker always sees the result first so it can handle its own requests. Only request
        // code 1 with a result other than cancelled starts an upload.
        pickPicture.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode != RESULT_CANCELED) {
            File file = pickPicture.getOutputFile();
            // The picker may report a result with no usable file; a toast stops the flow before
            // any request is sent.
            if (file == null || !file.exists()) {
                showToast(R.string.err_not_found_image, Toast.LENGTH_SHORT);
                return;
            }
            showLoading();
            // The token is captured here because, after copyFrom replaces the profile with the
            // server's copy, the same token is set back on App.SELF.
            final String token = App.SELF.getToken();
            req = HTTP.updateAvatar(token, file.getAbsolutePath());
            NBSOkHttp2Instrumentation.newCall(App.http, req.request)
                    .enqueue(new JsonHttpResponse() {
                        @Override
                        protected void onComplete(Object data) {
                            // Screen updates are not done here; they are posted through handler
                            // and applied in handleMessage.
                            final String sData = data.toString();
                            ELog.i(sData);
                            JSONObject jsonData = (JSONObject) data;
                            try {
                                User user = new User(jsonData);
                                App.SELF.copyFrom(user);
                                App.SELF.setToken(token);
                                // Saves the refreshed profile under the key "self" with the
                                // current time. Logout deletes the same key.
                                Cache c = new Cache("self", User.getUserJson(App.SELF), System.currentTimeMillis());
                                Cache.insert(c, App.DB);
                                handler.sendEmptyMessage(HANDLER_UPDATE_AVATAR);
                            } catch (Exception e) {
                                ELog.e(e);
                                e.printStackTrace();
                                // A response that cannot be turned into a User becomes a code 0
                                // message carrying the generic "obtain data" error text.
                                handler.sendMessage(handler.obtainMessage(0,
                                        getString(R.string.err_obtain_data)));
                            }
                            // The picker's temporary output is cleaned and req cleared after the
                            // response, whether or not parsing succeeded.
                            pickPicture.clean();
                            req = null;
                        }

                        @Override
                        protected void onError(int status_code, String message, Exception e) {
                            ELog.e("Error:" + status_code + " Msg:" + message + " Exception:"
                                    + (e == null ? null : e.getMessage()));
                            // Status 10 is posted as -1, which handleMessage treats as an invalid
                            // token. Status -99998 produces no message. Any other status shows the
                            // server message as a toast.
                            if (status_code == 10) {
                                handler.sendEmptyMessage(-1);
                            } else if (status_code != -99998) {
                                handler.sendMessage(handler.obtainMessage(0, message));
                            }
                            pickPicture.clean();
                            req = null;
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // While the picker is shown, back never leaves the screen. It hides the picker unless
        // isPlay is true, in which case the press is ignored.
        if (pickPicture.isShown()) {
            if (!pickPicture.isPlay()) {
                pickPicture.hide();
            }
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message dismisses the loading indicator first, including code 1, which no loading
        // indicator started.
        dismissLoading();
        if (msg.what == 0) {
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == HANDLER_UPDATE_AVATAR) {
            ImageLoader.getInstance().displayImage(App.SELF.getAvatarUrl(), imgAvatar, avatarOptions);
            showToast(R.string.update_success, Toast.LENGTH_SHORT);

            if (App.SELF.hasAvatar()) {
                txtAvatarTip.setVisibility(View.GONE);
            } else {
                txtAvatarTip.setVisibility(View.VISIBLE);
            }
        } else if (msg.what == 10 || msg.what == -1) {
            // Both 10 and -1 go through the login-invalid handling and close the screen, since
            // App.SELF can no longer be trusted to hold a valid session.
            LoginActivity.handleTokenInvalid();
            finish();
        } else if (msg.what == 1) {
            update();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // When no user is logged in, only the back arrow and logout still act. Every other row
        // redirects to login instead of reading App.SELF.
        if (App.SELF == null && v != barTitle.getLeftImageView() && v != btnLogout) {
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            LoginActivity.start(this);
        } else if (v == barTitle.getLeftImageView()) {
            finish();
        } else if (v == containerAvatar) {
            // Opens the picker only when it is neither shown nor reporting isPlay, so repeated
            // taps do not reopen it.
            if (!pickPicture.isPlay() && !pickPicture.isShown()) {
                pickPicture.show();
            }
        } else if (v == containerNick) {
            Intent i = new Intent(this,
                    PropertySettingActivity.class);
            // The "type" extra tells PropertySettingActivity which property to edit. The codes
            // used here are 0 nickname, 1 description, 2 gender and 4 travel preference. Text
            // properties pass the current value, and choice properties pass a prepared chooser in
            // "data".
            i.putExtra("type", 0);
            i.putExtra("value", App.SELF.getNickname());
            startActivity(i);
        } else if (v == containerUserDescription) {
            Intent i = new Intent(this,
                    PropertySettingActivity.class);
            i.putExtra("type", 1);
            i.putExtra("value", App.SELF.getDescription());
            startActivity(i);
        } else if (v == containerPhone) {
            startActivity(new Intent(this, SettingMobileActivity.class));
        } else if (v == containerEmail) {
            startActivity(new Intent(this, SettingEmailActivity.class));
        } else if (v == containerCurrentCity) {
            SelectCityActivity.start(this,
                    getResources().getString(R.string.user_setting_city_title),
                    String.valueOf(App.SELF.getCityId()));
        } else if (v == containerBirthday) {
            Intent i = new Intent(this, FragmentWrapperActivity.class);
            i.putExtra("fragment",
                    SetDateFragment.class.getName());
            startActivity(i);
        } else if (v == containerGender) {
            SingleChoose singleChoose = new SingleChoose();
            List<DefaultItemData> data = new ArrayList<>();
            // Option ids are the same gender codes 0/1/2 that update() displays, and the user's
            // current code is preselected.
            data.add(new DefaultItemData(String.valueOf(0),
                    getString(R.string.male)));
            data.add(new DefaultItemData(String.valueOf(1),
                    getString(R.string.female)));
            data.add(new DefaultItemData(String.valueOf(2),
                    getString(R.string.unknown)));
            singleChoose.setListData(data);
            singleChoose.setSelected(String.valueOf(App.SELF.getGender()));
            Intent i = new Intent(this,
                    PropertySettingActivity.class);
            i.putExtra("type", 2);
            i.putExtra("data", singleChoose);
            startActivity(i);
        } else if (v == containerTravelPreference) {
            // Options come from the "cond_traveltype" cache. If it is missing or empty, the tap
            // does nothing.
            List<DefaultItemData> list = DefaultItemData.getCache("cond_traveltype");
            if (list == null || list.isEmpty()) {
                return;
            }
            MultiChoose multiChoose = new MultiChoose();
            multiChoose.setListData(list);
            // The stored travel types are a comma-separated id list; "3,7" marks ids 3 and 7 as
            // selected in the chooser.
            String[] typeStrs = TextUtils.split(App.SELF.getTravelType().toString(), ",");
            if (typeStrs != null) {
                for (int i = 0; i < typeStrs.length; i++) {
                    multiChoose.setSelected(typeStrs[i]);
                }
            }
            Intent i = new Intent(this,
                    PropertySettingActivity.class);
            i.putExtra("type", 4);
            i.putExtra("data", multiChoose);
            startActivity(i);
        } else if (v == containerChangePwd) {
            Intent i = new Intent(this, FragmentWrapperActivity.class);
            i.putExtra("fragment",
                    ChangePasswordFragment.class.getName());
            startActivity(i);
        } else if (v == btnLogout) {
            // Logout clears the cached profile, logs out of IM, unbinds both push services and
            // flags the Shine index to reload. The server logout must be sent before App.SELF is
            // nulled, because it needs the token. Its response is not waited for.
            Cache.delete("self", App.DB);
            Context context = getApplicationContext();
            EMController.logout(context);
            XGMessageReceiver.unbindAccount(context);
            JPushMessageReceiver.unbindAccount(context);
            ShineIndexFragment.isUserStateChanged = true;
            if (App.SELF != null) {
                req = HTTP.loginOut(App.SELF.getToken());
                if (req != null) {
                    App.http.newCall(req.request)
                            .enqueue(new DefaultHttpResponse());
                }
            }
            App.SELF = null;
            // Other screens learn of the logout through this event, which is dispatched only after
            // App.SELF is null.
            BaseApplication.dispatchEvent(new LoginLogoutEvent(false));
            finish();
        }
    }

    /**
     * Refreshes App.SELF from the server. It needs network and a logged-in user; otherwise it
     * shows a toast and returns without a request.
     */
    public void obtainData() {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        if (App.SELF == null) {
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            LoginActivity.start(this);
            return;
        }

        final String token = App.SELF.getToken();

        req = HTTP.obtainSelfInfo(token);
        NBSOkHttp2Instrumentation.newCall(App.http, req.request)
                .enqueue(new JsonHttpResponse() {
                    @Override
                    protected void onComplete(Object data) {
                        ELog.i(data.toString());
                        try {
                            JSONObject jsonData = (JSONObject) data;
                            User user = new User(jsonData);
                            App.SELF.copyFrom(user);
                            App.SELF.setToken(token);
                            Cache c = new Cache("self", User.getUserJson(App.SELF), System.currentTimeMillis());
                            Cache.insert(c, App.DB);
                            // Code 1 makes handleMessage call update(), so the freshly copied
                            // profile is shown.
                            handler.sendEmptyMessage(1);
                            req = null;
                        } catch (Exception e) {
                            ELog.e(e);
                            e.printStackTrace();
                            req = null;
                        }
                    }

                    @Override
                    protected void onError(int status_code, String message, Exception e) {
                        ELog.e("Error:" + status_code + " Msg:" + message + " Exception:"
                                + (e == null ? null : e.getMessage()));
                        // Only status 10 (invalid token) reaches the user, as code -1. Other
                        // failures are logged and leave the screen as it is.
                        if (status_code == 10) {
                            handler.sendEmptyMessage(-1);
                        }
                        req = null;
                    }
                });
    }
}
