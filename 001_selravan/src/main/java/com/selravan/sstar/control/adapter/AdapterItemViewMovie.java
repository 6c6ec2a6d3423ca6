/*
 * Backs a movie list or grid with the list of maps it is given. Each map becomes an ItemViewMovie
 * cell, and old cells of that type are reused. getView casts the stored context to MainActivity to
 * reach its image cache, so the adapter must be built with a MainActivity. Because the list is
 * shared, a change to it shows only after notifyDataSetChanged.
 */
package com.selravan.sstar.control.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.selravan.sstar.MainActivity;
import com.selravan.sstar.view.ItemViewMovie;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 电影列表适配器: one ItemViewMovie cell per movie. The list given to the constructor is the live
 * data; callers change it through getItems() and then call notifyDataSetChanged().
 */
public class AdapterItemViewMovie extends AbstractAdapter {
	protected List<Map<String, Object>> movieList;
	protected Context context;

	/**
	 * @param context
	 *            上下文, a MainActivity (its image cache loads the posters)
	 * @param data
	 *            电影列表
	 */
	public AdapterItemViewMovie(Context context, List<Map<String, Object>> data) {
		// A null list becomes an empty one, so getCount gives 0 and no later call meets null.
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
		// An out-of-range position gives null instead of throwing, unlike getView, which indexes
		// the list directly.
		return (position >= 0 && position < movieList.size()) ? movieList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> item = movieList.get(position);
		ItemViewMovie itemView = null;
		// Only a recycled view that is an ItemViewMovie is reused; anything else gets a new cell
		// with its own layout params.
		if (convertView instanceof ItemViewMovie) {
			itemView = (ItemViewMovie) convertView;
		} else {
			itemView = new ItemViewMovie(parent.getContext());
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, 0);
			itemView.setLayoutParams(params);
		}
		// The cell gets the whole map. A context that is not a MainActivity throws
		// ClassCastException here.
		itemView.setItemInfo(((MainActivity) context).getImageCache(), item);
		return itemView;
	}
}
