/*
 * Shows either the recent-watch history or the favorites list in a grid, chosen by the action type
 * in the map given to setParams. On the first view creation it inflates the layout, wires the edit
 * and clear buttons and the grid listeners, then reads rows through the DAO and runs a task whose
 * callback replaces the adapter's items. In edit mode a grid click deletes that movie from the
 * chosen table and the grid. Otherwise the click clears any update flag in both tables and opens
 * the movie detail.
 */
package com.selravan.sstar.control.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selravan.sstar.MainActivity;
import com.selravan.sstar.control.adapter.AdapterItemViewMovieExtend;
import com.selravan.sstar.control.task.TaskHistoryOrFavorite;
import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.model.dao.DAOUHistoryFavorite;
import com.selravan.sstar.util.CommUtil;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.sstar.view.CustomProgressDialog;
import com.selravan.sstar.view.RefreshGridView;
import com.selravan.tv.sstar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏 或 历史记录 不具有二级分类功能
 */
public class FragmentHistoryOrFavorite extends Fragment {
	/**
	 * Parameter map from setParams; its name and action type are read when the view is created.
	 */
	private Map<String, Object> data;
	/**
	 * Picks the table: the recent-watch type reads and deletes in the history table, and any other
	 * type uses favorites.
	 */
	private int actionType;
	private TextView tx_editor;// 用于编辑当前的收藏或是记录
	private TextView tx_clear;// 清除此列表的所有记录
	private RefreshGridView movieGridView;
	/**
	 * One DAO instance serves every select, delete, status update and clear in this fragment.
	 */
	private DAOUHistoryFavorite daouHistoryFavorite = new DAOUHistoryFavorite();// 历史记录与收藏的DAO操作均调用于此
	/**
	 * Kept across onCreateView calls, so init and the first load run once per fragment instance.
	 */
	private View rootView;

	/**
	 * 设置当前携带的参数用于初始化列表的显示内容
	 * 
	 * @param datas
	 */
	public void setParams(Map<String, Object> datas) {
		data = datas;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Read again on every onCreateView, even when the cached view is returned unchanged.
		actionType = ParamUtil.getInt(data, StaticInfo.KEY_ACTION_TYPE);
		if (rootView == null) {
			rootView = (inflater.inflate(R.layout.fragment_favorite_history,
					container, false));
			init(rootView);
			rootView.requestFocus();
		}
		return rootView;
	}

	/**
	 * 初始化组件
	 * 
	 * @param rootView
	 */
	private void init(View rootView) {
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.setTitle(ParamUtil.getString(data, StaticInfo.KEY_NAME),
				(TextView) rootView
						.findViewById(R.id.fragment_favorite_history_title),
				actionType);
		tx_editor = (TextView) rootView
				.findViewById(R.id.fragment_favorite_history_editor);
		tx_clear = (TextView) rootView
				.findViewById(R.id.fragment_favorite_history_clear);
		movieGridView = (RefreshGridView) rootView
				.findViewById(R.id.fragment_favorite_history_gridview);
		// The adapter starts with an empty list and edit mode off; the load callback fills its
		// items later.
		AdapterItemViewMovieExtend adpterMovie = new AdapterItemViewMovieExtend(
				getActivity(), new ArrayList<Map<String, Object>>());
		adpterMovie.setEditStatus(false);// 关闭编辑模式
		movieGridView.setAdapter(adpterMovie);
		// 注册监听事件
		tx_editor.setOnClickListener(onClickListener_edit);
		// Both buttons share one listener, which tells them apart by view id.
		tx_clear.setOnClickListener(onClickListener_edit);
		// This refresh callback returns false in both directions.
		movieGridView.setRefreshCallback(refreshCallback);
		movieGridView.setOnItemClickListener(onItemClickListener_MovieGridView);
		// 获取数据
		obtainPageData(true, 0);
	}

	@Override
	public void onResume() {
		// With no rows, focus goes to the root view; otherwise the grid is redrawn and takes
		// focus.
		if (movieGridView.getAdapter() == null
				|| movieGridView.getAdapter().getCount() == 0) {
			rootView.requestFocus();
		} else {
			((BaseAdapter) movieGridView.getAdapter()).notifyDataSetChanged();
			movieGridView.requestFocus();
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		((MainActivity) getActivity()).clearImageCache();
		super.onStop();
	}

	/**
	 * 
	 * @param isFirstLoading
	 *            首次加载时显示进度对话框
	 * @param currentPage
	 *            根据当前页获取当前应获取的页数
	 */
	private void obtainPageData(boolean isFirstLoading, int currentPage) {
		// The offset is the page size times currentPage; the only caller passes 0, giving offset
		// 0. Page 2 would skip two pages of rows.
		Map<String, Object> requParam = new HashMap<String, Object>();
		ParamUtil.setInt(requParam,
				StaticInfo.KEY_SELECTED_LIMIT_OFFSET,StaticInfo.KEY_PAGE_SIZE * currentPage);
		ParamUtil.setInt(requParam, StaticInfo.KEY_SELECTED_LIMIT_ROWS, -1);
		// Recent watching reads the history table; any other action type reads favorites. The map returned by
		// selectData replaces the request map and is handed to the task.
		if (actionType == StaticInfo.VIEW_ACTION_TYPE_RECENT_WATCH) {
			requParam = daouHistoryFavorite.selectData(
					StaticInfo.KEY_TABLE_UHISTORY, requParam,
					DBHelper.getInstance(getActivity()));
		} else {
			requParam = daouHistoryFavorite.selectData(StaticInfo.KEY_TABLE_UFAVORITE,
					requParam, DBHelper.getInstance(getActivity()));
		}
		// The task gets the map returned by selectData rather than the request map built above.
		TaskHistoryOrFavorite taskHistoryAndFavorite = new TaskHistoryOrFavorite(
				getActivity(), requParam, isFirstLoading);
		taskHistoryAndFavorite.setTaskHistoryCallback(taskHistoryOrFavoriteCallback);
		taskHistoryAndFavorite.executeEx();
		if (isFirstLoading) {
			// Only the first load shows the progress dialog, which is given this task.
			CustomProgressDialog.createDialog(getActivity(),taskHistoryAndFavorite).show();
		}
	};

	/**
	 * 上一页下一页的回调
	 */
	private RefreshGridView.RefreshCallback refreshCallback = new RefreshGridView.RefreshCallback() {

		@Override
		public boolean refreshUp() {
			return false;
		}

		@Override
		public boolean refreshDown() {
			return false;
		}
	};
	/**
	 * 影片列表中的点击事件
	 */
	private AdapterView.OnItemClickListener onItemClickListener_MovieGridView = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AdapterItemViewMovieExtend adapter = (AdapterItemViewMovieExtend) (parent
					.getAdapter());
			// The clicked row's map, also used as the key for deletion and the detail view.
			Map<String, Object> selectData = (Map<String, Object>) adapter
					.getItem(position);
			boolean editState = adapter.getEditStatus();
			if (editState) {
				// 将此电影从历史记录或是收藏中删除
				boolean deleted = false;
				if (actionType == StaticInfo.VIEW_ACTION_TYPE_RECENT_WATCH) {
					deleted = daouHistoryFavorite.delete(
							StaticInfo.KEY_TABLE_UHISTORY, selectData,
							DBHelper.getInstance(getActivity()));
				} else {
					deleted = daouHistoryFavorite.delete(
							StaticInfo.KEY_TABLE_UFAVORITE, selectData,
							DBHelper.getInstance(getActivity()));
				}
				// Whatever the delete result, the row is then removed from the adapter's list by
				// map equality.
				if (deleted) {
					CommUtil.showToast_shorttime(getActivity(),
							R.string.deletefaovritesuccess);
				} else {
					CommUtil.showToast_shorttime(getActivity(),
							R.string.deletefaovritefail);
				}
				adapter.getItems().remove(selectData);
				((AdapterItemViewMovieExtend) (movieGridView.getAdapter()))
						.notifyDataSetChanged();
			} else {
				// 更新数据库
				int updateState = ParamUtil.getInt(selectData,
						StaticInfo.KEY_UPDATE_STATE);
				// Only an update state of 1 triggers the writes to both tables. Resetting the
				// map's flag to 0 makes a later click on the same row skip them.
				if (updateState == 1) {
					//将收藏也更新一下
					daouHistoryFavorite.updateMovieStatus(StaticInfo.KEY_TABLE_UFAVORITE,
							DBHelper.getInstance(getActivity()), selectData);
					daouHistoryFavorite.updateMovieStatus(StaticInfo.KEY_TABLE_UHISTORY,
							DBHelper.getInstance(getActivity()), selectData);
					
					ParamUtil.setInt(selectData, StaticInfo.KEY_UPDATE_STATE, 0);
				}
				MainActivity mainActivity = (MainActivity) getActivity();
				// Opens the detail view for the clicked movie in both cases, whether or not the
				// update state was 1.
				mainActivity.initMovieDetail(selectData,(MainActivity)getActivity());
			}
		}
	};

	/**
	 * 编辑与清空的点击事件 <br>
	 * 编辑：可以从显示变为编辑显示为完成， <br>
	 * 清空：清空当前的历史记录或收藏列表
	 */
	private View.OnClickListener onClickListener_edit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AdapterItemViewMovieExtend adapter = (AdapterItemViewMovieExtend) (movieGridView
					.getAdapter());
			// If the grid has no adapter, clicks on either button do nothing.
			if(adapter!=null){
				switch (v.getId()) {//编辑
				case R.id.fragment_favorite_history_editor:
					boolean editState = adapter.getEditStatus();
					// Toggles edit mode; the button reads finish while editing and editor
					// otherwise, and the grid is redrawn to show the change.
					if (editState) {
						adapter.setEditStatus(false);
						tx_editor.setText(R.string.editor);
					} else {
						adapter.setEditStatus(true);
						tx_editor.setText(R.string.finish);
					}
					adapter.notifyDataSetChanged();
					break;
				case R.id.fragment_favorite_history_clear:
					//清空整个列表
					boolean isClear = false;
					// Clears the whole table for the current type; the shown list is emptied even
					// when the clear fails.
					if (actionType == StaticInfo.VIEW_ACTION_TYPE_RECENT_WATCH) {//清空历史记录
						isClear = daouHistoryFavorite
								.clearhistory(DBHelper
										.getInstance(getActivity()));
					} else {//清空收藏列表
						isClear = daouHistoryFavorite
								.clearfavourite(DBHelper
										.getInstance(getActivity()));
					}
					if (isClear) {
						CommUtil.showToast_shorttime(getActivity(),
								R.string.deletefaovritesuccess);
					} else {
						CommUtil.showToast_shorttime(getActivity(),
								R.string.deletefaovritefail);
					}
					adapter.getItems().clear();
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	};
	/**
	 * 加载历史记录或收藏数据的任务回调
	 */
	private TaskHistoryOrFavorite.TaskHistoryCallback taskHistoryOrFavoriteCallback = new TaskHistoryOrFavorite.TaskHistoryCallback() {
		@Override
		public void TaskHistoryCallback_Finish(List<Map<String, Object>> lm,
				int currentPage, boolean isFirstLoading) {
			// Dismisses the dialog first. A null result is treated as empty, and the adapter's
			// items are replaced, not appended; currentPage and isFirstLoading are not used here.
			CustomProgressDialog.dismissDialog();
			List<Map<String, Object>> resultData = (lm == null ? new ArrayList<Map<String, Object>>()
			: lm);
			AdapterItemViewMovieExtend adapter = (AdapterItemViewMovieExtend) (movieGridView
					.getAdapter());
			adapter.getItems().clear();
			adapter.getItems().addAll(resultData);
			((AdapterItemViewMovieExtend) (movieGridView.getAdapter()))
					.notifyDataSetChanged();
			// The grid's refreshing flag is cleared on finish, cancel and error alike.
			movieGridView.clearDataRefreshingFlag();
		}

		@Override
		public void TaskHistoryCallback_Cancel() {
			movieGridView.clearDataRefreshingFlag();
			CustomProgressDialog.dismissDialog();
		}

		@Override
		public void TaskHistoryCallback_Error(Map<String, Object> params) {
			movieGridView.clearDataRefreshingFlag();
			// Shows the error message taken from the task's parameter map before the dialog is
			// dismissed.
			CommUtil.showToast_shorttime(getActivity(),
					ParamUtil.getErrorMessage(params));
			CustomProgressDialog.dismissDialog();
		}

	};
}
