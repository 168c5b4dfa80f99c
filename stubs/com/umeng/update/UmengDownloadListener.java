/*
 * Stand-in for the Umeng update SDK (com.umeng.update), an app-store check against the vendor's
 * server, which cannot be reached here: the download listener the app implements.
 */
package com.umeng.update;

public interface UmengDownloadListener {

    void OnDownloadStart();

    void OnDownloadUpdate(int progress);

    void OnDownloadEnd(int result, String file);
}
