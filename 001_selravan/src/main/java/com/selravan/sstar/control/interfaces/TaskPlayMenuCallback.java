package com.selravan.sstar.control.interfaces;

import java.util.List;
import java.util.Map;

/**
 * 描述：控制栏回调
 */

public interface TaskPlayMenuCallback {
    void onchangesize(int width, boolean full);
    /**
     * Two subtitle lists are passed, each followed by its own position argument.
     */
    void onChange(List<Map<String, Object>> subtitlelist1, int lang1position, List<Map<String, Object>> subtitlelist2, int lang2position, int NullMap);
}
