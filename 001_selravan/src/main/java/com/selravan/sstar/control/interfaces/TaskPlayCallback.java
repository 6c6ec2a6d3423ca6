/*
 * Declares playback events from an Android MediaPlayer and its surface: preparation, info, seek
 * completion, end of play, errors and surface size changes.
 */
package com.selravan.sstar.control.interfaces;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/**
 * 回调函数
 */

public interface TaskPlayCallback {
    void onPrepared(int durationSeconds, MediaPlayer mp);

    void onPrepareAsync();

    boolean onInfo(MediaPlayer mp, int what, int extra);

    void onseekcompleted(MediaPlayer mp);

    void Onplayover();

    boolean onError(MediaPlayer mp, int what, int extra);

    void surfaceChanged(SurfaceHolder holder, int format, int width, int height);//获取视频宽高比
}
