/*
 * Shows a loading dialog with an animated image and keeps it in one static instance, so any caller
 * can close it with dismissDialog. Each createDialog call replaces that instance and two overloads
 * also store a static TimerTask. On a window focus change the dialog registers itself as key
 * listener and starts the image's background animation. Pressing Back cancels the dialog, calls
 * cancelAllNoResponse on the stored TimerTask, runs the optional callback and clears the static
 * references.
 */
package com.selravan.sstar.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.sstar.control.TimerTask;
import com.selravan.tv.sstar.R;

public class CustomProgressDialog extends Dialog implements DialogInterface.OnKeyListener {

	public interface CustomProgressDialogCallback {
		void call();
	}

	private CustomProgressDialogCallback callback;
	/**
	 * The single live dialog; each createDialog call overwrites it, so setMessage, dismissDialog
	 * and the Back handler only ever reach the most recently created dialog.
	 */
	private static CustomProgressDialog customProgressDialog = null;
	/**
	 * Only the TimerTask overloads of createDialog assign this; the plain overload leaves any
	 * earlier value in place, so an older task can still be cancelled by Back on a newer dialog.
	 */
	private static TimerTask timerTask = null;

	public CustomProgressDialog(Context context) {
		// Theme 0 lets Dialog fall back to the context's default dialog theme.
		this(context, 0);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 设置回调函数
	 * @param callback
	 */
	public void setCallback(CustomProgressDialogCallback callback) {
		this.callback = callback;
	}

	/**
	 * 使用标准样式  自定义进度条文件 custom_progress_dialog_default
	 * @param context
	 * @return
	 */
	public static CustomProgressDialog createDialog(Activity context) {
		customProgressDialog = new CustomProgressDialog(context, R.style.CustomProgressDialogDefault);
		customProgressDialog.setContentView(R.layout.custom_progress_dialog_default);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}

	/**
	 * 使用标准样式  自定义进度条文件 custom_progress_dialog_default
	 * @param context
	 * @param timerTask  链接超时等待响应
	 * @return
	 */
	public static CustomProgressDialog createDialog(Activity context, TimerTask timerTask) {
		customProgressDialog = new CustomProgressDialog(context, R.style.CustomProgressDialogDefault);
		customProgressDialog.setContentView(R.layout.custom_progress_dialog_default);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		CustomProgressDialog.timerTask = timerTask;
		return customProgressDialog;
	}

	/**
	 * 自定义依赖样式，组件
	 * @param context
	 * @param style  依赖样式
	 * @param layout 自定义进度条文件
	 * @param timerTask  链接超时等待响应
	 * @return
	 */
	public static CustomProgressDialog createDialog(Activity context, int style, int layout, TimerTask timerTask) {
		customProgressDialog = new CustomProgressDialog(context, style);
		customProgressDialog.setContentView(layout);
		// Unlike the default-layout overloads, this one stretches the window to fill the screen
		// instead of centering it.
		customProgressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		CustomProgressDialog.timerTask = timerTask;
		return customProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Acts on the static instance rather than on this, and runs on every focus change, gained
		// or lost. The cast requires the layout's image view to have an AnimationDrawable
		// background.
		if(customProgressDialog != null){
			// The key listener is attached here rather than at creation, so Back is only handled
			// once the window has had a focus change.
			customProgressDialog.setOnKeyListener(this);
			ImageView imageView = (ImageView) customProgressDialog.
					findViewById(R.id.custom_progress_dialog_image);
			//获取ImageView上的动画背景
			AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
			//开始播放动画
			animationDrawable.start();
		}
	}
	
	/**
	 * 
	 * [Summary]
	 *       setMessage 提示内容
	 * @param strMessage
	 * @return
	 *
	 */
	public CustomProgressDialog setMessage(String strMessage) {

		// Needs a live static instance; after dismissDialog or a Back press it is null. A layout
		// without the text view just skips the text. The static instance is returned for chaining.
		TextView tvMsg = (TextView) customProgressDialog.findViewById(R.id.custom_progress_dialog_text);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		
		return customProgressDialog;
	}
	
	/**
	 * Does nothing when no dialog is open; it neither runs the callback nor calls
	 * cancelAllNoResponse, it only drops the task reference.
	 */
	public static void dismissDialog() {
		if(customProgressDialog != null){
			customProgressDialog.dismiss();
			customProgressDialog = null;
			timerTask = null;
		}
	}
	
	/* 
	 * 处理返回键事件
	 *
	 * (non-Javadoc)
	 * @see android.content.DialogInterface.OnKeyListener#onKey(android.content.DialogInterface, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean ret = false;
		
		// Back is consumed for both key-down and key-up; the first event cancels and clears the
		// instance, so the second finds it null and only returns true.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ret = true;
			if(customProgressDialog != null){
				// cancel rather than dismiss, so any cancel listener on the dialog also runs.
				customProgressDialog.cancel();
				if (timerTask != null) {
					timerTask.cancelAllNoResponse();
					timerTask = null;
				}
				if (callback != null) {
					callback.call();
				}
				customProgressDialog = null;
			}
		}
		
		return ret;
	}
}
