/*
 * Exposes a Messenger binder whose handler passes every incoming Message to one shared
 * MngSvcMessageTask, together with a new SvcQueryTask. Clients such as UpdateService bind with
 * BIND_AUTO_CREATE and send messages through the returned binder. Messages are handled one at a
 * time on the looper of the thread that built the service.
 */
package com.selravan.sstar;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.selravan.sstar.control.MngSvcMessageTask;
import com.selravan.sstar.control.SvcQueryTask;

public class CommunicateService extends Service {
    private static class HandlerMessenger extends Handler {
        public HandlerMessenger() {

        }

        /**
         * Created once per handler, so every message sent to this service instance goes through
         * the same task object.
         */
        private final MngSvcMessageTask mMngSvcMessageTask = new MngSvcMessageTask();

        @Override
        public void handleMessage(Message msg) {
            // Any Throwable is caught and printed, so one failing message does not stop delivery
            // of later ones.
            try {
                mMngSvcMessageTask.startActionTask(msg, new SvcQueryTask());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Built during field initialization, so the handler binds to the looper of the thread
     * constructing the service.
     */
    private final Messenger mMessengerWebService = new Messenger(
            new HandlerMessenger());

    /**
     * 服务启动了
     */
    @Override
    public void onCreate() {
        super.onCreate();
        String TAG = getClass().getSimpleName();
        Log.d(TAG, "MainService onCreate");

    }

    /**
     * 服务被绑定
     */
    @Override
    public IBinder onBind(Intent intent) {
        // 返回的值将传给ServiceConnection.onServiceConnected的第二个参数
        return mMessengerWebService.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }



}
