/*
 * Static helpers used across the app: null-tolerant parsing and defaulting of strings and numbers,
 * timestamp formatting, debug-only logging, toasts, reading the app's version code and Cursor
 * columns, and local file maintenance. The file helpers share one naming scheme. A target name
 * gets a ".temp" sibling while bytes are being written and a ".ok" sibling once a copy is
 * complete. downloadFile and decompressFileFromRaw both produce the ".ok" file, InitLocalFile
 * later moves it over the target name, and deleteOldMasterFile spares both suffixes so that a
 * staged file survives cleanup. Failures are mostly swallowed and reported as null or false
 * returns.
 */
package com.selravan.sstar.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.selravan.sstar.model.RunTimeConfig;
import com.selravan.sstar.model.StaticInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class CommUtil {

    public static long getCurrentTimestamp_long() {
        return System.currentTimeMillis();
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns defaultValue for null or for any string Integer.parseInt rejects, such as "12a" or
     * the out-of-range "3000000000"; spaces are not trimmed, so " 5" also yields the default.
     */
    public static int getInt(String value, int defaultValue) {
        int rtnValue = defaultValue;
        if (value != null) {
            try {
                rtnValue = Integer.parseInt(value);
            } catch (Exception e) {
            }
        }
        return rtnValue;
    }

    /**
     * Unlike getInt, null is passed straight to parseDouble; the exception it throws is caught, so
     * both null and unparsable text give 0.0.
     */
    public static double getDouble(String value) {
        double result = 0.0;
        try {
            result = Double.parseDouble(value);
        } catch (Exception e) {
        }
        return result;
    }

    public static int getInt(String value) {
        return getInt(value, 0);
    }

    public static Integer getInt(Integer value) {
        return getInt(value, 0);
    }

    /**
     * A non-null value is returned unchanged; only null is replaced, by the boxed defaultValue.
     */
    public static Integer getInt(Integer value, int defaultValue) {
        Integer rtnValue = defaultValue;
        if (value == null) {
        } else {
            rtnValue = value;
        }
        return rtnValue;
    }

    public static long getLong(String value, long defaultValue) {
        long rtnValue = defaultValue;
        if (value != null) {
            try {
                rtnValue = Long.parseLong(value);
            } catch (Exception e) {
            }
        }
        return rtnValue;
    }

    public static long getLong(String value) {
        return getLong(value, 0);
    }

    public static String getStr(String value) {
        return getStr(value, "");
    }

    public static String getStr(String value, String defaultValue) {
        String rtnValue = defaultValue;
        if (value == null) {
        } else {
            rtnValue = value;
        }
        return rtnValue;
    }

    /**
     * A null value is formatted as the current time rather than producing null or throwing.
     */
    public static String getTimestampStr(Timestamp value) {
        return getTimestampStr(value, new Timestamp(System.currentTimeMillis()));
    }

    public static Timestamp getTimestamp() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static String getTimestampStr(Timestamp value, Timestamp defaultValue) {
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between callers; the pattern uses 24-hour time and the device's default locale.
        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        if (value != null) {
            return dateFmt.format(value);
        } else {
            return dateFmt.format(defaultValue);
        }
    }

    public static void WriteLog(String strTag, Object strMsg) {
        // Logs at error level, but only while StaticInfo.IS_DEBUG_MODE is set; a null message is
        // logged as an empty string.
        if (StaticInfo.IS_DEBUG_MODE) {
            if (strMsg == null) {
                strMsg = "";
            }
            Log.e(strTag, strMsg.toString());
        }
    }

    public static Map<String, Object> getActionParamMap(String value) {
        // Trimming comes first, so a whitespace-only string returns null, just as an empty one
        // does; otherwise JsonBeanConverter fills a fresh HashMap from the JSON text.
        String s = value.trim();
        Map<String, Object> rtnValue = new HashMap<String, Object>();
        if (s != null && !s.equals("")) {
            JsonBeanConverter.JsonStringToMap(s, rtnValue);
        } else {
            rtnValue = null;
        }
        return rtnValue;
    }

    public static void showToast_longtime(Context mContext, int id) {
        Toast toast;
        toast = Toast.makeText(mContext, id, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showToast_longtimecenter(Context mContext, int id) {
        Toast toast;
        toast = Toast.makeText(mContext, id, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showToast_longtime(Context context, String str) {
        Toast toast;
        toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showToast_shorttime(Context mContext, int id) {
        Toast toast;
        toast = Toast.makeText(mContext, id, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToast_shorttime(Context mContext, String msg) {
        Toast toast;
        toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static int getversionCode(Context cxt) {
        // If the PackageManager lookup of this app's own package throws, the fixed fallback
        // 88888888 is returned in place of the real versionCode.
        int versionCode = 88888888;
        PackageManager packageManager = cxt.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(cxt.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return versionCode;
        }
        return packInfo.versionCode;
    }

    public static int getIntFromCursor(Cursor cursor, String key) {
        // The column index is looked up by name on every call; the int read is returned as is,
        // because getInt(Integer) substitutes only for null.
        return getInt(cursor.getInt(cursor
                .getColumnIndex(key)));
    }

    public static String getStringFromCursor(Cursor cursor, String key) {
        // A null string read from the cursor comes back as "" through getStr.
        return getStr(cursor.getString(cursor
                .getColumnIndex(key)));
    }

    public static boolean isEmptyStr(String str) {
        // Whitespace-only strings count as non-empty here.
        boolean rtnValue = false;
        if (str == null || "".equals(str)) {
            rtnValue = true;
        }
        return rtnValue;
    }

    // 下载文件
    public static String downloadFile(String fileUrl, String localFName) {
        // The file is written under localFName + ".temp" and renamed to localFName + ".ok" only
        // after the whole body has been read, and that ".ok" path is returned. On an IOException
        // or a malformed URL the result is null, and the finally block deletes any partial temp
        // file.
        HttpURLConnection urlConnection = null;
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        String rtnValue = null;
        String tempLocalFName = localFName + ".temp";
        String destFName = localFName + ".ok";

        try {
            // 删除已经存在的更新文件
            File destFile = new File(destFName);
            // A ".ok" file left by an earlier run is removed first, so a failed download leaves no
            // staged file behind.
            if (destFile.exists()) {
                destFile.delete();
            }


            WriteLog(CommUtil.class.getSimpleName(), String.format("开始更新：URL:%s, local：%s", fileUrl, localFName));

            URL url = new URL(fileUrl);

            // 建立一个新的连接
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.connect();

            inputStream = urlConnection.getInputStream();
            File tempLocalFile = new File(tempLocalFName);

            fileOutputStream = new FileOutputStream(tempLocalFile);

            // 写入the file
            byte[] buf = new byte[1024];
            int readedCount;
            // Copies in 1024-byte chunks and stops when read returns a non-positive count, which
            // is -1 at the end of the stream.
            while ((readedCount = inputStream.read(buf)) > 0) {
                fileOutputStream.write(buf, 0, readedCount);
            }
            // Both streams are closed and set to null before the rename, so the written bytes are
            // complete when the file is moved and the finally block does not close them a second
            // time.
            fileOutputStream.close();
            fileOutputStream = null;
            inputStream.close();
            inputStream = null;

            tempLocalFile.renameTo(new File(destFName));

            WriteLog(CommUtil.class.getSimpleName(), String.format("更新成功：URL:%s, local：%s", fileUrl, destFName));

            rtnValue = destFName;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }

                File tempFile = new File(tempLocalFName);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            } catch (Throwable ex) {

            }
        }
        return rtnValue;
    }

    public static boolean InitLocalFile(Context context, int resID, String localFName) {
        // The result is true when a staged file was promoted, or the local file already existed or
        // was just created. It is false only if something threw; for example, a failed raw copy
        // returns null, and new File(null) then raises a NullPointerException.
        boolean rtnValue = false;
        String updatingFName = localFName + ".ok";
        try {
            // 有更新文件时用它替换本地文件，否则在本地文件不存在时从raw资源生成
            File updatingFile = new File(updatingFName);

            // A staged ".ok" file always wins: the current local file is deleted and the staged
            // one is renamed into its place, which is how a file fetched by downloadFile takes
            // effect.
            if (updatingFile.exists()) {
                File destFile = new File(localFName);
                if (destFile.exists()) {
                    destFile.delete();
                }
                updatingFile.renameTo(new File(localFName));
                rtnValue = true;
            } else {
                File destFile = new File(localFName);
                // Only a missing local file is seeded from the raw resource; an existing one is
                // left as it is.
                if (!destFile.exists()) {
                    updatingFName = decompressFileFromRaw(context, resID, localFName);
                    destFile = new File(updatingFName);
                    destFile.renameTo(new File(localFName));
                }
                rtnValue = true;
            }

        } catch (Throwable ex) {

        }
        return rtnValue;
    }

    // 从raw资源复制文件
    public static String decompressFileFromRaw(Context context, int resID, String localFName) {
        // Uses the same temp-then-".ok" staging as downloadFile, but reads from the raw resource
        // resID. Returns the ".ok" path, or null when reading or writing fails with an
        // IOException.
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        String rtnValue = null;
        String tempLocalFName = localFName + ".temp";
        String destFName = localFName + ".ok";

        try {
            // 删除已经存在的更新文件
            File destFile = new File(destFName);
            if (destFile.exists()) {
                destFile.delete();
            }

            final Resources res = context.getResources();

            inputStream = res.openRawResource(resID);

            File tempLocalFile = new File(tempLocalFName);

            fileOutputStream = new FileOutputStream(tempLocalFile);

            // 写入the file
            byte[] buf = new byte[1024];
            int readedCount;
            while ((readedCount = inputStream.read(buf)) > 0) {
                fileOutputStream.write(buf, 0, readedCount);
            }
            fileOutputStream.close();
            fileOutputStream = null;
            inputStream.close();
            inputStream = null;

            tempLocalFile.renameTo(new File(destFName));

            rtnValue = destFName;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }

                File tempFile = new File(tempLocalFName);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            } catch (Throwable ex) {

            }
        }
        return rtnValue;
    }

    // 删除指定目录的旧文件
    public static void deleteOldMasterFile(Context context, String filePath) {
        File file;
        String filename;
        List<File> lFiles;
        try {
            // The four file names currently in use are read from RunTimeConfig. Every regular file
            // in filePath that is not one of them and does not end in ".temp" or ".ok" is deleted;
            // subdirectories are skipped.
            String analyserFileName = RunTimeConfig.getLocalFileNameName(context, StaticInfo.KEY_MODEL_MOVIE_ANALYER, 0);
            String logoImageName = RunTimeConfig.getLocalFileNameName(context, StaticInfo.KEY_IMAGE_LOGO, 0);
            String rebootImageName = RunTimeConfig.getLocalFileNameName(context, StaticInfo.KEY_IMAGE_REBOOT, 0);
            String pauseImageName = RunTimeConfig.getLocalFileNameName(context, StaticInfo.KEY_IMAGE_PAUSE, 0);

            // If filePath cannot be listed, listFiles returns null, Arrays.asList throws, and the
            // outer catch ends the method with nothing deleted.
            lFiles = Arrays.asList(new File(filePath).listFiles());
            for (File f : lFiles) {
                file = f;
                if (!file.isDirectory()) {
                    filename = file.getName();
                    if (!(filename.endsWith(".temp")
                            || filename.endsWith(".ok")
                            || (analyserFileName.compareTo(filename) == 0)
                            || (logoImageName.compareTo(filename) == 0)
                            || (pauseImageName.compareTo(filename) == 0)
                            || (rebootImageName.compareTo(filename) == 0))) {
                        // A failure on one file is swallowed, so the remaining files are still
                        // processed.
                        try {
                            file.delete();
                        } catch (Throwable t) {
                        }
                    }
                }
            }
        } catch (Throwable ex) {

        }
    }

}
