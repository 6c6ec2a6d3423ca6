/*
 * Turns D-pad left and right presses on a seek bar into step callbacks: -1 for left and +1 for
 * right, passed to a speed-up callback set from outside. The mAlreadydone flag is set on each
 * fresh press and can also be set from outside. It decides whether the first auto-repeat of a held
 * key sends a second step.
 */
package com.selravan.sstar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.selravan.sstar.control.interfaces.TaskPlaySpeedUpCallback;

public class VideoPlaySeekbar extends SeekBar {
    /**
     * Each fresh left or right press sets this to true. While it stays true, the first auto-repeat
     * of that key sends nothing.
     */
    boolean mAlreadydone = false;

    public VideoPlaySeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmAlreadydone(boolean mAlreadydone) {
        this.mAlreadydone = mAlreadydone;
    }

    public void setMspeedupcallback(TaskPlaySpeedUpCallback mspeedupcallback) {
        this.mspeedupcallback = mspeedupcallback;
    }

    private TaskPlaySpeedUpCallback mspeedupcallback = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                // A repeat count of 0 is the first press, which always sends a step when a
                // callback is set. A count of 1 sends again only if setmAlreadydone(false) ran
                // after that press. Counts of 2 and above send nothing.
                if (event.getRepeatCount() == 0) {//单击
                    mAlreadydone = true;
                    if (mspeedupcallback != null) {
                        mspeedupcallback.onkeyleftorrightdown(-1);
                    }
                } else if (event.getRepeatCount() == 1) {
                    if (mspeedupcallback != null && !mAlreadydone) {
                        mspeedupcallback.onkeyleftorrightdown(-1);
                    }
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (event.getRepeatCount() == 0) {//单击
                    mAlreadydone = true;

                    if (mspeedupcallback != null) {
                        mspeedupcallback.onkeyleftorrightdown(1);
                    }
                } else if (event.getRepeatCount() == 1) {
                    if (mspeedupcallback != null && !mAlreadydone) {
                        mspeedupcallback.onkeyleftorrightdown(1);
                    }
                }
                break;
            }
        }
        // Left and right are handled here; other keys (volume, up, down) go on to the activity.
        return keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || super.onKeyDown(keyCode, event);
    }
}
