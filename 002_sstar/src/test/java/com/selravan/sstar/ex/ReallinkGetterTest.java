package com.selravan.sstar.ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.backend.BackendStandIn;

/** The plug-in's public call, made as the app makes it, against the parse-service stand-in. */
public class ReallinkGetterTest {
	private static BackendStandIn standIn;

	@BeforeClass
	public static void startStandIn() {
		standIn = BackendStandIn.start(0);
		System.setProperty("sstar.parse.url", standIn.parseServiceUrl());
	}

	@AfterClass
	public static void stopStandIn() {
		System.clearProperty("sstar.parse.url");
		standIn.stop();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> getRealLink(int definition, int linkFromID, String movieURL) throws Exception {
		Object getter = Class.forName("com.selravan.sstar.ex.ReallinkGetter").newInstance();
		String json = "{\"Definition\":" + definition + ",\"LinkFromID\":" + linkFromID + ",\"MovieURL\":\"" + movieURL + "\"}";
		return (Map<String, Object>) getter.getClass().getMethod("getRealLink", String.class).invoke(getter, json);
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
}
