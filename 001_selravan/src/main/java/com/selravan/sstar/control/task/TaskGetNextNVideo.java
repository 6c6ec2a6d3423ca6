/*
 * Runs the next-N-info action for an Activity and reports to a TaskGetNextNVideoCallback. After a
 * client code of S_OK and a server code of 0, the server result map goes to the finish method, and
 * any other outcome goes to the error method, which takes no arguments. onCancelledEx is empty, so
 * this class never calls the callback's cancel method.
 */
package com.selravan.sstar.control.task;

import android.app.Activity;

import com.selravan.sstar.control.TimerTask;
import com.selravan.sstar.control.interfaces.TaskGetNextNVideoCallback;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.ParamUtil;

import java.util.Map;

/**
 * 描述： 加载多个视频信息TIM
 */

public class TaskGetNextNVideo extends TimerTask {

    private TaskGetNextNVideoCallback mTaskGetNextNVideoCallback = null;


    public TaskGetNextNVideo(Activity activity, Map<String, Object> requestParam) {
        super(activity, StaticInfo.ACTION_GETNEXTNINFO_TASK, requestParam);
    }

    public void setTaskGetNextNVideoCallback(TaskGetNextNVideoCallback callback) {
        mTaskGetNextNVideoCallback = callback;
    }

    /**
     * An empty override, so nothing runs before the request.
     */
    @Override
    protected void onPreExecute() {
    }

    /**
     * 在服务器执行完成后执行
     */
    @Override
    protected void onPostExecuteEx(Map<String, Object> anAccessCloudRest) {
        if (mTaskGetNextNVideoCallback != null) {
            // A client-side failure and a server error code both call TaskGetNextNVideo_Error_Finish.
            if (ParamUtil.getClientResultErrCode(anAccessCloudRest) == StaticInfo.S_OK) {
                if (ParamUtil.getServerResultErrCode(anAccessCloudRest) == 0) {
                    // The result map is forwarded unfiltered; unlike TaskGetVideoSource, an empty
                    // map is still treated as success here.
                    Map<String, Object> taskGetNextNVideoLocalMap = ParamUtil.getServerResultForMap(anAccessCloudRest);
                    if (mTaskGetNextNVideoCallback != null) {
                        mTaskGetNextNVideoCallback.TaskGetNextNVideo_Finish(taskGetNextNVideoLocalMap);
                    }
                } else {
                    if (mTaskGetNextNVideoCallback != null) {
                        mTaskGetNextNVideoCallback.TaskGetNextNVideo_Error_Finish();
                    }
                }
            } else {
                if (mTaskGetNextNVideoCallback != null) {
                    mTaskGetNextNVideoCallback.TaskGetNextNVideo_Error_Finish();
                }
            }
        }
    }

    /**
     * Nothing runs on cancel, so a receiver waiting on the cancel method gets no call from this
     * task.
     */
    @Override
    protected void onCancelledEx() {

    }
}
