package com.selravan.sstar.control.task;

import android.app.Activity;
import android.app.Service;

import com.selravan.sstar.control.TimerTask;
import com.selravan.sstar.util.ParamUtil;

import java.util.List;
import java.util.Map;

/**
 * 描述：获取下载信息TIM
 */
public class TaskGetDownloadInfo extends TimerTask {

    private TaskGetDownloadInfoCallback mTaskGetDownloadInfoCallback = null;

    public TaskGetDownloadInfo(Activity nibContext, Map<String, Object> requestParamter) {
        super(nibContext, 203, requestParamter);

    }

    public TaskGetDownloadInfo(Service nibContext, Map<String, Object> requestParamter) {
        super(nibContext, 203, requestParamter);

    }

    public void setTaskGetDownloadInfoCallback(TaskGetDownloadInfoCallback aTaskGetAnalyzeUpinfoCallback) {
        mTaskGetDownloadInfoCallback = aTaskGetAnalyzeUpinfoCallback;
    }

    @Override
    protected void onPreExecute() {
    }


    @Override
    protected void onPostExecuteEx(Map<String, Object> anAccessCloudRest) {
        // Only a fully successful result reaches the callback; client errors, server errors and
        // cancellation make no call, so callers must not wait on one.
        if (mTaskGetDownloadInfoCallback != null) {
            if (ParamUtil.getClientResultErrCode(anAccessCloudRest) == 0) {
                if (ParamUtil.getServerResultErrCode(anAccessCloudRest) == 0) {
                    // Unlike most tasks here, the result is read as a list of maps, not a single
                    // map.
                    List<Map<String, Object>> downloadlist = ParamUtil.getServerResultForListMap(anAccessCloudRest);
                    if (mTaskGetDownloadInfoCallback != null) {
                        mTaskGetDownloadInfoCallback.TaskGetDownloadInfoCallback_Finish(downloadlist);
                    }
                }
            }
        }

    }

    /**
     * Empty, so cancelling reports nothing.
     */
    @Override
    protected void onCancelledEx() {

    }

    public interface TaskGetDownloadInfoCallback {
        void TaskGetDownloadInfoCallback_Finish(List<Map<String, Object>> result);

    }
}
