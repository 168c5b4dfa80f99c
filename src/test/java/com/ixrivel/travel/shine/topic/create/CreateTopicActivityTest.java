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
import org.robolectric.RobolectricTestRunner;

/** Job 15: a topic created shows in the list of topics to post under. */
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
        final String title = "京都红叶" + System.nanoTime() % 1000;
        ((EditText) create.findViewById(R.id.title)).setText(title);
        AccountSteps.withText(create, create.getString(R.string.submit)).performClick();
        assertTrue(AccountSteps.lastToast(), runner.waitFor(() -> create.isFinishing(), 10000));
        runner.dropFinished();

        final Activity topics = runner.open(new Intent(AppRunner.app(), SelectedTopicListActivity.class));
        assertTrue(AppRunner.visibleTexts(topics).toString(),
                runner.waitFor(() -> AppRunner.visibleTexts(topics).contains(title), 10000));
    }
}
