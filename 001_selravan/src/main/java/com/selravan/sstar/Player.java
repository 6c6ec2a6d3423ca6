/*
 * Wraps a MediaPlayer tied to a SurfaceView and a SeekBar that shows playback in whole seconds.
 * The MediaPlayer is created only in surfaceCreated, which at once loads the URL stored in mItem
 * under KEY_VIDEO_CLIPS_NOW and prepares it asynchronously. onPrepared then sizes the SeekBar,
 * seeks to a saved position or starts, and starts a one-second timer that posts to mHandleProgress
 * to move the bar. MediaPlayer callbacks are forwarded to the optional TaskPlayCallback, and
 * stop() releases the player and ends the timers.
 */
package com.selravan.sstar;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import com.selravan.sstar.control.interfaces.TaskPlayCallback;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.ParamUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Player implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
    /**
     * Base key step for the SeekBar, in seconds because the bar's max is the duration in seconds;
     * setUpSeekBar divides it by 2, 4 or 12 for shorter media.
     */
    public static int KEYPROGRESSINCREMENT = 60;
    /**
     * Null until surfaceCreated runs, and null again after stop(); play() and isPlaying()
     * dereference it without a check.
     */
    public MediaPlayer mMediaPlayer;
    private SurfaceHolder surfaceHolder;
    private SeekBar skbProgress;
    private Timer mTimer = new Timer();
    /**
     * Per-item parameters: the video URL, saved position, history flag and change flag are read
     * from it, and onPrepared writes KEY_PLAYHAVEHIS back and removes KEY_CHANGEFLG.
     */
    public Map<String, Object> mItem = null;
    /**
     * Set true by onPrepared and set false on completion or when playUrl fails; the progress
     * handler updates the bar only while it is true.
     */
    public boolean mVideopalying = false;
    /**
     * Set only by stop(); once it is true, the progress handler no longer reads the released
     * player.
     */
    public boolean mActivitystop = false;
    public TaskPlayCallback mPlayCallback = null;

    Context mContext = null;
    private Timer mTimerProsessUp;
    private TimerTask mTimerProsessUpTask;

    /**
     * The handler argument is not stored. Registering this object as the holder callback is what
     * later triggers surfaceCreated, and with it the creation of the MediaPlayer.
     */
    public Player(SurfaceView surfaceView, SeekBar skbProgress, Map<String, Object> item, Handler handler, Context context) {
        this.skbProgress = skbProgress;
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        this.mItem = item;
        mContext = context;
    }

    public void setPlayCallback(TaskPlayCallback callback) {
        this.mPlayCallback = callback;
    }

    public void setmItem(Map<String, Object> mItem) {
        this.mItem = mItem;
    }


    /**
     * Each call makes a new Timer, so callers stop the previous one first, as onPrepared does; the
     * task fires at once and then every 1000 ms.
     */
    public void startTimerProsessUp() {
        mTimerProsessUp = new Timer();
        mTimerProsessUpTask = new TimerTask() {
            public void run() {
                try {
                    // The tick runs on the Timer thread, so it only posts a message; the SeekBar
                    // and MediaPlayer are touched only in mHandleProgress.
                    mHandleProgress.sendEmptyMessage(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        };
        mTimerProsessUp.schedule(mTimerProsessUpTask, 0, 1000);
    }

    public void stopTimerProsessup() {
        stopTimer(mTimerProsessUp, mTimerProsessUpTask);
    }

    /**
     * Either argument may be null; purge removes cancelled tasks from the timer queue after
     * cancel.
     */
    private void stopTimer(Timer timer, TimerTask timertask) {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        if (timertask != null) {
            timertask.cancel();
        }
    }

    /**
     * Created with the no-argument Handler constructor, so its messages run on the looper of the
     * thread that constructed this Player.
     */
    Handler mHandleProgress = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (mActivitystop) {
                mTimer.cancel();
            } else {
                if (mMediaPlayer != null && mVideopalying) {
                    // Positions are in milliseconds; dividing by 1000 matches the bar's max set in
                    // setUpSeekBar, so 95500 ms becomes 95.
                    int position = mMediaPlayer.getCurrentPosition() / 1000;
                    int duration = mMediaPlayer.getDuration() / 1000;
                    // Skipping updates while the bar is pressed keeps the timer from overriding
                    // the user's drag, and duration > 0 rules out a length of zero or less.
                    if (mMediaPlayer.isPlaying() && !skbProgress.isPressed() && duration > 0) {
                        skbProgress.setProgress(position);
                    }
                }
            }
        }
    };


    public void setmVideopalying(boolean mVideopalying) {
        this.mVideopalying = mVideopalying;
    }

    public void play() {
        mMediaPlayer.start();
    }

    public boolean ismVideopalying() {
        return mVideopalying;
    }

    /**
     * Must run after surfaceCreated has built a fresh MediaPlayer; prepareAsync returns at once,
     * and onPrepared carries the flow on.
     */
    public void playUrl() {
        try {
            String videoPath = ParamUtil.getString(mItem, StaticInfo.KEY_VIDEO_CLIPS_NOW);
            Uri uri = Uri.parse(videoPath);
            // The header map is passed along with the URI, so HTTP sources receive this
            // User-Agent.
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("User-Agent",
                    "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.7.6)");

            mMediaPlayer.setDataSource(mContext, uri, headers);
            mMediaPlayer.prepareAsync();
            if (mPlayCallback != null) {
                mPlayCallback.onPrepareAsync();
            }

        } catch (IllegalArgumentException e) {
            mVideopalying = false;
            // Failures are reported through onError with a null MediaPlayer, so callback code must
            // accept mp == null.
            onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            e.printStackTrace();
        } catch (IllegalStateException e) {
            mVideopalying = false;
            onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            e.printStackTrace();
        } catch (IOException e) {
            mVideopalying = false;
            onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    /**
     * A second call does nothing because it finds mMediaPlayer null; both the unused mTimer and
     * the progress timer are cancelled here.
     */
    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mActivitystop = true;
            mTimer.cancel();
            stopTimerProsessup();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("mediaPlayer", "surface changed");
        if (mPlayCallback != null) {
            mPlayCallback.surfaceChanged(holder, format, width, height);
        }
    }

    //在surfaceCreated 里面进行实例化
    public void surfaceCreated(SurfaceHolder surholder) {
        try {
            // Any exception while building the player or loading the URL is caught with no report,
            // which can leave mMediaPlayer set but unprepared.
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDisplay(surfaceHolder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);

            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnInfoListener(this);

            mMediaPlayer.setOnCompletionListener(this);

            playUrl();
        } catch (Exception e) {

        }

    }

    public void surfaceDestroyed(SurfaceHolder surholder) {
    }

    public void onPrepared(MediaPlayer media) {
        mVideopalying = true;
        int dur = media.getDuration() / 1000;

        setUpSeekBar(media);
        // Flag value 1 or 2 applies a saved position in milliseconds once. A position of 0, or one
        // at or past the duration, just starts playback; otherwise the player seeks and start() is
        // not called here. For example, 120000 with a duration of 3600000 seeks to 2:00. The flag
        // is then reset to 0, so a later prepare starts normally.
        int havehistory = ParamUtil.getInt(mItem, StaticInfo.KEY_PLAYHAVEHIS);
        //有历史记录
        if (havehistory == 1 || havehistory == 2) {
            int historypoint = ParamUtil.getInt(mItem, StaticInfo.KEY_PLAYPOSITION);
            if (historypoint != 0) {
                if (historypoint >= media.getDuration())
                    media.start();
                else
                    media.seekTo(ParamUtil.getInt(mItem, StaticInfo.KEY_PLAYPOSITION));
            } else {
                media.start();
            }
            ParamUtil.setInt(mItem, StaticInfo.KEY_PLAYHAVEHIS, 0);
        } else {
            // Without history, a KEY_CHANGEFLG of 1 resumes at KEY_PLAYPOSITION the same way and
            // then removes the flag; any other value starts from the beginning.
            if (ParamUtil.getInt(mItem, StaticInfo.KEY_CHANGEFLG) == 1) {

                int resumePosition = ParamUtil.getInt(mItem, StaticInfo.KEY_PLAYPOSITION);
                if (resumePosition >= media.getDuration())
                    media.start();
                else
                    media.seekTo(resumePosition);

                mItem.remove(StaticInfo.KEY_CHANGEFLG);
            }
            else
                media.start();
        }


        if (mPlayCallback != null) {
            mPlayCallback.onPrepared(dur, media);
        }

        // Stopping first ensures only one progress timer exists when the player is prepared again.
        stopTimerProsessup();
        startTimerProsessUp();

    }

    /**
     * The bar's max is the duration in seconds. Key steps are: over 2400 s gives 60, 1201–2400
     * gives 30, 301–1200 gives 15, 61–300 gives 5, and up to 60 gives 15. For example, a 1500 s
     * video moves 30 seconds per key press.
     */
    public void setUpSeekBar(MediaPlayer media) {
        int dur = media.getDuration() / 1000;
        skbProgress.setMax(media.getDuration() / 1000);
        if (dur > 3600)//1个小时
            skbProgress.setKeyProgressIncrement(KEYPROGRESSINCREMENT);
        else if (dur > 2400)//40分钟以上
            skbProgress.setKeyProgressIncrement(KEYPROGRESSINCREMENT);
        else if (dur > 1200)//20分钟以上
            skbProgress.setKeyProgressIncrement(KEYPROGRESSINCREMENT / 2);
        else if (dur > 300)//5分钟
            skbProgress.setKeyProgressIncrement(KEYPROGRESSINCREMENT / 4);
        else if (dur > 60)//1分钟
            skbProgress.setKeyProgressIncrement(KEYPROGRESSINCREMENT / 12);
        else
            skbProgress.setKeyProgressIncrement(KEYPROGRESSINCREMENT / 4);

    }

    // 播放完成监听
    public void onCompletion(MediaPlayer media) {
        // mVideopalying stays true when no callback is set, because it is cleared only inside this
        // check.
        if (mPlayCallback != null) {
            mVideopalying = false;
            mPlayCallback.Onplayover();
        }
    }


    // 视屏缓冲监听
    public void onBufferingUpdate(MediaPlayer media, int bufferingProgress) {
        // Buffering arrives as a percentage and is scaled to the bar's range: a max of 3600 at 25%
        // gives a secondary progress of 900.
        skbProgress.setSecondaryProgress(skbProgress.getMax() * bufferingProgress / 100);
    }

    public void onSeekComplete(MediaPlayer media) {
        // The seek-complete callback is skipped when the bar is already at its end.
        if (skbProgress.getProgress() < skbProgress.getMax()) {
            if (mPlayCallback != null)
                mPlayCallback.onseekcompleted(media);
        }
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mPlayCallback != null) {
            mPlayCallback.onError(mp, what, extra);
        }

        // Returning false lets MediaPlayer go on to call onCompletion after an error.
        return false;
    }

    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (mPlayCallback != null) {
            mPlayCallback.onInfo(mp, what, extra);
        }
        // Returning false marks the info as not handled here; the callback has already been
        // notified.
        return false;
    }


}
