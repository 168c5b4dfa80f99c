/*
 * Opens the travel tools screen and clicks its exchange-rate entry, then its translation entry.
 * After each click it checks that the first intent the runner reports as started names the
 * expected activity class. The backend is started once for the class, although this test sends no
 * request of its own.
 */
package com.ixrivel.travel.account.center;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.summary.exchangerate.ExchangeRateNewActivity;
import com.ixrivel.travel.summary.translate.TranslationActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The travel tools of the user tab open the exchange rate and the translation. */
@RunWith(RobolectricTestRunner.class)
public class TravelToolsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void toolsOpenExchangeRateAndTranslation() {
        AppRunner runner = new AppRunner();
        Activity tools = runner.open(new Intent(AppRunner.app(), TravelToolsActivity.class));
        tools.findViewById(R.id.exchange_rate).performClick();
        // Element 0 is read, so the click must have started at least one activity within 5000 ms,
        // or get throws.
        List<Intent> started = runner.awaitStarted(5000);
        assertEquals(ExchangeRateNewActivity.class.getName(), started.get(0).getComponent().getClassName());
        tools.findViewById(R.id.translation).performClick();
        started = runner.awaitStarted(5000);
        assertEquals(TranslationActivity.class.getName(), started.get(0).getComponent().getClassName());
    }
}
