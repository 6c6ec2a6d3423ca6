/*
 * Shows a bottom popup over an Activity with three scrolling columns (episode, definition and
 * screen size) plus a favorite toggle button, and each column is drawn as an up/mid/down triple of
 * labels. Construction inflates the layout, wires the remote-key listeners and starts an episode
 * query. That query's finish handler builds the episode column and then starts the source query,
 * which fills the definition column and sets mInitFlg. D-pad moves change only the highlighted
 * entry. Episode and definition choices are committed through 2-second Timer tasks that post to
 * mhandler, so only the last move in a burst reaches the reload or the TaskPlayMenuCallback, while
 * screen-size moves call back at once. A separate 5-second Timer, restarted on show and on key
 * events, dismisses the popup when idle, and reflesh points the menu at another episode once init
 * is done.
 */
package com.selravan.sstar.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selravan.sstar.control.interfaces.TaskGetAllEpisodeCallback;
import com.selravan.sstar.control.interfaces.TaskGetVideoSourceCallback;
import com.selravan.sstar.control.interfaces.TaskPlayMenuCallback;
import com.selravan.sstar.control.task.TaskGetAllepisode;
import com.selravan.sstar.control.task.TaskGetVideoSource;
import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.RunTimeConfig;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.model.dao.DAOUHistoryFavorite;
import com.selravan.sstar.util.CommUtil;
import com.selravan.sstar.util.DisplayUtil;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.tv.sstar.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A PopupWindow holding the selection state of the three columns; each index field is a position
 * in a list padded at both ends, and each column's labels are recomputed from the index and its
 * two neighbours.
 */
public class VideoPalyMenu extends PopupWindow {

	/**
	 * Up, middle and down labels of the episode column; key listeners are attached to the middle
	 * views only.
	 */
	TextView mUp_episode = null;
	TextView mMid_episode = null;
	TextView mDown_episode = null;

	TextView mUp_definition = null;
	TextView mMid_definition = null;
	TextView mDown_definition = null;

	TextView mUp_size = null;
	TextView mMid_size = null;
	TextView mDown_size = null;

	/**
	 * Net count of episode moves since the last commit: goup subtracts one and godown adds one, so
	 * down-down-up inside one timer window leaves 1 and triggers a reload, while down-up leaves 0
	 * and the handler skips it.
	 */
	public int stepEpi = 0;
	/**
	 * The same net count for definition moves; the handler resets it to 0 when it commits.
	 */
	public int stepDefini = 0;

	Map<String, Object> mParamMap = null;
	/**
	 * These stay -1 until the episode and source queries finish; afterwards they must keep an
	 * entry on each side, since every label rebuild reads index-1 and index+1.
	 */
	public int mCurrentEpisodeIndex = -1;
	public int mCurrentDefinitionIndex = -1;
	public int mCurrentSizeIndex = -1;
	/**
	 * Episode entries from the episode task; their KEY_LABEL values feed the column and their
	 * KEY_SUBMOVIEID values let reflesh find an episode.
	 */
	List<Map<String, Object>> mEpisodelist = null;
	/**
	 * Source entries with a padding map added at each end by addheadtail.
	 */
	List<Map<String, Object>> mDefinitonlist = null;
	/**
	 * Screen-size choices built in initContentView; the same blank map object sits at the first
	 * and the last position.
	 */
	List<Map<String, Object>> screensizes = null;
	Up_mid_down mUp_mid_down_Episode = null;
	Up_mid_down mUp_mid_down_Definition = null;
	Up_mid_down mUp_mid_down_screensize = null;
	Button mActivity_play_menu_favirate = null;
	/**
	 * Copy of the constructor's movie map, made with putAll so that replacing entries in the
	 * caller's map does not change it; it supplies the menu type and the data for inserting a
	 * favorite.
	 */
	public Map<String, Object> mMovieInfomap = new HashMap<String, Object>();
	/**
	 * Set by any cancelled or failed task and read through ismIsError.
	 */
	boolean mIsError = false;

	/**
	 * Becomes true only when the first source query in videosource finishes; until then reflesh
	 * returns at once, because the lists and holders it reads are not built yet.
	 */
	public boolean mInitFlg = false;

	/**
	 * Weak reference so the popup does not keep the Activity alive; each use calls get() at that
	 * point.
	 */
	private WeakReference<Activity> mActivity;

	public TaskPlayMenuCallback mTaskPlayMenuCallback = null;

	public void setmTaskPlayMenuCallback(
			TaskPlayMenuCallback mTaskPlayMenuCallback) {
		this.mTaskPlayMenuCallback = mTaskPlayMenuCallback;
	}

	public boolean ismIsError() {
		return mIsError;
	}

	public void setmIsError(boolean mIsError) {
		this.mIsError = mIsError;
	}

	/**
	 * Keeps param by reference and copies movieInfomap, then sizes the popup to full width and 130
	 * dip high. It is made focusable so its views receive key events, and initContentView starts
	 * the data loads.
	 */
	public VideoPalyMenu(Activity context, Map<String, Object> param,
			Map<String, Object> movieInfomap) {
		mActivity = new WeakReference<Activity>(context);
		mParamMap = param;
		mMovieInfomap.putAll(movieInfomap);
		View contentView = LayoutInflater.from(mActivity.get()).inflate(
				R.layout.activity_play_menu, null);
		this.setContentView(contentView);
		this.setHeight(DisplayUtil.dip2px(mActivity.get(), 130.0F));
		this.setWidth(android.view.ViewGroup.LayoutParams.FILL_PARENT);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.playmenushow);

		initContentView(contentView);
	}

	/**
	 * Always anchors at the bottom edge with no offset, and starts the 5-second idle dismissal
	 * from the moment the popup appears.
	 */
	public void showAtLocation(View mMenuview) {
		this.showAtLocation(mMenuview, Gravity.BOTTOM, 0, 0);
		startTimerMenu();
	}

	/**
	 * Finds the views, sets the favorite button from the database, installs the key listeners,
	 * starts the episode query and builds the screen-size column. The episode and definition
	 * columns fill in later from task callbacks, so their holders stay null meanwhile and the
	 * listeners check for that.
	 */
	public void initContentView(View sub_view) {

		mUp_episode = (TextView) sub_view.findViewById(R.id.up_episode);
		mMid_episode = (TextView) sub_view.findViewById(R.id.mid_episode);
		mDown_episode = (TextView) sub_view.findViewById(R.id.down_episode);

		mUp_definition = (TextView) sub_view.findViewById(R.id.up_definition);
		mMid_definition = (TextView) sub_view.findViewById(R.id.mid_definition);
		mDown_definition = (TextView) sub_view
				.findViewById(R.id.down_definition);

		mUp_size = (TextView) sub_view.findViewById(R.id.up_size);
		mMid_size = (TextView) sub_view.findViewById(R.id.mid_size);
		mDown_size = (TextView) sub_view.findViewById(R.id.down_size);

		mUp_episode0 = (TextView) sub_view.findViewById(R.id.up_episode0);
		mActivity_play_menu_favirate = (Button) sub_view
				.findViewById(R.id.activity_play_menu_favirate);
		
		// The favorite state is read once here using mParamMap; after that, the click handler
		// keeps mHasFavorite in step with each successful insert or delete.
		mDaoUFavorite = new DAOUHistoryFavorite();
		mHasFavorite = mDaoUFavorite.hasFavorite(
				DBHelper.getInstance(mActivity.get()), mParamMap);
		if (mHasFavorite) {
			mActivity_play_menu_favirate.setText(R.string.favoriteinalready);
			mActivity_play_menu_favirate
					.setBackgroundResource(R.drawable.selector_alreadyfavourite);
		}

		mActivity_play_menu_favirate
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Delete keys on mParamMap, while insert uses mMovieInfomap. The text,
						// background and flag change only when the database call reports success;
						// on failure a toast is shown and the state stays as it was.
						if (mHasFavorite) {
							boolean deleted = mDaoUFavorite
									.delete(StaticInfo.KEY_TABLE_UFAVORITE,
											mParamMap,
											DBHelper.getInstance(mActivity
													.get()));
							if (deleted) {
								mActivity_play_menu_favirate
										.setText(R.string.favoritein);
								mActivity_play_menu_favirate
										.setBackgroundResource(R.drawable.selector_notfavourite);
								CommUtil.showToast_longtime(mActivity.get(),
										R.string.deletefaovritesuccess);
								mHasFavorite = false;
							} else {
								CommUtil.showToast_longtime(mActivity.get(),
										R.string.deletefaovritefail);
							}
						} else {
							boolean inserted = insertFavorite();
							if (inserted) {
								mActivity_play_menu_favirate
										.setText(R.string.favoriteinalready);
								mActivity_play_menu_favirate
										.setBackgroundResource(R.drawable.selector_alreadyfavourite);
								CommUtil.showToast_longtime(mActivity.get(),
										R.string.faovritesuccess);
								mHasFavorite = true;
							} else {
								CommUtil.showToast_longtime(mActivity.get(),
										R.string.faovritefail);
							}
						}
					}
				});

		// Consumes the three volume keys while the popup shows, so they do not act through the
		// focused button; every other key is left unhandled.
		mActivity_play_menu_favirate.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && isShowing())
						|| (keyCode == KeyEvent.KEYCODE_VOLUME_UP && isShowing())
						|| (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE && isShowing()))
					return true;
				return false;
			}
		});

		// Episode column keys. Volume keys are consumed. On key release, down or up moves one
		// entry when the neighbour label is not the empty string, then redraws and restarts the
		// 2-second commit timer, while MENU or BACK dismisses the popup.
		mMid_episode.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && isShowing())
						|| (keyCode == KeyEvent.KEYCODE_VOLUME_UP && isShowing())
						|| (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE && isShowing()))
					return true;

				if (KeyEvent.ACTION_UP == event.getAction()) {
					// Null until the episode query finishes, so early keys pass through unhandled.
					if (mUp_mid_down_Episode == null)
						return false;

					if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						if (!"".equals(mUp_mid_down_Episode.getDown())) {
							godown();
							showEpisode();
							// Restarting cancels the previous pending commit, so a burst of moves
							// is committed once, 2 seconds after the last one.
							startTimer();
						}
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						if (!"".equals(mUp_mid_down_Episode.getUp())) {
							goup();
							showEpisode();
							startTimer();
						}
					} else if ((keyCode == KeyEvent.KEYCODE_MENU)
							&& isShowing()) {
						dismiss();
						return true;
					} else if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& isShowing()) {
						dismiss();
						return true;
					}
				}
				// Reached by both the press and the release of any key not consumed above, which
				// keeps the popup open while the user is active.
				startTimerMenu();
				return false;
			}
		});

		// Definition column keys, with the same structure as the episode listener plus a check on
		// the middle label.
		mMid_definition.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && isShowing())
						|| (keyCode == KeyEvent.KEYCODE_VOLUME_UP && isShowing())
						|| (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE && isShowing()))
					return true;

				if (KeyEvent.ACTION_UP == event.getAction()) {
					if (mUp_mid_down_Definition == null)
						return false;
					if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						// Returns false when StaticInfo.KEY_BLANK equals the middle label's text,
						// which is the value reflesh puts there while the definitions reload.
						if (StaticInfo.KEY_BLANK.equals(mMid_definition
								.getText()))
							return false;

						if (!"".equals(mUp_mid_down_Definition.getDown())) {

							godownDefinition();
							showDefinition();
							// Uses its own timer, so a pending episode commit and a pending
							// definition commit do not cancel each other.
							startTimerDefinition();
						}
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						if (StaticInfo.KEY_BLANK.equals(mMid_definition
								.getText()))
							return false;

						if (!"".equals(mUp_mid_down_Definition.getUp())) {

							goupDefinition();
							showDefinition();
							startTimerDefinition();
						}
					} else if ((keyCode == KeyEvent.KEYCODE_MENU)
							&& isShowing()) {
						dismiss();
						return true;
					} else if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& isShowing()) {
						dismiss();
						return true;
					}
				}
				startTimerMenu();
				return false;
			}
		});

		// Screen-size keys move like the other columns, but they call changesize right away
		// instead of starting a commit timer, so each step is applied at once.
		mMid_size.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && isShowing())
						|| (keyCode == KeyEvent.KEYCODE_VOLUME_UP && isShowing())
						|| (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE && isShowing()))
					return true;

				if (KeyEvent.ACTION_UP == event.getAction()) {
					if (mUp_mid_down_screensize == null)
						return false;
					if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						if (!"".equals(mUp_mid_down_screensize.getDown())) {
							godownScreensize();
							showScreensize();
							changesize();
						}
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						if (!"".equals(mUp_mid_down_screensize.getUp())) {
							goupScreensize();
							showScreensize();
							changesize();
						}
					} else if ((keyCode == KeyEvent.KEYCODE_MENU)
							&& isShowing()) {
						dismiss();
						return true;
					} else if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& isShowing()) {
						dismiss();
						return true;
					}
				}
				startTimerMenu();
				return false;
			}
		});

		// The episode query carries the movie and sub-movie IDs from mParamMap and the menu type
		// from mMovieInfomap.
		Map<String, Object> querymapEpi = new HashMap<String, Object>();
		ParamUtil.setString(querymapEpi, StaticInfo.KEY_MOVIEID,
				ParamUtil.getString(mParamMap, StaticInfo.KEY_MOVIEID));
		ParamUtil.setString(querymapEpi, StaticInfo.KEY_SUBMOVIEID,
				ParamUtil.getString(mParamMap, StaticInfo.KEY_SUBMOVIEID));
		ParamUtil.setInt(
				querymapEpi,
				StaticInfo.KEY_CATEGORY_MENU_TYPE,
				ParamUtil.getInt(mMovieInfomap,
						StaticInfo.KEY_CATEGORY_MENU_TYPE));

		TaskGetAllepisode getall = new TaskGetAllepisode(mActivity.get(),
				querymapEpi);

		getall.setmTaskGetAllEpisodeCallback(new TaskGetAllEpisodeCallback() {
			@Override
			public void TaskGetAllEpisode_Finish(Map<String, Object> result) {

				// The task's result gives both the episode list and the position of the current
				// episode in it.
				mCurrentEpisodeIndex = ParamUtil.getInt(result,
						StaticInfo.KEY_EPISODE_CURRENTINDEX);
				mEpisodelist = ParamUtil.getListMapObject(result,
						StaticInfo.KEY_EPISODE_LIST);
				mUp_mid_down_Episode = new Up_mid_down();
				// For a movie, the labels are blank and the middle view is made non-focusable;
				// reflesh later reads that focusability to tell a movie from a series.
				if (ParamUtil.getInt(result, StaticInfo.KEY_CATEGORY_MENU_TYPE) == StaticInfo.VIEW_ACTION_TYPE_MOVIE) {
					mUp_mid_down_Episode.setUp(StaticInfo.KEY_BLANK);
					mUp_mid_down_Episode.setMid(StaticInfo.KEY_BLANK);
					mUp_mid_down_Episode.setDown(StaticInfo.KEY_BLANK);

					mMid_episode.setFocusable(false);
				} else {
					// Reads index-1 and index+1 directly, so the episode list must hold an entry
					// on both sides of the current one.
					String up = ParamUtil
							.getString(mEpisodelist.get(mCurrentEpisodeIndex - 1),
									StaticInfo.KEY_LABEL);
					String mid = ParamUtil.getString(
							mEpisodelist.get(mCurrentEpisodeIndex),
							StaticInfo.KEY_LABEL);
					String down = ParamUtil
							.getString(mEpisodelist.get(mCurrentEpisodeIndex + 1),
									StaticInfo.KEY_LABEL);
					mUp_mid_down_Episode.setMid(mid);
					mUp_mid_down_Episode.setUp(up);
					mUp_mid_down_Episode.setDown(down);
				}

				showEpisode();

				// The definition query starts only after the episode list is in place, because its
				// handler sets mInitFlg and reflesh then relies on mEpisodelist.
				Map<String, Object> querymap = new HashMap<String, Object>();
				ParamUtil.setString(querymap, StaticInfo.KEY_MOVIEID,
						ParamUtil.getString(mParamMap, StaticInfo.KEY_MOVIEID));
				ParamUtil
						.setString(
								querymap,
								StaticInfo.KEY_SUBMOVIEID,
								ParamUtil.getString(mParamMap,
										StaticInfo.KEY_SUBMOVIEID));
				// Every source query built in this file sends KEY_PLAY_MENU_QUERY set to 1.
				ParamUtil.setInt(querymap, StaticInfo.KEY_PLAY_MENU_QUERY, 1);
				videosource(querymap);
			}

			@Override
			public void TaskGetAllEpisode_Cancel() {
				setmIsError(true);
			}

			@Override
			public void TaskGetAllEpisode_Error_Finish() {
				setmIsError(true);
			}
		});
		getall.executeEx();

		// 屏幕大小選項，首尾各加一個空白項
		screensizes = new ArrayList<Map<String, Object>>();

		// This one blank map is added again after the ratio entry, so positions 0 and 6 share it,
		// and the real choices sit at 1 to 5.
		Map<String, Object> screensizeBlank = new HashMap<>();
		ParamUtil.setString(screensizeBlank,
				StaticInfo.KEY_VIDEO_PLAY_SCREENWIDTH, StaticInfo.KEY_BLANK);
		screensizes.add(screensizeBlank);

		Map<String, Object> screensize4_3 = new HashMap<>();
		ParamUtil.setString(screensize4_3,
				StaticInfo.KEY_VIDEO_PLAY_SCREENWIDTH,
				mActivity.get().getResources()
						.getString(R.string.video_play_size_text_screenwidth4_3));
		// Each real entry pairs its label with a StaticInfo screen constant; changesize sends that
		// constant, not the list position.
		ParamUtil.setInt(screensize4_3,
				StaticInfo.KEY_VIDEO_PLAY_SCREENWIDTH_INDEX, StaticInfo.SCREEN_43);
		screensizes.add(screensize4_3);

		Map<String, Object> screensize16_9 = new HashMap<>();
		ParamUtil.setString(screensize16_9,
				StaticInfo.KEY_VIDEO_PLAY_SCREENWIDTH,
				mActivity.get().getResources()
						.getString(R.string.video_play_size_text_screenwidth16_9));
		ParamUtil.setInt(screensize16_9,
				StaticInfo.KEY_VIDEO_PLAY_SCREENWIDTH_INDEX, StaticInfo.SCREEN_169);
		screensizes.add(screensize16_9);

		Map<String, Object> screensizeAuto = new HashMap<>();
		ParamUtil.setString(screensizeAuto,
				StaticInfo.KEY_VIDEO_PLAY_SCREENWIDTH,
				mActivity.get().getResources()
						.getString(R.string.video_play_size_text_screenwidthauto));
		ParamUtil.setInt(screensizeAuto,
				StaticInfo.KEY_VIDEO_PLAY_SCREENWIDTH_INDEX, StaticInfo.SCREEN_AUTO);
		screensizes.add(screensizeAuto);

		Map<String, Object> screensizeFullscreen = new HashMap<>();
		ParamUtil
				.setString(
						screensizeFullscreen,
						StaticInfo.KEY_VIDEO_PLAY_SCREENWIDTH,
						mActivity
								.get()
								.getResources()
								.getString(
										R.string.video_play_size_text_screenwidthfullscreen));
		ParamUtil.setInt(screensizeFullscreen,
				StaticInfo.KEY_VIDEO_PLAY_SCREENWIDTH_INDEX, StaticInfo.SCREEN_FULL);
		screensizes.add(screensizeFullscreen);

		Map<String, Object> screensizeRATIO = new HashMap<>();
		ParamUtil.setString(screensizeRATIO,
				StaticInfo.KEY_VIDEO_PLAY_SCREENWIDTH,
				mActivity.get().getResources()
						.getString(R.string.video_play_size_text_screenwidthRadio));
		ParamUtil.setInt(screensizeRATIO,
				StaticInfo.KEY_VIDEO_PLAY_SCREENWIDTH_INDEX, StaticInfo.SCREEN_RATIO);
		screensizes.add(screensizeRATIO);

		screensizes.add(screensizeBlank);
		// mCurrentSizeIndex is used directly as a position in screensizes, whether it comes from
		// the saved config or from StaticInfo.SCREEN_RATIO, so the value needs an entry on each
		// side. A non-numeric saved value makes Integer.parseInt throw. Example: at position 2 the
		// column shows entries 1, 2 and 3.
		if (RunTimeConfig.readConfig(mActivity.get(), StaticInfo.KEY_DEFAULT_SCREEN_SIZE) != null) {
			mCurrentSizeIndex = Integer.parseInt(RunTimeConfig.readConfig(mActivity.get(), StaticInfo.KEY_DEFAULT_SCREEN_SIZE));
		} else {
			mCurrentSizeIndex = StaticInfo.SCREEN_RATIO;
		}
		mUp_mid_down_screensize = new Up_mid_down();
		mUp_mid_down_screensize.setMid(ParamUtil.getString(
				screensizes.get(mCurrentSizeIndex),
				StaticInfo.KEY_VIDEO_PLAY_SCREENWIDTH));
		mUp_mid_down_screensize.setUp(ParamUtil.getString(
				screensizes.get(mCurrentSizeIndex - 1),
				StaticInfo.KEY_VIDEO_PLAY_SCREENWIDTH));
		mUp_mid_down_screensize.setDown(ParamUtil.getString(
				screensizes.get(mCurrentSizeIndex + 1),
				StaticInfo.KEY_VIDEO_PLAY_SCREENWIDTH));

		showScreensize();

		// Movies start on the definition column with the episode column hidden; series start on
		// the episode column.
		if (ParamUtil.getInt(mMovieInfomap,
				StaticInfo.KEY_CATEGORY_MENU_TYPE) == StaticInfo.VIEW_ACTION_TYPE_MOVIE) {
			mMid_definition.requestFocus();
			hiddenEpisode();
		} else {
			mMid_episode.requestFocus();
		}
	}

	/**
	 * Holds the three labels of one column. Its fields start as empty strings, and the key
	 * listeners compare up and down against the empty string before moving.
	 */
	public class Up_mid_down {
		public String up = "";
		public String mid = "";
		public String down = "";

		public String getUp() {
			return up;
		}

		public void setUp(String up) {
			this.up = up;
		}

		public String getMid() {
			return mid;
		}

		public void setMid(String mid) {
			this.mid = mid;
		}

		public String getDown() {
			return down;
		}

		public void setDown(String down) {
			this.down = down;
		}
	}

	/**
	 * Moves the episode selection up one entry and rebuilds the labels without redrawing or
	 * committing; the listener follows it with showEpisode and startTimer. Example: from index 5
	 * the index becomes 4 and the labels come from entries 3, 4 and 5.
	 */
	public void goup() {
		stepEpi--;
		mCurrentEpisodeIndex--;

		String up = ParamUtil.getString(mEpisodelist.get(mCurrentEpisodeIndex - 1),
				StaticInfo.KEY_LABEL);
		String mid = ParamUtil.getString(mEpisodelist.get(mCurrentEpisodeIndex),
				StaticInfo.KEY_LABEL);
		String down = ParamUtil.getString(mEpisodelist.get(mCurrentEpisodeIndex + 1),
				StaticInfo.KEY_LABEL);
		mUp_mid_down_Episode.setMid(mid);
		mUp_mid_down_Episode.setUp(up);
		mUp_mid_down_Episode.setDown(down);
	}

	/**
	 * Mirror of goup: from index 5 the index becomes 6 and the labels come from entries 5, 6 and
	 * 7.
	 */
	public void godown() {
		stepEpi++;
		mCurrentEpisodeIndex++;

		String up = ParamUtil.getString(mEpisodelist.get(mCurrentEpisodeIndex - 1),
				StaticInfo.KEY_LABEL);
		String mid = ParamUtil.getString(mEpisodelist.get(mCurrentEpisodeIndex),
				StaticInfo.KEY_LABEL);
		String down = ParamUtil.getString(mEpisodelist.get(mCurrentEpisodeIndex + 1),
				StaticInfo.KEY_LABEL);
		mUp_mid_down_Episode.setMid(mid);
		mUp_mid_down_Episode.setUp(up);
		mUp_mid_down_Episode.setDown(down);
	}

	/**
	 * Inserts using mMovieInfomap, whereas the favorite check and the delete use mParamMap.
	 */
	private boolean insertFavorite() {
		return mDaoUFavorite.insertFavorite(mMovieInfomap,
				DBHelper.getInstance(mActivity.get()));
	}

	/**
	 * A definition label joins the entry's KEY_NAME and KEY_DEFINITION_SHOWTXT strings, and the
	 * padding maps supply KEY_BLANK for both. Like goup, this only changes state; the listener
	 * then redraws and starts the commit timer.
	 */
	public void goupDefinition() {
		stepDefini--;
		mCurrentDefinitionIndex--;
		String mid = ParamUtil.getString(
				mDefinitonlist.get(mCurrentDefinitionIndex), StaticInfo.KEY_NAME)
				+ ParamUtil.getString(
						mDefinitonlist.get(mCurrentDefinitionIndex),
						StaticInfo.KEY_DEFINITION_SHOWTXT);
		String up = ParamUtil.getString(
				mDefinitonlist.get(mCurrentDefinitionIndex - 1),
				StaticInfo.KEY_NAME)
				+ ParamUtil.getString(
						mDefinitonlist.get(mCurrentDefinitionIndex - 1),
						StaticInfo.KEY_DEFINITION_SHOWTXT);
		String down = ParamUtil.getString(
				mDefinitonlist.get(mCurrentDefinitionIndex + 1),
				StaticInfo.KEY_NAME)
				+ ParamUtil.getString(
						mDefinitonlist.get(mCurrentDefinitionIndex + 1),
						StaticInfo.KEY_DEFINITION_SHOWTXT);
		mUp_mid_down_Definition.setMid(mid);
		mUp_mid_down_Definition.setUp(up);
		mUp_mid_down_Definition.setDown(down);
	}

	/**
	 * Moves one source entry down. Example: with the padded list [head, A, B, tail] at index 1,
	 * the index becomes 2, showing A above, B in the middle and the tail padding below.
	 */
	public void godownDefinition() {
		stepDefini++;
		mCurrentDefinitionIndex++;

		String mid = ParamUtil.getString(
				mDefinitonlist.get(mCurrentDefinitionIndex), StaticInfo.KEY_NAME)
				+ ParamUtil.getString(
						mDefinitonlist.get(mCurrentDefinitionIndex),
						StaticInfo.KEY_DEFINITION_SHOWTXT);
		String up = ParamUtil.getString(
				mDefinitonlist.get(mCurrentDefinitionIndex - 1),
				StaticInfo.KEY_NAME)
				+ ParamUtil.getString(
						mDefinitonlist.get(mCurrentDefinitionIndex - 1),
						StaticInfo.KEY_DEFINITION_SHOWTXT);
		String down = ParamUtil.getString(
				mDefinitonlist.get(mCurrentDefinitionIndex + 1),
				StaticInfo.KEY_NAME)
				+ ParamUtil.getString(
						mDefinitonlist.get(mCurrentDefinitionIndex + 1),
						StaticInfo.KEY_DEFINITION_SHOWTXT);
		mUp_mid_down_Definition.setMid(mid);
		mUp_mid_down_Definition.setUp(up);
		mUp_mid_down_Definition.setDown(down);
	}

	/**
	 * Shifts the size position up by one and relabels it; the listener's test of the neighbour
	 * label decides whether this is called.
	 */
	public void goupScreensize() {
		mCurrentSizeIndex--;
		mUp_mid_down_screensize.setMid(ParamUtil.getString(
				screensizes.get(mCurrentSizeIndex),
				StaticInfo.KEY_VIDEO_PLAY_SCREENWIDTH));
		mUp_mid_down_screensize.setUp(ParamUtil.getString(
				screensizes.get(mCurrentSizeIndex - 1),
				StaticInfo.KEY_VIDEO_PLAY_SCREENWIDTH));
		mUp_mid_down_screensize.setDown(ParamUtil.getString(
				screensizes.get(mCurrentSizeIndex + 1),
				StaticInfo.KEY_VIDEO_PLAY_SCREENWIDTH));
	}

	/**
	 * Example: from position 2 the position becomes 3, and the labels come from positions 2, 3 and
	 * 4.
	 */
	public void godownScreensize() {
		mCurrentSizeIndex++;
		mUp_mid_down_screensize.setMid(ParamUtil.getString(
				screensizes.get(mCurrentSizeIndex),
				StaticInfo.KEY_VIDEO_PLAY_SCREENWIDTH));
		mUp_mid_down_screensize.setUp(ParamUtil.getString(
				screensizes.get(mCurrentSizeIndex - 1),
				StaticInfo.KEY_VIDEO_PLAY_SCREENWIDTH));
		mUp_mid_down_screensize.setDown(ParamUtil.getString(
				screensizes.get(mCurrentSizeIndex + 1),
				StaticInfo.KEY_VIDEO_PLAY_SCREENWIDTH));
	}

	/**
	 * Copies the holder into the three views; callers must update the holder first, because the go
	 * methods and reflesh change only the holder.
	 */
	public void showEpisode() {
		mUp_episode.setText(mUp_mid_down_Episode.getUp());
		mMid_episode.setText(mUp_mid_down_Episode.getMid());
		mDown_episode.setText(mUp_mid_down_Episode.getDown());
	}

	/**
	 * Hides the episode column views, including mUp_episode0, using INVISIBLE so the layout keeps
	 * their space.
	 */
	public void hiddenEpisode() {
		mUp_episode.setVisibility(View.INVISIBLE);
		mMid_episode.setVisibility(View.INVISIBLE);
		mDown_episode.setVisibility(View.INVISIBLE);
		mUp_episode0.setVisibility(View.INVISIBLE);
	}

	public void showDefinition() {
		mUp_definition.setText(mUp_mid_down_Definition.getUp());
		mMid_definition.setText(mUp_mid_down_Definition.getMid());
		mDown_definition.setText(mUp_mid_down_Definition.getDown());
	}

	public void showScreensize() {
		mUp_size.setText(mUp_mid_down_screensize.getUp());
		mMid_size.setText(mUp_mid_down_screensize.getMid());
		mDown_size.setText(mUp_mid_down_screensize.getDown());
	}

	/**
	 * Sends the StaticInfo constant stored in the current entry, always with true, to the callback
	 * if one is set; nothing is written to the config here.
	 */
	public void changesize() {
		int screensizenow = ParamUtil.getInt(screensizes.get(mCurrentSizeIndex),
				StaticInfo.KEY_VIDEO_PLAY_SCREENWIDTH_INDEX);
		if (mTaskPlayMenuCallback != null) {
			mTaskPlayMenuCallback.onchangesize(screensizenow, true);
		}
	}

	/**
	 * First source query, started from the episode handler. Its finish handler pads the list,
	 * picks the current entry, builds a new definition holder and sets mInitFlg. Cancel and error
	 * only set mIsError, which leaves the holder null, so the definition keys keep passing
	 * through.
	 */
	public void videosource(Map<String, Object> mp) {
		TaskGetVideoSource taskGetVideoSource = new TaskGetVideoSource(
				mActivity.get(), mp);
		taskGetVideoSource
				.setTaskGetVideoSourceCallback(new TaskGetVideoSourceCallback() {
					@Override
					public void TaskGetVideoSource_Finish(
							Map<String, Object> mapfromback) {
						List<Map<String, Object>> ls = ParamUtil.getListMapObject(mapfromback,
								StaticInfo.KEY_RES_PLAYSOURCELS);
						// mDefinitonlist and ls are one object, so the padding added next also
						// appears in mDefinitonlist.
						mDefinitonlist = ls;

						addheadtail(ls);
						String definition_showtxtout = ParamUtil.getString(mParamMap,
								StaticInfo.KEY_DEFINITION_SHOWTXT);
						String nameout = ParamUtil.getString(mParamMap,
								StaticInfo.KEY_NAME);
						// Matches the current definition by show text and name, padding entries
						// included. If nothing matches, mCurrentDefinitionIndex is 1, the first
						// real entry, as in the later reloads.
						mCurrentDefinitionIndex = 1;
						for (int i = 0; i < ls.size(); i++) {
							Map<String, Object> nowDefi = ls.get(i);
							String definition_showtxt = ParamUtil.getString(nowDefi,
									StaticInfo.KEY_DEFINITION_SHOWTXT);
							String name = ParamUtil.getString(nowDefi,
									StaticInfo.KEY_NAME);
							if (definition_showtxtout.equals(definition_showtxt)
									&& nameout.equals(name)) {
								mCurrentDefinitionIndex = i;
								break;
							}
						}

						// The holder must exist before initDefinition writes into it.
						mUp_mid_down_Definition = new Up_mid_down();
						initDefinition();
						showDefinition();
						mInitFlg = true;
					}

					@Override
					public void TaskGetVideoSource_Cancel() {
						setmIsError(true);
					}

					@Override
					public void TaskGetVideoError_Finish() {
						setmIsError(true);
					}
				});
		taskGetVideoSource.executeEx();
	}

	/**
	 * Inserts a padding map at the front and appends one at the end of the given list itself,
	 * moving the real entries to positions 1 to n so the reads at index-1 and index+1 stay in
	 * range. Example: [A, B] becomes [head, A, B, tail].
	 */
	public void addheadtail(List<Map<String, Object>> ls) {
		Map<String, Object> head = new HashMap<String, Object>();
		ParamUtil.setString(head, StaticInfo.KEY_DEFINITION_SHOWTXT,
				StaticInfo.KEY_BLANK);
		ParamUtil.setString(head, StaticInfo.KEY_NAME, StaticInfo.KEY_BLANK);
		ls.add(0, head);

		Map<String, Object> tail = new HashMap<String, Object>();
		ParamUtil.setString(tail, StaticInfo.KEY_DEFINITION_SHOWTXT,
				StaticInfo.KEY_BLANK);
		ParamUtil.setString(tail, StaticInfo.KEY_NAME, StaticInfo.KEY_BLANK);
		ls.add(tail);
	}

	/**
	 * Rebuilds the three labels around mCurrentDefinitionIndex without moving it; it needs an
	 * existing holder in mUp_mid_down_Definition.
	 */
	public void initDefinition() {
		String mid = ParamUtil.getString(
				mDefinitonlist.get(mCurrentDefinitionIndex), StaticInfo.KEY_NAME)
				+ ParamUtil.getString(
						mDefinitonlist.get(mCurrentDefinitionIndex),
						StaticInfo.KEY_DEFINITION_SHOWTXT);
		String up = ParamUtil.getString(
				mDefinitonlist.get(mCurrentDefinitionIndex - 1),
				StaticInfo.KEY_NAME)
				+ ParamUtil.getString(
						mDefinitonlist.get(mCurrentDefinitionIndex - 1),
						StaticInfo.KEY_DEFINITION_SHOWTXT);
		String down = ParamUtil.getString(
				mDefinitonlist.get(mCurrentDefinitionIndex + 1),
				StaticInfo.KEY_NAME)
				+ ParamUtil.getString(
						mDefinitonlist.get(mCurrentDefinitionIndex + 1),
						StaticInfo.KEY_DEFINITION_SHOWTXT);
		mUp_mid_down_Definition.setMid(mid);
		mUp_mid_down_Definition.setUp(up);
		mUp_mid_down_Definition.setDown(down);
	}

	/**
	 * Source reload for a committed episode change. It queries with the chosen episode's IDs,
	 * selects the entry matching mParamMap's definition number and name, redraws, and passes both
	 * lists and both indexes to onChange with 0. On failure or cancel it shows a toast, sets
	 * mIsError and dismisses the popup.
	 */
	public void videosourceupdown(Map<String, Object> mp) {
		Map<String, Object> querymap = new HashMap<String, Object>();
		ParamUtil.setString(querymap, StaticInfo.KEY_MOVIEID,
				ParamUtil.getString(mp, StaticInfo.KEY_MOVIEID));
		ParamUtil.setString(querymap, StaticInfo.KEY_SUBMOVIEID,
				ParamUtil.getString(mp, StaticInfo.KEY_SUBMOVIEID));
		ParamUtil.setInt(querymap, StaticInfo.KEY_PLAY_MENU_QUERY, 1);
		TaskGetVideoSource taskGetVideoSource = new TaskGetVideoSource(
				mActivity.get(), querymap);
		taskGetVideoSource
				.setTaskGetVideoSourceCallback(new TaskGetVideoSourceCallback() {
					@Override
					public void TaskGetVideoSource_Finish(
							Map<String, Object> mapfromback) {
						List<Map<String, Object>> ls = ParamUtil.getListMapObject(mapfromback,
								StaticInfo.KEY_RES_PLAYSOURCELS);
						mDefinitonlist = ls;
						addheadtail(ls);
						// Position 1 is the first real entry after the head padding, and it is
						// kept when no entry matches.
						mCurrentDefinitionIndex = 1;
						String nameout = ParamUtil.getString(mParamMap,
								StaticInfo.KEY_NAME);
						// The match here uses the numeric KEY_DEFINITION, unlike videosource,
						// which compares the show text.
						int currentDefinition = ParamUtil.getInt(mParamMap,
								StaticInfo.KEY_DEFINITION);
						for (int i = 0; i < mDefinitonlist.size(); i++) {
							Map<String, Object> nowDefi = mDefinitonlist.get(i);
							int definition_now = ParamUtil.getInt(nowDefi,
									StaticInfo.KEY_DEFINITION);
							String name = ParamUtil.getString(nowDefi,
									StaticInfo.KEY_NAME);
							if (definition_now == currentDefinition
									&& nameout.equals(name)) {
								mCurrentDefinitionIndex = i;
								break;
							}
						}

						initDefinition();
						showDefinition();

						// Reached only through the episode commit in mhandler; the definition
						// commit calls onChange with 1 instead.
						if (mTaskPlayMenuCallback != null)
							mTaskPlayMenuCallback.onChange(mEpisodelist,
									mCurrentEpisodeIndex, mDefinitonlist,
									mCurrentDefinitionIndex, 0);
					}

					@Override
					public void TaskGetVideoSource_Cancel() {
						CommUtil.showToast_shorttime(mActivity.get(),
								R.string.fetchvideosourcefailed);
						setmIsError(true);
						if (isShowing())
							dismiss();
					}

					@Override
					public void TaskGetVideoError_Finish() {
						CommUtil.showToast_shorttime(mActivity.get(),
								R.string.fetchvideosourcefailed);
						setmIsError(true);
						if (isShowing())
							dismiss();
					}
				});
		taskGetVideoSource.executeEx();
	}

	/**
	 * Same query and matching as videosourceupdown, but the finish handler only redraws and makes
	 * no callback; reflesh uses it.
	 */
	public void videosourceupdownreflesh(Map<String, Object> mp) {
		Map<String, Object> querymap = new HashMap<String, Object>();
		ParamUtil.setString(querymap, StaticInfo.KEY_MOVIEID,
				ParamUtil.getString(mp, StaticInfo.KEY_MOVIEID));
		ParamUtil.setString(querymap, StaticInfo.KEY_SUBMOVIEID,
				ParamUtil.getString(mp, StaticInfo.KEY_SUBMOVIEID));
		ParamUtil.setInt(querymap, StaticInfo.KEY_PLAY_MENU_QUERY, 1);
		TaskGetVideoSource taskGetVideoSource = new TaskGetVideoSource(
				mActivity.get(), querymap);
		taskGetVideoSource
				.setTaskGetVideoSourceCallback(new TaskGetVideoSourceCallback() {
					@Override
					public void TaskGetVideoSource_Finish(
							Map<String, Object> mapfromback) {
						List<Map<String, Object>> ls = ParamUtil.getListMapObject(mapfromback,
								StaticInfo.KEY_RES_PLAYSOURCELS);
						mDefinitonlist = ls;
						addheadtail(ls);
						mCurrentDefinitionIndex = 1;
						String nameout = ParamUtil.getString(mParamMap,
								StaticInfo.KEY_NAME);
						int currentDefinition = ParamUtil.getInt(mParamMap,
								StaticInfo.KEY_DEFINITION);
						for (int i = 0; i < mDefinitonlist.size(); i++) {
							Map<String, Object> nowDefi = mDefinitonlist.get(i);
							int definition_now = ParamUtil.getInt(nowDefi,
									StaticInfo.KEY_DEFINITION);
							String name = ParamUtil.getString(nowDefi,
									StaticInfo.KEY_NAME);
							if (definition_now == currentDefinition
									&& nameout.equals(name)) {
								mCurrentDefinitionIndex = i;
								break;
							}
						}

						initDefinition();
						showDefinition();
					}

					@Override
					public void TaskGetVideoSource_Cancel() {
						CommUtil.showToast_shorttime(mActivity.get(),
								R.string.fetchvideosourcefailed);
						setmIsError(true);
						if (isShowing())
							dismiss();
					}

					@Override
					public void TaskGetVideoError_Finish() {
						CommUtil.showToast_shorttime(mActivity.get(),
								R.string.fetchvideosourcefailed);
						setmIsError(true);
						if (isShowing())
							dismiss();
					}
				});
		taskGetVideoSource.executeEx();
	}

	/**
	 * Episode commit timer; a new Timer is created on each start because a cancelled Timer cannot
	 * schedule again.
	 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;

	private Timer mTimerDefinition = null;
	private TimerTask mTimerDefinitionTask = null;
	/**
	 * Delay in milliseconds before an episode or definition move is committed.
	 */
	public int PLAY_TIMER_DELAY = 2000;
	/**
	 * Message codes for mhandler: the episode commit, the definition commit and the idle
	 * dismissal.
	 */
	public static final int CHANGEEPISODEOVER = 1000;
	public static final int CHANGEDEFINITIONOVER = 1001;
	public Timer mTimerMenu = null;
	public TimerTask mTimerMenuTask = null;
	public static final int MENUDISAPEAR = 9997;
	/**
	 * Idle time in milliseconds before the popup dismisses itself.
	 */
	public static final int DELAYTIME = 5000;
	/**
	 * Whether the current item is a favorite; it changes only on a successful insert or delete.
	 */
	boolean mHasFavorite = false;
	DAOUHistoryFavorite mDaoUFavorite = null;
	private TextView mUp_episode0 = null;

	/**
	 * Cancels any pending episode commit and schedules a new one, so the message goes out 2000 ms
	 * after the last call. The task runs on the Timer's own thread and only posts a message; the
	 * actual work happens in mhandler.
	 */
	private void startTimer() {
		stopTimer(mTimer, mTimerTask);
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				try {
					mhandler.sendEmptyMessage(CHANGEEPISODEOVER);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mTimer.schedule(mTimerTask, PLAY_TIMER_DELAY);
	}

	private void startTimerDefinition() {
		stopTimer(mTimerDefinition, mTimerDefinitionTask);
		mTimerDefinition = new Timer();
		mTimerDefinitionTask = new TimerTask() {
			@Override
			public void run() {
				try {
					mhandler.sendEmptyMessage(CHANGEDEFINITIONOVER);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mTimerDefinition.schedule(mTimerDefinitionTask, PLAY_TIMER_DELAY);
	}

	/**
	 * Cancels and purges the timer and cancels the task; null arguments, as before the first
	 * start, are skipped.
	 */
	private void stopTimer(Timer timer, TimerTask timertask) {

		if (timer != null) {
			timer.cancel();
			timer.purge();
		}

		if (timertask != null) {
			timertask.cancel();
		}

	}

	/**
	 * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
	 * created the popup; the timer messages therefore reach dismiss, the reload and the callback
	 * on that thread.
	 */
	public Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHANGEEPISODEOVER:
				// A stepEpi of 0 means the moves in the window cancelled out, so no reload
				// happens. It is reset before the reload so that later moves count afresh.
				if (stepEpi != 0) {
					stepEpi = 0;
					// The chosen episode map supplies the movie and sub-movie IDs for the reload.
					videosourceupdown(mEpisodelist.get(mCurrentEpisodeIndex));
				}
				break;
			case CHANGEDEFINITIONOVER:
				if (stepDefini != 0) {
					stepDefini = 0;
					// Commits the definition with 1 as the last argument, passing the live list
					// and index fields.
					if (mTaskPlayMenuCallback != null)
						mTaskPlayMenuCallback.onChange(mEpisodelist,
								mCurrentEpisodeIndex, mDefinitonlist,
								mCurrentDefinitionIndex, 1);
				}
				break;
			case MENUDISAPEAR:
				// Dismisses only if still showing, since MENU or BACK may already have closed the
				// popup.
				if (isShowing())
					dismiss();
				break;
			}
		}
	};

	/**
	 * Points the menu at the episode whose KEY_SUBMOVIEID matches queryparam. It replaces
	 * mParamMap, finds that episode in mEpisodelist, redraws the episode column (blank for
	 * movies), then reloads the definitions and clears their labels. If no episode matches,
	 * mCurrentEpisodeIndex keeps its previous value.
	 */
	public void reflesh(Map<String, Object> queryparam) {
		if (!mInitFlg)
			return;
		mParamMap = queryparam;
		ParamUtil.getString(queryparam, StaticInfo.KEY_MOVIEID);
		String SubMovieID = ParamUtil.getString(queryparam,
				StaticInfo.KEY_SUBMOVIEID);
		for (int i = 0; i < mEpisodelist.size(); i++) {
			if (SubMovieID.equals(ParamUtil.getString(mEpisodelist.get(i),
					StaticInfo.KEY_SUBMOVIEID))) {
				mCurrentEpisodeIndex = i;
				break;
			}
		}

		// The neighbours are read before the movie check, so both must exist even when the column
		// will show blanks.
		String mid = ParamUtil.getString(mEpisodelist.get(mCurrentEpisodeIndex),
				StaticInfo.KEY_LABEL);
		String up = ParamUtil
				.getString(mEpisodelist.get(mCurrentEpisodeIndex - 1),
						StaticInfo.KEY_LABEL);
		String down = ParamUtil
				.getString(mEpisodelist.get(mCurrentEpisodeIndex + 1),
						StaticInfo.KEY_LABEL);

		// A non-focusable middle view marks a movie; the episode handler sets this.
		if (!mMid_episode.isFocusable()) {
			mUp_mid_down_Episode.setUp(StaticInfo.KEY_BLANK);
			mUp_mid_down_Episode.setMid(StaticInfo.KEY_BLANK);
			mUp_mid_down_Episode.setDown(StaticInfo.KEY_BLANK);
			hiddenEpisode();
		} else {
			mUp_mid_down_Episode.setUp(up);
			mUp_mid_down_Episode.setMid(mid);
			mUp_mid_down_Episode.setDown(down);
		}
		showEpisode();

		videosourceupdownreflesh(mParamMap);

		// The definition labels are set to KEY_BLANK here, and the finish handler of
		// videosourceupdownreflesh refills them; meanwhile the definition listener's KEY_BLANK
		// check applies to the middle label.
		mUp_definition.setText(StaticInfo.KEY_BLANK);
		mMid_definition.setText(StaticInfo.KEY_BLANK);
		mDown_definition.setText(StaticInfo.KEY_BLANK);
	}

	/**
	 * Restarts the idle countdown: after 5000 ms with no further call, MENUDISAPEAR reaches
	 * mhandler and dismisses the popup.
	 */
	private void startTimerMenu() {
		stopTimer(mTimerMenu, mTimerMenuTask);
		mTimerMenu = new Timer();
		mTimerMenuTask = new TimerTask() {
			@Override
			public void run() {
				try {
					mhandler.sendEmptyMessage(MENUDISAPEAR);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mTimerMenu.schedule(mTimerMenuTask, DELAYTIME);

	}

}
