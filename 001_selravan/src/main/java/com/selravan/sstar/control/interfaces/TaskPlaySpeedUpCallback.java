package com.selravan.sstar.control.interfaces;

/**
 * 描述：左右快进回调
 */

public interface TaskPlaySpeedUpCallback {
    /**
     * The direction is -1 for the left key and 1 for the right key.
     */
    void onkeyleftorrightdown(int direction);
}
