/*
 * Declares three outcomes of a single-video request: finish with the video's info map, cancel, or
 * error, the last two without data.
 */
package com.selravan.sstar.control.interfaces;

import java.util.Map;

/**
 * 描述： 请求一个视频回调
 */

public interface TaskGetNextOneVideoCallback {
    void TaskGetNextOneVideo_Finish(Map<String, Object> videoInfo);

    void TaskGetNextOneVideo_Cancel();

    void TaskGetNextOneVideo_Error_Finish();
}
