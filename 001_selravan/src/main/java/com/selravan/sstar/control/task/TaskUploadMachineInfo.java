/*
 * Configures a TimerTask with the upload-machine-info action and the caller's parameter map. Its
 * result and cancel hooks are empty, so nothing is reported back to the caller.
 */
package com.selravan.sstar.control.task;

import android.app.Activity;

import com.selravan.sstar.control.TimerTask;
import com.selravan.sstar.model.StaticInfo;

import java.util.Map;

public class TaskUploadMachineInfo extends TimerTask {

    public TaskUploadMachineInfo(Activity context, Map<String, Object> paramMap) {
        super(context, StaticInfo.ACTION_UPLOADMACHINEINFO_TASK, paramMap);
    }

    @Override
    protected void onPostExecuteEx(Map<String, Object> result) {

    }

    @Override
    protected void onCancelledEx() {

    }

}
