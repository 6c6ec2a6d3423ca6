/*
 * Resolves a video page address by calling a remote parse service over HTTP GET, passing the
 * address and a format name derived from the requested definition. The reply takes one of two
 * shapes: a "C" redirect, which is fetched and scraped for one play address, or a "V" array of
 * play addresses. Either way the found entries become a JSON list string that the base class
 * reports. Any failure or stop request yields null.
 */
package com.selravan.sstar.tools.analysers;

import ch.boye.httpclientandroidlib.impl.client.CloseableHttpClient;

import com.selravan.sstar.ex.IParsedCall;
import com.selravan.sstar.tools.StaticInfo;
import com.selravan.sstar.tools.util.CommUtil;
import com.selravan.sstar.tools.util.HttpClientUtil;
import com.selravan.sstar.tools.util.JsonBeanConverter;
import com.selravan.sstar.tools.util.ParamUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/* 调用FLVCD的SERVER解析
 */
public class TaskFlvcd extends TaskAnalyserBase {
	
	public TaskFlvcd(IParsedCall parsedCall, Map<String, Object> configInfo, String parseParam) {
		super(parsedCall, configInfo, parseParam);
	}
	@SuppressWarnings("unchecked")
	@Override
	protected String parseMovieURL(Map<String, Object> parseParam) {
		CloseableHttpClient httpClient = null;
		List<Map<String, Object>> parsedMovieList = new ArrayList<Map<String, Object>>();
		try {
			String movieURL = ParamUtil.getString(parseParam, StaticInfo.KEY_MOVIEURL);
			int definition = ParamUtil.getInt(parseParam, StaticInfo.KEY_DEFINITION);
			// A LinkFromID of zero or more is kept for sendResult; when absent it defaults to -1
			// and is left out of the result.
			int movieURLSourceID = ParamUtil.getInt(parseParam, StaticInfo.KEY_LINKFROMID, -1);
			if (movieURLSourceID >= 0) {
				setMovieURLSourceID(movieURLSourceID);
			}
			// Closed in the finally block however the method exits.
			httpClient = HttpClientUtil.getHttpClient(
					ParamUtil.getInt(getConfigInfo(), StaticInfo.KEY_TIME_OUT_CONNECT),
					ParamUtil.getInt(getConfigInfo(), StaticInfo.KEY_TIME_OUT_SOCKET));
			if (httpClient == null) {
				return null;
			}
			// Stop checks between network steps let a cancelled task skip its remaining requests.
			if (isStopParse()) {
				return null;
			}
			Map<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("url", movieURL);
			requestParams.put("format", fmtDefinition(definition));
			String jsonParse = HttpClientUtil.httpGet(httpClient, parseServiceURL(), requestParams);
			if (CommUtil.isEmptyStr(jsonParse)) {
				return null;
			}
			if (isStopParse()) {
				return null;
			}
			JSONObject jsonObject = new JSONObject(jsonParse);
			if (jsonObject.has("C")) {
				String c = jsonObject.getString("C");
				if (CommUtil.isEmptyStr(c)){
					return null;
				}
				String jsonletv = HttpClientUtil.httpGet(httpClient, c, null);
				if (CommUtil.isEmptyStr(jsonletv)){
					return null;
				}
				if (isStopParse()) {
					return null;
				}
				JSONObject letv = new JSONObject(jsonletv);
				// Only an ercode of 0 lets scraping go on.
				int ercode = letv.getInt("ercode");
				if (ercode != 0) {
					return null;
				}
				String ts = jsonObject.getString("ts");
				String te = jsonObject.getString("te");
				if (CommUtil.isEmptyStr(ts) || CommUtil.isEmptyStr(te)) {
					return null;
				}
				int start = jsonletv.indexOf(ts, 0);
				if (start < 0) {
					return null;
				}
				int end = jsonletv.indexOf(te, ts.length() + start);
				String url = jsonletv.substring(ts.length() + start, end);
				if (CommUtil.isEmptyStr(url)) {
					return null;
				}
				url = url.replace("\\", "");
				if (CommUtil.isEmptyStr(url)) {
					return null;
				}
				Map<String, Object> item = new HashMap<String, Object>();
				ParamUtil.setString(item, StaticInfo.KEY_PLAYPATH, url);
				ParamUtil.setInt(item, StaticInfo.KEY_PLAYINDEX, 0);
				parsedMovieList.add(item);
			} else {
				// Entries without a non-empty U are skipped, but PlayIndex keeps the array
				// position, so addresses at positions 0 and 2 get indices 0 and 2. A missing V
				// throws inside the try, and the method returns null.
				JSONArray jsonArray = jsonObject.optJSONArray("V");
				for (int i=0, l=jsonArray.length(); i<l; i++) {
					JSONObject jsonitem = jsonArray.getJSONObject(i);
					if (jsonitem.has("U")) {
						String playPath = jsonitem.getString("U");
						if (!CommUtil.isEmptyStr(playPath)) {
							Map<String, Object> item = new HashMap<String, Object>();
							ParamUtil.setString(item, StaticInfo.KEY_PLAYPATH, playPath);
							ParamUtil.setInt(item, StaticInfo.KEY_PLAYINDEX, i);
							parsedMovieList.add(item);
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				try {
					httpClient.close();
				} catch (Throwable e) {
				}
			}
		}
		// An empty list, including one left after a caught exception, gives null, so the base
		// class reports an error.
		return (parsedMovieList.size() > 0 ? JsonBeanConverter.ListMapToJsonString(parsedMovieList) : null);
	}
	/** The parse service's address: the setting sstar.parse.url, by default the service the plug-in was written for. */
	private static String parseServiceURL() {
		return System.getProperty("sstar.parse.url", "http://vpstar.flvcd.com/parse-xieli.php");
	}
	/**
	 * Maps Definition codes to the service's format parameter: 0, 10, 20 and any unlisted value
	 * give normal, 30 gives high, 40 gives super and 50 gives real.
	 */
	private String fmtDefinition(int definition) {
		String result;
		switch (definition) {
		case StaticInfo.VALUE_MEDIA_DEFINITION_UNKNOWN:
			result = "normal";
			break;
		case StaticInfo.VALUE_MEDIA_DEFINITION_LOW:
			result = "normal";	// 标清
			break;
		case StaticInfo.VALUE_MEDIA_DEFINITION_FINE:
			result = "normal";	// 高清
			break;
		case StaticInfo.VALUE_MEDIA_DEFINITION_HIGH:
			result = "high";	// 超清
			break;
		case StaticInfo.VALUE_MEDIA_DEFINITION_SUPER:
			result = "super";	// 原画
			break;
		case StaticInfo.VALUE_MEDIA_DEFINITION_BLURAY:
			result = "real";	// 蓝光
			break;
		default:
			result = "normal";
			break;
		}
		return result;
	}
}
