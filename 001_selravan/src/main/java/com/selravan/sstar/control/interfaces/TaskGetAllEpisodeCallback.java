package com.selravan.sstar.control.interfaces;

import java.util.Map;

/**
 * 描述：请求选集视频回调
 */

public interface TaskGetAllEpisodeCallback {
    /**
     * 请求选集成功回调
     */
    void TaskGetAllEpisode_Finish(Map<String, Object> taskGetAllEpisodeLocalMap);

    /**
     * 请求选集错误回调
     */
    void TaskGetAllEpisode_Error_Finish();

    /**
     * 请求选集取消回调
     */
    void TaskGetAllEpisode_Cancel();
}
