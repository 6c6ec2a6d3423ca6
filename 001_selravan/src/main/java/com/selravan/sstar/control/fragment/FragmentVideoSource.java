/*
 * Lists the playable sources of one movie as VideoSourceItemView rows and starts PlayActivity for
 * the chosen one. setMapfromback stores the incoming map and pulls its KEY_RES_PLAYSOURCELS list
 * into mls, the list the rows are built from. The whole map is saved as JSON and parsed back on
 * re-creation. onCreateView picks the row that gets initial focus by matching each source against
 * the watch history record and the preferred definition read from RunTimeConfig. Each row calls
 * play(), which passes the source as JSON to PlayActivity.
 */
package com.selravan.sstar.control.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selravan.sstar.PlayActivity;
import com.selravan.sstar.control.interfaces.TaskStartPlayCallback;
import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.RunTimeConfig;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.model.dao.DAOUHistoryFavorite;
import com.selravan.sstar.util.JsonBeanConverter;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.sstar.view.VideoSourceItemView;
import com.selravan.tv.sstar.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentVideoSource extends Fragment implements TaskStartPlayCallback {

	/**
	 * This must be called before onCreateView, which reads mls without a null check; onCreate
	 * restores it when the system rebuilds the fragment.
	 */
	public void setMapfromback(Map<String, Object> mapfromback) {
		this.mapfromback = mapfromback;
		// mls is what onCreateView iterates; getMls and setMls expose it directly.
		List<Map<String, Object>> ls = ParamUtil.getListMapObject(mapfromback, StaticInfo.KEY_RES_PLAYSOURCELS);
		setMls(ls);
	}

	LinearLayout mVideolist = null;
	List<Map<String, Object>> mls = null;

	// 启动播放页面的请求码
	public static final int PLAYOVER = 5555;

	public List<Map<String, Object>> getMls() {
		return mls;
	}

	public void setMls(List<Map<String, Object>> ls) {
		this.mls = ls;
	}

	Map<String, Object> mapfromback = null;

	Context mContext = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebuilt by the system (its activity recreated), the fragment gets its sources back from
		// the saved state, as setMapfromback gave them.
		if (savedInstanceState != null && mapfromback == null) {
			setMapfromback(JsonBeanConverter.JsonStringToMap(savedInstanceState.getString(StaticInfo.KEY_RES_PLAYSOURCELS)));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The whole map is saved, not only the list, so onCreate can rebuild both fields through
		// setMapfromback.
		outState.putString(StaticInfo.KEY_RES_PLAYSOURCELS, JsonBeanConverter.MapToJsonString(mapfromback));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View root = inflater.inflate(R.layout.fragment_video_source_list, container, false);
		mContext = getActivity();

		mVideolist = (LinearLayout) root.findViewById(R.id.video_source_list_videolist);
		int preferredDefinitionIndex = -1;
		int foundlinkfromidindex = -1;
		int historyMatchIndex = -1;
		boolean foundPreferredDefinition = false;
		boolean foundlinkfromid = false;
		boolean foundHistoryMatch = false;
		// -100 marks "no preferred definition configured"; otherwise the stored config string is
		// parsed as an int.
		int defaultDefition = -100;
		if (RunTimeConfig.readConfig(getActivity(), StaticInfo.KEY_DEFINITION) != null)
			defaultDefition = Integer.parseInt(RunTimeConfig.readConfig(getActivity(), StaticInfo.KEY_DEFINITION));
		// Both history values stay -100 unless a history record is found.
		int hisDefition = -100;
		int hislinkfromid = -100;
		// 从查看历史中读取存储有没有记录
		if (mls.size() > 0) {
			DAOUHistoryFavorite uhdao = new DAOUHistoryFavorite();
			// The history lookup uses only the first source's movie and sub-movie IDs.
			Map<String, Object> nowmap1 = mls.get(0);
			Map<String, Object> querymap = new HashMap<String, Object>();
			ParamUtil.setString(querymap, StaticInfo.KEY_MOVIEID, ParamUtil.getString(nowmap1, StaticInfo.KEY_MOVIEID));
			ParamUtil.setString(querymap, StaticInfo.KEY_SUBMOVIEID, ParamUtil.getString(nowmap1, StaticInfo.KEY_SUBMOVIEID));
			Map<String, Object> hiss = uhdao.selectHistoryByMovieID(DBHelper.getInstance(mContext), querymap);
			// An empty result means no history, so both history matches below are skipped.
			if (!(hiss.isEmpty())) {
				hislinkfromid = ParamUtil.getInt(hiss, StaticInfo.KEY_LINKFROMID);
				hisDefition = ParamUtil.getInt(hiss, StaticInfo.KEY_PLAYDEFINITION);
			}
		}

		for (int i = 0; i < mls.size(); i++) {
			Map<String, Object> nowmap = mls.get(i);
			// The first row is marked 1 and the last row 2; middle rows get no mark. With three
			// sources the marks are 1, none, 2. With a single source only the mark 1 is set,
			// because the first branch wins.
			if (i == 0) {
				ParamUtil.setInt(nowmap, StaticInfo.KEY_VIDEOLS_INDEX, 1);
			} else if (mls.size() == i + 1) {
				ParamUtil.setInt(nowmap, StaticInfo.KEY_VIDEOLS_INDEX, 2);
			}

			// 根据偏好设置的清晰度定位焦点
			if (defaultDefition != -100) {
				int nowDefition = ParamUtil.getInt(mls.get(i), StaticInfo.KEY_DEFINITION);
				if (!foundPreferredDefinition) {
					if (nowDefition == defaultDefition) {
						foundPreferredDefinition = true;
						preferredDefinitionIndex = i;
					}
				}
			}
			// 记录第一次根据历史linkfromid找到的链接
			if (hisDefition != -100) {
				int nowlinkfromid = ParamUtil.getInt(mls.get(i), StaticInfo.KEY_LINKFROMID);
				if (!foundlinkfromid) {
					if (nowlinkfromid == hislinkfromid) {
						foundlinkfromid = true;
						foundlinkfromidindex = i;
					}
				}
			}
			// 记录历史linkfromid与清晰度都相同的链接
			if (hisDefition != -100) {
				int nowlinkfromid = ParamUtil.getInt(mls.get(i), StaticInfo.KEY_LINKFROMID);
				if (nowlinkfromid == hislinkfromid) {
					int nowDefition = ParamUtil.getInt(mls.get(i), StaticInfo.KEY_DEFINITION);
					if (!foundHistoryMatch) {
						if (nowDefition == hisDefition) {
							foundHistoryMatch = true;
							historyMatchIndex = i;
						}
					}
				}
			}
			// Rows are added in mls order, so a child index equals a list index, and the indices
			// found above can be passed to getChildAt.
			VideoSourceItemView videoitem = new VideoSourceItemView(mContext, nowmap);
			videoitem.setPlaycallback(this);
			this.mVideolist.addView(videoitem);
		}
		// 焦点优先级
		// 1.历史记录中linkfromid与清晰度都相同的链接
		// 2.历史记录中linkfromid相同的链接
		// 3.偏好设置清晰度相同的链接
		// 4.都没找到时默认为第一个
		if (foundHistoryMatch) {
			if (mls.size() > 0) {
				this.mVideolist.getChildAt(historyMatchIndex).requestFocus();
			}
		} else if (foundlinkfromid) {
			if (mls.size() > 0) {
				this.mVideolist.getChildAt(foundlinkfromidindex).requestFocus();
			}
		} else if (foundPreferredDefinition) {
			if (mls.size() > 0) {
				this.mVideolist.getChildAt(preferredDefinitionIndex).requestFocus();
			}
		} else {// 如果defaultDefition==-100就和没找到的时候处理一样了
			// With no sources no row exists, and no focus is requested.
			if (mls.size() > 0) {
				this.mVideolist.getChildAt(0).requestFocus();
			}
		}

		return root;
	}

	@Override
	public void play(Map<String, Object> item) {
		Intent intent = new Intent();
		intent.setClass(mContext, PlayActivity.class);
		// The chosen source map travels as a JSON string under KEY_TRANSFERITEMSTR.
		String jsonmap = JsonBeanConverter.MapToJsonString(item);
		intent.putExtra(StaticInfo.KEY_TRANSFERITEMSTR, jsonmap);
		// Started from the activity, so the PLAYOVER result is delivered to the activity's
		// onActivityResult, not to this fragment's.
		getActivity().startActivityForResult(intent, PLAYOVER);
	}

}
