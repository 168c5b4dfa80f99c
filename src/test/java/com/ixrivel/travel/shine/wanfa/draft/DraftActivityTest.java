/*
 * Checks three ways a draft is used. A draft saved through DraftController shows in the drafts
 * list. A draft whose first picture is already uploaded is sent to the end from the create screen,
 * and its draft is then deleted. A wanfa saved from its create screen can be reopened from the
 * drafts list and published, after which it shows among the topics. Each test builds a fresh
 * AppRunner, clears App.SELF and logs in before it acts, against the one server started for the
 * class.
 */
package com.ixrivel.travel.shine.wanfa.draft;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.shine.publish.ShineCreateActivity;
import com.ixrivel.travel.shine.publish.ShineCreateImageItem;
import com.ixrivel.travel.shine.topic.select.SelectedTopicListActivity;
import com.ixrivel.travel.shine.wanfa.create.ShineWanfaCreateActivity;
import com.ixrivel.travel.shine.wanfa.bean.ShineWanfaDraftImageBean;
import com.ixrivel.travel.shine.wanfa.draft.bean.DraftBean;

import elmevan.http.Method;
import elmevan.http.RequestParams;
import elmevan.widget.TitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drafts list the post the create screen kept when it could not publish it. */
@RunWith(RobolectricTestRunner.class)
public class DraftActivityTest {

    /**
     * Runs once before any test in the class; every request below, the app's own included, goes to
     * this server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void listsAnUnpublishedPost() {
        AppRunner runner = new AppRunner();
        // Drops the member left by an earlier test in the same process, so each test starts with
        // no member before logging in.
        App.SELF = null;
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        // What ShineCreateModule keeps when publishing fails: one entry with the picked pictures.
        DraftBean draft = new DraftBean();
        // A random uuid keeps this draft apart from drafts saved by other tests and runs.
        draft.uuid = UUID.randomUUID().toString();
        draft.title = "晒图评论——草稿";
        draft.list = new ArrayList<ShineWanfaDraftImageBean>();
        ShineWanfaDraftImageBean post = new ShineWanfaDraftImageBean();
        post.intro = "还没发出去的晒图";
        draft.list.add(post);
        // Saved before the drafts screen opens, so the list it loads already holds this entry.
        DraftController.saveToDraft(draft);

        final Activity drafts = runner.open(new Intent(AppRunner.app(), DraftActivity.class));
        // The message lists the texts on screen, so a failure shows what the list held instead;
        // the check polls for up to 5000 ms because the list may fill after the screen opens.
        assertTrue(AppRunner.visibleTexts(drafts).toString(),
                runner.waitFor(() -> AppRunner.visibleTexts(drafts).contains("晒图评论——草稿"), 5000));
    }

    /**
     * Going on with a post whose first picture went up before it stopped: the second picture goes
     * up, the post is done and its draft is gone.
     */
    @Test
    public void aPartlyUploadedPostIsSentToTheEnd() throws Exception {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        // The post made for two pictures, as ShineCreateModule asks for it.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("picTotal", "2");
        // The token comes from the login above; without it App.SELF would still be null here.
        params.put("loginToken", App.SELF.getToken());
        RequestParams holder = new RequestParams("https://service.example/shinepic/addPicHolder", Method.POST,
                HTTP.createBaseHeaders(), HTTP.addCommonParams(params, Method.POST), null);
        // Sent synchronously on the app's own HTTP client; the reply's data holds the post's picId
        // and an ids array with one upload id per picture.
        JSONObject made = new JSONObject(App.http.newCall(holder.toRequestBuilder().build()).execute().body().string())
                .getJSONObject("data");
        JSONArray ids = made.getJSONArray("ids");

        DraftBean draft = new DraftBean();
        draft.uuid = UUID.randomUUID().toString();
        draft.title = "晒图评论——草稿";
        draft.list = new ArrayList<ShineWanfaDraftImageBean>();
        ShineWanfaDraftImageBean post = new ShineWanfaDraftImageBean();
        post.shineId = made.getInt("picId");
        post.intro = "发了一半的晒图";
        // The pictures go into the draft's own folder, named by its uuid, which mkdirs creates if
        // it is missing.
        File folder = new File(DraftController.getDraftPath(draft.uuid));
        folder.mkdirs();
        // Two pictures match picTotal, and picture i takes the i-th id from ids, so the server
        // must return at least two ids.
        for (int i = 0; i < 2; i++) {
            File picture = new File(folder, i + ".jpg");
            // A small solid-color JPEG gives real image bytes to upload.
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(0x34, 0x98, 0xDB));
            FileOutputStream out = new FileOutputStream(picture);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Closing flushes the file before the draft that points at it is saved.
            out.close();
            ShineCreateImageItem image = new ShineCreateImageItem();
            image.sourceFile = picture.getAbsolutePath();
            image.file = picture.getAbsolutePath();
            image.shineId = post.shineId;
            image.postId = ids.getString(i);
            // The first picture is up: ShineImageSyncController marks it 5 and keeps the draft.
            image.state = i == 0 ? 5 : 0;
            post.images.add(image);
        }
        draft.list.add(post);
        DraftController.saveToDraft(draft);

        // The uuid extra opens the create screen on this draft; the title bar's right button sends
        // it.
        final Activity create = runner.open(new Intent(AppRunner.app(), ShineCreateActivity.class).putExtra("uuid", draft.uuid));
        AppRunner.tap(((TitleBar) create.findViewById(R.id.title_bar)).getRightImageView());
        // Passes once the screen closes within 10 s; otherwise the last toast becomes the failure
        // message, showing why sending stopped.
        assertTrue(AccountSteps.lastToast(), runner.waitFor(() -> create.isFinishing(), 10000));
        // A null detail means the draft was deleted once both pictures were up.
        assertNull(DraftController.getDraftDetail(draft.uuid, null));
    }

    /**
     * A wanfa given a title and an intro is saved to the drafts; opened from there, it is
     * published as a topic of the member.
     */
    @Test
    public void wanfaWithATitleIsSavedThenPublished() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        final Activity create = runner.open(new Intent(AppRunner.app(), ShineWanfaCreateActivity.class));
        // The nanoTime suffix (0 to 999) makes this run's title unlikely to match an older draft
        // or topic, so the lists below find this run's entry.
        String title = "京都红叶三日" + System.nanoTime() % 1000;
        ((EditText) create.findViewById(R.id.input_title)).setText(title);
        typeIntro(create, "清水寺和岚山");
        AppRunner.tap(AccountSteps.withText(create, "存草稿"));
        // Saving a draft closes the create screen at once, so no wait is needed.
        assertTrue(create.isFinishing());
        runner.dropFinished();

        final Activity drafts = runner.open(new Intent(AppRunner.app(), DraftActivity.class));
        assertTrue(runner.waitFor(() -> AppRunner.shows(drafts, title), 5000));
        ListView list = (ListView) drafts.findViewById(R.id.list);
        // Clicks every row whose title matches; with the suffix that should be the one saved
        // above.
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(((DraftBean) list.getItemAtPosition(i)).title)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // Waits up to 5 s for the screen that the row click starts, which is the draft reopened
        // for editing.
        final Activity draft = runner.follow(5000);
        assertTrue(AppRunner.shows(draft, title));
        // The intro is changed before sending, so it is the edited wanfa that gets published.
        typeIntro(draft, "清水寺和岚山，还有伏见稻荷");
        AppRunner.tap(((TitleBar) draft.findViewById(R.id.title_bar)).getRightImageView());
        assertTrue(AccountSteps.lastToast(), runner.waitFor(() -> draft.isFinishing(), 10000));
        runner.dropFinished();

        // The topic list shows the title only after the wanfa has been published as the member's
        // topic.
        final Activity topics = runner.open(new Intent(AppRunner.app(), SelectedTopicListActivity.class));
        assertTrue(runner.waitFor(() -> AppRunner.shows(topics, title), 10000));
    }

    /** The user taps the intro under the title and types: the screen settles as they type. */
    private static void typeIntro(Activity create, String intro) {
        // Focus comes before the text, as when a user taps the field; step then lets the screen
        // finish its pending work before the next check.
        EditText input = (EditText) create.findViewById(R.id.input_intro);
        input.requestFocus();
        input.setText(intro);
        AppRunner.step();
    }
}
