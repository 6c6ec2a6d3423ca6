/*
 * Shows the subject list as a paged grid read from the local database. Each downward refresh
 * queries the next page and appends the rows to the adapter's list, so pages accumulate. Clicking
 * a cell passes that row's map to MainActivity.initSubjectDetail. The root view is inflated once
 * and kept, so coming back to the fragment reuses the grid and its loaded rows and only restores
 * focus. onCreate must run before onCreateView, because initView loads the first page with the DAO
 * and parameter map created there.
 */
package com.selravan.sstar.control.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selravan.sstar.MainActivity;
import com.selravan.sstar.control.adapter.AdapterItemSubject;
import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.model.dao.DAOMasterData;
import com.selravan.sstar.view.RefreshGridView;
import com.selravan.tv.sstar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 专题Fragment
public class FragmentSubject extends Fragment {

	// 电影数据操作
	private DAOMasterData daoMasterData;
	// 刷新GridView
	private RefreshGridView refreshGridView;
	// 分页号
	private int currentPage = 0;
	// 刷新条件
	private Map<String, Object> refreshParams;
	/* 当前Fragment的View */
	private View rootView;

	/* 刷新GridView回调 */
	private RefreshGridView.RefreshCallback refreshCallback = new RefreshGridView.RefreshCallback() {
		@Override
		public boolean refreshUp() {
			// Upward refresh loads nothing; only downward paging fetches rows.
			return false;
		}

		@Override
		public boolean refreshDown() {
			// The offset is the page number times the page size: with a page size of 20 and
			// currentPage 2, rows start at offset 40. The same map is reused, so any other keys in
			// it stay in place between calls.
			refreshParams.put(StaticInfo.KEY_SELECTED_LIMIT_OFFSET, currentPage * StaticInfo.KEY_PAGE_SIZE);
			List<Map<String, Object>> refreshData = daoMasterData.querySubject(refreshParams, DBHelper.getInstance(getActivity()));
			// An empty or null result leaves currentPage unchanged, so the next refresh asks for
			// the same offset again.
			refreshSubject(refreshData);
			return false;
		}
	};

	/* GridView点击事件 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item is one of the row maps that refreshSubject appended to the adapter.
			Map<String, Object> param = (Map<String, Object>) parent.getAdapter().getItem(position);
			((MainActivity) getActivity()).initSubjectDetail(param);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		daoMasterData = new DAOMasterData();
		refreshParams = new HashMap<String, Object>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A kept view means the query and adapter setup run only on first creation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_subject, container, false);
			initView(rootView);
			rootView.requestFocus();
		} else {
			refreshGridView.requestFocus();
		}
		return rootView;
	}

	@Override
	public void onStop() {
		((MainActivity) getActivity()).clearImageCache();
		super.onStop();
	}

	/**
	 * 初始化视图组件
	 */
	private void initView(View rootView) {
		// 初始化Grideview
		refreshGridView = (RefreshGridView) rootView.findViewById(R.id.fragment_subject_grideview);
		// 剔除第一列Grid左键控制
		refreshGridView.setControlKeycodeLeft(false);
		refreshGridView.setRefreshCallback(refreshCallback);
		refreshGridView.setOnItemClickListener(onItemClickListener);
		AdapterItemSubject adapter = new AdapterItemSubject(getActivity(), new ArrayList<Map<String, Object>>());
		refreshGridView.setAdapter(adapter);
		// Loads the first page; the adapter must already be attached, because refreshSubject casts
		// getAdapter() to AdapterItemSubject.
		refreshCallback.refreshDown();
	}

	/**
	 * 下拉刷新数据
	 * 
	 * @param refreshData
	 */
	private void refreshSubject(List<Map<String, Object>> refreshData) {
		if (refreshData != null && refreshData.size() > 0) {
			AdapterItemSubject adapter = (AdapterItemSubject) refreshGridView.getAdapter();
			// Appends to the adapter's own list rather than replacing it, so the grid grows one
			// page at a time.
			adapter.getItems().addAll(refreshData);
			adapter.notifyDataSetChanged();
			currentPage++; // 递增分页
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
