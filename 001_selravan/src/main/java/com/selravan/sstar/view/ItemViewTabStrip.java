/*
 * Builds one focusable tab from an inflated layout and keeps its label colour in step with two
 * states: the checked flag and the view's own focus. Every constructor goes through initItem,
 * which inflates the layout, finds the label, keeps focus on the tab, applies an optional
 * displaytext attribute and paints the starting colour. setChecked and onFocusChanged both end in
 * refreshState, so the colour is worked out again whenever either state changes.
 */
package com.selravan.sstar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selravan.tv.sstar.R;

/**
 * One tab of a tab strip (launch page types, search types). The tab itself takes focus and
 * clicks; its children do not. The checked tab is shown selected, and the label colour follows
 * checked and focused state. In XML the label can be given with the attribute displaytext.
 */
public class ItemViewTabStrip extends RelativeLayout {

	private TextView mTextName = null;
	/**
	 * Kept apart from setSelected so refreshState can read it; it starts false, so a new tab shows
	 * the normal or focused colour.
	 */
	private boolean mChecked = false;

	public ItemViewTabStrip(Context context) {
		super(context);
		initItem(context, null);
	}

	public ItemViewTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		initItem(context, attrs);
	}

	public ItemViewTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initItem(context, attrs);
	}

	private void initItem(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.control_item_viewpage_launch_tabstrip, this);
		mTextName = (TextView) findViewById(R.id.view_page_tabstrip_item_name);

		// the tab is the D-pad target, not its children
		setFocusable(true);
		setClickable(true);
		// Blocking descendants keeps focus on this layout and off the label, so focus changes
		// arrive at onFocusChanged here.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.btntypeone);
			try {
				String displayText = a.getString(R.styleable.btntypeone_displaytext);
				if (displayText != null) {
					setText(displayText);
				}
			} finally {
				// Recycled in finally, so the TypedArray is handed back even if setText throws.
				a.recycle();
			}
		}
		refreshState();
	}

	public void setText(String text) {
		if (mTextName != null) {
			mTextName.setText(text);
		}
	}

	/**
	 * Marks this tab as the current one.
	 */
	public void setChecked(boolean checked) {
		mChecked = checked;
		setSelected(checked);
		refreshState();
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		refreshState();
	}

	@SuppressWarnings("deprecation")
	private void refreshState() {
		if (mTextName == null) {
			return;
		}
		int colorID;
		// Four colours from two flags; for example, a checked tab that loses focus moves from the
		// focused-selected colour to the selected one.
		if (isFocused()) {
			colorID = mChecked ? R.color.color_text_view_focused_selected : R.color.color_text_view_focused;
		} else {
			colorID = mChecked ? R.color.color_text_view_selected : R.color.color_text_view_normal1;
		}
		mTextName.setTextColor(getResources().getColor(colorID));
	}
}
