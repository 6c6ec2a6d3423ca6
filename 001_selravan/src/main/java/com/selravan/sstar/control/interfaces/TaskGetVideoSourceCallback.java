/*
 * Declares the outcomes used by TaskGetVideoSource: a non-empty source map on success, or error
 * and cancel calls that carry no data.
 */
package com.selravan.sstar.control.interfaces;

import java.util.Map;

/**
 * 描述： 获取视频源地址回调
 */

public interface TaskGetVideoSourceCallback {
    void TaskGetVideoSource_Finish(Map<String, Object> taskGetVideoSourceLocalMap);

    void TaskGetVideoError_Finish();

    void TaskGetVideoSource_Cancel();
}
