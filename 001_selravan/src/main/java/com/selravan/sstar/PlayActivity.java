/*
 * Plays one video item full screen, driven by D-pad keys, moving through its resolved clips, then
 * its alternate sources when it has them, then a prefetched next item. onCreate turns the JSON
 * extra into the item map mItem; once the bound service connects it builds the menu and Player and
 * starts a prefetch. mPlaylist holds the current item at index 0 and, once one arrives, a
 * prefetched item at index 1. Link resolution runs on one-shot Timer threads, and the timers for
 * cover hiding, volume display, held seeking and delayed play-over all post codes to mhandler, so
 * view and player work happens on the main thread. Position and finished state go to the history
 * tables on prepare, pause and exit.
 */
package com.selravan.sstar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selravan.sstar.control.SvcConnection;
import com.selravan.sstar.control.interfaces.TaskGetNextOneVideoCallback;
import com.selravan.sstar.control.interfaces.TaskPlayCallback;
import com.selravan.sstar.control.interfaces.TaskPlayMenuCallback;
import com.selravan.sstar.control.interfaces.TaskPlaySpeedUpCallback;
import com.selravan.sstar.control.task.TaskGetNextOneVideo;
import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.RunTimeConfig;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.model.dao.DAOUHistoryFavorite;
import com.selravan.sstar.model.dao.DAOUHistorysubmovie;
import com.selravan.sstar.util.CommUtil;
import com.selravan.sstar.util.JsonBeanConverter;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.sstar.util.PlayUtil;
import com.selravan.sstar.util.RealLinkUtil;
import com.selravan.sstar.view.VideoPalyMenu;
import com.selravan.sstar.view.VideoPlaySeekbar;
import com.selravan.sstar.view.VideoPlayVolumeSeekBar;
import com.selravan.sstar.view.VideoPlayVolumeView;
import com.selravan.tv.sstar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own seek-bar listener and player error listener, and the callback target for
 * the player, the seek bar's speed-up keys and the play menu.
 */
public class PlayActivity extends Activity implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnErrorListener, TaskPlayCallback, TaskPlaySpeedUpCallback, TaskPlayMenuCallback {

    private SurfaceView mSurfaceView; //视频显示表面
    /**
     * Created only in the service-connected callback, so key, menu and history code checks it for
     * null; its mMediaPlayer field is used directly throughout this class.
     */
    private Player mPlayer;  //播放类
    private SvcConnection mSvcConnection = null;
    public Timer mTimerVolume = null;
    /**
     * Seek-bar position in seconds: touch release and a held left/right release both seek to
     * mProgress * 1000 ms.
     */
    private int mProgress; //当前播放时间
    /**
     * Screen-size mode read from run-time config in onCreate and replaced by each onchangesize
     * call; onPrepared applies it again once the video size is known.
     */
    int mDefaultScreenSize = -1;
    private RelativeLayout mdownCover = null;
    RelativeLayout mFootSeekbarTitleLayout = null;
    private RelativeLayout mupCover = null;
    TextView mFootSeekbarTitle = null;
    private TextView mActivity_play_videotimeleft;
    private TextView mActivity_play_totaltime;
    private TextView mActivity_play_linkfromText = null;
    private TextView mActivity_play_labelText;
    private TextView mActivity_play_definitionText = null;
    public ImageView mActivity_play_middlePause = null;
    /**
     * Current item as a map, and the same object that sits at index 0 of mPlaylist. Its clip list,
     * clip index, URL and KEY_ISPLAYURL flag are rewritten in place as playback advances or the
     * definition changes.
     */
    public Map<String, Object> mItem = null;
    public TextView mActivity_play_moviename = null;
    private VideoPlaySeekbar mSkbProgress;
    /**
     * Set by onChange while a menu-driven switch is resolving; the handler clears it on DECODEOVER
     * or on either decode error, and onChange ignores new picks until then.
     */
    public boolean mOnchanging = false;
    /**
     * Movie-level info split off from the intent item in onCreate; it supplies the title, the
     * fallback label and the category type copied by getnextOne, and every history write receives
     * it.
     */
    public Map<String, Object> mMovieInfomap = new HashMap<String, Object>();
    private int mVolume = 0;
    public int direction = 0;
    Context mContext = null;
    /**
     * Index 0 is the item playing, index 1 the prefetched next item; advancePlaylist drops the
     * head and onChange may clear the list or drop index 1.
     */
    List<Map<String, Object>> mPlaylist = new ArrayList<Map<String, Object>>();
    /**
     * True while paused with the Enter/center key; HIDE_COVER leaves the cover up while it is set,
     * and DECODEOVER and seek completion clear it.
     */
    public boolean mUserpasue = false;
    public VideoPalyMenu mPlayMenu = null;
    public TextView mActivity_play_statusText = null;
	public LinearLayout mMenuview = null;
	public TimerTask mTimerVolumeTask = null;
	public Timer mTimerHideCover;
	public TimerTask mTimerHideCoverTask = null;
	public Timer mTimerOnplayover;
	public TimerTask mTimerOnplayoverTask = null;
	public boolean initVideoSize = false;
	public int mVideoHeight;
	public int mVideoWidth;
	public int mRetryTime = 0;
	/**
	 * Returns null once onDestroy has released the connection.
	 */
	public Messenger getServiceMessenger() {
		if(mSvcConnection != null) {
			return mSvcConnection.getServiceMessenger();
		}
		return null;
	}

    /**
     * Message codes handled by mhandler; VOLUMECTRL hides the volume view.
     */
    public final static int VOLUMECTRL = 8888;
    /**
     * Delay in ms before the volume view hides and before the cover hides.
     */
    public final static  int DELAYTIME = 4000;
    /**
     * Delay in ms between a left/right release near the end of the video and the Onplayover call.
     */
    public final static  int DELAYTIME2 = 1000;
    /**
     * Period in ms of the held-seek timer; each tick posts one SPEDDDUPLEFT or SPEDDDUPRIGHT.
     */
    public final static  int DELAYSPEEDUP = 40;
	public final static int HIDE_COVER = 9998;
    public final static int DOONPLAYOVER = 9991;
    public final static int SPEDDDUPLEFT = 9992;
    public final static int SPEDDDUPRIGHT = 9993;
    public final static int STARTTOPLAY = 10001;
	public final static int CHANGEEPISODEORCLIPS = 9990;
	public ProgressBar mActivity_play_midloading = null;
	public TextView mActivity_play_midloadingText = null;
	/**
	 * Set before each finish() call in this class; pending decode threads then skip their work,
	 * and onPause skips its history write.
	 */
	public boolean mDofinishactivity = false;
	public static final int DECODEERROR = 9999;
	public static final int DECODEOVER = 6666;
	/**
	 * Counts link-resolution attempts since the last success; each decode thread raises it before
	 * resolving, and DECODEOVER resets it to 0.
	 */
	public int mDecoderetry = 0;
	public static final int DECODEERRORDEFION = 7777;
	/**
	 * Built on the main thread with the activity, so messages posted from Timer and decode threads
	 * run their view and MediaPlayer work there.
	 */
	public Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Retry rule: the first attempt leaves mDecoderetry at 1, so one more attempt runs; if
			// that also fails the count is 2 and the activity closes without a history write.
			// Nothing is retried once closing has begun.
			case DECODEERROR :
				mOnchanging = false;
				CommUtil.showToast_shorttime(mContext, R.string.decodeerror);
				saveErrorInfo2File(getString(R.string.decodeerror),"decode");
				
				if(!mDofinishactivity) {
					
					//重试解码
					
					if(mDecoderetry < 2) {
						CommUtil.showToast_shorttime(mContext, R.string.decoderetry);
						decodereallink();
						
					}else {
						finshactivitydecodeerror();
					}
					
				}
				break;
			// Same retry rule for a definition switch, but the retry goes through
			// decodereallinkchangedefition, which keeps the clip index when the clip counts match.
			case DECODEERRORDEFION :
				mOnchanging = false;
				
				CommUtil.showToast_shorttime(mContext, R.string.decodeerror);
				saveErrorInfo2File(getString(R.string.decodeerror),"decodefinition");
				if(!mDofinishactivity) {
					
					//重试解码
					
					if(mDecoderetry < 2) {
						CommUtil.showToast_shorttime(mContext, R.string.decoderetry);
						decodereallinkchangedefition();
						
					}else {
						finshactivitydecodeerror();
					}
					
				}
				break;
			// Plays the resolved clip. Any user-pause state is dropped, the player's playing flag
			// is cleared, so key handlers use default handling meanwhile, and the reset
			// MediaPlayer takes mItem's current fields through playUrl. Without a MediaPlayer
			// nothing is played.
			case DECODEOVER :
				mOnchanging = false;
				mDecoderetry = 0;

				if(mUserpasue) {
					mActivity_play_middlePause.setVisibility(View.INVISIBLE);
			    	mUserpasue = false;
			    	coverOut();
				}
				
				mPlayer.setmVideopalying(false);
				if(mPlayer.mMediaPlayer != null) {
			    	mPlayer.mMediaPlayer.reset();
			        mPlayer.setmItem(mItem);
			        mPlayer.playUrl();
			        mActivity_play_statusText.setText(StaticInfo.KEY_BLANK);
			        mActivity_play_linkfromText.setText(ParamUtil.getString(mItem, StaticInfo.KEY_NAME));
			        mActivity_play_definitionText.setText(ParamUtil.getString(mItem, StaticInfo.KEY_DEFINITION_SHOWTXT));

			        // Movies show no label; other categories show the item's own label, falling
			        // back to the movie-level label when the item's label is empty.
			        if(ParamUtil.getInt(mMovieInfomap, StaticInfo.KEY_CATEGORY_MENU_TYPE) != StaticInfo.VIEW_ACTION_TYPE_MOVIE) {
						if(!"".equals(ParamUtil.getString(mItem, StaticInfo.KEY_LABEL))) {
							mActivity_play_labelText.setText(ParamUtil.getString(mItem, StaticInfo.KEY_LABEL));
						}else {
							mActivity_play_labelText.setText(ParamUtil.getString(mMovieInfomap, StaticInfo.KEY_LABEL));
						}
			        }
			    	
			    }
			   
				break;
            case VOLUMECTRL :
            	mActivity_play_volume.setVisibility(View.GONE);
                break;
            
	    	// The cover stays up while the user has paused.
	    	case HIDE_COVER:
                if(!mUserpasue) {
                	coverOut();
                }
                break;
                
	    	// Code 1 closes the activity with a history write.
	    	case 1:
	    		
	    		finshactivity();
	    	
	    		break;
	    	// Posted one second after a left/right release lands within three seconds of the end.
	    	case DOONPLAYOVER:
	    		
	    		Onplayover();
	    	
	    		break;
	    	// Held seek back: the step grows by one each tick, so after n ticks the bar has moved
	    	// n(n+1)/2 seconds; 10 ticks, about 0.4 s of holding, move it 55 seconds. The result
	    	// is clamped at 0.
	    	case SPEDDDUPLEFT:
	    		try {
                    int progress = mSkbProgress.getProgress();
                    progress = progress - intSecond;
                    intSecond++;
                    if(progress <= 0) {
                    	progress = 0;
                    }
                    mSkbProgress.setProgress(progress);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
	    		break;
	    	// The same growing step forward, clamped at the seek bar's max.
	    	case SPEDDDUPRIGHT:
	    		try {
                    int progress = mSkbProgress.getProgress();
                    progress = progress + intSecond;
                    intSecond++;
                	if(progress >= mSkbProgress.getMax()) {
                		progress = mSkbProgress.getMax();
                	}
                    mSkbProgress.setProgress(progress);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
	    		break;
	    	}
		}
	};
	
	/**
	 * Exit path that saves history, then stops the player; mDofinishactivity is set first so
	 * onPause does not write history a second time.
	 */
	private void finshactivity() {
		mDofinishactivity = true;
		
		//history---------start
		inserthis();
		//history---------end
		
		
		//停止播放器
		palyerstop();
		finish();
	}
	
	/**
	 * Exit path with no history write, used after a failed decode and for Back before playback
	 * runs.
	 */
	private void finshactivitydecodeerror() {
		mDofinishactivity = true;
		palyerstop();
		finish();
	}

	//播放界面被中断时，此函数被调用。
	@Override
	protected void onPause() {
		//history---------start
		if(!mDofinishactivity) {
			// History is written here only when no exit path has run, so leaving the screen
			// without closing still records the position.
			inserthis();
		}
		// The player is stopped on every pause; onResume only calls super and does nothing to
		// restart it.
		palyerstop();
		super.onPause();
	}

	private void palyerstop() {
		if(mPlayer != null) {
			mPlayer.stop();
		}
	}

	/**
	 * Before playback runs (no player, or its playing flag clear), Back closes without history and
	 * other keys get default handling. During playback Back closes with history, Enter/center
	 * toggles pause, Menu toggles the popup, and a left/right release ends a held seek.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean handled = true;
		if(mPlayer == null || !mPlayer.ismVideopalying()) {
			if(KeyEvent.KEYCODE_BACK == keyCode) {
	    		finshactivitydecodeerror();
	    	}
			handled = super.onKeyUp(keyCode, event);
		}else {
    		   switch (keyCode) {
           	case KeyEvent.KEYCODE_BACK:
           		finshactivity();
			    break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Acts only after a held seek started by onkeyleftorrightdown (leftright true)
                // while the seek bar has focus.
                if(event.getAction() == KeyEvent.ACTION_UP && mSkbProgress.isFocused() && leftright) {
                	stopTimer(mTimerleftrightlong, mTimerleftrightlongTask);
                	leftright = false;
	                if(mPlayer != null && mPlayer.mMediaPlayer != null) {
	                	 mPlayer.setUpSeekBar(mPlayer.mMediaPlayer);
	                	 // A position of 0 is treated as 1 second before the end check and the
	                	 // seek.
	                	 if(mProgress==0)mProgress=1;
	                	 // Within three seconds of the end, the video counts as finished. For
	                	 // example, a duration of 600000 ms is 600 s, so a release at 598 s pauses
	                	 // and schedules Onplayover one second later, while a release at 590 s
	                	 // seeks to 590000 ms.
	                	 if(mPlayer.mMediaPlayer.getDuration() / 1000 - mProgress <= 3) {
	                		 mPlayer.mMediaPlayer.pause();
	                    	 this.startToCallOnPlayover();
	                	 }else {
	                		 mPlayer.mMediaPlayer.seekTo(mProgress * 1000);
	                	 }
	                 }
                }
                startTimerHideCover();
                // Left/right releases return false, so they are reported as not handled.
                return false;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            	if(mPlayer != null && mPlayer.mMediaPlayer != null) {
		    	    // Pausing raises the cover and the pause icon. The hide timer still fires, but
		    	    // HIDE_COVER leaves the cover up while mUserpasue is set.
		    	    if(mPlayer.isPlaying()) {
		    				mPlayer.pause();
		    				mUserpasue = true;
	                        coverIn();
	                        mActivity_play_middlePause.setVisibility(View.GONE);
	                        mActivity_play_middlePause.setVisibility(View.VISIBLE);
	                        mFootSeekbarTitleLayout.setVisibility(View.INVISIBLE);
	                        mActivity_play_midloading.setVisibility(View.GONE);
		    				//4秒隐藏
		    				startTimerHideCover();
		    		}else {
		    			// Resuming slides the cover away and clears the pause state.
		    			coverOut();
		    			mActivity_play_middlePause.setVisibility(View.INVISIBLE);
		    			mPlayer.play();
		    			mUserpasue = false;
		    		}
		    	}
            	handled = super.onKeyUp(keyCode, event);
            	break;
            case KeyEvent.KEYCODE_MENU:
                // Menu toggles the popup, which exists only after the service has connected.
                if(mPlayMenu != null && mPlayMenu.isShowing()) {
                	mPlayMenu.dismiss();
                }else {
                	if(mPlayMenu != null) {
                		showmenu();
                	}
                }
                break;
            default:
            	handled = super.onKeyUp(keyCode, event);
            	break;
        }
    }
    return handled;
	}

	@Override
	public void onseekcompleted(MediaPlayer mp) {
		mp.start();
		//隐藏暂停图标
		mUserpasue = false;
		mActivity_play_middlePause.setVisibility(View.INVISIBLE);
		
		mPlayer.stopTimerProsessup();
		mPlayer.startTimerProsessUp();
		
	}

    /**
     * Keys act only while the player's playing flag is set. Up/down and the volume keys change the
     * volume and show the volume view. A left/right press cancels the cover-hide and play-over
     * timers, shows the cover and moves focus to the seek bar.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (mPlayer == null || !mPlayer.ismVideopalying()) {
        	handled = super.onKeyDown(keyCode, event);
        }else {
		    switch (keyCode) {
	    	case KeyEvent.KEYCODE_DPAD_UP:
	    		adjustVolume(1);
	    		showvolumeview();
		        break;
	    	case KeyEvent.KEYCODE_DPAD_DOWN:
	    		adjustVolume(-1);
	    		showvolumeview();
	    		break;
	    	case KeyEvent.KEYCODE_VOLUME_MUTE:
	    		adjustVolume(0);
	    		showvolumeview();
	    		break;
	    	case KeyEvent.KEYCODE_DPAD_RIGHT:
	    	case KeyEvent.KEYCODE_DPAD_LEFT:
	    		//禁止自动消失标题
	            stopTimer(mTimerHideCover, mTimerHideCoverTask);
	    		stopTimer(mTimerOnplayover, mTimerOnplayoverTask);
	            coverIn();
	            if(!mSkbProgress.isFocused()) {
	            	mSkbProgress.requestFocus();
	            }
	    		
	    		break;
	    	case KeyEvent.KEYCODE_VOLUME_UP:
	    		adjustVolume(1);
	    		showvolumeview();
	    		break;
	    	case KeyEvent.KEYCODE_VOLUME_DOWN:
	    		adjustVolume(-1);
	    		showvolumeview();
	    		break;
	    		
	    	default:
	    		handled = super.onKeyDown(keyCode, event);
	    		break;
	    	}
        }
		return handled;
    }
    
    /**
     * Reads the item JSON from the intent, sets up the views and binds the service. Player and
     * menu are created only in the connection callback, so until it fires the key, menu and
     * history code skips player work.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Full screen, and the screen stays on while this window shows.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.activity_play);
        mContext = this;
        
        String transferItemJson = getIntent().getExtras().getString(StaticInfo.KEY_TRANSFERITEMSTR);
        //获取屏幕大小
        mDefaultScreenSize = CommUtil.getInt(RunTimeConfig.readConfig(PlayActivity.this, StaticInfo.KEY_DEFAULT_SCREEN_SIZE), StaticInfo.SCREEN_RATIO);
        mItem = JsonBeanConverter.JsonStringToMap(transferItemJson);
        // Without alternate sources (flag 0), their list is removed from the item.
        int showmuti = ParamUtil.getInt(mItem, StaticInfo.KEY_RES_PLAYSOURCELS_HAVEOTHER);
        if(showmuti == 0) {
        	mItem.remove(StaticInfo.KEY_RES_PLAYSOURCELS_OTHER);
        }
        // The movie-level info is copied out and removed from mItem; getnextOne and history writes
        // pass mMovieInfomap separately.
        mMovieInfomap.putAll(ParamUtil.getMapObject(mItem, StaticInfo.KEY_RES_PLAYMOVIEINFO));
        mItem.remove(StaticInfo.KEY_RES_PLAYMOVIEINFO);
        
        mActivity_play_linkfromText = (TextView) findViewById(R.id.activity_play_linkfrom);
        mActivity_play_linkfromText.setText(ParamUtil.getString(mItem, StaticInfo.KEY_NAME));
        
        mActivity_play_definitionText = (TextView) findViewById(R.id.activity_play_definition);
        mActivity_play_definitionText.setText(ParamUtil.getString(mItem, StaticInfo.KEY_DEFINITION_SHOWTXT));
        
        mActivity_play_labelText = (TextView) findViewById(R.id.activity_play_label);
        if(ParamUtil.getInt(mMovieInfomap, StaticInfo.KEY_CATEGORY_MENU_TYPE) != StaticInfo.VIEW_ACTION_TYPE_MOVIE) {
	        mActivity_play_labelText.setText(ParamUtil.getString(mMovieInfomap, StaticInfo.KEY_LABEL));
        }
		mActivity_play_midloading = (ProgressBar) findViewById(R.id.activity_play_midloading);
		mActivity_play_midloadingText = (TextView) findViewById(R.id.activity_play_midloadingText);
        mSurfaceView = (SurfaceView)findViewById(R.id.activity_play_surfaceView);
        // A touch shows the cover and restarts its hide timer; returning false leaves the touch
        // unconsumed.
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				coverIn();
				startTimerHideCover();
				return false;
			}
		});
        
        mFootSeekbarTitleLayout = (RelativeLayout) findViewById(R.id.activity_play_foot_seekBar_title_layout);
        mFootSeekbarTitle = (TextView) findViewById(R.id.activity_play_foot_seekBar_title);
        mActivity_play_videotimeleft = (TextView) findViewById(R.id.activity_play_videotimeleft);
        mActivity_play_totaltime = (TextView) findViewById(R.id.activity_play_totaltime);
        mSkbProgress = (VideoPlaySeekbar) findViewById(R.id.activity_play_skbProgress);
        mSkbProgress.setOnSeekBarChangeListener(this);
        mSkbProgress.setMspeedupcallback(this);
        
        mActivity_play_moviename = (TextView) findViewById(R.id.activity_play_moviename);
        mActivity_play_moviename.setText(ParamUtil.getString(mMovieInfomap, StaticInfo.KEY_NAME));
        
		mActivity_play_middlePause = (ImageView) findViewById(R.id.activity_play_middlePause);
        mupCover = (RelativeLayout) findViewById(R.id.activity_play_upposition_cover);
        mdownCover = (RelativeLayout) findViewById(R.id.activity_play_downposition_cover);
        // Both covers start hidden; coverIn slides them in only when they are not visible.
        mupCover.setVisibility(View.GONE);
        mdownCover.setVisibility(View.GONE);
        mActivity_play_volume = (VideoPlayVolumeView)findViewById(R.id.activity_play_volume);
        mActivity_play_statusText = (TextView) findViewById(R.id.activity_play_statusText);
        
        mActivity_play_menu = (ImageView) findViewById(R.id.activity_play_menu);
        mActivity_play_menu.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showmenu();
				return false;
			}
		});
        
        mMenuview = (LinearLayout)findViewById(R.id.activity_play_menuview);
		
		//初始化声音
		initVolume();
		
		//初始化播放列表
        mPlaylist.add(mItem);
        try {
        	//开启绑定获取下一个类型服务
            mSvcConnection = new SvcConnection();
            mSvcConnection.setSvcConnectionCallback(new SvcConnection.SvcConnectionCallback() {
                // Prefetches the next item, then builds the menu and the player. The player gets
                // mhandler, so it can post message codes to this activity.
                public void SvcConnectionCallback_onServiceConnected() {
                	
                	//第一次先取下一个视频
                	getnextOne(mItem);
                    //初始化菜单
    				mPlayMenu = new VideoPalyMenu(PlayActivity.this, mItem, mMovieInfomap);
    				mPlayMenu.setmTaskPlayMenuCallback(PlayActivity.this);
    				
                    //开启绑定播放功能
                    mPlayer = new Player(mSurfaceView, mSkbProgress, mItem, mhandler, mContext);
                    mPlayer.setPlayCallback(PlayActivity.this);
                }
                // Losing the service closes the activity without a history write.
                public void SvcConnectionCallback_onServiceDisconnected() {
                	CommUtil.showToast_shorttime(mContext, R.string.playerror);
                	mDofinishactivity = true;
					palyerstop();
					finish();
                }
            });
            Intent intent = new Intent(PlayActivity.this, CommunicateService.class);
            // BIND_AUTO_CREATE creates the service if needed; onDestroy releases the binding.
            bindService(intent, mSvcConnection, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
        	// Any failure while setting up the binding closes the activity at once.
        	CommUtil.showToast_shorttime(mContext, R.string.playerror);
        	mDofinishactivity = true;
			palyerstop();
			finish();
        }
    }
    
	/**
	 * Slides both covers in only when they are hidden, so repeated calls from keys and touches
	 * don't restart the animation.
	 */
	public void coverIn() {
		if(mupCover.getVisibility()!=View.VISIBLE) {
			mupCover.startAnimation(makeInAnimation(PlayActivity.this, false));
			mdownCover.startAnimation(makeInAnimation(PlayActivity.this, true));
			
	        covershow();
		}
	}

	/**
	 * Slides both covers out only when they are showing.
	 */
	public void coverOut() {
		if(mupCover.getVisibility()==View.VISIBLE) {
			mupCover.startAnimation(makeOutAnimation(PlayActivity.this, true));
			mdownCover.startAnimation(makeOutAnimation(PlayActivity.this, false));
			
	        coverhidden();
		}
	}
    
    /**
     * INVISIBLE keeps the covers' layout space. The label over the seek bar also hides, and the
     * seek bar's mAlreadydone flag is reset.
     */
    public void coverhidden() {
    	mupCover.setVisibility(View.INVISIBLE);
        mdownCover.setVisibility(View.INVISIBLE);
        
        mFootSeekbarTitleLayout.setVisibility(View.INVISIBLE);
        mSkbProgress.setmAlreadydone(false);
    }
    
    /**
     * Brings both covers above the video surface, refreshes the elapsed-time text from mProgress
     * and gives the seek bar focus so left/right keys reach it.
     */
    public void covershow() {
    	mupCover.setVisibility(View.VISIBLE);
        mdownCover.setVisibility(View.VISIBLE);
        bringtoFront(mupCover);
        bringtoFront(mdownCover);
        PlayUtil.setPosInfo(mActivity_play_videotimeleft, mProgress);
        mSkbProgress.requestFocus();
    }
    
    public void bringtoFront(View v) {
    	  v.bringToFront();
    	  v.postInvalidate();
    }
    
	/**
	 * Volume overlay; initVolume sets its max to the STREAM_MUSIC maximum.
	 */
	public VideoPlayVolumeView mActivity_play_volume;
    
    /**
     * Reads the current music volume and its maximum so the overlay scale matches the device.
     */
    public void initVolume() {
    	//取当前音量
    	AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    	mVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
    	
    	//设置音量总数
    	mActivity_play_volume.setProgressMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    	
    	//设置不显示
    	mActivity_play_volume.setVisibility(View.GONE);
    }
    

	/**
	 * Each call restarts the hide timer, so the view stays up DELAYTIME ms after the last volume
	 * key.
	 */
	public void showvolumeview() {
		mActivity_play_volume.setVisibility(View.GONE);
		mActivity_play_volume.setVisibility(View.VISIBLE);
        startTimerVolume();
	}
	
	public VideoPlayVolumeSeekBar mVolumeSeekBar;
    
    /**
     * 音量调节
     * @param direction
     * &gt;0 -> up
     * 0 -> mute
     * &lt;0 -> down
     */
    public void adjustVolume(int direction) {
    	//音量控制,初始化定义
    	AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    	// Flags 0 shows no system volume panel; the activity's own view shows the level. Mute acts
    	// on STREAM_MUSIC, while raise and lower go to the stream AudioManager.adjustVolume picks.
    	if(direction>0) {
    		am.adjustVolume(AudioManager.ADJUST_RAISE, 0);
    	}else if(direction==0){
    		am.setStreamMute(AudioManager.STREAM_MUSIC, true);
    	}else {
    		am.adjustVolume(AudioManager.ADJUST_LOWER, 0);
    		mVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
    	}
		// The level shown is read from STREAM_MUSIC after the change; 0 selects the silent icon.
		mVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		if(mVolume == 0) {
			mActivity_play_volume.setvolumeimg(R.drawable.ic_playactivity_play_volume_slence);
		}else {
			mActivity_play_volume.setvolumeimg(R.drawable.ic_playactivity_play_volume);
		}
		mActivity_play_volume.setProgress(mVolume);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// One placeholder item, so the options menu has content.
    	menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    };

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
    	// Opening the options menu shows the custom popup instead.
    	showmenu();
    	return false;
    }

	/**
	 * Shows the popup only after the service has connected, when menu setup succeeded and the
	 * player's playing flag is set; its content is refreshed from mItem first.
	 */
	public void showmenu() {
		if(mPlayMenu == null || mPlayer == null) {
			return;
		}
		if(mPlayMenu.ismIsError()) {
    		CommUtil.showToast_shorttime(mContext, R.string.menuinitialisefailed);
    		return;
    	}
		if(!mPlayMenu.isShowing()) {
                if(mPlayer.ismVideopalying()) {
                        //设置menuview的数据
                        mPlayMenu.reflesh(mItem);
                    //显示菜单
                      mPlayMenu.showAtLocation(mMenuview);
                }
        }
	}

    /**
     * Runs for user and program changes alike, so mProgress also follows player updates and held
     * seeking. While the cover is up, playback updates the elapsed-time text; when paused or
     * seeking, the label over the seek bar follows the thumb instead.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mProgress = progress;
        if(mdownCover.getVisibility()==View.VISIBLE) {
            if(mPlayer != null && mPlayer.mMediaPlayer != null) {
                if(mPlayer.mMediaPlayer.isPlaying()) {
                    PlayUtil.setPosInfo(mActivity_play_videotimeleft, progress);
                }else {
                    PlayUtil.setPosInfo(mFootSeekbarTitleLayout, mFootSeekbarTitle, 
                    mSkbProgress.getProgress(), mSkbProgress, mContext);
                }
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Touch seek: progress is in seconds, so it is scaled to ms.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(mPlayer != null && mPlayer.mMediaPlayer != null) {
			mPlayer.mMediaPlayer.seekTo(mProgress*1000);
        }
    }
	
    /**
     * Stamps the position in ms and the last play time on mItem, records the episode, then
     * decides. Under 60 s left counts as finishing and goes to inserthispart; otherwise the item
     * is stored as it stands. For example, duration 2700000 and position 2660000 leave 40000,
     * which is under 60000. Does nothing before the MediaPlayer exists.
     */
    public void inserthis() {
    	//----------------------------------------------
		//保存histroy start
        //----------------------------------------------
    	if(mPlayer != null && mPlayer.mMediaPlayer != null) {
    		int nowtime = mPlayer.mMediaPlayer.getCurrentPosition();
    		
    		//当前播放时长
    		ParamUtil.setInt(mItem, StaticInfo.KEY_PLAYPOSITION, nowtime);
    		DAOUHistoryFavorite uh = new DAOUHistoryFavorite();
    		
    		ParamUtil.setString(mItem, StaticInfo.KEY_LASTPLAYTIME, String.valueOf(CommUtil.getCurrentTimestamp_long()));
    		
    		int duration = mPlayer.mMediaPlayer.getDuration();
    		
    		//存储历史集次及电影
			inserthisepisode();
    		
    		//如果播放结束，保存下一集
			//一分钟
    		if(duration - nowtime < 60000) {
    			inserthispart(uh);
    		}else{
    			uh.insertToHistory(mItem, DBHelper.getInstance(PlayActivity.this), mMovieInfomap);
    		}
    		
    	}
    	//----------------------------------------------
		//保存histroy end
        //----------------------------------------------
		
    }
    
	/**
	 * The item counts as finished only on its last play-path clip and, when alternate sources
	 * exist, also on its last source. For example, 3 clips at index 2 and 2 sources at clips index
	 * 1 give 3 == 3 and 2 == 2. Otherwise the item is stored as it stands.
	 */
	public void inserthispart(DAOUHistoryFavorite uh) {
		int isother = ParamUtil.getInt(mItem, StaticInfo.KEY_RES_PLAYSOURCELS_HAVEOTHER);
		if(isother == 1) {
			
			List<Map<String, Object>> list1 = ParamUtil.getListMapObject(mItem, StaticInfo.KEY_PLAYPATHLIST);
			int index = ParamUtil.getInt(mItem, StaticInfo.KEY_PLAYINDEX);
			int nowIndex = index + 1;
			
			List<Map<String, Object>> list2 = ParamUtil.getListMapObject(mItem, StaticInfo.KEY_RES_PLAYSOURCELS_OTHER);
			int otherindex = ParamUtil.getInt(mItem, StaticInfo.KEY_PLAYCLIPSINDEX);
			int nowOtherindex = otherindex + 1;
			//播放完annex和clips
			if(nowIndex == list1.size() && nowOtherindex == list2.size()) {
				insertFinishedItemHistory(uh);
			}else {
				uh.insertToHistory(mItem, DBHelper.getInstance(PlayActivity.this), mMovieInfomap);
			}
		}else {
			
			List<Map<String, Object>> list1 = ParamUtil.getListMapObject(mItem, StaticInfo.KEY_PLAYPATHLIST);
			int index = ParamUtil.getInt(mItem, StaticInfo.KEY_PLAYINDEX);
			int nowIndex = index + 1;
			if(nowIndex == list1.size()) {
				insertFinishedItemHistory(uh);
			}else {
				uh.insertToHistory(mItem, DBHelper.getInstance(PlayActivity.this), mMovieInfomap);
			}
			
		}
	}
	
	/**
	 * With a prefetched next item, that item is stored at 5000 ms. Otherwise a copy of the current
	 * item is stored rewound to clip 0 at 5000 ms. When alternate sources exist, the stored seqnum is taken from
	 * the first one.
	 */
	public void insertFinishedItemHistory(DAOUHistoryFavorite uh) {
		// Size 2 means the prefetch arrived. That playlist map itself is changed, so it keeps the
		// seqnum and the 5000 ms when it later becomes mItem.
		if(mPlaylist.size()==2) {
			Map<String, Object> nextItem = mPlaylist.get(1);
			int uotherAlone = ParamUtil.getInt(nextItem, StaticInfo.KEY_RES_PLAYSOURCELS_HAVEOTHER);
			if(uotherAlone == 1) {
				//clips
				List<Map<String, Object>> UOtherList = ParamUtil.getListMapObject
				(
					nextItem,
					StaticInfo.KEY_RES_PLAYSOURCELS_OTHER
				);
				
				// Only the first alternate source's seqnum is read, so the list needs at least one
				// entry whenever the flag is 1.
				Map<String, Object> map001 = UOtherList.get(0);
				int useqnum = ParamUtil.getInt(map001, StaticInfo.KEY_SEQNUM);
				ParamUtil.setInt(nextItem, StaticInfo.KEY_SEQNUM, useqnum);
			}
			ParamUtil.setInt(nextItem, StaticInfo.KEY_PLAYPOSITION, 5000);
			uh.insertToHistory(nextItem, DBHelper.getInstance(PlayActivity.this), mMovieInfomap);
		}else {
			// a copy: the item playing keeps its clip index, so Onplayover still moves past its last clip
			Map<String, Object> finished = new HashMap<String, Object>(mItem);
			int uotherAlone = ParamUtil.getInt(finished, StaticInfo.KEY_RES_PLAYSOURCELS_HAVEOTHER);
			if(uotherAlone == 1) {
				//clips
				List<Map<String, Object>> UOtherList = ParamUtil.getListMapObject
				(
					finished,
					StaticInfo.KEY_RES_PLAYSOURCELS_OTHER
				);
				
				Map<String, Object> map001 = UOtherList.get(0);
				int useqnum = ParamUtil.getInt(map001, StaticInfo.KEY_SEQNUM);
				ParamUtil.setInt(finished, StaticInfo.KEY_SEQNUM, useqnum);
			}
			ParamUtil.setInt(finished, StaticInfo.KEY_PLAYINDEX, 0);
			ParamUtil.setInt(finished, StaticInfo.KEY_PLAYPOSITION, 5000);
			uh.insertToHistory(finished, DBHelper.getInstance(PlayActivity.this), mMovieInfomap);
		}
	}
	/**
	 * Records the current item's episode row; inserthis calls this each time, before the finished
	 * check.
	 */
	public void inserthisepisode() {
		//histroy storge
		DAOUHistorysubmovie uhs = new DAOUHistorysubmovie();
		uhs.insertHistoryEpisode(DBHelper.getInstance(PlayActivity.this), mItem);
		//histroy storge
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private int intSecond = 1;
	boolean leftright = false;
	
	/**
	 * Held left/right on the seek bar pauses playback without setting the user-pause state, so the
	 * cover can still hide after release. Stepping starts at 1; leftOrRight 1 steps forward and
	 * any other value steps back.
	 */
	@Override
	public void onkeyleftorrightdown(final int leftOrRight) {
		if(mPlayer != null && mPlayer.mMediaPlayer != null) {
    		if(mPlayer.isPlaying()) {
	    			mPlayer.pause();
	    			mUserpasue = false;
	    			mActivity_play_middlePause.setVisibility(View.INVISIBLE);
	    		}
    		}
		intSecond = 1;
		startTimerleftrightlong(leftOrRight);
	}
	
	/**
	 * Cancels the play-over, cover-hide and any earlier stepping timer, and the Player's progress
	 * timer, so only the stepping ticks move the seek bar. leftright marks the held seek for
	 * onKeyUp. The first tick runs at once, then one every 40 ms, and each tick stops the progress
	 * timer again.
	 */
	private void startTimerleftrightlong(final int leftOrRight) {
		stopTimer(mTimerOnplayover, mTimerOnplayoverTask);
		stopTimer(mTimerHideCover, mTimerHideCoverTask);
		stopTimer(mTimerleftrightlong, mTimerleftrightlongTask);
		//左右移动时候停止take progressup
		
		mPlayer.stopTimerProsessup();
			
		leftright = true;
		
		mTimerleftrightlong = new Timer();
		mTimerleftrightlongTask= new TimerTask() {
            public void run() {
            	if(leftOrRight==1) {
            		mhandler.sendEmptyMessage(SPEDDDUPRIGHT); 
            		mPlayer.stopTimerProsessup();
            	}else {
            		mhandler.sendEmptyMessage(SPEDDDUPLEFT);
            		mPlayer.stopTimerProsessup();
            	}
            }
        };
        mTimerleftrightlong.schedule(mTimerleftrightlongTask, 0, DELAYSPEEDUP);
	}

	/**
	 * Timer and task for held seeking; onKeyUp cancels them on release.
	 */
	private Timer mTimerleftrightlong;
	private TimerTask mTimerleftrightlongTask;
	
	/**
	 * Advances when a clip ends: first to the next clip of the play-path list, then, with
	 * alternate sources, to the next source, then to the next playlist item. A clip whose URL is
	 * already resolved (KEY_ISPLAYURL 1) plays straight through DECODEOVER; the other cases go
	 * through decodereallink.
	 */
	@Override
	public void Onplayover() {
		// A pending delayed call from a left/right release is cancelled, so a direct call here is
		// not followed by a second one.
		stopTimer(mTimerOnplayover, mTimerOnplayoverTask);
		int showmuti = ParamUtil.getInt(mItem, StaticInfo.KEY_RES_PLAYSOURCELS_HAVEOTHER);

		if(showmuti == 1) {
	    		boolean over = false;
	    		List<Map<String, Object>> PlayPathList = ParamUtil.getListMapObject
				(
						mItem,
						StaticInfo.KEY_PLAYPATHLIST
				);
	    		int index = ParamUtil.getInt(mItem, StaticInfo.KEY_PLAYINDEX);
				int nowindex = index + 1;
				// For example, 3 clips at index 1 move to index 2; at index 2 the list is used up.
				if(nowindex < PlayPathList.size()) {
					Map<String, Object> nowclips = PlayPathList.get(nowindex);
					String playpath = ParamUtil.getString(nowclips, StaticInfo.KEY_PLAYPATH);
					ParamUtil.setString(mItem, StaticInfo.KEY_VIDEO_CLIPS_NOW, playpath);
					
					ParamUtil.setInt(mItem, StaticInfo.KEY_PLAYINDEX, nowindex);
					over = true;
					 
					//播放编码好的
					if(1 == ParamUtil.getInt(mItem, StaticInfo.KEY_ISPLAYURL)) {
		    				
						mhandler.sendEmptyMessage(DECODEOVER);
						return;
					}
				}
				 
				if(!over) {
					// Play-path list used up: the resolved flag and the clip position are cleared
					// before switching source.
					ParamUtil.setInt(mItem, StaticInfo.KEY_ISPLAYURL, 0);
					mItem.remove(StaticInfo.KEY_VIDEO_CLIPS_NOW);
					mItem.remove(StaticInfo.KEY_PLAYINDEX);
					
					//备用播放源
					List<Map<String, Object>> UOtherList = ParamUtil.getListMapObject
						(
							mItem,
							StaticInfo.KEY_RES_PLAYSOURCELS_OTHER
						);
					boolean otherover = false;
					
					int otherindex = ParamUtil.getInt(mItem, StaticInfo.KEY_PLAYCLIPSINDEX);
					int nowotherindex = otherindex + 1;
					// For example, 3 sources at clips index 0 move to source 1, taking its URL,
					// seqnum and flag. The new source is resolved again by decodereallink whatever
					// its flag.
					if(nowotherindex < UOtherList.size()) {
						Map<String, Object> nowclips = UOtherList.get(nowotherindex);
						
						//设置url
						String url = ParamUtil.getString(nowclips, StaticInfo.KEY_MOVIEURL);
						ParamUtil.setString(mItem, StaticInfo.KEY_MOVIEURL, url);
						
						//设置seqnum
						int seqnum = ParamUtil.getInt(nowclips,StaticInfo.KEY_SEQNUM);
						ParamUtil.setInt(mItem, StaticInfo.KEY_SEQNUM, seqnum);
						
						//设置当前播放对象
						ParamUtil.setInt(mItem, StaticInfo.KEY_PLAYCLIPSINDEX, nowotherindex);
						
						//设置 is play url
						int isplayurl = ParamUtil.getInt(nowclips,StaticInfo.KEY_ISPLAYURL);
						ParamUtil.setInt(mItem, StaticInfo.KEY_ISPLAYURL, isplayurl);
						
						
						decodereallink();
						return;
					}
				
					if(!otherover) {
						// No source left: move to the next playlist item; true means the activity
						// is closing.
						boolean isover = advancePlaylist();
						if(isover) {
							return;
						}
					}
				}
    	}else {
	    		boolean over = false;
				List<Map<String, Object>> PlayPathList = ParamUtil.getListMapObject
					(
						mItem,
						StaticInfo.KEY_PLAYPATHLIST
					);
				int index = ParamUtil.getInt(mItem, StaticInfo.KEY_PLAYINDEX);
				int nowindex = index + 1;
				if(nowindex < PlayPathList.size()) {
					Map<String, Object> nowclips = PlayPathList.get(nowindex);
					String playpath = ParamUtil.getString(nowclips, StaticInfo.KEY_PLAYPATH);
					ParamUtil.setString(mItem, StaticInfo.KEY_VIDEO_CLIPS_NOW, playpath);
					
					ParamUtil.setInt(mItem, StaticInfo.KEY_PLAYINDEX, nowindex);
					over = true;
					 
					//播放编码好的
					if(1 == ParamUtil.getInt(mItem, StaticInfo.KEY_ISPLAYURL)) {
		    				
						mhandler.sendEmptyMessage(DECODEOVER);
						return;
					}
				}
				 
				if(!over) {
					// No clip left: move to the next playlist item; true means the activity is
					// closing.
					boolean isover = advancePlaylist();
					if(isover) {
						return;
					}
				}
    	}
	    	// Reached after moving to the next playlist item, or when the next clip's URL is not
	    	// resolved. A prefetched item that decodenextone resolved carries flag 1 and plays at
	    	// once.
	    	if(1 == ParamUtil.getInt(mItem, StaticInfo.KEY_ISPLAYURL)) {
				mhandler.sendEmptyMessage(DECODEOVER);
			}else {
				//播放没有编码的
				//解码
				decodereallink();
			}
	    
	}

	/**
	 * Drops the finished head. With nothing left it shows a toast, closes with history and returns
	 * true. Otherwise the next item becomes mItem, the cover and pause icon go away, progress
	 * resets, and a new prefetch starts when nothing waits behind it.
	 */
	public boolean advancePlaylist() {
		if(mPlaylist.size()>0) {
			mPlaylist.remove(0);
		}
		if(mPlaylist.size()==0) {
			CommUtil.showToast_shorttime(mContext, R.string.playover);
			finshactivity();
			return true;
		}else {
			mItem = mPlaylist.get(0);
			coverOut();
	        mActivity_play_middlePause.setVisibility(View.INVISIBLE);
			
	        //当前时间重置
			mSkbProgress.setProgress(0);
			
	        if(mPlaylist.size()<2) {
	        	getnextOne(mItem);
	        }
		}
		return false;
	}
	
	/**
	 * Stamps the movie's category type on the item so the task sees it, then starts the fetch. A
	 * non-empty result is appended and resolved ahead of time. Error or cancel leaves the playlist
	 * as it is, so the activity closes when the current item ends.
	 */
	public void getnextOne(Map<String, Object> item) {
		//设置上一个数据保持不变
		int movieType = ParamUtil.getInt(mMovieInfomap, StaticInfo.KEY_CATEGORY_MENU_TYPE);
		ParamUtil.setInt(item, StaticInfo.KEY_CATEGORY_MENU_TYPE, movieType);
		TaskGetNextOneVideo task = new TaskGetNextOneVideo(PlayActivity.this, item);
		task.setTaskGetNextOneVideoCallback(new TaskGetNextOneVideoCallback() {
			
			@Override
			public void TaskGetNextOneVideo_Finish(Map<String, Object> ls) {
				if(!ls.isEmpty()) {
					mPlaylist.add(ls);
					//add redecode url
					decodenextone(ls);			
				}
			}
			
			@Override
			public void TaskGetNextOneVideo_Error_Finish() {
				
			}

			@Override
			public void TaskGetNextOneVideo_Cancel() {
				
			}
		});
		task.executeEx();
	}
	
	/**
	 * Resolves a prefetched item's link ahead of time, filling in its clip list and first clip and
	 * setting flag 1, so Onplayover can play it without waiting. On an error result the item stays
	 * unresolved and is decoded when it becomes current; exceptions are only printed.
	 */
	public void decodenextone(Map<String, Object> ls) {
		try {
			Map<String, Object> realLinkResult =  
			RealLinkUtil.GetReallink(PlayActivity.this, ParamUtil.getString(ls, StaticInfo.KEY_MOVIEURL), ls);
			
			int error = ParamUtil.getInt(realLinkResult, StaticInfo.ERROR);
			if(error != 1) {
				List<Map<String, Object>> plist = ParamUtil.getListMapObject(realLinkResult, StaticInfo.KEY_PLAYPATHLIST);
				Map<String, Object> firstClip = plist.get(0);
				
				ParamUtil.setListMapObject(ls, StaticInfo.KEY_PLAYPATHLIST, plist);
				ParamUtil.setString(ls, StaticInfo.KEY_VIDEO_CLIPS_NOW, ParamUtil.getString(firstClip, StaticInfo.KEY_PLAYPATH));
				ParamUtil.setInt(ls, StaticInfo.KEY_PLAYINDEX, ParamUtil.getInt(firstClip, StaticInfo.KEY_PLAYINDEX));
				ParamUtil.setInt(ls, StaticInfo.KEY_ISPLAYURL, 1);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resolves mItem's movie URL on a one-shot Timer thread. Success stores the new clip list,
	 * starts at the first clip with that clip's own play index, sets KEY_ISPLAYURL to 1 and posts
	 * DECODEOVER. An error result posts DECODEERROR for the retry rule. Skipped once the activity
	 * is closing.
	 */
	public void decodereallink() {
		Timer j = new Timer();
		TimerTask t = new TimerTask() {
			public void run() {
				j.cancel(); // one-shot: the thread ends once this run returns
				if(!mDofinishactivity) {
					
					mDecoderetry ++;
					
					Map<String, Object> realLinkResult =  
					RealLinkUtil.GetReallink(PlayActivity.this, ParamUtil.getString(mItem, StaticInfo.KEY_MOVIEURL), mItem);
					
					int error = ParamUtil.getInt(realLinkResult, StaticInfo.ERROR);
					
					if(error == 1) {
						mhandler.sendEmptyMessage(DECODEERROR);
					}else {
						List<Map<String, Object>> plist = ParamUtil.getListMapObject(realLinkResult, StaticInfo.KEY_PLAYPATHLIST);
						Map<String, Object> firstClip = plist.get(0);
						ParamUtil.setListMapObject(mItem, StaticInfo.KEY_PLAYPATHLIST, plist);
						ParamUtil.setString(mItem, StaticInfo.KEY_VIDEO_CLIPS_NOW, ParamUtil.getString(firstClip, StaticInfo.KEY_PLAYPATH));
						ParamUtil.setInt(mItem, StaticInfo.KEY_PLAYINDEX, ParamUtil.getInt(firstClip, StaticInfo.KEY_PLAYINDEX));
						ParamUtil.setInt(mItem, StaticInfo.KEY_ISPLAYURL, 1);
						mhandler.sendEmptyMessage(DECODEOVER);
					}
				}
				
			}
		};
		j.schedule(t, 0);
	}
	
	/**
	 * Decelerating slide-in: toUp picks push_up_in, otherwise push_down_in. coverIn gives the top
	 * cover push_down_in and the bottom cover push_up_in; the start time is now, so the animation
	 * begins at once.
	 */
	public static Animation makeInAnimation(Context context, boolean toUp) {
        Animation a = null;
        if(toUp)
            a = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
        else
            a = AnimationUtils.loadAnimation(context, R.anim.push_down_in);
        a.setInterpolator(new DecelerateInterpolator());
        a.setStartTime(AnimationUtils.currentAnimationTimeMillis());
        return a;
    }

    /**
     * Accelerating slide-out: coverOut gives the top cover push_up_out and the bottom cover
     * push_down_out.
     */
    public static Animation makeOutAnimation(Context context, boolean toUp) {
        Animation a = null;
        if(toUp) {
            a = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
        } else {
            a = AnimationUtils.loadAnimation(context, R.anim.push_down_out);
        }
        a.setInterpolator(new AccelerateInterpolator());
        a.setStartTime(AnimationUtils.currentAnimationTimeMillis());
        return a;
    }

	private ImageView mActivity_play_menu;

	/**
	 * Menu pick handler. It acts only while the popup is showing, dismisses it, and ignores the
	 * pick while an earlier switch is still resolving; the handler clears that guard when the
	 * decode posts its result.
	 */
	@Override
	public void onChange(List<Map<String, Object>> episodeList, int episodeIndex, List<Map<String, Object>> definitionList, int definitionIndex, int definitionChange) {
		if(mPlayMenu.isShowing()) {
    		mPlayMenu.dismiss();
        	if(mOnchanging) {
	    		return;
        	}else {
	    		mOnchanging = true;
        	}
    	}else {
    		return;
    	}
		// definitionChange 1 switches definition for the same item and keeps the play position. Any
		// other value picks another episode or clip and restarts the playlist with it.
		if(definitionChange == 1) {
			//修改渲染字段
			Map<String, Object> nowItem = definitionList.get(definitionIndex);

			//切换清晰度: the new source's own flag (1: its URL plays as it is)
			ParamUtil.setInt(mItem, StaticInfo.KEY_ISPLAYURL, ParamUtil.getInt(nowItem, StaticInfo.KEY_ISPLAYURL));
			
			// The current position is saved so the new definition resumes there. Without a
			// MediaPlayer the decode-error path is posted, and the switch below still runs.
			if(mPlayer != null && mPlayer.mMediaPlayer != null) {
            	//获取现在播放位置
            	int nowtime = mPlayer.mMediaPlayer.getCurrentPosition();

            	//设置现在播放位置
	        	ParamUtil.setInt(mItem, StaticInfo.KEY_PLAYPOSITION, nowtime);
            }else {
            	mhandler.sendEmptyMessage(DECODEERRORDEFION);
            }
			
			ParamUtil.setInt(mItem, StaticInfo.KEY_CHANGEFLG, definitionChange);
			ParamUtil.setString(mItem, StaticInfo.KEY_MOVIEURL, ParamUtil.getString(nowItem, StaticInfo.KEY_MOVIEURL));
			ParamUtil.setString(mItem, StaticInfo.KEY_NAME, ParamUtil.getString(nowItem, StaticInfo.KEY_NAME));
			ParamUtil.setString(mItem, StaticInfo.KEY_DEFINITION_SHOWTXT, ParamUtil.getString(nowItem, StaticInfo.KEY_DEFINITION_SHOWTXT));
			ParamUtil.setInt(mItem, StaticInfo.KEY_DEFINITION, ParamUtil.getInt(nowItem, StaticInfo.KEY_DEFINITION));
			ParamUtil.setInt(mItem, StaticInfo.KEY_SEQNUM, ParamUtil.getInt(nowItem, StaticInfo.KEY_SEQNUM));
			ParamUtil.setInt(mItem, StaticInfo.KEY_RES_PLAYSOURCELS_HAVEOTHER, ParamUtil.getInt(nowItem, StaticInfo.KEY_RES_PLAYSOURCELS_HAVEOTHER));
			ParamUtil.setListMapObject(mItem, StaticInfo.KEY_RES_PLAYSOURCELS_OTHER, ParamUtil.getListMapObject(nowItem, StaticInfo.KEY_RES_PLAYSOURCELS_OTHER));
			ParamUtil.setInt(mItem, StaticInfo.KEY_LINKFROMID, ParamUtil.getInt(nowItem, StaticInfo.KEY_LINKFROMID));
			
			// Resolved through the path that keeps the clip index when the clip count matches.
			decodereallinkchangedefition();
			
			// Any prefetched item is dropped and fetched again based on the switched mItem.
			if(mPlaylist.size()>=2) {
				mPlaylist.remove(1);
				getnextOne(mItem);
			}
		}else {
			//选择了一个剧集或者片
			Map<String, Object> nowItem = definitionList.get(definitionIndex);
			
			// The pick is copied into a new map, given the episode's label, and becomes the only
			// playlist entry; it is then resolved and a next item is prefetched.
			Map<String, Object> nowclips = new HashMap<String, Object>();
			ParamUtil.cloneParam(nowItem, nowclips);
			
			String label = ParamUtil.getString
			(
				episodeList.get(episodeIndex),
				StaticInfo.KEY_LABEL
			);
			ParamUtil.setString(nowclips, StaticInfo.KEY_LABEL, label);
			mPlaylist.clear();
			mPlaylist.add(nowclips);
			mItem = nowclips;

			decodereallink();
			getnextOne(mItem);
		}
				
	}
	
	/**
	 * Definition-switch resolve on a one-shot Timer thread. When the new clip list has as many
	 * clips as the old one, the current clip index is kept and the live position read again;
	 * otherwise playback restarts at the new first clip. For example, old 3 clips at index 1 and
	 * new 3 clips play new clip 1, while a new single clip plays clip 0. Errors post
	 * DECODEERRORDEFION.
	 */
	public void decodereallinkchangedefition() {
		Timer j = new Timer();
		TimerTask t = new TimerTask() {
			public void run() {
				j.cancel(); // one-shot: the thread ends once this run returns
				if(!mDofinishactivity) {
					mDecoderetry ++;
					Map<String, Object> realLinkResult =  
					RealLinkUtil.GetReallink(PlayActivity.this, ParamUtil.getString(mItem, StaticInfo.KEY_MOVIEURL), mItem);
					
					int error = ParamUtil.getInt(realLinkResult, StaticInfo.ERROR);
					if(error == 1) {
						mhandler.sendEmptyMessage(DECODEERRORDEFION);
					}else {
						List<Map<String, Object>> plist = ParamUtil.getListMapObject(realLinkResult, StaticInfo.KEY_PLAYPATHLIST);
						List<Map<String, Object>> arrlist = ParamUtil.getListMapObject(mItem, StaticInfo.KEY_PLAYPATHLIST);
						if(plist.size()==arrlist.size()) {
							int playindex = ParamUtil.getInt(mItem, StaticInfo.KEY_PLAYINDEX);
							Map<String, Object> currentClip = plist.get(playindex);
							ParamUtil.setString(mItem, StaticInfo.KEY_VIDEO_CLIPS_NOW, ParamUtil.getString(currentClip, StaticInfo.KEY_PLAYPATH));
							ParamUtil.setListMapObject(mItem, StaticInfo.KEY_PLAYPATHLIST, plist);
							if(mPlayer != null && mPlayer.mMediaPlayer != null) {
				            	//获取现在播放位置
				            	int nowtime = mPlayer.mMediaPlayer.getCurrentPosition();
				            	
				            	//设置现在播放位置
					        	ParamUtil.setInt(mItem, StaticInfo.KEY_PLAYPOSITION, nowtime);
				            }
						}else {
							Map<String, Object> firstClip = plist.get(0);
							ParamUtil.setListMapObject(mItem, StaticInfo.KEY_PLAYPATHLIST, plist);
							
							ParamUtil.setString(mItem, StaticInfo.KEY_VIDEO_CLIPS_NOW, ParamUtil.getString(firstClip, StaticInfo.KEY_PLAYPATH));
							ParamUtil.setInt(mItem, StaticInfo.KEY_PLAYINDEX, ParamUtil.getInt(firstClip, StaticInfo.KEY_PLAYINDEX));
						}
						// resolved: the next clip of the list plays as it is (Onplayover)
						ParamUtil.setInt(mItem, StaticInfo.KEY_ISPLAYURL, 1);
						mhandler.sendEmptyMessage(DECODEOVER);
					}
				}
				
			}
		};
		j.schedule(t, 0);
	}

	/**
	 * A cancelled Timer can't be scheduled again, so this and the other start methods cancel the
	 * old timer and build a new one.
	 */
	private void startTimerVolume() {
		stopTimer(mTimerVolume,mTimerVolumeTask);
		mTimerVolume = new Timer();
		mTimerVolumeTask= new TimerTask() {
            public void run() {
                try {
                	mhandler.sendEmptyMessage(VOLUMECTRL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mTimerVolume.schedule(mTimerVolumeTask, DELAYTIME);
	}
	
	/**
	 * The cover hides DELAYTIME ms after the last call unless the user has paused.
	 */
	private void startTimerHideCover() {
		stopTimer(mTimerHideCover, mTimerHideCoverTask);
		mTimerHideCover = new Timer();
		mTimerHideCoverTask= new TimerTask() {
	        public void run() {
	            try {
	            	mhandler.sendEmptyMessage(HIDE_COVER);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    };
	    mTimerHideCover.schedule(mTimerHideCoverTask, DELAYTIME);
	}
	
	/**
	 * Delayed play-over after a release near the end; a newer call replaces a pending one.
	 */
	private void startToCallOnPlayover() {
		stopTimer(mTimerOnplayover, mTimerOnplayoverTask);
		mTimerOnplayover = new Timer();
		mTimerOnplayoverTask= new TimerTask() {
	        public void run() {
	            try {
	            	mhandler.sendEmptyMessage(DOONPLAYOVER);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    };
	    mTimerOnplayover.schedule(mTimerOnplayoverTask, DELAYTIME2);
	}
	
	//----------------------------------------------
	//停止定时器
	//----------------------------------------------
	private void stopTimer(Timer timervalue,TimerTask timertask) {
    	// Cancels the given timer and task; either may be null. The fields still hold the
    	// cancelled objects, which is why each start method creates new ones.
    	if (timervalue != null) {
    		timervalue.cancel();
    		timervalue.purge();
    	}
    	if (timertask != null) {
    		timertask.cancel();
    	}
	}

	/**
	 * Shows the spinner while the player prepares.
	 */
	@Override
	public void onPrepareAsync() {
		mActivity_play_midloading.setVisibility(View.VISIBLE);
	}

	/**
	 * After prepare it hides the spinner, shows the total time and writes history, so the item is
	 * recorded once playback starts. It then sizes the surface from the video size with the
	 * current screen mode, passing jumpOrclick false.
	 */
	@Override
	public void onPrepared(int dur, MediaPlayer mp) {
		mActivity_play_midloading.setVisibility(View.GONE);
		PlayUtil.setPosInfo(mActivity_play_totaltime, dur);
		inserthis();
		mVideoHeight = mp.getVideoHeight();
		mVideoWidth = mp.getVideoWidth();
		onchangesize(mDefaultScreenSize, false);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}
	/**
	 * Any player error closes the activity without a history write. Returning false lets
	 * MediaPlayer go on to call its completion listener, if one is set.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		CommUtil.showToast_shorttime(mContext, R.string.playerror);
		saveErrorInfo2File("MediaPlayer.onError:what="+what+",extra="+extra, "onError");
    	mDofinishactivity = true;
		palyerstop();
		finish();
		return false;
	}
	/**
	 * Stores the mode so later prepares reuse it, then resizes the surface through PlayUtil, which
	 * also gets the loading text view.
	 */
	@Override
	public void onchangesize(int screenSize, boolean jumpOrclick) {
		//设置默认屏幕大小
		this.mDefaultScreenSize = screenSize;
		//设置屏幕大小
		PlayUtil.SetScreenSize(mSurfaceView, mContext, mVideoWidth
  		,mVideoHeight, mSurfaceView.getHolder()
  		,screenSize, mActivity_play_midloadingText, jumpOrclick);
	}
	/**
	 * Dismisses the popup if showing and unbinds the service once, ignoring any error from
	 * unbinding.
	 */
	@Override
	protected void onDestroy() {
		if(mPlayMenu != null && mPlayMenu.isShowing()) {
    		mPlayMenu.dismiss();
    	}
		try {
			if(mSvcConnection != null) {
				unbindService(mSvcConnection);
				mSvcConnection = null;
			}
		}catch(Throwable e) {
			
		}
		super.onDestroy();
	}
	/**
	 * Buffering start shows the spinner only while playing, so buffering in a paused player stays
	 * hidden; buffering end always hides it. Returning true marks the info as handled.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch(what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			//开始缓冲
			if(mp.isPlaying()) {
				mActivity_play_midloading.setVisibility(View.VISIBLE);
			}
			break;
			
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			//缓冲结束
			mActivity_play_midloading.setVisibility(View.GONE);
			
			break;
		}
		return true;
	}
	
    private void saveErrorInfo2File(String errorMsg,String filename) {
    }

}
