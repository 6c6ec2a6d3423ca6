/*
 * Resizes a video SurfaceView to a display mode picked by an index, can show an animated label
 * naming that mode, and formats elapsed time as HH:MM:SS. The label overload of SetScreenSize
 * hands the resizing to the plain overload and then only touches the label. formatDuring and
 * formatSeconds share the same two-digit padding scheme. setPosInfo uses formatSeconds for its
 * text and then moves the label so it sits over the seek bar's thumb.
 */
package com.selravan.sstar.util;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selravan.tv.sstar.R;

public class PlayUtil {
    
    /***
     * 显示区状态变更
     * @param mPreview
     * @param mContext
     * @param mVideoWidth
     * @param mVideoHeight
     * @param holder
     * @param index
     * 1-4:3 2-16:9 3-与原视频相同 4-填满全屏 5-视频自适应屏幕大小
     * @param midtext
     */
    public static void SetScreenSize(SurfaceView mPreview, Context mContext, int mVideoWidth, int mVideoHeight, SurfaceHolder holder,
            int index, TextView midtext) {
        
        ViewGroup.LayoutParams lp = mPreview.getLayoutParams();
        // Both sizes come from the root view's measured size. Before measurement they are 0, so in
        // cases 1 and 2 the ratio is NaN and the else branch gives a 0×0 layout.
        int windowWidth = mPreview.getRootView().getMeasuredWidth();
        int windowHeight = mPreview.getRootView().getMeasuredHeight();

        float playScale;
        float fSclScreen;
        
        switch(index)
        {
        case 1://4:3
            playScale = 4.0f / 3.0f;
            
            // When the screen is wider than 4:3, the width is cut to fit the height (pillarbox).
            // For example, on 1920×1080 the ratio 1.78 > 1.33 gives 1440×1080.
            fSclScreen = (float) windowWidth / (float) windowHeight;

            if (fSclScreen == playScale) {
                lp.width = windowWidth;
                lp.height = windowHeight;
            } else if (fSclScreen > playScale) {
                lp.width = (int) (windowHeight * playScale);
                lp.height = windowHeight;

            } else {
                lp.width = windowWidth;
                lp.height = (int) (windowWidth / playScale);
            }
            break;
        case 2://16:9
            // Same letterboxing as case 1. For example, on 2560×1080 the ratio 2.37 > 1.78 gives
            // 1920×1080, and on a screen narrower than 16:9 the full width is kept and the height
            // shrinks.
            playScale = 16.0f / 9.0f;

            fSclScreen = (float) windowWidth / (float) windowHeight;

            if (fSclScreen == playScale) {
                lp.width = windowWidth;
                lp.height = windowHeight;
            } else if (fSclScreen > playScale) {
                lp.width = (int) (windowHeight * playScale);
                lp.height = windowHeight;

            } else {
                lp.width = windowWidth;
                lp.height = (int) (windowWidth / playScale);
            }
            break;
        case 3://原视频大小
            // The layout takes the video's native pixel size with no scaling, so the result can be
            // smaller or larger than the window.
            lp.width = mVideoWidth;
            lp.height = mVideoHeight;
            break;
        case 4://填满屏幕
            lp.width = windowWidth;
            lp.height = windowHeight;
            break;
        case 5://视频自适应屏幕大小
            // Scales by the smaller of the two factors so the whole video fits while keeping its
            // aspect ratio. For example, a 1920×1080 window and a 640×480 video give factors 3 and
            // 2.25, so the layout is 1440×1080.
            float fSclW = (float)windowWidth / (float)mVideoWidth;
            float fSclH = (float)windowHeight / (float)mVideoHeight;
            if(fSclW > fSclH)
            {
                lp.width = (int)((float)mVideoWidth * fSclH);
                lp.height = (int)((float)mVideoHeight * fSclH);
            }
            else
            {
                lp.width = (int)((float)mVideoWidth * fSclW);
                lp.height = (int)((float)mVideoHeight * fSclW);
            }
            break;
            
        }
        
       // Any index outside 1–5 leaves lp unchanged and it is still reapplied. The surface buffer
       // is always fixed to the native video size, so the view scales it in every mode. Exceptions
       // from either call are ignored.
       try
       {
           mPreview.setLayoutParams(lp);
            holder.setFixedSize(mVideoWidth, mVideoHeight);
       }
       catch (Exception e)
       {
           
       }
    }
    
    
    /***
     * 显示区状态变更
     * @param mPreview
     * @param mContext
     * @param mVideoWidth
     * @param mVideoHeight
     * @param holder
     * @param index
     * 1-4:3 2-16:9 3-与原视频相同 4-填满全屏 5-视频自适应屏幕大小
     * @param midtext
     */
    public static void SetScreenSize(SurfaceView mPreview, Context mContext, int mVideoWidth, int mVideoHeight, SurfaceHolder holder,
            int index, TextView midtext, boolean showLabel) {
        
        // Resize first, then show and animate the centered mode label, but only when showLabel is set.
        SetScreenSize(mPreview, mContext, mVideoWidth, mVideoHeight, holder, index, midtext);
        if(showLabel)
        {
            //显示中间
            midtext.setVisibility(View.VISIBLE);
            // For an index outside 1–5 the label keeps its previous text but is still shown and
            // animated.
            if (index == 1) {
                midtext.setText(R.string.video_play_size_text_screenwidth4_3);
            } else if (index == 2) {
                midtext.setText(R.string.video_play_size_text_screenwidth16_9);
            } else if (index == 3) {
                midtext.setText(R.string.video_play_size_text_screenwidthauto);
            } else if (index == 4) {
                midtext.setText(R.string.video_play_size_text_screenwidthfullscreen);
            } else if (index == 5) {
                midtext.setText(R.string.video_play_size_text_screenwidthRadio);
            }

            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.play_sizechange_mid_text);
            midtext.startAnimation(animation);            
        }
       
    }
    
    
 
    /**
     * Returns "00:00:00" for negative input or input above max. Whole days are dropped by the
     * modulo, so 90,000,000 ms (25 h) prints as "01:00:00".
     */
    public static String formatDuring(long mss, long max) {
    	
    	String strResult = "00:00:00";
    	
    	if(mss < 0 || mss > max)
    	{    		
    		return strResult;
    	}
    	
    	try
    	{
	    
	        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
	    
	        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
	    
	        long seconds = (mss % (1000 * 60)) / 1000;
	    
	        // Each field is prefixed with "00" and cut to its last two characters. For example,
	        // 3,725,000 ms gives 1, 2 and 5, and "001" becomes "01", giving "01:02:05".
	        strResult = ("00" + hours).substring((("00" + hours).length() - 2),("00" + hours).length()) + ":";
	        strResult += ("00" + minutes).substring((("00" + minutes).length() - 2),("00" + minutes).length()) + ":";
	        strResult += ("00" + seconds).substring((("00" + seconds).length() - 2),("00" + seconds).length());	
    	}
    	catch(Exception ex)
    	{
    		strResult = "00:00:00";
    	}
    	
        return strResult;
    }
    
    
    /**
     * Same layout as formatDuring but takes seconds and has no range check, and days are also
     * dropped, so 90,061 prints "01:01:01". A negative input gives negative fields because % keeps
     * the sign.
     */
    public static String formatSeconds(int totalSeconds) {
    
    	String strResult = "";
        
    	
    	try
    	{
	    
	        long hours = (totalSeconds % (60 * 60 * 24)) / (60 * 60);
	    
	        long minutes = (totalSeconds % (60 * 60)) / 60;
	    
	        long seconds = totalSeconds % 60;
	    
	        strResult = ("00" + hours).substring((("00" + hours).length() - 2),("00" + hours).length()) + ":";
	        strResult += ("00" + minutes).substring((("00" + minutes).length() - 2),("00" + minutes).length()) + ":";
	        strResult += ("00" + seconds).substring((("00" + seconds).length() - 2),("00" + seconds).length());	
    	}
    	catch(Exception ex)
    	{
    		strResult = "00:00:00";
    	}
    	
        return strResult;
    }

	public static void setPosInfo(RelativeLayout mFootSeekbarTitleLayout, TextView mFootSeekbarTitle, int currentSeconds, SeekBar seekBar, Context context) {
		
		
		// Only the two label views are checked; seekBar is used without a null check.
		if(mFootSeekbarTitleLayout == null || mFootSeekbarTitle == null)
		{
			return;
		}
		
		mFootSeekbarTitleLayout.setVisibility(View.VISIBLE);
	    
		mFootSeekbarTitle.setText(formatSeconds(currentSeconds));
	
		// Half the label's width is subtracted later, which centres the label on the thumb.
		float txtWidth = (Math.abs(mFootSeekbarTitleLayout.getWidth()))/2;
		float seekbarBegin = seekBar.getLeft()  - seekBar.getPaddingLeft();
		
		float seekbarWidth = Math.abs(seekBar.getWidth()) - (seekBar.getPaddingLeft()*1) - (seekBar.getPaddingRight()*1);
		
		// Progress is scaled onto the padded track. For example, progress 50 of 100 on a 400 px
		// bar with 20 px padding each side gives 50×360/100 = 180, plus thumbOffset, plus 20.
		float seekbarMove = seekBar.getProgress()
              * seekbarWidth
              / seekBar.getMax() + seekBar.getThumbOffset() + seekBar.getPaddingLeft();
		
		
		
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT);

		
		// seekbarBegin subtracts the left padding and seekbarMove adds it back, so the margin
		// works out to left + track offset + thumbOffset − half the label width.
		labelParams.leftMargin = (int)(seekbarBegin - txtWidth + seekbarMove);
		// New params replace any rules the layout had, so only the two margins position it; the
		// top is 20 dp converted to pixels.
		labelParams.topMargin = DisplayUtil.dip2px(context, 20.0f);
        mFootSeekbarTitleLayout.setLayoutParams(labelParams);		
		
	}

	/**
	 * Updates only the text; the label's position and visibility are left as they are.
	 */
	public static void setPosInfo(TextView mFootSeekbarTitle, int currentSeconds) {
		mFootSeekbarTitle.setText(formatSeconds(currentSeconds));
		
	}
    
}
