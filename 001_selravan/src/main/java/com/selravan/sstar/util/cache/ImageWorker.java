/*
 * Runs image loads for ImageViews on a shared pool of three daemon threads. On the UI thread,
 * loadImage first tries the memory cache, then shows a placeholder, starts a BitmapWorkerTask and
 * records it for the view in mViewTasks. The task tries the disk cache (URL types only), then the
 * subclass's processBitmap, then the fallback resource. Back on the UI thread, onPostExecute sets
 * the result only if the view still maps to that task and still shows the drawable captured at the
 * start, then adds the result to the memory cache. addImageCache must run before loading for
 * anything to be cached; without it, loads still work uncached.
 */
package com.selravan.sstar.util.cache;

import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.selravan.sstar.util.CommUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images into ImageViews in the background: the memory cache first (on the UI thread),
 * then in a task the disk cache and {@link #processBitmap}. The result goes into the caches and
 * into the view if the view still waits for it.
 * <p>
 * All public methods are called on the UI thread.
 */
@SuppressWarnings("deprecation")
public abstract class ImageWorker {
    private static final String TAG = "ImageWorker";
    /**
     * Image loads have their own threads, so a slow image server does not hold up the app's
     * AsyncTasks, which run on the serial executor.
     */
    private static final int LOAD_THREAD_COUNT = 3;
    /**
     * A fixed pool of three. The same pool also opens, flushes and closes the disk cache, so those
     * jobs queue in order behind pending loads.
     */
    private static final ExecutorService LOAD_EXECUTOR = Executors.newFixedThreadPool(LOAD_THREAD_COUNT,
            new ThreadFactory() {
                // The counter is used only for thread names; the synchronized newThread keeps the
                // numbers unique.
                private int mCount = 0;

                @Override
                public synchronized Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "ImageWorker #" + (++mCount));
                    thread.setDaemon(true);
                    return thread;
                }
            });

    protected Resources mResources;
    private ImageCache mImageCache = null;
    private Bitmap mLoadingBitmap = null;
    /**
     * volatile because worker threads read it while the UI thread sets it.
     */
    private volatile boolean mExitTasksEarly = false;
    /**
     * The task each view waits for.
     */
    private final WeakHashMap<ImageView, BitmapWorkerTask> mViewTasks = new WeakHashMap<ImageView, BitmapWorkerTask>();
    /**
     * This main-looper handler defers the clearLoadingTask sweep to a later turn of the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * What to load and how.
     */
    public static class PersonalizeImageParam {
        /** Source type: 0 resource (getID()), 2 file path, anything else URL (getIDStr()). */
        public int mType;
        /** Per-request target size; used only when both are positive, else the fetcher's size. */
        public int mWidth = 0;
        public int mHeight = 0;
        /** Sample the image down to the target size; off gives the full-size image. */
        public boolean mEnabledResizer = true;
        /** Drawable shown while loading, and instead of the image when the load gives nothing. */
        public int mBackgroudResourceID = 0;
        /**
         * Show a placeholder while loading: mBackgroudResourceID if set, else the loading image.
         * When false the view is emptied while loading.
         */
        public boolean mShowLoadingImage;
        private String mIDStr;

        public PersonalizeImageParam(int type, String idStr, boolean showLoadingImage) {
            mType = type;
            mIDStr = idStr;
            mShowLoadingImage = showLoadingImage;
        }

        /**
         * @return the resource id of a type 0 request
         */
        public int getID() {
            return CommUtil.getInt(mIDStr, 0);
        }

        /**
         * @return the file path or URL
         */
        public String getIDStr() {
            return mIDStr;
        }

        String getCacheKey() {
            // The key combines type, id and target size. For example, type 1, "a.jpg" and 200 by
            // 100 with the resizer on give "1:a.jpg:200x100"; with the resizer off they give
            // "1:a.jpg:full". The same source at different sizes is therefore cached separately.
            return mType + ":" + mIDStr + ":" + (mEnabledResizer ? mWidth + "x" + mHeight : "full");
        }
    }

    protected ImageWorker(Context context) {
        mResources = context.getResources();
    }

    /**
     * Sets the image shown while a load runs.
     */
    public void setLoadingImage(int resId) {
        // The image is decoded at once on the calling thread. It is null if the resource cannot be
        // decoded, and then loads that show a loading image with no mBackgroudResourceID empty the
        // view instead.
        mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
    }

    /**
     * Creates the memory and disk caches; the disk cache is opened in the background.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        final ImageCache imageCache = new ImageCache(cacheParams);
        mImageCache = imageCache;
        // The disk cache is opened on the load pool to keep file work off the UI thread. A load
        // that reaches the disk first opens it itself under the same lock.
        LOAD_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                imageCache.initDiskCache();
            }
        });
    }

    protected ImageCache getImageCache() {
        return mImageCache;
    }

    /**
     * Loads the image described by data into imageView. A bitmap in the memory cache is set at
     * once; otherwise the placeholder is shown and a background task loads it.
     */
    public void loadImage(PersonalizeImageParam data, ImageView imageView) {
        if (data == null || imageView == null) {
            return;
        }
        String key = data.getCacheKey();
        BitmapWorkerTask oldTask = mViewTasks.get(imageView);
        if (oldTask != null) {
            // The reload is skipped only if the recorded task has the same key, is not cancelled,
            // and the view still shows that task's starting drawable. Otherwise the old task is
            // cancelled so its result cannot land in this view.
            if (oldTask.mKey.equals(key) && !oldTask.isCancelled() && imageView.getDrawable() == oldTask.mPlaceholder) {
                // The same image is already on its way to this view.
                return;
            }
            oldTask.cancel(true);
            mViewTasks.remove(imageView);
        }

        // A memory hit is set synchronously, with no placeholder step and no task.
        Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
        if (bitmap != null) {
            setImageBitmap(imageView, bitmap);
            return;
        }
        // Type 0 reads a resource id, so only the other types need a string. An empty path or URL
        // starts no task.
        if (data.mType != 0 && CommUtil.isEmptyStr(data.getIDStr())) {
            // Nothing to load, as if the load gave null: the fallback, else the placeholder.
            Bitmap fallback = data.mBackgroudResourceID != 0 ? getResourceBitmap(data.mBackgroudResourceID) : null;
            if (fallback != null) {
                setImageBitmap(imageView, fallback);
            } else {
                setPlaceholder(data, imageView);
            }
            return;
        }

        // The placeholder must be set before the task is built, because the task records the
        // view's current drawable as the one it may replace.
        setPlaceholder(data, imageView);
        BitmapWorkerTask task = new BitmapWorkerTask(data, imageView, key);
        mViewTasks.put(imageView, task);
        // The task runs on the image pool, not on AsyncTask's default serial executor.
        task.executeOnExecutor(LOAD_EXECUTOR);
    }

    /**
     * Cancels the loads that are pending or running for views that have left the window; their
     * views keep their placeholder. It runs once the fragment change under way is done: since
     * API 26 a replaced fragment stops (and calls this) after the new one has bound its images.
     */
    public void clearLoadingTask() {
        // The sweep is posted rather than run at once, so it sees view states after the current UI
        // work, such as a new fragment's views already attached.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ImageView view : new ArrayList<ImageView>(mViewTasks.keySet())) {
                    if (view != null && !view.isAttachedToWindow()) {
                        // cancel(true) may interrupt a running load. AsyncTask then calls
                        // onCancelled instead of onPostExecute, so the view keeps its placeholder.
                        mViewTasks.remove(view).cancel(true);
                    }
                }
            }
        });
    }

    /**
     * When true, running and pending loads end without loading or setting anything.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        // The flag is checked before each step of doInBackground and again in onPostExecute.
        mExitTasksEarly = exitTasksEarly;
    }

    public void flushCache() {
        final ImageCache imageCache = mImageCache;
        if (imageCache != null) {
            // Trimming runs on the load pool, behind any queued loads, keeping file deletion off
            // the UI thread.
            LOAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    imageCache.flush();
                }
            });
        }
    }

    public void closeCache() {
        final ImageCache imageCache = mImageCache;
        if (imageCache != null) {
            // After close, the cache reopens on its next disk use, so loads that follow still
            // reach the disk.
            LOAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    imageCache.close();
                }
            });
        }
    }

    /**
     * Loads the bitmap for data; called on a background thread.
     * 
     * @param imageTask
     *            the calling task, to be checked for cancellation
     * @param data
     *            what to load
     * @return the bitmap, or null
     */
    protected abstract Bitmap processBitmap(WeakReference<AsyncTask<?, ?, ?>> imageTask, PersonalizeImageParam data);

    private void setPlaceholder(PersonalizeImageParam data, ImageView imageView) {
        Bitmap placeholder = null;
        if (data.mShowLoadingImage) {
            // When set, mBackgroudResourceID wins over the shared loading image.
            placeholder = data.mBackgroudResourceID != 0 ? getResourceBitmap(data.mBackgroudResourceID) : mLoadingBitmap;
        }
        if (placeholder != null) {
            setImageBitmap(imageView, placeholder);
        } else {
            // With no placeholder the view is emptied, so a previous image does not stay up for
            // the new request.
            imageView.setImageDrawable(null);
        }
    }

    /**
     * A resource bitmap through the memory cache; UI thread.
     */
    private Bitmap getResourceBitmap(int resId) {
        // Resource bitmaps share the memory cache under "res:" keys, which never equal a
        // getCacheKey key, because those start with the numeric type.
        String key = resourceKey(resId);
        Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
        if (bitmap == null) {
            try {
                bitmap = BitmapFactory.decodeResource(mResources, resId);
            } catch (Throwable e) {
                CommUtil.WriteLog(TAG, e);
            }
            if (bitmap != null && mImageCache != null) {
                mImageCache.addBitmapToMemCache(key, bitmap);
            }
        }
        return bitmap;
    }

    private static String resourceKey(int resId) {
        return "res:" + resId;
    }

    private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        Drawable current = imageView.getDrawable();
        // The drawable is replaced only when it draws a different bitmap, so setting the same
        // bitmap again creates no new drawable.
        if (!(current instanceof BitmapDrawable) || ((BitmapDrawable) current).getBitmap() != bitmap) {
            imageView.setImageDrawable(new BitmapDrawable(mResources, bitmap));
        }
        // Every view given a bitmap is bound, so ImageCache can tell whether an evicted bitmap is
        // still on screen.
        if (mImageCache != null) {
            mImageCache.bindView(imageView);
        }
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private final PersonalizeImageParam mData;
        private final WeakReference<ImageView> mImageViewReference;
        private final String mKey;
        /** What the view showed when the task started; the result replaces only that. */
        private final Drawable mPlaceholder;
        private final ImageCache mCache;
        /**
         * Set on the worker thread and read in onPostExecute; it makes the result be cached under
         * the resource key.
         */
        private volatile boolean mFallback = false;

        BitmapWorkerTask(PersonalizeImageParam data, ImageView imageView, String key) {
            mData = data;
            mImageViewReference = new WeakReference<ImageView>(imageView);
            mKey = key;
            // Captured after setPlaceholder, so this is the placeholder or null.
            mPlaceholder = imageView.getDrawable();
            // The cache is fixed at creation, so a later addImageCache does not change which cache
            // this task uses.
            mCache = mImageCache;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            try {
                // Types 0 (resource) and 2 (file) are already local, so only the other types use
                // the disk cache.
                boolean useDisk = mCache != null && mData.mType != 0 && mData.mType != 2;
                if (useDisk && !isCancelled() && !mExitTasksEarly) {
                    bitmap = mCache.getBitmapFromDiskCache(mKey);
                }
                if (bitmap == null && !isCancelled() && !mExitTasksEarly) {
                    // The task is passed weakly so processBitmap can check isCancelled without
                    // keeping the task reachable.
                    bitmap = processBitmap(new WeakReference<AsyncTask<?, ?, ?>>(this), mData);
                    if (bitmap != null && useDisk) {
                        mCache.addBitmapToDiskCache(mKey, bitmap);
                    }
                }
                // The fallback is decoded here, off the UI thread, only when nothing else gave a
                // bitmap.
                if (bitmap == null && mData.mBackgroudResourceID != 0 && !isCancelled() && !mExitTasksEarly) {
                    mFallback = true;
                    bitmap = BitmapFactory.decodeResource(mResources, mData.mBackgroudResourceID);
                }
            } catch (Throwable e) {
                // Any error, including one from processBitmap, ends the work with the bitmap found
                // so far; the fallback is not tried after an error.
                CommUtil.WriteLog(TAG, e);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = mImageViewReference.get();
            if (imageView != null) {
                // Only the task the view currently maps to may touch the view. A stale task still
                // adds its bitmap to the cache below.
                if (mViewTasks.get(imageView) == this) {
                    mViewTasks.remove(imageView);
                } else {
                    imageView = null;
                }
            }
            // When exiting early, nothing is set or cached. A null result without a fallback is
            // logged.
            if (bitmap == null || mExitTasksEarly) {
                if (!mFallback && bitmap == null) {
                    CommUtil.WriteLog(TAG, "no image: " + mKey);
                }
                return;
            }
            String key = mFallback ? resourceKey(mData.mBackgroudResourceID) : mKey;
            Bitmap cached = mCache == null ? null : mCache.getBitmapFromMemCache(key);
            // If the fallback resource is already in memory, that copy is used, so the same
            // resource is not cached twice.
            if (mFallback && cached != null) {
                bitmap = cached;
            }
            // Set only if the view still waits for this task and nobody has replaced its image.
            // The view is set before the cache, so that the cache sees the bitmap shown if
            // adding it evicts it at once.
            if (imageView != null && imageView.getDrawable() == mPlaceholder) {
                setImageBitmap(imageView, bitmap);
            }
            // Nothing is added when the bitmap is already the cached one, which avoids a needless
            // put.
            if (mCache != null && cached != bitmap) {
                mCache.addBitmapToMemCache(key, bitmap);
            }
        }
    }
}
