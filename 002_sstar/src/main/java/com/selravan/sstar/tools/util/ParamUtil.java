/*
 * Provides typed get and set helpers over a String-to-Object parameter map, plus a deep copy of
 * one map into another by way of JSON. Getters check for a null map and, for strings and numbers,
 * for the key, then convert or cast the stored value; otherwise they return an empty string, zero,
 * the caller's default or null. Setters put the value and return true only when the map is
 * non-null. cloneParam turns src into a JSONObject through JsonBeanConverter and rebuilds dest
 * from it, so dest receives only what that round trip keeps. The class holds no fields, so calls
 * share no state.
 */
package com.selravan.sstar.tools.util;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ParamUtil {
	
	/**
	 * 复制参数至dest
	 * @param src
	 * @param dest
	 * @return
	 */
	public static Boolean cloneParam(Map<String, Object> src, Map<String, Object> dest){
		Boolean bResult = false;
		// The do-while(false) lets each failure break straight to the single return.
		do{
			if(src == null || dest == null){
				break;
			}
			try {
				JSONObject jsonObject = new JSONObject();
				// The assignment inside the condition keeps the first conversion's result, and
				// dest is cleared only after src converted, so a failed first step leaves dest
				// untouched; if the second step fails after the clear, dest may be left empty or
				// partly filled.
				if((bResult = JsonBeanConverter.MapToJsonObject(src, jsonObject))){
					dest.clear();
					bResult = JsonBeanConverter.JsonObjectToMap(jsonObject, dest);
				}
			} catch (Throwable e) {
				// Any Throwable, Errors included, ends in false rather than propagating.
				bResult = false;
				break;
			}
		}while(false);
		
		return bResult;
	}
	
	/**
	 * 从param中获取数据
	 * @param mapParam
	 * @param strKey
	 * @return
	 */
	public static String getString(Map<String, Object> mapParam, String strKey){
		String strValue = "";
		// A key mapped to null passes containsKey, then toString throws NullPointerException,
		// which the catch turns into the empty string.
		if(mapParam != null && mapParam.containsKey(strKey)){
			try {
				strValue = mapParam.get(strKey).toString();
			} catch (Exception e) {
				strValue = "";
			}
		}
		return strValue;
	}
	
	/**
	 * 从param中获取数据
	 * @param mapParam
	 * @param strKey
	 * @return
	 */
	public static String getString(Map<String, Object> mapParam, String strKey, String strDefaultValue){
		// As in the two-argument form, a null map, absent key or null value all yield
		// strDefaultValue.
		String strValue = strDefaultValue;
		if(mapParam != null && mapParam.containsKey(strKey)){
			try {
				strValue = mapParam.get(strKey).toString();
			} catch (Exception e) {
				strValue = strDefaultValue;
			}
		}
		return strValue;
	}
	
	/**
	 * 向param中设置数据
	 * @param mapParam
	 * @param strKey
	 * @return
	 */
	public static Boolean setString(Map<String, Object> mapParam, String strKey, String strValue){
		Boolean bResult = false;
		if(mapParam != null){
			mapParam.put(strKey, strValue);
			bResult = true;
		}
		return bResult;
	}
	
	/**
	 * 从param中获取数据
	 * @param mapParam
	 * @param strKey
	 * @return
	 */
	public static int getInt(Map<String, Object> mapParam, String strKey){
		int nValue = 0;
		if(mapParam != null && mapParam.containsKey(strKey)){
			// There is no catch here, so a key mapped to null makes toString throw
			// NullPointerException to the caller, unlike getString.
			nValue = CommUtil.getInt(mapParam.get(strKey).toString());
		}
		return nValue;
	}
	
	/**
	 * 从param中获取数据
	 * @param mapParam
	 * @param strKey
	 * @return
	 */
	public static int getInt(Map<String, Object> mapParam, String strKey, int nDefaultValue){
		int nValue = nDefaultValue;
		if(mapParam != null && mapParam.containsKey(strKey)){
			// The default is returned directly for a null map or absent key and is also handed to
			// CommUtil for the conversion itself.
			nValue = CommUtil.getInt(mapParam.get(strKey).toString(), nDefaultValue);
		}
		return nValue;
	}
	
	/**
	 * 向param中设置数据
	 * @param mapParam
	 * @param strKey
	 * @return
	 */
	public static Boolean setInt(Map<String, Object> mapParam, String strKey, int nValue){
		Boolean bResult = false;
		if(mapParam != null){
			mapParam.put(strKey, nValue);
			bResult = true;
		}
		return bResult;
	}
	
	/**
	 * 从param中获取数据
	 * @param mapParam
	 * @param strKey
	 * @return
	 */
	public static long getLong(Map<String, Object> mapParam, String strKey){
		long nValue = 0;
		if(mapParam != null && mapParam.containsKey(strKey)){
			// A key mapped to null throws NullPointerException here, as in getInt.
			nValue = CommUtil.getLong(mapParam.get(strKey).toString());
		}
		return nValue;
	}
	
	/**
	 * 向param中设置数据
	 * @param mapParam
	 * @param strKey
	 * @return
	 */
	public static Boolean setLong(Map<String, Object> mapParam, String strKey, long nValue){
		Boolean bResult = false;
		if(mapParam != null){
			// The value is boxed to Long; getInt can still read it because both getters go through
			// toString.
			mapParam.put(strKey, nValue);
			bResult = true;
		}
		return bResult;
	}
	
	/**
	 * 从param中获取数据
	 * @param mapParam
	 * @param strKey
	 * @return
	 */
	public static Object getObject(Map<String, Object> mapParam, String strKey){
		// A null map, an absent key and a key mapped to null all return null and cannot be told
		// apart.
		return mapParam != null ? mapParam.get(strKey) : null;
	}
	
	/**
	 * 向param中设置数据
	 * @param mapParam
	 * @param strKey
	 * @return
	 */
	public static Boolean setObject(Map<String, Object> mapParam, String strKey, Object objectValue){
		Boolean bResult = false;
		if(mapParam != null){
			mapParam.put(strKey, objectValue);
			bResult = true;
		}
		return bResult;
	}
	
	/**
	 * 从param中获取数据
	 * @param mapParam
	 * @param strKey
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getMapObject(Map<String, Object> mapParam, String strKey){
		Map<String, Object> mapValue = null;
		if(mapParam != null){
			do{
				try {
					// Generics are erased, so only the Map type is checked at run time; a non-Map
					// value throws ClassCastException and yields null, while a Map with non-String
					// keys passes and fails later at use.
					mapValue = (Map<String, Object>) mapParam.get(strKey);
				} catch (Throwable e) {
					mapValue = null;
					e.printStackTrace();
				}
			}while(false);
		}
		return mapValue;
	}
	
	/**
	 * 向param中设置数据
	 * @param mapParam
	 * @param strKey
	 * @return
	 */
	public static Boolean setMapObject(Map<String, Object> mapParam, String strKey, Map<String, Object> mapObject){
		Boolean bResult = false;
		if(mapParam != null){
			// The map is stored by reference, so later changes to mapObject show through mapParam.
			mapParam.put(strKey, mapObject);
			bResult = true;
		}
		return bResult;
	}
	
	/**
	 * 从param中获取数据
	 * @param mapParam
	 * @param strKey
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> getListMapObject(Map<String, Object> mapParam, String strKey){
		List<Map<String, Object>> listValue = null;
		if(mapParam != null){
			do{
				try {
					// Only the List type is checked here; elements that are not maps pass this
					// cast and fail when a caller uses them.
					listValue = (List<Map<String, Object>>) mapParam.get(strKey);
				} catch (Throwable e) {
					listValue = null;
					e.printStackTrace();
				}
			}while(false);
		}
		return listValue;
	}
	
	/**
	 * 向param中设置数据
	 * @param mapParam
	 * @param strKey
	 * @return
	 */
	public static Boolean setListMapObject(Map<String, Object> mapParam, String strKey, List<Map<String, Object>> listValue){
		Boolean bResult = false;
		if(mapParam != null){
			mapParam.put(strKey, listValue);
			bResult = true;
		}
		return bResult;
	}
	
	/**
	 * 从param中获取数据
	 * @param mapParam
	 * @param strKey
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<String> getListStringObject(Map<String, Object> mapParam, String strKey){
		List<String> listValue = null;
		if(mapParam != null){
			do{
				try {
					// As above, a list holding non-String elements is returned without error.
					listValue = (List<String>) mapParam.get(strKey);
				} catch (Throwable e) {
					listValue = null;
					e.printStackTrace();
				}
			}while(false);
		}
		return listValue;
	}
	
	/**
	 * 向param中设置数据
	 * @param mapParam
	 * @param strKey
	 * @return
	 */
	public static Boolean setListStringObject(Map<String, Object> mapParam, String strKey, List<String> listValue){
		Boolean bResult = false;
		if(mapParam != null){
			mapParam.put(strKey, listValue);
			bResult = true;
		}
		return bResult;
	}
}
