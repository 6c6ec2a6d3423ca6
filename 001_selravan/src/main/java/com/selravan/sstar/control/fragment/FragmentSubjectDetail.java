/*
 * Shows the movies of one subject as a horizontal row of ItemViewMovie tiles, built from the map
 * given to setSubjectDetailParam. That setter must be called before onCreateView, because both the
 * tile list and the background URL are read from that map. Each time the fragment resumes, the
 * main activity's background image is loaded from the subject's background URL, and onDestroyView
 * puts the default drawable back. Clicking a tile stores it in currentItem and opens the movie
 * detail through MainActivity. onResume then refocuses that tile, so returning from the detail
 * lands on the last chosen movie.
 */
package com.selravan.sstar.control.fragment;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selravan.sstar.MainActivity;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.DisplayUtil;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.sstar.util.cache.ImageWorker;
import com.selravan.sstar.view.ItemViewMovie;
import com.selravan.tv.sstar.R;

import java.util.List;
import java.util.Map;

// 专题详情Fragment
public class FragmentSubjectDetail extends Fragment {

	/**
	 * Set by setSubjectDetailParam; holds the movie list and the background URL.
	 */
	private Map<String, Object> subjectDatas;

	private LinearLayout scrollLinearLayout;
	private View rootView;

	/**
	 * The tile that gets focus on resume: the first tile after building, then the last one
	 * clicked.
	 */
	private ItemViewMovie currentItem;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The exact class comparison means only plain ItemViewMovie views open a detail.
			if (v.getClass() == ItemViewMovie.class) {
				currentItem = (ItemViewMovie) v;
				((MainActivity) getActivity()).initMovieDetail(currentItem.getItemInfo(), ((MainActivity) getActivity()));
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The tiles are built only once; later calls return the same row without reading
		// subjectDatas again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_subject_detail, container, false);
			initView(rootView);
		}
		return rootView;
	}

	private void initView(View rootView) {
		scrollLinearLayout = (LinearLayout) rootView.findViewById(R.id.fragment_subject_detail_horizontalscroll);
		createScrollView(scrollLinearLayout);
	}

	@Override
	public void onResume() {
		setBackground(true);
		if (currentItem != null) {
			currentItem.requestFocus();
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		/* 清理imageview缓存资源 */
		((MainActivity) getActivity()).clearImageCache();
		super.onStop();
	}

	/**
	 * 动态创建电影页面
	 */
	private void createScrollView(LinearLayout linearLayout) {
		// 单个Item高度 px
		int height = DisplayUtil.dip2px(getActivity(), 300);
		// 查询该专题下的所有电影
		List<Map<String, Object>> subjectDetails = ParamUtil.getListMapObject(subjectDatas, StaticInfo.KEY_TABLE_BMOVIE);
		// One tile is added per movie map, in list order, each 300dp tall converted to pixels,
		// with a 5dp margin on each side.
		for (Map<String, Object> movieInfo : subjectDetails) {
			ItemViewMovie item = new ItemViewMovie(getActivity());
			item.setItemInfo(((MainActivity) getActivity()).getImageCache(), movieInfo);
			item.setFocusable(true);
			item.setClickable(true);
			int margin = DisplayUtil.dip2px(getActivity(), 5);
			LinearLayout.LayoutParams groupParam = new LinearLayout.LayoutParams(0, height);
			groupParam.setMargins(margin, 0, margin, 0);
			item.setLayoutParams(groupParam);
			item.setOnClickListener(onClickListener);
			item.setBackgroundResource(R.drawable.selector_layer_item_view_movie);
			scrollLinearLayout.addView(item);
		}

		// With no movies the row is empty and currentItem stays null, so onResume requests no
		// focus.
		if (scrollLinearLayout.getChildCount() != 0) {
			currentItem = (ItemViewMovie) scrollLinearLayout.getChildAt(0);
		}
	}

	public void setSubjectDetailParam(Map<String, Object> param) {
		subjectDatas = param;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		setBackground(false);
		super.onDestroyView();
	}

	private void setBackground(boolean isChangeBackground) {
		// Any Throwable during the background change is caught and dropped, so a failed image load
		// leaves the fragment running.
		try {
			if (getActivity() != null) {
				ImageView iv = (ImageView) getActivity().findViewById(R.id.activity_main_background);
				if (isChangeBackground) {
					String imageURL = ParamUtil.getString(subjectDatas, StaticInfo.KEY_BACKGROUND_URL_INFO);
					ImageWorker.PersonalizeImageParam param = new ImageWorker.PersonalizeImageParam(3, imageURL, true);
					// With resizing off, the background is loaded at full size, and the default
					// background drawable is set as its background resource.
					param.mEnabledResizer = false;
					param.mBackgroudResourceID = R.drawable.ic_background;
					((MainActivity) getActivity()).getImageCache().loadImage(param, iv);
				} else {
					// Decodes the default background from resources, so the subject's image does
					// not stay after the view is gone.
					iv.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_background)));
				}
			}
		} catch (Throwable te) {
		}
	}
}
