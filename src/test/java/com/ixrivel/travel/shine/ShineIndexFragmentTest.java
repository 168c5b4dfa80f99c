package com.ixrivel.travel.shine;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the Shine tab lists the topics with their pictures, and the posts of the members followed. */
@RunWith(RobolectricTestRunner.class)
public class ShineIndexFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void listsTheSeedTopicsAndTheFollowedMembersPosts() {
        AppRunner runner = new AppRunner();
        ShineSteps.login(runner);
        final Activity main = runner.open(new Intent(AppRunner.app(), MainActivity.class)
                .putExtra("fragment", MainActivity.FRAGMENT_SHINE));
        assertTrue(AppRunner.visibleTexts(main).toString(),
                runner.waitFor(() -> AppRunner.visibleTexts(main).contains("樱花季的日本"), 10000));
        main.findViewById(R.id.world).performClick();
        // Member 1 follows member 2, who posted 7003.
        assertTrue(AppRunner.visibleTexts(main).toString(),
                runner.waitFor(() -> AppRunner.visibleTexts(main).contains("卧佛寺旁的芒果糯米饭。"), 10000));
    }
}
