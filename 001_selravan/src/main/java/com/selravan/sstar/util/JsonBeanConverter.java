/*
 * Converts in both directions between JSON text, org.json JSONObject/JSONArray trees and nested
 * HashMap/ArrayList structures. Parsing goes from a string to a JSONObject or JSONArray, then
 * through JsonObjectToMap and JsonArrayToListMap, which call each other for nested values. Writing
 * goes through MapToJsonObject and ListMapToJsonArray, which also call each other, and then
 * through toString. The Boolean variants fill a destination the caller supplies and stop at the
 * first failure, so that destination can be left partly filled. Errors are printed and turned into
 * null, false, an empty container or "[]"/"{}" rather than thrown.
 */
package com.selravan.sstar.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBeanConverter {
	
	/**
	 * Returns null for null input, for text shorter than two characters, or when the text does not
	 * parse as a JSON object; "{}" parses to an empty object.
	 */
	public static JSONObject JsonStringToJSONObject(String fromJSonString)
	{
		JSONObject result = null;
		
		try {
			if(fromJSonString == null || fromJSonString.length() < 2)
			{
				return result;
			}
			result = new JSONObject(fromJSonString);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Never returns null: bad or short input gives an empty map, and if a nested value fails to
	 * convert partway, the keys copied before the failure stay in the map.
	 */
	public static Map<String, Object> JsonStringToMap(String fromJSonString)
	{
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			if(fromJSonString == null || fromJSonString.length() < 2)
			{
				return result;
			}
			JSONObject oneJSonObject = new JSONObject(fromJSonString);
			
			JsonObjectToMap(oneJSonObject, result);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The destination is cleared before the length check, so even a rejected string empties it; a
	 * null destination is left alone and gives false.
	 */
	public static Boolean JsonStringToMap(String fromJSonString, Map<String, Object> destmap)
	{
		Boolean result = false;
		if(destmap == null)
		{
			return result;
		}
		try {
			destmap.clear();
			if(fromJSonString == null || fromJSonString.length() < 2)
			{
				return result;
			}
			JSONObject oneJSonObject = new JSONObject(fromJSonString);
			
			result = JsonObjectToMap(oneJSonObject, destmap);
			
		} catch (JSONException e) {
			result = false;
			e.printStackTrace();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	public static List<Map<String, Object>> JsonStringToListMap(String fromJSonString)
	{
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		JsonStringToListMap(fromJSonString, result);
		
		return result;
	}
	
	public static Boolean JsonStringToListMap(String fromJSonString, List<Map<String, Object>> destList)
	{
		Boolean result = false;
		JSONArray jsonArray = null;
		
		if(destList == null)
		{
			return result;
		}
		
		try 
		{
			// Cleared before parsing, so any rejected or unparsable input leaves the list empty.
			destList.clear();
			try 
			{
				if(fromJSonString == null || fromJSonString.length() < 2)
				{
					return result;
				}
				jsonArray = new JSONArray(fromJSonString);
			} catch (JSONException e) {
				jsonArray = null;
				e.printStackTrace();
			} catch (Exception e) {
				jsonArray = null;
				e.printStackTrace();
			} catch (Throwable e) {
				jsonArray = null;
				e.printStackTrace();
			}
			
			// A parse failure leaves jsonArray null, which JsonArrayToListMap turns into false.
			// "[]" passes the length check and gives true with an empty list.
			result = JsonArrayToListMap(jsonArray, destList);
		} catch(Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * JSON null becomes a Java null value, nested objects become HashMaps, and nested arrays
	 * become ArrayLists of HashMaps through JsonArrayToListMap; other values are stored as
	 * org.json returns them. An empty object gives true with nothing added.
	 */
	public static Boolean JsonObjectToMap(JSONObject oneJSonObject, Map<String, Object> destmap)
	{
		Boolean result = false;
		if(oneJSonObject == null || destmap == null)
		{
			return result;
		}
		try
		{
			Iterator<String> it = oneJSonObject.keys();
			while (it.hasNext())
			{
				String keyJSONObject = it.next();
				if(oneJSonObject.isNull(keyJSONObject))
				{
					destmap.put(keyJSONObject, null);
					continue;
				}
				Object valueJSONObject = oneJSonObject.get(keyJSONObject);
				
				// Only exact JSONArray and JSONObject values recurse; a false result from a child
				// returns at once, leaving earlier keys in destmap and this key absent.
				if(valueJSONObject.getClass() == JSONArray.class)
				{
					List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
					result = JsonArrayToListMap(oneJSonObject.getJSONArray(keyJSONObject), listmap);
					if(!result)
					{
						return result;
					}
					destmap.put(keyJSONObject, listmap);
				}
				else if(valueJSONObject.getClass() == JSONObject.class)
				{
					Map<String, Object> submapDest = new HashMap<String, Object>();
					result = JsonObjectToMap(oneJSonObject.getJSONObject(keyJSONObject), submapDest);
					if(!result)
					{
						return result;
					}
					destmap.put(keyJSONObject, submapDest);
				}
				else
				{
					destmap.put(keyJSONObject, valueJSONObject);
				}
			}
			
			result = true;
		}
		catch (NoSuchElementException e)
		{
			result = false;
			e.printStackTrace();
		}
		catch (JSONException e) 
		{
			result = false;
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Every element must itself be a JSON object: for [{"a":1},2] the first map is added, then
	 * getJSONObject(1) throws JSONException, so false is returned with one map in the list. An
	 * empty array gives true.
	 */
	public static Boolean JsonArrayToListMap(JSONArray jsonArray, List<Map<String, Object>> destListmap)
	{
		Boolean result = false;
		
		if(jsonArray == null || destListmap == null)
		{
			return result;
		}
		
		try 
		{
			for(int nIndex=0; nIndex < jsonArray.length(); nIndex++)
			{
				Map<String, Object> indexmapDest = new HashMap<String, Object>();
				result = JsonObjectToMap(jsonArray.getJSONObject(nIndex), indexmapDest);
				if(!result)
				{
					return result;
				}
				destListmap.add(indexmapDest);
			}
			
			result = true;
		}
		catch (NoSuchElementException e)
		{
			result = false;
			e.printStackTrace();
		}
		catch (JSONException e) 
		{
			result = false;
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}
	
	

	public static String ListMapToJsonString(List<Map<String, Object>> listValue)
	{
		// "[]" is also returned for a null list or any failed conversion, so that text alone does
		// not tell them apart from an empty list.
		String result = "[]";
		if(listValue == null)
		{
			return result;
		}
		
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray();
			if(ListMapToJsonArray(listValue, jsonArray))
			{
				result = jsonArray.toString();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	

	public static String MapToJsonString(Map<String, Object> mapValue)
	{
		// "{}" is also returned for a null map or a failed conversion.
		String result = "{}";
		if(mapValue == null)
		{
			return result;
		}
		
		JSONObject oneJSonObject = null;
		try {
			oneJSonObject = new JSONObject();
			if(MapToJsonObject(mapValue, oneJSonObject))
			{
				result = oneJSonObject.toString();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Entries with a null key are skipped. Only values whose class is exactly HashMap or ArrayList
	 * are converted recursively; any other value, including other Map or List types, goes to
	 * JSONObject.put unchanged. Example: {"a": HashMap{"b":1}, "c": ArrayList[HashMap{"d":2}]}
	 * becomes {"a":{"b":1},"c":[{"d":2}]}.
	 */
	public static Boolean MapToJsonObject(Map<String, Object> mapValue, JSONObject destJsonObject)
	{
		Boolean result = false;
		if(mapValue == null || destJsonObject == null)
		{
			return result;
		}
		
		try
		{
			for(Map.Entry<String, Object> oneEntry: mapValue.entrySet())
			{
				if(oneEntry.getKey() == null)
				{
					continue;
				}
				Object value = oneEntry.getValue();
				if(value == null)
				{
					// org.json's put with a null value removes the key, so a null map value leaves
					// no entry in the JSON object.
					destJsonObject.put(oneEntry.getKey(), value);
				}
				else if(value.getClass() == Map.class
						|| value.getClass() == HashMap.class)
				{
					JSONObject submapDest = new JSONObject();
					result = MapToJsonObject((Map<String, Object>)value, submapDest);
					if(!result)
					{
						return result;
					}
					destJsonObject.put(oneEntry.getKey(), submapDest);
				}
				else if(value.getClass() == List.class
						|| value.getClass() == ArrayList.class)
				{
					JSONArray subListMapDest = new JSONArray();
					result = ListMapToJsonArray((List<Map<String, Object>>)value, subListMapDest);
					if(!result)
					{
						return result;
					}
					destJsonObject.put(oneEntry.getKey(), subListMapDest);
				}
				else
				{
					destJsonObject.put(oneEntry.getKey(), value);
				}
				
			}
			
			result = true;
		}
		catch (NoSuchElementException e)
		{
			result = false;
			e.printStackTrace();
		}
		catch (JSONException e) 
		{
			result = false;
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Elements are read as Object, so the list may hold maps, nested lists or plain values, each
	 * appended in order; null elements are appended as null.
	 */
	public static Boolean ListMapToJsonArray(List<Map<String, Object>> listValue, JSONArray destJSONArray)
	{
		Boolean result = false;
		if(listValue == null || destJSONArray == null)
		{
			return result;
		}
		try
		{
			for(Object value: listValue)
			{
				if(value == null)
				{
					destJSONArray.put(value);
				}
				else if(value.getClass() == Map.class
						|| value.getClass() == HashMap.class)
				{
					JSONObject subMapDest = new JSONObject();
					result = MapToJsonObject((Map<String, Object>)value, subMapDest);
					if(!result)
					{
						return result;
					}
					destJSONArray.put(subMapDest);
				}
				else if(value.getClass() == List.class
						|| value.getClass() == ArrayList.class)
				{
					JSONArray indexListDest = new JSONArray();
					result = ListMapToJsonArray((List<Map<String, Object>>)value, indexListDest);
					if(!result)
					{
						return result;
					}
					destJSONArray.put(indexListDest);
				}
				else
				{
					destJSONArray.put(value);
				}
			}
			
			result = true;
		}
		catch (NoSuchElementException e)
		{
			result = false;
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	
}
