/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush): a push service whose servers cannot be
 * reached here. A notification click, as XGPushBaseReceiver hands it over.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private final String activityName;
    private final String title;
    private final String content;

    XGPushClickedResult(String activityName, String title, String content) {
        this.activityName = activityName;
        this.title = title;
        this.content = content;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
