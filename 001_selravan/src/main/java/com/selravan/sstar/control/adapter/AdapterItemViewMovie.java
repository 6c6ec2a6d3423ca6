package com.selravan.sstar.control.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.selravan.sstar.MainActivity;
import com.selravan.sstar.util.CommUtil;
import com.selravan.sstar.view.ItemViewMovie;
import com.selravan.tv.sstar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 电影列表适配器: one ItemViewMovie cell per movie. The list given to the constructor is the live
 * data; callers change it through getItems() and then call notifyDataSetChanged().
 */
public class AdapterItemViewMovie extends AbstractAdapter {
	private List<Map<String, Object>> movieList;
	private Context context;

	/**
	 * @param context
	 *            上下文, a MainActivity (its image cache loads the posters)
	 * @param data
	 *            电影列表
	 */
	public AdapterItemViewMovie(Context context, List<Map<String, Object>> data) {
		movieList = data == null ? new ArrayList<Map<String, Object>>() : data;
		this.context = context;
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
		ItemViewMovie itemView = null;
		if (convertView instanceof ItemViewMovie) {
			itemView = (ItemViewMovie) convertView;
		} else {
			itemView = new ItemViewMovie(parent.getContext());
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, 0);
			itemView.setLayoutParams(params);
		}
		// A reused cell keeps what the last movie set: the label and the episode text are hidden
		// and the rate shown again, so that setItemInfo starts from a clean cell.
		itemView.findViewById(R.id.gridview_item_label).setVisibility(View.GONE);
		itemView.findViewById(R.id.girdview_item_movie_info).setVisibility(View.GONE);
		View rateView = itemView.findViewById(R.id.gridview_item_rate);
		rateView.setVisibility(View.VISIBLE);
		try {
			itemView.setItemInfo(((MainActivity) context).getImageCache(), item);
		} catch (NumberFormatException e) {
			// no usable Rate: no rate shown
			rateView.setVisibility(View.GONE);
			CommUtil.WriteLog(AdapterItemViewMovie.class.getSimpleName(), e);
		}
		return itemView;
	}
}
