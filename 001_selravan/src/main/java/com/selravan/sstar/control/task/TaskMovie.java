/*
 * Loads one page of videos under a category for an Activity and reports to a TaskMovieCallback.
 * After a client check against S_OK and a server check against 0, the list stored under
 * KEY_QUERY_RESULT_MOVIES in the server result map goes to the finish method. The page number and
 * the firstLoading flag go with it. A failure passes a map holding a message from string resources
 * to the error method. Cancellation calls the cancel method and then the inherited handling.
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
 * 描述： 加载各个标签下的视频信息TIM
 */

public class TaskMovie extends TimerTask {
    private TaskMovieCallback mTaskMovieCallback = null;
    /**
     * Comes from the constructor and goes back unchanged with every successful result, so the
     * receiver can tell an initial load from one that follows it.
     */
    boolean firstLoading = false;


    public TaskMovie(Activity activity, Map<String, Object> category_information, boolean aFirstLoading) {
        super(activity, StaticInfo.ACTION_MOVIE_TASK, category_information);
        firstLoading = aFirstLoading;
    }

    public void setTaskMovieCallback(TaskMovieCallback aTaskMoviecallback) {
        mTaskMovieCallback = aTaskMoviecallback;
    }

    /**
     * 在服务器执行完成后执行
     */
    @Override
    protected void onPostExecuteEx(Map<String, Object> anAccessCloudRest) {

        if (mTaskMovieCallback != null) {
            Map<String, Object> errorMap = new HashMap<>();
            if (ParamUtil.getClientResultErrCode(anAccessCloudRest) == StaticInfo.S_OK) {
                if (ParamUtil.getServerResultErrCode(anAccessCloudRest) == 0) {
                    // Unlike TaskHistoryOrFavorite, the list sits one level down under
                    // KEY_QUERY_RESULT_MOVIES instead of being the server result itself.
                    List<Map<String, Object>> movieListData = ParamUtil
                            .getListMapObject(ParamUtil
                                    .getServerResultForMap(anAccessCloudRest), StaticInfo.KEY_QUERY_RESULT_MOVIES);
                    // Reads the offset from this task's own request parameters, defaulting to 0
                    // when the key is missing.
                    int startRecord = ParamUtil.getInt(
                            getRequestParam(), StaticInfo.KEY_SELECTED_LIMIT_OFFSET, 0);
                    // The same page arithmetic as the history task: offset 0 or an absent offset
                    // gives page 0, and an offset of twice KEY_PAGE_SIZE gives page 2.
                    int currPage = startRecord / StaticInfo.KEY_PAGE_SIZE;
                    mTaskMovieCallback.TaskMovieCallback_Finish(movieListData, currPage, firstLoading);
                } else {
                    ParamUtil.setErrorMessage(errorMap,
                            getContext().getResources().getString(R.string.connecttoservertimeout));
                    // The error method's name starts with a lower-case letter,
                    // taskMovieCallback_Error, unlike the finish and cancel methods.
                    mTaskMovieCallback.taskMovieCallback_Error(errorMap);
                }
            } else {
                ParamUtil.setErrorMessage(errorMap,
                        getContext().getResources().getString(R.string.cannotConntectServer));
                mTaskMovieCallback.taskMovieCallback_Error(errorMap);
            }
        }
    }

    @Override
    public void onCancelledEx() {
        if (mTaskMovieCallback != null) {
            mTaskMovieCallback.TaskMovieCallback_Cancel();
        }
        // The callback is notified first, and then the superclass cancel handling runs.
        super.onCancelledEx();
    }

    /**
     * 回调
     */
    public interface TaskMovieCallback {
        /**
         * movieList is the KEY_QUERY_RESULT_MOVIES list, not the whole server map.
         */
        void TaskMovieCallback_Finish(List<Map<String, Object>> movieList, int currPage, boolean aFirstLoading);

        void taskMovieCallback_Error(Map<String, Object> anErrorInfo);

        void TaskMovieCallback_Cancel();
    }
}
