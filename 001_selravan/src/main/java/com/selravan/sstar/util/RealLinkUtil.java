/*
 * Turns a movie URL plus config into a result map with a play-path list and an ERROR flag. When
 * KEY_ISPLAYURL is 1, the configured URL is wrapped as a single entry at index 0. Otherwise the
 * definition, source id and URL are sent as JSON to a getter loaded through ReallinkInit, and that
 * map is returned as is.
 */
package com.selravan.sstar.util;

import android.content.Context;

import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.analysers.ReallinkInit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealLinkUtil {
    
    public static Map<String, Object> GetReallink(Context mContext, String movieUrl, Map<String, Object> config) {
        Map<String, Object> returnmap = null;
        try {
            if (ParamUtil.getInt(config, StaticInfo.KEY_ISPLAYURL) == 1) {
                returnmap = new HashMap<String, Object>();
                List<Map<String, Object>> playpaths = new ArrayList<Map<String, Object>>();
                Map<String, Object> item = new HashMap<String, Object>();
                String movieurl = ParamUtil.getString(config, StaticInfo.KEY_MOVIEURL);
                ParamUtil.setString(item, StaticInfo.KEY_PLAYPATH, movieurl);
                ParamUtil.setInt(item, StaticInfo.KEY_PLAYINDEX, 0);
                playpaths.add(item);
                ParamUtil.setListMapObject(returnmap, StaticInfo.KEY_PLAYPATHLIST, playpaths);
                ParamUtil.setInt(returnmap, StaticInfo.ERROR, 0);
            } else {
                // A new ReallinkInit is built on every call, so the plugin file is prepared and
                // its class loaded again each time.
                ReallinkInit reallinkInit = new ReallinkInit(mContext);
                int definition = ParamUtil.getInt(config, StaticInfo.KEY_DEFINITION);
                String movieurl = ParamUtil.getString(config, StaticInfo.KEY_MOVIEURL);
                int linkfromid = ParamUtil.getInt(config, StaticInfo.KEY_LINKFROMID);

                Map<String, Object> querymap = new HashMap<String, Object>();
                ParamUtil.setInt(querymap, StaticInfo.KEY_DEFINITION, definition);
                ParamUtil.setInt(querymap, StaticInfo.KEY_LINKFROMID, linkfromid);
                ParamUtil.setString(querymap, StaticInfo.KEY_MOVIEURL, movieurl);

                // The plugin's map is passed through unchanged, so whether it carries ERROR
                // depends on the plugin; only a null result is handled below.
                returnmap = reallinkInit.getReallink(JsonBeanConverter.MapToJsonString(querymap));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ERROR 1 covers an exception or a null plugin result; the direct-URL path sets 0 itself.
        if (returnmap == null) {
            returnmap = new HashMap<String, Object>();
            ParamUtil.setInt(returnmap, StaticInfo.ERROR, 1);
        }
        return returnmap;
    }
}
