/*
 * Gives static access to the app's run-time settings. These are a string key/value store in one
 * private SharedPreferences file, the app's data directories, and the names of the versioned
 * master files. Reads and writes share one lock and log every error instead of throwing, so on
 * failure a caller gets null or the write is dropped. A master file name is built from the version
 * stored under the file's own key, so passing version 0 follows whatever version was last written
 * there. The directory getters create a missing directory and return its path even when that
 * fails.
 */
package com.selravan.sstar.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.selravan.sstar.util.CommUtil;

import java.io.File;
import java.util.Locale;

/**
 * Run-time settings of the app: the backend address, the OEM ids, the local key/value config, the
 * data directories and the versioned names of the local master files.
 * <p>
 * Every method takes what it needs from the Context it is given, so services and receivers can
 * call it before any activity has run.
 */
public class RunTimeConfig {
    private static final String TAG = "RunTimeConfig";

    /**
     * Base URL of the backend; it is also the SOAP namespace (WebServiceClient). Read once at start
     * from the system property "sstar.webservice", by default the stand-in on this machine.
     */
    public static String WEBSERVICE_NAMESPACE = System.getProperty("sstar.webservice", "http://127.0.0.1:18080/");

    /**
     * OEM ids sent with the master file, APK update and machine info requests.
     */
    public static final String APP_OEMID = "0001";
    public static final String APP_OEMSUBID = "0001";

    /**
     * Private preferences file of the config store. Values are kept as strings.
     */
    private static final String CONFIG_FILE_NAME = "sstar_runtime_config";
    private static final String MASTER_DIR_NAME = "master";
    private static final String IMAGE_CACHE_DIR_NAME = "images";
    private static final String UPDATE_APK_FILE_NAME = "sstar_update.apk";
    /**
     * Only used to ask the system for its database directory.
     */
    private static final String DATABASE_PROBE_NAME = "sstar.db";
    /**
     * One lock serves all reads and writes, so a write and its commit finish before another thread
     * reads through this class.
     */
    private static final Object CONFIG_LOCK = new Object();

    private static SharedPreferences getConfig(Context context) {
        // The application context is preferred so the store is not opened through a short-lived
        // component; if it is null, the given context is used.
        Context appContext = context.getApplicationContext();
        return (appContext != null ? appContext : context).getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored value, or null when the key has no value (or context is null)
     */
    public static String readConfig(Context context, String key) {
        // A null context or key gives null, the same result as a missing key.
        if (context == null || key == null) {
            return null;
        }
        synchronized (CONFIG_LOCK) {
            try {
                return getConfig(context).getString(key, null);
            } catch (Throwable e) {
                CommUtil.WriteLog(TAG, e);
                return null;
            }
        }
    }

    /**
     * Stores value under key. A null or empty value removes the key, so it reads back as null.
     */
    public static void writeConfig(Context context, String key, String value) {
        if (context == null || key == null) {
            return;
        }
        synchronized (CONFIG_LOCK) {
            try {
                SharedPreferences.Editor editor = getConfig(context).edit();
                // Null and empty are both stored as absent, so writing "" and reading it back
                // gives null, not "".
                if (value == null || value.length() == 0) {
                    editor.remove(key);
                } else {
                    editor.putString(key, value);
                }
                // commit writes synchronously, so the value is saved when this returns; it runs
                // inside the lock.
                editor.commit();
            } catch (Throwable e) {
                CommUtil.WriteLog(TAG, e);
            }
        }
    }

    /**
     * Stores value as its decimal string, e.g. 3 as "3".
     */
    public static void writeConfig(Context context, String key, int value) {
        writeConfig(context, key, String.valueOf(value));
    }

    /**
     * Records the installed version code under StaticInfo.KEY_VERSIONCODE.
     */
    public static void initVersionInfo(Context context) {
        int versionCode = CommUtil.getversionCode(context);
        String oldVersionCode = readConfig(context, StaticInfo.KEY_VERSIONCODE);
        // The stored code is compared as a string. For example, a stored "12" and an installed 13
        // differ, so 13 is written; on a first run with nothing stored, the log shows "null ->
        // 13".
        if (!String.valueOf(versionCode).equals(oldVersionCode)) {
            CommUtil.WriteLog(TAG, String.format("versionCode: %s -> %d", oldVersionCode, versionCode));
            writeConfig(context, StaticInfo.KEY_VERSIONCODE, versionCode);
        }
    }

    /**
     * @return the directory of the database, existing and ending with a separator
     */
    public static String getDatabasePath(Context context) {
        // The probe database is never opened; only its parent directory is used.
        File dir = context.getDatabasePath(DATABASE_PROBE_NAME).getParentFile();
        // Only this getter appends a separator; the other path getters return paths without one.
        return makeDirs(dir) + File.separator;
    }

    /**
     * @return the directory of the master files (plug-in APK and images), created when missing
     */
    public static String getRuntimeMasterPath(Context context) {
        return makeDirs(new File(context.getFilesDir(), MASTER_DIR_NAME));
    }

    /**
     * @return the directory of the image disk cache, created when missing
     */
    public static String getRuntimeImageCachePath(Context context) {
        return makeDirs(new File(context.getCacheDir(), IMAGE_CACHE_DIR_NAME));
    }

    /**
     * @return full path of the downloaded update APK
     */
    public static String getRuntimeUpdateApkFile(Context context) {
        return new File(context.getFilesDir(), UPDATE_APK_FILE_NAME).getAbsolutePath();
    }

    /**
     * @return the version stored for the master file key, 0 when none is stored
     */
    public static int getLocalFileVersion(Context context, String key) {
        // 0 is the fallback passed to CommUtil.getInt, which is what a key with no stored value
        // yields.
        return CommUtil.getInt(readConfig(context, key), 0);
    }

    /**
     * @return full path of the master file for key and version (version &lt;= 0: the stored version)
     */
    public static String getLocalFileName(Context context, String key, int version) {
        return getRuntimeMasterPath(context) + File.separator + getLocalFileNameName(context, key, version);
    }

    /**
     * @return bare file name of the master file for key and version, e.g. "ReallinkGetter_3.apk"
     *         (version &lt;= 0: the stored version)
     */
    public static String getLocalFileNameName(Context context, String key, int version) {
        // A version of 0 or below means the stored version. For example, if 3 is stored under the
        // key, a call with version 0 formats 3.
        if (version <= 0) {
            version = getLocalFileVersion(context, key);
        }
        String pattern;
        // The four known keys take their patterns from StaticInfo. Each pattern is passed to
        // String.format with the version as its only argument. Any other key gets key plus "_%d",
        // so key "abc" with version 7 gives "abc_7".
        if (StaticInfo.KEY_MODEL_MOVIE_ANALYER.equals(key)) {
            pattern = StaticInfo.KEY_MODEL_MOVIE_ANALYER_FNAME;
        } else if (StaticInfo.KEY_IMAGE_LOGO.equals(key)) {
            pattern = StaticInfo.KEY_IMAGE_LOGO_FNAME;
        } else if (StaticInfo.KEY_IMAGE_REBOOT.equals(key)) {
            pattern = StaticInfo.KEY_IMAGE_REBOOT_FNAME;
        } else if (StaticInfo.KEY_IMAGE_PAUSE.equals(key)) {
            pattern = StaticInfo.KEY_IMAGE_PAUSE_FNAME;
        } else {
            pattern = key + "_%d";
        }
        // Locale.US keeps the version digits ASCII whatever the device locale, so the same key and
        // version always give the same name.
        return String.format(Locale.US, pattern, version);
    }

    private static String makeDirs(File dir) {
        // A failure to create the directory is only logged, and the caller gets the path anyway.
        if (!dir.exists() && !dir.mkdirs()) {
            CommUtil.WriteLog(TAG, "cannot create " + dir.getAbsolutePath());
        }
        return dir.getAbsolutePath();
    }
}
