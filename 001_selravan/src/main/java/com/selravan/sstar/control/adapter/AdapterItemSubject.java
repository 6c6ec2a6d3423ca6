/*
 * Binds a list of subject maps to ItemViewLaunchPager rows for an adapter view. Each bind copies
 * the background URL from the item's first action-parameter map into the item's own image-URL key.
 * It then hands the item and the hosting activity's image cache to the row view, so the context
 * given to the constructor has to be a MainActivity, or the cast in getView fails.
 */
package com.selravan.sstar.control.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.selravan.sstar.MainActivity;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.sstar.view.ItemViewLaunchPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdapterItemSubject extends AbstractAdapter {
	private List<Map<String, Object>> subjectList;
	private Context context;
	/**
	 * 专题适配器内容
	 * 
	 * @param context
	 *            上下文
	 * @param data
	 *            此专题下的所有内容
	 */
	public AdapterItemSubject(Context context, List<Map<String, Object>> data) {
		subjectList = data;
		this.context = context;
	}

	/**
	 * 获取内容
	 */
	@Override
	public List<Map<String, Object>> getItems() {
		// A null list yields a fresh empty list, so anything added to that result never reaches
		// the adapter.
		return subjectList == null ? new ArrayList<Map<String, Object>>() : subjectList;
	}

	@Override
	public int getCount() {
		return subjectList == null ? 0 : subjectList.size();
	}

	@Override
	public Object getItem(int position) {
		return (position >= 0 && position < subjectList.size()) ? subjectList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> item = subjectList.get(position);
		ItemViewLaunchPager itemView = null;
		if (convertView == null) {
			itemView = new ItemViewLaunchPager(parent.getContext());
			// A newly created row gets wrap-content width and a height of 0 in its list layout
			// params; a recycled row keeps the params it already has.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, 0);
			itemView.setLayoutParams(params);
		} else {
			itemView = (ItemViewLaunchPager) convertView;
		}
		// 将背景图片的信息提取到外面
		Map<String, Object> actionParam = ParamUtil.getMapObject(item,
				StaticInfo.KEY_ACTION_PARAM_1);
		String backgroundUrl = ParamUtil.getString(actionParam,
				StaticInfo.KEY_BACKGROUND_URL_INFO);
		 // Writes into the bound item map itself, so the data list is changed on every bind;
		 // rebinding stores the same URL again.
		 ParamUtil.setString(item, StaticInfo.KEY_IMAGE_URL, backgroundUrl);
		 itemView.setItemInfo(((MainActivity)context).getImageCache(), item);
		return itemView;
	}
}
