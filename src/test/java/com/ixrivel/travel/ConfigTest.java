package com.ixrivel.travel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigTest {

    @Before
    public void setUp() {
        com.ixrivel.travel.Config.initialize(RuntimeEnvironment.getApplication(), "ixrivel_travel");
        com.ixrivel.travel.Config.clear();
    }

    @Test
    public void chosenCityIsStoredAsThreeParts() {
        assertNull(com.ixrivel.travel.Config.getUserChooseCityData());
        com.ixrivel.travel.Config.setUserChooseCityData("12", "3", "Paris");
        assertArrayEquals(new String[] {"12", "3", "Paris"}, com.ixrivel.travel.Config.getUserChooseCityData());
    }

    @Test
    public void defaultsBeforeAnythingIsSaved() {
        assertTrue(com.ixrivel.travel.Config.isOverseas());
        assertEquals("", com.ixrivel.travel.Config.getExchangeRateSetting());
        com.ixrivel.travel.Config.setIsOverseas(false);
        assertEquals(false, com.ixrivel.travel.Config.isOverseas());
    }
}
