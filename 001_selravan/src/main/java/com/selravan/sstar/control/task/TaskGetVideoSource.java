/*
 * Fetches a video's playback source for an Activity and reports to a TaskGetVideoSourceCallback.
 * Success needs three things: a client code of S_OK, a server code of 0, and a server result map
 * with at least one entry. That map then goes to the finish method. Every failure, including an
 * empty map, calls the error method, which takes no arguments. Cancellation calls the cancel
 * method.
 */
package com.selravan.sstar.control.task;

import android.app.Activity;

import com.selravan.sstar.control.TimerTask;
import com.selravan.sstar.control.interfaces.TaskGetVideoSourceCallback;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.ParamUtil;

import java.util.Map;

/**
 * 获取视频播放源地址
 */

public class TaskGetVideoSource extends TimerTask {

    private TaskGetVideoSourceCallback mTaskGetVideoSourceCallback = null;

    public TaskGetVideoSource(Activity activity, Map<String, Object> requestParam) {
        super(activity, StaticInfo.ACTION_GETVIDEOSOURCE_TASK, requestParam);
    }

    public void setTaskGetVideoSourceCallback(TaskGetVideoSourceCallback aTaskGetVideoSource) {
        mTaskGetVideoSourceCallback = aTaskGetVideoSource;
    }

    @Override
    protected void onPreExecute() {
    }
    /**
     * 在服务器执行完成后执行
     */
    @Override
    protected void onPostExecuteEx(Map<String, Object> anAccessCloudRest) {
        if (mTaskGetVideoSourceCallback != null) {
            if (ParamUtil.getClientResultErrCode(anAccessCloudRest) == StaticInfo.S_OK) {
                if (ParamUtil.getServerResultErrCode(anAccessCloudRest) == 0) {
                    // An empty map counts as a failure, so the finish method only ever sees a
                    // source map with entries.
                    if (!ParamUtil.getServerResultForMap(anAccessCloudRest).isEmpty()) {
                        // The result map is read again here instead of reusing the value from the
                        // emptiness check above.
                        Map<String, Object> taskGetVideoSourceLocalMap = ParamUtil.getServerResultForMap(anAccessCloudRest);
                        if (mTaskGetVideoSourceCallback != null) {
                            mTaskGetVideoSourceCallback.TaskGetVideoSource_Finish(taskGetVideoSourceLocalMap);
                        }
                    } else {
                        // For example, a client code of S_OK with a server code of 0 and an empty
                        // map ends here, in the error method.
                        mTaskGetVideoSourceCallback.TaskGetVideoError_Finish();
                    }
                } else {
                    if (mTaskGetVideoSourceCallback != null) {
                        // A non-zero server code gives the same error call as an empty map, with
                        // nothing to tell them apart.
                        mTaskGetVideoSourceCallback.TaskGetVideoError_Finish();
                    }
                }
            } else {
                if (mTaskGetVideoSourceCallback != null) {
                    mTaskGetVideoSourceCallback.TaskGetVideoError_Finish();
                }
            }
        }
    }

    /**
     * Unlike TaskGetNextNVideo and TaskGetNextOneVideo, this task does pass cancellation on to its
     * callback.
     */
    @Override
    protected void onCancelledEx() {
        if (mTaskGetVideoSourceCallback != null) {
            mTaskGetVideoSourceCallback.TaskGetVideoSource_Cancel();
        }
    }
}
