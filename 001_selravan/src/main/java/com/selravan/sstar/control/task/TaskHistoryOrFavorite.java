/*
 * Loads a page of history or favorite records for an Activity and reports to a
 * TaskHistoryCallback. The result passes a client check against S_OK and then a server check
 * against 0. On success the server result, read as a list of maps, goes to the finish method with
 * two extra values: the page number worked out from the request's offset and the firstLoading flag
 * given to the constructor. A failure passes a map with a message from string resources to the
 * error method. Cancellation calls the cancel method before the inherited cancel handling runs.
 */
package com.selravan.sstar.control.task;

import android.app.Activity;

import com.selravan.sstar.control.TimerTask;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.tv.sstar.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：加载收藏或历史界面TIM
 */

public class TaskHistoryOrFavorite extends TimerTask {

    private TaskHistoryCallback mTaskHistoryCallback;
    /**
     * Set once by the constructor and passed back unchanged in the finish call, so the receiver
     * can tell a first load from a later one.
     */
    boolean firstLoading = false;

    public TaskHistoryOrFavorite(Activity activity, Map<String, Object> requestParamter, boolean aFirstLoading) {
        super(activity, StaticInfo.ACTION_HISTORY_TASK, requestParamter);
        firstLoading = aFirstLoading;
    }

    public void setTaskHistoryCallback(TaskHistoryCallback aTaskhistorycallback) {
        mTaskHistoryCallback = aTaskhistorycallback;
    }

    /**
     * 在服务器执行完成后执行
     */
    @Override
    protected void onPostExecuteEx(Map<String, Object> anAccessCloudRest) {

        if (mTaskHistoryCallback != null) {
            Map<String, Object> errorMap = new HashMap<>();
            if (ParamUtil.getClientResultErrCode(anAccessCloudRest) == StaticInfo.S_OK) {
                if (ParamUtil.getServerResultErrCode(anAccessCloudRest) == 0) {
                    // The server result is itself the record list, with no nested key to unwrap.
                    List<Map<String, Object>> history = ParamUtil
                            .getServerResultForListMap(anAccessCloudRest);
                    // Reads the offset from this task's own request parameters, so the page number
                    // matches what was requested; it defaults to 0 when the key is absent.
                    int startRecord = ParamUtil.getInt(
                            getRequestParam(), StaticInfo.KEY_SELECTED_LIMIT_OFFSET, 0);
                    // Integer division gives a zero-based page: with a page size of 20, offset 40
                    // gives page 2, offset 45 also gives page 2, and a missing offset gives page
                    // 0.
                    int currPage = startRecord / StaticInfo.KEY_PAGE_SIZE;
                    mTaskHistoryCallback.TaskHistoryCallback_Finish(history, currPage, firstLoading);
                } else {
                    // The server code is non-zero, so the message comes from
                    // connecttoservertimeout, while a client failure below uses
                    // cannotConntectServer.
                    ParamUtil.setErrorMessage(errorMap,
                            getContext().getResources().getString(R.string.connecttoservertimeout));
                    mTaskHistoryCallback.TaskHistoryCallback_Error(errorMap);
                }
            } else {
                ParamUtil.setErrorMessage(errorMap,
                        getContext().getResources().getString(R.string.cannotConntectServer));
                mTaskHistoryCallback.TaskHistoryCallback_Error(errorMap);
            }
        }
    }

    @Override
    public void onCancelledEx() {
        if (mTaskHistoryCallback != null) {
            mTaskHistoryCallback.TaskHistoryCallback_Cancel();
        }
        // The callback is told about the cancel before the superclass handling runs.
        super.onCancelledEx();
    }

    /**
     * 回调
     */
    public interface TaskHistoryCallback {
        /**
         * currPage is the request offset divided by KEY_PAGE_SIZE, and aFirstLoading is the flag
         * from the constructor.
         */
        void TaskHistoryCallback_Finish(List<Map<String, Object>> historyList, int currPage, boolean aFirstLoading);

        void TaskHistoryCallback_Error(Map<String, Object> anErrorInfo);

        void TaskHistoryCallback_Cancel();
    }

}
