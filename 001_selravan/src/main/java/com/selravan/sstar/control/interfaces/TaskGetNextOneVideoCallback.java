package com.selravan.sstar.control.interfaces;

import java.util.Map;

/**
 * 描述： 请求一个视频回调
 */

public interface TaskGetNextOneVideoCallback {
    /**
     * TaskGetNextOneVideo calls this with the server result map, and only on success.
     */
    void TaskGetNextTenVideo_Finish(Map<String, Object> taskgetnextonevideo);

    void TaskGetNextTenVideo_Cancel();

    void TaskGetNextTenVideo_Error_Finish();
}
