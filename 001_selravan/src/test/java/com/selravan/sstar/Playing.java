/*
 * Gathers the key-driven steps that playback tests chain together. detail opens a launch tile's
 * title, sources opens its source list, and play picks a source and waits for the player. The
 * remaining helpers read the player's state through the current activity. Each step asserts its
 * own end screen, so the next step can rely on the focus and screen left behind; play calls
 * sources itself and needs only a detail page. player, media and clip give null or an empty string
 * while the current activity is not a PlayActivity, so waits can poll them before the player
 * exists.
 */
package com.selravan.sstar;

import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.dao.DAOUHistoryFavorite;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Steps the playback job tests share: from the start to a title's detail page, its source list and the player; the player's state. */
final class Playing {
    /** 3001 launch tiles: 星之子 (m3001, 52 episodes) and 星际远航 (m1001, a film). */
    static final String SERIES = "launch_page_1_item_5", FILM = "launch_page_1_item_2";

    /**
     * Holds only static helpers and is never instantiated.
     */
    private Playing() {
    }

    /** Starts the app as newly installed and opens the title of a 3001 launch tile (DOWN to the tiles, then RIGHT or DOWN to it, OK). */
    static AppDriver detail(String tile) {
        AppDriver app = AppDriver.start(0);
        assertTrue(app.waitUntil(() -> "launch_view_pager_tabstrip_1".equals(app.focusedIdName()), 15));
        app.key("DPAD_DOWN");
        // Makes at most three moves and stops as soon as the tile has focus, so a tile reached in
        // fewer moves is not passed; the film tile is reached by DOWN, any other by RIGHT.
        for (int i = 0; i < 3 && !tile.equals(app.focusedIdName()); i++) app.key(tile.equals(FILM) ? "DPAD_DOWN" : "DPAD_RIGHT");
        app.key("DPAD_CENTER");
        assertTrue(app.waitUntil(() -> "fragment_movie_detail_play".equals(app.focusedIdName()), 10));
        return app;
    }

    /** OK on Play: waits for the source list (200). */
    static void sources(AppDriver app) {
        app.key("DPAD_CENTER");
        // The wait ends only when both hold at once: a source text is listed and focus is on a
        // source view.
        assertTrue(app.waitUntil(() -> app.screenTexts().contains("腾讯 (SD)") && "video_source_innerview".equals(app.focusedIdName()), 10));
    }

    /** The source whose status line shows (the focused one), once one shows; null when none does within 3 s. */
    static String focusedSource(AppDriver app) {
        List<String> status = List.of("Resolving the video source…", "Starting playback…", "Resolving failed, retrying…", "Could not resolve the video link");
        // A one-element array lets the lambda store its result, since a captured local must be
        // effectively final.
        String[] found = new String[1];
        app.waitUntil(() -> {
            List<String> t = app.screenTexts();
            // Any entry that is a status text makes the entry just before it the source name, so
            // texts [..., "乐视 (Blu-ray)", "Starting playback…"] give "乐视 (Blu-ray)"; the last
            // match on a poll wins.
            for (int i = 1; i < t.size(); i++) if (status.contains(t.get(i))) found[0] = t.get(i - 1);
            return found[0] != null;
        }, 3);
        return found[0];
    }

    /** From the detail page: Play, RIGHT to source n, OK once it is resolved; waits until the player plays. */
    static PlayActivity play(AppDriver app, int source) {
        sources(app);
        for (int i = 0; i < source; i++) app.key("DPAD_RIGHT");
        // Waiting for this status before OK means OK plays an already resolved source.
        assertTrue(app.waitUntil(() -> app.screenTexts().contains("Starting playback…"), 10));
        app.key("DPAD_CENTER");
        // media is null until PlayActivity is the current activity, so it is checked before
        // isPlaying.
        assertTrue(app.waitUntil(() -> media(app) != null && media(app).isPlaying(), 10));
        return (PlayActivity) app.activity();
    }

    /** Media of this length from now on (the harness gives 60 s; under 60 s every save of history counts the item as finished). */
    static void mediaLasts(int ms) {
        // The provider answers for every source the shadow player loads afterwards, with a
        // preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    static Player player(AppDriver app) {
        // Reads the private mPlayer field by reflection; on any other screen there is no player to
        // read.
        return app.activity() instanceof PlayActivity ? ReflectionHelpers.getField(app.activity(), "mPlayer") : null;
    }

    static MediaPlayer media(AppDriver app) {
        Player p = player(app);
        return p == null ? null : p.mMediaPlayer;
    }

    /** The clip the player was last given. */
    static String clip(AppDriver app) {
        Object clip = app.activity() instanceof PlayActivity ? ((PlayActivity) app.activity()).mItem.get("video_clips_now") : null;
        // A missing clip becomes an empty string, so callers can call endsWith on the result
        // without a null check.
        return clip == null ? "" : (String) clip;
    }

    /** Holds a key on the player as a remote does: a first down, repeats every 50 ms after 400 ms, the up. */
    static void hold(AppDriver app, String key, double seconds) {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
        View w = app.activity().getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        w.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
        app.waitSeconds(0.4);
        // The down time stays t and the repeat count is passed as n, as a held key reports;
        // seconds 1.0 leaves 0.6 s for repeats, about 12 of them, though the double comparison may
        // drop the last one.
        for (int n = 1; n * 0.05 <= seconds - 0.4; n++) {
            w.dispatchKeyEvent(new KeyEvent(t, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, n));
            app.waitSeconds(0.05);
        }
        w.dispatchKeyEvent(new KeyEvent(t, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
        // A short wait after the up lets the player handle the release before the caller checks
        // its state.
        app.waitSeconds(0.1);
    }

    /** The uhistory row of a movie's episode ({} when none). */
    static Map<String, Object> history(String movieId, String subMovieId) {
        Map<String, Object> q = new HashMap<>();
        q.put("MovieID", movieId);
        q.put("SubMovieID", subMovieId);
        // The DAO reads both MovieID and SubMovieID from this map.
        return new DAOUHistoryFavorite().selectHistoryByMovieID(DBHelper.getInstance(RuntimeEnvironment.getApplication()), q);
    }
}
