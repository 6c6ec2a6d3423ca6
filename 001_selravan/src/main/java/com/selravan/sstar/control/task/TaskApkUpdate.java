/*
 * Runs the update-info action through TimerTask with the caller's request parameters and passes
 * the outcome to one TaskApkUpdateCallback. The result is checked in two stages: a client code
 * against S_OK, then a server code against 0. The finish method receives the server result map
 * only when both pass. A failure at either stage hands the error method the request parameters
 * read back from the result. Cancellation calls the cancel method. The callback must be set before
 * the task completes, or the outcome reaches no one.
 */
package com.selravan.sstar.control.task;

import android.app.Activity;

import com.selravan.sstar.control.TimerTask;
import com.selravan.sstar.control.interfaces.TaskApkUpdateCallback;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.ParamUtil;

import java.util.Map;

/**
 * 描述：检测新的apk版本升级TIM
 */

public class TaskApkUpdate extends TimerTask {

    TaskApkUpdateCallback mTaskApkUpdateCallback = null;

    public TaskApkUpdate(Activity activity, Map<String, Object> requestParamter) {
        super(activity, StaticInfo.ACTION_GETUPDATEINFO_TASK, requestParamter);
    }

    public void setApkUpdateCallback(TaskApkUpdateCallback callback) {
        mTaskApkUpdateCallback = callback;
    }

    @Override
    protected void onPostExecuteEx(Map<String, Object> result) {

        if (mTaskApkUpdateCallback != null) {
            if (ParamUtil.getClientResultErrCode(result) == StaticInfo.S_OK) {

                if (ParamUtil.getServerResultErrCode(result) == 0) {
                    Map<String, Object> taskApkUpdate = ParamUtil.getServerResultForMap(result);
                    if (mTaskApkUpdateCallback != null) {
                        mTaskApkUpdateCallback.TaskApkUpdate_Finish(taskApkUpdate);
                    }
                } else {
                    if (mTaskApkUpdateCallback != null) {
                        // The error path carries the request parameters instead of a message, so
                        // the receiver sees which request failed.
                        mTaskApkUpdateCallback.TaskApkUpdate_Error(ParamUtil
                                .getRequestParamter(result));
                    }
                }
            } else {

                if (mTaskApkUpdateCallback != null) {
                    mTaskApkUpdateCallback.TaskApkUpdate_Error(ParamUtil
                            .getRequestParamter(result));
                }
            }
        }
    }

    /**
     * Reports cancellation only when a callback is set, the same as the result path.
     */
    @Override
    protected void onCancelledEx() {

        if (mTaskApkUpdateCallback != null) {
            mTaskApkUpdateCallback.TaskApkUpdate_Cancel();
        }
    }
}
