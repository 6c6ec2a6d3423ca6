/*
 * Shows a progress dialog that downloads an update package as soon as it is created and then
 * launches the system installer for it. onCreate starts a worker thread that streams the file from
 * VersionUpdateManager.apkUrl to VersionUpdateManager.saveFileName. The worker posts progress and
 * completion messages to mHandler, which updates the bar, or dismisses the dialog and installs, on
 * the dialog's thread. The cancel button and the back key share interceptFlag with the worker to
 * stop the loop, and in forced-update mode they also notify the registered callback.
 */
package com.selravan.sstar.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selravan.sstar.VersionUpdateManager;
import com.selravan.sstar.control.interfaces.TaskCancelForeUpdateCallback;
import com.selravan.tv.sstar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class VersionUPDialog extends BaseDialog {

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_CANCEL = 3;

	/**
	 * Percentage written by the download thread just before each DOWN_UPDATE message and read by
	 * mHandler.
	 */
	private int progress;
	private Thread downLoadThread;

	public TextView txtspeedup = null;
	public TextView msgspeedup = null;
	public Button btn_cancel = null;
	public ProgressBar mProgress = null;

	/**
	 * Set from the UI side by cancel or back and polled by the download loop after each chunk;
	 * volatile so the worker sees the change.
	 */
	private volatile boolean interceptFlag = false;
	public boolean stop = false;
	public static String apkUrl = "";
	public String mDetail = "";

	Context cxt = null;
	/**
	 * Decides whether cancelling fires the callback; only the three-argument constructor changes
	 * it.
	 */
	int mForce = NOFORCEUPDATE;
	TaskCancelForeUpdateCallback mTaskCancelForeUpdateCallback = null;

	public void setmTaskCancelForeUpdateCallback(TaskCancelForeUpdateCallback mTaskCancelForeUpdateCallback) {
		this.mTaskCancelForeUpdateCallback = mTaskCancelForeUpdateCallback;
	}

	public VersionUPDialog(Context context) {
		super(context);
		this.cxt = context;
	}

	public VersionUPDialog(Context context, int theme) {
		super(context, theme);
		this.cxt = context;
	}

	public VersionUPDialog(Context context, int theme, int force) {
		super(context, theme);
		this.cxt = context;
		this.mForce = force;
	}

	public VersionUPDialog(Context context, int theme, String detail) {
		super(context, theme);
		this.cxt = context;
		this.mDetail = detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_up);
		setCanceledOnTouchOutside(false);

		mProgress = (ProgressBar) findViewById(R.id.progressBar1);
		msgspeedup = (TextView) findViewById(R.id.msgspeedup);
		txtspeedup = (TextView) findViewById(R.id.textView1);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is raised first so the worker leaves its loop without posting
				// DOWN_OVER, so no install follows a cancel.
				interceptFlag = true;
				dismiss();
				if (mForce == FORCEUPDATE && mTaskCancelForeUpdateCallback != null) {
					mTaskCancelForeUpdateCallback.TaskCancelForeUpdate_Finish();
				}

			}
		});
		
		downloadApk();
	}

	/**
	 * Created without a Looper, so it binds to the thread that constructs the dialog, and the
	 * views and installer are touched there rather than on the download thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what){
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				dismiss();
				installApk();
				break;
			case DOWN_CANCEL:
				dismiss();
				break;
			default:
				break;
			
			}
		}
	};

	// 处理下载
	private void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	// 具体的下载
	private Runnable mdownApkRunnable = new Runnable() {

		@Override
		public void run() {
			URL url;
			HttpURLConnection conn = null;
			try {
				// Reads VersionUpdateManager's static URL, not this class's apkUrl, so callers
				// must set that one before showing the dialog.
				url = new URL(VersionUpdateManager.apkUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				// 下载到本地
				String apkPath = VersionUpdateManager.saveFileName;
				File apkFile = new File(apkPath);
				if (apkFile.exists()){
					apkFile.delete();
				}
				FileOutputStream fos = new FileOutputStream(apkFile);

				int count = 0;
				byte buf[] = new byte[1024];
				// A read of zero or fewer bytes counts as end of stream and posts DOWN_OVER, the
				// only path to installation; a cancel takes effect after the current chunk.
				do {
					int numread = is.read(buf);
					if (numread <= 0) {
						// 下载完成了
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					count += numread;
					// Float division keeps the fraction: 512000 of 1024000 bytes gives 0.5 * 100 =
					// 50.
					progress = (int) (((float) count / length) * 100);

					// 更新进度条
					mHandler.sendEmptyMessage(DOWN_UPDATE);

					// 写到本地文件
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 点击取消则停止下载,出现异常也会停止下载
				fos.close();
				is.close();
				conn.disconnect();

			} catch (MalformedURLException e) {
				if (conn != null) {
					conn.disconnect();
				}
				e.printStackTrace();
			} catch (IOException e) {
				if (conn != null) {
					conn.disconnect();
				}
				e.printStackTrace();
			} catch (Exception e) {
				if (conn != null) {
					conn.disconnect();
				}
				e.printStackTrace();
			}

		}
	};

	/* 安装 */
	private void installApk() {

		// Runs on mHandler's thread after DOWN_OVER; returns quietly if the file is missing.
		File apkfile = new File(VersionUpdateManager.saveFileName);
		if (!apkfile.exists()){
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Needed because cxt may not be an Activity, and starting an activity from another kind of
		// context requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		System.out.println(apkfile);
		cxt.startActivity(i);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// Back acts exactly like the cancel button and is not passed to the superclass; other keys
		// get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			interceptFlag = true;
			dismiss();
			if (mForce == FORCEUPDATE && mTaskCancelForeUpdateCallback != null) {
				mTaskCancelForeUpdateCallback.TaskCancelForeUpdate_Finish();
			}
			bRet = false;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}

		return bRet;
	}

}
