package com.ixrivel.tehui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.ixrivel.tehui.list.ObtainFilterParamsTask;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.util.CacheUtil;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** What a user does on the deal screens, for the tests of this area. */
public final class DealSteps {

    private DealSteps() {
    }

    /**
     * Scrolls a list from top to bottom as a user would, and returns every text shown on the
     * screen on the way.
     */
    public static List<String> scrollTexts(AppRunner runner, Activity activity, ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            AppRunner.step();
            for (String text : AppRunner.visibleTexts(activity)) {
                if (!texts.contains(text)) {
                    texts.add(text);
                }
            }
        }
        return texts;
    }

    /** Taps the row of a list that shows this text, as a finger on it would. */
    public static void tapRow(Activity activity, String text) {
        View view = AccountSteps.withText(activity, text);
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The deal filters the splash loads (ObtainFilterParamsTask), waited for until cached. */
    public static void loadFilters(AppRunner runner) {
        new ObtainFilterParamsTask().start();
        assertTrue(runner.waitFor(() -> !TextUtils.isEmpty(
                CacheUtil.getCacheData(CacheUtil.CacheType.CACHE_FILTER_CONDITION)), 10000));
    }
}
