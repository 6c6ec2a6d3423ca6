/*
 * Converts in both directions between JSON text, org.json objects and plain Java maps and lists.
 * Parsing goes from a string to a JSONObject or JSONArray, then JsonObjectToMap and
 * JsonArrayToListMap call each other, turning nested objects into HashMaps and arrays into lists
 * of maps. Writing mirrors this with MapToJsonObject and ListMapToJsonArray. The Boolean methods
 * fill a caller-supplied destination and return false on the first failure, keeping whatever was
 * added before it; the String- and value-returning wrappers hide that result behind empty or
 * default values. An array converts only when every element is an object.
 */
package com.selravan.sstar.tools.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供JSON 数据转换功能的类.
 */
public class JsonBeanConverter {
    /**
     * Input shorter than two characters cannot hold even "{}", so it returns null without parsing;
     * malformed text also returns null.
     */
    public static JSONObject JsonStringToJSONObject(String jsonString) {
        JSONObject result = null;
        try {
            if (jsonString != null && jsonString.length() >= 2)
                result = new JSONObject(jsonString);
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 以 Json形式的字符串, 转换为 Map形式的数据， value只支持 基本类型、集合类型.
     *
     * @param jsonString
     * @return
     */
    public static Map<String, Object> JsonStringToMap(String jsonString) {
        // Never returns null: short, malformed or unconvertible input yields an empty or partly
        // filled map.
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            if (jsonString != null && jsonString.length() >= 2) {
                JSONObject jsonObject = new JSONObject(jsonString);
                JsonObjectToMap(jsonObject, result);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 以 Json形式的字符串, 转换为 Map形式的数据 ， value只支持 基本类型、集合类型.
     *
     * @param jsonString
     * @param destMap
     * @return
     */
    public static Boolean JsonStringToMap(String jsonString, Map<String, Object> destMap) {

        Boolean result = false;
        if (destMap != null) {
            try {
                // The destination is cleared before parsing, so after a failure it holds nothing
                // or only the entries converted before the failing one. A null destination returns
                // false and is left untouched.
                destMap.clear();
                if (jsonString != null && jsonString.length() >= 2) {
                    JSONObject jsonObject = new JSONObject(jsonString);

                    // True only when every nested object and array converted. One-character input
                    // such as "x" returns false with the map already cleared.
                    result = JsonObjectToMap(jsonObject, destMap);
                }
            } catch (JSONException ex) {
                result = false;
                ex.printStackTrace();
            } catch (Exception ex) {
                result = false;
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 以 Json形式的字符串, 转换为 数组形式的数据.
     *
     * @param jsonArrayString
     * @return
     */
    public static List<Map<String, Object>> JsonStringToListMap(String jsonArrayString) {
        // The Boolean result is discarded here, so a failed conversion looks the same as an empty
        // array.
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        JsonStringToListMap(jsonArrayString, result);
        return result;
    }

    /**
     * 以 Json形式的字符串, 转换为 数组形式的数据.
     *
     * @param jsonArrayString
     * @param destListMap
     * @return
     */
    public static Boolean JsonStringToListMap(String jsonArrayString, List<Map<String, Object>> destListMap) {
        // destListMap is cleared first, and null or short input returns false. A parse error leaves
        // jsonArray null, which makes JsonArrayToListMap return false.
        Boolean result = false;
        if (destListMap != null) {
            try {
                destListMap.clear();
                JSONArray jsonArray = null;
                try {
                    if (jsonArrayString != null && jsonArrayString.length() >= 2) {
                        jsonArray = new JSONArray(jsonArrayString);
                    } else {
                        // no data;
                        return result;
                    }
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
                // Every element must be an object: [{"a":1},{"b":2}] gives two maps, while [1,2]
                // fails on the first element and returns false with an empty list.
                result = JsonArrayToListMap(jsonArray, destListMap);
            } catch (Exception ex) {
                result = false;
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 以 JSONObject形式的字符串数据类型, 转换为 Map数据
     *
     * @param jsonObject
     * @param destMap
     * @return
     */
    public static Boolean JsonObjectToMap(JSONObject jsonObject, Map<String, Object> destMap) {
        Boolean result = false;
        if (jsonObject != null && destMap != null) {
            try {
                // Keys follow the JSONObject's own iteration order, not necessarily their order in
                // the text. The cast relies on org.json keys being strings.
                for (Iterator<?> it = jsonObject.keys(); it.hasNext(); ) {
                    String key = (String) it.next();
                    // isNull is true for a JSON null, so {"a":null} stores key a with a Java null
                    // value rather than dropping it.
                    if (!jsonObject.isNull(key)) {
                        Object value = jsonObject.get(key);
                        // The branch is chosen by exact class comparison, and an array value
                        // becomes a List of Maps. So {"tags":["x"]} fails, because "x" is not an
                        // object, and the whole call returns false.
                        if (value.getClass() == JSONArray.class) {
                            // 是集合及 list 类型key
                            List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
                            result = JsonArrayToListMap(jsonObject.getJSONArray(key), listMap);
                            if (!result) {
                                // Returning here leaves destMap with the keys already processed;
                                // later keys are never read.
                                return result;
                            }
                            destMap.put(key, listMap);
                        } else if (value.getClass() == JSONObject.class) {
                            // Map 数类型
                            Map<String, Object> submapDest = new HashMap<String, Object>();
                            result = JsonObjectToMap(jsonObject.getJSONObject(key), submapDest);
                            if (!result) {
                                return result;
                            }
                            destMap.put(key, submapDest);
                        } else {
                            // Strings, booleans and numbers are stored as the objects
                            // JSONObject.get returns for them.
                            destMap.put(key, value);
                        }
                    } else {
                        // Null Data processing
                        destMap.put(key, null);
                    }
                }
                // An empty object skips the loop and still reports success with no entries added.
                result = true;
            } catch (NoSuchElementException e) {
                result = false;
                e.printStackTrace();
            } catch (JSONException e) {
                result = false;
                e.printStackTrace();
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 以 JSONArray 文本形式的数据类型, 转换为 List<Map>数据
     *
     * @param jsonArray
     * @param destListmap
     * @return
     */
    public static Boolean JsonArrayToListMap(JSONArray jsonArray, List<Map<String, Object>> destListmap) {

        Boolean result = false;
        if (jsonArray != null && destListmap != null) {

            try {
                for (int index = 0; index < jsonArray.length(); index++) {
                    // getJSONObject throws JSONException for a non-object element, and the catch
                    // below turns that into false.
                    JSONObject indexjsonOb = jsonArray.getJSONObject(index);
                    Map<String, Object> indexmapDest = new HashMap<String, Object>();
                    result = JsonObjectToMap(indexjsonOb, indexmapDest);
                    if (!result) {
                        return result;
                    }
                    // Each element's map is added only after its own conversion succeeded, so the
                    // list never holds a half-converted element.
                    destListmap.add(indexmapDest);
                }
                // An empty array such as "[]" reports success and adds nothing.
                result = true;
            } catch (NoSuchElementException e) {
                result = false;
                e.printStackTrace();
            } catch (JSONException e) {
                result = false;
                e.printStackTrace();
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String ListMapToJsonString(List<Map<String, Object>> listMapValue) {
        // "[]" is returned both for null input and for a failed conversion, so callers cannot tell
        // them apart.
        String result = "[]";
        if (listMapValue != null) {
            try {
                JSONArray jsonArrayDest = new JSONArray();
                if (ListMapToJsonArray(listMapValue, jsonArrayDest)) {
                    result = jsonArrayDest.toString();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    public static String MapToJsonString(Map<String, Object> mapValue) {
        // Uses the same fallback as ListMapToJsonString: null input or any conversion failure
        // yields "{}".
        String result = "{}";
        if (mapValue != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                if (MapToJsonObject(mapValue, jsonObject)) {
                    result = jsonObject.toString();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }


    public static Boolean MapToJsonObject(Map<String, Object> mapValue, JSONObject destJsonObject) {
        Boolean result = false;
        if (mapValue != null && destJsonObject != null) {
            try {
                for (Map.Entry<String, Object> entry : mapValue.entrySet()) {
                    // Entries with a null key are skipped, since a JSON member needs a name.
                    if (entry.getKey() == null) {
                        continue;
                    }
                    Object value = entry.getValue();
                    if (value == null) {
                        // JSONObject.put with a null value removes the key, so {a=1, b=null} is
                        // written as {"a":1}. The parser, by contrast, keeps JSON nulls as keys.
                        destJsonObject.put(entry.getKey(), value);
                    } else if (value.getClass() == Map.class || value.getClass() == HashMap.class) {
                        // 数据类型是Map 类型的数据
                        JSONObject subMapDest = new JSONObject();
                        // Branching compares the exact runtime class, so only a HashMap recurses
                        // here; a LinkedHashMap or TreeMap takes the plain put branch instead.
                        result = MapToJsonObject((Map<String, Object>) value, subMapDest);
                        if (!result) {
                            return result;
                        }
                        destJsonObject.put(entry.getKey(), subMapDest);
                    } else if (value.getClass() == List.class || value.getClass() == ArrayList.class) {
                        // 数据类型是 List<Map<String, Object>> 类型的数据
                        JSONArray subListMapDest = new JSONArray();
                        // Only an exact ArrayList recurses. Its elements go through
                        // ListMapToJsonArray, which accepts maps, nested lists, null and plain
                        // values alike.
                        result = ListMapToJsonArray((List<Map<String, Object>>) value, subListMapDest);
                        if (!result) {
                            return result;
                        }
                        destJsonObject.put(entry.getKey(), subListMapDest);
                    } else {
                        // 基本数据类型、其它类型的数据
                        destJsonObject.put(entry.getKey(), value);
                    }
                }
                // Reached only when every entry was written; an empty map gives true and
                // serializes as {}.
                result = true;
            } catch (NoSuchElementException e) {
                result = false;
                e.printStackTrace();
            } catch (JSONException e) {
                result = false;
                e.printStackTrace();
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }

    public static Boolean ListMapToJsonArray(List<Map<String, Object>> listMapValue, JSONArray destJSONArray) {
        Boolean result = false;
        if (listMapValue != null && destJSONArray != null) {
            try {
                // Elements are read as Object, so despite the declared element type the same
                // exact-class branching applies to each one.
                for (Object value : listMapValue) {
                    if (value == null) {
                        // A null element is kept in place, so positions in the array match
                        // positions in the list.
                        destJSONArray.put(value);
                    } else if (value.getClass() == Map.class || value.getClass() == HashMap.class) {
                        // 数据类型是Map 类型的数据
                        JSONObject subMapDest = new JSONObject();
                        result = MapToJsonObject((Map<String, Object>) value, subMapDest);
                        if (!result) {
                            return result;
                        }
                        destJSONArray.put(subMapDest);
                    } else if (value.getClass() == List.class || value.getClass() == ArrayList.class) {
                        // 数据类型是 List<Map<String, Object>> 类型的数据
                        JSONArray indexListDest = new JSONArray();
                        result = ListMapToJsonArray((List<Map<String, Object>>) value, indexListDest);
                        if (!result) {
                            return result;
                        }
                        destJSONArray.put(indexListDest);
                    } else {
                        // 基本数据类型、其它类型的数据
                        destJSONArray.put(value);
                    }
                }
                // An empty list reports success, which ListMapToJsonString turns into "[]".
                result = true;
            } catch (NoSuchElementException e) {
                result = false;
                e.printStackTrace();
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }
}
