package com.selravan.sstar.control.interfaces;

import java.util.List;
import java.util.Map;

/**
 * 描述：控制栏回调
 */

public interface TaskPlayMenuCallback {
    void onchangesize(int screenSize, boolean showLabel);
    /**
     * Passes the episode list and index, the definition list and index, then 1 for a definition
     * change or 0 for an episode change.
     */
    void onChange(List<Map<String, Object>> episodeList, int episodeIndex, List<Map<String, Object>> definitionList, int definitionIndex, int definitionChange);
}
