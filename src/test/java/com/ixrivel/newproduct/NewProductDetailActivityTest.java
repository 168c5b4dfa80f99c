package com.ixrivel.newproduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrivel.newproduct.calendar.CalenderFilterActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.plantrip.PlanActivityTest;
import com.ixrivel.widget.calendar.vertical.CalendarCellView;

import elmevan.widget.TitleBar;

import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A deal detail opens with its price calendar and can be favourited. */
@RunWith(RobolectricTestRunner.class)
public class NewProductDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void detailOpensItsPriceCalendarAndIsFavourited() throws Exception {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "lily@example.com", "lily2016");
        // As NewProductDetailActivity.start(context, "5003", TYPE_PRODUCT) opens it.
        Activity detail = runner.open(new Intent(AppRunner.app(), NewProductDetailActivity.class)
                .putExtra("id", "5003").putExtra("type", NewProductDetailActivity.TYPE_PRODUCT));
        List<String> texts = runner.settle(1000, 10000);
        assertTrue(texts.toString(), texts.contains("曼谷芭提雅6日游 全程四星"));
        // The 推荐理由 heading reads on the page.
        TextView reasons = (TextView) AccountSteps.withText(detail, "推荐理由");
        assertTrue(AppRunner.contrast(reasons.getCurrentTextColor(), AppRunner.ground(reasons)) >= 3);

        favoriteStar(detail).performClick();
        runner.settle(500, 5000);
        JSONObject state = new JSONObject(App.http.newCall(HTTP.isFavorite("5003", "new_product", App.SELF.getToken())
                .request).execute().body().string());
        assertEquals("1", state.getJSONObject("data").getString("isFavorite"));

        // 在线预订 before a day is chosen: the booking page of the deals, this one among them.
        AppRunner.tap(detail.findViewById(R.id.book));
        Activity deals = runner.follow(5000);
        WebView dealsWeb = (WebView) deals.findViewById(R.id.browser);
        assertTrue(runner.waitFor(() -> shadowOf(dealsWeb).getLastLoadedUrl() != null, 5000));
        String dealsPage = AppRunner.pageText(dealsWeb);
        assertTrue(dealsPage, dealsPage.contains("在线预订") && dealsPage.contains("曼谷芭提雅6日游 全程四星"));
        deals.finish();
        runner.dropFinished();

        // The start-date row opens the price calendar, which marks the departure days with their price.
        AccountSteps.withText(detail, detail.getString(R.string.product_detail_look_all_start_time)).performClick();
        Activity calendar = runner.follow(5000);
        assertTrue(runner.path.toString(), calendar instanceof CalenderFilterActivity);
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(calendar).toString().contains("\n¥2599"), 10000));

        // A priced day, then the next step: the booking page of the product, its id given once.
        AppRunner.tap(pricedDay(calendar));
        AppRunner.tap(calendar.findViewById(R.id.next));
        Activity book = runner.follow(5000);
        String url = book.getIntent().getStringExtra("url");
        assertTrue(url, url.contains("/web/book?id=5003&calendarid="));
        WebView web = (WebView) book.findViewById(R.id.browser);
        assertTrue(runner.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
        String page = AppRunner.pageText(web);
        assertTrue(page, page.contains("预订：曼谷芭提雅6日游 全程四星"));
    }

    /** The favourite star: the title bar's one image besides back and share. */
    private static View favoriteStar(Activity detail) {
        TitleBar bar = (TitleBar) detail.findViewById(R.id.title_bar);
        View favorite = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof ImageView && child != bar.getLeftImageView() && child != bar.getRightImageView()) {
                favorite = child;
            }
        }
        return favorite;
    }

    /** The first day of the price calendar priced ¥2599. */
    private static CalendarCellView pricedDay(Activity calendar) {
        CalendarCellView day = null;
        for (CalendarCellView cell : PlanActivityTest.find(calendar.getWindow().getDecorView(), CalendarCellView.class)) {
            day = day == null && cell.getText().toString().contains("\n¥2599") ? cell : day;
        }
        return day;
    }

    /** A day picked, then the departure city tapped: the prices load again and the day is no longer picked, so 下一步 books nothing. */
    @Test
    public void tappingTheDepartureCityAfterPickingADayClearsTheDay() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "lily@example.com", "lily2016");
        // As CalenderFilterActivity.start(context, "5003", bookUrl) opens it.
        Activity calendar = runner.open(new Intent(AppRunner.app(), CalenderFilterActivity.class).putExtra("id", "5003"));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(calendar).toString().contains("\n¥2599"), 10000));
        AppRunner.tap(pricedDay(calendar));
        TextView price = (TextView) calendar.findViewById(R.id.price);
        assertTrue(price.getText().toString(), price.getText().toString().contains("2599"));
        AppRunner.tap(AccountSteps.withText(calendar, "广州"));
        runner.settle(1000, 10000);
        assertEquals("", price.getText().toString());
        AppRunner.tap(calendar.findViewById(R.id.next));
        assertEquals(null, runner.follow(2000));
    }

    /** The favourite star tapped: the deal says it was added (or, if it was a favourite, removed). */
    @Test
    public void tappingTheFavouriteStarConfirmsIt() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        // Another member than the favouriting job's, whose favourites that job reads.
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        Activity detail = runner.open(new Intent(AppRunner.app(), NewProductDetailActivity.class)
                .putExtra("id", "5003").putExtra("type", NewProductDetailActivity.TYPE_PRODUCT));
        runner.settle(1000, 10000);
        favoriteStar(detail).performClick();
        runner.settle(500, 5000);
        String toast = AccountSteps.lastToast();
        assertTrue(toast, toast.equals(detail.getString(R.string.add_favorite_success))
                || toast.equals(detail.getString(R.string.remove_favorite_success)));
    }

    /** A finger on the title bar's share image opens the deal's share panel. */
    @Test
    public void shareImageOpensTheSharePanel() {
        AppRunner runner = new AppRunner();
        final Activity detail = runner.open(new Intent(AppRunner.app(), NewProductDetailActivity.class)
                .putExtra("id", "5003").putExtra("type", NewProductDetailActivity.TYPE_PRODUCT));
        assertTrue(runner.waitFor(() -> AppRunner.shows(detail, "曼谷芭提雅6日游 全程四星"), 10000));
        assertFalse(AppRunner.shows(detail, "朋友圈"));
        AppRunner.tap(((TitleBar) detail.findViewById(R.id.title_bar)).getRightImageView());
        assertTrue(runner.waitFor(() -> AppRunner.shows(detail, "朋友圈", "QQ空间"), 5000));
    }
}
