/*
 * Shows a list of item maps as single-line, centred TextView buttons, each labelled from its item
 * map. A reversed flag makes getItem, and therefore getView, read the list from its end without
 * reordering it. An update state of exactly 1 picks the selector background, and any other value
 * picks the plain one.
 */
package com.selravan.sstar.control.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.DisplayUtil;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.tv.sstar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdapterMovieSelect extends AbstractAdapter{
	private List<Map<String, Object>> list;
	private Context context;
	/**
	 * Starts false; setReversed only stores the flag, so visible rows change only after the caller
	 * refreshes the list view.
	 */
	private boolean reversed = false;

	public AdapterMovieSelect(List<Map<String, Object>> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}


	public void setReversed(boolean reversed) {
		this.reversed = reversed;
	}
	
	public boolean isReversed(){
		return reversed;
	}

	@Override
	public List<Map<String, Object>> getItems() {
		// A null list yields a fresh empty list, so changes to that result are not kept by the
		// adapter.
		return list == null ? new ArrayList<Map<String, Object>>() : list;
	}
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
	@Override
	public Object getItem(int position) {
		// When reversed is true, positions count from the end. With 10 items, position 0 returns
		// index 9 and position 9 returns index 0. The backing list itself is never reordered.
		return (position >= 0 && position < list.size()) ? (reversed?list.get(list.size() - position - 1):list
				.get(position)) : null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = null;
		if (convertView == null) {
			textView = (TextView) initTextView();
			convertView = textView;
		} else {
			textView = (TextView) convertView;
		}
		// Goes through getItem so the reversed mapping applies. With 3 items and reversed on, row
		// 0 shows the label of the item at index 2.
		Map<String, Object> item = (Map<String,Object>)getItem(position);
		textView.setText(ParamUtil.getString(item, StaticInfo.KEY_LABEL));
		int updateState = ParamUtil.getInt(item, StaticInfo.KEY_UPDATE_STATE);
		showBackground(updateState, textView);
		return convertView;
	}
	/**初始化选集按钮
	 * @return
	 */
	private View initTextView() {
		TextView v = new TextView(context);
		// Padding is 5 dp turned into pixels and applied on the left and right only.
		int p = DisplayUtil.dip2px(context, 5);
		v.setPadding(p, 0, p, 0);
		v.setTextColor(context.getResources().getColor(R.color.white));
		v.setTextSize(DisplayUtil.px2sp(context, 20.0f));
		v.setGravity(Gravity.CENTER);
		v.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// 如果设置此项 内容将不会滚动
		v.setSingleLine(true);
		return v;
	}
	/**显示样式
	 * 
	 * @param updateState 1：表示有更新
	 * @param textView
	 */
	private void showBackground(int updateState,TextView textView) {
		// Only the exact value 1 counts as updated; 0, missing or any other number gets the plain
		// background.
		if (updateState== 1) {
			textView.setBackground((context.getResources().getDrawable(R.drawable.ic_submovie_button_bg_selector)));
		} else {
			textView.setBackground((context.getResources().getDrawable(R.drawable.ic_submovie_button_bg)));
		}
	}
}
