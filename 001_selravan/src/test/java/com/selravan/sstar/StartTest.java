/*
 * Checks start-up from several sides: the files and config written on first start, the launch page
 * and master data loaded from the test backend, the exit dialog, a backend with nothing listening,
 * a screen below the minimum size and the swap of a staged file update. AppDriver.start uses the
 * test backend, while startAt(deadAddress()) points the app at a port where no server listens.
 * masterDataIsWrittenInOneTransaction calls the DAO directly with small maps built by table, row
 * and pair, and does not start the app.
 */
package com.selravan.sstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.RunTimeConfig;
import com.selravan.sstar.model.dao.DAOMasterData;
import com.selravan.tv.sstar.R;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J1, J2, J4, J5, J8: start-up, the loading page and its failure, the small-screen refusal, the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Config keys of the raw files copied on first start; each must be at version 0 with its file
     * present.
     */
    private static final String[] FILES = {"RealLinkGetter", "ImageLogo", "ImageReboot", "ImagePause"};

    @Test
    public void loadingPageThenLaunchPage() {
        AppDriver app = AppDriver.start(0);
        try {
            Activity a = app.activity();
            for (String key : FILES) { // J1: raw files at their versioned names, versions in config
                assertEquals(key, "0", RunTimeConfig.readConfig(a, key));
                assertTrue(key, new File(RunTimeConfig.getLocalFileName(a, key, 0)).isFile());
            }
            assertTrue(app.waitUntil(() -> app.screenTexts().containsAll(List.of("推荐", "分类", "设置")), 10));
            assertEquals("launch_view_pager_tabstrip_1", app.focusedIdName());
            // Exactly one type 100 request reaches the backend during start-up.
            assertEquals(1, app.backend().count(100));
            Map<String, Object> navi = new DAOMasterData().queryINavi(DBHelper.getInstance(a)); // J4: written locally
            // inavi holds 15, 7 and 2 entries for types 1, 2 and 3.
            assertEquals(List.of(15, 7, 2), List.of(size(navi, "1"), size(navi, "2"), size(navi, "3")));
            assertTrue(app.waitUntil(() -> app.backend().machineInfos().size() == 1, 5));

            app.key("BACK"); // J8: the exit dialog with the local logo; Cancel closes it, OK ends the app
            assertTrue(app.screenTexts().contains("Exit the app?"));
            // The dialog's logo is compared pixel by pixel with the decoded local ImageLogo file.
            assertTrue(bitmap(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.exit_logo).getBackground()).sameAs(local(a, "ImageLogo")));
            app.key("DPAD_RIGHT");
            assertEquals("exit_app_btn_cancel", app.focusedIdName());
            app.key("DPAD_CENTER");
            assertFalse(app.screenTexts().contains("Exit the app?"));
            // Cancel closes only the dialog and leaves the activity running.
            assertFalse(a.isFinishing());
            app.key("BACK");
            assertEquals("exit_app_btn_ok", app.focusedIdName());
            app.key("DPAD_CENTER");
            // OK finishes the app, so the driver has no activity left.
            assertNull(app.activity());
        } finally {
            app.close();
        }
    }

    @Test
    public void backendNotAnsweringShowsExitDialog() throws Exception {
        AppDriver app = AppDriver.startAt(deadAddress());
        try {
            assertTrue(app.screenTexts().contains("SStar"));
            // While loading, the background shows the local ImageReboot file.
            assertTrue(bitmap((ImageView) app.activity().findViewById(R.id.activity_main_background)).sameAs(local(app.activity(), "ImageReboot")));
            assertTrue(app.waitUntil(() -> app.screenTexts().contains("The data update failed. The app will close."), 10));
            app.key("DPAD_CENTER");
            assertNull(app.activity());
        } finally {
            app.close();
        }
    }

    @Test
    @Config(qualifiers = "w1280dp-h600dp-land-mdpi")
    public void smallScreenIsRefused() {
        AppDriver app = AppDriver.start(0);
        try {
            app.waitSeconds(1);
            assertTrue(app.screenTexts().contains("The screen resolution is too low (at least 1280x670 is needed). The app will close."));
            // No type 100 request was made, so the size check ends start-up before the backend is
            // contacted.
            assertEquals(0, app.backend().count(100));
            app.key("DPAD_CENTER");
            assertNull(app.activity());
        } finally {
            app.close();
        }
    }

    /** J1 rule: files are read at the configured version; a staged (.ok) update takes that name and older files go. */
    @Test
    public void stagedUpdateIsSwappedInAtStart() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Config names version 2, while version 1 exists and version 2 exists only as its .ok
        // file.
        RunTimeConfig.writeConfig(c, "ImageReboot", 2);
        File old = new File(RunTimeConfig.getLocalFileName(c, "ImageReboot", 1)), now = new File(RunTimeConfig.getLocalFileName(c, "ImageReboot", 2));
        Files.write(old.toPath(), new byte[]{1});
        // The staged file holds the logo image, so its width identifies it after the swap.
        try (InputStream in = c.getResources().openRawResource(R.raw.image_logo)) {
            Files.write(new File(now.getPath() + ".ok").toPath(), in.readAllBytes());
        }
        AppDriver app = AppDriver.startAt(deadAddress());
        try {
            assertFalse(old.exists());
            assertFalse(new File(now.getPath() + ".ok").exists());
            // A width of 96 is the logo's, which shows the renamed .ok file is the one loaded.
            assertEquals(96, bitmap((ImageView) app.activity().findViewById(R.id.activity_main_background)).getWidth());
        } finally {
            app.close();
        }
    }

    /** A backend address where nothing answers. */
    private static String deadAddress() throws Exception {
        // Binding port 0 takes a free port; once the socket closes, nothing listens there.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }

    /** J4 rule: each table is cleared by its UpdateParam pairs (OR) or wholly, then filled; a failing table rolls back all. */
    @Test
    public void masterDataIsWrittenInOneTransaction() {
        AppDriver.freshDatabase();
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        DAOMasterData dao = new DAOMasterData();
        Map<String, Object> first = new LinkedHashMap<>();
        // With no UpdateParam the whole table is cleared, and then a, b and c are inserted.
        first.put("inavi", table(null, row("a", "1"), row("b", "1"), row("c", "2")));
        assertTrue(dao.updateMasterData(db, first));
        Map<String, Object> second = new LinkedHashMap<>();
        // The pairs ID=a OR ID=c delete those two rows, and d is added, leaving b,d.
        second.put("inavi", table(List.of(pair("ID", "a"), pair("ID", "c")), row("d", "2")));
        assertTrue(dao.updateMasterData(db, second));
        assertEquals("b,d", ids(db));
        Map<String, Object> failing = new LinkedHashMap<>();
        failing.put("inavi", table(null, row("e", "1")));
        // An unknown table makes the whole update fail, so the insert of e rolls back and b,d
        // remain.
        failing.put("no_such_table", table(null));
        assertFalse(dao.updateMasterData(db, failing));
        assertEquals("b,d", ids(db));
    }

    private static Map<String, Object> table(List<Map<String, Object>> updateParam, Map<String, Object>... rows) {
        Map<String, Object> t = new HashMap<>();
        // Leaving UpdateParam out when it is null makes the update clear the whole table.
        if (updateParam != null) t.put("UpdateParam", updateParam);
        t.put("KEY_RESULT", List.of(rows));
        return t;
    }

    private static Map<String, Object> row(String id, String type) {
        // TypeName is built from the type, so type "1" gives "t1"; Sort is always "1".
        return new HashMap<>(Map.of("ID", id, "Type", type, "TypeName", "t" + type, "Sort", "1"));
    }

    private static Map<String, Object> pair(String field, String value) {
        return new HashMap<>(Map.of("FieldName", field, "FieldValue", value));
    }

    private static String ids(DBHelper db) {
        StringBuilder s = new StringBuilder();
        // IDs come back in order and are joined with commas, for example "b,d".
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT ID FROM inavi ORDER BY ID", null)) {
            while (c.moveToNext()) s.append(s.length() == 0 ? "" : ",").append(c.getString(0));
        }
        return s.toString();
    }

    private static int size(Map<String, Object> navi, String type) {
        // A type missing from navi ends in a NullPointerException.
        return ((List<?>) navi.get(type)).size();
    }

    private static Bitmap local(Activity a, String key) {
        // Decodes the version 0 file of the given key.
        return BitmapFactory.decodeFile(RunTimeConfig.getLocalFileName(a, key, 0));
    }

    static Bitmap bitmap(Object view) {
        // Takes either an ImageView or a drawable; anything that is not a BitmapDrawable fails
        // with a ClassCastException.
        Object d = view instanceof ImageView ? ((ImageView) view).getDrawable() : view;
        return ((BitmapDrawable) d).getBitmap();
    }
}
