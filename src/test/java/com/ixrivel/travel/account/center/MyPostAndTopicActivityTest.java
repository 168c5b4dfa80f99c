package com.ixrivel.travel.account.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.account.center.shine.SearchMyTopicActivity;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My posts and topics counts the member's posts and topics on its two tabs, and lists the posts by month. */
@RunWith(RobolectricTestRunner.class)
public class MyPostAndTopicActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void tabsShowTheMembersPostsAndTopics() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        Activity mine = runner.open(new Intent(AppRunner.app(), MyPostAndTopicActivity.class));
        String posts = mine.getString(R.string.shine) + "(2)";
        String topics = mine.getString(R.string.shine_topic) + "(1)";
        // Both tabs load as the screen opens and show their counts; the posts tab is shown.
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(mine).containsAll(Arrays.asList(posts, topics)), 10000));
        assertTrue(AppRunner.visibleTexts(mine).toString(), AppRunner.visibleTexts(mine).contains("东京"));
    }

    /** The newer posts tab (shine.MyPostFragment), which only this screen can host: the pictures by month and place. */
    @Test
    public void postsByMonthShowTheirMonthsAndPlaces() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        Activity mine = runner.open(new Intent(AppRunner.app(), MyPostAndTopicActivity.class));
        mine.getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new com.ixrivel.travel.account.center.shine.MyPostFragment()).commit();
        String posts = mine.getString(R.string.shine) + "(2)";
        assertTrue(AppRunner.visibleTexts(mine).toString(), runner.waitFor(
                () -> AppRunner.visibleTexts(mine).containsAll(Arrays.asList("2017年2月", "浅草寺", "清水寺", posts)), 10000));
    }

    /** The search over the topics finds those whose words were typed, when search is pressed. */
    @Test
    public void searchOfTopicsFindsTheWords() {
        AppRunner runner = new AppRunner();
        Activity search = runner.open(new Intent(AppRunner.app(), SearchMyTopicActivity.class));
        EditText input = (EditText) search.findViewById(R.id.edit);
        assertEquals(search.getString(R.string.search_my_topic_hint), input.getHint().toString());
        input.setText("樱花");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(runner.waitFor(() -> AppRunner.shows(search, "樱花季的日本"), 10000));
    }
}
