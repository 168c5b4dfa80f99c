package com.ixrivel.travel.destination;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.city.CityActivity;
import com.ixrivel.travel.country.CountryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Older versions' screens (issue 13): the country and city pages, the discovery tabs. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    private static void shows(Intent intent, String... texts) {
        AppRunner runner = new AppRunner();
        final Activity activity = runner.open(intent);
        assertTrue(AppRunner.visibleTexts(activity).toString(), runner.waitFor(() -> {
            String shown = AppRunner.visibleTexts(activity).toString();
            for (String text : texts) {
                if (!shown.contains(text)) {
                    return false;
                }
            }
            return true;
        }, 10000));
    }

    @Test
    public void countryAndItsCities() {
        shows(new Intent(AppRunner.app(), CountryActivity.class).putExtra("id", 1), "樱花、温泉与寿司，传统与现代交织的岛国。");
        shows(new Intent(AppRunner.app(), CityActivity.class).putExtra("id", 1), "东京");
    }

    @Test
    public void discoveryTabs() {
        shows(new Intent(AppRunner.app(), FragmentWrapperActivity.class)
                .putExtra("fragment", com.ixrivel.travel.index.DiscoveryFragment.class.getName()), "东京必去的十个地方");
        shows(new Intent(AppRunner.app(), FragmentWrapperActivity.class)
                .putExtra("fragment", com.ixrivel.travel.discovery.DiscoveryFragment.class.getName()), "推荐", "东京必去的十个地方");
        shows(new Intent(AppRunner.app(), FragmentWrapperActivity.class)
                .putExtra("fragment", com.ixrivel.travel.destination.index.IndexDestinationFragment.class.getName()), "热门目的地", "泰国");
    }
}
