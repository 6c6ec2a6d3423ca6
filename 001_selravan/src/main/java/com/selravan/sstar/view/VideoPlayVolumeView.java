/*
 * Shows a volume level as a progress bar with an icon beside it, built by inflating a layout into
 * this LinearLayout. Every constructor runs initItem, so the bar and icon fields are set before
 * setProgress, setProgressMax or setvolumeimg use them. The play callback is only stored here.
 */
package com.selravan.sstar.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.selravan.sstar.control.interfaces.TaskStartPlayCallback;
import com.selravan.tv.sstar.R;

import java.util.Map;

public class VideoPlayVolumeView extends LinearLayout {
    public ProgressBar mVolumeBar = null;
    public ImageView mVolumeIcon = null;
    public Context mContext = null;
    public TaskStartPlayCallback mPlaycallback = null;

    public VideoPlayVolumeView(Context context) {
        super(context);
        this.mContext = context;
        initItem(mContext);
    }

    public VideoPlayVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initItem(mContext);
    }

    public VideoPlayVolumeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initItem(mContext);
    }

    /**
     * The map argument is not read, so this builds the same view as the single-argument
     * constructor.
     */
    public VideoPlayVolumeView(Context context, Map<String, Object> stringObjectMap) {
        super(context);
        this.mContext = context;
        initItem(mContext);
    }

    public void setPlaycallback(TaskStartPlayCallback playcallback) {
        this.mPlaycallback = playcallback;
    }

    public void initItem(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children to this view and returns this
        // view, so the lookups below search its own tree.
        View startItem = inflater.inflate(R.layout.activity_play_volume, this);
        this.mVolumeBar = (ProgressBar) startItem.findViewById(R.id.activity_play_volume_process);
        this.mVolumeIcon = (ImageView) startItem.findViewById(R.id.activity_play_volume_img);
    }

    /**
     * Progress is clamped to the bar's current max, so with a max of 15, a value of 5 shows a
     * third filled and 20 shows full.
     */
    public void setProgress(int value) {
        this.mVolumeBar.setProgress(value);
    }

    public void setProgressMax(int max) {
        this.mVolumeBar.setMax(max);
    }

    /**
     * The resource is decoded into a new BitmapDrawable on each call.
     */
    public void setvolumeimg(int res) {
        this.mVolumeIcon.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), res)));
    }
}
