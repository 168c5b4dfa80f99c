/*
 * Checks the schema and the member record of App.DB. It lists the tables from sqlite_master and
 * requires Cache.TABLE plus five named tables. It then follows the "self" cache row through a
 * login and a logout made on screen. The row is absent before the login and holds the member's
 * JSON with a fresh timestamp after it. After the logout it is gone again.
 */
package elmevan.system.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.data.TravelDatabaseHelper;
import com.ixrivel.travel.data.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's database: App.init opens a TravelDatabaseHelper, which creates the cache table of
 * DatabaseHelper and the app's own tables; the login screen keeps the signed-in member in it.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void appDatabaseHoldsItsTablesAndTheSignedInMember() throws Exception {
        assertTrue(App.DB instanceof TravelDatabaseHelper);
        SQLiteDatabase db = App.DB.getReadableDatabase();
        // The schema version must be 7 exactly, so a change to the helper's version breaks this
        // line.
        assertEquals(7, db.getVersion());
        assertTrue(db.getPath().endsWith("travel"));
        List<String> tables = new ArrayList<String>();
        // sqlite_master holds one row per schema object; binding "table" as the type leaves out
        // indexes, views and triggers.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        for (String table : new String[]{Cache.TABLE, "res_places", "hsz_backstage", "jdls", "DraftDb", "offline"}) {
            // The message carries the whole table list, so a failure shows what exists instead of
            // the missing name alone.
            assertTrue(table + " in " + tables, tables.contains(table));
        }

        // Logging in on the login screen keeps the member's record under "self"; logging out drops it.
        AppRunner runner = new AppRunner();
        // Clears the member held in memory, so the test can show that no "self" row is left over
        // before logging in.
        App.SELF = null;
        assertNull(Cache.findById("self", App.DB));
        AccountSteps.login(runner, "newbie@example.com", "hello123");
        Cache self = Cache.findById("self", App.DB);
        // The cached content is the member's JSON, and rebuilding a User from it proves that the
        // row holds a complete record.
        User kept = new User(new JSONObject(self.getContent()));
        assertEquals("newbie@example.com", kept.account);
        assertEquals(App.SELF.getToken(), kept.getToken());
        // Timestamps are in milliseconds, so the row must have been written within the last
        // minute.
        assertTrue(System.currentTimeMillis() - self.getTimestamp() < 60000);
        AccountSteps.logout(runner);
        assertNull(Cache.findById("self", App.DB));
    }
}
