/*
 * Requests subject detail through the app's TimerTask base under the subject-detail action and
 * turns the raw result into one of three callback calls. The raw result is judged in two layers:
 * the client-side code from ParamUtil must equal StaticInfo.S_OK before the server-side code is
 * looked at, and only a server code of 0 counts as success. The callback is optional; with none
 * set, results and cancellation are dropped.
 */
package com.selravan.sstar.control.task;

import android.app.Activity;

import com.selravan.sstar.control.TimerTask;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.tv.sstar.R;

import java.util.HashMap;
import java.util.Map;

public class TaskQuerySubjectDetail extends TimerTask {

	private TaskQuerySubjectDetailCallback mTaskQuerySubjectDetailCallback = null;

	public void setTaskQuerySubjectDetailCallback(TaskQuerySubjectDetailCallback callback) {
		this.mTaskQuerySubjectDetailCallback = callback;
	}

	public interface TaskQuerySubjectDetailCallback {
		/**
		 * 查询专题信息结束
		 */
		void taskQuerySubjectDetailCallback_Finish(Map<String, Object> result);

		/**
		 * 查询专题信息查询错误
		 */
		void taskQuerySubjectDetailCallback_Error(Map<String, Object> result);

		/**
		 * 查询专题信息取消
		 */
		void taskQuerySubjectDetailCallback_Cancel();
	}

	/**
	 * The request parameters are kept by the superclass.
	 */
	public TaskQuerySubjectDetail(Activity activity, Map<String, Object> requestParam) {
		super(activity, StaticInfo.ACTION_QUERY_SUBJECT_DETAIL_TASK, requestParam);
	}

	/**
	 * Left empty with no super call, so no pre-execution work from the superclass runs for this
	 * task.
	 */
	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onPostExecuteEx(Map<String, Object> result) {
		if (mTaskQuerySubjectDetailCallback != null) {
			Map<String, Object> param = new HashMap<String, Object>();
			if (ParamUtil.getClientResultErrCode(result) == StaticInfo.S_OK) {
				if (ParamUtil.getServerResultErrCode(result) == 0) {
					mTaskQuerySubjectDetailCallback.taskQuerySubjectDetailCallback_Finish(ParamUtil
							.getServerResultForMap(result));
				} else {
					// A reply whose server code is non-zero is reported with the
					// connecttoservertimeout text only; the raw server map is not passed on to the
					// callback.
					ParamUtil
							.setErrorMessage(param, getContext().getResources().getString(R.string.connecttoservertimeout));
					mTaskQuerySubjectDetailCallback.taskQuerySubjectDetailCallback_Error(param);
				}
			} else {
				ParamUtil.setErrorMessage(param, getContext().getResources().getString(R.string.cannotConntectServer));
				mTaskQuerySubjectDetailCallback.taskQuerySubjectDetailCallback_Error(param);
			}

		}
	}

	@Override
	public void onCancelledEx() {

		if (mTaskQuerySubjectDetailCallback != null) {
			mTaskQuerySubjectDetailCallback.taskQuerySubjectDetailCallback_Cancel();
		}

		super.onCancelledEx();
	}

}
