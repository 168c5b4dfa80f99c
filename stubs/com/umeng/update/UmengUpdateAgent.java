/*
 * Stand-in for the Umeng update SDK (com.umeng.update), an app-store check against the vendor's
 * server, which cannot be reached here. Every check answers "no update" (status 1) through the
 * listener, posted to the main thread as a finished network check would be; nothing is downloaded.
 */
package com.umeng.update;

import java.io.File;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    /** Status the listener receives when there is no newer version. */
    private static final int STATUS_NO_UPDATE = 1;
    /** Download result: failed. */
    private static final int DOWNLOAD_FAILED = 0;

    private static UmengUpdateListener updateListener;
    private static UmengDownloadListener downloadListener;

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
        downloadListener = listener;
    }

    public static void update(Context context) {
        final UmengUpdateListener listener = updateListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(STATUS_NO_UPDATE, null);
            }
        });
    }

    public static File downloadedFile(Context context, UpdateResponse response) {
        return null;
    }

    public static void startDownload(Context context, UpdateResponse response) {
        // There is no release to fetch.
        if (downloadListener != null) {
            downloadListener.OnDownloadEnd(DOWNLOAD_FAILED, null);
        }
    }

    public static void startInstall(Context context, File file) {
    }
}
