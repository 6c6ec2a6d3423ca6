/*
 * Shows a small positioned dialog that splits one on-screen key into five cells (centre, left,
 * top, right, bottom) and appends the chosen cell's text to an external search TextView. Before
 * show, the caller must supply the key's LinearLayout through setDialogLinear, the target field
 * through setSearchText, and a callback. onCreate reads the key's labels from that layout, and
 * onStart places the window at the stored position, size and alpha. A key press or a click on a
 * cell highlights its direction in the background, appends the cell text, reports isNeedSearch to
 * the callback and dismisses the dialog.
 */
package com.selravan.sstar.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selravan.tv.sstar.R;

public class SearchDialog extends Dialog {
	private SearchDialogCallback searchDialogCallback;

	/**
	 * Window geometry applied in onStart. The two shorter constructors leave all of these at 0,
	 * alpha included, which gives zero-sized cells and a fully transparent window unless the
	 * setters are used before show.
	 */
	private int x = 0, y = 0, width = 0, height = 0;
	private float alpha = 0f;
	private String dialogShowText = null;
	private String[] dialogShowTexts = null;

	private TextView leftText = null, topText = null, rightText = null,
			buttomText = null, centerText = null, searchText = null;
	/**
	 * The key's secondary label, whose characters are spread over the outer cells; its length also
	 * decides whether the bottom cell is used.
	 */
	private String roundOutOfCenterText = null;
	private RelativeLayout dialogLayout = null;

	private LinearLayout dialogLinear = null;

	/**
	 * Reported to the callback on every dismissal. It becomes false when the bottom cell of a
	 * three-character key is chosen, and nothing sets it back to true in this instance.
	 */
	private boolean isNeedSearch = true;

	public SearchDialog(Context context) {
		super(context);
	}

	public SearchDialog(Context context, int theme) {
		super(context, theme);
	}

	public SearchDialog(Context context, int theme, int x, int y, int width,
			int height, float alpha) {
		super(context, theme);
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.alpha = alpha;
	}

	public void setSearchDialogCallback(
			SearchDialogCallback searchDialogCallback) {
		this.searchDialogCallback = searchDialogCallback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_dialog);
		leftText = (TextView) findViewById(R.id.dialog_leftText);
		topText = (TextView) findViewById(R.id.dialog_topText);
		rightText = (TextView) findViewById(R.id.dialog_rightText);
		buttomText = (TextView) findViewById(R.id.dialog_buttomText);
		centerText = (TextView) findViewById(R.id.dialog_centerText);

		dialogLayout = (RelativeLayout) findViewById(R.id.search_dialog_layout);
		// Must follow the findViewById calls, because fillCellTexts writes into those views.
		fillCellTexts();
		setViewLayout(centerText);
		setViewLayout(topText);
		setViewLayout(leftText);
		setViewLayout(rightText);
		setViewLayout(buttomText);

		centerText.setOnClickListener(new DialogButtonClickListener());
		topText.setOnClickListener(new DialogButtonClickListener());
		leftText.setOnClickListener(new DialogButtonClickListener());
		rightText.setOnClickListener(new DialogButtonClickListener());
		buttomText.setOnClickListener(new DialogButtonClickListener());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Gravity LEFT|TOP makes lp.x and lp.y offsets from the top-left corner rather than from
		// the centre.
		final Window diaWindow = this.getWindow();
		diaWindow.setGravity(Gravity.LEFT | Gravity.TOP); // 对话框位置以左上角为基准
		WindowManager.LayoutParams lp = diaWindow.getAttributes(); // 获取对话框当前的参数值
		System.out.println("x = " + x + "    y = " + y);
		lp.x = x; // 新位置X坐标
		lp.y = y; // 新位置Y坐标
		lp.width = width; // 宽度
		lp.height = height; // 高度
		lp.alpha = alpha; // 透明度

		diaWindow.setAttributes(lp);

	}

	/**
	 * Expects the key's secondary label to have at least three characters, since the substring
	 * calls throw otherwise. With exactly three, e.g. "abc", left, top and right get a, b and c,
	 * and the bottom cell is hidden with alpha 0. With more, e.g. "wxyz", the bottom cell gets
	 * everything from the fourth character on, here z.
	 */
	public void fillCellTexts() {
		TextView keyLabel = (TextView) (getDialogLinear()
				.findViewById(R.id.fragment_search_text));
		roundOutOfCenterText = (((TextView) getDialogLinear().findViewById(
				R.id.fragment_search_text_eng)).getText()).toString();
		if (roundOutOfCenterText.length() == 3) {
			buttomText.setAlpha(0);
			this.centerText.setText(keyLabel.getText());

			leftText.setText(roundOutOfCenterText.substring(0, 1));
			topText.setText(roundOutOfCenterText.substring(1, 2));
			rightText.setText(roundOutOfCenterText.substring(2));

		} else {
			this.centerText.setText(keyLabel.getText());

			leftText.setText(roundOutOfCenterText.substring(0, 1));
			topText.setText(roundOutOfCenterText.substring(1, 2));
			rightText.setText(roundOutOfCenterText.substring(2, 3));
			buttomText.setText(roundOutOfCenterText.substring(3));
		}
	}

	/**
	 * Sizes each cell to a third of the stored width and height fields, not the measured window: a
	 * 300 by 240 dialog gives 100 by 80 cells, and integer division drops any remainder.
	 */
	public void setViewLayout(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = getWidth() / 3;
		params.height = getHeight() / 3;
		view.setLayoutParams(params);
	}

	/**
	 * Every key, including ones the switch does not handle, ends in the callback and dismissal.
	 * Only the four D-pad directions, D-pad centre and Enter append text and change the
	 * background.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("keyCode===" + keyCode + "   center event===23");

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			dialogLayout.setBackgroundResource(R.drawable.ic_search_left_choose);
			searchText.setText(searchText.getText().toString()
					+ leftText.getText().toString());

			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			dialogLayout
					.setBackgroundResource(R.drawable.ic_search_right_choose);
			searchText.setText(searchText.getText().toString()
					+ rightText.getText().toString());

			break;

		case KeyEvent.KEYCODE_DPAD_UP:
			dialogLayout.setBackgroundResource(R.drawable.ic_search_top_choose);
			searchText.setText(searchText.getText().toString()
					+ topText.getText().toString());
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			dialogLayout
					.setBackgroundResource(R.drawable.ic_search_buttom_choose);
			searchText.setText(searchText.getText().toString()
					+ buttomText.getText().toString());
			// The bottom cell of a three-character key is hidden, so choosing it turns
			// isNeedSearch off for the callback.
			if (roundOutOfCenterText.length() == 3) {
				isNeedSearch = false;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			dialogLayout
					.setBackgroundResource(R.drawable.ic_search_center_choose);
			searchText.setText(searchText.getText().toString()
					+ centerText.getText().toString());
			break;

		}
		// The callback runs before dismiss, so it sees the updated search text;
		// searchDialogCallback and searchText must be set before any key reaches this method.
		searchDialogCallback.dialogDismiss_callback(isNeedSearch);
		this.dismiss();
		return super.onKeyDown(keyCode, event);
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public String getDialogShowText() {
		return dialogShowText;
	}

	public void setDialogShowText(String dialogShowText) {
		this.dialogShowText = dialogShowText;
	}

	public TextView getSearchText() {
		return searchText;
	}

	public void setSearchText(TextView searchText) {
		this.searchText = searchText;
	}

	public String[] getDialogShowTexts() {
		return dialogShowTexts;
	}

	public void setDialogShowTexts(String[] dialogShowTexts) {
		this.dialogShowTexts = dialogShowTexts;
	}

	public LinearLayout getDialogLinear() {
		return dialogLinear;
	}

	public void setDialogLinear(LinearLayout dialogLinear) {
		this.dialogLinear = dialogLinear;
	}

	/**
	 * Mirrors onKeyDown for clicks on the five cells, matching them by view id, and likewise
	 * always reports and dismisses afterwards.
	 */
	class DialogButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_centerText:
				dialogLayout
						.setBackgroundResource(R.drawable.ic_search_center_choose);
				searchText.setText(searchText.getText().toString()
						+ centerText.getText().toString());
				break;
			case R.id.dialog_leftText:
				dialogLayout
						.setBackgroundResource(R.drawable.ic_search_left_choose);
				searchText.setText(searchText.getText().toString()
						+ leftText.getText().toString());
				break;
			case R.id.dialog_topText:
				dialogLayout
						.setBackgroundResource(R.drawable.ic_search_top_choose);
				searchText.setText(searchText.getText().toString()
						+ topText.getText().toString());
				break;
			case R.id.dialog_rightText:
				dialogLayout
						.setBackgroundResource(R.drawable.ic_search_right_choose);
				searchText.setText(searchText.getText().toString()
						+ rightText.getText().toString());
				break;
			case R.id.dialog_buttomText:
				dialogLayout
						.setBackgroundResource(R.drawable.ic_search_buttom_choose);
				searchText.setText(searchText.getText().toString()
						+ buttomText.getText().toString());
				if (roundOutOfCenterText.length() == 3) {
					isNeedSearch = false;
				}
				break;
			}
			searchDialogCallback.dialogDismiss_callback(isNeedSearch);
			SearchDialog.this.dismiss();
		}
	}

	public interface SearchDialogCallback {

		void dialogDismiss_callback(boolean isNeedSearch);

	}
}
