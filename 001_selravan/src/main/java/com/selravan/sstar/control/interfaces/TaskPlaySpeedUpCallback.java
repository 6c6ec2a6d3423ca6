package com.selravan.sstar.control.interfaces;

/**
 * 描述：左右快进回调
 */

public interface TaskPlaySpeedUpCallback {
    /**
     * Only a key code is passed, so the implementer must tell left from right.
     */
    void onkeyleftorrightdown(int keyCode);
}
