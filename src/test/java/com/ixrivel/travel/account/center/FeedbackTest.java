/*
 * Signs a known member in, then opens the feedback fragment inside the generic wrapper activity,
 * which it names through the "fragment" extra. It checks the content hint, fills the content and
 * email fields and taps submit. Success means the activity finishes within 10000 ms and the last
 * toast is the success string. The backend is started once for the class, and the test clears
 * App.SELF itself before logging in.
 */
package com.ixrivel.travel.account.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.assist.FeedbackFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Feedback from the more-settings screen reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void feedbackIsSent() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "newbie@example.com", "hello123");
        // The wrapper activity is told which fragment to host by that fragment's class name in the
        // "fragment" extra.
        Activity feedback = runner.open(new Intent(AppRunner.app(), FragmentWrapperActivity.class)
                .putExtra("fragment", FeedbackFragment.class.getName()));
        assertEquals("写下你的意见和建议", ((EditText) feedback.findViewById(R.id.content)).getHint().toString());
        ((EditText) feedback.findViewById(R.id.content)).setText("希望增加更多欧洲的行程");
        ((EditText) feedback.findViewById(R.id.email)).setText("newbie@example.com");
        AppRunner.tap(feedback.findViewById(R.id.submit));
        // The last toast is the assertion message, so a refusal from the server shows its text in
        // the report instead of a bare timeout.
        assertTrue(AccountSteps.lastToast(), runner.waitFor(() -> feedback.isFinishing(), 10000));
        assertTrue(feedback.getString(R.string.feedback_submit_success).equals(AccountSteps.lastToast()));
    }
}
