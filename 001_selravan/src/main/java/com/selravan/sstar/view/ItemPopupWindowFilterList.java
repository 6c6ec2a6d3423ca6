/*
 * Shows a three-line vertical picker with the names of the previous, current and next entries of a
 * list of maps. Only the middle text view takes key input. setItemInfo stores the list and index
 * and redraws all three lines. D-pad Up and Down on the middle line move the index within the list
 * bounds and redraw through setItemInfo.
 */
package com.selravan.sstar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.tv.sstar.R;

import java.util.List;
import java.util.Map;

public class ItemPopupWindowFilterList extends LinearLayout implements View.OnKeyListener{
	public interface ItemPopupWindowCallback{
		public void ItemPopupWindowFilterList_onIndexSelected(int subIndex, String key);
	}
	
	private TextView mFilterPopupItemPrevious;
	private TextView mFilterPopupItemFocus;
	private TextView mFilterPopupItemNext;
    
    //data source
    private List<Map<String, Object>>  mDatas;
    /**
     * Index of the middle line; the neighbour lines show entries mCurrentIndex-1 and
     * mCurrentIndex+1.
     */
    private int mCurrentIndex           = 0;

    public ItemPopupWindowFilterList(Context context) {	
		super(context);
		initItem(context);
	}
	public ItemPopupWindowFilterList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initItem(context);
	}

	public ItemPopupWindowFilterList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initItem(context);
	}

	private void initItem(Context context){
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.control_item_popupwindow_filter_list, this);

		if(contentView != null) {
			mFilterPopupItemPrevious  = (TextView) contentView.findViewById(R.id.filter_popup_item_previous);
			mFilterPopupItemFocus     = (TextView) contentView.findViewById(R.id.filter_popup_item_focus);
			mFilterPopupItemNext      = (TextView) contentView.findViewById(R.id.filter_popup_item_next);
			
		    mFilterPopupItemFocus.setOnKeyListener(this);
		}
	}
	
	public void refresh() {
		// Returns to the first entry and redraws with the list already stored.
		mCurrentIndex = 0;
		this.setItemInfo(mDatas, mCurrentIndex);
	}
	
	public Map<String, Object> getCurrentItem() {
		// Assumes the index is in range; an empty list, or a pos passed to setItemInfo beyond the
		// size, makes get throw IndexOutOfBoundsException.
		return (mDatas == null ? null : mDatas.get(mCurrentIndex));
	}
	
	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	//set item info
	public void setItemInfo(List<Map<String, Object>> data, final int pos) {
		// Each line is bounds-checked on its own, so ends show blanks. With 3 items, pos 0 gives
		// blank, item 0, item 1, and pos 2 gives item 1, item 2, blank.
		mDatas = data;
		mCurrentIndex   = pos;
		
		try {
			// A null or empty list clears all three lines and stops before any lookup.
			if (mDatas == null || mDatas.isEmpty()) {
				mFilterPopupItemPrevious.setText("");
				mFilterPopupItemFocus.setText("");
				mFilterPopupItemNext.setText("");
				return;
			}

			//return for data
			if (mCurrentIndex - 1 >= 0 && mCurrentIndex - 1 < mDatas.size()) {
				mFilterPopupItemPrevious.setText(ParamUtil.getString (mDatas.get(mCurrentIndex - 1), StaticInfo.KEY_NAME));
			} else {
				mFilterPopupItemPrevious.setText("");
			}

			if (mCurrentIndex >= 0 && mCurrentIndex  < mDatas.size()) {
				mFilterPopupItemFocus.setText(ParamUtil.getString (mDatas.get(mCurrentIndex), StaticInfo.KEY_NAME));
			} else {
				mFilterPopupItemFocus.setText("");
			}

			if (mCurrentIndex + 1 >= 0 && mCurrentIndex + 1 < mDatas.size()) {
				mFilterPopupItemNext.setText(ParamUtil.getString (mDatas.get(mCurrentIndex + 1), StaticInfo.KEY_NAME));
			} else {
				mFilterPopupItemNext.setText("");
			}
		}
		catch (Exception e) {
			// Any exception while filling is logged and swallowed, leaving the lines set so far
			// and the new index in place.
			Log.d("ItemPopupWindowFilterList","textViewInfo.size()==0,1,2的情况");
		}
	}

	/* 
	 * 处理遥控器按键事件
	 *
	 * (non-Javadoc)
	 * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean ret = false;
	
		// Only key-down moves the index; key-up of Up or Down falls through and returns false.
		if(event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch(keyCode)
			{
				//上
				case KeyEvent.KEYCODE_DPAD_UP:
				{
					// Up is consumed even at index 0, where it only redraws, so focus stays on the
					// middle line at the list's top.
					ret = true;
					//数据有效
					if (mCurrentIndex > 0) {
						mCurrentIndex--;
					} 
					
					{
						this.setItemInfo(mDatas, mCurrentIndex);
					}
				}
				break;
				
				//下
				case KeyEvent.KEYCODE_DPAD_DOWN:
				{
					ret = true;
					//数据有效性 (no data yet: stays, as Up does)
					if (mDatas != null && mCurrentIndex < mDatas.size() - 1) {
						mCurrentIndex++;
					} 
					
					this.setItemInfo(mDatas, mCurrentIndex);
				}
				break;
				
				//默认
				default:
					break;
			}
		}
	
		return ret;
	}
}
