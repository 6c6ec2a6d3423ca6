/*
 * Collects hardware facts about the device into one JSON object and returns it as a string. Each
 * group of facts is read in its own try block, so a group that fails is logged and left out while
 * the others are still reported. The result is never null; at worst it is "{}".
 */
package com.selravan.sstar.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.selravan.sstar.model.StaticInfo;

import org.json.JSONObject;

/**
 * 机器信息
 */
public class MachineUtil {
    private static final String TAG = "MachineUtil";
    /**
     * Bytes per mebibyte. RAM and ROM are sent as whole MB, rounded down by integer division.
     */
    private static final long MB = 1024L * 1024L;

    /**
     * 获得机器信息 as a JSON object string: CPU (hardware name), CoreCount, RAM and ROM (total MB of
     * memory and of the data partition), Inch (screen diagonal, one decimal), Size (pixels,
     * "1280x720") and MakerName (manufacturer). A value that cannot be read is left out.
     */
    public static String getMatchineInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put(StaticInfo.KEY_CPU, Build.HARDWARE);
            info.put(StaticInfo.KEY_CORECOUNT, Runtime.getRuntime().availableProcessors());
            info.put(StaticInfo.KEY_MAKERNAME, Build.MANUFACTURER);
        } catch (Throwable e) {
            CommUtil.WriteLog(TAG, e);
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            // For example, 2 147 483 648 bytes of total memory gives 2048.
            info.put(StaticInfo.KEY_RAM, memoryInfo.totalMem / MB);
        } catch (Throwable e) {
            CommUtil.WriteLog(TAG, e);
        }
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            // This is the total size of the data partition, not its free space. For example, 1 000
            // 000 blocks of 4096 bytes give 4 096 000 000 / 1 048 576, which is 3906.
            info.put(StaticInfo.KEY_ROM, statFs.getBlockCountLong() * statFs.getBlockSizeLong() / MB);
        } catch (Throwable e) {
            CommUtil.WriteLog(TAG, e);
        }
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            info.put(StaticInfo.KEY_SIZE, dm.widthPixels + "x" + dm.heightPixels);
            // A zero dpi would make the division give infinity, so in that case the inch value is
            // left out.
            if (dm.xdpi > 0 && dm.ydpi > 0) {
                double width = dm.widthPixels / dm.xdpi;
                double height = dm.heightPixels / dm.ydpi;
                // The diagonal in inches is rounded to one decimal. For example, 1920x1080 at 160
                // dpi is 12 by 6.75 inches; sqrt(144 + 45.5625) is 13.77, stored as 13.8.
                info.put(StaticInfo.KEY_INCH, Math.round(Math.sqrt(width * width + height * height) * 10) / 10.0);
            }
        } catch (Throwable e) {
            CommUtil.WriteLog(TAG, e);
        }
        return info.toString();
    }
}
