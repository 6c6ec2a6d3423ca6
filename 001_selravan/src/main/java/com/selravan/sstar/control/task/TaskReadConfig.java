/*
 * Reads runtime configuration values off the UI thread and hands them to an optional callback.
 * Each string passed to execute is a key; doInBackground looks each one up through RunTimeConfig
 * and collects key-to-value pairs in a new map. onPostExecute passes that map to
 * taskReadConfig_finish, while cancellation calls taskReadConfig_Cancel instead.
 */
package com.selravan.sstar.control.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.selravan.sstar.model.RunTimeConfig;
import com.selravan.sstar.util.ParamUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TaskReadConfig extends AsyncTask<String, Void, Map<String, Object>> {

	private TaskReadConfig_CallBack taskReadConfig_CallBack;

	/**
	 * Held weakly so a pending read does not keep the Activity alive; get() can return null once
	 * it is collected, and that null is handed to readConfig as is.
	 */
	private WeakReference<Activity> mActivity = null;

	public void setTaskReadConfig_CallBack(TaskReadConfig_CallBack taskReadConfig_CallBack) {
		this.taskReadConfig_CallBack = taskReadConfig_CallBack;
	}

	public interface TaskReadConfig_CallBack {
		void taskReadConfig_Cancel();
		void taskReadConfig_finish(Map<String, Object> param);
	}

	public TaskReadConfig(Activity activity) {
		mActivity = new WeakReference<Activity>(activity);
	}

	@Override
	protected Map<String, Object> doInBackground(String... params) {
		Map<String, Object> resultParam = new HashMap<String, Object>();
		if (params == null || params.length == 0) {
			return resultParam;
		}

		for (String key : params) {
			String value = RunTimeConfig.readConfig(mActivity.get(), key);
			ParamUtil.setString(resultParam, key, value);
		}
		return resultParam;
	}

	@Override
	protected void onPostExecute(Map<String, Object> result) {

		if (taskReadConfig_CallBack != null) {
			taskReadConfig_CallBack.taskReadConfig_finish(result);
		}

		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		if (taskReadConfig_CallBack != null) {
			taskReadConfig_CallBack.taskReadConfig_Cancel();
		}
	}
}
