/*
 * Runs the check-version action from either an Activity or a Service and reports to one
 * TaskCheckVersionCallback. The response is checked in two stages: a client code equal to S_OK,
 * then a server code equal to 0. On success the server result map goes to the finish method. On
 * failure a fresh map holding a string resource message goes to the error method, and each failing
 * stage has its own string. Cancellation calls the cancel method. Nothing is reported while no
 * callback is set.
 */
package com.selravan.sstar.control.task;

import android.app.Activity;
import android.app.Service;

import com.selravan.sstar.control.TimerTask;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.tv.sstar.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述： 	加载各种版本TIM
 */

public class TaskCheckVersion extends TimerTask {

    private TaskCheckVersionCallback mTaskCheckVersionCallback = null;

    public TaskCheckVersion(Activity activity, Map<String, Object> requestParamter) {
        // The Activity and Service constructors differ only in context type.
        super(activity, StaticInfo.ACTION_CHECK_VERSION_TASK, requestParamter);
    }

    public TaskCheckVersion(Service service, Map<String, Object> requestParamter) {
        super(service, StaticInfo.ACTION_CHECK_VERSION_TASK, requestParamter);

    }

    public void setTaskCheckVersionCallback(TaskCheckVersionCallback aTaskCheckVersion) {
        mTaskCheckVersionCallback = aTaskCheckVersion;
    }

    /**
     * An empty override, so no setup runs here before the request.
     */
    @Override
    protected void onPreExecute() {
    }

    /**
     * 在服务器执行完成后执行
     */
    @Override
    protected void onPostExecuteEx(Map<String, Object> anAccessCloudRest) {
        if (mTaskCheckVersionCallback != null) {
            // Built anew for each result so each error call gets its own map; it stays unused on
            // the success path.
            Map<String, Object> errorMap = new HashMap<>();
            if (ParamUtil.getClientResultErrCode(anAccessCloudRest) == StaticInfo.S_OK) {
                if (ParamUtil.getServerResultErrCode(anAccessCloudRest) == 0) {
                    Map<String, Object> taskCheckVersionLocalMap = ParamUtil
                            .getServerResultForMap(anAccessCloudRest);
                    mTaskCheckVersionCallback
                            .TaskCheckVersionCallback_Finish(taskCheckVersionLocalMap);
                } else {
                    // The client code is S_OK but the server code is non-zero, so the message
                    // comes from connecttoservertimeout and is read through the task's context.
                    ParamUtil.setErrorMessage(errorMap,
                            getContext().getResources().getString(R.string.connecttoservertimeout));
                    mTaskCheckVersionCallback
                            .TaskCheckVersionCallback_Error(errorMap);
                }
            } else {
                // The client code is not S_OK, so the server code is never read, and the message
                // comes from cannotConntectServer instead.
                ParamUtil.setErrorMessage(errorMap,
                        getContext().getResources().getString(R.string.cannotConntectServer));
                mTaskCheckVersionCallback.TaskCheckVersionCallback_Error(errorMap);
            }
        }
    }

    @Override
    protected void onCancelledEx() {
        if (mTaskCheckVersionCallback != null) {
            mTaskCheckVersionCallback.TaskCheckVersionCallback_Cancel();
        }
    }

    /**
     * The caller implements this interface; onPostExecuteEx calls either finish or error, never
     * both, and onCancelledEx calls cancel.
     */
    public interface TaskCheckVersionCallback {
        void TaskCheckVersionCallback_Finish(Map<String, Object> taskCheckVersionLocalMap);

        void TaskCheckVersionCallback_Error(Map<String, Object> errorMessage);

        void TaskCheckVersionCallback_Cancel();
    }
}
