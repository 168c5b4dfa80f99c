/*
 * Checks against the backend started once for the class that a POI added as a favourite shows in
 * the member's favourites list and is gone once removed. Each request goes through send, which
 * fails the test unless the reply's code is 0. listed then searches the returned list by poiId.
 */
package com.ixrivel.travel.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.account.AccountSteps;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteRequestsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    private static JSONObject send(RequestWrapper req) throws Exception {
        JSONObject root = new JSONObject(App.http.newCall(req.request).execute().body().string());
        // The whole reply is the failure message, so a refused request shows the server's answer.
        assertEquals(root.toString(), 0, root.getInt("code"));
        return root;
    }

    private static boolean listed(String token, int poiId) throws Exception {
        // Only the list in this one reply is searched; a favourite missing from it reads as not
        // listed.
        JSONArray list = send(HTTP.obtainMyFavorites(token, 1, 0, "yp_poi")).getJSONObject("data").getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getInt("poiId") == poiId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void favouriteAddedIsListedAndGoesWhenRemoved() throws Exception {
        AccountSteps.login(new AppRunner(), "newbie@example.com", "hello123");
        String token = App.SELF.getToken();
        // Checked before adding, so the true that follows can only come from this add.
        assertFalse(listed(token, 1002));
        send(HTTP.addFavorite("1002", "yp_poi", token));
        assertTrue(listed(token, 1002));
        send(HTTP.removeFavorite("1002", "yp_poi", token));
        assertFalse(listed(token, 1002));
    }
}
