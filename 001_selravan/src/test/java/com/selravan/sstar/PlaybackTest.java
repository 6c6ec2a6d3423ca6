/*
 * Plays a title through Playing and checks the player's controls, timers and buffering against
 * Robolectric's MediaPlayer and AudioManager. pauseSeekVolumeThenBackSavesHistory is one long key
 * sequence in which each step depends on the focus and pause state left by the step before. The
 * other two tests read fields of PlayActivity, Player and the clock view directly.
 */
package com.selravan.sstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selravan.tv.sstar.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** P1-P4, P12: the chosen source plays with its times; OK pauses and resumes; held LEFT/RIGHT seek with a growing step; UP/DOWN set the volume; BACK saves history and returns to the detail page. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Test
    public void pauseSeekVolumeThenBackSavesHistory() {
        AppDriver app = Playing.detail(Playing.SERIES);
        try {
            PlayActivity play = Playing.play(app, 0);
            MediaPlayer mp = Playing.media(app);
            AudioManager audio = (AudioManager) play.getSystemService(AudioManager.class);
            app.waitSeconds(2.5); // the progress follows each second
            app.key("DPAD_CENTER");
            assertFalse(mp.isPlaying());
            assertEquals(View.VISIBLE, play.mActivity_play_middlePause.getVisibility());
            // A total time of one minute shows the media in this test lasts 60 s.
            assertEquals("00:01:00", ((TextView) play.findViewById(R.id.activity_play_totaltime)).getText().toString());
            int progress = ((SeekBar) play.findViewById(R.id.activity_play_skbProgress)).getProgress();
            // The bar counts whole seconds and may trail the player: after 2.5 s it reads at least
            // 1, and never more than the position in seconds.
            assertTrue(progress >= 1 && progress <= mp.getCurrentPosition() / 1000);
            // The elapsed-time text must match the bar's second count, so both show the same
            // value.
            assertEquals(String.format("00:00:%02d", progress), ((TextView) play.findViewById(R.id.activity_play_videotimeleft)).getText().toString());
            int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            app.key("DPAD_UP"); // while paused: the seek bar has the focus
            assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            app.key("DPAD_CENTER");
            assertTrue(mp.isPlaying());
            assertEquals(View.INVISIBLE, play.mActivity_play_middlePause.getVisibility());
            // Starting from the original volume plus one, two DOWNs end one below the original,
            // and the volume view is shown.
            app.key("DPAD_DOWN");
            app.key("DPAD_DOWN");
            assertEquals(volume - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertEquals(View.VISIBLE, play.mActivity_play_volume.getVisibility());

            int at = mp.getCurrentPosition();
            Playing.hold(app, "DPAD_RIGHT", 0.7); // about 7 steps of 1, 2, 3, ... s every 40 ms (a fixed step: 7 s)
            assertTrue(app.waitUntil(mp::isPlaying, 3));
            int seeked = mp.getCurrentPosition();
            // At least 12 s moved, more than the 7 s a fixed step would give, so the step grows.
            // Staying under 57 s keeps the seek short of the one-minute end.
            assertTrue(at + " -> " + seeked, seeked - at >= 12000 && seeked < 57000);
            Playing.hold(app, "DPAD_LEFT", 0.5);
            assertTrue(app.waitUntil(mp::isPlaying, 3));
            // Half a second of LEFT must go back more than 10 s, so the growing step works in both
            // directions.
            assertTrue(seeked + " -> " + mp.getCurrentPosition(), mp.getCurrentPosition() < seeked - 10000);

            app.waitSeconds(1);
            int position = mp.getCurrentPosition();
            app.key("BACK");
            assertTrue(app.waitUntil(() -> "fragment_movie_detail_play".equals(app.focusedIdName()), 5));
            Map<String, Object> row = Playing.history("m3001", "m3001_1");
            assertEquals(2, row.get("LinkFromID"));
            // The saved PlayPosition must be within 0.5 s of the position read just before BACK.
            assertTrue(row.toString(), Math.abs((Integer) row.get("PlayPosition") - position) < 500);
            assertTrue(app.screenTexts().contains("第1集"));
        } finally {
            app.close();
        }
    }

    /** BACK ends the player screen and its timers: the progress timer posts nothing more for the seek bar, the clock's timer stops. */
    @Test
    public void backStopsThePlayersTimers() throws InterruptedException {
        AppDriver app = Playing.detail(Playing.FILM);
        try {
            PlayActivity play = Playing.play(app, 0);
            Player player = Playing.player(app);
            View clock = play.findViewById(R.id.activity_play_timeshow);
            app.key("BACK");
            assertTrue(app.waitUntil(() -> "fragment_movie_detail_play".equals(app.focusedIdName()), 5));
            // The clock is detached and its isalive flag is false, so its timer loop has ended.
            assertFalse(clock.isAttachedToWindow());
            assertFalse(ReflectionHelpers.<Boolean>getField(clock, "isalive"));
            Thread.sleep(1200); // more than the progress timer's period of 1 s, the looper left as it is
            // No message 0 is left queued on mHandleProgress, so the progress timer has stopped
            // posting.
            assertFalse(player.mHandleProgress.hasMessages(0));
        } finally {
            app.close();
        }
    }

    /** Half the media buffered marks half the seek bar, which counts the media's seconds. */
    @Test
    public void bufferingMarksItsShareOfTheSeekBar() {
        AppDriver app = Playing.detail(Playing.FILM);
        try {
            // A 200 000 ms media length gives a seek bar max of 200, one step per second.
            Playing.mediaLasts(200_000);
            PlayActivity play = Playing.play(app, 0);
            MediaPlayer mp = Playing.media(app); // as the media framework reports buffering: to the listener the app set
            // Calls the listener the app registered on the MediaPlayer with 50 %, as the framework
            // would report it; 50 % of 200 is a secondary progress of 100.
            ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(mp, "mOnBufferingUpdateListener").onBufferingUpdate(mp, 50);
            SeekBar bar = play.findViewById(R.id.activity_play_skbProgress);
            assertEquals(200, bar.getMax());
            assertEquals(100, bar.getSecondaryProgress());
        } finally {
            app.close();
        }
    }
}
