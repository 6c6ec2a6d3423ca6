/*
 * A SeekBar subclass with the three standard view constructors and nothing else, so layouts can
 * name it and inflate it exactly like a plain SeekBar.
 */
package com.selravan.sstar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Volume bar of the play screen.
 */
public class VideoPlayVolumeSeekBar extends SeekBar {

    public VideoPlayVolumeSeekBar(Context context) {
        super(context);
    }

    public VideoPlayVolumeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayVolumeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
