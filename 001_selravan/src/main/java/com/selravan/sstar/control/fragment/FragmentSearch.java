/*
 * Drives a TV-style search page: an on-screen digit keypad builds the query text, four tab strips
 * pick which field to match, and matching movies fill a paging grid. Every keypad change, tab
 * switch or grid scroll ends in searchMovie, which cancels the pending TaskSearchMovie and starts
 * a new one for a single page. The task reports back through taskSearchMovieCallback, which hands
 * each page to DisplayUtil together with the shared obtainedPageNum list and refreshes the
 * adapter. Results passed in through setData are shown as page 0 when the view is first built, so
 * setData and setActionType must be called before onCreateView to take effect.
 */
package com.selravan.sstar.control.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selravan.sstar.MainActivity;
import com.selravan.sstar.control.adapter.AdapterItemViewMovie;
import com.selravan.sstar.control.task.TaskSearchMovie;
import com.selravan.sstar.dialog.SearchDialog;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.CommUtil;
import com.selravan.sstar.util.DisplayUtil;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.sstar.view.ItemViewTabStrip;
import com.selravan.sstar.view.RefreshGridView;
import com.selravan.tv.sstar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentSearch extends Fragment {

	/**
	 * Latest search request, kept so the next searchMovie call can cancel it before creating its
	 * own.
	 */
	private TaskSearchMovie taskSearchMovie = null;

	private RefreshGridView movieGridView;
	private View rootView;
	private List<ItemViewTabStrip> mTabStripItems = null;
	/**
	 * Position in mTabStripItems of the checked tab (0 all, 1 name, 2 director, 3 actor);
	 * searchMovie turns it into the search type sent with the request.
	 */
	private int mTabStripCurrentItemIndex = 0;

	private ItemViewTabStrip mSearchAll, mSearchName, mSearchDirector,
			mSearchActor;// tab按钮
	private LinearLayout mSearchLinear_clear; // 清空text

	private LinearLayout mSearchLinear_delete; // 删除text

	/**
	 * Written by searchDialogCallback and read when that dialog is dismissed; starts true and
	 * keeps its last value across later dialogs.
	 */
	private boolean isNeedSearch = true; // 是否需要从新调用搜索

	private TextView searchEditText;

	/**
	 * Result map shown as page 0 when the view is first built; its "docs" entry holds the movie
	 * list.
	 */
	private Map<String, Object> searchData;

	public void setData(Map<String, Object> searchResult) {

		this.searchData = searchResult;
	}

	/** The module (1001-1006) a search row opened this page for, or 0: every search and page stays within it. */
	private int actionType = 0;

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	// 存储已经加载过数据的页码
	private List<Integer> obtainedPageNum = new ArrayList<Integer>();

	/**
	 * Inflates and wires the layout only on the first call; rootView is cached, so when the
	 * fragment is shown again the same view and grid contents are returned and only focus is put
	 * back on the grid.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		if (rootView == null) {

			rootView = inflater
					.inflate(R.layout.fragment_search, container, false);

			if (rootView != null) {
				init(rootView);
			}

		} else {
			if (movieGridView != null) {
				movieGridView.requestFocus();
			}
		}
		return rootView;
	}

	/**
	 * Clears the host's image cache each time the page stops; the cast requires the host activity
	 * to be MainActivity.
	 */
	@Override
	public void onStop() {
		((MainActivity) getActivity()).clearImageCache();
		super.onStop();
	}

	/**
	 * 初始化
	 */
	public void init(View rootView) {

		// TextView
		searchEditText = (TextView) rootView
				.findViewById(R.id.fragment_search_edit_text);

		// GridView
		movieGridView = (RefreshGridView) rootView
				.findViewById(R.id.fragment_search_moives);
		// LinearLayout
		mSearchLinear_delete = (LinearLayout) rootView
				.findViewById(R.id.fragment_search_linear_delete);
		mSearchLinear_clear = (LinearLayout) rootView
				.findViewById(R.id.fragment_search_linear_clear);

		// 条件选择
		mSearchAll = (ItemViewTabStrip) rootView
				.findViewById(R.id.fragment_search_type_1);
		mSearchName = (ItemViewTabStrip) rootView
				.findViewById(R.id.fragment_search_type_2);
		mSearchDirector = (ItemViewTabStrip) rootView
				.findViewById(R.id.fragment_search_type_3);
		mSearchActor = (ItemViewTabStrip) rootView
				.findViewById(R.id.fragment_search_type_4);

		// LinearLayout
		LinearLayout mSearchLinear_1 = (LinearLayout) rootView
				.findViewById(R.id.fragment_search_linear_1);
		LinearLayout mSearchLinear_2 = (LinearLayout) rootView
				.findViewById(R.id.fragment_search_linear_2);
		LinearLayout mSearchLinear_3 = (LinearLayout) rootView
				.findViewById(R.id.fragment_search_linear_3);
		LinearLayout mSearchLinear_4 = (LinearLayout) rootView
				.findViewById(R.id.fragment_search_linear_4);
		LinearLayout mSearchLinear_5 = (LinearLayout) rootView
				.findViewById(R.id.fragment_search_linear_5);
		LinearLayout mSearchLinear_6 = (LinearLayout) rootView
				.findViewById(R.id.fragment_search_linear_6);
		LinearLayout mSearchLinear_7 = (LinearLayout) rootView
				.findViewById(R.id.fragment_search_linear_7);
		LinearLayout mSearchLinear_8 = (LinearLayout) rootView
				.findViewById(R.id.fragment_search_linear_8);
		LinearLayout mSearchLinear_9 = (LinearLayout) rootView
				.findViewById(R.id.fragment_search_linear_9);
		LinearLayout mSearchLinear_0 = (LinearLayout) rootView
				.findViewById(R.id.fragment_search_linear_0);

		// All ten digit keys share onClickListener: keys 0 and 1 append their label directly,
		// while keys 2-9 fall to its default branch and open a SearchDialog. Key 1 takes the
		// initial focus.
		mSearchLinear_1.setOnClickListener(onClickListener);
		mSearchLinear_1.requestFocus();
		mSearchLinear_2.setOnClickListener(onClickListener);
		mSearchLinear_3.setOnClickListener(onClickListener);
		mSearchLinear_4.setOnClickListener(onClickListener);
		mSearchLinear_5.setOnClickListener(onClickListener);
		mSearchLinear_6.setOnClickListener(onClickListener);
		mSearchLinear_7.setOnClickListener(onClickListener);
		mSearchLinear_8.setOnClickListener(onClickListener);
		mSearchLinear_9.setOnClickListener(onClickListener);
		mSearchLinear_0.setOnClickListener(onClickListener);

		mSearchLinear_delete.setOnClickListener(onClickListener);
		mSearchLinear_clear.setOnClickListener(onClickListener);

		mSearchAll.setOnClickListener(itemViewTabClickListener);
		mSearchName.setOnClickListener(itemViewTabClickListener);
		mSearchDirector.setOnClickListener(itemViewTabClickListener);
		mSearchActor.setOnClickListener(itemViewTabClickListener);

		// The order of this list is the index searchMovie reads (All, Name, Director, Actor); All
		// starts checked to agree with mTabStripCurrentItemIndex = 0.
		mTabStripItems = new ArrayList<ItemViewTabStrip>();
		mSearchAll.setChecked(true);
		mTabStripItems.add(mSearchAll);
		mTabStripItems.add(mSearchName);
		mTabStripItems.add(mSearchDirector);
		mTabStripItems.add(mSearchActor);

		// The adapter starts empty; rows arrive through taskSearchMovieCallback.
		AdapterItemViewMovie adapter = new AdapterItemViewMovie(getActivity(),
				new ArrayList<Map<String, Object>>());
		movieGridView.setAdapter(adapter);
		movieGridView.setRefreshCallback(refreshCallback);
		movieGridView.setOnItemClickListener(onItemClickListener);

		// Feeds the preset searchData through the normal finish path as page 0 with isFirstLoading
		// true, so the first screen shows it without starting a TaskSearchMovie.
		taskSearchMovieCallback.taskSearchMovieCallback_Finish(searchData, 0,
				true);

	}

	/**
	 * Checks only the clicked tab, records its position and restarts the search from page 0 with
	 * the current text.
	 */
	private View.OnClickListener itemViewTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// 当前点击的ItemViewTabStrip更新选中效果
			for (int index = 0; index < mTabStripItems.size(); index++) {
				// Compares by reference, so only views held in mTabStripItems can become checked.
				if ((ItemViewTabStrip) v == mTabStripItems.get(index)) {
					mTabStripItems.get(index).setChecked(true);
					mTabStripCurrentItemIndex = index;
				} else {
					mTabStripItems.get(index).setChecked(false);
				}
			}
			searchMovie(true, 0);
		}
	};

	/**
	 * 电影搜索
	 */
	private void searchMovie(boolean isFirstLoading, int currentPage) {
		// 获取过滤条件
		Map<String, Object> searchParam = new HashMap<String, Object>();
		// 获取搜索的类型
		String searchType = "";
		// The tab position picks the field to match; a position outside 0-3 leaves the type as an
		// empty string.
		if (mTabStripCurrentItemIndex == 0) {
			searchType = StaticInfo.VALUE_SEARCH_TYPE_ALL;// 全部
		} else if (mTabStripCurrentItemIndex == 1) {
			searchType = StaticInfo.VALUE_SEARCH_TYPE_NAME;// 电影名称
		} else if (mTabStripCurrentItemIndex == 2) {
			searchType = StaticInfo.VALUE_SEARCH_TYPE_Director;// 导演
		} else if (mTabStripCurrentItemIndex == 3) {
			searchType = StaticInfo.VALUE_SEARCH_TYPE_Actor;// 演员
		}
		
		String searchValue = searchEditText.getText().toString();
		// Clearing the text still sends a request, with "*" as the value.
		if (searchValue.isEmpty()) {
			searchValue = "*";//不能为空
		}

		ParamUtil.setString(searchParam, StaticInfo.KEY_SEARCH_TYPE, searchType);
		ParamUtil.setString(searchParam, StaticInfo.KEY_SEARCH_VALUE,
				searchValue);

		// The offset is page times page size: page 3 asks for KEY_PAGE_SIZE rows starting at 3 ×
		// KEY_PAGE_SIZE.
		ParamUtil.setInt(searchParam, StaticInfo.KEY_SELECTED_LIMIT_OFFSET,
				StaticInfo.KEY_PAGE_SIZE * currentPage);
		ParamUtil.setInt(searchParam, StaticInfo.KEY_SELECTED_LIMIT_ROWS,
				StaticInfo.KEY_PAGE_SIZE);
		// The module restriction is sent only when one was set; 0 leaves the key out of the
		// request.
		if (actionType != 0) {
			ParamUtil.setInt(searchParam, StaticInfo.KEY_ACTION_TYPE, actionType);
		}

		// The previous task is cancelled before a new one is created, so taskSearchMovie always
		// refers to the newest request.
		if (taskSearchMovie != null) {
			taskSearchMovie.cancelAllNoResponse();
		}

		// isFirstLoading travels with the task and comes back in the finish callback together with
		// the queried page, so the result handler knows how the request was made.
		taskSearchMovie = new TaskSearchMovie(getActivity(), searchParam,
				isFirstLoading);
		taskSearchMovie.setTaskSearchMovieCallback(taskSearchMovieCallback);
		taskSearchMovie.executeEx();

	}

	/**
	 * 请求电影的回调
	 */
	private TaskSearchMovie.TaskSearchMovieCallback taskSearchMovieCallback = new TaskSearchMovie.TaskSearchMovieCallback() {

		@Override
		public void taskSearchMovieCallback_Finish(
				Map<String, Object> searchMovieResult, int queriedPageIndex,
				boolean isFirstLoading) {

			// Each result carries its movies under "docs"; the list, page index, first-load flag
			// and the shared obtainedPageNum go to DisplayUtil, and the adapter is refreshed only
			// when that call returns true.
			List<Map<String, Object>> movieInfos = ParamUtil
					.getListMapObject(searchMovieResult, "docs");

			if (DisplayUtil.adjustGridViewData(StaticInfo.KEY_PAGE_SIZE,
					movieGridView, obtainedPageNum, isFirstLoading,
					movieInfos, queriedPageIndex)) {
				((AdapterItemViewMovie) movieGridView.getAdapter())
						.notifyDataSetChanged();
			}
			// The refreshing flag is cleared on finish, cancel and error alike, whether or not the
			// grid data changed.
			movieGridView.clearDataRefreshingFlag();
		}

		@Override
		public void taskSearchMovieCallback_Cancel() {
			movieGridView.clearDataRefreshingFlag();
		}

		@Override
		public void taskSearchMovieCallback_Error(Map<String, Object> params) {
			movieGridView.clearDataRefreshingFlag();
			// Errors also clear the flag first, then show the message from the error params as a
			// long toast.
			CommUtil.showToast_longtime(getActivity(),
					ParamUtil.getErrorMessage(params));
		}
	};

	/**
	 * 向上或者向下的回调
	 */
	private RefreshGridView.RefreshCallback refreshCallback = new RefreshGridView.RefreshCallback() {
		// 向上
		@Override
		public boolean refreshUp() {
			// Asks for the page just above the first loaded one: with pages 3 and 4 loaded it
			// requests page 2, and with page 0 on top the index is -1 and nothing is requested.
			// With no pages loaded it requests page 0. The return value tells the grid whether a
			// request was made.
			boolean requested = false;
			int queryPageIndex = 0;
			// 查询顶端前一页数据
			if (obtainedPageNum.size() > 0) {
				queryPageIndex = obtainedPageNum.get(0) - 1;
			}
			if (queryPageIndex >= 0) {
				searchMovie(false, queryPageIndex);
				requested = true;
			}
			return requested;
		}

		// 向下
		@Override
		public boolean refreshDown() {
			// Asks for the page after the last loaded one: with pages 3 and 4 loaded it requests
			// 5. With nothing loaded it requests nothing and returns false, unlike refreshUp.
			boolean requested = false;
			int queryPageIndex = 0;
			// 查询底部尾页数据
			if (obtainedPageNum.size() > 0) {
				queryPageIndex = obtainedPageNum.get(obtainedPageNum.size() - 1) + 1;
				searchMovie(false, queryPageIndex);
				requested = true;
			}
			return requested;
		}
	};

	/**
	 * 视频点击事件监听.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The adapter item is the movie's result map; it is passed to the host activity to
			// open the detail page.
			@SuppressWarnings("unchecked")
			Map<String, Object> movieInfo = (Map<String, Object>) parent.getAdapter().getItem(position);
			// 打开视频详情
			((MainActivity) getActivity()).initMovieDetail(movieInfo,
					(MainActivity) FragmentSearch.this.getActivity());
		}
	};

	/**
	 * 点击事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			String value = "";
			// Keys 0 and 1 and the delete and clear buttons are handled inline; every other view
			// registered with this listener (keys 2-9) goes to the dialog branch.
			switch (v.getId()) {
			case R.id.fragment_search_linear_0:
			case R.id.fragment_search_linear_1:
				// Appends the trimmed key label to the current text, so "12" plus key 0 gives
				// "120", then searches from page 0.
				value = searchEditText.getText().toString();
				value = value
						+ ((TextView) ((LinearLayout) v)
								.findViewById(R.id.fragment_search_text))
								.getText().toString().trim();
				searchEditText.setText(value);

				searchMovie(true, 0);
				break;
			case R.id.fragment_search_linear_delete:// 删除
				value = searchEditText.getText().toString();
				// Removes one trailing character and searches; on empty text nothing changes and
				// no search is sent.
				if (value.length() != 0 && !"".equals(value)) {
					value = value.substring(0, value.length() - 1);
					searchEditText.setText(value);
					searchMovie(true, 0);
				}
				break;
			case R.id.fragment_search_linear_clear:// 清空
				// value is still empty here, so this empties the text and the search goes out with
				// "*".
				searchEditText.setText(value);
				searchMovie(true, 0);
				break;

			default:
				// Hides the pressed key and opens a SearchDialog at the key's screen position and
				// size, so the dialog appears in its place; the dialog also gets the key layout
				// and the search text view.
				v.setAlpha(0);
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				int searchBtnWdith = v.getWidth();
				int searchBtnHeight = v.getHeight();
				int locationLeft = location[0];// linearlayout左边距
				int locationTop = location[1];// linearlayout上边距
				SearchDialog dialog = new SearchDialog(getActivity(),
						R.style.search_dialog, locationLeft, locationTop,
						searchBtnWdith, searchBtnHeight, 1);
				dialog.setSearchDialogCallback(searchDialogCallback);
				dialog.setDialogLinear((LinearLayout) v);
				dialog.setSearchText(searchEditText);
				dialog.show();
				// The dismiss listener makes the key visible again and, when isNeedSearch is set,
				// searches from page 0.
				dialog.setOnDismissListener(new SearchDialogDismissListener(v));
				break;
			}
		}
	};

	/**
	 * 搜索字方法回调函数
	 */
	private SearchDialog.SearchDialogCallback searchDialogCallback = new SearchDialog.SearchDialogCallback() {

		@Override
		public void dialogDismiss_callback(boolean isNeedSearch) {
			// Only stores the dialog's decision; the search itself runs in
			// SearchDialogDismissListener.onDismiss.
			FragmentSearch.this.isNeedSearch = isNeedSearch;

		}
	};

	/**
	 * 搜索字方法监听 点击布局隐藏监听
	 * 
	 */
	class SearchDialogDismissListener implements DialogInterface.OnDismissListener {
		/**
		 * The key view that is hidden while its dialog is open.
		 */
		private View view = null;

		public SearchDialogDismissListener(View view) {
			this.view = view;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Restores the opacity that onClickListener set to 0 before deciding whether to
			// search.
			view.setAlpha((float) 1.0);
			if (isNeedSearch) {
				searchMovie(true, 0);
			}
		}
	}
}
