/*
 * Checks the two ways stored history changes: playing an episode through the UI, and the 100-row
 * cap on uhistory that evicts the oldest movie. The first test finds an episode button by its
 * label by walking the views of every window through WindowManagerGlobal. It then reads the
 * button's unfocused colour from its StateListDrawable. The second test writes rows directly with
 * SQL and the DAOs, then reads them back through selectHasSee and Playing.history.
 */
package com.selravan.sstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.dao.DAOUHistoryFavorite;
import com.selravan.sstar.model.dao.DAOUHistorysubmovie;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** P11: an episode that played is saved (uhistory, uhistorysubmovie) and shown as seen in the episode picker (J13). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    @Test
    public void playedEpisodeIsSavedAndShownSeenInTheEpisodePicker() {
        AppDriver app = Playing.detail(Playing.SERIES);
        try {
            Playing.play(app, 0);
            app.waitSeconds(1);
            app.key("BACK");
            // Focus back on the detail page's play button shows the player has closed, and only
            // then is the history row read.
            assertTrue(app.waitUntil(() -> "fragment_movie_detail_play".equals(app.focusedIdName()), 5));
            assertEquals(2, Playing.history("m3001", "m3001_1").get("LinkFromID"));
            app.key("DPAD_RIGHT");
            assertEquals("fragment_movie_detail_select", app.focusedIdName());
            app.key("DPAD_CENTER");
            // The third episode's label on screen shows the picker has loaded its list before any
            // colour is read.
            assertTrue(app.waitUntil(() -> app.screenTexts().contains("第3集"), 10));
            // Only the played first episode takes the seen colour; the unplayed second one must
            // differ from it.
            assertEquals(SEEN, normalColour(episode("第1集")));
            assertTrue(normalColour(episode("第2集")) != SEEN);
        } finally {
            app.close();
        }
    }

    /** Background of an episode with UpdateState 1 when not focused (ic_submovie_button_bg_selector). */
    private static final int SEEN = 0xFF6D4C41;

    private static int normalColour(TextView episode) {
        StateListDrawable states = (StateListDrawable) episode.getBackground();
        // Takes the selector's last state, the one used when the button is not focused, and reads
        // the default colour of its GradientDrawable.
        return ((GradientDrawable) states.getStateDrawable(states.getStateCount() - 1)).getColor().getDefaultColor();
    }

    private static TextView episode(String label) {
        // A one-element array lets the recursive find hand back its match. When several shown
        // views carry the label, the last one visited wins, and null comes back when none does.
        TextView[] found = new TextView[1];
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) find(w, label, found);
        return found[0];
    }

    private static void find(View v, String label, TextView[] found) {
        // isShown excludes views that are hidden themselves or through an ancestor, so only a
        // visible episode button can match.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString()) && v.isShown()) found[0] = (TextView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) find(((android.view.ViewGroup) v).getChildAt(i), label, found);
    }

    /** At the 100-row cap the oldest movie is evicted with its seen episodes; the movie being saved keeps its own. */
    @Test
    public void atTheCapTheEvictedMovieLosesItsSeenEpisodesNotTheMovieSaved() {
        AppDriver.freshDatabase();
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase sql = db.getWritableDatabase();
        // Fills uhistory exactly to its cap of 100. The LastPlayTime strings grow with i, so old0
        // is the oldest row and old1 the next.
        for (int i = 0; i < 100; i++)
            sql.execSQL("INSERT INTO uhistory(MovieID, SubMovieID, LastPlayTime) VALUES (?, ?, ?)", new Object[]{"old" + i, "old" + i + "_1", String.format("2015-01-01 00:%02d:00", i)});
        DAOUHistorysubmovie seen = new DAOUHistorysubmovie();
        // Seen episodes for old0 and old1 show how far eviction reaches: only old0 must lose its
        // rows.
        seen.insertHistoryEpisode(db, movie("old0", "old0_1"));
        seen.insertHistoryEpisode(db, movie("old1", "old1_1"));
        seen.insertHistoryEpisode(db, movie("m3001", "m3001_1")); // as PlayActivity.inserthis does, before the history row
        // The 101st movie pushes the table past its cap, so old0 is evicted, while m3001 keeps the
        // episode written just before its history row.
        assertTrue(new DAOUHistoryFavorite().insertToHistory(movie("m3001", "m3001_1"), db, movie("m3001", "")));
        assertEquals(Map.of("m3001_1", ""), seen.selectHasSee(db, movie("m3001", "")));
        assertTrue(seen.selectHasSee(db, movie("old0", "")).isEmpty());
        assertEquals(Map.of("old1_1", ""), seen.selectHasSee(db, movie("old1", "")));
        assertTrue(Playing.history("old0", "old0_1").isEmpty());
        assertEquals("m3001_1", Playing.history("m3001", "m3001_1").get("SubMovieID"));
    }

    /**
     * Builds the minimal key map the DAO calls read; an empty sub id is passed where only MovieID
     * matters.
     */
    private static Map<String, Object> movie(String id, String sub) {
        Map<String, Object> m = new HashMap<>();
        m.put("MovieID", id);
        m.put("SubMovieID", sub);
        return m;
    }
}
