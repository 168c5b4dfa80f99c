/*
 * Robolectric tests that open the app's older screens against the test server, which startServer
 * brings up once for the class, and check each screen by the texts it comes to show. Most tests
 * build an Intent, open it through an AppRunner and pass it to shows or showing, which wait until
 * every given text is on screen. The fragment helper hosts a fragment in FragmentWrapperActivity.
 * Some tests cut the network with setNetwork and restore it in a finally block. Others walk the
 * view tree to check colours, sizes or drawn pictures.
 */
package com.ixrivel.travel.destination;

import static elmevan.system.PhoneInfoTest.setNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.ambitus.AmbitusActivity;
import com.ixrivel.travel.assist.GuideActivity;
import com.ixrivel.travel.city.CitiesActivity;
import com.ixrivel.travel.city.CityActivity;
import com.ixrivel.travel.country.CountryActivity;
import com.ixrivel.travel.country.TopxActivity;
import com.ixrivel.travel.destination.picker.DestinationPickerActivity;
import com.ixrivel.travel.home.TravelHomeFragment;
import com.ixrivel.travel.poi.custom.SelectAreaActivity;
import com.ixrivel.travel.test.TestActivity;

import elmevan.util.FileTools;
import elmevan.widget.RatingView;
import elmevan.widget.TitleBar;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Older versions' screens: the country and city pages, the home and discovery tabs, area lists, the guide. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the whole class, before any test opens a screen that loads from the
        // server.
        AppRunner.startServer();
    }

    /**
     * Opens the intent with its own new AppRunner. Tests that go on to call follow or settle pass
     * their runner to the other overload instead.
     */
    private static Activity shows(Intent intent, String... texts) {
        return shows(new AppRunner(), intent, texts);
    }

    private static Activity shows(AppRunner runner, Intent intent, String... texts) {
        return showing(runner, runner.open(intent), texts);
    }

    /**
     * Polls until the visible texts, joined by toString, contain every one of texts, with 10000 as
     * waitFor's limit. If the check fails, the message is the list of texts on screen at that
     * moment. With no texts the condition holds at once. The activity is returned so that calls
     * can be chained.
     */
    private static Activity showing(AppRunner runner, final Activity activity, String... texts) {
        assertTrue(AppRunner.visibleTexts(activity).toString(), runner.waitFor(() -> {
            String shown = AppRunner.visibleTexts(activity).toString();
            for (String text : texts) {
                if (!shown.contains(text)) {
                    return false;
                }
            }
            return true;
        }, 10000));
        return activity;
    }

    private static Intent fragment(Class<?> type) {
        // The wrapper activity learns which fragment to host from the class name under the
        // "fragment" extra. Each call makes a new Intent.
        return new Intent(AppRunner.app(), FragmentWrapperActivity.class).putExtra("fragment", type.getName());
    }

    /** A country with its top experiences and cities, the cities, a city's topics, the place pickers. */
    @Test
    public void countryAndItsCities() {
        AppRunner runner = new AppRunner();
        Activity country = shows(runner, new Intent(AppRunner.app(), CountryActivity.class).putExtra("id", 1),
                "樱花、温泉与寿司，传统与现代交织的岛国。");
        // The code sets the title white: its bar is much darker than the title.
        TitleBar bar = (TitleBar) country.findViewById(R.id.title_bar);
        // This check needs a plain ColorDrawable background. The title's luminance must exceed the
        // bar's by more than 0.5, so white text at 1.0 passes only on a bar whose luminance is
        // below 0.5.
        assertTrue(bar.getBackground() instanceof ColorDrawable && Color.luminance(bar.getTitleView().getCurrentTextColor())
                - Color.luminance(((ColorDrawable) bar.getBackground()).getColor()) > 0.5f);
        country.findViewById(R.id.topx).performClick();
        // follow returns the activity started by the click, with 5000 as its limit. The class
        // check shows that the topx button led to TopxActivity.
        Activity topx = runner.follow(5000);
        assertTrue(topx instanceof TopxActivity);
        showing(runner, topx, "浅草寺");
        // Each of these screens opens in its own runner. The topics screen needs a country_id, a
        // city_id and its title.
        shows(new Intent(AppRunner.app(), CityActivity.class).putExtra("id", 1), "东京");
        shows(new Intent(AppRunner.app(), CitiesActivity.class).putExtra("id", 1), "东京", "建议游玩3-5天");
        shows(new Intent(AppRunner.app(), TopicsActivity.class).putExtra("country_id", 1).putExtra("city_id", 101).putExtra("title", "东京"), "东京必去的十个地方");

        runner = new AppRunner();
        Activity picker = shows(runner, new Intent(AppRunner.app(), DestinationPickerActivity.class), "日本", "泰国", "京都");
        AccountSteps.withText(picker, "京都").performClick();
        Activity city = runner.follow(5000);
        // Picking 京都 opens its CityActivity with 102 under param1. FirstActivityTest reads the
        // same id as city_id for 京都.
        assertTrue(city instanceof CityActivity && city.getIntent().getIntExtra("param1", 0) == 102);
        shows(new Intent(AppRunner.app(), SelectAreaActivity.class), "亚洲");
    }

    /** A link to a country's top experiences with a page past its last one opens at the first. */
    @Test
    public void topExperiencesLinkPastTheLastPage() {
        // page=99 lies beyond the last page, yet the screen still shows 浅草寺, an item that
        // countryAndItsCities also finds on the topx screen.
        shows(new Intent(Intent.ACTION_VIEW, Uri.parse("youputrip://topx?id=1&page=99"), AppRunner.app(), TopxActivity.class), "浅草寺");
    }

    /** The older cities list of a downloaded country loads its next page when scrolled to its end. */
    @Test
    public void theOlderCitiesListLoadsItsNextPage() throws Exception {
        AppRunner runner = new AppRunner();
        // The two pages are written where the app keeps a downloaded country's files, under
        // country 9. The first page names 第一城 and points on with nextPage 2; the second names 第二城
        // and ends with nextPage -1.
        File dir = new File(App.DOWNLOAD_PATH, "9/cityList");
        FileTools.writeFile(new File(dir, "list_1.json").getAbsolutePath(),
                "{\"code\":0,\"data\":{\"nextPage\":2,\"list\":[{\"id\":901,\"name\":\"第一城\",\"hotPoi\":[]}]}}");
        FileTools.writeFile(new File(dir, "list_2.json").getAbsolutePath(),
                "{\"code\":0,\"data\":{\"nextPage\":-1,\"list\":[{\"id\":902,\"name\":\"第二城\",\"hotPoi\":[]}]}}");
        ConnectivityManager connectivity = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the list can only come from these files. The finally block
        // restores the saved network and deletes both files, so no other test sees them.
        setNetwork(connectivity, null);
        try {
            Activity cities = shows(runner, new Intent(AppRunner.app(), CitiesActivity.class).putExtra("id", 9), "第一城");
            ListView list = (ListView) cities.findViewById(R.id.list);
            ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            showing(runner, cities, "第一城", "第二城");
        } finally {
            setNetwork(connectivity, network);
            new File(dir, "list_1.json").delete();
            new File(dir, "list_2.json").delete();
        }
    }

    /** The older home list, the destinations tab and the discovery tabs. */
    @Test
    public void homeAndDiscoveryTabs() {
        AppRunner runner = new AppRunner();
        Activity home = runner.open(fragment(TravelHomeFragment.class));
        // the cover fills the screen: the list loads as it is scrolled to its end
        final ListView list = (ListView) home.findViewById(R.id.list);
        // Selecting the last row and then settling puts the list at its end before the idle event,
        // so the list loads more rows. A count above 2 shows that a page came in.
        list.setSelection(list.getCount() - 1);
        runner.settle(200, 2000);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(runner.waitFor(() -> list.getCount() > 2, 10000));
        // Row 1 is brought back into view so that its title is among the visible texts.
        list.setSelection(1);
        showing(runner, home, "卢浮宫三件镇馆之宝");
        // Two DiscoveryFragment classes from different packages are named in full, and each opens
        // in its own wrapper.
        shows(fragment(com.ixrivel.travel.home.DestinationsFragment.class), "日本", "泰国");
        shows(fragment(com.ixrivel.travel.index.DiscoveryFragment.class), "东京必去的十个地方");
        shows(fragment(com.ixrivel.travel.discovery.DiscoveryFragment.class), "推荐", "东京必去的十个地方");
        shows(fragment(com.ixrivel.travel.destination.index.IndexDestinationFragment.class), "热门目的地", "泰国");
    }

    /** The older destinations tab closes its loading dialog, opened offline at once, else with its list. */
    @Test
    public void theOlderDestinationsTabDoesNotStayLoading() {
        AppRunner runner = new AppRunner();
        ConnectivityManager connectivity = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Offline, the tab must close its loading dialog on its own within the settle. The network
        // comes back in finally even if that check fails. The tab is then opened again online and
        // must show its list with the dialog closed.
        setNetwork(connectivity, null);
        try {
            runner.open(fragment(com.ixrivel.travel.home.DestinationsFragment.class));
            runner.settle(500, 5000);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            setNetwork(connectivity, network);
        }
        shows(runner, fragment(com.ixrivel.travel.home.DestinationsFragment.class), "日本", "泰国");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A finger on the channel popup's 关闭 closes it, and the discovery feed still draws its banners. */
    @Test
    public void channelPopupClosesAndTheFeedStillDraws() {
        AppRunner runner = new AppRunner();
        Activity discovery = shows(runner, fragment(com.ixrivel.travel.discovery.DiscoveryFragment.class), "春季赏樱特辑", "关闭");
        // Settling first lets the feed finish loading before 关闭 is tapped. After the tap, no
        // visible view may read 关闭.
        runner.settle(1000, 5000);
        AppRunner.tap(AccountSteps.withText(discovery, "关闭"));
        assertFalse(AppRunner.shows(discovery, "关闭"));
        View screen = discovery.getWindow().getDecorView();
        // Native graphics throw on a recycled picture here; legacy ones draw it, hence the check below.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        assertFalse(showsRecycledPicture(screen));
    }

    /**
     * Walks the tree depth-first and returns true at the first ImageView whose BitmapDrawable
     * holds a recycled bitmap. The loop runs only for ViewGroups, so any other view that does not
     * match returns false.
     */
    private static boolean showsRecycledPicture(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().isRecycled()) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsRecycledPicture(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The POIs around a place, nearest first. */
    @Test
    public void poisAroundAPlace() {
        // The two doubles under param1 and param2 give the place, and both POIs must appear on
        // screen.
        shows(new Intent(AppRunner.app(), AmbitusActivity.class).putExtra("param1", 35.6852).putExtra("param2", 139.7528),
                "皇居东御苑", "东京帝国酒店");
    }

    /** The stars of a POI row keep their size in a list that leaves the height open. */
    @Test
    public void ratingStarsKeepTheirSizeInAList() {
        new AppRunner();
        GradientDrawable star = new GradientDrawable();
        star.setSize(20, 20);
        RatingView stars = new RatingView(AppRunner.app());
        stars.total = 5;
        stars.gap = 4;
        stars.setDrawable(star, star);
        stars.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Five 20-pixel stars with four 4-pixel gaps give 5 × 20 + 4 × 4 = 116 wide. The height is
        // one star, 20, even though both measure specs are UNSPECIFIED with size 0.
        assertEquals(116, stars.getMeasuredWidth());
        assertEquals(20, stars.getMeasuredHeight());
    }

    /** The feature guide is left from its last page only; the test screen opens. */
    @Test
    public void guideAndTestScreen() {
        AppRunner runner = new AppRunner();
        Activity guide = runner.open(new Intent(AppRunner.app(), GuideActivity.class));
        // Pressing back on the first page must not finish the guide.
        guide.onBackPressed();
        assertTrue(!guide.isFinishing());
        // The pager is taken as the content view's first child. Jumping to its last page brings up
        // the guide_enter button, and clicking it finishes the guide.
        ViewPager pages = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        showing(runner, guide, guide.getString(R.string.guide_enter));
        AccountSteps.withText(guide, guide.getString(R.string.guide_enter)).performClick();
        assertTrue(guide.isFinishing());
        // The test screen opens in its own runner and must hold a container view.
        assertTrue(new AppRunner().open(new Intent(AppRunner.app(), TestActivity.class)).findViewById(R.id.container) != null);
    }
}
