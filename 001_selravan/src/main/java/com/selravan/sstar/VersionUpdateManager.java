/*
 * Checks the server for a newer app build and drives the update dialogs. ChkUpdate or checkUpdate
 * fills a request map with the OEM ids and runs a TaskApkUpdate with this object as its callback,
 * and the task answers through TaskApkUpdate_Finish, TaskApkUpdate_Error or TaskApkUpdate_Cancel.
 * A newer version with a non-blank URL opens a prompt that can start VersionUPDialog, and
 * postponing a forced update is passed on to the callback given to
 * setmTaskCancelForeUpdateCallback.
 */
package com.selravan.sstar;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import com.selravan.sstar.control.interfaces.TaskApkUpdateCallback;
import com.selravan.sstar.control.interfaces.TaskCancelForeUpdateCallback;
import com.selravan.sstar.control.task.TaskApkUpdate;
import com.selravan.sstar.dialog.BaseDialog;
import com.selravan.sstar.dialog.CustomerDialog;
import com.selravan.sstar.dialog.VersionUPDialog;
import com.selravan.sstar.model.RunTimeConfig;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.CommUtil;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.tv.sstar.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 版本更新操作
 */
public class VersionUpdateManager implements TaskApkUpdateCallback,TaskCancelForeUpdateCallback
{
	/**
	 * Held weakly so this manager does not keep the activity alive; each use calls get() again.
	 */
	private WeakReference<Activity> mActivity;
	/**
	 * Static and shared by every instance; overwritten from the server reply whenever the server
	 * version is higher, before the blank check.
	 */
	public static String apkUrl = "";
	/**
	 * Also static; each constructor overwrites it with the runtime update APK path for its
	 * activity.
	 */
	public static String saveFileName = null;
	/**
	 * Rebuilt on every check; TaskApkUpdate_Error reads the by-user flag back from it.
	 */
	Map<String, Object> mRequestParam = null;
	//强制升级回调
	TaskCancelForeUpdateCallback mTaskCancelForeUpdateCallback = null;
	
	
	public void setmTaskCancelForeUpdateCallback(
			TaskCancelForeUpdateCallback mTaskCancelForeUpdateCallback) {
		this.mTaskCancelForeUpdateCallback = mTaskCancelForeUpdateCallback;
	}

	public VersionUpdateManager(Activity activity)
	{
		this.mActivity = new WeakReference<Activity>(activity);
		saveFileName = RunTimeConfig.getRuntimeUpdateApkFile(activity);
	}
	
	public VersionUpdateManager(Activity activity, Handler handler){
		this.mActivity = new WeakReference<Activity>(activity);
		saveFileName = RunTimeConfig.getRuntimeUpdateApkFile(activity);
	}

	/**
	 * Sends only the OEM id and sub id, without the by-user flag that checkUpdate adds.
	 */
	public void ChkUpdate()
	{
		mRequestParam = new HashMap<String, Object>();
		ParamUtil.setString(mRequestParam, StaticInfo.KEY_OEMID,
				RunTimeConfig.APP_OEMID);
		ParamUtil.setString(mRequestParam, StaticInfo.KEY_OEMSUBID,
				RunTimeConfig.APP_OEMSUBID);
		TaskApkUpdate task = new TaskApkUpdate(mActivity.get(), mRequestParam);
		//有无升级版本
		task.setApkUpdateCallback(this);
		task.executeEx();
	}
	
	/**
	 * Same request as ChkUpdate plus the by-user flag; only byUser == 1 makes the "already newest"
	 * dialog appear when no update is found.
	 */
	public void checkUpdate(int byUser)
	{
		mRequestParam = new HashMap<String, Object>();
		ParamUtil.setString(mRequestParam, StaticInfo.KEY_OEMID,
				RunTimeConfig.APP_OEMID);
		ParamUtil.setString(mRequestParam, StaticInfo.KEY_OEMSUBID,
				RunTimeConfig.APP_OEMSUBID);
		//由用户操作升级
		ParamUtil.setInt(mRequestParam, StaticInfo.KEY_APK_DOWNLAOD_UPDATE_BYUSER,byUser);
		TaskApkUpdate task = new TaskApkUpdate(mActivity.get(), mRequestParam);
		//有无升级版本
		task.setApkUpdateCallback(this);
		task.executeEx();
	}
	/**
	 * Only a strictly higher server code leads to the prompt, e.g. 12 against 11; 11 against 11
	 * goes to shownoUpdateDialog, as a blank URL does.
	 */
	@Override
	public void TaskApkUpdate_Finish(Map<String, Object> result)
	{
		//服务器上的版本
		int serversion = ParamUtil.getInt(result, StaticInfo.KEY_APK_DOWNLAOD_VERSION_CODE);
		//当前的版本
		int nowversion =CommUtil.getversionCode(mActivity.get());
		
		int byuser = ParamUtil.getInt(result, StaticInfo.KEY_APK_DOWNLAOD_UPDATE_BYUSER);
		
		//判断版本是否需要升级、大于当前版本
		if(serversion>nowversion){
			// Final because the button listeners read it; handed to VersionUPDialog and compared
			// with BaseDialog.FORCEUPDATE when the user postpones.
			final int force = ParamUtil.getInt(result, StaticInfo.KEY_APK_DOWNLAOD_FORCE_UPDATE_FLAG);
			String apkMsg = ParamUtil.getString(result, StaticInfo.KEY_APK_DOWNLAOD_SHOW_MSG);
			apkUrl = ParamUtil.getString(result, StaticInfo.KEY_APK_DOWNLAOD_URL);
			//url为空时不升级
			if(StaticInfo.KEY_BLANK.equals(apkUrl)){
				//不升级
				shownoUpdateDialog(byuser);
			}else{
				// The negative button carries the update-now label and the positive button the
				// later label; update-now dismisses this prompt before opening VersionUPDialog
				// with the force flag.
				CustomerDialog.CustomerBuilder.createDefaulthtml(mActivity.get(),apkMsg)
				.setNegativeButton(R.string.update_rightnow_textview,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,int which)
							{
								dialog.dismiss();
								VersionUPDialog updateDialog = new VersionUPDialog(mActivity.get(),R.style.dialog,force);
								//更新对话框取消强制升级时回调
								updateDialog.setmTaskCancelForeUpdateCallback(mTaskCancelForeUpdateCallback);
								updateDialog.show();
							}
						})
				.setPositiveButton(R.string.doitlater_textview,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,int which)
							{
								dialog.dismiss();
								//强制更新时稍后升级，通知回调
								if(force == BaseDialog.FORCEUPDATE){
									TaskCancelForeUpdate_Finish();
								}
							}
						}).create().show();//显示弹出对话框
			}
			
			
		}else{
			//不升级
			shownoUpdateDialog(byuser);
		}
		
	}
	/**
	 * Takes the by-user flag from the request map rather than the result, so a failed check
	 * started with byUser 1 still shows the already-newest dialog.
	 */
	@Override
	public void TaskApkUpdate_Error(Map<String, Object> result) {
		int byuser = ParamUtil.getInt(mRequestParam, StaticInfo.KEY_APK_DOWNLAOD_UPDATE_BYUSER);
		shownoUpdateDialog(byuser);
		
	}
	/**
	 * A cancelled or timed-out check only shows a short toast; no dialog opens.
	 */
	@Override
	public void TaskApkUpdate_Cancel() {
		CommUtil.showToast_shorttime(mActivity.get(), R.string.connecttoservertimeout);
	}
	/**
	 * Shows the dialog only when byuser is exactly 1; any other value, e.g. 0, shows nothing.
	 */
	public void shownoUpdateDialog(int byuser){
		//仅在用户主动检查时提示
		if(byuser==1){
			CustomerDialog.CustomerBuilder.createDefault(mActivity.get(),
					mActivity.get().getString(R.string.alreadynewestver_textview))
					.setPositiveButton(R.string.i_know_textview,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();//显示弹出对话框
		}
	}

	/**
	 * Forwards to the external callback if one was set; with none set this does nothing.
	 */
	@Override
	public void TaskCancelForeUpdate_Finish() {
		if(mTaskCancelForeUpdateCallback!=null){
			mTaskCancelForeUpdateCallback.TaskCancelForeUpdate_Finish();
		}
		
	}
	
}
