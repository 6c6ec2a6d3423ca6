/*
 * Declares one method that receives a map of video info when playback is requested.
 */
package com.selravan.sstar.control.interfaces;

import java.util.Map;

/**
 * 描述：开始播放栏目请求回调
 */

public interface TaskClickToPlay {
    void clickToPlayVideo(Map<String, Object> getvideoinfo);
}
