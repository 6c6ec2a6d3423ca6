/*
 * Shows one video source as a focusable tile and resolves its real play link in the background the
 * first time the tile gains focus. Focus calls predecode, which posts DECODESTART to the handler.
 * The handler reads play history from the database, then starts decodereallink on a timer thread,
 * which calls RealLinkUtil, picks a clip from the returned play path list and writes it into
 * mItem. Results return as DECODEOVER or DECODEERROR messages. A finished decode on a focused tile
 * schedules PLAYSTART two seconds later, failures are retried, and a click can start play at once
 * through the callback. mItem and the status flags are written from both the handler thread and
 * timer threads.
 */
package com.selravan.sstar.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selravan.sstar.control.interfaces.TaskStartPlayCallback;
import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.model.dao.DAOUHistoryFavorite;
import com.selravan.sstar.util.CommUtil;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.sstar.util.RealLinkUtil;
import com.selravan.tv.sstar.R;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to focus and clicks on the inner tile view rather than on itself, because initItem
 * attaches both listeners to mTopview.
 */
public class VideoSourceItemView extends RelativeLayout implements View.OnFocusChangeListener, View.OnClickListener {

    /**
     * Message codes for mhandler. Timer threads send DECODEERROR and DECODEOVER when a decode
     * ends, predecode sends DECODESTART, and delaytoplay sends PLAYSTART.
     */
    public static final int DECODEERROR = 9999;
    public static final int DECODEOVER = 6666;
    public static final int DECODESTART = 7777;
    public static final int PLAYSTART = 8888;
    public Context mContext = null;
    public ImageView mVideo_source_cover;
    public TextView mVideo_source_serviceprovider;
    public TextView mStatustext;
    public ProgressBar mProgressing;
    public ImageView mDefinition_img;
    /**
     * Set only when a DECODEOVER message is handled. From then on, a click plays at once instead
     * of showing a toast.
     */
    public boolean mGetplaypathover = false;
    /**
     * Written on the timer thread while a decode runs: cleared when an attempt starts and set when
     * it fails. Read on focus and click to pick the status shown.
     */
    public boolean mdecodeError = false;
    /**
     * Mirrors the tile's current focus. Handler results only change the display, retry or
     * auto-play while this is true.
     */
    public boolean mOnfous = false;
    public Map<String, Object> mItem = null;
    public RelativeLayout mTopview = null;
    public RelativeLayout mInnerview = null;
    /**
     * Set by a click on a decoded tile so that the PLAYSTART that delaytoplay has already
     * scheduled does not start play a second time.
     */
    public boolean mOKclick = false;
    /**
     * Counts retries after a failed decode. Errors at counts 0 and 1 retry, and an error at 2 is
     * final, so at most three attempts run before the count resets to 0.
     */
    public int mDecoderetry = 0;
    /**
     * Guards against starting a second decode when focus returns while the first is still running.
     * Later DECODESTART messages only refresh the display.
     */
    boolean mDecodestart = false;
    boolean mfinallyDecodeError = false;
    public TaskStartPlayCallback mPlaycallback = null;

    /**
     * Must be called before the tile can play, because readtoplay calls the callback without a
     * check.
     */
    public void setPlaycallback(TaskStartPlayCallback mPlaycallback) {
        this.mPlaycallback = mPlaycallback;
    }

    /**
     * Uses the no-argument Handler constructor, so messages run on the looper of the thread that
     * builds the view. All widget updates from timer threads go through this handler.
     */
    Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A finished decode always marks the source ready. The status text and the two-second
            // auto-play only follow when the tile still has focus.
            if(msg.what == DECODEOVER) {
                mGetplaypathover = true;
                if (mOnfous) {
                    mStatustext.setVisibility(View.INVISIBLE);
                    mStatustext.setVisibility(View.VISIBLE);
                    mProgressing.setVisibility(View.GONE);
                    mStatustext.setText(R.string.oktoplay);
                    mStatustext.setText(R.string.playactivityplay);
                    mDecoderetry = 0;
                    delaytoplay();
                }
            }else if(msg.what == DECODEERROR) {
                if (mOnfous) {
                    mStatustext.setVisibility(View.INVISIBLE);
                    mStatustext.setVisibility(View.VISIBLE);
                    mStatustext.setText(R.string.decodeerror);
                    // Example: first failure, count 0 gives retry at 1; second failure gives retry
                    // at 2; third failure, 2 < 2 is false, so the tile stops and shows the final
                    // error.
                    if (mDecoderetry < 2) {
                        retrydecode();
                    } else {
                        mProgressing.setVisibility(View.GONE);
                        mDecoderetry = 0;
                        mfinallyDecodeError = true;
                    }
                }
            }else if(msg.what == DECODESTART){
                if(mDecodestart) {
                    if (mDecoderetry >= 1) {
                        mStatustext.setText(R.string.decoderetry);
                        mProgressing.setVisibility(View.VISIBLE);
                    } else if (mfinallyDecodeError){
                        mStatustext.setVisibility(View.VISIBLE);
                        mStatustext.setText(R.string.decodeerror);
                        mProgressing.setVisibility(View.GONE);
                    }else {
                        mProgressing.setVisibility(View.VISIBLE);
                        mStatustext.setText(R.string.decodingvideosource);
                    }
                }else{
                    mDecodestart = true;
                    mProgressing.setVisibility(View.VISIBLE);
                    mStatustext.setText(R.string.decodingvideosource);
                    // History lookup runs first and on the handler's thread. It must finish before
                    // decodereallink reads KEY_PLAYHAVEHIS, KEY_NOWPLAYINDEX and the clip fields
                    // it writes into mItem.
                    searchplayhistory();
                    decodereallink();
                }
            }else if (msg.what == PLAYSTART){
                if (mOnfous) {
                    if (!mOKclick) {
                        readtoplay();
                    }
                }
            }
        }

        // Runs on the handler thread and increments the count before the new attempt, so that
        // attempt's timer task sees mDecoderetry >= 1 and shows the retry text.
        private void retrydecode() {
            mDecoderetry ++;
            decodereallink();
        }
    };

    /**
     * Maps a definition code from the item to the label string appended to the provider name.
     * Static, so all tiles share it.
     */
    public static SparseIntArray mDefinition_map = new SparseIntArray();

    static {
        mDefinition_map.put(StaticInfo.MEDIA_DEFINITION_BLURAY, R.string.view_label_type_blue);
        mDefinition_map.put(StaticInfo.MEDIA_DEFINITION_SUPER, R.string.view_label_type_super);
        mDefinition_map.put(StaticInfo.MEDIA_DEFINITION_HIGH, R.string.view_label_type_high);
        mDefinition_map.put(StaticInfo.MEDIA_DEFINITION_FINE, R.string.view_label_type_noshow);
        mDefinition_map.put(StaticInfo.MEDIA_DEFINITION_LOW, R.string.view_label_type_low);
        mDefinition_map.put(StaticInfo.MEDIA_DEFINITION_UNKNOWN, R.string.view_label_type_unknow);
    }

    /**
     * Maps a link-source id from the item to that provider's icon drawable, shared by all tiles.
     */
    public static SparseIntArray mLinkfrom_map;

    static {
        mLinkfrom_map = new SparseIntArray();
        mLinkfrom_map.put(StaticInfo.LINKFROMYOUKU,R.drawable.ic_youku);
        mLinkfrom_map.put(StaticInfo.LINKFROMLESHI,R.drawable.ic_leshi);
        mLinkfrom_map.put(StaticInfo.LINKFROMAIQIYI,R.drawable.ic_aiqiyi);
        mLinkfrom_map.put(StaticInfo.LINKFROMFENGXING,R.drawable.ic_fengxing);
        mLinkfrom_map.put(StaticInfo.LINKFROMSOUHU,R.drawable.ic_souhu);
        mLinkfrom_map.put(StaticInfo.LINKFROMTENGXUN,R.drawable.ic_tengxun);
    }

    public VideoSourceItemView(Context context) {
        super(context);
        mContext = context;
        initItem(context);
    }

    public VideoSourceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initItem(context);
    }

    public VideoSourceItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initItem(context);
    }

    /**
     * mItem is assigned before initItem because initItem reads the provider id, name and
     * definition from it.
     */
    public VideoSourceItemView(Context context, Map<String, Object> item) {
        super(context);
        mContext = context;
        mItem = item;
        initItem(context);
    }

    private void initItem(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.video_item_source, this);
        mTopview = (RelativeLayout) view.findViewById(R.id.video_source_innerview);
        mVideo_source_serviceprovider = (TextView) view.findViewById(R.id.video_source_serviceprovider);
        mStatustext = (TextView) view.findViewById(R.id.video_source_statustext);
        mProgressing = (ProgressBar) view.findViewById(R.id.video_source_progressing);
        mVideo_source_cover = (ImageView) this.findViewById(R.id.video_source_cover);
        // The item's KEY_LINKFROMID selects the icon resource through mLinkfrom_map, which is
        // decoded into a bitmap and set as the cover.
        mVideo_source_cover.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), mLinkfrom_map.get(ParamUtil.getInt(mItem, StaticInfo.KEY_LINKFROMID)))));
        // The label is the source name followed directly by the definition text looked up through
        // mDefinition_map.
        String downtext = ParamUtil.getString(mItem, StaticInfo.KEY_NAME) + mContext.getString(mDefinition_map.get(ParamUtil.getInt(mItem, StaticInfo.KEY_DEFINITION)));
        mVideo_source_serviceprovider.setText(downtext);
        mStatustext.setText("");
        mTopview.setOnClickListener(this);
        mTopview.setOnFocusChangeListener(this);
        mTopview.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // consume vertical keys, and horizontal keys at the edge of the list
                boolean hand = false;
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    hand = true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // With KEY_VIDEOLS_INDEX equal to 1, LEFT is consumed and RIGHT passes on.
                    // With 2, only RIGHT is consumed. Any other index lets both horizontal keys
                    // move focus.
                    int index = ParamUtil.getInt(mItem, StaticInfo.KEY_VIDEOLS_INDEX);
                    if(index == 1){
                        hand = true;
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    int rows = ParamUtil.getInt(mItem, StaticInfo.KEY_VIDEOLS_INDEX);
                    if(rows == 2){
                        hand = true;
                    }
                }
                return hand;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A click on a decoded tile plays at once. Otherwise it only shows a toast for the error
        // or for the decode still in progress.
        if (mGetplaypathover) {
            mOKclick = true;
            readtoplay();
        } else if (mdecodeError) {
            CommUtil.showToast_shorttime(mContext, R.string.decodeerror);
        } else {
            CommUtil.showToast_shorttime(mContext, R.string.decodingvideosource);
        }

    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        mOnfous = hasFocus;
        if (hasFocus) {
            // Checks the error first, so a failed tile never starts another decode on refocus.
            if (mdecodeError) {
                mProgressing.setVisibility(View.GONE);
                mStatustext.setText(R.string.decodeerror);
            } else if (!mGetplaypathover) {
                // Called on every focus gain until the decode finishes. The mDecodestart guard in
                // the handler keeps this from starting parallel decodes.
                predecode();
            } else {
                mProgressing.setVisibility(View.GONE);
                mStatustext.setText(R.string.oktoplay);
            }

        } else {
            mProgressing.setVisibility(View.GONE);
            mStatustext.setText("");
        }
    }

    /**
     * Runs a single decode attempt on a fresh timer thread with zero delay, keeping the blocking
     * RealLinkUtil call off the handler's thread. It ends by sending exactly one DECODEOVER or
     * DECODEERROR, directly or through decodeori.
     */
    public void decodereallink() {
        Timer t = new Timer();
        TimerTask ta = new TimerTask() {

            @Override
            public void run() {
                t.cancel(); // one-shot: the thread ends once this run returns
                mdecodeError = false;
                // The retry display is posted to the handler because widgets must be touched on
                // the handler's thread, not this timer thread.
                if (mDecoderetry >= 1) {
                    mhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressing.setVisibility(View.VISIBLE);
                            mStatustext.setText(R.string.decoderetry);
                        }
                    });
                }
                Map<String, Object> decodeinfo = RealLinkUtil.GetReallink(mContext, ParamUtil.getString(mItem, StaticInfo.KEY_MOVIEURL), mItem);
                int error = ParamUtil.getInt(decodeinfo, StaticInfo.ERROR);
                // An ERROR value of 1 in the result means failure. Any other value is treated as
                // success, and the play path list is read.
                if (error == 1) {
                    mdecodeError = true;
                    mhandler.sendEmptyMessage(DECODEERROR);
                } else {
                    List<Map<String, Object>> playpathlist = ParamUtil.getListMapObject(decodeinfo, StaticInfo.KEY_PLAYPATHLIST);
                    // KEY_PLAYHAVEHIS comes from searchplayhistory: 1 means history from the same
                    // provider, and 2 means history from a different provider.
                    int historyState = ParamUtil.getInt(mItem, StaticInfo.KEY_PLAYHAVEHIS);
                    //SHOWHISTORY
                    if(historyState == 1){
                        int palyindex = ParamUtil.getInt(mItem, StaticInfo.KEY_NOWPLAYINDEX);
                        // The saved index is used only when the new list is long enough. Example:
                        // saved index 3 with 2 paths fails this test, so state 1 goes to decodeori
                        // while state 2 falls back to path 0.
                        if(palyindex<playpathlist.size()) {
                            Map<String, Object> now = playpathlist.get(palyindex);
                            ParamUtil.setListMapObject(mItem, StaticInfo.KEY_PLAYPATHLIST, playpathlist);
                            ParamUtil.setString(mItem, StaticInfo.KEY_VIDEO_CLIPS_NOW, ParamUtil.getString(now, StaticInfo.KEY_PLAYPATH));
                            ParamUtil.setInt(mItem, StaticInfo.KEY_PLAYINDEX, ParamUtil.getInt(now, StaticInfo.KEY_PLAYINDEX));
                            ParamUtil.setInt(mItem, StaticInfo.KEY_ISPLAYURL, 1);
                            mhandler.sendEmptyMessage(DECODEOVER);
                        }else {
                            decodeori(playpathlist);
                        }
                    }else if(historyState == 2){
                        int palyindex = ParamUtil.getInt(mItem, StaticInfo.KEY_NOWPLAYINDEX);
                        if(palyindex<playpathlist.size()) {
                            Map<String, Object> now = playpathlist.get(palyindex);
                            ParamUtil.setListMapObject(mItem, StaticInfo.KEY_PLAYPATHLIST, playpathlist);
                            ParamUtil.setString(mItem, StaticInfo.KEY_VIDEO_CLIPS_NOW, ParamUtil.getString(now, StaticInfo.KEY_PLAYPATH));
                            ParamUtil.setInt(mItem, StaticInfo.KEY_PLAYINDEX, ParamUtil.getInt(now, StaticInfo.KEY_PLAYINDEX));
                            ParamUtil.setInt(mItem, StaticInfo.KEY_ISPLAYURL, 1);
                            mhandler.sendEmptyMessage(DECODEOVER);
                        }else {
                            Map<String, Object> now = playpathlist.get(0);
                            ParamUtil.setListMapObject(mItem, StaticInfo.KEY_PLAYPATHLIST, playpathlist);
                            ParamUtil.setString(mItem, StaticInfo.KEY_VIDEO_CLIPS_NOW, ParamUtil.getString(now, StaticInfo.KEY_PLAYPATH));
                            ParamUtil.setInt(mItem, StaticInfo.KEY_PLAYINDEX, ParamUtil.getInt(now, StaticInfo.KEY_PLAYINDEX));
                            ParamUtil.setInt(mItem, StaticInfo.KEY_ISPLAYURL, 1);
                            mhandler.sendEmptyMessage(DECODEOVER);
                        }
                    //NO HISTORY
                    }else {
                        // With no history, the first path is chosen. Each branch stores the full
                        // list, the chosen clip's path and play index, and sets KEY_ISPLAYURL to 1
                        // before reporting success.
                        Map<String, Object> now = playpathlist.get(0);
                        ParamUtil.setListMapObject(mItem, StaticInfo.KEY_PLAYPATHLIST, playpathlist);
                        ParamUtil.setString(mItem, StaticInfo.KEY_VIDEO_CLIPS_NOW, ParamUtil.getString(now, StaticInfo.KEY_PLAYPATH));
                        ParamUtil.setInt(mItem, StaticInfo.KEY_PLAYINDEX, ParamUtil.getInt(now, StaticInfo.KEY_PLAYINDEX));
                        ParamUtil.setInt(mItem, StaticInfo.KEY_ISPLAYURL, 1);
                        mhandler.sendEmptyMessage(DECODEOVER);
                    }
                }
            }

        };
        t.schedule(ta, 0);
    }

    /**
     * Runs on the decode timer thread when same-provider history points past the end of the list.
     * It switches to the first alternate source only if searchplayhistory found a matching clip
     * (KEY_PLAYFINDCLIPS is 1). Otherwise it takes the first path of the list it was given.
     */
    public void decodeori(List<Map<String, Object>> playpathlist1){
        int haveother = ParamUtil.getInt(mItem, StaticInfo.KEY_RES_PLAYSOURCELS_HAVEOTHER);
        int QSeqNum = ParamUtil.getInt(mItem, StaticInfo.KEY_SEQNUM);
        int find = ParamUtil.getInt(mItem, StaticInfo.KEY_PLAYFINDCLIPS);
        if(haveother==1&&QSeqNum>=0&&find == 1) {
            List<Map<String, Object>> other = ParamUtil.getListMapObject(mItem, StaticInfo.KEY_RES_PLAYSOURCELS_OTHER);
            if (other.size() > 0) {
                Map<String, Object> clips = other.get(0);
                String movieUrl = ParamUtil.getString(clips, StaticInfo.KEY_MOVIEURL);
                ParamUtil.setString(mItem, StaticInfo.KEY_MOVIEURL, movieUrl);
                int seqnum = ParamUtil.getInt(clips, StaticInfo.KEY_SEQNUM);
                int isplayurl = ParamUtil.getInt(clips, StaticInfo.KEY_ISPLAYURL);
                ParamUtil.setInt(mItem, StaticInfo.KEY_ISPLAYURL, isplayurl);
                ParamUtil.setInt(mItem, StaticInfo.KEY_SEQNUM, seqnum);
                ParamUtil.setInt(mItem, StaticInfo.KEY_PLAYCLIPSINDEX, 0);
                mdecodeError = false;
                // This second RealLinkUtil call blocks the same timer thread. Its error path
                // clears the history state and reports DECODEERROR without reaching the success
                // message below.
                Map<String, Object> decodeinfo = RealLinkUtil.GetReallink(mContext, ParamUtil.getString(mItem, StaticInfo.KEY_MOVIEURL), mItem);
                int error = ParamUtil.getInt(decodeinfo, StaticInfo.ERROR);
                if (error == 1) {
                    ParamUtil.setInt(mItem, StaticInfo.KEY_PLAYHAVEHIS, 0);
                    mdecodeError = true;
                    mhandler.sendEmptyMessage(DECODEERROR);
                    return;
                } else {
                    List<Map<String, Object>> playpathlist = ParamUtil.getListMapObject(decodeinfo, StaticInfo.KEY_PLAYPATHLIST);
                        Map<String, Object> now = playpathlist.get(0);
                        ParamUtil.setListMapObject(mItem, StaticInfo.KEY_PLAYPATHLIST, playpathlist);
                        ParamUtil.setString(mItem, StaticInfo.KEY_VIDEO_CLIPS_NOW, ParamUtil.getString(now, StaticInfo.KEY_PLAYPATH));
                        ParamUtil.setInt(mItem, StaticInfo.KEY_PLAYINDEX, ParamUtil.getInt(now, StaticInfo.KEY_PLAYINDEX));
                        ParamUtil.setInt(mItem, StaticInfo.KEY_ISPLAYURL, 1);
                }
            }
        }else{
            // Unlike the other success branches, this one also stores the chosen play index as
            // KEY_NOWPLAYINDEX.
            Map<String, Object> now = playpathlist1.get(0);
            ParamUtil.setListMapObject(mItem, StaticInfo.KEY_PLAYPATHLIST, playpathlist1);
            ParamUtil.setString(mItem, StaticInfo.KEY_VIDEO_CLIPS_NOW, ParamUtil.getString(now, StaticInfo.KEY_PLAYPATH));
            ParamUtil.setInt(mItem, StaticInfo.KEY_PLAYINDEX, ParamUtil.getInt(now, StaticInfo.KEY_PLAYINDEX));
            ParamUtil.setInt(mItem, StaticInfo.KEY_NOWPLAYINDEX,ParamUtil.getInt(now, StaticInfo.KEY_PLAYINDEX));
            ParamUtil.setInt(mItem, StaticInfo.KEY_ISPLAYURL, 1);
        }
        // Clears the history state and removes the alternate-source flag from the item before
        // reporting success.
        ParamUtil.setInt(mItem, StaticInfo.KEY_PLAYHAVEHIS, 0);
        if(mItem!=null)
        mItem.remove(StaticInfo.KEY_RES_PLAYSOURCELS_HAVEOTHER);
        mhandler.sendEmptyMessage(DECODEOVER);
    }

    /**
     * Hops through a zero-delay timer thread only to post DECODESTART. The handler does the actual
     * work on its own thread.
     */
    public void predecode() {
        Timer t = new Timer();
        TimerTask ta = new TimerTask() {

            @Override
            public void run() {
                t.cancel();
                mhandler.sendEmptyMessage(DECODESTART);

            }

        };
        t.schedule(ta, 0);
    }

    /**
     * Waits 2000 ms on a timer thread, then posts PLAYSTART. The handler checks focus and mOKclick
     * again when the message arrives.
     */
    public void delaytoplay() {
        Timer t = new Timer();
        TimerTask ta = new TimerTask() {

            @Override
            public void run() {
                t.cancel();
                mhandler.sendEmptyMessage(PLAYSTART);

            }

        };
        t.schedule(ta, 2000L);
    }

    public void stopgetreallink() {

    }

    /**
     * Looks up saved history for this movie and records it in mItem. If nothing is found,
     * KEY_PLAYHAVEHIS keeps whatever value the item already had.
     */
    private void searchplayhistory(){
        DAOUHistoryFavorite uhdao = new DAOUHistoryFavorite();
        Map<String ,Object> hiss = uhdao.selectHistoryByMovieID(DBHelper.getInstance(mContext),mItem);
        if(!hiss.isEmpty()){
            int linkfromId = ParamUtil.getInt(mItem, StaticInfo.KEY_LINKFROMID);
            int linkformIdHis = ParamUtil.getInt(hiss, StaticInfo.KEY_LINKFROMID);
            // History from the same provider restores the saved clip index and position. If the
            // item also lists alternate sources, it looks for the one whose sequence number
            // matches the history.
            if(linkfromId == linkformIdHis){
                ParamUtil.setInt(mItem, StaticInfo.KEY_PLAYHAVEHIS, 1);
                int palyindex =ParamUtil.getInt(hiss, StaticInfo.KEY_PLAYINDEX);
                ParamUtil.setInt(mItem, StaticInfo.KEY_NOWPLAYINDEX, palyindex);
                int posion =ParamUtil.getInt(hiss, StaticInfo.KEY_PLAYPOSITION);
                ParamUtil.setInt(mItem, StaticInfo.KEY_PLAYPOSITION, posion);
                int haveother = ParamUtil.getInt(mItem, StaticInfo.KEY_RES_PLAYSOURCELS_HAVEOTHER);
                int QSeqNum = ParamUtil.getInt(hiss, StaticInfo.KEY_QSEQNUM);
                if(haveother ==1 && QSeqNum>=0) {
                    List<Map<String, Object>> other = ParamUtil.getListMapObject(mItem, StaticInfo.KEY_RES_PLAYSOURCELS_OTHER);
                    // Scans the alternate sources in order. The first one with a matching
                    // KEY_SEQNUM replaces the item's URL, sequence number, clip index and play-URL
                    // flag, sets KEY_PLAYFINDCLIPS to 1, and ends the lookup.
                    for (int i = 0; i < other.size(); i ++) {
                        Map<String, Object> clips = other.get(i);
                        int nowqseq = ParamUtil.getInt(clips, StaticInfo.KEY_SEQNUM);
                        if (QSeqNum == nowqseq) {
                            String movieUrl = ParamUtil.getString(clips, StaticInfo.KEY_MOVIEURL);
                            ParamUtil.setString(mItem, StaticInfo.KEY_MOVIEURL, movieUrl);
                            int seqnum = ParamUtil.getInt(clips, StaticInfo.KEY_SEQNUM);
                            ParamUtil.setInt(mItem, StaticInfo.KEY_SEQNUM, seqnum);
                            int nowplayclipsindex = ParamUtil.getInt(clips, StaticInfo.KEY_PLAYCLIPSINDEX);
                            ParamUtil.setInt(mItem, StaticInfo.KEY_PLAYCLIPSINDEX, nowplayclipsindex);
                            int isplayurl = ParamUtil.getInt(clips, StaticInfo.KEY_ISPLAYURL);
                            ParamUtil.setInt(mItem, StaticInfo.KEY_ISPLAYURL, isplayurl);
                            ParamUtil.setInt(mItem, StaticInfo.KEY_PLAYFINDCLIPS, 1);
                             return;
                        }
                    }
                }
            }else{
                // History from another provider still restores the saved index and position.
                // decodereallink uses the index if it fits the new list and otherwise falls back
                // to path 0.
                ParamUtil.setInt(mItem, StaticInfo.KEY_PLAYHAVEHIS, 2);
                int palyindex =ParamUtil.getInt(hiss, StaticInfo.KEY_PLAYINDEX);
                ParamUtil.setInt(mItem, StaticInfo.KEY_NOWPLAYINDEX, palyindex);
                int posion =ParamUtil.getInt(hiss, StaticInfo.KEY_PLAYPOSITION);
                ParamUtil.setInt(mItem, StaticInfo.KEY_PLAYPOSITION, posion);
            }
        }
    }

    /**
     * Passes the item map, with the decoded path fields written into it, to the play callback.
     * Reached from a click or from the PLAYSTART message.
     */
    public void readtoplay(){
        mPlaycallback.play(mItem);
    }

}
