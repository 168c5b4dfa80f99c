package com.ixrivel.shine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrivel.shine.detail.TopicDetailActivity;
import com.ixrivel.shine.post.PostDetailActivity;
import com.ixrivel.shine.post.publish.ImageFilterActivity;
import com.ixrivel.shine.post.publish.PublishService;
import com.ixrivel.shine.search.ChooseDistrictActivity;
import com.ixrivel.shine.topic.detail.InfoDetailActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.StartApp;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.account.center.MyPostActivity;
import com.ixrivel.travel.account.center.MyPostAndTopicActivity;
import com.ixrivel.travel.account.center.shine.SearchMyTopicActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.shine.favours.ShineFavoursActivity;
import com.ixrivel.travel.shine.search.ShineSearchActivity;

import elmevan.system.ImagePreviewActivity;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.InputDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The old shine screens on the server's data: the old home with its search, a post page, a tag's
 * posts and my posts; the old publish through its IntentService; the old topic
 * and place pages.
 */
@RunWith(StartApp.NativeWhereItLoads.class)
public class OldShineScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    private static void login(AppRunner runner) {
        App.SELF = null;
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
    }

    /** Waits until the screen's views, or the rows its lists hold, show the text. */
    private static void shows(AppRunner runner, final Activity screen, final String text) {
        assertTrue(AppRunner.visibleTexts(screen).toString(), runner.waitFor(() -> {
            List<String> texts = AppRunner.visibleTexts(screen);
            listTexts(screen.getWindow().getDecorView(), texts);
            return texts.contains(text);
        }, 10000));
    }

    private static void listTexts(View view, List<String> texts) {
        if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                collect(row, texts);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                listTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void oldHomeSearchPostTagAndMyPosts() {
        AppRunner runner = new AppRunner();
        login(runner);
        // The old home: every post, then the countries with posts, then the topics.
        Activity home = runner.open(new Intent(AppRunner.app(), FragmentWrapperActivity.class)
                .putExtra("fragment", ShineHomeFragment.class.getName()));
        shows(runner, home, "铁塔整点闪灯的那一刻。");
        // A post's grey time reads on its card, white as its picture is named, and 已关注 on its bordered button.
        TextView time = (TextView) ((View) AccountSteps.withText(home, "规划师Lily").getParent()).findViewById(R.id.time);
        TextView follow = (TextView) ((View) time.getParent()).findViewById(R.id.action);
        assertTrue(AppRunner.contrast(time.getCurrentTextColor(), AppRunner.ground(time)) >= 3
                && AppRunner.contrast(follow.getCurrentTextColor(), AppRunner.ground(follow)) >= 3);
        AccountSteps.withText(home, "世界").performClick();
        shows(runner, home, "泰国");
        AccountSteps.withText(home, "广场").performClick();
        shows(runner, home, "泰国街头美食地图");

        // Its search bar opens the search, which finds places by name.
        home.findViewById(R.id.search_bar).performClick();
        Activity search = runner.follow(5000);
        EditText input = (EditText) search.findViewById(R.id.input);
        input.setText("清水寺");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shows(runner, search, "清水寺");
        // Its tabs 目的地 and 用户 stand side by side; a finger on 用户 searches members.
        View places = search.findViewById(R.id.button1), members = search.findViewById(R.id.button2);
        assertTrue(places.getRight() <= members.getLeft() && "用户".equals(((TextView) members).getText().toString()));
        AppRunner.tap(members);
        input.setText("阿杰");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shows(runner, search, "阿杰去旅行");

        // A post's tag opens the member's posts under that tag.
        Activity post = runner.open(new Intent(AppRunner.app(), PostDetailActivity.class).putExtra("id", 7002));
        shows(runner, post, "风景");
        // The page drawn up, a finger on 赞: its teal word reads on its grey shape.
        TextView like = (TextView) AccountSteps.withText(post, " 赞");
        AppRunner.dragUp(post.findViewById(R.id.list), 300);
        AppRunner.tap(like);
        assertTrue(runner.waitFor(() -> like.getCurrentTextColor() == post.getResources().getColor(R.color.background), 5000)
                && AppRunner.contrast(like.getCurrentTextColor(), AppRunner.ground(like)) >= 3);
        // The tags line is " " and each tag's name after a space.
        TextView tag = (TextView) AccountSteps.withText(post, " 风景");
        ((Spanned) tag.getText()).getSpans(0, tag.length(), ClickableSpan.class)[0].onClick(tag);
        Activity tagged = runner.follow(5000);
        shows(runner, tagged, "京都");
        assertTrue(!AppRunner.visibleTexts(tagged).contains("东京"));

        shows(runner, runner.open(new Intent(AppRunner.app(), MyPostActivity.class)), "东京");
        // The search box over my topics opens (it asks the server nothing).
        assertTrue(!runner.open(new Intent(AppRunner.app(), SearchMyTopicActivity.class)).isFinishing());
        // The topics tab of my posts and topics shows the member's topic card.
        shows(runner, runner.open(new Intent(AppRunner.app(), MyPostAndTopicActivity.class)
                .putExtra("index", MyPostAndTopicActivity.TAB_TOPICS)), "樱花季的日本");
    }

    @Test
    public void oldPublishWithTopicReachesTheServer() throws Exception {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.register(runner, AppRunner.startServer(), "旧版发布" + System.nanoTime() % 100000, "secret12");
        File picture = new File(AppRunner.app().getCacheDir(), "old-publish.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The old home is open beneath: it hands the published post to its share controller.
        runner.open(new Intent(AppRunner.app(), FragmentWrapperActivity.class).putExtra("fragment", ShineHomeFragment.class.getName()));
        final Activity filter = runner.open(new Intent(AppRunner.app(), ImageFilterActivity.class)
                .putExtra("source_file", picture.getAbsolutePath()));
        assertTrue(runner.waitFor(() -> filter.findViewById(R.id.image).getVisibility() == View.VISIBLE, 10000));
        // A filter is picked, so the filtered picture is kept among the phone's photos.
        AppRunner.tap(((ViewGroup) ((ViewGroup) filter.findViewById(R.id.scroll_container)).getChildAt(0)).getChildAt(1));
        filter.findViewById(R.id.next).performClick();
        Activity publish = runner.follow(10000);
        // The filtered picture shows as the first tile; a tap previews it.
        ((ViewGroup) publish.findViewById(R.id.images)).getChildAt(0).performClick();
        Activity preview = runner.follow(5000);
        assertTrue(preview instanceof ImagePreviewActivity);
        preview.finish();
        runner.dropFinished();

        // The topic list shows the topics; a new one is created there and handed back to the
        // publish screen.
        publish.findViewById(R.id.topic).performClick();
        Activity topics = runner.follow(5000);
        shows(runner, topics, "泰国街头美食地图");
        AccountSteps.withText(topics, topics.getString(R.string.shine_publish_create_topic)).performClick();
        Activity create = runner.follow(5000);
        String title = "夜市" + System.nanoTime() % 100000;
        ((EditText) create.findViewById(R.id.title)).setText(title);
        create.findViewById(R.id.txt_create).performClick();
        assertEquals(publish, runner.follow(5000));
        assertEquals(title, ((TextView) publish.findViewById(R.id.topic)).getText().toString());

        String text = "夜市的烤串" + System.nanoTime() % 1000;
        ((EditText) publish.findViewById(R.id.description)).setText(text);
        // The member types a tag of their own, on + 添加标签, whose word reads on its white bordered button.
        TextView addTag = (TextView) AccountSteps.withText(publish, publish.getString(R.string.shine_publish_add_tag_btn));
        assertTrue(AppRunner.contrast(addTag.getCurrentTextColor(), AppRunner.ground(addTag)) >= 3);
        AppRunner.tap(addTag);
        InputDialog tagInput = (InputDialog) ShadowDialog.getLatestDialog();
        tagInput.getInputView().setText("夜市");
        AppRunner.tap(tagInput.getOkView());
        AppRunner.tap(publish.findViewById(R.id.publish));
        Intent started = shadowOf(AppRunner.app()).getNextStartedService();
        assertEquals(PublishService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(PublishService.class, started).create().startCommand(0, 1);
        final String token = App.SELF.getToken();
        assertTrue(runner.waitFor(() -> postId(token, text, title) > 0, 20000));
        // Five seconds on, the kept picture is in the media store as a JPEG.
        assertTrue(runner.waitFor(() -> {
            Cursor photo = AppRunner.app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE}, null, null, null);
            boolean kept = photo.moveToFirst() && new File(photo.getString(0)).exists() && "image/jpeg".equals(photo.getString(1));
            photo.close();
            return kept;
        }, 20000));
        // The post shows the typed tag where its tags show.
        shows(runner, runner.open(new Intent(AppRunner.app(), PostDetailActivity.class).putExtra("id", postId(token, text, title))), "夜市");
        // The district picker builds its districts in the code.
        shows(runner, runner.open(new Intent(AppRunner.app(), ChooseDistrictActivity.class)), "区域-->0");
    }

    /** The id of the post with the text under the topic that the member's feed lists, or 0. */
    private static int postId(String token, String text, String topic) {
        try {
            JSONArray posts = new JSONObject(App.http.newCall(HTTP.obtainShineRegards(token, 1, new int[]{0, 0})
                    .request).execute().body().string()).getJSONObject("data").getJSONArray("list");
            for (int i = 0; i < posts.length(); i++) {
                JSONObject post = posts.getJSONObject(i).getJSONObject("pi");
                if (text.equals(post.optString("desc")) && topic.equals(post.optString("topicName"))) {
                    return post.getInt("id");
                }
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    @Test
    public void oldTopicAndPlacePagesOpen() {
        AppRunner runner = new AppRunner();
        login(runner);
        Activity topic = runner.open(new Intent(AppRunner.app(), TopicDetailActivity.class).putExtra("id", 6001));
        shows(runner, topic, "樱花季的日本");
        shows(runner, topic, "清水舞台上的春樱。");
        // The member's 拍照 floats clear of where the tab bar lies on the first view, so 最热 and 最新 read whole.
        Rect camera = new Rect();
        View tabs = topic.findViewById(R.id.tab_container);
        int[] at = new int[2];
        tabs.getLocationInWindow(at);
        assertTrue(topic.findViewById(R.id.camera).getGlobalVisibleRect(camera)
                && !Rect.intersects(camera, new Rect(at[0], at[1], at[0] + tabs.getWidth(), at[1] + tabs.getHeight())));
        // Its white title lies on the cover, which scrolls under the bar, not on the light screen.
        assertTrue(AppRunner.drawnWithin(((TitleBar) topic.findViewById(R.id.title_bar)).getTitleView(), topic.findViewById(R.id.cover)));
        // 最新 stands beside 最热 in the tab bar; a finger draws the page up to it and picks it.
        TextView newest = (TextView) AccountSteps.withText(topic, "最新");
        AppRunner.dragUp(topic.findViewById(R.id.list), 100);
        AppRunner.tap(newest);
        assertTrue(AppRunner.drawnWithin(newest, tabs) && newest.getCurrentTextColor() == topic.getResources().getColor(R.color.background));
        Activity city = runner.open(new Intent(AppRunner.app(), com.ixrivel.shine.topic.detail.TopicDetailActivity.class)
                .putExtra("id", 101).putExtra("type", "city"));
        shows(runner, city, "东京");
        shows(runner, city, "旅行者小明");
        shows(runner, runner.open(new Intent(AppRunner.app(), PostDetailActivity.class).putExtra("id", 7001)),
                "浅草寺的雷门，人山人海也挡不住的热闹。");
        Activity info = runner.open(new Intent(AppRunner.app(), InfoDetailActivity.class).putExtra("id", 101)
                .putExtra("type", "city"));
        shows(runner, info, "东京");
        // The chosen tab's underline lies under its word.
        TextView latest = (TextView) AccountSteps.withText(info, "最新");
        float[] lineTop = new float[1];
        latest.getBackground().setBounds(0, 0, latest.getWidth(), latest.getHeight());
        latest.getBackground().draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lineTop[0] = startY - paint.getStrokeWidth() / 2;
            }
        });
        assertTrue(lineTop[0] >= (latest.getHeight() + latest.getLineHeight()) / 2f);
        // 去过 lies on the cover, above the tabs: a guest's finger on it asks for a sign-in, once the posts
        // have come and the loading layer is gone.
        shows(runner, info, "旅行者小明");
        App.SELF = null;
        TextView been = (TextView) info.findViewById(R.id.button1);
        assertTrue(AppRunner.contrast(been.getCurrentTextColor(), AppRunner.ground(been)) >= 3);
        AppRunner.tap(been);
        assertTrue(runner.follow(5000) instanceof LoginActivity);
    }

    /** A youputrip link that names no id opens the topic page, and closes the post page as an unknown post does, instead of crashing them. */
    @Test
    public void linksWithoutAnIdOpenTheTopicAndPostPages() {
        AppRunner runner = new AppRunner();
        Activity topic = runner.open(new Intent(Intent.ACTION_VIEW, Uri.parse("youputrip://topic"), AppRunner.app(), TopicDetailActivity.class));
        Activity post = runner.open(new Intent(Intent.ACTION_VIEW, Uri.parse("youputrip://post?id="), AppRunner.app(), PostDetailActivity.class));
        assertTrue(!topic.isFinishing() && runner.waitFor(post::isFinishing, 10000));
    }

    /** The topic page, made again from its saved state as when the phone is turned, shows its posts again. */
    @Test
    public void aTurnedTopicPageShowsItsPostsAgain() {
        AppRunner runner = new AppRunner();
        ActivityController<TopicDetailActivity> topic = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent(AppRunner.app(), TopicDetailActivity.class).putExtra("id", 6001)).setup();
        shows(runner, topic.get(), "清水舞台上的春樱。");
        shows(runner, topic.recreate().get(), "清水舞台上的春樱。");
    }

    /** Where native graphics load (StartApp.NativeWhereItLoads), drawn with the real font: legacy graphics give every line 41 px. */
    @Test
    public void shineSearchFindsMembers() {
        AppRunner runner = new AppRunner();
        Activity search = runner.open(new Intent(AppRunner.app(), ShineSearchActivity.class));
        EditText input = (EditText) search.findViewById(R.id.input);
        input.setText("阿杰");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shows(runner, search, "阿杰去旅行");
        // The member's line lies under the name, where text is measured as on a phone (native graphics).
        View name = AccountSteps.withText(search, "阿杰去旅行");
        assertTrue(!AppRunner.nativeGraphics() || ((View) name.getParent()).findViewById(R.id.time).getTop() >= name.getBottom());
    }

    /** The search, made again from its saved state as when the phone is turned, shows its results again. */
    @Test
    public void aTurnedShineSearchShowsItsResultsAgain() {
        AppRunner runner = new AppRunner();
        ActivityController<ShineSearchActivity> search = Robolectric.buildActivity(ShineSearchActivity.class,
                new Intent(AppRunner.app(), ShineSearchActivity.class)).setup();
        EditText input = (EditText) search.get().findViewById(R.id.input);
        input.setText("阿杰");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shows(runner, search.get(), "阿杰去旅行");
        runner.awaitRequests(10000);
        shows(runner, search.recreate().get(), "阿杰去旅行");
        search.pause().stop().destroy();
    }

    @Test
    public void shineSearchFindsTopics() {
        AppRunner runner = new AppRunner();
        Activity search = runner.open(new Intent(AppRunner.app(), ShineSearchActivity.class));
        search.findViewById(R.id.button2).performClick();
        EditText input = (EditText) search.findViewById(R.id.input);
        input.setText("樱花");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shows(runner, search, "樱花季的日本");
    }

    @Test
    public void favoursOfAPostListWhoLikedIt() {
        AppRunner runner = new AppRunner();
        shows(runner, runner.open(new Intent(AppRunner.app(), ShineFavoursActivity.class).putExtra("id", 7001)),
                "阿杰去旅行");
    }
}
