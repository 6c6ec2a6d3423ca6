/*
 * Keeps one configuration map holding version info and three timeouts, and resolves each request
 * by handing a JSON parameter string to a fresh AnalyseControler built on that map.
 */
package com.selravan.sstar.ex;

import com.selravan.sstar.tools.AnalyseControler;
import com.selravan.sstar.tools.StaticInfo;
import com.selravan.sstar.tools.util.JsonBeanConverter;

import java.util.HashMap;
import java.util.Map;

public class ReallinkGetter {
	Map<String, Object> softInfo = new HashMap<String, Object>();
    public ReallinkGetter() {
    	softInfo.put(StaticInfo.KEY_VERSION, StaticInfo.VALUE_VERSION);
    	softInfo.put(StaticInfo.KEY_VERSION_CODE, 21);
    	softInfo.put(StaticInfo.KEY_TIME_OUT_ANALYSER, StaticInfo.VALUE_TIME_OUT_ANALYSER);
    	softInfo.put(StaticInfo.KEY_TIME_OUT_CONNECT, StaticInfo.VALUE_TIME_OUT_CONNECT);
    	softInfo.put(StaticInfo.KEY_TIME_OUT_SOCKET, StaticInfo.VALUE_TIME_OUT_SOCKET);
    }
	/**
	 * Returns the live map, not a copy, so a caller's changes reach every later getRealLink call.
	 */
	public Map<String, Object> softInfo(){
		return softInfo;
	}
	public void setTimeOut(int timeout_analyser, int timeout_connect, int timeout_socket){
    	softInfo.put(StaticInfo.KEY_TIME_OUT_ANALYSER, timeout_analyser);
    	softInfo.put(StaticInfo.KEY_TIME_OUT_CONNECT, timeout_connect);
    	softInfo.put(StaticInfo.KEY_TIME_OUT_SOCKET, timeout_socket);
	}
    /**
     * Blocks until the controller returns; the map it returns always carries an "error" flag,
     * which is 1 when nothing was resolved.
     */
    public Map<String, Object> getRealLink(String jsonParam) {
    	AnalyseControler analyseControler = new AnalyseControler(softInfo);
    	return analyseControler.mainProcess(JsonBeanConverter.JsonStringToMap(jsonParam));
    }
}
