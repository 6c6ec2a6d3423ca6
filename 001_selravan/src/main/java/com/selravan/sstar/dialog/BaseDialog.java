/*
 * Plain Dialog base that keeps the creating Context in a package-visible field and exposes two
 * static update-mode flag values.
 */
package com.selravan.sstar.dialog;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {

	public static int NOFORCEUPDATE = 0;//非强制升级
	public static int FORCEUPDATE = 1;//强制升级

	Context cxt = null;

	public BaseDialog(Context context) {
		super(context);
		cxt = context;
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		cxt = context;
	}
}
