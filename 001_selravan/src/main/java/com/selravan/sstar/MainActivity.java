/*
 * Main activity of a TV video app; it hosts every screen as a fragment in the single container
 * container_main. onCreate copies bundled raw files to versioned local files and loads the
 * background image. It then builds the poster image cache and refuses screens below 1280x670. If
 * the screen passes, it starts the network icon receiver, binds CommunicateService and shows
 * FragmentLoading. When loading finishes, the app checks for an update and opens the launch page,
 * whose item clicks are routed by action type. Some targets open a fragment directly; others run a
 * task first, and each task callback shows the result fragment or a toast and then closes the
 * shared progress dialog.
 */
package com.selravan.sstar;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.sstar.control.SvcConnection;
import com.selravan.sstar.control.fragment.FragmentAboutUs;
import com.selravan.sstar.control.fragment.FragmentHistoryOrFavorite;
import com.selravan.sstar.control.fragment.FragmentLaunch;
import com.selravan.sstar.control.fragment.FragmentLoading;
import com.selravan.sstar.control.fragment.FragmentMovie;
import com.selravan.sstar.control.fragment.FragmentMovieDetail;
import com.selravan.sstar.control.fragment.FragmentSearch;
import com.selravan.sstar.control.fragment.FragmentSetting;
import com.selravan.sstar.control.fragment.FragmentSubject;
import com.selravan.sstar.control.fragment.FragmentSubjectDetail;
import com.selravan.sstar.control.fragment.FragmentVideoSource;
import com.selravan.sstar.control.interfaces.TaskCancelForeUpdateCallback;
import com.selravan.sstar.control.task.TaskMovieDetail;
import com.selravan.sstar.control.task.TaskQuerySubjectDetail;
import com.selravan.sstar.control.task.TaskSearchMovie;
import com.selravan.sstar.dialog.CustomerDialog;
import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.RunTimeConfig;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.model.dao.DAOMasterData;
import com.selravan.sstar.model.dao.DAOUHistoryFavorite;
import com.selravan.sstar.util.CommUtil;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.sstar.util.cache.ImageCache;
import com.selravan.sstar.util.cache.ImageFetcher;
import com.selravan.sstar.view.CustomProgressDialog;
import com.selravan.tv.sstar.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 主Activity入口类
 * 1)入口UI以Fragment方式的为主框，动态添加Fragment,所有UI都由Fragment提供
 * 2)负责调用service，初始化缓存
 * 3)跳转对用UI初始化界面并返回调用的消息
 */
public class MainActivity extends Activity implements TaskSearchMovie.TaskSearchMovieCallback,
		FragmentLaunch.FragmentLaunchCallback, TaskQuerySubjectDetail.TaskQuerySubjectDetailCallback,
		TaskMovieDetail.TaskMovieDetailCallback,TaskCancelForeUpdateCallback,
        FragmentLoading.FragmentLoadingCallback{
	
	// 与Service交互的接口
	private SvcConnection mSvcConnection = null;
	// 分页电影的缓存
	private ImageFetcher mMovieImageFetcher = null;
	//无线图标
	public ImageView mNetworkIcon = null;
	//网络状态变化广播
	public BroadcastReceiver mConnectionReceiver = null;


	/**
	 * Holds at most one listener; a later setFragmentMenuListener call replaces the earlier one,
	 * and onKeyDown forwards MENU presses only to the listener held at that moment.
	 */
	private FragmentMenuListener fragmentMenuListener = null;
	
	public Messenger getServiceMessenger(){
		// Null whenever the connection object is absent, that is, before onCreate binds the
		// service, after onDestroy, or when onCreate returned early on a small screen.
		return null != mSvcConnection ? mSvcConnection.getServiceMessenger() : null;
	}

	//设置Fragment的监听
	public void setFragmentMenuListener(FragmentMenuListener l){
		fragmentMenuListener = l;
	}
	/**
	 * Implemented by fragments that want the MENU key; the boolean they return is ignored by this
	 * activity, which always reports the key as consumed.
	 */
	static public interface FragmentMenuListener {
		boolean onKeyDown(int keyCode,KeyEvent event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById, and initMasterFile must run before the
		// background read below, because that read expects the reboot image file that
		// initMasterFile copies.
		setContentView(R.layout.activity_main);
		// 初始化主机文件
		initMasterFile();
		// 初始化背景图
		try {
			// The reboot image is read under version 0; any failure while finding, decoding or
			// setting it is swallowed, so the layout's own background stays in place.
			ImageView backView = (ImageView) findViewById(R.id.activity_main_background);
			String localFName = RunTimeConfig.getLocalFileName(this, StaticInfo.KEY_IMAGE_REBOOT, 0);
			backView.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(localFName)));
		} catch (Throwable e) {
			//Do nothing for ERROR
		}
		// 初始化电影缓存
		initImageCache();
		// On a screen that is too small, the only path onward is the dialog's button, which
		// finishes the activity. The return skips the receiver, the service bind and the
		// fragments, so onDestroy then finds both fields null and only closes the image cache.
		if(!checkScreenSize()){
			CustomerDialog.CustomerBuilder builder = CustomerDialog.CustomerBuilder.createDefault(this, getString(R.string.exitScreenError));
			builder.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.create().show();
			return;
		}

		monitorNetworkState();

		// The loading fragment's own SvcConnection callback is installed before bindService, so it
		// is in place for any connection event. A bind that throws is ignored, and the loading
		// fragment is still shown.
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        FragmentLoading fragmentLoading = new FragmentLoading();
        fragmentLoading.setFragmentLoadingCallback(this);
		try {
			mSvcConnection = new SvcConnection();
			mSvcConnection.setSvcConnectionCallback(fragmentLoading.mSvcConnectionCallback);
			Intent intent = new Intent(this, CommunicateService.class);
			bindService(intent, mSvcConnection, Context.BIND_AUTO_CREATE);
		} catch (Throwable e) {

		}
		fragmentTransaction.replace(R.id.container_main, fragmentLoading);
		// This entry makes the back stack count 1, which is the depth at which onKeyDown shows the
		// exit dialog instead of popping.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

    /**
     * 初始化主机文件
     */
    private void initMasterFile() {
        // Version info is loaded first, and stale master files under the runtime master path are
        // deleted before the four resources below are copied again.
        RunTimeConfig.initVersionInfo(this);
        CommUtil.deleteOldMasterFile(this, RunTimeConfig.getRuntimeMasterPath(this));

        // Each of the four blocks follows the same steps: look up the stored version for a key,
        // build the local file name for that key and version, and copy the raw resource there. The
        // version is written back to config only when InitLocalFile returns true.
        int version = RunTimeConfig.getLocalFileVersion(this, StaticInfo.KEY_MODEL_MOVIE_ANALYER);
		String localFName = RunTimeConfig.getLocalFileName(this, StaticInfo.KEY_MODEL_MOVIE_ANALYER, version);
		if (CommUtil.InitLocalFile(this, R.raw.real_link_getter, localFName)) {
			RunTimeConfig.writeConfig(this, StaticInfo.KEY_MODEL_MOVIE_ANALYER, version);
		}

		version = RunTimeConfig.getLocalFileVersion(this, StaticInfo.KEY_IMAGE_LOGO);
		localFName = RunTimeConfig.getLocalFileName(this, StaticInfo.KEY_IMAGE_LOGO, version);
		if (CommUtil.InitLocalFile(this, R.raw.image_logo, localFName)) {
			RunTimeConfig.writeConfig(this, StaticInfo.KEY_IMAGE_LOGO, version);
		}

		version = RunTimeConfig.getLocalFileVersion(this, StaticInfo.KEY_IMAGE_REBOOT);
		localFName = RunTimeConfig.getLocalFileName(this, StaticInfo.KEY_IMAGE_REBOOT, version);
		if (CommUtil.InitLocalFile(this, R.raw.image_reboot, localFName)) {
			RunTimeConfig.writeConfig(this, StaticInfo.KEY_IMAGE_REBOOT, version);
		}

		version = RunTimeConfig.getLocalFileVersion(this, StaticInfo.KEY_IMAGE_PAUSE);
		localFName = RunTimeConfig.getLocalFileName(this, StaticInfo.KEY_IMAGE_PAUSE, version);
		if (CommUtil.InitLocalFile(this, R.raw.image_pause, localFName)) {
			RunTimeConfig.writeConfig(this, StaticInfo.KEY_IMAGE_PAUSE, version);
		}
	}

	/**
	 * Both dimensions must reach the minimum; for example 1920x1080 and 1280x720 pass, while
	 * 1024x768 fails on width and 1280x600 fails on height.
	 */
	public boolean checkScreenSize(){
		boolean result = true;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if(dm.widthPixels< 1280) result = false;
		if(dm.heightPixels< 670) result = false;
		return result;
	}

	private void monitorNetworkState(){
		mNetworkIcon=(ImageView)findViewById(R.id.iv_wuxian);
		// Every connectivity change re-evaluates all three network types rather than reading the
		// intent's extras; the receiver is kept in a field so onDestroy can unregister it.
		mConnectionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				setNetworkIcon();
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mConnectionReceiver, intentFilter);
	}

	public void setNetworkIcon(){
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo ethernetNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		// 设备不支持的网络类型返回null
		boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
		boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
		boolean lanConnected = ethernetNetInfo != null && ethernetNetInfo.isConnected();
		// Ethernet wins over the other two: a wired connection shows the LAN icon, while Wi-Fi or
		// mobile alone shows the Wi-Fi icon. With none connected the icon is hidden.
		if(mobConnected||wifiConnected||lanConnected){
			//有网络连接时，根据类型显示有线或无线网的图标
			if(lanConnected){
				mNetworkIcon.setVisibility(View.GONE);
				mNetworkIcon.setVisibility(View.VISIBLE);
				mNetworkIcon.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_net_lan)));
			}else{
				mNetworkIcon.setVisibility(View.GONE);
				mNetworkIcon.setVisibility(View.VISIBLE);
				mNetworkIcon.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_net_wifi)));
			}
		}else{
			mNetworkIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	 }

	@Override
	public void onPause() {
		super.onPause();
	 }

	@Override
	public void onDestroy() {
		// Each released resource is nulled, so a second call skips it; all three steps share one
		// try block, and any throwable in it is swallowed before super.onDestroy.
		try {
			if (mSvcConnection != null) {
				unbindService(mSvcConnection);
				mSvcConnection = null;
			}
			if (mConnectionReceiver != null){
				unregisterReceiver(mConnectionReceiver);
				mConnectionReceiver = null;
			}
			closeImageCache();
		} catch (Throwable e) {
			//Do nothing for ERROR
		}
		super.onDestroy();
	}

	@Override
    protected void onStop() {
        super.onStop();
    }

	/**
	 * 初始化Launch页
	 */
	public void startLaunch() {
		// Navigation data is read from the local database and handed to the launch fragment. The
		// transaction is not added to the back stack, so the count stays at the loading entry's 1
		// and back on the launch page brings up the exit dialog. Exceptions are only printed.
		try {
			DAOMasterData daoMasterData = new DAOMasterData();
			Map<String,Object> masterData = daoMasterData.queryINavi(DBHelper.getInstance(this));

			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			FragmentLaunch fragmentLaunch = new FragmentLaunch();
			fragmentLaunch.setMasterData(masterData);
			fragmentLaunch.setFragmentLaunchCallback(this);

			fragmentTransaction.replace(R.id.container_main, fragmentLaunch);
			// 切换动画
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

			fragmentTransaction.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

    @Override
    public void FragmentLoadingCallback_Finish() {
		// The update check starts before the launch page is shown; if the update manager later
		// reports a cancelled forced update, TaskCancelForeUpdate_Finish closes the activity.
		checkapkUpdate();
		startLaunch();
    }

    @Override
	public void FragmentLaunchCallback_onViewpagerItemClick(Map<String, Object> param) {
		// A null param does nothing.
		if(param != null){
			// The six content categories each build a fresh query from KEY_ACTION_PARAM_1, adding
			// the item's action type and name. Search starts with no parameters, and history and
			// favorite receive the whole item. Movie detail copies only KEY_MOVIEID, and subject
			// detail takes the image URL from the item but its id from the param's
			// KEY_CATEGORY_ID. The subjects list and settings ignore the item, and unknown types
			// only log.
			switch(ParamUtil.getInt(param, StaticInfo.KEY_ACTION_TYPE)){
			// 电影
			case StaticInfo.VIEW_ACTION_TYPE_MOVIE:
				Map<String, Object> queryParam = new HashMap<String, Object>();
				Map<String, Object> actionParam1 = ParamUtil.getMapObject(param, StaticInfo.KEY_ACTION_PARAM_1);
				queryParam.putAll(actionParam1);
				ParamUtil.setInt(queryParam, StaticInfo.KEY_ACTION_TYPE, ParamUtil.getInt(param, StaticInfo.KEY_ACTION_TYPE));
				ParamUtil.setString(queryParam, StaticInfo.KEY_NAME, ParamUtil.getString(param, StaticInfo.KEY_NAME));
				initMovie(queryParam);
				
				break;
			// 电视剧
			case StaticInfo.VIEW_ACTION_TYPE_TELEPLAY:
				queryParam = new HashMap<String, Object>();
				actionParam1 = ParamUtil.getMapObject(param, StaticInfo.KEY_ACTION_PARAM_1);
				queryParam.putAll(actionParam1);
				ParamUtil.setInt(queryParam, StaticInfo.KEY_ACTION_TYPE, ParamUtil.getInt(param, StaticInfo.KEY_ACTION_TYPE));
				ParamUtil.setString(queryParam, StaticInfo.KEY_NAME, ParamUtil.getString(param, StaticInfo.KEY_NAME));
				initMovie(queryParam);
				break;
			// 动漫
			case StaticInfo.VIEW_ACTION_TYPE_ANIMATION:
				queryParam = new HashMap<String, Object>();
				actionParam1 = ParamUtil.getMapObject(param, StaticInfo.KEY_ACTION_PARAM_1);
				queryParam.putAll(actionParam1);
				ParamUtil.setInt(queryParam, StaticInfo.KEY_ACTION_TYPE, ParamUtil.getInt(param, StaticInfo.KEY_ACTION_TYPE));
				ParamUtil.setString(queryParam, StaticInfo.KEY_NAME, ParamUtil.getString(param, StaticInfo.KEY_NAME));
				initMovie(queryParam);
				break;
			// 综艺
			case StaticInfo.VIEW_ACTION_TYPE_VARIETY:
				queryParam = new HashMap<String, Object>();
				actionParam1 = ParamUtil.getMapObject(param, StaticInfo.KEY_ACTION_PARAM_1);
				queryParam.putAll(actionParam1);
				ParamUtil.setInt(queryParam, StaticInfo.KEY_ACTION_TYPE, ParamUtil.getInt(param, StaticInfo.KEY_ACTION_TYPE));
				ParamUtil.setString(queryParam, StaticInfo.KEY_NAME, ParamUtil.getString(param, StaticInfo.KEY_NAME));
				initMovie(queryParam);
				break;
			// 纪录片
			case StaticInfo.VIEW_ACTION_TYPE_NEWSREEL:
				queryParam = new HashMap<String, Object>();
				actionParam1 = ParamUtil.getMapObject(param, StaticInfo.KEY_ACTION_PARAM_1);
				queryParam.putAll(actionParam1);
				ParamUtil.setInt(queryParam, StaticInfo.KEY_ACTION_TYPE, ParamUtil.getInt(param, StaticInfo.KEY_ACTION_TYPE));
				ParamUtil.setString(queryParam, StaticInfo.KEY_NAME, ParamUtil.getString(param, StaticInfo.KEY_NAME));
				initMovie(queryParam);
				break;
			// 教育
			case StaticInfo.VIEW_ACTION_TYPE_PUBLIC_CLASS:
				queryParam = new HashMap<String, Object>();
				actionParam1 = ParamUtil.getMapObject(param, StaticInfo.KEY_ACTION_PARAM_1);
				queryParam.putAll(actionParam1);
				ParamUtil.setInt(queryParam, StaticInfo.KEY_ACTION_TYPE, ParamUtil.getInt(param, StaticInfo.KEY_ACTION_TYPE));
				ParamUtil.setString(queryParam, StaticInfo.KEY_NAME, ParamUtil.getString(param, StaticInfo.KEY_NAME));
				initMovie(queryParam);
				break;
			// 搜索
			case StaticInfo.VIEW_ACTION_TYPE_SEARCH:
				initSearchMovie(null);
				break;
			// 历史
			case StaticInfo.VIEW_ACTION_TYPE_RECENT_WATCH:
				initHistoryOrFavorite(param);
				break;
			// 收藏
			case StaticInfo.VIEW_ACTION_TYPE_FAVORITE:
				initHistoryOrFavorite(param);
				break;
			// 电影详细
			case StaticInfo.VIEW_ACTION_TYPE_MEDIA_DETAILS:
				Map<String, Object> detailQuery = new HashMap<String, Object>();
				Map<String, Object> detailActionParam = ParamUtil.getMapObject(param, StaticInfo.KEY_ACTION_PARAM_1);
				ParamUtil.setString(detailQuery, StaticInfo.KEY_MOVIEID, ParamUtil.getString(detailActionParam, StaticInfo.KEY_MOVIEID));
				initMovieDetail(detailQuery, this);
				break;
			// 专题详细
			case StaticInfo.VIEW_ACTION_TYPE_SUBJECT:
				Map<String, Object> subjectQuery = new HashMap<String, Object>();
				Map<String, Object> subjectActionParam = ParamUtil.getMapObject(param, StaticInfo.KEY_ACTION_PARAM_1);
				ParamUtil.setString(subjectQuery, StaticInfo.KEY_IMAGE_URL, ParamUtil.getString(param, StaticInfo.KEY_IMAGE_URL));
				ParamUtil.setString(subjectQuery, StaticInfo.KEY_ID, ParamUtil.getString(subjectActionParam, StaticInfo.KEY_CATEGORY_ID));
				initSubjectDetail(subjectQuery);
				break;
			// 专题
			case StaticInfo.VIEW_ACTION_TYPE_SUBJECTS:
				initSubject(param);
				break;
			//设置
			case StaticInfo.VIEW_ACTION_TYPE_DEFINITION:
				Log.v("跳转到","画质");
				initSetting(param);
				break;
			//关于我们
			case StaticInfo.VIEW_ACTION_TYPE_ABOUT_OUR:
				Log.v("跳转到","关于我们");
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				FragmentAboutUs fragmentAboutUs = new FragmentAboutUs();
				fragmentTransaction.replace(R.id.container_main, fragmentAboutUs);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				break;
			default:
				Log.d("MainActivity Error", "回调函数跳转页面失败");
				break;
			}
		}
	}

    /**
	 * 初始化电影界面
	 * 
	 * @param queryParam
	 *            查询参数
	 */
	private void initMovie(Map<String, Object> queryParam) {

		// No data is loaded here; the fragment gets the query map and is pushed onto the back
		// stack, so back returns to the launch page.
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		FragmentMovie fragmentMovie = new FragmentMovie();
		fragmentMovie.setParams(queryParam);

		fragmentTransaction.replace(R.id.container_main, fragmentMovie);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * <p>
	 * <b>功能描述：历史与收藏初始化</b>
	 * </p>
	 * 
	 * @param dataInfo
	 */
	private void initHistoryOrFavorite(Map<String, Object> dataInfo) {

		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		FragmentHistoryOrFavorite fragmentHistoryOrFavorite = new FragmentHistoryOrFavorite();
		fragmentHistoryOrFavorite.setParams(dataInfo);

		fragmentTransaction.replace(R.id.container_main, fragmentHistoryOrFavorite);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * 初始化界面--电影详细
	 * 
	 * @param map
	 *            传入参数
	 */
	public void initMovieDetail(Map<String, Object> map, TaskMovieDetail.TaskMovieDetailCallback callBack) {
		// The caller's map is modified in place: if a history row exists with a non-empty
		// KEY_SUBMOVIEID, that id is added to the request. The caller picks the callback, so a
		// fragment can receive the result instead of this activity.
		DAOUHistoryFavorite daouHistory = new DAOUHistoryFavorite();
		Map<String, Object> history = daouHistory.selectHistorySubMovieID(map, DBHelper.getInstance(this));
		if (history != null) {
			if (!CommUtil.isEmptyStr(ParamUtil.getString(history, StaticInfo.KEY_SUBMOVIEID))) {
				ParamUtil.setString(map, StaticInfo.KEY_SUBMOVIEID, ParamUtil.getString(history, StaticInfo.KEY_SUBMOVIEID));
			}
		}
		TaskMovieDetail taskMovieDetail = new TaskMovieDetail(this, map, this);
		taskMovieDetail.setTaskMovieDetailCallback(callBack);
		taskMovieDetail.executeEx();
		// The progress dialog is shown after the task starts and is dismissed by whichever
		// callback the task calls, through the static CustomProgressDialog.dismissDialog.
		CustomProgressDialog.createDialog(this, taskMovieDetail).show();
	}

	@Override
	public void taskMovieDetailCallback_Finish(Map<String, Object> movieDetailData) {
		// Each successful detail load pushes a new detail fragment onto the back stack before
		// closing the dialog.
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		FragmentMovieDetail fragmentMovieDetail = new FragmentMovieDetail();
		fragmentMovieDetail.setParams(movieDetailData);
		fragmentTransaction.replace(R.id.container_main, fragmentMovieDetail);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		CustomProgressDialog.dismissDialog();
	}

	@Override
	public void taskMovieDetailCallback_Cancel() {
		CommUtil.showToast_longtime(this, getResources().getString(R.string.no_more_info));
		CustomProgressDialog.dismissDialog();

	}

	@Override
	public void taskMovieDetailCallback_Error(Map<String, Object> params) {
		CommUtil.showToast_longtime(this, ParamUtil.getErrorMessage(params));
		CustomProgressDialog.dismissDialog();

	}

	/**
	 * 初始化查询界面
	 * 
	 * @param map
	 *            选择参数
	 */
	private int mSearchActionType = 0;

	public void initSearchMovie(Map<String, Object> map) {
		// The caller's map is copied so it is not changed. The four keys set below always
		// overwrite caller values, so a caller can only contribute other keys such as
		// KEY_ACTION_TYPE. For example, a caller's KEY_SEARCH_VALUE becomes "*" and its offset
		// becomes 0.
		Map<String, Object> searchParam = new HashMap<String, Object>();
		if (map != null && map.isEmpty() == false) {
			searchParam.putAll(map);
		}

		ParamUtil.setString(searchParam, StaticInfo.KEY_SEARCH_TYPE, StaticInfo.VALUE_SEARCH_TYPE_ALL);
		ParamUtil.setString(searchParam, StaticInfo.KEY_SEARCH_VALUE, "*");
		ParamUtil.setInt(searchParam, StaticInfo.KEY_SELECTED_LIMIT_OFFSET, 0);
		ParamUtil.setInt(searchParam, StaticInfo.KEY_SELECTED_LIMIT_ROWS, StaticInfo.KEY_PAGE_SIZE);
		// A module's action type (from its search row) is handed to the search page for its later searches.
		mSearchActionType = ParamUtil.getInt(searchParam, StaticInfo.KEY_ACTION_TYPE);
		TaskSearchMovie taskSearchMovie = new TaskSearchMovie(this, searchParam, true);
		taskSearchMovie.setTaskSearchMovieCallback(this);
		taskSearchMovie.executeEx();
		CustomProgressDialog.createDialog(this, taskSearchMovie).show();
	}

	@Override
	public void taskSearchMovieCallback_Finish(Map<String, Object> searchMovieResult, int queriedPageIndex, boolean isFirstLoading) {

		// The page index and isFirstLoading are not used here; every finished search pushes a new
		// FragmentSearch holding the result and the saved action type.
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		FragmentSearch fragmentSearch = new FragmentSearch();
		fragmentSearch.setData(searchMovieResult);
		fragmentSearch.setActionType(mSearchActionType);
		fragmentTransaction.replace(R.id.container_main, fragmentSearch);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		CustomProgressDialog.dismissDialog();
	}

	@Override
	public void taskSearchMovieCallback_Cancel() {
		CommUtil.showToast_longtime(this, getResources().getString(R.string.no_more_info));
		CustomProgressDialog.dismissDialog();

	}

	@Override
	public void taskSearchMovieCallback_Error(Map<String, Object> params) {

		CommUtil.showToast_longtime(this, ParamUtil.getErrorMessage(params));
		CustomProgressDialog.dismissDialog();
	}

	/**
	 * <p>
	 * <b>功能描述：初始化专题界面</b>
	 * </p>
	 * 
	 * @param params
	 */
	public void initSubject(Map<String, Object> params) {
		// The params argument is not passed on; the subject fragment starts with no data from the
		// caller.
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		FragmentSubject fragmentSubject = new FragmentSubject();
		fragmentTransaction.replace(R.id.container_main, fragmentSubject);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}

	/**
	 * <p>
	 * <b>功能描述：专题详细初始化</b>
	 * </p>
	 * 
	 * @param params
	 */
	public void initSubjectDetail(Map<String, Object> params) {
		TaskQuerySubjectDetail taskQuerySubjectDetail = new TaskQuerySubjectDetail(this, params);
		taskQuerySubjectDetail.setTaskQuerySubjectDetailCallback(this);
		taskQuerySubjectDetail.executeEx();
		CustomProgressDialog.createDialog(this, taskQuerySubjectDetail).show();
	}

	@Override
	public void taskQuerySubjectDetailCallback_Finish(Map<String, Object> subjectDetailData) {
		// An empty KEY_TABLE_BMOVIE list is treated like a cancel: it shows the no_more_info
		// toast, and no fragment is pushed.
		if (ParamUtil.getListMapObject(subjectDetailData, StaticInfo.KEY_TABLE_BMOVIE).isEmpty()) {
			CommUtil.showToast_longtime(this, getResources().getString(R.string.no_more_info));
			CustomProgressDialog.dismissDialog();
		} else {
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			FragmentSubjectDetail fragmentSubjectDetail = new FragmentSubjectDetail();
			fragmentSubjectDetail.setSubjectDetailParam(subjectDetailData);
			fragmentTransaction.replace(R.id.container_main, fragmentSubjectDetail);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			CustomProgressDialog.dismissDialog();
		}
	}

	@Override
	public void taskQuerySubjectDetailCallback_Cancel() {
		CommUtil.showToast_longtime(this, getResources().getString(R.string.no_more_info));
		CustomProgressDialog.dismissDialog();
	}

	@Override
	public void taskQuerySubjectDetailCallback_Error(Map<String, Object> params) {
		CommUtil.showToast_longtime(this, ParamUtil.getErrorMessage(params));
		CustomProgressDialog.dismissDialog();
	}

    public ImageFetcher getImageCache() {
        return mMovieImageFetcher;
    }
	/**
	 * 初始化缓存
	 */
	private void initImageCache() {
		// Poster bitmaps are cached on disk under the runtime image path, up to 524288000 bytes
		// (500 x 1024 x 1024, i.e. 500 MiB). The memory cache is set to a 0.1 fraction. Images are
		// requested at 300 by 400, and the loading drawable is shown until each image arrives.
		String cacheMovieImagePath = RunTimeConfig.getRuntimeImageCachePath(this);
		ImageCache.ImageCacheParams movieParam = new ImageCache.ImageCacheParams(cacheMovieImagePath);
		movieParam.diskCacheEnabled = true;
		movieParam.diskCacheSize = 524288000;
		movieParam.setMemCacheSizePercent(0.1f);
		mMovieImageFetcher = new ImageFetcher(this, 300, 400);
		mMovieImageFetcher.setLoadingImage(R.drawable.ic_loading_background);
		mMovieImageFetcher.addImageCache(this.getFragmentManager(), movieParam);

	}
	
	public void startImageCache(boolean diskCacheEnabled){
		if (mMovieImageFetcher != null ){
            // Only cancels the fetcher's pending loading tasks, the same call clearImageCache
            // makes.
            mMovieImageFetcher.clearLoadingTask();
		}
	}
	
	public void clearImageCache(){
		if (mMovieImageFetcher != null ){
            mMovieImageFetcher.clearLoadingTask();
		}
	}

	public void flushImageCache(){
		if (mMovieImageFetcher != null ){
			mMovieImageFetcher.flushCache();
		}
	}

	public void closeImageCache(){
		if (mMovieImageFetcher != null){
			// The order matters: stop running tasks early, then write pending disk data, then
			// close the cache. Nulling the field makes later calls no-ops, and getImageCache
			// returns null from then on.
			mMovieImageFetcher.setExitTasksEarly(true);
			mMovieImageFetcher.flushCache();
			mMovieImageFetcher.closeCache();
			mMovieImageFetcher = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;
		// Only the first event of a key press counts, so a held key's repeats fall to the default
		// handling. Back shows the exit dialog only at a back stack depth of 1 or less; deeper
		// stacks use the default handling. MENU is consumed even when no listener is set.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && (this.getFragmentManager().getBackStackEntryCount() <= 1)) {
			createExitAppDialog();
		} else if ((keyCode == KeyEvent.KEYCODE_MENU) && event.getRepeatCount() == 0) {
            if(fragmentMenuListener!=null){
                fragmentMenuListener.onKeyDown(keyCode,event);
            }
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 创建退出对话框
	 */
	private void createExitAppDialog() {
		// The dialog is shown before its window content is replaced, and the views below are found
		// in that new layout. The logo is read from the KEY_IMAGE_LOGO file under version 0.
		// Cancelable is true, so the back key also closes the dialog.
		final CustomerDialog exitDialog = new CustomerDialog.CustomerBuilder(this).create();
		exitDialog.setCancelable(true);
		exitDialog.show();

		Window window = exitDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog_exit_app_custom);
		String localFName = RunTimeConfig.getLocalFileName(this, StaticInfo.KEY_IMAGE_LOGO, 0);
		BitmapDrawable bitmap = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(localFName));
		window.findViewById(R.id.exit_logo).setBackground(bitmap);

		window.findViewById(R.id.exit_app_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// listen to user's cancel event
		window.findViewById(R.id.exit_app_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exitDialog.dismiss();
			}
		});
	}

	public void checkapkUpdate(){
		// The activity is registered as the update manager's cancel callback before ChkUpdate
		// runs.
		VersionUpdateManager updateManager = new VersionUpdateManager(this);
		updateManager.setmTaskCancelForeUpdateCallback(this);
		updateManager.ChkUpdate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// The play request pops the top fragment whatever the result code.
			case FragmentVideoSource.PLAYOVER:
				// Other request codes reach only the default handling below.
				getFragmentManager().popBackStack();
				break;
			default:
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void TaskCancelForeUpdate_Finish() {
        // Closing the activity here goes through onDestroy, which unbinds the service and closes
        // the image cache.
        finish();
    }

	/**
	 * 跳转画质设置
	 * @param param
	 */
	private void initSetting(Map<String, Object> param){
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		FragmentSetting fragmentSetting = new FragmentSetting();
		fragmentTransaction.replace(R.id.container_main, fragmentSetting);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * 设置标题文字及对应图标
	 */
	public void setTitle(String title,TextView textView,int type){
		// The text is always set. Types other than the eight listed leave the view's existing
		// compound drawables unchanged, because drawableID stays 0.
		textView.setText(title);
		int drawableID = 0;
		switch (type) {
			// 电影
			case StaticInfo.VIEW_ACTION_TYPE_MOVIE:
				drawableID = R.drawable.ic_movie_icon;
				break;
			// 电视剧
			case StaticInfo.VIEW_ACTION_TYPE_TELEPLAY:
				drawableID = R.drawable.ic_teleplay_icon;
				break;
			// 动漫
			case StaticInfo.VIEW_ACTION_TYPE_ANIMATION:
				drawableID = R.drawable.ic_animation_icon;
				break;
			// 综艺
			case StaticInfo.VIEW_ACTION_TYPE_VARIETY:
				drawableID = R.drawable.ic_variety_icon;
				break;
			// 纪录片
			case StaticInfo.VIEW_ACTION_TYPE_NEWSREEL:
				drawableID = R.drawable.ic_documentary_icon;
				break;
			// 教育
			case StaticInfo.VIEW_ACTION_TYPE_PUBLIC_CLASS:
				drawableID = R.drawable.ic_education_icon;
				break;
			// 历史
			case StaticInfo.VIEW_ACTION_TYPE_RECENT_WATCH:
				drawableID = R.drawable.ic_history_icon;
				break;
			// 收藏
			case StaticInfo.VIEW_ACTION_TYPE_FAVORITE:
				drawableID = R.drawable.ic_collect_icon;
				break;
		}
		if(drawableID != 0){
			textView.setCompoundDrawables(getImage(drawableID), null, null, null);
		}
	}

	private Drawable getImage(int drawableID){
		Drawable left = getResources().getDrawable(drawableID);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size; without this the icon would have empty bounds and not appear.
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		return left;
	}
}
