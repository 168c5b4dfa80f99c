package com.ixrivel.travel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixrivel.travel.account.center.MoreSettingFragment;
import com.ixrivel.travel.rn.module.NavigatorModule;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The generic host shows the fragment its "fragment" extra names. */
@RunWith(RobolectricTestRunner.class)
public class FragmentWrapperActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void hostsTheNamedFragment() {
        AppRunner runner = new AppRunner();
        runner.open(new Intent(AppRunner.app(), MainActivity.class));
        AppRunner.step();
        // The React bridge's "setting" route opens the settings fragment in the wrapper.
        App.getApp().reactInstanceManager.getCurrentReactContext().getNativeModule(NavigatorModule.class)
                .route("setting", null);
        Activity wrapper = runner.follow(5000);
        assertTrue(wrapper instanceof FragmentWrapperActivity);
        assertTrue(wrapper.getFragmentManager().findFragmentById(R.id.container) instanceof MoreSettingFragment);
    }
}
