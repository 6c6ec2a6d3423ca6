/*
 * Shows one title's details in an Android fragment, with play, favorite and episode-select buttons
 * and a row of related titles. setParams must run before the fragment resumes. onResume then binds
 * the views through init, focuses the play button and picks its label from watch history through
 * setPlayInfo. A play request fetches a video source through TaskGetVideoSource behind a progress
 * dialog, and on success puts FragmentVideoSource in the main container on the back stack.
 * Clicking a related title asks MainActivity to load that title's details, and the callback reuses
 * this fragment by running setParams and init again.
 */
package com.selravan.sstar.control.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selravan.sstar.MainActivity;
import com.selravan.sstar.control.interfaces.TaskClickToPlay;
import com.selravan.sstar.control.interfaces.TaskGetVideoSourceCallback;
import com.selravan.sstar.control.task.TaskGetVideoSource;
import com.selravan.sstar.control.task.TaskMovieDetail;
import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.model.dao.DAOUHistoryFavorite;
import com.selravan.sstar.util.CommUtil;
import com.selravan.sstar.util.DisplayUtil;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.sstar.view.CustomProgressDialog;
import com.selravan.sstar.view.ItemViewMovie;
import com.selravan.sstar.view.PopupWindowMovieSelect;
import com.selravan.tv.sstar.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentMovieDetail extends Fragment implements TaskClickToPlay {

	/**
	 * Related titles from the params map; each becomes an ItemViewMovie in the bottom row, except
	 * the one whose movie ID matches the current title.
	 */
	private List<Map<String, Object>> relatedMovies;
	/**
	 * Data of the current title; setPlayInfo may merge a history row into it, so later plays start
	 * from the last watched episode.
	 */
	private Map<String, Object> movieInfo;
	/**
	 * Kept as a field so onResume and the detail callback can focus it and setPlayInfo can relabel
	 * it.
	 */
	private Button b_play;
	/**
	 * Tracks whether the current title is in the favorites table; init sets it, and favoriteClick
	 * flips it only after a successful insert or delete.
	 */
	private boolean hasFavorite = false;
	private DAOUHistoryFavorite daoHistoryFavorite;
	/**
	 * Episode order flag passed to PopupWindowMovieSelect and updated from the popup's orderType
	 * whenever it reports a choice.
	 */
	private boolean defaultOrder = false;

	/**
	 * Replaces both the title and the related list from a detail map; it runs before first display
	 * and again from the detail callback.
	 */
	public void setParams(Map<String, Object> map) {
		this.relatedMovies = ParamUtil.getListMapObject(map,
				StaticInfo.KEY_POPULAR_INFO);
		this.movieInfo = ParamUtil.getMapObject(map,
				StaticInfo.KEY_MOVIE);
		String childrenUpdateTo = ParamUtil.getString(movieInfo, StaticInfo.KEY_CHILDREN_UPDATED_TO);
		// A non-empty children-updated-to value sets defaultOrder to true; an empty value leaves
		// the flag as it was.
		if(!"".equals(childrenUpdateTo)){
			this.defaultOrder = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate, so it exists by the time onResume calls init.
		daoHistoryFavorite = new DAOUHistoryFavorite();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Views are not bound here; init runs from onResume, so coming back from the back stack
		// refreshes the labels and the favorite state.
		View view = inflater.inflate(R.layout.fragment_movie_detail, container,
				false);

		return view;
	}

	/**
	 * Fills the text fields, wires the three buttons to the shared listener, reads the favorite
	 * state from the database and rebuilds the related row; it runs on every resume and after
	 * every detail reload.
	 */
	private void init(View view) {
		TextView tx_movieName = (TextView) view
				.findViewById(R.id.fragment_movie_detail_movieName);
		TextView tx_actor = (TextView) view
				.findViewById(R.id.fragment_movie_detail_actor);
		TextView tx_area = (TextView) view
				.findViewById(R.id.fragment_movie_detail_area);
		TextView tx_director = (TextView) view
				.findViewById(R.id.fragment_movie_detail_director);
		TextView tx_layout = (TextView) view
				.findViewById(R.id.fragment_movie_detail_layout);
		TextView tx_rate = (TextView) view
				.findViewById(R.id.fragment_movie_detail_popular);
		TextView tx_type = (TextView) view
				.findViewById(R.id.fragment_movie_detail_type);
		TextView tx_year = (TextView) view
				.findViewById(R.id.fragment_movie_detail_year);
		ItemViewMovie movieTitleItem = (ItemViewMovie) view
				.findViewById(R.id.fragment_movie_detail_item_view);
		movieTitleItem.setItemInfo(((MainActivity) getActivity())
				.getImageCache(), movieInfo);
		b_play = (Button) view.findViewById(R.id.fragment_movie_detail_play);
		Button b_select = (Button) view
				.findViewById(R.id.fragment_movie_detail_select);
		Button b_favorite = (Button) view
				.findViewById(R.id.fragment_movie_detail_favorite);
		tx_movieName.setText(ParamUtil.getString(
				movieInfo, StaticInfo.KEY_NAME));
		int categoryMenuType = ParamUtil.getInt(movieInfo,
				StaticInfo.KEY_CATEGORY_MENU_TYPE);
		// The prefix before the actor names depends on the category, so a variety title gets the
		// variety label.
		tx_actor.setText(getActorInfo(categoryMenuType)
				+ ParamUtil.getString(movieInfo,
						StaticInfo.KEY_ACTOR));
		tx_area.setText(ParamUtil.getString(
				movieInfo, StaticInfo.KEY_AREA));
		tx_director.setText(ParamUtil.getString(
				movieInfo, StaticInfo.KEY_DIRECTOR));
		tx_layout
				.setText(getActivity().getResources().getString(
						R.string.fragment_movie_detail_layout)
						+ ParamUtil.getString(movieInfo,
								StaticInfo.KEY_LAYOUT));
		tx_rate.setText(ParamUtil.getString(
				movieInfo, StaticInfo.KEY_RATE));
		tx_type.setText(ParamUtil.getString(
				movieInfo, StaticInfo.KEY_TYPE));
		tx_year.setText(ParamUtil.getString(
				movieInfo, StaticInfo.KEY_YEAR));
		b_favorite.setOnClickListener(onClickListener);
		b_play.setOnClickListener(onClickListener);
		b_select.setOnClickListener(onClickListener);
		// Read on every init, so a favorite change made elsewhere shows once the fragment resumes.
		hasFavorite = daoHistoryFavorite.hasFavorite(
				DBHelper.getInstance(getActivity()), movieInfo);
		if (hasFavorite) {
			b_favorite.setText(getResources().getString(
					R.string.favoriteinalready));
			b_favorite
					.setBackgroundResource(R.drawable.selector_alreadyfavourite);
		} else {
			b_favorite.setText(getResources()
					.getString(R.string.favoritein));
			b_favorite
					.setBackgroundResource(R.drawable.selector_notfavourite);
		}
		// The movie category never shows the episode picker. setPlayInfo also skips watch history
		// for it.
		if(StaticInfo.VIEW_ACTION_TYPE_MOVIE == ParamUtil.getInt(movieInfo,
				StaticInfo.KEY_CATEGORY_MENU_TYPE)){
			b_select.setVisibility(View.GONE);
		}else{
			b_select.setVisibility(View.VISIBLE);
		}
		createRelatedMovieItems(view);
	}

	/**
	 * Maps the category to the label shown before the actor list; any category not listed,
	 * including the movie type, gets the default label.
	 */
	private String getActorInfo(int categoryMenuType) {
		String returnStr = "";
		switch (categoryMenuType) {
		case StaticInfo.VIEW_ACTION_TYPE_VARIETY:
			returnStr = getActivity().getResources().getString(
					R.string.fragment_movie_detail_actor_variety);
			break;
		case StaticInfo.VIEW_ACTION_TYPE_ANIMATION:
			returnStr = getActivity().getResources().getString(
					R.string.fragment_movie_detail_actor_animation);
			break;
		case StaticInfo.VIEW_ACTION_TYPE_PUBLIC_CLASS:
			returnStr = getActivity().getResources().getString(
					R.string.fragment_movie_detail_actor_class);
			break;
		// Shares the same label as public classes.
		case StaticInfo.VIEW_ACTION_TYP_PUBLIC_EDUCATION:
			returnStr = getActivity().getResources().getString(
					R.string.fragment_movie_detail_actor_class);
			break;
		default:
			returnStr = getActivity().getResources().getString(
					R.string.fragment_movie_detail_actor_default);
			break;
		}
		return returnStr;
	}

	/**
	 * Shared by the play, favorite and select buttons and by every related-title item.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Related items have no fixed ID, so they are matched by exact class before the ID
			// switch.
			if (v.getClass() == ItemViewMovie.class) {
				((MainActivity) getActivity()).initMovieDetail(
						((ItemViewMovie) v).getItemInfo(),
						taskMovieDetailCallback);
				return;
			}
			switch (v.getId()) {
			case R.id.fragment_movie_detail_play:
				// Play sends a copy because videosource removes the layout key and may add an ID
				// key, which would otherwise change movieInfo.
				Map<String, Object> tmp = new HashMap<String, Object>();
				tmp.putAll(movieInfo);
				clickToPlayVideo(tmp);
				break;
			case R.id.fragment_movie_detail_favorite:
				favoriteClick(v);
				break;
			case R.id.fragment_movie_detail_select:
				PopupWindowMovieSelect popupWindowMovieSelect = new PopupWindowMovieSelect(
						getActivity(), FragmentMovieDetail.this.movieInfo, FragmentMovieDetail.this.defaultOrder);
				popupWindowMovieSelect.setCallback(popWindowCallback);
				// The popup is anchored to the activity's background view at bottom center.
				popupWindowMovieSelect.showAtLocation((View) getActivity()
						.findViewById(R.id.activity_main_background),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			default:
				break;
			}
		}

	};
	/**
	 * The order is saved even when no item map comes back, so the chosen order persists without
	 * starting playback.
	 */
	private PopupWindowMovieSelect.popupWindowClick popWindowCallback = new PopupWindowMovieSelect.popupWindowClick() {

		@Override
		public void itemClick(Map<String, Object> map, boolean orderType) {
			FragmentMovieDetail.this.defaultOrder = orderType;
			if (map != null) {
				clickToPlayVideo(map);
			}
		}
	};

	/**
	 * The button and hasFavorite change only when the database call reports success; on failure
	 * only a toast appears.
	 */
	private void favoriteClick(View v) {
		if (hasFavorite) {
			boolean deleted = daoHistoryFavorite.delete(
					StaticInfo.KEY_TABLE_UFAVORITE, movieInfo,
					DBHelper.getInstance(getActivity()));
			if (deleted) {
				((Button) v).setText(R.string.favoritein);
				((Button) v).setBackgroundResource(R.drawable.selector_notfavourite);
				CommUtil.showToast_shorttime(getActivity(),
						R.string.deletefaovritesuccess);
				hasFavorite = false;
			} else {
				CommUtil.showToast_shorttime(getActivity(),
						R.string.deletefaovritefail);
			}
		} else {
			boolean inserted = daoHistoryFavorite.insertFavorite(movieInfo,
					DBHelper.getInstance(getActivity()));
			if (inserted) {
				((Button) v).setText(R.string.favoriteinalready);
				((Button) v)
						.setBackgroundResource(R.drawable.selector_alreadyfavourite);
				CommUtil.showToast_shorttime(getActivity(),
						R.string.faovritesuccess);
				hasFavorite = true;
			} else {
				CommUtil.showToast_shorttime(getActivity(),
						R.string.faovritefail);
			}
		}
	}

	/**
	 * Rebuilds the horizontal row of related titles each time init runs.
	 */
	private void createRelatedMovieItems(View rootView) {
		LinearLayout linearLayout = (LinearLayout) rootView
				.findViewById(R.id.fragment_movie_detail_linearLayout);
		// Clears old items so repeated init calls do not stack duplicates.
		if (linearLayout.getChildCount() != 0) {
			linearLayout.removeAllViewsInLayout();
		}
		int margins = DisplayUtil.dip2px(getActivity(), 5.0f);
		// One params object is shared by all items, with 5 dp margins on the left, right and
		// bottom converted to pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(margins, 0, margins, margins);
		// Each item gets the shared listener, so clicking one loads that title into this same
		// fragment through MainActivity.initMovieDetail.
		for (Map<String, Object> relatedMovie : relatedMovies) {
			// skip the movie currently shown
			if (ParamUtil.getString(movieInfo,
					StaticInfo.KEY_MOVIEID).equals(
					ParamUtil.getString(relatedMovie,
							StaticInfo.KEY_MOVIEID))) {
				continue;
			}
			ItemViewMovie itemViewMovie = new ItemViewMovie(getActivity());
			itemViewMovie.setItemInfo(((MainActivity) getActivity())
					.getImageCache(), relatedMovie);
			itemViewMovie.setFocusable(true);
			itemViewMovie.setLayoutParams(params);
			itemViewMovie.setOnClickListener(onClickListener);
			itemViewMovie
					.setBackgroundResource(R.drawable.selector_layer_item_view_movie);
			linearLayout.addView(itemViewMovie);
		}
	}

	@Override
	public void onResume() {
		// getView is available here because onCreateView has already returned the inflated layout.
		init(getView());
		b_play.requestFocus();
		setPlayInfo();
		super.onResume();
	}

	/**
	 * For non-movie categories the label is the last watched episode from history, else the
	 * title's own label, else the plain play text; the movie category always uses the plain text.
	 */
	private void setPlayInfo() {
		if (ParamUtil.getInt(movieInfo,
				StaticInfo.KEY_CATEGORY_MENU_TYPE) != StaticInfo.VIEW_ACTION_TYPE_MOVIE) {
			Map<String, Object> map = daoHistoryFavorite
					.selectHistorySubMovieID(movieInfo,
							DBHelper.getInstance(getActivity()));
			if (!map.isEmpty()
					&& !CommUtil.isEmptyStr(ParamUtil.getString(map,
							StaticInfo.KEY_LABEL))) {
				b_play.setText(ParamUtil.getString(map,
						StaticInfo.KEY_LABEL));
				// Merging the history row into movieInfo makes the play button continue from that
				// episode, since play copies movieInfo.
				movieInfo.putAll(map);
			} else if (!CommUtil.isEmptyStr(ParamUtil.getString(movieInfo,
					StaticInfo.KEY_LABEL))) {
				b_play.setText(ParamUtil.getString(movieInfo,
						StaticInfo.KEY_LABEL));
			} else {
				b_play.setText(getActivity().getResources().getString(
						R.string.fragment_movie_detail_play));
			}
		} else {
			b_play.setText(getActivity().getResources().getString(
					R.string.fragment_movie_detail_play));
		}
	}
	
	@Override
	public void clickToPlayVideo(Map<String, Object> paramMap) {
		((MainActivity) getActivity()).getImageCache();
		videosource(paramMap);
	}

	/**
	 * Prepares the request map, runs TaskGetVideoSource behind a progress dialog, and opens
	 * FragmentVideoSource with the result.
	 */
	public void videosource(Map<String, Object> mp) {
		if (mp.containsKey(StaticInfo.KEY_LAYOUT)){
			mp.remove(StaticInfo.KEY_LAYOUT);
		}
		// Falls back to the sub-movie ID as KEY_ID, so an episode map from the popup can still be
		// requested.
		if (!mp.containsKey(StaticInfo.KEY_ID)){
			ParamUtil.setString(mp, StaticInfo.KEY_ID, ParamUtil.getString(mp, StaticInfo.KEY_SUBMOVIEID));
		}
		final TaskGetVideoSource taskGetVideoSource = new TaskGetVideoSource(getActivity(),mp);
		CustomProgressDialog.createDialog(getActivity(), taskGetVideoSource).show();
		
		// The callback is set before executeEx, so it is in place before the task starts.
		taskGetVideoSource.setTaskGetVideoSourceCallback(new TaskGetVideoSourceCallback(){
			@Override
			public void TaskGetVideoSource_Finish(Map<String, Object> mapfromback) {
				CustomProgressDialog.dismissDialog();
				FragmentManager fm = getFragmentManager();  
				FragmentTransaction ft = fm.beginTransaction(); 
				FragmentVideoSource viewSource = new FragmentVideoSource();
				viewSource.setMapfromback(mapfromback);
				// Added to the back stack, so pressing back returns here and onResume runs init
				// again.
				ft.replace(R.id.container_main, viewSource);
				ft.addToBackStack(null);
				ft.commit();
			}

			@Override
			public void TaskGetVideoSource_Cancel() {
				CustomProgressDialog.dismissDialog();
				CommUtil.showToast_shorttime(getActivity(), R.string.cannotfindvideosource);
			}

			@Override
			public void TaskGetVideoError_Finish() {
				CustomProgressDialog.dismissDialog();
				CommUtil.showToast_shorttime(getActivity(), R.string.cannotfindvideosource);
			}
			
		});
		taskGetVideoSource.executeEx();
	}

	/**
	 * Handles loading a clicked related title; on success it swaps in the new data and rebuilds
	 * the screen without creating a new fragment.
	 */
	private TaskMovieDetail.TaskMovieDetailCallback taskMovieDetailCallback = new TaskMovieDetail.TaskMovieDetailCallback() {

		@Override
		public void taskMovieDetailCallback_Finish(
				Map<String, Object> movieDetailData) {
			// Reset before init queries the database for the new title.
			hasFavorite = false;
			setParams(movieDetailData);
			init(getView());
			setPlayInfo();
			b_play.requestFocus();
			CustomProgressDialog.dismissDialog();
		}

		@Override
		public void taskMovieDetailCallback_Cancel() {
			CustomProgressDialog.dismissDialog();
		}

		@Override
		public void taskMovieDetailCallback_Error(Map<String, Object> params) {
			CommUtil.showToast_longtime(getActivity(), ParamUtil.getErrorMessage(params));
			CustomProgressDialog.dismissDialog();
		}
	};

	/**
	 * Clears MainActivity's image cache whenever the fragment stops, including when
	 * FragmentVideoSource replaces it.
	 */
	@Override
	public void onStop() {
		((MainActivity) getActivity()).clearImageCache();
		super.onStop();
	}
}
