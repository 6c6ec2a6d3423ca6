/*
 * Loads one video's information for an Activity through the TimerTask action fixed in its
 * constructor, and reports to a TaskGetNextOneVideoCallback. The response must pass a client code
 * check against S_OK and then a server code check against 0. Only then does its result map reach
 * the finish method, which is the only path that carries data.
 */
package com.selravan.sstar.control.task;

import android.app.Activity;

import com.selravan.sstar.control.TimerTask;
import com.selravan.sstar.control.interfaces.TaskGetNextOneVideoCallback;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.ParamUtil;

import java.util.Map;

/**
 * 描述：在视频列表中点击视频，加载该视频信息TIM
 */

public class TaskGetNextOneVideo extends TimerTask {

    private TaskGetNextOneVideoCallback mTaskGetNextOneVideoCallback = null;

    /**
     * The action is fixed here, so callers supply only the request parameters.
     */
    public TaskGetNextOneVideo(Activity activity, Map<String, Object> requestParam) {
        super(activity, StaticInfo.ACTION_GETNEXTTENVIDEO_TASK, requestParam);
    }

    public void setTaskGetNextOneVideoCallback(TaskGetNextOneVideoCallback callback) {
        mTaskGetNextOneVideoCallback = callback;
    }

    /**
     * An empty override, so nothing runs before the request.
     */
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecuteEx(Map<String, Object> anAccessCloudRest) {
        if (mTaskGetNextOneVideoCallback != null) {
            // Success calls the finish method, a client or server failure the error method; on
            // cancel the cancel method stays uncalled.
            if (ParamUtil.getClientResultErrCode(anAccessCloudRest) == StaticInfo.S_OK) {
                if (ParamUtil.getServerResultErrCode(anAccessCloudRest) == 0) {
                    // An empty server map is still passed through as success.
                    Map<String, Object> taskgetnextonevideo = ParamUtil.getServerResultForMap(anAccessCloudRest);
                    if (mTaskGetNextOneVideoCallback != null) {
                        mTaskGetNextOneVideoCallback.TaskGetNextOneVideo_Finish(taskgetnextonevideo);
                    }
                } else {
                    // These error calls rely on the null test at the top of the method rather than
                    // on an inner one.
                    mTaskGetNextOneVideoCallback.TaskGetNextOneVideo_Error_Finish();
                }
            } else {
                mTaskGetNextOneVideoCallback.TaskGetNextOneVideo_Error_Finish();
            }
        }
    }

    /**
     * Empty, so TaskGetNextOneVideo_Cancel is never triggered here.
     */
    @Override
    protected void onCancelledEx() {

    }
}
