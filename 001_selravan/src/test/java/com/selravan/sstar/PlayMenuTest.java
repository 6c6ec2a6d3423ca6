/*
 * Walks the player's MENU overlay end to end on a series. The menu opens with focus on the episode
 * row; RIGHT moves between rows, and UP and DOWN move within a row. Each section starts where the
 * previous one left focus, so the key counts hold only in the order definition, picture size,
 * favourite, episode. mediaLasts sets a 45-minute media length before playback starts.
 */
package com.selravan.sstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.dao.DAOUHistoryFavorite;
import com.selravan.tv.sstar.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** P5-P9: MENU in the player; the definition, picture-size and episode rows and the favourite button. */
@RunWith(RobolectricTestRunner.class)
public class PlayMenuTest {
    @Test
    public void menuChangesDefinitionSizeFavouriteAndEpisode() {
        AppDriver app = Playing.detail(Playing.SERIES);
        try {
            Playing.mediaLasts(45 * 60000);
            PlayActivity play = Playing.play(app, 0);
            app.waitSeconds(2);
            app.key("MENU");
            // The screen texts serve as the failure message, to show what the menu actually
            // listed.
            assertTrue(app.screenTexts().toString(), app.screenTexts().containsAll(List.of("第1集", "第2集", "优酷超清", "爱奇艺高清", "Scale to fit")));
            assertEquals("mid_episode", app.focusedIdName());

            // definition: down to the direct source (IsPlayURL 1), 2 s of quiet, then it plays at the same position
            app.key("DPAD_RIGHT");
            // Three DOWNs reach the direct source, the fourth entry. The new clip must resume no
            // earlier than the position read before the switch.
            for (int i = 0; i < 3; i++) app.key("DPAD_DOWN");
            int at = Playing.media(app).getCurrentPosition();
            assertTrue(app.waitUntil(() -> Playing.clip(app).endsWith("/m3001_1/normal/7_1.mp4") && Playing.media(app).isPlaying(), 6));
            assertTrue(at + " -> " + Playing.media(app).getCurrentPosition(), Playing.media(app).getCurrentPosition() >= at);
            // The play item now carries the new source's name, so later steps play from that
            // source.
            assertEquals("腾讯", play.mItem.get("Name"));

            // picture size: at once
            app.key("MENU");
            app.key("DPAD_RIGHT");
            app.key("DPAD_RIGHT");
            app.key("DPAD_UP");
            // Picture size applies without waiting: the first UP gives the full 1280x720, and
            // three more give 960x720, since 720 × 4 / 3 = 960.
            ViewGroup.LayoutParams lp = play.findViewById(R.id.activity_play_surfaceView).getLayoutParams();
            assertEquals(1280 + "x" + 720, lp.width + "x" + lp.height);
            for (int i = 0; i < 3; i++) app.key("DPAD_UP");
            lp = play.findViewById(R.id.activity_play_surfaceView).getLayoutParams();
            assertEquals(960 + "x" + 720, lp.width + "x" + lp.height);
            assertTrue(app.screenTexts().contains("4:3"));

            // favourite: adds, then removes
            Map<String, Object> movie = Map.of("MovieID", "m3001");
            app.key("DPAD_RIGHT");
            // The same button toggles: the first OK adds the favourite and its label becomes
            // Favourited, and the second OK removes it. hasFavorite checks the table after each
            // press.
            app.key("DPAD_CENTER");
            assertTrue(app.screenTexts().toString(), app.screenTexts().containsAll(List.of("toast: Added to favourites", "Favourited")));
            assertTrue(new DAOUHistoryFavorite().hasFavorite(DBHelper.getInstance(play), movie));
            app.key("DPAD_CENTER");
            assertTrue(app.screenTexts().contains("toast: Deleted"));
            assertFalse(new DAOUHistoryFavorite().hasFavorite(DBHelper.getInstance(play), movie));

            // episode: from 202's list, 2 s of quiet, then 200 for it; the same source (腾讯) plays it
            app.key("BACK");
            app.key("MENU");
            app.key("DPAD_DOWN");
            assertTrue(app.screenTexts().contains("第3集"));
            assertTrue(app.waitUntil(() -> Playing.clip(app).endsWith("/m3001_2/normal/7_1.mp4") && Playing.media(app).isPlaying(), 6));
            app.key("BACK");
            // Back on the detail page, the episode label now reads 第2集, the episode that played
            // last.
            assertTrue(app.waitUntil(() -> "fragment_movie_detail_play".equals(app.focusedIdName()), 5));
            assertTrue(app.screenTexts().contains("第2集"));
        } finally {
            app.close();
        }
    }
}
