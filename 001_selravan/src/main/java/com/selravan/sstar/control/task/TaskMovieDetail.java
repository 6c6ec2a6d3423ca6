/*
 * Fetches an album's details for an Activity and reports to a TaskMovieDetailCallback, which also
 * has a getter. The response must pass three checks: a client code against S_OK, a server code
 * against 0, and a content check. The content check needs the server result map and the map under
 * KEY_MOVIE inside it both to be non-empty. Only then does the finish method get the whole detail
 * map, and every failure calls the error method. Cancellation calls the cancel method before the
 * inherited handling runs.
 */
package com.selravan.sstar.control.task;

import android.app.Activity;
import android.content.Context;

import com.selravan.sstar.control.TimerTask;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.tv.sstar.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：获取专辑详情TIM
 */

public class TaskMovieDetail extends TimerTask {

    /**
     * Has no default value and stays null until set, in which case results and cancels go
     * unreported.
     */
    private TaskMovieDetailCallback taskMovieDetailCallback;


    public TaskMovieDetailCallback getTaskMovieDetailCallback() {
        return taskMovieDetailCallback;
    }

    public void setTaskMovieDetailCallback(TaskMovieDetailCallback taskMovieDetailCallback) {
        this.taskMovieDetailCallback = taskMovieDetailCallback;
    }

    public TaskMovieDetail(Activity activity, Map<String, Object> movieDetailData, Context context) {
        super(activity, StaticInfo.ACTION_MOVIE_DETAIL_TASK, movieDetailData);
    }

    /**
     * 在服务器执行完成后执行
     */
    @Override
    protected void onPostExecuteEx(Map<String, Object> anAccessCloudRest) {
        if (taskMovieDetailCallback != null) {
            Map<String, Object> errorMap = new HashMap<>();
            if (ParamUtil.getClientResultErrCode(anAccessCloudRest) == StaticInfo.S_OK) {
                if (ParamUtil.getServerResultErrCode(anAccessCloudRest) == 0) {
                    // The full detail map is kept, and KEY_MOVIE is looked up inside it for the
                    // content check.
                    Map<String, Object> movieDetail = ParamUtil.getServerResultForMap(anAccessCloudRest);
                    // Both maps must have entries; an empty top-level map ends the check before
                    // KEY_MOVIE is read.
                    if (!movieDetail.isEmpty() && !ParamUtil.getMapObject(movieDetail, StaticInfo.KEY_MOVIE).isEmpty())
                        taskMovieDetailCallback.taskMovieDetailCallback_Finish(movieDetail);
                    else {
                        // No message is set on this path, so the error method gets an empty map,
                        // unlike the two failures below.
                        taskMovieDetailCallback.taskMovieDetailCallback_Error(errorMap);
                    }
                } else {
                    // The server code is non-zero, so the message comes from
                    // connecttoservertimeout.
                    ParamUtil.setErrorMessage(errorMap,
                            getContext().getResources().getString(R.string.connecttoservertimeout));
                    taskMovieDetailCallback.taskMovieDetailCallback_Error(errorMap);
                }
            } else {
                // The client code is not S_OK, so the message comes from cannotConntectServer and
                // the server code is never read.
                ParamUtil.setErrorMessage(errorMap,
                        getContext().getResources().getString(R.string.cannotConntectServer));
                taskMovieDetailCallback.taskMovieDetailCallback_Error(errorMap);
            }
        }
    }

    @Override
    public void onCancelledEx() {
        if (taskMovieDetailCallback != null) {
            taskMovieDetailCallback.taskMovieDetailCallback_Cancel();
        }
        // The callback's cancel method runs before the superclass handling.
        super.onCancelledEx();
    }

    /**
     * 回调
     */
    public interface TaskMovieDetailCallback {
        /**
         * Receives the full detail map, not just the KEY_MOVIE entry.
         */
        void taskMovieDetailCallback_Finish(Map<String, Object> taskMovieDetailLocalMap);

        void taskMovieDetailCallback_Error(Map<String, Object> anErrorInfo);

        void taskMovieDetailCallback_Cancel();
    }
}
