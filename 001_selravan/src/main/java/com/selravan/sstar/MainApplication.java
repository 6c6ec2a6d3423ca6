/*
 * At process start, starts CommunicateService and UpdateService, then initializes the CrashHandler
 * singleton with the application context.
 */
package com.selravan.sstar;

import android.app.Application;
import android.content.Intent;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Starting the services here as well as from BootBroadcast means they run whenever the
        // process starts, not only after a reboot; startService on an already running service does
        // not create a second instance.
        Intent intentCommunicateService = new Intent(this, CommunicateService.class);
        startService(intentCommunicateService);
        Intent intentUpdateService = new Intent(this, UpdateService.class);
        startService(intentUpdateService);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }
}
