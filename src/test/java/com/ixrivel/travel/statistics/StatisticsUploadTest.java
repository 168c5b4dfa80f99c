/*
 * Checks that statistics events reach the server. Opening the exchange rate screen queues an open
 * event, and a home-near event built by the backstage statistics builder is added directly. Once
 * the statistics executor has finished its queue, the test polls the server's statistics rows for
 * both events.
 */
package com.ixrivel.travel.statistics;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.server.BackendServer;
import com.ixrivel.travel.summary.exchangerate.ExchangeRateNewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The events screens queue (a screen opened, and an old-version event built by the
 * backstage manager's builder) reach the server's statistics batch.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsUploadTest {

    /**
     * Kept from startServer so that received can read the rows the server stored.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @Test
    public void queuedEventsReachTheBatch() {
        AppRunner runner = new AppRunner();
        runner.open(new Intent(AppRunner.app(), ExchangeRateNewActivity.class));
        App.backstage.addStatistics(App.backstage.statistics.homeNear(AppRunner.app()));
        // Blocks until the statistics executor has run what was queued, before the server's rows
        // are polled.
        App.backstage.await(StatisticsBackstageExecutor.class.getName());
        // Both events must arrive within 15 s; view types are stored with the a2. prefix.
        assertTrue(runner.waitFor(() -> received("a2.ExchangeRateNewActivity", "open")
                && received("a2.home", "near"), 15000));
    }

    private static boolean received(String viewType, String type) {
        // The type is matched as a substring of the data text, e.g. "type":"open", so data must be
        // a string holding exactly that key and spacing.
        for (JsonObject event : server.getRows("statistics")) {
            if (viewType.equals(event.get("viewType").getAsString())
                    && event.get("data").getAsString().contains("\"type\":\"" + type + "\"")) {
                return true;
            }
        }
        return false;
    }
}
