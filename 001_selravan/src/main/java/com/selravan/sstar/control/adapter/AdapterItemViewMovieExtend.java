/*
 * Works like AdapterItemViewMovie but uses ItemViewMovieExtend cells, each showing or hiding its
 * delete mark according to one adapter-wide edit flag. Changing the flag alone changes nothing on
 * screen; the cells update only when getView runs again.
 */
package com.selravan.sstar.control.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.selravan.sstar.MainActivity;
import com.selravan.sstar.view.ItemViewMovieExtend;

import java.util.List;
import java.util.Map;

/**
 * 历史/收藏适配器: one ItemViewMovieExtend cell per movie, with the delete mark shown in edit
 * mode. The list given to the constructor is the live data, as in AdapterItemViewMovie.
 */
public class AdapterItemViewMovieExtend extends AdapterItemViewMovie {
	/**
	 * One flag covers all rows; there is no edit state per item.
	 */
	private boolean editStatus = false; // 编辑状态

	public AdapterItemViewMovieExtend(Context context, List<Map<String, Object>> data) {
		super(context, data);
	}

	/**
	 * 设置编辑状态; shown on the cells after notifyDataSetChanged()
	 */
	public void setEditStatus(boolean editStatus) {
		this.editStatus = editStatus;
	}

	public boolean getEditStatus() {
		return editStatus;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> item = movieList.get(position);
		ItemViewMovieExtend itemView = null;
		if (convertView instanceof ItemViewMovieExtend) {
			itemView = (ItemViewMovieExtend) convertView;
		} else {
			itemView = new ItemViewMovieExtend(parent.getContext());
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, 0);
			itemView.setLayoutParams(params);
		}
		itemView.setItemInfo(((MainActivity) context).getImageCache(), item);
		// The mark is set on every bind, reused cells included, so a recycled cell never keeps the
		// mode it was last drawn in.
		itemView.showEditImageView(editStatus);
		return itemView;
	}
}
