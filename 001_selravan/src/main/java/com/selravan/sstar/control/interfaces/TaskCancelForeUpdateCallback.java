/*
 * Declares one completion callback that carries no data.
 */
package com.selravan.sstar.control.interfaces;

/**
 * 描述：在需求客户端强制升级时，被check更新强制关闭时调用的回调
 */

public interface TaskCancelForeUpdateCallback {
    void TaskCancelForeUpdate_Finish();
}
