/*
 * Provides an AlertDialog subclass and a builder that writes every overridden setting straight
 * into one dialog created in the builder's constructor. The builder's create and show both return
 * that same instance, so repeated calls never build a new dialog. The first two dialog
 * constructors make the dialog non-cancelable, while the builder's setCancelable can turn that
 * back on. The static factories give a titled dialog with the locally stored logo as its icon and
 * either plain or HTML-parsed text.
 */
package com.selravan.sstar.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;

import com.selravan.sstar.model.RunTimeConfig;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.tv.sstar.R;

public class CustomerDialog extends AlertDialog {
	protected CustomerDialog(Context context) {
		super(context);
		setCancelable(false);
	}

	protected CustomerDialog(Context context, int theme) {
		super(context, theme);
		setCancelable(false);
	}

	/**
	 * Unlike the other two constructors, cancelability here comes from the argument.
	 */
	protected CustomerDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	public void show() {
		super.show();
	}

	public static class CustomerBuilder extends AlertDialog.Builder {

		/**
		 * Only the setters overridden below reach this dialog; builder methods not overridden here
		 * store their values in the base builder, which create does not use.
		 */
		private CustomerDialog customerDialog;

		private Context context;

		public CustomerBuilder(Context context, int theme) {
			super(context, theme);
			this.context = context;
			customerDialog = new CustomerDialog(context, theme);
		}

		public CustomerBuilder(Context context) {
			super(context);
			this.context = context;
			customerDialog = new CustomerDialog(context);
		}

		@Override
		public CustomerDialog create() {
			return customerDialog;
		}

		@Override
		public CustomerBuilder setMessage(CharSequence message) {
			customerDialog.setMessage(message);
			return this;
		}

		@Override
		public CustomerBuilder setCancelable(boolean cancelable) {
			customerDialog.setCancelable(cancelable);
			return this;
		}

		@Override
		public CustomerBuilder setTitle(CharSequence title) {
			customerDialog.setTitle(title);
			return this;
		}

		@Override
		public CustomerBuilder setPositiveButton(CharSequence text,
				DialogInterface.OnClickListener listener) {
			customerDialog.setButton(DialogInterface.BUTTON_POSITIVE, text,
					listener);
			return this;
		}

		/**
		 * Resolves the string resource and delegates to the CharSequence overload; the negative
		 * and neutral buttons follow the same pattern.
		 */
		@Override
		public CustomerBuilder setPositiveButton(int textId,
				DialogInterface.OnClickListener listener) {
			return setPositiveButton(
					context.getResources().getString(textId), listener);
		}

		@Override
		public CustomerBuilder setNegativeButton(CharSequence text,
				DialogInterface.OnClickListener listener) {
			customerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, text,
					listener);
			return this;
		}

		/**
		 * Declared to return AlertDialog.Builder, so code chaining after this call cannot reach
		 * setLogoIcon without a cast; overridden methods such as create still run through dynamic
		 * dispatch.
		 */
		@Override
		public AlertDialog.Builder setNegativeButton(int textId,
				DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getResources().getString(textId),
					listener);
		}

		@Override
		public CustomerBuilder setNeutralButton(CharSequence text,
				DialogInterface.OnClickListener listener) {
			customerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, text,
					listener);
			return this;
		}

		@Override
		public AlertDialog.Builder setNeutralButton(int textId,
				DialogInterface.OnClickListener listener) {
			return setNeutralButton(context.getResources().getString(textId),
					listener);
		}

		@Override
		public CustomerBuilder setIcon(int iconId) {
			customerDialog.setIcon(iconId);
			return this;
		}

		public CustomerBuilder setLogoIcon() {
			// The logo path comes from RunTimeConfig for KEY_IMAGE_LOGO with index 0.
			// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
			// and that null is what the drawable then wraps.
			String localFName = RunTimeConfig.getLocalFileName(context,
					StaticInfo.KEY_IMAGE_LOGO, 0);
			BitmapDrawable d = new BitmapDrawable(context.getResources(),
					BitmapFactory.decodeFile(localFName));

			customerDialog.setIcon(d);
			return this;
		}

		public static CustomerBuilder createDefaulthtml(Context context,
				String string) {
			return new CustomerBuilder(context)
					.setTitle(context.getString(R.string.alertTitle))
					.setLogoIcon().setMessage(Html.fromHtml(string));

		}

		public static CustomerBuilder createDefault(Context context,
				String string) {
			return new CustomerBuilder(context)
					.setTitle(context.getString(R.string.alertTitle))
					.setLogoIcon().setMessage(string);
		}

		@Override
		public CustomerDialog show() {
			customerDialog.show();
			return customerDialog;
		}

	}
}
