/*
 * Drives the journey screens under Robolectric, against a backend server started once for the
 * class and shared by every test. An AppRunner opens activities, follows the one each tap starts,
 * drops finished ones and polls conditions with time limits. The tests cover editing a journey's
 * POIs, saving it under a title and departure day, reopening it, downloading it, searching for and
 * adding POIs, and listing, modifying or deleting saved journeys. Static helpers at the end search
 * view trees, read their texts and tap list rows, and the map checks borrow JourneyMapMarkerTest's
 * marker helpers.
 */
package com.ixrivel.travel.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.account.center.customization.CustomizationJourneyActivity;
import com.ixrivel.travel.account.center.journey.MyJourneyActivity;
import com.ixrivel.travel.account.center.journey.SettingDialog;
import com.ixrivel.travel.destination.City;
import com.ixrivel.travel.download.DownloadService;
import com.ixrivel.travel.download.DownloadTask;
import com.ixrivel.travel.download.JourneyDownloadTask;
import com.ixrivel.travel.journey.detail.dmap.JourneyDetailMapActivity;
import com.ixrivel.travel.journey.edit.EditJourneyActivity;
import com.ixrivel.travel.journey.edit.EditJourneySaveActivity;
import com.ixrivel.travel.journey.edit.addpoi.JourneyEditAddPoiActivity;
import com.ixrivel.travel.journey.edit.addpoi.JourneyEditAddPoiSearchPoiActivity;
import com.ixrivel.travel.journey.edit.addpoi.model.PoiAddBean;
import com.ixrivel.travel.journey.edit.addpoi.widget.PoiTextView;
import com.ixrivel.travel.journey.edit.city.add.AddCitiesActivity;
import com.ixrivel.travel.journey.edit.model.PoiBeanInterface;
import com.ixrivel.travel.journey.edit.poi.EditPoiItemView;
import com.ixrivel.travel.journey.edit.poi.add.AddPoi;
import com.ixrivel.travel.journey.edit.poi.add.AddPoisActivity;
import com.ixrivel.travel.map.JourneyMapActivity;
import com.ixrivel.travel.server.BackendServer;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import elmevan.system.PhoneInfoTest;
import elmevan.util.FileTools;
import elmevan.widget.panel.ConfirmPanelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A journey edited (a POI removed, one added, the departure day set) and saved is the
 * user's own, and shows the change when opened again; being the user's own, it can be downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyEditTest {

    /**
     * Set once in startServer and read by tests that register accounts or build download URLs, so
     * every test here talks to the same server.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @Test
    public void anEditedJourneyIsSavedAndShowsTheChange() throws Exception {
        AppRunner runner = new AppRunner();
        AccountSteps.login(runner, "xiaoming@example.com", "123456");

        // the journey's map, then its editor
        final Activity map = runner.open(new Intent(AppRunner.app(), JourneyMapActivity.class).putExtra("id", "4001").putExtra("type", 0));
        // texts(Activity) gives a list, so toString() is used to match a substring inside any
        // entry rather than a whole entry.
        assertTrue(runner.waitFor(() -> texts(map).toString().contains("浅草寺"), 10000));
        AppRunner.tap(map.findViewById(R.id.edit));
        // follow returns the activity the tap started, waiting up to 5000 ms for it.
        final Activity editor = runner.follow(5000);
        assertTrue(editor instanceof EditJourneyActivity);
        // The bottom bar turning visible is taken as the sign that the editor has its journey, and
        // the last toast is the failure message if it never does.
        assertTrue(AccountSteps.lastToast(), runner.waitFor(() -> editor.findViewById(R.id.bottom_bar).getVisibility() == View.VISIBLE, 10000));

        // day 1: 浅草寺 removed, 银座 added
        ((View) editor.findViewById(R.id.edit_poi).getParent()).performClick();
        AppRunner.step();
        // Day 1 starts with two POIs, 浅草寺 then 东京塔; after the removal and addition below it holds
        // 东京塔 then 银座, as the marker check at the end asserts.
        List<EditPoiItemView> rows = find(editor.getWindow().getDecorView(), EditPoiItemView.class);
        assertEquals(2, rows.size());
        // The first row is 浅草寺, and its long press lays a confirm panel over the page.
        rows.get(0).performLongClick();
        AppRunner.step();
        // a finger on 确定 of the layer laid over the page
        AppRunner.tap(find(editor.getWindow().getDecorView(), ConfirmPanelView.class).get(0).getOkButton());
        assertFalse(texts(editor).toString().contains("浅草寺"));
        ((View) AccountSteps.withText(editor, editor.getString(R.string.edit_journey_add_poi)).getParent()).performClick();
        final Activity add = runner.follow(5000);
        assertTrue(add instanceof AddPoisActivity);
        final ListView list = (ListView) add.findViewById(R.id.list);
        // position() reads the adapter's items, so the wait ends as soon as the list's data holds
        // 银座, whether or not its row is laid out.
        assertTrue(runner.waitFor(() -> position(list, "银座") >= 0, 10000));
        list.performItemClick(null, position(list, "银座"), 0);
        AccountSteps.withText(add, add.getString(R.string.ok)).performClick();
        // The add screen finished after OK, and dropping it makes the editor the runner's current
        // screen again.
        runner.dropFinished();
        // The texts themselves are the failure message, to show what the editor held instead.
        assertTrue(texts(editor).toString(), texts(editor).toString().contains("银座"));

        // saved under a title, departing on the 10th of next month
        editor.findViewById(R.id.ok).performClick();
        final Activity save = runner.follow(5000);
        assertTrue(save instanceof EditJourneySaveActivity);
        ((TextView) save.findViewById(R.id.input1)).setText("我的东京之旅");
        save.findViewById(R.id.start).performClick();
        AppRunner.step();
        MaterialCalendarView calendar = find(save.getWindow().getDecorView(), MaterialCalendarView.class).get(0);
        // Moves the calendar to next month before a day is picked.
        calendar.goToNext();
        AppRunner.step();
        // Adjacent months' days can also read "10", so only an enabled day is clicked, and the
        // loop stops at the first one.
        for (TextView day : find(calendar, TextView.class)) {
            if ("10".equals(day.getText().toString()) && day.isEnabled()) {
                day.performClick();
                break;
            }
        }
        String start = ((TextView) save.findViewById(R.id.start)).getText().toString();
        // The start field is expected in the form yyyy年M月d日, so a picked 10th ends in "10日".
        assertTrue(start, start.endsWith("10日"));
        save.findViewById(R.id.ok).performClick();
        // A longer wait than other follows, since saving goes through the server before the next
        // screen opens.
        Activity mine = runner.follow(10000);
        assertTrue(mine instanceof CustomizationJourneyActivity);

        // opened again from my customised journeys: 银座 instead of 浅草寺 on day 1
        assertTrue(runner.waitFor(() -> texts(mine).contains("我的东京之旅"), 10000));
        clickRow(mine, "我的东京之旅");
        final Activity detail = runner.follow(5000);
        // This is the JourneyDetailActivity of this package, which differs from the
        // detail.JourneyDetailActivity opened below.
        assertTrue(detail instanceof JourneyDetailActivity);
        assertTrue(runner.waitFor(() -> texts(detail).contains("我的东京之旅"), 10000));
        detail.findViewById(R.id.look).performClick();
        final Activity reopened = runner.follow(5000);
        assertTrue(runner.waitFor(() -> texts(reopened).toString().contains("银座"), 10000));
        assertFalse(texts(reopened).toString().contains("浅草寺"));

        // the newer journey page shows the departure day to its owner
        String expected = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy年M月d日").parse(start, new ParsePosition(0)));
        // The saved journey's id, taken from the detail screen, names the page, the download
        // folder and the map opened below.
        String id = detail.getIntent().getStringExtra("id");
        final Activity page = runner.open(new Intent(AppRunner.app(), com.ixrivel.travel.journey.detail.JourneyDetailActivity.class)
                .putExtra("id", id));
        assertTrue(texts(page).toString(), runner.waitFor(() -> texts(page).toString().contains(expected), 10000));

        // and, being the owner's, it is downloaded for use without a network
        page.findViewById(R.id.download).performClick();
        // A one-slot array lets the polling lambda hand the started service's intent out.
        final Intent[] started = new Intent[1];
        assertTrue(runner.waitFor(() -> (started[0] = Shadows.shadowOf(AppRunner.app()).getNextStartedService()) != null, 10000));
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and given the start command here.
        Robolectric.buildService(DownloadService.class, started[0]).create().startCommand(0, 1);
        // The unpacked package is looked for under a folder named "J" plus the journey id.
        final File info = new File(App.DOWNLOAD_PATH, "J" + id + "/lineInfo.json");
        assertTrue(runner.waitFor(() -> info.isFile(), 10000));
        // My journeys marks it downloaded
        final Activity journeys = runner.open(new Intent(AppRunner.app(), MyJourneyActivity.class));
        assertTrue(runner.waitFor(() -> texts(journeys).contains("已下载"), 10000));

        // on its map, day 1, each POI on its kind's picture: 东京塔 a sight (景点 10), 银座 a shop (购物 41)
        Activity onMap = runner.open(new Intent(AppRunner.app(), JourneyDetailMapActivity.class).putExtra("id", id));
        List<String> drawn = new ArrayList<String>();
        // Each marker's related object is the POI it stands for, and the markers come back in
        // overlay order, which the list below checks.
        for (Marker marker : JourneyMapMarkerTest.markers(runner, (MapView) onMap.findViewById(R.id.map))) {
            String name = ((PoiBeanInterface) marker.getRelatedObject()).getCnName();
            drawn.add(name);
            // drawnOn compares only the picture below the painted number, so a shop and a sight
            // with different numbers can still match their kind's icon.
            assertTrue(name, JourneyMapMarkerTest.drawnOn(marker, "银座".equals(name) ? R.drawable.icon_poi_shopping_map_medium
                    : R.drawable.icon_poi_scenic_map_medium));
        }
        // Checks both the set and the order of day 1's POIs after the edit.
        assertEquals(Arrays.asList("东京塔", "银座"), drawn);
    }

    @Test
    public void aPoiFoundBySearchIsAddedToTheDay() {
        AppRunner runner = new AppRunner();
        JourneyEditAddPoiActivity.Param param = new JourneyEditAddPoiActivity.Param();
        // One city, 东京 with id 101, in country 1 is the only area the search screen works within.
        param.cityIds = new int[]{101};
        param.cityNames = new String[]{"东京"};
        param.countryIds = new int[]{1};
        Activity add = runner.open(new Intent(AppRunner.app(), JourneyEditAddPoiActivity.class).putExtra("param", param));
        add.findViewById(R.id.search).performClick();
        final Activity search = runner.follow(5000);
        assertTrue(search instanceof JourneyEditAddPoiSearchPoiActivity);
        EditText edit = (EditText) search.findViewById(R.id.edit);
        edit.setText("塔");
        // Simulates the keyboard's search key, which starts the search.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Both names must appear as whole visible texts, so a search for "塔" is shown to return
        // more than one POI.
        assertTrue(runner.waitFor(() -> texts(search).contains("东京晴空塔") && texts(search).contains("东京塔"), 10000));
        for (PoiTextView row : find(search.getWindow().getDecorView(), PoiTextView.class)) {
            if ("东京塔".equals(((TextView) row.findViewById(R.id.text_name)).getText().toString())) {
                // Only the row named 东京塔 has its add button pressed.
                row.findViewById(R.id.btn_add).performClick();
            }
        }
        // Adding closes the search screen, which leaves the add screen on top.
        assertTrue(runner.dropFinished() == add);
        add.findViewById(R.id.ok).performClick();
        ArrayList<PoiAddBean> result = Shadows.shadowOf(add).getResultIntent().getParcelableArrayListExtra("result");
        // The single POI handed back is the one added from search, and its id is 1002.
        assertEquals(1, result.size());
        assertEquals(1002, result.get(0).getId());
    }

    /** Opened offline, the lists of cities and of POIs to add come once a search made online is cancelled. */
    @Test
    public void aSearchCancelledBeforeTheListLoadedShowsTheList() {
        AppRunner runner = new AppRunner();
        ConnectivityManager connectivity = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back once both screens have opened offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no network, both screens' first loads of their lists happen offline.
        PhoneInfoTest.setNetwork(connectivity, null);
        Activity cities = runner.open(new Intent(AppRunner.app(), AddCitiesActivity.class).putExtra("country_id", new int[]{1}));
        Activity pois = runner.open(new Intent(AppRunner.app(), AddPoisActivity.class)
                .putExtra("country_id", new int[]{1}).putExtra("city_id", new int[]{101}));
        // The network is restored so the searches below reach the server.
        PhoneInfoTest.setNetwork(connectivity, network);

        // "塔" must not list 银座, so 银座 showing later can only come from the full list that cancel
        // brings back.
        searchAndCancel(runner, pois, "塔", "银座");
        pois.finish();
        // Finishing the POI screen leaves the cities screen as the runner's current one.
        assertTrue(runner.dropFinished() == cities);
        searchAndCancel(runner, cities, "京", "大阪");
    }

    /** Searches the word on the screen, cancels once the search is answered, and waits for the list to hold the name. */
    static void searchAndCancel(AppRunner runner, final Activity screen, String word, final String listed) {
        EditText input = (EditText) screen.findViewById(R.id.input);
        input.setText(word);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for the search's requests to the server to finish, so the list checked next holds
        // the answer.
        assertTrue(runner.awaitRequests(10000));
        AppRunner.step();
        // The name must be absent from the search result, so its later appearance is due to the
        // cancel alone.
        assertFalse(lists(screen, listed));
        screen.findViewById(R.id.cancel).performClick();
        assertTrue(runner.waitFor(() -> lists(screen, listed), 10000));
    }

    /** Whether the screen's list holds the city or POI so named. */
    static boolean lists(Activity screen, String name) {
        ListView list = (ListView) screen.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // && binds tighter than ||, so each name check applies only to its own item type:
            // AddPoi for POI lists, City for city lists.
            if (item instanceof AddPoi && name.equals(((AddPoi) item).chineseName)
                    || item instanceof City && name.equals(((City) item).chineseName)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aSavedJourneyIsInMyJourneysToModifyOrDelete() {
        AppRunner runner = new AppRunner();
        // Cleared so that whatever an earlier test left in this static field does not carry into
        // the new account.
        App.SELF = null;
        // System.nanoTime() % 10000 appends 0 to 9999 to the name, giving a fresh account on the
        // shared server in most runs.
        AccountSteps.register(runner, server, "行者" + System.nanoTime() % 10000, "secret88");
        Activity editor = runner.open(new Intent(AppRunner.app(), EditJourneyActivity.class).putExtra("id", "4001"));
        // A copy of journey 4001 is saved under the title, and saveAs returns the screen shown
        // after saving.
        assertTrue(saveAs(runner, editor, "我的关西之旅") instanceof CustomizationJourneyActivity);

        // listed in My journeys at once, not downloaded
        Activity main = runner.open(new Intent(AppRunner.app(), MainActivity.class).putExtra("fragment", MainActivity.FRAGMENT_USER));
        main.findViewById(R.id.journey).performClick();
        final Activity mine = runner.follow(5000);
        assertTrue(mine instanceof MyJourneyActivity);
        assertTrue(runner.waitFor(() -> texts(mine).contains("我的关西之旅"), 10000));
        View row = (View) AccountSteps.withText(mine, "我的关西之旅").getParent();
        // A freshly saved journey has no download mark on its row.
        assertEquals(View.GONE, row.findViewById(R.id.download).getVisibility());

        // long pressed: modify opens the editor of the member's journey, delete takes it away
        row.performLongClick();
        ((SettingDialog) ShadowDialog.getLatestDialog()).getModifyView().performClick();
        Activity modify = runner.follow(5000);
        assertTrue(modify instanceof EditJourneyActivity);
        // The editor opened by modify carries type 1 in its intent.
        assertEquals(1, modify.getIntent().getIntExtra("type", 0));
        modify.finish();
        // Finished and dropped so the list is the current screen again before the next long press.
        runner.dropFinished();
        row.performLongClick();
        ((SettingDialog) ShadowDialog.getLatestDialog()).getDeleteView().performClick();
        assertTrue(runner.waitFor(() -> !texts(mine).contains("我的关西之旅"), 10000));
        mine.finish();
        runner.dropFinished();
        // The list is opened afresh after deletion, so the check below rests on the server's data,
        // not on the old list's rows.
        main.findViewById(R.id.journey).performClick();
        Activity again = runner.follow(5000);
        runner.settle(500, 5000);
        assertFalse(texts(again).contains("我的关西之旅"));
    }

    @Test
    public void aJourneyOfMyJourneysOpensAsTheMembersOwn() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.register(runner, server, "行者" + System.nanoTime() % 10000, "secret88");
        // An unedited copy of 4001 is saved, so its route still holds 浅草寺.
        saveAs(runner, runner.open(new Intent(AppRunner.app(), EditJourneyActivity.class).putExtra("id", "4001")), "我的关西之旅");
        final Activity mine = runner.open(new Intent(AppRunner.app(), MyJourneyActivity.class));
        assertTrue(runner.waitFor(() -> texts(mine).contains("我的关西之旅"), 10000));

        // a finger on the row: its route is the member's journey, not a designer's line
        AppRunner.tap(AccountSteps.withText(mine, "我的关西之旅"));
        final Activity detail = runner.follow(5000);
        assertTrue(runner.waitFor(() -> texts(detail).contains("我的关西之旅"), 10000));
        detail.findViewById(R.id.look).performClick();
        final Activity map = runner.follow(5000);
        // The map showing 浅草寺 shows the saved copy's route was loaded, and the last toast explains
        // a failure.
        assertTrue(AccountSteps.lastToast(), runner.waitFor(() -> texts(map).toString().contains("浅草寺"), 10000));
    }

    /** A downloaded package with an entry that cannot be unpacked ends in error, kept for another try, not as downloaded. */
    @Test
    public void aPackageThatCannotBeUnpackedIsNotDownloaded() throws Exception {
        // The runner is built for its setup of the app, which the download paths below rely on;
        // the object itself is not used.
        new AppRunner();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // A single entry, laid out as an unpacked journey's lineInfo.json for journey 9901.
        zip.putNextEntry(new ZipEntry("J9901/lineInfo.json"));
        zip.write("{\"id\":\"9901\"}".getBytes(StandardCharsets.UTF_8));
        zip.close();
        byte[] data = bytes.toByteArray();
        // the entry's packed data, just after its local header, is damaged
        data[30 + (data[26] & 0xff) + (data[28] & 0xff)] = (byte) 0xff;
        // Written where a fetched package is kept, under the journey's "J" name.
        File archive = new File(App.DOWNLOAD_PATH + "/temp", "J9901");
        archive.getParentFile().mkdirs();
        Files.write(archive.toPath(), data);

        JourneyDownloadTask task = new JourneyDownloadTask("9901", server.getUrl() + "/J9901.zip", "1",
                FileTools.sha1(archive), data.length, 0, null);
        task.targetState = DownloadTask.STATE_WAIT;
        // Runs the task on the test's thread, so its state is final when the asserts read it.
        task.run();
        assertEquals(DownloadTask.STATE_ERROR, task.state);
        assertTrue(archive.isFile());
    }

    /** Taps the row of a list of the activity that shows the text. */
    /** Once the editor has the journey: OK, a title on the save screen, saved; returns the screen shown next. */
    static Activity saveAs(AppRunner runner, Activity editor, String title) {
        // The bottom bar turning visible marks the editor as loaded, as in the first test.
        assertTrue(AccountSteps.lastToast(), runner.waitFor(() -> editor.findViewById(R.id.bottom_bar).getVisibility() == View.VISIBLE, 10000));
        editor.findViewById(R.id.ok).performClick();
        Activity save = runner.follow(5000);
        ((TextView) save.findViewById(R.id.input1)).setText(title);
        save.findViewById(R.id.ok).performClick();
        // Waits up to 10000 ms, since saving goes through the server.
        return runner.follow(10000);
    }

    /**
     * Only rows laid out as children of some ListView are searched, so the row must be on screen.
     * The first matching row is clicked through the list with its adapter position and id. If none
     * matches, an AssertionError names the text.
     */
    static void clickRow(Activity activity, String text) {
        for (ListView list : find(activity.getWindow().getDecorView(), ListView.class)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (texts(row).contains(text)) {
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    return;
                }
            }
        }
        throw new AssertionError("No row shows " + text);
    }

    /** The position of the POI named so in the list of POIs to add, or -1. */
    static int position(ListView list, String name) {
        // Items are compared by chineseName in the adapter, so rows not laid out still count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AddPoi && name.equals(((AddPoi) item).chineseName)) {
                return i;
            }
        }
        return -1;
    }

    static List<String> texts(Activity activity) {
        // Visible texts, one entry each: contains on the list matches whole texts, while
        // toString().contains matches substrings.
        return AppRunner.visibleTexts(activity);
    }

    static String texts(View view) {
        // Every TextView below the view is read, whether visible or not, with each text followed
        // by a newline.
        StringBuilder text = new StringBuilder();
        for (TextView t : find(view, TextView.class)) {
            text.append(t.getText()).append('\n');
        }
        return text.toString();
    }

    /**
     * Depth first, the view before its children, so matches come in layout order and the view
     * itself is included when it is of the type.
     */
    static <T> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
