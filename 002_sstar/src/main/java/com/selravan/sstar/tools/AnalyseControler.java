/*
 * Runs one resolution request at a time. mainProcess clears the shared result state, starts a
 * TaskFlvcd thread through parseURL, then polls until the anonymous IParsedCall marks the request
 * done or the analyser timeout passes. The task thread calls back into finish, error or cancell,
 * which write parsedInfo and isParsed and prune mapAnalyserTask, so the waiting thread sees the
 * outcome through those shared fields. The finally step always stamps an error flag on the
 * returned map.
 */
package com.selravan.sstar.tools;

import com.selravan.sstar.ex.IParsedCall;
import com.selravan.sstar.tools.analysers.TaskAnalyserBase;
import com.selravan.sstar.tools.analysers.TaskFlvcd;
import com.selravan.sstar.tools.util.JsonBeanConverter;
import com.selravan.sstar.tools.util.ParamUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AnalyseControler {
    private Map<String, Object> configInfo;
    private Map<String, Object> parsedInfo;
    /**
     * finish keeps only the first result of a run; later results are dropped but still cancel the
     * remaining tasks.
     */
    private final IParsedCall parsedCall = new IParsedCall() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean finish(String taskID, String strJSONResult) {
			try {
				if (!isParsed.get()) {
					parsedInfo = JsonBeanConverter.JsonStringToMap(strJSONResult);
					isParsed.set(true);
				}
		    	cancelAllAnalyserTask();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return true;
		}
		@SuppressWarnings("unchecked")
		@Override
		public boolean error(String taskID, String errMsg) {
			try {
				removeAnalyserTask(taskID);
				// Ends the wait early, without a result, once no registered task is left; since
				// only one task is started per run, a single error ends it.
				if (!isParsed.get() && mapAnalyserTask.size() == 0) {
					isParsed.set(true);
				}
			} catch (Throwable e2) {
				e2.printStackTrace();
			}
			return true;
		}
		@SuppressWarnings("unchecked")
		@Override
		public boolean cancell(String taskID) {
			try {
				removeAnalyserTask(taskID);
				if (!isParsed.get() && mapAnalyserTask.size() == 0) {
					isParsed.set(true);
				}
			} catch (Throwable e2) {
				e2.printStackTrace();
			}
			return true;
		}
	};
	private final AtomicBoolean isRuning = new AtomicBoolean(false);
	private final AtomicBoolean isParsed = new AtomicBoolean(false);
	/**
	 * Tasks by ID in start order, held weakly, so a task no longer reachable elsewhere is skipped
	 * when cancelling.
	 */
	private final Map<String, WeakReference<TaskAnalyserBase>> mapAnalyserTask = new LinkedHashMap<String, WeakReference<TaskAnalyserBase>>();
    public AnalyseControler(Map<String, Object> configInfo) {
    	this.configInfo = configInfo;
    }
    @SuppressWarnings("unchecked")
	public synchronized Map<String, Object> mainProcess(Map<String, Object> parseParam) {
		try {
			// If a run is still marked active, its tasks are told to stop before this run's task
			// starts.
			synchronized (isRuning) {
				parsedInfo = null; 
				isParsed.set(false);
				if (isRuning.get()) {
					isRuning.set(false);
					cancelAllAnalyserTask();
				} 
				isRuning.set(true);
				parseURL(parseParam);
			}
			// Waiting happens outside the isRuning lock but still inside the synchronized method,
			// so a second mainProcess call waits until this one returns.
			doWait();
		} catch (Throwable e) {
			e.printStackTrace();
			cancelAllAnalyserTask();
		} finally {
			isRuning.set(false);
        	if (parsedInfo == null) {
        		parsedInfo = new HashMap<String, Object>();
        		ParamUtil.setInt(parsedInfo, StaticInfo.VALUE_ERROR, 1);
        	} else {
        		ParamUtil.setInt(parsedInfo, StaticInfo.VALUE_ERROR, 0);
        	}
		}
		return parsedInfo;
	}
    /**
     * Polls isParsed every 500 ms until more than the analyser timeout, in milliseconds, has
     * passed; with the default 20000 the loop gives up at about 20.5 s.
     */
    private void doWait(){
    	try {
    		long currTimer;
    		long startTimer = System.currentTimeMillis();
			long waitingTimer = ParamUtil.getLong(configInfo, StaticInfo.KEY_TIME_OUT_ANALYSER);
        	while (!isParsed.get() ) {
        		currTimer = System.currentTimeMillis();
        		if ((currTimer - startTimer) > waitingTimer) {
        			break;
        		}
				Thread.sleep(500);
        	}
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}
    }
    private void parseURL(Map<String, Object> parseParam) {
		try {
			TaskFlvcd taskFlvcd;
			String executeParam = JsonBeanConverter.MapToJsonString(parseParam);
			taskFlvcd = new TaskFlvcd(parsedCall, configInfo, executeParam);
			mapAnalyserTask.put(taskFlvcd.getTaskID(), new WeakReference<TaskAnalyserBase>(taskFlvcd));
			taskFlvcd.start();
		} catch (Throwable e) {
			e.printStackTrace();
			cancelAllAnalyserTask();
    	}
    }
    /**
     * Sets the stop flag on every still-reachable task and empties the registry; returns false
     * only if that throws.
     */
    private boolean cancelAllAnalyserTask(){
    	boolean rtnValue = false;
    	try {
    		for (WeakReference<TaskAnalyserBase> itemTask : mapAnalyserTask.values()) {
    			if (itemTask.get() != null) {
    				itemTask.get().stopParsing(true);
    			}
			}
    		mapAnalyserTask.clear();
    		rtnValue = true;
		} catch (Throwable e) {
		}
    	return rtnValue;
    }
    /**
     * An unknown ID is a no-op; the result is true unless removal throws.
     */
    private boolean removeAnalyserTask(String taskID) {
    	boolean rtnValue = false;
    	try {
    		if (mapAnalyserTask.containsKey(taskID)) {
    			mapAnalyserTask.remove(taskID);
    		}
    		rtnValue = true;
    	} catch (Throwable e) {
		}
    	return rtnValue;
    }
}
