/*
 * Shows the home screen as a ViewPager of pages, each paired with a tab view found by tag, with
 * the page count taken from StaticInfo.KEY_VIEWPAGER_TYPE_COUNT. onCreateView builds the pages and
 * tabs once from mMasterData through initItem. onResume reloads master data from the local
 * database, refreshes tab texts and page items through updateItemData, and then restores the
 * selected tab, focus and scroll position. Tab focus, tab clicks and pager swipes all write
 * mPagerTabStripCurrentItemIndex and then call changePagerTabStripState, so the checked tab
 * follows the shown page. Item clicks inside a page are recorded (item index and scroll point) and
 * forwarded to FragmentLaunchCallback.
 */
package com.selravan.sstar.control.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selravan.sstar.MainActivity;
import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.model.dao.DAOMasterData;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.sstar.view.ItemViewLaunchPager;
import com.selravan.sstar.view.ItemViewTabStrip;
import com.selravan.sstar.view.PageViewLaunch;
import com.selravan.tv.sstar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页
 * 
 */
@SuppressLint("DefaultLocale")
public class FragmentLaunch extends Fragment implements
		ViewPager.OnPageChangeListener, View.OnFocusChangeListener,
		View.OnClickListener, PageViewLaunch.PageViewLaunchCallback {
	/**
	 * Tabs are looked up by this prefix plus a 1-based number, so page 0 uses the tag
	 * "launch_view_pager_tabstrip_1".
	 */
	private static String PAGER_TABSTRIP_TAG = "launch_view_pager_tabstrip_";

	/**
	 * Keyed by page number as a string ("1", "2", ...); each value is read as a list of item maps,
	 * and the first map carries the tab's type name.
	 */
	private Map<String, Object> mMasterData = null;
	private ArrayList<PageViewLaunch> mPageViews = null;// view
	/**
	 * Scroll point of the last clicked item, re-applied in onResume; it is updated in place and
	 * never replaced.
	 */
	private Point mSelectScrollTo = new Point(0, 0);
	/**
	 * Stays -1 until a page item is clicked or focused; onResume passes it to getSelectPageItem.
	 */
	private int mSelectPagerItemIndex = -1;
	/**
	 * Kept in the fragment rather than in the views, so it survives the view being rebuilt and is
	 * reapplied in onResume.
	 */
	private int mPagerTabStripCurrentItemIndex = 0;// tap选择的页
	private int mPagerTabStripItemCount = StaticInfo.KEY_VIEWPAGER_TYPE_COUNT;// page的数量
	private List<ItemViewTabStrip> mViewPagerTabStripItems = null;// viewpageTabstrip的view对象列表
																	// 大标题的文本列表
	private ViewPager mViewPager = null;// 首页viewpage对象
	// 回调方法，当fragment对应的item被点击后调用
	private FragmentLaunchCallback mFragmentLaunchCallback = null;

	// 设置首页fragment回调方法的方法
	public void setFragmentLaunchCallback(FragmentLaunchCallback fragmentLaunchCallback) {
		this.mFragmentLaunchCallback = fragmentLaunchCallback;
	}

	@Override
	public void PageViewLaunchCallback_onItemClick(ItemViewLaunchPager viewItem,
			int at, Point selectedScrollTo) {
		// Recorded so that onResume can find this item again and restore its scroll position.
		this.mSelectPagerItemIndex = at;
		// Copies the coordinates into the fragment's own Point instead of keeping the caller's
		// object.
		this.mSelectScrollTo.x = selectedScrollTo.x;
		this.mSelectScrollTo.y = selectedScrollTo.y;
		// 如果回调不为空，进行回调
		if (this.mFragmentLaunchCallback != null) {
			this.mFragmentLaunchCallback.FragmentLaunchCallback_onViewpagerItemClick(viewItem.getItemInfo());
		}
	}

	@Override
	public void PageViewLaunchCallback_onFocusChange(ItemViewLaunchPager viewItem,
			int at) {
		// A focus move updates only the item index, so onResume pairs the focused item with the
		// scroll point of the last click.
		this.mSelectPagerItemIndex = at;
	}

	/**
	 * 设置主页信息结构
	 * 
	 * @param masterData
	 *            map
	 */
	public void setMasterData(Map<String, Object> masterData) {
		this.mMasterData = masterData;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Any failure while setting the background, such as a null ImageView, is swallowed so the
		// fragment view is still created.
		try {
			if(getActivity()!=null){
				ImageView iv = (ImageView)getActivity().findViewById(R.id.activity_main_background);
				iv.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_background)));
			}
		} catch (Throwable e) {
		}
		((MainActivity) getActivity()).startImageCache(true);// 启动主页fragment图片缓存
		View rv = inflater.inflate(R.layout.fragment_launch, container, false);// 加载首页布局
		if (rv != null) {
			this.initItem(rv);// 初始化布局和控件
		}
		return rv;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Errors while reading the database or updating the pages are swallowed, so the pages keep
		// their previous content.
		try {
			// 读取本地数据库数据
			DAOMasterData daoMasterData = new DAOMasterData();
			this.mMasterData = daoMasterData.queryINavi(DBHelper.getInstance(getActivity()));
			
			this.updateItemData();// 更新信息
		} catch (Throwable e) {
		}

		// Relies on onCreateView having run initItem, which assigns mViewPager and the page list.
		this.mViewPager.setCurrentItem(this.mPagerTabStripCurrentItemIndex);
		// The tab list can hold fewer than three entries, when a tab view is missing from the
		// layout.
		if (this.mPagerTabStripCurrentItemIndex < this.mViewPagerTabStripItems.size()) {
			ItemViewTabStrip itemPagerTabStrip = this.mViewPagerTabStripItems.get(
					this.mPagerTabStripCurrentItemIndex);
			if (itemPagerTabStrip != null) {
				itemPagerTabStrip.requestFocus();
				this.changePagerTabStripState();
			}
		}
		if (this.mPagerTabStripCurrentItemIndex >= 0 &&
			this.mPagerTabStripCurrentItemIndex < this.mPageViews.size()) {
			PageViewLaunch pageView = this.mPageViews.get(
					this.mPagerTabStripCurrentItemIndex);
			if (pageView != null) {
				// A null result means no item is found for the stored index, and the scroll
				// adjustment is then skipped.
				ItemViewLaunchPager itemPager = pageView.getSelectPageItem(
						this.mSelectPagerItemIndex);
				if (itemPager != null) {
					pageView.adjustScrollPosition(itemPager, this.mSelectScrollTo);
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Clearing the list lets the next initItem rebuild the pages, because initItem does
		// nothing while the list exists.
		this.mPageViews = null;
		((MainActivity) getActivity()).flushImageCache();// 清理主页缓存
		((MainActivity) getActivity()).startImageCache(false);// 停止主页图片缓存
		super.onDestroyView();
	}

	/**
	 * 更新viewpage显示，内容
	 */
	private void updateItemData() {
		// 遍历获取每个viewpage
		List<Map<String, Object>> itemInfo = null;
		// Page keys are 1-based strings, so page 0 reads key "1" and page 2 reads key "3".
		for (int index = 0; index < this.mPagerTabStripItemCount; index += 1) {
			itemInfo = ParamUtil.getListMapObject(this.mMasterData,
					String.valueOf(index + 1)); // key=1,2,3的pageview对象的内容
			// 设置viewpagertab的文字 (a page without entries keeps its tab's text)
			if (itemInfo != null && itemInfo.size() > 0) {
				this.mViewPagerTabStripItems.get(index).setText(ParamUtil.getString(
						itemInfo.get(0), StaticInfo.KEY_TYPE_NAME));
			}
			// 设置viewpagertab的viewpageview内容信息列表
			this.mPageViews.get(index).updateItemData(getActivity(), ((MainActivity) getActivity()).getImageCache(),
					itemInfo);
		}
	}

	/**
	 * 初始化viewpage
	 * 
	 * @param rv
	 */
	private void initItem(View rv) {
		// The guard makes repeated calls harmless while the pages still exist.
		if (this.mPageViews == null) {
			this.mPageViews = new ArrayList<PageViewLaunch>();
			// 初始化三个viewpage的view
			List<Map<String, Object>> itemInfo;
			for (int index = 0; index < this.mPagerTabStripItemCount; index += 1) {
				itemInfo = ParamUtil.getListMapObject(this.mMasterData, String.valueOf(index + 1));
				
				PageViewLaunch pageViewItem = null;
				// Each page index gets its own layout and its own item-count constant; the pages
				// are built with whatever mMasterData holds at this point.
				switch (index) {
				case 0:
					pageViewItem = new PageViewLaunch(
							((MainActivity) getActivity()).getImageCache(), rv.getContext(), itemInfo,
							R.layout.viewpager_launch_page_1, index,StaticInfo.KEY_VIEWPAGER_POPULAR_ITEM_COUNT);
					break;
				case 1:
					pageViewItem = new PageViewLaunch(
							((MainActivity) getActivity()).getImageCache(), rv.getContext(), itemInfo,
							R.layout.viewpager_launch_page_2, index,StaticInfo.KEY_VIEWPAGER_MOVIE_ITEM_COUNT);
					break;
				case 2:
					pageViewItem = new PageViewLaunch(
							((MainActivity) getActivity()).getImageCache(), rv.getContext(), itemInfo,
							R.layout.viewpager_launch_page_3, index, StaticInfo.KEY_VIEWPAGER_SETTING_ITEM_COUNT);
					break;
				}
				// Every page reports item clicks and focus changes back to this fragment.
				pageViewItem.setPageViewLaunchCallback(this);
				// 禁用水平滚动栏
				pageViewItem.setHorizontalScrollBarEnabled(false);
				this.mPageViews.add(pageViewItem);// 添加view
			}

			// 创建viewPagertabstrip
			this.initPageTabStripItem(rv, mMasterData);

			// 创建viewpage
			this.mViewPager = (ViewPager) rv.findViewById(R.id.launch_view_pager);
			// The adapter serves mPageViews directly, so the pages must be built before it is set.
			this.mViewPager.setAdapter(new PageItemAdapter());
			this.mViewPager.setOnPageChangeListener(this);// 设置滑动监听类
		}
	}

	/**
	 * 初始化头部栏
	 * 
	 * @param rv
	 */
	private void initPageTabStripItem(View rv, Map<String, Object> iNaviInfo) {
		this.mViewPagerTabStripItems = new ArrayList<ItemViewTabStrip>();
		for (int pageTabStripItemIndex = 0; pageTabStripItemIndex < this.mPagerTabStripItemCount; pageTabStripItemIndex += 1) {
			// 通过tag获得viewpagertabstrip对象
			String itemTag = String.format("%s%d", PAGER_TABSTRIP_TAG,
					pageTabStripItemIndex + 1);
			// A tag missing from the layout yields null, and that tab is skipped.
			ItemViewTabStrip itemPagerTabStrip = (ItemViewTabStrip) rv.findViewWithTag(itemTag);
			if (itemPagerTabStrip != null) {
				// 设置大标题的文字内容
				List<Map<String, Object>> itemData = ParamUtil
						.getListMapObject(iNaviInfo, String.valueOf(pageTabStripItemIndex + 1));
				// Every tab enters the list, so list index and page index stay the same; only a tab
				// whose key has at least one entry gets its text.
				if (itemData != null && itemData.size() > 0) {
					itemPagerTabStrip.setText(ParamUtil.getString(
							itemData.get(0), StaticInfo.KEY_TYPE_NAME));
				}
				this.mViewPagerTabStripItems.add(itemPagerTabStrip);
				// Focus and click on a tab both select the matching page, through onFocusChange
				// and onClick.
				itemPagerTabStrip.setOnFocusChangeListener(this); // 获得焦点监听
				itemPagerTabStrip.setOnClickListener(this);// 点击监听
			}
		}
	}

	/**
	 * Checks only the tab whose index equals the current page and unchecks the rest; indexes past
	 * the end of the tab list are skipped.
	 */
	private void changePagerTabStripState() {
		for (int pageTabStripItemIndex = 0; pageTabStripItemIndex < this.mPagerTabStripItemCount; pageTabStripItemIndex += 1) {
			if (pageTabStripItemIndex < this.mViewPagerTabStripItems.size()) {
				this.mViewPagerTabStripItems.get(pageTabStripItemIndex).setChecked(
						this.mPagerTabStripCurrentItemIndex == pageTabStripItemIndex
						);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (this.mPagerTabStripCurrentItemIndex != position) {
			// Swiping from page 1 back to page 0 moves focus to a page 0 item chosen by the item
			// focused on page 1: item 0 leads to item 12 and item 1 leads to item 14; any other
			// index leaves focus alone.
			if (this.mPagerTabStripCurrentItemIndex == 1 && position == 0) {
				PageViewLaunch prevPageView = this.mPageViews
						.get(this.mPagerTabStripCurrentItemIndex);
				if (prevPageView != null) {
					int prevPageViewItemIndex = prevPageView
							.getFocusPageItemIndex();
					if (prevPageViewItemIndex == 0) {
						ItemViewLaunchPager currPageViewItem = this.mPageViews
								.get(position).getSelectPageItem(12);
						if (currPageViewItem != null) {
							currPageViewItem.requestFocus();
						}
					} else if (prevPageViewItemIndex == 1) {
						ItemViewLaunchPager currPageViewItem = this.mPageViews
								.get(position).getSelectPageItem(14);
						if (currPageViewItem != null) {
							currPageViewItem.requestFocus();
						}
					}
				}
			}
			// Updated before changePagerTabStripState, which reads it.
			this.mPagerTabStripCurrentItemIndex = position;
			this.changePagerTabStripState();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Exact class comparison, so only ItemViewTabStrip itself is handled and subclasses are
		// ignored.
		if (v.getClass() == ItemViewTabStrip.class) {
			if (hasFocus) {
				// The tab is matched by identity; if it is not in the list, the previous index is
				// kept.
				for (int index = 0; index < this.mViewPagerTabStripItems.size(); index += 1) {
					if (v == this.mViewPagerTabStripItems.get(index)) {
						this.mPagerTabStripCurrentItemIndex = index;
						break;
					}
				}
				// Changes the page only when the pager shows a different one; losing focus still
				// refreshes the checked state below.
				if (this.mPagerTabStripCurrentItemIndex >= 0 &&
					this.mPagerTabStripCurrentItemIndex < this.mPagerTabStripItemCount &&
					this.mViewPager.getCurrentItem() != this.mPagerTabStripCurrentItemIndex) {
					this.mViewPager.setCurrentItem(this.mPagerTabStripCurrentItemIndex);
				}
			}
			this.changePagerTabStripState();
		}
	}

	@Override
	public void onClick(View v) {
		// Same class test as in onFocusChange; the first tab matched by identity selects its page.
		if (v.getClass() == ItemViewTabStrip.class) {
			for (int index = 0; index < this.mViewPagerTabStripItems.size(); index += 1) {
				if (v == this.mViewPagerTabStripItems.get(index)) {
					this.mPagerTabStripCurrentItemIndex = index;
					if (this.mPagerTabStripCurrentItemIndex >= 0 &&
						this.mPagerTabStripCurrentItemIndex < this.mPagerTabStripItemCount) {
						this.mViewPager.setCurrentItem(this.mPagerTabStripCurrentItemIndex);
					}
					this.changePagerTabStripState();
					// Stops after the first match, so at most one page change happens per click.
					return;
				}
			}
		}
	}

	/**
	 * Implemented by the host to receive the item map of a clicked page item.
	 */
	public interface FragmentLaunchCallback {
		void FragmentLaunchCallback_onViewpagerItemClick(Map<String, Object> itemInfo);
	}

	/**
	 * Serves the fragment's fixed page views: each view is its own key object, so isViewFromObject
	 * compares them by identity.
	 */
	class PageItemAdapter extends PagerAdapter {
		public PageItemAdapter() {
		}

		@Override
		public int getCount() {
			return FragmentLaunch.this.mPageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Removes the view from the pager but keeps it in mPageViews, so instantiateItem can add
		 * the same object again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(
					FragmentLaunch.this.mPageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		/**
		 * Adds the prebuilt page and returns it as the key object that isViewFromObject compares
		 * against.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(
					FragmentLaunch.this.mPageViews.get(position));
			return FragmentLaunch.this.mPageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved; the selected page is restored from
			// mPagerTabStripCurrentItemIndex in onResume.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
