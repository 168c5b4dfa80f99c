/*
 * Reports the inviter code packaged inside the installed APK to the server once per distinct code,
 * on its own background thread. run reads the code from the APK's META-INF entries and compares it
 * with the last code stored in default SharedPreferences. Only when they differ does it send the
 * invite request synchronously. The code is stored only after a successful response, so a failed
 * send is retried on the next checkAndSendInviter call.
 */
package com.ixrivel.travel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.squareup.okhttp.Response;
import com.ixrivel.travel.App;
import com.ixrivel.travel.http.HTTP;

import elmevan.http.RequestParams;
import elmevan.system.ELog;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class InviteUtil extends Thread {

    private static final String INVITER_PREX = "userkey";

    private static final String INVITER_KEY_SENDED = "INVITER_KEY_SENDED";

    private String inviter;

    private Context context;

    private InviteUtil(Context context) {
        this.context = context;
    }

    /**
     * Each call starts a new thread, so the blocking execute call in run stays off the caller's
     * thread.
     */
    public static void checkAndSendInviter(Context context) {
        ELog.i("checkAndSendInviter");
        new InviteUtil(context).start();
    }

    @Override
    public void run() {
        try {
            inviter = getInviter(context);
            ELog.i("inviter:" + inviter);
            if (!TextUtils.isEmpty(inviter)) {
                String lastSend = getInviterSendedBySharedPreferences(context);
                if (!inviter.equals(lastSend)) {
                    RequestParams req = HTTP.obtainInviteRedirect(inviter);
                    if (req != null) {
                        // execute blocks until the server replies. An IOException goes to the
                        // catch and leaves the stored code unchanged.
                        Response r = App.http.newCall(req.toRequestBuilder().build()).execute();
                        if (r.isSuccessful()) {
                            saveInviterSendDoneBySharedPreferences(context, inviter);
                        }
                        r.body().close();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 从 APK 的 META-INF 中读取邀请人标识
     *
     * @param con context
     * @return 返回邀请人标识
     */
    private static String getInviter(Context con) {
        return getInviterFromApk(con, INVITER_PREX);
    }

    private static String getInviterFromApk(Context con, String inviterPrex) {
        String inviter = "";
        ApplicationInfo appinfo = con.getApplicationInfo();
        // sourceDir is the installed APK path, which is opened as a zip archive to list its
        // entries.
        String sourceDir = appinfo.sourceDir;
        String key = "META-INF/" + inviterPrex;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Prefix match: the first entry whose name begins with META-INF/userkey wins, and
                // later matches are ignored.
                if (entryName.startsWith(key)) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 条目名形如 "META-INF/userkey_<邀请人>"，取第一个下划线之后的部分
        String[] split = ret.split("_");
        // Example: "META-INF/userkey_abc_1" splits into three parts, the first 16 characters long,
        // so substring(17) gives "abc_1". With no matching entry, the length is 1 and the empty
        // string is returned. The same happens for a name like "META-INF/userkey_", whose trailing
        // empty part split drops.
        if (split.length >= 2) {
            inviter = ret.substring(split[0].length() + 1);
        }
        return inviter;
    }

    /**
     * Returns the code last sent successfully, or an empty string if none has been sent.
     */
    private static String getInviterSendedBySharedPreferences(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(INVITER_KEY_SENDED, "");
    }

    private static void saveInviterSendDoneBySharedPreferences(Context context, String inviter) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(INVITER_KEY_SENDED, inviter);
        // apply writes asynchronously, so this thread does not wait for the disk write.
        editor.apply();
    }
}
