package com.selravan.sstar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.selravan.tv.sstar.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Text view that draws the current time (HH:mm) and refreshes it periodically.
 */
public class TimeShowTextView extends TextView {
    boolean isalive = true;
    public static final String TAG = TimeShowTextView.class.getSimpleName();
    private static int MSG_UPDATE_DATE_TIME = 10;
    private Paint paint = null;
    private String text = "";
    private float y = 0f;
    private float x = 0f;
    private Context context;
    int count = 0;
    private Timer mUpdateTimer = null;

    public TimeShowTextView(Context context) {
        super(context);
        this.context = context;
        init();
        initView();
    }

    public TimeShowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
        initView();
    }

    public TimeShowTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
        initView();
    }

    private void initView() {
        x = 0;
        // drawText takes y as the text baseline, so one text size below the top padding keeps the
        // glyphs inside the view: text size 24 and top padding 8 give a baseline of 32.
        y = getTextSize() + getPaddingTop();
    }

    private void init() {
        try {

            // The time is set before the timer starts so the first frame already shows it.
            // Exceptions are only logged, so construction still succeeds.
            setDateInfo();
            startUpdateTimer();
        } catch (Exception e) {
            Log.d(this.getClass().getName(), e.getMessage(), e);
        }
    }

    /**
     * width is not used. The text stays empty until the next timer tick.
     */
    public void init(int width) {
        text = "";
        y = getTextSize() + getPaddingTop();
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint = this.getPaint();
        paint.setColor(context.getResources().getColor(R.color.white));
        // Only the field text is drawn, and super.onDraw is not called, so anything passed to
        // setText is not shown.
        canvas.drawText(text, x, y, paint);
    }

    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        // Runs on the looper of the constructing thread. The Timer thread never touches the view
        // and only posts this message.
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_UPDATE_DATE_TIME) {
                setDateInfo();
                invalidate();
            }
        }
    };

    public void setDateInfo() {
        try {
            Date dat = new Date();
            SimpleDateFormat sf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            text = sf.format(dat);
        } catch (Exception e) {
            Log.d(this.getClass().getName(), e.getMessage(), e);
        }
    }

    public void stopUpdateTime() {
        isalive = false;
    }

    // The constructor's timer serves the first attach; one stopped by a detach starts again here.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isalive) {
            isalive = true;
            startUpdateTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopUpdateTime();
        mUpdateTimer.cancel();
        super.onDetachedFromWindow();
    }

    // Posts an update message to the UI thread every 10 seconds.
    private void startUpdateTimer() {
        final Timer timer = new Timer();
        mUpdateTimer = timer;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // stopUpdateTime only sets the flag, so the timer cancels itself on its next tick,
                // up to 10 s later; a detach cancels it at once. Only an attach that starts a new
                // timer sets the flag back to true.
                if (!isalive) {
                    timer.cancel();
                    return;
                }
                try {
                    mhandler.sendEmptyMessage(MSG_UPDATE_DATE_TIME);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The first tick fires at once and then every 10000 ms, so a minute change can show up to
        // 10 s late.
        timer.schedule(task, 0, 10000);
    }
}
