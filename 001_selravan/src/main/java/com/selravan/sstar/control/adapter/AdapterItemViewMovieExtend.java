package com.selravan.sstar.control.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.selravan.sstar.MainActivity;
import com.selravan.sstar.util.CommUtil;
import com.selravan.sstar.view.ItemViewMovieExtend;
import com.selravan.tv.sstar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 历史/收藏适配器: one ItemViewMovieExtend cell per movie, with the delete mark shown in edit
 * mode. The list given to the constructor is the live data; callers change it through getItems()
 * and then call notifyDataSetChanged().
 */
public class AdapterItemViewMovieExtend extends AbstractAdapter {
	private List<Map<String, Object>> movieList;
	private Context context;
	private boolean editStatus = false; // 编辑状态

	/**
	 * @param context
	 *            上下文, a MainActivity (its image cache loads the posters)
	 * @param data
	 *            电影列表
	 */
	public AdapterItemViewMovieExtend(Context context, List<Map<String, Object>> data) {
		movieList = data == null ? new ArrayList<Map<String, Object>>() : data;
		this.context = context;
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

	/**
	 * 获取内容: the same list the adapter shows
	 */
	@Override
	public List<Map<String, Object>> getItems() {
		return movieList;
	}

	@Override
	public int getCount() {
		return movieList.size();
	}

	@Override
	public Object getItem(int position) {
		return (position >= 0 && position < movieList.size()) ? movieList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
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
		// A reused cell keeps what the last movie set: the rate is shown again so that
		// setItemInfo starts from a clean cell.
		View rateView = itemView.findViewById(R.id.gridview_item_rate);
		rateView.setVisibility(View.VISIBLE);
		try {
			itemView.setItemInfo(((MainActivity) context).getImageCache(), item);
		} catch (NumberFormatException e) {
			// no usable Rate: no rate shown, and the rest of the cell as far as it got
			rateView.setVisibility(View.GONE);
			itemView.findViewById(R.id.girdview_item_movie_info).setVisibility(View.GONE);
			itemView.initFollowPlay();
			CommUtil.WriteLog(AdapterItemViewMovieExtend.class.getSimpleName(), e);
		}
		itemView.showEditImageView(editStatus);
		return itemView;
	}
}
