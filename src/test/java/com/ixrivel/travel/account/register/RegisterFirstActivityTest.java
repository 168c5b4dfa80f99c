/*
 * Exercises registration by mobile number against a local backend, with no member signed in before
 * each test. One test registers fully through AccountSteps and checks the nickname and that the
 * account is the phone used. Another reaches step 2 through secondStep and submits a code that
 * differs from the one the server issued. The third clicks the agreement link in the notice and
 * reads the web page it opens. secondStep fills a fresh number, presses next step and waits until
 * the nickname field exists.
 */
package com.ixrivel.travel.account.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.server.BackendServer;

import java.io.IOException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registration by mobile. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFirstActivityTest {

    /**
     * Kept so that tests can read from the backend the code it issued for a number.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @Before
    public void loggedOut() {
        App.SELF = null;
    }

    @Test
    public void newMemberRegistersWithTheIssuedCodeAndIsLoggedIn() {
        // register returns the phone number it used, which must then be the member's account.
        String phone = AccountSteps.register(new AppRunner(), server, "新手上路", "secret88");
        assertEquals("新手上路", App.SELF.nickname);
        assertEquals(phone, App.SELF.getAccount());
    }

    /** Step 2 of registering a new number, its code sent; returns the number. */
    private static String secondStep(AppRunner runner, Activity register) {
        // A new number each time, so the first step does not run into one registered by an earlier
        // test.
        String phone = AccountSteps.newPhone();
        AccountSteps.type(register, "手机号", phone);
        AppRunner.tap(AccountSteps.withText(register, register.getString(R.string.next_step)));
        // Step 2 is recognised by the nickname field existing, waited for because the code request
        // goes to the server first.
        assertTrue(runner.waitFor(() -> register.findViewById(R.id.nick) != null, 10000));
        return phone;
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() {
        AppRunner runner = new AppRunner();
        final Activity register = runner.open(new Intent(AppRunner.app(), RegisterFirstActivity.class));
        // Next, the code field gets whichever of 000000 and 111111 differs from the issued code;
        // for example an issued 000000 gives 111111, so the code is always wrong.
        String phone = secondStep(runner, register);
        ((EditText) register.findViewById(R.id.input)).setText(server.getPhoneCode(phone).equals("000000") ? "111111" : "000000");
        ((EditText) register.findViewById(R.id.nick)).setText("错码用户");
        ((EditText) register.findViewById(R.id.password)).setText("secret88");
        AccountSteps.withText(register, register.getString(R.string.register)).performClick();
        // The refusal text is compared as a literal because it is the server's message, not a
        // resource.
        assertTrue(runner.waitFor(() -> "验证码错误".equals(AccountSteps.lastToast()), 10000));
        // The refusal leaves no member signed in and keeps the registration screen open.
        assertTrue(App.SELF == null && !register.isFinishing());
    }

    @Test
    public void agreementLinkOpensTheAgreement() throws IOException {
        AppRunner runner = new AppRunner();
        Activity register = runner.open(new Intent(AppRunner.app(), RegisterFirstActivity.class));
        secondStep(runner, register);
        TextView notice = (TextView) register.findViewById(R.id.notice);
        // The notice must actually be on screen at step 2, not merely present in the layout.
        assertTrue(AccountSteps.onScreen(notice));
        ((Spanned) notice.getText()).getSpans(0, notice.length(), ClickableSpan.class)[0].onClick(notice);
        // The notice's first clickable span was clicked directly above; follow then returns,
        // within 5000 ms, the activity that click started, and its browser view is taken.
        final WebView web = (WebView) runner.follow(5000).findViewById(R.id.browser);
        // Waits until the web view has been asked to load a URL before its text is read.
        assertTrue(runner.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
        String page = AppRunner.pageText(web);
        // The page must hold both the agreement title and its consent sentence, with the page text
        // as the failure message.
        assertTrue(page, page.contains("用户协议") && page.contains("注册即表示你同意本协议"));
    }
}
