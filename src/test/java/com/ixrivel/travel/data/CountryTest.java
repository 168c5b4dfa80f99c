package com.ixrivel.travel.data;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The guide reads its countries from JSON and hands them to the next screen in a Parcel: the id
 * falls back to "cid", and the names and the topic list come through the Parcel unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryTest {

    @Test
    public void countryFromTheGuideListSurvivesTheParcel() throws Exception {
        Country country = new Country(new JSONObject("{\"cid\":\"12\",\"cnName\":\"日本\",\"enName\":\"Japan\","
                + "\"picPath\":\"http://127.0.0.1/jp.jpg\",\"topic\":[{\"id\":5,\"value\":\"京都赏樱\"}]}"));
        assertEquals(12, country.getId());
        assertEquals("http://127.0.0.1/jp.jpg", country.getCoverUrl());

        Parcel parcel = Parcel.obtain();
        country.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Country copy = Country.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(12, copy.getId());
        assertEquals("日本", copy.getChineseName());
        assertEquals("Japan", copy.getEnglishName());
        assertEquals(1, copy.getTopics().size());
        assertEquals(5, copy.getTopics().get(0).id);
        assertEquals("京都赏樱", copy.getTopics().get(0).name);
    }
}
