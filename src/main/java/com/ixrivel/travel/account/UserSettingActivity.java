/*
 * Shows the signed-in user's profile fields and sends each edit to another screen, then refreshes
 * the values whenever this screen becomes visible again. onCreate binds the views and click
 * listeners once, onStart copies App.SELF into the text views each time, and onClick opens
 * PropertySettingActivity or FragmentWrapperActivity with a type code and the current value.
 * Avatar changes go through PickPictureView: its result reaches onActivityResult, which uploads
 * the file, and the upload callback posts codes to handler that handleMessage turns into UI
 * updates. Logout clears the cached profile and App.SELF.
 */
package com.ixrivel.travel.account;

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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.filter.MultiChoose;
import com.ixrivel.filter.SingleChoose;
import com.ixrivel.im.EMController;
import com.ixrivel.travel.App;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.assist.SetDateFragment;
import com.ixrivel.travel.data.User;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.widget.PickPictureView;

import elmevan.push.xg.XGMessageReceiver;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户设置页面
 */
public class UserSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code posted after a successful avatar upload; handleMessage also uses 0 for a toast
     * whose text is in obj, and 10 for an invalid token.
     */
    private final int HANDLER_UPDATE_AVATAR = 2;
    /**
     * Round-cornered image options built in onCreate and reused for both the first avatar load and
     * the reload after an upload.
     */
    protected DisplayImageOptions avatarOptions;

    /**
     * Picker overlay that supplies the chosen image file; its state is saved and restored with the
     * activity, and it is cleaned after each upload ends.
     */
    protected PickPictureView pickPicture;

    /*** 头像 ***/
    protected ImageView imgAvatar;

    /*******************数据容器-start********************/
    /*** 头像容器 ***/
    protected View containerAvatar;
    /**
     * Row for the self-description; tapping it opens PropertySettingActivity with type 1.
     */
    protected View containerUserDescription;

    /*** 昵称容器 ***/
    protected View containerNick;

    /*** 所在城市 ***/
    protected View containerCurrentCity;

    /*** 出生日期 ***/
    protected View containerBirthday;

    /*** 性别 ***/
    protected View containerGender;

    /*** 出行偏好 ***/
    protected View containerTravelPreference;

    /*** 修改密码 ***/
    protected View containerChangePwd;
    /*******************数据容器-end********************/

    /*******************数据-start********************/

    /*** 昵称 ***/
    protected TextView txtNick;

    /*** 当前城市 ***/
    protected TextView txtCurrentCity;

    /*** 出生日期对象 ***/
    protected TextView txtBirthday;

    /*** 性别 ***/
    protected TextView txtGender;

    /*** 自我介绍 ***/
    protected TextView txtUserDescription;

    /**
     * Shows the travel preference names; the ids behind them are read from getTravelType when the
     * row is tapped.
     */
    protected TextView txtTravelPreference;

    /*******************数据-end********************/

    protected Button btnLogout;

    /**
     * Title bar whose left image acts as the back button in onClick.
     */
    protected TitleBar barTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User me = App.SELF;
        // Without a signed-in user, the activity shows a toast, opens LoginActivity and finishes
        // without inflating a layout, so none of the view fields are set on that path.
        if (me == null) {
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            setContentView(R.layout.user_setting);

            // Corner radius comes from R.dimen.radius_small, converted to pixels.
            avatarOptions = App.createRoundImageOptions(getResources()
                    .getDimensionPixelSize(R.dimen.radius_small));
            initLoading();
            barTitle = (TitleBar) findViewById(R.id.title_bar);

            barTitle.getLeftImageView().setOnClickListener(this);

            imgAvatar = (ImageView) findViewById(R.id.avatar);

            containerAvatar = findViewById(R.id.avatar_container);
            containerAvatar.setOnClickListener(this);

            containerNick = findViewById(R.id.nick_container);
            containerNick.setOnClickListener(this);

            containerCurrentCity = findViewById(R.id.current_city_container);
            containerCurrentCity.setOnClickListener(this);

            containerBirthday = findViewById(R.id.birthday_container);
            containerBirthday.setOnClickListener(this);

            containerGender = findViewById(R.id.gender_container);
            containerGender.setOnClickListener(this);

            containerUserDescription = findViewById(R.id.user_description_container);
            containerUserDescription.setOnClickListener(this);

            containerTravelPreference = findViewById(R.id.travel_preference_container);
            containerTravelPreference.setOnClickListener(this);

            containerChangePwd = findViewById(R.id.change_pwd_container);
            containerChangePwd.setOnClickListener(this);

            btnLogout = (Button) findViewById(R.id.logout);
            btnLogout.setOnClickListener(this);

            pickPicture = (PickPictureView) findViewById(R.id.pick);
            pickPicture.setHost(this);

            // The avatar is loaded once here, while the text fields are filled in onStart so that
            // edits made on other screens show up on return.
            ImageLoader.getInstance().displayImage(me.getAvatarUrl(), imgAvatar,
                    avatarOptions);
            txtNick = (TextView) findViewById(R.id.nick);

            txtCurrentCity = (TextView) findViewById(R.id.current_city);

            txtBirthday = (TextView) findViewById(R.id.birthday);

            txtGender = (TextView) findViewById(R.id.gender);

            txtUserDescription = (TextView) findViewById(R.id.user_description);
            txtTravelPreference = (TextView) findViewById(R.id.travel_preference);

            // Picker state is restored only when the activity is being recreated, and only after
            // the picker has its host.
            if (savedInstanceState != null)
                pickPicture.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Lets the picker store its own state in the same bundle before the superclass saves.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        pickPicture.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs on every return to this screen, so values changed in PropertySettingActivity or in the
     * date and password fragments appear with no extra callback; if the user signed out meanwhile,
     * the screen just closes.
     */
    @Override
    protected void onStart() {
        super.onStart();
        User me = App.SELF;
        if (me == null)
            finish();
        else {
            txtNick.setText(me.getNickname());

            txtCurrentCity.setText(me.getCity());

            txtBirthday.setText(me.getBirthday());

            txtUserDescription.setText(me.getDescription());

            txtTravelPreference.setText(me.getTravelTypeName());

            // Gender codes are 0 male, 1 female and 2 unknown, the same ids the gender list in
            // onClick uses; any other value leaves the text as it was.
            switch (me.getGender()) {
                case 0:
                    txtGender.setText(R.string.male);
                    break;
                case 1:
                    txtGender.setText(R.string.female);
                    break;
                case 2:
                    txtGender.setText(R.string.unknown);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded before the output file is read below, so the picker sees every result,
        // including ones not handled here.
        pickPicture.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with any result other than 0 (RESULT_CANCELED) means an image was picked;
        // every other result only reaches the picker.
        if (requestCode == 1 && resultCode != 0) {
            File avatar = pickPicture.getOutputFile();
            // A null or missing file gives a toast instead of an upload.
            if (avatar != null && avatar.exists()) {

                showLoading();

                // The request is built from the stored token and the file path, and it is kept in
                // req until one of the callbacks below clears it.
                req = HTTP.updateAvatar(App.SELF.getToken(), avatar.getAbsolutePath());
                App.http
                        .newCall(req.request)
                        .enqueue(
                                new JsonHttpResponse(getApplicationContext()) {
                                    // Parses the response as a new User, copies it into App.SELF,
                                    // and caches the raw JSON under the key "self" with the
                                    // current time. A parse or cache failure becomes a what-0
                                    // toast. All UI work is posted to handler rather than done
                                    // here.
                                    @Override
                                    protected void onComplete(Object data) {
                                        String ret = data.toString();
                                        ELog.i(ret);

                                        JSONObject json = (JSONObject) data;
                                        try {
                                            User user = new User(json);
                                            App.SELF.copyFrom(user);
                                            Cache cache = new Cache("self", data.toString(), System
                                                    .currentTimeMillis());
                                            Cache.insert(cache, App.DB);
                                            handler.sendEmptyMessage(HANDLER_UPDATE_AVATAR);
                                        } catch (Exception e) {
                                            ELog.e(e);
                                            e.printStackTrace();
                                            handler.sendMessage(handler.obtainMessage(0,
                                                    getString(R.string.err_obtain_data)));
                                        }

                                        // The picked file is cleaned and req is cleared whether
                                        // parsing succeeded or failed.
                                        pickPicture.clean();
                                        req = null;
                                    }

                                    // Code 10 sends what 10 so that handleMessage runs the
                                    // invalid-token flow, code -99998 is only logged, and any
                                    // other code shows msg as a toast.
                                    @Override
                                    protected void onError(int code, String msg, Exception e) {
                                        ELog.e("Error:" + code + " Msg:" + msg + " Exception:"
                                                + (e == null ? null : e.getMessage()));
                                        if (code == 10)// TOKEN_INVALID
                                            handler.sendEmptyMessage(10);
                                        else if (code != -99998)// -99998 不显示toast
                                            handler.sendMessage(handler.obtainMessage(0, msg));
                                        pickPicture.clean();
                                        req = null;
                                    }
                                });
            } else
                showToast(R.string.err_not_found_image, Toast.LENGTH_SHORT);
        }
    }

    /**
     * While the picker is visible, back hides it instead of leaving the screen; while isPlay is
     * true the press is ignored entirely.
     */
    @Override
    public void onBackPressed() {
        if (pickPicture.isShown()) {
            if (!pickPicture.isPlay()) {
                pickPicture.hide();
            }
        } else
            super.onBackPressed();
    }

    /**
     * Each branch that ends an upload dismisses the loading indicator shown before it; what 10
     * hands off to LoginActivity.handleTokenInvalid and closes this screen. Always returns true,
     * marking the message as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            dismissLoading();
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == HANDLER_UPDATE_AVATAR) {
            dismissLoading();
            // Reloads from App.SELF, which the upload callback has just updated.
            ImageLoader.getInstance().displayImage(App.SELF.getAvatarUrl(), imgAvatar,
                    avatarOptions);
            showToast(R.string.update_success, Toast.LENGTH_SHORT);
        } else if (msg.what == 10) {
            LoginActivity.handleTokenInvalid(this);
            finish();
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        // With no signed-in user, only the back image and logout go through; any other row opens
        // login instead.
        if (App.SELF == null && v != barTitle.getLeftImageView() && v != btnLogout) {
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            LoginActivity.start(this);
        } else {
            if (v == barTitle.getLeftImageView()) {
                finish();// 关闭页面
            } else if (v == containerAvatar) {// 更换头像
                // Taps are ignored while the picker is showing or isPlay is true, so it is never
                // shown twice.
                if (!pickPicture.isPlay() && !pickPicture.isShown()) {
                    pickPicture.show();
                }
            } else if (v == containerNick) {// 昵称修改
                // Type 0 edits the nickname, and the current value is passed in to prefill the
                // editor.
                Intent intent = new Intent(this, PropertySettingActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("value", App.SELF.getNickname());
                startActivity(intent);
            } else if (v == containerUserDescription) {// 描述
                Intent intent = new Intent(this, PropertySettingActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("value", App.SELF.getDescription());
                startActivity(intent);
            } else if (v == containerCurrentCity) {// 当前城市
                // City items come from the "cond_fromcity" cache, and when that list is null or
                // empty the tap does nothing. The current city id is preselected as a string.
                List<DefaultItemData> source = DefaultItemData.getCache("cond_fromcity");
                if (source != null && !source.isEmpty()) {
                    SingleChoose tmp = new SingleChoose();
                    tmp.setListData(source);
                    tmp.setSelected(String.valueOf(App.SELF.getCityId()));

                    Intent intent = new Intent(this, PropertySettingActivity.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("data", tmp);
                    startActivity(intent);
                }
            } else if (v == containerBirthday) {// 出生日期
                // The birthday is edited by SetDateFragment, which FragmentWrapperActivity hosts
                // by class name.
                Intent intent = new Intent(this, FragmentWrapperActivity.class);
                intent.putExtra("fragment",
                        SetDateFragment.class.getName());
                startActivity(intent);
            } else if (v == containerGender) {// 性别: 0 男, 1 女, 2 未知
                // Builds the three gender items with ids "0", "1" and "2" and preselects
                // App.SELF's code; for example, gender 1 selects the female item.
                SingleChoose tmp = new SingleChoose();
                List<DefaultItemData> source = new ArrayList<DefaultItemData>();
                source.add(new DefaultItemData(String.valueOf(0), getString(R.string.male)));
                source.add(new DefaultItemData(String.valueOf(1),
                        getString(R.string.female)));
                source.add(new DefaultItemData(String.valueOf(2),
                        getString(R.string.unknown)));
                tmp.setListData(source);
                tmp.setSelected(String.valueOf(App.SELF.getGender()));

                Intent intent = new Intent(this, PropertySettingActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("data", tmp);
                startActivity(intent);
            } else if (v == containerTravelPreference) {// 出行偏好
                List<DefaultItemData> source = DefaultItemData.getCache("cond_traveltype");
                if (source != null && !source.isEmpty()) {
                    MultiChoose multi = new MultiChoose();
                    multi.setListData(source);

                    // Travel type ids are stored comma separated. For example, "2,5" splits into
                    // "2" and "5", and each is marked selected in the multi-choice list; an empty
                    // string splits into no items, so nothing is preselected.
                    String[] tmp = TextUtils.split(App.SELF.getTravelType().toString(), ",");
                    for (int i = 0; tmp != null && i < tmp.length; i++) {
                        multi.setSelected(tmp[i]);
                    }

                    Intent intent = new Intent(this, PropertySettingActivity.class);
                    intent.putExtra("type", 4);
                    intent.putExtra("data", multi);
                    startActivity(intent);
                }
            } else if (v == containerChangePwd) {// 修改密码
                Intent intent = new Intent(this, FragmentWrapperActivity.class);
                intent.putExtra("fragment",
                        ChangePasswordFragment.class.getName());
                startActivity(intent);
            } else if (v == btnLogout) {// 注销
                // Removes the cached "self" profile, signs out of the IM service and unbinds the
                // push account, then clears App.SELF so any later check of it finds no user.
                Cache.delete("self", App.DB);
                Context context = getApplicationContext();
                EMController.logout(context);
                XGMessageReceiver.unbindAccount(context);
                App.SELF = null;
                finish();
            }
        }
    }
}
