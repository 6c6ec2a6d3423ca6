/*
 * Runs a movie search through the TimerTask base and reports to an optional callback, together
 * with a page number and the first-loading flag the caller supplied. Success needs the client code
 * to be S_OK, the server code to be 0 and a non-empty server map. An empty map is reported as an
 * error with a parameter map that carries no message.
 */
package com.selravan.sstar.control.task;

import android.app.Activity;

import com.selravan.sstar.control.TimerTask;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.tv.sstar.R;

import java.util.HashMap;
import java.util.Map;

public class TaskSearchMovie extends TimerTask {

    private TaskSearchMovieCallback taskSearchMovieCallback = null;

    /**
     * Passed through unchanged to the finish callback so the receiver can tell an initial load
     * from later page loads.
     */
    boolean firstLoading = false;

    public TaskSearchMovie(Activity context, Map<String, Object> requestParam, boolean isFirstLoading) {
        super(context, StaticInfo.ACTION_SEARCH_MOVIE_TASK, requestParam);
        this.firstLoading = isFirstLoading;
    }

    public interface TaskSearchMovieCallback {
        void taskSearchMovieCallback_Finish(Map<String, Object> result, int currPage, boolean isFirstLoading);

        void taskSearchMovieCallback_Error(Map<String, Object> param);

        void taskSearchMovieCallback_Cancel();
    }

    public TaskSearchMovieCallback getTaskSearchMovieCallback() {
        return taskSearchMovieCallback;
    }

    public void setTaskSearchMovieCallback(TaskSearchMovieCallback taskSearchMovieCallback) {
        this.taskSearchMovieCallback = taskSearchMovieCallback;
    }

    @Override
    protected void onPostExecuteEx(Map<String, Object> result) {
        if (taskSearchMovieCallback != null) {
            Map<String, Object> param = new HashMap<String, Object>();
            if (ParamUtil.getClientResultErrCode(result) == StaticInfo.S_OK) {
                if (ParamUtil.getServerResultErrCode(result) == 0) {
                    Map<String, Object> serverResult = ParamUtil.getServerResultForMap(result);
                    if (!serverResult.isEmpty()) {
                        // The page index is the requested offset divided by KEY_PAGE_SIZE with
                        // integer division: if the page size were 20, offset 40 gives page 2 and
                        // offset 45 also gives 2. A missing offset defaults to 0, giving page 0.
                        int currPage = ParamUtil.getInt(getRequestParam(), StaticInfo.KEY_SELECTED_LIMIT_OFFSET, 0) / StaticInfo.KEY_PAGE_SIZE;
                        taskSearchMovieCallback.taskSearchMovieCallback_Finish(serverResult, currPage, firstLoading);
                    } else {
                        taskSearchMovieCallback.taskSearchMovieCallback_Error(param);
                    }

                } else {
                    ParamUtil.setErrorMessage(param, getContext().getResources().getString(R.string.connecttoservertimeout));
                    taskSearchMovieCallback.taskSearchMovieCallback_Error(param);
                }
            } else {
                ParamUtil.setErrorMessage(param, getContext().getResources().getString(R.string.cannotConntectServer));
                taskSearchMovieCallback.taskSearchMovieCallback_Error(param);
            }
        }
    }

    @Override
    public void onCancelledEx() {
        // Only the callback is told; the superclass's onCancelledEx is not called from here.
        if (taskSearchMovieCallback != null) {
            taskSearchMovieCallback.taskSearchMovieCallback_Cancel();
        }
    }
}
