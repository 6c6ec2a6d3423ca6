/*
 * Settings page for the default playback definition and screen size, plus a button that clears
 * history through the DAO. On each resume TaskReadConfig reads both stored values under a progress
 * dialog, and setDefault turns them into positions in the option lists built in onCreate. When the
 * view is destroyed, saveConfig writes whichever entries the two option views then hold back
 * through RunTimeConfig. The stored codes and the list order must stay in step: definition
 * 20/30/40/50 maps to quality positions 0-3, and screen size 1-5 maps to positions 0-4.
 */
package com.selravan.sstar.control.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selravan.sstar.control.task.TaskReadConfig;
import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.RunTimeConfig;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.model.dao.DAOUHistoryFavorite;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.sstar.view.CustomProgressDialog;
import com.selravan.sstar.view.ItemPopupWindowFilterList;
import com.selravan.tv.sstar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置
 * 
 */
public class FragmentSetting extends Fragment {

	/**
	 * Its only use here is the history clear.
	 */
	private DAOUHistoryFavorite dao;
	/**
	 * Both option lists are built once in onCreate and reused on every resume.
	 */
	private List<Map<String, Object>> qualityList;
	private List<Map<String, Object>> screenList;

	private ItemPopupWindowFilterList qualityView,screenView;
	/**
	 * Builds the DAO and both option lists before the view exists, so setDefault can index them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		dao = new DAOUHistoryFavorite();
		qualityList = getQualityList();
		screenList  = getScreenList();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_setting, container, false);
	}

	/**
	 * Views are looked up after the activity is created, from the view that onCreateView returned.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView(getView());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads stored values on every resume, so returning to the page shows the saved
		// settings.
		getData();
		getView().requestFocus();
	}

	/**
	 * 初始化布局控件
	 */
	private void initView(View rootView) {

		qualityView = (ItemPopupWindowFilterList) rootView.findViewById(R.id.fragment_setting_select_quality_view);
		screenView = (ItemPopupWindowFilterList) rootView.findViewById(R.id.fragment_setting_select_screen_view);
		
		// All three views share onClickListener, but it acts only on the clear id; clicks on the
		// two option views reach its default case.
		View clear = rootView.findViewById(R.id.fragment_setting_select_clear);

		clear.setOnClickListener(onClickListener);
		qualityView.setOnClickListener(onClickListener);
		screenView.setOnClickListener(onClickListener);

	}

	/**
	 * 初始化设置默认数据
	 */
	private void getData() {

		// The progress dialog is closed on both finish and cancel; TaskReadConfig is asked for
		// both config keys.
		CustomProgressDialog.createDialog(getActivity()).show();
		TaskReadConfig task = new TaskReadConfig(getActivity());
		task.setTaskReadConfig_CallBack(new TaskReadConfig.TaskReadConfig_CallBack() {

			@Override
			public void taskReadConfig_finish(Map<String, Object> result) {
				setDefault(result);
				CustomProgressDialog.dismissDialog();
			}

			@Override
			public void taskReadConfig_Cancel() {
				CustomProgressDialog.dismissDialog();
			}

		});
		task.execute(new String[] { StaticInfo.KEY_DEFINITION,StaticInfo.KEY_DEFAULT_SCREEN_SIZE});

	}

	/**
	 * 设置UI默认选项
	 */
	private void setDefault(Map<String, Object> params) {

		// A missing definition defaults to 30, which getQualityIndex maps to position 1. A
		// non-numeric stored value makes parseInt throw NumberFormatException.
		int definition = Integer.parseInt(params
				.get(StaticInfo.KEY_DEFINITION) == null ? "30" : params.get(
				StaticInfo.KEY_DEFINITION).toString());
		int definitionIndex = getQualityIndex(definition);
		
		// Screen size codes are 1-based: a missing value defaults to 5, shown at position 4, and a
		// stored 2 becomes position 1 (16:9). A stored 0 stays at position 0 instead of becoming
		// -1.
		int defaultScreenSize = Integer.parseInt(params.get(StaticInfo.KEY_DEFAULT_SCREEN_SIZE) == null ? "5" : params.get(StaticInfo.KEY_DEFAULT_SCREEN_SIZE).toString());
		qualityView.setItemInfo(qualityList, definitionIndex);
		screenView.setItemInfo(screenList, defaultScreenSize == 0 ? 0 : defaultScreenSize - 1);
	}

	/**
	 * 保存设置
	 */
	private boolean saveConfig() {
		// Returns false if either write throws; the definition is written first, so a failure
		// there skips the screen-size write.
		boolean flag = true;
		try {
			
			Map<String, Object> value  = qualityView.getCurrentItem();
			RunTimeConfig.writeConfig(getActivity(),
					StaticInfo.KEY_DEFINITION, ParamUtil.getString(value, StaticInfo.KEY_DEFINITION));
			
			value  = screenView.getCurrentItem();
			RunTimeConfig.writeConfig(getActivity(),
					StaticInfo.KEY_DEFAULT_SCREEN_SIZE, ParamUtil.getString(value, StaticInfo.KEY_DEFAULT_SCREEN_SIZE));
			
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * 根据保存的值转换选项
	 */
	private int getQualityIndex(int definition) {
		int index = 0;

		// Maps a stored code to its position in getQualityList, so 40 gives 2. Any code other than
		// 20, 30, 40 or 50 falls back to position 0.
		switch (definition) {
		case 20:
			index = 0;
			break;
		case 30:
			index = 1;
			break;
		case 40:
			index = 2;
			break;
		case 50:
			index = 3;
			break;
		default:
			break;
		}
		return index;
	}



	/**
	 * 清除历史记录事件监听
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fragment_setting_select_clear:
				// Clears history through the DAO, using the helper returned by
				// DBHelper.getInstance.
				dao.clearhistory(DBHelper
						.getInstance(getActivity()));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Saves after super.onDestroyView; the option views are still held in fields, so their
		// current items can be read. The result of saveConfig is not checked.
		saveConfig();
	}
	
	/**
	 * 获取选择清晰度集合
	 */
	private final List<Map<String, Object>> getQualityList(){
		// The order fixes the positions getQualityIndex returns; each entry pairs a display name
		// with the stored definition code.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put(StaticInfo.KEY_NAME, "标清");
		map1.put(StaticInfo.KEY_DEFINITION, 20);
		list.add(map1);
		
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put(StaticInfo.KEY_NAME, "高清");
		map2.put(StaticInfo.KEY_DEFINITION, 30);
		list.add(map2);
		
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put(StaticInfo.KEY_NAME, "超清");
		map3.put(StaticInfo.KEY_DEFINITION, 40);
		list.add(map3);
		
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put(StaticInfo.KEY_NAME, "蓝光");
		map4.put(StaticInfo.KEY_DEFINITION, 50);
		list.add(map4);
		
		return list;
	}
	
	/**
	 * 填充可选的屏幕大小
	 */
	private final List<Map<String, Object>> getScreenList() {
		// Codes 1-5 follow list order, so position equals code minus one, as setDefault assumes.
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put(StaticInfo.KEY_NAME, "4:3");
		map1.put(StaticInfo.KEY_DEFAULT_SCREEN_SIZE, 1);
		list.add(map1);
		
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put(StaticInfo.KEY_NAME, "16:9");
		map2.put(StaticInfo.KEY_DEFAULT_SCREEN_SIZE, 2);
		list.add(map2);
		
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put(StaticInfo.KEY_NAME, "原画");
		map3.put(StaticInfo.KEY_DEFAULT_SCREEN_SIZE, 3);
		list.add(map3);
		
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put(StaticInfo.KEY_NAME, "全屏");
		map4.put(StaticInfo.KEY_DEFAULT_SCREEN_SIZE, 4);
		list.add(map4);
		
		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put(StaticInfo.KEY_NAME, "等比放大");
		map5.put(StaticInfo.KEY_DEFAULT_SCREEN_SIZE, 5);
		list.add(map5);
		
		return list;
	}
	

}
