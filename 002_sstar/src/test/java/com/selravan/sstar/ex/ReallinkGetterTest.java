package com.selravan.sstar.ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.backend.BackendStandIn;

/** The plug-in's public call, made as the app makes it, against the parse-service stand-in. */
public class ReallinkGetterTest {
	private static BackendStandIn standIn;
	/** A parse service that answers a page URL ending in /DELAY/NAME after DELAY ms with the clip NAME.mp4. */
	private static HttpServer slowService;
	private static ExecutorService threads;

	@BeforeClass
	public static void startStandIn() throws Exception {
		standIn = BackendStandIn.start(0);
		System.setProperty("sstar.parse.url", standIn.parseServiceUrl());
		threads = Executors.newCachedThreadPool();
		slowService = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slowService.setExecutor(threads);
		slowService.createContext("/parse", x -> {
			String page = URLDecoder.decode(x.getRequestURI().getRawQuery().replaceAll(".*url=([^&]*).*", "$1"), "UTF-8");
			String[] seg = page.split("/");
			try {
				Thread.sleep(Long.parseLong(seg[seg.length - 2]));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			byte[] body = ("{\"V\":[{\"U\":\"http://127.0.0.1/media/" + seg[seg.length - 1] + ".mp4\"}]}").getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		slowService.start();
	}

	@AfterClass
	public static void stopStandIn() {
		System.clearProperty("sstar.parse.url");
		standIn.stop();
		slowService.stop(0);
		threads.shutdownNow();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> getRealLink(int definition, int linkFromID, String movieURL) throws Exception {
		Object getter = Class.forName("com.selravan.sstar.ex.ReallinkGetter").newInstance();
		String json = "{\"Definition\":" + definition + ",\"LinkFromID\":" + linkFromID + ",\"MovieURL\":\"" + movieURL + "\"}";
		return (Map<String, Object>) getter.getClass().getMethod("getRealLink", String.class).invoke(getter, json);
	}

	private static String slowPage(long delay, String name) {
		return "http://127.0.0.1/page/" + delay + "/" + name;
	}

	private static String slowServiceUrl() {
		return "http://127.0.0.1:" + slowService.getAddress().getPort() + "/parse";
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> playPaths(Map<String, Object> result) {
		return (List<Map<String, Object>>) result.get("playpathlist");
	}

	@Test
	public void resolvesEveryClipOfAPage() throws Exception {
		Map<String, Object> result = getRealLink(40, 2, standIn.baseUrl() + "page/2/m1001/m1001_1");
		assertEquals(0, result.get("error"));
		assertEquals(2, result.get("LinkFromID"));
		List<Map<String, Object>> paths = playPaths(result);
		assertEquals(2, paths.size());
		for (int i = 0; i < paths.size(); i++) {
			assertEquals(i, paths.get(i).get("PlayIndex"));
			// definition 40 asks the service for the "super" format
			assertTrue((String) paths.get(i).get("playpath"), ((String) paths.get(i).get("playpath")).contains("/super/"));
		}
	}

	@Test
	public void resolvesTheTwoStepAnswer() throws Exception {
		Map<String, Object> result = getRealLink(50, 3, standIn.baseUrl() + "page/3/m1001/m1001_1");
		assertEquals(0, result.get("error"));
		List<Map<String, Object>> paths = playPaths(result);
		assertEquals(1, paths.size());
		assertEquals(standIn.baseUrl() + "files/media/m1001/m1001_1/real/3_1.mp4", paths.get(0).get("playpath"));
		assertEquals(0, paths.get(0).get("PlayIndex"));
	}

	@Test
	public void failsQuicklyWhenNothingIsUsable() throws Exception {
		long start = System.currentTimeMillis();
		Map<String, Object> result = getRealLink(20, 2, "http://127.0.0.1:1/unknown.html");
		assertEquals(1, result.get("error"));
		assertEquals(null, result.get("playpathlist"));
		// the plug-in's own wait is 20 s; a failed parse ends it at once
		assertTrue(System.currentTimeMillis() - start < 5000);
	}

	@Test
	public void concurrentRequestsEachGetTheirOwnClips() throws Exception {
		System.setProperty("sstar.parse.url", slowServiceUrl());
		try {
			Future<Map<String, Object>> a = threads.submit(() -> getRealLink(20, 2, slowPage(600, "a")));
			Future<Map<String, Object>> b = threads.submit(() -> getRealLink(20, 2, slowPage(600, "b")));
			assertEquals(0, a.get().get("error"));
			assertEquals(0, b.get().get("error"));
			assertEquals("http://127.0.0.1/media/a.mp4", playPaths(a.get()).get(0).get("playpath"));
			assertEquals("http://127.0.0.1/media/b.mp4", playPaths(b.get()).get(0).get("playpath"));
		} finally {
			System.setProperty("sstar.parse.url", standIn.parseServiceUrl());
		}
	}

	@Test
	public void aTimedOutRequestsLateAnswerLeavesTheNextRequestAlone() throws Exception {
		System.setProperty("sstar.parse.url", slowServiceUrl());
		try {
			ReallinkGetter hasty = new ReallinkGetter();
			hasty.setTimeOut(100, 15000, 15000);
			assertEquals(1, hasty.getRealLink("{\"Definition\":20,\"MovieURL\":\"" + slowPage(1000, "late") + "\"}").get("error"));
			// this answer comes some 500 ms after the timed-out request's own
			Map<String, Object> result = getRealLink(20, 2, slowPage(1000, "next"));
			assertEquals(0, result.get("error"));
			assertEquals("http://127.0.0.1/media/next.mp4", playPaths(result).get(0).get("playpath"));
		} finally {
			System.setProperty("sstar.parse.url", standIn.parseServiceUrl());
		}
	}
}
