/*
 * Runs startup work each time the service connection reports connected: a one-time version and
 * master data check, and an upload of device information. checkMasterData reads the stored config
 * from the database and starts TaskCheckVersion with this fragment as its callback. When the task
 * finishes, the returned master data is written to the database, and FragmentLoadingCallback is
 * notified only if that write succeeds. A failed write, an exception, a cancel or an error all
 * show a one-button dialog whose button finishes the activity. mSvcConnectionCallback is the entry
 * point that triggers this work.
 */
package com.selravan.sstar.control.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selravan.sstar.control.SvcConnection;
import com.selravan.sstar.control.task.TaskCheckVersion;
import com.selravan.sstar.control.task.TaskUploadMachineInfo;
import com.selravan.sstar.dialog.CustomerDialog;
import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.RunTimeConfig;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.model.dao.DAOMasterData;
import com.selravan.sstar.util.CommUtil;
import com.selravan.sstar.util.JsonBeanConverter;
import com.selravan.sstar.util.MachineUtil;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.tv.sstar.R;

import java.util.Map;

public class FragmentLoading extends Fragment implements TaskCheckVersion.TaskCheckVersionCallback {
	/**
	 * Notified only after master data has been written to the database successfully.
	 */
	private FragmentLoadingCallback mFragmentLoadingCallback = null;
	
	/**
	 * Makes the version check run only once per fragment instance, even if the service reconnects.
	 * uploadMachineInfo has no such guard and uploads on every connect.
	 */
	private boolean isCheckMasterData = true;
	public void setFragmentLoadingCallback(FragmentLoadingCallback fragmentLoadingCallback) {
		this.mFragmentLoadingCallback = fragmentLoadingCallback;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_loading, container, false);
	}
	
	/**
	 * Public so the host can pass it to the service connection; on connect it checks master data
	 * first and then uploads.
	 */
	public final SvcConnection.SvcConnectionCallback mSvcConnectionCallback = new SvcConnection.SvcConnectionCallback () {
		
		@Override
		public void SvcConnectionCallback_onServiceDisconnected() {
		}
		
		@Override
		public void SvcConnectionCallback_onServiceConnected() {
			checkMasterData();
			uploadMachineInfo();
		}
	};
	
	// 检查版本
	public void checkMasterData() {
		if(isCheckMasterData){
			// Cleared before the task starts, so a reconnect while the check is running does not
			// start a second check.
			isCheckMasterData = false;
			DAOMasterData masterDataDAO = new DAOMasterData();
			Map<String, Object> masterQuery = masterDataDAO.queryIconfig(DBHelper.getInstance(getActivity()));
			TaskCheckVersion taskCheckVersion = new TaskCheckVersion(getActivity(), masterQuery);
			taskCheckVersion.setTaskCheckVersionCallback(this);
			taskCheckVersion.executeEx();
		}
	}
	
	// 上传机器信息
	public void uploadMachineInfo() {
		// The device info JSON string is parsed into a map, then the version code, OEM ids and the
		// stored machine and user ids are added before upload.
		String strInfo = MachineUtil.getMatchineInfo(getActivity());// 获得机器信息
		Map<String, Object> machineInfo = JsonBeanConverter.JsonStringToMap(strInfo);// json字符串转化为map

		int nowversion = CommUtil.getversionCode(getActivity());// 获得当前软件的版本号
		ParamUtil.setInt(machineInfo, StaticInfo.KEY_UVERSIONCODE, nowversion);
		ParamUtil.setString(machineInfo, StaticInfo.KEY_OEMID,RunTimeConfig.APP_OEMID);//保存
		ParamUtil.setString(machineInfo, StaticInfo.KEY_OEMSUBID,RunTimeConfig.APP_OEMSUBID);
		
		// Both ids come from the stored runtime config, not from the device.
		String machineId = RunTimeConfig.readConfig(getActivity(), StaticInfo.KEY_MACHINE_ID);
		ParamUtil.setString(machineInfo, StaticInfo.KEY_ID, machineId);
		String userid = RunTimeConfig.readConfig(getActivity(), StaticInfo.KEY_USERID);
		ParamUtil.setString(machineInfo, StaticInfo.KEY_USERID, userid);
		TaskUploadMachineInfo tlm = new TaskUploadMachineInfo(getActivity(), machineInfo);// 上传机器信息
		tlm.executeEx();
	}
	
	
	@Override
	public void TaskCheckVersionCallback_Finish(
			Map<String, Object> masterData) {// 版本检查完成时调用
		// Starts false, so the finally block shows the exit dialog both when the update returns
		// false and when an exception occurs before it returns.
		boolean masterDataUpdated = false;
		try {
			DAOMasterData masterDataDAO = new DAOMasterData();
			masterDataUpdated = masterDataDAO.updateMasterData(DBHelper.getInstance(getActivity()), masterData);
			if (masterDataUpdated) {
				if (this.mFragmentLoadingCallback != null) {
					// On success only the callback runs and no dialog is shown.
					this.mFragmentLoadingCallback.FragmentLoadingCallback_Finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!masterDataUpdated) {
				this.createDialog(this.getActivity().getString(R.string.exitUpdateError), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int w) {
						FragmentLoading.this.getActivity().finish();
					}
				});
			}
		}
	}

	@Override
	public void TaskCheckVersionCallback_Cancel() {
		// A cancelled version check also ends in the exit dialog.
		this.createDialog(this.getActivity().getString(R.string.exitUpdateError), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int w) {
				FragmentLoading.this.getActivity().finish();
			}
		});
	}
	@Override
	public void TaskCheckVersionCallback_Error(Map<String, Object> params) {
		this.createDialog(this.getActivity().getString(R.string.exitUpdateError), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int w) {
				FragmentLoading.this.getActivity().finish();
			}
		});
	}
	/**
	 * Builds a dialog with a single confirm button whose listener is supplied by the caller; every
	 * caller here passes one that finishes the activity.
	 */
	private void createDialog(String text, DialogInterface.OnClickListener onClickListener) {
		CustomerDialog.CustomerBuilder
				.createDefault(getActivity(), text)
				.setPositiveButton(this.getActivity().getString(R.string.ensure), onClickListener)
				.create().show();
	}

	// 回调接口
	public interface FragmentLoadingCallback {
		// 主数据更新完成
		void FragmentLoadingCallback_Finish();
	}

}
