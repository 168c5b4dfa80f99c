package com.ixrivel.user;

import static elmevan.system.PhoneInfoTest.setNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.account.ForgotPasswordActivity;
import com.ixrivel.travel.account.NoticeActivity;
import com.ixrivel.travel.account.RegisterActivity;
import com.ixrivel.travel.account.UserSettingActivity;
import com.ixrivel.travel.account.center.MyTravelListActivity;
import com.ixrivel.travel.http.HTTP;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The old user and account screens on the server's data: a member's profile, fans, follows and
 * my comments; registering by email, its settings, the agreement and a forgotten
 * password; my saved checklists.
 */
@RunWith(RobolectricTestRunner.class)
public class OldUserScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /** Waits until a text shown on the screen holds the part. */
    private static void shows(AppRunner runner, final Activity screen, final String part) {
        assertTrue(AppRunner.visibleTexts(screen).toString(), runner.waitFor(() -> {
            for (String text : AppRunner.visibleTexts(screen)) {
                if (text.contains(part)) {
                    return true;
                }
            }
            return false;
        }, 10000));
    }

    /** Registers a new member by email on the old register screen; returns the email. */
    private static String register(AppRunner runner, String nickname) {
        final Activity register = runner.open(new Intent(AppRunner.app(), RegisterActivity.class));
        String email = "old" + System.nanoTime() + "@example.com";
        ((EditText) register.findViewById(R.id.account)).setText(email);
        ((EditText) register.findViewById(R.id.nick)).setText(nickname);
        ((EditText) register.findViewById(R.id.pwd)).setText("secret12");
        register.findViewById(R.id.register).performClick();
        assertTrue(AccountSteps.lastToast(), runner.waitFor(() -> register.isFinishing(), 10000));
        runner.dropFinished();
        return email;
    }

    @Test
    public void profileFollowFansFollowsAndMyComments() throws Exception {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        String nickname = "粉丝" + System.nanoTime() % 100000;
        register(runner, nickname);
        final String token = App.SELF.getToken();
        final int me = App.SELF.getId();
        // Member 2's profile; following from it reaches the server.
        Activity profile = runner.open(new Intent(AppRunner.app(), UserProfileActivity.class).putExtra("id", 2));
        shows(runner, profile, "吃遍东南亚");
        profile.findViewById(R.id.regard).performClick();
        assertTrue(runner.waitFor(() -> answer(HTTP.obtainMyRegards(token, 1, me, true)).contains("阿杰去旅行"), 10000));
        shows(runner, runner.open(new Intent(AppRunner.app(), RegardsListActivity.class).putExtra("id", me)), "阿杰去旅行");
        shows(runner, runner.open(new Intent(AppRunner.app(), FansListActivity.class).putExtra("id", 2)), nickname);

        String text = "还想再去" + System.nanoTime() % 1000;
        answer(HTTP.createShineComment(7004, text, 0, 0, token));
        shows(runner, runner.open(new Intent(AppRunner.app(), CommentsActivity.class).putExtra("id", me)), text);
    }

    /** The fans list, made again from its saved state as when the phone is turned, keeps its heading. */
    @Test
    public void aTurnedFansListKeepsItsHeading() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        register(runner, "转屏" + System.nanoTime() % 100000);
        ActivityController<FansListActivity> fans = Robolectric.buildActivity(FansListActivity.class,
                new Intent(AppRunner.app(), FansListActivity.class).putExtra("id", 2)).setup();
        shows(runner, fans.get(), "我的粉丝（");
        shows(runner, fans.recreate().get(), "我的粉丝（");
    }

    /** Opened offline, then online and turned: the profile is made again without its member and loads it. */
    @Test
    public void aProfileTurnedBeforeItsMemberCameLoadsIt() {
        AppRunner runner = new AppRunner();
        ConnectivityManager connectivity = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        setNetwork(connectivity, null);
        ActivityController<UserProfileActivity> profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(AppRunner.app(), UserProfileActivity.class).putExtra("id", 2)).setup();
        setNetwork(connectivity, network);
        shows(runner, profile.recreate().get(), "吃遍东南亚");
    }

    /** The server's answer to a request, as text ("" when it fails). */
    private static String answer(com.ixrivel.travel.http.RequestWrapper request) {
        try {
            return App.http.newCall(request.request).execute().body().string();
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void registerByEmailThenSettingsAgreementAndForgottenPassword() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        String nickname = "老版本" + System.nanoTime() % 100000;
        String email = register(runner, nickname);
        assertEquals(email, App.SELF.account);
        shows(runner, runner.open(new Intent(AppRunner.app(), UserSettingActivity.class)), nickname);
        shows(runner, runner.open(new Intent(AppRunner.app(), NoticeActivity.class)), "注册即表示您已阅读并同意本协议");

        // A forgotten password is sent for a known email; an unknown one is refused by the server.
        final Activity forgot = runner.open(new Intent(AppRunner.app(), ForgotPasswordActivity.class));
        ((EditText) forgot.findViewById(R.id.input)).setText("nobody" + System.nanoTime() + "@example.com");
        forgot.findViewById(R.id.submit).performClick();
        assertTrue(runner.waitFor(() -> "该账号不存在".equals(AccountSteps.lastToast()), 10000));
        assertTrue(!forgot.isFinishing());
        ((EditText) forgot.findViewById(R.id.input)).setText(email);
        forgot.findViewById(R.id.submit).performClick();
        assertTrue(AccountSteps.lastToast(), runner.waitFor(() -> forgot.isFinishing(), 10000));
    }

    @Test
    public void myChecklistsListTheSavedCountry() throws Exception {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        register(runner, "清单" + System.nanoTime() % 100000);
        // Saved as the checklist screen saves it: country 2, nothing ticked yet.
        JSONObject saved = new JSONObject(App.http.newCall(HTTP.saveTravelList(App.SELF.getToken(), 2, "").request)
                .execute().body().string());
        assertEquals(saved.toString(), 0, saved.getInt("code"));
        shows(runner, runner.open(new Intent(AppRunner.app(), MyTravelListActivity.class)), "泰国");
    }
}
