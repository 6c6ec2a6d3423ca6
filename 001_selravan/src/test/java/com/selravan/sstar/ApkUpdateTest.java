/*
 * Tests the app's APK update check against a BackendStandIn server that offers a chosen version
 * code, forced or not. The first two tests run the whole app through AppDriver, steer the update
 * dialog with remote keys and wait in real time. Each stops the app and the server in finally, so
 * no timer or port carries over into later tests. The third test calls VersionUpdateManager
 * directly with offer maps to check which offers raise a dialog at all.
 */
package com.selravan.sstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.selravan.sstar.dialog.VersionUPDialog;
import com.selravan.sstar.model.RunTimeConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendStandIn;

/** J6: the APK update check (204) after the loading page; the app's versionCode is 1. */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdateTest {
    @Test
    public void updateNowDownloadsTheApkAndAsksToInstallIt() throws Exception {
        BackendStandIn backend = BackendStandIn.start(0);
        // Offers version 2, above the app's 1; the forced test below passes true as the second
        // argument.
        backend.setApkOffer(2, false);
        AppDriver app = AppDriver.start(backend.getPort());
        try {
            // The 15 s allowance covers the loading page and the check that comes after it, before
            // the version 2 dialog text shows.
            assertTrue(app.waitUntil(() -> app.screenTexts().contains("SStar 2\n新版本可以下载"), 15));
            app.key("DPAD_LEFT"); // from "Later" to "Update now"
            app.key("DPAD_CENTER");
            // The download dialog hides itself when it is done; waiting until it is hidden and
            // then reading a progress of 100 shows that the download ran to the end.
            assertTrue(app.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof VersionUPDialog && !ShadowDialog.getLatestDialog().isShowing(), 5));
            assertEquals(100, ((VersionUPDialog) ShadowDialog.getLatestDialog()).mProgress.getProgress());
            File apk = new File(RunTimeConfig.getRuntimeUpdateApkFile(app.activity()));
            // The note inside the zip shows that the file on disk is the one served for the
            // version 2 offer.
            assertEquals("stand-in APK sstar_2.apk", zipNote(apk));
            // getNextStartedActivity takes the recorded install request, which must be an
            // ACTION_VIEW of the file URI with the APK MIME type.
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(Uri.fromFile(apk), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            app.close();
            backend.stop();
        }
    }

    @Test
    public void laterOnAForcedUpdateEndsTheApp() {
        BackendStandIn backend = BackendStandIn.start(0);
        backend.setApkOffer(2, true);
        AppDriver app = AppDriver.start(backend.getPort());
        try {
            assertTrue(app.waitUntil(() -> app.screenTexts().contains("Later"), 15));
            // Focus starts on Later, since the first test has to move left to reach Update now, so
            // one centre press chooses Later. activity() turns null once AppDriver pops the
            // finished activity.
            app.key("DPAD_CENTER");
            assertTrue(app.waitUntil(() -> app.activity() == null, 2));
        } finally {
            app.close();
            backend.stop();
        }
    }

    /** The rule behind the dialog: only a higher version code with a URL; "later" on an unforced one only closes it. */
    @Test
    public void dialogOnlyForAHigherVersionWithAUrl() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] ended = {false};
        VersionUpdateManager manager = new VersionUpdateManager(activity);
        manager.setmTaskCancelForeUpdateCallback(() -> ended[0] = true);
        // Version 1 is not higher than the app's own, and version 2 with an empty URL has nothing
        // to download, so neither may show a dialog.
        manager.TaskApkUpdate_Finish(offer(1, "http://127.0.0.1/sstar_1.apk"));
        manager.TaskApkUpdate_Finish(offer(2, ""));
        assertNull(ShadowDialog.getLatestDialog());
        manager.TaskApkUpdate_Finish(offer(2, "http://127.0.0.1/sstar_2.apk"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Here the positive button is Later; on an unforced offer it must close the dialog without
        // calling the cancel callback.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dismissal waits on the paused main looper, so the looper has to be idled before
        // isShowing turns false.
        shadowMainLooper().idle();
        assertFalse(dialog.isShowing());
        assertFalse(ended[0]);
    }

    /** What the stand-in wrote into the zip it served. */
    static String zipNote(File zip) throws Exception {
        try (ZipFile z = new ZipFile(zip)) {
            return new String(z.getInputStream(z.getEntry("standin.txt")).readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Map.of accepts no null values, so a missing URL is given as an empty string; the message and
     * both flags stay fixed, so only version and URL change between offers.
     */
    private static Map<String, Object> offer(int versionCode, String url) {
        return Map.of("ApkDownloadVersionCode", versionCode, "ApkDownloadUrl", url, "ApkDownloadShowMsg", "<b>new</b>",
                "ApkDownloadForceUpdateFlag", 0, "ApkDownloadUpdatebyUser", 0);
    }
}
