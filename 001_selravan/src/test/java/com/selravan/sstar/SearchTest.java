/*
 * Searches by D-pad through the key pad and the letter dialog. The tests check the result texts
 * and how many search requests (type 400) reached the test backend, which shows whether a key
 * press searched, was skipped or was dropped. Each test launches afresh through JobSteps.launch
 * and closes the driver in finally, so a failed assertion still releases it.
 */
package com.selravan.sstar;

import static com.selravan.sstar.JobSteps.keys;
import static com.selravan.sstar.JobSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.selravan.tv.sstar.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J16: search (400) from the launch tile and from a module's search row, with the key pad, the letter dialog and the search types. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The heading text that identifies the search screen.
     */
    private static final String KEY_PAD = "Search";

    /** The tile opens the first page for "*"; 1 and Delete, then X and J from the letter dialog each search again; OK on the hit opens its detail. */
    @Test
    public void searchFromTheTileToADetail() {
        AppDriver app = JobSteps.launch();
        try {
            keys(app, JobSteps.TILE_13 + " DPAD_CENTER");
            assertTrue(shows(app, KEY_PAD) && shows(app, "长河"));
            assertEquals("fragment_search_linear_1", app.focusedIdName());
            app.key("DPAD_CENTER"); // key 1
            assertTrue(shows(app, "少儿英语 1"));
            // The full list's first hit must be gone, which shows the grid was replaced rather
            // than added to.
            assertFalse(app.screenTexts().contains("长河"));
            keys(app, "DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_RIGHT DPAD_RIGHT DPAD_CENTER"); // Delete
            assertTrue(shows(app, "长河"));
            keys(app, "DPAD_UP DPAD_CENTER"); // key 9: W X Y Z around 9
            assertEquals("dialog_centerText", app.focusedIdName());
            app.key("DPAD_UP");
            keys(app, "DPAD_UP DPAD_LEFT DPAD_CENTER DPAD_LEFT"); // key 5: J K L
            // Adding J after X gives the query XJ, whose only hit here is 星际远航.
            assertTrue(app.waitUntil(() -> app.screenTexts().containsAll(List.of("XJ", "星际远航")) && !app.screenTexts().contains("江湖夜雨"), 5));
            // Five requests: "*" from the tile, "1", "*" again after Delete, "X" and "XJ".
            assertEquals(5, app.backend().count(400));
            keys(app, "DPAD_RIGHT DPAD_RIGHT DPAD_CENTER");
            assertTrue(shows(app, "Chen Kaige"));
        } finally {
            app.close();
        }
    }

    /** The empty cell of a three-letter key does not search, the next pick does; Title, Director and Actor search their fields; the grid pages on DOWN. */
    @Test
    public void letterDialogSearchTypesAndPaging() {
        AppDriver app = JobSteps.launch();
        try {
            keys(app, JobSteps.TILE_13 + " DPAD_CENTER");
            assertTrue(shows(app, "长河"));
            keys(app, "DPAD_RIGHT DPAD_CENTER DPAD_DOWN"); // key 2: A B C and an empty fourth cell
            // The half-second pause gives a wrong search time to reach the backend; the count must
            // stay at the opening one.
            app.waitSeconds(0.5);
            assertEquals(1, app.backend().count(400));
            keys(app, "DPAD_RIGHT DPAD_CENTER DPAD_RIGHT"); // key 3: F
            assertTrue(app.waitUntil(() -> app.screenTexts().containsAll(List.of("F", "港岛风云", "小城之春", "欢乐假期", "蓝色星球")), 5));
            keys(app, "DPAD_RIGHT DPAD_UP DPAD_RIGHT DPAD_CENTER"); // Title
            assertTrue(app.waitUntil(() -> app.screenTexts().contains("港岛风云") && !app.screenTexts().contains("小城之春"), 5));
            keys(app, "DPAD_RIGHT DPAD_CENTER"); // Director
            assertTrue(app.waitUntil(() -> app.screenTexts().containsAll(List.of("小城之春", "欢乐假期", "蓝色星球")) && !app.screenTexts().contains("港岛风云"), 5));
            keys(app, "DPAD_RIGHT DPAD_CENTER"); // Actor
            assertTrue(app.waitUntil(() -> app.screenTexts().containsAll(List.of("欢乐假期", "港岛风云")) && !app.screenTexts().contains("小城之春"), 5));
            // Five requests: the opening one, "F", then one each for Title, Director and Actor.
            assertEquals(5, app.backend().count(400));
            keys(app, "DPAD_LEFT DPAD_LEFT DPAD_LEFT DPAD_CENTER DPAD_LEFT DPAD_DOWN DPAD_DOWN DPAD_DOWN"); // All, then Delete
            assertEquals("fragment_search_linear_delete", app.focusedIdName());
            app.key("DPAD_CENTER");
            assertTrue(shows(app, "长河"));
            keys(app, "DPAD_RIGHT DPAD_DOWN DPAD_DOWN"); // into the grid, near its end
            // The earlier five plus All, Delete and the next page make eight, and the grid must
            // then hold more than 20 items.
            assertTrue(app.waitUntil(() -> app.backend().count(400) == 8 && grid(app).getAdapter().getCount() > 20, 5));
        } finally {
            app.close();
        }
    }

    /**
     * Against a slow backend (1 s an answer; the app runs its background tasks one at a time): "11" and "111" are keyed while
     * "1" is under way, so both reach the service together; "1111" replaces "111" while it still waits there behind "11".
     * The service is told, so "111" never reaches the backend.
     */
    @Test
    public void aReplacedSearchIsCancelledAtTheService() {
        AppDriver app = JobSteps.launch();
        try {
            keys(app, JobSteps.TILE_13 + " DPAD_CENTER");
            assertTrue(shows(app, "长河"));
            // Only answers to type 400 are delayed, by 1000 ms each.
            app.backend().setDelay(400, 1000);
            keys(app, "DPAD_CENTER DPAD_CENTER DPAD_CENTER"); // key 1, three times
            // By now the tile's "*", "1" and "11" were sent, and "111" waits behind them.
            assertTrue(app.waitUntil(() -> app.backend().count(400) == 3, 3)); // "*", "1", "11"
            app.key("DPAD_CENTER");
            assertTrue(app.waitUntil(() -> app.backend().count(400) == 4, 3)); // "1111"
            // The pause outlasts one delayed answer, so a late "111" would have shown up by now;
            // the count stays at four.
            app.waitSeconds(1.5);
            assertEquals(4, app.backend().count(400));
        } finally {
            app.close();
        }
    }

    private static GridView grid(AppDriver app) {
        // The search result grid, read for its adapter's item count.
        return app.activity().findViewById(R.id.fragment_search_moives);
    }

    /** The search row of a module opens its titles alone, and later searches and pages stay within the module. */
    @Test
    public void moduleSearchRowStaysInItsModule() {
        AppDriver app = JobSteps.launch();
        try {
            keys(app, "DPAD_DOWN DPAD_CENTER"); // tile 1: 电影
            assertTrue(shows(app, "搜索") && shows(app, "雾中迷城")); // the list's first page is in
            keys(app, "DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_CENTER");
            assertTrue(shows(app, KEY_PAD) && shows(app, "雾中迷城"));
            assertFalse(app.screenTexts().contains("长河"));
            keys(app, "DPAD_RIGHT DPAD_RIGHT DPAD_RIGHT DPAD_DOWN"); // the grid's only row: the next page
            // Two requests: the module's opening search and its next page.
            assertTrue(app.waitUntil(() -> app.backend().count(400) == 2, 5));
            app.waitSeconds(0.5);
            // The second page must hold no title from outside the module; the screen texts serve
            // as the failure message.
            assertFalse(app.screenTexts().toString(), app.screenTexts().stream().anyMatch(s -> s.startsWith("少儿英语")));
            assertTrue(app.screenTexts().contains("星际远航"));
        } finally {
            app.close();
        }
    }
}
