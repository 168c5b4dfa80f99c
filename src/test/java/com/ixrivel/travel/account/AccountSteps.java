package com.ixrivel.travel.account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.register.RegisterFirstActivity;
import com.ixrivel.travel.account.setting.UserSettingActivity;
import com.ixrivel.travel.server.BackendServer;

import java.util.Random;

import org.robolectric.shadows.ShadowToast;

/** What a user does on the account screens, for the tests of this area. */
public final class AccountSteps {

    private static final Random RANDOM = new Random();

    private AccountSteps() {
    }

    /** Logs in on the login screen as a user would; returns once the screen closed. */
    public static void login(AppRunner runner, String account, String password) {
        Activity login = runner.open(new Intent(AppRunner.app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.pwd)).setText(password);
        login.findViewById(R.id.login).performClick();
        assertTrue(lastToast(), runner.waitFor(() -> login.isFinishing(), 10000));
        runner.dropFinished();
        assertTrue(runner.waitFor(() -> App.EASEMOB.isLogin(), 5000));
    }

    /** Logs out from the profile settings, as a user would; returns once the chat session ended too. */
    public static void logout(AppRunner runner) {
        Activity settings = runner.open(new Intent(AppRunner.app(), UserSettingActivity.class));
        // The screen refreshes the profile first, as a user sees it fill in before tapping.
        runner.awaitRequests(5000);
        settings.findViewById(R.id.logout).performClick();
        runner.dropFinished();
        assertTrue(App.SELF == null && runner.waitFor(() -> !App.EASEMOB.isLogin(), 5000));
    }

    /**
     * Registers a new member by mobile on the register screen, with the code the server issued;
     * returns the phone, the new member's account. The new member is logged in.
     */
    public static String register(AppRunner runner, BackendServer server, String nickname, String password) {
        final Activity register = runner.open(new Intent(AppRunner.app(), RegisterFirstActivity.class));
        String phone = newPhone();
        type(register, "手机号", phone);
        AppRunner.tap(withText(register, register.getString(R.string.next_step)));
        assertTrue(lastToast(), runner.waitFor(() -> register.findViewById(R.id.nick) != null, 10000));
        type(register, "验证码", server.getPhoneCode(phone));
        type(register, "昵称", nickname);
        type(register, "密码", password);
        AppRunner.tap(withText(register, register.getString(R.string.register)));
        assertTrue(lastToast(), runner.waitFor(() -> register.isFinishing(), 10000));
        runner.dropFinished();
        return phone;
    }

    /** A mobile number no member has yet (random: the server lives as long as the test JVM). */
    public static String newPhone() {
        return String.format("139%08d", RANDOM.nextInt(100000000));
    }

    /** The view of the activity showing exactly this text (a button or a title-bar action). */
    public static View withText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text, false);
        assertTrue("No view shows " + text + " in " + AppRunner.visibleTexts(activity), view != null);
        return view;
    }

    /**
     * Types into the field that hints what it takes, as a user would:
     * a finger on it (whole on the screen), then the text.
     */
    public static void type(Activity activity, String hint, String text) {
        EditText field = (EditText) find(activity.getWindow().getDecorView(), hint, true);
        assertTrue("No field on the screen hints " + hint, field != null && onScreen(field));
        AppRunner.tap(field);
        field.setText(text);
    }

    /** Whether the view lies whole on the screen, where a user sees it and a finger reaches it. */
    public static boolean onScreen(View view) {
        Rect shown = new Rect();
        return view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight();
    }

    private static View find(View view, String text, boolean hint) {
        if (view instanceof TextView
                && text.equals(String.valueOf(hint ? ((TextView) view).getHint() : ((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the last toast shown (the app's toasts are a text view of their own), or "". */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return "";
        }
        return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }
}
