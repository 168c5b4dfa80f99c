package com.ixrivel.travel.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.assist.AboutFragment;
import com.ixrivel.travel.server.BackendServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * "check for updates" on the about screen asks the server for the latest release; the
 * installed one is it, while an older install is offered the release and must take it, which is
 * downloaded and installed.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @Test
    public void aboutScreenChecksTheLatestRelease() {
        AppRunner runner = new AppRunner();
        // As the settings' "about" opens it.
        Activity about = runner.open(new Intent(AppRunner.app(), FragmentWrapperActivity.class)
                .putExtra("fragment", AboutFragment.class.getName()));
        assertTrue(AppRunner.visibleTexts(about).contains("版本号：1.0.0.0"));
        about.findViewById(R.id.check).performClick();
        assertTrue(runner.waitFor(() -> "已经是最新版本".equals(AccountSteps.lastToast()), 10000));

        int installed = App.VERSION_CODE;
        App.VERSION_CODE = 0;
        try {
            about.findViewById(R.id.check).performClick();
            assertTrue(runner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        } finally {
            App.VERSION_CODE = installed;
        }
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("检测到新版本可更新", ((TextView) offer.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) offer.findViewById(R.id.content)).getText().toString().startsWith("版本号：1.0.0.0\n更新说明："));
        // Below the release's minimum version: the other choice is to leave the app.
        assertEquals("退出游谱", ((TextView) offer.findViewById(R.id.cancel)).getText().toString());

        // The release is downloaded and, its checksum matching the server's, handed to the installer.
        offer.findViewById(R.id.ok).performClick();
        List<Intent> started = runner.awaitStarted(10000);
        assertEquals(1, started.size());
        assertEquals("application/vnd.android.package-archive", started.get(0).getType());
        assertTrue(new File(started.get(0).getData().getPath()).length() > 0);
    }

    /** The downloaded release waits for the installer in the app's own storage, which other apps cannot write. */
    @Test
    public void theReleaseIsKeptInTheAppsOwnStorage() throws Exception {
        AppRunner runner = new AppRunner();
        offer(runner, "6409b154ac5c0f3e0055b37dff050f2ba3bdb98f").findViewById(R.id.ok).performClick();
        List<Intent> started = runner.awaitStarted(10000);
        assertEquals(1, started.size());
        File apk = new File(started.get(0).getData().getPath());
        assertTrue(apk.getPath(), apk.getPath().startsWith(AppRunner.app().getCacheDir().getPath()));
        assertFalse(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
    }

    /** A forced release whose download fails its checksum says so, and can be downloaded again. */
    @Test
    public void aFailedDownloadCanBeTriedAgain() {
        AppRunner runner = new AppRunner();
        final Button ok = (Button) offer(runner, "0").findViewById(R.id.ok);
        ok.performClick();
        assertFalse(ok.isEnabled());
        assertTrue(runner.waitFor(() -> ok.isEnabled(), 10000));
        assertEquals("下载失败，请稍后重试", AccountSteps.lastToast());
    }

    /** The about screen offered the seed's release file as a release the installed version must take. */
    private static Dialog offer(AppRunner runner, String sha1) {
        Activity about = runner.open(new Intent(AppRunner.app(), FragmentWrapperActivity.class)
                .putExtra("fragment", AboutFragment.class.getName()));
        UpdateBean release = new UpdateBean();
        release.versionCode = release.minVersionCode = App.VERSION_CODE + 1;
        release.versionName = "1.0.0.1";
        release.remark = "";
        release.url = server.getUrl() + "/apk/travel-1.0.0.0.apk";
        release.md5 = sha1;
        new UpdateController(about).callback(release, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
