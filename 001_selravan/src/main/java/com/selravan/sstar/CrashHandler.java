/*
 * Logs any exception that no thread catches, shows a toast for about two seconds, and then passes
 * the exception to the handler that was the default before init ran. init must have been called
 * with a Context before a crash, or no toast appears. The singleton holds two pieces of shared
 * state: the context and the saved previous handler. Calling init again only replaces the context,
 * because the check against this keeps the saved handler from becoming this handler itself.
 */
package com.selravan.sstar;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.widget.Toast;

import com.selravan.sstar.util.CommUtil;
import com.selravan.tv.sstar.R;

/**
 * Handles uncaught exceptions: logs them, tells the user with a toast, and then hands them on to
 * the handler that was installed before (on a device, the one that ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    /**
     * How long the toast is given before the exception is handed on.
     */
    private static final long TOAST_SHOW_TIME = 2000;
    /**
     * The instance is created eagerly, so every init call updates the same saved handler and
     * context.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Installs this handler as the default one, keeping the previous handler.
     */
    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would save this handler as the previous one, and
        // uncaughtException would then call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Logging and the toast are wrapped so that a failure in either one cannot stop the
        // hand-off below.
        try {
            CommUtil.WriteLog(TAG, "uncaught exception in " + thread.getName() + "\n" + Log.getStackTraceString(ex));
            showToast();
        } catch (Throwable e) {
            // nothing more can be done here
        }
        // With no previous handler the trace is only printed, and nothing here ends the process.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            ex.printStackTrace();
        }
    }

    /**
     * Shows R.string.uncatcherror_systemexit on a looper thread of its own (the thread that
     * failed may be the UI thread) and waits a moment so it can be seen.
     */
    private void showToast() throws InterruptedException {
        final Context context = mContext;
        if (context == null) {
            return;
        }
        HandlerThread toastThread = new HandlerThread(TAG);
        // The thread is a daemon, so this looper thread never keeps the process alive on its own.
        toastThread.setDaemon(true);
        toastThread.start();
        new Handler(toastThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(context, R.string.uncatcherror_systemexit, Toast.LENGTH_LONG).show();
                } catch (Throwable e) {
                    CommUtil.WriteLog(TAG, e);
                }
            }
        });
        // The failing thread blocks here for TOAST_SHOW_TIME so the toast can be seen before the
        // previous handler runs. Quitting the looper afterwards lets the helper thread end.
        Thread.sleep(TOAST_SHOW_TIME);
        toastThread.quit();
    }
}
