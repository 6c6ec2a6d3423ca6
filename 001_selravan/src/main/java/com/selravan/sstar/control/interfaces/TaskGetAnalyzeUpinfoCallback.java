/*
 * Declares two outcomes of a fetch: finish with one page of result data as a map, or cancel.
 */
package com.selravan.sstar.control.interfaces;

import java.util.Map;

/**
 * 描述： 获取AI分析更新回调
 */

public interface TaskGetAnalyzeUpinfoCallback {
    void TaskGetAnalyzeUpinfo_Finish(Map<String, Object> onepageDataMap);

    void TaskGetAnalyzeUpinfo_Cancel();
}
