package com.selravan.sstar.control.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.DisplayUtil;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.tv.sstar.R;

import java.util.List;
import java.util.Map;

/**
 * 主菜单的选项配置
 */
public class AdapterItemCategory extends AbstractAdapter {
	private Context context;
	private List<Map<String, Object>> subCategoryDatas;
	private int clickPosition = -1;// 首次进入，没有选择任何默认选项
	// 用于电影筛选的地方
	private int filterPosition;

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param subCategoryDatas
	 *            选项详细配置
	 */
	public AdapterItemCategory(Context context,
			List<Map<String, Object>> subCategoryDatas) {
		this.context = context;
		this.subCategoryDatas = subCategoryDatas;
	}

	private DefaultSelectItem defaultSelectItem;

	public void setCallback(DefaultSelectItem item) {
		this.defaultSelectItem = item;
	}

	public interface DefaultSelectItem {
		void setDefault();
	}

	@Override
	public int getCount() {
		return subCategoryDatas == null ? 0 : subCategoryDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null, but the list itself must not be null here, unlike in
		// getCount.
		return (position >= 0 && position < subCategoryDatas.size()) ? subCategoryDatas
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public List<Map<String, Object>> getItems() {
		return subCategoryDatas;
	}

	/**
	 * 获取点击项目位置
	 * 
	 * @return 尚未选择任何项目时为 -1
	 */
	public int getClickedPosition() {
		return clickPosition;
	}

	/**
	 * 设置点击项目
	 * 
	 * @param position
	 */
	public void setClickPosition(int position) {
		clickPosition = position;
	}

	/**
	 * 初始化选项内容
	 * 
	 * @return
	 */
	private View initView() {
		TextView v = new TextView(context);
		int p = DisplayUtil.dip2px(context, 5);
		v.setPadding(p, 0, p, 0);
		v.setTextColor(context.getResources().getColor(R.color.white));
		v.setTextSize(DisplayUtil.px2sp(context, 25.0f));
		v.setGravity(Gravity.CENTER);
		v.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// 如果设置此项 内容将不会滚动
		v.setSingleLine(true);
		return v;
	}

	/**
	 * 显示分类名称，并在尚未选择时标记默认选中的分类<br>
	 * 
	 * @param textView
	 * @param position
	 *            分类的位置
	 */
	private void setItemDefaultClick(TextView textView, int position,
			ViewGroup vg) {
		Map<String, Object> category = subCategoryDatas.get(position);
		String name = ParamUtil.getString(category, StaticInfo.KEY_NAME);
		textView.setText(name);
		int selected = ParamUtil.getInt(category, StaticInfo.KEY_SELECTED);
		int actionType = ParamUtil.getInt(category, StaticInfo.KEY_ACTION_TYPE);
		// filterPosition holds the last bound row of the filter type. It stays 0 until such
		// a row has been rendered.
		if (actionType == StaticInfo.VIEW_ACTION_TYPE_FILTER) {
			filterPosition = position;
		}

		// Only the first rendered row flagged selected becomes the default, and only while nothing
		// is clicked. Setting clickPosition stops later rows, and rebinds of this row, from
		// repeating the callback; those binds colour the clicked row as selected, any other white.
		if (clickPosition == -1 && 1 == selected) {// 默认显示为配置中选中的项
			textView.setTextColor(context.getResources().getColor(
					R.color.color_item_selected));
			((ListView) vg).setSelection(position);
			clickPosition = position;
			if (defaultSelectItem != null) {
				defaultSelectItem.setDefault();
			}
		} else {
			textView.setTextColor(context.getResources().getColor(
					position == clickPosition ? R.color.color_item_selected : R.color.white));
		}
	}

	public int getFilterPosition() {
		return filterPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = null;
		if (convertView == null) {
			tv = (TextView) initView();// 初始化
			convertView = tv;
		} else {
			tv = (TextView) convertView;
		}
		// This runs on every bind, so the default selection and its callback happen during list
		// layout, not when the adapter is built.
		setItemDefaultClick(tv, position, parent);
		return convertView;
	}
}
