package com.ixrivel.travel.shine;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.http.RequestWrapper;

import org.json.JSONObject;

/** What the shine tests share: the seed member they act as, and a look at what the server holds. */
final class ShineSteps {

    /** A seed member: follows members 2 and 3, who posted 7003 and 7004. */
    static final String ACCOUNT = "xiaoming@example.com";
    static final String PASSWORD = "123456";

    private ShineSteps() {
    }

    static void login(AppRunner runner) {
        if (App.SELF == null || !ACCOUNT.equals(App.SELF.account)) {
            App.SELF = null;
            AccountSteps.login(runner, ACCOUNT, PASSWORD);
        }
    }

    /** The data of the server's answer to a request, read as the app reads it. */
    static JSONObject data(RequestWrapper request) throws Exception {
        JSONObject root = new JSONObject(App.http.newCall(request.request).execute().body().string());
        return root.getJSONObject("data");
    }
}
