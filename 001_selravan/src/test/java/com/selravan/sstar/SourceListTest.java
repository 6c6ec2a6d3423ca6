/*
 * Takes a series' detail page into the source list and follows the focused source through link
 * resolution to the player, using Playing for the steps. Most tests use the default parse service.
 * The last test starts its own HttpServer and points the app at it through the sstar.parse.url
 * system property, so that resolution fails in a known way. Every test closes the driver in
 * finally.
 */
package com.selravan.sstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selravan.sstar.model.RunTimeConfig;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J15: the source list (200), link resolution through the plug-in against the parse-service stand-in, the start of playback. */
@RunWith(RobolectricTestRunner.class)
public class SourceListTest {
    @Test
    public void focusedSourceIsResolvedThroughThePlugInAndPlaysTwoSecondsLater() {
        AppDriver app = Playing.detail(Playing.SERIES);
        try {
            Playing.sources(app);
            List<String> texts = app.screenTexts();
            assertTrue(texts.toString(), texts.containsAll(List.of("优酷 (Super HD)", "爱奇艺 (HD)", "乐视 (Blu-ray)", "腾讯 (SD)")));
            // With no history and no preferred definition, the first source gets focus.
            assertEquals("优酷 (Super HD)", Playing.focusedSource(app));
            assertTrue(app.waitUntil(() -> app.screenTexts().contains("Starting playback…"), 10));
            // One second after "Starting playback…" the app is still on MainActivity, and within
            // three seconds more it switches to the player.
            app.waitSeconds(1);
            assertTrue(app.activity() instanceof MainActivity); // plays 2 s after resolving
            assertTrue(app.waitUntil(() -> app.activity() instanceof PlayActivity, 3));
            assertTrue(app.waitUntil(() -> Playing.media(app) != null && Playing.media(app).isPlaying(), 5));
            // the page URL went to the parse service; its first clip plays (site 2 gives two, format super for 40)
            assertTrue(Playing.clip(app), Playing.clip(app).endsWith("/files/media/m3001/m3001_1/super/2_1.mp4"));
            // playpathlist holds both clips the parse service returned for the page.
            assertEquals(2, ((List<?>) ((PlayActivity) app.activity()).mItem.get("playpathlist")).size());
        } finally {
            app.close();
        }
    }

    /** The activity recreated (a configuration change) under the source list: the system rebuilds the list, and the app starts over to its launch page. */
    @Test
    public void sourceListSurvivesTheActivityBeingRecreated() {
        AppDriver app = Playing.detail(Playing.SERIES);
        try {
            Playing.sources(app);
            app.recreate();
            assertTrue(app.waitUntil(() -> app.screenTexts().contains("推荐"), 10));
        } finally {
            app.close();
        }
    }

    /** First focus: the history source beats the preferred definition, which beats the first source; OK plays a resolved source at once. */
    @Test
    public void firstFocusFollowsHistoryThenPreferredDefinitionAndOkPlaysAtOnce() {
        // Definition "50" is written before launch, so the Blu-ray source is preferred.
        RunTimeConfig.writeConfig(RuntimeEnvironment.getApplication(), "Definition", "50");
        AppDriver app = Playing.detail(Playing.SERIES);
        try {
            Playing.sources(app);
            assertEquals("乐视 (Blu-ray)", Playing.focusedSource(app));
            // LEFT moves focus to 爱奇艺 (HD), which then resolves.
            app.key("DPAD_LEFT");
            assertTrue(app.waitUntil(() -> app.screenTexts().contains("Starting playback…"), 10));
            app.key("DPAD_CENTER");
            assertTrue(app.activity() instanceof PlayActivity);
            assertTrue(app.waitUntil(() -> Playing.media(app) != null && Playing.media(app).isPlaying(), 5));
            assertTrue(Playing.clip(app), Playing.clip(app).endsWith("/m3001_1/high/4_p1.mp4"));
            // Playing the HD source records it in history, so the reopened list focuses it ahead
            // of the Blu-ray preference.
            app.key("BACK");
            assertTrue(app.waitUntil(() -> "fragment_movie_detail_play".equals(app.focusedIdName()), 5));
            Playing.sources(app);
            assertEquals("爱奇艺 (HD)", Playing.focusedSource(app));
        } finally {
            app.close();
        }
    }

    /** A parse service that knows no link: it answers {} and counts the requests for the first source (not those a former test's threads may still send). */
    @Test
    public void linkTheServiceCannotResolveShowsTheDecodeErrorAfterTheRetries() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Port 0 gives a free local port.
        HttpServer parse = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        parse.createContext("/", x -> {
            // Counts only requests for the first episode's page on site 2.
            if (x.getRequestURI().getQuery().contains("/page/2/m3001/m3001_1")) asked.incrementAndGet();
            // The length 2 matches the two bytes of "{}" written next.
            x.sendResponseHeaders(200, 2);
            x.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            x.close();
        });
        parse.start();
        AppDriver app = Playing.detail(Playing.SERIES);
        try {
            // Set after the detail page opens and before the source list, so the resolution
            // requests go to this server.
            System.setProperty("sstar.parse.url", "http://127.0.0.1:" + parse.getAddress().getPort() + "/parse-xieli.php");
            Playing.sources(app);
            assertTrue(app.waitUntil(() -> asked.get() == 3 && app.screenTexts().contains("Could not resolve the video link"), 10));
            // The further 2.5 s show that no fourth request follows.
            app.waitSeconds(2.5);
            assertEquals(3, asked.get()); // the first try and two retries, no more
            assertFalse(app.activity() instanceof PlayActivity);
            app.key("DPAD_CENTER");
            // OK on an unresolved source only shows a toast and does not open the player.
            assertTrue(app.screenTexts().toString(), app.screenTexts().contains("toast: Could not resolve the video link"));
            assertFalse(app.activity() instanceof PlayActivity);
        } finally {
            app.close();
            // The server stops after the driver closes.
            parse.stop(0);
        }
    }
}
