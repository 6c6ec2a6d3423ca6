/*
 * Loads a page of a movie collection through the TimerTask base under the select-movie-collect
 * action and reports to an optional callback with a page number and the caller's first-loading
 * flag. On completion it first closes the shared progress dialog, then applies the two-level code
 * check. Client code S_OK and server code 0 give a finish call with the server map; any other
 * outcome gives an error call carrying a message string.
 */
package com.selravan.sstar.control.task;

import android.app.Activity;

import com.selravan.sstar.control.TimerTask;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.sstar.view.CustomProgressDialog;
import com.selravan.tv.sstar.R;

import java.util.HashMap;
import java.util.Map;

public class TaskSelectMovie extends TimerTask {

    boolean firstLoading = false;

    public TaskSelectMovie(Activity context, Map<String, Object> requestParam, boolean isFirstLoading) {
        super(context, StaticInfo.ACTION_SELECT_MOIVE_COLLECT_TASK, requestParam);
        this.firstLoading = isFirstLoading;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecuteEx(Map<String, Object> result) {

        // Dismissed before the callback check, so the progress dialog closes even when no callback
        // is registered.
        CustomProgressDialog.dismissDialog();
        if (taskSelectMovieCallback != null) {
            Map<String, Object> param = new HashMap<String, Object>();
            if (ParamUtil.getClientResultErrCode(result) == StaticInfo.S_OK) {
                if (ParamUtil.getServerResultErrCode(result) == 0) {
                    // Pages are counted with KEY_SUBMOVIE_PAGE_SIZE, not the search page size: the
                    // offset is divided by it with integer division, and a missing offset counts
                    // as 0, giving page 0. No empty-map check is made here, so an empty server map
                    // still reaches the finish callback.
                    int currPage = ParamUtil.getInt(getRequestParam(), StaticInfo.KEY_SELECTED_LIMIT_OFFSET, 0) / StaticInfo.KEY_SUBMOVIE_PAGE_SIZE;
                    taskSelectMovieCallback.TaskSelectMovieCallback_Finish(ParamUtil.getServerResultForMap(result), currPage, firstLoading);
                } else {
                    ParamUtil.setErrorMessage(param, getContext().getResources().getString(R.string.connecttoservertimeout));
                    taskSelectMovieCallback.TaskSelectMovieCallback_Error(param);
                }
            } else {
                ParamUtil.setErrorMessage(param, getContext().getResources().getString(R.string.cannotConntectServer));
                taskSelectMovieCallback.TaskSelectMovieCallback_Error(param);
            }
        }
    }

    @Override
    public void onCancelledEx() {

        if (taskSelectMovieCallback != null) {
            taskSelectMovieCallback.TaskSelectMovieCallback_Cancel();
        }

        super.onCancelledEx();
    }

    public interface TaskSelectMovieCallback {
        void TaskSelectMovieCallback_Finish(Map<String, Object> result, int currPage, boolean isFirstLoading);

        void TaskSelectMovieCallback_Error(Map<String, Object> param);

        void TaskSelectMovieCallback_Cancel();
    }

    public TaskSelectMovieCallback getTaskSelectMovieCallback() {
        return taskSelectMovieCallback;
    }

    public void setTaskSelectMovieCallback(TaskSelectMovieCallback taskSelectMovieCallback) {
        this.taskSelectMovieCallback = taskSelectMovieCallback;
    }

    private TaskSelectMovieCallback taskSelectMovieCallback;
}
