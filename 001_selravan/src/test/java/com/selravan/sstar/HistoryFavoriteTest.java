/*
 * Drives the history and favourites screens end to end: each test seeds the local database through
 * DAOUHistoryFavorite and DAOUHistorysubmovie, launches the app, moves focus with key names, then
 * checks both the screen and the stored rows. freshDatabase runs before and after every test, so
 * rows never carry over from one test to the next. played writes a history row together with its
 * seen episode, in that order. rows reads a whole table back as MovieID strings in the order
 * selectData returns them, so list equality checks order and emptiness at once.
 */
package com.selravan.sstar;

import static com.selravan.sstar.JobSteps.keys;
import static com.selravan.sstar.JobSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.model.dao.DAOUHistoryFavorite;
import com.selravan.sstar.model.dao.DAOUHistorysubmovie;
import com.selravan.tv.sstar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J17: history (2001) and favourites (2002): the local rows go out as 101 and come back with update marks; OK, Edit and Clear. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFavoriteTest {
    @Before
    @After
    public void freshDatabase() {
        AppDriver.freshDatabase();
    }

    private final DAOUHistoryFavorite dao = new DAOUHistoryFavorite();

    /**
     * Fetched anew on each call, so code that runs after db().close() goes through getInstance
     * again instead of holding the closed helper.
     */
    private static DBHelper db() {
        return DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Saves a history row and its seen episode as playback does (the play item, the 200 answer's movie info). */
    private void played(String movieId, String name, String updateTime) {
        // Copied into a HashMap so the DAOs receive a mutable map; SubMovieID is the movie id plus
        // "_1", e.g. m1001 gives m1001_1, the first episode.
        Map<String, Object> item = new HashMap<>(Map.of("MovieID", movieId, "SubMovieID", movieId + "_1", "LinkFromID", 2, "Definition", 40, "PlayPosition", 5000));
        // Only the history insert's result is asserted; the seen-episode insert on the next line
        // is not checked.
        assertTrue(dao.insertToHistory(item, db(), movie(movieId, name, updateTime)));
        new DAOUHistorysubmovie().insertHistoryEpisode(db(), item);
    }

    private static Map<String, Object> movie(String movieId, String name, String updateTime) {
        return new HashMap<>(Map.of("MovieID", movieId, "Name", name, "ImageURL", "", "Definition", 40, "Rate", "8.0",
                "ChildrenCount", 0, "ChildrenUpdatedTo", "", "UpdateTime", updateTime, "Label", "第1集"));
    }

    /**
     * Offset 0 with a row limit of -1 asks selectData for the whole table; KEY_SELECTED holds a
     * list of row maps, and each MovieID is turned into a string.
     */
    private List<String> rows(String table) {
        Map<String, Object> page = new HashMap<>(Map.of(StaticInfo.KEY_SELECTED_LIMIT_OFFSET, 0, StaticInfo.KEY_SELECTED_LIMIT_ROWS, -1));
        List<String> ids = new ArrayList<>();
        for (Object row : (List<?>) dao.selectData(table, page, db()).get(StaticInfo.KEY_SELECTED)) ids.add(String.valueOf(((Map<?, ?>) row).get("MovieID")));
        return ids;
    }

    /** The stale title is marked; OK on it opens its detail and stores the refreshed row, so the mark is gone next time; Edit + OK deletes a title, Clear the rest. */
    @Test
    public void historyMarksOpensEditsAndClears() throws InterruptedException {
        played("m1001", "星际远航", "2015-06-01 08:00:00"); // as in the catalogue
        Thread.sleep(1100); // LastPlayTime has seconds: 长河 is the newest
        played("m2001", "长河", "2015-05-20 08:00:00"); // older than the catalogue
        AppDriver app = JobSteps.launch();
        try {
            // On the history tile, both titles must be listed and exactly one 101 request must
            // have gone out. Only one tile carries the followPlay mark, the one for the title
            // whose stored UpdateTime is older than the catalogue's.
            keys(app, JobSteps.TILE_14 + " DPAD_CENTER");
            assertTrue(shows(app, "长河") && shows(app, "星际远航"));
            assertEquals(1, app.backend().count(101));
            assertEquals(1, JobSteps.shown(app, R.id.gridview_item_followPlay));
            keys(app, "DPAD_DOWN DPAD_LEFT DPAD_CENTER"); // 长河
            assertTrue(shows(app, "Zhang Li"));
            // Two BACKs return to the launch page with focus still on the history tile. Reopening
            // it sends a second 101, and the refreshed row stored earlier leaves no update mark.
            keys(app, "BACK BACK DPAD_CENTER");
            assertTrue(app.waitUntil(() -> app.backend().count(101) == 2, 5) && shows(app, "长河"));
            assertEquals(0, JobSteps.shown(app, R.id.gridview_item_followPlay));
            keys(app, "DPAD_CENTER DPAD_DOWN DPAD_LEFT DPAD_CENTER"); // Edit, then OK on 长河
            assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
            assertEquals(List.of("m1001"), rows(StaticInfo.KEY_TABLE_UHISTORY));
            // Deleting a title also removes its seen episodes from uhistorysubmovie.
            assertTrue(new DAOUHistorysubmovie().selectHasSee(db(), Map.of("MovieID", "m2001")).isEmpty());
            keys(app, "DPAD_UP DPAD_RIGHT DPAD_CENTER"); // Clear all
            assertTrue(app.waitUntil(() -> !app.screenTexts().contains("星际远航"), 2));
            assertEquals(List.of(), rows(StaticInfo.KEY_TABLE_UHISTORY));
        } finally {
            app.close();
        }
    }

    /** An app update that raises the database version keeps the user's history, seen episodes and favourites. */
    @Test
    public void userRowsSurviveDatabaseUpgrade() {
        played("m1001", "星际远航", "2015-06-01 08:00:00");
        assertTrue(dao.insertFavorite(movie("m2002", "都市情缘", "2015-06-01 08:00:00"), db()));
        db().getWritableDatabase().setVersion(2); // as the previous app version left it
        db().close();
        AppDriver.freshDatabase(); // the updated app opens it: onUpgrade(2, 3)
        assertEquals(List.of("m1001"), rows(StaticInfo.KEY_TABLE_UHISTORY));
        assertEquals(List.of("m2002"), rows(StaticInfo.KEY_TABLE_UFAVORITE));
        // The seen episode that played wrote also survives the upgrade, not just the history and
        // favourite rows.
        assertTrue(!new DAOUHistorysubmovie().selectHasSee(db(), Map.of("MovieID", "m1001")).isEmpty());
    }

    /** Favourites list and clear their own table, not the history. */
    @Test
    public void favouritesAreTheirOwnList() {
        assertTrue(dao.insertFavorite(movie("m2002", "都市情缘", "2015-06-01 08:00:00"), db())); // older than the catalogue's 2015-06-05
        // This history row is there to prove that the favourites screen, and its Clear, leave
        // uhistory untouched.
        played("m1001", "星际远航", "2015-06-01 08:00:00");
        AppDriver app = JobSteps.launch();
        try {
            keys(app, JobSteps.TILE_15 + " DPAD_CENTER");
            assertTrue(shows(app, "都市情缘"));
            assertTrue(!app.screenTexts().contains("星际远航"));
            assertEquals(1, JobSteps.shown(app, R.id.gridview_item_followPlay));
            keys(app, "DPAD_RIGHT DPAD_CENTER"); // Clear all
            assertTrue(app.waitUntil(() -> !app.screenTexts().contains("都市情缘"), 2));
            assertEquals(List.of(), rows(StaticInfo.KEY_TABLE_UFAVORITE));
            assertEquals(List.of("m1001"), rows(StaticInfo.KEY_TABLE_UHISTORY));
        } finally {
            app.close();
        }
    }
}
