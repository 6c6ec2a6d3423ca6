package com.selravan.sstar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.RunTimeConfig;
import com.selravan.tv.sstar.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import standin.backend.BackendStandIn;

/** B4, B5: UpdateService's hourly refresh of the master data (100) and the master files (203). */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    private static final String[] FILES = {"RealLinkGetter", "ImageLogo", "ImageReboot", "ImagePause"};

    @Test
    public void hourlyRefreshRewritesTablesAndFilesUsedAtTheNextStart() throws Exception {
        BackendStandIn backend = BackendStandIn.start(0);
        AppDriver app = AppDriver.start(backend.getPort());
        try {
            assertTrue(app.waitUntil(() -> app.screenTexts().contains("推荐"), 15));
            UpdateService service = app.service(UpdateService.class);
            // The timer's task as the service scheduled it on binding (read from its private field; the
            // code offers no other way short of waiting 60 s): a fixed-delay task reports its first
            // run, 60 s after the bind, less one period of an hour. Cancelled, then run here at once.
            TimerTask hourly = ReflectionHelpers.getField(service, "downloadTimerTask");
            assertEquals(System.currentTimeMillis() + 60_000 - 3_600_000, hourly.scheduledExecutionTime(), 15_000.0);
            hourly.cancel();
            SQLiteDatabase db = DBHelper.getInstance(service).getWritableDatabase();
            int tiles = count(db, "inavi");
            db.execSQL("UPDATE iconfig SET Version = 0 WHERE TableName = 'inavi'");
            db.execSQL("DELETE FROM inavi");
            for (String n : FILES) backend.setMasterFileVersion(n, 2);

            hourly.run();
            File master = new File(RunTimeConfig.getRuntimeMasterPath(service));
            assertTrue(app.waitUntil(() -> "2".equals(RunTimeConfig.readConfig(service, "ImagePause"))
                    && new File(master, "ImagePause_2.png").exists() && count(DBHelper.getInstance(service).getReadableDatabase(), "inavi") == tiles, 10));
            assertEquals(2, backend.count(100));
            for (String n : FILES) assertEquals("2", RunTimeConfig.readConfig(service, n));
            assertEquals("stand-in plug-in ReallinkGetter_2.apk", ApkUpdateTest.zipNote(new File(master, "ReallinkGetter_2.apk")));

            // The next start: MainActivity's own start-up reads the new files and deletes the older ones.
            MainActivity next = Robolectric.buildActivity(MainActivity.class).create().get();
            ImageView background = next.findViewById(R.id.activity_main_background);
            assertEquals(1280, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
            String[] left = master.list();
            Arrays.sort(left);
            assertArrayEquals(new String[]{"ImageLogo_2.png", "ImagePause_2.png", "ImageReboot_2.png", "ReallinkGetter_2.apk"}, left);
            assertTrue(RunTimeConfig.getLocalFileName(next, "RealLinkGetter", 0).endsWith("ReallinkGetter_2.apk"));
            assertEquals(300, BitmapFactory.decodeFile(RunTimeConfig.getLocalFileName(next, "ImageLogo", 0)).getWidth());
        } finally {
            app.close();
            backend.stop();
        }
    }

    /** A file no newer than the one in config is not fetched; a failed fetch leaves the config version. */
    @Test
    public void onlyNewerFilesAreFetchedAndAFailedFetchKeepsTheVersion() {
        BackendStandIn backend = BackendStandIn.start(0);
        ServiceController<UpdateService> controller = Robolectric.buildService(UpdateService.class).create();
        try {
            UpdateService service = controller.get();
            RunTimeConfig.writeConfig(service, "ImageLogo", 3);
            service.new ThreadCheckMasterFile(List.of(
                    Map.of("Name", "ImageLogo", "Value", backend.baseUrl() + "files/master/ImageLogo_3.png", "Version", 3),
                    Map.of("Name", "ImageReboot", "Value", backend.baseUrl() + "files/master/none.png", "Version", 4))).run();
            assertFalse(new File(RunTimeConfig.getLocalFileName(service, "ImageLogo", 3)).exists());
            assertEquals("3", RunTimeConfig.readConfig(service, "ImageLogo"));
            assertNull(RunTimeConfig.readConfig(service, "ImageReboot"));
        } finally {
            controller.destroy();
            backend.stop();
        }
    }

    /** The service stopped (Android calls onDestroy) takes its hourly timer with it: the timer is cancelled. */
    @Test
    public void stoppedServiceCancelsItsHourlyTimer() {
        AppDriver app = AppDriver.start(0);
        try {
            assertTrue(app.waitUntil(() -> app.screenTexts().contains("推荐"), 15));
            UpdateService service = app.service(UpdateService.class);
            Timer hourly = ReflectionHelpers.getField(service, "downloadTimer");
            assertTrue(ReflectionHelpers.<TimerTask>getField(service, "downloadTimerTask").scheduledExecutionTime() != 0); // scheduled on binding
            service.onDestroy();
            assertThrows(IllegalStateException.class, () -> hourly.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 3_600_000));
        } finally {
            app.close();
        }
    }

    /** Rows in the table; -1 while the service's worker thread has the shared database closed under it. */
    private static int count(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } catch (IllegalStateException e) {
            return -1;
        }
    }
}
