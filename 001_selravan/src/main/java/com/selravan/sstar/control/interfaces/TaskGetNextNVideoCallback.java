package com.selravan.sstar.control.interfaces;

import java.util.Map;

/**
 * 描述：获取多个专辑数据回调
 */

public interface TaskGetNextNVideoCallback {
    /**
     * 获取多个专辑成功回调
     */
    void TaskGetNextNVideo_Finish(Map<String, Object> taskGetNextNVideoLocalMap);

    /**
     * 获取多个专辑错误回调
     */
    void TaskGetNextNVideo_Error_Finish();

    /**
     * 获取多个专辑取消回调
     */
    void TaskGetNextNVideo_Cancel();
}
