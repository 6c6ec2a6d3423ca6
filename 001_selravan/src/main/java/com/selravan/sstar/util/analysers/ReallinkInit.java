/*
 * Writes the bundled raw resource to a local plugin path, loads a getter class from it with
 * DexClassLoader, and on each getReallink call creates a fresh instance and invokes its
 * getRealLink by reflection with a JSON string. The returned map goes back to RealLinkUtil.
 */
package com.selravan.sstar.util.analysers;

import android.content.Context;

import com.selravan.sstar.model.RunTimeConfig;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.CommUtil;
import com.selravan.tv.sstar.R;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Loads com.selravan.sstar.ex.ReallinkGetter from the file at mPluginPath and calls its
 * getRealLink(String) through reflection.
 */
public class ReallinkInit {
    /**
     * Stays null if loading failed; getReallink then throws a NullPointerException, catches it
     * under Throwable, and returns null.
     */
    private Class<?> mReallinkGetter = null;
    private Context mContext = null;
    private String mPluginPath = "";

    public ReallinkInit(Context context) {
        mContext = context;
        mPluginPath = RunTimeConfig.getLocalFileName(context, StaticInfo.KEY_MODEL_MOVIE_ANALYER, 0);
        // This must run before initClass, which loads classes from the file at mPluginPath.
        CommUtil.InitLocalFile(mContext, R.raw.real_link_getter, mPluginPath);
        initClass();
    }

    private void initClass() {
        File pluginFile = new File(mPluginPath);

        try {
            File file = mContext.getFilesDir();

            // Optimized output goes to the parent of the app's files directory.
            String optimizedDir = file.getParent();
            mReallinkGetter = new DexClassLoader(pluginFile.getAbsolutePath(), optimizedDir, null,
                    this.mContext.getClassLoader()).loadClass("com.selravan.sstar.ex.ReallinkGetter");

        } catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    public Map<String, Object> getReallink(String jsonstr) {
        Map<String, Object> result = null;
        try {
            // The loaded class needs a public no-argument constructor, and a new instance is made
            // on each call.
            Constructor<?> constructor = mReallinkGetter.getConstructor();

            Object getterInstance = constructor.newInstance();

            Class types[] = { String.class };
            Method getRealLink = mReallinkGetter.getMethod("getRealLink", types);
            getRealLink.setAccessible(true);
            // The cast is unchecked. A non-map return only fails later, when the caller reads
            // values from it.
            result = (Map<String, Object>) getRealLink.invoke(getterInstance, jsonstr);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
        } catch (InstantiationException e3) {
            e3.printStackTrace();
        } catch (IllegalAccessException e4) {
            e4.printStackTrace();
        } catch (InvocationTargetException e5) {
            e5.printStackTrace();
        } catch (Throwable e6) {
            e6.printStackTrace();
        }

        // Null on any failure, which RealLinkUtil turns into ERROR 1.
        return result;
    }
}
