/*
 * Runs the download action from an Activity or a Service and hands the server result, read as a
 * list of maps, to a TaskGetDownloadInfoCallback. Only the success path reaches the callback,
 * which needs a client code of S_OK and then a server code of 0. Any other outcome, and any
 * cancellation, ends without a callback call.
 */
package com.selravan.sstar.control.task;

import android.app.Activity;
import android.app.Service;

import com.selravan.sstar.control.TimerTask;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.ParamUtil;

import java.util.List;
import java.util.Map;

/**
 * 描述：获取下载信息TIM
 */
public class TaskGetDownloadInfo extends TimerTask {

    private TaskGetDownloadInfoCallback mTaskGetDownloadInfoCallback = null;

    public TaskGetDownloadInfo(Activity activity, Map<String, Object> requestParamter) {
        super(activity, StaticInfo.ACTION_DOWNLOAD_TASK, requestParamter);

    }

    public TaskGetDownloadInfo(Service service, Map<String, Object> requestParamter) {
        super(service, StaticInfo.ACTION_DOWNLOAD_TASK, requestParamter);

    }

    public void setTaskGetDownloadInfoCallback(TaskGetDownloadInfoCallback callback) {
        mTaskGetDownloadInfoCallback = callback;
    }

    @Override
    protected void onPreExecute() {
    }


    @Override
    protected void onPostExecuteEx(Map<String, Object> anAccessCloudRest) {
        if (mTaskGetDownloadInfoCallback != null) {
            if (ParamUtil.getClientResultErrCode(anAccessCloudRest) == StaticInfo.S_OK) {
                if (ParamUtil.getServerResultErrCode(anAccessCloudRest) == 0) {
                    // Unlike the tasks that return a map, this one reads the result as a list of
                    // maps.
                    List<Map<String, Object>> downloadlist = ParamUtil.getServerResultForListMap(anAccessCloudRest);
                    if (mTaskGetDownloadInfoCallback != null) {
                        mTaskGetDownloadInfoCallback.TaskGetDownloadInfoCallback_Finish(downloadlist);
                    }
                }
            }
        }

    }

    /**
     * Empty, so cancellation is not passed on to the callback.
     */
    @Override
    protected void onCancelledEx() {

    }

    /**
     * Has only a finish method, in keeping with the fact that failures and cancellation go
     * unreported.
     */
    public interface TaskGetDownloadInfoCallback {
        void TaskGetDownloadInfoCallback_Finish(List<Map<String, Object>> result);

    }
}
