package com.ixrivel.travel.account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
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
        ((EditText) register.findViewById(R.id.input)).setText(phone);
        withText(register, register.getString(R.string.next_step)).performClick();
        assertTrue(lastToast(), runner.waitFor(() -> register.findViewById(R.id.nick) != null, 10000));
        ((EditText) register.findViewById(R.id.input)).setText(server.getPhoneCode(phone));
        ((EditText) register.findViewById(R.id.nick)).setText(nickname);
        ((EditText) register.findViewById(R.id.password)).setText(password);
        withText(register, register.getString(R.string.register)).performClick();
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
        View view = find(activity.getWindow().getDecorView(), text);
        assertTrue("No view shows " + text + " in " + AppRunner.visibleTexts(activity), view != null);
        return view;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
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
