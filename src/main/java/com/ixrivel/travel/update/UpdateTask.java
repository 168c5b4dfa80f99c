/*
 * Background thread that installs an update APK kept at a fixed path in the cache directory. It
 * first installs a cached file whose SHA-1 digest matches bean.md5; otherwise it downloads the
 * file, checks it again and installs it. Progress goes out as local broadcasts with a percent
 * extra: 0 to 99 while downloading, 100 when done and -1 on failure. At the end of a download
 * attempt it clears App.getApp().updateApkTask so a new task can be started.
 */
package com.ixrivel.travel.update;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.ixrivel.travel.App;

import elmevan.system.ELog;
import elmevan.util.FileTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateTask extends Thread {

    /**
     * The action that UpdateController's receiver listens for; only code in this package can
     * reference it.
     */
    static final String BROADCAST_UPLOAD_APK = "com.ixrivel.travel.BROADCAST_UPLOAD_APK";
    private static final int BUFFER_SIZE = 2048;
    private final UpdateBean bean;

    UpdateTask(UpdateBean bean) {
        this.bean = bean;
    }

    @Override
    public void run() {
        try {
            // Any error in this first check falls through to a fresh download.
            if (checkApk()) {
                installApk();
                // This early return leaves updateApkTask set, but startDownload also checks
                // isAlive, so a finished task is still replaced.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            downloadApk();
            if (checkApk()) {
                installApk();
            } else {
                // A download whose digest does not match goes to the catch below like any other
                // failure.
                throw new RuntimeException("download apk sha1 not match : " + bean.md5);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // tells the dialog, so that the download can be tried again
            Intent intent = new Intent(BROADCAST_UPLOAD_APK);
            intent.putExtra("percent", -1);
            App.broadcast.sendBroadcast(intent);
        }
        // Runs after both success and failure, so another download can be started.
        App.getApp().updateApkTask = null;
    }

    private void installApk() {
        try {
            ELog.i("start install apk : " + getTmpFile() + " apk exist ? "
                    + new File(getTmpFile()).exists());
            // the installer reads it by its path: readable, not writable, by other apps
            String command = "chmod 644 " + getTmpFile();
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The intent is started from the application context, not an activity, which needs a
            // new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + getTmpFile()),
                    "application/vnd.android.package-archive");
            //通知Activity开始安装
            App.getApp().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ELog.i("安装出错");
        }
    }

    /**
     * 检查签名是否正确
     */
    private boolean checkApk() {
        // A missing file, an empty digest or any exception all give false.
        boolean ret = false;
        try {
            String sha1 = FileTools.sha1(new File(getTmpFile()));
            ELog.i("检查签名 ： " + sha1 + " - " + bean.md5);
            if (!TextUtils.isEmpty(sha1) && sha1.equals(bean.md5)) {
                ret = true;
            }
        } catch (Exception ignore) {
        }
        return ret;
    }

    private void downloadApk() throws IOException {
        ELog.i("start download " + bean.url);
        String url = bean.url;
        HttpURLConnection connection = (HttpURLConnection)NBSInstrumentation.openConnection(new URL(
                url).openConnection());
        connection.connect();
        int responseCode = connection.getResponseCode();
        // Any status outside 200 to 299 aborts before the cache file is touched.
        if (responseCode < 200 || responseCode >= 300) {
            throw new RuntimeException("download apk exception . responseCode : " + responseCode);
        }
        // getContentLength returns -1 when the length is unknown; the quotient is then negative,
        // so only the final 100 broadcast is sent.
        int total = connection.getContentLength();
        ELog.i(" download total : " + total);
        int size = 0;
        File tmpFile = new File(getTmpFile());
        File tmpPath = tmpFile.getParentFile();
        // The directory is created only when missing, and failing to create it aborts the
        // download.
        if (!tmpPath.exists() && !tmpPath.mkdirs()) {
            throw new RuntimeException("create directory " + tmpPath.getAbsolutePath() + " error!");
        }
        final InputStream is = connection.getInputStream();
        try {
        // FileOutputStream truncates any earlier, partial or mismatched file at this path.
        final OutputStream os = new FileOutputStream(tmpFile);
        try {
        byte[] bytes = new byte[BUFFER_SIZE];
        int percent = 0;
        while (true) {
            int count = is.read(bytes, 0, BUFFER_SIZE);
            if (count == -1) {
                break;
            }
            size += count;
            os.write(bytes, 0, count);
            // long arithmetic so that files over ~21 MB do not overflow
            if (size * 100L / total > percent + 1) {
                percent = (int)(size * 100L / total);
                ELog.i("download " + percent + "%");
                Intent intent = new Intent(BROADCAST_UPLOAD_APK);
                intent.putExtra("percent", percent);
                App.broadcast.sendBroadcast(intent);
            }
        }
        } finally {
        // The streams are closed in nested finally blocks, so a failed read still releases the
        // file and the connection.
        os.close();
        }
        } finally {
        is.close();
        connection.disconnect();
        }
        // Sent only when the loop ends without an exception, after the file has been closed.
        Intent intent = new Intent(BROADCAST_UPLOAD_APK);
        intent.putExtra("percent", 100);
        App.broadcast.sendBroadcast(intent);
    }

    /** In the app's own cache, not a folder of it, which the installer could not pass through. */
    private static String getTmpFile() {
        // The download, the digest check and the install all use this one path.
        return App.getApp().getCacheDir() + "/trip.apk";
    }

}
