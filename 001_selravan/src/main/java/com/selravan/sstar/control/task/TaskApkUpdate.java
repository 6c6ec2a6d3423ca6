package com.selravan.sstar.control.task;

import android.app.Activity;

import com.selravan.sstar.control.TimerTask;
import com.selravan.sstar.control.interfaces.TaskApkUpdateCallback;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.ParamUtil;

import java.util.Map;

/**
 * 描述：检测新的apk版本升级TIM
 */

public class TaskApkUpdate extends TimerTask {

    /**
     * Package-private and may stay null; every call checks it, so a task without one finishes
     * silently.
     */
    TaskApkUpdateCallback mTaskapkupdate = null;

    public TaskApkUpdate(Activity activity, Map<String, Object> requestParamter) {
        super(activity, StaticInfo.ACTION_GETUPDATEINFO_TASK, requestParamter);
    }

    public void setApkUpdateCallback(TaskApkUpdateCallback anApkupdateCallback) {
        mTaskapkupdate = anApkupdateCallback;
    }

    @Override
    protected void onPostExecuteEx(Map<String, Object> mAccessCloudRest) {

        if (mTaskapkupdate != null) {
            // Client-side and server-side failures both go to TaskApkUpdate_Error with the request
            // parameters, not a server message; a result map is passed only when both codes are
            // zero.
            if (ParamUtil.getClientResultErrCode(mAccessCloudRest) == StaticInfo.S_OK) {

                if (ParamUtil.getServerResultErrCode(mAccessCloudRest) == 0) {
                    Map<String, Object> taskApkUpdate = ParamUtil.getServerResultForMap(mAccessCloudRest);
                    if (mTaskapkupdate != null) {
                        mTaskapkupdate.TaskApkUpdate_Finish(taskApkUpdate);
                    }
                } else {
                    if (mTaskapkupdate != null) {
                        mTaskapkupdate.TaskApkUpdate_Error(ParamUtil
                                .getRequestParamter(mAccessCloudRest));
                    }
                }
            } else {

                if (mTaskapkupdate != null) {
                    mTaskapkupdate.TaskApkUpdate_Error(ParamUtil
                            .getRequestParamter(mAccessCloudRest));
                }
            }
        }
    }

    @Override
    protected void onCancelledEx() {

        if (mTaskapkupdate != null) {
            mTaskapkupdate.TaskApkUpdate_Cancel();
        }
    }
}
