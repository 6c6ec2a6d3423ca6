/*
 * A poster tile for a movie-like item, with image, definition badge, rating, name and an episode
 * line. setItemInfo stores the item map and fills the image, badge and text parts from it in that
 * order through ParamUtil lookups. getItemInfo returns that same map. onMeasure sizes the tile as
 * a 300:400 poster plus a 30dp strip for text, and derives width from height when the width is
 * unconstrained.
 */
package com.selravan.sstar.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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

public class ItemViewMovie extends RelativeLayout
{
	private ImageView mMovieImage;
	private ImageView mMovieLabel;
	//infomation 
	private TextView mMovieInfo;//Multiple sets , the latest set may be updated ; Over and complete feature
	private TextView mMovieName;//Movie name
	private TextView mMovieRate;
	/**
	 * Held by reference from setItemInfo; null until the first call.
	 */
	private Map<String, Object> mParam;
	
	public ItemViewMovie(Context context) {
		// Constructors chain into the three-argument one, so initItem runs exactly once on every
		// construction path.
		this(context, null);
	}

	public ItemViewMovie(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ItemViewMovie(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initItem(context);
	}
	
	private void initItem(Context context){
		// Inflating with this as root attaches the layout, so the findViewById calls below search
		// this view's new children.
		inflate(context, R.layout.control_item_view_movie, this);

        //init control
		mMovieImage		= (ImageView)	findViewById(R.id.girdview_item_image);
        mMovieLabel		= (ImageView)	findViewById(R.id.gridview_item_label);

        mMovieInfo		= (TextView)	findViewById(R.id.girdview_item_movie_info);
        mMovieName		= (TextView)	findViewById(R.id.girdview_item_movie_name);
        mMovieRate		= (TextView)	findViewById(R.id.gridview_item_rate);
        
        //Adjust the hierarchical relationship
        RelativeLayout relativeLayout = (RelativeLayout) this.findViewById(R.id.gridview_item);
        // Moves the badge and the rating to the end of the RelativeLayout's child order so they
        // draw over the poster; postInvalidate schedules the redraw.
        relativeLayout.bringChildToFront(mMovieLabel);
        mMovieLabel.postInvalidate();
        
        relativeLayout.bringChildToFront(mMovieRate);
        mMovieRate.postInvalidate();
	}
	
    /*
     * 
     * [Summary]
     *       onMeasure 按400:300比例计算尺寸，并留出文字区域高度
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     *
     */

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//init father
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(
				0, heightMeasureSpec));

		//parent --> view
		int childWidthSize = getMeasuredWidth();
		//child_view
		if (0 == childWidthSize)
		{
			// Width unconstrained: subtracts the 30dp text strip from the height and scales the
			// rest by 300/400. At density 1, height 430 gives (430-30)*0.75 = 300 wide.
			int childHeightSize = getMeasuredHeight();
			// 高度减去自定义高，计算宽度
			int childWidthResize = (int)((childHeightSize - DisplayUtil.dip2px(getContext(), 30)) * 300f / 400f);
			// 高度保持不变
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthResize, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
		}
		else
		{
			// 宽度不变，高度增加自定义高度
			int childHeightResize = (int)(childWidthSize * 400f / 300f);
			// Width known: poster height is width*400/300 plus the 30dp strip, so at density 1
			// width 300 gives 400+30 = 430. Both specs become EXACTLY, overriding whatever height
			// the parent offered.
			childHeightResize = childHeightResize + DisplayUtil.dip2px(getContext(), 30);
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightResize, MeasureSpec.EXACTLY);
		}
		// parent_view
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	/*
     * 
     * [Summary]
     *       setItemInfo param
     * @param imageFetcher
     * @param param
     *
     */
	public void setItemInfo(ImageFetcher imageFetcher, Map<String, Object> param){
		//cach new obj
		this.mParam = param;
		
		// All three steps read the same stored map; none depends on the others having run.
		this.initMovieImage(imageFetcher, this.mParam);
		
		this.initImgLabel(this.mParam);
		
		//initImgInfo
		this.initTextInfo(this.mParam);
	}
	
    /*
     * 
     * [Summary]
     *       params  url
     * @param imageFetcher
     * @param params
     *
     */
    private void initMovieImage(ImageFetcher imageFetcher, 
    		Map<String, Object> params){
		String url = ParamUtil.getString(params, StaticInfo.KEY_IMAGE_URL);
		// picture size level 3 (400x300)
		ImageWorker.PersonalizeImageParam imageParam = new ImageWorker.PersonalizeImageParam(
				3, url, false);
		// Unlike the launch tile, mEnabledResizer is left as the constructor set it and no
		// background resource is given.
		imageFetcher.loadImage(imageParam, mMovieImage);
    }
    
    /*
     * [Summary]
     *    initImgLabel 
     * @param param
     *
     */
    private void initImgLabel(Map<String, Object> param){
		// 0/10/20 不显示标签，30/40/50 显示对应清晰度标签
		int definition = ParamUtil.getInt(param, StaticInfo.KEY_DEFINITION);
		// A definition outside the listed cases leaves the badge's visibility and image as the
		// previous item set them. The low-definition cases use GONE, which frees the badge's
		// space.
		switch (definition) {
		case StaticInfo.MEDIA_DEFINITION_UNKNOWN:
		case StaticInfo.MEDIA_DEFINITION_LOW:
		case StaticInfo.MEDIA_DEFINITION_FINE:
			mMovieLabel.setVisibility(View.GONE);
			break;

		case StaticInfo.MEDIA_DEFINITION_HIGH:
			mMovieLabel.setVisibility(View.VISIBLE);
			mMovieLabel.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_label_type_high)));
			break;
			
		case StaticInfo.MEDIA_DEFINITION_SUPER:
			mMovieLabel.setVisibility(View.VISIBLE);
			mMovieLabel.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_label_type_super)));
			break;
			
		case StaticInfo.MEDIA_DEFINITION_BLURAY:
			mMovieLabel.setVisibility(View.VISIBLE);
			mMovieLabel.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_label_type_blueay)));
			break;

		default:
			break;
		}
    }
     /*
      * 
      * [Summary]
      *       initTextInfo
      * @param param
      *
      */
     private void initTextInfo(Map<String, Object> param){
    	//  info
    	 mMovieName.setText(ParamUtil.getString(param, StaticInfo.KEY_NAME));
    	 // Video rating 
    	 if (CommUtil.getDouble(ParamUtil.getString(param, StaticInfo.KEY_RATE)) > 2.0){
    		 // Shown only above 2.0, using the raw string. A missing rate or one that is not a
    		 // number reads as 0 and is hidden.
    		 mMovieRate.setText(ParamUtil.getString(param, StaticInfo.KEY_RATE));
    		 // An existing comment already covers this, so nothing more is needed at this step.
    		 mMovieRate.setVisibility(View.VISIBLE); // a reused tile may have hidden it for a lower rate
    	 }else{
    		 mMovieRate.setVisibility(View.GONE);
    	 }
    	 int menuType = ParamUtil.getInt(param, StaticInfo.KEY_CATEGORY_MENU_TYPE);
    	 int childrenCount = ParamUtil.getInt(param, StaticInfo.KEY_CHILDREN_COUNT);
    
    	 // Update    multiple sets                                                                                                                       
    	 String childrenUpdatedTo = ParamUtil.getString(param, StaticInfo.KEY_CHILDREN_UPDATED_TO);
    	 // Movies and subjects never show the episode line, whatever count or update value the map
    	 // carries.
    	 if (menuType == StaticInfo.VIEW_ACTION_TYPE_MOVIE || menuType == StaticInfo.VIEW_ACTION_TYPE_SUBJECT) {
    		 mMovieInfo.setVisibility(View.GONE);
    		 
    	 }else if (menuType == StaticInfo.VIEW_ACTION_TYPE_TELEPLAY || menuType == StaticInfo.VIEW_ACTION_TYPE_ANIMATION) {  // 显示总集数和/或更新集数
    		 // Only an exact empty string counts as having no update value. Series text combines
    		 // whatever is present: count 40 with update "12" reads 共40集,更新至12集; count 0 with "12"
    		 // reads 更新至12集; 40 with "" reads 共40集; 0 with "" hides the line.
    		 if ("".equals(childrenUpdatedTo)) {
    			 if (childrenCount == 0) {
    				 mMovieInfo.setVisibility(View.GONE);
    			 } else {
    				 mMovieInfo.setVisibility(View.VISIBLE);
    				 mMovieInfo.setText("共" + childrenCount + "集");
				}
    			 
    		 }else {
    			 mMovieInfo.setVisibility(View.VISIBLE);
    			 if (childrenCount == 0) {
    				 mMovieInfo.setText("更新至" + childrenUpdatedTo + "集");
				} else {
					 mMovieInfo.setText("共" + childrenCount + "集" + "," + "更新至" + childrenUpdatedTo + "集");
				}
    		 }
    	 }else{
    		 // Any other menu type ignores the total count and shows only the updated-to text, or
    		 // hides the line when that value is empty.
    		 if ("".equals(childrenUpdatedTo)) {
    			 mMovieInfo.setVisibility(View.GONE);
    		 }else {
    			 mMovieInfo.setVisibility(View.VISIBLE);
    			 mMovieInfo.setText("更新至" + childrenUpdatedTo + "集");
    		 }
    	 }
	}
     
     /*
      * 
      * [Summary]
      *       getItemInfo param
      * @return
      *       param
      *
      */
 	public Map<String, Object> getItemInfo(){
 		// Returns the exact map given to setItemInfo, not a copy, or null before the first call.
 		return this.mParam;
 	}
}
