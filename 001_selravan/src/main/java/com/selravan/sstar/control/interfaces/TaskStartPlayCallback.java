/*
 * Declares one method that hands the caller a map of start-play data.
 */
package com.selravan.sstar.control.interfaces;

import java.util.Map;

/**
 * 描述：请求视频成功回调
 */

public interface TaskStartPlayCallback {
    void play(Map<String, Object> StartplayData);
}
