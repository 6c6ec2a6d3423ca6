/*
 * Shared string keys for the config, request and result maps, plus default timeouts and the
 * numeric codes the analysers and callers exchange.
 */
package com.selravan.sstar.tools;

public class StaticInfo {
	public static final String VALUE_VERSION = "ReallinkGetter";
	public static final String KEY_VERSION = "VERSION";
	public static final String KEY_VERSION_CODE = "VERSION_CODE";
	
	/**
	 * Keys into the configuration map built by ReallinkGetter and read by AnalyseControler and
	 * TaskFlvcd.
	 */
	public static final String KEY_TIME_OUT_ANALYSER = "TIME_OUT_ANALYSER";
	public static final String KEY_TIME_OUT_CONNECT = "TIME_OUT_CONNECT";
	public static final String KEY_TIME_OUT_SOCKET = "TIME_OUT_SOCKET";
	/**
	 * The controller's wait loop compares this with System.currentTimeMillis differences, so it is
	 * in milliseconds; the connect and socket values go to HttpClientUtil.
	 */
	public static final int VALUE_TIME_OUT_ANALYSER = 20000;		//解析过程超时
	public static final int VALUE_TIME_OUT_CONNECT = 15000;			//连接超时
	public static final int VALUE_TIME_OUT_SOCKET = 15000;			//SOCKET超时
	
	/**
	 * Keys of the request map (MovieURL, Definition, LinkFromID) and of each result entry
	 * (playpath, PlayIndex) under playpathlist.
	 */
	public static final String KEY_MOVIEURL = "MovieURL";
	public static final String KEY_PLAYPATHLIST = "playpathlist";
	public static final String KEY_PLAYPATH = "playpath";
	public static final String KEY_PLAYINDEX = "PlayIndex";
	public static final String KEY_LINKFROMID = "LinkFromID";
	public static final String KEY_DEFINITION = "Definition";
	
	/**
	 * Result-map key that mainProcess sets to 1 when no result arrived and to 0 otherwise.
	 */
	public static String VALUE_ERROR = "error";			//解析过程是否出错

	public static final String KEY_PARSER_FLVCD = "FLVCD";
	
	/**
	 * Request Definition values; TaskFlvcd.fmtDefinition maps them to the service's format names,
	 * and the lowest three all become normal.
	 */
	public static final int VALUE_MEDIA_DEFINITION_UNKNOWN = 0;
	public static final int VALUE_MEDIA_DEFINITION_LOW = 10;
	public static final int VALUE_MEDIA_DEFINITION_FINE = 20;
	public static final int VALUE_MEDIA_DEFINITION_HIGH = 30;
	public static final int VALUE_MEDIA_DEFINITION_SUPER = 40;
	public static final int VALUE_MEDIA_DEFINITION_BLURAY = 50;
	
	/**
	 * LinkFromID values; any value of zero or more sent in the request is copied unchanged into
	 * the result map.
	 */
	public static final int VALUE_MEDIA_SOURCE_UNKNOWN = 999;
	public static final int VALUE_MEDIA_SOURCE_KANKAN = 1;
	public static final int VALUE_MEDIA_SOURCE_YOUKU = 2;
	public static final int VALUE_MEDIA_SOURCE_LETV = 3;
	public static final int VALUE_MEDIA_SOURCE_QIYI = 4;
	public static final int VALUE_MEDIA_SOURCE_FUN = 5;
	public static final int VALUE_MEDIA_SOURCE_SOHU = 6;
	public static final int VALUE_MEDIA_SOURCE_QQ = 7;
	public static final int VALUE_MEDIA_SOURCE_PPS = 8;
	public static final int VALUE_MEDIA_SOURCE_1905 = 9;
	public static final int VALUE_MEDIA_SOURCE_WASU = 10;
	public static final int VALUE_MEDIA_SOURCE_56 = 11;
	
	public static final int HANDLER_PARSE_OK = 1;
	public static final int HANDLER_PARSE_ERROR = 2;
	public static final int HANDLER_TIMEOUT = 3;
	
}
