package com.ixrivel.travel.http;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrivel.backstage.BackstageManager;
import com.ixrivel.backstage.BackstageTask;
import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stored background requests are replayed until the server takes them, or given up after the limit. */
@RunWith(RobolectricTestRunner.class)
public class RetryTaskTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /** A request the server answers with an error code counts as failed, so it is dropped on the sixth failure. */
    @Test
    public void aRequestTheServerRefusesIsDroppedAfterTheLimit() {
        new AppRunner();
        App.SELF = null;   // nobody logged in, so the stored token is sent as it is
        // The table of this version's stored tasks, which the app's database helper no longer makes.
        App.DB.getWritableDatabase().execSQL(BackstageTask.createTable());
        BackstageTask task = new BackstageManager().addRetryHttpRequest(HTTP.addFavorite("1002", "yp_poi", "expired"));
        for (int i = 0; i < 6; i++) {
            assertTrue(BackstageTask.contains(task.getId(), App.DB));
            new RetryTask().run();   // as BackstageManager runs it, a new one each time
        }
        assertFalse(BackstageTask.contains(task.getId(), App.DB));
    }
}
