/*
 * Drives the forgot-password screen against the test server that is started once for the class. An
 * address with no account must bring up the refusal toast and leave the screen open. The second
 * address, which the test expects to be registered, must make the screen finish.
 */
package com.ixrivel.travel.account.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A forgotten password is reset by email for a known account only. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    /**
     * Static and run once before any test in the class, so every test here talks to the same
     * running server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void unknownAccountIsRefusedAndKnownOneIsSent() {
        AppRunner runner = new AppRunner();
        Activity forgot = runner.open(new Intent(AppRunner.app(), ForgotPasswordActivity.class));
        // Before anything is typed, the empty input's hint must equal the empty-email error
        // string.
        assertEquals(forgot.getString(R.string.err_email_empty), ((EditText) forgot.findViewById(R.id.input)).getHint().toString());
        ((EditText) forgot.findViewById(R.id.input)).setText("nobody@example.com");
        // The first submit goes through AppRunner.tap and the second through performClick, so both
        // ways of pressing the button lead to a request.
        AppRunner.tap(forgot.findViewById(R.id.submit));
        // The toast must match the refusal text exactly, and the wait is bounded by 10000.
        assertTrue(runner.waitFor(() -> "该账号不存在".equals(AccountSteps.lastToast()), 10000));
        // A refused address leaves the activity alive for another try.
        assertFalse(forgot.isFinishing());

        ((EditText) forgot.findViewById(R.id.input)).setText("newbie@example.com");
        forgot.findViewById(R.id.submit).performClick();
        // The mail is sent: the screen closes.
        assertTrue(runner.waitFor(() -> forgot.isFinishing(), 10000));
    }
}
