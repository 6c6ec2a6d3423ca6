/*
 * Reads and writes the entries of a task parameter map, a plain String-to-Object map whose keys
 * are StaticInfo constants. Getters accept a null map or an absent key and fall back to "", 0,
 * null or a given default; setters return false only when the map is null. The result sits under
 * KEY_RESULT: the client-result helpers parse its string form as JSON, and the server-result
 * helpers read KEY_RESULT again inside that parsed map. cloneParam copies a whole map by writing
 * it to a JSONObject with JsonBeanConverter and parsing it back.
 */
package com.selravan.sstar.util;

import com.selravan.sstar.model.StaticInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 任务参数公共函数 任务参数：
 * KEY_UUID=uuid KEY_TIMESTAMP=当前时间戳 KEY_CANCELL=是否取消 KEY_TASK_REQUEST_PARAMTER=请求参数
 */
public class ParamUtil {

	// --------------------------------------------------------------------------------------------------------------------
	// ----------- 任务参数区域：任务通用参数，uuid、时间、结果、状态
	// --------------------------------------------------------------------------------------------------------------------
	public static Map<String, Object> createTaskParam() {
		// The new map holds only a freshly generated UUID; timestamp, status and other entries
		// must be set separately.
		Map<String, Object> param = new HashMap<String, Object>();

		newUUID(param);

		return param;
	}

	/**
	 * dest is cleared only after src has converted to a JSONObject, so a failure in that first
	 * step leaves dest untouched, while a failure while reading back leaves it partly filled and
	 * returns false. Nested HashMaps and ArrayLists come back as new containers, and entries whose
	 * value is null are dropped because JSONObject.put removes a key given null.
	 */
	public static Boolean cloneParam(Map<String, Object> src,
			Map<String, Object> dest) {
		Boolean result = false;

		if (src == null || dest == null) {
			return result;
		}

		try {
			JSONObject oneJSONObject = new JSONObject();
			result = JsonBeanConverter.MapToJsonObject(src, oneJSONObject);
			if (result) {
				dest.clear();
				result = JsonBeanConverter.JsonObjectToMap(oneJSONObject, dest);
			}
		} catch (Throwable e) {
			result = false;
		}

		return result;
	}

	// 通用：UUID
	public static String getUUID(Map<String, Object> mapParam) {
		return getString(mapParam, StaticInfo.KEY_UUID);
	}

	public static Boolean setUUID(Map<String, Object> mapParam, String value) {
		return setString(mapParam, StaticInfo.KEY_UUID, value);
	}

	public static Boolean newUUID(Map<String, Object> mapParam) {
		// Overwrites any UUID already present.
		return setString(mapParam, StaticInfo.KEY_UUID, CommUtil.getUUID());
	}

	// 通用：任务产生时间戳
	public static long getTimestamp(Map<String, Object> mapParam) {
		// The setters store the timestamp as a string, and this getter parses it back with
		// CommUtil.getLong; an absent key gives 0.
		return getLong(mapParam, StaticInfo.KEY_TIMESTAMP);
	}

	public static String getTimestampStr(Map<String, Object> mapParam) {
		return getString(mapParam, StaticInfo.KEY_TIMESTAMP);
	}

	public static Boolean setTimestampStr(Map<String, Object> mapParam,
			String value) {
		return setString(mapParam, StaticInfo.KEY_TIMESTAMP, value);
	}

	public static Boolean setTimestampLong(Map<String, Object> mapParam,
			long value) {
		return setString(mapParam, StaticInfo.KEY_TIMESTAMP, String.valueOf(value));
	}

	public static Boolean newTimestamp(Map<String, Object> mapParam) {
		return setString(mapParam, StaticInfo.KEY_TIMESTAMP,
				String.valueOf(CommUtil.getCurrentTimestamp_long()));
	}

	// 通用：是否取消
	public static Boolean isCancel(Map<String, Object> mapParam) {
		// Starts as cancelled and becomes false only when the stored value's string form equals
		// VALUE_FALSE. An absent key, or one holding null (getString catches the toString
		// failure), yields the VALUE_FALSE default and so false; any other value, such as a
		// misspelled flag, counts as cancelled.
		Boolean result = true;
		String cancel = ParamUtil.getString(mapParam,
				StaticInfo.KEY_CANCELL, StaticInfo.VALUE_FALSE);
		if (cancel.compareTo(StaticInfo.VALUE_FALSE) == 0) {
			result = false;
		}

		return result;
	}

	public static Boolean setCancel(Map<String, Object> mapParam, Boolean value) {

		if (value) {
			return setString(mapParam, StaticInfo.KEY_CANCELL,
					StaticInfo.VALUE_TRUE);
		} else {
			return setString(mapParam, StaticInfo.KEY_CANCELL,
					StaticInfo.VALUE_FALSE);
		}

	}

	// 通用：状态
	public static String getStatus(Map<String, Object> mapParam) {
		return getString(mapParam, StaticInfo.KEY_TASK_STATUS);
	}

	public static Boolean setStatus(Map<String, Object> mapParam, String value) {
		return setString(mapParam, StaticInfo.KEY_TASK_STATUS, value);
	}

	public static int getActionID(Map<String, Object> mapParam) {
		// An absent action id reads as 0, the default passed to getInt.
		return getInt(mapParam, StaticInfo.KEY_ACTION_ID, 0);
	}

	public static Boolean setActionID(Map<String, Object> mapParam, int value) {
		return setInt(mapParam, StaticInfo.KEY_ACTION_ID, value);
	}

	public static int getSubActionID(Map<String, Object> mapParam) {
		return getInt(mapParam, StaticInfo.KEY_SUB_ACTION_ID, 0);
	}

	public static Boolean setSubActionID(Map<String, Object> mapParam,
			int value) {
		return setInt(mapParam, StaticInfo.KEY_SUB_ACTION_ID, value);
	}

	// 请求参数：请求信息
	public static Map<String, Object> getRequestParamter(
			Map<String, Object> mapParam) {
		return getMapObject(mapParam, StaticInfo.KEY_TASK_REQUEST_PARAMTER);
	}

	public static Boolean setRequestParamter(Map<String, Object> mapParam,
			Map<String, Object> value) {
		return setMapObject(mapParam, StaticInfo.KEY_TASK_REQUEST_PARAMTER,
				value);
	}

	// 结果: 通用
	private static String getResultForString(Map<String, Object> mapParam) {
		// Gives "" when the result is absent, which JsonStringToMap turns into an empty map.
		return getString(mapParam, StaticInfo.KEY_RESULT);
	}
	
	public static Object getResult(Map<String, Object> mapParam) {
		return getObject(mapParam, StaticInfo.KEY_RESULT);
	}
	
	public static Boolean setResult(Map<String, Object> mapParam, Object value) {
		return setObject(mapParam, StaticInfo.KEY_RESULT, value);
	}

	public static Boolean setClientResult(Map<String, Object> mapParam,
			Object value) {

		// Writes the same KEY_RESULT entry as setResult.
		return setObject(mapParam, StaticInfo.KEY_RESULT, value);
	}

	public static Map<String, Object> getClientResult(
			Map<String, Object> mapParam) {
		// The stored result's string form must be JSON object text; an absent, short or unparsable
		// value gives an empty map, never null.
		return JsonBeanConverter
				.JsonStringToMap((getResultForString(mapParam)));
	}

	public static List<Map<String, Object>> getClientResultForListMap(
			Map<String, Object> mapParam) {
		return JsonBeanConverter.JsonStringToListMap(
				(getResultForString(mapParam)));
	}

	public static Map<String, Object> getServerResultForMap(
			Map<String, Object> mapParam) {
		Map<String, Object> clientResult = ParamUtil
				.getClientResult(mapParam);

		// Gives the nested map, or null when the parsed result lacks KEY_RESULT or holds a
		// non-object there, since the failed cast inside getMapObject is caught.
		return getMapObject(clientResult, StaticInfo.KEY_RESULT);

	}

	public static List<Map<String, Object>> getServerResultForListMap(
			Map<String, Object> mapParam) {
		Map<String, Object> clientResult = ParamUtil
				.getClientResult(mapParam);

		// A JSON array under the inner KEY_RESULT arrives from the parser as an ArrayList of
		// HashMaps, which this cast accepts; any non-list value gives null.
		return getListMapObject(clientResult, StaticInfo.KEY_RESULT);

	}

	public static int getResultErrCode(Map<String, Object> mapParam) {

		// An absent error code reads as 1 rather than 0.
		return getInt(mapParam, StaticInfo.KEY_RESULT_ERRCODE, 1);

	}

	public static Boolean setResultErrCode(Map<String, Object> mapParam,
			int errcode) {

		return setInt(mapParam, StaticInfo.KEY_RESULT_ERRCODE, errcode);

	}

	public static int getClientResultErrCode(Map<String, Object> mapParam) {

		// Reads the same key of the same map as getResultErrCode; only getServerResultErrCode
		// looks inside the parsed result.
		return getInt(mapParam, StaticInfo.KEY_RESULT_ERRCODE, 1);

	}

	public static int getServerResultErrCode(Map<String, Object> mapParam) {

		Map<String, Object> clientResult = ParamUtil
				.getClientResult(mapParam);

		return getInt(clientResult, StaticInfo.KEY_RESULT_ERRCODE, 1);
	}

	/**
	 * Returns "" when the map is null, the key is absent, or the key maps to null; in the last
	 * case toString throws and the exception is caught.
	 */
	public static String getString(Map<String, Object> mapParam, String key) {
		String result = "";
		if (mapParam != null && mapParam.containsKey(key)) {
			try {
				result = mapParam.get(key).toString();
			} catch (Exception e) {
				result = "";
			}
		}

		return result;
	}

	public static String getString(Map<String, Object> mapParam, String key,
			String defaultvalue) {
		String result = defaultvalue;
		if (mapParam != null && mapParam.containsKey(key)) {
			try {
				result = mapParam.get(key).toString();
			} catch (Exception e) {
				result = defaultvalue;
			}
		}

		return result;
	}

	public static Boolean setString(Map<String, Object> mapParam, String key,
			String value) {
		Boolean result = false;

		if (mapParam != null) {
			mapParam.put(key, value);

			result = true;
		}

		return result;
	}

	/**
	 * Unlike getString there is no catch, so a key that is present must not map to null.
	 */
	public static int getInt(Map<String, Object> mapParam, String key) {
		int result = 0;

		if (mapParam != null && mapParam.containsKey(key)) {
			result = CommUtil.getInt(mapParam.get(key).toString());
		}

		return result;
	}

	public static int getInt(Map<String, Object> mapParam, String key,
			int defaultvalue) {
		int result = defaultvalue;

		if (mapParam != null && mapParam.containsKey(key)) {
			result = CommUtil.getInt(mapParam.get(key).toString(),
					defaultvalue);
		}

		return result;
	}

	public static Boolean setInt(Map<String, Object> mapParam, String key,
			int value) {
		Boolean result = false;

		if (mapParam != null) {
			// Stores an Integer, not a string; the getters call toString before CommUtil.getInt,
			// so values written by setInt or setString read back the same way.
			mapParam.put(key, value);

			result = true;
		}

		return result;
	}

	public static long getLong(Map<String, Object> mapParam, String key) {
		long result = 0;

		if (mapParam != null && mapParam.containsKey(key)) {
			result = CommUtil.getLong(mapParam.get(key).toString());
		}

		return result;
	}

	public static Boolean setLong(Map<String, Object> mapParam, String key,
			long value) {
		Boolean result = false;

		if (mapParam != null) {
			mapParam.put(key, value);

			result = true;
		}

		return result;
	}

	public static Object getObject(Map<String, Object> mapParam, String key) {
		Object result = null;

		// No containsKey check, so an absent key and a null value both give null.
		if (mapParam != null) {
			result = mapParam.get(key);
		}

		return result;
	}

	public static Boolean setObject(Map<String, Object> mapParam, String key,
			Object value) {
		Boolean result = false;

		if (mapParam != null) {
			mapParam.put(key, value);

			result = true;
		}

		return result;
	}

	public static Map<String, Object> getMapObject(
			Map<String, Object> mapParam, String key) {
		Map<String, Object> result = null;

		if (mapParam != null) {
			try {
				// At runtime the cast checks only for Map; a value that is not a map throws
				// ClassCastException, which is caught and printed, giving null.
				result = (Map<String, Object>) mapParam.get(key);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static Boolean setMapObject(Map<String, Object> mapParam,
			String key, Map<String, Object> value) {
		Boolean result = false;

		if (mapParam != null) {
			mapParam.put(key, value);

			result = true;
		}

		return result;
	}

	public static List<Map<String, Object>> getListMapObject(
			Map<String, Object> mapParam, String key) {
		List<Map<String, Object>> result = null;

		if (mapParam != null) {
			try {
				result = (List<Map<String, Object>>) mapParam.get(key);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static Boolean setListMapObject(Map<String, Object> mapParam,
			String key, List<Map<String, Object>> value) {
		Boolean result = false;

		if (mapParam != null) {
			mapParam.put(key, value);

			result = true;
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	public static List<String> getListStringObject(
			Map<String, Object> mapParam, String key) {
		List<String> result = null;

		if (mapParam != null) {
			try {
				// Only the List type is checked at runtime; element types are not.
				result = (List<String>) mapParam.get(key);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static Boolean setListStringObject(Map<String, Object> mapParam,
			String key, List<String> value) {
		Boolean result = false;

		if (mapParam != null) {
			mapParam.put(key, value);

			result = true;
		}

		return result;
	}

	public static boolean setErrorMessage(Map<String, Object> mapParam,
			String errorMessage) {
		boolean result = false;
		if (mapParam != null) {
			mapParam.put(StaticInfo.ERROR_MESSAGE, errorMessage);

			result = true;
		}
		return result;
	}

	public static String getErrorMessage(Map<String, Object> mapParam) {
		// "" when the map is null or holds no non-null message; otherwise the stored value's
		// toString.
		String result = "";
		if (mapParam != null) {
			Object errorMessage = mapParam.get(StaticInfo.ERROR_MESSAGE);
			if (errorMessage != null) {
				result = errorMessage.toString();
			}
		}
		return result;
	}
}
