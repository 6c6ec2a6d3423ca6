/*
 * On the boot-completed broadcast, starts both the Messenger-backed CommunicateService and the
 * periodic UpdateService; this receiver ignores any other action delivered to it.
 */
package com.selravan.sstar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootBroadcast extends BroadcastReceiver {
	private static final String TAG = BroadcastReceiver.class.getSimpleName();

	//开机启动服务
	@Override
	public void onReceive(Context context, Intent intent) {
		// The comparison is made from the constant side, so a null action fails the check instead
		// of throwing.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Log.d(TAG, "开机启动 CommunicateService服务.");
			Intent intentCommunicateService = new Intent(context, CommunicateService.class);
			context.startService(intentCommunicateService);
            Log.d(TAG, "开机启动 CommunicateService服务.");
            Intent intentUpdateService = new Intent(context, UpdateService.class);
            context.startService(intentUpdateService);
		}
	}

}
