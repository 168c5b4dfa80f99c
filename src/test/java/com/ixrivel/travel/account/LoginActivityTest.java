/*
 * Drives the login screen under Robolectric against a local backend that is started once for the
 * class. One test checks that an empty and then a wrong password are each refused with a toast,
 * while the screen stays open and can be used again. The other test logs in through the shared
 * account steps and checks the member's nickname and id. Each test starts with no member signed
 * in.
 */
package com.ixrivel.travel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login by password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Before
    public void loggedOut() {
        // Cleared before every test so that a member left signed in by an earlier test cannot make
        // a refused login look like a success.
        App.SELF = null;
    }

    @Test
    public void emptyAndWrongPasswordsAreRefused() {
        AppRunner runner = new AppRunner();
        Activity login = runner.open(new Intent(AppRunner.app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.account)).setText("newbie@example.com");
        login.findViewById(R.id.login).performClick();
        // Only the account is filled here, so the refusal comes from the screen itself, as a
        // string resource, without any request being sent.
        assertEquals(login.getString(R.string.err_login_input_empty), AccountSteps.lastToast());

        ((EditText) login.findViewById(R.id.pwd)).setText("wrong-password");
        login.findViewById(R.id.login).performClick();
        // The wrong-password wording is compared as a literal because it comes from the server's
        // reply, and the wait polls for up to 10000 ms.
        assertTrue(runner.waitFor(() -> "账号或密码错误".equals(AccountSteps.lastToast()), 10000));
        // After the failed login no member is set, the screen is not finishing and the login
        // button is enabled again for another try.
        assertTrue(App.SELF == null);
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.login).isEnabled());
    }

    @Test
    public void theRightPasswordLogsIn() {
        AccountSteps.login(new AppRunner(), "newbie@example.com", "hello123");
        assertEquals("小白出发", App.SELF.nickname);
        assertEquals(4, App.SELF.getId());
    }
}
