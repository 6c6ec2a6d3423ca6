/*
 * Collects static helpers used across the app: null-tolerant conversions that fall back to
 * defaults instead of throwing, current-time and UUID values, timestamp formatting, JSON parameter
 * parsing handed to JsonBeanConverter, toast display, the installed version code and typed reads
 * from database cursors. The helpers hold no state, so they can be called in any order. The
 * Integer and String overloads are what the cursor readers use to replace null with 0 or an empty
 * string.
 */
package com.selravan.sstar.tools.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.Gravity;
import android.widget.Toast;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 提供平台所需的通用工具类。
 */
public class CommUtil {
    /**
     * 获取当前的以毫秒为单位的时间戳，long 类型。
     *
     * @return
     */
    public static long getCurrentTimestamp_long() {
        return System.currentTimeMillis();
    }

    /**
     * 获取 UUID
     *
     * @return
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 安全地将字符型数据转换为 Int，如果出现异常，则返回默认数值。
     *
     * @param value
     * @param defaultValue
     * @return
     */
    public static int getInt(String value, int defaultValue) {
        int rtnValue = defaultValue;
        if (value != null) {
            try {
                // Integer.parseInt does not trim and rejects anything outside int range, so "12a",
                // " 5" and "3000000000" all throw and leave defaultValue in place. A null value
                // skips parsing altogether.
                rtnValue = Integer.parseInt(value);
            } catch (Exception ex) {
            }
        }
        return rtnValue;
    }

    /**
     * 安全地将字符型数据转换为 Int，如果出现异常，则返回 0 。
     *
     * @param value
     * @return
     */
    public static int getInt(String value) {
        return getInt(value, 0);
    }


    /**
     * 安全地将Integer对象转换为int， 如果为null，则返回0.
     *
     * @param value
     * @return
     */
    public static Integer getInt(Integer value) {
        return getInt(value, 0);
    }

    /**
     * 安全地将Integer对象转换为int， 如果为null，则返回默认值 {defaultValue}
     *
     * @param value
     * @return
     */
    public static Integer getInt(Integer value, int defaultValue) {
        // Returns the boxed value unchanged and replaces only null, so getInt(null, 7) gives 7 and
        // getInt(5, 7) gives 5.
        return value == null ? defaultValue : value;
    }

    /**
     * 安全地将字符型数据转换为 Long，如果出现异常，则返回默认数值。
     *
     * @param value
     * @param defaultValue
     * @return
     */
    public static long getLong(String value, long defaultValue) {
        long rtnValue = defaultValue;
        if (value != null) {
            try {
                // Follows the same rule as the int parser: "9223372036854775808" overflows long,
                // throws, and the default is returned.
                rtnValue = Long.parseLong(value);
            } catch (Exception ex) {
            }
        }
        return rtnValue;
    }

    /**
     * 安全地将字符型数据转换为 Long，如果出现异常，则返回 0。
     *
     * @param value
     * @return
     */
    public static long getLong(String value) {
        return getLong(value, 0);
    }

    /**
     * 安全地将字符型数据转换为 String，如果为空，则返回 ""
     *
     * @param value
     * @return
     */
    public static String getStr(String value) {
        return getStr(value, "");
    }

    /**
     * 安全地将字符型数据转换为 String，如果为空，则返回默认值
     *
     * @param value
     * @return
     */
    public static String getStr(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * 格式成字符串形式的Timestamp数据
     *
     * @param value
     * @return
     */
    public static String getTimestampStr(Timestamp value) {
        // A null timestamp is formatted as the current time rather than as an empty string.
        return getTimestampStr(value, new Timestamp(CommUtil.getCurrentTimestamp_long()));
    }

    /**
     * 获取当前的Timestamp数据 .
     *
     * @param
     * @return
     */
    public static Timestamp getTimestamp() {
        return new Timestamp(CommUtil.getCurrentTimestamp_long());
    }

    /**
     * 格式成字符串形式的Timestamp数据
     *
     * @param value
     * @param defaultValue
     * @return
     */
    public static String getTimestampStr(Timestamp value, Timestamp defaultValue) {
        // A fresh formatter on each call keeps these static methods free of shared
        // SimpleDateFormat state. The pattern uses a 24-hour clock, so a time of 1:05:09 PM prints
        // its time part as 13:05:09.
        SimpleDateFormat dataFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return value != null ? dataFmt.format(value) : dataFmt.format(defaultValue);
    }

    /**
     * 以Json格式转换导航请求中的参数串为Map格式
     *
     * @param value
     * @return
     */
    public static Map<String, Object> getActionParamMap(String value) {
        // Whitespace-only input trims to an empty string and produces null instead of an empty
        // map.
        String s = value.trim();
        Map<String, Object> rtnValue = new HashMap<String, Object>();

        if (s == null || "".equals(s)) {
            rtnValue = null;
        } else {
            // The map is filled in place and the converter's Boolean result is not checked. Text
            // that fails to parse therefore returns an empty or partly filled map, never null.
            JsonBeanConverter.JsonStringToMap(s, rtnValue);
        }
        return rtnValue;
    }

    /**
     * 显示Toast，长时间
     *
     * @param mContext
     * @param id
     */
    public static void showToast_longtime(Context mContext, int id) {
        Toast.makeText(mContext, id, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示Toast，长时间
     *
     * @param mContext
     * @param str
     */
    public static void showToast_longtime(Context mContext, String str) {
        Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示Toast，短时间
     *
     * @param mContext
     * @param id
     */
    public static void showToast_shorttime(Context mContext, int id) {
        Toast to;
        to = Toast.makeText(mContext, id, Toast.LENGTH_SHORT);
        // Only this overload centres its toast on screen; the other three keep the default toast
        // position.
        to.setGravity(Gravity.CENTER, 0, 0);
        to.show();
    }

    /**
     * 显示Toast，短时间
     *
     * @param mContext 上下文对象
     * @param str      消息字符串
     */
    public static void showToast_shorttime(Context mContext, String str) {
        Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * 掲取版本号
     *
     * @param cxt
     * @return
     */
    public static int getversionCode(Context cxt) {
        // This fixed fallback is what callers receive when the package lookup throws.
        int versionCode = 88888888;
        // 获取packagemanager的实例
        PackageManager packageManager = cxt.getPackageManager();
        // getPackageName()是当前应用的包名，0代表是获取版本信息
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(cxt.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取 Cursor 中指定字段的 int 值
     *
     * @param cursor
     * @param fieldName
     * @return
     */
    public static int getIntFromCursor(Cursor cursor, String fieldName) {
        // Cursor.getInt returns a primitive, which is boxed to pick the Integer overload, so the
        // value passes through unchanged.
        return getInt(cursor.getInt(cursor.getColumnIndex(fieldName)));
    }

    public static String getStringFromCursor(Cursor cursor, String fieldName) {
        // A null string from the cursor becomes "" so callers need no null check.
        return getStr(cursor.getString(cursor.getColumnIndex(fieldName)));
    }

    /**
     * 判断字符串是否为空
     */
    public static boolean isEmptyStr(String str) {
        // Whitespace counts as content, so " " returns false.
        return str == null || "".equals(str);
    }
}
