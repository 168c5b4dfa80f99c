/*
 * Tests the list of topics that can be posted under, SelectedTopicListActivity, with each test
 * signing in afresh as the seed member. One creates a topic on CreateTopicActivity and then finds
 * its title on a newly opened list. The other builds the list through a Robolectric controller and
 * checks that the seed topic 樱花季的日本 is shown again after the activity is recreated.
 */
package com.ixrivel.travel.shine.topic.create;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.shine.topic.select.SelectedTopicListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A topic created shows in the list of topics to post under. */
@RunWith(RobolectricTestRunner.class)
public class CreateTopicActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void createdTopicIsListed() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        final Activity create = runner.open(new Intent(AppRunner.app(), CreateTopicActivity.class));
        // The suffix, from 0 to 999, keeps each run's title apart from titles left on the server
        // by earlier runs.
        final String title = "京都红叶" + System.nanoTime() % 1000;
        ((EditText) create.findViewById(R.id.title)).setText(title);
        AccountSteps.withText(create, create.getString(R.string.submit)).performClick();
        // A finishing create page is taken as success; on a timeout, the last toast explains why.
        assertTrue(AccountSteps.lastToast(), runner.waitFor(() -> create.isFinishing(), 10000));
        runner.dropFinished();

        final Activity topics = runner.open(new Intent(AppRunner.app(), SelectedTopicListActivity.class));
        assertTrue(AppRunner.visibleTexts(topics).toString(),
                runner.waitFor(() -> AppRunner.visibleTexts(topics).contains(title), 10000));
    }

    /** The list of topics to post under, made again from its saved state as when the phone is turned, lists them again. */
    @Test
    public void aTurnedTopicListListsTheTopicsAgain() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        // This page is built by the controller rather than the runner, so that recreate() can
        // rebuild it from its saved state.
        ActivityController<SelectedTopicListActivity> topics = Robolectric.buildActivity(SelectedTopicListActivity.class,
                new Intent(AppRunner.app(), SelectedTopicListActivity.class)).setup();
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(topics.get()).contains("樱花季的日本"), 10000));
        Activity turned = topics.recreate().get();
        // The rebuilt page may need to load again, so the test waits rather than checking at once.
        assertTrue(AppRunner.visibleTexts(turned).toString(),
                runner.waitFor(() -> AppRunner.visibleTexts(turned).contains("樱花季的日本"), 10000));
        // The controller-built activity is ended by hand, because the runner did not open it.
        topics.pause().stop().destroy();
    }
}
