/*
 * Checks under Robolectric that starting the process and the boot broadcast each start the two
 * background services, that the crash handler is installed, and that the request broker answers
 * only requests that were not cancelled and are not too old. The broker test binds
 * CommunicateService directly and posts JSON-encoded task maps to it through a Messenger. Replies
 * come back to a handler on the main looper, which collects them by UUID. Waiting alternates real
 * sleeps with idling the paused main looper, so that work off the main thread and posted messages
 * both move on.
 */
package com.selravan.sstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.selravan.sstar.model.RunTimeConfig;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.CommUtil;
import com.selravan.sstar.util.JsonBeanConverter;
import com.selravan.sstar.util.ParamUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendStandIn;

/** B1 process start, B2 boot, B3 the request broker (CommunicateService). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundStartTest {
    /**
     * Expected in start order. started() returns the started components in the order they were
     * started, so the order is checked as well as the set.
     */
    private static final List<String> BOTH = List.of(CommunicateService.class.getName(), UpdateService.class.getName());
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void processStartStartsBothServicesAndInstallsCrashHandler() {
        // Robolectric has created MainApplication from the manifest, as Android does when the process starts
        assertEquals(BOTH, started());
        // assertSame needs the JVM's default handler to be the very instance getInstance returns.
        // An equal but separate handler would fail.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void bootStartsBothServices() {
        // Drains the starts made when the process started, so that the assertion below sees only
        // starts caused by the broadcast.
        started(); // those of the process start
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); // to the receiver the manifest registers
        // Robolectric keeps the main looper paused, so the receiver runs only when it is idled
        // here.
        shadowMainLooper().idle();
        assertEquals(BOTH, started());
    }

    @Test
    public void brokerAnswersRequestsButNotCancelledOrExpiredOnes() {
        BackendStandIn backend = BackendStandIn.start(0);
        RunTimeConfig.WEBSERVICE_NAMESPACE = backend.baseUrl();
        try {
            // onBind's binder is wrapped in a Messenger, so messages reach the service's handler
            // without a real bindService.
            Messenger service = new Messenger(Robolectric.buildService(CommunicateService.class).create().get().onBind(new Intent()));
            Map<String, Map<String, Object>> answers = new HashMap<>();
            // This handler runs on the main looper, so answers only arrive while idle() advances
            // it.
            Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message m) {
                    Map<String, Object> p = JsonBeanConverter.JsonStringToMap(m.getData().getString(StaticInfo.COMMUNICATESERVICE_BUNDLE_KEY));
                    answers.put(ParamUtil.getUUID(p), p);
                }
            });
            // Each map gets its own UUID, which is how the answers are told apart.
            Map<String, Object> cancelled = request("m1002"), expired = request("m1003"), plain = request("m1001");
            // The first send is the live request. The second send repeats the same map and UUID
            // with the cancel flag set, and the final check needs both to go unanswered.
            send(service, replyTo, cancelled);
            ParamUtil.setCancel(cancelled, true);
            send(service, replyTo, cancelled);
            // 61000 ms puts the timestamp one second past the 60 s limit.
            ParamUtil.setTimestampLong(expired, CommUtil.getCurrentTimestamp_long() - 61000); // older than the broker's 60 s
            send(service, replyTo, expired);
            send(service, replyTo, plain);
            // Polls for up to 100 × 0.05 s = 5 s until the first answer arrives.
            for (int i = 0; i < 100 && answers.isEmpty(); i++) idle(0.05);
            // The extra half second gives a late answer to the cancelled or expired request time
            // to show up before the check.
            idle(0.5);
            // Exactly one key, the plain request's UUID, shows that the other two were dropped.
            assertEquals(List.of(ParamUtil.getUUID(plain)), new ArrayList<>(answers.keySet()));
            Map<String, Object> answer = answers.get(ParamUtil.getUUID(plain));
            assertEquals(0, ParamUtil.getClientResultErrCode(answer));
            assertTrue(String.valueOf(ParamUtil.getResult(answer)).contains("星际远航"));
        } finally {
            backend.stop();
        }
    }

    /** A request as the app's tasks post it (TimerTask.sendRequest, AsyncTimerTask.postMessageToService): 104 for a movie. */
    private static Map<String, Object> request(String movieId) {
        Map<String, Object> p = ParamUtil.createTaskParam();
        ParamUtil.setActionID(p, 104);
        ParamUtil.setRequestParamter(p, new HashMap<>(Map.of("MovieID", movieId)));
        ParamUtil.setStatus(p, StaticInfo.KEY_TASK_STATUS_VALUE_RUNNING);
        // A fresh timestamp keeps the request inside the broker's age limit unless the test moves
        // it back, as it does for the expired one.
        ParamUtil.newTimestamp(p);
        return p;
    }

    private static void send(Messenger service, Messenger replyTo, Map<String, Object> param) {
        // The action ID travels as the message's what, and the whole map as JSON under the bundle
        // key. replyTo tells the broker where to answer.
        Message m = Message.obtain(null, ParamUtil.getActionID(param));
        Bundle b = new Bundle();
        b.putString(StaticInfo.COMMUNICATESERVICE_BUNDLE_KEY, JsonBeanConverter.MapToJsonString(param));
        m.setData(b);
        m.replyTo = replyTo;
        try {
            service.send(m);
        } catch (android.os.RemoteException e) {
            // A checked RemoteException is rethrown unchecked, so the test fails at the send.
            throw new IllegalStateException(e);
        }
    }

    private static void idle(double seconds) {
        try {
            // Wall-clock sleep lets work off the main thread progress. The looper is then advanced
            // by the same amount, so delayed messages become due.
            Thread.sleep(Math.round(seconds * 1000));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowMainLooper().idleFor(Duration.ofMillis(Math.round(seconds * 1000)));
    }

    private List<String> started() {
        List<String> out = new ArrayList<>();
        // Each call to getNextStartedService consumes one recorded start. The loop ends at null,
        // which leaves the queue empty.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) out.add(i.getComponent().getClassName());
        return out;
    }
}
