/*
 * Writes a small zip holding an inviter entry under META-INF and points the app's source directory
 * at it. It then calls the inviter check twice and counts the server's invites rows naming that
 * inviter: one after the first call, and still one after the second. The server started once for
 * the class holds the rows, and sent reads them again on each poll.
 */
package com.ixrivel.travel.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An install from an inviter's link carries the inviter in its APK (META-INF/userkey_...);
 * the app tells the server once.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteUtilTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @Test
    public void inviterInTheApkIsSentOnce() throws Exception {
        // nanoTime makes the inviter new on each run, so rows that earlier runs left in the shared
        // server do not count toward it.
        String inviter = "u" + System.nanoTime() + "_share";
        File apk = new File(AppRunner.app().getCacheDir(), "base.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.putNextEntry(new ZipEntry("META-INF/userkey_" + inviter));
        zip.close();
        // Set before the first check, so the check meets the zip as the app's installed APK.
        AppRunner.app().getApplicationInfo().sourceDir = apk.getPath();
        AppRunner runner = new AppRunner();

        InviteUtil.checkAndSendInviter(AppRunner.app());
        assertTrue(runner.waitFor(() -> sent(inviter) == 1, 10000));
        // Sent already: the next start does not send it again.
        InviteUtil.checkAndSendInviter(AppRunner.app());
        // A wait that comes back false after 1500 ms means no second row arrived within that time.
        assertFalse(runner.waitFor(() -> sent(inviter) > 1, 1500));
    }

    private static int sent(String inviter) {
        int count = 0;
        for (JsonObject row : server.getRows("invites")) {
            count += inviter.equals(row.get("inviter").getAsString()) ? 1 : 0;
        }
        return count;
    }
}
