/*
 * Keeps decoded bitmaps in memory and encoded copies on disk for ImageWorker. The memory side is
 * an LruCache sized in KiB. When it drops a mutable bitmap that no bound ImageView still draws,
 * the bitmap is held softly so a later decode can write into it instead of allocating. The disk
 * side is opened lazily under mDiskCacheLock by initDiskCache, which also deletes leftover temp
 * files and totals the file sizes. Writes go through a temp file and a rename, and every read
 * refreshes the file's modified time, so trimming by modified time removes the least recently used
 * files first. close drops the directory, so the next disk call opens and measures it again.
 */
package com.selravan.sstar.util.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.selravan.sstar.util.CommUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Memory and disk cache of the bitmaps loaded by {@link ImageWorker}.
 * <p>
 * The memory cache is an LruCache of bitmaps. The memory cache is only changed on the UI thread.
 * A mutable bitmap it evicts that no ImageView shows any more goes into a set of soft references
 * from which the decoders take an inBitmap.
 * <p>
 * The disk cache is one file per key (named by the MD5 of the key) in the given directory. A read
 * touches the file; a flush deletes the least recently used files until the directory fits in
 * diskCacheSize.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";
    private static final String TEMP_SUFFIX = ".tmp";

    /**
     * The settings are read on every disk write and trim, so a change to diskCacheSize takes
     * effect at the next write.
     */
    private final ImageCacheParams mCacheParams;
    private final LruCache<String, Bitmap> mMemoryCache;
    /**
     * Access is guarded by synchronizing on the set itself, because the UI thread adds to it on
     * eviction while worker threads take from it during decoding.
     */
    private final Set<SoftReference<Bitmap>> mReusableBitmaps = new HashSet<SoftReference<Bitmap>>();
    /**
     * Views the worker has put a bitmap into; an evicted bitmap still shown by one is not reused.
     */
    private final WeakHashMap<ImageView, Boolean> mBoundViews = new WeakHashMap<ImageView, Boolean>();

    private final Object mDiskCacheLock = new Object();
    private File mDiskCacheDir = null;
    /**
     * Bytes on disk as counted by this class. -1 goes with a null mDiskCacheDir and means not
     * measured.
     */
    private long mDiskCacheUsed = -1;

    /**
     * Cache settings, made by the caller before the cache is created.
     */
    public static class ImageCacheParams {
        private static final float DEFAULT_MEM_CACHE_PERCENT = 0.1f;

        final File diskCacheDir;
        public boolean diskCacheEnabled = true;
        /**
         * The default limit is 10 × 1024 × 1024 = 10 485 760 bytes.
         */
        public long diskCacheSize = 10 * 1024 * 1024;
        /** Memory cache size in KiB. */
        int memCacheSize;

        public ImageCacheParams(String diskCacheDir) {
            this.diskCacheDir = new File(diskCacheDir);
            setMemCacheSizePercent(DEFAULT_MEM_CACHE_PERCENT);
        }

        /**
         * Sizes the memory cache as a share of the VM's maximum heap. The share is kept between
         * 0.01 and 0.8.
         */
        public void setMemCacheSizePercent(float percent) {
            // Out-of-range shares are clamped: for example, 0.9 becomes 0.8 and 0 becomes 0.01.
            percent = Math.max(0.01f, Math.min(0.8f, percent));
            // The size is in KiB. For example, a maximum heap of 268 435 456 bytes at 0.1 gives 26
            // 843 545.6 / 1024, rounded to 26 214.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    ImageCache(ImageCacheParams cacheParams) {
        mCacheParams = cacheParams;
        // The maximum is at least 1, because LruCache rejects a size of 0 or below.
        mMemoryCache = new LruCache<String, Bitmap>(Math.max(1, cacheParams.memCacheSize)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes are in KiB to match memCacheSize, with a floor of 1 so even a tiny bitmap
                // counts toward the limit.
                return Math.max(1, value.getAllocationByteCount() / 1024);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // This runs for evictions and replacements alike. A bitmap is not kept for reuse
                // if it is the same bitmap put back under its key, if it cannot be decoded into
                // (immutable or recycled), or if a bound view still draws it, since decoding into
                // it would change the image on screen.
                if (oldValue != newValue && oldValue.isMutable() && !oldValue.isRecycled() && !isShown(oldValue)) {
                    synchronized (mReusableBitmaps) {
                        mReusableBitmaps.add(new SoftReference<Bitmap>(oldValue));
                    }
                }
            }
        };
    }

    /**
     * UI thread only.
     */
    Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * UI thread only.
     */
    void addBitmapToMemCache(String key, Bitmap bitmap) {
        // Putting the bitmap that is already stored is skipped; the get still marks the entry as
        // recently used.
        if (key != null && bitmap != null && mMemoryCache.get(key) != bitmap) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Records that the worker has put a cached bitmap into view. UI thread only.
     */
    void bindView(ImageView view) {
        mBoundViews.put(view, Boolean.TRUE);
    }

    private boolean isShown(Bitmap bitmap) {
        // Walks every bound view; this runs from entryRemoved on each eviction, on the UI thread.
        for (ImageView view : mBoundViews.keySet()) {
            Drawable drawable = view == null ? null : view.getDrawable();
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == bitmap) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param options
     *            decode options with out* sizes and inSampleSize already set
     * @return an unused mutable bitmap large enough to decode into, removed from the set, or null
     */
    Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
        synchronized (mReusableBitmaps) {
            Iterator<SoftReference<Bitmap>> iterator = mReusableBitmaps.iterator();
            while (iterator.hasNext()) {
                // A cleared soft reference gives null. Such entries, and bitmaps that can no
                // longer be decoded into, are pruned as the set is walked.
                Bitmap item = iterator.next().get();
                if (item == null || !item.isMutable() || item.isRecycled()) {
                    iterator.remove();
                } else if (canUseForInBitmap(item, options)) {
                    iterator.remove();
                    return item;
                }
            }
        }
        return null;
    }

    private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options options) {
        // Compares the bytes the decoded image needs with the candidate's allocation. For example,
        // a 400x300 image with sample size 2 decodes to 200x150 and, at 4 bytes per pixel, needs
        // 120 000 bytes.
        int sampleSize = Math.max(1, options.inSampleSize);
        int width = options.outWidth / sampleSize;
        int height = options.outHeight / sampleSize;
        // A width or height of 0 or -1 means the bounds could not be read, so no candidate is
        // handed out.
        if (width <= 0 || height <= 0) {
            return false;
        }
        Bitmap.Config config = candidate.getConfig();
        int bytesPerPixel = (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) ? 2
                : (config == Bitmap.Config.ALPHA_8 ? 1 : 4);
        // The product is taken as a long so a large image cannot overflow int.
        return (long) width * height * bytesPerPixel <= candidate.getAllocationByteCount();
    }

    /**
     * Opens the disk cache directory and measures it. Called off the UI thread; later disk calls
     * do it themselves when needed.
     */
    void initDiskCache() {
        synchronized (mDiskCacheLock) {
            // When the cache is disabled or already open there is nothing to do, so repeated calls
            // from each disk method are cheap.
            if (!mCacheParams.diskCacheEnabled || mDiskCacheDir != null) {
                return;
            }
            File dir = mCacheParams.diskCacheDir;
            // If the directory cannot be made, mDiskCacheDir stays null. Every disk call then
            // returns early, and each one tries again.
            if (!dir.exists() && !dir.mkdirs()) {
                CommUtil.WriteLog(TAG, "disk cache unavailable: " + dir);
                return;
            }
            long used = 0;
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Temp files left by a write that never finished are deleted and not counted.
                    if (file.getName().endsWith(TEMP_SUFFIX)) {
                        file.delete();
                    } else if (file.isFile()) {
                        used += file.length();
                    }
                }
            }
            mDiskCacheDir = dir;
            mDiskCacheUsed = used;
        }
    }

    /**
     * Worker thread. Decodes the file cached for key, mutable, reusing a bitmap if one fits.
     */
    Bitmap getBitmapFromDiskCache(String key) {
        File file;
        synchronized (mDiskCacheLock) {
            // initDiskCache takes the same lock again, which Java allows because intrinsic locks
            // are reentrant.
            initDiskCache();
            if (mDiskCacheDir == null) {
                return null;
            }
            file = new File(mDiskCacheDir, hashKeyForDisk(key));
            if (!file.isFile()) {
                return null;
            }
            // Touching the file on each read is what makes trimming drop the least recently used
            // files rather than the oldest written.
            file.setLastModified(System.currentTimeMillis());
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size, so a reusable bitmap can be matched before any
            // pixels are decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inJustDecodeBounds = false;
            // The file is decoded at full size; inSampleSize 1 also tells canUseForInBitmap the
            // size it must fit.
            options.inSampleSize = 1;
            options.inMutable = true;
            options.inBitmap = getBitmapFromReusableSet(options);
            try {
                // The decode runs outside the lock, so a trim may delete the file in the meantime.
                // decodeFile then gives null, which is returned.
                return BitmapFactory.decodeFile(file.getPath(), options);
            } catch (IllegalArgumentException e) {
                // The candidate did not fit after all: decode into a new bitmap.
                options.inBitmap = null;
                return BitmapFactory.decodeFile(file.getPath(), options);
            }
        } catch (Throwable e) {
            CommUtil.WriteLog(TAG, e);
            return null;
        }
    }

    /**
     * Worker thread. Writes bitmap for key (PNG if it has alpha, else JPEG) unless it is there.
     */
    void addBitmapToDiskCache(String key, Bitmap bitmap) {
        synchronized (mDiskCacheLock) {
            initDiskCache();
            if (mDiskCacheDir == null || bitmap == null) {
                return;
            }
            File file = new File(mDiskCacheDir, hashKeyForDisk(key));
            // A key is written only once. An existing file is kept and not rewritten, even if the
            // bitmap differs.
            if (file.exists()) {
                return;
            }
            File temp = new File(mDiskCacheDir, file.getName() + TEMP_SUFFIX);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(temp);
                // PNG keeps transparency; an opaque bitmap is stored as JPEG at quality 90.
                boolean written = bitmap.hasAlpha() ? bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                        : bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                out = null;
                // The rename makes a complete file appear at once, so a reader never decodes a
                // half-written image. The size is counted only when the rename succeeds.
                if (written && temp.renameTo(file)) {
                    mDiskCacheUsed += file.length();
                }
            } catch (Throwable e) {
                CommUtil.WriteLog(TAG, e);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Throwable e) {
                }
                // The temp file is left over only if compressing or renaming failed. It is removed
                // here so it is neither read nor counted.
                if (temp.exists()) {
                    temp.delete();
                }
            }
            // Trimming runs under the same lock right after the write, so the directory is back
            // under the limit before the next write.
            if (mDiskCacheUsed > mCacheParams.diskCacheSize) {
                trimDiskCache();
            }
        }
    }

    /**
     * Deletes the least recently used files until the disk cache fits in diskCacheSize.
     */
    void flush() {
        synchronized (mDiskCacheLock) {
            // A null directory means the cache is not open. flush neither trims nor opens it then.
            if (mDiskCacheDir != null && mDiskCacheUsed > mCacheParams.diskCacheSize) {
                trimDiskCache();
            }
        }
    }

    /**
     * Flushes the disk cache and lets it go; the next disk call opens it again.
     */
    void close() {
        synchronized (mDiskCacheLock) {
            flush();
            // Clearing the directory is what makes the next disk call run initDiskCache again and
            // remeasure the files.
            mDiskCacheDir = null;
            mDiskCacheUsed = -1;
        }
    }

    private void trimDiskCache() {
        // The caller holds mDiskCacheLock and has checked that mDiskCacheDir is not null.
        File[] files = mDiskCacheDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                long l = lhs.lastModified();
                long r = rhs.lastModified();
                return l < r ? -1 : (l == r ? 0 : 1);
            }
        });
        // The total is recounted from the files on disk rather than taken from mDiskCacheUsed, and
        // the recount is stored at the end.
        long used = 0;
        for (File file : files) {
            used += file.length();
        }
        // Deletes from the least recently touched file onward. For example, with a 10 MiB limit
        // and 12 MiB on disk, files go until at most 10 MiB remain. A file that cannot be deleted
        // is passed over, and its size still counts.
        for (int index = 0; index < files.length && used > mCacheParams.diskCacheSize; index++) {
            long length = files[index].length();
            if (files[index].delete()) {
                used -= length;
            }
        }
        mDiskCacheUsed = used;
    }

    private static String hashKeyForDisk(String key) {
        try {
            // The hex MD5 digest gives a 32-character name of only hex digits, whatever characters
            // the key holds.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If the digest cannot be made, the key's hashCode as a decimal string is the file
            // name.
            return String.valueOf(key.hashCode());
        }
    }
}
