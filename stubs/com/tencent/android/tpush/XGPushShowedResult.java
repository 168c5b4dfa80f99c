/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush): a push service whose servers cannot be
 * reached here. A shown notification, as XGPushBaseReceiver hands it over.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {

    private final String activity;
    private final String title;
    private final String content;

    XGPushShowedResult(String activity, String title, String content) {
        this.activity = activity;
        this.title = title;
        this.content = content;
    }

    public String getActivity() {
        return activity;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
