package com.ixrivel.travel.shine.wanfa.draft;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.shine.wanfa.bean.ShineWanfaDraftImageBean;
import com.ixrivel.travel.shine.wanfa.draft.bean.DraftBean;

import java.util.ArrayList;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 21: the drafts list the post the create screen kept when it could not publish it. */
@RunWith(RobolectricTestRunner.class)
public class DraftActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void listsAnUnpublishedPost() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        // What ShineCreateModule keeps when publishing fails: one entry with the picked pictures.
        DraftBean draft = new DraftBean();
        draft.uuid = UUID.randomUUID().toString();
        draft.title = "晒图评论——草稿";
        draft.list = new ArrayList<ShineWanfaDraftImageBean>();
        ShineWanfaDraftImageBean post = new ShineWanfaDraftImageBean();
        post.intro = "还没发出去的晒图";
        draft.list.add(post);
        DraftController.saveToDraft(draft);

        final Activity drafts = runner.open(new Intent(AppRunner.app(), DraftActivity.class));
        assertTrue(AppRunner.visibleTexts(drafts).toString(),
                runner.waitFor(() -> AppRunner.visibleTexts(drafts).contains("晒图评论——草稿"), 5000));
    }
}
