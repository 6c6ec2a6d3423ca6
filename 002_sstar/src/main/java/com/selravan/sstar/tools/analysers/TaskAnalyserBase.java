/*
 * Thread base for one analyser. run calls the parseMovieURL hook that subclasses override and
 * passes its outcome through sendResult, sendError or sendCancell to the IParsedCall callback. A
 * stop flag, set from outside by stopParsing, is checked before parsing and again before
 * reporting, so a stopped task reports a cancellation instead of its result.
 */
package com.selravan.sstar.tools.analysers;

import com.selravan.sstar.ex.IParsedCall;
import com.selravan.sstar.tools.StaticInfo;
import com.selravan.sstar.tools.util.CommUtil;
import com.selravan.sstar.tools.util.JsonBeanConverter;
import com.selravan.sstar.tools.util.ParamUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskAnalyserBase extends Thread {
	private Map<String, Object> configInfo;
	private IParsedCall parsedCall;
	private Map<String, Object> parseParam;
	private AtomicBoolean isStopParsing = new AtomicBoolean(false);
    private int movieURLSourceID = -1;
	/**
	 * Generated once per instance; the controller registers the task under this ID, and the
	 * callbacks use it to remove the task.
	 */
	private String taskID = CommUtil.getUUID();
    public TaskAnalyserBase(IParsedCall parsedCall, Map<String, Object> configInfo, String parseParam) {
    	this.configInfo = configInfo;
    	this.parsedCall = parsedCall;
    	this.parseParam = JsonBeanConverter.JsonStringToMap(parseParam);
    }
    public void stopParsing(boolean value) {
    	isStopParsing.set(value);
    }
    protected boolean isStopParse() {
    	return isStopParsing.get();
    }
    protected void setMovieURLSourceID(int source) {
    	movieURLSourceID = source;
    }
    public Map<String, Object> getConfigInfo() {
		return configInfo;
	}
    public String getTaskID() {
		return taskID;
	}
	public void run() {
		try {
			if (isStopParse()) {
				sendCancell();
			} else {
				sendResult(parseMovieURL(parseParam));
			}
		} catch (Throwable e) {
			sendError(e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * The base hook returns null, which sendResult reports as an error.
	 */
	protected String parseMovieURL(Map<String, Object> parseParam) {
		return null;
	}
	/**
	 * Wraps the JSON list under playpathlist, adds LinkFromID when a subclass set one, and reports
	 * it through finish; a null or empty string becomes an error instead.
	 */
	protected void sendResult(String movieplaylistjson) {
		Map<String, Object> parse;
		try {
			if (isStopParse()) {
				sendCancell();
			} else {
				if (CommUtil.isEmptyStr(movieplaylistjson)) {
					sendError("解析异常");
				} else {
					parse = new HashMap<String, Object>();
					ParamUtil.setObject(parse, StaticInfo.KEY_PLAYPATHLIST, JsonBeanConverter.JsonStringToListMap(movieplaylistjson));
					if (movieURLSourceID >= 0) {
						ParamUtil.setInt(parse, StaticInfo.KEY_LINKFROMID, movieURLSourceID);
					}
					// Locking on the shared callback object lets only one task at a time run the
					// controller's callback code.
					synchronized (parsedCall) {
						parsedCall.finish(getTaskID(), JsonBeanConverter.MapToJsonString(parse));
					}
				}
			}
		} catch (Throwable e) {
			sendError(e.getMessage());
			e.printStackTrace();
		}
	}
	protected void sendError(String message) {
		try {
			if (isStopParse()) {
				sendCancell();
			} else {
				synchronized (parsedCall) {
					parsedCall.error(getTaskID(), message);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	protected void sendCancell() {
		try {
			synchronized (parsedCall) {
				parsedCall.cancell(getTaskID());
			}
		} catch (Throwable e) {
			sendError(e.getMessage());
			e.printStackTrace();
		}
		
	}
}
