/*
 * Runs a periodic check for new master data and downloadable files. onCreate binds
 * CommunicateService through SvcConnection. Once that connection reports connected, downloadTimer
 * fires downloadTimerTask after one minute and then every hour, and each tick posts
 * HANDLE_CHECKMASTERDATA to mainHandler. The handler starts TaskCheckVersion and
 * TaskGetDownloadInfo, and their finish callbacks pass the results to worker threads that update
 * the database, or download files and record their versions. onDestroy cancels the timer and
 * unbinds.
 */
package com.selravan.sstar;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.selravan.sstar.control.SvcConnection;
import com.selravan.sstar.control.task.TaskCheckVersion;
import com.selravan.sstar.control.task.TaskGetDownloadInfo;
import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.RunTimeConfig;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.model.dao.DAOMasterData;
import com.selravan.sstar.util.CommUtil;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.tv.sstar.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateService extends Service {
    /**
     * The only message code mainHandler acts on; any other code goes to the base Handler.
     */
    public static final int HANDLE_CHECKMASTERDATA = 100;
    /**
     * Non-null from onCreate until onDestroy unbinds; getServiceMessenger returns null outside
     * that span.
     */
    private SvcConnection mSvcConnection = null;
    private Timer downloadTimer = new Timer();

    public Messenger getServiceMessenger() {
        return (mSvcConnection != null ? mSvcConnection.getServiceMessenger()
                : null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it runs only when started.
        return null;
    }

    /**
     * 服务启动了
     */
    @Override
    public void onCreate() {
        super.onCreate();
        String TAG = getClass().getSimpleName();
        Log.d(TAG, TAG + " onCreate");
        try {

            mSvcConnection = new SvcConnection();

            mSvcConnection
                    .setSvcConnectionCallback(new SvcConnection.SvcConnectionCallback() {

                        @Override
                        public void SvcConnectionCallback_onServiceDisconnected() {

                        }

                        @Override
                        public void SvcConnectionCallback_onServiceConnected() {
                            // The first check comes one minute after connecting, then one every
                            // hour. Under java.util.Timer rules, a TimerTask can be scheduled only
                            // once and a cancelled Timer accepts no new tasks.
                            downloadTimer.schedule(downloadTimerTask, 60 * 1000, 1000 * 60 * 60);
                        }
                    });
            // 绑定CommunicateService用于通讯
            Intent intent = new Intent(this, CommunicateService.class);
            // BIND_AUTO_CREATE creates CommunicateService if it is not already running; the timer
            // is scheduled only once SvcConnection reports the connection.
            bindService(intent, mSvcConnection, Context.BIND_AUTO_CREATE);


        } catch (Throwable e) {
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops future ticks, but a message already posted to mainHandler may still be
        // handled.
        downloadTimer.cancel();
        try {
            if (mSvcConnection != null) {
                unbindService(mSvcConnection);
                mSvcConnection = null;
            }
        } catch (Throwable e) {
        }
        super.onDestroy();
    }

    /**
     * Runs on the Timer's background thread, so it only posts a message and leaves the work to
     * mainHandler.
     */
    private TimerTask downloadTimerTask = new TimerTask()
    {
        @Override
        public void run() {
            mainHandler.sendEmptyMessage(HANDLE_CHECKMASTERDATA);
        }
    };

    /**
     * Created during service construction with the no-argument constructor, so it runs on the main
     * looper; the Throwable catch keeps one failed check from stopping later ticks.
     */
    private Handler mainHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    case HANDLE_CHECKMASTERDATA:
                        // The two checks are independent: each starts its own asynchronous task,
                        // and neither waits for the other.
                        checkMasterDBData();
                        checkMasterFile();
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        };
    };

    private void checkMasterDBData() {
        DAOMasterData masterDataDAO = new DAOMasterData();
        // The current config read from the local database is passed to TaskCheckVersion as its
        // request.
        Map<String, Object> masterQuery = masterDataDAO.queryIconfig(DBHelper.getInstance(this));
        TaskCheckVersion taskCheckVersion = new TaskCheckVersion(this, masterQuery);
        taskCheckVersion
                .setTaskCheckVersionCallback(new TaskCheckVersion.TaskCheckVersionCallback() {

                    @Override
                    public void TaskCheckVersionCallback_Finish(Map<String, Object> masterData) {
                        // A null result applies nothing; otherwise the database update runs on a
                        // new thread rather than on the callback's thread.
                        if(masterData != null) {
                            new ThreadCheckMasterDBData(masterData).start();
                        }
                    }

                    @Override
                    public void TaskCheckVersionCallback_Error(Map<String, Object> params) {

                    }

                    @Override
                    public void TaskCheckVersionCallback_Cancel() {

                    }
                });
        taskCheckVersion.executeEx();
    }

    private void checkMasterFile() {

        Map<String, Object> requestParam = new HashMap<String, Object>();
        // The request carries only the OEM id and sub-id taken from RunTimeConfig.
        ParamUtil.setString(requestParam, StaticInfo.KEY_OEMID, RunTimeConfig.APP_OEMID);
        ParamUtil.setString(requestParam, StaticInfo.KEY_OEMSUBID, RunTimeConfig.APP_OEMSUBID);
        TaskGetDownloadInfo task = new TaskGetDownloadInfo(this, requestParam);
        task.setTaskGetDownloadInfoCallback(new TaskGetDownloadInfo.TaskGetDownloadInfoCallback() {
            @Override
            public void TaskGetDownloadInfoCallback_Finish(List<Map<String, Object>> params) {
                // A null list is skipped; otherwise a new ThreadCheckMasterFile processes it.
                if(params != null) {
                    new ThreadCheckMasterFile(params).start();
                }
            }
        });
        task.executeEx();
    }

    /**
     * Each finished version check starts a new thread of this kind; runs from successive ticks are
     * not coordinated here.
     */
    public class ThreadCheckMasterDBData extends Thread {
        private Map<String, Object> runParam;
        public ThreadCheckMasterDBData(Map<String, Object> runParam) {
            this.runParam = runParam;
        }

        @Override
        public void run()
        {
            try {
                DAOMasterData masterDataDAO = new DAOMasterData();
                masterDataDAO.updateMasterData(DBHelper.getInstance(UpdateService.this), runParam);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        };
    };

    /**
     * Each item gives a name, a value passed to downloadFile as the source, and a version number.
     */
    public class ThreadCheckMasterFile extends Thread {
        private List<Map<String, Object>> runParam;
        public ThreadCheckMasterFile(List<Map<String, Object>> runParam) {
            this.runParam = runParam;
        }

        @Override
        public void run()
        {
            try {
                for(Map<String, Object> item : runParam) {
                    String itemName = ParamUtil.getString(item, StaticInfo.KEY_NAME);
                    String itemValue = ParamUtil.getString(item, StaticInfo.KEY_VALUE);
                    int itemVersion = ParamUtil.getInt(item, StaticInfo.KEY_VERSION);
                    // The stored version for this name is parsed with a default of 0, so on a
                    // first run any item with version 1 or higher is processed.
                    int srcVersion = CommUtil.getInt(RunTimeConfig.readConfig(UpdateService.this, itemName), 0);
                    // An item is skipped when its value is empty or its version is not newer:
                    // version 3 against a stored 2 is downloaded, while 3 against 3 is skipped.
                    if(CommUtil.isEmptyStr(itemValue) || itemVersion <= srcVersion) {
                        continue;
                    }
                    // Only four names are recognized; items with any other name are ignored.
                    if(StaticInfo.KEY_MODEL_MOVIE_ANALYER.compareTo(itemName) == 0) {
                        String localFName = RunTimeConfig.getLocalFileName(UpdateService.this, StaticInfo.KEY_MODEL_MOVIE_ANALYER, itemVersion);
                        // The stored version is written only when downloadFile returns a non-empty
                        // result, so a failed download is retried on a later tick; InitLocalFile
                        // runs whether or not the download succeeded.
                        if(!CommUtil.isEmptyStr(CommUtil.downloadFile(itemValue, localFName))) {
                            RunTimeConfig.writeConfig(UpdateService.this, itemName, itemVersion);
                        }
                        // 从raw资源初始化本地文件
                        CommUtil.InitLocalFile(UpdateService.this, R.raw.real_link_getter, localFName);
                    } else if(StaticInfo.KEY_IMAGE_LOGO.compareTo(itemName) == 0) {
                        // Same steps as the branch above, using the logo raw resource.
                        String localFName = RunTimeConfig.getLocalFileName(UpdateService.this, StaticInfo.KEY_IMAGE_LOGO, itemVersion);
                        if(!CommUtil.isEmptyStr(CommUtil.downloadFile(itemValue, localFName))) {
                            RunTimeConfig.writeConfig(UpdateService.this, itemName, itemVersion);
                        }
                        // 从raw资源初始化本地文件
                        CommUtil.InitLocalFile(UpdateService.this, R.raw.image_logo, localFName);
                    } else if(StaticInfo.KEY_IMAGE_REBOOT.compareTo(itemName) == 0) {
                        // Same steps, using the reboot image raw resource.
                        String localFName = RunTimeConfig.getLocalFileName(UpdateService.this, StaticInfo.KEY_IMAGE_REBOOT, itemVersion);
                        if(!CommUtil.isEmptyStr(CommUtil.downloadFile(itemValue, localFName))) {
                            RunTimeConfig.writeConfig(UpdateService.this, itemName, itemVersion);
                        }
                        // 从raw资源初始化本地文件
                        CommUtil.InitLocalFile(UpdateService.this, R.raw.image_reboot, localFName);
                    } else if(StaticInfo.KEY_IMAGE_PAUSE.compareTo(itemName) == 0) {
                        // Same steps, using the pause image raw resource.
                        String localFName = RunTimeConfig.getLocalFileName(UpdateService.this, StaticInfo.KEY_IMAGE_PAUSE, itemVersion);
                        if(!CommUtil.isEmptyStr(CommUtil.downloadFile(itemValue, localFName))) {
                            RunTimeConfig.writeConfig(UpdateService.this, itemName, itemVersion);
                        }
                        // 从raw资源初始化本地文件
                        CommUtil.InitLocalFile(UpdateService.this, R.raw.image_pause, localFName);
                    }

                }
            } catch (Throwable e) {
                // A failure ends this run, so the remaining items wait until the next tick.
                e.printStackTrace();
            }
        };
    };

}
