/*
 * Declares the three outcomes of the update-info request: a result map, the request parameters on
 * error, or a cancel.
 */
package com.selravan.sstar.control.interfaces;

import java.util.Map;

/**
 * 描述：apk升级回调
 */

public interface TaskApkUpdateCallback {
    void TaskApkUpdate_Finish(Map<String, Object> taskApkUpdateLocalMap);

    void TaskApkUpdate_Error(Map<String, Object> requestParam);

    void TaskApkUpdate_Cancel();
}
