/*
 * A launch-page tile that shows a background image fetched by URL and an optional corner label
 * chosen from the item's label type. setItemInfo stores the item's map, starts the background load
 * through the supplied ImageFetcher and then sets the label; getItemInfo returns that same map.
 * onMeasure keeps the tile at a 400:300 ratio when only one of width or height is constrained by
 * the parent.
 */
package com.selravan.sstar.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.sstar.util.cache.ImageFetcher;
import com.selravan.sstar.util.cache.ImageWorker;
import com.selravan.tv.sstar.R;

import java.util.HashMap;
import java.util.Map;

public class ItemViewLaunchPager extends RelativeLayout {
    
	private ImageView  mImgBackground       = null;
	private ImageView  mImgLabel            = null;

	/**
	 * Starts as an empty map, so getItemInfo is non-null before setItemInfo; setItemInfo then
	 * replaces it with the caller's map by reference.
	 */
	private  Map<String, Object>  mParam;
	
	public ItemViewLaunchPager(Context context) {	
		super(context);
		this.mParam = new HashMap<String, Object>();
		initItem(context);
	}

	public ItemViewLaunchPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mParam = new HashMap<String, Object>();
		initItem(context);
	}

	public ItemViewLaunchPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mParam = new HashMap<String, Object>();
		initItem(context);
	}
	
	private void initItem(Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflating with this as root attaches the layout to this view and returns this, so
		// contentView is never null here and the lookups search the new children.
		View contentView = inflater.inflate(R.layout.control_item_viewpage_launch, this);

		if(contentView != null) {
			mImgBackground = (ImageView) contentView.findViewById(R.id.view_page_item_background);
			mImgLabel = (ImageView) contentView.findViewById(R.id.view_page_item_label);
		}
	}
	
	public void setItemInfo(ImageFetcher launchImageFetcher, 
			Map<String, Object> param) {
		//cache params
		this.mParam = param;
		// mParam must be assigned first, because loadBackgroundImg reads the image URL from the
		// field rather than from an argument.
		this.loadBackgroundImg(launchImageFetcher);
		
		//set label img
		this.initImgLabel(launchImageFetcher, mParam);
	}
	
	/**
	 * this for page info
	 * @param launchImageFetcher
	 * @param param
	 * @param page
	 * @param itemNumber
	 * @param resid
	 */
	public void setItemInfo(ImageFetcher launchImageFetcher, 
			Map<String, Object> param, int page, int itemNumber, int resid) {
		//cache params
		this.mParam = param;
		// Same flow as the two-argument overload, except that resid is handed to the image request
		// as its mBackgroudResourceID.
		this.loadBackgroundImg(launchImageFetcher, page, itemNumber, resid);
		
		//set label img
		this.initImgLabel(launchImageFetcher, mParam);
	}
	
	 /**
     * 
     * [Summary]
     *       getItemInfo
     * @return
     *       param
     *
     */
	public Map<String, Object> getItemInfo(){
		return this.mParam;
	}
	
	   
	/*
	 *  (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//init father
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),getDefaultSize(0, heightMeasureSpec));
		
		//parent --> view
		int childWidthSize  = getMeasuredWidth();
		// getDefaultSize(0, spec) returns the spec's size for EXACTLY and AT_MOST and 0 for
		// UNSPECIFIED, so a zero here means the parent left that dimension open.
		int childHeightSize = getMeasuredHeight();
		
		//init child view height and width
		if (childHeightSize == 0 || childWidthSize == 0) {		
			//size change
			if (childWidthSize == 0) {
				// Width derived from height at 4:3, for example height 300 gives width 400. If
				// both sizes are 0 this branch still runs and measures the tile at exactly 0 by 0.
				widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (childHeightSize * 400f / 300), MeasureSpec.EXACTLY);
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
			} else if (childHeightSize == 0) {
				// Height derived from width at 3:4, for example width 400 gives height 300.
				childHeightSize = (int) (childWidthSize * 300f / 400);
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
			}
		    // so super strategy  
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
		} else {
			// Both dimensions known: the parent's specs pass through untouched and no ratio is
			// enforced.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
		}
	}
   
    /*
     * Label
     */
    private void initImgLabel(ImageFetcher launchImageFetcher, 
    		Map<String, Object> param){
		// A label type outside the listed cases leaves the label's visibility and image as the
		// previous item set them.
		int labelType = ParamUtil.getInt(param, StaticInfo.KEY_LABEL_TYPE);
		switch (labelType) {
		case StaticInfo.VIEW_LABEL_TYPE_NOSHOW:
			// INVISIBLE keeps the label's space in the layout, unlike GONE.
			mImgLabel.setVisibility(View.INVISIBLE);
			break;

		case StaticInfo.VIEW_LABEL_TYPE_SUBJECT:
			mImgLabel.setVisibility(View.VISIBLE);
			// Every visible case decodes a fresh bitmap from resources on each call; none is
			// cached here.
			mImgLabel.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_label_type_subject)));
			break;
			
		case StaticInfo.VIEW_LABEL_TYPE_HOT:
			mImgLabel.setVisibility(View.VISIBLE);
			mImgLabel.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_label_type_hot)));
			break;
			
		case StaticInfo.VIEW_LABEL_TYPE_FIRST:
			mImgLabel.setVisibility(View.VISIBLE);
			mImgLabel.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_label_type_first)));
			break;
			
		case StaticInfo.VIEW_LABEL_TYPE_HIGH:
			mImgLabel.setVisibility(View.VISIBLE);
			mImgLabel.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_label_type_high)));
			break;
			
		case StaticInfo.VIEW_LABEL_TYPE_SUPER:
			mImgLabel.setVisibility(View.VISIBLE);
			mImgLabel.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_label_type_super)));
			break;
			
		case StaticInfo.VIEW_LABEL_TYPE_BLURAY:
			mImgLabel.setVisibility(View.VISIBLE);
			mImgLabel.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_label_type_blueay)));
			break;
			
		default:
			break;
		}
    }
    
    /**
     * start download
     * @param launchImageFetcher
     */
    private void loadBackgroundImg(ImageFetcher launchImageFetcher){
    	
		// Both overloads build the request the same way, with the third constructor argument true,
		// unlike the movie tile, which passes false.
		String imgURL = ParamUtil.getString(mParam, StaticInfo.KEY_IMAGE_URL);
		// picture size level 3 (400x300)
		ImageWorker.PersonalizeImageParam imageParam = new ImageWorker.PersonalizeImageParam(
				3, imgURL, true);
		imageParam.mEnabledResizer = false;
		launchImageFetcher.loadImage(imageParam, mImgBackground);
    }
    
    /**
     * Differs from the one-argument overload only by setting mBackgroudResourceID from resid
     * before loading.
     */
    private void loadBackgroundImg(ImageFetcher launchImageFetcher, int page, int itemNumber, int resid){
    	
		String imgURL = ParamUtil.getString(mParam, StaticInfo.KEY_IMAGE_URL);
		ImageWorker.PersonalizeImageParam imageParam = new ImageWorker.PersonalizeImageParam(
				3, imgURL, true);
		imageParam.mEnabledResizer = false;
		imageParam.mBackgroudResourceID = resid;
		launchImageFetcher.loadImage(imageParam, mImgBackground);
    }
}
