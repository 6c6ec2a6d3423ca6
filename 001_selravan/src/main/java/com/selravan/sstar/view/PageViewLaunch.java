/*
 * Horizontal scrolling strip of launcher tiles for one page. setItemData stores the item maps,
 * layout resource, page index and tile count. initItem then inflates the layout, finds the page
 * group and each tile by formatted tags, fills every tile, and registers this view as the tile's
 * focus and click listener. Focus events record the focused tile, notify the callback, scroll the
 * strip to keep the tile away from the screen edges, and animate and pad it. Clicks report the
 * tile's index and the current scroll offset, and adjustScrollPosition restores an offset and
 * refocuses a tile after 100 ms. Only the list constructor sets data before initItem; with the
 * other three, mResourceID is still 0 there, so no tiles are built.
 */
package com.selravan.sstar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.DisplayUtil;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.sstar.util.cache.ImageFetcher;
import com.selravan.tv.sstar.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class PageViewLaunch extends HorizontalScrollView implements
		View.OnFocusChangeListener, View.OnClickListener {
	/**
	 * Index into mItemViews of the tile that last gained focus; it is written only in
	 * onFocusChange.
	 */
	private int mFocusPageItemIndex = 0; // 响应onFocusChange事件的Item,其他情况下不设置
	private int mPageIndex = 0; // 从0开始到count-1
	private int mPageItemCount = 1;
	private int mResourceID = 0;
	/* 对应多项内容信息 */
	private List<Map<String, Object>> mItemInfo = null;
	/* 对应内容为空的情况，无法区分空常量 */
	private List<ItemViewLaunchPager> mItemViews = null;
	/**
	 * Page group found by tag in initItem. onFocusChange and scrollByRule dereference it, so it
	 * must have been found.
	 */
	private RelativeLayout mViewPagerLayout;
	private PageViewLaunchCallback mPageViewLaunchCallback = null;
	/**
	 * Message code handled by mainHandler and sent by RunnableScrollToSelect.
	 */
	public static final int HANDLE_ADJUST_SCROLL_POSITION = 100;

	public PageViewLaunch(Context context, AttributeSet attributeSet,
			int defStyle, ImageFetcher launchImageFetcher) {
		super(context, attributeSet, defStyle);
		initItem(context, launchImageFetcher);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Activity或者其从Activity中继承的Context
	 * @param attributeSet
	 *            其他设置项
	 */
	public PageViewLaunch(Context context, AttributeSet attributeSet,
			ImageFetcher launchImageFetcher) {
		super(context, attributeSet);
		initItem(context, launchImageFetcher);
	}

	/**
	 * 另一个构造函数
	 * 
	 * @param context
	 *            Activity或者其从Activity中继承的Context
	 */
	public PageViewLaunch(Context context, ImageFetcher launchImageFetcher) {
		super(context);
		initItem(context, launchImageFetcher);
	}

	/**
	 * 另一个构造函数
	 * 
	 * @param context
	 *            Activity或者其从Activity中继承的Context
	 */
	public PageViewLaunch(ImageFetcher launchImageFetcher, Context context,
			List<Map<String, Object>> value, int resourceID, int pageIndex,
			int pageItemCount) {
		super(context);
		setItemData(value, resourceID, pageIndex, pageItemCount);
		initItem(context, launchImageFetcher);
	}

	public void setPageViewLaunchCallback(
			PageViewLaunchCallback pageViewLaunchCallback) {
		this.mPageViewLaunchCallback = pageViewLaunchCallback;
	}

	/* PageViewLaunch 当前响应onFocusChange的Item index */
	public int getFocusPageItemIndex() {
		// Turns the stored index into a tile and searches for it again. The result is the stored
		// index when it is in range, and -1 when the lookup gives null.
		return getSelectPageItemIndex(getFocusPageItem());
	}

	/* PageViewLaunch 当前响应onFocusChange的Item */
	private ItemViewLaunchPager getFocusPageItem() {
		if (mFocusPageItemIndex >= 0 && mFocusPageItemIndex < mItemViews.size()) {
			return mItemViews.get(mFocusPageItemIndex);
		} else {
			return null;
		}
	}

	/* PageViewLaunch 指定的Item */
	public ItemViewLaunchPager getSelectPageItem(int index) {
		if (index >= 0 && index < mItemViews.size()) {
			return mItemViews.get(index);
		} else {
			return null;
		}
	}

	/* PageViewLaunch 指定Item View在Pager中位置 */
	private int getSelectPageItemIndex(ItemViewLaunchPager itemView) {
		// Compares by identity, so the result is -1 for null or for any view that is not one of
		// this page's tiles.
		int foundIndex = -1;
		for (int index = 0; index < mItemViews.size(); index++) {
			if (itemView == mItemViews.get(index)) {
				foundIndex = index;
				break;
			}
		}
		return foundIndex;
	}

	/**
	 * 更新PageViewLaunch信息
	 * 
	 * @param context
	 * @param launchImageFetcher
	 * @param itemInfo
	 */
	public void updateItemData(Context context, ImageFetcher launchImageFetcher,
			List<Map<String, Object>> itemInfo) {
		try {
			mItemInfo = itemInfo;
			// Refills the existing tiles in place without inflating again. itemInfo needs at least
			// one entry per tile. Any exception, such as from a shorter list or a tile list never
			// built, is caught and printed, and tiles already filled keep their new data.
			for (int pageItemIndex = 0; pageItemIndex < mItemViews.size(); pageItemIndex++) {
				Map<String, Object> subitemInfo = mItemInfo
						.get(pageItemIndex);
				ItemViewLaunchPager item = mItemViews
						.get(pageItemIndex);
				// Page and item numbers are 1-based, matching the tag scheme in initItem; the icon
				// comes from the item's action type through getDrawableID.
				item.setItemInfo(
						launchImageFetcher,
						subitemInfo,
						mPageIndex + 1,
						(pageItemIndex + 1),
						getDrawableID(ParamUtil.getInt(subitemInfo,
								StaticInfo.KEY_ACTION_TYPE)));

			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化元素，布局文件中是<include>语句
	 * 
	 * @param context
	 */
	private void initItem(Context context, ImageFetcher launchImageFetcher) {
		try {
			// With no layout resource, nothing is inflated and mItemViews stays null.
			if (mResourceID != 0) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(mResourceID, this);
				// Example: page index 0 gives the tag viewpage_launch_View_layout_1.
				String tag = String.format(
						"viewpage_launch_View_layout_%d",
						mPageIndex + 1);
				mViewPagerLayout = (RelativeLayout) findViewWithTag(tag);
				/*
				 * 多页切换，需要判断是否已加载已经由于page切换的子View 在页面切换回来即不再次初始化
				 */
				if (mViewPagerLayout != null && mItemViews == null) {
					// Only the first pass that finds the page group builds the list; later calls
					// see mItemViews set and skip this block.
					mItemViews = new ArrayList<ItemViewLaunchPager>();
					for (int pageItemIndex = 0; pageItemIndex < mPageItemCount; pageItemIndex++) {
						// find every items in the ViewPagerGroup
						String tagItemView = String.format(
								"launch_page_%d_item_%d",
								(mPageIndex + 1), (pageItemIndex + 1));
						// Example: page index 0 and item index 2 look up launch_page_1_item_3. A
						// missing tag leaves item null, and the exception ends the loop with the
						// earlier tiles already in the list.
						ItemViewLaunchPager item = (ItemViewLaunchPager) mViewPagerLayout
								.findViewWithTag(tagItemView);
						item.setOnFocusChangeListener(this);
						item.setOnClickListener(this);
						// set the item information
						Map<String, Object> itemInfo = mItemInfo
								.get(pageItemIndex);
						item.setItemInfo(
								launchImageFetcher,
								itemInfo,
								mPageIndex + 1,
								(pageItemIndex + 1),
								getDrawableID(ParamUtil.getInt(itemInfo,
										StaticInfo.KEY_ACTION_TYPE)));
						mItemViews.add(item);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据item类型映射图标资源
	 * 
	 * @param actionType
	 * @return 图标资源ID，未知类型为0
	 */
	private int getDrawableID(int actionType) {
		// Action types not listed below fall through and return 0.
		int result = 0;
		switch (actionType) {
		case StaticInfo.VIEW_ACTION_TYPE_MOVIE:
			result = R.drawable.ic_movie;
			break;
		case StaticInfo.VIEW_ACTION_TYPE_TELEPLAY:
			result = R.drawable.ic_teleplay;
			break;
		case StaticInfo.VIEW_ACTION_TYPE_ANIMATION:
			result = R.drawable.ic_animation;
			break;
		case StaticInfo.VIEW_ACTION_TYPE_VARIETY:
			result = R.drawable.ic_variety;
			break;
		case StaticInfo.VIEW_ACTION_TYPE_NEWSREEL:
			result = R.drawable.ic_documentary;
			break;
		case StaticInfo.VIEW_ACTION_TYPE_PUBLIC_CLASS:
			result = R.drawable.ic_education;
			break;
		case StaticInfo.VIEW_ACTION_TYPE_RECENT_WATCH:
			result = R.drawable.ic_history;
			break;
		case StaticInfo.VIEW_ACTION_TYPE_FAVORITE:
			result = R.drawable.ic_collect;
			break;
		case StaticInfo.VIEW_ACTION_TYPE_SEARCH:
			result = R.drawable.ic_search;
			break;
		case StaticInfo.VIEW_ACTION_TYPE_SUBJECTS:
			result = R.drawable.ic_subject_all;
			break;
		case StaticInfo.VIEW_ACTION_TYPE_DEFINITION:
			result = R.drawable.ic_setting;
			break;
		case StaticInfo.VIEW_ACTION_TYPE_ABOUT_OUR:
			result = R.drawable.ic_about_us;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * 设置数据
	 * 
	 * @param value
	 * @param resourceID
	 * @param pageIndex
	 * @param pageItemCount
	 */
	public void setItemData(List<Map<String, Object>> value, int resourceID,
			int pageIndex, int pageItemCount) {
		// Only stores the values. initItem reads them, and only the list constructor calls this
		// before initItem.
		this.mItemInfo = value;
		this.mPageIndex = pageIndex;
		this.mPageItemCount = pageItemCount;
		this.mResourceID = resourceID;
	}

	/**
	 * 查找移动到顶层的view是否需要适配，将其显示在最顶层，若辟邻view成为了 父窗口中最靠近当前view的元素 此段内容执行完成后将不需要
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (mResourceID != 0) {
			// This is an exact class match, so subclasses of the tile type are ignored.
			if (v.getClass() == ItemViewLaunchPager.class) {
				ItemViewLaunchPager itemview = (ItemViewLaunchPager) v;

				if (hasFocus) {
					/* 定位Focus的Item */
					for (int index = 0; index < mItemViews.size(); index++) {
						if (v == mItemViews.get(index)) {
							// The callback fires only when the view is found in mItemViews;
							// scrolling and animation below run either way.
							mFocusPageItemIndex = index;
							if (mPageViewLaunchCallback != null) {
								mPageViewLaunchCallback
										.PageViewLaunchCallback_onFocusChange(
												itemview, mFocusPageItemIndex);
							}
							break;
						}
					}

					/* 滚动条调整 */
					scrollByRule(this, itemview);
					/* 显示最上层 */
					mViewPagerLayout.bringChildToFront(itemview);
					/* 重新绘制 */
					itemview.postInvalidate();
					/* 动画 */
					itemview.startAnimation(AnimationUtils.loadAnimation(
							mViewPagerLayout.getContext(),
							R.anim.item_view_selected_bigger));

					// Inset for a 1/1.1 shrink on each axis. A 220x330 tile gives (220-200)/2 = 10
					// and (330-300)/2 = 15, and the smaller value, 10, is used on all four sides
					// so the inset is even.
					int leftWidth = (int) ((itemview.getWidth() - itemview
							.getWidth() / 1.1) / 2);
					int topHeight = (int) ((itemview.getHeight() - itemview
							.getHeight() / 1.1) / 2);
					if (leftWidth > topHeight) {
						leftWidth = topHeight;
					} else if (leftWidth < topHeight) {
						topHeight = leftWidth;
					}
					itemview.setPadding(leftWidth, topHeight, leftWidth,
							topHeight);

					itemview.setBackgroundResource(R.drawable.ic_launch_item_back);
				} else {
					// Losing focus reverses the effect: a shrink animation, no padding and a
					// transparent background.
					itemview.startAnimation(AnimationUtils.loadAnimation(
							mViewPagerLayout.getContext(),
							R.anim.item_view_select_bigger_to_normal));
					itemview.setPadding(0, 0, 0, 0);
					itemview.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}
	}

	/**
	 * 事件监听接口，副标题按钮事件监听
	 */
	public interface PageViewLaunchCallback {
		/**
		 * Called with the tile that gained focus and its index in this page.
		 */
		public void PageViewLaunchCallback_onFocusChange(
				ItemViewLaunchPager itemView, int pageItemIndex);

		/**
		 * Called on click with the tile, its index (-1 if not found) and the strip's scroll offset
		 * at that moment.
		 */
		public void PageViewLaunchCallback_onItemClick(
				ItemViewLaunchPager itemView, int pageItemIndex,
				Point selectScrollTo);
	}

	/**
	 * 事件点击
	 */
	@Override
	public void onClick(View v) {
		if (mResourceID != 0) {
			if (v.getClass() == ItemViewLaunchPager.class) {
				ItemViewLaunchPager itemview = (ItemViewLaunchPager) v;
				if (mPageViewLaunchCallback != null) {
					// Copies the scroll offset at click time; adjustScrollPosition accepts such a
					// point as its target.
					Point selectScrollTo = new Point(getScrollX(), getScrollY());
					mPageViewLaunchCallback
							.PageViewLaunchCallback_onItemClick(itemview,
									getSelectPageItemIndex(itemview),
									selectScrollTo);
				}
			}
		}
	}

	/**
	 * 判断滚动窗口，让滚动条跟着选择的view滚动
	 * 
	 * @param scrollView
	 *            外层的滚动窗口
	 * @param currentView
	 *            当前选择的view
	 */
	private void scrollByRule(HorizontalScrollView scrollView,
			ItemViewLaunchPager currentView) {
		// The edge margin is 300dp converted to pixels.
		int margin = DisplayUtil.dip2px(getContext(), 300);
		RelativeLayout.LayoutParams itemLayoutParam = (RelativeLayout.LayoutParams) currentView
				.getLayoutParams();
		int[] viewLocation = new int[2];
		currentView.getLocationInWindow(viewLocation);
		// 向左
		if (viewLocation[0] < margin) {
			// Left case: a tile within the margin of the window's left edge scrolls to leftMargin
			// minus margin. For example, a leftMargin of 900 and a margin of 300 scroll to 600;
			// negative targets are skipped.
			int moveTo = itemLayoutParam.leftMargin - margin;
			if (moveTo >= 0) {
				scrollView.smoothScrollTo(moveTo, 0);
			}
		}

		// 向右
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) mViewPagerLayout
				.getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// This is the gap from the tile's right edge (window x plus layout width) to the screen's
		// right edge. For example, a 1920 screen, x of 1500 and width of 300 leave 120. That is
		// under a 300 margin, so the target is leftMargin + 300 + 300 - 1920. If both cases fire,
		// this later scroll call is the one issued last.
		int rightSpace = screenWidth - viewLocation[0] - itemLayoutParam.width;
		if (rightSpace < margin) {
			int moveTo = itemLayoutParam.leftMargin + margin
					+ itemLayoutParam.width - screenWidth;
			if (moveTo >= 0) {
				scrollView.smoothScrollTo(moveTo, 0);
			}
		}
	}

	/* 启动页，调整窗口滚动，为了适应Focus到特定窗口 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Scrolls to arg1/arg2 and focuses the tile if its weak reference still resolves; any
			// error is caught and printed.
			try {
				switch (msg.what) {
				case PageViewLaunch.HANDLE_ADJUST_SCROLL_POSITION:
					smoothScrollTo(msg.arg1, msg.arg2);
					ItemViewLaunchPager focusView = (ItemViewLaunchPager) ((WeakReference) msg.obj)
							.get();
					if (focusView != null) {
						focusView.requestFocus();
					}
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};

	class RunnableScrollToSelect implements Runnable {
		Point mSelectScrollTo;
		WeakReference<ItemViewLaunchPager> mFocusView;

		public RunnableScrollToSelect(Point selectScrollTo,
				ItemViewLaunchPager focusView) {
			// Copies the point so that later changes to the caller's Point do not move the target.
			// The tile is held weakly, so a pending scroll does not keep it reachable.
			mSelectScrollTo = new Point(selectScrollTo);
			mFocusView = new WeakReference<ItemViewLaunchPager>(focusView);
		}

		@Override
		public void run() {
			Message scrollTo = mainHandler.obtainMessage();
			scrollTo.what = HANDLE_ADJUST_SCROLL_POSITION;
			scrollTo.arg1 = mSelectScrollTo.x;
			scrollTo.arg2 = mSelectScrollTo.y;
			scrollTo.obj = mFocusView;
			// dispatchMessage runs handleMessage at once on the current thread rather than
			// queueing it; run itself is already posted on this view's UI thread.
			mainHandler.dispatchMessage(scrollTo);
		}

	}

	public void adjustScrollPosition(ItemViewLaunchPager item,
			Point selectScrollTo) {
		// 延时执行，充分响应点击事件处理
		RunnableScrollToSelect scroll = new RunnableScrollToSelect(
				selectScrollTo, item);
		// Posting on this view queues the runnable on the UI thread after 100 ms.
		postDelayed(scroll, 100L);
	}
}
