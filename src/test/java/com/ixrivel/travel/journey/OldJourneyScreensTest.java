package com.ixrivel.travel.journey;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.account.center.consulting.MyConsultingActivity;
import com.ixrivel.travel.customization.JourneyListActivity;
import com.ixrivel.travel.customization.RecommendActivity;
import com.ixrivel.travel.customization.TravelMakeFirstStepFragment;
import com.ixrivel.travel.customization.TravelMakeNextStepActivity;
import com.ixrivel.travel.poi.PlaceActivity;
import com.ixrivel.travel.server.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The older journey screens: the line page and its day map, making a trip, the questions to designers. */
@RunWith(RobolectricTestRunner.class)
public class OldJourneyScreensTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @Test
    public void aLineWithItsDays() throws Exception {
        AppRunner runner = new AppRunner();
        Activity line = runner.open(new Intent(AppRunner.app(), JourneyActivity.class).putExtra("id", "4001"));
        assertTrue(runner.waitFor(() -> AppRunner.shows(line, "东京京都大阪7日经典行程", "浅草寺 → 东京塔", "清水寺"), 10000));
        // 展开全部 shows day 6 (东京塔 alone)
        assertTrue(showsAllDays(line));
        View day = AccountSteps.withText(line, "浅草寺 → 东京塔");
        while (!(day.getTag() instanceof Integer)) {
            day = (View) day.getParent();
        }
        day.performClick();
        Activity map = runner.follow(5000);
        assertTrue(map instanceof JourneyWebBrowserActivity);
        assertTrue(map.getIntent().getStringExtra("url").contains("lineId=4001&days=1"));
        // The host the code names is reached at the server, which shows the line's days.
        WebView web = (WebView) map.findViewById(R.id.browser);
        assertTrue(runner.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.getUrl() + "/Index/mapLine?lineId=4001&days=1"));
        String page = AppRunner.pageText(web);
        assertTrue(page, page.contains("第1天 浅草寺 → 东京塔 第2天 筑地场外市场 第3天 清水寺"));
    }

    /**
     * A line made again from its saved state (the phone turned) before its data came loads it;
     * made again after 展开全部, its button shows once more and keeps every day shown.
     */
    @Test
    public void aTurnedLineLoadsAndKeepsItsDays() {
        AppRunner runner = new AppRunner();
        // the state saved while the first load was under way: the id, no data
        Bundle saved = new Bundle();
        saved.putString("id", "4001");
        ActivityController<JourneyActivity> controller = Robolectric.buildActivity(JourneyActivity.class,
                new Intent(AppRunner.app(), JourneyActivity.class).putExtra("id", "4001")).setup(saved);
        Activity turned = controller.get();
        assertTrue(runner.waitFor(() -> AppRunner.shows(turned, "东京京都大阪7日经典行程", "清水寺"), 10000));
        assertTrue(showsAllDays(turned));
        assertTrue(showsAllDays(controller.recreate().get()));
    }

    /** Taps 展开全部 where it is scrolled to; whether day 6 (东京塔 alone) shows then. */
    private static boolean showsAllDays(Activity line) {
        View stretch = AccountSteps.withText(line, "展开全部");
        line.findViewById(R.id.scroll_container).scrollTo(0, stretch.getTop() - 100);
        AppRunner.tap(stretch);
        return AppRunner.visibleTexts(line).contains("东京塔");
    }

    /** A place link whose id has more of the address after it opens that place instead of crashing the page. */
    @Test
    public void aPlaceLinkWithMoreAfterItsIdOpensThePlace() {
        AppRunner runner = new AppRunner();
        Activity map = runner.open(new Intent(AppRunner.app(), JourneyWebBrowserActivity.class)
                .putExtra("url", server.getUrl() + "/Index/mapLine?lineId=4001&days=1"));
        WebView web = (WebView) map.findViewById(R.id.browser);
        shadowOf(web).getWebViewClient().onPageStarted(web, server.getUrl() + "/poiShow/?id=1002&from=line#top", null);
        Activity place = runner.follow(5000);
        assertTrue(place instanceof PlaceActivity && place.getIntent().getIntExtra("id", 0) == 1002);
    }

    @Test
    public void aTripMadeFromTheOptions() {
        AppRunner runner = new AppRunner();
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        Activity recommend = runner.open(new Intent(AppRunner.app(), RecommendActivity.class).putExtra("pid", 1).putExtra("title", "日本"));
        assertTrue(runner.waitFor(() -> AppRunner.shows(recommend, "东京京都大阪7日经典行程", "规划师Lily"), 10000));
        recommend.findViewById(R.id.make).performClick();
        Activity first = runner.follow(5000);
        assertTrue(first instanceof FragmentWrapperActivity);
        assertTrue(runner.waitFor(() -> AppRunner.shows(first, "日本", "7天"), 10000));
        AppRunner.tap(AccountSteps.withText(first, "日本"));
        runner.settle(500, 5000);
        // the days stand under the countries, in chips a finger can take
        View days = AccountSteps.withText(first, "7天");
        AppRunner.tap(days);
        assertTrue(AppRunner.fingerSized(days));
        // the chosen chip's teal word reads on its white ground, and stands apart from the black word of one not chosen
        TextView other = (TextView) AccountSteps.withText(first, "10天");
        assertTrue(AppRunner.contrast(((TextView) days).getCurrentTextColor(), AppRunner.ground(days)) >= 3
                && AppRunner.contrast(((TextView) days).getCurrentTextColor(), other.getCurrentTextColor()) >= 3);
        first.findViewById(R.id.right_tag).performClick();
        Activity next = runner.follow(5000);
        assertTrue(next instanceof TravelMakeNextStepActivity);
        assertTrue(runner.waitFor(() -> AppRunner.shows(next, "京都"), 10000));
        AccountSteps.withText(next, "京都").performClick();
        next.findViewById(R.id.right_tag).performClick();
        Activity lines = runner.follow(5000);
        assertTrue(lines instanceof JourneyListActivity);
        assertTrue(runner.waitFor(() -> AppRunner.shows(lines, "东京京都大阪7日经典行程"), 10000));
    }

    /** A trip made for 日本, then one for 泰国: the second opens on 泰国's own page, not on 日本's. */
    @Test
    public void aTripMadeForASecondCountryOpensOnThatCountrysPage() throws Exception {
        AppRunner runner = new AppRunner();
        String[] names = {"日本", "泰国"};
        for (int country = 1; country <= 2; country++) {
            Bundle args = new Bundle();
            args.putInt("pid", country);
            Activity first = runner.open(new Intent(AppRunner.app(), FragmentWrapperActivity.class)
                    .putExtra("fragment", TravelMakeFirstStepFragment.class.getName()).putExtra("bundle", args));
            WebView web = (WebView) first.findViewById(R.id.html);
            assertTrue(runner.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
            assertTrue(AppRunner.pageText(web).contains("定制" + names[country - 1] + "行程"));
        }
    }

    @Test
    public void aQuestionToTheDesigner() {
        AppRunner runner = new AppRunner();
        AccountSteps.register(runner, server, "提问" + System.nanoTime() % 10000, "ask12345");
        Activity line = runner.open(new Intent(AppRunner.app(), JourneyActivity.class).putExtra("id", "4001"));
        assertTrue(runner.waitFor(() -> AppRunner.shows(line, "规划师Lily"), 10000));
        line.findViewById(R.id.improve).performClick();
        Activity ask = runner.follow(5000);
        ((EditText) ask.findViewById(R.id.input)).setText("想在京都多住一晚");
        ask.findViewById(R.id.action).performClick();
        assertTrue(AccountSteps.lastToast(), runner.waitFor(() -> ask.isFinishing(), 10000));
        Activity mine = runner.open(new Intent(AppRunner.app(), MyConsultingActivity.class));
        assertTrue(runner.waitFor(() -> AppRunner.shows(mine, "想在京都多住一晚", "规划师Lily",
                mine.getString(R.string.my_consulting_result_doing)), 10000));
    }
}
