package com.ixrivel.tehui.push;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixrivel.travel.AppRunner;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A pushed deal-lines message opens the lines it names. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void pushedLinesAreShown() {
        AppRunner runner = new AppRunner();
        // The intent PushMessageHandlerImpl builds for a TYPE_TEHUI_LINES push of push 1.
        Activity push = runner.open(new Intent(AppRunner.app(), PushMessageActivity.class).putExtra("id", 1));
        List<String> texts = runner.settle(1000, 10000);
        assertTrue(texts.toString(), texts.contains("东京5日自由行 含往返机票+酒店"));
    }
}
