package com.selravan.sstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.selravan.tv.sstar.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** P10: at the end of a clip the next clip, then the source's other parts, then the next episode prefetched through 201; after the last, "playback finished". */
@RunWith(RobolectricTestRunner.class)
public class EndOfClipTest {
    @Test
    public void partsThenNextEpisode() {
        AppDriver app = Playing.detail(Playing.SERIES);
        try {
            // A short media length makes each clip end within the waits below.
            Playing.mediaLasts(3000);
            // Source 1 splits the episode into parts, so the part change comes before the episode
            // change.
            Playing.play(app, 1); // 爱奇艺: two parts of one clip each
            assertTrue(Playing.clip(app).endsWith("/m3001_1/high/4_p1.mp4"));
            assertTrue(app.waitUntil(() -> Playing.clip(app).endsWith("/m3001_1/high/4_p2.mp4") && Playing.media(app).isPlaying(), 8));
            assertTrue(app.waitUntil(() -> Playing.clip(app).endsWith("/m3001_2/high/4_p1.mp4") && Playing.media(app).isPlaying(), 8));
            assertTrue(app.waitUntil(() -> app.backend().count(201) == 2, 3)); // at the start, and again for the episode after
            // The label follows the episode that is now playing.
            assertEquals("第2集", ((TextView) app.activity().findViewById(R.id.activity_play_label)).getText().toString());
        } finally {
            app.close();
        }
    }

    /** A source chosen in the menu (P6) is resolved there; its next clip then plays as it is. */
    @Test
    public void afterADefinitionChangeTheNextClipFollows() {
        AppDriver app = Playing.detail(Playing.SERIES);
        try {
            // A longer clip leaves time to change the source in the menu before the first clip
            // ends.
            Playing.mediaLasts(6000);
            Playing.play(app, 1);
            app.key("MENU");
            app.key("DPAD_RIGHT");
            // MENU, RIGHT, UP pick 优酷, whose episode comes in two clips.
            app.key("DPAD_UP"); // 优酷: two clips
            assertTrue(app.waitUntil(() -> Playing.clip(app).endsWith("/m3001_1/super/2_1.mp4") && Playing.media(app).isPlaying(), 6));
            assertTrue(app.waitUntil(() -> Playing.clip(app).endsWith("/m3001_1/super/2_2.mp4") && Playing.media(app).isPlaying(), 8));
            // A further second after 2_2 starts shows that playback stays on it instead of moving
            // or going back. The message in the assertion gives the actual clip on failure.
            app.waitSeconds(1);
            assertTrue(Playing.clip(app), Playing.clip(app).endsWith("/m3001_1/super/2_2.mp4"));
        } finally {
            app.close();
        }
    }

    @Test
    public void clipsThenPlaybackFinishedAfterTheLastItem() {
        // A film, whose only item ends the list after its last clip.
        AppDriver app = Playing.detail(Playing.FILM);
        try {
            Playing.mediaLasts(3000);
            Playing.play(app, 0); // 优酷: two clips
            assertTrue(Playing.clip(app).endsWith("/m1001_1/super/2_1.mp4"));
            assertTrue(app.waitUntil(() -> Playing.clip(app).endsWith("/m1001_1/super/2_2.mp4") && Playing.media(app).isPlaying(), 8));
            assertTrue(app.waitUntil(() -> app.screenTexts().contains("toast: Playback finished"), 8));
            // When playback finishes, focus returns to the detail's Play button.
            assertTrue(app.waitUntil(() -> "fragment_movie_detail_play".equals(app.focusedIdName()), 5));
            Map<String, Object> row = Playing.history("m1001", "m1001_1");
            assertEquals(0, row.get("PlayIndex")); // finished: kept to start again from clip 0 at 5 s
            assertEquals(5000, row.get("PlayPosition"));
        } finally {
            app.close();
        }
    }
}
