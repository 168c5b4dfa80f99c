package com.ixrivel.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ExpandableListView;

import com.ixrivel.newproduct.NewProductDetailActivity;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.rn.RnUpdateController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start path ends on the home tab, which shows the seed data's feed; the React Native bundle is updated. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void startEndsOnHomeShowingSeedItems() {
        AppRunner runner = new AppRunner();
        final Activity home = runner.startToHome();
        assertTrue(runner.path.toString(), home instanceof MainActivity);
        // A journey of the seed data, in the feed obtainIndex builds.
        assertTrue(AppRunner.visibleTexts(home).toString(),
                runner.waitFor(() -> AppRunner.visibleTexts(home).contains("东京京都大阪7日经典行程"), 10000));
        List<String> texts = AppRunner.visibleTexts(home);
        assertTrue(texts.toString(), texts.contains("为你推荐的行程"));
    }

    /** A finger on a product of the feed's 精选特惠 opens the product's detail. */
    @Test
    public void aFingerOnAFeedProductOpensItsDetail() {
        AppRunner runner = new AppRunner();
        final Activity home = runner.open(new Intent(AppRunner.app(), MainActivity.class));
        drawFeedTo(runner, home, "清迈亲子5日自由行");
        AppRunner.tap(AccountSteps.withText(home, "清迈亲子5日自由行"));
        Activity detail = runner.follow(5000);
        assertTrue(runner.path.toString(), detail instanceof NewProductDetailActivity);
        assertTrue(runner.settle(500, 10000).contains("清迈亲子5日自由行"));
    }

    /** An article of 目的地专题 without an author avatar keeps its author 小编 on the card and its title off the 攻略 tag. */
    @Test
    public void aFeedArticleWithoutAvatarKeepsItsWordsOnTheCard() {
        AppRunner runner = new AppRunner();
        final Activity home = runner.open(new Intent(AppRunner.app(), MainActivity.class));
        drawFeedTo(runner, home, "小编");
        View card = (View) AccountSteps.withText(home, "小编").getParent();
        Rect title = new Rect(), tag = new Rect();
        card.findViewById(R.id.item_title).getGlobalVisibleRect(title);
        card.findViewById(R.id.flag).getGlobalVisibleRect(tag);
        assertTrue(AppRunner.drawnWithin(card.findViewById(R.id.nick), card.findViewById(R.id.cover)) && !Rect.intersects(title, tag));
    }

    /** Once the feed has loaded, draws it on until the row that shows the text lies at its top. */
    private static void drawFeedTo(AppRunner runner, Activity home, String text) {
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.list);
        assertTrue(runner.waitFor(() -> AppRunner.shows(home, "东京京都大阪7日经典行程"), 10000));
        for (int i = 0; i < list.getCount() && !AppRunner.shows(home, text); i++) {
            list.setSelection(i);
            AppRunner.step();
        }
        list.setSelection(list.getPositionForView(AccountSteps.withText(home, text)));
        AppRunner.step();
    }

    /** At start the app unpacks the React Native bundle it carries, then takes the newer one the server offers. */
    @Test
    public void startTakesTheNewerReactBundle() {
        AppRunner runner = new AppRunner();
        runner.launch();
        assertTrue(runner.waitFor(() -> read("version.txt").contains("\"versionCode\":200"), 10000));
        assertEquals("/* index.android 1.1.0 */\n", read("index.android.bundle"));
    }

    /** The bundle the app runs is kept in its own storage, which other apps cannot write. */
    @Test
    public void theReactBundleIsKeptInTheAppsOwnStorage() {
        AppRunner runner = new AppRunner();
        runner.launch();
        assertTrue(runner.waitFor(() -> read("version.txt").contains("\"versionCode\":200"), 10000));
        assertTrue(RnUpdateController.getRnDir().startsWith(AppRunner.app().getCacheDir().getPath()));
        assertFalse(new File(AppRunner.app().getExternalCacheDir(), "rn").exists());
    }

    /** A file of the app's bundle folder, or "" while it is not there. */
    private static String read(String name) {
        try {
            return new String(Files.readAllBytes(Paths.get(RnUpdateController.getRnDir(), name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
