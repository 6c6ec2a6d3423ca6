/*
 * Grid tile for one video item. It inflates a fixed layout into itself and sizes itself as a 3:4
 * poster plus a 30dp caption strip. It then fills the poster, name, rating, episode caption and a
 * corner badge from a key/value map. Callers pass the data through setItemInfo, which stores the
 * map and then loads the image, fills the text and updates the badge, in that order. getItemInfo
 * hands the same map back, and showEditImageView toggles the delete overlay separately from the
 * data.
 */
package com.selravan.sstar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.CommUtil;
import com.selravan.sstar.util.DisplayUtil;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.sstar.util.cache.ImageFetcher;
import com.selravan.sstar.util.cache.ImageWorker;
import com.selravan.tv.sstar.R;

import java.util.Map;

public class ItemViewMovieExtend extends RelativeLayout {
	/**
	 * Map last passed to setItemInfo; initFollowPlay reads this field rather than taking a
	 * parameter, so it reflects whatever setItemInfo stored most recently.
	 */
	private Map<String, Object> mParam; // 电影信息
	private ImageView mMovieImage; // 电影图片
	private TextView mMovieInfo; // 电影的副标题
	private TextView mMovieName; // 电影名称
	private TextView mMovieRate;// 电影评分
	private ImageView editImageView; // 编辑状态下，显示的删除图标
	private ImageView followPlay;// 是否追剧

	public ItemViewMovieExtend(Context context) {
		this(context, null);
	}

	public ItemViewMovieExtend(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ItemViewMovieExtend(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initItem(context);
	}

	private void initItem(Context context) {
		this.inflate(context, R.layout.control_item_view_movie_extend, this);
		this.mMovieImage = (ImageView) findViewById(R.id.girdview_item_image);
		this.mMovieInfo = (TextView) findViewById(R.id.girdview_item_movie_info);
		this.mMovieName = (TextView) findViewById(R.id.girdview_item_movie_name);
		this.mMovieRate = (TextView) findViewById(R.id.gridview_item_rate);
		this.followPlay = (ImageView) findViewById(R.id.gridview_item_followPlay);
		this.editImageView = (ImageView) findViewById(R.id.girdview_item_image_visible);
		// Alpha 155 out of 255 makes the overlay background partly see-through; the layout must
		// give this view a background for getBackground() to return one.
		this.editImageView.getBackground().setAlpha(155);
		
		RelativeLayout gridView_relativeLayout = (RelativeLayout) findViewById(R.id.gridview_item);
		// Moving the rating label to the end of the child list makes it draw after, and therefore
		// over, the other children; postInvalidate requests a redraw so the new order shows.
		gridView_relativeLayout.bringChildToFront(mMovieRate);
		mMovieRate.postInvalidate();
	}

	/* 长宽为4:3,其中增加高度值为 title的高度 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the size the parent offers, then derives the missing side: a zero width is fitted
		// to the height, otherwise the height is fitted to the width. Both are passed on as
		// EXACTLY so the children lay out at that fixed size.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		int childWidthSize = getMeasuredWidth();
		int childHeightSize = getMeasuredHeight();
		if (childWidthSize == 0) { // 根据高度适配宽度
			// Example, if dip2px turns 30dp into 30px: a height of 430 gives a width of
			// 300*(430-30)/400 = 300.
			childWidthSize = (int) (300.0f
					* (childHeightSize - DisplayUtil.dip2px(getContext(), 30f)) / 400f);
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
					MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize,
					MeasureSpec.EXACTLY);
		} else { // 根据宽度适配高度
			// Example, with 30dp as 30px: a width of 300 gives 400*300/300 = 400, plus 30 = 430
			// high.
			childHeightSize = (int) (400f * childWidthSize / 300f)
					+ DisplayUtil.dip2px(getContext(), 30f);
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
					MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize,
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 设置控件的显示状态
	 * 
	 * @param visible
	 *            显示或者隐藏
	 */
	public void showEditImageView(boolean visible) {
		if (visible == true) {
			this.editImageView.setVisibility(View.VISIBLE);// 显示中间控件
		} else
			this.editImageView.setVisibility(View.GONE);
	}

	/**
	 * 设定具体的子项数据信息
	 * 
	 * @param param
	 *            子项数据
	 */
	public void setItemInfo(ImageFetcher imageFetcher,
			Map<String, Object> param) {
		// The map must be stored before initFollowPlay runs, because that method reads mParam.
		this.mParam = param;
		initMovieImage(imageFetcher, mParam);
		initTextInfo(mParam);
		initFollowPlay();
	}
	//角标是否可见
	public void initFollowPlay(){
		// Any nonzero update state shows the badge; zero hides it.
		int updateState = ParamUtil.getInt(mParam, StaticInfo.KEY_UPDATE_STATE);
		if(updateState==0){
			followPlay.setVisibility(View.GONE);
		}else{
			followPlay.setVisibility(View.VISIBLE);
			RelativeLayout gridView_relativeLayout = (RelativeLayout) findViewById(R.id.gridview_item);
			// Moves the badge to the end of the child list so it draws over the poster; each call
			// moves it there again.
			gridView_relativeLayout.bringChildToFront(followPlay);
		}
	}
	/**
	 * 获取当前选中item的信息
	 */
	public Map<String, Object> getItemInfo() {
		return this.mParam;
	}

	/**
	 * 填充电影图片
	 * 
	 * @param imageFetcher
	 * @param params
	 */
	private void initMovieImage(ImageFetcher imageFetcher,
			Map<String, Object> params) {
		String url = ParamUtil.getString(params, StaticInfo.KEY_IMAGE_URL);
		ImageWorker.PersonalizeImageParam imageParam = new ImageWorker.PersonalizeImageParam(
				3, url, false);
		// The fetcher fills mMovieImage from the map's image URL, so imageFetcher must not be
		// null.
		imageFetcher.loadImage(imageParam, mMovieImage);
	}

	/**
	 * 填充其他信息
	 * 
	 * @param param
	 */
	private void initTextInfo(Map<String, Object> param) {
		mMovieName.setText(ParamUtil.getString(param, StaticInfo.KEY_NAME));
		// 评分信息
		if (CommUtil.getDouble(ParamUtil.getString(param, StaticInfo.KEY_RATE)) > 2) { // missing or not a number: 0
			mMovieRate.setText(ParamUtil.getString(param, StaticInfo.KEY_RATE));
			mMovieRate.setVisibility(View.VISIBLE); // a reused tile may have hidden it for a lower rate
		} else {
			mMovieRate.setVisibility(View.GONE);
		}

		// The caption depends on menu type. Subject and movie tiles never show it.
		int menuType = ParamUtil.getInt(param, StaticInfo.KEY_CATEGORY_MENU_TYPE);
		int childrenCount = ParamUtil.getInt(param, StaticInfo.KEY_CHILDREN_COUNT);
		String childrenUpdateTo = ParamUtil.getString(param,
				StaticInfo.KEY_CHILDREN_UPDATED_TO); // 集数是文字形式

		// 类型
		if (menuType == StaticInfo.VIEW_ACTION_TYPE_SUBJECT || menuType == StaticInfo.VIEW_ACTION_TYPE_MOVIE) {
			mMovieInfo.setVisibility(View.GONE);

		} else if (menuType == StaticInfo.VIEW_ACTION_TYPE_TELEPLAY
				|| menuType == StaticInfo.VIEW_ACTION_TYPE_ANIMATION) {
			// With no update text, the caption shows the total count: a count of 40 gives 共40集,
			// and a count of 0 hides the caption.
			if ("".equals(childrenUpdateTo)) {
				if (childrenCount == 0) {
					mMovieInfo.setVisibility(View.GONE);
				} else {
					mMovieInfo.setVisibility(View.VISIBLE);
					mMovieInfo.setText("共" + childrenCount + "集");
				}
			} else {
				// With update text "12", a count of 40 gives 共40集,更新至12集, and a count of 0 gives
				// only 更新至12集.
				mMovieInfo.setVisibility(View.VISIBLE);
				if (childrenCount == 0) {
					mMovieInfo.setText("更新至" + childrenUpdateTo + "集");
				} else {
					mMovieInfo.setText("共" + childrenCount +"集,"+"更新至" + childrenUpdateTo+"集");
				}
			}
			// 展示多集时
		} else if (!"".equals(childrenUpdateTo)) {
			// Any other menu type shows only the update text when there is some and ignores the
			// count.
			mMovieInfo.setVisibility(View.VISIBLE);
			mMovieInfo.setText("更新至" + childrenUpdateTo + "集");
		} else {
			mMovieInfo.setVisibility(View.GONE);
		}
	}
}
