package com.ixrivel.travel.shine.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.StartApp;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.travel.shine.publish.album.AlbumActivity;
import com.ixrivel.travel.shine.publish.imagefilter.ImageItem;
import com.ixrivel.travel.shine.search.DestinationSearchResult;
import com.ixrivel.travel.shine.topic.select.TopicItem;

import elmevan.system.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A post published with a picture, a place picked on the location search and a topic
 * is uploaded in the background and shows in the member's feed and under the topic.
 */
@RunWith(StartApp.NativeWhereItLoads.class)
public class PublishPostActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    private static JSONObject data(RequestWrapper req) throws Exception {
        return new JSONObject(App.http.newCall(req.request).execute().body().string()).getJSONObject("data");
    }

    private static boolean lists(JSONArray posts, String text) throws Exception {
        for (int i = 0; i < posts.length(); i++) {
            if (text.equals(posts.getJSONObject(i).getJSONObject("pi").optString("desc"))) {
                return true;
            }
        }
        return false;
    }

    /** Turns the looper (20 s at most) until the list that the request answers holds a post of this text. */
    public static boolean awaitPost(AppRunner runner, Supplier<RequestWrapper> request, String text) {
        return runner.waitFor(() -> {
            try {
                return lists(data(request.get()).getJSONArray("list"), text);
            } catch (Exception e) {
                return false;
            }
        }, 20000);
    }

    /** One picture taken and filtered, as the picture screens hand it to the publish screen. */
    public static ArrayList<ImageItem> picture(String name) throws Exception {
        File picture = new File(AppRunner.app().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ImageItem image = new ImageItem(picture.getAbsolutePath());
        image.filteredPath = picture.getAbsolutePath();
        ArrayList<ImageItem> images = new ArrayList<ImageItem>();
        images.add(image);
        return images;
    }

    @Test
    public void publishedPostReachesTheFeedAndTheTopic() throws Exception {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        ArrayList<ImageItem> images = picture("publish.jpg");
        Intent intent = new Intent(AppRunner.app(), PublishPostActivity.class)
                .putExtra("type", PublishPostActivity.RESULT_TYPE_TOPIC)
                .putExtra("result", new TopicItem(6001, "樱花季的日本", false))
                .putParcelableArrayListExtra("source_file", images);
        Activity publish = runner.open(intent);
        String text = "伏见稻荷的千本鸟居" + System.nanoTime() % 1000;
        ((EditText) publish.findViewById(R.id.content)).setText(text);

        // The place: picked on the location search, from what the server finds for 清水寺.
        publish.findViewById(R.id.location).performClick();
        List<Intent> started = runner.awaitStarted(5000);
        assertEquals(1, started.size());
        DestinationSearchResult place = new DestinationSearchResult(
                data(HTTP.obtainShineSearch("清水寺", false, 1)).getJSONArray("res").getJSONObject(0));
        shadowOf(publish).receiveResult(started.get(0), Activity.RESULT_OK, new Intent().putExtra("data", place));

        AccountSteps.withText(publish, publish.getString(R.string.submit)).performClick();
        final String token = App.SELF.getToken();
        assertTrue(awaitPost(runner, () -> HTTP.obtainShineTopics(token, 6001, 1, true, new int[]{0, 0}), text));
        assertTrue(lists(data(HTTP.obtainShineRegards(token, 1, new int[]{0, 0})).getJSONArray("list"), text));
        JSONObject post = data(HTTP.obtainShineTopics(token, 6001, 1, true, new int[]{0, 0})).getJSONArray("list")
                .getJSONObject(0).getJSONObject("pi");
        assertEquals(1005, post.getInt("poiId"));
        assertEquals(1, post.getJSONArray("path").length());
    }

    /** Every picture of a post of two is uploaded; the post then shows in the feed with both. */
    @Test
    public void postOfTwoPicturesReachesTheFeedWithBoth() throws Exception {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        ArrayList<ImageItem> images = picture("first.jpg");
        images.addAll(picture("second.jpg"));
        Activity publish = runner.open(new Intent(AppRunner.app(), PublishPostActivity.class)
                .putParcelableArrayListExtra("source_file", images));
        String text = "哲学之道的两张照片" + System.nanoTime() % 1000;
        ((EditText) publish.findViewById(R.id.content)).setText(text);
        AppRunner.tap(AccountSteps.withText(publish, publish.getString(R.string.submit)));
        final String token = App.SELF.getToken();
        assertTrue(awaitPost(runner, () -> HTTP.obtainShineRegards(token, 1, new int[]{0, 0}), text));
        JSONObject post = data(HTTP.obtainShineRegards(token, 1, new int[]{0, 0})).getJSONArray("list")
                .getJSONObject(0).getJSONObject("pi");
        assertEquals(text, post.getString("desc"));
        assertEquals(2, post.getJSONArray("path").length());
    }

    /** A topic chosen from the publish screen joins the post, whose picture and text stay. */
    @Test
    public void topicChosenJoinsThePostBeingWritten() throws Exception {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        ArrayList<ImageItem> images = picture("topic.jpg");
        // As the picture filters hand the pictures on.
        Activity publish = runner.open(new Intent(AppRunner.app(), PublishPostActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putParcelableArrayListExtra("source_file", images));
        ((EditText) publish.findViewById(R.id.content)).setText("鸭川边的晚樱");

        publish.findViewById(R.id.create_topic).performClick();
        Activity topics = runner.follow(5000);
        assertTrue(runner.waitFor(() -> AppRunner.shows(topics, "樱花季的日本"), 10000));
        ((View) AccountSteps.withText(topics, "樱花季的日本").getParent()).performClick();
        assertSame(publish, runner.follow(5000));
        assertTrue(AppRunner.visibleTexts(publish).toString(), AppRunner.shows(publish, "鸭川边的晚樱", "已选：樱花季的日本"));
        // An unselected tag's word reads on its grey.
        TextView tag = (TextView) AccountSteps.withText(publish, "美食");
        assertNotEquals(((ColorDrawable) tag.getBackground()).getColor(), tag.getCurrentTextColor());
    }

    /**
     * A finger on QQ chooses it, and its tile shows the chosen mark, which stands out from the tile;
     * one on 朋友圈 moves the mark there, clear of its word (measured as on a phone: native graphics).
     */
    @Test
    public void chosenShareTargetIsMarked() throws Exception {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        Activity publish = runner.open(new Intent(AppRunner.app(), PublishPostActivity.class)
                .putParcelableArrayListExtra("source_file", picture("share.jpg")));
        ImageButton qq = (ImageButton) publish.findViewById(R.id.qq);
        AppRunner.tap(qq);
        Bitmap mark = ((BitmapDrawable) qq.getDrawable()).getBitmap();
        assertTrue(qq.isSelected() && AppRunner.contrast(mark.getPixel(mark.getWidth() / 2, mark.getHeight() / 2), AppRunner.ground(qq)) >= 3);
        // A finger on 朋友圈 moves the mark there, drawn within its tile and clear of its word.
        ImageButton friend = (ImageButton) publish.findViewById(R.id.friend);
        AppRunner.tap(friend);
        RectF drawn = new RectF(friend.getDrawable().getBounds());
        friend.getImageMatrix().mapRect(drawn);
        Rect tile = new Rect(), word = new Rect();
        friend.getGlobalVisibleRect(tile);
        AccountSteps.withText(publish, "朋友圈").getGlobalVisibleRect(word);
        drawn.offset(tile.left + friend.getPaddingLeft(), tile.top + friend.getPaddingTop());
        assertTrue(friend.isSelected() && !qq.isSelected() && new RectF(tile).contains(drawn) && !RectF.intersects(drawn, new RectF(word)));
    }

    /** The album's camera button: the picture the camera takes goes through the filters to the publish screen. */
    @Test
    public void aPictureTakenFromTheAlbumReachesThePublishScreen() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        Activity album = runner.open(new Intent(AppRunner.app(), AlbumActivity.class).putExtra("type", AlbumActivity.FROM_TYPE_DEFAULT));
        AppRunner.tap(album.findViewById(R.id.camera));
        runner.follow(5000);   // the camera's picture
        BaseActivity filters = (BaseActivity) runner.follow(5000);
        assertTrue(runner.waitFor(() -> filters.findViewById(R.id.image).isShown() && !filters.isShownLoading(), 10000));
        AppRunner.tap(filters.findViewById(R.id.ok));
        Activity publish = runner.follow(10000);
        assertTrue(publish instanceof PublishPostActivity);
        assertEquals(1, publish.getIntent().getParcelableArrayListExtra("source_file").size());
    }

    /** The picture picker's 完成 reads on its title bar, and its white folder word (全部) on its bottom bar. */
    @Test
    public void albumsDoneAndFolderRead() {
        Activity album = new AppRunner().open(new Intent(AppRunner.app(), AlbumActivity.class));
        TextView done = (TextView) album.findViewById(R.id.right_tag);
        TextView folder = (TextView) album.findViewById(R.id.directory);
        assertTrue(AppRunner.contrast(done.getCurrentTextColor(), AppRunner.ground(done)) >= 3
                && AppRunner.contrast(folder.getCurrentTextColor(), AppRunner.ground(folder)) >= 3);
    }
}
