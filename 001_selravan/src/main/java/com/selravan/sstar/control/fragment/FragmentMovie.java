/*
 * Shows one module's sub-category menu beside a paged movie grid, and loads each page of movies in
 * the background for the menu row that was clicked. setParams must hand over the module parameters
 * before the view is built, because init reads them for the title, the menu rows and the filter
 * popup. A menu click, the adapter's default selection or a filter choice starts queryMovie at
 * page 0, and grid scrolling asks for the page before or after those already loaded. TaskMovie
 * reports back through taskMovieCallback, which merges the rows into the grid and records the
 * loaded page numbers in obtainedPageNum, the state that paging reads. The filter, once chosen, is
 * kept in filterSearchParams and reused for every later page.
 */
package com.selravan.sstar.control.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selravan.sstar.MainActivity;
import com.selravan.sstar.control.adapter.AdapterItemCategory;
import com.selravan.sstar.control.adapter.AdapterItemViewMovie;
import com.selravan.sstar.control.task.TaskMovie;
import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.model.dao.DAOSubCategoryData;
import com.selravan.sstar.util.CommUtil;
import com.selravan.sstar.util.DisplayUtil;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.sstar.view.CustomProgressDialog;
import com.selravan.sstar.view.ItemViewMovie;
import com.selravan.sstar.view.PopupWindowFilter;
import com.selravan.sstar.view.RefreshGridView;
import com.selravan.tv.sstar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//图谱和点播的内部
public class FragmentMovie extends Fragment{
	/**
	 * Inflated only once and kept, so returning to this fragment shows the same grid and menu
	 * state rather than rebuilding and re-querying.
	 */
	private View rootView = null;
	private ListView menuListView; 
	private RefreshGridView movieGridView;
	private Map<String, Object> initParam;
	/**
	 * Selection indexes returned by the filter popup, given back to the next popup so it reopens
	 * with the same choices marked.
	 */
	private Map<String, Object> saveIndexItem =null; //保存索引Item
	/**
	 * Stays null until a filter is applied; menu clicks reset it so a plain category list is not
	 * narrowed by an old filter.
	 */
	private Map<String, Object> filterSearchParams = null; //组装筛选条件
	/**
	 * Page indexes now held by the grid; the paging callbacks read the first entry as the lowest
	 * page loaded and the last as the highest.
	 */
	private List<Integer> obtainedPageNum = new ArrayList<Integer>();
	
	public FragmentMovie(){
	}
	//传送模块的参数
	public void setParams(Map<String, Object> params){
		initParam = params;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		((MainActivity)getActivity()).setFragmentMenuListener(onKeyListener);
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null){
			rootView = inflater.inflate(R.layout.fragment_movie, container, false);
			init(rootView);
			rootView.requestFocus();
		}
		return rootView;
	}
	@Override
	public void onResume() {
		// Focus goes to the grid when it already has movies, otherwise to the menu so the remote
		// can still move.
		if (movieGridView.getAdapter() != null && movieGridView.getAdapter().getCount() != 0){
			movieGridView.requestFocus();
		}
		else{
			menuListView.requestFocus();
		}
		super.onResume();
	}
	@Override
	public void onStop() {
		((MainActivity)getActivity()).clearImageCache();
		super.onStop();
	}
	private void init(View rootView){
		//设置标题
		((MainActivity)getActivity()).setTitle(ParamUtil.getString(initParam, StaticInfo.KEY_NAME),
				(TextView)rootView.findViewById(R.id.fragment_movie_text_title),
				ParamUtil.getInt(initParam, StaticInfo.KEY_ACTION_TYPE));
		
		menuListView = (ListView)rootView.findViewById(R.id.fragment_movie_list_Category);
		movieGridView = (RefreshGridView)rootView.findViewById(R.id.fragment_movie_refgridview);
		movieGridView.setRefreshCallback(refreshCallback);
		movieGridView.setOnItemClickListener(onItemClickListener_gridview);
		//初始化gridview
		AdapterItemViewMovie adapter = new AdapterItemViewMovie(getActivity(), new ArrayList<Map<String,Object>>());
		// The grid starts with an empty list; rows arrive only through taskMovieCallback.
		movieGridView.setAdapter(adapter);
		//获取Category二级分类
		DAOSubCategoryData daoSubCategoryData = new DAOSubCategoryData();
		List<Map<String, Object>> categoryData = daoSubCategoryData.querySubCategory(DBHelper.getInstance(getActivity()), initParam);
		AdapterItemCategory menuAdapter = new AdapterItemCategory(getActivity(), categoryData);
		// The menu adapter calls defaultSelectItem to trigger the first query.
		menuAdapter.setCallback(defaultSelectItem);
		menuListView.setAdapter(menuAdapter);
		menuListView.setVerticalScrollBarEnabled(false);
		menuListView.setOnItemClickListener(onItemClickListener_listview);
	}	
	/*
	 * 查询Movie，filterParam:是否需筛选查找；currentPage:页索引；
	 * */
	private void queryMovie(boolean isFirstLoading,Map<String, Object> filterParam,int currentPage){
		// Nothing is queried unless a menu row is recorded as clicked: with position -1 or a null
		// item the method returns without starting a task or showing a dialog.
		Map<String, Object> queryParam = new HashMap<String, Object>();
		AdapterItemCategory adapter = (AdapterItemCategory)menuListView.getAdapter();
		if (adapter != null){
			int position = adapter.getClickedPosition();
			Map<String, Object> selectedItem = null;//防闪退
			if (position != -1){
				selectedItem =  (Map<String, Object>)adapter.getItem(position);
			}
			if(selectedItem !=null){
				ParamUtil.setString(queryParam, StaticInfo.KEY_CATEGORY_ID,
						ParamUtil.getString(selectedItem, StaticInfo.KEY_CATEGORY_ID));
				ParamUtil.setString(queryParam, StaticInfo.KEY_SUBCATEGORYID,
						ParamUtil.getString(selectedItem, StaticInfo.KEY_SUBCATEGORYID));
				ParamUtil.setString(queryParam, StaticInfo.KEY_ACTION_TYPE,
						ParamUtil.getString(selectedItem, StaticInfo.KEY_ACTION_TYPE));
				if (filterParam != null) {
					// 地区
					String areaID = ParamUtil.getString(ParamUtil.getMapObject(filterParam, StaticInfo.KEY_AREA), StaticInfo.KEY_ID);
					if (!CommUtil.isEmptyStr(areaID))
						ParamUtil.setString(queryParam, StaticInfo.KEY_SELECTED_CATEGORY_AREA_ID, areaID);
					// 类型
					String typeID = ParamUtil.getString(ParamUtil.getMapObject(filterParam, StaticInfo.KEY_TYPE), StaticInfo.KEY_ID);
					if (!CommUtil.isEmptyStr(typeID))
						ParamUtil.setString(queryParam, StaticInfo.KEY_SELECTED_CATEGORY_TYPE_ID, typeID);
					// 年代
					String yearID = ParamUtil.getString(ParamUtil.getMapObject(filterParam, StaticInfo.KEY_YEAR), StaticInfo.KEY_ID);
					if (!CommUtil.isEmptyStr(yearID))
						ParamUtil.setString(queryParam, StaticInfo.KEY_SELECTED_CATEGORY_YEAR_ID, yearID);
					// 排序条件
					String conditionOrderBy = ParamUtil.getString(ParamUtil.getMapObject(filterParam, StaticInfo.KEY_ORDER_BY), StaticInfo.KEY_CONDITIONORDERBY);
					// Unlike area, type and year, the sort key is copied even when empty.
					ParamUtil.setString(queryParam, StaticInfo.KEY_CONDITIONORDERBY, conditionOrderBy);
				}		
				// Offset counts whole pages: page 3 with a page size of 20 skips 60 rows and asks
				// for the next 20.
				ParamUtil.setInt(queryParam, StaticInfo.KEY_SELECTED_LIMIT_OFFSET, StaticInfo.KEY_PAGE_SIZE * currentPage);
				ParamUtil.setInt(queryParam, StaticInfo.KEY_SELECTED_LIMIT_ROWS, StaticInfo.KEY_PAGE_SIZE);				
				TaskMovie taskMovie = new TaskMovie(getActivity(), queryParam,isFirstLoading);
				taskMovie.setTaskMovieCallback(taskMovieCallback);
				taskMovie.executeEx();
				// Only a fresh load gets the blocking progress dialog; paging loads run without
				// it.
				if (isFirstLoading){
					CustomProgressDialog.createDialog(getActivity(), taskMovie).show();
				}
			}
		}
	}
	//按键接口
	private MainActivity.FragmentMenuListener onKeyListener = new MainActivity.FragmentMenuListener() {
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The menu key opens the filter popup while this list is the page shown; a list left
			// on the back stack (under a detail page) keeps the listener but takes no key.
			if (!isResumed()) return false;
			AdapterItemCategory adapter = (AdapterItemCategory)menuListView.getAdapter();			
			int filterPosition = adapter.getFilterPosition();
			// getChildAt takes an index among visible rows, so the adapter position is shifted by
			// the first visible position; an off-screen filter row yields null, which
			// highlightMenuItem accepts.
			highlightMenuItem(filterPosition, menuListView.getChildAt(filterPosition - menuListView.getFirstVisiblePosition()), adapter);
			initPopupWindow(ParamUtil.getString(initParam, StaticInfo.KEY_CATEGORY_ID));
			return true;
		}
	};
	//选择默认的菜单
	private AdapterItemCategory.DefaultSelectItem defaultSelectItem = new AdapterItemCategory.DefaultSelectItem() {		
		@Override
		public void setDefault() {	
			// Uses any filter still held, starting at page 0 as a first load.
			queryMovie(true,filterSearchParams,0);			
		}
	};
	//刷新的回调
	private RefreshGridView.RefreshCallback refreshCallback = new RefreshGridView.RefreshCallback() {
		@Override
		public boolean refreshUp() {
			boolean bResult = false;
			// With no pages loaded index stays 0, so the request is for page 0; when page 0 is
			// already the first loaded, index becomes -1 and nothing is requested. Pages 2 and 3
			// loaded give a request for page 1.
			int index = 0;
			if (obtainedPageNum.size() > 0){
				index = obtainedPageNum.get(0) - 1;
			}
			if (index >= 0){//上一页    
				queryMovie(false,filterSearchParams,index);
				bResult = true;
			}
			return bResult;
		}
		
		@Override
		public boolean refreshDown() {
			boolean bResult = false;
			if (obtainedPageNum.size() > 0){
				// Pages 2 and 3 loaded give a request for page 4; with no pages loaded nothing is
				// requested and false is returned.
				int index = obtainedPageNum.get(obtainedPageNum.size() - 1) + 1;//下一页
				queryMovie(false,filterSearchParams,index);
				bResult = true;
			}
			return bResult;
		}
	};	
	//任务影片回调
	private TaskMovie.TaskMovieCallback taskMovieCallback = new TaskMovie.TaskMovieCallback() {
		@Override
		public void TaskMovieCallback_Finish(List<Map<String, Object>> moviesData, int queriedPageIndex,boolean isFirstLoading) {
			CustomProgressDialog.dismissDialog();
			// Merges the returned rows into the grid and updates obtainedPageNum; the adapter is
			// redrawn only when this reports a change.
			if (DisplayUtil.adjustGridViewData(StaticInfo.KEY_PAGE_SIZE,movieGridView, obtainedPageNum,isFirstLoading,moviesData,queriedPageIndex)){
				((AdapterItemViewMovie)movieGridView.getAdapter()).notifyDataSetChanged();
			}
			// Cleared on finish, cancel and error alike, so the grid can ask for another page.
			movieGridView.clearDataRefreshingFlag();
		}		
		@Override
		public void TaskMovieCallback_Cancel() {
			movieGridView.clearDataRefreshingFlag();
			CustomProgressDialog.dismissDialog();
		}		
		@Override
		public void taskMovieCallback_Error(Map<String, Object> params) {
			movieGridView.clearDataRefreshingFlag();
			CommUtil.showToast_longtime(getActivity(), ParamUtil.getErrorMessage(params));
			CustomProgressDialog.dismissDialog();
		}
	};
	//Item的点击事件
	private AdapterView.OnItemClickListener onItemClickListener_gridview = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Each grid cell view carries its own movie data, which is passed on to open the
			// detail page.
			ItemViewMovie itemView = (ItemViewMovie)view;
			Map<String, Object> itemInfo = itemView.getItemInfo();
			((MainActivity)getActivity()).initMovieDetail(itemInfo,(MainActivity)getActivity());
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener_listview = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			AdapterItemCategory adapter = (AdapterItemCategory)parent.getAdapter();
			Map<String, Object> selectedItem =  (Map<String, Object>)adapter.getItem(position);
			int actionType = ParamUtil.getInt(selectedItem, StaticInfo.KEY_ACTION_TYPE);
			switch (actionType) {
				case StaticInfo.VIEW_ACTION_TYPE_SEARCH: {
					Map<String, Object> param = new HashMap<String, Object>();
					// The search page gets the module's action type, not the clicked row's.
					ParamUtil.setInt(param, StaticInfo.KEY_ACTION_TYPE,ParamUtil.getInt(initParam, StaticInfo.KEY_ACTION_TYPE));
					((MainActivity)getActivity()).initSearchMovie(param);
				}break;	
				case StaticInfo.VIEW_ACTION_TYPE_FILTER:{				
					highlightMenuItem(position, view, adapter);
					initPopupWindow(ParamUtil.getString(initParam, StaticInfo.KEY_CATEGORY_ID));
				}break;
				default:{
					highlightMenuItem(position, view, adapter);
					// A plain category choice drops the current filter before reloading from page
					// 0.
					filterSearchParams = null;
					queryMovie(true,filterSearchParams, 0);
				}break;
			}
		}
	};
	/* 高亮选中的菜单项并记录点击位置; a row scrolled out of the list has no view (null) and is coloured when it is shown again */
	private void highlightMenuItem(int position, View view, AdapterItemCategory adapter){
		// Colours the new row, restores white on the previously clicked row if it is visible and
		// not the same row, then records the new position; the adapter must also see this position
		// when it draws rows later.
		if (view != null)
			((TextView)view).setTextColor(getActivity().getResources().getColor(R.color.color_item_selected));	
		int clickPosition = adapter.getClickedPosition();
		View clickedView = menuListView.getChildAt(clickPosition - menuListView.getFirstVisiblePosition());
		// A row scrolled out of view has no child view and is coloured when it is shown again.
		if (clickPosition != -1 && clickPosition != position && clickedView != null) {
			((TextView)clickedView).setTextColor(getActivity().getResources()
					.getColor(R.color.white));
		}
		adapter.setClickPosition(position);
	}
	//PopupWindow接口
	private PopupWindowFilter.PopupWindowCallback popupWindowCallback = new PopupWindowFilter.PopupWindowCallback() {
		@Override
		public void popupWindowCallback_onFilterSerachMovie(Map<String, Object> newFilterParams,Map<String, Object> indexParam) {
			filterSearchParams = new HashMap<String, Object>();
			// A copy is kept so later paging requests repeat this filter; the first page is
			// queried with the popup's own map.
			ParamUtil.cloneParam(newFilterParams, filterSearchParams);
			queryMovie(true,newFilterParams,0);
			saveIndexItem = indexParam;
		}
	};
	
	private void initPopupWindow(String categoryIDMenu){
		// The popup is given the module-level category id from initParam, not the clicked
		// sub-category.
		PopupWindowFilter popupWindowFilter =  new PopupWindowFilter(getActivity(),categoryIDMenu,saveIndexItem);
		popupWindowFilter.setPopupWindowCallback(popupWindowCallback);
		// Anchored to the activity's main background view at the bottom centre of the screen.
		popupWindowFilter.showAtLocation((View) getActivity().findViewById(R.id.activity_main_background), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	@Override
	public void onDestroy() {
		((MainActivity)getActivity()).setFragmentMenuListener(null);
		super.onDestroy();
	}
}
