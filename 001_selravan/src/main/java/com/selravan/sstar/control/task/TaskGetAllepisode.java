/*
 * Runs the all-episode action for an Activity and reports to a TaskGetAllEpisodeCallback set
 * through the setter. A response whose client code equals S_OK and whose server code equals 0
 * delivers the server result map to the finish method. A failure at either stage calls the error
 * method, which takes no arguments, so the receiver cannot tell the two failures apart.
 * Cancellation calls the cancel method.
 */
package com.selravan.sstar.control.task;

import android.app.Activity;

import com.selravan.sstar.control.TimerTask;
import com.selravan.sstar.control.interfaces.TaskGetAllEpisodeCallback;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.ParamUtil;

import java.util.Map;

/**
 * 描述： 请求选集页面TIM
 */
public class TaskGetAllepisode extends TimerTask {

    private TaskGetAllEpisodeCallback mTaskGetAllEpisodeCallback = null;

    public TaskGetAllepisode(Activity activity, Map<String, Object> paramMap) {
        super(activity, StaticInfo.ACTION_GETAllEPISODE_TASK, paramMap);
    }

    public void setmTaskGetAllEpisodeCallback(TaskGetAllEpisodeCallback mTaskGetAllEpisodeCallback) {
        this.mTaskGetAllEpisodeCallback = mTaskGetAllEpisodeCallback;
    }

    /**
     * An empty override, so nothing is prepared before the request.
     */
    @Override
    protected void onPreExecute() {
    }


    @Override
    protected void onPostExecuteEx(Map<String, Object> anAccessCloudRest) {
        if (mTaskGetAllEpisodeCallback != null) {
            // Two-stage check: the client code against S_OK first, and only then the server code
            // against 0.
            if (ParamUtil.getClientResultErrCode(anAccessCloudRest) == StaticInfo.S_OK) {
                if (ParamUtil.getServerResultErrCode(anAccessCloudRest) == 0) {
                    // The whole server result map is passed on as is, and an empty map still
                    // counts as success.
                    Map<String, Object> taskGetAllEpisodeLocalMap = ParamUtil.getServerResultForMap(anAccessCloudRest);
                    if (mTaskGetAllEpisodeCallback != null) {
                        mTaskGetAllEpisodeCallback.TaskGetAllEpisode_Finish(taskGetAllEpisodeLocalMap);
                    }
                } else {
                    if (mTaskGetAllEpisodeCallback != null) {
                        mTaskGetAllEpisodeCallback.TaskGetAllEpisode_Error_Finish();
                    }
                }
            } else {
                // The client stage failed; this gives the same error call as a non-zero server
                // code.
                if (mTaskGetAllEpisodeCallback != null) {
                    mTaskGetAllEpisodeCallback.TaskGetAllEpisode_Error_Finish();
                }
            }
        }
    }

    @Override
    protected void onCancelledEx() {
        if (mTaskGetAllEpisodeCallback != null) {
            mTaskGetAllEpisodeCallback.TaskGetAllEpisode_Cancel();
        }

    }
}
