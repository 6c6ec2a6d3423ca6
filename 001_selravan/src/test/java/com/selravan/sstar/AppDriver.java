/*
 * Drives the whole app inside a Robolectric test the way a device host would. start sets the
 * backend address, clears the database singleton and launches MainActivity, and every public step
 * then runs the paused main looper in 50 ms real-time slices. Each slice also calls services,
 * activities and surfaces, which turn the start, bind and start-for-result requests that
 * Robolectric records into real lifecycles, keep a stack of activity controllers and create
 * surfaces for player views. Keys, screen texts, focus and screenshots all work on one windows
 * list: the top activity's decor view followed by its own dialogs and popups. The nested shadow
 * classes give TV-like framework behaviour.
 */
package com.selravan.sstar;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.RunTimeConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.util.ReflectionHelpers;

import standin.backend.BackendStandIn;

/**
 * Plays the host's part for RunApp and the job tests, as Android would and no more: starts the
 * services the app starts and binds them to the real binders, starts MainActivity as the launcher
 * does and the activities the app starts (handing results back), creates player surfaces, accepts
 * media that answers over HTTP, and delivers remote keys to the focused window. The main looper
 * stays paused: background threads run in real time, and the waits below run the looper.
 */
public final class AppDriver {
    /**
     * Seconds in one step of run and waitUntil: 50 ms of sleep and 50 ms of looper time, so a 15 s
     * wait is at most about 300 steps.
     */
    private static final double SLICE = 0.05;
    private final Application app = RuntimeEnvironment.getApplication();
    private final BackendStandIn backend;
    /**
     * Activity controllers with the top one first; activity() reads the head, and activities()
     * pushes and pops as the app opens and finishes screens.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Links each activity started for a result to its request, so that when it finishes the result
     * can go to the activity beneath.
     */
    private final Map<Activity, IntentForResult> requests = new HashMap<>();
    /**
     * Keyed by service class name, so a second start or bind reuses the instance already created.
     */
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    /**
     * An identity set shared by service connections and surface callbacks, so each one is counted
     * or given a surface only once, whatever its equals does.
     */
    private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * startId numbers the onStartCommand calls from 1 upward; toastMark holds the toast count at
     * the start of the last step, so screenTexts reports only toasts shown since then.
     */
    private int startId, toastMark;

    private AppDriver(BackendStandIn backend) {
        this.backend = backend;
    }

    /** Starts the app with a stand-in on this port (0: a fresh one on a free port; else the one answering there, or a new one). */
    public static AppDriver start(int port) {
        // A nonzero port that already answers is taken as a server running outside this run, so no
        // in-process one is made and backend() returns null; port 0 or a silent port gets a new
        // one.
        BackendStandIn s = port != 0 && answers(port) ? null : BackendStandIn.start(port);
        return start(s, s != null ? s.baseUrl() : "http://127.0.0.1:" + port + "/");
    }

    /** Starts the app against this backend address with no stand-in of its own (e.g. a port where nothing answers). */
    public static AppDriver startAt(String base) {
        return start(null, base);
    }

    /** As in a new process: the app's DBHelper singleton (it outlives a test) opens this test's own database again. */
    public static void freshDatabase() {
        // Clearing the static field drops the instance that a previous test left behind.
        ReflectionHelpers.setStaticField(DBHelper.class, "dbHelper", null);
    }

    private static AppDriver start(BackendStandIn s, String base) {
        freshDatabase();
        // Set before any service or activity is created below, so everything started in this run
        // sees this address.
        RunTimeConfig.WEBSERVICE_NAMESPACE = base;
        System.setProperty("sstar.parse.url", s != null ? s.parseServiceUrl() : base + "parse-xieli.php");
        AppDriver d = new AppDriver(s);
        shadowOf(d.app).setUnbindServiceCallsOnServiceDisconnected(false); // Android: only when a service dies
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false); // a TV has no touch screen
        ShadowMediaPlayer.setMediaInfoProvider(AppDriver::media);
        // Handles the service starts queued so far, before MainActivity exists.
        d.services();
        d.app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // Android keeps it sticky: a receiver gets it on registering
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(d.app, MainActivity.class);
        // setup runs create, start, resume and visible, so MainActivity is on screen before the
        // first slice.
        d.stack.push(Robolectric.buildActivity(MainActivity.class, main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup());
        // One slice lets the first posted work, and any services or activities it asks for, go
        // through before the driver is returned.
        d.run(SLICE);
        return d;
    }

    /** The in-process stand-in, or null when one outside this run answered on the port. */
    public BackendStandIn backend() {
        return backend;
    }

    /** The activity on top (MainActivity or PlayActivity), or null once the app has finished. */
    public Activity activity() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Recreates the activity on top as Android does on a configuration change (saved state handed to the new one). */
    public void recreate() {
        stack.peek().recreate();
        run(SLICE);
    }

    /** The app's running instance of this service (created when the app started or bound it), or null. */
    public <T extends android.app.Service> T service(Class<T> cls) {
        ServiceController<?> s = services.get(cls.getName());
        return s == null ? null : cls.cast(s.get());
    }

    /** Lets this much real time pass in small slices, running the main looper and moving its clock on as much. */
    public void waitSeconds(double seconds) {
        // Records the toast count, so screenTexts after this wait lists only new toasts.
        toastMark = shadowOf(app).getShownToasts().size();
        run(seconds);
    }

    /** Waits as waitSeconds does until the condition holds, at most timeoutSeconds; tells whether it holds. */
    public boolean waitUntil(BooleanSupplier condition, double timeoutSeconds) {
        toastMark = shadowOf(app).getShownToasts().size();
        // The condition is checked before each slice, so one that already holds costs no time; a 2
        // s timeout allows about 40 slices, and the final check gives the answer.
        for (double t = 0; t < timeoutSeconds && !condition.getAsBoolean(); t += SLICE) run(SLICE);
        return condition.getAsBoolean();
    }

    /** Presses a remote key by its KeyEvent name without KEYCODE_ ("DPAD_RIGHT", "BACK", "MENU", "5"): down and up to the focused window. */
    public void key(String name) {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("no key " + name);
        toastMark = shadowOf(app).getShownToasts().size();
        View window = focusedWindow();
        if (window != null) {
            long t = SystemClock.uptimeMillis();
            // A down event that nothing consumes moves focus instead. The up event is always sent,
            // after the looper has run whatever the down event posted.
            if (!window.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0))) navigate(window, code);
            shadowMainLooper().idle();
            window.dispatchKeyEvent(new KeyEvent(t, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
        }
        // A tenth of a second after each key lets posted handlers run and new windows appear
        // before the next step.
        run(0.1);
    }

    /** The texts visible on screen (activity, then dialogs and popups), then "toast: ..." for each toast shown since the last step. */
    public List<String> screenTexts() {
        List<String> out = new ArrayList<>();
        Rect r = new Rect();
        for (View w : windows())
            views(w, v -> {
                if (v instanceof TextView && v.isShown() && v.getGlobalVisibleRect(r)) {
                    String s = ((TextView) v).getText().toString().trim();
                    if (!s.isEmpty()) out.add(s);
                }
            });
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // Math.min keeps subList valid when the list holds fewer toasts than the mark.
        for (Toast t : toasts.subList(Math.min(toastMark, toasts.size()), toasts.size()))
            out.add("toast: " + ReflectionHelpers.getField(Shadow.extract(t), "text"));
        return out;
    }

    /** The id name of the focused view in the focused window (its class name when it has no id), or null. */
    public String focusedIdName() {
        View w = focusedWindow(), f = w == null ? null : w.findFocus();
        if (f == null) return null;
        try {
            // Throws NotFoundException for a view with no id, which then falls back to the class
            // name.
            return app.getResources().getResourceEntryName(f.getId());
        } catch (Resources.NotFoundException e) {
            return f.getClass().getSimpleName();
        }
    }

    /** Saves the screen as a PNG: the activity, then its dialogs and popups at their places (real pixels need graphicsMode NATIVE, as robolectric.properties sets). */
    public void screenshot(File png) throws IOException {
        Rect screen = new Rect(0, 0, app.getResources().getDisplayMetrics().widthPixels, app.getResources().getDisplayMetrics().heightPixels), at = new Rect();
        Bitmap b = Bitmap.createBitmap(screen.width(), screen.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLACK);
        for (View w : windows()) {
            // Writing the current clock time into the attach info makes animations draw their
            // current frame.
            Object attach = ReflectionHelpers.getField(w, "mAttachInfo"); // as ViewRootImpl.draw: animations run on the clock
            if (attach != null) ReflectionHelpers.setField(attach, "mDrawingTime", SystemClock.uptimeMillis());
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            // The dim is painted before the window itself, so it darkens everything beneath it, as
            // on a device.
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) c.drawColor(Color.argb(Math.round(lp.dimAmount * 255), 0, 0, 0));
            // Places the window from its gravity and x/y offsets; for example, a centred 400x300
            // dialog on a 1920x1080 screen lands at 760,390.
            Gravity.apply(lp.gravity, w.getWidth(), w.getHeight(), screen, lp.x, lp.y, at);
            c.save();
            c.translate(at.left, at.top);
            w.draw(c);
            c.restore();
        }
        // png must have a parent folder, which is created here if it is missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Stops the in-process stand-in, if this driver started one. The app's process ends here too, and its
     * hourly timer with it: UpdateService's java.util.Timer thread would otherwise fire into later tests
     * (the main looper is shared) and send 100 and 203 to their stand-in.
     */
    public void close() {
        if (backend != null) backend.stop();
        UpdateService update = service(UpdateService.class);
        // Cancelling the timer taken by reflection stops its thread; the service itself is not
        // destroyed.
        if (update != null) ReflectionHelpers.<java.util.Timer>getField(update, "downloadTimer").cancel();
    }

    /** Android's Activity.onBackPressed pops the fragment back stack first (Robolectric's only finishes); robolectric.properties names it. */
    @Implements(Activity.class)
    public static class BackPress extends ShadowActivity {
        @Override
        @Implementation
        protected void onBackPressed() {
            FragmentManager fm = realActivity.getFragmentManager();
            // Popping is not allowed once state is saved, so the plain finish runs then; otherwise
            // back finishes the activity only when there was nothing to pop.
            if (fm.isStateSaved() || !fm.popBackStackImmediate()) super.onBackPressed();
        }
    }

    /** A TV's framework config: views not yet in a window are not in touch mode either (config_defaultInTouchMode false). */
    @Implements(Resources.class)
    public static class TvResources extends ShadowResources {
        @RealObject
        private Resources real;

        @Implementation
        protected boolean getBoolean(int id) {
            // Answers false only for the touch-mode default and passes every other boolean lookup
            // to the real Resources.
            return id != com.android.internal.R.bool.config_defaultInTouchMode
                    && Shadow.<Boolean, Resources>directlyOn(real, Resources.class, "getBoolean", ReflectionHelpers.ClassParameter.from(int.class, id));
        }
    }

    /** The device's one volume (the audio service's, not per AudioManager): the volume keys' adjustVolume steps the music stream, as on a TV playing video. */
    @Implements(AudioManager.class)
    public static class TvAudio extends ShadowAudioManager {
        /**
         * Static, so every AudioManager shares one volume; it starts at 7, and reset puts it back
         * to 7 between tests.
         */
        private static int music = 7;

        @Resetter
        public static void reset() {
            ShadowAudioManager.reset();
            music = 7;
        }

        @Implementation
        protected void adjustVolume(int direction, int flags) {
            // direction is added as given, so raise (1), lower (-1) and same (0) move by one step
            // or none, clamped to 0..max; for example, lowering at 0 stays at 0.
            music = Math.max(0, Math.min(getStreamMaxVolume(AudioManager.STREAM_MUSIC), music + direction));
        }

        @Override
        @Implementation
        protected int getStreamVolume(int stream) {
            // Only the music stream reads the shared value; other streams keep the shadow's own.
            return stream == AudioManager.STREAM_MUSIC ? music : super.getStreamVolume(stream);
        }
    }

    // ---------------------------------------------------------------- the host

    private void run(double seconds) {
        // The 1e-6 margin absorbs floating-point drift, so run(0.1) makes two slices and run(0)
        // makes none.
        for (double t = 0; t < seconds - 1e-6; t += SLICE) {
            try {
                // The real sleep lets background threads such as network calls keep pace with the
                // looper's clock as it moves on.
                Thread.sleep(Math.round(SLICE * 1000));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowMainLooper().idleFor(Duration.ofMillis(Math.round(SLICE * 1000)));
            // After the looper runs, any services, activities and surfaces that this slice's work
            // asked for are made real before the next slice.
            services();
            activities();
            surfaces();
        }
    }

    /** Creates each service on its first start or bind and gives binds its onBind binder; starts get onStartCommand. */
    private void services() {
        ShadowApplication sa = shadowOf(app);
        int binds = 0;
        for (Intent i; (i = sa.getNextStartedService()) != null; ) {
            // Robolectric lists binds among the started services; a connection not seen before marks one
            for (ServiceConnection c : new ArrayList<>(sa.getBoundServiceConnections())) if (seen.add(c)) binds++;
            // Each queued intent is either a start or a bind of this service.
            ServiceController<?> s = services.get(i.getComponent().getClassName());
            if (s == null) {
                s = Robolectric.buildService(cls(i, android.app.Service.class), i).create();
                services.put(i.getComponent().getClassName(), s);
                // The binder comes from the real onBind once, at creation, and is registered for
                // the intent so that bindService hands it to the connection.
                sa.setComponentNameAndServiceForBindServiceForIntent(i, i.getComponent(), s.get().onBind(i));
            }
            // Each bind counted in this pass takes up one queued intent, so a bind never reaches
            // onStartCommand; one new connection and two queued intents give one bind and one
            // start.
            if (binds > 0) binds--;
            else s.startCommand(0, ++startId);
        }
    }

    /** Starts the app's activities started for a result on top, and hands the result back when the top one finishes. */
    private void activities() {
        ActivityController<? extends Activity> top = stack.peek();
        if (top == null) return;
        IntentForResult r = shadowOf(top.get()).getNextStartedActivityForResult();
        // Only components of the app's own package are started; other intents stay recorded but no
        // activity is built for them.
        if (r != null && r.intent.getComponent() != null && r.intent.getComponent().getPackageName().equals(app.getPackageName())) {
            // Same order as Android: the caller pauses, the new activity is set up, and then the
            // caller stops and saves its state.
            top.pause();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls(r.intent, Activity.class), r.intent);
            // Keyed by the new activity instance, so its finish can find the request that started
            // it.
            requests.put(c.get(), r);
            stack.push(c.setup());
            top.stop().saveInstanceState(new Bundle());
        } else if (top.get().isFinishing()) {
            stack.pop().pause();
            ActivityController<? extends Activity> under = stack.peek();
            r = requests.remove(top.get());
            if (under != null) {
                under.restart();
                if (r != null && r.requestCode >= 0)
                    shadowOf(under.get()).receiveResult(r.intent, shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
                under.resume();
            }
            top.stop().destroy();
        }
    }

    /** Creates the surface of each shown SurfaceView for the holder callbacks it has (once per callback). */
    private void surfaces() {
        for (View w : windows())
            views(w, v -> {
                if (v instanceof SurfaceView && v.isShown()) {
                    FakeSurfaceHolder h = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
                    for (SurfaceHolder.Callback cb : new ArrayList<>(h.getCallbacks()))
                        if (seen.add(cb)) {
                            cb.surfaceCreated(h);
                            cb.surfaceChanged(h, PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
                        }
                }
            });
    }

    /** A media URL plays for 60 s when it answers over HTTP; otherwise setDataSource fails. */
    private static ShadowMediaPlayer.MediaInfo media(org.robolectric.shadows.util.DataSource source) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ReflectionHelpers.getField(source, "dataSource")).openConnection();
            // HEAD fetches no body, and the 2 s timeouts stop an address that never answers from
            // holding up the slice for long.
            c.setRequestMethod("HEAD");
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            // Any status below 400, redirects included, counts as playable: a 60000 ms duration
            // with no preparation delay.
            if (c.getResponseCode() < 400) return new ShadowMediaPlayer.MediaInfo(60000, 0);
        } catch (IOException e) {
            // not answering: no media info
        }
        return null;
    }

    private static <T> Class<? extends T> cls(Intent i, Class<T> kind) {
        try {
            // asSubclass throws ClassCastException when the component is not of the requested
            // kind, for example a service class asked for as an Activity.
            return Class.forName(i.getComponent().getClassName()).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean answers(int port) {
        try (Socket s = new Socket()) {
            // A 500 ms connect is enough to tell whether a local port is listening; any failure
            // means nothing answers.
            s.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- windows

    /** The current activity's windows from the bottom: its own, then its dialogs and popups in the order shown. */
    private List<View> windows() {
        List<View> out = new ArrayList<>();
        Activity a = activity();
        if (a == null) return out;
        // The decor view always comes first, so index 0 is the activity's own window.
        out.add(a.getWindow().getDecorView());
        for (View w : WindowManagerGlobal.getInstance().getWindowViews())
            if (w != out.get(0) && w.isShown() && owner(w.getContext()) == a) out.add(w);
        return out;
    }

    /** The top window that takes keys (not FLAG_NOT_FOCUSABLE), else the activity's; null when none. */
    private View focusedWindow() {
        List<View> ws = windows();
        // Walks from the top down to index 1; the activity's own window at index 0 is the fallback
        // even if it is marked not focusable.
        for (int i = ws.size() - 1; i > 0; i--)
            if ((((WindowManager.LayoutParams) ws.get(i).getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) return ws.get(i);
        return ws.isEmpty() ? null : ws.get(0);
    }

    private static Context owner(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c;
    }

    /** What ViewRootImpl does with an unhandled D-pad key: move the focus that way. */
    private static void navigate(View root, int code) {
        // Keys other than the four D-pad directions map to 0 and do nothing here.
        int dir = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
        if (dir == 0) return;
        View f = root.findFocus();
        // With nothing focused, the window's default focus is restored and the key is used up.
        if (f == null) {
            root.restoreDefaultFocus();
            return;
        }
        View v = f.focusSearch(dir);
        if (v != null && v != f) {
            // The focused rect is carried from the old view's coordinates through the root into
            // the new view's, so requestFocus knows where focus came from.
            Rect r = new Rect();
            f.getFocusedRect(r);
            if (root instanceof ViewGroup) {
                ((ViewGroup) root).offsetDescendantRectToMyCoords(f, r);
                ((ViewGroup) root).offsetRectIntoDescendantCoords(v, r);
            }
            if (v.requestFocus(dir, r)) return;
        }
        // When no view takes focus, the root gets dispatchUnhandledMove, as the framework does.
        root.dispatchUnhandledMove(f, dir);
    }

    private static void views(View v, Consumer<View> f) {
        // Visits depth-first, each parent before its children, so screenTexts lists texts in
        // layout order.
        f.accept(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), f);
    }
}
