package com.ixrivel.travel.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.summary.exchangerate.ExchangeRateCurrencyListActivity;
import com.ixrivel.travel.summary.exchangerate.ExchangeRateNewActivity;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An amount typed converts with the server's rate (20.61 yen, 4.53 baht to the yuan). */
@RunWith(RobolectricTestRunner.class)
public class ExchangeRateTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /** The destination menu's screen: yen typed gives yuan; an empty amount counts as 0. */
    @Test
    public void destinationScreenConvertsTheAmountTyped() {
        Activity screen = openDestinationScreen();
        assertEquals("JPY", ((TextView) screen.findViewById(R.id.source_label)).getText().toString());
        assertEquals("人民币", ((TextView) screen.findViewById(R.id.result_label)).getText().toString());

        EditText source = (EditText) screen.findViewById(R.id.source);
        TextView result = (TextView) screen.findViewById(R.id.result);
        source.setText("2061");
        assertEquals("100.00", result.getText().toString());
        source.setText("");
        assertEquals("0.00", result.getText().toString());
    }

    /** On a phone whose decimals take a comma: ".5" is half a yen, and a swap turns the result into the amount. */
    @Test
    public void destinationScreenSwapsOnADecimalCommaPhone() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity screen = openDestinationScreen();
            EditText source = (EditText) screen.findViewById(R.id.source);
            TextView result = (TextView) screen.findViewById(R.id.result);
            source.setText(".5");
            assertEquals("0.02", result.getText().toString());
            source.setText("2061");
            screen.findViewById(R.id.swap).performClick();
            assertEquals("100.00", source.getText().toString());
            assertEquals("2061", result.getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Opens the destination menu's exchange rate screen and waits for the yen rate. */
    private static Activity openDestinationScreen() {
        AppRunner runner = new AppRunner();
        Bundle bundle = new Bundle();
        bundle.putInt("id", 1);
        Activity screen = runner.open(new Intent(AppRunner.app(), FragmentWrapperActivity.class)
                .putExtra("fragment", ExchangeRateFragment.class.getName()).putExtra("bundle", bundle));
        TextView current = (TextView) screen.findViewById(R.id.current);
        assertTrue(runner.waitFor(() -> current.getText().toString().contains("20.61"), 10000));
        return screen;
    }

    /** The tools screen: nothing typed shows the default 100; keys typed convert into every row. */
    @Test
    public void toolsScreenConvertsBetweenFourCurrencies() {
        AppRunner runner = new AppRunner();
        Activity screen = runner.open(new Intent(AppRunner.app(), ExchangeRateNewActivity.class));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(screen).contains("泰铢"), 10000));
        // Yen is selected: 100 yen is 100 / 20.61 * 4.53 baht.
        assertTrue(AppRunner.visibleTexts(screen).toString(), AppRunner.visibleTexts(screen).contains("21.98"));

        ViewGroup panel = (ViewGroup) screen.findViewById(R.id.panel);
        for (String key : new String[] {"2", "0", "6", "1"}) {
            key(panel, key).performClick();
        }
        assertTrue(AppRunner.visibleTexts(screen).contains("2061"));
        assertTrue(AppRunner.visibleTexts(screen).contains("453"));

        // Clearing the amount (a long press on backspace) brings the default back.
        panel.getChildAt(14).performLongClick();
        assertTrue(AppRunner.visibleTexts(screen).toString(), AppRunner.visibleTexts(screen).contains("21.98"));
    }

    /** A row slid open by a finger shows its 更换 on the screen, and a finger on it picks another currency. */
    @Test
    public void aRowSlidOpenChangesItsCurrency() {
        AppRunner runner = new AppRunner();
        Activity screen = runner.open(new Intent(AppRunner.app(), ExchangeRateNewActivity.class));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(screen).contains("泰铢"), 10000));
        View row = ((ViewGroup) screen.findViewById(R.id.container)).getChildAt(1);
        int open = row.getResources().getDimensionPixelSize(R.dimen.exchange_rate_current_view_slide_btn_width);
        AppRunner.swipe(row, -open);
        assertTrue(runner.drawnUntil(row.getRootView(), () -> row.getScrollX() == open));
        AppRunner.tap(row.findViewById(R.id.layout_slide));
        assertTrue(runner.follow(5000) instanceof ExchangeRateCurrencyListActivity);
    }

    private static View key(ViewGroup panel, String text) {
        for (int i = 0; i < panel.getChildCount(); i++) {
            View child = panel.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("No key " + text);
    }
}
